// Stand-in for the native side of com.brirolin.ai.rapid.kit.LiveStream's companion (RapidKit): a
// pipe's default and secondary live streams.
package rapidkit.standin

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "com.brirolin.ai.rapid.kit.LiveStream\$Companion")
class ShadowLiveStreamCompanion {

    @Implementation
    fun nativeCreateDefault(pipePointer: Long): Long = create(pipePointer)

    @Implementation
    fun nativeCreateSecondary(pipePointer: Long): Long = create(pipePointer)

    private fun create(pipePointer: Long): Long {
        if (pipePointer !in DeviceSide.pipes) return 0L
        return DeviceSide.newHandle().also { DeviceSide.streams[it] = DeviceSide.StreamState(pipePointer) }
    }
}
