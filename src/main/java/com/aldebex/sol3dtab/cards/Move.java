/*
 * One recorded move: source and target piles, card count, flip flag, saved score and a pile-9
 * offset.
 */
package com.aldebex.sol3dtab.cards;

public class Move {
    public int     fromPile;
    public int     toPile;
    public int     numberOfCards;
    public boolean flipTheFromPile;
    public int     score;
    public int     offsetPile9;

    /**
     * Copies all six fields into a fresh Move.
     */
    public Move clone() {
        Move v = new Move();
        v.fromPile=fromPile;
        v.toPile=toPile;
        v.numberOfCards=numberOfCards;
        v.flipTheFromPile=flipTheFromPile;
        v.score=score;
        v.offsetPile9=offsetPile9;
        return v;
    }
}
