/*
 * Signs in through signIn, then expects Auth to accept the issued token in both its suspend and
 * sync forms, and to refuse an unissued one with Cloud.NO_SESSION or false.
 */
package com.brirolin.ai.rapid.kit

import com.brirolin.ai.rapid.kit.service.signIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rapidkit.standin.Cloud

@RunWith(RobolectricTestRunner::class)
class AuthTest {

    @Test
    fun authenticateAcceptsIssuedTokenOnly() = runBlocking {
        val token = signIn()
        val resp = Auth.authenticate(token)!!
        assertTrue(resp.success)
        // 7200 is the lifetime Cloud.issue gives every token.
        assertEquals(7200, resp.expiresIn)
        assertTrue(Auth.authenticateSync(token))
        assertEquals(Cloud.NO_SESSION, Auth.authenticate("forged")!!.code)
        assertFalse(Auth.authenticateSync("forged"))
    }
}
