/*
 * Loads a pre-solved deal from the solutions database and decodes its card order, move list and
 * difficulty. It also keeps a rolling record of the last 350 game numbers dealt. resolveSolution
 * replays the decoded moves on a copy of the deck through the game, recording each move and its
 * score into the move history, and then rewinds that history. buildDeck fills the move list that
 * resolveSolution reads, so it has to run first. loadPlayed restores the played record, difficulty
 * and payment flag on a background thread, and saveSolution writes them back.
 */
package unnamed;

import android.database.Cursor;

import com.aldebex.sol3dtab.Common;
import com.aldebex.sol3dtab.Scores;

import java.util.ArrayList;
import java.util.Arrays;

public class SolitaireSolver {
   /**
    * getInstance sets this with double-checked locking; volatile makes other threads see the fully
    * built object.
    */
   public static volatile SolitaireSolver instance;
   public final int moveLimit = 2800;
   /**
    * Recently dealt game numbers, oldest first, with -1 marking an empty slot; buildDeck shifts
    * the array left and appends the new number at index 349.
    */
   public final int[] played = new int[350];
   public final int playedSize = 350;
   public int difficulty;
   /**
    * Placements decoded by buildDeck and replayed in order by resolveSolution.
    */
   public ArrayList moves;
   public MoveHistory solverState;
   public boolean paidForSolution;

   public SolitaireSolver() {
      this.difficulty = 0;
      this.paidForSolution = false;
      this.moves = new ArrayList();
      this.solverState = new MoveHistory();
      this.clearPlayed();
   }

   /**
    * Creates the shared object on the first call only; callers then read it from instance.
    */
   public static void getInstance() {
      if (instance == null) {
         synchronized(SolitaireSolver.class) {
            if (instance == null) {
               instance = new SolitaireSolver();
            }
         }
      }
   }

   /**
    * Fills cards with 52 values from a stored solution and replaces moves with its decoded list.
    * Returns false when ten load attempts give no solution or decoding throws; the played record
    * changes only on success.
    */
   public boolean buildDeck(int[] cards) {
      this.moves = new ArrayList();
      int maxFoundationCards = 0;
      int discards = 4;
      // Picks the limits sent to the loader. Level 3, for example, sends 12 and 28. Level 1 sends
      // 0 and 4, or 0 and 0 when fewer than 40 games are counted, scoring mode is 1 and three
      // cards are drawn. Unknown levels send 0 and 50.
      switch(Common.instance.difficulty) {
      case 1:
         if (Scores.stats.count < 40 && Common.instance.keepScore == 1 && Common.instance.drawThreeCards) {
            maxFoundationCards = 0;
            discards = 0;
         }
         break;
      case 2:
         maxFoundationCards = 5;
         discards = 11;
         break;
      case 3:
         maxFoundationCards = 12;
         discards = 28;
         break;
      case 4:
         maxFoundationCards = 29;
         discards = 50;
         break;
      default:
         discards = 50;
      }

      byte[] tf = null;
      int gameNumber = -1;
      // The loader writes the chosen game number into the first slot.
      int[] request = new int[]{0, maxFoundationCards, discards};

      // Stops early once the first byte is nonzero and the loader returned a game number of 0 or
      // more.
      for(int i = 0; i < 10; ++i) {
         tf = SolutionsDatabase.loadSolution(request);
         gameNumber = request[0];
         ErrorLogger.log(gameNumber, new Object[]{maxFoundationCards, discards, tf[0]});
         if (tf[0] != 0 && gameNumber > -1) {
            break;
         }
      }

      if (tf[0] != 0 && gameNumber != -1) {
         try {
            // Bytes 0-51 hold the deal, 52-190 the moves, 191 the difficulty.
            for(int i = 0; i < 52; ++i) {
               // Masking with 255 turns the signed byte into 0 to 255.
               cards[i] = tf[i] & 255;
            }

            // Each move byte encodes column = value % 14 and row = value / 14; a zero column ends the list.
            for(int i = 52; i < 191; ++i) {
               // For example, byte 37 gives column 9 and row 2, while bytes 0, 14 and 28 each end
               // the list.
               int tr = tf[i] & 255;
               int tt = tr % 14;
               int ts = tr / 14;
               if (tt == 0) {
                  break;
               }

               this.moves.add(new SolitaireSolver.Placement(tt, ts));
            }

            this.difficulty = tf[191] & 255;
            ErrorLogger.log("Game: " + gameNumber + ". Difficulty: " + this.difficulty);
         } catch (Exception e) {
            ErrorLogger.logException("localBuildDeck Exception", e);
            return false;
         }

         // Drops the oldest entry so the new game number lands in the last slot; with [..., 5, 9],
         // dealing game 12 gives [..., 5, 9, 12].
         for(int i = 0; i < 349; ++i) {
            this.played[i] = this.played[i + 1];
         }

         this.played[349] = gameNumber;
         return true;
      } else {
         ErrorLogger.log("Solution_fail");
         return false;
      }
   }

   /**
    * playedKeys skips these -1 slots.
    */
   public void clearPlayed() {
      Arrays.fill(this.played, -1);
   }

   public MoveHistory copySolverState() {
      return this.solverState.clone();
   }

   /**
    * Returns at once while the read runs on a new thread, so the fields may still hold their old
    * values right after this call.
    */
   public void loadPlayed() {
      new Thread(() -> {
         if (this.solverState == null) {
            this.solverState = new MoveHistory();
         }

         Cursor cursor = null;
         try {
            cursor = GameDatabase.instance.querySolveState();
            // With no stored row, difficulty, payment flag and played keep their current values.
            if (cursor.getCount() > 0) {
               this.difficulty = GameDatabase.getInt(cursor, "SolveDifficulty");
               this.paidForSolution = GameDatabase.getBoolean(cursor, "SolvePaidForSolution");
               int[] saved = GameDatabase.getIntArray(cursor, "Played");
               // Copies up to 350 saved numbers; any slot beyond the saved array, or every slot
               // when nothing was saved, becomes -1.
               for(int i = 0; i < 350; ++i) {
                  if (saved != null && i < saved.length) {
                     this.played[i] = saved[i];
                  } else {
                     this.played[i] = -1;
                  }
               }
            }

            cursor.close();
            // Nulling the cursor after closing keeps the finally block from closing it a second
            // time.
            cursor = null;
         } catch (Exception | Error e) {
            ErrorLogger.logException("Solve", e.getMessage());
         } finally {
            if (cursor != null) {
               try {
                  cursor.close();
               } catch (Exception | Error ignored) {
               }
            }
         }

         // The undo history is loaded even when the database read failed.
         this.solverState.loadUndo("solve");
      }).start();
   }

   /**
    * Builds one key per recorded game in oldest-first order; for example, prefix "g" with a record
    * ending in 17 and 42 ends the array with "g17" and "g42". With no games recorded, the result
    * is an empty array.
    */
   public String[] playedKeys(String prefix) {
      ArrayList<String> l = new ArrayList();

      for(int i = 0; i < this.playedSize; ++i) {
         if (this.played[i] > -1) {
            l.add(prefix + this.played[i]);
         }
      }

      return (String[])l.toArray(new String[0]);
   }

   /**
    * Replays moves on a clone of snapshot. Returns false when a source tableau column has no
    * cards, a card has no piece, or anything throws.
    */
   public boolean resolveSolution(DeckSnapshot snapshot) {
      try {
         DeckSnapshot solutionDeck = snapshot.clone();
         this.solverState.setRestoring(true);
         this.solverState.reset();
         int pendingStockDraw = 0;
         int drawLoops = 0;
         // Scoring mode 2 continues from the current score, and every other mode starts at 0.
         int score = Common.instance.keepScore == 2 ? Common.instance.getScore() : 0;
         int[] suitOrder = new int[4];

         // With sorted bases, suitOrder[i] becomes the slot j whose baseOrder holds i; baseOrder
         // {2,0,3,1} gives suitOrder {1,3,0,2}.
         for(int i = 0; i < 4; ++i) {
            suitOrder[i] = i;
            if (Common.instance.sortBases) {
               for(int j = 0; j < 4; ++j) {
                  if (Common.instance.baseOrder[j] == i) {
                     suitOrder[i] = j;
                  }
               }
            }
         }

         // Replay every move on a copy of the deck to record it, then rewind the history.
         for(int i = 0; i < this.moves.size(); ++i) {
            int r1 = ((Placement)this.moves.get(i)).column;
            int r2 = ((Placement)this.moves.get(i)).row;
            // Pile indices 10 to 13 are remapped through suitOrder, so with the order above, 11
            // becomes 13.
            if (Common.instance.sortBases) {
               if (r1 >= 10 && r1 <= 13) {
                  r1 -= 10;
                  r1 = suitOrder[r1] + 10;
               }

               if (r2 >= 10 && r2 <= 13) {
                  r2 -= 10;
                  r2 = suitOrder[r2] + 10;
               }
            }

            int scoreBeforeMove = score;
            int numCards = 1;
            int stockDraw = 0;
            // Pile 8 draws three or one cards, capped by starts[8]; drawing three with two left
            // draws two.
            if (r1 == 8) {
               numCards = Common.instance.drawThreeCards ? 3 : 1;
               if (numCards > solutionDeck.starts[8]) {
                  numCards = solutionDeck.starts[8];
               }

               stockDraw = numCards > 0 ? numCards : 0;
            }

            if (r1 == 9) {
               // Moving pile 9 onto 8 moves all its cards. In scoring mode 1 this costs 100 per
               // pass when drawing one, or 20 per pass after the fourth when drawing three.
               if (r2 == 8) {
                  numCards = solutionDeck.lengths[9];
                  drawLoops += 1;
                  if (Common.instance.keepScore == 1) {
                     if (Common.instance.drawThreeCards) {
                        if (drawLoops > 4) {
                           score -= 20;
                        }
                     } else {
                        score -= 100;
                     }
                  }
               }

               if (r2 >= 1 && r2 <= 7 && Common.instance.keepScore == 1) {
                  score += 5;
               }
            }

            boolean flipOver = false;
            // Between tableau piles, the card count is the level difference of the two top cards;
            // a source top at level 1 onto a target top at level 3 moves 2 cards. An empty target
            // takes the whole run. Moves to other piles keep a count of 1.
            if (r1 >= 1 && r1 <= 7) {
               if (r2 >= 1 && r2 <= 7) {
                  if (solutionDeck.starts[r1] + solutionDeck.lengths[r1] - 1 < 0) {
                     return false;
                  }

                  int cardAt = solutionDeck.cards[r1][solutionDeck.starts[r1] + solutionDeck.lengths[r1] - 1];
                  if (solutionDeck.starts[r2] + solutionDeck.lengths[r2] > 0) {
                     int cardBelow = solutionDeck.cards[r2][solutionDeck.starts[r2] + solutionDeck.lengths[r2] - 1];
                     Piece p1 = Game.instance.getPiece(cardAt);
                     if (p1 == null) {
                        return false;
                     }

                     int atLev = p1.getLevel();
                     Piece p2 = Game.instance.getPiece(cardBelow);
                     if (p2 == null) {
                        return false;
                     }

                     int belowLev = p2.getLevel();
                     numCards = belowLev - atLev;
                  } else {
                     numCards = solutionDeck.lengths[r1];
                  }
               }

               // A flip happens when the whole run leaves and cards remain below it, since starts
               // is above 0.
               flipOver = numCards == solutionDeck.lengths[r1] && solutionDeck.starts[r1] > 0;
               if (Common.instance.keepScore == 1 && flipOver) {
                  score += 5;
               }
            }

            // Taking a card off a base costs 15 in mode 1 or 5 in mode 2, and placing a card on
            // one earns 10 or 5.
            if (r1 >= 10 && r1 <= 13) {
               if (Common.instance.keepScore == 1) {
                  score -= 15;
               }

               if (Common.instance.keepScore == 2) {
                  score -= 5;
               }
            }

            if (r2 >= 10 && r2 <= 13) {
               if (Common.instance.keepScore == 1) {
                  score += 10;
               }

               if (Common.instance.keepScore == 2) {
                  score += 5;
               }
            }

            // Mode 1 never lets the score drop below 0.
            if (Common.instance.keepScore == 1 && score < 0) {
               score = 0;
            }

            Game.instance.applyMove(solutionDeck, r1, r2, numCards, flipOver, false, false, scoreBeforeMove, true);
            this.solverState.addMove(r1, r2, numCards, flipOver, pendingStockDraw, scoreBeforeMove);
            // Each history entry therefore carries the stock draw count of the move before it, and
            // the first entry carries 0.
            pendingStockDraw = stockDraw;
         }

         // Undoes until undo returns null, rewinding the history to the start of the replay.
         while(this.solverState.undo() != null) {
         }

         this.solverState.setRestoring(false);
         return true;
      } catch (Exception | Error e) {
         ErrorLogger.logException("ResolveSolution", e);
         return false;
      }
   }

   public void saveSolution() {
      if (this.solverState != null) {
         GameDatabase.instance.saveHistory(this.difficulty, this.paidForSolution, this.played);
         this.solverState.saveUndo("solve");
      }

   }

   public boolean hasPendingMoves() {
      return this.solverState.getHistorySize() > 0;
   }


   /**
    * resolveSolution uses column as the move's source pile and row as its destination pile.
    */
   public static class Placement {
      public final int column;
      public final int row;

      public Placement(int c, int r) {
         this.column = c;
         this.row = r;
      }
   }
}
