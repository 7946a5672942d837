// Stand-in for the old Tapjoy SDK's TapjoyNotifier: answers to getTapPoints.
package com.tapjoy;

public interface TapjoyNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
