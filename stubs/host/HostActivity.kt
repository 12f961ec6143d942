// Stands in for the host's activity (the Flutter host's Activity): it keeps the plug-ins'
// permission-result listeners and hands each permission result to them.
package host

import android.app.Activity

class HostActivity : Activity() {
    private val permissionListeners = mutableListOf<RequestPermissionsResultListener>()

    fun addRequestPermissionsResultListener(listener: RequestPermissionsResultListener) {
        permissionListeners.add(listener)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        permissionListeners.forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }
}
