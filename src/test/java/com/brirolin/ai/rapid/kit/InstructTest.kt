package com.brirolin.ai.rapid.kit

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
}
