package com.aldebex.sol3dtab.cards;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.aldebex.sol3dtab.Common;
import com.aldebex.sol3dtab.Front;
import com.aldebex.sol3dtab.R;
import com.aldebex.sol3dtab.Scores;
import com.aldebex.sol3dtab.mesh.HighlightMesh;
import com.aldebex.sol3dtab.mesh.Shadow;
import com.aldebex.sol3dtab.solve.Solve;
import com.aldebex.sol3dtab.solve.SolveElementDeck;
import com.aldebex.sol3dtab.utils.CountDo;
import com.aldebex.sol3dtab.utils.Internet;
import com.aldebex.sol3dtab.utils.Offerwall;
import com.aldebex.sol3dtab.utils.TimeDo;
import com.aldebex.valueadd.Extras;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the 52 cards, base markers for piles 1 to 13 (slot 0 is unused) and the four ace bases.
 * Piles 1 to 7 are dealt piles, 8 and 9 are the top pile and its face-up cards, and 10 to 13 are
 * the bases.
 */
public class Deck {
	/**
	 * Counter target for each shuffle and win animation stage.
	 */
	public static final int ShuffleCountTo = 26;
	/** The number of miliseconds between button clicks before it is deemed a double-click. */
	public static final int _doubleClickDelay = 300;
	public static final int cardsInDeck = 52;
	public static final int numberOfPiles = 14;
	/** Reference to self so that overall class can get at objects.	 */
	public static Deck self =null;


	public static int WinCounter=0;
	public static int WinSign=1;

	/** Keeps track of where card/cards were dragged from when moving.*/
	public int SourcePile, SourceFace;
	/** Were we dragging a single card?	 */
	public boolean SourceSingleCard;

	public boolean GameOver=false;

	/** List of anchor points for the kings.	 */
	private final Card[] mBases = new Card[numberOfPiles];
	/** List of anchor points for the aces.	 */
	private final Card[] mAceBases = new Card[4];
	/** List of all the cards in the play deck.	 */
	private final Card[] mCards = new Card[cardsInDeck];
	/** 	Used by the card hide for advertisement banner placement. */
	public int OffsetPile9Top = 0;
	/** 	Used by solve for card hide for advertisement banner placement. */
	public int OffsetPile9TopSolve = 0;
	/** Is there currently a card selection.	 */
	public boolean HasSelection = false;
	/** Did the last press land below a pile's cards, on the bare table (Front's long press). */
	public boolean PressOffCards = false;
	/** Time of last card press, used for double-clicking.	 */
	private long mLastClick = 0L;
	/** Time of this card click, used for double-clicking.	 */
	private long mCurrentClick = 0L;
	/** The last pile acted on. */
	private int lastClickPile=0;

	private boolean _startProcesses=false;

	/**	 Keeps track of the order of moves.	 */
	private Moves mMoves = new Moves();
	/** The shuffle stage. 0=Not Shuffling, 1=first cards to cover, 2=second card to cover,	3=strip of cards across screen, 4=deck slides over,  5=deck slides back off, 6=cards back on screen, 7=all shuffled.	 */
	public int ShuffleStage=0;
	/** The win stage. 0=Not win, 1=fall down, 2=empty deck and bases, 3=final screen.	 */
	public int WinStage=0;
	/** Speed of the shuffle animation. */
	private final int _shuffleWinFrameMs = 20;
	/** Used for timing of the shuffle animation. */
	private final TimeDo ShuffleWinFrame = new TimeDo(_shuffleWinFrameMs);
	/** Used for timing of the shuffle animation. */
	public final CountDo ShuffleWinCounter = new CountDo(ShuffleCountTo);
	/** Speed of the auto play animation. */
	private final int _autoPlayMs=450;
	/** Used for timing of the auto play animation. */
	private final TimeDo mAutoPlay = new TimeDo(_autoPlayMs);
	/** Does current auto play forecast start from current move. */
	private boolean mUndoStopAuto=true;
	/** Are we currently running the auto play to generate the complete solution. */
	public int mAutoplaySolution = 0;
	/**
	 * Lock flag set by StartUpdate and cleared by EndUpdate.
	 */
	private Boolean mIsUpdating = false;
	private Boolean mIsUpdatingFrameSideStep = false;
	private String mUpdateID = "";

	private final String LOGCAT = "Deck";

	/** 73.	 */
	private final int _deckBottom	=73;
	/** 73.	 */
	private final int _pile1		=73;
	/** 141.	 */
	private final int _pile2		=141;
	/** 209 .	 */
	private final int _pile3		=209;
	/** 275.	 */
	private final int _pile4		=275;
	/** 342.	 */
	private final int _pile5		=342;
	/** 410.	 */
	private final int _pile6		=410;
/** 5.	 */
	private final int _faceDown		=5;
/** 85.	 */
	private final int _heightOfCard	=85;


	/** Reference to the mesh for the highlight.	 */
	public HighlightMesh mHighlight;
	public Shadow mShadow;
/**  Constructor for Deck. */
	public Deck() {
		// self is set first, so code reached through Deck.self during construction sees this
		// instance.
		self = this;
		// mSED must exist before ReloadBitmaps, whose CheckCanRedeal reads mSED.D[8].
		mSED = new SolveElementDeck(); //so that even before the first deal it contains information.
		ShuffleStage=0;
		WinStage=0;
		mHighlight = new HighlightMesh();
		mShadow = new Shadow();
	
		for (int i = 1; i < numberOfPiles; i++) {
			int setSuit = 0;
			// Base 8's suit selects its icon. CheckCanRedeal later sets it to 1 while a redeal is
			// allowed and 2 otherwise.
			if (i == 8) {
				if (Common.instance.keepScore == 2) {
					setSuit = 2;
				} else {
					setSuit = 1;
				}
			}
			mBases[i] = new Card(setSuit, 13, i + 52);
			mBases[i].setPile(i, 0, 1, false);
		}
		for (int i = 0; i < 4; i++) {
			mAceBases[i] = new Card(i, 14, i + 66);
		}
		for (int i = 0; i < cardsInDeck; i++) {
			// Cards are created in number order, suit i / 13 and value i % 13. For example, 27 is
			// suit 2, value 1.
			mCards[i] = new Card(i/13, i%13, i);
		}
		ReloadBitmaps(false);
		
		// The render methods draw nothing until construction completes.
		_startProcesses = true;
		
	}
/**  To be called to check whether the redeal icon needs to be toggled. */
    public void CheckCanRedeal() {
    	mBases[8].setSuit(mMoves.canRedeal(mSED.D[8])?1:2);
    }
    /**
     * Updates mesh deck, all the bases, and Ace base locations if needed.
     * @param includeDeck should the 52 card objects be loaded, or just the other pile objects.
     */
	public void ReloadBitmaps(boolean includeDeck){
    	Log.d(LOGCAT,"ReloadBitmaps, includeDeck="+includeDeck);
		int i;
		if (includeDeck) {
			for (i = 0; i < cardsInDeck; i++) {
				mCards[i].loadBitmap();
			}
		}
		CheckCanRedeal();
		
		for (i = 1; i < numberOfPiles; i++) {
			mBases[i].loadBitmap();
		}
		for (i = 0; i < 4; i++) {
			// baseOrder[i] names the ace base drawn at pile 10 + i.
			mAceBases[Common.instance.baseOrder[i]].setPile(i+10, 0, 1, false);
		}
		for (i = 0; i < 4; i++) {
			mAceBases[i].loadBitmap();
		}
		mShadow.loadBitmap();

	}
	/** Shuffles the cards. If winnable is selected, it also calls Solve to attempt to make a winnable deal. */
	private void Shuffle() {
		Common.logEvent(LOGCAT,"Shuffle","request",1);
		StartUpdate("Deck.Shuffle");
		Common.logEvent(LOGCAT,"Shuffle","granted",2);
	
		
		// mShuffle[i] records the number of the card now at slot i. The next two loops put mCards
		// back into number order, so mCards[n] holds card n. This assumes the numbers are 0..51
		// with no repeats, as the constructor gives them.
		int[] mShuffle = new int[cardsInDeck];
		for (int i=0;i<cardsInDeck;i++) {
			mShuffle[i] = mCards[i].getNumberInDeck();
			mCards[i].clearAnimate(true);
		}
		
		Card[] _swapDeck = new Card[cardsInDeck];
		for (int i=0;i<cardsInDeck;i++) {
			_swapDeck[i]=mCards[i];
		}
		for (int i=0;i<cardsInDeck;i++) {
			mCards[mShuffle[i]]=_swapDeck[i];
		}
		int _swap;
		int _dummy;
		if (Common.instance.winnableGames) {
			Solve.self.BuildDeck(mShuffle);
		} else {
			// Each slot swaps with a slot drawn uniformly from itself and those after it, so every
			// order is equally likely. It starts from the previous deal's order, not from 0..51.
			for (int i=0;i<cardsInDeck;i++) {
				_swap = i + Common.instance.random.nextInt(cardsInDeck - i);
				_dummy = mShuffle[_swap];
				mShuffle[_swap] = mShuffle[i];
				mShuffle[i] = _dummy;
			}
		}
		for (int i=0;i<cardsInDeck;i++) {
			_swapDeck[i]=mCards[i];
		}
		// Slot i receives the card numbered mShuffle[i]. For example, mShuffle[0] = 17 puts card
		// 17 first. Only this order decides the deal, because ResetDeck lays cards out by index.
		for (int i=0;i<cardsInDeck;i++) {
			mCards[i]=_swapDeck[mShuffle[i]];
		}
		EndUpdate("Deck.Shuffle");
		Common.logEvent(LOGCAT,"Shuffle","done",3);
	}
	/** Stars off the process of a deal including the winnable one, restarts the interface. */
	public void Deal() {
		StartUpdate("Deck.Deal");
		EndUpdate("Deck.Deal");
		// -1 keeps checkDeckIntegrity from checking or repositioning while the deck is rebuilt.
		// The shuffle animation begins only when ShuffleStage becomes 1 at the end.
		ShuffleStage = -1; //Temporarily prevents deck integrity from doing gen init actions.
		WinStage = 0;
		mAutoplaySolution = 0;
		mUndoStopAuto=true;
		mMoves.Clear();
		// Shuffle reorders mCards first, then ResetDeck lays out mSED by slot. The solver reads
		// mSED after both have run.
		Shuffle();
		ResetDeck(true);
		if (Common.instance.winnableGames) {
			Solve.self.ResolveSolution(mSED);
		}
		Common.instance.solverPending = true;
		Common.instance.SaveGame();
		OffsetPile9Top = 0;
		ShuffleWinCounter.reset();
		ShuffleWinFrame.reset(Common.instance.scaleDelayByAnimSpeed(_shuffleWinFrameMs));
		ShuffleStage = 1; //done just before subject to time consideration
	}
	/** Replays the current deal. */
	public void Replay() {
		// Replay runs only after a win. ResetDeck(false) keeps the move history.
		if (WinStage>=1) {
			StartUpdate("Deck.ReDeal");
			EndUpdate("Deck.ReDeal");
			Common.instance.showShortCustomToast(Common.instance.getText(R.string.front_Replay));
			GameOver = false;

			Front.self.bFrNewGame.setVisibility(View.GONE);
			Front.self.bFrReplay.setVisibility(View.GONE);
			if (Common.SupportsHeyzap()) Front.self.ivFrHeyZapWin.setVisibility(View.GONE);
			ShuffleStage=-1; //temporarily prevents deck integrity from doing gen init actions
			WinStage=0;
			mAutoplaySolution=0;
			mUndoStopAuto=true;
			SetScoreAtStart();
			Scores.undoLastResult();
			ResetDeck(false);
			Common.instance.solverPending = true;
			Common.instance.SaveGame();
			OffsetPile9Top = 0;
			ShuffleStage = 0;
			DoDealCards();
		}
	}
	/** Actually deals the cards. */
	public void DoDealCards() {
		ShuffleStage=-1; //temporarily prevents deck integrity from doing gen init actions
		WinStage=0;

		Common.logEvent(LOGCAT,"DoDealCards","request",1);
		StartUpdate("Deck.DoDealCards");
		Common.logEvent(LOGCAT,"DoDealCards","granted",2);
		for (int i=0;i<cardsInDeck;i++) {
			mCards[i].setPile(
					Card.calcPile(i), //pile
					Card.calcDepth(i), //depth
					Card.calcFaceUpCount(i), //faceUpCount
					false //animate
			);
		}
		EndUpdate("Deck.DoDealCards");
		Common.logEvent(LOGCAT,"DoDealCards","done",3);

		
		for (int i=0;i<cardsInDeck;i++) {
			mCards[i].skipMotionBlur();
		}
		
		OffsetPile9Top = 0;
		
		//Reset Bases
		for (int i=1;i<numberOfPiles;i++) {
			mBases[i].setPile(i, 0, 1, false);
		}

		for (int i=0;i<4;i++) {
			mAceBases[Common.instance.baseOrder[i]].setPile(i+10, 0, 1, false);
		}
		ShuffleStage=0; //done just before subject to time consideration
		Common.instance.solverPending = true;
		Common.instance.SaveGame();
	}
/** Skips out of a shuffle or win spin. */
	public void SkipShuffle() {
		// The first skip jumps a running shuffle to its last stage, 7. A skip at stage 7 deals at
		// once.
		if (ShuffleStage > 0) {
			if (ShuffleStage < 7) {
				Common.instance.stopSound();
				ShuffleStage = 7;
				ShuffleWinFrame.reset(Common.instance.scaleDelayByAnimSpeed(_shuffleWinFrameMs));
				ShuffleWinCounter.reset();
			} else {
				Common.instance.stopSound();
				DoDealCards();
			}
		}
	}


	private SolveElementDeck mSED;


	/** 
	 * Checks that piles 1 to 8 have no face-down cards and that
	 * the cards in pile 9 are in descending order.
	 * @return true if so
	 */
    public boolean AllFaceUp() {
		return AllFaceUp(mSED,false,false);	
	}
	/**
	 * Checks that piles 1 to 8 have no face-down cards and that
	 * the cards in pile 9 are in descending order.
	 * @param sed prepared deck to check or leave blank for mSED
	 * @return true if so
	 */
    public boolean AllFaceUp(SolveElementDeck sed, boolean ignoreUpdateCheck, boolean solving) {
    	boolean result = false;
    	if (sed==null) sed=mSED;
    	
    	// Outside shuffle and win, the check runs only for the solver, or for auto play that has
    	// not been stopped by a user undo or redo.
    	if ((ShuffleStage == 0) && (WinStage == 0) && (
    			solving ||
    			( (Common.instance.autoPlay) 
    	       && (!mUndoStopAuto)
    	       && (ignoreUpdateCheck || !IsUpdating())
    	       )
    		)) {
            for (int i = 1; i <= 8; i++) {
                if (sed.D[i] > 0) 
                	return result;
            }
            // Starting at 14, above any card value, the cards of pile 9 must never rise from
            // bottom to top. For example, values 12, 7, 7, 3 pass, and 3 then 5 fails.
            int lastvalue = 14;
            int thiscard;
            for (int i = 0; i < sed.U[9]; i++) {
                thiscard = sed.P[9][i];
                if (thiscard == -1 || lastvalue < mCards[thiscard].getValue())
                    return result;
                lastvalue = mCards[thiscard].getValue();
            }
            result = true;
        }
    	return result;
    }

	/** 
	 * Verifies that the deck state is consistent, repositioning the cards to match it.
	 * @return true if the deck is consistent or was not checked
	 */
    public boolean checkDeckIntegrity() {
    	boolean result=true;
    	
    	// The check is skipped, returning true, while a shuffle or win is running, and while
    	// ShuffleStage is -1 during a deal.
    	if ((ShuffleStage <= 0) && (WinStage <= 0) && (ShuffleStage != -1)) {
    		Common.logEvent(LOGCAT,"checkDeckIntegrity","request",1);
    		StartUpdate("Deck.checkDeckIntegrity");
    		Common.logEvent(LOGCAT,"checkDeckIntegrity","granted",2);
    		result = false;
    		try {
    			result = internalDeckIntegrity();
      		} catch (Error e) {
      		} catch (Exception e) {
      		}
    		EndUpdate("Deck.checkDeckIntegrity");
    		Common.logEvent(LOGCAT,"checkDeckIntegrity","done",3);
    	}
    	
    	return result;
    }
    private boolean internalDeckIntegrity() {
    	boolean result = true;
    	
        int thiscard;
        boolean[] _cardChecker=new boolean[cardsInDeck];
        for (int i = 0; i < cardsInDeck; i++) {
        	_cardChecker[i] = false;
        	// A moving or selected card skips the whole check, which then reports true.
        	if (mCards[i].isAnimating()||mCards[i].getSelected()) return result;
        }
    	
        //Count all cards
        int cardCount = 0;
        for (int _pile = 1; _pile < numberOfPiles; _pile++) {
            cardCount += mSED.D[_pile] + mSED.U[_pile];
        }
        // Only piles 1 to 13 are counted, so pile 0's copy from ResetDeck is ignored. The D and U
        // counts must total exactly 52.
        if (cardCount != cardsInDeck) {
    		Log.d(LOGCAT,"iDI 0: "+cardCount);
        	return false;
        }

        //Basic down card, up cards integrity
        for (int _pile = 1; _pile < numberOfPiles; _pile++) {
            if ( (mSED.U[_pile] < 0) || (mSED.D[_pile] < 0) ) {
	    		Log.d(LOGCAT,"iDI 1: "+_pile);
            	return false;
            }
            //incase of shortage
            for (int _depth = mSED.D[_pile] + mSED.U[_pile]; _depth < cardsInDeck; _depth++) {
                mSED.P[_pile][_depth] = -1;
            }

            int _fuc;
            for (int _depth = 0; _depth < mSED.D[_pile] + mSED.U[_pile]; _depth++) {
                thiscard = mSED.P[_pile][_depth];
                if (thiscard == -1) {
    	    		Log.d(LOGCAT,"iDI 2: "+_pile+" "+_depth);
                	return false;
                }
                if (_cardChecker[thiscard]) {
    	    		Log.d(LOGCAT,"iDI 3: "+thiscard+". P:"+_pile+" D:"+_depth);
                	return false;
                }
                _cardChecker[thiscard] = true;
                // Depth maps to a face-up count: 0 for depths below D, then 1, 2 and so on. For
                // example, D = 3 gives 0, 0, 0, 1, 2. Cards are repositioned here even if a later
                // rule fails.
                _fuc = _depth - mSED.D[_pile] + 1;
                if (_fuc < 0) _fuc = 0;
                if (!mCards[thiscard].getSelected()) {
                	mCards[thiscard].setPile(_pile, _depth, _fuc, false);
                }
                
            }
        }
        for (int i = 0; i < cardsInDeck; i++) {
        	if (!_cardChecker[i]) {
	    		Log.d(LOGCAT,"iDI 4: "+i);
            	return false;
        	}
        }
        
        //Aces
        for (int _pile = 10; _pile <= 13; _pile++) {
            if (mSED.D[_pile] != 0) {
    	    		Log.d(LOGCAT,"iDI 5: "+_pile);
                	return false;
            }
            if (mSED.U[_pile] > 0) {
                thiscard = mSED.P[_pile][0];
                if (mCards[thiscard].getValue() != 0) {
        	    		Log.d(LOGCAT,"iDI 6: "+thiscard);
                    	return false;
                }
                int _checkCard;
                for (int _depth = 1; _depth < mSED.U[_pile]; _depth++) {
                    _checkCard = mSED.P[_pile][_depth];
                    if (_checkCard == -1) {
    	        		Log.d(LOGCAT,"iDI 7: "+_pile+" "+_depth);
                    	return false;
                    } else if (mCards[thiscard].getSuit() != mCards[_checkCard].getSuit()) {
        	    		Log.d(LOGCAT,"iDI 8: "+_pile+" "+mCards[thiscard].getSuit()+" "+mCards[_checkCard].getSuit()+" "+thiscard+" "+_checkCard);
                    	return false;
                    } else if (mCards[thiscard].getValue() != mCards[_checkCard].getValue() - 1) {
        	    		Log.d(LOGCAT,"iDI 9: "+_pile+" "+mCards[thiscard].getValue()+" "+mCards[_checkCard].getValue()+" "+thiscard+" "+_checkCard);
                    	return false;
                    }
                    thiscard = _checkCard;
                }
            }

        }

        //The Rest
        for (int _pile = 1; _pile <= 7; _pile++) {
            if (mSED.U[_pile] > 0) {
                thiscard = mSED.P[_pile][mSED.D[_pile]];
                if (thiscard == -1) {
    	        		Log.d(LOGCAT,"iDI 10: "+_pile);
                    	return false;
                }
                int _checkCard;
                for (int _depth = 1; _depth < mSED.U[_pile]; _depth++) {
                    _checkCard = mSED.P[_pile][mSED.D[_pile] + _depth];
                    if (_checkCard == -1) {
        	    		Log.d(LOGCAT,"iDI 11: "+_pile+" "+_depth);
                    	return false;
                    } else if (mCards[thiscard].getColor() == mCards[_checkCard].getColor()) {
        	    		Log.d(LOGCAT,"iDI 12: "+thiscard+" "+_checkCard);
                    	return false;
                    } else if (mCards[thiscard].getValue() != (mCards[_checkCard].getValue() + 1)) {
        	    		Log.d(LOGCAT,"iDI 13: "+thiscard+" "+_checkCard);
                    	return false;
                    }
                    thiscard = _checkCard;
                }
            }
        }
    	
    	return result;
    }
    
	/** Method called by thread when the interface needs to be updated for animations. */
	public void Update() {
		if (ShuffleStage>0) {
			
			if (Common.instance.firstTime) return;
			
			// Stages 1, 2, 3 and 6 get an extra tick, and higher animationSpeed settings add up to
			// three more per frame. Faster settings therefore reach ShuffleCountTo in fewer
			// frames.
			if (ShuffleWinFrame.checkAndReset(Common.instance.scaleDelayByAnimSpeed(_shuffleWinFrameMs))) {
				if ((ShuffleStage==1)||(ShuffleStage==2)||(ShuffleStage==3)||(ShuffleStage==6)) {
					ShuffleWinCounter.tick();
				}
				if (Common.instance.animationSpeed>3) ShuffleWinCounter.tick();
				if (Common.instance.animationSpeed>4) ShuffleWinCounter.tick();
				if (Common.instance.animationSpeed>5) ShuffleWinCounter.tick();
				if(ShuffleWinCounter.tickAndReset()) {
					ShuffleStage++;
					// Once the counter completes past stage 7, the cards are dealt and
					// ShuffleStage returns to 0.
					if (ShuffleStage > 7) {
						DoDealCards();
					}
				}
			}
		}
		if ((ShuffleStage==0)&&(WinStage==0)) {
			// The win check runs first, so once every card rests on a base no auto play or undo
			// step runs.
			if ((!checkForWinState())&&(mAutoPlay.checkAndReset(Common.instance.scaleDelayByAnimSpeed(_autoPlayMs)))) {
				if (!IsUpdating()) {
					if ((!HasSelection)) {
						// A user undo or redo sets mUndoStopAuto, which cancels any running
						// solution playback and lets the screen sleep again.
						if ((mUndoStopAuto)&&(mAutoplaySolution!=0)) {
							mAutoplaySolution=0;
							Front.self.setScreenAlwaysOn(false);
						}
						if (!mUndoStopAuto) {
							// Values -1 and 1 undo a move per auto play tick, and -2 and 2 redo
							// one. Any other nonzero value counts down only while no card
							// animates. For example, 3 waits for animation to settle, becomes 2,
							// then redoes the loaded solution move by move.
							switch (mAutoplaySolution){
							case -2: //redo all
							case 2://solve
								Redo(false);
								break;
							case -1: //undo all
							case 1: //solve
								Undo(false);
								break;
							case 0:
								if (Common.instance.autoPlay)
									checkForPossibleMoves();
								break;
							default:
								if (!hasAnimation()) mAutoplaySolution--;
								break;
							}					
						}						
					}
				}
			}
		}

		Common.logEvent(LOGCAT,"Update","request",1);
		StartUpdate("Deck.Update");
		try {
			Common.logEvent(LOGCAT,"Update","granted",2);
			for (int i=0; i<cardsInDeck; i++) {
				if (Front.Quitting) break;
				mCards[i].update();
			}
			for (int i=1; i<numberOfPiles; i++) {
				if (Front.Quitting) break;
				mBases[i].update();
			}				
		
			for (int i=0; i<4; i++) {
				if (Front.Quitting) break;
				 mAceBases[i].update();
			}
		} catch(Exception e) {
			//Won't happen, but just to double-check.
		}
		EndUpdate("Deck.Update");
		Common.logEvent(LOGCAT,"Update","done",3);

		mHighlight.update();

	}
	/** Removes all card selection. */
	public void ClearSelection() {
		// Resets the auto play timer, so no automatic move follows a touch at once.
		mAutoPlay.reset();
		try {
			for (int i=0;i<cardsInDeck;i++) {
				mCards[i].setSelected(false);
				mCards[i].clearAnimate(false);
			}
			mBases[8].setSelected(false);
			HasSelection=false;
		} catch (Exception e) {
		}
	}
	/**
	 * Shows one legal move with the selection highlight, selecting nothing: a top card that can go
	 * to a base first, else the waste's top card or a pile's face-up run that fits on another pile
	 * (a king only when it leaves cards behind), else the stock while it can draw or redeal.
	 * ClearSelection takes it away.
	 */
	public void ShowHint() {
		StartUpdate("Deck.ShowHint");
		int _pile = 0, _face = 0, _card;
		for (int i = 1; i <= 9; i++) {
			if ((i != 8) && (mSED.U[i] > 0) && (CardCanBeBased(mSED, mSED.P[i][mSED.D[i] + mSED.U[i] - 1]) > 0)) {
				_pile = i;
				_face = mSED.U[i];
			}
		}
		for (int i = 1; (i <= 9) && (_pile == 0); i++) {
			if ((i != 8) && (mSED.U[i] > 0)) {
				_card = mSED.P[i][mSED.D[i] + (i == 9 ? mSED.U[9] : 1) - 1];
				for (int j = 1; j <= 7; j++) {
					if ((j != i) && ((mSED.U[j] == 0) ? ((mCards[_card].getValue() == 12) && ((i == 9) || (mSED.D[i] > 0)))
							: ((mCards[_card].getValue() == mCards[mSED.P[j][mSED.D[j] + mSED.U[j] - 1]].getValue() - 1)
									&& (mCards[_card].getColor() != mCards[mSED.P[j][mSED.D[j] + mSED.U[j] - 1]].getColor())))) {
						_pile = i;
						_face = (i == 9 ? mSED.U[9] : 1);
					}
				}
			}
		}
		if (_pile > 0) {
			for (int i = _face; i <= mSED.U[_pile]; i++) {
				mCards[mSED.P[_pile][mSED.D[_pile] + i - 1]].setSelected(true);
			}
		} else if (mSED.D[8] > 0) {
			mCards[mSED.P[8][mSED.D[8] - 1]].setSelected(true);
		} else if ((mSED.U[9] > 0) && mMoves.canRedeal(mSED.D[8])) {
			mBases[8].setSelected(true);
		}
		EndUpdate("Deck.ShowHint");
	}
	/**
	 * Checks if a card can be based, and if so where. May also accept just the an ace. 
	 * @param sed the prepared deck
	 * @param card the card to be based, or an ace to see if there is a free place to put it.
	 * @return the base to be based or -1 if it cannot be based.
	 */
	public int CardCanBeBased(SolveElementDeck sed, int card) {
		if (sed == null) {
			Log.e(LOGCAT,"CardCanBeBased: null deck");
			return -1;
		} else { 
			if (card == -1) return -1;
			int _forBase = -1, i;
			// A non-ace is accepted only by the base whose bottom card has its suit and whose
			// count equals the card's value. For example, a card of value 4 needs exactly 4 cards
			// already on that base (values 0 to 3).
			if (mCards[card].getValue() != 0) {
                for (i = 10; i <= 13; i++) {
                	if (sed.U[i] > 0) {
                		if (mCards[sed.P[i][0]].getSuit() == mCards[card].getSuit()) {
                			_forBase = i;
                		}
                	}
                }
                if ((_forBase != -1) && (sed.U[_forBase] == mCards[card].getValue())) {
                	return _forBase;
                } else {
                	return -1;
                }
			} else { //it is an ace
				// With sortBases on, an ace prefers the base slot that baseOrder assigns its suit.
				// Otherwise it takes the lowest empty base from 10 to 13.
				if (Common.instance.sortBases) {
					for (int _wantBase = 0; _wantBase < 4; _wantBase++) {
						if (Common.instance.baseOrder[_wantBase] == mCards[card].getSuit()) {
							if (sed.U[_wantBase+10] == 0) {
								_forBase = _wantBase + 10;
								return _forBase;
							}
						}
					}
				}
				for (i = 10; i <= 13; i++) {
	             	if (sed.U[i] == 0) {
	            		if (_forBase == -1) {
	            			_forBase = i;
	            		}
	            	}
				}
				// Returns a pile from 10 to 13, or -1. Callers test for > 0 to detect success.
				return _forBase;
			}
		}
	}
	/**
	 * Handles a card press or release and all the functionality. Including base placements if double-clicked
	 * @param x X co-ordinate of touch
	 * @param y Y co-ordinate of touch
	 * @param fingerUp Is the finger stopped or moving
	 */
	public void HandleSelection(int x, int y, boolean fingerUp){	
		mAutoPlay.reset();

		Common.logEvent(LOGCAT,"HandleSelection","request",1);
		StartUpdate("Deck.HandleSelection");
		Common.logEvent(LOGCAT,"HandleSelection","granted",2);
		try {
			HandleSelectionWrapper(x,y,fingerUp);
			// With single tap off a release lets go: cards move by drag and double tap alone.
			if (fingerUp && !Common.instance.singleClick) ClearSelection();
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (Error e) {
		} catch (Exception e) {
		}
		EndUpdate("Deck.HandleSelection");
		Common.logEvent(LOGCAT,"HandleSelection","done",3);

	}
	/**
	 * Wrapper for HandleSelection to protect method.
	 * @param x X co-ordinate of touch
	 * @param y Y co-ordinate of touch
	 * @param fingerUp Is the finger stopped or moving
	 */
	private void HandleSelectionWrapper(int x, int y, boolean fingerUp) {
		boolean _doubleClick;
		int _targetBase,_cardBelow,_card;
		int _checkForPile,_faceSelected,_base,_fromCard,_toCard;
		PressOffCards = false;

		//Localise Y coordinate
		int _y = (y * 320)/Common.designHeight;
		//Localise X coordinate
		int _px = ((x-((Common.designWidth-Common.UseWidth) / 2)) * 480)/Common.UseWidth;
	
		// mLastClick moves forward only on finger down. A double-click is therefore two downs less
		// than 300 ms apart, and it also has to land on the same pile as the last tap.
		if (!fingerUp) {mLastClick=mCurrentClick;} 
		mCurrentClick=SystemClock.uptimeMillis();
		//determine a double-click
		if ((!fingerUp) //only for mouse down
			&&((mCurrentClick-mLastClick)<_doubleClickDelay)) {
			_doubleClick = true;
		} else {
			_doubleClick = false;
		}
		
		if ((!fingerUp)||(HasSelection)) { //if there is a card at this point
			//unhide incase it was hidden
			if (fingerUp) {
				for (int i=0;i<cardsInDeck;i++) {
					mCards[i].clearAnimate(false); //unhide incase it was hidden
				}
			}
			if (_y <= _deckBottom){
			//Top deck bases
				_targetBase = 8;
				
				// The tests run in order and the last true one wins, so each threshold narrows the
				// range. With the deck on the right, x at 396 or more is pile 8. With the deck on
				// the left, x below 83 is pile 8.
				if (Common.instance.deckOnRight) {
					if (_px < 396) _targetBase = 9;
					if (_px < 290) _targetBase = 13;
					if (_px < 222) _targetBase = 12;
					if (_px < 155) _targetBase = 11;
					if (_px < 89) _targetBase = 10;
				} else {
					if (_px >= 83) _targetBase = 9;
					if (_px >= 182) _targetBase = 10;
					if (_px >= 253) _targetBase = 11;
					if (_px >= 323) _targetBase = 12;
					if (_px >= 389) _targetBase = 13;
				}
				if (_doubleClick) {
					if (lastClickPile==_targetBase) {
						_doubleClick = true;
					} else {
						_doubleClick = false;
					}
				}
				lastClickPile=_targetBase;
				
				if (_targetBase == 8) { //Top pile
					if (HasSelection) ClearSelection(); //only if stopped 
					// Draws one card, or in draw-three mode up to three but never more than
					// remain. For example, 2 left draws 2.
					if (mSED.D[8] > 0) {
						int _moveCards = 1;
						if (Common.instance.drawThreeCards) {
							_moveCards = 3;
							if (_moveCards > mSED.D[8])  {
								_moveCards = mSED.D[8];
							}
						}
							MoveCards(mSED,8, 9,_moveCards,false,true,false,Common.instance.getScore(),false);
							setNewButtonVisibleOnVegas();
					} else { //pile 8 is on face down
						if (mSED.U[9] > 0) {
							// An empty pile 8 with cards on pile 9 is refilled only while Moves
							// allows a redeal.
							if ((mMoves.canRedeal(mSED.D[8]))&&(mSED.U[9] > 0)) { //regathers

									MoveCards(mSED,9, 8,mSED.U[9],false,true,false, Common.instance.getScore(),false);
									Common.instance.playSound(Common.SOUND_TURNCARD);
							} else { //No further regathers allowed according to redeal menu
								Common.instance.playSound(Common.SOUND_BZZZT);
								if (Common.instance.winnableGames) {
									Common.instance.showShortCustomToast(Common.instance.getText(R.string.Use_Menu_Solve_Game));
								} else {
									Common.instance.showShortCustomToast(Common.instance.getText(R.string.Use_Menu_New_Game));
								}
							}
						}
					}
					ClearSelection(); //only if stopped, just incase the ClearDeck command failed
					mUndoStopAuto = false;
 				} else if (_targetBase == 9) { //face up cards in top pile
					_card = -1;
					if (mSED.U[9] > 0)
						_card = mSED.P[9][mSED.U[9] - 1];
					if ((SourcePile == 9) && (_card > -1) && (_doubleClick)) {
						_base = CardCanBeBased(mSED,_card);
						if (_base > 0) {
								MoveCards(mSED,9, _base,1,false,true,false, Common.instance.getScore(),false);
								mUndoStopAuto = false;
								ClearSelection();
								return;
						}
					}
					if (HasSelection && (SourcePile == 9) ) {
						if (!fingerUp) 
							ClearSelection();
					} else { //no selection, check if there is a card available
						if (HasSelection) ClearSelection(); // just incase
						if ((mSED.U[9] > 0) && (!fingerUp)) { //don't pick up new selections's on mouse-up
							SourcePile = 9;
							SourceFace = mSED.U[9];
							SourceSingleCard = true;
							HasSelection = true;
							mCards[mSED.P[SourcePile][SourceFace - 1]].setSelected(true);
						}
					}
				} else { //one of the bases
					if (HasSelection && (SourcePile == _targetBase)) {
						if (!fingerUp) {
							ClearSelection();
						}
					} else if (HasSelection) {
						if (SourceSingleCard) {
							_card = mSED.P[SourcePile][mSED.D[SourcePile] + mSED.U[SourcePile] - 1];
							// A base that has no cards accepts only a card of value 0. Otherwise
							// the card must be the same suit and exactly one higher than the
							// base's top card.
							if ((mSED.U[_targetBase] == 0)&&(mCards[_card].getValue() != 0)) { //check if an ace
								Common.instance.playSound(Common.SOUND_BZZZT);
								ClearSelection();
								return;
							}
							if (mSED.U[_targetBase] > 0) {
								_cardBelow = mSED.P[_targetBase][mSED.U[_targetBase] - 1];
								if ((mCards[_card].getValue() != mCards[_cardBelow].getValue() + 1)
										|| (mCards[_card].getSuit() != mCards[_cardBelow].getSuit())) {
									Common.instance.playSound(Common.SOUND_BZZZT);
									ClearSelection();
									return;
								}
							}
							// The flip flag is set when the moved card was the source's only U
							// card and D cards lie under it.
							MoveCards(mSED,SourcePile,_targetBase,1,((mSED.U[SourcePile] == 1) && (mSED.D[SourcePile] > 0)),(!fingerUp),false, Common.instance.getScore(),false);
							mUndoStopAuto = false;
						} else { //show error sound too
							Common.instance.playSound(Common.SOUND_BZZZT);
						}
						ClearSelection();
					} else if (mSED.U[_targetBase] > 0) {
						if (!fingerUp) {
							SourcePile = _targetBase;
							SourceFace = mSED.U[SourcePile];
							SourceSingleCard = true;
							HasSelection = true;
							mCards[mSED.P[SourcePile][SourceFace - 1]].setSelected(true);
						}
					}
					
				}

			} else { 
				//Lower decks
				_checkForPile = 7;
				if (_px < _pile6) _checkForPile = 6;
				if (_px < _pile5) _checkForPile = 5;
				if (_px < _pile4) _checkForPile = 4;
				if (_px < _pile3) _checkForPile = 3;
				if (_px < _pile2) _checkForPile = 2;
				if (_px < _pile1) _checkForPile = 1;
				
				
				if (_doubleClick) {
					if (lastClickPile==_checkForPile) {
						_doubleClick = true;
					} else {
						_doubleClick = false;
					}
				}
				lastClickPile=_checkForPile;
				
				if ((_checkForPile < 1) || (_checkForPile > 7)) {
				} else {
					_y = _y -_deckBottom;

					_faceSelected = 1;
					int _pileOffset = _y;
					
					// The touch is taken relative to the first face-up card: 2 units of margin and
					// 5 units per card from the D count are subtracted. For example, D = 2 and a
					// local y of 60 give 48.
					_pileOffset = _pileOffset - 2;
					_pileOffset = _pileOffset - (mSED.D[_checkForPile] * _faceDown);
					PressOffCards = (_pileOffset >= _heightOfCard + getPileOffsetTouch(_checkForPile) * (mSED.U[_checkForPile] - 1));
					// Only touches inside the face-up span pick a card by position. Anything else
					// keeps card 1. The loop steps down from the top card. For example, U = 3 with
					// spacing 25.25 and offset 48 stops at card 2, since 48 < 50.5 but not <
					// 25.25.
					if ((_pileOffset>0)&&
							(_pileOffset < (_heightOfCard + getPileOffsetTouch(_checkForPile) * (mSED.U[_checkForPile] - 1))) )  {
						//step down from the top face-up card until the touch is at or below its offset
						for (_faceSelected = mSED.U[_checkForPile];
								_pileOffset < getPileOffsetTouch(_checkForPile) * (_faceSelected - 1);
								_faceSelected--) {
						}
					}
					int _bestSoFar;
					_bestSoFar = -1;
					// A face-up card is playable if it is the top card and fits a base, or if it
					// fits on another pile (a value-12 card onto an empty pile, or one lower and
					// of the other colour). A playable card directly under the finger wins.
					// Otherwise the nearest playable card is chosen, and on equal distance the
					// lower one is kept. If none is playable, the touched card stays selected.
					for (int i=1;i<=mSED.U[_checkForPile];i++) {
						boolean _isSmart=false;
						_fromCard = mSED.P[_checkForPile][mSED.D[_checkForPile] + i - 1];
						if (_fromCard==-1) break;
						if (i==mSED.U[_checkForPile]) {
							if (CardCanBeBased(mSED,_fromCard)>0) _isSmart=true;
						}	
						if (!_isSmart)
						for (int j=1;j<=7;j++) {
							if (j!=_checkForPile) {
								if (mSED.U[j]==0) { //Empty pile
									if (mCards[_fromCard].getValue()==12) { //King
										_isSmart=true;
										break;
									}
								} else { //not an empty pile
									_toCard = mSED.P[j][mSED.D[j] + mSED.U[j] - 1];
						            if ((mCards[_fromCard].getValue() == mCards[_toCard].getValue() - 1)
						            		&&(mCards[_fromCard].getColor() != mCards[_toCard].getColor()) ) {
						            	
						            	_isSmart=true;
						            	break;
						            }
								}
							}
						}
						if (_isSmart) {
							if (i==_faceSelected) { //direct hit so end looking for anything else.
								_bestSoFar = i;
								break;
							} else {
								if (_bestSoFar==-1) { //nothing so far available
									_bestSoFar=i;
								} else {
									if (Math.abs(_faceSelected-i)<Math.abs(_faceSelected-_bestSoFar)) {
										_bestSoFar = i;
									}
								}
							}
						}
					}
					if (_bestSoFar > -1) _faceSelected = _bestSoFar;

					//Start deck actions
					_card = mSED.P[SourcePile][mSED.D[SourcePile] + SourceFace - 1]; //for possible double-click base move
					if ( (_doubleClick)
						&&(_checkForPile==SourcePile)
						&&(_faceSelected==SourceFace)
						&&(SourceSingleCard)	) {
						
						_base = CardCanBeBased(mSED,_card);
						if (_base > 0) {
								MoveCards(mSED,SourcePile, _base,1,
										((mSED.U[SourcePile] == 1) && (mSED.D[SourcePile] > 0)),true,false, Common.instance.getScore(),false);
								mUndoStopAuto = false;
								ClearSelection();
								return;
						}
					}
					if (HasSelection) {
						if ( (_checkForPile==SourcePile)&&(_faceSelected==SourceFace) ) {
							if (!fingerUp) {
								ClearSelection();
							}
							return;
						} else if (_checkForPile==SourcePile) {
							HasSelection=false;
						} else {
							// An empty target accepts only a value-12 card. A non-empty target
							// needs a card one lower and of the other colour. An illegal drop
							// clears the selection, and only a release plays the error sound.
							if ( (mSED.D[_checkForPile] == 0)&&(mSED.U[_checkForPile] == 0)) {
								if (mCards[_card].getValue()!=12) {
									Common.instance.playSound(Common.SOUND_BZZZT);
									ClearSelection();
									return;
								}	
							} else {
								_toCard = mSED.P[_checkForPile][mSED.D[_checkForPile] + mSED.U[_checkForPile] - 1];
								
								if ((_card>=0)&&(_toCard>=0)
										&&( (mCards[_card].getValue() != mCards[_toCard].getValue() - 1)
								            || (mCards[_card].getColor() == mCards[_toCard].getColor())    )
								) {
									if (fingerUp)
										Common.instance.playSound(Common.SOUND_BZZZT);
									ClearSelection();
								}
							}
							if (HasSelection) {
								// Moves every card from SourceFace to the top. For example, U = 5
								// and SourceFace 3 moves 3 cards.
								MoveCards(mSED,SourcePile,_checkForPile,(mSED.U[SourcePile] - SourceFace + 1),
										(((SourceFace - 1) == 0) && (mSED.D[SourcePile] > 0)),(!fingerUp),false, Common.instance.getScore(),false);
								// Taking a card down from a base keeps auto play off. Otherwise
								// checkForPossibleMoves could send it straight back.
								mUndoStopAuto = ((SourcePile>=10) && (SourcePile<=13));
								ClearSelection();
								return;
							}
						}
					}
					
					
					// New selections are made only on finger down. They cover the chosen card up
					// to the top, and count as single only when the chosen card is the top one.
					if ( (!HasSelection)&&(_faceSelected > 0)&&(!fingerUp) ) {
						ClearSelection();
						for (int i=_faceSelected;i<=mSED.U[_checkForPile];i++) {
							mCards[mSED.P[_checkForPile][mSED.D[_checkForPile] + i - 1]].setSelected(true);
						}
						SourcePile = _checkForPile;
						SourceFace = _faceSelected;
						SourceSingleCard = (_faceSelected==mSED.U[_checkForPile]);
						HasSelection = true;
					}					
				}
			}
		}
		
	}


	/**
	 * Moves cards if it is a legal move. For decks, redoes and first stage of solve animation. 
	 * @param sed prepared deck
	 * @param fromPile pile to move from
	 * @param toPile pile to move to
	 * @param noOfCards number of cards, only relevent to moves to piles 1 to 7
	 * @param flip does it reveal a face-down card
	 * @param animate is there animation
	 * @param redo is it a difected redo call
	 * @param score score for this move for logging
	 * @param solving if it is part of a solve animation
	 */
	public void MoveCards(SolveElementDeck sed, int fromPile, int toPile, int noOfCards,	boolean flip, boolean animate, 
			boolean redo, int score, boolean solving) {
		if (sed == null) {
			Log.e(LOGCAT,"MoveCards: null deck");
			return;
		} else { 
			// Zeroing the last click means the tap right after a move can never count as a
			// double-click.
			mLastClick=0; //restart double-click count
			// Solver and redo moves are not recorded, so replaying history never appends to it.
			if ((!solving)&&(!redo)) {
				mMoves.Add(fromPile,toPile,noOfCards,flip,OffsetPile9Top,score);
				if (flip) Common.instance.playSound(Common.SOUND_FLIP);
			}
			if (fromPile == 8) {
				//special deal from 8 to 9
				if ( (toPile == 9)  ) {
					//here we need the animate positioning to skip if the game has changed
					
					for (int i = 0; i < noOfCards; i++) {
						// Draws one card at a time from index D-1 of pile 8 onto the top of pile
						// 9. In solving mode only sed changes and no Card is moved.
						sed.D[fromPile]--;
						sed.P[toPile][sed.U[toPile]] = sed.P[fromPile][sed.D[fromPile]];
						if (!solving) {mCards[sed.P[toPile][sed.U[toPile]]].setPile(toPile, sed.U[toPile], sed.U[toPile], animate);}
						sed.U[toPile]++;
					}
					//for card hide for advertisements, make a new top position for pile 9.
					int i=0;
					// In draw-three mode, the waste's visible top starts at the number just drawn.
					// Otherwise the offset is 0.
					if (Common.instance.drawThreeCards) i=noOfCards;
					if (solving) 
						OffsetPile9TopSolve = i;
					else
						OffsetPile9Top = i;
					if (!solving) mBases[fromPile].setSuit(mMoves.canRedeal(sed.D[fromPile])?1:2);
					return;
				}
				
			} else if (fromPile == 9) {
				//special needs of top pile
				if (toPile == 8) {
					// The waste is copied back in reverse. For example, pile 9 holding a, b, c (c
					// on top) becomes pile 8 holding c, b, a. The next draw takes index D-1, which
					// is a, so the original draw order repeats.
					for (int i = 0; i < sed.U[fromPile]; i++) {
						sed.P[toPile][i] = sed.P[fromPile][sed.U[fromPile] - 1 - i];
						if (!solving) {mCards[sed.P[toPile][i]].setPile(toPile, i, 0, animate);}
					}
					sed.D[toPile] = sed.U[fromPile];
					sed.U[fromPile] = 0;

					//drop the cards back under the ads.
					if (solving) 
						OffsetPile9TopSolve = 0;
					else
						OffsetPile9Top = 0;
					return;
				} 
			}

			if ((toPile >= 10) && (toPile <= 13)) {
				//top most card from pile to a base
				sed.U[fromPile]--;
				sed.P[toPile][sed.U[toPile]] = sed.P[fromPile][sed.D[fromPile] + sed.U[fromPile]];
				if (!solving) {mCards[sed.P[toPile][sed.U[toPile]]].setPile(toPile, sed.U[toPile], sed.U[toPile], animate);}
				sed.U[toPile]++;
				if (flip) {
					sed.D[fromPile]--;
					if (!solving) {mCards[sed.P[fromPile][sed.D[fromPile]]].setPile(fromPile, sed.D[fromPile], 1, true);}
					sed.U[fromPile]++;
				}
				// Each card taken off pile 9 lowers the offset by one, but never below 0.
				if (fromPile == 9) {
					if (solving) 
						OffsetPile9TopSolve -= (OffsetPile9TopSolve > 0 ? 1 : 0);
					else
						OffsetPile9Top -= (OffsetPile9Top > 0 ? 1 : 0);
				}

			}
			if ( (toPile >= 1) && (toPile <= 7)) {
				//card/cards from one pile to another
				int _fucTo  = sed.U[toPile];//get card
				int _sourceFace=sed.U[fromPile]-noOfCards+1;
				sed.U[toPile] += sed.U[fromPile] - _sourceFace + 1;
				int _card;
                for (int i = 0; i < sed.U[fromPile] - _sourceFace + 1; i++) {
					_card = sed.P[fromPile][sed.D[fromPile] + _sourceFace - 1 + i];
                    sed.P[toPile][sed.D[toPile] + _fucTo + i] = _card;
                    if (!solving) {
                    	mCards[_card].setPile
	                        (
	                            toPile,
	                            sed.D[toPile] + _fucTo + i,
	                            _fucTo + i + 1,
	                            animate
	                        );
                    }
                }
                sed.U[fromPile] = _sourceFace - 1;
                // With flip set, the card at the new D index is repositioned with a face-up count
                // of 1, and D shrinks by one while U grows by one.
                if (flip) {
                    sed.D[fromPile]--;
                    if (!solving) {
	                    mCards[sed.P[fromPile][sed.D[fromPile]]].setPile
	                        (
	                            fromPile,
	                            sed.D[fromPile],
	                            1,
	                            true
	                        );
                    }
                    sed.U[fromPile]++;
                }
				if (fromPile == 9) {
					if (solving) 
						OffsetPile9TopSolve -= (OffsetPile9TopSolve > 0 ? 1 : 0);
					else
						OffsetPile9Top -= (OffsetPile9Top > 0 ? 1 : 0);
				}
			}
		}
	}
	/**
	 * Used to tie the card to the finger during a move.
	 * @param x - X location of finger
	 * @param y - y location of finger
	 */
	public void TrackMovement(int x, int y) {
		mAutoPlay.reset();
		if (HasSelection) {
			try {
				// The cards follow the finger in order, offset 0 for the chosen card and 1, 2 and
				// so on above it.
				for (int i = SourceFace; i <= mSED.U[SourcePile]; i++) {
					mCards[mSED.P[SourcePile][mSED.D[SourcePile] + i - 1]].setAnimate(x, y, i - SourceFace);
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Moves the lower "face up" cards offsets by a graduated amount depending on how many cards in the pile.
	 * @param pile the pile whose face-up cards are counted.
	 * @return offset for 3D rendering.
	 */
	public float getPileOffset3D(int pile) {
		float offset=0f;
		switch (mSED.U[pile]) {
            case 6:
                offset=0.28f;
                break;
            case 7:
                offset=0.26f;
                break;
            case 8:
                offset=0.24f;
                break;
            case 9:
                offset=0.22f;
                break;
            case 10:
                offset=0.20f;
                break;
            case 11:
                offset=0.18f;
            break;
            case 12:
                offset=0.165f;
                break;
            case 13:
                offset=0.155f;
                break;
            default: //5 or fewer
                offset=0.30f;
                break;
        }
		return offset;
	}
	/**
	 * Moves the lower "face up" cards offsets by a graduated amount depending on how many cards in the pile.
	 * @param pile the pile whose face-up cards are counted.
	 * @return offset for 2D touch.
	 */
	public float getPileOffsetTouch(int pile) {
		float offset=0f;
		// The spacing shrinks as a pile's U count grows, from 25.25 at five or fewer down to 12.75
		// at 13. Counts above 13 also use 25.25.
		switch (mSED.U[pile]) {
            case 6:
                offset=23.60f;
                break;
            case 7:
                offset=22.00f;
                break;
            case 8:
                offset=20.29f;
                break;
            case 9:
                offset=18.63f;
                break;
            case 10:
                offset=16.89f;
                break;
            case 11:
                offset=15.20f;
            break;
            case 12:
                offset=14.00f;
                break;
            case 13:
                offset=12.75f;
                break;
            default: //5 or fewer
                offset=25.25f;
                break;
        }
		return offset;
	}
	/**
	 * Called to determine how many cards are in pile 9.
	 * @return how many cards in top pile
	 */
	public int PileSize9(){
		return mSED.U[9];
	}
	/**
	 * Undoes the last move, if there is one.
	 * @param fromUser not from the system undo, i.e. command must be to undo the move to a different game state
	 * @return if a move was undone.
	 */
	public boolean Undo(boolean fromUser) {
		if (self.WinStage>0) return false;
		if (fromUser) mUndoStopAuto = true;
		if (IsUpdating()) return false;

		mAutoPlay.reset();
		Move undoing;
		// With no history left, a solution request (1) loads the solver's moves as the new history
		// and switches to the wait value 3. An undo-all run (-1) simply ends.
		if (mMoves.isEmpty()) {
			if (mAutoplaySolution == 1) {
				SetScoreAtStart();
				mMoves = Solve.self.GetSolution();
				mMoves.mSolutionLineValid=true;
				mAutoplaySolution = 3;
				mUndoStopAuto = false;
			}
			if (mAutoplaySolution==-1) {
				SetScoreAtStart();
				mUndoStopAuto = true;
				mAutoplaySolution = 0;
				Front.self.setScreenAlwaysOn(false);
			}
			return false;
		}else {
			if ((mAutoplaySolution!=1)&&(mAutoplaySolution!=-1)) mUndoStopAuto = true;
		}
	
		Common.logEvent(LOGCAT,"Undo","request",1);
		StartUpdate("Deck.Undo");
		Common.logEvent(LOGCAT,"Undo","granted",2);
		boolean _undoSuccessful=false;
		undoing = mMoves.Undo();
		if (undoing == null) return false;
		if ((undoing.fromPile == -1) || (undoing.toPile == -1)
				|| (undoing.numberOfCards == -1)) return false;
		ClearSelection();
		int _card;
		try {
			if (!_undoSuccessful) {
				// from pile 8 to pile 9
				if ((undoing.fromPile == 8) && (undoing.toPile == 9)) {
					for (int i = 0; i < undoing.numberOfCards; i++) {
						mSED.U[undoing.toPile]--;
						mSED.P[undoing.fromPile][mSED.D[undoing.fromPile]] =
							mSED.P[undoing.toPile][mSED.U[undoing.toPile]];
						mCards[mSED.P[undoing.toPile][mSED.U[undoing.toPile]]].setPile(
							undoing.fromPile,
							mSED.D[undoing.fromPile],
							0,
							true
						);
						mSED.D[undoing.fromPile]++;
					}
					setNewButtonVisibleOnVegas();
					CheckCanRedeal();
					_undoSuccessful=true;	
				} 
			}

			if (!_undoSuccessful) {
				if (undoing.fromPile == 9) {
					// from pile 9 to pile 8
					if (undoing.toPile == 8) {
						// Reverses the refill: pile 8 is read back in reverse, so pile 9 regains
						// its earlier order.
						for (int i = 0; i < mSED.D[undoing.toPile]; i++) {
							mSED.P[undoing.fromPile][i] = mSED.P[undoing.toPile][mSED.D[undoing.toPile] - 1 - i];
							mCards[mSED.P[undoing.fromPile][i]].setPile(undoing.fromPile, i, i, true);
						}
						mSED.U[undoing.fromPile] = mSED.D[undoing.toPile];
						mSED.D[undoing.toPile] = 0;
					}
					// from pile 9 to bases
					if ((undoing.toPile >= 10) && (undoing.toPile <= 13)) {
						mSED.U[undoing.toPile]--;
						mSED.P[undoing.fromPile][mSED.U[undoing.fromPile]] =
							mSED.P[undoing.toPile][mSED.U[undoing.toPile]];
						mCards[mSED.P[undoing.toPile][mSED.U[undoing.toPile]]].setPile(
							undoing.fromPile,
							mSED.U[undoing.fromPile],
							mSED.U[undoing.fromPile],
							true
						);
						mSED.U[undoing.fromPile]++;
						//if same move type as what got us here was not from auto chase
						if ((mAutoplaySolution != 1)&&(mAutoplaySolution != -1)) {mUndoStopAuto=true;} 
					}
					// from pile 9 to 1 to 7
					if ((undoing.toPile >= 1) && (undoing.toPile <= 7)) {
						mSED.U[undoing.toPile]--;
						mSED.P[undoing.fromPile][mSED.U[undoing.fromPile]] =
							mSED.P[undoing.toPile][mSED.D[undoing.toPile] + mSED.U[undoing.toPile]];
						mCards[mSED.P[undoing.fromPile][mSED.U[undoing.fromPile]]].setPile(
							undoing.fromPile,
							mSED.U[undoing.fromPile],
							mSED.U[undoing.fromPile],
							true
						);
						mSED.U[undoing.fromPile]++;
						//if same move type as what got us here was not from auto chase
						if ((mAutoplaySolution != 1)&&(mAutoplaySolution != -1)) {mUndoStopAuto=true;} 
					}
					_undoSuccessful=true;
				}
			}


			if (!_undoSuccessful) {
				if ((undoing.fromPile >= 10) && (undoing.fromPile <= 13)) {
					// bases to bases
					if ((undoing.toPile >= 10) && (undoing.toPile <= 13)) {
						mSED.U[undoing.toPile]--;
						mSED.P[undoing.fromPile][mSED.U[undoing.fromPile]] =
							mSED.P[undoing.toPile][mSED.U[undoing.toPile]];
						mCards[mSED.P[undoing.toPile][mSED.U[undoing.toPile]]].setPile(
							undoing.fromPile,
							mSED.U[undoing.fromPile],
							mSED.U[undoing.fromPile],
							true
						);
						mSED.U[undoing.fromPile]++;
					}
					// bases to 1 to 7
					if ((undoing.toPile >= 1) && (undoing.toPile <= 7)) {
						mSED.U[undoing.toPile]--;
						mSED.P[undoing.fromPile][mSED.U[undoing.fromPile]] =
							mSED.P[undoing.toPile][mSED.D[undoing.toPile] + mSED.U[undoing.toPile]];
						mCards[mSED.P[undoing.fromPile][mSED.U[undoing.fromPile]]].setPile(
							undoing.fromPile,
							mSED.U[undoing.fromPile],
							mSED.U[undoing.fromPile],
							true
						);
						mSED.U[undoing.fromPile]++;
					}
					//if same move type as what got us here was not from auto chase
					if ((mAutoplaySolution != 1)&&(mAutoplaySolution != -1)) {mUndoStopAuto=true;}
					_undoSuccessful=true;
				}
			}
			//Back to any non-empty pile 1 to 7
			if (!_undoSuccessful) {
				if ((undoing.fromPile >= 1) && (undoing.fromPile <= 7)) {
					// The revealed card is turned back face down before the moved cards return, so
					// they land above it.
					if (undoing.flipTheFromPile) {
						mSED.U[undoing.fromPile]--;
						mCards[mSED.P[undoing.fromPile][mSED.D[undoing.fromPile]]].setPile(
							undoing.fromPile,
							mSED.D[undoing.fromPile],
							0,
							true
						);
						mSED.D[undoing.fromPile]++;
					}
					if ((undoing.toPile >= 1) && (undoing.toPile <= 7)) {
						for (int i = 0; i < undoing.numberOfCards; i++) {
							_card = mSED.P[undoing.toPile][mSED.D[undoing.toPile] + mSED.U[undoing.toPile]
								- undoing.numberOfCards + i];
							mSED.P[undoing.fromPile][mSED.D[undoing.fromPile] + mSED.U[undoing.fromPile] + i] = _card;
							mCards[_card].setPile(
								undoing.fromPile,
								mSED.D[undoing.fromPile] + mSED.U[undoing.fromPile] + i,
								mSED.U[undoing.fromPile] + i + 1,
								true
							);
						}
						mSED.U[undoing.fromPile] += undoing.numberOfCards;
						mSED.U[undoing.toPile] -= undoing.numberOfCards;
					}
					if ((undoing.toPile >= 10) && (undoing.toPile <= 13)) {
						mSED.U[undoing.toPile]--;
						_card = mSED.P[undoing.toPile][mSED.U[undoing.toPile]];
						mSED.P[undoing.fromPile][mSED.D[undoing.fromPile] + mSED.U[undoing.fromPile]] = _card;
						mCards[_card].setPile(
							undoing.fromPile,
							mSED.D[undoing.fromPile] + mSED.U[undoing.fromPile],
							mSED.U[undoing.fromPile] + 1,
							true
						);
						mSED.U[undoing.fromPile]++;
						//if same move type as what got us here was not from auto chase
						if ((mAutoplaySolution != 1)&&(mAutoplaySolution != -1)) {mUndoStopAuto=true;}
					}
					_undoSuccessful=true;
				}
			}
		} catch (Exception e) {
			// Any failure part way through discards the whole move history.
			mMoves.Clear();
		}
		EndUpdate("Deck.Undo");
		Common.logEvent(LOGCAT,"Undo","done",3);

		return _undoSuccessful;
	}
	/**
	 * Redoes an undone move.
	 * @param fromUser not from the system undo, i.e. command must be to redo the move from a different game state
	 */
    public void Redo(boolean fromUser) {
        if (self.WinStage > 0) return;
        
        if (fromUser) mUndoStopAuto = true;
        if (IsUpdating()) return;
        
        Move redoing = mMoves.Redo();
        if (redoing == null) {
        	if (mAutoplaySolution>0){
        		mUndoStopAuto=true;
        		mAutoplaySolution=0;
        		Front.self.setScreenAlwaysOn(false);
        	}
        	if (mAutoplaySolution==-2)
        	{
        		mUndoStopAuto=true;
        		mAutoplaySolution=0;
        		Front.self.setScreenAlwaysOn(false);
        	}
        } else {
        
			ClearSelection();
	
			Common.logEvent(LOGCAT,"Redo","request",1);
			StartUpdate("Deck.Redo");
			Common.logEvent(LOGCAT,"Redo","granted",2);
			// A solution card goes to the base it is based on now, so a changed suit order is followed.
			if ((mMoves.mSolutionLineValid)&&(redoing.toPile>=10)) redoing.toPile=CardCanBeBased(mSED,mSED.P[redoing.fromPile][mSED.D[redoing.fromPile]+mSED.U[redoing.fromPile]-1]);
			// Redo passes redo = true, so MoveCards does not record the move a second time. It
			// reuses the stored flip and score.
			MoveCards(mSED,redoing.fromPile, redoing.toPile, redoing.numberOfCards, redoing.flipTheFromPile,true, true,redoing.score,false);
			EndUpdate("Deck.Redo");
			Common.logEvent(LOGCAT,"Redo","done",3);
			if (mAutoplaySolution==0) mUndoStopAuto=true;
        }
    }
	/**
	 * Undoes all moves back to the start, one move per auto play step.
	 */
	public void UndoAll() {
		if (self.WinStage > 0) return;
		if (mMoves.isEmpty()) return;

		ClearSelection();
		mAutoplaySolution=-1;
		Front.self.setScreenAlwaysOn(true);
		mUndoStopAuto=false;
	}
	/**
	 * Redoes all moves that were undone, one move per auto play step.
	 */
	public void RedoAll() {
		if (self.WinStage > 0) return;
		if (mMoves.isFull()) return;

		ClearSelection();
		mAutoplaySolution=-2;
		Front.self.setScreenAlwaysOn(true);
		mUndoStopAuto=false;	
	}

	/** 	 Checks for automatic move possibilities of single cards. */
	private void checkForPossibleMoves() {
		if (IsUpdating()) return;
		if (HasSelection) return;

		Common.logEvent(LOGCAT,"checkForPossibleMoves","request",1);
		StartUpdate("Deck.checkForPossibleMoves");
		try {
			Common.logEvent(LOGCAT,"checkForPossibleMoves","granted",2);

			int[] nextCard = new int[4];
			int[] suits = new int[4];
			for (int i = 0; i < 4; i++) {
				nextCard[i] = -1;
				suits[i] = -1;
				if (mSED.U[i + 10] > 0) {
					suits[i] = mCards[mSED.P[i + 10][0]].getSuit();
				}
				boolean inRange=true;
				for (int j=0;j<4;j++) {
					// A base is offered its next card only if it holds at most one card more than
					// every other base. For example, with counts 3, 2, 2, 1, the base at 3 is held
					// back (3 - 1 > 1) while a base at 2 is allowed.
					if (mSED.U[i + 10] - 1 > mSED.U[j + 10]) { //sorted bases extra card check
						inRange = false;
					}
				}
				if (inRange) {
					nextCard[i] = mSED.U[i + 10];
				}
			}

			int _fromCol = -1, _moveValue = 14,_moveSuit=0, _base = 0, _card;
			for (int j = 0; j < 4; j++) {
				if (mSED.U[9] > 0) {
					_card = mSED.P[9][mSED.U[9] - 1];
					if (!mCards[_card].isAnimating()) {
						// An empty base (suit -1) accepts any ace. Otherwise the card must match
						// the base suit and have the value equal to the base's count.
						if ( ((mCards[_card].getSuit() == suits[j]) && (mCards[_card].getValue() == nextCard[j]))
								|| ((suits[j] == -1) && (mCards[_card].getValue() == 0))
							) {
							// Of all candidates, the lowest value wins. On a tie, the first one
							// found is kept.
							if (mCards[_card].getValue() < _moveValue) {
								_moveValue = mCards[_card].getValue();
								_moveSuit = mCards[_card].getSuit();
								_fromCol = 9;
								_base = j;
							}
						}
					}
				}
				for (int i = 1; i <= 7; i++) {
					if (mSED.U[i] > 0) {
						_card = mSED.P[i][mSED.D[i] + mSED.U[i] - 1];
						if (!mCards[_card].isAnimating()) {
							if ( ((mCards[_card].getSuit() == suits[j]) && (mCards[_card].getValue() == nextCard[j]))
									|| ((suits[j] == -1) && (mCards[_card].getValue() == 0)&&(!mCards[_card].isAnimating()))
								) {
								if (mCards[_card].getValue() < _moveValue) {
									_moveValue = mCards[_card].getValue();
									_moveSuit = mCards[_card].getSuit();
									_fromCol = i;
									_base = j;
								}
							}
						}
					}
				}
			}
			
			if (_fromCol > -1) {
				// With sortBases on, an ace goes to the base slot that baseOrder assigns its suit,
				// if that slot is still empty.
				if (_moveValue == 0) { //ace base order
					if (Common.instance.sortBases) {
						for (int _wantBase = 0; _wantBase < 4; _wantBase++) {
							if (Common.instance.baseOrder[_wantBase] == _moveSuit) {
								if (suits[_wantBase] == -1) {
									_base = _wantBase;
								}
							}
						}
					}
				}
				// A flip is flagged only for piles 1 to 7 when the moved card was the last of its
				// U cards and D cards remain below it.
				MoveCards(mSED,_fromCol, _base + 10, 1, ((_fromCol != 9) && (mSED.U[_fromCol] == 1) && (mSED.D[_fromCol] > 0)), true,
						false, Common.instance.getScore(),false);
			}
		} catch (Exception e) {
		}
		EndUpdate("Deck.checkForPossibleMoves");
		Common.logEvent(LOGCAT,"checkForPossibleMoves","done",3);

	}
	/** Checks to see if game is won. Starts exploding card action if so. */
	private boolean checkForWinState() {
		// The result is true only if every card is still and lies on piles 10 to 13. The win
		// animation starts only from WinStage 0.
		boolean _sticky=true;
		for (int i = 0; i<cardsInDeck; i++) {
			if ( (_sticky) && (!mCards[i].isAnimating())
					&& mCards[i].getPile() >= 10
					&& mCards[i].getPile() <= 13) {
				_sticky = true;
			} else {
				_sticky = false;
			}
		}
		if (_sticky) {
			if (WinStage == 0) {
				startWinAnim();	
			}
		}
		return _sticky;
	}
	public void startWinAnim() {
		Common.logEvent(LOGCAT,"startWinAnim","request",1);
		StartUpdate("Deck.startWinAnim");
		Common.logEvent(LOGCAT,"startWinAnim","granted",2);
		
		blowCardCount=0;
		// A win ends a solution or redo-all playback, as Redo does when the moves run out.
		if (mAutoplaySolution!=0) {
			mUndoStopAuto=true;
			mAutoplaySolution=0;
			Front.self.setScreenAlwaysOn(false);
		}
		// Sound, analytics, streak and score posting run only when the game was not already over.
		// A replayed or reloaded win does not count twice.
		Boolean firstTime = !GameOver;
		if (firstTime) {
			Common.instance.playSound(Common.SOUND_WIN);
			Internet.AnalyticsGameWon();
		}
		WinStage = 0;
		GameOver = false;
		// Each card's face-up count is set to its depth before the win stage starts.
		for (int i = 0; i < cardsInDeck; i++) {
			mCards[i].setPile(
				mCards[i].getPile(),mCards[i].getPileDepth(),
				mCards[i].getPileDepth(),false
			);

		}
		ShuffleStage = 0;
		WinCounter = 0;
		WinSign = 1;
		WinStage = 1;
		if (firstTime) {
			Scores.RecordGameStats(false);
			Common.instance.postScoreToGooglePlay();
			Scores.RecordGameEnd();
		}
		GameOver = true;
		
		EndUpdate("Deck.startWinAnim");
		Common.logEvent(LOGCAT,"startWinAnim","done",3);

		// View visibility is changed on the UI thread, as Android requires.
		Common.currentActivity.runOnUiThread(new Runnable() {
			   public void run() {
					if (Front.self.bFrNewGame != null) {
						Front.self.bFrNewGame.setVisibility(View.VISIBLE);
						Front.self.bFrReplay.setVisibility(View.VISIBLE);
						if (Common.instance.useHeyzap) Front.self.ivFrHeyZapWin.setVisibility(View.VISIBLE);
					}
					if ((Common.instance.showExplodeMessage)&&(Common.instance.showWinningAnim)) {
						Common.instance.showToastResource(R.string.explosion_message,Toast.LENGTH_LONG);
					}
			   }
		});

	}
	/** Does nothing. */
	private void setNewButtonVisibleOnVegas() {
	}
	/**
	 * Load's in the deck positions from preferences.
	 * @param settings preferences
	 * @return True if something was loaded
	 */
	public boolean LoadGame(SharedPreferences settings) {
		boolean result=false;
		if (settings.getBoolean("gameSaved", false)) {
			Common.logEvent(LOGCAT,"LoadGame","request",1);
			StartUpdate("Deck.LoadGame");
			try {
				Common.logEvent(LOGCAT,"LoadGame","granted",2);
	
				
				// Missing keys keep the current values. The key names must match SaveGame.
				for (int i = 0; i < numberOfPiles; i++) {
					for (int j = 0; j < cardsInDeck; j++) {
						mSED.P[i][j]=settings.getInt("Pile" + i + "," + j, mSED.P[i][j]);
					}
					mSED.D[i]=settings.getInt("FDC" + i,mSED.D[i]);
					mSED.U[i]=settings.getInt("FUC" + i,mSED.U[i]);
				}
	
				Card[] _swapDeck = new Card[cardsInDeck];
				for (int i=0;i<cardsInDeck;i++) {
					_swapDeck[i]=mCards[i];
				}
				int _pos;
				// "Card" + i holds the number of the card at slot i, and defaults to i. Each slot
				// is filled by searching all 52 cards for that number.
				for (int i=0;i<cardsInDeck;i++) {
					_pos = settings.getInt("Card"+i,i);
					for (int j=0;j<cardsInDeck;j++) {
						if (_swapDeck[j].getNumberInDeck()==_pos) mCards[i] = _swapDeck[j];
					}
				}
				for (int i = 0; i < numberOfPiles; i++) {
					for (int j = 0; j < mSED.D[i]; j++) {
						mCards[mSED.P[i][j]].setPile(i, j, 0, false);
					}
					for (int j = 0; j < mSED.U[i]; j++) {
						mCards[mSED.P[i][mSED.D[i] + j]].setPile(i,mSED.D[i] + j,j + 1,false);
					}
				}
	
				OffsetPile9Top=settings.getInt("OffsetPile9Top",OffsetPile9Top);
				mMoves.LoadUndo(settings);
				GameOver=settings.getBoolean("GameOver", GameOver);
	
			} catch (Exception e) {
				//Corrupt save data.
				EndUpdate("Deck.LoadGame");
				Common.logEvent(LOGCAT,"LoadGame","done",3);

				return result;
			}
			for (int i=0;i<cardsInDeck;i++) {
				mCards[i].skipMotionBlur();
			}
			EndUpdate("Deck.LoadGame");
			Common.logEvent(LOGCAT,"LoadGame","done",3);

			// The consistency check runs on the UI thread after loading. If it fails, the deck is
			// redealt from the saved order. The method has already returned true by then.
			Common.currentActivity.runOnUiThread(new Runnable() {
				   public void run() {
						if (!checkDeckIntegrity()) {
								SetScoreAtStart();
								ResetDeck(true);
								DoDealCards();
						}
				   }
			});
	
			Solve.self.LoadGame (settings);
	
			return true;
		} else {
			return result;
		}
	}
	/**
	 * Simgle threaded saves deck details to preferences
	 * @param editor
	 */
	public void SaveGame(final SharedPreferences.Editor editor) {

		Common.currentActivity.runOnUiThread(new Runnable() {
			   public void run() {
					// An inconsistent deck is not written, so the previous save stays in place.
					if (!checkDeckIntegrity()) return;

					Common.logEvent(LOGCAT,"SaveGame","request",1);
					StartUpdate("Deck.SaveGame");
					Common.logEvent(LOGCAT,"SaveGame","granted",2);

					   // All 14 piles times 52 slots are written, including the -1 slots.
					   for (int i = 0; i < numberOfPiles; i++) {
							for (int j = 0; j < cardsInDeck; j++) {
								editor.putInt("Pile" + i + "," + j, mSED.P[i][j]);
							}
							editor.putInt("FDC" + i,mSED.D[i]);
							editor.putInt("FUC" + i,mSED.U[i]);
						}
						for (int i=0;i<cardsInDeck;i++) {
							editor.putInt("Card"+i,mCards[i].getNumberInDeck());
						}
						editor.putInt("OffsetPile9Top",OffsetPile9Top);
						mMoves.SaveUndo(editor);
						editor.putBoolean("GameOver",GameOver);
	
						editor.putBoolean("gameSaved",true);
					
						Solve.self.SaveGame(editor);
					EndUpdate("Deck.SaveGame");
					Common.logEvent(LOGCAT,"SaveGame","done",3);

			   }
		});

	}
	/**
	 * Checks if there is any animation for a delay when redoing moves.
	 * @return has animatio
	 */
	public boolean hasAnimation() {
		boolean result=true;
		// A running shuffle or win stage counts as animation too.
		if ((ShuffleStage>0)||(WinStage>0)) return result;
		for (int i=0;i<cardsInDeck;i++) {
			if (mCards[i].isAnimating()) return result;
		}
		return false;
	}
	/**
	 * Renders selected picture
	 * @param gl
	 */
	public void renderHighlight(GL10 gl) {
		if (Common.instance.highlightSelected) {
			int i;
			for (i=0;i<cardsInDeck;i++) {
				if (WinStage > 0) { //exploding card wipe out
					if (mCards[i].isExploding) {
							mCards[i].renderHighlight(gl);
					}
				}
				if (mCards[i].getSelected()) {
					mCards[i].renderHighlight(gl);
				}
			}
			if (mBases[8].getSelected()) mBases[8].renderHighlight(gl); // the stock's hint
			// Selected cards are drawn again after the highlights, so they sit on top of them.
			for (i=0;i<cardsInDeck;i++) {
				if (mCards[i].getSelected())
					mCards[i].renderSelf(gl); //just doing selected cards for the edge, for non-bitmapped decks
			}

		}
	}
	
	/**
	 * Resets the deck so that all the cards are in the deck, and cards face-down.
	 * @param clearHistory - wipe the undo moves, or create a solve line when auto-undoing
	 */
	public void ResetDeck(boolean clearHistory) {
		// Clears the lock flag first, so the StartUpdate below never waits up to 200 ms behind a
		// stale holder.
		mIsUpdating=false;
		
		if (clearHistory) mMoves.Clear();
		mUndoStopAuto = true;
		ClearSelection(); //the laid out deck starts with nothing selected


		Common.logEvent(LOGCAT,"ResetDeck","request",1);
		StartUpdate("Deck.ResetDeck");
		Common.logEvent(LOGCAT,"ResetDeck","granted",2);

		for (int i = 0; i < numberOfPiles; i++) {
			mSED.D[i] = 0;
			mSED.U[i] = 0;
			for (int j = 0; j < cardsInDeck; j++) {
				mSED.P[i][j] = -1;
			}
		}

		// Every card goes face down into pile 0 at its own index, and is also appended to the pile
		// Card.calcPile gives it. Pile 0 is never counted by the integrity check, so this double
		// entry is not seen as a duplicate.
		for (int i = 0; i < cardsInDeck; i++) {
			mCards[i].setPile(0, i, 0, false);
			mSED.D[0]++;
			mSED.P[0][i] = i; //add to pile 0
			int _pile=Card.calcPile(i);
			mSED.P[_pile][mSED.D[_pile]] = i; //add to second pile procedure
			mSED.D[_pile]++;
		}
		// Runs after all cards are placed, so the last card appended to each of piles 1 to 7 moves
		// from the D count to the U count. Any remaining piles keep D only.
		for (int i = 1; i <= 7; i++) { //after adding cards
			mSED.D[i]--;
			mSED.U[i]++;
		}
		
		EndUpdate("Deck.ResetDeck");
		Common.logEvent(LOGCAT,"ResetDeck","done",3);

	}
	/**
	 * Is called to start off the score process for new game, automatically going back to so many points lower when redealt.
	 */
	public void SetScoreAtStart() {
		mMoves.SetScoreAtStart();
	}
	/**
	 * Returns if there are any undo moves, if there are then when a redeal or new game occurs it needs to ask what to do.
	 * @return if there are undo moves.
	 */
	public boolean hasUndos() {
		return ! mMoves.isEmpty(); //looks backwards but is not
	}
	/**
	 * If the card overlaps an ad then it shows any ad, if not it hides it.
	 */
	public void CardsHideAd() {
		if (Front.self==null) return;
		if ((Offerwall.Points()>0)&&(Common.instance.pointsOnAds)) return;
        Boolean _checkForHide=false;

		if ((self.ShuffleStage==0)&&(self.WinStage == 0)&&(Common.designHeight<416f)) {
			for (int i=0;i<cardsInDeck;i++) {
				if (mCards[i].CardOverlapsAd()) {
					_checkForHide=true;
					break;
				}
			}
		}
		
		//Only if different
        if (Front.self.GetHideAdForUI()!=_checkForHide) { 
            Front.self.SetHideAdForUI(_checkForHide);
            Front.self.setAdVisible(!Front.self.GetHideAdForUI());
        }
	}
/**
 * Renders the shadow underneath the cards.
 * @param gl
 */
	public void renderShadows(GL10 gl) {
		if (_startProcesses) {
			if (Common.instance.drawShadows) {
				for (int i = 0; i < cardsInDeck; i++) {
					if (Front.Quitting) break;
					mShadow.shadowRender(gl, mCards[i].getMesh());
				}
			}
		}
	}

	
/**
 * Renders the bases only
 * @param gl 
 */
	public void renderBases(GL10 gl) {
//Enable bases to be rendered as cards
		if (_startProcesses) {
			for (int i=1;i<numberOfPiles;i++) {
				mBases[i].renderSelf(gl);
			}
			// The ace bases are drawn only with sortBases on.
			if (Common.instance.sortBases) {
				for (int i=0;i<4;i++) {
					if (Front.Quitting) break;
					mAceBases[i].renderSelf(gl); //Will not be rendered if sort bases is false
				}
			} 
		}
	}

/**
 * Renders the cards only.
 * @param gl 
 */
	public void renderDeck(GL10 gl, boolean animRun) {
		if (_startProcesses) {
			for (int i = 0; i < cardsInDeck; i++) {
				if (Front.Quitting) break;
				mCards[i].renderSelf(gl, animRun);
			}
		}
	}
	public void updateMeshDetails() {
		for(int i=0; i<cardsInDeck; i++) {
			mCards[i].getMesh().SetMeshDetails();
			mCards[i].loadBitmap();
		}
	}
	private void blowCard(boolean suppressHighlight) {
		int _count=0;
		int []_cards = new int[cardsInDeck] ;
		
		for (int i=0; i<cardsInDeck; i++) {
			if (!mCards[i].isExploding) {
				_cards[_count]=i;
				_count++;
			}
		}
		if (_count==0) return;
		mCards[_cards[Common.instance.random.nextInt(_count)]].ExplodeCard(suppressHighlight);
	}
	private int blowCardCount=0;
	public void blowCards(boolean suppressHighlight) {
		// The win wipe is spread over ten calls: 2 cards on the first and last, 6 on the other
		// eight. That makes 2 + 48 + 2 = 52, the whole deck.
		if ((Common.instance.showWinningAnim)&&(blowCardCount<=9)) {
			int _loopTo=6;
			if ( (blowCardCount==0) || (blowCardCount==9)  ) _loopTo=2;	
			for (int i=0;i<_loopTo;i++) blowCard(suppressHighlight);	
			blowCardCount++;
		}
	}
	/**
	 * True only when every card is exploding and every explosion has finished.
	 */
	public boolean cardsAllBlown() {
		boolean result=false;
		for (int i=0;i<cardsInDeck;i++)	{
			if ( (!mCards[i].isExploding) || (mCards[i].explosionIsAlive()) ) return result;
		}
		return true;
	}
	/**
	 * Copies the local deck mSED to an external procedure.
	 * @return
	 */
	public SolveElementDeck toSED() {
		// A copy is returned, so the solver cannot change the live deck.
		return mSED.clone();
	}
	/**
	 * Starts auto-playing the solution.
	 */
	public void LoadSolution() {
		mAutoplaySolution = 1;
		// If a valid solution line is loaded and redo moves remain, playback redoes from here. If
		// the history is empty, Undo(false) loads the solution first, and its wait value is then
		// replaced by 2. Otherwise the value stays 1, so moves are undone back to the start before
		// the solution loads.
		if ((mMoves.mSolutionLineValid) && (!mMoves.isFull())) {
			mAutoplaySolution = 2;
		} else if (mMoves.isEmpty()) { //get ready for solve to take over
			Undo(false);
			mAutoplaySolution = 2;
		}
		mUndoStopAuto = false;
		Front.self.setScreenAlwaysOn(true);
	}

	public void DoFullUndo(boolean clearHistory) {
		Log.d(LOGCAT,"DoFullUndo "+Extras.AddValue11());
		self.SetScoreAtStart();
		self.ResetDeck(clearHistory);
		self.DoDealCards();
	}
	public Card getCard(int i) {
		// A negative index gives null.
		if (i<0) return null;
		return mCards[i];
	}
	/**
	 * Acts as a lock on shared deck state. If the render frame holds it, the caller takes it at
	 * once and marks the side-step. Otherwise it yields for up to 200 ms, then takes the lock
	 * anyway and only logs that the old holder never released it.
	 */
	private void StartUpdate(String id) {
		mIsUpdatingFrameSideStep=false;
		if ((mIsUpdating)&&("OpenGLRenderer.onDrawFrame".equals(mUpdateID))) {
			mIsUpdating=false;
			mIsUpdatingFrameSideStep = true;
			if (Common.instance.debugMode) Common.instance.showShortCustomToast("Skip started");
		}
		long waitUntil = SystemClock.uptimeMillis() + 200L; //Wait up to 200ms for the previous update to be released
		while ((waitUntil>SystemClock.uptimeMillis())&&(mIsUpdating)&&(!Front.Quitting)) {
			Thread.yield();
		}
		if (mIsUpdating) {
			String s="Not released: "
					+"Old Id="+mUpdateID
					+". New Id="+id+".";
			Common.logEvent(LOGCAT,"StartUpdate",s,0);
		}
	
		
		mIsUpdating=true;			
		mUpdateID =id;
	}
	private void EndUpdate(String id) {
		// After a side-step, the frame's own EndUpdate leaves the flag set, so it cannot release
		// the lock the side-stepping caller now holds. Any other caller's EndUpdate releases it
		// and ends the side-step.
		if ((mIsUpdatingFrameSideStep)&&("OpenGLRenderer.onDrawFrame".equals(id))) {
			if (Common.instance.debugMode) Common.instance.showShortCustomToast("Skip not closed");
		} else {
			mIsUpdating=false;			
		}
		mIsUpdatingFrameSideStep=false;
	}
	public boolean IsUpdating() {
		return mIsUpdating;
	}
}
