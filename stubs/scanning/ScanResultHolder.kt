// Stands in for the barcode scanner's result: the camera frame and the decoded barcode.
package scanning

import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultMetadataType

class ScanResultHolder(val frame: Frame, val result: Decoded) {

    class Image(val data: ByteArray, val width: Int, val height: Int)

    class Frame(val image: Image, val imageFormat: Int, val rotation: Int)

    class Decoded(
        val text: String,
        val format: BarcodeFormat,
        val rawBytes: ByteArray?,
        val metadata: Map<ResultMetadataType, Any>?
    )
}
