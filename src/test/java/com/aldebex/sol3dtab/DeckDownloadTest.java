package com.aldebex.sol3dtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.aldebex.sol3dtab.cards.Deck;
import com.aldebex.sol3dtab.cards.Images;
import com.aldebex.sol3dtab.cards.PlaceholderDeck;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.LocalServer;

/**
 * The deck list opened from the main menu: downloads from the local stand-in deck server, a
 * failed download, selecting an installed deck for the table, and uninstalling it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DeckDownloadTest {
	@After
	public void newProcess() {
		Common.appInitialized = false;
		Common.customDialog = null;
	}

	/** Runs the main looper, and the clock with it, until the condition holds (at most 60 s). */
	static void until(final BooleanSupplier condition) throws InterruptedException {
		final long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean() && (System.currentTimeMillis() < end)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Starts the activity that the given one asked for, as the system would. */
	static <T extends Activity> T next(final Activity from, final Class<T> cls) {
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static String text(final Activity a, final int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Downloader download(final DeckDownload list, final int actionId) throws InterruptedException {
		list.findViewById(actionId).performClick();
		final Downloader downloader = next(list, Downloader.class);
		downloader.findViewById(R.id.bDlDownload).performClick();
		until(downloader::isFinishing);
		return downloader;
	}

	@Test
	public void downloadsSelectsAndUninstallsADeck() throws Exception {
		final LocalServer server = new LocalServer();
		try {
			PlaceholderDeck.serve(server, "precious");
			PlaceholderDeck.serve(server, "space");
			// the first file of "space" does not have the size its manifest lists
			server.put("/android/space/face.e", new byte[16]);
			Common.instance.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("deckServer", server.url() + "android/").commit();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			final Front front = FrontTest.start();
			front.findViewById(R.id.miFrDownload).performClick();
			final DeckDownload list = next(front, DeckDownload.class);
			assertEquals("0 points", text(list, R.id.tvDdPreciousInfo));
			assertEquals("Download", text(list, R.id.bDdSpaceAction));

			// a size mismatch aborts: the deck stays uninstalled and unselected
			download(list, R.id.bDdSpaceAction);
			assertFalse(Downloader.DeckInstalled("space"));
			assertEquals("", Common.instance.getCurrentThemesDeck());

			// manifest plus 55 files: installed and selected; back on the table its cards show
			download(list, R.id.bDdPreciousAction);
			assertTrue(Downloader.DeckInstalled("precious"));
			assertEquals("precious", Common.instance.getCurrentThemesDeck());
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(front);
			ShadowInstrumentation.getInstrumentation().callActivityOnResume(front);
			assertEquals(64, Images.Face[3][12].getWidth());
			assertEquals(64, Images.CurrentFaceDownload.getWidth());
			ShadowInstrumentation.getInstrumentation().callActivityOnResume(list);
			assertEquals("Installed", text(list, R.id.tvDdPreciousInfo));
			assertEquals("Uninstall", text(list, R.id.bDdPreciousAction));

			// with another face chosen, tapping the installed deck selects it again
			Common.instance.setCurrentFace(Images.BigFace);
			list.findViewById(R.id.tvDdPrecious).performClick();
			assertEquals("precious", Common.instance.getCurrentThemesDeck());
			assertEquals(Images.DownloadBackDeck, Common.instance.getCurrentDeck());

			// uninstall asks first; the deck in use falls back to face 1 and back 14
			list.findViewById(R.id.bDdPreciousAction).performClick();
			final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(Downloader.DeckInstalled("precious"));
			assertEquals(Images.BigFace, Common.instance.getCurrentFace());
			assertEquals(14, Common.instance.getCurrentDeck());
			assertEquals("0 points", text(list, R.id.tvDdPreciousInfo));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aThemeChosenBeforeItsDownloadGetsItsBack() throws Exception {
		final LocalServer server = new LocalServer();
		try {
			PlaceholderDeck.serve(server, "space");
			Common.instance.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("deckServer", server.url() + "android/").commit();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// the themes screen pulses its selection for ever: frames come only as the clock is moved
			ShadowChoreographer.setPaused(true);
			final Front front = FrontTest.start();
			// Options > themes > Space while it is not installed, then back on the table
			front.findViewById(R.id.miFrOptions).performClick();
			final Options options = next(front, Options.class);
			options.findViewById(R.id.ivOpThemes).performClick();
			next(options, DeckThemes.class).findViewById(R.id.tvDdSpace).performClick();
			ShadowInstrumentation.getInstrumentation().callActivityOnResume(front);
			// downloaded from the menu's deck list, it is chosen again, back included
			front.findViewById(R.id.miFrDownload).performClick();
			download(next(front, DeckDownload.class), R.id.bDdSpaceAction);
			ShadowInstrumentation.getInstrumentation().callActivityOnResume(front);
			final Bitmap back = ReflectionHelpers.getField(Deck.self.getCard(0).getMesh().mBack, "mBitmap");
			assertEquals(Color.MAGENTA, back.getPixel(10, 10));
		} finally {
			server.stop();
		}
	}
}
