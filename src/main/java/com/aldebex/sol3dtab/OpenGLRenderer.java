/*
 * Draws the background and then the deck layers on a GLSurfaceView. onResume and onPause switch
 * mActive under mSynch; while it is off, while quitting, or on the first frame after a resume or
 * surface change, onDrawFrame draws nothing. When the deck has shown no animation or selection for
 * more than 30 frames, drawing stops. The renderer then posts, once, a UI-thread task that checks
 * deck integrity and either saves or reloads the game.
 */
package com.aldebex.sol3dtab;

import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.aldebex.sol3dtab.cards.Deck;
import com.aldebex.sol3dtab.mesh.BackgroundMesh;
import com.aldebex.sol3dtab.utils.TimeDo;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
	private final int _td_du=16;
	/**
	 * Deck.self.Update runs only on frames where checkAndReset(16) reports true, not on every
	 * frame.
	 */
	private TimeDo mDoUpdate=new TimeDo(_td_du);
    private Object mSynch = new Object();
    private volatile boolean mActive = false;
    private boolean mSkipFirst=true;
    ByteBuffer PixelBuffer= ByteBuffer.allocateDirect(4);
    /**
     * Counts consecutive idle frames; any animation or selection, or a surface change, resets it
     * to 0.
     */
    public int needsFrames=0;
    /**
     * Keeps a single save task per idle stretch until activity or a reload clears it.
     */
    private boolean mPauseSave=false;

    private BackgroundMesh mBackground;
    
    public OpenGLRenderer() {
    	super();
    	mBackground=new BackgroundMesh();
    }

    public void ReloadBackground() {
    	mBackground.ReloadBackground();
    }
    
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(
        		Color.red(Common.instance.backgroundColor)/255.0f, 
        		Color.green(Common.instance.backgroundColor)/255.0f, 
        		Color.blue(Common.instance.backgroundColor)/255.0f, 
        		1.0f);
        gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,GL10.GL_NICEST);
		
		gl.glClearStencil(0);
	}

	public void onDrawFrame(GL10 gl) {
		if (Front.Quitting)
			return;
		// The first frame after a resume or surface change is skipped.
		if (mSkipFirst) {
			mSkipFirst=false;
			return;
		}
        synchronized (mSynch) {
            if (!mActive)
                return;
        }
        if (Deck.self!=null) {
        	if (Deck.self.hasAnimation()==false && Deck.self.HasSelection==false) {
        		++needsFrames;
        		// Past 30 idle frames the method returns before glClear, so nothing is redrawn.
        		if (needsFrames>30) {
        			if (!mPauseSave) {
        				mPauseSave=true;
        				Common.currentActivity.runOnUiThread(new Runnable() {
        					public void run() {
        						// A failed integrity check reloads the game and resets both
        						// counters so drawing restarts; otherwise the game is saved and
        						// mPauseSave stays true.
        						if (Deck.self.checkDeckIntegrity()==false) {
        							Common.instance.LoadGame();
        							mPauseSave=false;
    								needsFrames=0;
        						} else { 
	        						Common.instance.SaveGame();
	        						Common.instance.saveSettings();
        						}
        					}
        				});
        			}
        			// Pulling back to 28 redraws two frames and bounds the counter: 91 becomes 28,
        			// the next frames reach 29 and 30 and draw, and 31 pauses again.
        			if (needsFrames>90) needsFrames=28;
        			return;
        		}
        	} else {
        		mPauseSave=false;
        		needsFrames=0;
        	}
        }

		// Layers draw in a fixed order: background, bases, shadows, an optional motion-blur pass,
		// the deck, then highlights, with depth testing set to LEQUAL.
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT|GL10.GL_COLOR_BUFFER_BIT);
		if (mDoUpdate.checkAndReset(_td_du)) {
			Deck.self.Update();			
		}
		
		mBackground.render(gl,false);
		Deck.self.renderBases(gl);
		Deck.self.renderShadows(gl);
		if (Common.instance.motionBlur) Deck.self.renderDeck(gl,true);
		Deck.self.renderDeck(gl,false);
		Deck.self.renderHighlight(gl);
	}

    public void onSurfaceChanged(GL10 gl, int width, int height) {
	    gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // The projection uses a 45-degree field of view and aspect width/height (1280x800 gives
        // 1.6), with clip planes at 0.1 and 1000.
        GLU.gluPerspective(gl, 45.0f, (float) width / (float) height,
                0.1f, 1000.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity(); 
        needsFrames=0;        
        mSkipFirst=true;
    }

    public void onPause() {
        synchronized (mSynch) {
            if (mActive) {
                mActive = false;
                mSynch.notifyAll();
            }
        }
    }

    public void onResume() {
        synchronized (mSynch) {
            if (!mActive) {
            	// A resume also skips one frame, the same as a surface change.
            	mSkipFirst=true;
            	mActive = true;
                mSynch.notifyAll();
            }
        }
    }
}
