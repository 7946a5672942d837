package com.aldebex.sol3dtab.explode;

import com.aldebex.sol3dtab.Common;
import com.aldebex.sol3dtab.cards.Images;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One explosion fragment: position, velocity, spin, remaining lifetime, and the texture
 * coordinates of its piece of the card face.
 */
public class Particle {

	public static float X_RANGE = 0.5f;
    public static float Y_RANGE = 0.8f;

	public float x,y,z,rz;
	public float dx,dy,dz,drz;
	public float timeToLive;
	public float respawnTime;

    public FloatBuffer mTextureBuffer;   // Buffer for texture-coords-array


	public Particle() {
		// Only the first particle created while showExplodeMessage is set clears it and flags the
		// settings as changed.
		if (Common.instance.showExplodeMessage) {
			Common.instance.showExplodeMessage = false;
			Common.instance.settingsDirty = true;
		}
		x = 0;
		y = 0;
		z = 0;
		rz = 0;
		dx = 0;
		dy = 0;
		dz = 0;
		drz = 0;
	}

    protected void setTextureCoordinates() {

    	float w =  0.4f;
        float h =  w;

    	// Map the particle position to a piece of the card image
    	float x1 = (x + X_RANGE/2.0f)/X_RANGE;
        if (x1<0) x1=0;
        if (x1+w>1) x1=1-w;

        // Inverted: y = 0.4 gives 0, and y = -0.4 gives 1, clamped to 0.6.
        float y1 = 1.0f - (y+Y_RANGE/2.0f)/Y_RANGE;

        if (y1<0) y1=0;
        if (y1+h>1) y1=1-h;

        float[] textureCoordinates = {
        		x1, y1+h,   // top-left
                x1+w, y1+h,   // top-right
                x1, y1,   // bottom-left
                x1+w, y1,   // bottom-right
        };

        // These scales match CardMesh's per-face texture coordinates. Any other face value keeps
        // the unscaled coordinates.
        switch(Common.instance.getCurrentFace()) {
	        case Images.HDFace:
	        case Images.DownloadFace:
	        case 4:
	        	textureCoordinates[0] *= 0.7109375f;
	        	textureCoordinates[2] *= 0.7109375f;
	        	textureCoordinates[4] *= 0.7109375f;
	        	textureCoordinates[6] *= 0.7109375f;
	        	break;
	        case Images.BigFace:
	        	textureCoordinates[0] *= 0.59375f;
	        	textureCoordinates[1] *= 0.8359375f;
	        	textureCoordinates[2] *= 0.59375f;
	        	textureCoordinates[3] *= 0.8359375f;
	        	textureCoordinates[4] *= 0.59375f;
	        	textureCoordinates[5] *= 0.8359375f;
	        	textureCoordinates[6] *= 0.59375f;
	        	textureCoordinates[7] *= 0.8359375f;
	        	break;
	        case Images.OrigFace:
	        	textureCoordinates[0] *= 0.5390625f;
	        	textureCoordinates[1] = origDeckY(textureCoordinates[1]);
	        	textureCoordinates[2] *= 0.5390625f;
	        	textureCoordinates[3] = origDeckY(textureCoordinates[3]);
	        	textureCoordinates[4] *= 0.5390625f;
	        	textureCoordinates[5] = origDeckY(textureCoordinates[5]);
	        	textureCoordinates[6] *= 0.5390625f;
	        	textureCoordinates[7] = origDeckY(textureCoordinates[7]);
	        	break;
        }

        // a float has 4 bytes so we allocate for each coordinate 4 bytes
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(textureCoordinates.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());

        // allocates the memory from the byte buffer
        mTextureBuffer = byteBuffer.asFloatBuffer();

        // fill the buffer with the texture coordinates
        mTextureBuffer.put(textureCoordinates);

        // set the cursor position to the beginning of the buffer
        mTextureBuffer.position(0);
    }

    private float origDeckY(float y) {
        // Maps 0..1 onto 0.265625..1, the v range of TEXTURE_COORDINATES_Deck2.
        float yoffset = 119f/448f;
        return y*(1.0f-yoffset) + yoffset;
    }

}
