/*
 * Coordinates one or more MediaPlayer instances fed by StreamInterface sources that subclasses
 * supply through createPrimaryStream and createSecondaryStream. setupStream builds a primary
 * player with audio output and forwarded listeners, then adds one player per flag, each bound to
 * the primary and prepared from either the primary stream or a single lazily created secondary
 * stream. The players and streams lists are shared state: start, stop, release, recording, capture
 * and attach all read them, with index 0 as the primary player. Setup must come before start,
 * since start does nothing until initialized, and release clears initialized so setup can run
 * again.
 */
package com.brirolin.ai.rapid.kit.compose

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.brirolin.ai.rapid.kit.MediaPlayer
import com.brirolin.ai.rapid.kit.StreamInterface

abstract class BasePlayer(
    val activity: Activity
) {

    val players = mutableListOf<MediaPlayer>()

    val streams = mutableListOf<StreamInterface>()

    /**
     * The primary player's callback reads this field on each event, so a listener set after setup
     * still receives updates.
     */
    var renderStateListener: ((Any?) -> Unit)? = null

    var utsListener: ((Any?) -> Unit)? = null

    var pixelSizeListener: ((w: Int, h: Int) -> Unit)? = null

    var initialized: Boolean = false

    var started: Boolean = false

    fun onRenderStateUpdate(listener: (Any?) -> Unit) {
        renderStateListener = listener
    }

    fun onUtsUpdate(listener: (Any?) -> Unit) {
        utsListener = listener
    }

    open fun setupSingleStream() {
        setupStream()
    }

    open fun setupDualStream() {
        setupStream(listOf(true))
    }

    open fun setupTripleStream() {
        setupStream(listOf(true, true))
    }

    /**
     * Each flag adds one bound player: true reuses the primary stream, false uses the secondary
     * one. For example, listOf(true, false) gives three players, the last two prepared with
     * provider(1) and provider(2). The initialized check stops repeated calls from adding players.
     */
    fun setupStream(useSharedChannel: List<Boolean> = emptyList()) {
        if (initialized) return
        val primaryPlayer = MediaPlayer.create(activity = activity).apply {
            enableAout(true)
            setRenderStateListener { renderState ->
                renderStateListener?.invoke(renderState)
            }
            setUtsListener {
                utsListener?.invoke(it)
            }
            setPixelSizeListener { w, h ->
                pixelSizeListener?.invoke(w, h)
            }
        }
        players.add(primaryPlayer)

        var primaryStream: StreamInterface? = createPrimaryStream()
        primaryStream?.apply {
            streams.add(this)
            // Provider slot 0 goes to the primary player, and the bound players take slots 1 and
            // up in flag order, because index is incremented before use.
            primaryPlayer.prepare(provider(0))
        }

        var secondaryStream: StreamInterface? = null
        var index = 0
        useSharedChannel.forEach {
            index++
            if (!it && secondaryStream == null) {
                secondaryStream = createSecondaryStream()?.apply {
                    streams.add(this)
                }
            }
            val stream = if (it) primaryStream else secondaryStream
            val secondaryPlayer = MediaPlayer.create(activity = activity).apply {
                // Only the primary player outputs audio, so bound players add no sound of their
                // own.
                enableAout(false)
                bindPrimaryPlayer(primaryPlayer)
                enableBuffering(true)
                stream?.apply {
                    prepare(provider(index))
                }
            }
            players.add(secondaryPlayer)
        }
        initialized = true
    }

    open fun release() {
        if (!initialized) return
        // Detaching a view is posted to the UI thread, while player.release runs at once on the
        // calling thread.
        players.forEach { player ->
            player.texture()?.parent?.let { parent ->
                activity.runOnUiThread {
                    (parent as ViewGroup).removeView(player.texture())
                }
            }
            player.release()
        }
        players.clear()
        streams.forEach {
            it.destroy()
        }
        streams.clear()
        initialized = false
    }

    open fun start() {
        if (!initialized) return
        players.forEach(MediaPlayer::start)
        streams.forEach(StreamInterface::start)
        started = true
    }

    fun isMute(): Boolean {
        // Mute is read from and set on the primary player only. With no players, isMute returns
        // false and setMute does nothing.
        return players.firstOrNull()?.isMute() ?: false
    }

    fun setMute(mute: Boolean) {
        players.firstOrNull()?.mute(mute)
    }

    /**
     * The base version always reports X1 and throws on any assignment.
     */
    open var speed: ReplaySpeed
        get() = ReplaySpeed.X1
        set(value) {
            throw UnsupportedOperationException("Not supported")
        }

    open fun stop() {
        if (!started) return
        players.forEach(MediaPlayer::stop)
        streams.forEach(StreamInterface::stop)
        started = false
    }

    abstract fun createPrimaryStream(): StreamInterface?

    abstract fun createSecondaryStream(): StreamInterface?

    fun startRecord(path: String, index: Int = 0): Boolean {
        // Only a result of 1 counts as success. An index with no player returns false, and the
        // same holds in stopRecord and capture.
        players.getOrNull(index)?.apply {
            return this.startRecord(path) == 1
        }
        return false
    }

    fun stopRecord(index: Int = 0): Boolean {
        players.getOrNull(index)?.apply {
            return this.stopRecord() == 1
        }
        return false
    }

    fun capture(path: String, index: Int = 0): Boolean {
        players.getOrNull(index)?.apply {
            return this.capture(path) == 1
        }
        return false
    }

    fun texture(index: Int = 0): View? {
        players.getOrNull(index)?.apply {
            return this.texture()
        }
        return null
    }

    fun attach(vararg containers: ViewGroup) {
        if (players.isEmpty() || containers.isEmpty()) {
            return
        }
        // Players and containers are paired by position, and any surplus on either side is
        // ignored. For example, 3 players and 2 containers attach only players 0 and 1.
        val attachCount = minOf(players.size, containers.size)
        for (index in 0 until attachCount) {
            val player = players[index]
            val texture = player.texture() ?: continue
            texture.parent?.also {
                activity.runOnUiThread {
                    (it as ViewGroup).removeView(texture)
                }
            }
            val container = containers[index]
            // removeAllViews runs at once on the calling thread, while addView is posted to the UI
            // thread.
            container.removeAllViews()
            activity.runOnUiThread {
                container.addView(texture)
            }
        }
    }
}
