// Stand-in for the native side of com.brirolin.ai.rapid.kit.Packet (RapidKit): a packet keeps the
// UTC timestamp the players report when it reaches them.
package rapidkit.standin

import com.brirolin.ai.rapid.kit.Packet
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Packet::class)
class ShadowPacket {

    @Implementation
    fun nativeCreatePacket(
        buffer: ByteArray?,
        codecId: Int,
        subType: Int,
        frameType: Int,
        sequenceNumber: Int,
        timestamp: Long,
        utcTimestamp: Long,
        finalPacket: Int,
        speedPacket: Int,
        speed: Byte,
    ): Long = DeviceSide.newHandle().also { DeviceSide.packets[it] = utcTimestamp }
}
