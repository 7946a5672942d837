package com.aldebex.sol3dtab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldebex.sol3dtab.cards.Deck;
import com.aldebex.sol3dtab.cards.Images;
import com.aldebex.sol3dtab.mesh.Mesh;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewConfiguration;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.microedition.khronos.opengles.GL10;

import host.PlainGL10;

/**
 * Options and the screens it opens, each started as the program starts it from Front's menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OptionsTest {
	/** The screens on the back stack, top first. */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

	@After
	public void newProcess() {
		Common.appInitialized = false;
	}

	/** Starts Front, lets it deal and opens Options from its menu. */
	private Options options() {
		final Front front = FrontTest.start();
		screens.push(FrontTest.controller);
		FrontTest.frames(front, 50);
		front.findViewById(R.id.miFrOptions).performClick();
		return open(Options.class);
	}

	/** Starts the screen the top one asked for; the top one pauses and stops as on a device. */
	private <T extends Activity> T open(final Class<T> cls) {
		shadowOf(Looper.getMainLooper()).idle();
		final Intent intent = shadowOf(screens.peek().get()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		screens.peek().pause();
		final ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		screens.peek().stop();
		screens.push(screen);
		return screen.get();
	}

	/** The top screen has finished: it pauses, hands back its result, the one below resumes. */
	private void back(final Intent request) {
		final ActivityController<? extends Activity> top = screens.pop();
		assertTrue(top.get().isFinishing());
		top.pause();
		if (request != null) {
			shadowOf(screens.peek().get()).receiveResult(request, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
		}
		screens.peek().restart().resume();
		top.stop().destroy();
	}

	private void close(final int closeButton) {
		click(screens.peek().get(), closeButton);
		back(null);
	}

	/** A new process: everything closes, a fresh application loads the settings, Front starts. */
	private Front restart() {
		while (!screens.isEmpty()) {
			screens.pop().pause().stop().destroy();
		}
		final Context base = Common.instance.getBaseContext();
		Common.appInitialized = false;
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, new Common(), "attachBaseContext", ClassParameter.from(Context.class, base));
		Images.mCustomImagePresent = false;
		final Front front = FrontTest.start();
		screens.push(FrontTest.controller);
		return front;
	}

	/** Restarts and checks that the named Common fields came back as they were. */
	private Front restartKeeping(final String... fields) {
		final Common before = Common.instance;
		final Front front = restart();
		for (final String f : fields) {
			assertEquals(f, (Object) ReflectionHelpers.getField(before, f), ReflectionHelpers.getField(Common.instance, f));
		}
		return front;
	}

	private static void click(final Activity screen, final int id) {
		assertTrue(screen.findViewById(id).performClick());
	}

	private static void touch(final View view, final int action, final float x, final float y) {
		final long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** The bitmap a mesh hands to GL. */
	private static Bitmap shown(final Mesh mesh) {
		return ReflectionHelpers.getField(mesh, "mBitmap");
	}

	private static Bitmap background(final Front front) {
		return shown(ReflectionHelpers.getField(front.renderer, "mBackground"));
	}

	private static int resource(final Bitmap bitmap) {
		return shadowOf(bitmap).getCreatedFromResId();
	}

	/** A picture whose left half is red and right half blue, offered by the gallery under uri. */
	private static Uri picture(final String uri) {
		final Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 200; y++) {
				b.setPixel(x, y, x < 150 ? Color.RED : Color.BLUE);
			}
		}
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		final Uri u = Uri.parse(uri);
		shadowOf(Common.instance.getContentResolver()).registerInputStreamSupplier(u, () -> new ByteArrayInputStream(png.toByteArray()));
		return u;
	}

	@Test
	public void optionsChangeTheGameAndSurviveARestart() {
		final Options o = options();
		final Common c = Common.instance;
		c.showExplodeMessage = false;
		for (final int id : new int[] {R.id.rbOpVegasScore, R.id.rbOp1Card, R.id.cbOpTimer, R.id.cbOpWinnable, R.id.cbOpShowHint, R.id.cbOpSound,
				R.id.cbOpAutoPlay, R.id.cbOpSingleClick, R.id.cbOpShowWinningAnim, R.id.cbOpMotionBlur, R.id.cbOpShadows,
				R.id.cbOpHighlightSelected, R.id.cbOpStraightenCards, R.id.cbOpGPS, R.id.rbOpRight}) {
			click(o, id);
		}
		// the difficulty follows winnable games, the hint delay follows the hint
		assertFalse(o.findViewById(R.id.spOpDifficulty).isEnabled());
		assertFalse(o.findViewById(R.id.spOpHintDelay).isEnabled());
		((Spinner) o.findViewById(R.id.spOpDifficulty)).setSelection(2);
		((Spinner) o.findViewById(R.id.spOpHintDelay)).setSelection(6);
		((SeekBar) o.findViewById(R.id.sbOsSound)).setProgress(40);
		assertTrue(((TextView) o.findViewById(R.id.cbOpSound)).getText().toString().contains("(40%)"));
		((SeekBar) o.findViewById(R.id.sbOpAnimSpeed)).setProgress(5);
		close(R.id.bOpClose);

		assertEquals(2, c.keepScore);
		assertFalse(c.drawThreeCards || c.winnableGames || c.showHint || c.soundEnabled || c.autoPlay || c.singleClick || c.showWinningAnim
				|| c.motionBlur || c.drawShadows || c.highlightSelected || c.straightenCards || c.useGooglePlayStore);
		assertTrue(c.timerEnabled && c.deckOnRight && c.showExplodeMessage);
		assertEquals(2, c.difficulty);
		assertEquals(15, c.hintAfterSeconds);
		assertEquals(40, c.volume);
		assertEquals(5, c.animationSpeed);
		// a Vegas deal costs 52: the game dealt anew on return
		assertTrue(Deck.self.ShuffleStage > 0);
		assertEquals(-52, c.getScore());
		assertTrue(((TextView) Front.instance.findViewById(R.id.tvFrScore)).getText().toString().startsWith("$-52"));

		restartKeeping("keepScore", "drawThreeCards", "timerEnabled", "winnableGames", "difficulty", "showHint", "hintAfterSeconds",
				"soundEnabled", "volume", "animationSpeed", "autoPlay", "singleClick", "showWinningAnim", "motionBlur", "drawShadows",
				"highlightSelected", "straightenCards", "useGooglePlayStore", "deckOnRight");
	}

	@Test
	public void customImageFromThePickerAndItsRotation() {
		final Options o = options();
		final Uri uri = picture("content://media/external/images/media/7");
		click(o, R.id.ivOpCustomImage);
		final Intent pick = shadowOf(o).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(o).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(uri.toString(), Common.instance.customImage);
		assertEquals(12, Common.instance.backgroundTexture);
		click(o, R.id.cbOpRotate);
		assertTrue(Common.instance.customImageRotate);
		close(R.id.bOpClose);
		Bitmap table = background(Front.instance);
		assertSame(Images.Background, table);
		assertEquals(300, shadowOf(table).getCreatedFromBitmap().getWidth());
		assertEquals(0, turn(table), 0.1f);

		// the rotation applies when the picture is next loaded: its left edge runs along the bottom
		final Front front = restartKeeping("customImage", "backgroundTexture", "customImageRotate");
		table = background(front);
		assertEquals(300, shadowOf(table).getCreatedFromBitmap().getWidth());
		assertEquals(1024, table.getHeight());
		assertTrue(turn(table) > 500);
	}

	/** How far below the picture's right edge its left edge lands on the table. */
	private static float turn(final Bitmap table) {
		final float[] leftAndRight = {0, 100, 300, 100};
		shadowOf(table).getCreatedFromMatrix().mapPoints(leftAndRight);
		return leftAndRight[1] - leftAndRight[3];
	}

	@Test
	public void optionMainChangesTheFrontButtons() {
		final Options o = options();
		click(o, R.id.bOpMainButtons);
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		final OptionMain m = open(OptionMain.class);
		final Common c = Common.instance;
		final boolean framed = c.frameScore;
		for (final int id : new int[] {R.id.cbOmShowSoundButton, R.id.cbOmTimer, R.id.cbOmFrameScore, R.id.cbOmshowHintButton, R.id.cbOmShowUndoButton,
				R.id.cbOmShowRedoButton, R.id.cbOmNewGameLongClickRight, R.id.cbOmResetGameLongClickLeft, R.id.rbOmRight}) {
			click(m, id);
		}
		// without a menu key a tap keeps the menu button, a long press takes it away
		click(m, R.id.cbOmShowMenuButton);
		assertTrue(c.showMenuButton);
		m.findViewById(R.id.cbOmShowMenuButton).performLongClick();
		assertFalse(c.showMenuButton);
		((SeekBar) m.findViewById(R.id.sbOmButtonSize)).setProgress(2);
		((SeekBar) m.findViewById(R.id.sbOmOpaque)).setProgress(4);
		close(R.id.rlOmOutside);
		close(R.id.bOpClose);

		assertFalse(c.showSoundButton || c.showHintButton || c.showUndoButton || c.showRedoButton || c.newGameLongClickRight || c.resetGameLongClickLeft);
		assertTrue(c.timerEnabled && c.deckOnRight && c.frameScore != framed);
		assertEquals(2, c.frontButtonsSize);
		final Front front = Front.instance;
		for (final int id : new int[] {R.id.bFrMenu, R.id.bFrUndo, R.id.bFrRedo}) {
			assertEquals(View.GONE, front.findViewById(id).getVisibility());
		}
		assertEquals(0.4f, front.findViewById(R.id.llFrButtons).getAlpha(), 0.001f);
		assertEquals(View.VISIBLE, front.findViewById(R.id.tvFrScore).getVisibility());

		restartKeeping("showSoundButton", "timerEnabled", "frameScore", "showHintButton", "showUndoButton", "showRedoButton",
				"newGameLongClickRight", "resetGameLongClickLeft", "deckOnRight", "frontButtonsSize", "frontAlpha");
		// without a menu key the menu button comes back at start
		assertTrue(Common.instance.showMenuButton);
	}

	@Test
	public void optionSoundIsSavedWithOptions() {
		final Options o = options();
		click(o, R.id.bOpIndivSounds);
		final OptionSound s = open(OptionSound.class);
		final Common c = Common.instance;
		for (final int id : new int[] {R.id.cbOsSound, R.id.cbOsDeal, R.id.cbOsTurnCard, R.id.cbOsWin, R.id.cbOsShuffle, R.id.cbOsBzzzt, R.id.cbOsBase, R.id.cbOsFlipCard}) {
			click(s, id);
		}
		((SeekBar) s.findViewById(R.id.sbOsVolume)).setProgress(30);
		close(R.id.bOsClose);
		assertEquals(30, ((SeekBar) o.findViewById(R.id.sbOsSound)).getProgress());
		close(R.id.bOpClose);
		assertFalse(c.soundEnabled || c.playDealEnabled || c.playTurnCardEnabled || c.playWinEnabled || c.playShuffleEnabled || c.playBzzztEnabled
				|| c.playBaseEnabled || c.playFlipCardEnabled);
		restartKeeping("soundEnabled", "volume", "playDealEnabled", "playTurnCardEnabled", "playWinEnabled", "playShuffleEnabled",
				"playBzzztEnabled", "playBaseEnabled", "playFlipCardEnabled");
		assertEquals(30, Common.instance.volume);
	}

	/** The pile an ace base marker is drawn on. */
	private static int foundationOf(final int suit) {
		return ((com.aldebex.sol3dtab.cards.Card[]) ReflectionHelpers.getField(Deck.self, "mAceBases"))[suit].getPile();
	}

	@Test
	public void suitOrderMovesTheFoundations() {
		final Options o = options();
		click(o, R.id.tvOpSortOrder);
		final SuitOrder so = open(SuitOrder.class);
		final View tiles = so.findViewById(R.id.sovSoSuitOrderView);
		// slot i spans 120 + 80 i .. 190 + 80 i of the 480x320 design, scaled into the view
		final float y = SuitOrderView.scaleY(145);
		// with sorting off the tiles stay put
		click(so, R.id.cbSoSortBases);
		assertFalse(Common.instance.sortBases);
		touch(tiles, MotionEvent.ACTION_DOWN, SuitOrderView.scaleX(155), y);
		touch(tiles, MotionEvent.ACTION_UP, SuitOrderView.scaleX(315), y);
		assertArrayEquals(new int[] {0, 1, 2, 3}, Common.instance.baseOrder);
		click(so, R.id.cbSoSortBases);
		touch(tiles, MotionEvent.ACTION_DOWN, SuitOrderView.scaleX(155), y);
		touch(tiles, MotionEvent.ACTION_MOVE, SuitOrderView.scaleX(250), y);
		touch(tiles, MotionEvent.ACTION_UP, SuitOrderView.scaleX(315), y);
		assertArrayEquals(new int[] {1, 2, 0, 3}, Common.instance.baseOrder);
		close(R.id.bSoClose);
		assertEquals(1, o.getSharedPreferences("prefs", 0).getInt("baseOrder0", 0));
		assertTrue(((TextView) o.findViewById(R.id.tvOpSortOrder)).getText().toString().endsWith(
				o.getString(R.string.options_C) + o.getString(R.string.options_D) + o.getString(R.string.options_S) + o.getString(R.string.options_H)));
		close(R.id.bOpClose);
		// spades now sit on the third foundation, clubs on the first
		assertEquals(12, foundationOf(0));
		assertEquals(10, foundationOf(1));
		assertEquals(11, foundationOf(2));
		restart();
		assertTrue(Common.instance.sortBases);
		assertArrayEquals(new int[] {1, 2, 0, 3}, Common.instance.baseOrder);
		assertEquals(12, foundationOf(0));
	}
}
