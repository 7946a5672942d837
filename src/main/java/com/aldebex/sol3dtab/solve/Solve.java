/*
 * Picks a pre-solved game from a raw resource, hands its card order to the caller and keeps its
 * solution as move instructions plus a difficulty byte. BuildDeck calls localBuildDeck until the
 * difficulty fits the player's setting; ResolveSolution then replays the stored instructions on a
 * copy of a SolveElementDeck to turn each one into a full move (count, flip, score) in mSolution.
 * The constructor publishes the instance through the static self, and the played-game history and
 * solution are kept in SharedPreferences by SaveGame and LoadGame.
 */
package com.aldebex.sol3dtab.solve;

import android.content.SharedPreferences;
import android.util.Log;

import com.aldebex.sol3dtab.Common;
import com.aldebex.sol3dtab.R;
import com.aldebex.sol3dtab.Scores;
import com.aldebex.sol3dtab.cards.Deck;
import com.aldebex.sol3dtab.cards.Moves;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Solve {
	public static Solve self = null;
	
	/**
	 * Byte length of one game record: card IDs first, then one byte per instruction, with the
	 * difficulty in the final byte.
	 */
	private static int GameSize = 192;
	private final int solvedcount = 10000;
	private final int mGamesPlayedCount = 500;
	/**
	 * History of recently drawn game numbers, oldest first; -1 marks an empty slot and never
	 * matches a drawn number, which runs from 0 to 9999.
	 */
	private final int[] mGamesPlayed = new int[mGamesPlayedCount];
	
	public SolveElementDeck UseDeck = null;
	private Moves           mSolution = null;
	public int     mDifficulty = 0;
	public boolean mPaidForSolution = false;
	private final String  CONLOG = "Solve";	
	private ArrayList <LoadNode> mLoaded = new ArrayList<LoadNode>();
	
	public Solve()
	{
		self = this;
		UseDeck = new SolveElementDeck();
		mSolution = new Moves();

		for(int i = 0; i < mGamesPlayedCount; i++)
			mGamesPlayed[i] = -1;
	}
	
	/**
	 * When the condition below holds, the game is redrawn: setting 1 keeps games below difficulty
	 * 10, setting 2 keeps those below 20, setting 3 keeps 11 to 34, setting 4 keeps above 25, and
	 * setting 0 keeps any game. After 100 retries the 101st rejected game is kept anyway. A failed
	 * read does not count toward that limit.
	 */
	public void BuildDeck(int[] mShuffle){
		
		int   tries = 0,
			  maxtries = 100;
		
		do
		{
			if(!localBuildDeck(mShuffle))
			{
				Log.e(CONLOG, "BuildDeck: Error making a deck");
				continue;	// try another game
			}
			
			if( ((Scores.getTotalGamesPlayed() >= 10) ||	// simpler = hard for beginners
				 (Common.instance.keepScore <= 0) ||
				 (Common.instance.difficulty != 2) ||
				 (mDifficulty >= 4)		) &&
				 (Common.instance.difficulty != 0) && // trivial
				 ((Common.instance.difficulty != 1) ||// easy (or you won't finish)
				 (mDifficulty >= 10)		)     &&
				 ((Common.instance.difficulty != 2) || // medium
				 (mDifficulty >= 20)		 )     &&
				 ((Common.instance.difficulty != 3) ||	// hard
				  ((mDifficulty <= 10) || (mDifficulty >= 35)))    &&
				 ((Common.instance.difficulty != 4) || // brutal
 				  (mDifficulty <= 25))    )
			{
				tries += 1;
				
				if(tries <= maxtries)
					continue;

				Log.d(CONLOG, "Failed to find a game of desired difficulty");
			}
			break;

		} while( true );

		return;
	}
	
	/**
	 * Fills mShuffle, mLoaded and mDifficulty from one record and returns false on any read or
	 * layout error.
	 */
	private boolean localBuildDeck(int[] mShuffle){
		
		final int _gameCount = 10000;
		int gameNo = 0,
			skipped = 0,
			i = 0;
			
		mPaidForSolution = false;
		
		byte[] _data = new byte[GameSize];
		
		// use res/raw for different methods
		int _rawres = 0;
		// Four resources exist, one for each combination of draw-three and keepScore 2.
		if(Common.instance.drawThreeCards){
			if(Common.instance.keepScore == 2)
				_rawres = R.raw.solvedv3;
			else
				_rawres = R.raw.solvedn3;
		}
		else {
			if(Common.instance.keepScore == 2)
				_rawres = R.raw.solvedv1;
			else
				_rawres = R.raw.solvedn1;
		}
		InputStream _is = Common.instance.getResources().openRawResource(_rawres); 
		
		// Draws until the number is not in the history, so repeats are possible only after a game
		// leaves the 500-slot window.
		do{
			gameNo = Common.instance.random.nextInt(_gameCount);	// not intended to play in order

		// small possibility of repeats	
		boolean _played = false;
		for (i = 0; i < mGamesPlayedCount; i++)
			if(_played || (gameNo == mGamesPlayed[i]))
				_played = true;
		
		if(!_played)
			break;
		} while (true);
		
		// remember the most recent games
		for (i = 0; i < mGamesPlayedCount - 1; i++)
			mGamesPlayed[i] = mGamesPlayed[i + 1];
		mGamesPlayed[mGamesPlayedCount - 1] = gameNo;
		
		// get over to the part with the game
		while(skipped < GameSize * gameNo){	// endless possibility
			try {
				skipped += _is.skip(GameSize * gameNo - skipped);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(CONLOG, "localBuildDeck: skip exception");
				Common.closeQuietly(_is);
				return false;
			}
		}
		
		int toread = GameSize;
		try {
			if(_is.read(_data, 0, toread) != toread){
				Log.e(CONLOG, "localBuildDeck: read count wrong");
				Common.closeQuietly(_is);
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(CONLOG, "localBuildDeck: read exception");
			Common.closeQuietly(_is);
			return false;
		}
		
		try {
			_is.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(CONLOG, "localBuildDeck: close exception");
			// continue on
		}
		
		try{
			for(i=0; i<Deck.cardsInDeck; i++)	// each card ID in a byte in this section
				mShuffle[i] = _data[i] & 0x0FF;
			int offset = Deck.cardsInDeck;
			
			// Load the solve back instructions
			mLoaded = new ArrayList<LoadNode>();
			// Each byte packs the from pile as value % 14 and the to pile as value / 14; for
			// example, 37 gives from 9 and to 2. A from pile of 0 ends the list early.
			for(i = offset; i < toread - 1; i++)	// skipping the difficulty byte at the end
			{	
				int _fromto = _data[i] & 0x0FF;
				int _from = _fromto % 14;
				int _to = _fromto / 14;
				
				if(_from == 0)		// no more instructions
					break;
				
				mLoaded.add(new LoadNode(_from, _to));
			}
			// that end difficulty byte of the game
			mDifficulty = _data[GameSize - 1] & 0x0FF;
			
			return true;
		} catch(Exception e){
			e.printStackTrace();
			Log.e(CONLOG, "localBuildDeck: Error in data structure");
			Log.e(CONLOG, "Exception : " + e.getClass().getName() + " " + e.getMessage());
			return false;
		}		
	}
	
	/**
	 * Works on a clone so the caller's deck is not changed, and records each move with the score
	 * and waste offset that held before it.
	 */
	public void ResolveSolution(SolveElementDeck mSED){
		SolveElementDeck deck = mSED.clone();
		int _from = 0,
			_to = 0,
			_num = 0,
			_lastScore = 0,
			_score = 0,
			_off9 = 0,
			_lastOff9 = 0;
		boolean _flip = false;

		mSolution.SetLoading(true);
		mSolution.Clear();
		
		// walk through solution and populate moves
		_score = 0;
		if(Common.instance.keepScore == 2)
			_score = Common.instance.getScore();
		
		int _redealCount = 0;
		int[] _reverseBaseSuit = new int[4];
		// Inverts baseOrder. For example, {2,0,3,1} gives {1,3,0,2}, so a raw move to base 10
		// becomes base 11.
		for(int i = 0; i < 4; i++){	// see if we have to convert move instruction numbers
			_reverseBaseSuit[i] = i;
			if(Common.instance.sortBases)
				for(int j = 0; j < 4; j++)
					if(Common.instance.baseOrder[j] == i)	// this is our map, j = sorted to i = raw
						_reverseBaseSuit[i] = j;
		}
		for(int i = 0; i < mLoaded.size(); i++){
			_lastScore = _score;
			_lastOff9 = _off9;
			_from = mLoaded.get(i).mFrom;
			_to = mLoaded.get(i).mTo;
			
			// map to standard suit position
			if(Common.instance.sortBases){
				if(_from >= 10 && _from <= 13)
					_from = _reverseBaseSuit[_from - 10] + 10;
				if(_to >= 10 && _to <= 13)
					_to = _reverseBaseSuit[_to - 10] + 10;
			}
			
			_num = 1;
			_flip = false;
			// the waste's offset carries over from the move before, as Deck keeps OffsetPile9Top
			_off9 = _lastOff9;

			// A draw takes 3 or 1 cards, but no more than D[8] remain. For example, a draw of
			// three with two left moves 2 cards and sets the offset to 2.
			if(_from == 8){
				_num = Common.instance.drawThreeCards ? 3 : 1;
				if(_num > deck.D[8])
					_num = deck.D[8];
				if(_num > 0)
					_off9 = _num;
			}
			
			if(_from == 9)
			{
				// A move back to pile 8 is a redeal of all of pile 9. With keepScore 1, draw-three
				// costs 20 from the fifth redeal onward, and draw-one costs 100 on every redeal.
				if(_to == 8){
					_num = deck.U[9];
					_redealCount++;
					_off9 = 0;

					if(Common.instance.keepScore == 1)
						if(Common.instance.drawThreeCards){
							if(_redealCount > 4)
								_score -= 20; // strapped
						}
						else
							_score -= 100;
				}else{
					if(_off9 > 1)
						_off9 -= 1;
				}
				if((_to >= 1 && _to <= 7) && (Common.instance.keepScore == 1))
					_score += 5;
			}
			
			if(_from >= 1 && _from <= 7)
			{
				if(_to >= 1 && _to <= 7)
				{
					// The count is the gap between the two top values. For example, a destination
					// top of 9 and a source top of 5 move 4 cards. An empty destination takes
					// every face-up card.
					int _c1 = deck.P[_from][deck.D[_from] + deck.U[_from] - 1];
					if(deck.D[_to] + deck.U[_to] > 0)
					{
						// translate value to get move length
						int _c2 = deck.P[_to][deck.D[_to] + deck.U[_to] - 1],
							_v1 = Deck.self.getCard(_c1).getValue(),
							_v2 = Deck.self.getCard(_c2).getValue();
						_num = _v2 - _v1;
					}
					else
						_num = deck.U[_from];
				}
				// A face-down card is turned when the whole face-up run leaves and cards remain
				// below it.
				if(_num == deck.U[_from] && deck.D[_from] > 0)
					_flip = true;

				if(Common.instance.keepScore == 1)
					if(_flip)
					  _score += 5;
			}
			
			if(_from >= 10 && _from <= 13)
			{
				if(Common.instance.keepScore == 1)
					_score -= 15;
				if(Common.instance.keepScore == 2)
					_score -= 5;
			}
			
			if(_to >= 10 && _to <= 13)
			{
				if(Common.instance.keepScore == 1)
					_score += 10;
				if(Common.instance.keepScore == 2)
					_score += 5;
			}
			
			// Only keepScore 1 clamps the score at zero.
			if(Common.instance.keepScore == 1 && _score < 0)
			  _score = 0;
				
			Deck.self.MoveCards(deck, _from, _to, _num, _flip, false, false, _lastScore, true);
			mSolution.Add(_from, _to, _num, _flip, _lastOff9, _lastScore);	// resolve each instruction into a move
		}
		
		// Undo is called until it returns null, with loading still switched on.
		while(mSolution.Undo() != null){
			;
		}
		mSolution.SetLoading(false);
		
		return;
	}
	
	public boolean hasSolution(){
		return mSolution.size() > 0;
	}
	
	public Moves GetSolution()
	{
		// Returns a copy, so callers can step through it without consuming mSolution.
		return mSolution.clone();
	}
		
	/**
	 * Each key falls back to the current value when it is absent.
	 */
	public void LoadGame(SharedPreferences settings){
		
		mDifficulty = settings.getInt("SolveDifficulty", mDifficulty);
		mPaidForSolution = settings.getBoolean("SolvePaidForSolution", mPaidForSolution);
		if(mSolution == null)
			mSolution = new Moves();
		mSolution.LoadUndo(settings, "Solve");
		
		for(int i = 0; i < mGamesPlayedCount; i++) // persist all unique games
			mGamesPlayed[i] = settings.getInt("Played" + i, mGamesPlayed[i]);

		return;
	}

	/**
	 * Nothing is written while mSolution is null.
	 */
	public void SaveGame(SharedPreferences.Editor editor){
		
		if(mSolution != null)
		{
			editor.putInt("SolveDifficulty", mDifficulty);
			editor.putBoolean("SolvePaidForSolution", mPaidForSolution);

			mSolution.SaveUndo(editor, "Solve");
			
			for(int i = 0; i < mGamesPlayedCount; i++)
				editor.putInt("Played" + i, mGamesPlayed[i]);
		}
			
		return;
	}
	
	private class LoadNode {
				
		public int mFrom,
					mTo;
				
		public LoadNode(int from, int to){
			mFrom = 0;
			mTo = 0;
			
			mFrom = from;
			mTo   = to;
		}
	}

}
