// Stand-in for the old Tapjoy SDK's TapjoySpendPointsNotifier: answers to spendTapPoints.
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
    void getSpendPointsResponse(String currencyName, int pointTotal);

    void getSpendPointsResponseFailed(String error);
}
