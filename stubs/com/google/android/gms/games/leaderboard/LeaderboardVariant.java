// Stand-in for Play Games v2 LeaderboardVariant: the time-span and collection constants
// (their values are this stand-in's own).
package com.google.android.gms.games.leaderboard;

public final class LeaderboardVariant {
    public static final int TIME_SPAN_ALL_TIME = 2;
    public static final int COLLECTION_PUBLIC = 0;

    private LeaderboardVariant() {}
}
