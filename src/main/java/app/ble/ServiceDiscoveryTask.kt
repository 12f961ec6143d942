/*
 * Runs as a delayed step of the BLE connection flow in one of two modes. Mode 0, built by the
 * (manager, gatt) constructor, only starts discovery through BleManager.startServiceDiscovery.
 * Mode 1, built by the (gatt, manager) constructor, inspects the discovered services. An empty
 * result retries discovery, and an empty list on manager.gatt triggers a reconnect. Otherwise it
 * picks a write characteristic, preferring one whose UUID is in preferredUuids and falling back to
 * the first with read, write and notify. Picking one clears the disconnect timeout, ends
 * connecting and fires connectCallback once with true.
 */
package app.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

/**
 * Discovers GATT services and characteristics on the remote device.
 *
 * When mode=0: Initiates service discovery
 * When mode=1: Processes discovered services (default)
 */
class ServiceDiscoveryTask private constructor(
    val mode: Int,
    val gatt: BluetoothGatt?,
    val manager: BleManager
) : Runnable {
    // Default constructor for service processing
    constructor(gatt: BluetoothGatt?, manager: BleManager) : this(1, gatt, manager)

    // Constructor for service discovery initiation
    constructor(manager: BleManager, gatt: BluetoothGatt?) : this(0, gatt, manager)

    override fun run() {
        when (mode) {
            // Mode 0 requires a non-null gatt; the !! throws otherwise.
            0 -> {
                // Initiates service discovery
                manager.startServiceDiscovery(gatt!!)
            }

            else -> {
                // Mode 1 first checks the gatt handed in by the callback; a null gatt counts as
                // zero services and schedules nothing.
                val services = gatt?.getServices()
                val serviceCount = services?.size ?: 0
                BleManager.log("[ServiceDiscovery] Found $serviceCount services")

                if (services.isNullOrEmpty()) {
                    BleManager.log("[ServiceDiscovery] No services found - Retrying discovery")

                    if (gatt != null) {
                        // Both outcomes of the cache refresh lead to retryDiscovery; the result
                        // only changes what is logged.
                        if (BleManager.refreshGattCache(gatt, manager)) {
                            manager.retryDiscovery(gatt)
                        } else {
                            BleManager.log("[ServiceDiscovery] Cache refresh failed - Retrying discovery")
                            manager.retryDiscovery(gatt)
                        }
                    }
                } else {
                    // The second check reads the manager's current gatt rather than the one passed
                    // in, so a connection cleared to null meanwhile leads to reconnect.
                    val cachedGatt = manager.gatt
                    val cachedServices = cachedGatt?.services
                    BleManager.log("[CharacteristicDiscovery] Services status - Available: ${cachedServices != null}, Count: ${cachedServices?.size ?: 0}")
                    if (cachedServices.isNullOrEmpty()) {
                        BleManager.log("[CharacteristicDiscovery] No services found - Retrying connection")
                        manager.reconnect()
                    } else {
                        BleManager.log("[CharacteristicDiscovery] Processing ${cachedServices.size} services")

                        // Only the first characteristic with read, write and notify is kept as the
                        // fallback, in service order and then characteristic order.
                        var defaultWriteCharacteristic: BluetoothGattCharacteristic? = null
                        val disconnectHandler = manager.disconnectHandler

                        // Process each service and its characteristics
                        for (service in cachedServices) {
                            val serviceUuid = service.uuid
                            val isPrimary =
                                service.type == BluetoothGattService.SERVICE_TYPE_PRIMARY
                            BleManager.log("[CharacteristicDiscovery] Service - UUID: $serviceUuid, Primary: $isPrimary")

                            for (characteristic in service.characteristics) {
                                // UUID.toString gives lowercase hex, so entries in preferredUuids
                                // must use that exact form for contains to match.
                                val characteristicUuid = characteristic.uuid.toString()
                                val properties = characteristic.properties
                                BleManager.log("[CharacteristicDiscovery] Characteristic - UUID: $characteristicUuid, Properties: $properties")

                                // Check for write properties
                                val hasWriteProperty =
                                    (properties and BluetoothGattCharacteristic.PROPERTY_WRITE) > 0

                                // Characteristics without PROPERTY_WRITE are skipped entirely,
                                // even if their UUID is preferred; write-without-response alone
                                // does not qualify.
                                if (hasWriteProperty) {
                                    // Check for basic read/write/notify properties
                                    val hasNotifyProperty =
                                        (properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0
                                    val hasReadProperty =
                                        (properties and BluetoothGattCharacteristic.PROPERTY_READ) > 0

                                    if (hasReadProperty && hasWriteProperty && hasNotifyProperty) {
                                        BleManager.log("[CharacteristicDiscovery] Found PROPERTY_READ, PROPERTY_WRITE, PROPERTY_NOTIFY characteristic: $characteristicUuid")
                                        if (defaultWriteCharacteristic == null) {
                                            defaultWriteCharacteristic = characteristic
                                        }
                                    }

                                    // Check if this is a preferred characteristic
                                    val preferredUuids = manager.preferredUuids
                                    // A null preferredUuids means no preference, so only the
                                    // fallback can be chosen.
                                    if (preferredUuids?.contains(characteristicUuid) == true) {
                                        BleManager.log("[CharacteristicDiscovery] Found preferred characteristic: $characteristicUuid")

                                        // Set as active characteristic and notify success
                                        manager.writeCharacteristic = characteristic
                                        BleManager.log("[NotifyConnectionSuccess] Notifying connection success ============")
                                        // The disconnect timeout is cleared and connectCallback is
                                        // nulled before it is called, so it fires once. The return
                                        // stops at the first preferred match, which wins over any
                                        // fallback already found.
                                        disconnectHandler.removeCallbacksAndMessages(null)
                                        manager.connecting = false
                                        val callback = manager.connectCallback
                                        manager.connectCallback = null
                                        callback?.accept(true)
                                        return
                                    }
                                }
                            }
                        }

                        // Use default write characteristic if no preferred one found
                        if (manager.writeCharacteristic == null && defaultWriteCharacteristic != null) {
                            // The fallback is used only when manager.writeCharacteristic is still
                            // null.
                            BleManager.log("[CharacteristicDiscovery] Using first writable characteristic: ${defaultWriteCharacteristic.uuid}")
                            manager.writeCharacteristic = defaultWriteCharacteristic
                            BleManager.log("[NotifyConnectionSuccess] Notifying connection success ============")
                            disconnectHandler.removeCallbacksAndMessages(null)
                            manager.connecting = false
                            val callback = manager.connectCallback
                            manager.connectCallback = null
                            callback?.accept(true)
                            return
                        }

                        // Reached when no characteristic qualified; for example, services holding
                        // only WRITE|NOTIFY characteristics and no preferred match end here and
                        // reconnect.
                        BleManager.log("[CharacteristicDiscovery] No writable characteristic found")
                        manager.reconnect()
                    }
                }
            }
        }
    }
}
