/*
 * Draws one suit icon in a row of four slots and moves it toward target positions while the suit
 * order is rearranged. Positions are kept in unscaled base coordinates and converted through
 * SuitOrderView's scale helpers for drawing and for reading touches, and SlotAt maps a touch to a
 * slot index. A caller calls animateToXY and then updateAnimate and render once per frame, or
 * calls setXY to pin the icon under a finger.
 */
package com.aldebex.sol3dtab.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.aldebex.sol3dtab.Common;
import com.aldebex.sol3dtab.SuitOrderView;
import com.aldebex.sol3dtab.cards.Images;

public class Suits
{
	/**
	 * The suit constants also pick the row of Images.Face used for the icon.
	 */
	public static final int Spade		= 0;
	public static final int Club 		= 1;
	public static final int Diamond 	= 2;
	public static final int Heart 		= 3;
	private int mSuit;
    private Bitmap bitmap;
	private static Paint _paint 		= new Paint();
	private static final int _xspace 	= 10;
	/**
	 * Slot geometry in base units: slot n spans x from 120+80n to 190+80n, and y from 80 to 210.
	 */
	private static final int _yheight 	= 130;
	private static final int _xwidth 	= 70;
	private static final int _xnext 	= 80;
	private static final int _xoff 		= 120;
	private static final int _yoff 		= 80;
	/**
	 * Touch offset in base units, scaled before use in setXY so the icon sits above and to the
	 * left of the finger.
	 */
	private static final int XTouchAdjust 	= -30;
	private static final int YTouchAdjust 	= -75;
	private boolean _animating 			= false;
	/**
	 * _currx/_curry is the drawn position and _x/_y the target.
	 */
	private int _currx;
	private int _curry;
	private int _x;
	private int _y;
	
	public Suits(int _suit, int _base)
    {
    	mSuit = _suit;
		LoadBitmap();

		_x = GetXForBase(_base);
		_y = GetYForBase(_base);
		_currx = _x;
		_curry = _y;
    }
    
    public static int GetXForBase(int base)
    {
    	return _xoff+(base*_xnext);
    }

    public static int GetYForBase(int base)
    {
    	return _yoff;
    }
    
    /**
     * Pass y = -1 to test x alone. Points left of the row clamp to 0 and points right of it to 3,
     * but a point in the 10-unit gap between slots gives -1; e.g. base x 250 gives 1, and 195
     * gives -1.
     */
    public static int SlotAt(int x, int y)
	{
		if (y != -1)
		{
			int ybs = SuitOrderView.unScaleY(y);
			if (ybs<_yoff) 	return -1;
			if (ybs>_yoff+_yheight) 	return -1;
		}
		
		int xbs = SuitOrderView.unScaleX(x);
		if (xbs<_xoff)
			return 0;
		if (xbs>_xoff+(_xnext*3)+_xwidth) //right of the last slot
			return 3;
		
		for(int slot = 0; slot < 4; slot++)
		{
			if (xbs >= _xoff+(slot*_xnext) && xbs <= _xoff+(slot*_xnext)+_xwidth)
				return slot;
		}
		
		return -1;
	}
    
	
	public int getSuit()
    {
        return mSuit;
    }

	
    public void render(Canvas canvas)
    {
        Rect bitmapRect = new Rect();
        bitmapRect.left = 0;
        bitmapRect.top = 0;
        bitmapRect.right = bitmap.getWidth();
        bitmapRect.bottom = bitmap.getHeight();
        
        RectF viewRect = new RectF();
        viewRect.left = SuitOrderView.scaleX(_currx);
        viewRect.top = SuitOrderView.scaleY(_curry);
        // The bitmap size is added in base units before scaling, so the icon scales with the view.
        viewRect.right = SuitOrderView.scaleX(_currx+ bitmap.getWidth());
        viewRect.bottom = SuitOrderView.scaleY(_curry + bitmap.getHeight());

		// Drawn dimmed when base sorting is off.
		if (Common.instance.sortBases)
			_paint.setAlpha(255);
		else
			_paint.setAlpha(100);
        canvas.drawBitmap(bitmap, bitmapRect, viewRect, _paint);

    }
    


	public void setXY(int x, int y)
	{
		_x = SuitOrderView.unScaleX((int)(XTouchAdjust * SuitOrderView.scale) + x);
		_y = SuitOrderView.unScaleY((int)(YTouchAdjust * SuitOrderView.scale) + y);
		_currx = _x;
		_curry = _y;
		_animating = false;
	}

    public void animateToXY(int x, int y)
    {
        // Starts from the previous target, so an unfinished move jumps there first.
        _currx = _x;
        _curry = _y;
        _x = x;
        _y = y;
        _animating = _currx==_x && _curry==_y ? false : true;        //no point animating if no movement
    }

    public boolean isAnimating()
    {
    	return _animating;
    }

    /**
     * Each call moves each axis 8*scale toward the target and clamps at it; e.g. from x 120 to 200
     * at scale 1 takes ten calls.
     */
    public void updateAnimate ()
    {
    	if (_animating)
    	{
	    	_animating = _currx==_x && _curry==_y ? false : true;        //no point animating if no movement

	    	if (_animating)
	    	{
	        	if (_currx>_x)
	        	{
	        		_currx -= 8 * SuitOrderView.scale;
	        		if (_currx<_x) _currx=_x;
	        	}
	        	if (_currx<_x)
	        	{
	        		_currx += 8 * SuitOrderView.scale;
	        		if (_currx>_x) _currx=_x;
	        	}
	
	        	if (_curry>_y)
	        	{
	        		_curry -= 8 * SuitOrderView.scale;
	        		if (_curry<_y) _curry=_y;
	        	}
	        	if (_curry<_y)
	        	{
	        		_curry += 8 * SuitOrderView.scale;
	        		if (_curry>_y) _curry=_y;
	        	}
	        }
    	}
    }

    public void LoadBitmap()
    {
    	bitmap = Images.Face[mSuit][14];
    }
    

}
