/*
 * Continuation whose invokeSuspend rethrows the exception held by a failed Result. Any other
 * result is returned as the same object.
 */
package app.coroutines;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;

public final class ThrowOnFailureContinuation extends RestrictedContinuationImpl {
    @Override
    public final Object invokeSuspend(Object result) {
        // Result is passed to throwOnFailure, then returned unchanged.
        ResultKt.throwOnFailure(result);
        return result;
    }

    public ThrowOnFailureContinuation(Continuation<Object> completion) {
        super(completion);
    }
}
