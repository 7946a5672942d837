package com.aldebex.sol3dtab;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.aldebex.sol3dtab.cards.Deck;
import com.aldebex.sol3dtab.solve.SolveElementDeck;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import host.PlainGL10;

/**
 * Starts the main screen as the program does and drives the renderer on the GL stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FrontTest {
	/** Each test is a fresh process: Common refuses a second construction in one process. */
	@After
	public void newProcess() {
		Common.customDialog = null;
		Common.appInitialized = false;
	}

	/** The controller of the Front started last. */
	static ActivityController<Front> controller;

	/** Starts Front with the welcome dialog already seen, and the renderer on its surface. */
	static Front start() {
		Common.instance.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("upgradeMessageShown", "3.6.27").commit();
		return launch();
	}

	/**
	 * Starts Front as the launcher does, and the renderer on its surface. The update check goes
	 * to 127.0.0.1 unless the test set a version file already.
	 */
	static Front launch() {
		final android.content.SharedPreferences prefs = Common.instance.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		prefs.edit().putString("versionfile", prefs.getString("versionfile", "http://127.0.0.1:1/version.txt")).commit();
		controller = Robolectric.buildActivity(Front.class).setup();
		final Front front = controller.get();
		final PlainGL10 gl = new PlainGL10();
		front.renderer.onSurfaceCreated(gl, null);
		front.renderer.onSurfaceChanged(gl, 800, 480);
		return front;
	}

	/** Draws frames on the GL stand-in for the given wall-clock time. */
	static void frames(final Front front, final long millis) {
		frames(front, new PlainGL10(), millis);
	}

	static void frames(final Front front, final GL10 gl, final long millis) {
		final long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			front.renderer.onDrawFrame(gl);
			try {
				Thread.sleep(5);
			} catch (final InterruptedException e) {
				return;
			}
		}
	}

	/** The GL stand-in, keeping the names of the textures made on it and not deleted since. */
	static class LiveTextures extends PlainGL10 {
		final Set<Integer> live = new HashSet<>();

		@Override
		public void glGenTextures(final int n, final int[] textures, final int offset) {
			super.glGenTextures(n, textures, offset);
			for (int i = 0; i < n; i++) {
				live.add(textures[offset + i]);
			}
		}

		@Override
		public void glDeleteTextures(final int n, final int[] textures, final int offset) {
			for (int i = 0; i < n; i++) {
				live.remove(textures[offset + i]);
			}
		}
	}

	static void tap(final Front front, final int x, final int y) {
		final long t = SystemClock.uptimeMillis();
		front.findViewById(R.id.glFrSurface).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		front.findViewById(R.id.glFrSurface).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Prints how many cards each pile holds, face down + face up. */
	static String table() {
		final SolveElementDeck sed = Deck.self.toSED();
		final StringBuilder sb = new StringBuilder();
		for (int pile = 1; pile < Deck.numberOfPiles; pile++) {
			sb.append(pile).append(':').append(sed.D[pile]).append('+').append(sed.U[pile]).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void startsAndDealsTheTable() {
		final Front front = start();
		frames(front, 100);
		// a tap skips the shuffle to its end, a second one deals
		tap(front, 400, 240);
		tap(front, 400, 240);
		MenuScreensTest.until(front, () -> !Deck.self.hasAnimation());
		assertEquals(0, Deck.self.ShuffleStage);
		final SolveElementDeck sed = Deck.self.toSED();
		for (int pile = 1; pile <= 7; pile++) {
			assertEquals("pile " + pile, pile - 1, sed.D[pile]);
			assertEquals("pile " + pile, 1, sed.U[pile]);
		}
		assertEquals(24, sed.D[8] + sed.U[8]);
		System.out.println("Table after the deal (pile:face-down+face-up): " + table());
	}
}
