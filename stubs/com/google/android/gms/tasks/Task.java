// Stand-in for the real Google Play services Tasks API, written for this project. Only the members the SDK calls.
package com.google.android.gms.tasks;

/**
 * A finished task: a result or a failure.
 */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * Throws a RuntimeException wrapping the failure when the task failed.
     */
    public TResult getResult() {
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
