package com.rensabex.hue.flutterreactiveble.ble

import java.util.function.Supplier

// kind selects the value: 0 and 1 are computed from the connector, any other kind iterates over an array
class LazyValueSupplier<T>(val kind: Int, val source: Any) : Supplier<T> {

        override fun get(): T {
            when (kind) {
                // The casts are unchecked, so a source of the wrong type fails here at get time
                // rather than at construction.
                0 -> return DeviceConnector.createLazyState(source as DeviceConnector) as T
                1 -> return DeviceConnector.createLazySource(source as DeviceConnector) as T
                else -> return (source as Array<T>).iterator() as T
            }
        }
    }
