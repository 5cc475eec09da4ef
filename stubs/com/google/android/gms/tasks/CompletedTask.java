// Part of the Google Play services Tasks stand-in (not in the real library): a task that is
// already finished, with a result or an exception, as the other stand-ins do their work at once.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class CompletedTask<TResult> extends Task<TResult> {
    private final TResult result;
    private final Exception exception;

    protected CompletedTask(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> CompletedTask<T> forResult(T result) {
        return new CompletedTask<>(result, null);
    }

    public static <T> CompletedTask<T> forException(Exception exception) {
        return new CompletedTask<>(null, exception);
    }

    /**
     * Always true: every task here is finished before it is returned, while a task from the
     * library may still be pending.
     */
    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public boolean isSuccessful() {
        return exception == null;
    }

    @Override
    public TResult getResult() {
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        post(() -> listener.onComplete(this));
        return this;
    }

    @Override
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            post(() -> listener.onSuccess(result));
        }
        return this;
    }

    @Override
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            post(() -> listener.onFailure(exception));
        }
        return this;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
