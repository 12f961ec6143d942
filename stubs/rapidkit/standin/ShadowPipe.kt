// Stand-in for the native side of com.brirolin.ai.rapid.kit.Pipe (RapidKit): a pipe to a device
// connects when the cloud knows the device id and reports each status change to its callback.
package rapidkit.standin

import com.brirolin.ai.rapid.kit.PStatusCallbackRef
import com.brirolin.ai.rapid.kit.Pipe
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

@Implements(Pipe::class)
class ShadowPipe {

    @Implementation
    fun nativeCreate(deviceId: String): Long =
        DeviceSide.newHandle().also { DeviceSide.pipes[it] = DeviceSide.PipeState(deviceId) }

    @Implementation
    fun nativeSetStatusCallback(ptr: Long, callback: PStatusCallbackRef) {
        DeviceSide.pipes[ptr]?.callback = callback
    }

    @Implementation
    fun nativeEstablish(ptr: Long) {
        val pipe = DeviceSide.pipes[ptr] ?: return
        if (Cloud.knowsDevice(pipe.deviceId)) DeviceSide.setStatus(pipe, DeviceSide.CONNECTED)
    }

    @Implementation
    fun nativeAbolish(ptr: Long) {
        DeviceSide.pipes[ptr]?.let { DeviceSide.setStatus(it, DeviceSide.DISCONNECTED) }
    }

    // The device echoes the data back; without a connection the transport is unavailable (1).
    @Implementation
    fun nativeInstructRequest(ptr: Long, command: Int, data: ByteArray, timeout: Int, callback: (Int, ByteArray?) -> Unit) {
        if (DeviceSide.pipes[ptr]?.status == DeviceSide.CONNECTED) callback(0, data.copyOf()) else callback(1, null)
    }

    @Implementation
    fun nativeEnableLanMode(ptr: Long, enable: Int) {
        DeviceSide.pipes[ptr]?.lanMode = enable
    }

    @Implementation
    fun nativeGetStatus(ptr: Long): Int = DeviceSide.pipes[ptr]?.status ?: DeviceSide.DISCONNECTED

    @Implementation
    fun nativeDestroy(ptr: Long) {
        DeviceSide.pipes.remove(ptr)
    }

    companion object {
        @Resetter
        @JvmStatic
        fun reset() = DeviceSide.clear()
    }
}
