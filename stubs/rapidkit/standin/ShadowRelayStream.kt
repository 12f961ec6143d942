// Stand-in for the native side of com.brirolin.ai.rapid.kit.RelayStream (RapidKit): packets enqueued
// reach the players prepared on its providers.
package rapidkit.standin

import com.brirolin.ai.rapid.kit.RelayStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Keeps relays in DeviceSide by handle; enqueue hands a stored packet to that relay's providers,
 * ignoring unknown handles.
 */
@Implements(RelayStream::class)
class ShadowRelayStream {

    @Implementation
    fun nativeCreate(deviceId: String): Long =
        DeviceSide.newHandle().also { DeviceSide.relays[it] = DeviceSide.RelayState(deviceId) }

    @Implementation
    fun nativeEnqueue(ptr: Long, packet: Long) {
        val relay = DeviceSide.relays[ptr] ?: return
        val utc = DeviceSide.packets[packet] ?: return
        DeviceSide.deliver(relay.providers.values, utc)
    }

    @Implementation
    fun nativeGetIndexedProvider(ptr: Long, index: Int): Long =
        DeviceSide.relays[ptr]?.let { DeviceSide.provider(it.providers, index) } ?: 0L

    @Implementation
    fun nativeRelease(ptr: Long) {
        DeviceSide.relays.remove(ptr)
    }
}
