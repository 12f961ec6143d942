/*
 * Wraps one native player behind a handle: every method passes nativePointer, and flags cross as 1
 * or 0. Instances come only from create, which makes the handle at once. prepare ties it to a
 * provider's handle and bindPrimaryPlayer to another player's; start, stop, record and capture
 * then act on it. The TextureView is built on first use with a listener that is given this player,
 * and surface holds the output surface once it is known. release frees the handle once and leaves
 * it at 0.
 */
package com.brirolin.ai.rapid.kit

import android.app.Activity
import android.view.Surface
import android.view.TextureView

/**
 * The SDK's player: renders what the provider it was prepared on delivers. The native side calls
 * the listeners back.
 */
class MediaPlayer private constructor(val activity: Activity) {

    /**
     * Native handle made at construction; only release resets it to 0.
     */
    internal var nativePointer: Long = nativeCreate()
        private set

    /**
     * The video output's surface, set once the texture's SurfaceTexture is available.
     */
    var surface: Surface? = null

    /**
     * Built lazily, so no view exists until texture() is first called; the activity is its
     * context.
     */
    private val textureView: TextureView by lazy {
        TextureView(activity).apply {
            // The listener holds this player, so events from the texture can reach it.
            surfaceTextureListener = MediaPlayerSurfaceTextureListener(null, this@MediaPlayer)
        }
    }

    fun texture(): TextureView = textureView

    fun enableAout(enable: Boolean) {
        // The native side takes an int, so true is sent as 1 and false as 0; enableBuffering and
        // mute do the same.
        nativeEnableAout(nativePointer, if (enable) 1 else 0)
    }

    fun setRenderStateListener(listener: (Int) -> Unit) {
        nativeSetRenderStateListener(nativePointer, listener)
    }

    fun setUtsListener(listener: (Long) -> Unit) {
        nativeSetUtsListener(nativePointer, listener)
    }

    fun setPixelSizeListener(listener: (Int, Int) -> Unit) {
        nativeSetPixelSizeListener(nativePointer, listener)
    }

    fun prepare(provider: Provider) {
        nativePrepare(nativePointer, provider.nativePointer)
    }

    fun bindPrimaryPlayer(player: MediaPlayer) {
        // Only the other player's handle is passed, not the object itself.
        nativeBindPrimaryPlayer(nativePointer, player.nativePointer)
    }

    fun enableBuffering(enable: Boolean) {
        nativeEnableBuffering(nativePointer, if (enable) 1 else 0)
    }

    fun start() {
        nativeStart(nativePointer)
    }

    fun stop() {
        nativeStop(nativePointer)
    }

    fun release() {
        // Zeroing the handle after release makes a second release do nothing.
        if (nativePointer != 0L) {
            nativeRelease(nativePointer)
            nativePointer = 0L
        }
    }

    fun isMute(): Boolean {
        // Any native value other than 1 reads as not muted.
        return nativeIsMute(nativePointer) == 1
    }

    fun mute(mute: Boolean) {
        nativeMute(nativePointer, if (mute) 1 else 0)
    }

    fun startRecord(path: String): Int {
        // The native return code is passed back unchanged, as are the codes from stopRecord and
        // capture.
        return nativeStartRecord(nativePointer, path)
    }

    fun stopRecord(): Int {
        return nativeStopRecord(nativePointer)
    }

    fun capture(path: String): Int {
        return nativeCapture(nativePointer, path)
    }

    private external fun nativeCreate(): Long
    private external fun nativeEnableAout(ptr: Long, enable: Int)
    private external fun nativeSetRenderStateListener(ptr: Long, listener: (Int) -> Unit)
    private external fun nativeSetUtsListener(ptr: Long, listener: (Long) -> Unit)
    private external fun nativeSetPixelSizeListener(ptr: Long, listener: (Int, Int) -> Unit)
    private external fun nativePrepare(ptr: Long, provider: Long)
    private external fun nativeBindPrimaryPlayer(ptr: Long, primary: Long)
    private external fun nativeEnableBuffering(ptr: Long, enable: Int)
    private external fun nativeStart(ptr: Long)
    private external fun nativeStop(ptr: Long)
    private external fun nativeRelease(ptr: Long)
    private external fun nativeIsMute(ptr: Long): Int
    private external fun nativeMute(ptr: Long, mute: Int)
    private external fun nativeStartRecord(ptr: Long, path: String): Int
    private external fun nativeStopRecord(ptr: Long): Int
    private external fun nativeCapture(ptr: Long, path: String): Int

    companion object {

        /**
         * This is the only way to get an instance, since the constructor is private; each call
         * makes a new native handle.
         */
        fun create(activity: Activity): MediaPlayer {
            return MediaPlayer(activity)
        }

        external fun nativeSetVout(handle: Long, vout: Long)
        external fun nativeSetAout(handle: Long, aout: Long)
    }
}
