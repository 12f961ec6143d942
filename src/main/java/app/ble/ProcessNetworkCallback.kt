/*
 * Binds the whole process to a network once it becomes available, using bindProcessToNetwork on
 * API 23 and later and the older static setter below that.
 */
package app.ble

import android.net.ConnectivityManager
import android.net.Network
import android.os.Build

class ProcessNetworkCallback(val connectivityManager: ConnectivityManager) :
    ConnectivityManager.NetworkCallback() {
    // Binds the process to the network once it becomes available
    override fun onAvailable(network: Network) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.bindProcessToNetwork(network)
        } else {
            ConnectivityManager.setProcessDefaultNetwork(network)
        }
    }
}
