/*
 * Tests for Options and every screen it opens, each started the way the program starts it from
 * Front's menu, with the effect of each choice checked on the table and again after a simulated
 * new process. A stack of ActivityControllers stands in for the back stack: open pauses the top
 * screen, builds the one it asked for and then stops the caller, while back and close finish the
 * top screen, hand back its result and resume the one below, in the order a device uses. restart
 * tears down every screen, attaches a fresh Common to the old base context and starts Front again,
 * and restartKeeping then compares chosen Common fields before and after by reflection. The
 * remaining helpers read private mesh and renderer fields by reflection to see which bitmaps reach
 * GL, and they build test pictures and installed theme decks. MainScreenSettingsTest reuses
 * options, open and close through an instance of this class.
 */
package com.aldebex.sol3dtab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldebex.sol3dtab.cards.Deck;
import com.aldebex.sol3dtab.cards.Images;
import com.aldebex.sol3dtab.cards.PlaceholderDeck;
import com.aldebex.sol3dtab.mesh.CardMesh;
import com.aldebex.sol3dtab.mesh.Mesh;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewConfiguration;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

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
		// Static state survives between tests in the runner, so it is reset as a new process would
		// have it.
		Common.customDialog = null;
		Common.appInitialized = false;
	}

	/** Starts Front, lets it deal and opens Options from its menu. */
	Options options() {
		// The choosers pulse their selection for ever: frames come only as the clock is moved.
		ShadowChoreographer.setPaused(true);
		final Front front = FrontTest.start();
		// Front's controller goes on the stack first, so it is the screen that close finally
		// returns to.
		screens.push(FrontTest.controller);
		// Fifty frames let Front deal before the Options menu item is clicked.
		FrontTest.frames(front, 50);
		front.findViewById(R.id.miFrOptions).performClick();
		return open(Options.class);
	}

	/** Starts the screen the top one asked for; the top one pauses and stops as on a device. */
	<T extends Activity> T open(final Class<T> cls) {
		// Idling first runs anything the click posted, so the start request has been recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		final Intent intent = shadowOf(screens.peek().get()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The caller is paused before the new screen is set up and stopped only after it, the
		// order Android uses when one activity starts another.
		screens.peek().pause();
		// setup runs create, start and resume on the new screen.
		final ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		screens.peek().stop();
		screens.push(screen);
		return screen.get();
	}

	/** The top screen has finished: it pauses, hands back its result, the one below resumes. */
	private void back(final Intent request) {
		final ActivityController<? extends Activity> top = screens.pop();
		// Only a screen that finished itself may be popped, so a close button that does not finish
		// its screen fails here.
		assertTrue(top.get().isFinishing());
		top.pause();
		// A result is handed back only for a screen started for a result; the request intent pairs
		// it with the caller's pending request.
		if (request != null) {
			shadowOf(screens.peek().get()).receiveResult(request, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
		}
		// The screen below restarts and resumes before the finished one is stopped and destroyed,
		// again in device order, so settings saved in its onPause are already in place when the
		// screen below resumes.
		screens.peek().restart().resume();
		top.stop().destroy();
	}

	void close(final int closeButton) {
		// Clicks the close button on the top screen, which must finish that screen before back
		// pops it.
		click(screens.peek().get(), closeButton);
		back(null);
	}

	/** A new process: everything closes, a fresh application loads the settings, Front starts. */
	private Front restart() {
		while (!screens.isEmpty()) {
			// Every screen runs its full pause, stop and destroy, so whatever they save on the way
			// down is written before the new start.
			screens.pop().pause().stop().destroy();
		}
		// The base context is taken from the old application so the new Common reads the same
		// preferences and files.
		final Context base = Common.instance.getBaseContext();
		// With appInitialized cleared, the next start loads every setting again instead of keeping
		// the values in memory.
		Common.appInitialized = false;
		// attachBaseContext is protected on ContextWrapper, so it is called by reflection to give
		// the new Common a context as the system would.
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, new Common(), "attachBaseContext", ClassParameter.from(Context.class, base));
		// Clearing the flag makes the next start find the custom deck back again from its saved
		// file.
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
			// Each field is compared as an Object so that primitives and arrays both go through
			// assertEquals, and the field name is the failure message.
			assertEquals(f, (Object) ReflectionHelpers.getField(before, f), ReflectionHelpers.getField(Common.instance, f));
		}
		return front;
	}

	private static void click(final Activity screen, final int id) {
		// performClick returns true only when a click listener ran, so a view that ignores clicks
		// fails the test.
		assertTrue(screen.findViewById(id).performClick());
	}

	private static void touch(final View view, final int action, final float x, final float y) {
		// The down time and the event time are the same, so each event stands alone rather than
		// continuing an earlier gesture.
		final long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** The bitmap a mesh hands to GL. */
	private static Bitmap shown(final Mesh mesh) {
		// mBitmap is the picture the mesh passes to GL, read without drawing a frame.
		return ReflectionHelpers.getField(mesh, "mBitmap");
	}

	private static Bitmap background(final Front front) {
		// The table picture is the bitmap of the renderer's mBackground mesh.
		return shown(ReflectionHelpers.getField(front.renderer, "mBackground"));
	}

	private static int resource(final Bitmap bitmap) {
		// The shadow records the drawable a bitmap was decoded from, which lets a test name the
		// chosen texture or deck back.
		return shadowOf(bitmap).getCreatedFromResId();
	}

	/** A PNG picture, its left part in one colour and the rest in another. */
	private static byte[] png(final int width, final int left, final int leftColour, final int rightColour) {
		// The picture is always 200 pixels high; columns before left take leftColour, so png(300,
		// 150, ...) is split exactly in half.
		final Bitmap b = Bitmap.createBitmap(width, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < 200; y++) {
				b.setPixel(x, y, x < left ? leftColour : rightColour);
			}
		}
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the decoded pixels keep the exact colours; the quality value has no
		// effect on PNG.
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/** A picture whose left half is red and right half blue, offered by the gallery under uri. */
	private static Uri picture(final String uri) {
		final byte[] png = png(300, 150, Color.RED, Color.BLUE);
		final Uri u = Uri.parse(uri);
		// Each time the uri is opened it gets a new stream over the same bytes, so the picture can
		// be loaded more than once, as it is again after a restart.
		shadowOf(Common.instance.getContentResolver()).registerInputStreamSupplier(u, () -> new ByteArrayInputStream(png));
		return u;
	}

	@Test
	public void optionsChangeTheGameAndSurviveARestart() {
		final Options o = options();
		final Common c = Common.instance;
		c.showExplodeMessage = false;
		// Each click flips one setting away from its starting value; the assertions after close
		// give the values they lead to, for example Vegas scoring (keepScore 2), one-card draw and
		// the deck on the right.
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
		// The sound label shows the volume as a percentage, so a progress of 40 reads (40%).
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
	public void aNewScoringModeSavesItsOwnScore() {
		final Options o = options();
		// A score of 120 under normal scoring must not carry over into Vegas scoring.
		Common.instance.setScore(120);
		click(o, R.id.rbOpVegasScore);
		// Options saves as it leaves: the normal score is not kept for Vegas
		screens.peek().pause();
		assertEquals(0, o.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("Score", -1));
	}

	@Test
	public void customImageFromThePickerAndItsRotation() {
		final Options o = options();
		final Uri uri = picture("content://media/external/images/media/7");
		click(o, R.id.ivOpCustomImage);
		// The custom image tile starts a gallery pick for a result; the test answers it with the
		// picture's uri.
		final Intent pick = shadowOf(o).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(o).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(uri.toString(), Common.instance.customImage);
		// Choosing a custom picture also makes it the table texture, number 12.
		assertEquals(12, Common.instance.backgroundTexture);
		click(o, R.id.cbOpRotate);
		assertTrue(Common.instance.customImageRotate);
		close(R.id.bOpClose);
		Bitmap table = background(Front.instance);
		assertSame(Images.Background, table);
		// The table bitmap is made from the 300-pixel-wide picture, and its transform leaves it
		// unturned even though rotation is now on.
		assertEquals(300, shadowOf(table).getCreatedFromBitmap().getWidth());
		assertEquals(0, turn(table), 0.1f);

		// the rotation applies when the picture is next loaded: its left edge runs along the bottom
		final Front front = restartKeeping("customImage", "backgroundTexture", "customImageRotate");
		table = background(front);
		assertEquals(300, shadowOf(table).getCreatedFromBitmap().getWidth());
		// After the restart the picture is loaded with rotation: the table bitmap is 1024 high,
		// and the left edge lies more than 500 pixels below the right.
		assertEquals(1024, table.getHeight());
		assertTrue(turn(table) > 500);
	}

	/** How far below the picture's right edge its left edge lands on the table. */
	private static float turn(final Bitmap table) {
		// Two points at height 100, one at the picture's left edge (x 0) and one at its right (x
		// 300), go through the bitmap's transform; unrotated both stay level and turn is 0, turned
		// a quarter the left one lands far lower.
		final float[] leftAndRight = {0, 100, 300, 100};
		shadowOf(table).getCreatedFromMatrix().mapPoints(leftAndRight);
		return leftAndRight[1] - leftAndRight[3];
	}

	@Test
	public void optionMainChangesTheFrontButtons() {
		final Options o = options();
		click(o, R.id.bOpMainButtons);
		// OptionMain decides how the menu button behaves from the menu key when it opens, so the
		// key is removed before it starts.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		final OptionMain m = open(OptionMain.class);
		final Common c = Common.instance;
		// frameScore is only checked as changed, so its starting value is kept to compare with.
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
		// A tap on the area outside the OptionMain panel closes it, as its close button would.
		close(R.id.rlOmOutside);
		close(R.id.bOpClose);

		assertFalse(c.showSoundButton || c.showHintButton || c.showUndoButton || c.showRedoButton || c.newGameLongClickRight || c.resetGameLongClickLeft);
		assertTrue(c.timerEnabled && c.deckOnRight && c.frameScore != framed);
		assertEquals(2, c.frontButtonsSize);
		final Front front = Front.instance;
		for (final int id : new int[] {R.id.bFrMenu, R.id.bFrUndo, R.id.bFrRedo}) {
			// Menu, Undo and Redo are hidden, while the score stays visible with its frame
			// changed.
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
		// Each click turns off one sound: the main switch and each individual sound.
		for (final int id : new int[] {R.id.cbOsSound, R.id.cbOsDeal, R.id.cbOsTurnCard, R.id.cbOsWin, R.id.cbOsShuffle, R.id.cbOsBzzzt, R.id.cbOsBase, R.id.cbOsFlipCard}) {
			click(s, id);
		}
		((SeekBar) s.findViewById(R.id.sbOsVolume)).setProgress(30);
		close(R.id.bOsClose);
		// The volume set in OptionSound reaches the slider in Options when Options resumes.
		assertEquals(30, ((SeekBar) o.findViewById(R.id.sbOsSound)).getProgress());
		close(R.id.bOpClose);
		assertFalse(c.soundEnabled || c.playDealEnabled || c.playTurnCardEnabled || c.playWinEnabled || c.playShuffleEnabled || c.playBzzztEnabled
				|| c.playBaseEnabled || c.playFlipCardEnabled);
		restartKeeping("soundEnabled", "volume", "playDealEnabled", "playTurnCardEnabled", "playWinEnabled", "playShuffleEnabled",
				"playBzzztEnabled", "playBaseEnabled", "playFlipCardEnabled");
		// The volume of 30 is also read back from the saved settings after the restart.
		assertEquals(30, Common.instance.volume);
	}

	/** The pile an ace base marker is drawn on. */
	private static int foundationOf(final int suit) {
		// mAceBases holds the marker cards, one per suit, and the pile each marker sits on is its
		// foundation.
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
		// Dragging from slot 0 to slot 2 with sorting off changes nothing: the order stays 0, 1,
		// 2, 3.
		assertArrayEquals(new int[] {0, 1, 2, 3}, Common.instance.baseOrder);
		click(so, R.id.cbSoSortBases);
		touch(tiles, MotionEvent.ACTION_DOWN, SuitOrderView.scaleX(155), y);
		// The move at x 250 passes through slot 1 (200 to 270) on the way to slot 2.
		touch(tiles, MotionEvent.ACTION_MOVE, SuitOrderView.scaleX(250), y);
		touch(tiles, MotionEvent.ACTION_UP, SuitOrderView.scaleX(315), y);
		// Suit 0 now sits in slot 2 and suits 1 and 2 each move one slot to the left, giving 1, 2,
		// 0, 3.
		assertArrayEquals(new int[] {1, 2, 0, 3}, Common.instance.baseOrder);
		close(R.id.bSoClose);
		// Closing SuitOrder saves the new order, so its first entry, baseOrder0, is 1.
		assertEquals(1, o.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("baseOrder0", 0));
		// The Options label lists the suits in the new order: C, D, S, H.
		assertTrue(((TextView) o.findViewById(R.id.tvOpSortOrder)).getText().toString().endsWith(
				o.getString(R.string.options_C) + o.getString(R.string.options_D) + o.getString(R.string.options_S) + o.getString(R.string.options_H)));
		close(R.id.bOpClose);
		// spades now sit on the third foundation, clubs on the first
		assertEquals(12, foundationOf(0));
		assertEquals(10, foundationOf(1));
		assertEquals(11, foundationOf(2));
		restart();
		assertTrue(Common.instance.sortBases);
		// sortBases and the order are both read back from the saved settings, and the foundations
		// take the same piles again.
		assertArrayEquals(new int[] {1, 2, 0, 3}, Common.instance.baseOrder);
		assertEquals(12, foundationOf(0));
	}

	@Test
	public void colourAndTextureReachTheTable() {
		final Options o = options();
		click(o, R.id.bOpChangeColor);
		// The latest dialog is the colour picker; the touches go straight to its wheel view, whose
		// radius and barLength place them.
		final ColorPickerDialog d = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		final View wheel = d.colorView;
		// the bar right of the ring sets the brightness, the ring the hue (red at its right), the centre picks
		touch(wheel, MotionEvent.ACTION_DOWN, 2 * d.radius + 20, d.barLength * 1.5f);
		// x at 1.8 times the radius, at the centre's height, lies on the ring's right side, which
		// is red.
		touch(wheel, MotionEvent.ACTION_DOWN, d.radius * 1.8f, d.barLength);
		touch(wheel, MotionEvent.ACTION_UP, d.radius * 1.8f, d.barLength);
		// A tap at the centre picks the colour and closes the dialog, leaving red at brightness
		// 191: rgb(191, 0, 0).
		touch(wheel, MotionEvent.ACTION_DOWN, d.radius, d.barLength);
		touch(wheel, MotionEvent.ACTION_UP, d.radius, d.barLength);
		assertFalse(d.isShowing());
		final int red = Color.rgb(191, 0, 0);
		assertEquals(red, Common.instance.backgroundColor);
		assertEquals(191, Common.instance.backgroundBrightness);

		click(o, R.id.bOpChangeTexture);
		final Texture t = open(Texture.class);
		// The first texture tile shows the chosen colour as its background.
		assertEquals(red, ((ColorDrawable) t.findViewById(R.id.ivTexture0).getBackground()).getColor());
		// Choosing a tile finishes Texture by itself, so back(null) only has to pop it.
		click(t, R.id.ivTexture3);
		back(null);
		close(R.id.bOpClose);
		Front front = Front.instance;
		// The table picture is decoded from background3, the drawable for the fourth tile.
		assertEquals(R.drawable.background3, resource(background(front)));
		// the table's colour is set when the host makes the surface again after the pause
		final float[] clear = new float[1];
		front.renderer.onSurfaceCreated(new PlainGL10() {
			@Override
			public void glClearColor(final float r, final float g, final float b, final float a) {
				clear[0] = r;
			}
		}, null);
		// 191 / 255 is about 0.749, the red brightness scaled into GL's 0 to 1 range.
		assertEquals(191 / 255f, clear[0], 0.001f);

		front = restartKeeping("backgroundColor", "backgroundBrightness", "backgroundTexture");
		assertEquals(R.drawable.background3, resource(background(front)));
	}

	/** The pictures a card hands to GL: its face and its back. */
	private static Bitmap[] card(final int i) {
		// A card's mesh has a face part and a back part, each with its own bitmap.
		final CardMesh mesh = Deck.self.getCard(i).getMesh();
		return new Bitmap[] {shown(mesh.mFace), shown(mesh.mBack)};
	}

	@Test
	public void deckBacksAndTheCustomBackFromCropper() {
		final Options o = options();
		click(o, R.id.ivOpBacking);
		final DeckBackChooser b = open(DeckBackChooser.class);
		final int[] tiles = {R.id.ivBcBlue1, R.id.ivBcBlue2, R.id.ivBcBlue3, R.id.ivBcBlue4, R.id.ivBcRed1, R.id.ivBcRed2, R.id.ivBcRed3, R.id.ivBcRed4,
				R.id.ivBcMix1, R.id.ivBcMix2, R.id.ivBcMix3, R.id.ivBcMix4, R.id.ivBcMix5, R.id.ivBcMix6, R.id.ivBcMix7, R.id.ivBcMix8, R.id.ivBcMix9};
		final int[] backs = {R.drawable.abackblue1, R.drawable.abackblue2, R.drawable.abackblue3, R.drawable.abackblue4, R.drawable.abackred1,
				R.drawable.abackred2, R.drawable.abackred3, R.drawable.abackred4, R.drawable.abackblue5, R.drawable.aback_mix1, R.drawable.aback_mix2,
				R.drawable.aback_mix3, R.drawable.aback_mix4, R.drawable.aback_mix5, R.drawable.aback_mix6, R.drawable.aback_mix7, R.drawable.aback_mix8};
		// The tiles and drawables are matched by index: clicking tile i makes deck i current and
		// loads backs[i].
		for (int i = 0; i < tiles.length; i++) {
			click(b, tiles[i]);
			assertEquals(i, Common.instance.getCurrentDeck());
			assertEquals(backs[i], resource(Common.instance.getDeckBitmap()));
		}

		// the custom tile opens Cropper, which opens the gallery itself
		final ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "gallery";
		gallery.activityInfo.name = "gallery.Pick";
		shadowOf(Common.instance.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
		final Uri uri = picture("content://media/external/images/media/8");
		click(b, R.id.ivBcCustom);
		// The request that started Cropper is kept so back can hand Cropper's result to
		// DeckBackChooser.
		final Intent crop = shadowOf(b).getNextStartedActivityForResult().intent;
		final Cropper cropper = open(Cropper.class);
		// Crop stays disabled until a picture has been loaded.
		assertFalse(cropper.findViewById(R.id.bCrCrop).isEnabled());
		click(cropper, R.id.bCrLoad);
		final Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(cropper.findViewById(R.id.bCrCrop).isEnabled());
		click(cropper, R.id.bCrRotate);
		click(cropper, R.id.bCrCrop);
		// Cropper's result reaches DeckBackChooser, which makes the custom back the current deck.
		back(crop);
		assertEquals(Images.CustomBackDeck, Common.instance.getCurrentDeck());
		// The cropped back is saved as custom_back.png in the app's files directory, which lets a
		// restart load it again.
		assertTrue(new File(cropper.getFilesDir(), "custom_back.png").exists());
		final Bitmap custom = Images.DeckBacks[Images.CustomBackDeck];
		assertEquals(256, custom.getWidth());
		close(R.id.bBcClose);
		close(R.id.bOpClose);
		// The card's back is the very bitmap that was cropped, not a copy.
		assertSame(custom, card(0)[1]);

		restartKeeping("currentDeck");
		assertTrue(Images.mCustomImagePresent);
		// After the restart the custom back is loaded again from its file, 256 pixels wide as
		// before.
		assertSame(Images.DeckBacks[Images.CustomBackDeck], card(0)[1]);
		assertEquals(256, card(0)[1].getWidth());
	}

	/** The face deck a card's picture comes from, as its resource name begins (d0, d1, d2). */
	private static String faceDeck(final int i) {
		// The first two letters of the card's drawable name name the face deck, for example d2.
		return Common.instance.getResources().getResourceEntryName(resource(card(i)[0])).substring(0, 2);
	}

	@Test
	public void deckFacesChangeTheCards() {
		final Options o = options();
		click(o, R.id.ivOpFacing);
		click(open(DeckFaceChooser.class), R.id.ivFcFaceOrig);
		assertEquals(Images.OrigFace, Common.instance.getCurrentFace());
		close(R.id.bFcClose);
		close(R.id.bOpClose);
		// The original face comes from the d2 drawables.
		assertEquals("d2", faceDeck(0));
		restartKeeping("currentFace");
		assertEquals("d2", faceDeck(51));
	}

	/** Where a card's face ends across its texture, as CardMesh's texture coordinates give it. */
	private static float faceRight(final int i) {
		// The third float of the face's texture coordinates is used as the right edge of the face
		// within its texture.
		return ((FloatBuffer) ReflectionHelpers.getField(Deck.self.getCard(i).getMesh().mFace, "mTextureBuffer")).get(2);
	}

	@Test
	public void aNewFaceTakesItsTexturePartAtOnce() {
		final Options o = options();
		// 0.59375 is 152/256 for the starting face; after the change to the original face it is
		// 0.5390625, 138/256, already on the table without a restart.
		assertEquals(0.59375f, faceRight(0), 0);
		click(o, R.id.ivOpFacing);
		click(open(DeckFaceChooser.class), R.id.ivFcFaceOrig);
		close(R.id.bFcClose);
		close(R.id.bOpClose);
		assertEquals(0.5390625f, faceRight(0), 0);
	}

	@Test
	public void theDarkFaceAfterARestart() {
		final Options o = options();
		click(o, R.id.ivOpFacing);
		click(open(DeckFaceChooser.class), R.id.ivFcFaceDark);
		close(R.id.bFcClose);
		close(R.id.bOpClose);
		restartKeeping("currentFace");
		assertEquals("d4", faceDeck(51));
		// After the restart the dark face uses the d4 drawables with a right edge of 0.7109375,
		// 182/256.
		assertEquals(0.7109375f, faceRight(51), 0);
	}

	/** Installs a themes deck as the deck download leaves it: encrypted pictures and a manifest. */
	private static void install(final String name, final int face, final int back) throws Exception {
		final File dir = new File(Common.PathToDownload() + name);
		// mkdirs must create the folder, so a deck left from an earlier run would fail here.
		assertTrue(dir.mkdirs());
		// PlaceholderDeck gives each file name with its contents, with the face and back drawn in
		// the given colours.
		for (final Map.Entry<String, byte[]> file : PlaceholderDeck.files(face, back).entrySet()) {
			Files.write(new File(dir, file.getKey()).toPath(), file.getValue());
		}
	}

	@Test
	public void aDamagedThemesDeckFallsBackToTheHDFaces() throws Exception {
		final Options o = options();
		install("flowers", Color.YELLOW, Color.MAGENTA);
		// a picture damaged at its full size: the deck counts as installed, its faces can't be read
		final File spade = new File(Common.PathToDownload() + "flowers", "s01.e");
		// Zeros of the same length keep the file size, so the deck still counts as installed, but
		// the picture can no longer be read.
		Files.write(spade.toPath(), new byte[(int) spade.length()]);
		click(o, R.id.ivOpThemes);
		click(open(DeckThemes.class), R.id.tvDdFlowers);
		back(null);
		close(R.id.bOpClose);
		// When the chosen deck's faces cannot be read, the table falls back to the HD faces, the
		// d0 drawables.
		assertEquals(Images.HDFace, Common.instance.getCurrentFace());
		assertEquals("d0", faceDeck(0));
		assertEquals("d0", faceDeck(51));
	}

	@Test
	public void deckThemesShowTheirDeckOnceInstalled() throws Exception {
		Options o = options();
		// not installed: the table shows the HD faces and back 0, and the theme stays chosen
		click(o, R.id.ivOpThemes);
		click(open(DeckThemes.class), R.id.ivDdButterflies);
		back(null);
		close(R.id.bOpClose);
		// A deck that is not installed still stays chosen, but the cards show the d0 faces and the
		// first blue back.
		assertEquals("butterflies", Common.instance.getCurrentThemesDeck());
		assertEquals("d0", faceDeck(0));
		assertEquals(R.drawable.abackblue1, resource(card(0)[1]));

		// installed: its faces, its back and its table colour
		install("precious", Color.YELLOW, Color.MAGENTA);
		// Options is opened again from Front's menu; Front is already on the stack, so only the
		// new screens are pushed.
		Front.instance.findViewById(R.id.miFrOptions).performClick();
		o = open(Options.class);
		click(o, R.id.ivOpThemes);
		click(open(DeckThemes.class), R.id.tvDdPrecious);
		back(null);
		close(R.id.bOpClose);
		// An installed themes deck also sets the table colour, 0xFF006060 for this deck.
		assertEquals(0xFF006060, Common.instance.backgroundColor);
		// The placeholder deck's colours appear on the card: its face yellow and its back magenta.
		assertEquals(Color.YELLOW, card(0)[0].getPixel(10, 10));
		assertEquals(Color.MAGENTA, card(0)[1].getPixel(10, 10));

		restartKeeping("currentFace", "currentDeck", "currentThemesDeck", "backgroundColor");
		// Card 51 is checked after the restart, so the faces were loaded for the whole deck, not
		// just the first card.
		assertEquals(Color.YELLOW, card(51)[0].getPixel(10, 10));
		assertEquals(Color.MAGENTA, card(51)[1].getPixel(10, 10));
	}
}
