/*
 * Tests Instruct's request over a Pipe. Over an established pipe the JSON body is expected back as
 * success data, before establish the code must be TRANSPORT_UNAVAILABLE, and a body that is not
 * JSON gives DEVICE_INVALID_PARAM. A shadow holds back the native answers so that two concurrent
 * requests must each get their own answer.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class InstructTest {

    @Test
    fun requestIsAnsweredOverEstablishedPipe() = runBlocking {
        val pipe = Pipe.create("standin-cam-2")
        pipe.establish()
        val instruct = Instruct.create(pipe)
        val answer = instruct.request("light", """{"on":true}""")
        instruct.release()

        assertEquals(Resp.success("""{"on":true}"""), answer)
    }

    @Test
    fun requestErrors() = runBlocking {
        val pipe = Pipe.create("standin-cam-2")
        val instruct = Instruct.create(pipe)
        val beforeEstablish = instruct.request("light", """{"on":true}""")
        pipe.establish()
        val notJson = instruct.request("light", "on=true")

        assertEquals(Instruct.RAPID_Core_InstructState_TRANSPORT_UNAVAILABLE, beforeEstablish.code)
        assertEquals(Instruct.RAPID_Core_InstructState_DEVICE_INVALID_PARAM, notJson.code)
    }

    /** A device that answers each request later, when the test lets it, echoing its body. */
    @Implements(Instruct::class)
    class LaterDevice {
        @RealObject
        private lateinit var instruct: Instruct

        /**
         * Queues an answer instead of giving one: the closure feeds a code-0 response whose data
         * is the request body, and it runs only when the test takes it from asked.
         */
        @Implementation
        fun nativeRequest(pointer: Long, command: String, bodyStr: String) {
            asked.put { instruct.onNativeResponse("""{"code":0,"data":$bodyStr}""") }
        }

        companion object {
            /**
             * Kept in the companion because Robolectric creates the shadow instances itself; the
             * blocking queue lets the test thread wait for requests made on IO threads.
             */
            val asked = LinkedBlockingQueue<() -> Unit>()
        }
    }

    @Test
    @Config(shadows = [LaterDevice::class])
    fun concurrentRequestsEachGetTheirOwnAnswer() = runBlocking {
        val instruct = Instruct.create(Pipe.create("standin-cam-2"))
        val answers = (1..2).map {
            CoroutineScope(Dispatchers.IO).async { instruct.request("light", """{"n":$it}""") }
        }
        repeat(2) {
            val answer = LaterDevice.asked.poll(5, TimeUnit.SECONDS)!!
            // Gives the other request time to reach nativeRequest, so the first answer arrives
            // while both requests are pending.
            Thread.sleep(200)
            answer()
        }

        // Each answer must match its own body whichever was answered first, and withTimeout keeps
        // a lost answer from hanging the test.
        assertEquals(listOf("""{"n":1}""", """{"n":2}"""), withTimeout(5000) { answers.awaitAll() }.map { it.data })
    }
}
