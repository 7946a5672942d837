/*
 * Starts the main screen once, then plays 25 new games in each of four settings combinations with
 * winnable games turned on. For each deal it checks that Solve found a solution and replays that
 * solution's moves through Deck.MoveCards onto a SolveElementDeck snapshot until U[10] to U[13]
 * add up to a full deck. The @After hook resets the static Common flags so the next test does not
 * inherit them.
 */
package com.aldebex.sol3dtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldebex.sol3dtab.cards.Deck;
import com.aldebex.sol3dtab.cards.Move;
import com.aldebex.sol3dtab.cards.Moves;
import com.aldebex.sol3dtab.solve.Solve;
import com.aldebex.sol3dtab.solve.SolveElementDeck;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Random;

/**
 * Winnable deals from each solved-deal file, as a new game picks them and Solve resolves them,
 * replayed through Deck.MoveCards until every card is on a foundation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SolvedDealsTest {
	@After
	public void newProcess() {
		Common.customDialog = null;
		Common.appInitialized = false;
	}

	@Test
	public void everyFileHoldsWinningSolutions() {
		final Front front = FrontTest.start();
		// A fixed seed makes every run deal the same 100 games.
		Common.instance.random = new Random(3);
		Common.instance.winnableGames = true;
		// Bit 0 of file picks draw three and bit 1 picks keepScore 2; file 2, for example, plays
		// draw one with keepScore 2.
		for (int file = 0; file < 4; file++) {
			Common.instance.drawThreeCards = (file & 1) != 0;
			Common.instance.keepScore = (file & 2) != 0 ? 2 : 1;
			for (int deal = 0; deal < 25; deal++) {
				front.newGame();
				assertTrue(Solve.self.hasSolution());
				final SolveElementDeck table = Deck.self.toSED();
				final Moves solution = Solve.self.GetSolution();
				Move move;
				// Redo hands back the solution's moves in turn and null once none are left.
				while ((move = solution.Redo()) != null) {
					Deck.self.MoveCards(table, move.fromPile, move.toPile, move.numberOfCards, move.flipTheFromPile, false, false, move.score, true);
				}
				// The message names the file and deal whose replay left cards off the four counted
				// piles.
				assertEquals("file " + file + " deal " + deal, Deck.cardsInDeck, table.U[10] + table.U[11] + table.U[12] + table.U[13]);
			}
		}
	}
}
