/*
 * Draws a playing card as two child meshes, a face and a backing, whose geometry follows the
 * current face style and deck. Each render call moves the previous pose into _previous and copies
 * this mesh's pose fields into _current. When the card has moved or turned, it draws several
 * interpolated copies as a motion-blur trail and then draws the exact pose. loadBitmap and
 * skipMotionBlur make both stored poses equal, so the next frame draws no trail.
 */
package com.aldebex.sol3dtab.mesh;

import android.graphics.Bitmap;
import android.util.FloatMath;

import com.aldebex.sol3dtab.Common;
import com.aldebex.sol3dtab.cards.Deck;
import com.aldebex.sol3dtab.cards.Images;

import javax.microedition.khronos.opengles.GL10;

public class CardMesh extends Mesh {

	/**
	 * Constructor for a card mesh.
	 * @param identifier a unique identifier assigned to this card.
	 */
	public CardMesh(int identifier) {
		super();
		mFace = new Mesh();
		mBack = new Mesh();
		mBack.isBacking = true;
		mIdentifier = identifier;
		SetMeshDetails();

		// Small per-card offsets in [-0.005, 0.005) and a z-rotation of -1, 0 or 1 give each card
		// a slightly untidy placement.
		mXbit = Common.instance.random.nextFloat()/100f-0.005f;
		mYbit = Common.instance.random.nextFloat()/100f-0.005f;
		mRZbit = (float)Common.instance.random.nextInt(3)-1;
	}

	public void SetMeshDetails() {
		// In each deck set, the quad's width-to-height ratio equals that of the texture region it
		// shows, so images are not stretched. For Deck2, 0.5390625 / (1 - 0.265625) is about
		// 0.734, which matches 2 * 0.36702126.
		final float[] TEXTURE_COORDINATES_Deck0 = {
				0.0f, 1.0f,
				0.7109375f, 1.0f,
				0.0f, 0.0f,
				0.7109375f, 0.0f, };

		final float[] VERTICES_Deck0 = {
				-0.35546875f, -0.50f, 0.0f,
				 0.35546875f, -0.50f, 0.0f,
				-0.35546875f,  0.50f, 0.0f,
				 0.35546875f,  0.50f, 0.0f,
				};

		final float[] TEXTURE_COORDINATES_Deck1 = {
				0.0f, 0.8359375f,
				0.59375f, 0.8359375f,
				0.0f, 0.0f,
				0.59375f, 0.0f, };

		final float[] VERTICES_Deck1 = {
				-0.3551402f, -0.50f, 0.0f,
				 0.3551402f, -0.50f, 0.0f,
				-0.3551402f,  0.50f, 0.0f,
				 0.3551402f,  0.50f, 0.0f,
				};

		final float[] TEXTURE_COORDINATES_Deck2 = {
				0.0f, 1.0f,
				0.5390625f, 1.0f,
				0.0f, 0.265625f,
				0.5390625f, 0.265625f, };

		final float[] VERTICES_Deck2 = {
				-0.36702126f, -0.50f, 0.0f,
				 0.36702126f, -0.50f, 0.0f,
				-0.36702126f,  0.50f, 0.0f,
				 0.36702126f,  0.50f, 0.0f,
				};

		final short[] INDICES = {
				0, 1, 2,
				1, 3, 2, };

		// Identifiers above 52 always take Deck2 geometry, whatever the face style.
		if(mIdentifier>52) {
			mFace.setVertices(VERTICES_Deck2);
			mFace.setTextureCoordinates(TEXTURE_COORDINATES_Deck2);
		}else switch(Common.instance.getCurrentFace()) {
	        case Images.HDFace:
	        case Images.DownloadFace:
	        case 4:
	        	mFace.setVertices(VERTICES_Deck0);
	    		mFace.setTextureCoordinates(TEXTURE_COORDINATES_Deck0);
	        	break;
	        case Images.BigFace:
	        	mFace.setVertices(VERTICES_Deck1);
	    		mFace.setTextureCoordinates(TEXTURE_COORDINATES_Deck1);
	        	break;
	        case Images.OrigFace:
	        	mFace.setVertices(VERTICES_Deck2);
	    		mFace.setTextureCoordinates(TEXTURE_COORDINATES_Deck2);
	        	break;
		}
		mFace.setIndices(INDICES);
		// Backs use Deck0 geometry for the themes and custom backs and Deck2 for every other deck.
		if(Common.instance.getCurrentDeck() == Images.DownloadBackDeck || Common.instance.getCurrentDeck() == Images.CustomBackDeck) {
    		mBack.setVertices(VERTICES_Deck0);
    		mBack.setTextureCoordinates(TEXTURE_COORDINATES_Deck0);
		}else {
    		mBack.setVertices(VERTICES_Deck2);
    		mBack.setTextureCoordinates(TEXTURE_COORDINATES_Deck2);
		}
		mBack.setIndices(INDICES);
	}

	/**
	 * Render this card at the most recent position.
	 */
	@Override
	public void render(GL10 gl, boolean animRun) {

		// Shift the last frame's pose into _previous before capturing this frame's pose, so the
		// pair spans one frame of movement.
		_previous.copyFrom(_current);
		_current.x1 = x1;
		_current.y1 = y1;
		_current.z1 = z1;
		_current.rx1 = rx1;
		_current.ry1 = ry1;
		_current.rz1 = rz1;
		_current.x2 = x2;
		_current.y2 = y2;
		_current.z2 = z2;
		_current.rx2 = rx2;
		_current.ry2 = ry2;
		_current.rz2 = rz2;

		// The jitter is added only to the captured pose, not to the mesh fields, and is skipped
		// for background, highlight and ace-base meshes.
		if(!Common.instance.straightenCards && !isBackground && !isHighlight && !isAceBase) {
			_current.x1 += mXbit;
			_current.y1 += mYbit;
			_current.rz2 += mRZbit;
		}

		//Pass card visibility to face and back:
		mFace.isBackground = isBackground;
		mBack.isBackground = isBackground;
		mFace.isVisible = isVisible;
		mBack.isVisible = isVisible;
		mFace.isAceBase = isAceBase;
		mBack.isAceBase = isAceBase;

		//Number of render passes to do:
		int _framecount = (int)(FloatMath.sqrt(
				(_previous.x1-_current.x1)*(_previous.x1-_current.x1) +
				(_previous.y1-_current.y1)*(_previous.y1-_current.y1)
				)*14.0f);

		// A pure rotation with no noticeable move still gets a fixed 13-pass trail.
		if (_framecount == 0 && (
				_previous.rx1!=_current.rx1 ||
				_previous.ry1!=_current.ry1 ||
				_previous.rz1!=_current.rz1 ||
				_previous.rx2!=_current.rx2 ||
				_previous.ry2!=_current.ry2 ||
				_previous.rz2!=_current.rz2
				)) _framecount = 13;

		mFace.isMotion = true;
		mBack.isMotion = true;

		// No trail is drawn during the shuffle or win stages.
		if (Deck.self.ShuffleStage>0 || Deck.self.WinStage>0) _framecount=0;
		for (int i=0; i<_framecount; i++) {
			// Progress runs from 0 up to (n-1)/n and never reaches 1, because the exact pose is
			// drawn after the loop.
			float _progress = (float)i / (float)_framecount;
			mFace.x1 = _previous.x1+(_current.x1-_previous.x1)*_progress;
			mFace.y1 = _previous.y1+(_current.y1-_previous.y1)*_progress;
			mFace.z1 = _previous.z1+(_current.z1-_previous.z1)*_progress;
			mFace.rx1 = _previous.rx1+(_current.rx1-_previous.rx1)*_progress;
			mFace.ry1 = _previous.ry1+(_current.ry1-_previous.ry1)*_progress;
			mFace.rz1 = _previous.rz1+(_current.rz1-_previous.rz1)*_progress;
			mFace.x2 = _previous.x2+(_current.x2-_previous.x2)*_progress;
			mFace.y2 = _previous.y2+(_current.y2-_previous.y2)*_progress;
			mFace.z2 = _previous.z2+(_current.z2-_previous.z2)*_progress;
			mFace.rx2 = _previous.rx2+(_current.rx2-_previous.rx2)*_progress;
			mFace.ry2 = _previous.ry2+(_current.ry2-_previous.ry2)*_progress;
			mFace.rz2 = _previous.rz2+(_current.rz2-_previous.rz2)*_progress;
			// An interpolated depth above the target is pulled just below it, by 0.001 * (1 -
			// progress); at progress 0.5 it sits 0.0005 under the target.
			if (mFace.z1>_current.z1) mFace.z1=_current.z1-(1.0f-_progress)*0.001f;
			if (mFace.z2>_current.z2) mFace.z2=_current.z2-(1.0f-_progress)*0.001f;
			// The backing copies the face's interpolated pose so both halves of a trail copy line
			// up.
			mBack.copyFrom(mFace);
			// The blur factor rises from 0.6/n on the first pass to 0.6 on the last; with n = 7 it
			// runs from about 0.086 to 0.6.
			mFace.isMotionFactor = ((i + 1.0f)/_framecount)*0.6f;
			mBack.isMotionFactor = mFace.isMotionFactor;
			mFace.render(gl, animRun);
			mBack.render(gl, animRun);
		}
		// Final pass at the exact pose with motion off.
		mFace.copyFrom(_current);
		mBack.copyFrom(_current);
		mFace.isMotion = false;
		mBack.isMotion = false;
		mFace.render(gl, animRun);
		mBack.render(gl, animRun);

	}

	/**
	 * Loads a bitmap into an OpenGL texture.
	 * @param bitmap
	 */
	@Override
	public void loadBitmap(Bitmap bitmap) {
		mFace.loadBitmap(bitmap);
		// The backing always takes the current deck bitmap, whatever bitmap is passed for the
		// face.
		mBack.loadBitmap(Common.instance.getDeckBitmap());
		// Resetting the pose history here stops the next frame from drawing a trail from a stale
		// pose.
		skipMotionBlur();
	}

	/**
	 * The identifier for this card.
	 * @return the identifier given to the constructor
	 * @see #CardMesh(int)
	 */
	public int getIdentifier() {
		return this.mIdentifier;
	}

	/**
	 * Both stored poses become this mesh's pose, so an unchanged next frame interpolates over zero
	 * distance and draws no trail.
	 */
	public void skipMotionBlur() {
		_previous.copyFrom(this);
		_current.copyFrom(this);
	}

	/**
	 * Copies only the face and backing meshes; a null source is ignored, and the pose history and
	 * jitter stay as they are.
	 */
	public void copyFrom(CardMesh source) {
		if(source!=null) {
			mFace.copyFrom(source.mFace);
			mBack.copyFrom(source.mBack);
        }
    }

	private final int mIdentifier;
	public float mXbit, mYbit, mRZbit;
	/**
	 * Pose history used by render: the pose at the previous render call and the pose at this one.
	 */
	private Mesh _previous = new Mesh(), _current = new Mesh();

	public boolean mSelected;
	public Mesh mFace, mBack;
}
