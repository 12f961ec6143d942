package app.coroutines;

import androidx.datastore.preferences.protobuf.d_2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ThrowOnFailureContextContinuation extends ContinuationImpl {
    @Override
    public final Object invokeSuspend(Object result) {
        // Result is handed to d_2.C0 first, then returned as the same object.
        d_2.C0(result);
        return result;
    }

    public ThrowOnFailureContextContinuation(Continuation<Object> completion, CoroutineContext _context) {
        super(completion, _context);
    }
}
