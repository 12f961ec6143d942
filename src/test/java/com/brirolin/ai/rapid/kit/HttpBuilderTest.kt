/*
 * Exercises the Http builder against Cloud: a POST with params to send-code decodes into a
 * VerificationCode, and a request with no path must fail with -1, a code Cloud never gives.
 */
package com.brirolin.ai.rapid.kit

import com.brirolin.ai.rapid.kit.service.VerificationCode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rapidkit.standin.Cloud

@RunWith(RobolectricTestRunner::class)
class HttpBuilderTest {

    @Test
    fun requestRunsWithPathAndParams() = runBlocking {
        val resp = Http.create().path("/v2/msg/send-code")
            .params(mapOf("username" to "bo", "scene" to "FORGET")).param("robot_check", "")
            .post()
            .toResp { Http.json.decodeFromString(VerificationCode.serializer(), it!!) }
        // 300 and the first false are Cloud.sendCode's fixed expires_in and robot_check, and
        // account_exist is false because no account named bo is expected yet.
        assertEquals(Resp.success(VerificationCode(300, false, false)), resp)
        assertEquals(6, Cloud.outbox.getValue("bo" to "FORGET").length)
        // Cloud has send-code only for POST, so a GET gives 404.
        assertEquals(Cloud.NOT_FOUND, Http.create().path("/v2/msg/send-code").get().code)
    }

    @Test
    fun emptyPathIsRefused() = runBlocking {
        val resp = Http.create().param("username", "bo").patch()
        assertFalse(resp.success)
        assertEquals(-1, resp.code)
    }
}
