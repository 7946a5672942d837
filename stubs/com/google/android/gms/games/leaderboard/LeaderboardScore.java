// Stand-in for Play Games v2 LeaderboardScore: only the raw score.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardScore {
    private final long rawScore;

    public LeaderboardScore(long rawScore) { this.rawScore = rawScore; }

    public long getRawScore() { return rawScore; }
}
