package com.aldebex.sol3dtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldebex.sol3dtab.cards.Deck;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main-screen settings, changed in Options and OptionMain as a user does (OptionsTest opens
 * them from Front's menu), then used on Front.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainScreenSettingsTest {
	private final OptionsTest ui = new OptionsTest();

	@After
	public void newProcess() {
		Common.customDialog = null;
		Common.appInitialized = false;
	}

	private OptionMain optionMain(final Options o) {
		o.findViewById(R.id.bOpMainButtons).performClick();
		return ui.open(OptionMain.class);
	}

	/** Closes the screens over Front with their close buttons and skips the shuffle of its deal. */
	private Front front(final int... closeButtons) {
		for (final int b : closeButtons) {
			ui.close(b);
		}
		final Front front = Front.instance;
		FrontTest.tap(front, 400, 240);
		FrontTest.tap(front, 400, 240);
		MenuScreensTest.until(front, () -> !Deck.self.hasAnimation());
		return front;
	}

	/**
	 * Holds a finger still on the table (screen pixels) for a second, once the cards have settled
	 * and long enough after the last touch not to count as a double tap.
	 */
	private static void longPress(final Front front, final int x, final int y) {
		MenuScreensTest.until(front, () -> !Deck.self.hasAnimation());
		SystemClock.sleep(Deck._doubleClickDelay + 1);
		final View table = front.findViewById(R.id.glFrSurface);
		final long t = SystemClock.uptimeMillis();
		table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		table.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	private static int highlighted() {
		int n = 0;
		for (int i = 0; i < Deck.cardsInDeck; i++) {
			n += Deck.self.getCard(i).getSelected() ? 1 : 0;
		}
		return n;
	}

	@Test
	public void soundButtonShowsAndSwitchesTheSound() {
		Common.instance.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("showSoundButton", false).commit();
		final OptionMain m = optionMain(ui.options());
		assertEquals(View.GONE, Front.instance.findViewById(R.id.bFrSound).getVisibility());
		m.findViewById(R.id.cbOmShowSoundButton).performClick();
		final Front front = front(R.id.bOmClose, R.id.bOpClose);
		final TextView sound = front.findViewById(R.id.bFrSound);
		assertEquals(View.VISIBLE, sound.getVisibility());
		Common.instance.settingsDirty = false;
		sound.performClick();
		assertFalse(Common.instance.soundEnabled);
		assertTrue(Common.instance.settingsDirty);
		assertEquals(front.getString(R.string.front_Sound_Off), sound.getText().toString());
	}

	@Test
	public void buttonSizeGrowsTheFrontButtons() {
		final OptionMain m = optionMain(ui.options());
		final float size = ((TextView) Front.instance.findViewById(R.id.bFrUndo)).getTextSize();
		((SeekBar) m.findViewById(R.id.sbOmButtonSize)).setProgress(10);
		final Front front = front(R.id.bOmClose, R.id.bOpClose);
		assertTrue(((TextView) front.findViewById(R.id.bFrUndo)).getTextSize() > size);
	}

	/** Screen pixels: the design's 480x320 is 720x480 from x 40; the stock is top left. */
	@Test
	public void longPressOffTheCardsRestartsTheDealAsSet() {
		final Options o = ui.options();
		o.findViewById(R.id.cbOpAutoPlay).performClick();
		optionMain(o).findViewById(R.id.cbOmNewGameLongClickRight).performClick();
		final Front front = front(R.id.bOmClose, R.id.bOpClose);
		FrontTest.tap(front, 101, 60);
		final int stock = Deck.self.toSED().D[8];
		// right (an empty foundation): off now
		longPress(front, 685, 60);
		assertNull(Common.customDialog);
		// left: on pile 1's card it stays a card touch, below it the deal starts again
		longPress(front, 94, 118);
		assertEquals(stock, Deck.self.toSED().D[8]);
		longPress(front, 94, 450);
		assertEquals(24, Deck.self.toSED().D[8]);
		assertEquals(0, Deck.self.toSED().U[9]);
	}

	@Test
	public void hintShowsByItselfAndFromItsButton() {
		((Spinner) ui.options().findViewById(R.id.spOpHintDelay)).setSelection(1);
		final Front front = front(R.id.bOpClose);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(highlighted() > 0);
		assertFalse(Deck.self.HasSelection);
		// a touch (on the empty waste) takes it away, the Hint button shows it at once
		FrontTest.tap(front, 238, 60);
		assertEquals(0, highlighted());
		front.findViewById(R.id.bFrHint).performClick();
		assertTrue(highlighted() > 0);
	}

	@Test
	public void singleTapOffOnlyReleases() {
		ui.options().findViewById(R.id.cbOpSingleClick).performClick();
		final Front front = front(R.id.bOpClose);
		FrontTest.tap(front, 94, 118);
		assertFalse(Deck.self.HasSelection);
	}
}
