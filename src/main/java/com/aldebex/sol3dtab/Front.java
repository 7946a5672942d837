/*
 * Runs the main solitaire screen. onCreate sizes the design area, loads images, creates the solver
 * and deck, wires the buttons and the table's touch listener, then restores the saved game or
 * deals a new one. Touches on the GL surface go through onTableTouch to Deck.self, and each touch
 * or table action resets renderer.needsFrames to 0. One main-looper handler carries a one-second
 * tick, posted in onResume and removed in onPause, which counts play time and hint idle time; the
 * same handler also carries the long-press runnable. onPause saves the game and the settings.
 */
package com.aldebex.sol3dtab;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.aldebex.sol3dtab.cards.Deck;
import com.aldebex.sol3dtab.cards.Images;
import com.aldebex.sol3dtab.solve.Solve;
import com.aldebex.sol3dtab.utils.Internet;
import com.aldebex.sol3dtab.utils.Offerwall;
import com.google.android.gms.games.PlayGames;

import java.util.Arrays;

/**
 * The main screen: the table drawn by OpenGLRenderer, the win buttons, the score box, the front
 * buttons and the menu.
 */
public class Front extends Activity {
	/**
	 * Set on destroy, but only by the Front that is still the current one.
	 */
	public static boolean Quitting = false;
	/**
	 * self and instance always hold the same value; both are set in onCreate and cleared together
	 * in onDestroy.
	 */
	public static Front self = null;
	public static Front instance = null;

	public View bFrNewGame, bFrReplay, ivFrHeyZapWin;
	public TextView miFrHideAds, miFrSolution;
	public OpenGLRenderer renderer;
	/**
	 * When true, the next onResume reloads the deck images, card meshes and bitmaps, then clears
	 * it.
	 */
	public boolean pendingReload = false;
	public int AdTimerInterval = 0;
	public boolean UseMediation = false;
	public String CustomAdURL = "";
	public String CustomAdImage = "";

	private GLSurfaceView glView;
	private TextView tvFrScore;
	private View llFrMenu;
	private boolean hideAdForUI = false;
	private boolean gpsAuthenticated = false;
	/**
	 * Whole ticks since the last touch-down or new deal. Because the test is equality, the hint
	 * shows once per idle stretch: with 10, it shows at tick 10, and ticks 11, 12 and on never
	 * match again until a touch resets the count.
	 */
	private int hintIdle = 0;
	/**
	 * Where the pending long press began; the move check measures drift from here.
	 */
	private int pressX, pressY;
	/**
	 * Built on the main looper, so timerTick and longPress run on the UI thread. Removing one
	 * runnable leaves the other queued.
	 */
	private final Handler timerHandler = new Handler(Looper.getMainLooper());
	private final Runnable timerTick = new Runnable() {
		@Override
		public void run() {
			// The game time runs while a deal is in play.
			if ((Deck.self != null) && !Deck.self.GameOver && (Deck.self.ShuffleStage == 0)) {
				// Adds a fixed 1000 ms per tick rather than measuring elapsed time.
				Common.instance.timePlayedSoFar += 1000;
				updateScoreDisplay();
				// So does the wait for a hint, which shows after hintAfterSeconds (0 is off) untouched.
				if (Common.instance.showHint && (++hintIdle == Common.instance.hintAfterSeconds)) {
					showHint();
				}
			}
			// Reposts itself even when no deal is in play, so only onPause stops the tick.
			timerHandler.postDelayed(this, 1000);
		}
	};
	/** A long press on no card: a new game on the table's right side, this deal again on its left. */
	private final Runnable longPress = () -> {
		// Judged in screen pixels: on an 800-pixel-wide table, x 400 and above counts as the right
		// side.
		final boolean right = pressX >= (Common.designWidth / 2);
		if (right ? Common.instance.newGameLongClickRight : Common.instance.resetGameLongClickLeft) {
			Deck.self.ClearSelection();
			if (right) {
				askNewGame();
			} else {
				Deck.self.DoFullUndo(false);
			}
			renderer.needsFrames = 0;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Other classes reach the live screen through these statics.
		self = instance = this;
		Quitting = false;
		Common.currentActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Common.instance.loadSettings(false);
		Common.instance.loadSounds();

		// The table is a 480x320 design centred in the screen; UseWidth is its 3:2 part.
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Orientation-independent: an 800x480 or 480x800 screen both give 800 by 480, and UseWidth
		// = min(800, 480 * 3 / 2 = 720) = 720, centred with 40 pixels on each side.
		Common.designWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
		Common.designHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
		Common.designWidthF = Common.designWidth;
		Common.designHeightF = Common.designHeight;
		Common.UseWidth = Math.min(Common.designWidth, Common.designHeight * 3 / 2);
		Common.uiScale = 0;

		Images.Load();
		// These objects are not kept here; the rest of the class reaches them through Solve.self
		// and Deck.self.
		new Solve();
		new Deck();

		setContentView(R.layout.front);
		glView = findViewById(R.id.glFrSurface);
		renderer = new OpenGLRenderer();
		glView.setRenderer(renderer);
		glView.setOnTouchListener((v, e) -> onTableTouch(e));

		bFrNewGame = Common.instance.setupButton(R.id.bFrNewGame, v -> newGame());
		bFrReplay = Common.instance.setupButton(R.id.bFrReplay, v -> Deck.self.Replay());
		ivFrHeyZapWin = findViewById(R.id.ivFrHeyZapWin);
		// The win controls stay hidden until a deal is won; newGame hides them again.
		bFrNewGame.setVisibility(View.GONE);
		bFrReplay.setVisibility(View.GONE);
		ivFrHeyZapWin.setVisibility(View.GONE);
		tvFrScore = findViewById(R.id.tvFrScore);
		llFrMenu = findViewById(R.id.llFrMenu);
		miFrSolution = findViewById(R.id.miFrSolution);
		miFrHideAds = findViewById(R.id.miFrHideAds);

		Common.instance.setupButton(R.id.bFrMenu, v -> toggleMenu());
		final View undo = Common.instance.setupButton(R.id.bFrUndo, v -> Deck.self.Undo(true));
		// Returning true consumes the long click, so the plain click's single undo does not
		// follow.
		undo.setOnLongClickListener(v -> {
			Deck.self.UndoAll();
			return true;
		});
		final View redo = Common.instance.setupButton(R.id.bFrRedo, v -> Deck.self.Redo(true));
		redo.setOnLongClickListener(v -> {
			Deck.self.RedoAll();
			return true;
		});
		Common.instance.setupButton(R.id.bFrHint, v -> showHint());
		Common.instance.setupButton(R.id.bFrSound, v -> {
			Common.instance.soundEnabled = !Common.instance.soundEnabled;
			Common.instance.settingsDirty = true;
			updateMenuIcons();
		});
		findViewById(R.id.miFrNewGame).setOnClickListener(v -> menuAction(this::askNewGame));
		miFrSolution.setOnClickListener(v -> menuAction(this::askSolution));
		findViewById(R.id.miFrOptions).setOnClickListener(v -> menuAction(() -> Common.openActivity(Options.class)));
		findViewById(R.id.miFrScores).setOnClickListener(v -> menuAction(() -> Common.openActivity(Scores.class)));
		findViewById(R.id.miFrHelp).setOnClickListener(v -> menuAction(() -> Common.openActivity(Help.class)));
		findViewById(R.id.miFrAbout).setOnClickListener(v -> menuAction(() -> Common.openActivity(About.class)));
		findViewById(R.id.miFrDownload).setOnClickListener(v -> menuAction(() -> Common.openActivity(DeckDownload.class)));
		new Internet();
		new Offerwall();
		checkPlayStoreSignIn();

		// A false result covers a missing save as well as one that cannot be restored; both start
		// a fresh deal.
		if (!Common.instance.LoadGame()) {
			newGame();
		}
		if (Common.instance.firstTime) {
			Common.instance.showFirstTimeDialog(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Common.currentActivity = this;
		glView.onResume();
		renderer.onResume();
		// Cleared before reloading, so the reload happens once per request.
		if (pendingReload) {
			pendingReload = false;
			Images.ReloadDeck();
			Deck.self.updateMeshDetails();
			Deck.self.ReloadBitmaps(false);
		}
		renderer.ReloadBackground();
		// A refresh request is served by a whole new deal, and the flag is cleared afterwards.
		if (Common.instance.needsRefresh) {
			newGame();
			Common.instance.needsRefresh = false;
		}
		updateMenuIcons();
		updateScoreBoxVisibility();
		updateScoreDisplay();
		Common.instance.startTime = SystemClock.uptimeMillis();
		// The first tick comes one second after resuming; onPause removes it.
		timerHandler.postDelayed(timerTick, 1000);
		Common.instance.showRateDialogIfDue();
		Internet.AnalyticsResume();
		Offerwall.OfferwallResume();
	}

	@Override
	protected void onPause() {
		Internet.AnalyticsPause();
		Offerwall.OfferwallPause();
		// The tick stops before the save, so no time is added after the game is written.
		timerHandler.removeCallbacks(timerTick);
		renderer.onPause();
		glView.onPause();
		Common.instance.solverPending = true;
		Common.instance.SaveGame();
		Common.instance.settingsDirty = true;
		Common.instance.saveSettings();
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Internet.AnalyticsStart();
	}

	@Override
	protected void onStop() {
		Internet.AnalyticsStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A newer Front may already own the statics; only the current one clears them and marks
		// Quitting.
		if (self == this) {
			Quitting = true;
			self = instance = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The menu key toggles the menu panel and is consumed; all other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A tap skips the shuffle or blows cards after a win; otherwise touches pick up, drag and drop
	 * cards, take the hint away, and a press that takes or moves no card can turn into a long press.
	 */
	private boolean onTableTouch(final MotionEvent e) {
		final int x = (int) e.getX();
		final int y = (int) e.getY();
		final int action = e.getActionMasked();
		// During the shuffle or after a win, only touch-down counts, and no card can be taken.
		if (Deck.self.ShuffleStage > 0) {
			if (action == MotionEvent.ACTION_DOWN) {
				Deck.self.SkipShuffle();
			}
		} else if (Deck.self.WinStage > 0) {
			if (action == MotionEvent.ACTION_DOWN) {
				Deck.self.blowCards(false);
			}
		} else if (action == MotionEvent.ACTION_DOWN) {
			hintIdle = 0;
			if (!Deck.self.HasSelection) {
				Deck.self.ClearSelection();
			}
			// Face-up counts per pile are taken before the press. If the press turned a card over,
			// the counts differ and no long press is scheduled.
			final int[] faceUp = Deck.self.toSED().U;
			Deck.self.HandleSelection(x, y, false);
			// A long press is scheduled only when the press took no card or landed off the cards,
			// and it changed nothing on the table.
			if ((!Deck.self.HasSelection || Deck.self.PressOffCards) && Arrays.equals(faceUp, Deck.self.toSED().U)) {
				pressX = x;
				pressY = y;
				timerHandler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			Deck.self.TrackMovement(x, y);
			// A drag farther than the touch slop from the press point cancels the long press.
			if (Math.hypot(x - pressX, y - pressY) > ViewConfiguration.get(this).getScaledTouchSlop()) {
				timerHandler.removeCallbacks(longPress);
			}
		} else if (action == MotionEvent.ACTION_UP) {
			// Cancelled before the drop, so a long release does not also start a new game or reset
			// the deal.
			timerHandler.removeCallbacks(longPress);
			Deck.self.HandleSelection(x, y, true);
		}
		renderer.needsFrames = 0;
		// Returning true keeps the move and up events of the same gesture coming to this listener.
		return true;
	}

	private void toggleMenu() {
		llFrMenu.setVisibility(llFrMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	private void menuAction(final Runnable action) {
		llFrMenu.setVisibility(View.GONE);
		action.run();
	}

	/** Shows one legal move on the table while a deal is in play and no card is held. */
	private void showHint() {
		// No hint while shuffling, after a win, during solution playback or while a card is held.
		if ((Deck.self.ShuffleStage == 0) && (Deck.self.WinStage == 0) && (Deck.self.mAutoplaySolution == 0) && !Deck.self.HasSelection) {
			Deck.self.ShowHint();
			renderer.needsFrames = 0;
		}
	}

	/**
	 * Records the deal being left, then deals a new one. Vegas scoring pays 52 for each deal.
	 */
	public void newGame() {
		// A deal is recorded only if it was left unfinished after at least one move.
		if (!Deck.self.GameOver && Deck.self.hasUndos()) {
			Scores.RecordGameStats(false);
		}
		// In Vegas mode (2) the running score carries over: 0 becomes -52, and a win's card
		// payments add to it. Every other mode starts again from the reset score.
		if (Common.instance.keepScore == 2) {
			Common.instance.addToScore(-52);
		} else {
			Common.instance.resetScore();
		}
		Common.instance.timePlayedSoFar = 0;
		hintIdle = 0;
		Deck.self.GameOver = false;
		bFrNewGame.setVisibility(View.GONE);
		bFrReplay.setVisibility(View.GONE);
		ivFrHeyZapWin.setVisibility(View.GONE);
		Deck.self.Deal();
		renderer.needsFrames = 0;
	}

	public void restartGame() {
		newGame();
	}

	/**
	 * Leaving a winnable deal in play first offers its solution (the winnable question). No skips
	 * the question from then on; Options asks it again when winnable games change.
	 */
	private void askNewGame() {
		if (Common.instance.winnableGames && !Common.instance.skipWinnableQuestion && !Deck.self.GameOver && Deck.self.hasUndos() && Solve.self.hasSolution()) {
			askSolution();
		} else {
			newGame();
		}
	}

	/**
	 * Winnable deals carry their solution; the question plays it (Yes) or deals anew. Other deals
	 * keep the last winnable deal's solution, which does not fit them.
	 */
	private void askSolution() {
		// The error dialog opens with code 2 when winnable deals are off or there is no stored
		// solution.
		if (!Common.instance.winnableGames || !Solve.self.hasSolution()) {
			Common.instance.showSolveErrorDialog(2);
			return;
		}
		// The answers go to Common's dialog handling under the key adSolutionAsk; the third button
		// starts a new game.
		Common.instance.showCustomDialog(getText(R.string.front_menu_Solution).toString(), getText(R.string.front_Solution_Ask), getText(R.string.Yes).toString(), getText(R.string.No).toString(), "adSolutionAsk", getText(R.string.front_New_Game).toString());
	}

	public void setScreenAlwaysOn(final boolean on) {
		// Posted to the UI thread, so this can be called from any thread.
		runOnUiThread(() -> glView.setKeepScreenOn(on));
	}

	public boolean GetHideAdForUI() {
		return hideAdForUI;
	}

	public void SetHideAdForUI(final boolean hide) {
		hideAdForUI = hide;
	}

	/**
	 * This build shows no ad banner.
	 */
	public void setAdVisible(final boolean visible) {
	}

	public void setAdVisible2(final boolean visible) {
	}

	public void LoadCustomImage() {
	}

	/**
	 * This build shows no interstitial ads, so there is nothing to hold back.
	 */
	public void recordInterstitialShown() {
	}

	/**
	 * There are no ads to consent to, so this only asks for the privacy consent.
	 */
	public void initConsent(final boolean force) {
		// Forcing shows the privacy dialog even after consent was given.
		if (force || !Common.hasConsent) {
			Common.instance.showCustomDialog(getText(R.string.options_Show_Consent).toString(), getText(R.string.url_privacy_policy), getText(R.string.Yes).toString(), "", "PrivacyPolicy", "");
		}
	}

	public void updateMenuIcons() {
		findViewById(R.id.bFrMenu).setVisibility(Common.instance.showMenuButton ? View.VISIBLE : View.GONE);
		findViewById(R.id.bFrUndo).setVisibility(Common.instance.showUndoButton ? View.VISIBLE : View.GONE);
		findViewById(R.id.bFrRedo).setVisibility(Common.instance.showRedoButton ? View.VISIBLE : View.GONE);
		// frontAlpha runs in tenths: 7 gives 0.7 opacity to the whole button row.
		findViewById(R.id.llFrButtons).setAlpha(Common.instance.frontAlpha / 10.0f);
		findViewById(R.id.bFrSound).setVisibility(Common.instance.showSoundButton ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.bFrSound)).setText(Common.instance.soundEnabled ? R.string.front_Sound_On : R.string.front_Sound_Off);
		findViewById(R.id.bFrHint).setVisibility(Common.instance.showHintButton ? View.VISIBLE : View.GONE);
		// Button size 0-10 sets the text size; 5 gives setupButton's 30.
		final ViewGroup buttons = findViewById(R.id.llFrButtons);
		// Every child of the row must be a TextView. Sizes run from 20 (setting 0) to 40 (setting
		// 10), then pass through scaleTextSize.
		for (int i = 0; i < buttons.getChildCount(); i++) {
			((TextView) buttons.getChildAt(i)).setTextSize(Common.instance.scaleTextSize(20 + (2 * Common.instance.frontButtonsSize)));
		}
	}

	public void updateScoreBoxVisibility() {
		// The box shows if either a score or the timer is on; with both off it is hidden.
		final boolean show = (Common.instance.keepScore != 0) || Common.instance.timerEnabled;
		tvFrScore.setVisibility(show ? View.VISIBLE : View.GONE);
		// With the frame option on, the box gets half-transparent black behind it; otherwise it
		// has no background.
		tvFrScore.setBackgroundColor(Common.instance.frameScore ? 0x80000000 : 0);
	}

	public void updateScoreDisplay() {
		String text = "";
		// Mode 1 shows the bare number and mode 2 adds a dollar sign, e.g. "$-47". The timer adds
		// two spaces and the time, so a timer shown with no score begins with those two spaces.
		if (Common.instance.keepScore == 1) {
			text = "" + Common.instance.getScore();
		} else if (Common.instance.keepScore == 2) {
			text = "$" + Common.instance.getScore();
		}
		if (Common.instance.timerEnabled) {
			text += "  " + Common.formatTime(Common.instance.timePlayedSoFar, false);
		}
		tvFrScore.setText(text);
	}

	public void startPulse() {
		// Grows to 1.3 times its size around its centre in 150 ms, then shrinks back once, for 300
		// ms in all.
		final ScaleAnimation pulse = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		pulse.setDuration(150);
		pulse.setRepeatCount(1);
		pulse.setRepeatMode(ScaleAnimation.REVERSE);
		tvFrScore.startAnimation(pulse);
	}

	public boolean isGpsAuthenticated() {
		return gpsAuthenticated;
	}

	public boolean getGPSAuthenticated() {
		return gpsAuthenticated;
	}

	public boolean checkPlayStoreSignIn() {
		// The check finishes later on its listener, so the value returned is the one held before
		// this call.
		PlayGames.getGamesSignInClient(this).isAuthenticated().addOnCompleteListener(task -> gpsAuthenticated = task.isSuccessful() && task.getResult().isAuthenticated());
		return gpsAuthenticated;
	}
}
