// Stand-in for Google Play Games Services v2 (com.google.android.gms.games.PlayGames): no Play
// services on this host. Sign-in answers "not signed in" unless a test sets PlayGames.signedIn.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    /** Test switch: when true, sign-in checks succeed and leaderboard loads answer. Default false. */
    public static volatile boolean signedIn = false;

    private static final AchievementsClient ACHIEVEMENTS = new AchievementsClient();
    private static final LeaderboardsClient LEADERBOARDS = new LeaderboardsClient();
    private static final GamesSignInClient SIGN_IN = new GamesSignInClient();

    private PlayGames() {}

    public static AchievementsClient getAchievementsClient(Activity activity) { return ACHIEVEMENTS; }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) { return LEADERBOARDS; }

    public static GamesSignInClient getGamesSignInClient(Activity activity) { return SIGN_IN; }
}
