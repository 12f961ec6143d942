package app.coroutines;

import A2.h;

import androidx.datastore.preferences.protobuf.d_2;

public final class ThrowOnFailureContinuation extends h {
    @Override
    public final Object invokeSuspend(Object result) {
        // Result is passed to d_2.C0, then returned unchanged.
        d_2.C0(result);
        return result;
    }

    public ThrowOnFailureContinuation(y2.c completion) {
        super(completion);
    }
}
