// Stand-in for Play Games v2 LeaderboardsClient: nothing is sent anywhere. Submitted scores are
// kept in memory per leaderboard id (while signed in), and loading answers the best one.
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class LeaderboardsClient {
    private final Map<String, Long> best = new HashMap<>();

    LeaderboardsClient() {}

    public synchronized void submitScore(String leaderboardId, long score) {
        if (!PlayGames.signedIn) return;
        Long old = best.get(leaderboardId);
        if (old == null || score > old) best.put(leaderboardId, score);
    }

    /** Time span and collection are ignored: there is one player and one list per id. */
    public synchronized Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(
            String leaderboardId, int timeSpan, int collection) {
        if (!PlayGames.signedIn) return new Task<>(false, null);
        Long raw = best.get(leaderboardId);
        return new Task<>(true, new AnnotatedData<>(raw == null ? null : new LeaderboardScore(raw)));
    }
}
