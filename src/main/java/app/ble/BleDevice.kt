/*
 * Plain value holder pairing a device name with its address.
 */
package app.ble

data class BleDevice(val name: String, val address: String)
