// Stand-in for the device and renderer side of the maker's native libraries (RapidKit, RapidCore,
// RapidSDL, RapidMedia): pipes, instruct channels, live and relay streams, packets, audio/video
// outputs and players. Handles are keys into these tables; 0 means none.
package rapidkit.standin

import android.view.Surface
import com.brirolin.ai.rapid.kit.MediaPlayer
import com.brirolin.ai.rapid.kit.PStatusCallbackRef

object DeviceSide {
    // Pipe statuses.
    const val DISCONNECTED = 0
    const val CONNECTED = 1

    // Render states a player reports on start and stop.
    const val IDLE = 0
    const val RENDERING = 1

    class PipeState(val deviceId: String) {
        var status = DISCONNECTED
        var lanMode = 0
        var callback: PStatusCallbackRef? = null
    }

    class StreamState(val pipe: Long) {
        var started = false
        var quality = 0
        var keyFrameRequests = 0
        val providers = HashMap<Int, Long>()
    }

    class RelayState(val deviceId: String) {
        val providers = HashMap<Int, Long>()
    }

    class PlayerState(val owner: MediaPlayer) {
        var aoutEnabled = false
        var aout = 0L
        var vout = 0L
        var provider = 0L
        var primary = 0L
        var buffering = false
        var started = false
        var muted = false
        var recording: String? = null
        var renderState: ((Int) -> Unit)? = null
        var uts: ((Long) -> Unit)? = null
        var pixelSize: ((Int, Int) -> Unit)? = null

        // A prepared player plays while started.
        val playing get() = started && provider != 0L
        val hasVideo get() = outputs[vout] is Surface
    }

    val pipes = HashMap<Long, PipeState>()
    val instructs = HashMap<Long, Long>()
    val streams = HashMap<Long, StreamState>()
    val relays = HashMap<Long, RelayState>()
    val packets = HashMap<Long, Long>()
    val outputs = HashMap<Long, Any>()
    val players = HashMap<Long, PlayerState>()
    private var lastHandle = 0L

    fun newHandle(): Long = ++lastHandle

    fun clear() {
        listOf(pipes, instructs, streams, relays, packets, outputs, players).forEach { it.clear() }
        lastHandle = 0L
    }

    fun isEstablished(deviceId: String): Boolean =
        pipes.values.any { it.deviceId == deviceId && it.status == CONNECTED }

    fun setStatus(pipe: PipeState, status: Int) {
        if (pipe.status == status) return
        pipe.status = status
        pipe.callback?.onStatus(status)
    }

    fun provider(providers: HashMap<Int, Long>, index: Int): Long = providers.getOrPut(index) { newHandle() }

    // A frame stamped utc reaches every playing player prepared on one of these providers.
    fun deliver(providers: Collection<Long>, utc: Long) {
        players.values.filter { it.playing && it.provider in providers }.forEach { it.uts?.invoke(utc) }
    }

    // The video size is the size of the view the video output's surface belongs to.
    fun showVideo(player: PlayerState) {
        if (!player.playing || !player.hasVideo) return
        val view = player.owner.texture()
        player.pixelSize?.invoke(view.width, view.height)
    }
}
