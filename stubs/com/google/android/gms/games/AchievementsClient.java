// Stand-in for Play Games v2 AchievementsClient: nothing is sent anywhere; unlocked ids are kept
// in memory so a test can see them.
package com.google.android.gms.games;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AchievementsClient {
    public final Set<String> unlocked = ConcurrentHashMap.newKeySet();

    AchievementsClient() {}

    public void unlock(String achievementId) { unlocked.add(achievementId); }
}
