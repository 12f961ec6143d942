// Stand-in for the native side of com.brirolin.ai.rapid.kit.MediaPlayer (RapidMedia): a renderer. A
// prepared player plays while started, reports its render state on start and stop and its video
// size when it plays with a video output; it records and captures only while playing.
package rapidkit.standin

import android.graphics.Bitmap
import com.brirolin.ai.rapid.kit.MediaPlayer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.File

@Implements(MediaPlayer::class)
class ShadowMediaPlayer {

    @RealObject
    private lateinit var player: MediaPlayer

    @Implementation
    fun nativeCreate(): Long =
        DeviceSide.newHandle().also { DeviceSide.players[it] = DeviceSide.PlayerState(player) }

    @Implementation
    fun nativeEnableAout(ptr: Long, enable: Int) {
        DeviceSide.players[ptr]?.aoutEnabled = enable == 1
    }

    @Implementation
    fun nativeSetRenderStateListener(ptr: Long, listener: (Int) -> Unit) {
        DeviceSide.players[ptr]?.renderState = listener
    }

    @Implementation
    fun nativeSetUtsListener(ptr: Long, listener: (Long) -> Unit) {
        DeviceSide.players[ptr]?.uts = listener
    }

    @Implementation
    fun nativeSetPixelSizeListener(ptr: Long, listener: (Int, Int) -> Unit) {
        DeviceSide.players[ptr]?.pixelSize = listener
    }

    @Implementation
    fun nativePrepare(ptr: Long, provider: Long) {
        DeviceSide.players[ptr]?.provider = provider
    }

    @Implementation
    fun nativeBindPrimaryPlayer(ptr: Long, primary: Long) {
        DeviceSide.players[ptr]?.primary = primary
    }

    @Implementation
    fun nativeEnableBuffering(ptr: Long, enable: Int) {
        DeviceSide.players[ptr]?.buffering = enable == 1
    }

    @Implementation
    fun nativeStart(ptr: Long) {
        val state = DeviceSide.players[ptr] ?: return
        state.started = true
        state.renderState?.invoke(if (state.playing) DeviceSide.RENDERING else DeviceSide.IDLE)
        DeviceSide.showVideo(state)
    }

    @Implementation
    fun nativeStop(ptr: Long) {
        val state = DeviceSide.players[ptr] ?: return
        state.started = false
        state.renderState?.invoke(DeviceSide.IDLE)
    }

    @Implementation
    fun nativeRelease(ptr: Long) {
        DeviceSide.players.remove(ptr)
    }

    @Implementation
    fun nativeIsMute(ptr: Long): Int = if (DeviceSide.players[ptr]?.muted == true) 1 else 0

    @Implementation
    fun nativeMute(ptr: Long, mute: Int) {
        DeviceSide.players[ptr]?.muted = mute == 1
    }

    @Implementation
    fun nativeStartRecord(ptr: Long, path: String): Int {
        val state = DeviceSide.players[ptr]?.takeIf { it.playing } ?: return 0
        File(path).writeBytes(ByteArray(0))
        state.recording = path
        return 1
    }

    @Implementation
    fun nativeStopRecord(ptr: Long): Int {
        val state = DeviceSide.players[ptr]?.takeIf { it.recording != null } ?: return 0
        state.recording = null
        return 1
    }

    // The capture is a plain placeholder image.
    @Implementation
    fun nativeCapture(ptr: Long, path: String): Int {
        DeviceSide.players[ptr]?.takeIf { it.playing && it.hasVideo } ?: return 0
        File(path).outputStream().use {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return 1
    }
}
