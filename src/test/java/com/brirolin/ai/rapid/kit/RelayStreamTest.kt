/*
 * Checks that RelayStream packets reach a MediaPlayer prepared on the relay's provider 0 and
 * started. The player's UTS listener must get the first packet's utcTimestamp, while a packet
 * enqueued after release must not arrive.
 */
package com.brirolin.ai.rapid.kit

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RelayStreamTest {

    @Test
    fun enqueuedPacketsReachPreparedPlayer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val relay = RelayStream.create("standin-cam-1")
        val player = MediaPlayer.create(activity)
        val stamps = mutableListOf<Long>()
        player.setUtsListener { stamps += it }
        player.prepare(relay.getProvider(0))
        player.start()
        relay.enqueue(Packet.fromByteArray(byteArrayOf(1, 2)).apply { utcTimestamp = 1717200000123L })
        // Release sits between the two enqueues, so the second packet tests that a released relay
        // delivers nothing.
        relay.release()
        relay.enqueue(Packet.fromByteArray(byteArrayOf(3)).apply { utcTimestamp = 1717200000456L })

        assertEquals(listOf(1717200000123L), stamps)
    }
}
