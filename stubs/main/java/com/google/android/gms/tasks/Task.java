// Stand-in for a finished Google Play services task.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            // A mismatched type fails this cast instead of wrapping the exception as the real task
            // does.
            throw exceptionType.cast(exception);
        }
        return result;
    }
}
