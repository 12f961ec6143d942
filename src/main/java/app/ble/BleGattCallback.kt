/*
 * Receives GATT events for a BleManager and drives its connection, discovery and chunked-write
 * flow. A successful connect refreshes the GATT cache and posts a delayed BleTimeoutTask on the
 * manager's retryHandler. A failed connect, or any disconnect the manager did not request, goes
 * through manager.reconnect. Successful discovery hands the services to a ServiceDiscoveryTask one
 * second later, while failed discovery refreshes the cache and calls retryDiscovery. Each
 * acknowledged write triggers writeNextPacket, so packets go out one per callback.
 */
package app.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.os.Handler
import android.os.Looper

/**
 * Callback for BLE GATT operations including connection state, service discovery, and characteristic writes.
 */
class BleGattCallback(val manager: BleManager) : BluetoothGattCallback() {
    /**
     * Handles connection state changes.
     * Initiates service discovery upon successful connection or attempts reconnection on failure.
     */
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        super.onConnectionStateChange(gatt, status, newState)

        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                // A CONNECTED state with a non-success status is treated as a failed connect, not
                // as a usable link.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BleManager.log("[Connection] Success - Starting service discovery in 5000ms")

                    // Clear GATT cache and initiate service discovery
                    BleManager.refreshGattCache(gatt, manager)
                    // Clearing retryHandler first drops any retry or earlier delayed task, so only
                    // one pending task follows this connection.
                    manager.retryHandler.removeCallbacksAndMessages(null)
                    manager.retryHandler.postDelayed(
                        BleTimeoutTask(manager, 4),
                        5000L
                    )
                } else {
                    BleManager.logGattError(manager, "Connection", status)
                    // Attempt reconnection on GATT error
                    manager.reconnect()
                }
            }

            BluetoothProfile.STATE_DISCONNECTED -> {
                // Pending retryHandler tasks are cancelled on every disconnect, whether it was
                // requested or not.
                manager.retryHandler.removeCallbacksAndMessages(null)
                // disconnecting is set by BleManager.disconnect; while it is true the drop was
                // asked for and no reconnect is started.
                if (!manager.disconnecting) {
                    // Special handling for internal Bluetooth stack errors
                    if (status == BluetoothGatt.GATT_FAILURE) {
                        // For GATT_FAILURE the adapter and scanner fields are re-read from the
                        // system default adapter before reconnecting; the 500 ms sleep blocks the
                        // calling thread.
                        BleManager.log("[Connection] Internal error detected - Resetting Bluetooth adapter")
                        try {
                            BleManager.log("[BluetoothAdapter] Resetting adapter")
                            manager.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                            manager.scanner = manager.bluetoothAdapter.bluetoothLeScanner
                            Thread.sleep(500L)
                            BleManager.log("[BluetoothAdapter] Reset completed")
                        } catch (e: Exception) {
                            BleManager.log("[BluetoothAdapter] Failed to reset adapter")
                        }
                    }
                    manager.reconnect()
                } else {
                    BleManager.log("[Connection] Active disconnection completed")
                }
            }
        }
    }

    /**
     * Handles discovered GATT services.
     * Initiates characteristic discovery for successful service discovery or attempts recovery on failure.
     */
    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        super.onServicesDiscovered(gatt, status)

        if (status == BluetoothGatt.GATT_SUCCESS) {
            BleManager.log("[ServiceDiscovery] Services discovered successfully")
            // discoveryHandler holds the timeout posted by startServiceDiscovery; removing it
            // keeps that timeout from firing after a success.
            manager.discoveryHandler.removeCallbacksAndMessages(null)

            // Process the discovered services after a short delay
            Handler(Looper.getMainLooper()).postDelayed(
                ServiceDiscoveryTask(gatt, manager),
                1000L
            )
        } else {
            BleManager.logGattError(manager, "Service discovery", status)
            // Recovery steps for failed service discovery
            if (gatt != null) {
                // With a non-null gatt the cache is cleared and retryDiscovery increments
                // retryCount, rescheduling discovery after 2000 ms while the count stays below 3
                // and reconnecting once it reaches 3.
                BleManager.refreshGattCache(gatt, manager)
                manager.retryDiscovery(gatt)
            }
        }
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ) {
        super.onCharacteristicWrite(gatt, characteristic, status)
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BleManager.log("[Write] Packet ${manager.writeOffset / 20 + 1} written successfully")
            // writeNextPacket sends the next chunk, or reports true and resets once writeOffset
            // reaches the data size; 45 bytes go out as 20, 20 and 5.
            manager.writeNextPacket()
        } else {
            BleManager.logGattError(manager, "Characteristic write", status)
            // Failure is reported before resetWriteState clears pendingData and the offset, ending
            // this transfer.
            manager.writeCallback?.accept(false)
            manager.resetWriteState()
        }
    }
}
