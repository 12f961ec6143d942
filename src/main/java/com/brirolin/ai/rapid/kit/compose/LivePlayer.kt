/*
 * Live-view player that builds its streams on one Pipe created from the device id. Both the
 * primary and the secondary LiveStream are made from that pipe. Pipe status events are forwarded
 * to the listener set by onPipeState. start establishes the pipe before starting players and
 * streams, and release abolishes and destroys it after the base cleanup.
 */
package com.brirolin.ai.rapid.kit.compose

import android.app.Activity

import com.brirolin.ai.rapid.kit.LiveStream
import com.brirolin.ai.rapid.kit.Pipe
import com.brirolin.ai.rapid.kit.StreamInterface

class LivePlayer(
    activity: Activity,
    deviceId: String,
) : BasePlayer(activity) {

    private val pipe: Pipe = Pipe.create(deviceId)

    private var pipeStateListener: ((Any?) -> Unit)? = null

    init {
        pipe.setStatusCallback {
            pipeStateListener?.invoke(it)
        }
    }

    fun onPipeState(listener: (Any?) -> Unit) {
        pipeStateListener = listener
    }

    override fun release() {
        super.release()
        pipe.abolish()
        pipe.destroy()
        started = false
    }

    fun onPixelSizeChanged(listener: (w: Int, h: Int) -> Unit) {
        pixelSizeListener = listener
    }

    fun lowQuality() {
        // Quality levels are passed straight to every LiveStream in streams.
        switchQuality(5)
    }

    fun highQuality() {
        switchQuality(1)
    }

    fun switchQuality(level: Int) {
        streams.forEach {
            if (it is LiveStream) {
                it.switchQuality(level)
            }
        }
    }

    override fun createPrimaryStream(): StreamInterface {
        return LiveStream.createDefault(pipe)
    }

    override fun createSecondaryStream(): StreamInterface {
        return LiveStream.createSecondary(pipe)
    }

    /**
     * Dual mode here builds a separate secondary stream rather than sharing the primary one.
     */
    override fun setupDualStream() {
        setupStream(listOf(false))
    }

    override fun start() {
        // Unlike the base start, this also returns when already started, so the pipe is not
        // established twice.
        if (!initialized || started) {
            return
        }
        pipe.establish()
        super.start()
    }

    companion object
}
