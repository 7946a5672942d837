// Stand-in for Play Games v2 AnnotatedData: a loaded value.
package com.google.android.gms.games;

public final class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) { this.data = data; }

    /** The value, or null when there is none (e.g. no score on the leaderboard). */
    public T get() { return data; }
}
