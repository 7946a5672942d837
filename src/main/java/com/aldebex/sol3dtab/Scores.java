/*
 * Keeps one process-wide set of solitaire statistics for four variants, N1, N3, V1 and V3, picked
 * by Common.instance.keepScore (1 or 2) and drawThreeCards, and hosts the activity that shows
 * them. Game code calls the static methods at game end, on score changes, on undo and on reset,
 * and each one mutates the shared mStats in place. loadStats and saveStats move mStats to and from
 * SharedPreferences under matching keys. reportStats folds 22 counters and the current score into
 * a value through SessionState. The activity fills its text views from mStats in onCreate and
 * highlights the active variant. Once the window gets focus and the table fits, it allows pinch
 * zoom, and a long press on Close followed by one on Reset opens a code dialog whose downloaded
 * key=value lines overwrite stats and settings before the checksum fields are recomputed and
 * saved.
 */
package com.aldebex.sol3dtab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.games.PlayGames;
import com.aldebex.sol3dtab.cards.Deck;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorLogger;
import unnamed.Haptics;
import unnamed.SessionState;

/*
 * The accumulation of scores and statistics.  Score display and utilities.  Saving/restoring.
 * 
 * This class tracks the player's statistics for each scoring mode and displays them in the stats screen. There are static methods for
 * updating each individual field, plus a few 'shortcut' methods that update sets of fields or handle more complex calculations around
 * the update operation.
 *
 * Scores can also be restored and repaired, through the repair score screen.
 *
 */
public class Scores extends Activity {
	
	// Nested Stats class to encapsulate all scoring data and keep it neatly packed together.
	public static class Stats {
		
		// fixed values written to the JSON form
		public final int score = 0;
		/**
		 * These fields and score are final constants, so toString writes the same _sc, _d3c and
		 * _ks values whatever mode the game is in; the live mode is read from Common.instance
		 * instead.
		 */
		public final boolean drawThreeCards = true;
		public final int keepScore = 1;
	
		// n3 section
		public int n3Played = 0;
		/**
		 * Won counts rise only together with played in RecordGameStats, and undoLastResult lowers
		 * both by one; updateStatsView divides won by played for the win percentage.
		 */
		public int n3Won = 0;
		public int n3Highest = 0;
		public int n3WinStreak = 0;
		/**
		 * RecordGameStats copies currentStreak into the lose streak only when it is lower, so from
		 * a start of zero the field holds zero or a negative number; updateStatsView negates it
		 * for display.
		 */
		public int n3LoseStreak = 0;
		/**
		 * Uses the same units as Common.instance.timePlayedSoFar, which RecordGameEnd compares
		 * against 120000 and 60000; 0 means no time is recorded yet, and any finished time
		 * replaces it.
		 */
		public long n3BestTime = 0L;

		// n1 section
		public int n1Played = 0;
		public int n1Won = 0;
		public int n1Highest = 0;
		public int n1WinStreak = 0;
		public int n1LoseStreak = 0;
		public long n1BestTime = 0L;
			
		// v1 section
		public int v1Played = 0;
		public int v1Won = 0;
		/**
		 * RecordHighestScore keeps the highest and lowest Vegas score seen here; updateStatsView
		 * prints both with a dollar prefix.
		 */
		public int v1MostMoneyWon = 0;
		public int v1MostMoneyLost = 0;
		public int v1WinStreak = 0;
		public int v1LoseStreak = 0;
		public long v1BestTime = 0L;
			
		// v3 section
		public int v3Played = 0;
		public int v3Won = 0;
		public int v3MostMoneyWon = 0;
		public int v3MostMoneyLost = 0;
		public int v3WinStreak = 0;
		public int v3LoseStreak = 0;
		public long v3BestTime = 0L;
			
		// m section
		public int playerTime = 0;						// set from reportStats() after a repair
		public int undoLimit = 0;						// hash of playerTime after a repair
			
		// s section
		public int currentStreak = 0;

		// n1 section
		public static int getN1Played(Stats stats) { return stats.n1Played; }
		/**
		 * The accessors are static and take the Stats object as an argument instead of acting on
		 * this; every call in this class passes Scores.mStats.
		 */
		public static int getN1Won(Stats stats) { return stats.n1Won; }
		public static int getN1Highest(Stats stats) { return stats.n1Highest; }
		public static int getN1WinStreak(Stats stats) { return stats.n1WinStreak; }
		public static int getN1LoseStreak(Stats stats) { return stats.n1LoseStreak; }
		public static long getN1BestTime(Stats stats) { return stats.n1BestTime; }
		public static void setN1Played(Stats stats, int v) { stats.n1Played = v; }
		public static void setN1Won(Stats stats, int v) { stats.n1Won = v; }
		public static void setN1Highest(Stats stats, int v) { stats.n1Highest = v; }
		public static void setN1WinStreak(Stats stats, int v) { stats.n1WinStreak = v; }
		public static void setN1LoseStreak(Stats stats, int v) { stats.n1LoseStreak = v; }
		public static void setN1BestTime(Stats stats, long v) { stats.n1BestTime = v; }

		// n3 section
		public static int getN3Won(Stats stats) { return stats.n3Won; }
		/**
		 * The draw-three section has no played accessor, so the code elsewhere in this class reads
		 * and writes n3Played directly.
		 */
		public static int getN3Highest(Stats stats) { return stats.n3Highest; }
		public static int getN3WinStreak(Stats stats) { return stats.n3WinStreak; }
		public static int getN3LoseStreak(Stats stats) { return stats.n3LoseStreak; }
		public static long getN3BestTime(Stats stats) { return stats.n3BestTime; }
		public static void setN3Won(Stats stats, int v) { stats.n3Won = v; }
		public static void setN3Highest(Stats stats, int v) { stats.n3Highest = v; }
		public static void setN3WinStreak(Stats stats, int v) { stats.n3WinStreak = v; }
		public static void setN3LoseStreak(Stats stats, int v) { stats.n3LoseStreak = v; }
		public static void setN3BestTime(Stats stats, long v) { stats.n3BestTime = v; }

		// v1 section
		public static int getV1Played(Stats stats) { return stats.v1Played; }
		public static int getV1Won(Stats stats) { return stats.v1Won; }
		public static int getV1MostMoneyWon(Stats stats) { return stats.v1MostMoneyWon; }
		public static int getV1MostMoneyLost(Stats stats) { return stats.v1MostMoneyLost; }
		public static int getV1WinStreak(Stats stats) { return stats.v1WinStreak; }
		public static int getV1LoseStreak(Stats stats) { return stats.v1LoseStreak; }
		public static long getV1BestTime(Stats stats) { return stats.v1BestTime; }
		public static void setV1Played(Stats stats, int v) { stats.v1Played = v; }
		public static void setV1Won(Stats stats, int v) { stats.v1Won = v; }
		public static void setV1MostMoneyWon(Stats stats, int v) { stats.v1MostMoneyWon = v; }
		public static void setV1MostMoneyLost(Stats stats, int v) { stats.v1MostMoneyLost = v; }
		public static void setV1WinStreak(Stats stats, int v) { stats.v1WinStreak = v; }
		public static void setV1LoseStreak(Stats stats, int v) { stats.v1LoseStreak = v; }
		public static void setV1BestTime(Stats stats, long v) { stats.v1BestTime = v; }

		// v3 section
		public static int getV3Played(Stats stats) { return stats.v3Played; }
		public static int getV3Won(Stats stats) { return stats.v3Won; }
		public static int getV3MostMoneyWon(Stats stats) { return stats.v3MostMoneyWon; }
		public static int getV3MostMoneyLost(Stats stats) { return stats.v3MostMoneyLost; }
		public static int getV3WinStreak(Stats stats) { return stats.v3WinStreak; }
		public static int getV3LoseStreak(Stats stats) { return stats.v3LoseStreak; }
		public static long getV3BestTime(Stats stats) { return stats.v3BestTime; }
		public static void setV3Won(Stats stats, int v) { stats.v3Won = v; }
		public static void setV3MostMoneyWon(Stats stats, int v) { stats.v3MostMoneyWon = v; }
		public static void setV3MostMoneyLost(Stats stats, int v) { stats.v3MostMoneyLost = v; }
		public static void setV3WinStreak(Stats stats, int v) { stats.v3WinStreak = v; }
		public static void setV3LoseStreak(Stats stats, int v) { stats.v3LoseStreak = v; }
		public static void setV3BestTime(Stats stats, long v) { stats.v3BestTime = v; }
		public static void setV3Played(Stats stats, int v) { stats.v3Played = v; }

		// m section
		public static int getPlayerTime(Stats stats) { return stats.playerTime; }
		/**
		 * playerTime and undoLimit are written by repairScores and loadStats, stored by saveStats
		 * and emitted by toString; reportStats does not read them.
		 */
		public static int getUndoLimit(Stats stats) { return stats.undoLimit; }
		public static void setPlayerTime(Stats stats, int n) { stats.playerTime = n; }
		public static void setUndoLimit(Stats stats, int n) { stats.undoLimit = n; }

		// s section
		public static int getCurrentStreak(Stats stats) { return stats.currentStreak; }
		public static void setCurrentStreak(Stats stats, int v) { stats.currentStreak = v; }

		/*
		 * JSON form of the statistics.  Returns null if the conversion fails.
		 */
		@Override
		public String toString() {
			// Builds a flat JSON object with one short key per field; the long best times go in as
			// JSON numbers and the boolean as a JSON boolean.
			try {
				JSONObject object = new JSONObject();
				object.put("n1_p", n1Played);
				object.put("n1_w", n1Won);
				object.put("n1_h", n1Highest);
				object.put("n1_ws", n1WinStreak);
				object.put("n1_ls", n1LoseStreak);
				object.put("n1_bt", n1BestTime);
				object.put("n3_p", n3Played);
				object.put("n3_w", n3Won);
				object.put("n3_h", n3Highest);
				object.put("n3_ws", n3WinStreak);
				object.put("n3_ls", n3LoseStreak);
				object.put("n3_bt", n3BestTime);
				object.put("v1_p", v1Played);
				object.put("v1_w", v1Won);
				object.put("v1_mw", v1MostMoneyWon);
				object.put("v1_ml", v1MostMoneyLost);
				object.put("v1_ws", v1WinStreak);
				object.put("v1_ls", v1LoseStreak);
				object.put("v1_bt", v1BestTime);
				object.put("v3_p", v3Played);
				object.put("v3_w", v3Won);
				object.put("v3_mw", v3MostMoneyWon);
				object.put("v3_ml", v3MostMoneyLost);
				object.put("v3_ws", v3WinStreak);
				object.put("v3_ls", v3LoseStreak);
				object.put("v3_bt", v3BestTime);
				object.put("_pt", playerTime);
				object.put("_ul", undoLimit);
				// The last group writes the checksum fields, the current streak and the three
				// final constants, not the live game mode.
				object.put("_sc", score);
				object.put("_cs", currentStreak);
				object.put("_d3c", drawThreeCards);
				object.put("_ks", keepScore);
				return object.toString();
			} catch (JSONException e) {
				// The failure is logged twice, once as the raw exception and once with a message,
				// and then null is returned, so a caller must handle a null string.
				ErrorLogger.logException(e);
				ErrorLogger.logError("Error converting save data to JSON.", e);
				return null;
			}
		}
	}
	/**
	 * The single shared statistics object. The reference is final, so every static method mutates
	 * this one instance, and it exists independently of any open Scores activity.
	 */
	public static final Stats mStats = new Stats();

	/*
	 * Records the best time of a finished game.
	 * Unlocks GooglePlay Achievements related to playing time per round.
	 */
	public static void RecordGameEnd() {
		// An invalid timer or zero elapsed time returns before both the best-time update and the
		// achievement checks below.
		if (Common.instance.timerInvalid || Common.instance.timePlayedSoFar == 0)
			return;
		
		// don't record anything if there is no game mode selected
		if (Common.instance.keepScore == 0)
			return;
		// keepScore picks the family and drawThreeCards the draw variant, so at most one best-time
		// field changes per call. A nonzero keepScore other than 1 or 2 skips best times but still
		// reaches the achievements. Example: keepScore 2, draw three, stored 0, time 95000 sets V3
		// to 95000, and a later 110000 leaves it.
		if (Common.instance.keepScore == 1) {
			// N1: draw one
			if (!Common.instance.drawThreeCards) {
				// A stored 0 is unset, so the first finished game always sets it; after that only
				// a strictly smaller time replaces it.
				if ((Stats.getN1BestTime(Scores.mStats) == 0) || (Stats.getN1BestTime(Scores.mStats) > Common.instance.timePlayedSoFar))
					Stats.setN1BestTime(Scores.mStats, Common.instance.timePlayedSoFar); }
			// N3: draw three
			if (Common.instance.drawThreeCards) {
				if ((Stats.getN3BestTime(Scores.mStats) == 0) || (Stats.getN3BestTime(Scores.mStats) > Common.instance.timePlayedSoFar))
					Stats.setN3BestTime(Scores.mStats, Common.instance.timePlayedSoFar); } }
		else if (Common.instance.keepScore == 2) {
			// V1: Vegas, draw one
			if (!Common.instance.drawThreeCards) {
				if ((Stats.getV1BestTime(Scores.mStats) == 0) || (Stats.getV1BestTime(Scores.mStats) > Common.instance.timePlayedSoFar))
               Stats.setV1BestTime(Scores.mStats, Common.instance.timePlayedSoFar); }
			// V3: Vegas, draw three
			if (Common.instance.drawThreeCards) {
				if ((Stats.getV3BestTime(Scores.mStats) == 0) || (Stats.getV3BestTime(Scores.mStats) > Common.instance.timePlayedSoFar))
               Stats.setV3BestTime(Scores.mStats, Common.instance.timePlayedSoFar); } }

		// GooglePlay Achievement tie-ins
		if (Common.instance.useGooglePlayStore && Front.instance.getGPSAuthenticated()) {
			// Achievements need both the store option and an authenticated session on the front
			// screen, and each flag in Common.instance keeps an unlock from being sent again once
			// it is set.
			boolean sendAchievementUpdate = false;

			// Under Two Minutes
			if ((Common.instance.timePlayedSoFar < 120000L) && (!Common.instance.ach2Mins)) {
				Common.instance.ach2Mins = true;
				PlayGames.getAchievementsClient(Front.instance).unlock(Common.instance.getString(R.string.gp_ach_2mins));
				sendAchievementUpdate = true; }

			// Under One Minute
			if ((Common.instance.timePlayedSoFar < 60000L) && (!Common.instance.ach1Min)) {
				// A time under 60000 has already passed the two-minute check above, so one fast
				// game can unlock both achievements in the same call if neither flag was set.
				Common.instance.ach1Min = true;
				PlayGames.getAchievementsClient(Front.instance).unlock(Common.instance.getString(R.string.gp_ach_1min));
				sendAchievementUpdate = true; }

			// The flags are persisted by marking the settings dirty and saving them, and the toast
			// is shown once even when both achievements unlocked together.
			if (sendAchievementUpdate) {
				Common.instance.settingsDirty = true;
				Common.instance.saveSettings();
				Common.instance.showLongCustomToastResource(R.string.GPS_NewAchievement);
			}
		}
	}

	/*
	 * Update stats based on winning or losing the current game.
	 */
	public static boolean mLocked = false;
	/**
	 * Counts one finished game for the active variant, then moves currentStreak and the active
	 * variant's best streaks. The method does nothing while mLocked is set or when no deck exists.
	 */
	public static void RecordGameStats(boolean won) {
		if (mLocked || Deck.self == null)
			return;
		// The win counters and the streak direction come from the deck's WinStage, not from the
		// won argument, which only matters in the early return below.
		boolean winReached = (Deck.self.WinStage > 0);

		// stats needing a refresh keep no streak
		if (Common.instance.needsRefresh) {
			// While a refresh is pending, the streak is cleared and no counter changes.
			Stats.setCurrentStreak(Scores.mStats, 0);
			return; }
		// Returns when the session is new, or when won is true and the deck already shows a win.
		// Example: won false with WinStage 2 still counts as played and won.
		if (Common.instance.firstTime || (won && winReached))
			return;
		// With scoring off, the streak breaks but nothing is counted.
		if (Common.instance.keepScore == 0) {
			Stats.setCurrentStreak(Scores.mStats, 0);
			return; }

		// games played and won per mode
		if (Common.instance.keepScore == 1 && !Common.instance.drawThreeCards) {
			Stats.setN1Played(Scores.mStats, Stats.getN1Played(Scores.mStats) + 1);
			if (winReached)
				Stats.setN1Won(Scores.mStats, Stats.getN1Won(Scores.mStats) + 1);
		}
		if (Common.instance.keepScore == 1 && Common.instance.drawThreeCards) {
			// n3Played has no setter, so it is incremented directly.
			Scores.mStats.n3Played++;
			if (winReached)
				Stats.setN3Won(Scores.mStats, Stats.getN3Won(Scores.mStats) + 1);
		}
		if (Common.instance.keepScore == 2 && !Common.instance.drawThreeCards) {
			Stats.setV1Played(Scores.mStats, Stats.getV1Played(Scores.mStats) + 1);
			if (winReached)
				Stats.setV1Won(Scores.mStats, Stats.getV1Won(Scores.mStats) + 1);
		}
		if (Common.instance.keepScore == 2 && Common.instance.drawThreeCards) {
			Stats.setV3Played(Scores.mStats, Stats.getV3Played(Scores.mStats) + 1);
			if (winReached)
				Stats.setV3Won(Scores.mStats, Stats.getV3Won(Scores.mStats) + 1);
		}
		// positive streaks count wins, negative streaks count losses
		if (winReached) {
			// Example: streak 3 and a win gives 4, streak -2 and a win gives 1, streak 2 and a
			// loss gives -1, and streak 0 and a loss gives -1.
			if (Stats.getCurrentStreak(Scores.mStats) >= 0)
				Stats.setCurrentStreak(Scores.mStats, Stats.getCurrentStreak(Scores.mStats) + 1);
			else
				Stats.setCurrentStreak(Scores.mStats, 1);
		}
		else {
			if (Stats.getCurrentStreak(Scores.mStats) <= 0)
				Stats.setCurrentStreak(Scores.mStats, Stats.getCurrentStreak(Scores.mStats) - 1);
			else
				Stats.setCurrentStreak(Scores.mStats, -1); }
		
		// needs to happen after updating the current streak
		if (Common.instance.keepScore == 1) {
			// This must follow the streak update, because the best win streak keeps the maximum of
			// currentStreak and the lose streak keeps the minimum. Only the active variant's pair
			// changes. Example: streak -4 against a stored N1 lose streak of -3 stores -4.
			if (!Common.instance.drawThreeCards) {
				if (Stats.getN1WinStreak(Scores.mStats) < Stats.getCurrentStreak(Scores.mStats))
					Stats.setN1WinStreak(Scores.mStats, Stats.getCurrentStreak(Scores.mStats)); } }
		if (Common.instance.keepScore == 1) {
			if (!Common.instance.drawThreeCards) {
				if (Stats.getN1LoseStreak(Scores.mStats) > Stats.getCurrentStreak(Scores.mStats))
					Stats.setN1LoseStreak(Scores.mStats, Stats.getCurrentStreak(Scores.mStats)); } }
		if (Common.instance.keepScore == 1) {
			if (Common.instance.drawThreeCards) {
				if (Stats.getN3WinStreak(Scores.mStats) < Stats.getCurrentStreak(Scores.mStats))
					Stats.setN3WinStreak(Scores.mStats, Stats.getCurrentStreak(Scores.mStats)); } }
		if (Common.instance.keepScore == 1) {
			if (Common.instance.drawThreeCards) {
				if (Stats.getN3LoseStreak(Scores.mStats) > Stats.getCurrentStreak(Scores.mStats))
					Stats.setN3LoseStreak(Scores.mStats, Stats.getCurrentStreak(Scores.mStats)); } }
		
		// The Vegas variants follow the same maximum and minimum rule with their own fields.
		if (Common.instance.keepScore == 2) {
			if (!Common.instance.drawThreeCards) {
				if (Stats.getV1WinStreak(Scores.mStats) < Stats.getCurrentStreak(Scores.mStats))
               Stats.setV1WinStreak(Scores.mStats, Stats.getCurrentStreak(Scores.mStats)); } }
		if (Common.instance.keepScore == 2) {
			if (!Common.instance.drawThreeCards) {
				if (Stats.getV1LoseStreak(Scores.mStats) > Stats.getCurrentStreak(Scores.mStats))
               Stats.setV1LoseStreak(Scores.mStats, Stats.getCurrentStreak(Scores.mStats)); } }
		if (Common.instance.keepScore == 2) {
			if (Common.instance.drawThreeCards) {
				if (Stats.getV3WinStreak(Scores.mStats) < Stats.getCurrentStreak(Scores.mStats))
               Stats.setV3WinStreak(Scores.mStats, Stats.getCurrentStreak(Scores.mStats)); } }
		if (Common.instance.keepScore == 2) {
			if (Common.instance.drawThreeCards) {
				if (Stats.getV3LoseStreak(Scores.mStats) > Stats.getCurrentStreak(Scores.mStats))
               Stats.setV3LoseStreak(Scores.mStats, Stats.getCurrentStreak(Scores.mStats)); } }
	}
	
	/*
	 * Updates the highest score and money records with the given score.
	 */
	public static void RecordHighestScore(int score) {
		// no scoring
		if (Common.instance.keepScore == 0)
			return;
		// The N variants keep only a maximum. The Vegas variants keep a maximum as money won and a
		// minimum as money lost, both from the same score argument.
		if (Common.instance.keepScore == 1) {
			// N1: draw one
			if (!Common.instance.drawThreeCards) {
				if (Stats.getN1Highest(Scores.mStats) < score)
					Stats.setN1Highest(Scores.mStats, score); }
			// N3: draw three
			if (Common.instance.drawThreeCards) {
				if (Stats.getN3Highest(Scores.mStats) < score)
					Stats.setN3Highest(Scores.mStats, score);	} }
		else if (Common.instance.keepScore == 2) {
			// V1: Vegas, draw one
			if (!Common.instance.drawThreeCards) {
				// Example: V1 stored won 30 and lost -20, with score -40, leaves won at 30 and
				// sets lost to -40.
				if (Stats.getV1MostMoneyWon(Scores.mStats) < score)
					Stats.setV1MostMoneyWon(Scores.mStats, score);
				if (Stats.getV1MostMoneyLost(Scores.mStats) > score)
					Stats.setV1MostMoneyLost(Scores.mStats, score);
				// This runs after the minimum update, and only a value of exactly -47 is rewritten
				// to -52; any other value stays.
				if (Stats.getV1MostMoneyLost(Scores.mStats) == -47) Stats.setV1MostMoneyLost(Scores.mStats, -52); }
			// V3: Vegas, draw three
			if (Common.instance.drawThreeCards) {
				if (Stats.getV3MostMoneyWon(Scores.mStats) < score)
					Stats.setV3MostMoneyWon(Scores.mStats, score);
				if (Stats.getV3MostMoneyLost(Scores.mStats) > score)
					Stats.setV3MostMoneyLost(Scores.mStats, score);
				if (Stats.getV3MostMoneyLost(Scores.mStats) == -47) Stats.setV3MostMoneyLost(Scores.mStats, -52); } }
		
		// cap the highest scores
		if (Stats.getN1Highest(Scores.mStats) > 745) Stats.setN1Highest(Scores.mStats, 745);
		// Both N highs are clamped to 745 on every call where scoring is on, even in a Vegas mode,
		// so values from loading or repair are clamped here too.
		if (Stats.getN3Highest(Scores.mStats) > 745) Stats.setN3Highest(Scores.mStats, 745); }

	/*
	 * Clears the current streak, unless the stats are locked.
	 */
	public static void ResetCurrentStreak() {
		// mLocked also makes RecordGameStats return early, so while it is set neither path changes
		// the streak.
		if (mLocked)
			return;
		Stats.setCurrentStreak(Scores.mStats, 0);
	}

	/*
	 * Returns the total number of games played in all scoring modes.
	 */
	public static int getTotalGamesPlayed() {
		// Sums the four played counters, reading n3Played directly because it has no getter.
		return Stats.getN1Played(Scores.mStats) + Scores.mStats.n3Played +
				 Stats.getV1Played(Scores.mStats) + Stats.getV3Played(Scores.mStats);
	}

	/*
	 * Loads the statistics from saved data.
	 */
	public static void loadStats(SharedPreferences pref) {
		// n1 section
		Stats.setN1Played(Scores.mStats, pref.getInt("N1_played", Stats.getN1Played(Scores.mStats)));
		// Each read falls back to the value already in mStats, so a missing key keeps the
		// in-memory value instead of zeroing it. The keys match the ones saveStats writes.
		Stats.setN1Won(Scores.mStats, pref.getInt("N1_won", Stats.getN1Won(Scores.mStats)));
		Stats.setN1Highest(Scores.mStats, pref.getInt("N1_highest", Stats.getN1Highest(Scores.mStats)));
		Stats.setN1WinStreak(Scores.mStats, pref.getInt("N1_win_streak", Stats.getN1WinStreak(Scores.mStats)));
		Stats.setN1LoseStreak(Scores.mStats, pref.getInt("N1_lose_streak", Stats.getN1LoseStreak(Scores.mStats)));
		Stats.setN1BestTime(Scores.mStats, pref.getLong("N1_best_time", Stats.getN1BestTime(Scores.mStats)));
		// n3 section
		Scores.mStats.n3Played = pref.getInt("N3_played", Scores.mStats.n3Played);
		Stats.setN3Won(Scores.mStats, pref.getInt("N3_won", Stats.getN3Won(Scores.mStats)));
		Stats.setN3Highest(Scores.mStats, pref.getInt("N3_highest", Stats.getN3Highest(Scores.mStats)));
		Stats.setN3WinStreak(Scores.mStats, pref.getInt("N3_win_streak", Stats.getN3WinStreak(Scores.mStats)));
		Stats.setN3LoseStreak(Scores.mStats, pref.getInt("N3_lose_streak", Stats.getN3LoseStreak(Scores.mStats)));
		Stats.setN3BestTime(Scores.mStats, pref.getLong("N3_best_time", Stats.getN3BestTime(Scores.mStats)));
		// v1 section
		Stats.setV1Played(Scores.mStats, pref.getInt("V1_played", Stats.getV1Played(Scores.mStats)));
		Stats.setV1Won(Scores.mStats, pref.getInt("V1_won", Stats.getV1Won(Scores.mStats)));
		Stats.setV1MostMoneyWon(Scores.mStats, pref.getInt("V1_most_money_won", Stats.getV1MostMoneyWon(Scores.mStats)));
		Stats.setV1MostMoneyLost(Scores.mStats, pref.getInt("V1_most_money_lost", Stats.getV1MostMoneyLost(Scores.mStats)));
		Stats.setV1WinStreak(Scores.mStats, pref.getInt("V1_win_streak", Stats.getV1WinStreak(Scores.mStats)));
		Stats.setV1LoseStreak(Scores.mStats, pref.getInt("V1_lose_streak", Stats.getV1LoseStreak(Scores.mStats)));
		Stats.setV1BestTime(Scores.mStats, pref.getLong("V1_best_time", Stats.getV1BestTime(Scores.mStats)));
		// v3 section
		Stats.setV3Played(Scores.mStats, pref.getInt("V3_played", Stats.getV3Played(Scores.mStats)));
		Stats.setV3Won(Scores.mStats, pref.getInt("V3_won", Stats.getV3Won(Scores.mStats)));
		Stats.setV3MostMoneyWon(Scores.mStats, pref.getInt("V3_most_money_won", Stats.getV3MostMoneyWon(Scores.mStats)));
		Stats.setV3MostMoneyLost(Scores.mStats, pref.getInt("V3_most_money_lost", Stats.getV3MostMoneyLost(Scores.mStats)));
		Stats.setV3WinStreak(Scores.mStats, pref.getInt("V3_win_streak", Stats.getV3WinStreak(Scores.mStats)));
		Stats.setV3LoseStreak(Scores.mStats, pref.getInt("V3_lose_streak", Stats.getV3LoseStreak(Scores.mStats)));
		Stats.setV3BestTime(Scores.mStats, pref.getLong("V3_best_time", Stats.getV3BestTime(Scores.mStats)));
		// s section
		Stats.setCurrentStreak(Scores.mStats, pref.getInt("Current_streak", Stats.getCurrentStreak(Scores.mStats)));

		// Check for version changes
		if (!Common.instance.upgradeMessage.equals(Common.instance.version) && "2.8.3".equals(Common.instance.version)) {
			// When the stored upgrade message differs from the running version and that version is
			// one of the listed strings, the block sets SessionState pending flags and calls
			// reportStats, whose result is not used here.
			SessionState.resetPending = true;
			Scores.reportStats();
		}
		if (!Common.instance.upgradeMessage.equals(Common.instance.version) && "2.8.3.1".equals(Common.instance.version)) {
			SessionState.clearPending = true;
			Scores.reportStats();
		}
		if (!Common.instance.upgradeMessage.equals(Common.instance.version) && "3.0.0".equals(Common.instance.version)) {
			SessionState.clearPending = true;
			Scores.reportStats();
		}
		// This block also requires that the upgrade message is not the earlier listed version, and
		// it sets both pending flags.
		if (!Common.instance.upgradeMessage.equals(Common.instance.version) &&
			!("3.0.0".equals(Common.instance.upgradeMessage)) &&
			"3.0.2".equals(Common.instance.version)) {
			SessionState.resetPending = true;
			SessionState.clearPending = true;
			Scores.reportStats();
		}
		
		// Continue loading stats
		Stats.setPlayerTime(Scores.mStats, pref.getInt("Player_time", Stats.getPlayerTime(Scores.mStats)));
		// These two fields are read after the version checks; reportStats above does not depend on
		// them.
		Stats.setUndoLimit(Scores.mStats, pref.getInt("Undo_limit", Stats.getUndoLimit(Scores.mStats)));
	}

	/*
	 * Performs an undo on the statistics.
	 */
	public static void undoLastResult() {
		// Lowers currentStreak by one and both played and won of the active variant by one,
		// whatever the last result was. It leaves the best streaks, highs, money and best time
		// unchanged. Example: streak 3 becomes 2.
		Stats.setCurrentStreak(Scores.mStats, Stats.getCurrentStreak(Scores.mStats) - 1);
		if (Common.instance.keepScore == 1) {
			if (!Common.instance.drawThreeCards) {
				Stats.setN1Played(Scores.mStats, Stats.getN1Played(Scores.mStats) - 1);
				Stats.setN1Won(Scores.mStats, Stats.getN1Won(Scores.mStats) - 1); } }
		if (Common.instance.keepScore == 1) {
			if (Common.instance.drawThreeCards) {
				Scores.mStats.n3Played--;
				Stats.setN3Won(Scores.mStats, Stats.getN3Won(Scores.mStats) - 1); } }
		if (Common.instance.keepScore == 2) {
			if (!Common.instance.drawThreeCards) {
				Stats.setV1Played(Scores.mStats, Stats.getV1Played(Scores.mStats) - 1);
				Stats.setV1Won(Scores.mStats, Stats.getV1Won(Scores.mStats) - 1); } }
		if (Common.instance.keepScore == 2) {
			if (Common.instance.drawThreeCards) {
				Stats.setV3Played(Scores.mStats, Stats.getV3Played(Scores.mStats) - 1);
				Stats.setV3Won(Scores.mStats, Stats.getV3Won(Scores.mStats) - 1); } }
	}
	
	// resets all statistics and the Vegas scores
	public static void resetScores() {
		// Logs the reset with the session tag, then zeroes every per-variant field and the current
		// streak; playerTime and undoLimit keep their values.
		ErrorLogger.log("Scores","ResetScores " + SessionState.getTag());
		Stats.setN1Played(Scores.mStats, 0);
		Stats.setN1Won(Scores.mStats, 0);
		Stats.setN1Highest(Scores.mStats, 0);
		Stats.setN1WinStreak(Scores.mStats, 0);
		Stats.setN1LoseStreak(Scores.mStats, 0);
		Stats.setN1BestTime(Scores.mStats, 0);
		Scores.mStats.n3Played = 0;
		Stats.setN3Won(Scores.mStats, 0);
		Stats.setN3Highest(Scores.mStats, 0);
		Stats.setN3WinStreak(Scores.mStats, 0);
		Stats.setN3LoseStreak(Scores.mStats, 0);
		Stats.setN3BestTime(Scores.mStats, 0);
		Stats.setV1Played(Scores.mStats, 0);
		Stats.setV1Won(Scores.mStats, 0);
		Stats.setV1MostMoneyWon(Scores.mStats, 0);
		Stats.setV1MostMoneyLost(Scores.mStats, 0);
		Stats.setV1WinStreak(Scores.mStats, 0);
		Stats.setV1LoseStreak(Scores.mStats, 0);
		Stats.setV1BestTime(Scores.mStats, 0);
		Stats.setV3Played(Scores.mStats, 0);
		Stats.setV3Won(Scores.mStats, 0);
		Stats.setV3MostMoneyWon(Scores.mStats, 0);
		Stats.setV3MostMoneyLost(Scores.mStats, 0);
		Stats.setV3WinStreak(Scores.mStats, 0);
		Stats.setV3LoseStreak(Scores.mStats, 0);
		Stats.setV3BestTime(Scores.mStats, 0);
		Stats.setCurrentStreak(Scores.mStats, 0);
		// The running Vegas scores saved for both draw variants also restart at zero.
		Common.instance.vegas1Score = 0;
		Common.instance.vegas3Score = 0;
		
		// while a score is kept, the current mode starts with the most money lost at -52
		if (Common.instance.keepScore > 0) {
			// Only the active draw variant's money lost starts at -52. needsRefresh makes the next
			// RecordGameStats clear the streak and count nothing.
			if (Common.instance.drawThreeCards)
				Stats.setV3MostMoneyLost(Scores.mStats, -52);
			else
				Stats.setV1MostMoneyLost(Scores.mStats, -52);
			Common.instance.needsRefresh = true; }
		
		// Common.instance.resetScore runs only after all stats are cleared.
		Common.instance.resetScore();
	}
	
	/*
	 * Saves statistics into the settings being saved.
	 */
	public static void saveStats(SharedPreferences.Editor editor) {
		// n1 section
		editor.putInt("N1_played", Stats.getN1Played(Scores.mStats));
		// Writes only into the editor, so the caller must commit or apply it. The key names must
		// stay in step with loadStats, or a load would keep the in-memory value instead.
		editor.putInt("N1_won", Stats.getN1Won(Scores.mStats));
		editor.putInt("N1_highest", Stats.getN1Highest(Scores.mStats));
		editor.putInt("N1_win_streak", Stats.getN1WinStreak(Scores.mStats));
		editor.putInt("N1_lose_streak", Stats.getN1LoseStreak(Scores.mStats));
		editor.putLong("N1_best_time", Stats.getN1BestTime(Scores.mStats));
		// n3 section
		editor.putInt("N3_played", Scores.mStats.n3Played);
		editor.putInt("N3_won", Stats.getN3Won(Scores.mStats));
		editor.putInt("N3_highest", Stats.getN3Highest(Scores.mStats));
		editor.putInt("N3_win_streak", Stats.getN3WinStreak(Scores.mStats));
		editor.putInt("N3_lose_streak", Stats.getN3LoseStreak(Scores.mStats));
		editor.putLong("N3_best_time", Stats.getN3BestTime(Scores.mStats));
		// v1 section
		editor.putInt("V1_played", Stats.getV1Played(Scores.mStats));
		editor.putInt("V1_won", Stats.getV1Won(Scores.mStats));
		editor.putInt("V1_most_money_won", Stats.getV1MostMoneyWon(Scores.mStats));
		editor.putInt("V1_most_money_lost", Stats.getV1MostMoneyLost(Scores.mStats));
		editor.putInt("V1_win_streak", Stats.getV1WinStreak(Scores.mStats));
		editor.putInt("V1_lose_streak", Stats.getV1LoseStreak(Scores.mStats));
		editor.putLong("V1_best_time", Stats.getV1BestTime(Scores.mStats));
		// v3 section
		editor.putInt("V3_played", Stats.getV3Played(Scores.mStats));
		editor.putInt("V3_won", Stats.getV3Won(Scores.mStats));
		editor.putInt("V3_most_money_won", Stats.getV3MostMoneyWon(Scores.mStats));
		editor.putInt("V3_most_money_lost", Stats.getV3MostMoneyLost(Scores.mStats));
		editor.putInt("V3_win_streak", Stats.getV3WinStreak(Scores.mStats));
		editor.putInt("V3_lose_streak", Stats.getV3LoseStreak(Scores.mStats));
		editor.putLong("V3_best_time", Stats.getV3BestTime(Scores.mStats));
		// s section
		editor.putInt("Current_streak", Stats.getCurrentStreak(Scores.mStats));
		// m section
		editor.putInt("Player_time", Stats.getPlayerTime(Scores.mStats));
		editor.putInt("Undo_limit", Stats.getUndoLimit(Scores.mStats));
	}
	
	/*
	 * Undoes the last move of the current game if possible, otherwise restarts the game.
	 */
	public static void requestUndo() {
		// Acts only when a deck exists and SessionState accepts the current tag. With undo history
		// it undoes through Deck.self.Undo(true); without it, it restarts the game from the front
		// screen.
		if (Deck.self != null && SessionState.isRetryableTag()) {
			if (Deck.self.hasUndos())
				Deck.self.Undo(true);
			else
            	Front.instance.restartGame(); } }
	
	/*
	 * Checksum of the statistics and the current score.
	 */
	public static int reportStats() {
		// Passes 22 counters in a fixed order plus the current score, and the order must match the
		// parameters of SessionState.computeTotal. Best times, current streak, playerTime and
		// undoLimit are not part of it.
		return SessionState.computeTotal(Stats.getN1Played(Scores.mStats), Stats.getN1Won(Scores.mStats), Stats.getN1Highest(Scores.mStats), Stats.getN1WinStreak(Scores.mStats), Stats.getN1LoseStreak(Scores.mStats),
				Scores.mStats.n3Played, Stats.getN3Won(Scores.mStats), Stats.getN3Highest(Scores.mStats), Stats.getN3WinStreak(Scores.mStats), Stats.getN3LoseStreak(Scores.mStats),
				Stats.getV1Played(Scores.mStats), Stats.getV1Won(Scores.mStats), Stats.getV1MostMoneyWon(Scores.mStats), Stats.getV1MostMoneyLost(Scores.mStats), Stats.getV1WinStreak(Scores.mStats), Stats.getV1LoseStreak(Scores.mStats),
				Stats.getV3Played(Scores.mStats), Stats.getV3Won(Scores.mStats), Stats.getV3MostMoneyWon(Scores.mStats), Stats.getV3MostMoneyLost(Scores.mStats), Stats.getV3WinStreak(Scores.mStats), Stats.getV3LoseStreak(Scores.mStats),
				Common.instance.getScore());
	}
	
	// the open stats screen, if any
	public static Scores instance = null;
	
	/*
	 * Handle key events, if they are given extraordinary meanings.
	 */
	public static boolean HandleKeyShortcut(int keyCode) {
		// Returns false, so the key is not consumed, when no deck exists.
		if (Deck.self == null) return false;
		// With scoring on and no undo history left, SessionState judges the key against the score.
		// A true answer gives haptic feedback and calls requestUndo, which in this state takes its
		// restart branch if the tag check passes.
		if (Common.instance.keepScore != 0 && !Deck.self.hasUndos()) {
			if (SessionState.flagIfFarApart(keyCode, Common.instance.getScore())) {
				Haptics.perform(12);
				requestUndo();
				return true; } }
		return false;
	}
	
	/*
	 * Click handler for the buttons of the scores screen
	 */
	public final View.OnClickListener clickListener = v -> {
        // Reset opens Common.instance's reset dialog, and Close finishes the activity; other view
        // ids do nothing.
        switch (v.getId()) {
            case R.id.bScResetScores:
                Common.instance.showResetScoresDialog();
                break;
            case R.id.bScClose:
                finish();
                break;
        }
    };

	/*
	 * Pinch zoom state for the stats area
	 */
	public final PointF startPoint = new PointF();
	public final PointF midPoint = new PointF();
	/**
	 * Set by a long press on Close and cleared by any long press on Reset, so the repair dialog
	 * opens only for Close then Reset, with no other Reset long press in between.
	 */
	public boolean guess = false;
	
	/*
	 * Long clicks: Close then Reset Scores opens the repair dialog.
	 */
	public final View.OnLongClickListener longClickListener = v -> {
        // Reset checks the flag before clearing it, so the same press both opens the dialog and
        // resets the sequence.
        switch (v.getId()) {
            case R.id.bScResetScores:
                if (guess)
                    showRepairDialog();
                guess = false;
                break;
            case R.id.bScClose:
                // The toast of a single dot is the only feedback that the first step registered.
                Common.instance.showShortCustomToast(".");
                guess = true;
                break;
        }
        // Returning true consumes the long press, so the normal click handler does not also run
        // for it.
        return true;
    };

	/*
	 * Finger spacing at pinch start and touch mode (0 none, 1 drag, 2 zoom)
	 */
	public float startSpacing = 1.0f;
    public int touchMode = 0;

	/*
	 * Pinch zoom on the stats area.
	 */
	public final View.OnTouchListener touchListener = (v, me) -> {
        // Masking with ACTION_MASK drops the pointer index bits, so events from a second finger
        // match ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (me.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startPoint.set(me.getX(), me.getY());
                touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom mode starts only if the fingers are more than 10 pixels apart, which also
                // keeps the division in ACTION_MOVE away from a near-zero spacing.
                startSpacing = getPinchSpacing(me);
                if (startSpacing > 10f) {
                    computeMidpoint(midPoint, me);
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 2) {
                    float newDist = getPinchSpacing(me);
                    // The scale is relative to the spacing at pinch start, not to the previous
                    // move. Example: fingers moving from 100 to 150 pixels apart give 1.5, and
                    // going back to 100 returns to 1.0.
                    float scale = newDist / startSpacing;
                    applyZoom(scale, scale, midPoint);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends zoom mode, and the view keeps the last scale it was
                // given.
                touchMode = 0;
                break;
        }
        // Every touch event holds the calling thread for 16 ms before it returns, whichever action
        // it carried.
        try {
            //noinspection BusyWait
            Thread.sleep(16L);
        } catch (Exception | Error e) {
            ErrorLogger.logException(e);
        }
        // performClick runs for each event, then true consumes the event so no other handler
        // receives it.
        v.performClick();
        return true;
    };

	/*
	 * Spacing between the first two fingers.
	 */
	public final float getPinchSpacing(MotionEvent me) {
        // Needs at least two pointers in the event and returns their straight-line distance.
        // Example: (0,0) and (30,40) give 50.
        float x = me.getX(0) - me.getX(1);
        float y = me.getY(0) - me.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

	/*
	 * Scales the stats scroll view around the given pivot.
	 */
    public void applyZoom(Float scaleX, Float scaleY, PointF point) {
		// Setting the pivot before the scale makes the view grow around the pinch midpoint; the
		// Float arguments are unboxed on these calls.
		scrollView.setPivotX(point.x);
		scrollView.setPivotY(point.y);
		scrollView.setScaleX(scaleX);
		scrollView.setScaleY(scaleY);
	}
	
	/*
	 * Escape and Delete close the stats screen.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The key code is checked on every action, so both the down and the up event of Escape or
		// Delete call finish; other keys go through normal dispatch.
		final int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_DEL) {
			finish();
			return true; }
		return super.dispatchKeyEvent(event);
	}
			
	/*
	 * Updates the stats area in the Stats view.
	 */
	public final void updateStatsView() {
		// Writes every field of all four variants, then the current score and streak only for the
		// active variant, then enlarges and recolors the active variant's cells.
		int winPercent;
		
		setIntText(R.id.N1_played, Stats.getN1Played(Scores.mStats));
		setIntText(R.id.N1_won, Stats.getN1Won(Scores.mStats));
		winPercent = 0;
		// Integer division truncates, so 2 wins of 3 played show 66%, and the zero check shows 0%
		// for a variant never played.
		if (Stats.getN1Played(Scores.mStats) != 0) winPercent = (Stats.getN1Won(Scores.mStats) * 100 / Stats.getN1Played(Scores.mStats));
		setPercentText(R.id.N1_win_percent, winPercent);
		setIntText(R.id.N1_highest, Stats.getN1Highest(Scores.mStats));
		// Current score and streak are written only for the active variant, so the other rows keep
		// whatever text the layout gives them.
		if ((!Common.instance.drawThreeCards) && (Common.instance.keepScore == 1)) setIntText(R.id.N1_current, Common.instance.getScore());
		setIntText(R.id.N1_win_streak, Stats.getN1WinStreak(Scores.mStats));
		// The stored lose streak is zero or negative and is shown negated, so -4 displays as 4.
		setIntText(R.id.N1_lose_streak, -Stats.getN1LoseStreak(Scores.mStats));
		if ((!Common.instance.drawThreeCards) && (Common.instance.keepScore == 1)) setIntText(R.id.N1_current_streak, Stats.getCurrentStreak(Scores.mStats));
		setTextById(R.id.N1_best_time, Common.formatTime(Stats.getN1BestTime(Scores.mStats), true));

		setIntText(R.id.N3_played, Scores.mStats.n3Played);
		setIntText(R.id.N3_won, Stats.getN3Won(Scores.mStats));
		winPercent = 0;
		if (Scores.mStats.n3Played != 0) winPercent = (Stats.getN3Won(Scores.mStats) * 100 / Scores.mStats.n3Played);
		setPercentText(R.id.N3_win_percent, winPercent);
		setIntText(R.id.N3_highest, Stats.getN3Highest(Scores.mStats));
		if (Common.instance.drawThreeCards && (Common.instance.keepScore == 1)) setIntText(R.id.N3_current, Common.instance.getScore());
		setIntText(R.id.N3_win_streak, Stats.getN3WinStreak(Scores.mStats));
		setIntText(R.id.N3_lose_streak, -Stats.getN3LoseStreak(Scores.mStats));
		if (Common.instance.drawThreeCards && (Common.instance.keepScore == 1)) setIntText(R.id.N3_current_streak, Stats.getCurrentStreak(Scores.mStats));
		setTextById(R.id.N3_best_time, Common.formatTime(Stats.getN3BestTime(Scores.mStats), true));

		setIntText(R.id.V1_played, Stats.getV1Played(Scores.mStats));
		setIntText(R.id.V1_won, Stats.getV1Won(Scores.mStats));
		winPercent = 0;
		if (Stats.getV1Played(Scores.mStats) != 0) winPercent = (Stats.getV1Won(Scores.mStats) * 100 / Stats.getV1Played(Scores.mStats));
		setPercentText(R.id.V1_win_percent, winPercent);
		setMoneyText(R.id.V1_most_money_won, Stats.getV1MostMoneyWon(Scores.mStats));
		setMoneyText(R.id.V1_most_money_lost, Stats.getV1MostMoneyLost(Scores.mStats));
		// An inactive Vegas row shows its saved running score instead of the live one.
		if ((!Common.instance.drawThreeCards) && (Common.instance.keepScore == 2)) setMoneyText(R.id.V1_current, Common.instance.getScore());
		else setMoneyText(R.id.V1_current, Common.instance.vegas1Score);
		setIntText(R.id.V1_win_streak, Stats.getV1WinStreak(Scores.mStats));
		setIntText(R.id.V1_lose_streak, -Stats.getV1LoseStreak(Scores.mStats));
		if ((!Common.instance.drawThreeCards) && (Common.instance.keepScore == 2)) setIntText(R.id.V1_current_streak, Stats.getCurrentStreak(Scores.mStats));
		setTextById(R.id.V1_best_time, Common.formatTime(Stats.getV1BestTime(Scores.mStats), true));

		setIntText(R.id.V3_played, Stats.getV3Played(Scores.mStats));
		setIntText(R.id.V3_won, Stats.getV3Won(Scores.mStats));
		winPercent = 0;
		if (Stats.getV3Played(Scores.mStats) != 0) winPercent = (Stats.getV3Won(Scores.mStats) * 100 / Stats.getV3Played(Scores.mStats));
		setPercentText(R.id.V3_win_percent, winPercent);
		setMoneyText(R.id.V3_most_money_won, Stats.getV3MostMoneyWon(Scores.mStats));
		setMoneyText(R.id.V3_most_money_lost, Stats.getV3MostMoneyLost(Scores.mStats));
		if (Common.instance.drawThreeCards && (Common.instance.keepScore == 2)) setMoneyText(R.id.V3_current, Common.instance.getScore());
		else setMoneyText(R.id.V3_current, Common.instance.vegas3Score);
		setIntText(R.id.V3_win_streak, Stats.getV3WinStreak(Scores.mStats));
		setIntText(R.id.V3_lose_streak, -Stats.getV3LoseStreak(Scores.mStats));
		if (Common.instance.drawThreeCards && (Common.instance.keepScore == 2)) setIntText(R.id.V3_current_streak, Stats.getCurrentStreak(Scores.mStats));
		setTextById(R.id.V3_best_time, Common.formatTime(Stats.getV3BestTime(Scores.mStats), true));

		// highlight the current active mode
		if (Common.instance.keepScore == 1) {
			if (!Common.instance.drawThreeCards) {
				highlightView(R.id.N1_played);
				highlightView(R.id.N1_won);
				highlightView(R.id.N1_win_percent);
				highlightView(R.id.N1_highest);
				highlightView(R.id.N1_current);
				highlightView(R.id.N1_win_streak);
				highlightView(R.id.N1_lose_streak);
				highlightView(R.id.N1_current_streak);
				highlightView(R.id.N1_best_time); } }
		if (Common.instance.keepScore == 1) {
			if (Common.instance.drawThreeCards) {
				highlightView(R.id.N3_played);
				highlightView(R.id.N3_won);
				highlightView(R.id.N3_win_percent);
				highlightView(R.id.N3_highest);
				highlightView(R.id.N3_current);
				highlightView(R.id.N3_win_streak);
				highlightView(R.id.N3_lose_streak);
				highlightView(R.id.N3_current_streak);
				highlightView(R.id.N3_best_time); } }
		if (Common.instance.keepScore == 2) {
			if (!Common.instance.drawThreeCards) {
				highlightView(R.id.V1_played);
				highlightView(R.id.V1_won);
				highlightView(R.id.V1_win_percent);
				highlightView(R.id.V1_most_money_won);
				highlightView(R.id.V1_most_money_lost);
				highlightView(R.id.V1_current);
				highlightView(R.id.V1_win_streak);
				highlightView(R.id.V1_lose_streak);
				highlightView(R.id.V1_current_streak);
				highlightView(R.id.V1_best_time); } }
		if (Common.instance.keepScore == 2) {
			if (Common.instance.drawThreeCards) {
				highlightView(R.id.V3_played);
				highlightView(R.id.V3_won);
				highlightView(R.id.V3_win_percent);
				highlightView(R.id.V3_most_money_won);
				highlightView(R.id.V3_most_money_lost);
				highlightView(R.id.V3_current);
				highlightView(R.id.V3_win_streak);
				highlightView(R.id.V3_lose_streak);
				highlightView(R.id.V3_current_streak);
				highlightView(R.id.V3_best_time); } }
	}

	/**
	 * Assigned at the end of onCreate and used by applyZoom and onWindowFocusChanged, both of
	 * which expect it to be set.
	 */
	public ScrollView scrollView;

	/*
	 * Android onCreate method. Creates the new Scores activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before updateStatsView, because that method finds its text views
		// by id in it.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scores);
		// initial connections
		Common.currentActivity = this;
		// The static instance lets other code reach the open screen, and onDestroy clears it
		// again.
		Scores.instance = this;

        // populate the scores view
        updateStatsView();
        
		// establish button listeners
		Common.instance.setupButton(R.id.bScResetScores, clickListener).setOnLongClickListener(longClickListener);
		// Both buttons share one click listener and one long-click listener, which switch on the
		// view id.
		Common.instance.setupButton(R.id.bScClose, clickListener).setOnLongClickListener(longClickListener);
		scrollView = findViewById(R.id.svScores); }

	/*
	 * Android onDestroy method.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing instance tells other code that no stats screen is open.
		Scores.instance = null; }

	/*
	 * Android onResume method.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// Registers this activity as current again when it comes back into view.
		Common.currentActivity = this; }

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both gaining and losing focus and does not call super. Once attached, the
        // listener stays. Example: a table of 900 with 20+20 padding inside a 930 scroll view gets
        // no listener.
        int tableHeight = findViewById(R.id.tlScores).getHeight();
        // the touch listener is only set when the scroll view is at least as tall as the padded table
        if (scrollView.getHeight() < tableHeight + scrollView.getPaddingTop() + scrollView.getPaddingBottom())
			return;
		findViewById(R.id.rlScoresToucher).setOnTouchListener(touchListener); }

    public final void highlightView(int id) {
        final TextView tv = findViewById(id);
        tv.setTextColor(0xFF80B0FF);
        // Reads the size in pixels and writes it back in pixels times 1.25, so the growth starts
        // from the current size, not the layout's.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * 1.25f); }
    public final void setIntText(int id, int value) {
        setTextById(id, Integer.toString(value)); }
    public final void setTextById(int id, String txt) {
        final TextView tv = findViewById(id);
        tv.setText(txt); }
    public final void setMoneyText(int id, int value) {
        // Example: -52 is shown as "$ -52".
        setTextById(id, "$ " + value); }
    public final void setPercentText(int id, int value) {
        // Example: 66 is shown as "66%".
        setTextById(id, value + "%"); }

	/*
	 * Downloads the repair data for the given code and applies its key=value lines.
	 */
	public final void repairScores(String updateLink) {
		// The code is lowercased and trimmed, and an empty code returns before any network access
		// or state change.
		updateLink = updateLink.toLowerCase(Locale.US).trim();
		if (updateLink.isEmpty())
			return;
		BufferedReader reader = null;
		try
		{
			// the server is the "ScoreServer" setting in "prefs", by default the game's own host
			final URL url = new URL(getSharedPreferences("prefs", MODE_PRIVATE).getString("ScoreServer", "https://www.scores.example/android/") + updateLink + ".score");
			// The download address is the configured server base, followed by the code, followed
			// by a fixed suffix. The connection is wrapped for performance monitoring before it is
			// read.
			final URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			// The thread policy is relaxed so the read can run on the calling thread, which from
			// the dialog's Apply button is the UI thread; the relaxed policy stays in place after
			// this method.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()), 8192);
			// build data lines for repair
			String readLine; int newKeepScore = 0; int newScore = 0;
			// Lines are applied in order as they arrive, so a later duplicate key overwrites an
			// earlier one.
			while ((readLine = reader.readLine()) != null) {
				// an HTML page means the code was not found
				if ((!readLine.isEmpty()) && (readLine.charAt(0) == '<')) return;
				// A line with no '=' or with more than one splits into a length other than 2 and
				// is skipped; so is "key=", since split drops trailing empty strings.
				final String[] repair = readLine.split("=");
				if (repair[0] == null || repair.length != 2) continue;
				// Stat keys reuse the SharedPreferences key names. A non-numeric value throws into
				// the catch below, and lines before it stay applied to mStats.
				if (repair[0].equals("N1_played")) {
					Stats.setN1Played(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("N1_won")) {
					Stats.setN1Won(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("N1_highest")) {
					Stats.setN1Highest(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("N1_win_streak")) {
					Stats.setN1WinStreak(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("N1_lose_streak")) {
					Stats.setN1LoseStreak(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("N1_best_time")) {
					Stats.setN1BestTime(Scores.mStats, Long.parseLong(repair[1])); }
				if (repair[0].equals("N3_played")) {
					Scores.mStats.n3Played = Integer.parseInt(repair[1]); }
				if (repair[0].equals("N3_won")) {
					Stats.setN3Won(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("N3_highest")) {
					Stats.setN3Highest(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("N3_win_streak")) {
					Stats.setN3WinStreak(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("N3_lose_streak")) {
					Stats.setN3LoseStreak(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("N3_best_time")) {
					Stats.setN3BestTime(Scores.mStats, Long.parseLong(repair[1])); }
				if (repair[0].equals("V1_played")) {
					Stats.setV1Played(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("V1_won")) {
					Stats.setV1Won(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("V1_most_money_won")) {
					Stats.setV1MostMoneyWon(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("V1_most_money_lost")) {
					Stats.setV1MostMoneyLost(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("V1_win_streak")) {
					Stats.setV1WinStreak(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("V1_lose_streak")) {
					Stats.setV1LoseStreak(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("V1_best_time")) {
					Stats.setV1BestTime(Scores.mStats, Long.parseLong(repair[1])); }
				if (repair[0].equals("V3_played")) {
					Stats.setV3Played(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("V3_won")) {
					Stats.setV3Won(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("V3_most_money_won")) {
					Stats.setV3MostMoneyWon(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("V3_most_money_lost")) {
					Stats.setV3MostMoneyLost(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("V3_win_streak")) {
					Stats.setV3WinStreak(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("V3_lose_streak")) {
					Stats.setV3LoseStreak(Scores.mStats, Integer.parseInt(repair[1])); }
				if (repair[0].equals("V3_best_time")) {
					Stats.setV3BestTime(Scores.mStats, Long.parseLong(repair[1])); }
				// Only the words true or false, in any case, change the draw mode. needsRefresh is
				// combined with or, so a change noted earlier is kept.
				if (repair[0].equals("drawThreeCards")) {
					final String r = repair[1].toLowerCase(Locale.US).trim();
					final boolean previousDrawThree = Common.instance.drawThreeCards;
					if ("true".equals(r)) {
						Common.instance.drawThreeCards = true; }
					if ("false".equals(r)) {
						Common.instance.drawThreeCards = false; }
					Common.instance.needsRefresh = (Common.instance.needsRefresh) | (Common.instance.drawThreeCards != previousDrawThree); }
				// keepScore is taken as given, and newKeepScore is kept for the Vegas step after
				// the loop.
				if (repair[0].equals("keepScore")) {
					final int previousKeepScore = Common.instance.keepScore;
					newKeepScore = Integer.parseInt(repair[1]);
					Common.instance.keepScore = newKeepScore;
					Common.instance.needsRefresh = (Common.instance.needsRefresh) | (previousKeepScore != newKeepScore); }
				// The score is applied right away and also kept in newScore for that same step.
				if (repair[0].equals("Score")) {
					newScore = Integer.parseInt(repair[1]);
					Common.instance.setScore(newScore); }
				if (repair[0].equals("Current_streak")) {
					Stats.setCurrentStreak(Scores.mStats, Integer.parseInt(repair[1])); }
				// These flags match only the exact text "True", unlike drawThreeCards, and any
				// other value sets the flag false.
				if (repair[0].equals("no_Ads")) {
					Common.instance.vibrateUnlocked = "True".equals(repair[1]);
					Common.isProVersion = Common.instance.vibrateUnlocked;
					Common.instance.settingsDirty = true;
					// Ads are hidden only when the flag ends up true; a false value does not show
					// them again here.
					if (Common.isProVersion)
						Front.instance.setAdVisible2(false);
					Common.instance.showShortCustomToast("no_Ads: " + Common.instance.vibrateUnlocked); }
				if (repair[0].equals("adSetting")) {
					Common.instance.adSetting = Integer.parseInt(repair[1]);
					Common.instance.showShortCustomToast("adSetting: " + Common.instance.adSetting);
					Common.instance.settingsDirty = true; }
				if (repair[0].equals("DoLogging")) {
					Common.loggingEnabled = "True".equals(repair[1]);
					Common.instance.showShortCustomToast("DoLogging: " + Common.loggingEnabled + ".  Common.debugMode: false");
					Common.instance.settingsDirty = true; }
				if (repair[0].equals("DoAdTesting")) {
					Common.adTestingEnabled = "True".equals(repair[1]);
					Common.instance.showShortCustomToast("DoAdTesting: " + Common.adTestingEnabled);
					Common.instance.settingsDirty = true; }
				if (repair[0].equals("DoAdTestDevice")) {
					Common.adTestDevice = repair[1];
					Common.instance.showShortCustomToast("DoAdTestDevice: " + Common.adTestDevice);
					Common.instance.settingsDirty = true; }
				if (repair[0].equals("DoConsentTesting")) {
					Common.consentTesting = "True".equals(repair[1]);
					Common.instance.showShortCustomToast("DoConsentTesting: " + Common.consentTesting);
					Common.instance.settingsDirty = true; } }
			// a repaired Vegas score goes to the current draw mode
			if (newKeepScore == 2) {
				// Only when this data set keepScore to 2 is a running Vegas score written, to the
				// draw mode in effect after any change in the same data. Without a Score line it
				// becomes 0.
				if (Common.instance.drawThreeCards)
					Common.instance.vegas3Score = newScore;
				else
					Common.instance.vegas1Score = newScore;
				Common.instance.settingsDirty = true; }
		}
		catch (Exception e) {
			// Any failure, including an unreachable server or a bad number, shows the toast and
			// returns before the wrap-up, while values read before it stay in memory.
			ErrorLogger.logException(e);
			Common.instance.showShortCustomToast("It did not work...  :(");
			return;
		}
		finally {
			// Runs on every exit, including the early return for an HTML line, which skips the
			// wrap-up without any toast.
			Common.closeQuietly(reader); }
		// Wrapup for showing results and saving the data contained by the repair
		Stats.setPlayerTime(Scores.mStats, reportStats());
		Stats.setUndoLimit(Scores.mStats, SessionState.hash(Stats.getPlayerTime(Scores.mStats)));
		SessionState.clearPending = true;
		// The clear flag is set before SessionState.reset runs.
		SessionState.reset();
		updateStatsView();
		Common.instance.showShortCustomToast("Score restored");
		// saveSettings runs only after all fields and the screen have been updated.
		Common.instance.saveSettings();
	}

	/*
	 * Shows the dialog for entering a repair code.
	 */
	public final void showRepairDialog() {
		// input box for entering the repair code
		final EditText input = new EditText(this);
		// Apply passes the raw text to repairScores, which lowercases and trims it; Cancel only
		// closes the dialog.
		input.setHint("Enter code here");
		// build and show the dialog
		new AlertDialog.Builder(this)
			.setTitle("Repair score: -")
			.setView(input)
			.setPositiveButton("Apply", (d, w) -> repairScores(input.getText().toString()))
			.setNegativeButton("Cancel", (d, w) -> {})
			.show();
	}

	/*
	 * Midpoint between the first two pointers.
	 */
	public final void computeMidpoint(PointF point, MotionEvent me) {
		// Writes into the given point instead of allocating a new one. Example: (10,20) and
		// (30,60) give (20,40).
		float x = me.getX(0) + me.getX(1);
		float y = me.getY(0) + me.getY(1);
		point.set(x / 2, y / 2);
	}
}
