// Stand-in for Firebase Performance's FirebasePerfUrlConnection: no monitoring here, so the
// connection is handed back as given.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {}

    public static Object instrument(Object connection) { return connection; }
}
