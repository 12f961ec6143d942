/*
 * Tracks one device's id and whether it is connected. The companion derives the state string and
 * the source from a connector's current values.
 */
package com.rensabex.hue.flutterreactiveble.ble

/** Connection to one BLE device; LazyValueSupplier computes its lazy values from here. */
class DeviceConnector(val deviceId: String) {

    /**
     * Starts false, so a new connector reports disconnected.
     */
    var connected = false

    companion object {
        /** The connection state the connector is in. */
        fun createLazyState(connector: DeviceConnector): String =
            if (connector.connected) "connected" else "disconnected"

        /** The device the connection comes from. */
        fun createLazySource(connector: DeviceConnector): String = connector.deviceId
    }
}
