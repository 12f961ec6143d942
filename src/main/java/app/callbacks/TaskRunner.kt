/*
 * Runs one small task on whatever thread it is posted to, choosing the work by the integer kind
 * and treating first and second as that task's two inputs. Each branch casts first and second to
 * the types it needs, so a creator must pair each kind with matching arguments or run throws
 * ClassCastException. The branches cover adding or removing texture views, wiring a player's
 * native video and audio output, delivering a typeface, returning a barcode scan result to the
 * scanning activity, scheduling delayed startup work, and sending a message over a message
 * channel.
 */
package app.callbacks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.graphics.YuvImage
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.view.ViewGroup
import android.view.ViewParent
import androidx.profileinstaller.ProfileInstallerInitializer
import channels.MessageChannel
import com.brirolin.ai.rapid.kit.MediaPlayer
import com.brirolin.ai.rapid.kit.SDL
import com.google.zxing.ResultMetadataType
import fonts.TypefaceCallback
import messaging.Messenger
import replies.ReplyCallback
import results.ResultCallback
import scanner.ScannerHolder
import scanning.ScanResultHolder
import scanning.ScannerDelegate
import startup.AsyncHandlerFactory
import startup.DelayedContextTask
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Random

/** Runnable that performs one of several posted tasks, chosen by [kind]. */
class TaskRunner(val kind:Int,val first:Any?,val second:Any?) : Runnable {

    override fun run() {

        // Kinds 0 through 6 have their own branches, and any other value, negative ones included,
        // falls to the else branch.
        when(kind){
            // Attach the texture view to the group, filling it
            6 ->{
                val group = first as ViewGroup
                val textureView = second as TextureView
                // Both width and height are MATCH_PARENT, so the texture view fills the group.
                group.addView(textureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            // Detach the texture view from its parent
            5 ->{
                // The parent is taken as a ViewParent but must really be a ViewGroup, because the
                // next line casts it again to call removeView.
                val parent = first as ViewParent
                val textureView = second as TextureView
                (parent as ViewGroup).removeView(textureView)
            }
            // Create the player's surface and wire native video and audio output
            4 ->{
                val player = first as MediaPlayer
                val surfaceTexture = second as SurfaceTexture
                // The surface is stored on the player before the native calls, because the next
                // line reads it back through player.surface!!.
                player.surface = Surface(surfaceTexture)
                MediaPlayer.nativeSetVout(player.nativePointer, SDL.createVoutByANativeWindow(player.surface!!))
                MediaPlayer.nativeSetAout(player.nativePointer, SDL.createByAoutSL())
            }
            // Deliver a retrieved typeface
            3 ->{
                val callback = first as TypefaceCallback
                val typeface = second as Typeface?
                callback.onTypefaceRetrieved(typeface)
            }
            // Return the scan result to the caller of the capture activity
            2 ->{
                // The holder's delegate must be a ScannerDelegate; it supplies the activity that
                // gets the result and the saveImage flag.
                val delegate = (first as ScannerHolder).delegate as ScannerDelegate
                val scan = second as ScanResultHolder
                val activity = delegate.activity
                // The path is null when saveImage is false or when writing the file fails, and the
                // intent then carries no image path.
                val imagePath: String? = if (delegate.saveImage){
                    val frame = scan.frame
                    val image = frame.image
                    // The rectangle spans the whole frame, so the entire YUV image is compressed
                    // to JPEG at quality 90.
                    val rect = Rect(0, 0, image.width, image.height)
                    val yuvImage = YuvImage(image.data, frame.imageFormat, image.width, image.height, null)
                    val jpegStream = ByteArrayOutputStream()
                    yuvImage.compressToJpeg(rect, 90, jpegStream)
                    val jpegBytes = jpegStream.toByteArray()
                    val options = BitmapFactory.Options()
                    // A sample size of 2 decodes at about half the width and half the height, so a
                    // 1280 by 720 frame becomes roughly 640 by 360.
                    options.inSampleSize = 2
                    var bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.size, options)
                    val rotation = frame.rotation
                    // A new bitmap is made only for a nonzero rotation; for example, 90 degrees
                    // turns a 640 by 360 bitmap into 360 by 640.
                    if (rotation != 0){
                        val matrix = Matrix()
                        matrix.postRotate(rotation.toFloat())
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
                    }
                    try {
                        // The JPEG goes to a new temporary file in the activity's cache directory,
                        // and its absolute path becomes the try expression's value.
                        val file = File.createTempFile("barcodeimage", ".jpg", activity.cacheDir)
                        val output = FileOutputStream(file)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
                        output.close()
                        file.absolutePath
                    } catch (e: IOException) {
                        // On an IOException a warning is logged and the scan result is still
                        // returned, only without an image path.
                        Log.w("i", "Unable to create temporary file and store bitmap! $e")
                        null
                    }
                }else{
                    null
                }
                val intent = Intent("com.google.zxing.client.android.SCAN")
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                intent.putExtra("SCAN_RESULT", scan.result.text)
                val result = scan.result
                intent.putExtra("SCAN_RESULT_FORMAT", result.format.toString())
                val rawBytes = result.rawBytes
                // Raw bytes are added only when the array is present and non-empty.
                if (rawBytes != null && rawBytes.size > 0){
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes)
                }
                val metadata = result.metadata
                if (metadata != null){
                    if (metadata.containsKey(ResultMetadataType.UPC_EAN_EXTENSION)){
                        val extension = metadata[ResultMetadataType.UPC_EAN_EXTENSION]
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", extension.toString())
                    }
                    // The orientation is read as any Number and stored as an Int extra.
                    val orientation = metadata[ResultMetadataType.ORIENTATION] as Number?
                    if (orientation != null){
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.toInt())
                    }
                    val errorCorrectionLevel = metadata[ResultMetadataType.ERROR_CORRECTION_LEVEL] as String?
                    if (errorCorrectionLevel != null){
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", errorCorrectionLevel)
                    }
                    // Each byte segment gets a key numbered by its position, so two segments
                    // become SCAN_RESULT_BYTE_SEGMENTS_0 and SCAN_RESULT_BYTE_SEGMENTS_1.
                    val byteSegments = metadata[ResultMetadataType.BYTE_SEGMENTS] as Iterable<ByteArray>?
                    if (byteSegments != null){
                        var index = 0
                        for (bytes in byteSegments) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_$index", bytes)
                            index++
                        }
                    }
                }
                if (imagePath != null){
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", imagePath)
                }
                // The result is set before finishScan is called.
                activity.setResult(Activity.RESULT_OK, intent)
                delegate.finishScan()
            }
            // Schedule the delayed profile installer work on the main looper
            1 ->{
                first as ProfileInstallerInitializer
                // On Android P and later the handler comes from AsyncHandlerFactory; earlier
                // versions use a plain Handler, both on the main looper.
                val handler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    AsyncHandlerFactory.create(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                val random = Random()
                val context = second as Context
                // nextInt(1000) returns 0 to 999, so the task runs after 5000 to 5999
                // milliseconds; a draw of 250, for example, gives 5250.
                handler.postDelayed(DelayedContextTask(context, 0), (random.nextInt(Math.max(1000, 1)) + 5000).toLong())
            }
            // Forward a JavaScript channel message over the message channel
            0 ->{
                val callback = ResultCallback(2)
                val channel = first as WebViewChannel
                val api = channel.api
                val message = second as String
                val codecHolder = api.codecHolder
                val codec = codecHolder.getCodec()
                val messenger = codecHolder.messenger as Messenger
                // The message is sent as a two-element list of the channel and the string, and the
                // reply goes to a ReplyCallback that wraps the ResultCallback made above.
                MessageChannel(
                    messenger,
                    "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage",
                    codec,
                    null,
                    3
                ).send(listOf(channel, message), ReplyCallback(17, callback))
            }
            // Detach the player's texture view from its parent
            else ->{
                // Any kind outside 0 to 6 lands here, and the view removed is the one the player's
                // texture() returns.
                val parent = first as ViewParent
                val player = second as MediaPlayer
                (parent as ViewGroup).removeView(player.texture())
            }
        }
    }

}
