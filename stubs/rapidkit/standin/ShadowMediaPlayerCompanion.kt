// Stand-in for the native side of com.brirolin.ai.rapid.kit.MediaPlayer's companion (RapidMedia):
// a player's audio and video outputs.
package rapidkit.standin

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "com.brirolin.ai.rapid.kit.MediaPlayer\$Companion")
class ShadowMediaPlayerCompanion {

    @Implementation
    fun nativeSetVout(handle: Long, vout: Long) {
        val player = DeviceSide.players[handle] ?: return
        player.vout = vout
        DeviceSide.showVideo(player)
    }

    @Implementation
    fun nativeSetAout(handle: Long, aout: Long) {
        DeviceSide.players[handle]?.aout = aout
    }
}
