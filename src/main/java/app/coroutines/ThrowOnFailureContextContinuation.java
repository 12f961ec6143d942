package app.coroutines;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ThrowOnFailureContextContinuation extends ContinuationImpl {
    @Override
    public final Object invokeSuspend(Object result) {
        // Result is handed to throwOnFailure first, then returned as the same object.
        ResultKt.throwOnFailure(result);
        return result;
    }

    public ThrowOnFailureContextContinuation(Continuation<Object> completion, CoroutineContext context) {
        super(completion, context);
    }
}
