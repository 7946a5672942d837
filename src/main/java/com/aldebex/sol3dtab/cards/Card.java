package com.aldebex.sol3dtab.cards;

import android.util.FloatMath;

import com.aldebex.sol3dtab.Common;
import com.aldebex.sol3dtab.explode.Explosion;
import com.aldebex.sol3dtab.mesh.CardMesh;
import com.aldebex.sol3dtab.mesh.Mesh;
import com.aldebex.sol3dtab.utils.TimeDo;

import javax.microedition.khronos.opengles.GL10;

/**
 * The Class Card.
 */
public class Card {

    /** The Constant SPADE. */
    public final static int SPADE = 0;

    /** The Constant CLUB. */
    public final static int CLUB = 1;

    /** The Constant DIAMOND. */
    public final static int DIAMOND = 2;

    /** The Constant HEART. */
    public final static int HEART = 3;

    /** The Constant Ytop. */
    private final static float Ytop = 0.5f;

    /** The Constant Ytopdeck. */
    private final static float Ytopdeck = 1.18f;

    /** The Constant YfaceDown. */
    private final static float YfaceDown = 0.06f;

    /** The Constant Xleft. */
    private final static float Xleft = -2.38f;

    /** The Constant Xleftpile8. */
    private final static float Xleftpile8 = 0.2f;

    /** The Constant Xdiff. */
    private final static float Xdiff = 0.8f;

    /** The Constant Xdiffbase. */
    private final static float Xdiffbase = 0.76f;

    /** The Constant Stage1Z. */
    private final static float Stage1Z = 0.008f;

    /** The Constant Stage1rX. */
    private final static float Stage1rX = -65f;

    /** The Constant Stage2X. */
    private final static float Stage2X = 0.62f;

    /** The Constant Stage3Z1. */
    private final static float Stage3Z1 = 1.8f;

    /** The Constant Stage3Z2. */
    private final static float Stage3Z2 = 0.019f;

    /** The Constant Stage3rY. */
    private final static float Stage3rY = 30f;

    /** The Constant Stage4X. */
    private final static float Stage4X = 0.45f;

    /** The Constant Stage4Y. */
    private final static float Stage4Y = 0f;

    /** The Constant facedownAngle. */
    private final static float facedownAngle = 180f;

    /** The NewDealMethod. */
    public static boolean NewDealMethod = false;

    /** The number in deck and the value. */
    private final int mNumberInDeck, mValue;
    
    /** The m suit. */
    private int mSuit, mPile, mPileDepth, mPileFaceUpCount;
    
    /** The m color. */
    private boolean mColor, mSelected;
    
    /** The card mesh. */
    private final CardMesh mCardMesh;

    /** The _compAnimating. */
    private boolean _compAnimating = false;
    
    /** The _user animating. */
    private boolean _userAnimating = false;
    
    /** The _progress. */
    private int _progress = 0;
    
    /** The _framecount. */
    private int _framecount = 0;
    
    /** The _is top deck anim. */
    private boolean _isTopDeckAnim = false;

    /*
     * offsets
     */
    /** The shuffle offsets. */
    private float shuffleOffsetX1, shuffleOffsetY1, shuffleOffsetRX1,
            shuffleOffsetZ1, shuffleOffsetX2, shuffleOffsetY2, shuffleOffsetZ2,
            shuffleOffsetRY2;

    /** The start. */
    private final Mesh _start = new Mesh();
    
    /** The finish. */
    private final Mesh _finish = new Mesh();

    /*
     * animations
     */
    /** The anim frame count. */
    private final int animFrameCount = 20;
    
    /** The anim frame. */
    private final TimeDo mAnimFrame = new TimeDo(animFrameCount);

    /** The is exploding. */
    public boolean isExploding = false;
    
    /** The suppress highlight. */
    private boolean _suppressHighlight = false;
    
    /** The explosion. */
    private Explosion mExplosion = null;

    /** The first time. */
    private boolean firstTime = true;
    
    /** The first time7. */
    private boolean firstTime7 = true;
    
    /** The skip frame. */
    private boolean skipFrame = false;

    /**
     * Instantiates a new card.
     * 
     * @param suit the suit
     * @param value the value
     * @param number the number
     */
    public Card(int suit, int value, int number) {
        /* data */
        mSuit = suit;
        mValue = value;
        mNumberInDeck = number;

        /* cache */
        mColor = (mSuit == DIAMOND || mSuit == HEART);

        /* mesh stuff */
        mCardMesh = new CardMesh(mNumberInDeck);
        // Values above 12 are placeholder meshes and 14 is the ace-base placeholder. setPile
        // resets the background flag from the same test.
        mCardMesh.isBackground = mValue > 12;
        mCardMesh.isAceBase = mValue == 14;

        /* init the card_meshes pile so that they fly out from the deck */
        setPile(0, mNumberInDeck, 0, false);

        loadBitmap();
    }

    /**
     * Sets the pile.
     * 
     * @param pile the pile
     * @param depth the depth
     * @param faceUpCount the face up count
     * @param doAnimate the do animate
     */
    public void setPile(int pile, int depth, int faceUpCount, boolean doAnimate) {
        // A move between piles 8 and 9, in either direction, is a short fixed-length flight lifted
        // along z1 rather than z2. It must be tested before mPile is overwritten below.
        _isTopDeckAnim = ((pile == 8 && mPile == 9) || (pile == 9 && mPile == 8));

        mCardMesh.isBackground = mValue > 12;

        mPile = pile;
        mPileDepth = depth;
        mPileFaceUpCount = faceUpCount;

        mSelected = false;
        mCardMesh.mSelected = mSelected;

        _compAnimating = doAnimate;
        mCardMesh.isVisible = true;

        isExploding = false;
        _suppressHighlight = false;

        Common.instance.solverPending = true;

        /* set animation values */
        _start.x1 = mCardMesh.x1;
        _start.y1 = mCardMesh.y1;
        _start.z1 = mCardMesh.z1;
        if (!_isTopDeckAnim) {
            // Outside the 8/9 moves, the flight starts no lower than the destination z1. It also
            // starts no lower than the destination z2 at selected height (the true argument), and
            // is never lowered below where the mesh already is.
            _start.z1 = getZ1(mPile, mPileDepth, mPileFaceUpCount,
                    (mValue > 12));
            if (_start.z1 < mCardMesh.z1)
                _start.z1 = mCardMesh.z1;
        }
        _start.rx1 = mCardMesh.rx1;
        _start.ry1 = mCardMesh.ry1;
        _start.rz1 = mCardMesh.rz1;
        _start.x2 = mCardMesh.x2;
        _start.y2 = mCardMesh.y2;
        _start.z2 = mCardMesh.z2;
        if (!_isTopDeckAnim) {
            _start.z2 = getZ2(mPile, mPileDepth, mPileFaceUpCount, true);
            if (_start.z2 < mCardMesh.z2)
                _start.z2 = mCardMesh.z2;
        }
        _start.rx2 = mCardMesh.rx2;
        _start.ry2 = mCardMesh.ry2;
        _start.rz2 = mCardMesh.rz2;

        _finish.x1 = getX1(mPile, mPileDepth, mPileFaceUpCount);
        _finish.y1 = getY1(mPile, mPileDepth, mPileFaceUpCount);
        _finish.z1 = getZ1(mPile, mPileDepth, mPileFaceUpCount,
                (mValue > 12));
        _finish.rx1 = getRX1(mPile, mPileDepth);
        _finish.ry1 = 0f;
        _finish.rz1 = 0f;
        _finish.x2 = getX2(mPile, mPileDepth, mPileFaceUpCount);
        _finish.y2 = getY2(mPile, mPileDepth, mPileFaceUpCount);
        _finish.z2 = getZ2(mPile, mPileDepth, mPileFaceUpCount, doAnimate);
        _finish.rx2 = 0f;
        _finish.ry2 = getRY2(mPile, mPileDepth, mPileFaceUpCount);
        _finish.rz2 = 0f;

        /* animate over several frames, or show immediately */
        if (doAnimate == true) {
            /* frame count depends on the distance to travel */
            _progress = 0;
            // Frames scale with the x/y distance, 3 per unit, truncated. Moving one tableau column
            // (Xdiff 0.8) gives (int)2.4 = 2 frames.
            _framecount = (int) (FloatMath.sqrt(
                    (_start.x1 - _finish.x1) * (_start.x1 - _finish.x1)
                            + (_start.y1 - _finish.y1)
                            * (_start.y1 - _finish.y1)) * 3f);
            if (_isTopDeckAnim)
                _framecount = 7;
            // With no travel but a change of tilt or face, the card turns on the spot. It runs 5
            // frames from progress -1, so 6 steps, or only 3 steps (4 frames from progress 1) when
            // turning from face up (ry2 0) to face down (180).
            if ((_framecount == 0)
                    && ((_start.rx1 != _finish.rx1) || (_start.ry2 != _finish.ry2))) {
                _framecount = 5;
                _progress = -1; // adjust to make room for the turning around
                // part
                if ((_start.ry2 == 0f) && (_finish.ry2 == 180f)) {
                    _framecount = 4;
                    _progress = 1;
                }
            }
            // A move with neither travel nor turning still takes 6 frames, so the frame count is
            // never 0 here before the adjuster runs.
            if (_framecount == 0)
                _framecount = 6;

            _framecount = Common.instance.scaleDistanceByAnimSpeed(_framecount);
        } else
        /* instant */
        {
            mCardMesh.x1 = _finish.x1;
            mCardMesh.y1 = _finish.y1;
            mCardMesh.z1 = _finish.z1;
            mCardMesh.rx1 = _finish.rx1;
            mCardMesh.ry1 = _finish.ry1;
            mCardMesh.rz1 = _finish.rz1;
            mCardMesh.x2 = _finish.x2;
            mCardMesh.y2 = _finish.y2;
            mCardMesh.z2 = _finish.z2;
            mCardMesh.rx2 = _finish.rx2;
            mCardMesh.ry2 = _finish.ry2;
            mCardMesh.rz2 = _finish.rz2;
        }

        // Re-arms the one-shot captures in animateShuffle, so a later shuffle starts its stages 6
        // and 7 afresh.
        firstTime = true;
        firstTime7 = true;
    }

    /**
     * Load bitmap.
     */
    public void loadBitmap() {
        mCardMesh.loadBitmap(Images.Face[mSuit][mValue]);
    }

    /**
     * Gets the pile.
     * 
     * @return the pile
     */
    public int getPile() {
        return mPile;
    }

    /**
     * Gets the pile depth.
     * 
     * @return the pile depth
     */
    public int getPileDepth() {
        return mPileDepth;
    }

    /**
     * Gets the number in deck.
     * 
     * @return the number in deck
     */
    public int getNumberInDeck() {
        return mNumberInDeck;
    }

    /**
     * Gets the x1.
     * 
     * @param pile the pile
     * @param depth the depth
     * @param faceupCount the faceup count
     *            
     * @return the x1
     */
    private static float getX1(int pile, int depth, int faceupCount) {
        float _offset = 0f;

        if (pile == 0) {
            // Deck cards step right 0.014 per depth: depth 0 at -2.18, depth 51 at -1.466.
            return -2.18f + depth * 0.014f;
        } else if ((pile >= 1) && (pile <= 7)) {
            return Xleft + ((pile - 1) * Xdiff);
        } else if (Common.instance.deckOnRight) {
            if ((pile >= 10) && (pile <= 13)) {
                return -2.1f + ((pile - 10) * Xdiffbase);
            } else if (pile == 9) {
                // Only the top OffsetPile9Top cards of pile 9 fan out to the right, 0.135 apart.
                // Deeper cards are clamped to offset 0 and sit stacked at x = 1.
                _offset = (depth - Deck.self.PileSize9() + Deck.self.OffsetPile9Top) * 0.135f;
                if (_offset < 0f) {
                    _offset = 0f;
                }

                return 1f + _offset;
            } else if (pile == 8) {
                return 2.12f;
            }
        } else /* deck on left */
        {
            if (pile == 8) {
                return -2.11f;
            } else if (pile == 9) {
                _offset = (depth - Deck.self.PileSize9() + Deck.self.OffsetPile9Top) * 0.15f;
                if (_offset < 0f) {
                    _offset = 0f;
                }

                return -1.3f + _offset;
            }
            if ((pile >= 10) && (pile <= 13)) {
                // Foundations when the deck is on the left: pile 10 sits at (10 - 10.3) * 0.76 =
                // -0.228, and each next foundation is 0.76 further right.
                return (pile - 10.3f) * Xdiffbase;
            }
        }
        return 0f;
    }

    /**
     * Gets the y1.
     * 
     * @param pile the pile
     * @param depth the depth
     * @param faceupCount the faceup count
     *            
     * @return the y1
     */
    private static float getY1(int pile, int depth, int faceupCount) {
        if (pile == 0)
            return Ytopdeck;
        else if ((pile >= 1) && (pile <= 7)) {
            // Face-down cards step down YfaceDown each, and face-up cards step by the pile's own
            // 3D offset. Depth 5 with 3 face up: 0.5 - 3 * 0.06 - 2 * offset.
            return (faceupCount > 1) ? (Ytop
                    - ((depth - faceupCount + 1) * YfaceDown) - ((faceupCount - 1) * Deck.self
                    .getPileOffset3D(pile)))
                    : (Ytop - depth * YfaceDown);
        } else if ((pile >= 8) && (pile <= 13)) {
            // Piles 8-13 share one height and drop only 0.005 per depth.
            return 1.25f - (depth * 0.005f);
        }

        return 0f;
    }

    /**
     * Gets the z1.
     * 
     * @param pile the pile
     * @param depth the depth
     * @param faceupCount the faceup count
     *            
     * @return the z1
     */
    private static float getZ1(int pile, int depth, int faceupCount,
            boolean isPlaceHolder) {
        return 0f;
    }

    /**
     * Gets the rx1.
     * 
     * @param pile the pile
     * @param depth the depth
     *            
     * @return the rx1
     */
    private static float getRX1(int pile, int depth) {
        // Deck and piles 8-13 are tilted back 27 degrees, while tableau piles lie flat.
        if ((pile == 0) || ((pile >= 8) && (pile <= 13))) { // deck and foundations
            return -27f;
        } else
            return 0f;
    }

    /**
     * Gets the x2.
     * 
     * @param pile the pile
     * @param depth the depth
     * @param faceupCount the faceup count
     *            
     * @return the x2
     */
    private static float getX2(int pile, int depth, int faceupCount) {
        return 0f;
    }

    /**
     * Gets the y2.
     * 
     * @param pile the pile
     * @param depth the depth
     * @param faceupCount the faceup count
     *            
     * @return the y2
     */
    private static float getY2(int pile, int depth, int faceupCount) {
        return 0f;
    }

    /**
     * Gets the z2.
     * 
     * @param pile the pile
     * @param depth the depth
     * @param faceupCount the faceup count
     * @param selected the selected
     *            
     * @return the z2
     */
    private static float getZ2(int pile, int depth, int faceupCount,
            boolean selected) {
        float _selected = 0.35f;

        if (pile == 0)
            return (51 - depth) * 0.01f;
        else if ((pile >= 1) && (pile <= 7))
            return ((depth * Stage1Z) + (selected ? _selected : 0f));
        else if ((pile >= 8) && (pile <= 13))
            return (0.28f + depth * 0.011f + (selected ? 0.1f : 0f));

        return 0f;
    }

    /**
     * Gets the ry2.
     * 
     * @param pile the pile
     * @param depth the depth
     * @param faceupCount the faceup count
     *            
     * @return the ry2
     */
    private static float getRY2(int pile, int depth, int faceupCount) {
        // Piles 0-8 lie face down (180 degrees) unless faceUpCount is above 0. Pile 9 and above
        // are always face up.
        return ((pile >= 0) && (pile <= 8) && (faceupCount == 0)) ? facedownAngle
                : 0f;
    }

    /**
     * Gets the value.
     * 
     * @return the value
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Gets the suit.
     * 
     * @return the suit
     */
    public int getSuit() {
        return mSuit;
    }

    /**
     * Sets the suit.
     * 
     * @param suit the new suit
     */
    public void setSuit(int suit) {
        mSuit = suit;
        mColor = (mSuit == DIAMOND || mSuit == HEART);
        loadBitmap();
    }

    /**
     * Gets the color.
     * 
     * @return the color
     */
    public boolean getColor() {
        return mColor;
    }

    /**
     * Gets the selected.
     * 
     * @return the selected
     */
    public boolean getSelected() {
        return mSelected;
    }

    /**
     * Sets the selected.
     * 
     * @param val the new selected
     */
    public void setSelected(boolean val) {
        mSelected = val;
        mCardMesh.mSelected = mSelected;

        /* adjust z */
        if (mSelected && !_userAnimating && !_compAnimating) {
            update();
            /* set animation values */
            _start.x1 = mCardMesh.x1;
            _start.y1 = mCardMesh.y1;
            _start.z1 = mCardMesh.z1;
            _start.rx1 = mCardMesh.rx1;
            _start.ry1 = mCardMesh.ry1;
            _start.rz1 = mCardMesh.rz1;
            _start.x2 = mCardMesh.x2;
            _start.y2 = mCardMesh.y2;
            _start.z2 = mCardMesh.z2;
            _start.rx2 = mCardMesh.rx2;
            _start.ry2 = mCardMesh.ry2;
            _start.rz2 = mCardMesh.rz2;
        }
    }

    /**
     * Clear animate.
     * 
     * @param mTimer whether to clear the computer animation too
     */
    public void clearAnimate(boolean mTimer) {
        _userAnimating = false;
        // A drag is always cleared, and a computer move only when mTimer is set.
        if (mTimer)
            _compAnimating = false;
    }

    //
    /**
     * Updates ..
     */
    //
    public void update() {
        /* skip updates while the ad blocker is on or the user drags the card */
        if (Common.instance.adBlocker || _userAnimating)
            return;

        else if (Deck.self.ShuffleStage > 0) {
            if (!Common.instance.firstTime)
                animateShuffle();
        } else if (Deck.self.WinStage > 0) {
            if (Common.instance.showWinningAnim == false)
                return;
            if (mAnimFrame.checkAndReset(Common.instance
                    .scaleDelayByAnimSpeed(animFrameCount)))
                animateWin();
        } else {
            if (_compAnimating == true) /* is computer animating me? */
            {
                if (mAnimFrame.checkAndReset(Common.instance
                        .scaleDelayByAnimSpeed(animFrameCount))) {
                    /*
                     * generate next 3D values, lifting the card up and down
                     * again on the way
                     */
                    float _gravitate = 0f;

                    // Guards the division below when setPile was not given a frame count, and
                    // makes the move finish in one step.
                    if (_framecount == 0) {
                        _framecount = 1;
                        _progress = 0;
                    }

                    ++_progress;

                    float _current_progress = (float) _progress / _framecount;

                    mCardMesh.x1 = _start.x1
                            + ((_finish.x1 - _start.x1) * _current_progress);
                    mCardMesh.y1 = _start.y1
                            + ((_finish.y1 - _start.y1) * _current_progress);
                    mCardMesh.z1 = _start.z1
                            + ((_finish.z1 - _start.z1) * _current_progress);
                    mCardMesh.rx1 = _start.rx1
                            + ((_finish.rx1 - _start.rx1) * _current_progress);
                    mCardMesh.ry1 = _start.ry1
                            + ((_finish.ry1 - _start.ry1) * _current_progress);
                    mCardMesh.rz1 = _start.rz1
                            + ((_finish.rz1 - _start.rz1) * _current_progress);
                    mCardMesh.x2 = _start.x2
                            + ((_finish.x2 - _start.x2) * _current_progress);
                    mCardMesh.y2 = _start.y2
                            + ((_finish.y2 - _start.y2) * _current_progress);
                    mCardMesh.z2 = _start.z2
                            + ((_finish.z2 - _start.z2) * _current_progress);
                    mCardMesh.rx2 = _start.rx2
                            + ((_finish.rx2 - _start.rx2) * _current_progress);
                    mCardMesh.ry2 = _start.ry2
                            + ((_finish.ry2 - _start.ry2) * _current_progress);
                    mCardMesh.rz2 = _start.rz2
                            + ((_finish.rz2 - _start.rz2) * _current_progress);

                    // Triangular lift that peaks at mid-flight and is back to 0 at the end. With
                    // 10 frames at step 5: 5 / 10 * 1.5 = 0.75 extra height.
                    _gravitate = _progress;
                    if (_gravitate > (_framecount / 2f))
                        _gravitate = _framecount - _gravitate;
                    _gravitate /= _framecount; // 0->0.5->0
                    _gravitate *= 1.5f; // lift it high
                    if (_isTopDeckAnim)
                        mCardMesh.z1 += _gravitate;
                    else
                        mCardMesh.z2 += _gravitate;
                }

                // Once the last frame is reached, control falls through to the static placement
                // below in the same call. The card therefore ends exactly on its rest pose, with
                // selected height applied.
                if (_progress < _framecount) {
                    return;
                }
                _compAnimating = false;

                Deck.self.CardsHideAd();
            }

            /* but if I'm not animating then I must be static */
            mCardMesh.x1 = getX1(mPile, mPileDepth, mPileFaceUpCount);
            mCardMesh.y1 = getY1(mPile, mPileDepth, mPileFaceUpCount);
            mCardMesh.z1 = getZ1(mPile, mPileDepth, mPileFaceUpCount,
                    (mValue > 12));
            mCardMesh.rx1 = getRX1(mPile, mPileDepth);
            mCardMesh.ry1 = 0f;
            mCardMesh.rz1 = 0f;
            mCardMesh.x2 = getX2(mPile, mPileDepth, mPileFaceUpCount);
            mCardMesh.y2 = getY2(mPile, mPileDepth, mPileFaceUpCount);
            mCardMesh.z2 = getZ2(mPile, mPileDepth, mPileFaceUpCount, mSelected);
            mCardMesh.rx2 = 0f;
            mCardMesh.ry2 = getRY2(mPile, mPileDepth, mPileFaceUpCount);
            mCardMesh.rz2 = 0f;
        }
    }

    //
    /**
     * Sets the animate.
     * 
     * @param x2 the x2
     * @param y2 the y2
     * @param cardNo the card no
     */
    //
    public void setAnimate(int x2, int y2, int cardNo) {
        // Touch coordinates are mapped onto a 480x320 space (integer division, truncated),
        // centred, then scaled to world units: x spans -2.5..2.5, and y is 1.5 at the top edge and
        // -1.5 at the bottom.
        int _x = (x2 - ((Common.designWidth - Common.UseWidth) / 2));
        _x = _x * 480 / Common.UseWidth;
        int _y = y2 * 320 / Common.designHeight;

        _userAnimating = true;
        _compAnimating = false;

        _start.x1 = _x - (240f); // set x to centre
        _start.x1 = _start.x1 / 480f * 5f;
        _start.y1 = 320 - _y - 1.6f * 100f; // set y to centre
        _start.y1 = _start.y1 / 320f * 3f;

        // Shifts by cardNo pile offsets, so a card cardNo places down a dragged stack is drawn
        // that far below the touch point.
        _start.y1 -= cardNo * Deck.self.getPileOffset3D(mPile);

        _start.z1 = getZ1(mPile, mPileDepth, mPileFaceUpCount,
                mValue > 12);
        // Raises the dragged card 0.4 above its z1.
        _start.z1 += 0.4f;
        _start.rx1 = 0f;
        _start.ry1 = 0f;
        _start.rz1 = 0f;
        _start.x2 = 0f;
        _start.y2 = 0f;
        _start.z2 = getZ2(mPile, mPileDepth, mPileFaceUpCount, mSelected);
        _start.rx2 = 0f;
        _start.ry2 = 0f;
        _start.rz2 = 0f;

        mCardMesh.x1 = _start.x1;
        mCardMesh.y1 = _start.y1;
        mCardMesh.z1 = _start.z1;
        mCardMesh.rx1 = _start.rx1;
        mCardMesh.ry1 = _start.ry1;
        mCardMesh.rz1 = _start.rz1;
        mCardMesh.x2 = _start.x2;
        mCardMesh.y2 = _start.y2;
        mCardMesh.z2 = _start.z2;
        mCardMesh.rx2 = _start.rx2;
        mCardMesh.ry2 = _start.ry2;
        mCardMesh.rz2 = _start.rz2;
    }

    //
    /**
     * Animate shuffle.
     */
    //
    private void animateShuffle() {
        // Each shuffle stage runs over a 26-tick counter, with progress going 0..1 as count goes
        // 0..26.
        float _progress = (float) Deck.self.ShuffleWinCounter.count() / Deck.ShuffleCountTo;
        // Cards above 12 are placeholders and are hidden at the start of the shuffle rather than
        // moved.
        if (mValue > 12) {
            if ((Deck.self.ShuffleStage == 1) && firstTime)
                mCardMesh.isVisible = false;
        } else {

            /* stage 1 - carome around face down */
            if (Deck.self.ShuffleStage == 1) {
                shuffleOffsetX1 = 0f;
                mCardMesh.x1 = Xleft * (1.0f - _progress);
                mCardMesh.y1 = Ytopdeck * (1.0f - _progress);
                mCardMesh.z1 = 0f;
                mCardMesh.rx1 = Stage1rX * _progress; // lay down
                mCardMesh.ry1 = 180f;
                mCardMesh.rz1 = 0f;
                mCardMesh.x2 = 0f;
                mCardMesh.y2 = 0f;
                mCardMesh.z2 = mPileDepth * Stage1Z; // start off in order
                mCardMesh.rx2 = 0f;
                mCardMesh.ry2 = 0f;
                mCardMesh.rz2 = 0f;
            }

            if (Deck.self.ShuffleStage == 2) {
                // stage 2 - pull apart the piles
                if (mPileDepth < 26) {
                    mCardMesh.x1 = -Stage2X * _progress;
                } else {
                    mCardMesh.x1 = Stage2X * _progress;
                }
                // The gap per depth grows from 0.008 to 0.019 (Stage3Z2) by the end of stage 2,
                // matching the spacing that stage 3 starts from.
                mCardMesh.z2 = mPileDepth * (Stage1Z + 0.010999999f * _progress);
            }

            if (Deck.self.ShuffleStage == 3) {
                /* stage 3 - flip them over */
                if (mPileDepth < 26) {
                    mCardMesh.ry1 = 180f - (Stage3rY * _progress);
                    mCardMesh.z2 = mPileDepth * Stage3Z2;
                } else {
                    mCardMesh.ry1 = 180f + (Stage3rY * _progress);
                    // At full progress the right half drops by 26 depths, so depth 26 lands level
                    // with depth 0 and the halves interleave.
                    mCardMesh.z2 = (mPileDepth - (26 * _progress)) * Stage3Z2;
                }
                mCardMesh.z1 = Stage3Z1 * _progress;
                firstTime = true;
            }

            if (Deck.self.ShuffleStage == 4) {
                // stage 4 - move the cards onto the deck
                if (mNumberInDeck == 0 && Deck.self.ShuffleWinCounter.count() == 0)
                    Common.instance.playSound(Common.SOUND_SHUFFLE);
                /* position them NOW */
                if (mPileDepth < 26) {
                    // Cards start moving in a stagger, one per tick from the top of each half. In
                    // the left half depth 25 moves once count passes 0 and depth 0 once count
                    // passes 25, and the right half does the same from depth 51.
                    int _mProgress = Deck.self.ShuffleWinCounter.count() + mPileDepth
                            - 26 + 1;
                    if (_mProgress > 0) {
                        float _progressCorrected = _mProgress / 26f;
                        mCardMesh.ry1 = 150f + (_progressCorrected * 30f);
                        mCardMesh.x1 = -Stage2X
                                + (_progressCorrected * Stage4X);
                        mCardMesh.y1 = _progressCorrected * Stage4Y;
                    }
                } else {
                    int _mProgress = Deck.self.ShuffleWinCounter.count() + mPileDepth
                            - 52 + 1;
                    if (_mProgress > 0) {
                        float _progressCorrected = _mProgress / 26f;
                        mCardMesh.ry1 = 210f - (_progressCorrected * 30f);
                        mCardMesh.x1 = Stage2X
                                - (_progressCorrected * Stage4X);
                        mCardMesh.y1 = _progressCorrected * Stage4Y;
                    }
                }
            }

            if (Deck.self.ShuffleStage == 5) {
                // stage 5 - move the cards out of the deck
                if (mNumberInDeck == 0 && Deck.self.ShuffleWinCounter.count() == 0)
                    Common.instance.playSound(Common.SOUND_SHUFFLE);
                /* position them NOW */
                if (mPileDepth < 26) {
                    // Reverse of stage 4: cards of each half leave one per tick, from the bottom
                    // of the half upwards.
                    int _mProgress = 26 - mPileDepth - Deck.self.ShuffleWinCounter.count()
                            - 1;
                    if (_mProgress > 0) {
                        float _progressCorrected = 1f + _mProgress
                                / 26f;
                        mCardMesh.ry1 = 210f - (_progressCorrected * 30f);
                        mCardMesh.x1 = -Stage2X
                                + ((2f - _progressCorrected) * Stage4X);
                        mCardMesh.y1 = _progressCorrected * Stage4Y;
                    }
                } else {
                    int _mProgress = 52 - mPileDepth - Deck.self.ShuffleWinCounter.count()
                            - 1;
                    if (_mProgress > 0) {
                        float _progressCorrected = 1f + _mProgress
                                / 26f;
                        mCardMesh.ry1 = 150f + (_progressCorrected * 30f);
                        mCardMesh.x1 = Stage2X
                                - ((2f - _progressCorrected) * Stage4X);
                        mCardMesh.y1 = _progressCorrected * Stage4Y;
                    }
                }
                // Adds a steady one-degree tilt on every update during stage 5.
                mCardMesh.rx1 = mCardMesh.rx1 + 1f;
                firstTime = true;
            }

            if (Deck.self.ShuffleStage == 6) {
                // stage 6 - rotate onto the correct ry1 and place me for the towers
                if (firstTime) {
                    firstTime = false;
                    shuffleOffsetX1 = mCardMesh.x1 - Xleft;
                    shuffleOffsetY1 = mCardMesh.y1 - Ytopdeck;
                    shuffleOffsetRX1 = mCardMesh.rx1;
                    shuffleOffsetZ1 = mCardMesh.z1;

                    mCardMesh.rz1 = 0f;
                    mCardMesh.x2 = 0f;
                    mCardMesh.y2 = 0f;
                    // Halves are restacked 0.019 apart, with the right half 0.0095 higher, so its
                    // cards sit between those of the left half.
                    mCardMesh.z2 = ((mPileDepth % 26) * Stage3Z2);
                    if (mPileDepth >= 26)
                        mCardMesh.z2 += 0.0095f;
                    mCardMesh.rx2 = 0f;
                    mCardMesh.ry2 = 0f;
                    mCardMesh.rz2 = 0f;
                }
                mCardMesh.x1 = Xleft + (1.0f - _progress) * shuffleOffsetX1;
                mCardMesh.y1 = Ytopdeck + (1.0f - _progress) * shuffleOffsetY1;
                mCardMesh.z1 = (1.0f - _progress) * shuffleOffsetZ1;
                mCardMesh.rx1 = (1.0f - _progress) * shuffleOffsetRX1;
                mCardMesh.ry1 = 180f;
                if (Deck.self.ShuffleWinCounter.tickedOut())
                    firstTime = true;
            }
            if (Deck.self.ShuffleStage == 7) {
                // stage 7 - place me in my final position!
                if (firstTime7) {
                    firstTime7 = false;
                    mCardMesh.x1 = 0f;
                    mCardMesh.y1 = 0f;
                    mCardMesh.z1 = 0f;
                    mCardMesh.rx1 = 0f;
                    mCardMesh.ry1 = 0f;
                    mCardMesh.rz1 = 0f;
                    mCardMesh.x2 = 0f;
                    mCardMesh.y2 = 0f;
                    mCardMesh.z2 = 0f;
                    mCardMesh.rx2 = 0f;
                    mCardMesh.ry2 = 0f;
                    mCardMesh.rz2 = 0f;

                    shuffleOffsetX1 = getX1(calcPile(mPileDepth),
                            calcDepth(mPileDepth),
                            calcFaceUpCount(mPileDepth))
                            - Xleft;
                    shuffleOffsetY1 = getY1(calcPile(mPileDepth),
                            calcDepth(mPileDepth),
                            calcFaceUpCount(mPileDepth))
                            - Ytopdeck;
                    shuffleOffsetZ1 = getZ1(calcPile(mPileDepth),
                            calcDepth(mPileDepth),
                            calcFaceUpCount(mPileDepth), false);
                    shuffleOffsetRX1 = getRX1(calcPile(mPileDepth),
                            calcDepth(mPileDepth));
                    shuffleOffsetX2 = getX2(calcPile(mPileDepth),
                            calcDepth(mPileDepth),
                            calcFaceUpCount(mPileDepth));
                    shuffleOffsetY2 = getY2(calcPile(mPileDepth),
                            calcDepth(mPileDepth),
                            calcFaceUpCount(mPileDepth));
                    // Subtracts depth * 0.008 because the same term is added back below. At
                    // progress 1, z2 therefore equals the target z2 exactly.
                    shuffleOffsetZ2 = getZ2(calcPile(mPileDepth),
                            calcDepth(mPileDepth),
                            calcFaceUpCount(mPileDepth), false)
                            - (mPileDepth * Stage1Z);
                    shuffleOffsetRY2 = getRY2(calcPile(mPileDepth),
                            calcDepth(mPileDepth),
                            calcFaceUpCount(mPileDepth)) - 180f;

                    // Card 0 picks the deal style for the whole deck, since NewDealMethod is
                    // static.
                    if (mNumberInDeck == 0) {
                        Common.instance.playSound(Common.SOUND_DEAL);
                        NewDealMethod = Common.instance.random.nextBoolean();
                    }
                }

                if (mValue <= 12) {
                    _progress = (float) (1 + Deck.self.ShuffleWinCounter.count()) / Deck.ShuffleCountTo;

                    if (NewDealMethod && (calcPile(mPileDepth) != 8)) {
                        // In the alternative deal each tableau card starts at its own tick, 2 *
                        // (depth + faceUp - 1), and lasts 13 ticks, clamped to 0..1. Index 27
                        // (depth 6, face up) runs ticks 12-25, and index 0 is already 2/13 along
                        // at tick 0.
                        int startAtTick = 2 * (calcDepth(mPileDepth)
                                + calcFaceUpCount(mPileDepth) - 1);
                        int forTicks = 13;
                        int tickAt = Deck.self.ShuffleWinCounter.count();
                        _progress = (float) (tickAt - startAtTick) / forTicks;
                        if (_progress < 0f)
                            _progress = 0f;
                        if (_progress > 1f)
                            _progress = 1f;
                    }

                    mCardMesh.x1 = Xleft + (_progress * shuffleOffsetX1);
                    mCardMesh.y1 = Ytopdeck + (_progress * shuffleOffsetY1);
                    mCardMesh.z1 = _progress * shuffleOffsetZ1;
                    mCardMesh.rx1 = _progress * shuffleOffsetRX1;
                    mCardMesh.x2 = _progress * shuffleOffsetX2;
                    mCardMesh.y2 = _progress * shuffleOffsetY2;
                    /* make order match pile order */
                    mCardMesh.z2 = (_progress * shuffleOffsetZ2) + (mPileDepth * Stage1Z);
                    mCardMesh.ry2 = 180f + (_progress * shuffleOffsetRY2);

                    // Tableau cards arc on the way out with 0.25 - (p - 0.5)^2, which is 0 at both
                    // ends and peaks at 0.25 mid-flight. The peak is scaled by depth, so deeper
                    // cards lift higher. Stock cards move straight.
                    if (calcPile(mPileDepth) != 8) {
                        if (NewDealMethod) {
                            mCardMesh.z2 += ((0.25f - ((_progress - 0.5f) * (_progress - 0.5f))) * ((calcDepth(mPileDepth) * 0.3f) + (calcFaceUpCount(mPileDepth) * 1.5f)));
                        } else {
                            mCardMesh.y1 -= ((0.25f - ((_progress - 0.5f) * (_progress - 0.5f))) * (calcDepth(mPileDepth) + 0));
                            mCardMesh.z2 += ((0.25f - ((_progress - 0.5f) * (_progress - 0.5f))) * (calcDepth(mPileDepth) + 5));
                        }
                    }

                    if (Deck.self.ShuffleWinCounter.tickedOut())
                        firstTime = true;
                }
            }
        }
    }

    //
    /**
     * Animate win.
     */
    //
    private void animateWin() {
        // move half as fast
        if (Common.instance.animationSpeed < 2) {
            skipFrame = !skipFrame;
            if (skipFrame)
                return;
        }

        animateWinAction();
        if (Common.instance.animationSpeed > 4) {
            animateWinAction();
        }
    }

    //
    /**
     * Animate win action.
     */
    //
    private void animateWinAction() {
        float _progress2 = 1f;
        float rotate = 0f;

        // z1 = 5 marks a card that is out of play for the win animation. Placeholders are parked
        // there at once.
        if (mValue > 12) {
            mCardMesh.z1 = 5f;
        } else if (isExploding) {
            if (_progress < _framecount) {
                ++_progress;

                _progress2 = (float) _progress / _framecount;

                mCardMesh.x1 = _start.x1
                        + ((_finish.x1 - _start.x1) * _progress2);
                mCardMesh.y1 = _start.y1
                        + ((_finish.y1 - _start.y1) * _progress2);
                mCardMesh.z1 = _start.z1
                        + ((_finish.z1 - _start.z1) * _progress2);
                mCardMesh.rx1 = _start.rx1
                        + ((_finish.rx1 - _start.rx1) * _progress2);
                mCardMesh.ry1 = _start.ry1
                        + ((_finish.ry1 - _start.ry1) * _progress2);
                mCardMesh.rz1 = _start.rz1
                        + ((_finish.rz1 - _start.rz1) * _progress2);
                mCardMesh.x2 = _start.x2
                        + ((_finish.x2 - _start.x2) * _progress2);
                mCardMesh.y2 = _start.y2
                        + ((_finish.y2 - _start.y2) * _progress2);
                mCardMesh.z2 = _start.z2
                        + ((_finish.z2 - _start.z2) * _progress2);
                mCardMesh.rx2 = _start.rx2
                        + ((_finish.rx2 - _start.rx2) * _progress2);
                mCardMesh.ry2 = _start.ry2
                        + ((_finish.ry2 - _start.ry2) * _progress2);
                mCardMesh.rz2 = _start.rz2
                        + ((_finish.rz2 - _start.rz2) * _progress2);
            } else {
                // Runs once: setting z1 to 5 stops the explosion being recreated on later frames.
                // renderHighlight and explosionIsAlive test for the same value.
                if (mCardMesh.z1 != 5f) {
                    /*
                     * card has just finished flying, so activate the
                     * explosion on this card now
                     */
                    mExplosion = new Explosion(mSuit, mValue);
                    mExplosion.x = mCardMesh.x1;
                    mExplosion.y = mCardMesh.y1;
                    mExplosion.z = mCardMesh.z1;
                    mCardMesh.z1 = 5f;
                    mCardMesh.isBackground = false;
                }
            }
        } else {
            // Foundations are piles 10-13, so the spin per step runs from depth + 1 up to depth +
            // 4 degrees.
            rotate = (mPileDepth + 1 + mPile - 10);
            mCardMesh.rx1 += rotate;
            mCardMesh.ry1 += rotate;
            mCardMesh.rz1 += rotate;

            if (Common.instance.deckOnRight)
                mCardMesh.x2 += (11f - mPileDepth) * 0.0018f * Deck.WinSign;
            else
                mCardMesh.x2 += (mPileDepth - 11f) * 0.0018f * Deck.WinSign;
            mCardMesh.y2 += (mPileDepth - 11f) * 0.0014f * Deck.WinSign;
            mCardMesh.z2 += (mPileDepth - 11f) * 0.001f * Deck.WinSign;

            // Only the card with suit 0 and value 0 advances the shared counter, once per step.
            // After the first reversal at 301 the counter restarts at 150, so the drift then
            // reverses every 151 steps.
            if ((mSuit == 0) && (mValue == 0)) {
                ++Deck.WinCounter;
                if (Deck.WinCounter > 300) {
                    Deck.WinSign = -Deck.WinSign;
                    Deck.WinCounter = 150;
                }
            }
        }
    }

    //
    /**
     * Explode card - this prepares the card for winning, where it will fly out
     * to a random point across the tableau width and then explode.
     * 
     * @param suppressHighlight the suppress highlight
     */
    //
    public void ExplodeCard(boolean suppressHighlight) {
        /* copy current settings into the start settings */
        _start.copyFrom(mCardMesh);
        _suppressHighlight = suppressHighlight;

        // Folds every angle into (-180, 180] before easing to 0, so each rotation unwinds the
        // short way and never spins through extra turns.
        while (_start.rx1 < 0f)
            _start.rx1 += 360f;
        while (_start.ry1 < 0f)
            _start.ry1 += 360f;
        while (_start.rz1 < 0f)
            _start.rz1 += 360f;
        while (_start.rx2 < 0f)
            _start.rx2 += 360f;
        while (_start.ry2 < 0f)
            _start.ry2 += 360f;
        while (_start.rz2 < 0f)
            _start.rz2 += 360f;
        while (_start.rx1 > 180f)
            _start.rx1 -= 360f;
        while (_start.ry1 > 180f)
            _start.ry1 -= 360f;
        while (_start.rz1 > 180f)
            _start.rz1 -= 360f;
        while (_start.rx2 > 180f)
            _start.rx2 -= 360f;
        while (_start.ry2 > 180f)
            _start.ry2 -= 360f;
        while (_start.rz2 > 180f)
            _start.rz2 -= 360f;

        /* set the finish values */
        float x_left = getX1(1, 7, 7);
        float x_right = getX1(7, 7, 7);

        // With these piles the range is about -2.62 to 2.66, 10% wider than the tableau columns at
        // -2.38 and 2.42.
        x_left *= 1.1f;
        x_right *= 1.1f;

        // pick a random x slightly wider than the tableau
        _finish.x1 = (Common.instance.random.nextFloat()
                * (x_right - x_left)) + x_left;
        _finish.y1 = getY1(1, 7, 7);
        _finish.z1 = 0f;
        _finish.rx1 = 0f;
        _finish.ry1 = 0f;
        _finish.rz1 = 0f;
        _finish.x2 = 0f;
        _finish.y2 = 0f;
        _finish.z2 = 0f;
        _finish.rx2 = 0f;
        _finish.ry2 = 0f;
        _finish.rz2 = 0f;

        /*
         * frame count depends on the distance to travel
         */
        _progress = 0;
        // Ten frames per unit of x/y distance. If the card is already at its finish point this is
        // 0, and the card explodes on its next step without flying.
        _framecount = (int) (FloatMath.sqrt(
                (_start.x1 - _finish.x1)
                        * (_start.x1 - _finish.x1)
                        + (_start.y1 - _finish.y1)
                        * (_start.y1 - _finish.y1)) * 10f);

        isExploding = true;
        // Stays true until the next setPile, which is what lets renderSelf and explosionIsAlive
        // see the explosion.
        mCardMesh.isBackground = true;
    }

    /**
     * Calc pile.
     * 
     * @param cardNo the card no
     *            
     * @return the int
     */
    final public static int calcPile(int cardNo) {
        // Maps a deal-order index to its tableau pile, dealing row by row from pile 7 leftwards,
        // one pile shorter each row. Indices 0-6 go to piles 7..1, 7-12 to 7..2, and so on up to
        // 27 on pile 7. Pile 7 ends with seven cards and pile 1 with one, and every index from 28
        // up goes to pile 8.
        return (cardNo == 0 || cardNo == 7 || cardNo == 13 || cardNo == 18 || cardNo == 22 || cardNo == 25 || cardNo == 27) ? 7
                : ((cardNo == 1 || cardNo == 8 || cardNo == 14 || cardNo == 19 || cardNo == 23 || cardNo == 26) ? 6
                : ((cardNo == 2 || cardNo == 9 || cardNo == 15 || cardNo == 20 || cardNo == 24) ? 5
                : ((cardNo == 3 || cardNo == 10 || cardNo == 16 || cardNo == 21) ? 4
                : ((cardNo == 4 || cardNo == 11 || cardNo == 17) ? 3
                : ((cardNo == 5 || cardNo == 12) ? 2
                : ((cardNo == 6) ? 1 : 8))))));
    }

    /**
     * Calc depth.
     * 
     * @param cardNo the card no
     *            
     * @return the int
     */
    final public static int calcDepth(int cardNo) {
        // Row of the deal, which is the depth within the tableau pile: 0 for indices 0-6, 6 for
        // index 27. Indices from 28 up get depth cardNo - 28, so the stock runs 0..23 for a
        // 52-card deck.
        return (cardNo < 7) ? 0
                : ((cardNo < 13) ? 1
                : ((cardNo < 18) ? 2
                : ((cardNo < 22) ? 3
                : ((cardNo < 25) ? 4
                : ((cardNo < 27) ? 5 : ((cardNo == 27) ? 6
                : (cardNo - 28)))))));
    }

    /**
     * Calc face up count.
     * 
     * @param cardNo the card no
     *            
     * @return the int
     */
    final public static int calcFaceUpCount(int cardNo) {
        // Returns 1 only for the last card dealt to each tableau pile (6, 12, 17, 21, 24, 26, 27),
        // which is the one dealt face up. Every other index, stock included, gets 0.
        return (cardNo == 6 || cardNo == 12 || cardNo == 17 || cardNo == 21
                || cardNo == 24 || cardNo == 26 || cardNo == 27 ? 1 : 0);
    }

    /**
     * Checks if is animating.
     * 
     * @return true, if is animating
     */
    public boolean isAnimating() {
        return _compAnimating || _userAnimating;
    }

    /**
     * Skip motion blur.
     */
    public void skipMotionBlur() {
        mCardMesh.skipMotionBlur();
    }

    /**
     * Render highlight.
     * 
     * @param gl the gl
     */
    public void renderHighlight(GL10 gl) {
        // Cards parked at z1 = 5 and cards flying out with the highlight suppressed get no
        // highlight. The shared highlight mesh is overwritten by each call.
        if ((mCardMesh.z1 != 5f) && !_suppressHighlight) {
            Deck.self.mHighlight.copyFrom(mCardMesh);
            Deck.self.mHighlight.render(gl, false);
        }
    }

    /**
     * Render self.
     * 
     * @param gl the gl
     */
    public void renderSelf(GL10 gl) {
        renderSelf(gl, false);
    }

    /**
     * Render self.
     * 
     * @param gl the gl
     * @param animRun the anim run
     */
    public void renderSelf(GL10 gl, boolean animRun) {
        mCardMesh.render(gl, animRun);

        if (isExploding && (mExplosion != null))
            mExplosion.render(gl);
    }

    /**
     * Card overlaps ad.
     * 
     * @return true, if successful
     */
    public boolean CardOverlapsAd() {
        return ((mCardMesh.x1 < 1.5f) && (mCardMesh.y1 < -1.3f));
    }

    /**
     * Gets the mesh.
     * 
     * @return the mesh
     */
    public CardMesh getMesh() {
        return mCardMesh;
    }

    /**
     * Checks if is face up pile.
     * 
     * @return true, if is face up pile
     */
    public boolean isFaceUpPile() {
        // Pile 9 counts as face up only when it holds exactly one card. Foundations always count,
        // and tableau cards count when the pile has any face-up cards.
        return (((mPile == 9) && (mPileFaceUpCount == 0) && (Deck.self
                .PileSize9() == 1))
                || ((mPile >= 10) && (mPile <= 13)) || ((mPile >= 1) && (mPile <= 7) && (mPileFaceUpCount > 0)));
    }

    /**
     * Checks if the explosion is alive.
     * 
     * @return true, if the card is still flying or its explosion is alive
     */
    public boolean explosionIsAlive() {
        // True while the card is still flying (z1 not yet 5) or its explosion is still alive. A
        // card that is not exploding is never alive.
        if (isExploding) {
            // still flying in
            if (mCardMesh.z1 != 5f)
                return true;
            if (mExplosion != null)
                return mExplosion.isAlive();
        }
        return false;
    }
}
