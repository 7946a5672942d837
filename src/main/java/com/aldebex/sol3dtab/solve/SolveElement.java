package com.aldebex.sol3dtab.solve;

import com.aldebex.sol3dtab.cards.Move;

/**
 * One searched position. FromKey and WithMove link it back to the position before it; they stay
 * empty or null for the start.
 */
public class SolveElement {

	public String Key = "";
	public SolveElementDeck Deck = new SolveElementDeck();
		// tracks how we got to this position .. if any
	public String FromKey = "";
	public Move WithMove = null;
		// updated as we work through tree
	public int RedealCount = 0;
	public int MoveNumber = 0;
	
	public SolveElement()
	{
		return;
	}
}
