// Stand-in for the old Tapjoy SDK's TapjoyEarnedPointsNotifier (never called here: no offers).
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
    void earnedTapPoints(int amount);
}
