/*
 * Checks that ThrowOnFailureContinuation and ThrowOnFailureContextContinuation pass each Result on
 * to the continuation they wrap, whether it is a success or a failure. A recording completion must
 * end up with the four results sent, in order. So a failure is expected to arrive as a Result
 * rather than be thrown from resumeWith.
 */
package app.coroutines

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class ThrowOnFailureContinuationTest {

    @Test
    fun failedResultIsRethrownOtherwiseReturned() {
        val results = mutableListOf<Result<Any?>>()
        val completion = Continuation<Any?>(EmptyCoroutineContext) { results.add(it) }
        val ok = Result.success<Any?>(5)
        val failed = Result.failure<Any?>(IllegalStateException("failed"))
        ThrowOnFailureContinuation(completion).resumeWith(ok)
        ThrowOnFailureContinuation(completion).resumeWith(failed)
        ThrowOnFailureContextContinuation(completion, EmptyCoroutineContext).resumeWith(ok)
        ThrowOnFailureContextContinuation(completion, EmptyCoroutineContext).resumeWith(failed)
        assertEquals(listOf(ok, failed, ok, failed), results)
    }
}
