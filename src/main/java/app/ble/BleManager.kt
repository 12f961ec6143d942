package app.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.le.BluetoothLeScanner
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.action.ConnectionAction
import com.brirolin.ai.rapid.kit.Logging
import host.HostActivity
import java.util.LinkedHashSet
import kotlin.math.min

/**
 * Bluetooth Low Energy manager for connection management and data transfer.
 */
class BleManager(val activity: HostActivity) {
    // BLE system components
    lateinit var bluetoothAdapter: BluetoothAdapter
    var scanner: BluetoothLeScanner? = null
    @JvmField var gatt: BluetoothGatt? = null
    var writeCharacteristic: BluetoothGattCharacteristic? = null

    var connected: Boolean = false
    val listeners: LinkedHashSet<Any> = LinkedHashSet<Any>()

    var writing: Boolean = false
    var deviceAddress: String? = null
    var preferredUuids: List<String>? = null

    @JvmField var writeCallback: WriteResultConsumer? = null
    var connectCallback: WriteResultConsumer? = null

    // Handlers for operation timeouts
    val disconnectHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * All handlers run on the main looper. They are kept separate so that
     * removeCallbacksAndMessages(null) cancels only one kind of pending task.
     */
    val discoveryHandler: Handler = Handler(Looper.getMainLooper())
    val writeTimeoutHandler: Handler = Handler(Looper.getMainLooper())
    val packetHandler: Handler = Handler(Looper.getMainLooper())
    val cleanupHandler: Handler = Handler(Looper.getMainLooper())
    val retryHandler: Handler = Handler(Looper.getMainLooper())
    val reconnectHandler: Handler = Handler(Looper.getMainLooper())

    // Data transfer state
    var pendingData: ByteArray? = null
    /**
     * Index of the next unsent byte of pendingData; it advances only after the stack accepts a
     * write.
     */
    var writeOffset: Int = 0
    /**
     * Guards connect, cleanup, disconnect and reconnect's teardown. The write path does not take
     * it.
     */
    @JvmField val lock: Any = Any()
    /**
     * True only during reconnect's locked teardown. connect() refuses to run while it is set.
     */
    @JvmField var cleaning: Boolean = false
    var connecting: Boolean = false
    @JvmField var retryCount: Int = 0
    var disconnecting: Boolean = false

    val connectionAction: ConnectionAction = ConnectionAction(1, this)
    val gattCallback: BleGattCallback = BleGattCallback(this)

    /**
     * Cleans up connection state and resources.
     * @param notifyResult Whether to notify the callback of the cleanup result
     */
    fun cleanup(notifyResult: Boolean) {
        // Monitors are reentrant, so connect() and disconnect() can call this while already
        // holding lock.
        synchronized(lock) {
            BleManager.log("[Cleanup] Starting connection cleanup (notifyResult: $notifyResult)")

            // Reset connection state
            connecting = false
            writeCharacteristic = null
            // Only the reference is dropped here; the link itself is not disconnected or closed.
            gatt = null

            // Clear all handlers
            discoveryHandler.removeCallbacksAndMessages(null)
            retryHandler.removeCallbacksAndMessages(null)
            cleanupHandler.removeCallbacksAndMessages(null)
            reconnectHandler.removeCallbacksAndMessages(null)

            // Reset write state
            resetWriteState()

            // Only with notifyResult is the target forgotten and false reported. After that,
            // reconnect finds no address and calls cleanup(true) again.
            if (notifyResult) {
                // Clear connection information
                BleManager.log("[Cleanup] Clearing device information")
                deviceAddress = null
                preferredUuids = null

                // Notify connection failure
                connectCallback?.accept(false)
            }

            BleManager.log("[Cleanup] Connection cleanup completed")
        }
    }

    /**
     * Resets all write-related state and cancels timeouts.
     */
    fun resetWriteState() {
        // Does not invoke writeCallback, so callers must report the result before calling this.
        writing = false
        pendingData = null
        writeOffset = 0
        writeTimeoutHandler.removeCallbacksAndMessages(null)
        packetHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Initiates a connection to the device.
     */
    fun connect() {
        synchronized(lock) {
            if (cleaning) {
                BleManager.log("[BLE] 清理过程中无法连接")
                return
            }

            // Verify device address exists
            val address = deviceAddress
            // Without an address, the attempt ends as a failure reported to connectCallback.
            if (address == null) {
                BleManager.log("[BLE] 无法连接 - 设备地址为空")
                cleanup(true)
                return
            }

            try {
                // Create GATT connection
                val device: BluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
                // TRANSPORT_LE needs API 23. autoConnect false means a direct attempt rather than
                // a background wait.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gatt = device.connectGatt(activity, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
                } else {
                    gatt = device.connectGatt(activity, false, gattCallback)
                }

                // Request high priority connection parameters
                gatt?.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
                BleManager.log("[BLE] 开始连接: GATT = $gatt")
            } catch (e: Exception) {
                BleManager.log("[BLE] 创建GATT连接失败")
                // Clears state but keeps the address and does not notify connectCallback.
                cleanup(false)
            }
        }
    }

    /**
     * Initiates active disconnection from the device.
     */
    fun disconnect() {
        BleManager.log("[Disconnect] Initiating active disconnection")
        // disconnecting is set before closing, so the DISCONNECTED callback counts as expected and
        // triggers no reconnect.
        disconnectHandler.removeCallbacksAndMessages(null) // Cancel any previous disconnect callbacks

        synchronized(lock) {
            disconnecting = true
            closeGatt()
            cleanup(false)
        }
    }

    /**
     * Closes the GATT connection.
     */
    fun closeGatt() {
        // Blocks the caller for 100 ms between disconnect and close. The field is cleared even if
        // closing throws.
        gatt?.let { gatt ->
            try {
                gatt.disconnect()
                Thread.sleep(100)
                gatt.close()
                BleManager.log("[Disconnect] GATT connection closed")
            } catch (e: Exception) {
                BleManager.log("[Disconnect] Error during disconnection")
            }
        }
        this@BleManager.gatt = null
    }

    /**
     * Attempts to reconnect to the device.
     */
    fun reconnect() {
        // Skip reconnection attempt if no device address is available
        if (deviceAddress == null) {
            // With no address there is nothing to reconnect to, so the attempt ends as a reported
            // failure.
            BleManager.log("[BLE] 重试失败 - 设备地址未找到")
            cleanup(true)
            return
        }

        BleManager.log("[BLE] 准备重试连接")

        // Clear any existing reconnection handlers
        reconnectHandler.removeCallbacksAndMessages(null)
        retryHandler.removeCallbacksAndMessages(null)
        discoveryHandler.removeCallbacksAndMessages(null)

        synchronized(lock) {
            // Mark as cleaning to prevent other operations
            if (cleaning) {
                // This returns only from the synchronized block; the reconnect 3000 ms later is
                // still scheduled.
                BleManager.log("[Cleanup] Already in progress")
                return@synchronized
            }

            cleaning = true
            BleManager.log("[Cleanup] Starting connection cleanup")

            try {
                // Cancel all pending operations
                reconnectHandler.removeCallbacksAndMessages(null)
                cleanupHandler.removeCallbacksAndMessages(null)
                discoveryHandler.removeCallbacksAndMessages(null)
                retryHandler.removeCallbacksAndMessages(null)
                writeTimeoutHandler.removeCallbacksAndMessages(null)
                packetHandler.removeCallbacksAndMessages(null)

                // Close GATT connection if exists
                gatt?.let { gatt ->
                    try {
                        // Teardown blocks about 400 ms in total: 100 ms after disconnect, 100 ms
                        // after close, and 200 ms before finishing.
                        gatt.disconnect()
                        Thread.sleep(100)
                        gatt.close()
                        Thread.sleep(100)
                        BleManager.log("[Cleanup] GATT connection closed")
                    } catch (e: Exception) {
                        BleManager.log("[Cleanup] Error during GATT cleanup")
                    }
                }

                // Reset connection state
                this.gatt = null
                writeCharacteristic = null

                Thread.sleep(200)
                BleManager.log("[Cleanup] Connection cleanup completed")
            } finally {
                // Clearing in finally keeps connect() from being refused forever if teardown
                // throws.
                cleaning = false
            }
        }

        // Schedule reconnection attempt
        reconnectHandler.postDelayed(
            BleTimeoutTask(this@BleManager, 0),
            3000  // 3 second delay before reconnect
        )
    }

    /**
     * Attempts to retry service discovery, with fallback to reconnection if max retries reached.
     */
    fun retryDiscovery(gatt: BluetoothGatt) {
        // Check if we can retry service discovery
        if (++retryCount < 3) {
            // retryCount is incremented before the check, so starting from 0, two retries run
            // (counts 1 and 2) and the third failure reconnects.
            BleManager.log("[ServiceDiscovery] Scheduling retry in 2000ms (Attempt ${retryCount + 1})")

            // Schedule retry after short delay
            retryHandler.removeCallbacksAndMessages(null)
            // The (manager, gatt) argument order selects mode 0, so the retry starts discovery
            // again rather than re-reading results.
            retryHandler.postDelayed(
                ServiceDiscoveryTask(this@BleManager, gatt),
                2000L
            )
        } else {
            BleManager.log("[ServiceDiscovery] Max retry attempts reached - Retrying connection")
            reconnect()
        }
    }

    /**
     * Initiates service discovery on the connected device.
     */
    fun startServiceDiscovery(gatt: BluetoothGatt) {
        // Keeps a single 10 s discovery timeout; onServicesDiscovered cancels it on success.
        discoveryHandler.removeCallbacksAndMessages(null)

        // Set timeout for discovery operation
        discoveryHandler.postDelayed(
            BleTimeoutTask(this@BleManager, 2),
            10000L
        )

        BleManager.log("[ServiceDiscovery] Starting discovery (Attempt ${retryCount + 1})")
        gatt.discoverServices()
    }

    /**
     * Writes the next packet of data to the device, splitting into 20-byte chunks.
     */
    fun writeNextPacket() {
        val data = pendingData
        // A missing buffer or characteristic ends the transfer with false.
        if (data == null || writeCharacteristic == null) {
            BleManager.log("[Write] Aborted - Missing data or characteristic")
            writeCallback?.accept(false)
            resetWriteState()
            return
        }

        // Completion is detected on the call after the last accepted write, triggered by its
        // onCharacteristicWrite.
        if (writeOffset >= data.size) {
            BleManager.log("[Write] Completed - All packets sent successfully")
            writeCallback?.accept(true)
            resetWriteState()
        } else {
            // Calculate packet size
            val packetSize = min(20, data.size - writeOffset)
            // Chunks are at most 20 bytes, the default ATT MTU of 23 minus 3 header bytes. For
            // example, 45 bytes go out as 20, 20 and 5.
            val packet = data.copyOfRange(writeOffset, writeOffset + packetSize)

            BleManager.log("[Write] Sending packet ${writeOffset / 20 + 1} - Size: $packetSize")

            // Write characteristic and handle result
            writeCharacteristic?.value = packet
            // The offset advances only on acceptance. The next chunk waits for
            // onCharacteristicWrite, so only one write is outstanding at a time.
            if (gatt?.writeCharacteristic(writeCharacteristic) == true) {
                writeOffset += packetSize
            } else {
                BleManager.log("[Write] Failed - Unable to write characteristic")
                writeCallback?.accept(false)
                resetWriteState()
            }
        }
    }

    companion object {
        /**
         * Logs a message with the BLE tag.
         */
        @JvmStatic fun log(message: String) {
            Logging.i("_BleContext_", message)
        }

        /**
         * Clears and refreshes the GATT cache for the device using reflection.
         */
        fun refreshGattCache(gatt: BluetoothGatt?, manager: BleManager): Boolean {
            // Check if GATT instance exists
            if (gatt == null) {
                log("[CacheRefresh] Aborted - GATT instance is null")
                return false
            }

            try {
                log("[CacheRefresh] Attempting to refresh device cache")

                // Attempt to get refresh method via reflection
                // Note: This uses hidden methods that may not be available on all devices
                val refreshMethod = try {
                    // refresh is a hidden BluetoothGatt method. If it is absent or cannot be
                    // reached, the result is false and no retry is made here.
                    gatt.javaClass.getMethod("refresh")
                } catch (e: Exception) {
                    log("[CacheRefresh] Method not found - Device might not support cache refresh")
                    return false
                }

                // Verify return type
                if (refreshMethod.returnType != Boolean::class.javaPrimitiveType) {
                    // Only a primitive boolean return is accepted.
                    log("[CacheRefresh] Unexpected return type: ${refreshMethod.returnType}")
                    return false
                }

                // Invoke refresh method
                val result = try {
                    // A null or non-Boolean result counts as failure.
                    refreshMethod.invoke(gatt) as? Boolean ?: false
                } catch (e: Exception) {
                    log("[CacheRefresh] Failed to invoke refresh method")
                    return false
                }

                log("[CacheRefresh] Cache refresh ${if (result) "successful" else "failed"}")

                // Allow time for adapter to clear its cache if refresh was successful
                if (result) {
                    try {
                        // Sleeps only on success, blocking the caller. An interrupt is logged and
                        // the true result is still returned.
                        Thread.sleep(200L)
                    } catch (e: InterruptedException) {
                        log("[CacheRefresh] Sleep interrupted during cache clearing")
                    }
                }

                return result
            } catch (t: Throwable) {
                // Any other Throwable, including Errors, yields false.
                log("[CacheRefresh] Unexpected error during cache refresh")
                return false
            }
        }

        /**
         * Logs GATT error with descriptive message based on status code.
         */
        fun logGattError(manager: BleManager, operation: String, status: Int) {
            // Only turns the status into log text; no state changes.
            val errorMessage = when (status) {
                BluetoothGatt.GATT_SUCCESS -> "Success"
                1 -> "Invalid handle"
                BluetoothGatt.GATT_READ_NOT_PERMITTED -> "Read not permitted"
                BluetoothGatt.GATT_WRITE_NOT_PERMITTED -> "Write not permitted"
                BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION -> "Authentication failed"
                BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED -> "Request not supported"
                BluetoothGatt.GATT_INVALID_OFFSET -> "Invalid offset"
                8 -> "Connection timeout"
                BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH -> "Invalid attribute length"
                BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION -> "Insufficient encryption"
                19 -> "Local host terminated connection"
                22 -> "Remote device terminated connection"
                62 -> "Failed to establish connection"
                133 -> "Connection rejected or device unreachable"
                BluetoothGatt.GATT_FAILURE -> "System Bluetooth stack internal error"
                else -> "Unknown error (${status})"
            }

            log("[GATT] $operation failed: $errorMessage (Status: ${status})")
        }
    }
}
