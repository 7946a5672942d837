/*
 * Holds pile contents as plain count arrays: P holds each pile's card IDs from the bottom up, D
 * counts the cards below the U upper cards, and the top card sits at index D+U-1. clone copies
 * every array element, and toString builds a key from the counts alone.
 */
package com.aldebex.sol3dtab.solve;

import com.aldebex.sol3dtab.cards.Deck;

public class SolveElementDeck {
	public final int P[][] = new int[Deck.numberOfPiles][Deck.cardsInDeck];	// pile order
	public final int D[] = new int[Deck.numberOfPiles];	// placed cards at deal time
	public final int U[] = new int[Deck.numberOfPiles];
	
	public SolveElementDeck()
	{
		return;
	}
	
	@Override
	public SolveElementDeck clone()
	{
		SolveElementDeck newDeck = new SolveElementDeck();
		
		for(int i = 0; i < Deck.numberOfPiles; i++){
			for(int j = 0; j < Deck.cardsInDeck; j++)
				newDeck.P[i][j] = P[i][j];	// pile order
			
			newDeck.D[i] = D[i];	// placed cards at deal time
			newDeck.U[i] = U[i];
		}
		
		return newDeck;
	}
	
	@Override
	public String toString()
	{
		// Each count becomes a letter offset from 'A', so 3 becomes 'D'. The key uses only D[8],
		// U[9], U[1], D and U of piles 2-7, and U of piles 10-13.
		final int _A = "A".charAt(0);
		char[] _chars = new char[]{
				(char) (_A + D[8]),
				(char) (_A + U[9]),

				(char) (_A + U[1]),
				(char) (_A + D[2]), (char) (_A + U[2]),
				(char) (_A + D[3]), (char) (_A + U[3]),
				(char) (_A + D[4]), (char) (_A + U[4]),
				(char) (_A + D[5]), (char) (_A + U[5]),
				(char) (_A + D[6]), (char) (_A + U[6]),
				(char) (_A + D[7]), (char) (_A + U[7]),
				
				(char) (_A + U[10]), (char) (_A + U[11]),
				(char) (_A + U[12]), (char) (_A + U[13])
			};
			
			return new String(_chars);
	}
	
	/**
	 * Compares the count keys only, so decks with the same counts and different cards are equal.
	 */
	public boolean equals(SolveElementDeck compare)
	{
		return this.toString().equals(compare.toString());
	}
}
