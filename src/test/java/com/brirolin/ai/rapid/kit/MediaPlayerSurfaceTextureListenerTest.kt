/*
 * Expects MediaPlayer, prepared on a RelayStream provider and started, to capture nothing (0)
 * until its TextureView's listener gets a SurfaceTexture. After that and a main-looper run,
 * surface must be set, and capture must return 1 and write a non-empty file.
 */
package com.brirolin.ai.rapid.kit

import android.app.Activity
import android.graphics.SurfaceTexture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaPlayerSurfaceTextureListenerTest {

    @Test
    fun textureSurfaceBecomesVideoOutput() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val player = MediaPlayer.create(activity)
        player.prepare(RelayStream.create("standin-cam-1").getProvider(0))
        player.start()
        val shot = File(activity.cacheDir, "shot.png")
        val withoutOutput = player.capture(shot.path)
        // The test calls the listener itself, as if the view's texture had become ready, at a size
        // of 64 by 48.
        player.texture().surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 64, 48)
        shadowOf(activity.mainLooper).idle()

        assertEquals(0, withoutOutput)
        assertNotNull(player.surface)
        assertEquals(1, player.capture(shot.path))
        assertEquals(true, shot.length() > 0)
    }
}
