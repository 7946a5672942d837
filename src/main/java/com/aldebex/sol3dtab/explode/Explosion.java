/*
 * Animates a burst of card fragments. Each of 25 small quads is textured with a piece of the card
 * image Images.Face[suit][value], starts at a random position over the card area, flies outward
 * and upward, then falls and fades out of the draw list. The constructor sets up the particles,
 * plus one vertex buffer and one index buffer that all particles share. Each render call first
 * advances the simulation by the wall-clock time since the last update, uploads the texture on
 * first use, then draws every particle that still has time left. Once all particles have expired,
 * systemAlive turns false, the texture is deleted, and render and update do nothing more.
 */
package com.aldebex.sol3dtab.explode;

import android.opengl.GLUtils;

import com.aldebex.sol3dtab.Common;
import com.aldebex.sol3dtab.cards.Images;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Explosion {

	/**
	 * Sizes the particle array and bounds every loop; update marks the system dead only when its
	 * count of expired particles reaches this number.
	 */
	private int PARTICLECOUNT = 25;
	private Particle[] mParticles;
    /**
     * Half-extents of each particle quad, 0.144 by 0.216, so every fragment is drawn 0.288 wide
     * and 0.432 tall.
     */
    private float SIZEX = 0.3f * 0.48f;
    private float SIZEY = 0.3f * 0.72f;
    private float GRAVITY;
    private float AIR_RESISTANCE;
    /**
     * Index Images.Face to pick the card bitmap that loadGLTexture uploads.
     */
    private int mSuit, mValue;
	/**
	 * Centre of the burst, applied after render's fixed push back; all particle positions are
	 * relative to it.
	 */
	public float x;
	public float y;
	public float z;

    private int mTextureId = -1;

    /**
     * Set false by update once every particle has run out of time; render then deletes the
     * texture.
     */
    public boolean systemAlive = true;

    private Random gen;
    private FloatBuffer  mVertexBuffer; // Buffer for vertex-array
    private ShortBuffer  mIndexBuffer;

	public Explosion(int suit, int value) {

		GRAVITY = 2.0f;
		AIR_RESISTANCE = 1.0f;
        mSuit = suit;
        mValue = value;
        mParticles = new Particle[PARTICLECOUNT];
        gen = new Random(System.currentTimeMillis());

        for (int r = 0; r < PARTICLECOUNT; r++ ) {
            mParticles[r] = new Particle();
            initParticle(r);
        }

    	// Corner order is bottom-left, bottom-right, top-left, top-right, which the index list
    	// below depends on.
    	float[] vertices = {
    			-SIZEX, -SIZEY, 0.0f,
                SIZEX, -SIZEY, 0.0f,
    			-SIZEX,  SIZEY, 0.0f,
                SIZEX,  SIZEY, 0.0f
    			};

		// Triangles (0,1,2) and (1,3,2) both wind counter-clockwise over that corner order,
		// matching GL_CCW front faces, so render's back-face culling keeps them.
		short[] iVertices = new short[ 2 * 3 ];
		int i=0;

		// Prepare the triangle data
		iVertices[ i++ ] = 0;
		iVertices[ i++ ] = 1;
		iVertices[ i++ ] = 2;
		iVertices[ i++ ] = 1;
		iVertices[ i++ ] = 3;
		iVertices[ i++ ] = 2;

	    mVertexBuffer = makeFloatBuffer(vertices);
        mIndexBuffer = makeShortBuffer(iVertices);

        // Starting the clock here means the first update measures elapsed time from construction.
        lastTime = System.currentTimeMillis();
	}

	private void initParticle(int i) {

        float X_RANGE = Particle.X_RANGE;
        float Y_RANGE = Particle.Y_RANGE;

		// Start positions are uniform in [-0.25, 0.25) across and [-0.4, 0.4) up;
		// setTextureCoordinates uses this position to choose the matching piece of the image.
		mParticles[i].x = gen.nextFloat() * X_RANGE - X_RANGE / 2.0f;
		mParticles[i].y = gen.nextFloat() * Y_RANGE - Y_RANGE / 2.0f;
        mParticles[i].z = 0;
        mParticles[i].setTextureCoordinates();

        final float SPIN_RANGE = 20.0f;
        // Spin in [-10, 10) degrees, added to rz on every update.
        mParticles[i].drz = gen.nextFloat() * SPIN_RANGE - SPIN_RANGE/2.0f;

        final float EX_POWER = 8.0f;
        // Horizontal speed grows with distance from centre, and dy is always upward: x = 0.2 with
        // y = 0 gives dx = 1.6 and dy = 0.8*4 + 2 = 5.2, and dy ranges over [3.6, 6.8).
        mParticles[i].dx = mParticles[i].x * EX_POWER;
        mParticles[i].dy = (mParticles[i].y + Y_RANGE) * EX_POWER / 2 + EX_POWER * 0.25f;
        // Depth speed uniform in [-5, 5).
        mParticles[i].dz = gen.nextFloat() * EX_POWER * 1.25f - EX_POWER * 0.625f;

        // Lifetime in seconds, in [0.5, 2.0).
        mParticles[i].timeToLive = 0.5f + gen.nextFloat() * 1.5f;
	}

    private FloatBuffer makeFloatBuffer(float[] arr) {
        // Direct buffer in native byte order, rewound to position 0 so GL reads from the first
        // element.
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(arr);
        fb.position(0);
        return fb;
 }

    private ShortBuffer makeShortBuffer(short[] arr) {
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
        bb.order(ByteOrder.nativeOrder());
        ShortBuffer ib = bb.asShortBuffer();
        ib.put(arr);
        ib.position(0);
        return ib;
 }

    public void render(GL10 gl) {
    	if(systemAlive) {

	        // Rendering drives the simulation itself, so a separate update call is not required
	        // each frame.
	        update();
	        // -1 means no texture yet; the upload waits for the first render because it needs the
	        // GL context.
	        if (mTextureId == -1 ) {
	        	loadGLTexture(gl);

	        }

	        gl.glFrontFace(GL10.GL_CCW);
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glCullFace(GL10.GL_BACK);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	        gl.glEnable(GL10.GL_TEXTURE_2D);
	        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

	        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);

	        gl.glPushMatrix();
			// Identity is loaded, so the burst ignores the caller's modelview: it is pushed back
			// by Common.screenSizeInches, then offset by x, y, z.
			gl.glLoadIdentity();
			gl.glTranslatef(0.0f, 0.0f, -Common.screenSizeInches);
			gl.glTranslatef(x , y , z);

	        // Each live particle gets its own translate and z-rotation inside its own push/pop, so
	        // transforms do not build up from one particle to the next.
	        for (int r=0; r<PARTICLECOUNT; r++) {
	            if (mParticles[r].timeToLive>0) {
	                gl.glPushMatrix();
	                gl.glTranslatef(mParticles[r].x , mParticles[r].y , mParticles[r].z );
	                gl.glRotatef(mParticles[r].rz, 0, 0, 1);
	                if (mTextureId != -1 ) {
	                	// Texture coordinates differ per particle, so their pointer is reset for
	                	// each one, while the vertex and index buffers are shared.
	                	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mParticles[r].mTextureBuffer);
		                gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
	                }
	    			gl.glDrawElements(GL10.GL_TRIANGLES, 3*2, GL10.GL_UNSIGNED_SHORT, this.mIndexBuffer);
	                gl.glPopMatrix();
	            }
	        }

			gl.glPopMatrix();

			// The burst is over: its texture is freed.
			if (!systemAlive && mTextureId != -1) {
				gl.glDeleteTextures(1, new int[] {mTextureId}, 0);
				mTextureId = -1;
			}
    	}
    }


    /**
     * Load the textures
     *
     * @param gl - The GL Context
     */
    private void loadGLTexture(GL10 gl) {
    	int[] texture = new int[1];
    	gl.glDeleteTextures(1, texture, 0);
            //Generate texture ID
            gl.glGenTextures(1, texture, 0);
            mTextureId = texture[0];

            //Bind texture to texturename
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);

            //Set up texture filters
            gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

            gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

            //Clamp texture coordinates at the edges
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                    GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                    GL10.GL_CLAMP_TO_EDGE);
		    // Uploads the card bitmap for this suit and value as mip level 0 of the bound texture.
		    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, Images.Face[mSuit][mValue], 0);
        }

    private long lastTime; // Time since last update in update call.

    public void update() {
    	if(systemAlive) {
	    	long currentTime = System.currentTimeMillis();
	       // Elapsed seconds since the previous update; 16 ms gives 0.016.
	       float timeFrame = (currentTime - lastTime) / 1000f; // To get number of seconds.
	       lastTime = currentTime;

	        int deadCount=0;
	        for(int r=0; r<PARTICLECOUNT; r++) {
	            // Drag removes velocity*AIR_RESISTANCE*t from each component; at t = 0.016 that is
	            // 1.6 percent.
	            mParticles[r].dx = mParticles[r].dx - mParticles[r].dx*AIR_RESISTANCE*timeFrame;
	            mParticles[r].dy = mParticles[r].dy - mParticles[r].dy*AIR_RESISTANCE*timeFrame;
	            mParticles[r].dz = mParticles[r].dz - mParticles[r].dz*AIR_RESISTANCE*timeFrame;

	            mParticles[r].x = mParticles[r].x + mParticles[r].dx * timeFrame;
	            mParticles[r].y = mParticles[r].y + mParticles[r].dy * timeFrame;
	            mParticles[r].z = mParticles[r].z + mParticles[r].dz * timeFrame;
	            // Spin advances by drz on each call, not scaled by timeFrame.
	            mParticles[r].rz = mParticles[r].rz + mParticles[r].drz;
	            // Gravity lowers y directly at 2 units per second rather than changing dy.
	            mParticles[r].y = mParticles[r].y - GRAVITY*timeFrame;

	            mParticles[r].timeToLive = mParticles[r].timeToLive - timeFrame;
	            if (mParticles[r].timeToLive < 0) {
	            	deadCount++;
	            }
	        }
	        // The burst ends only when every particle's remaining time is negative.
	        if (deadCount == PARTICLECOUNT) systemAlive = false;
    	}
    }

    public boolean isAlive() {
    	return systemAlive;
    }

}
