// Stand-in for Play Games v2 AchievementsClient: unlocking records nothing (no server here).
package com.google.android.gms.games;

public final class AchievementsClient {
    AchievementsClient() {}

    public void unlock(String achievementId) {}
}
