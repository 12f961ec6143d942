// Stands in for the barcode scanner's delegate: the capture activity and whether to save the image.
package scanning

import android.app.Activity

class ScannerDelegate(val activity: Activity, val saveImage: Boolean) {

    /** Finishes the capture activity. */
    fun finishScan() {
        activity.finish()
    }
}
