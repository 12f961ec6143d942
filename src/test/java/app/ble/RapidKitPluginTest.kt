/*
 * Checks the plug-in's entries against Robolectric's Bluetooth, permission and network shadows.
 * Peripheral plays the device behind a GATT connection and answers on the main looper. Tests move
 * time only with idle, so each one asserts what has happened after a set number of seconds.
 * results collects every value any entry delivers, in order, so connect's true comes before a
 * write's answer. The UUIDs a and b give each connection two characteristics to choose between.
 */
package app.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattService
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import channel.ChannelResult
import host.HostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import java.time.Duration
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class RapidKitPluginTest {
    private val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    private val plugin = RapidKitPlugin(activity)
    private val results = mutableListOf<Any?>()
    private val result = object : ChannelResult {
        override fun success(value: Any?) { results += value }
    }
    private val a = UUID.randomUUID()
    private val b = UUID.randomUUID()

    /**
     * The BLE peripheral: Robolectric's shadow GATT with [services]. It answers later on the main
     * looper, as the stack does, and falls silent once closed; writes are answered with [writeStatus]
     * (null: never).
     */
    private inner class Peripheral(vararg val services: BluetoothGattService) :
        ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
        // Set per test: 133 makes the next writes fail, and null leaves them unanswered so only
        // the timeout can end them.
        var writeStatus: Int? = BluetoothGatt.GATT_SUCCESS
        // Each value as written, so a test can check the sizes and rejoin them.
        val packets = mutableListOf<ByteArray>()
        // The device's GATT list keeps every connection made to ADDRESS, which the reconnect tests
        // count.
        val device = shadowOf(plugin.manager.bluetoothAdapter.getRemoteDevice(ADDRESS))
        // The interceptor is installed at construction, so a Peripheral must exist before connect
        // is called.
        init { device.setGattConnectionInterceptor(this) }

        override fun onNewGattConnection(gatt: BluetoothGatt) {
            val g = shadowOf(gatt)
            services.forEach(g::addDiscoverableService)
            val cb = g.gattCallback
            // Answers are posted to the main looper like the stack's and dropped if the GATT has
            // been closed by then, so a closed connection never calls back.
            fun later(f: () -> Unit) = Handler(Looper.getMainLooper()).post { if (!g.isClosed) f() }
            g.gattCallback = object : BluetoothGattCallback() {
                override fun onConnectionStateChange(gt: BluetoothGatt, s: Int, n: Int) {
                    later { cb.onConnectionStateChange(gt, s, n) }
                }
                override fun onServicesDiscovered(gt: BluetoothGatt, s: Int) {
                    later { cb.onServicesDiscovered(gt, s) }
                }
                override fun onCharacteristicWrite(gt: BluetoothGatt, c: BluetoothGattCharacteristic, s: Int) {
                    // Recorded even when no answer follows, so a timed-out write still shows its
                    // packet.
                    packets += c.value
                    // The status sent back is writeStatus, not the stack's; with null, nothing is
                    // posted.
                    writeStatus?.let { later { cb.onCharacteristicWrite(gt, c, it) } }
                }
            }
            // Connecting after the wrapper is in place sends the connect event through later as
            // well.
            gatt.connect()
        }
    }

    /**
     * Builds one primary service with a random UUID, holding each given characteristic with its
     * properties and no permissions.
     */
    private fun service(vararg chars: Pair<UUID, Int>) =
        BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            chars.forEach { addCharacteristic(BluetoothGattCharacteristic(it.first, it.second, 0)) }
        }

    /** The system's answer to the last permission request, delivered as the platform does. */
    private fun answer(vararg grants: Int) {
        val asked = shadowOf(activity).lastRequestedPermission
        val data = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants)
        shadowOf(activity).internalCallDispatchActivityResult(
            "@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, data
        )
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Connects to a peripheral offering a as read, write and notify and b as write only, then
     * idles seven seconds, long enough for connect to answer true.
     */
    private fun connected(uuids: List<String> = listOf()) =
        Peripheral(service(a to (PROPERTY_READ or PROPERTY_WRITE or PROPERTY_NOTIFY)), service(b to PROPERTY_WRITE))
            .also { plugin.connect(ADDRESS, uuids, result); idle(7) }

    @Test
    fun connectChoosesReadWriteNotifyCharacteristic() {
        connected()
        assertEquals(listOf(true), results)
        // With no preference, a is chosen over the write-only b.
        assertEquals(a, plugin.manager.writeCharacteristic!!.uuid)
    }

    @Test
    fun writeSends20BytePackets() {
        val peripheral = connected()
        val data = ByteArray(45) { it.toByte() }
        plugin.write(data, result)
        idle(1)
        // Connect's true comes first, then the write's true once all three packets are answered.
        assertEquals(listOf(true, true), results)
        assertEquals(listOf(20, 20, 5), peripheral.packets.map { it.size })
        // The rejoined packets equal the data, so no byte is lost or reordered.
        assertTrue(data contentEquals peripheral.packets.reduce(ByteArray::plus))
    }

    @Test
    fun permissionRequestsReachTheirCallers() {
        val requests = listOf(
            plugin::requestBluetoothPermission, plugin::requestMicrophonePermission,
            plugin::requestLocationPermission, plugin::requestFileAccessPermission
        )
        // Request i must use code 529 + i. Even indexes are denied and odd ones granted, so the
        // callers get 2, 1, 2, 1.
        requests.forEachIndexed { i, request ->
            request(result)
            assertEquals(529 + i, shadowOf(activity).lastRequestedPermission.requestCode)
            answer(if (i % 2 == 0) PERMISSION_DENIED else PERMISSION_GRANTED)
        }
        assertEquals(listOf(2, 1, 2, 1), results)
    }

    @Test
    fun captchaTokenOrErrorReachesCaller() {
        plugin.verifyCaptcha("captcha-1", result)
        plugin.verifyCaptcha(null, result)
        // The token begins with the id it was validated for.
        assertTrue((results[0] as String).startsWith("captcha-1:"))
        // A null id gives error code 1 and no token.
        assertEquals("ERROR:1:captchaId is empty", results[1])
    }

    @Test
    fun networkBindsProcess() {
        plugin.requestNetwork()
        val cm = activity.getSystemService(ConnectivityManager::class.java)!!
        // single() also checks that requestNetwork registered exactly one callback.
        shadowOf(cm).networkCallbacks.single().onAvailable(cm.activeNetwork!!)
        assertEquals(cm.activeNetwork, cm.boundNetworkForProcess)
    }

    @Test
    fun preferredUuidWinsAndNoWritableCharacteristicReconnects() {
        // The uppercase b still wins over a, because the plug-in lowercases preferred UUIDs.
        connected(listOf(b.toString().uppercase()))
        assertEquals(b, plugin.manager.writeCharacteristic!!.uuid)
        plugin.disconnect()
        results.clear()

        // This peripheral offers only read and notify, so no characteristic can be chosen.
        val peripheral = Peripheral(service(a to (PROPERTY_READ or PROPERTY_NOTIFY)))
        plugin.connect(ADDRESS, listOf(), result)
        idle(10)
        // Three connections exist on the device: the earlier one, this attempt, and the reconnect
        // that follows it.
        assertEquals(3, peripheral.device.bluetoothGatts.size)
        // The attempt with no writable characteristic has been closed.
        assertTrue(shadowOf(peripheral.device.bluetoothGatts[1]).isClosed)
        // Within the ten seconds, connect's result is answered neither true nor false.
        assertEquals(listOf<Any>(), results)
    }

    @Test
    fun discoveryRetriesTwiceThenReconnects() {
        // No services, so discovery finds nothing and retries.
        val peripheral = Peripheral()
        plugin.connect(ADDRESS, listOf(), result)
        // The GATT is still open at 38 s while discovery retries and closed by 40 s; a new
        // connection follows within 3 s.
        idle(38)
        assertFalse(shadowOf(peripheral.device.bluetoothGatts.single()).isClosed)
        idle(2)
        assertTrue(shadowOf(peripheral.device.bluetoothGatts.single()).isClosed)
        idle(3)
        assertEquals(2, peripheral.device.bluetoothGatts.size)
    }

    @Test
    fun writeFailsOnGattErrorAndTimeout() {
        val peripheral = connected()
        // A non-success status makes the write answer false after its one packet.
        peripheral.writeStatus = 133
        plugin.write(ByteArray(5), result)
        idle(1)
        // With no answer, the write stays pending until its 10-second timeout, so false arrives
        // only between 9 and 10 seconds.
        peripheral.writeStatus = null
        plugin.write(ByteArray(5), result)
        idle(9)
        assertEquals(listOf(true, false), results)
        idle(1)
        assertEquals(listOf(true, false, false), results)
    }

    @Test
    fun emptyBluetoothResultGives2AndUnknownCodeIsNotHandled() {
        plugin.requestBluetoothPermission(result)
        // Code 533 belongs to no request, so the listener reports it as not handled.
        assertFalse(BlePermissionListener(plugin).onRequestPermissionsResult(533, arrayOf(), intArrayOf()))
        // An empty grants array counts as denial, giving 2.
        answer()
        assertEquals(listOf(2), results)
    }

    companion object {
        const val ADDRESS = "00:11:22:33:44:55"
    }
}
