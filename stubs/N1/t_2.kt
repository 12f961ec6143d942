// Stands in for the host's permission-result listener (the Flutter host's
// RequestPermissionsResultListener): true when the listener handled the request code.
package N1

interface t_2 {
    fun a(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean
}
