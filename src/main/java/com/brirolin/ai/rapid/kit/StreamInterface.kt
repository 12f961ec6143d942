/*
 * Lets callers start, pause, resume, stop and destroy a stream, and query whether it is started or
 * paused.
 */
package com.brirolin.ai.rapid.kit

/**
 * A stream the players read from; provider(index) gives the feed for one player.
 */
interface StreamInterface {

    fun pause()

    fun resume()

    val isPaused: Boolean

    val isStarted: Boolean

    fun start()

    fun stop()

    fun destroy()

    fun provider(numberOfProviders: Int): Provider
}
