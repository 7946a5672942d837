package com.aldebex.sol3dtab.mesh;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLUtils;

import com.aldebex.sol3dtab.Common;
import com.aldebex.sol3dtab.Front;
import com.aldebex.sol3dtab.cards.Deck;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base for drawn objects: holds the vertex, index and texture buffers and a two-stage transform.
 * Texture upload is deferred to render() so it happens with a GL context current.
 */
public class Mesh {	// base class of an object in the game

	private FloatBuffer   mVerticesBuffer = null;
	private ShortBuffer   mIndicesBuffer = null;
	private FloatBuffer   mTextureBuffer= null;
	private int           mNumOfIndices = -1;
	private Bitmap        mBitmap;
	private int           mTextureId = -1;
	private boolean       mShouldLoadTexture = false; 
	
	/**
	 * Set 1 is applied first and set 2 in the frame it leaves, so set 2 moves the mesh relative to
	 * its base placement.
	 */
	public  float  x1 = 0;	// position 1, z scale (spin) 2, z scale (font)
	public  float  y1 = 0;	// base position
	public  float  z1 = 0;
	public  float rx1 = 0;
	public  float ry1 = 0;
	public  float rz1 = 0;
	public  float x2 = 0;
	public  float y2 = 0;
	public  float z2 = 0;
	public  float rx2 = 0;
	public  float ry2 = 0;
	public  float rz2 = 0;
	
	public boolean isBackground   = false;
	public boolean isVisible      = true;
	public boolean isMotion       = false;	// move animation
	/**
	 * Used as all four colour channels while moving. With the additive blend below, 0.5 draws the
	 * card at half brightness.
	 */
	public float   isMotionFactor = 0;	// level of highlight 0 = full (not shown) 0..1
	public boolean isHighlight    = false;
	public boolean isBacking      = false;	// is facing down?
	public boolean isAceBase      = false;	// shadow outline of null card (viewable during move now)
	
	public void render(GL10 gl, boolean animRun){	// hit the hard wear now
		
		if(Front.Quitting)
			return;
		
		try
		{

			// Draw only when visible and when the motion flag matches this pass (animRun). An ace
			// base is skipped while moving or highlighted.
			if( (isVisible) && 
			    (( animRun && isMotion ) || ( !animRun && !isMotion)) && // show if animating this card or not animating this card
			    ( !isAceBase || ( !isMotion && !isHighlight)) ){
				gl.glColor4f(1f, 1f, 1f, 1f);
				if(isAceBase)
					gl.glColor4f(.06f, .06f, .06f, .06f);
				
				// Returns before any state is changed, so nothing needs restoring.
				if(isBackground){	// don't lift a moving card over a background
					if(isMotion)
						return;
					
					gl.glDisable(GL10.GL_DEPTH_TEST);
					gl.glDisable(GL10.GL_DITHER);	// compensate for dithering
				}
				
				if(isMotion){
					gl.glDisable(GL10.GL_DEPTH_TEST);
					gl.glColor4f(isMotionFactor, isMotionFactor, isMotionFactor, isMotionFactor);
				}
				
				if(isHighlight){
					gl.glDisable(GL10.GL_DEPTH_TEST);
					// Divisor runs from 100 at factor 0 to 160 at factor 1. For example, a
					// background red of 120 at factor 0.5 gives 120/130, about 0.92.
					float _hf = 100 + Deck.self.mHighlight.isHighlightFactor * 60;
					
					gl.glColor4f(Color.red(Common.instance.backgroundColor) / _hf, 
								  Color.green(Common.instance.backgroundColor) / _hf,
								  Color.blue(Common.instance.backgroundColor) / _hf, 1);
				}
				
				//	Texture blending
				gl.glEnable(GL10.GL_BLEND);
				// Source colour is added unscaled, so the equal-rgba colours set above dim the
				// whole texture evenly.
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
				
				//	Point to our buffers
				gl.glFrontFace(GL10.GL_CCW);
				// Back faces are culled, so index order must wind counter-clockwise to be seen.
				gl.glEnable(GL10.GL_CULL_FACE);
				gl.glCullFace(GL10.GL_BACK);
				
				//  Enable the vertex state
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				
				// Enable the texture state
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    		
		    	//Point to our vertex buffer
				gl.glVertexPointer(3,
								GL10.GL_FLOAT,
								0,
								mVerticesBuffer);
				
				//Point to our buffers
				if(mShouldLoadTexture)
				{
					//Generate texture
					loadGLTexture(gl);
					// Cleared after upload so a bitmap is sent once per loadBitmap call.
					mShouldLoadTexture = false;
				}

				if(mTextureId != -1 && mTextureBuffer != null)
				{
			    	//Point to our texture coord array
			    	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
						
			    	//Bind our only previously generated texture in this case
			    	gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
				}
					
			    // The matrix is reset for every mesh, so no transform carries over between draws.
			    gl.glLoadIdentity();
			    gl.glTranslatef(0, 0, -Common.screenSizeInches);	// move away from viewpoint

				gl.glTranslatef(x1, y1, z1);

			    gl.glRotatef(rx1, 1, 0, 0);	// vertical face
			    gl.glRotatef(ry1,  0, 1, 0);	// horizontal face
			    gl.glRotatef(rz1,  0, 0, 1);	// base spin

			    gl.glTranslatef(x2, y2, z2);
			    
			    gl.glRotatef(rx2, 1, 0, 0);	// vertical face
			    gl.glRotatef(ry2, 0, 1, 0);	// horizontal face
			    gl.glRotatef(rz2, 0, 0, 1);	// font spin
			    
			    // Applied last, so the flip turns about the card's own y axis after every other
			    // rotation.
			    if(isBacking)
			    	gl.glRotatef(180, 0, 1, 0);	// turn card face down
		    
			    // Needs setIndices to have run first; the count is -1 until then.
			    gl.glDrawElements(GL10.GL_TRIANGLES, mNumOfIndices, GL10.GL_UNSIGNED_SHORT, mIndicesBuffer);
			    
			    // Disable the client state before leaving
			    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			    
			    if(mTextureId != -1 && mTextureBuffer != null)
			    {
			    	gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			    }
	    		
				// State is put back in the same order it was changed above. Each depth-test
				// disable is matched by an enable under the same flag.
				gl.glDisable(GL10.GL_BLEND);
				gl.glDisable(GL10.GL_CULL_FACE);
							    
			    if(isBackground){
			    	gl.glEnable(GL10.GL_DEPTH_TEST);
			    	gl.glEnable(GL10.GL_DITHER);	// compensate for dithering
			    }

				if(isMotion)
					gl.glEnable(GL10.GL_DEPTH_TEST);
				
				if(isHighlight)
					gl.glEnable(GL10.GL_DEPTH_TEST);
			    
			}
		}
		catch( Exception e)
		{
	   		// quitting game between frame set up and draw
		}
	}
	
	/**
	 * GL reads from a direct, native-order buffer. The rewind makes it read from the first value.
	 */
	protected void setVertices(float[] vertices) {
    	
		//a float is 4 bytes, therefore we multiply the number if 
		//vertices with 4.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVerticesBuffer = vbb.asFloatBuffer();
		mVerticesBuffer.put(vertices);	// Copy data into the buffer
		((Buffer) mVerticesBuffer).position(0);	// Rewind
		
	}

	/**
	 * Each element is unboxed, so a null entry throws.
	 */
	protected void setVertices(Vector<Float> vertices) {
    	
		// do it the hard way
		float[] vertFloats = new float[vertices.size()];
    	for(int i = 0; i < vertices.size(); i++){
    		vertFloats[i] = vertices.elementAt(i);
    	}
    	
    	setVertices(vertFloats);
	}

	/**
	 * Also records the count drawn by render(). GL reads the values as unsigned shorts.
	 */
	protected void setIndices(short[] indices) {
    	
		//short is 2 bytes, therefore we multiply the number if 
		//vertices with 2.
		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		mIndicesBuffer = ibb.asShortBuffer();
		mIndicesBuffer.put(indices);		// Copy data into the buffer
		((Buffer) mIndicesBuffer).position(0);			// Rewind
		mNumOfIndices = indices.length;		
	}
	
	protected void setIndices(Vector<Short> indices) {
    	
		// do it the hard way
		short[] indShorts = new short[indices.size()];
    	for(int i = 0; i < indices.size(); i++){
    		indShorts[i] = indices.elementAt(i);
    	}
    	
    	setIndices(indShorts);
	}

	protected void setTextureCoordinates(float[] textureCoords) {
        
		//float is 4 bytes, therefore we multiply the number if 
		//vertices with 4.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(textureCoords.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		mTextureBuffer = byteBuf.asFloatBuffer();
		mTextureBuffer.put(textureCoords);	// Copy data into the buffer
		((Buffer) mTextureBuffer).position(0);			// Rewind
	}
	
	/**
	 * A null bitmap cancels a pending upload but leaves any existing texture id in place.
	 */
	public void loadBitmap(Bitmap bitmap)
    {
    	this.mBitmap = bitmap;
    	mShouldLoadTexture = this.mBitmap != null;
    }
	
	private void loadGLTexture(GL10 gl) {

	    //Free the previous texture, then generate a new one
	    int[] textures = {mTextureId};
	    
	    gl.glDeleteTextures(1, textures, 0);
	    gl.glGenTextures(1, textures, 0);
	    
	    mTextureId = textures[0];
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
	
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
	                       GL10.GL_TEXTURE_MIN_FILTER,
	                       GL10.GL_LINEAR);

	    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
	                       GL10.GL_TEXTURE_MAG_FILTER,
	                       GL10.GL_LINEAR);

	    gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	    
	    // Clamping stops linear filtering from blending texels from the opposite edge into the
	    // border.
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
	                       GL10.GL_TEXTURE_WRAP_S,
	                       GL10.GL_CLAMP_TO_EDGE);
	    
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
	                       GL10.GL_TEXTURE_WRAP_T,
	                       GL10.GL_CLAMP_TO_EDGE);

        // Uploads level 0 only, which matches the non-mipmap minifying filter set above.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
	}
	
	/**
	 * Copies only the transform; flags, buffers and texture stay as they are. A null source
	 * changes nothing.
	 */
	public void copyFrom(Mesh present){
		
		if(present != null){	// base values on a known client card
			x1  = present.x1;
			y1  = present.y1;
			z1  = present.z1; 
			rx1 = present.rx1;
	        ry1 = present.ry1;
	        rz1 = present.rz1;
	        x2  = present.x2;
	        y2  = present.y2; 
	        z2  = present.z2; 
	        rx2 = present.rx2;
	        ry2 = present.ry2; 
	        rz2 = present.rz2;
		}
		
		return;
	}
}
