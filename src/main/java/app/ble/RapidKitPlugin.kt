/*
 * Serves the host's calls: permission requests, BLE connect, write and disconnect, captcha, and
 * network binding. Permission answers come back through the listener created with this plug-in in
 * init, and each request first stores its caller's result in a field for it. The BLE calls set
 * state on the shared BleManager, post a timeout task, and then start the operation; the manager
 * later answers the WriteResultConsumer it was given. The adapter and scanner are set in init,
 * before any entry can run.
 */
package app.ble

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import channel.ChannelResult
import com.netease.nis.captcha.Captcha
import host.HostActivity
import java.util.Locale

/**
 * The plug-in's start, created by the host with its activity. Each entry serves one host call.
 */
class RapidKitPlugin(val activity: HostActivity) {
    /**
     * Each field holds the caller waiting on one kind of permission. A new request of the same
     * kind overwrites it, replacing the earlier caller.
     */
    var bluetoothPermissionResult: ChannelResult? = null
    var microphonePermissionResult: ChannelResult? = null
    var locationPermissionResult: ChannelResult? = null
    var fileAccessPermissionResult: ChannelResult? = null

    val manager: BleManager = BleManager(activity)

    init {
        activity.addRequestPermissionsResultListener(BlePermissionListener(this))
        // The adapter is set before the scanner because the scanner is read from it.
        manager.bluetoothAdapter =
            (activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        manager.scanner = manager.bluetoothAdapter.bluetoothLeScanner
    }

    /**
     * Each permission kind uses its own request code, 529 to 532, so an answer can be matched to
     * the right stored result.
     */
    fun requestBluetoothPermission(result: ChannelResult) {
        bluetoothPermissionResult = result
        activity.requestPermissions(
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT), 529
        )
    }

    fun requestMicrophonePermission(result: ChannelResult) {
        microphonePermissionResult = result
        activity.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 530)
    }

    fun requestLocationPermission(result: ChannelResult) {
        locationPermissionResult = result
        activity.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 531)
    }

    fun requestFileAccessPermission(result: ChannelResult) {
        fileAccessPermissionResult = result
        activity.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 532)
    }

    /**
     * Connects to the device at address; result gets true once a writable characteristic is
     * chosen, false when the connection times out.
     */
    fun connect(address: String, uuids: List<String>, result: ChannelResult) {
        manager.deviceAddress = address
        // Lowercasing with Locale.ROOT makes uppercase UUIDs from the host equal the lowercase
        // form UUID.toString gives, whatever the device locale.
        manager.preferredUuids = uuids.map { it.lowercase(Locale.ROOT) }
        // Kind 0 marks this consumer as the connect answer; write uses kind 1.
        manager.connectCallback = WriteResultConsumer(result, 0)
        manager.disconnecting = false
        // Long enough for discovery's two retries (about 39 s) before the timeout ends the attempt.
        manager.disconnectHandler.postDelayed(BleTimeoutTask(manager, 3), 60000L)
        manager.connect()
    }

    /**
     * Writes data in 20-byte packets; result gets true when all are written, else false.
     */
    fun write(data: ByteArray, result: ChannelResult) {
        // The data is kept whole and sent in 20-byte packets, so 45 bytes go as 20, 20 and 5.
        manager.pendingData = data
        manager.writeCallback = WriteResultConsumer(result, 1)
        manager.writing = true
        // The 10-second timeout is posted before the first packet, so a write the peripheral never
        // answers still ends with false.
        manager.writeTimeoutHandler.postDelayed(BleTimeoutTask(manager, 1), 10000L)
        manager.writeNextPacket()
    }

    fun disconnect() {
        manager.disconnect()
    }

    /**
     * Shows the captcha; result gets the validation token or "ERROR:code:msg".
     */
    fun verifyCaptcha(captchaId: String?, result: ChannelResult) {
        // A new Captcha is made for each call; a null id is answered with ERROR:1:captchaId is
        // empty.
        Captcha(captchaId, CaptchaResultListener(result)).validate()
    }

    /**
     * Binds the process to a network with internet access once one is available.
     */
    fun requestNetwork() {
        val connectivityManager =
            activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        // The callback is given the connectivity manager, which it uses to bind the process when a
        // network arrives.
        connectivityManager.requestNetwork(request, ProcessNetworkCallback(connectivityManager))
    }
}
