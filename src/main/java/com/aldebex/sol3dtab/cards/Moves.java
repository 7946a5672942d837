/*
 * Keeps a game's undo/redo history as a list of Move records plus an undo pointer at the last
 * applied move, or -1 when none is applied. Add records each new move, reusing a stored move when
 * it matches and otherwise cutting off the redo tail; Undo and Redo step the pointer and restore
 * the score saved with each move. Along the way the score is adjusted under standard or Vegas
 * rules, recycles are counted and a stuck game is spotted. LoadUndo and SaveUndo round-trip the
 * list through SharedPreferences, with loading mode muting scoring, toasts and sound while moves
 * are replayed.
 */
package com.aldebex.sol3dtab.cards;

import android.content.SharedPreferences;

import com.aldebex.sol3dtab.Common;
import com.aldebex.sol3dtab.R;
import com.aldebex.sol3dtab.Scores;

import java.util.ArrayList;

public class Moves {

    /**
     * Static, so every Moves instance, clones included, contends for this one lock; nested calls
     * such as LoadUndo into Add work because Java monitors are reentrant.
     */
    private final static Object mSync = new Object();

    private final ArrayList<Move> mMoves = new ArrayList<Move>();
    private Move mCurrent = null;
    /**
     * Index of the last applied move; entries after it form the redo range, and -1 means nothing
     * is applied.
     */
    private int  mUndoPointer = -1;
    /**
     * While true, Add and Undo skip scoring, toasts, sound and deck updates.
     */
    private boolean _isLoading = false;
    /**
     * Number of recycles (pile 9 to pile 8) currently applied; drives the draw-three penalty and
     * the Vegas redeal limit.
     */
    private int     mRedealCount = 0;
    /**
     * Set by one recycle and kept only through pile-8-to-9 moves; a second recycle while it is set
     * reports a stuck game.
     */
    private boolean mWholeDeckFlip = false;
    /**
     * Cleared by Clear and whenever Add records a move that differs from the stored line.
     */
    public boolean mSolutionLineValid = false;

    public void Clear() {
        synchronized (mSync) {
            mMoves.clear();
            mCurrent = null;
            mRedealCount = 0;
            mWholeDeckFlip = false;
            mUndoPointer = -1;
            mSolutionLineValid = false;
        }
    }

    /**
     * Deep-copies the move list and copies the counters and flags.
     */
    public Moves clone() {
        synchronized (mSync) {
            Moves v = new Moves();
            for (int i=0; i<mMoves.size(); i++) {
                v.mMoves.add(mMoves.get(i).clone());
            }
            // The copy's mCurrent refers to the source's Move object, not to the cloned one in the
            // new list.
            v.mCurrent = mCurrent;  // Just Pointers here
            v.mUndoPointer = mUndoPointer;
            v._isLoading = _isLoading;
            v.mRedealCount = mRedealCount;
            v.mWholeDeckFlip = mWholeDeckFlip;
            v.mSolutionLineValid = mSolutionLineValid;
            return v;
        }
    }

    /**
     * Applies one move's score delta to Common.instance. Pile numbers follow the comments below:
     * 1-7 tableau, 9 waste, 10-13 foundation.
     */
    private void updateScore(Move aMove) {
        synchronized (mSync) {
            // keepScore: 0 = none, 1 = standard, 2 = Vegas
            if (!_isLoading && Common.instance.keepScore != 0) {
                if (Common.instance.keepScore == 1) {

                    // recycle whole deck
                    if (aMove.fromPile == 9 && aMove.toPile==8) {
                        if (!Common.instance.drawThreeCards) {
                            Common.instance.addToScore(-100);
                        } else {
                            // Add bumps mRedealCount before scoring, so in draw-three mode the
                            // first four recycles are free and the fifth and later cost 20 each.
                            if (mRedealCount > 4) { Common.instance.addToScore(-20); }
                        }
                    }
                    // foundation to tableau
                    if (aMove.fromPile >= 10 && aMove.fromPile <= 13 && aMove.toPile >= 1 && aMove.toPile <= 7) {
                        Common.instance.addToScore(-15);
                    }
                    // waste to tableau
                    if (aMove.fromPile == 9 && aMove.toPile >= 1 && aMove.toPile <= 7) {
                        Common.instance.addToScore(5);
                    }
                    // waste to foundation
                    if (aMove.fromPile == 9 && aMove.toPile >= 10 && aMove.toPile <= 13) {
                        Common.instance.addToScore(10);
                    }
                    // tableau to foundation
                    if (aMove.fromPile >= 1 && aMove.fromPile <= 7 && aMove.toPile >= 10 && aMove.toPile <= 13) {
                        Common.instance.addToScore(10);
                    }
                    // flip card
                    if (aMove.flipTheFromPile) {
                        Common.instance.addToScore(5);
                    }
                    // Standard scoring is not left negative: a score of 10 followed by a -15
                    // foundation-to-tableau move gives -5, which triggers resetScore.
                    if (Common.instance.getScore() < 0) { Common.instance.resetScore(); }
                }

                // Vegas scoring pays for each move from a pile below 10 onto a foundation and
                // charges for moving one back to the tableau; recycles cost nothing here because
                // canRedeal limits them instead.
                if (Common.instance.keepScore == 2) {
                    // waste or tableau card to Foundation
                    if (aMove.toPile >= 10 && aMove.toPile <= 13 && aMove.fromPile < 10) {
                        Common.instance.addToScore(5);
                    }
                    // remove card from foundation
                    if (aMove.fromPile >= 10 && aMove.fromPile <= 13 && aMove.toPile >= 1 && aMove.toPile <= 7) {
                        Common.instance.addToScore(-5);
                    }
                }
            }
        }
    }

    /**
     * Records a move made at the current position. The pointer advances first; if the move already
     * stored at that slot matches in all six fields it is reused and the redo tail survives, so
     * replaying a stored line keeps mSolutionLineValid.
     */
    public void Add(int aFromPile, int aToPile, int aNumberOfCards, boolean aFlipTheFromPile, int aOffsetPile9, int aScore) {
        boolean found = false;
        synchronized (mSync) {
            if (aFromPile == 9 && aToPile == 8) {
                mRedealCount++;
            }
            mUndoPointer++;

            // Only a move in the redo range can match; with no tail the new move is always
            // appended.
            if (mMoves.size() > mUndoPointer) {
                mCurrent = mMoves.get(mUndoPointer);
                found = mCurrent.fromPile == aFromPile && mCurrent.toPile == aToPile && mCurrent.numberOfCards == aNumberOfCards &&
                        mCurrent.flipTheFromPile == aFlipTheFromPile && mCurrent.offsetPile9 == aOffsetPile9 && mCurrent.score == aScore;
            }

            if (!found) {
                mSolutionLineValid = false;
                mCurrent = new Move();
                mCurrent.fromPile = aFromPile;
                mCurrent.toPile = aToPile;
                mCurrent.numberOfCards = aNumberOfCards;
                mCurrent.flipTheFromPile = aFlipTheFromPile;
                mCurrent.offsetPile9 = aOffsetPile9;
                mCurrent.score = aScore;
                // Drops every move from the new pointer onward. With 5 stored moves and the
                // pointer moved from 1 to 2, indices 2 to 4 are removed and the new move lands at
                // index 2.
                while (mMoves.size() > mUndoPointer) {
                    mMoves.remove(mMoves.size() - 1);
                }
                mMoves.add(mCurrent);
            }

            if (!_isLoading) {
                updateScore(mCurrent);

                // Check for stuck game.
                if (mCurrent.fromPile == 9 && mCurrent.toPile==8) {
                    if (mWholeDeckFlip)  {
                        if (Common.instance.winnableGames) {
                            Common.instance.showShortCustomToast(Common.instance.getText(R.string.Use_Menu_Solve_Game));
                        } else {
                            Common.instance.showShortCustomToast(Common.instance.getText(R.string.Use_Menu_New_Game));
                        }
                    } else {
                        mWholeDeckFlip = true;
                    }
                } else {
                    mWholeDeckFlip = mWholeDeckFlip && mCurrent.fromPile== 8 && mCurrent.toPile == 9;
                }

                // Card moved to foundation
                if (mCurrent.fromPile<10 && mCurrent.toPile>=10 && mCurrent.toPile<=13) {
                    if (!Deck.self.AllFaceUp(null, true, false)) {
                        Common.instance.playSound(Common.SOUND_BASE);
                    }
                }
            }
        }
    }

    /**
     * Appends without moving the pointer, scoring or checks, so the move sits in the redo range;
     * mCurrent is set only when it was null.
     */
    public void Add(Move aMove) {
        synchronized (mSync) {
            if (mCurrent == null) { mCurrent = aMove; }
            mMoves.add(aMove);
        }
    }

    /**
     * Steps back one move and returns it for the caller to reverse, or returns null when there is
     * nothing to undo.
     */
    public Move Undo() {
        synchronized (mSync) {
            if (mMoves == null) { return null; }
            // A pointer past the end of a non-empty list is reset to -1, so this call returns
            // null.
            if (mUndoPointer >= mMoves.size() && mMoves.size() > 0)  {
                if (Common.instance.debugMode) {
                    Common.instance.showShortCustomToast("Error in Moves.Undo()");
                }
                mUndoPointer = -1;
            }
            if (mUndoPointer<0) {
                return null;
            }
            if (mMoves.size()==0) { return null; }
            if (mUndoPointer>=mMoves.size()) { return null; }
            // Revert to previous position
            mCurrent = mMoves.get(mUndoPointer);
            // When Scores.HandleKeyShortcut returns true for the stored score, undo returns null
            // with the pointer unchanged.
            if (!_isLoading && Scores.HandleKeyShortcut(mCurrent.score)) { return null; }
            mUndoPointer--;
            if (mCurrent.fromPile == 9 && mCurrent.toPile==8 && mRedealCount > 0) {
                mRedealCount--;
            }
            // Undoing a move restores the score stored with it, so that field serves as the score
            // before the move was made.
            if (!_isLoading) { Common.instance.setScore(mCurrent.score); }
            if (mCurrent.fromPile == 9 && mCurrent.toPile==8) { mWholeDeckFlip = false; }
            if (!_isLoading) {
                Deck.self.OffsetPile9Top = mCurrent.offsetPile9;
                // Once back at the start, SetScoreAtStart sets the score from the first move.
                if (mUndoPointer < 0) {
                    SetScoreAtStart();
                }
            }
            return mCurrent;
        }
    }

    /**
     * Re-applies the next move in the redo range by setting the score saved with it and then
     * adding that move's delta through updateScore; returns null when the pointer already sits at
     * the last move.
     */
    public Move Redo() {
        Move retval=null;
        synchronized (mSync) {
            if (isFull()) { return retval; }
            retval = mMoves.get(mUndoPointer + 1);
            if (Scores.HandleKeyShortcut(retval.score)) { return null; }
            mUndoPointer++;
            // Counts any move into pile 8 as a redeal, unlike Add, which also needs pile 9 as the
            // source.
            if (retval.toPile == 8) mRedealCount++;
            Common.instance.setScore(retval.score);
            updateScore(retval);
        }
        return retval;
    }

    /**
     * Rewinds to the empty position without trimming the list: pointer -1, redeals 0, and the
     * first move's saved score becomes 0 except in Vegas, where it is kept, before it becomes the
     * current score.
     */
    public void SetScoreAtStart() {
        synchronized (mSync) {
            if (mMoves.size() != 0) {
                mUndoPointer = -1;
                mCurrent = mMoves.get(0);
                mRedealCount = 0;
                if (Common.instance.keepScore != 2) {
                    mCurrent.score = 0;
                }
                Common.instance.setScore(mCurrent.score);
            }
        }
    }

    public boolean isEmpty() {
        synchronized (mSync) {
            return (mUndoPointer < 0);
        }
    }
    public boolean isFull() {
        synchronized (mSync) {
            // An empty list gives size-1 = -1, so with the pointer at -1 the history counts as
            // full and Redo returns null.
            return (mUndoPointer >= mMoves.size()-1);
        }
    }
    public int size() {
        synchronized (mSync) {
            return mMoves.size();
        }
    }
    /**
     * Refuses only in Vegas with nCards at or below zero; then a redeal needs draw-three mode and
     * fewer than two redeals so far, so counts 0 and 1 pass and 2 fails.
     */
    public boolean canRedeal(int nCards) {
        boolean retval = true;
        synchronized (mSync) {
            if (Common.instance.keepScore == 2 && nCards <= 0) {
                retval = Common.instance.drawThreeCards && mRedealCount < 2;
            }
            return retval;
        }
    }
    public void SetLoading(boolean aValue) {
        synchronized (mSync) {
            _isLoading = aValue;
        }
    }

    /**
     * Rebuilds the history from keys prefixed with aID. Loading mode stops the replayed Add calls
     * from scoring or toasting, and because the list was just cleared each Add appends.
     */
    public void LoadUndo(SharedPreferences settings, String aID) {
        synchronized (mSync) {
            SetLoading(true);
            Clear();
            int l = settings.getInt(aID + "UndoCount", 0);
            for(int i=0; i<l; i++) {
                Add(   settings.getInt(aID + "Undo" + i + "from", -1)
                     , settings.getInt(aID + "Undo" + i + "to", -1)
                     , settings.getInt(aID + "Undo" + i + "count", -1)
                     , settings.getBoolean(aID + "Undo" + i + "flip", false)
                     , settings.getInt(aID + "Undo" + i + "offsetPile9", 0)
                     , settings.getInt(aID + "Undo" + i + "score", Common.instance.getScore())
                );
            }
            // Replaces the count that Add built up during replay with the saved value.
            mRedealCount = settings.getInt(aID + "UndoRedealCount", 0);
            SetLoading(false);
            mWholeDeckFlip = false;
            // Without a saved pointer, the one left by replay stays, which is the index of the
            // last loaded move.
            mUndoPointer = settings.getInt(aID + "UndoPointer", mUndoPointer);
        }
    }

    public void LoadUndo(SharedPreferences settings) {
        synchronized (mSync) {
            LoadUndo(settings, "");
        }
    }

    /**
     * Writes the move count, six keys per move and the two counters into the editor under aID;
     * committing the editor is left to the caller.
     */
    public void SaveUndo(SharedPreferences.Editor editor, String aID){
        synchronized (mSync) {
            editor.putInt(aID + "UndoCount", mMoves.size());
            for(int i=0; i<mMoves.size(); i++) {
                editor.putInt(aID + "Undo" + i + "from", mMoves.get(i).fromPile);         // int
                editor.putInt(aID + "Undo" + i + "to", mMoves.get(i).toPile);           // int
                editor.putInt(aID + "Undo" + i + "count", mMoves.get(i).numberOfCards);     // int
                editor.putBoolean(aID + "Undo" + i + "flip", mMoves.get(i).flipTheFromPile);   // boolean
                editor.putInt(aID + "Undo" + i + "offsetPile9", mMoves.get(i).offsetPile9);        // int
                editor.putInt(aID + "Undo" + i + "score", mMoves.get(i).score);  // int
            }
            editor.putInt(aID + "UndoRedealCount", mRedealCount);
            editor.putInt(aID + "UndoPointer", mUndoPointer);
        }
    }

    public void SaveUndo(SharedPreferences.Editor editor){
        synchronized (mSync) {
            SaveUndo(editor, "");
        }
    }

}
