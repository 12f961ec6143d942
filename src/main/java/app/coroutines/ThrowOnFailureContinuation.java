package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;

import androidx.datastore.preferences.protobuf.d_2;

public final class ThrowOnFailureContinuation extends RestrictedContinuationImpl {
    @Override
    public final Object invokeSuspend(Object result) {
        // Result is passed to d_2.C0, then returned unchanged.
        d_2.C0(result);
        return result;
    }

    public ThrowOnFailureContinuation(Continuation<Object> completion) {
        super(completion);
    }
}
