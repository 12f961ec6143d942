/*
 * Drives Pipe's lifecycle. For standin-cam-1, establish must give status 1, instructRequest must
 * echo its bytes, and the status callback must see exactly 1 then 0 across abolish and destroy.
 * For an unknown id nothing connects, no status is reported, and the request answers code 1.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PipeTest {

    @Test
    fun pipeConnectsEchoesAndDisconnects() = runBlocking {
        val pipe = Pipe.create("standin-cam-1")
        val states = mutableListOf<Int>()
        pipe.setStatusCallback { states += it }
        pipe.enableLanMode(true)
        pipe.establish()
        val connected = pipe.getStatus()
        val answer = pipe.instructRequest(3, "ping".toByteArray())
        pipe.abolish()
        pipe.destroy()

        assertEquals(1, connected)
        assertEquals("ping", String(answer.data!!))
        // destroy after abolish must not report a second 0.
        assertEquals(listOf(1, 0), states)
        assertEquals(0, pipe.getStatus())
    }

    @Test
    fun unknownDeviceDoesNotConnect() = runBlocking {
        val pipe = Pipe.create("no-such-device")
        val states = mutableListOf<Int>()
        pipe.setStatusCallback { states += it }
        pipe.establish()
        val answer = pipe.instructRequest(3, "ping".toByteArray())

        assertEquals(0, pipe.getStatus())
        assertTrue(states.isEmpty())
        assertEquals(1, answer.code)
    }
}
