package com.aldebex.sol3dtab;

import static com.aldebex.sol3dtab.DeckDownloadTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.aldebex.sol3dtab.cards.Deck;
import com.aldebex.sol3dtab.utils.Offerwall;
import com.aldebex.valueadd.Extras;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import host.LocalServer;

/**
 * The outside services as the main screen starts them: the update check against a local version
 * file, the offer wall (Tapjoy stand-in) and Play Games after a won game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ServicesTest {
	@After
	public void newProcess() {
		Common.appInitialized = false;
		Common.customDialog = null;
		PlayGames.signedIn = false;
	}

	private static String text(final android.view.View root, final int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void updateCheckShowsTheDialogForANewerVersion() throws Exception {
		final LocalServer server = new LocalServer();
		try {
			// this build reads the Amazon market's key; 3.10.0 is newer than this 3.6.27
			final String version = "version=1.0\namazonversion=3.10.0\nwhatsnew3.10.0=Faster decks\nn1=700\nme=" + Extras.AddValue9(Common.instance) + "\n";
			server.put("/version.txt", version.getBytes(StandardCharsets.UTF_8));
			Common.instance.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("versionfile", server.url() + "version.txt").commit();
			final Front front = FrontTest.start();
			until(() -> (Common.customDialog != null) && Common.customDialog.isShowing());
			assertEquals("New version", text(Common.customDialog.getWindow().getDecorView(), R.id.tvTitle));
			assertEquals("Version 3.10.0 is available.\nFaster decks", text(Common.customDialog.getWindow().getDecorView(), R.id.message));
			assertEquals(700, Extras._n1);
			// the listed device id marks this device: its AV event goes to analytics at the pause
			assertTrue(Extras._z);
			assertFalse(Common.instance.useHeyzap);
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(front);
			assertTrue(EasyTracker.getInstance(front).sent.stream().anyMatch(hit -> "AV".equals(hit.get("&ec")) && hit.get("&ea").startsWith("AV10")));
		} finally {
			server.stop();
		}
	}

	@Test
	public void offerWallIsOffInThisBuild() {
		FrontTest.start();
		// the build targets a market without the offer wall: nothing to show, earn or spend
		Offerwall.RequestToShowOfferwall();
		assertEquals("Offers not supported", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
		Offerwall.SpendPoints(Offerwall.SOLUTION_PRICE);
		assertEquals(0, Offerwall.SpendPointsError);
		assertEquals(0, Offerwall.Points());
	}

	@Test
	public void wonGameUnlocksAndPostsToPlayGames() throws Exception {
		PlayGames.signedIn = true;
		final Front front = FrontTest.start();
		PlayGames.getAchievementsClient(front).unlocked.clear();
		// Vegas scoring from 990: the new deal costs 52 and its 52 cards on the bases pay 260
		Common.instance.keepScore = 2;
		Common.instance.animationSpeed = 6;
		Common.instance.setScore(990);
		front.findViewById(R.id.miFrNewGame).performClick();
		FrontTest.tap(front, 400, 240);
		FrontTest.frames(front, 100);
		front.findViewById(R.id.miFrSolution).performClick();
		Common.customDialog.findViewById(R.id.tvYes).performClick();
		until(() -> {
			FrontTest.frames(front, 20);
			return Deck.self.WinStage > 0;
		});
		assertEquals(1198, Common.instance.getScore());
		until(() -> PlayGames.getAchievementsClient(front).unlocked.contains("ach_1000bucks"));
		final String board = Common.instance.drawThreeCards ? "lb_v3" : "lb_v1";
		PlayGames.getLeaderboardsClient(front).loadCurrentPlayerLeaderboardScore(board, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
				.addOnSuccessListener(data -> assertEquals(1198, data.get().getRawScore()));
	}
}
