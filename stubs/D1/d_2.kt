// Stands in for the host's activity (the Flutter host's Activity): it keeps the plug-ins'
// permission-result listeners and hands each permission result to them.
package D1

import N1.t_2
import android.app.Activity

class d_2 : Activity() {
    private val permissionListeners = mutableListOf<t_2>()

    fun addRequestPermissionsResultListener(listener: t_2) {
        permissionListeners.add(listener)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        permissionListeners.forEach { it.a(requestCode, permissions, grantResults) }
    }
}
