// Stand-in for com.google.android.gms.tasks.Task: an already finished task. Listeners run at
// once, on the calling thread; the success listener only when the task has a result.
package com.google.android.gms.tasks;

public final class Task<T> {
    private final boolean successful;
    private final T result;

    public Task(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    public boolean isSuccessful() { return successful; }

    public T getResult() {
        if (!successful) throw new IllegalStateException("Task failed: not signed in to Play Games");
        return result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (successful) listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
