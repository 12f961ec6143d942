// Stand-in for the native side of com.brirolin.ai.rapid.kit.LiveStream (RapidKit): a device's live
// stream over a pipe. It keeps quality and key-frame requests; while it runs on an established
// pipe, the device sends a key frame on start and on each request.
package rapidkit.standin

import com.brirolin.ai.rapid.kit.LiveStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(LiveStream::class)
class ShadowLiveStream {

    @Implementation
    fun nativeIsStarted(pointer: Long): Int = if (DeviceSide.streams[pointer]?.started == true) 1 else 0

    @Implementation
    fun nativeStart(pointer: Long) {
        val stream = DeviceSide.streams[pointer] ?: return
        stream.started = true
        sendKeyFrame(stream)
    }

    @Implementation
    fun nativeStop(pointer: Long) {
        DeviceSide.streams[pointer]?.started = false
    }

    @Implementation
    fun nativeRelease(pointer: Long) {
        DeviceSide.streams.remove(pointer)
    }

    @Implementation
    fun nativeRequestKeyFrame(pointer: Long) {
        val stream = DeviceSide.streams[pointer] ?: return
        stream.keyFrameRequests++
        sendKeyFrame(stream)
    }

    @Implementation
    fun nativeSwitchQuality(pointer: Long, level: Int) {
        DeviceSide.streams[pointer]?.quality = level
    }

    @Implementation
    fun nativeGetIndexedProvider(pointer: Long, index: Int): Long =
        DeviceSide.streams[pointer]?.let { DeviceSide.provider(it.providers, index) } ?: 0L

    private fun sendKeyFrame(stream: DeviceSide.StreamState) {
        val pipe = DeviceSide.pipes[stream.pipe]
        if (stream.started && pipe?.status == DeviceSide.CONNECTED) {
            DeviceSide.deliver(stream.providers.values, System.currentTimeMillis())
        }
    }
}
