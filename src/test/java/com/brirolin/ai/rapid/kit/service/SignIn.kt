/*
 * Helpers for the service tests. signIn makes and logs in an account but starts no Cloud session,
 * and ok and fails cast an answer to Resp and assert either success, showing the answer on
 * failure, or a given code.
 */
package com.brirolin.ai.rapid.kit.service

import com.brirolin.ai.rapid.kit.Resp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import rapidkit.standin.Cloud

/** Registers [name] with the code from the outbox and logs in; gives the access token. */
suspend fun signIn(name: String = "ann", pwd: String = "pw"): String {
    AccountService.requireCode(name, AccountService.SCENE_REGISTER)
    ok(AccountService.register(name, Cloud.outbox.getValue(name to AccountService.SCENE_REGISTER), pwd))
    return (ok(AccountService.login(name, pwd)).data as LoginRet).accessToken!!
}

fun ok(resp: Any): Resp<*> = (resp as Resp<*>).also { assertTrue(it.toString(), it.success) }

fun fails(code: Int, resp: Any) = assertEquals(code, (resp as Resp<*>).code)
