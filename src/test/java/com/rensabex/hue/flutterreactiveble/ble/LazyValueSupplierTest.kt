/*
 * Expects LazyValueSupplier to build its value from its index and source on each get. Index 0 over
 * a DeviceConnector gives its connection state, read again after connected changes, index 1 gives
 * its address, and index 2 over an array gives an iterator over the items.
 */
package com.rensabex.hue.flutterreactiveble.ble

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LazyValueSupplierTest {

    @Test
    fun lazyValuesComeFromTheConnectorOrTheArray() {
        val connector = DeviceConnector("AA:BB")
        val state = LazyValueSupplier<String>(0, connector)
        assertEquals("disconnected", state.get())
        connector.connected = true
        assertEquals("connected", state.get())
        assertEquals("AA:BB", LazyValueSupplier<String>(1, connector).get())
        assertEquals(listOf(1, 2), LazyValueSupplier<Iterator<Int>>(2, arrayOf(1, 2)).get().asSequence().toList())
    }
}
