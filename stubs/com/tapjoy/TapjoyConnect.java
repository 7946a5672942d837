// Stand-in for the old Tapjoy SDK's TapjoyConnect (offer wall): no offers and no points here.
// Connecting makes an instance; the balance is always 0 and every spend fails.
package com.tapjoy;

import android.content.Context;

public final class TapjoyConnect {
    private static TapjoyConnect instance;

    private TapjoyConnect() {}

    public static synchronized void requestTapjoyConnect(Context context, String appId, String secretKey) {
        if (instance == null) instance = new TapjoyConnect();
    }

    public static synchronized TapjoyConnect getTapjoyConnectInstance() { return instance; }

    public void enableDisplayAdAutoRefresh(boolean enable) {}

    public void appPause() {}

    public void appResume() {}

    public void getTapPoints(TapjoyNotifier notifier) { notifier.getUpdatePoints("points", 0); }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        notifier.getSpendPointsResponseFailed("No points to spend: there is no offer wall here");
    }

    public void showOffers() {}
}
