/*
 * Runs LivePlayer on standin-cam-1 end to end: attaching to a container, handing its TextureView a
 * SurfaceTexture, start, low quality, mute, recording, capture, stop and release. Its listeners'
 * events must come in the order pipe up, render up, render down, pipe down, and DeviceSide's
 * stream table shows each stream's quality. A second test expects capture to fail on a player that
 * was never started.
 */
package com.brirolin.ai.rapid.kit.compose

import android.app.Activity
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.TextureView
import android.widget.FrameLayout
import com.brirolin.ai.rapid.kit.LiveStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rapidkit.standin.DeviceSide
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LivePlayerTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    // Robolectric's TextureView never makes its SurfaceTexture, so the test hands one to its listener.
    private fun showVideo(player: LivePlayer): TextureView {
        val container = FrameLayout(activity)
        activity.setContentView(container)
        player.attach(container)
        // Runs pending main-thread work from attach so the TextureView is laid out before its
        // width and height are passed to the listener.
        shadowOf(Looper.getMainLooper()).idle()
        val texture = player.texture() as TextureView
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), texture.width, texture.height)
        return texture
    }

    @Test
    fun livePlayerPlaysDeviceStreams() {
        val player = LivePlayer(activity, "standin-cam-1")
        val events = mutableListOf<String>()
        var uts: Any? = null
        var size: Pair<Int, Int>? = null
        player.onPipeState { events += "pipe $it" }
        player.onRenderStateUpdate { events += "render $it" }
        player.onUtsUpdate { uts = it }
        player.onPixelSizeChanged { w, h -> size = w to h }
        // Two streams are expected, one for each entry in the quality check below.
        player.setupDualStream()
        val texture = showVideo(player)
        player.start()
        // Each stream's quality in DeviceSide's table must become 5, as asserted below.
        player.lowQuality()
        player.setMute(true)
        val record = File(activity.cacheDir, "live.mp4")
        val shot = File(activity.cacheDir, "live.png")

        assertTrue(player.isMute())
        assertTrue(player.startRecord(record.path) && player.stopRecord())
        assertTrue(player.capture(shot.path) && shot.exists() && record.exists())
        assertEquals(listOf(5, 5), player.streams.map { DeviceSide.streams.getValue((it as LiveStream).nativePointer).quality })
        player.stop()
        player.release()

        // Rendering must go down before the pipe does, so stop or release has to end rendering
        // first.
        assertEquals(listOf("pipe 1", "render 1", "render 0", "pipe 0"), events)
        assertNotNull(uts)
        assertTrue(texture.width > 0)
        assertEquals(texture.width to texture.height, size)
        // release must take the TextureView out of its container.
        assertEquals(null, texture.parent)
    }

    @Test
    fun captureNeedsPlayingPlayer() {
        val player = LivePlayer(activity, "standin-cam-1")
        player.setupSingleStream()
        showVideo(player)

        assertFalse(player.capture(File(activity.cacheDir, "idle.png").path))
    }
}
