// Stand-in for Google Analytics v3 EasyTracker: nothing is sent; hits are kept in memory so a
// test can see them.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EasyTracker {
    private static EasyTracker instance;
    public final List<Map<String, String>> sent = new CopyOnWriteArrayList<>();

    private EasyTracker() {}

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) instance = new EasyTracker();
        return instance;
    }

    public void activityStart(Activity activity) {}

    public void activityStop(Activity activity) {}

    public void send(Map<String, String> params) { sent.add(params); }
}
