/*
 * Runs AccountService against Cloud, reading each verification code from Cloud.outbox as a user
 * would read the message. Login alone gives Cloud no session, since its login route only records
 * the token, so calls that need a session first pass the token to Auth.authenticateSync. The tests
 * cover signup and password reset by code, a session from login to deletion, provider logins, and
 * refusals.
 */
package com.brirolin.ai.rapid.kit.service

import com.brirolin.ai.rapid.kit.Auth
import com.brirolin.ai.rapid.kit.service.AccountService.SCENE_FORGET_PASSWORD
import com.brirolin.ai.rapid.kit.service.AccountService.SCENE_REGISTER
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rapidkit.standin.Cloud

@RunWith(RobolectricTestRunner::class)
class AccountServiceTest {

    private suspend fun user() = ok(AccountService.detail()).data as UserInfo

    private suspend fun token(resp: Any) = (ok(resp).data as LoginRet).accessToken!!

    @Test
    fun codeFlowsRegisterAndResetPassword() = runBlocking<Unit> {
        // 300 and the first false are Cloud.sendCode's fixed expires_in and robot_check, and
        // account_exist is false because ann has not signed up.
        assertEquals(VerificationCode(300, false, false), ok(AccountService.requireCode("ann", SCENE_REGISTER)).data)
        val code = Cloud.outbox.getValue("ann" to SCENE_REGISTER)
        // Checking does not use up the code: Cloud drops a REGISTER code only on signup, so
        // register accepts the same code.
        ok(AccountService.checkVerificationCode("ann", SCENE_REGISTER, code))
        ok(AccountService.register("ann", code, "pw"))
        ok(AccountService.requireCode("ann", SCENE_FORGET_PASSWORD))
        ok(AccountService.resetPassword("ann", Cloud.outbox.getValue("ann" to SCENE_FORGET_PASSWORD), "pw2"))
        ok(AccountService.login("ann", "pw2"))
    }

    @Test
    fun sessionLifecycle() = runBlocking {
        val token = signIn("cy", "pw")
        assertTrue(Auth.authenticateSync(token))
        assertEquals("cy", user().account)
        ok(AccountService.changeNickname("Cy"))
        assertEquals("Cy", user().nickName)
        ok(AccountService.changePassword("pw", "pw2"))
        ok(AccountService.login("cy", "pw2"))
        // Logout only clears Cloud's session and leaves the token, so authenticating with it below
        // restores the session.
        ok(AccountService.logout())
        fails(Cloud.NO_SESSION, AccountService.detail())
        assertTrue(Auth.authenticateSync(token))
        // Deleting removes the account and all its tokens, so both the new password and the old
        // token stop working.
        ok(AccountService.delete())
        fails(Cloud.WRONG_PASSWORD, AccountService.login("cy", "pw2"))
        assertFalse(Auth.authenticateSync(token))
    }

    @Test
    fun thirdPartyLoginSignsInLinkedAccount() = runBlocking {
        // Provider logins are keyed by provider and token: g1 on Google gives the same account
        // twice, while the same token on Facebook gives a new account.
        Auth.authenticateSync(token(AccountService.loginViaGoogle("g1", "US")))
        val first = user().id
        Auth.authenticateSync(token(AccountService.loginViaGoogle("g1", "US")))
        assertEquals(first, user().id)
        Auth.authenticateSync(token(AccountService.loginViaFacebook("g1", "US")))
        assertNotEquals(first, user().id)
        ok(AccountService.loginViaLine("l1", "JP"))
        ok(AccountService.loginViaWechat("w1", "CN"))
        fails(Cloud.BAD_REQUEST, AccountService.loginViaWechat("", "CN"))
    }

    @Test
    fun wrongCodeAndTakenUsernameAreRefused() = runBlocking {
        AccountService.requireCode("ann", SCENE_REGISTER)
        val code = Cloud.outbox.getValue("ann" to SCENE_REGISTER)
        val wrong = if (code == "000000") "000001" else "000000"
        fails(Cloud.WRONG_CODE, AccountService.checkVerificationCode("ann", SCENE_REGISTER, wrong))
        fails(Cloud.WRONG_CODE, AccountService.register("ann", wrong, "pw"))
        // Reset checks the FORGET entry, which ann does not have, so even the valid REGISTER code
        // fails.
        fails(Cloud.WRONG_CODE, AccountService.resetPassword("ann", code, "pw"))
        signIn("bo")
        AccountService.requireCode("bo", SCENE_REGISTER)
        // Signup checks the code before the name, so a valid code for the existing bo fails as
        // TAKEN, not WRONG_CODE.
        fails(Cloud.TAKEN, AccountService.register("bo", Cloud.outbox.getValue("bo" to SCENE_REGISTER), "pw"))
    }

    @Test
    fun wrongPasswordIsRefused() = runBlocking {
        Auth.authenticateSync(signIn("ann", "pw"))
        fails(Cloud.WRONG_PASSWORD, AccountService.login("ann", "nope"))
        fails(Cloud.WRONG_PASSWORD, AccountService.changePassword("nope", "pw2"))
    }

    @Test
    fun requestWithoutSessionIsRefused() = runBlocking {
        signIn()
        fails(Cloud.NO_SESSION, AccountService.detail())
        fails(Cloud.NO_SESSION, AccountService.changeNickname("x"))
        fails(Cloud.NO_SESSION, SpecService.devicePrimary(Cloud.deviceIds[0]))
    }
}
