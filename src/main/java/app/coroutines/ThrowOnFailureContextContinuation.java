package app.coroutines;

import androidx.datastore.preferences.protobuf.d_2;

import y2.h;

public final class ThrowOnFailureContextContinuation extends A2.c {
    @Override
    public final Object invokeSuspend(Object result) {
        // Result is handed to d_2.C0 first, then returned as the same object.
        d_2.C0(result);
        return result;
    }

    public ThrowOnFailureContextContinuation(y2.c completion, h _context) {
        super(completion, _context);
    }
}
