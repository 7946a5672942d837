/*
 * Records a card game's moves as an undo/redo list with a cursor, and applies scoring, hints and
 * sounds as moves are made, undone or redone. position indexes the last applied entry, or is -1
 * before any. Entries after it form the redo tail, which addMove reuses when the same move is
 * repeated and truncates otherwise. loadUndo rebuilds the list by replaying stored moves through
 * addMove with restoring set, then puts back the stored position; saveUndo persists the list, the
 * redeal count and the position. Every method holds one static lock, and Java's reentrant monitors
 * let these methods call each other while holding it.
 */
package unnamed;

import android.database.Cursor;

import com.aldebex.sol3dtab.Common;
import com.aldebex.sol3dtab.R;
import com.aldebex.sol3dtab.Scores;

import java.util.ArrayList;

public class MoveHistory {
	/**
	 * Static, so all instances and their clones serialize on one monitor.
	 */
	public static final Object lock = new Object();
	public final ArrayList history = new ArrayList();

	/**
	 * While true, addMove only records entries, applyScoring does nothing, and undo leaves the
	 * displayed score and the game's redeal count alone.
	 */
	public boolean restoring;
	public UndoEntry current;
	/**
	 * Index of the last applied entry, -1 at the start; undo, redo and addMove each move it by
	 * one.
	 */
	public int position;
	public int redealCount;

	// Set by a redeal from pile 9 to pile 8; a second redeal in a row shows a hint
	public boolean redealPending;

	/**
	 * Cleared when addMove departs from the recorded tail; peekRedo returns nothing while this is
	 * false.
	 */
	public boolean canRedo;

	public MoveHistory() {

		this.current = null;
		this.restoring = false;
		this.position = -1;
		this.redealCount = 0;
		this.redealPending = false;
		this.canRedo = false;
	}

	/**
	 * The redealCount parameter shadows the field: the parameter is stored in the entry, while
	 * this.redealCount is the running counter.
	 */
	public void addMove(int fromPileID, int toPileID, int numberOfCards, boolean flipLast,
			int redealCount, int score) {
		synchronized (lock) {

			if ((fromPileID == 9)
					&& (toPileID == 8)) {
				// The counter is raised before applyScoring runs, so scoring already sees this
				// redeal.
				this.redealCount++;
			}

			position++;

			if (history.size() > position) {
				current = (UndoEntry) history.get(position);
			}

			// Reuse the recorded entry when the same move is made again, otherwise drop the redo tail
			if ((history.size() <= position) ||

					(((UndoEntry) history.get(position)).from != fromPileID)
					|| (((UndoEntry) history.get(position)).to != toPileID)
					|| (((UndoEntry) history.get(position)).numCards != numberOfCards)) {
				// Example: with entries A, B, C and position 0, repeating B reuses it and keeps C
				// for redo, while any other move removes B and C and appends the new entry at
				// index 1.
				canRedo = false;

				current = new UndoEntry();
				current.from = fromPileID;
				current.to = toPileID;
				current.numCards = numberOfCards;
				current.flip = flipLast;
				current.redealCount = redealCount;
				current.score = score;

				// Only the first entry seeds newScore from the score passed in.
				if (history.isEmpty())
					current.newScore = score;

				while (history.size() > position) {
					history.remove(history.size() - 1);
				}

				history.add(current);

			}

			// Skipped during replay, so stored moves do not score, show hints, play sounds or
			// refresh.
			if (!restoring) {
				applyScoring(current);

				// A second pile 9 to pile 8 move in a row shows a toast whose text depends on
				// winnableGames; the first one only sets redealPending.
				if ((current.from == 9) && (current.to == 8)) {
					if (redealPending) {
						if (Common.instance.winnableGames) {
							Common.instance.showShortCustomToast(Common.instance.getText(R.string.Use_Menu_Solve_Game));
						} else {
							Common.instance.showShortCustomToast(Common.instance.getText(R.string.Use_Menu_New_Game));
						}
					} else {
						redealPending = true;
					}
				} else {
					// The flag survives only a pile 8 to pile 9 move; any other move clears it.
					redealPending = (redealPending && (current.from == 8) && (current.to == 9));
				}

				if ((current.from < 10) && (current.to >= 10) && (current.to <= 13)) {
					// Check for incorrect move
					if (!Game.instance.isMoveAllowed(null, true, false)) {
						Common.instance.playSound(Common.SOUND_BASE);
					}
				}

				Game.instance.refresh();
			}

		}
	}

	public void reset() {
		synchronized (lock) {
			history.clear();

			this.current = null;
			this.redealCount = 0;
			this.redealPending = false;

			this.position = -1;
			canRedo = false;

		}
	}

	/**
	 * At position -1 this reads the first entry's newScore, which holds the starting score. An
	 * empty history or an out-of-range position gives 0.
	 */
	public int getScore() {
		synchronized (lock) {
			int index = position;
			if (index == -1) {
				index++;
			}

			if (index < history.size()) {
				return ((UndoEntry) history.get(index)).newScore;
			}

			return 0;
		}
	}

	/**
	 * Returns the next entry without moving the cursor. It returns null at the end or when canRedo
	 * is false, and any throwable raised by the lookup also yields null.
	 */
	public UndoEntry peekRedo() {
		synchronized (lock) {
			if (history.isEmpty())
				return null;

			if ((position >= (history.size() - 1)) || !canRedo)
				return null;

			try {
				return ((UndoEntry) history.get(this.position + 1));
			} catch (Exception e) {

			} catch (Error e) {

			}

			return null;
		}
	}

	public void loadUndo(String sessionID) {
		synchronized (lock) {

			// restoring is set before reset and replay, so each addMove only records.
			setRestoring(true);
			reset();

			// Captured after reset, so pos is -1, and an early return or an exception leaves the
			// cursor at the start.
			int pos = this.position;
			Cursor rs = null;

			try {
				rs = GameDatabase.instance.queryUndo(sessionID);

				if ((rs.moveToFirst()) && (rs.getCount() > 0)) {
					int moveCount = GameDatabase.getInt(rs, "UndoCount");

					if (moveCount > 0) {
						int[] undoFrom = GameDatabase.getIntArray(rs, "UndoFrom");
						int[] undoTo = GameDatabase.getIntArray(rs, "UndoTo");
						int[] undoNumCards = GameDatabase.getIntArray(rs, "UndoNumCards");
						int[] undoFlip = GameDatabase.getIntArray(rs, "UndoFlip");
						int[] undoRedealCount = GameDatabase.getIntArray(rs, "OffsetPile9");
						int[] undoScore = GameDatabase.getIntArray(rs, "UndoScore");
						// Optional column
						int[] undoNewScore = GameDatabase.getIntArray(rs, "NewScore");

						// Each required column must exist and hold exactly UndoCount values.
						// Otherwise the load stops with an empty history, and finally still runs.
						if (undoFrom == null || moveCount != undoFrom.length) {
							return;
						}

						if (undoTo == null || moveCount != undoTo.length) {
							return;
						}

						if (undoNumCards == null || moveCount != undoNumCards.length) {
							return;
						}

						if (undoFlip == null || moveCount != undoFlip.length) {
							return;
						}

						if (undoRedealCount == null || moveCount != undoRedealCount.length) {
							return;
						}

						if (undoScore == null || moveCount != undoScore.length) {
							return;
						}

						for (int i = 0; i < moveCount; i++) {
							boolean flip = (undoFlip[i] == 1);
							addMove(undoFrom[i], undoTo[i], undoNumCards[i], flip, undoRedealCount[i], undoScore[i]);

							// NewScore is applied only when its length matches UndoCount.
							if (undoNewScore != null && (moveCount == undoNewScore.length)) {
								((UndoEntry) history.get(history.size() - 1)).newScore = undoNewScore[i];
							}
						}

						// The stored count replaces the one the replay accumulated.
						redealCount = GameDatabase.getInt(rs, "UndoRedealCount");

						// The stored pointer may sit before the last entry, which keeps the later
						// entries available for redo.
						pos = GameDatabase.getInt(rs, "UndoPointer");
					}
				}
			} catch (Exception | Error ex) {
				ErrorLogger.log("Moves", "LoadUndo()", ex);
			} finally {
				if (rs != null) {
					rs.close();
				}

				// Runs on success, early return and failure alike.
				setRestoring(false);

				redealPending = false;
				this.position = pos;
			}

		}
	}

	public UndoEntry redo() {
		synchronized (lock) {

			if (!isAtEnd()) {
				position++;

				UndoEntry result = (UndoEntry) history.get(position);

				// Here any entry whose target is pile 8 raises the counter.
				if (result.to == 8) {
					redealCount++;
				}

				// When this returns true, null comes back with the cursor and the counter already
				// advanced.
				if (Scores.handleKeyShortcut(result.score)) {
					return null;
				}

				Common.instance.setScore(result.score);
				applyScoring(result);
				Game.instance.refresh();

				return result;
			}

			return null;
		}
	}

	public void saveUndo(String sessionID) {
		synchronized (lock) {
			GameDatabase.instance.saveUndo(sessionID, history, redealCount, position);
		}
	}

	public void setRestoring(boolean restoring) {
		synchronized (lock) {
			this.restoring = restoring;
		}
	}

	/**
	 * Puts the cursor before the first entry and zeroes the redeal counter. Unless keepScore is 2,
	 * the first entry's stored score and the displayed score become 0; with mode 2 the stored
	 * score is shown unchanged.
	 */
	public void resetToStart() {
		synchronized (lock) {
			if (!history.isEmpty()) {
				position = -1;
				current = ((UndoEntry) history.get(0));
				this.redealCount = 0;

				if (Common.instance.keepScore != 2) {
					current.score = 0;
				}

				Common.instance.setScore(current.score);
			} else {
				if (Common.instance.keepScore != 2) {
					Common.instance.setScore(0);
				}
			}
		}
	}

	public UndoEntry undo() {
		synchronized (lock) {

			// A position past the end is reset to the start
			if (position >= history.size() && !history.isEmpty()) {
				position = -1;
			}

			if (position >= 0) {

				if (!history.isEmpty()) {

					int size = history.size();
					current = ((UndoEntry) history.get(position));

					if (!restoring) {
						// Checked before the cursor moves, so a null return here leaves the
						// history as it was.
						if (Scores.handleKeyShortcut(current.score)) {
							return null;
						}
					}

					position--;

					if ((current.from == 9) && (current.to == 8)) {
						if (redealCount > 0) {
							redealCount--;
						}
					}

					if (!restoring) {
						Common.instance.setScore(current.score);
					}

					if ((current.from == 9) && (current.to == 8)) {
						redealPending = false;
					}

					if (!restoring) {
						Game.instance.redealCount = current.redealCount;

						// Undoing the first entry hands over to resetToStart, which applies the
						// starting score for the scoring mode.
						if (position < 0) {
							resetToStart();
						}
					}

					// Refresh runs even while restoring, unlike in addMove.
					Game.instance.refresh();

					return current;
				}
			}

			return null;
		}
	}

	/**
	 * With position at -1 or past the end, nothing is recorded.
	 */
	public void setScore(int score) {
		synchronized (lock) {
			if ((position > -1) && (position < history.size())) {
				((UndoEntry) history.get(position)).newScore = score;
			}
		}
	}

	public boolean isAtStart() {
		synchronized (lock) {
			return (position < 0);
		}
	}

	/**
	 * An empty history at position -1 counts as the end, since -1 >= 0 - 1.
	 */
	public boolean isAtEnd() {
		synchronized (lock) {
			return (position >= (history.size() - 1));
		}
	}

	/**
	 * keepScore values 1 and 2 select two point tables, and any other value scores nothing.
	 */
	public final void applyScoring(UndoEntry entry) {
		synchronized (lock) {

			if (restoring)
				return;

			int keepScore = Common.instance.keepScore;

			if (keepScore == 1) {

				if ((entry.from == 9)
						&& (entry.to == 8)) {
					// Without drawThreeCards, each redeal costs 100. With it, a redeal costs 20
					// only once the counter exceeds 4; because addMove raises the counter first,
					// that is from the fifth redeal on.
					if (!Common.instance.drawThreeCards) {
						Common.instance.addToScore(-100);
					} else {
						if (redealCount > 4) {
							Common.instance.addToScore(-20);
						}
					}
				}

				// Example: a move from pile 3 to pile 11 that flips a card gains 10 + 5 = 15, and
				// moving pile 11 back to pile 3 loses 15.
				if ((entry.from >= 10)
						&& (entry.from <= 13)
						&& (entry.to >= 1)
						&& (entry.to <= 7)) {
					Common.instance.addToScore(-15);
				}

				if ((entry.from == 9)
						&& (entry.to >= 1)
						&& (entry.to <= 7)) {
					Common.instance.addToScore(5);
				}

				if ((entry.from == 9)
						&& (entry.to >= 10)
						&& (entry.to <= 13)) {
					Common.instance.addToScore(10);
				}

				if ((entry.from >= 1)
						&& (entry.from <= 7)
						&& (entry.to >= 10)
						&& (entry.to <= 13)) {
					Common.instance.addToScore(10);
				}

				if (entry.flip) {
					Common.instance.addToScore(5);
				}

				if (Common.instance.getScore() < 0) {
					Common.instance.resetScore();
				}

			}

			// In mode 2, a move onto piles 10 to 13 from a pile below 10 gains 5, and a move from
			// those piles to piles 1 to 7 loses 5.
			if (Common.instance.keepScore == 2) {
				if ((entry.to >= 10)
						&& (entry.to <= 13)
						&& (entry.from < 10)) {
					Common.instance.addToScore(5);
				}

				if ((entry.from >= 10)
						&& (entry.from <= 13)
						&& (entry.to >= 1)
						&& (entry.to <= 7)
				) {
					Common.instance.addToScore(-5);
				}
			}
		}

	}

	/**
	 * Allowed unless keepScore is 2 and timeTime is not positive; in that case only with
	 * drawThreeCards and fewer than two redeals.
	 */
	public boolean isUndoAllowed(int timeTime) {
		synchronized (lock) {

			if (Common.instance.keepScore != 2 || timeTime > 0) {
				return true;
			}

			if (Common.instance.drawThreeCards) {
				return redealCount < 2;
			}

			return false;
		}

	}

	@Override
	public MoveHistory clone() {
		synchronized (lock) {

			MoveHistory result = new MoveHistory();

			for (int i = 0; i < this.history.size(); i++) {
				result.history.add(((UndoEntry) history.get(i)).clone());
			}

			// Entries are cloned one by one, but current is copied as the same reference rather
			// than pointing into the new list.
			result.current = current;
			result.position = position;
			result.restoring = restoring;
			result.redealCount = redealCount;
			result.redealPending = redealPending;
			result.canRedo = canRedo;

			return result;
		}
	}

	public int getPosition() {
		synchronized (lock) {
			return position;
		}
	}

	public int getHistorySize() {
		synchronized (lock) {
			return history.size();
		}
	}
}
