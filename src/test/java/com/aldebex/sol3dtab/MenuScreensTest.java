/*
 * Tests for the Scores, About and Help screens, opened by clicking Front's menu items under
 * Robolectric; they check how games are counted, saved and shown, the reset and hidden repair of
 * the scores, and what About and Help show and start. open, until, dealt and playSolution drive
 * the table the same way for each test, and MainScreenSettingsTest uses until as well.
 * Scores.mStats and Common's static flags are shared by all tests, so clearStats zeroes the
 * statistics before each test and newProcess resets the flags after it.
 */
package com.aldebex.sol3dtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldebex.sol3dtab.cards.Deck;
import com.aldebex.sol3dtab.solve.Solve;
import com.google.android.gms.games.PlayGames;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import host.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Scores, About and Help screens, opened from the main screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuScreensTest {
	@Before
	public void clearStats() {
		// Statistics are static, so each test starts from zero counts whatever the previous test
		// won or lost.
		Scores.resetScores();
		Common.instance.needsRefresh = false;
	}

	/**
	 * Static fields outlive a test within the runner, so these are put back to what a freshly
	 * started process would have.
	 */
	@After
	public void newProcess() {
		Common.customDialog = null;
		PlayGames.signedIn = false;
		Common.appInitialized = false;
	}

	/** Opens a screen from the menu as the program does and starts the activity it asked for. */
	static <T extends Activity> T open(final Front front, final int menuItem, final Class<T> cls) {
		front.findViewById(menuItem).performClick();
		// The menu click only asks for the screen; the shadow records that request, and the
		// assertion fails if the click started a different class.
		final Intent intent = shadowOf(front).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the returned screen has its views laid out and
		// can be clicked at once.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static String text(final Activity a, final int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void until(final Front front, final BooleanSupplier done) {
		// The limit is wall-clock time, 90 seconds, because the frames themselves advance the
		// game; each pass of the loop renders 20 frames before the condition is checked again.
		final long end = System.currentTimeMillis() + 90000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			FrontTest.frames(front, 20);
		}
	}

	static Front dealt() {
		final Front front = FrontTest.start();
		// A hundred frames let Front finish its start before the taps; the two taps at the centre
		// of the 800x480 screen skip the shuffle, and the wait ends once ShuffleStage is back to
		// 0.
		FrontTest.frames(front, 100);
		FrontTest.tap(front, 400, 240);
		FrontTest.tap(front, 400, 240);
		until(front, () -> Deck.self.ShuffleStage == 0);
		return front;
	}

	/** Menu Solution, Yes: the deal plays its stored solution. */
	static void playSolution(final Front front) {
		front.findViewById(R.id.miFrSolution).performClick();
		// The Yes button of the confirmation dialog lets the stored solution start playing.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
	}

	@Test
	public void winReplayAndLeftDealAreCountedShownAndKept() {
		Front front = dealt();
		PlayGames.signedIn = true;
		// Five idle seconds make timePlayedSoFar positive, so a win can record a best time.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		final long played = Common.instance.timePlayedSoFar;
		assertTrue(played > 0);
		playSolution(front);
		until(front, () -> Deck.self.WinStage > 0);
		assertEquals(1, Scores.mStats.n3Played);
		assertEquals(1, Scores.mStats.n3Won);
		// The best time equals the time read before the solution ran, so the frames the solution
		// plays in add nothing to it.
		assertEquals(played, Scores.mStats.n3BestTime);
		// signed in, a win under a minute unlocks the achievement
		assertTrue(Common.instance.ach1Min);

		// a replay takes the win back; leaving the replayed deal after moves counts a loss
		front.findViewById(R.id.bFrReplay).performClick();
		// The replay takes back the counted game, so the played count drops from 1 to 0.
		assertEquals(0, Scores.mStats.n3Played);
		playSolution(front);
		until(front, () -> Deck.self.hasUndos());
		front.findViewById(R.id.miFrNewGame).performClick();
		// tvNeutral in the New Game dialog leaves the replayed deal after its moves, which counts
		// it as one played game and zero wins.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvNeutral).performClick();
		assertEquals(1, Scores.mStats.n3Played);
		assertEquals(0, Scores.mStats.n3Won);

		// saved on pause, loaded by the next start
		front.onPause();
		// With the in-memory statistics zeroed, the values the Scores screen shows after the new
		// start can only come from what onPause saved.
		clearStats();
		front = FrontTest.start();
		final Scores scores = open(front, R.id.miFrScores, Scores.class);
		assertEquals("1", text(scores, R.id.N3_played));
		assertEquals("0%", text(scores, R.id.N3_win_percent));
		assertEquals("1", text(scores, R.id.N3_win_streak));
		assertEquals("1", text(scores, R.id.N3_lose_streak));
		// The game won and then taken back counts in the best winning streak, and the later loss
		// makes the current streak -1.
		assertEquals("-1", text(scores, R.id.N3_current_streak));
		assertEquals(Common.formatTime(played, true), text(scores, R.id.N3_best_time));
	}

	@Test
	public void resetScoresClearsThemThroughItsDialog() {
		final Front front = dealt();
		playSolution(front);
		until(front, () -> Deck.self.hasUndos());
		// Setting the count directly shows that the Scores screen reads mStats when it opens.
		Scores.mStats.n3Played = 4;
		final Scores scores = open(front, R.id.miFrScores, Scores.class);
		assertEquals("4", text(scores, R.id.N3_played));
		scores.findViewById(R.id.bScResetScores).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
		// Yes in the reset dialog finishes the Scores screen as well as clearing the scores.
		assertTrue(scores.isFinishing());
		// back on the table a new deal starts, and the deal left for it is not counted
		front.onResume();
		assertFalse(Deck.self.hasUndos());
		assertEquals(0, Scores.mStats.n3Played);
	}

	@Test
	public void hiddenRepairFetchesTheCodeFromTheScoreServer() throws Exception {
		final LocalServer server = new LocalServer();
		// The server holds 7 played and 3 won, so 3/7 = 42.86 shows as 42%, the fraction cut off
		// rather than rounded.
		server.put("/abc.score", "N1_played=7\nN1_won=3\n".getBytes());
		try {
			final Front front = FrontTest.start();
			// The ScoreServer preference points the fetch at the local server in place of the
			// default address.
			Common.instance.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
					.putString("ScoreServer", server.url()).commit();
			final Scores scores = open(front, R.id.miFrScores, Scores.class);
			// Long presses on Close and then on Reset open the code dialog; the code typed there,
			// " ABC ", matches the file /abc.score once its spaces are dropped and it is
			// lower-cased.
			scores.findViewById(R.id.bScClose).performLongClick();
			scores.findViewById(R.id.bScResetScores).performLongClick();
			final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(" ABC ");
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling the main looper lets the fetched result post back to the screen before the
			// text is read.
			ShadowLooper.idleMainLooper();
			assertEquals("7", text(scores, R.id.N1_played));
			assertEquals("42%", text(scores, R.id.N1_win_percent));
		} finally {
			// The server is stopped even when an assertion fails, so no later test finds it still
			// running.
			server.stop();
		}
	}

	@Test
	public void aboutShowsVersionLinksMailDifficultyAndCrashTest() {
		final About about = open(FrontTest.start(), R.id.miFrAbout, About.class);
		assertEquals("About  (3.6.27)", text(about, R.id.tvAbTitle));
		about.findViewById(R.id.tvAboutText2).performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(about.getString(R.string.url_playstore), intent.getDataString());
		about.findViewById(R.id.tvAbEmail).performClick();
		intent = shadowOf(about).getNextStartedActivity();
		final Intent mail = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("About Klondike  (3.6.27)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		about.findViewById(R.id.bAboutDifficulty).performClick();
		// The dialog shows the solver's mDifficulty plus 50.
		assertEquals("Difficulty of this deal: " + (Solve.self.mDifficulty + 50) + " (higher is harder)",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the first long press arms the crash test, the second crashes
		final View debug = about.findViewById(R.id.tvAbDebug);
		// performLongClick returns true when the listener consumes the press; the second press is
		// expected to throw out of the listener itself.
		assertTrue(debug.performLongClick());
		assertThrows(RuntimeException.class, debug::performLongClick);
		about.findViewById(R.id.bAbClose).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void helpShowsAndCloses() {
		final Help help = open(FrontTest.start(), R.id.miFrHelp, Help.class);
		// The help text is the help_text string resource, shown unchanged.
		assertEquals(help.getString(R.string.help_text), text(help, R.id.tvHelpText));
		help.findViewById(R.id.bHeClose).performClick();
		assertTrue(help.isFinishing());
	}
}
