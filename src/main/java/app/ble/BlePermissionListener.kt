/*
 * Routes permission results for four request codes to pending result objects on the plugin. It
 * turns the first grant entry into 1 for granted or 2 for denied. After each handled code the
 * matching result field is cleared, so a pending result is answered at most once. It returns true
 * for handled codes and false for any other.
 */
package app.ble

import android.content.pm.PackageManager
import android.util.Log
import host.RequestPermissionsResultListener

class BlePermissionListener(val plugin: RapidKitPlugin) : RequestPermissionsResultListener {
    // Results passed on: 1 = granted, 2 = denied
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        if (529 == requestCode) {
            // Only the Bluetooth request answers an empty grant array, reporting denied (2); the
            // other three send nothing but still clear their field.
            if (grantResults.isEmpty()) {
                Log.d("_RapidKitPlugin_", "[permissionListener] REQUEST_CODE_PERMISSION_BLUETOOTH: empty")
                plugin.bluetoothPermissionResult
                    ?.success(2)
            } else {
                Log.d("_RapidKitPlugin_", "[permissionListener] REQUEST_CODE_PERMISSION_BLUETOOTH: " + grantResults[0])
                // Only grantResults[0] is examined, so [GRANTED, DENIED] yields 1.
                val result = if (grantResults[0] == PackageManager.PERMISSION_GRANTED) 1 else 2
                plugin.bluetoothPermissionResult
                    ?.success(result)
            }
            plugin.bluetoothPermissionResult = null
        } else if (530 == requestCode) {
            if (!grantResults.isEmpty()) {
                Log.d("_RapidKitPlugin_", "[permissionListener] REQUEST_CODE_PERMISSION_MICROPHONE: " + grantResults[0])
                val result = if (grantResults[0] == PackageManager.PERMISSION_GRANTED) 1 else 2
                plugin.microphonePermissionResult?.success(result)
            }
            plugin.microphonePermissionResult = null
        } else if (531 == requestCode) {
            if (!grantResults.isEmpty()) {
                Log.d("_RapidKitPlugin_", "[permissionListener] REQUEST_CODE_PERMISSION_LOCATION: " + grantResults[0])
                val result = if (grantResults[0] == PackageManager.PERMISSION_GRANTED) 1 else 2
                plugin.locationPermissionResult?.success(result)
            }
            plugin.locationPermissionResult = null
        } else {
            // A code outside 529 to 532 returns false, leaving the result unhandled here.
            if (532 != requestCode) {
                return false
            }
            if (!grantResults.isEmpty()) {
                val result = if (grantResults[0] == PackageManager.PERMISSION_GRANTED) 1 else 2
                plugin.fileAccessPermissionResult?.success(result)
            }
            plugin.fileAccessPermissionResult = null
        }
        return true
    }
}
