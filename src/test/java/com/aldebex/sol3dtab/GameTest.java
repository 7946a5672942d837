package com.aldebex.sol3dtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aldebex.sol3dtab.cards.Deck;
import com.aldebex.sol3dtab.solve.Solve;
import com.aldebex.sol3dtab.solve.SolveElementDeck;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays whole games on the main screen: touches go through Front's table view, and the renderer
 * runs Deck.Update on the GL stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameTest {
	/**
	 * Touch points in Deck's 480x320 design space (deck on the left): the middle of each pile
	 * between the pile borders of Deck.HandleSelectionWrapper (73, 141, 209, 275, 342, 410 below,
	 * 83, 182, 253, 323, 389 on the top row, which ends at y 73).
	 */
	private static final int[] PILE_X = {0, 36, 107, 175, 242, 308, 376, 445, 41, 132, 217, 287, 355, 430};

	@After
	public void newProcess() {
		Common.appInitialized = false;
		Common.customDialog = null;
	}

	private static SharedPreferences prefs() {
		return Common.instance.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	/** Screen pixels of face-up card n (1 = lowest) of a pile; the top row and empty piles take n 0. */
	private static int[] at(final int pile, final int n) {
		int y = 40;
		if (pile <= 7) {
			final SolveElementDeck sed = Deck.self.toSED();
			y = 73 + 2 + (sed.D[pile] * 5) + (int) (Math.max(n - 1, 0) * Deck.self.getPileOffsetTouch(pile)) + 4;
		}
		return new int[] {((Common.designWidth - Common.UseWidth) / 2) + (((PILE_X[pile] * Common.UseWidth) + 479) / 480), ((y * Common.designHeight) + 319) / 320};
	}

	private static void touch(final Front front, final int action, final int pile, final int n) {
		final int[] p = at(pile, n);
		final long t = SystemClock.uptimeMillis();
		front.findViewById(R.id.glFrSurface).dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[0], p[1], 0));
	}

	/** A tap on a pile, long enough after the last one not to count as a double tap. */
	private static void tap(final Front front, final int pile, final int n) {
		SystemClock.sleep(Deck._doubleClickDelay + 1);
		final int[] p = at(pile, n);
		FrontTest.tap(front, p[0], p[1]);
	}

	/** Draws frames until the condition holds (at most a minute). */
	private static void until(final Front front, final BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean() && (System.currentTimeMillis() < end)) {
			FrontTest.frames(front, 20);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void skipShuffle(final Front front) {
		FrontTest.tap(front, 400, 240);
		FrontTest.tap(front, 400, 240);
		until(front, () -> !Deck.self.hasAnimation());
	}

	private static void assertDealt() {
		final SolveElementDeck sed = Deck.self.toSED();
		for (int pile = 1; pile <= 7; pile++) {
			assertEquals(pile - 1, sed.D[pile]);
			assertEquals(1, sed.U[pile]);
		}
		assertEquals(24, sed.D[8]);
	}

	private static String snapshot() {
		final SolveElementDeck sed = Deck.self.toSED();
		final StringBuilder sb = new StringBuilder();
		for (int pile = 1; pile < Deck.numberOfPiles; pile++) {
			sb.append(Arrays.toString(Arrays.copyOf(sed.P[pile], sed.D[pile] + sed.U[pile]))).append(sed.D[pile]);
		}
		return sb.toString();
	}

	private static int top(final int pile) {
		final SolveElementDeck sed = Deck.self.toSED();
		return sed.P[pile][sed.D[pile] + sed.U[pile] - 1];
	}

	private static boolean fits(final int card, final int onto) {
		return (Deck.self.getCard(card).getValue() == Deck.self.getCard(onto).getValue() - 1) && (Deck.self.getCard(card).getColor() != Deck.self.getCard(onto).getColor());
	}

	/** Deals until a top card fits on another, which fits on a third; returns the three piles. */
	private static int[] dealWithMoves(final Front front) {
		for (int deal = 0; deal < 100; deal++) {
			front.newGame();
			skipShuffle(front);
			for (int from = 1; from <= 7; from++) {
				for (int to = 1; to <= 7; to++) {
					for (int third = 1; third <= 7; third++) {
						if ((from != to) && (third != from) && (third != to) && fits(top(from), top(to)) && fits(top(to), top(third))) {
							return new int[] {from, to, third};
						}
					}
				}
			}
		}
		throw new AssertionError("no deal with a move");
	}

	/** Draws one card at a time until an ace tops the waste, dealing again if none comes. */
	private static void drawAnAce(final Front front) {
		for (int deal = 0; deal < 50; deal++) {
			front.newGame();
			skipShuffle(front);
			while (Deck.self.toSED().D[8] > 0) {
				tap(front, 8, 0);
				if (Deck.self.getCard(top(9)).getValue() == 0) {
					return;
				}
			}
		}
		throw new AssertionError("no ace drawn");
	}

	private static void click(final int id) {
		Common.customDialog.findViewById(id).performClick();
	}

	private static String dialogText(final int id) {
		return ((TextView) Common.customDialog.findViewById(id)).getText().toString();
	}

	/** The shuffle plays and deals, a tap skips it; winnable deals and draw one or three. */
	@Test
	public void newGameShufflesAndDeals() {
		final Front front = FrontTest.start();
		assertTrue(Deck.self.ShuffleStage > 0);
		until(front, () -> Deck.self.ShuffleStage == 0);
		assertDealt();
		assertTrue(Solve.self.hasSolution());

		Common.instance.winnableGames = false;
		Common.instance.drawThreeCards = false;
		front.findViewById(R.id.miFrNewGame).performClick();
		assertEquals(1, Deck.self.ShuffleStage);
		FrontTest.tap(front, 400, 240);
		assertEquals(7, Deck.self.ShuffleStage);
		FrontTest.tap(front, 400, 240);
		assertEquals(0, Deck.self.ShuffleStage);
		assertDealt();
		tap(front, 8, 0);
		assertEquals(1, Deck.self.toSED().U[9]);
		Common.instance.drawThreeCards = true;
		tap(front, 8, 0);
		assertEquals(4, Deck.self.toSED().U[9]);
		// a deal that is not from the solved tables has no solution to show
		front.findViewById(R.id.miFrSolution).performClick();
		assertTrue(dialogText(R.id.tvTitle).startsWith(front.getString(R.string.solve_error_title)));
	}

	/** Drag a card, then a run, onto legal piles; an illegal drop goes back; a double tap bases. */
	@Test
	public void movesByTouch() {
		final Front front = FrontTest.start();
		Common.instance.autoPlay = false;
		final int[] move = dealWithMoves(front);
		final SolveElementDeck before = Deck.self.toSED();
		final int card = top(move[0]);
		touch(front, MotionEvent.ACTION_DOWN, move[0], before.U[move[0]]);
		touch(front, MotionEvent.ACTION_MOVE, move[1], 1);
		touch(front, MotionEvent.ACTION_UP, move[1], 1);
		until(front, () -> !Deck.self.hasAnimation());
		SolveElementDeck after = Deck.self.toSED();
		assertEquals(card, top(move[1]));
		assertEquals(before.U[move[1]] + 1, after.U[move[1]]);
		// the face-down card under the moved one turns over
		assertEquals(Math.max(before.D[move[0]] - 1, 0), after.D[move[0]]);
		touch(front, MotionEvent.ACTION_DOWN, move[1], 1);
		touch(front, MotionEvent.ACTION_UP, move[2], 1);
		until(front, () -> !Deck.self.hasAnimation());
		after = Deck.self.toSED();
		assertEquals(card, top(move[2]));
		assertEquals(before.U[move[2]] + 2, after.U[move[2]]);

		// a card that does not fit goes back
		int from = 1;
		int to = 2;
		search:
		for (from = 1; from <= 7; from++) {
			for (to = 1; to <= 7; to++) {
				if ((from != to) && (after.U[from] > 0) && (after.U[to] > 0) && !fits(top(from), top(to))) {
					break search;
				}
			}
		}
		final String table = snapshot();
		touch(front, MotionEvent.ACTION_DOWN, from, after.U[from]);
		touch(front, MotionEvent.ACTION_UP, to, after.U[to]);
		until(front, () -> !Deck.self.hasAnimation());
		assertEquals(table, snapshot());
		assertFalse(Deck.self.HasSelection);

		Common.instance.drawThreeCards = false;
		drawAnAce(front);
		final int ace = top(9);
		tap(front, 9, 0);
		FrontTest.tap(front, at(9, 0)[0], at(9, 0)[1]);
		until(front, () -> !Deck.self.hasAnimation());
		assertEquals(10 + Deck.self.getCard(ace).getSuit(), Deck.self.getCard(ace).getPile());
	}

	/** A new deal starts with nothing selected, so no tap moves a card from the old selection. */
	@Test
	public void newGameClearsTheSelection() {
		final Front front = FrontTest.start();
		skipShuffle(front);
		touch(front, MotionEvent.ACTION_DOWN, 7, 1);
		assertTrue(Deck.self.HasSelection);
		front.findViewById(R.id.miFrNewGame).performClick();
		assertFalse(Deck.self.HasSelection);
	}

	/** The stock draws and redeals; Vegas draw three allows two redeals, then says so. */
	@Test
	public void stockDrawsAndRedeals() {
		final Front front = FrontTest.start();
		skipShuffle(front);
		Common.instance.autoPlay = false;
		for (int i = 0; i < 8; i++) {
			tap(front, 8, 0);
		}
		assertEquals(24, Deck.self.toSED().U[9]);
		tap(front, 8, 0);
		assertEquals(24, Deck.self.toSED().D[8]);

		Common.instance.keepScore = 2;
		front.newGame();
		skipShuffle(front);
		for (int redeal = 0; redeal < 3; redeal++) {
			for (int i = 0; i < 8; i++) {
				tap(front, 8, 0);
			}
			ShadowToast.reset();
			tap(front, 8, 0);
		}
		assertEquals(24, Deck.self.toSED().U[9]);
		assertTrue(ShadowToast.showedCustomToast(front.getText(R.string.Use_Menu_Solve_Game), R.id.toast_text));
	}

	/** Writes a saved game: suits on their bases up to the queen, the four kings on piles 1 to 4. */
	private static void saveNearlyWon(final int score) {
		final SharedPreferences.Editor e = prefs().edit();
		for (int pile = 0; pile < Deck.numberOfPiles; pile++) {
			for (int j = 0; j < Deck.cardsInDeck; j++) {
				int card = -1;
				if ((pile >= 10) && (j < 12)) {
					card = ((pile - 10) * 13) + j;
				} else if ((pile >= 1) && (pile <= 4) && (j == 0)) {
					card = ((pile - 1) * 13) + 12;
				}
				e.putInt("Pile" + pile + "," + j, card);
			}
			e.putInt("FDC" + pile, 0);
			e.putInt("FUC" + pile, pile >= 10 ? 12 : ((pile >= 1) && (pile <= 4) ? 1 : 0));
		}
		e.putBoolean("gameSaved", true).putInt("Score", score).commit();
	}

	/** Autoplay finishes the game, the win explodes the cards, Replay deals again. */
	@Test
	public void autoplayWinsAndReplays() {
		saveNearlyWon(740);
		final Front front = FrontTest.start();
		assertEquals(4, Deck.self.toSED().U[1] + Deck.self.toSED().U[2] + Deck.self.toSED().U[3] + Deck.self.toSED().U[4]);
		// a touch on the empty stock lets autoplay go on
		tap(front, 8, 0);
		until(front, () -> Deck.self.WinStage > 0);
		assertEquals(745, Common.instance.getScore());
		assertEquals("745", ((TextView) front.findViewById(R.id.tvFrScore)).getText().toString());
		assertEquals(View.VISIBLE, front.bFrNewGame.getVisibility());
		assertEquals(View.VISIBLE, front.bFrReplay.getVisibility());
		assertTrue(ShadowToast.showedToast(front.getText(R.string.explosion_message)));
		for (int i = 0; i < 10; i++) {
			FrontTest.tap(front, 400, 240);
		}
		// each burst frees its texture once its pieces are gone: only the highlight's stays
		final FrontTest.LiveTextures gl = new FrontTest.LiveTextures();
		final long end = System.currentTimeMillis() + 60000;
		while (!Deck.self.cardsAllBlown()) {
			assertTrue(System.currentTimeMillis() < end);
			FrontTest.frames(front, gl, 20);
		}
		assertEquals(gl.live.toString(), 1, gl.live.size());
		front.bFrReplay.performClick();
		assertEquals(0, Deck.self.WinStage);
		assertEquals(View.GONE, front.bFrNewGame.getVisibility());
		assertDealt();
	}

	/** Vegas pays 52 a deal and 5 a card on a base; no scoring hides the box; the timer. */
	@Test
	public void scoresVegasAndNone() {
		prefs().edit().putInt("keepScore", 2).putBoolean("drawThreeCards", false).commit();
		final Front front = FrontTest.start();
		final TextView box = front.findViewById(R.id.tvFrScore);
		assertEquals(-52, Common.instance.getScore());
		drawAnAce(front);
		final int dealt = Common.instance.getScore();
		tap(front, 9, 0);
		FrontTest.tap(front, at(9, 0)[0], at(9, 0)[1]);
		assertEquals(dealt + 5, Common.instance.getScore());
		assertEquals("$" + (dealt + 5), box.getText().toString());

		Common.instance.keepScore = 0;
		front.newGame();
		assertEquals(View.GONE, box.getVisibility());
		Common.instance.timerEnabled = true;
		FrontTest.controller.pause().resume();
		skipShuffle(front);
		assertEquals(View.VISIBLE, box.getVisibility());
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("  3", box.getText().toString());
	}

	/** Undo and redo one move, then all moves. */
	@Test
	public void undoesAndRedoes() {
		final Front front = FrontTest.start();
		skipShuffle(front);
		Common.instance.autoPlay = false;
		final String dealt = snapshot();
		for (int i = 0; i < 3; i++) {
			tap(front, 8, 0);
		}
		final String played = snapshot();
		front.findViewById(R.id.bFrUndo).performClick();
		assertEquals(6, Deck.self.toSED().U[9]);
		front.findViewById(R.id.bFrRedo).performClick();
		assertEquals(played, snapshot());
		front.findViewById(R.id.bFrUndo).performLongClick();
		until(front, () -> !Deck.self.hasUndos() && (Deck.self.mAutoplaySolution == 0));
		assertEquals(dealt, snapshot());
		front.findViewById(R.id.bFrRedo).performLongClick();
		until(front, () -> played.equals(snapshot()) && (Deck.self.mAutoplaySolution == 0));
	}

	/** The solution question plays the stored solution to a win (Yes) or deals anew. */
	@Test
	public void solutionPlaysToAWin() {
		final Front front = FrontTest.start();
		skipShuffle(front);
		tap(front, 8, 0);
		front.findViewById(R.id.miFrSolution).performClick();
		assertTrue(Common.customDialog.isShowing());
		click(R.id.tvYes);
		until(front, () -> Deck.self.WinStage > 0);
		front.bFrNewGame.performClick();
		assertEquals(1, Deck.self.ShuffleStage);
		assertEquals(View.GONE, front.bFrReplay.getVisibility());
		skipShuffle(front);

		// New game on a deal in play asks the same question; No also stops it being asked again
		for (final int button : new int[] {R.id.tvNeutral, R.id.tvNo, 0}) {
			tap(front, 8, 0);
			front.findViewById(R.id.miFrNewGame).performClick();
			if (button != 0) {
				assertEquals(0, Deck.self.ShuffleStage);
				click(button);
			}
			assertEquals(1, Deck.self.ShuffleStage);
			skipShuffle(front);
		}
		assertTrue(Common.instance.skipWinnableQuestion);
	}

	/** The solution question asks whether to show the solution. */
	@Test
	public void solutionQuestionAsks() {
		final Front front = FrontTest.start();
		front.findViewById(R.id.miFrSolution).performClick();
		assertEquals(front.getString(R.string.front_Solution_Ask), dialogText(R.id.message));
	}

	/** The solution's win ends the playback: the screen may sleep, and the won game is saved. */
	@Test
	public void solutionWinIsSaved() {
		final Front front = FrontTest.start();
		skipShuffle(front);
		front.findViewById(R.id.miFrSolution).performClick();
		click(R.id.tvYes);
		until(front, () -> Deck.self.WinStage > 0);
		assertFalse(front.findViewById(R.id.glFrSurface).getKeepScreenOn());
		FrontTest.controller.pause().stop().destroy();
		FrontTest.start();
		final SolveElementDeck sed = Deck.self.toSED();
		assertEquals(Deck.cardsInDeck, sed.U[10] + sed.U[11] + sed.U[12] + sed.U[13]);
	}

	/** The solution puts each suit on the base the suit order gives it now, not at the deal. */
	@Test
	public void solutionFollowsTheSuitOrder() {
		final Front front = FrontTest.start();
		skipShuffle(front);
		System.arraycopy(new int[] {3, 1, 0, 2}, 0, Common.instance.baseOrder, 0, 4);
		front.findViewById(R.id.miFrSolution).performClick();
		click(R.id.tvYes);
		until(front, () -> Deck.self.WinStage > 0);
		for (int i = 0; i < 4; i++) {
			assertEquals(Common.instance.baseOrder[i], Deck.self.getCard(top(10 + i)).getSuit());
		}
	}

	/** Leaving and starting again restores table, undo history and solution; damage redeals. */
	@Test
	public void savesAndRestores() {
		Front front = FrontTest.start();
		skipShuffle(front);
		Common.instance.autoPlay = false;
		tap(front, 8, 0);
		tap(front, 8, 0);
		final String played = snapshot();
		final int solution = Solve.self.GetSolution().size();
		FrontTest.controller.pause().stop().destroy();

		front = FrontTest.start();
		assertEquals(played, snapshot());
		assertEquals(solution, Solve.self.GetSolution().size());
		front.findViewById(R.id.bFrUndo).performClick();
		assertEquals(3, Deck.self.toSED().U[9]);
		FrontTest.controller.pause().stop().destroy();

		// two cards on one place: the save is damaged
		prefs().edit().putInt("Pile1,0", prefs().getInt("Pile2,1", 0)).commit();
		front = FrontTest.start();
		FrontTest.frames(front, 100);
		assertEquals(0, Deck.self.ShuffleStage);
		assertDealt();
		FrontTest.controller.pause().stop().destroy();

		// a card that does not exist: a new deal
		prefs().edit().putInt("Pile1,0", 99).commit();
		FrontTest.start();
		assertEquals(1, Deck.self.ShuffleStage);
	}

	/** Settings load and save, sounds as set, the welcome dialog and the rate dialog. */
	@Test
	public void settingsSoundsAndDialogs() {
		prefs().edit().putBoolean("playShuffle", false).putLong("absoluteTime", 1200000 - 1000).commit();
		final Front front = FrontTest.launch();
		assertFalse(Common.instance.playShuffleEnabled);
		assertEquals(front.getString(R.string.Welcome_to), dialogText(R.id.tvTitle));
		FrontTest.frames(front, 200);
		assertEquals(1, Deck.self.ShuffleStage);
		click(R.id.tvYes);
		until(front, () -> Deck.self.ShuffleStage == 0);
		final ShadowSoundPool sounds = shadowOf(Common.instance.soundPool);
		assertTrue(sounds.wasResourcePlayed(R.raw.deal));
		assertFalse(sounds.wasResourcePlayed(R.raw.shuffle));
		sounds.clearPlayed();
		Common.instance.soundEnabled = false;
		front.findViewById(R.id.miFrNewGame).performClick();
		skipShuffle(front);
		assertFalse(sounds.wasResourcePlayed(R.raw.deal));
		Common.instance.soundEnabled = true;

		Common.instance.autoPlay = false;
		SystemClock.sleep(2000);
		FrontTest.controller.pause();
		assertFalse(prefs().getBoolean("autoPlay", true));
		assertEquals("3.6.27", prefs().getString("upgradeMessageShown", ""));
		FrontTest.controller.resume();
		assertEquals("Your thoughts?", dialogText(R.id.tvTitle));
	}
}
