/*
 * Runs TaskRunner with one kind at a time and checks the effect each kind has on its two
 * arguments. The effects covered are sending a channel message, attaching or detaching a texture
 * view, delivering a typeface, returning a scan result from an activity, and scheduling
 * profile-installer work. Every case builds real platform objects under Robolectric and runs the
 * task directly with run(). Only kind 1 needs the main looper advanced to see its effect.
 */
package app.callbacks

import android.app.Activity
import android.graphics.ImageFormat
import android.graphics.Typeface
import android.os.Looper
import android.util.Log
import android.view.TextureView
import android.widget.FrameLayout
import androidx.profileinstaller.ProfileInstallerInitializer
import com.brirolin.ai.rapid.kit.MediaPlayer
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultMetadataType
import fonts.TypefaceCallback
import messaging.Messenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pigeon.ProxyRegistrar
import scanner.ScannerHolder
import scanning.ScanResultHolder
import scanning.ScannerDelegate
import java.io.File
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun kind0SendsTheChannelMessage() {
        val messenger = Messenger()
        var received: Any? = null
        // The handler plays the host side of the channel, records the message the task sends, and
        // returns no reply.
        messenger.setMessageHandler("dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage") {
            received = it
            null
        }
        val channel = WebViewChannel(WebViewChannel.Api(ProxyRegistrar(messenger) { it }))
        TaskRunner(0, channel, "hello").run()
        // The message is the channel followed by the text, as one list.
        assertEquals(listOf(channel, "hello"), received)
    }

    @Test
    fun kinds5And6AndLastDetachOrAttachTextureViews() {
        val group = FrameLayout(activity)
        val view = TextureView(activity)
        TaskRunner(6, group, view).run()
        assertSame(group, view.parent)
        // A height of -1 is MATCH_PARENT, so the attached view fills the group's height.
        assertEquals(-1, view.layoutParams.height)
        TaskRunner(5, group, view).run()
        assertNull(view.parent)
        val player = MediaPlayer.create(activity)
        group.addView(player.texture())
        // Kind 7 takes a player and removes its texture view from the group.
        TaskRunner(7, group, player).run()
        assertEquals(0, group.childCount)
    }

    @Test
    fun kind3DeliversTheTypeface() {
        var delivered: Typeface? = null
        TaskRunner(3, TypefaceCallback { delivered = it }, Typeface.MONOSPACE).run()
        assertSame(Typeface.MONOSPACE, delivered)
    }

    private fun scan(saveImage: Boolean, rawBytes: ByteArray?, metadata: Map<ResultMetadataType, Any>?): Map<String, Any?> {
        // A fresh activity is made per call, because each scan finishes the activity it is given.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A 16 by 8 NV21 frame needs 16*8*3/2 = 192 bytes: 128 of luma and 64 of interleaved
        // chroma.
        val image = ScanResultHolder.Image(ByteArray(16 * 8 * 3 / 2), 16, 8)
        val result = ScanResultHolder.Decoded("text", BarcodeFormat.QR_CODE, rawBytes, metadata)
        val holder = ScannerHolder(ScannerDelegate(activity, saveImage))
        // Kind 2 finishes the delegate's activity with RESULT_OK, carrying the result in the
        // intent extras.
        TaskRunner(2, holder, ScanResultHolder(ScanResultHolder.Frame(image, ImageFormat.NV21, 90), result)).run()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val extras = shadowOf(activity).resultIntent.extras!!
        // The extras become a plain map so callers can compare keys and values.
        return extras.keySet().associateWith { extras.get(it) }
    }

    @Test
    fun kind2ReturnsScanResultWithBytesMetadataAndImageOnlyWhenPresent() {
        // Empty raw bytes, no metadata and no image saving leave only the text and the format.
        assertEquals(mapOf("SCAN_RESULT" to "text", "SCAN_RESULT_FORMAT" to "QR_CODE"), scan(false, ByteArray(0), null))
        val metadata = mapOf(
            ResultMetadataType.UPC_EAN_EXTENSION to "05",
            ResultMetadataType.ORIENTATION to 90,
            ResultMetadataType.ERROR_CORRECTION_LEVEL to "M",
            ResultMetadataType.BYTE_SEGMENTS to listOf(byteArrayOf(1), byteArrayOf(2))
        )
        // With bytes, metadata and saving on, each metadata entry gets its own key, and byte
        // segments get one key per segment, _0 and _1.
        val extras = scan(true, byteArrayOf(9), metadata)
        assertEquals(
            setOf("SCAN_RESULT", "SCAN_RESULT_FORMAT", "SCAN_RESULT_BYTES", "SCAN_RESULT_UPC_EAN_EXTENSION",
                "SCAN_RESULT_ORIENTATION", "SCAN_RESULT_ERROR_CORRECTION_LEVEL", "SCAN_RESULT_BYTE_SEGMENTS_0",
                "SCAN_RESULT_BYTE_SEGMENTS_1", "SCAN_RESULT_IMAGE_PATH"),
            extras.keys
        )
        assertEquals(90, extras["SCAN_RESULT_ORIENTATION"])
        // The saved image is a non-empty file on disk.
        assertTrue(File(extras["SCAN_RESULT_IMAGE_PATH"] as String).length() > 0)
    }

    @Test
    fun kind1RunsProfileInstallerWorkLaterAndLogsTheMissingProfile() {
        TaskRunner(1, ProfileInstallerInitializer(), RuntimeEnvironment.getApplication()).run()
        // Nothing is logged at once; the work runs only after the main looper advances.
        assertTrue(ShadowLog.getLogsForTag("ProfileInstaller").isEmpty())
        // Six seconds is enough for the delayed work to run and log the missing profile with an
        // IOException attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val log = ShadowLog.getLogsForTag("ProfileInstaller").single()
        assertEquals(Log.ERROR to "RESULT_BASELINE_PROFILE_NOT_FOUND", log.type to log.msg)
        assertTrue(log.throwable is IOException)
    }
}
