/*
 * Draws a pulsing highlight quad textured with Images.Highlight. update steps a counter up from 0
 * to mPulseRange and back down on a timer, and exposes the counter as isHighlightFactor between 0
 * and 1. Until the first update the factor is 1.
 */
package com.aldebex.sol3dtab.mesh;

import com.aldebex.sol3dtab.Common;
import com.aldebex.sol3dtab.cards.Images;
import com.aldebex.sol3dtab.utils.TimeDo;

/**
 * Highlight mesh.
 */
public class HighlightMesh extends Mesh {

	private int _pulsate;
	private boolean _ascending;
	public float isHighlightFactor;
    private final int _td_nu;
    private final int mPulseRange;
    private final TimeDo mNextUpdate;

	/**
	 * Default constructor. Build the mesh, load the highlight image.
	 */
	public HighlightMesh() {
		super();

		_pulsate = 0;
		mPulseRange = 4;
		_ascending = true;
		// Starts at 1 even though _pulsate is 0; the first update call brings it in line.
		isHighlightFactor = 1.0f;

		_td_nu = 20;
		mNextUpdate = new TimeDo(_td_nu);

		final float[] VERTICES = {
				-0.49983376f, -0.6328125f, 0.0f,
				 0.49983376f, -0.6328125f, 0.0f,
				-0.49983376f,  0.6328125f, 0.0f,
				 0.49983376f,  0.6328125f, 0.0f,
				};
		final short[] INDICES = {
				0, 1, 2,
				1, 3, 2, };
		final float[] TEXTURE_COORDINATES = {
                0.0f, 1.0f,
                0.8046875f, 1.0f,
                0.0f, 0.0f,
                0.8046875f, 0.0f, };

		setVertices(VERTICES);
		setIndices(INDICES);
		setTextureCoordinates(TEXTURE_COORDINATES);

		isHighlight = true;
		ReloadHighlight();
	}

	public void ReloadHighlight() {
		loadBitmap(Images.Highlight);
	}

	public void update() {

		// Step the pulse up and down between 0 and mPulseRange
		if (mNextUpdate.checkAndReset(Common.instance.scaleDelayByAnimSpeed(_td_nu))) {
			  if (_ascending) {
				  _pulsate++;
				  if (_pulsate==mPulseRange) {
					  _ascending = false;
				  }
			  }else {
				  _pulsate--;
				  if (_pulsate==0) {
					  _ascending = true;
				  }
			  }
		  }

	      // Recomputed on every call: 0, 0.25, 0.5, 0.75, 1, then back down, in steps of 1/4 with
	      // mPulseRange 4.
	      isHighlightFactor = (_pulsate)/(float)mPulseRange;
	   }
}
