// Stands in for the host's permission-result listener (the Flutter host's
// RequestPermissionsResultListener): true when the listener handled the request code.
package host

interface RequestPermissionsResultListener {
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean
}
