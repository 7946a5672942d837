/*
 * Application subclass that acts as a process-wide hub: the static instance and currentActivity
 * let other classes reach shared settings, the score, sounds, toasts and the shared custom dialog.
 * Settings live in the "prefs" SharedPreferences. loadSettings reads them into fields, and
 * saveSettingsFiltered writes them back. settingsDirty marks unsaved changes, and the saving flag
 * keeps loads, saves and game writes from overlapping. Score changes go through addToScore, which
 * clamps and records the score, refreshes Front on the UI thread and sends Play Games achievement
 * unlocks from a worker thread. Most UI helpers post their work through
 * currentActivity.runOnUiThread, so currentActivity must be set before they are called.
 */
package com.aldebex.sol3dtab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

import java.io.Closeable;
import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

import com.aldebex.sol3dtab.cards.Deck;
import com.aldebex.sol3dtab.cards.Images;
import com.aldebex.sol3dtab.solve.Solve;

import java.util.Random;

import unnamed.ErrorLogger;
import unnamed.Haptics;
import unnamed.SessionState;

/**
 * The constructor records the single instance per process in the static instance field, and the
 * static fields below are shared by every class that reads them.
 */
public class Common extends Application {
	/**
	 * Set by the constructor; it is cleared again only when a second construction kills the
	 * process.
	 */
	public static Common instance = null;
	/**
	 * The activity that the UI helpers find views in, post to and start intents from; several
	 * helpers use it without a null check, so it must be set before they run.
	 */
	public static Activity currentActivity = null;
	/**
	 * Design-space size that scaleForScreen divides by 480 and 320; the dialog height cap in
	 * showCustomDialog also reads designHeight.
	 */
	public static int designWidth = 480;
	public static int pendingValue = 0;
	public static int designHeight = 320;
	public static float designWidthF = 480.0f;
	public static float designHeightF = 320.0f;
	public static float screenSizeInches = 4.6f;
	public static boolean isProVersion = false;
	public static boolean hideAdSettings;
	public static boolean showConsentOption;
	public static boolean hasConsent = false;
	public static boolean loggingEnabled = false;
	public static boolean adTestingEnabled;
	public static String adTestDevice = "";
	public static boolean consentTesting;
	public static long multiPlayerStartTime = 0;
	public static boolean forceLargeScreen = false;
	public static boolean appInitialized = false;
	/**
	 * Cached by scaleForScreen on first use, with 0 meaning not yet computed, so later changes of
	 * designWidth or designHeight have no effect unless this is reset to 0.
	 */
	public static float uiScale = 0;
	/**
	 * The one dialog that showCustomDialog builds; while it is showing, further showCustomDialog
	 * calls are dropped rather than queued.
	 */
	public static Dialog customDialog = null;
	/** Width of the centred 3:2 play area within designWidth; Front sets it from the screen. */
	public static int UseWidth = 480;

	/**
	 * Keys into soundIds, loaded by loadSounds and each checked against its own enable flag in
	 * playSound.
	 */
	public static final int SOUND_DEAL = 1;
	public static final int SOUND_TURNCARD = 2;
	public static final int SOUND_WIN = 3;
	public static final int SOUND_SHUFFLE = 4;
	public static final int SOUND_BZZZT = 5;
	public static final int SOUND_BASE = 6;
	public static final int SOUND_FLIP = 7;

	public String version;
	public String upgradeMessage;
	/**
	 * Order of the four base piles, saved as baseOrder0..baseOrder3; loadSettings resets it to
	 * 0,1,2,3 unless it holds a permutation of 0..3.
	 */
	public final int baseOrder[] = new int[4];
	/**
	 * Written under vibrateSequence when vibrateUnlocked is set; loadSettings sets vibrateUnlocked
	 * only when the stored string equals this value.
	 */
	public final String log404 = "404";
	/**
	 * Milliseconds of uptime that saveSettingsFiltered folds in from startTime;
	 * showRateDialogIfDue waits until this reaches 1200000.
	 */
	public long absoluteTime = 0;
	public long startTime = 0;
	public boolean drawThreeCards = true;
	/**
	 * Scoring mode: 1 caps the score at 745 and uses the point achievements, 2 mirrors the score
	 * into the vegas fields and uses the bucks achievements, and 0 has no leaderboard and skips
	 * the score pulse.
	 */
	public int keepScore = 1;
	public boolean timerEnabled = false;
	public boolean timerInvalid = false;
	public long timePlayedSoFar = 0;
	public boolean frameScore = false;
	public int frontAlpha = 8;
	public boolean needsRefresh = false;
	public int vegas1Score = 0;
	public int vegas3Score = 0;
	public boolean soundEnabled = true;
	public int volume = 75;
	public boolean playDealEnabled = true, playTurnCardEnabled = true, playWinEnabled = true;
	public boolean playShuffleEnabled = true, playBzzztEnabled = true, playBaseEnabled = true, playFlipCardEnabled = true;
	public boolean autoPlay = true;
	public boolean singleClick = true;
	public boolean showWinningAnim = true;
	/**
	 * adSetting is kept in 0..2 by loadSettings, which resets an out-of-range value to 2.
	 */
	public int difficulty = 1, adSetting = 2;
	/**
	 * True after loadSettings when no upgradeMessageShown string is stored; every button except
	 * yes clears it, and yes clears it only with the setFirstTimeToFalse tag.
	 */
	public Boolean firstTime = false;
	public boolean spareSetting = false;
	public int backgroundColor = 0xFF005A00;
	public int backgroundBrightness = 90;
	public int backgroundTexture = 6;
	public int animationSpeed = 3;
	public boolean motionBlur = true;
	public boolean highlightSelected = true;
	public boolean straightenCards = true;
	public boolean drawShadows = true;
	public boolean deckOnRight = false;
	public String customImage = "";
	public boolean customImageRotate = false;
	public boolean sortBases = true;
	public boolean winnableGames = true;
	public boolean showHint = true;
	public int hintAfterSeconds = 10;
	public boolean skipWinnableQuestion = false;
	public boolean newGameLongClickRight = true;
	public boolean resetGameLongClickLeft = true;
	/**
	 * Achievement flags, persisted under lower-case keys; addToScore sets a point or bucks flag
	 * when it sends the matching unlock, so that unlock is not sent again while the flag holds.
	 */
	public boolean ach10Wins = false;
	public boolean ach20Wins = false;
	public boolean ach50Wins = false;
	public boolean ach100Wins = false;
	public boolean ach2Mins = false;
	public boolean ach1Min = false;
	public boolean ach710Points = false;
	public boolean ach730Points = false;
	public boolean ach745Points = false;
	public boolean ach1000Bucks = false;
	public boolean ach2000Bucks = false;
	public boolean ach5000Bucks = false;
	public boolean ach10000Bucks = false;
	public boolean ach20000Bucks = false;
	public boolean ach50000Bucks = false;
	public boolean ach100000Bucks = false;
	public boolean ach200000Bucks = false;
	public boolean ach500000Bucks = false;
	public boolean ach1000000Bucks = false;
	/**
	 * loadSettings, saveSettingsFiltered and runPendingAutoSolve each return at once while this is
	 * set, and isAutosaveAllowed reports false.
	 */
	public boolean saving = false;
	/**
	 * Set by any change that should be persisted; saveSettingsFiltered(false) does nothing while
	 * it is false and clears it after a completed write.
	 */
	public boolean settingsDirty = false;
	/**
	 * Cleared only by runPendingAutoSolve after it has written the game; while a write is skipped
	 * it stays set, so a later call retries.
	 */
	public boolean solverPending = false;
	public boolean useGooglePlayStore = true;
	public boolean showMenuButton = true;
	public boolean showSoundButton = true;
	public boolean showHintButton = true;
	public boolean showUndoButton = true;
	public boolean showRedoButton = true;
	public int frontButtonsSize = 5;
	public boolean vibrateUnlocked = false;
	public boolean showExplodeMessage = true;
	public String lastCustomAdUrl = "";
	/**
	 * Stream of the most recent play, kept so stopSound can stop it.
	 */
	public int lastSoundStreamId = 0;
	public boolean rateDialogShown = false;
	public int score = 0;
	/**
	 * Created together with soundIds by loadSounds; loadSoundWithPriority dereferences both, so
	 * loadSounds must run first.
	 */
	public SoundPool soundPool = null;
	public SparseIntArray soundIds = null;
	/**
	 * Index into Images.DeckBacks, or one of the special custom and download back values; 14 is
	 * the value every fallback in this class resets it to.
	 */
	public int currentDeck = 14;
	public int currentFace = Images.BigFace;

	public String currentThemesDeck = "";
	public String WhatsNew = "";
	public boolean debugMode = false;
	public boolean adBlocker = false;
	public boolean pointsOnAds = false;
	public boolean useHeyzap = false;
	public boolean ProSwitchSet = false;
	public String ProVersionValue = "";
	public Random random;

	public Common() {
		super();
		// A second construction means the process is being reused, so it is killed
		if (appInitialized) {
			ErrorLogger.info("Existing application recreated, terminate with prejudice");
			instance = null;
			Process.killProcess(Process.myPid());
		} else {
			// First construction: claim the static instance and create the shared Random.
			appInitialized = true;
			instance = this;
			random = new Random();
		}
	}

	/**
	 * Starts cls from the current activity on its UI thread, unless the current activity is
	 * already of exactly that class, so a repeated request does not stack a second copy.
	 */
	public static void openActivity(final Class<?> cls) {
		if (currentActivity.getClass() == cls) {
			return;
		}
		currentActivity.runOnUiThread(() -> currentActivity.startActivity(new Intent(currentActivity, cls)));
	}

	/**
	 * Closes a stream left open by a failed read or write; a failure to close is ignored.
	 */
	public static void closeQuietly(final Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (final IOException e) {
			ErrorLogger.logException(e);
		}
	}

	public static boolean isLicensed() {
		return true;
	}

	/**
	 * Formats milliseconds as s, m:ss or h:mm:ss, zero-padding a field only when a larger field
	 * precedes it. With addDeciSeconds it appends the three-digit millisecond remainder. For
	 * example, 3725042 gives 1:02:05.042, 65000 without deciseconds gives 1:05, and 5000 gives 5.
	 */
	public static String formatTime(long value, boolean addDeciSeconds) {
		long time;
		String hours;
		String minutes;
		String seconds;
		StringBuilder deci = new StringBuilder();
		if (addDeciSeconds) {
			// Millisecond remainder left-padded to three digits, so 7 becomes 007 and 42 becomes
			// 042.
			deci = new StringBuilder("" + value % 1000);
			while (deci.length() < 3) {
				deci.insert(0, "0");
			}
		}
		time = value / 1000;
		hours = minutes = seconds = "";
		if (time >= 3600) {
			hours = "" + time / 3600;
			// Preset to 00 so that a time of whole hours with under a minute left still prints as
			// h:00:ss; 3600000 gives 1:00:00.
			minutes = "00";
			time = time % 3600;
		}
		if (time >= 60) {
			minutes = "" + time / 60;
			time = time % 60;
			if (!hours.isEmpty() && minutes.length() == 1) {
				minutes = "0" + minutes;
			}
		}
		seconds = "" + time;
		if ((!hours.isEmpty() || !minutes.isEmpty()) && seconds.length() == 1) {
			seconds = "0" + seconds;
		}
		if (!hours.isEmpty()) {
			seconds = hours + ":" + minutes + ":" + seconds;
		} else {
			if (!minutes.isEmpty()) {
				seconds = minutes + ":" + seconds;
			}
		}
		if (addDeciSeconds) {
			// Only the deciseconds form blanks a zero time; without addDeciSeconds, 0 prints as 0.
			if (value == 0) {
				return "";
			}
			return seconds + "." + deci;
		} else {
			return seconds;
		}
	}

	/**
	 * Asks the configuration's locale list for its first match among the locales the app's assets
	 * provide, and returns that language code; if no locale comes back, it falls back to en.
	 */
	public static String getCurrentLanguage() {
		String s = null;
		Resources r = instance.getResources();
		Locale l = r.getConfiguration().getLocales().getFirstMatch(r.getAssets().getLocales());
		if (l != null) {
			s = l.getLanguage();
		}
		if (s == null) {
			s = "en";
		}
		return s;
	}

	public static boolean isChinese() {
		return isLanguage("zh");
	}

	public static boolean isDutch() {
		return isLanguage("nl");
	}

	public static boolean isEnglish() {
		return isLanguage("en");
	}

	public static boolean isFrench() {
		return isLanguage("fr");
	}

	public static boolean isHindi() {
		return isLanguage("hi");
	}

	public static boolean isIndonesian() {
		// Locale.getLanguage reports Indonesian under the legacy code in, which is why in rather
		// than id is compared.
		return isLanguage("in");
	}

	public static boolean isJapanese() {
		return isLanguage("ja");
	}

	/**
	 * Each call repeats the locale lookup in getCurrentLanguage; scaleTextSize can make several of
	 * these calls for one size.
	 */
	public static boolean isLanguage(final String langCode) {
		if (langCode == null) {
			return false;
		}
		return langCode.equals(getCurrentLanguage());
	}

	public static boolean isRussian() {
		return isLanguage("ru");
	}

	/**
	 * The size bits are compared with >=, so both large and extra-large layouts count;
	 * forceLargeScreen makes any screen count as large.
	 */
	public static boolean isLargeScreen() {
		return ((instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) || forceLargeScreen;
	}

	public static void logEvent(final String EventCategory, final String EventAction, final String EventLabel, final int v) {
	}

	/**
	 * Scales a value given for the 480x320 design by the smaller of the width and height ratios,
	 * which keeps the aspect ratio. For example, designWidth 960 and designHeight 540 give uiScale
	 * = min(2.0, 1.6875) = 1.6875, and 100 becomes 168 after truncation.
	 */
	public static int scaleForScreen(final int dpi) {
		if (uiScale == 0) {
			uiScale = Math.min((designWidth / 480.0f), (designHeight / 320.0f));
		}
		return (int) (dpi * uiScale);
	}

	/**
	 * Finds the button in currentActivity, sizes its text through scaleTextSize and attaches the
	 * listener when one is given; it returns null when the id is not in the layout, so callers
	 * must check.
	 */
	public Button setupButtonWithSize(final int buttonId, final OnClickListener listener, final int sizeSP) {
		final Button button = currentActivity.findViewById(buttonId);
		if (button != null) {
			button.setTextSize(scaleTextSize(sizeSP));
			if (listener != null) {
				button.setOnClickListener(listener);
			}
		}
		return button;
	}

	/**
	 * The heading carries the numeric error code after the title; only a Close button is shown,
	 * and its empty url makes browseTo return at once.
	 */
	public void showSolveErrorDialog(final int errorCode) {
		showCustomDialog(getText(R.string.solve_error_title) + " " + errorCode, getText(R.string.solve_error_message), getText(R.string.Close).toString(), "", "", "");
	}

	public CheckBox setupCheckBox(final int buttonId, final OnClickListener listener, final boolean checked) {
		final CheckBox checkbox = currentActivity.findViewById(buttonId);
		if (checkbox != null) {
			checkbox.setTextSize(scaleTextSize(28));
			if (listener != null) {
				checkbox.setOnClickListener(listener);
			}
			try {
				// The dark holo check drawable is looked up by name in the platform resources;
				// getIdentifier gives 0 when it is absent, and any throw is logged, so the box
				// then keeps its default look.
				final int id = Resources.getSystem().getIdentifier("btn_check_holo_dark", "drawable", "android");
				if (id != 0) {
					checkbox.setButtonDrawable(id);
				}
			} catch (final Exception | Error e) {
				ErrorLogger.logError("SetupCheckBox()", e);
			}
			checkbox.setChecked(checked);
		}
		return checkbox;
	}

	public RadioButton setupRadioButton(final int checkId, final OnClickListener listener, final boolean checked) {
		final RadioButton radioButton = currentActivity.findViewById(checkId);
		if (radioButton != null) {
			radioButton.setTextSize(scaleTextSize(23));
			if (listener != null) {
				radioButton.setOnClickListener(listener);
			}
			try {
				// Same drawable lookup as setupCheckBox, but for the radio button image, and with
				// a smaller text size of 23.
				final int id = Resources.getSystem().getIdentifier("btn_radio_holo_dark", "drawable", "android");
				if (id != 0) {
					radioButton.setButtonDrawable(id);
				}
			} catch (final Exception | Error e) {
				ErrorLogger.logError("SetupRadioButton()", e);
			}
			radioButton.setChecked(checked);
		}
		return radioButton;
	}

	public void showGpsDialog() {
		// Both buttons route through the adNoMoreGPS tag in showCustomDialog: yes keeps Play Games
		// in use, and no turns it off and refreshes the menu icons.
		showCustomDialog(getText(R.string.options_GPS).toString(), getText(R.string.GPS_AskRetry), getText(R.string.Yes).toString(), getText(R.string.No).toString(), "adNoMoreGPS", "");
	}

	public TextView findMediumTextView(final int textViewId) {
		return findTextViewWithSize(textViewId, 36);
	}

	/**
	 * Adds posOrNeg, caps the result at 745 in mode 1 and marks settings dirty. It records a
	 * highest score unless the delta is 0, as sent by setScore, or exactly -52. The display
	 * refresh and the achievement checks run later on the UI thread and a worker thread. For
	 * example, 740 plus 10 in mode 1 becomes 745.
	 */
	public synchronized void addToScore(final int posOrNeg) {
		score += posOrNeg;
		if ((instance.keepScore == 1) && (score > 745)) {
			score = 745;
		}
		settingsDirty = true;
		if ((posOrNeg != 0) && (posOrNeg != -52)) {
			Scores.RecordHighestScore(score);
		}
		// Without an activity to post to, the new score is kept, but the screen refresh and the
		// achievement checks wait for a later call.
		if (currentActivity == null) {
			return;
		}
		// View updates must run on the main thread; a missing Front only skips the refresh, and
		// any throw is logged, not propagated.
		currentActivity.runOnUiThread(() -> {
			try {
				if (Front.instance == null) {
					return;
				}
				Front.instance.updateScoreBoxVisibility();
				Front.instance.updateScoreDisplay();
				// A zero delta or mode 0 updates the display without the pulse.
				if ((posOrNeg != 0) && (keepScore != 0)) {
					Front.instance.startPulse();
				}
				// Unlocks are sent off the UI thread and read score when they run; each checks its
				// flag first, so an achievement already recorded is not resent.
				new Thread(() -> {
					boolean gotAchiev = false;
					// The three point thresholds are checked independently; because mode 1 caps
					// the score at 745, the last one is reached only at the cap itself.
					switch (keepScore) {
						case 1:
							if (instance.useGooglePlayStore && Front.instance.isGpsAuthenticated()) {
								if (score >= 710 && !instance.ach710Points) {
									instance.ach710Points = true;
									gotAchiev = true;
									PlayGames.getAchievementsClient(Front.instance).unlock(getString(R.string.gp_ach_710points));
								}
								if (score >= 730 && !instance.ach730Points) {
									instance.ach730Points = true;
									gotAchiev = true;
									PlayGames.getAchievementsClient(Front.instance).unlock(getString(R.string.gp_ach_730points));
								}
								if (score >= 745 && !instance.ach745Points) {
									instance.ach745Points = true;
									gotAchiev = true;
									PlayGames.getAchievementsClient(Front.instance).unlock(getString(R.string.gp_ach_745points));
								}
							}
							break;
						case 2:
							// The score is mirrored into the draw-three or draw-one vegas field
							// here, inside the posted work, so this happens only when Front
							// exists.
							if (drawThreeCards) {
								vegas3Score = score;
							} else {
								vegas1Score = score;
							}
							if (instance.useGooglePlayStore && Front.instance.isGpsAuthenticated()) {
								// Thresholds are checked independently in rising order, so one
								// large jump unlocks several: going from 900 to 5500 unlocks 1000,
								// 2000 and 5000 together.
								if (score >= 1000 && !instance.ach1000Bucks) {
									instance.ach1000Bucks = true;
									gotAchiev = true;
									PlayGames.getAchievementsClient(Front.instance).unlock(getString(R.string.gp_ach_1000bucks));
								}
								if (score >= 2000 && !instance.ach2000Bucks) {
									instance.ach2000Bucks = true;
									gotAchiev = true;
									PlayGames.getAchievementsClient(Front.instance).unlock(getString(R.string.gp_ach_2000bucks));
								}
								if (score >= 5000 && !instance.ach5000Bucks) {
									instance.ach5000Bucks = true;
									gotAchiev = true;
									PlayGames.getAchievementsClient(Front.instance).unlock(getString(R.string.gp_ach_5000bucks));
								}
								if (score >= 10000 && !instance.ach10000Bucks) {
									instance.ach10000Bucks = true;
									gotAchiev = true;
									PlayGames.getAchievementsClient(Front.instance).unlock(getString(R.string.gp_ach_10000bucks));
								}
								if (score >= 20000 && !instance.ach20000Bucks) {
									instance.ach20000Bucks = true;
									gotAchiev = true;
									PlayGames.getAchievementsClient(Front.instance).unlock(getString(R.string.gp_ach_20000bucks));
								}
								if (score >= 50000 && !instance.ach50000Bucks) {
									instance.ach50000Bucks = true;
									gotAchiev = true;
									PlayGames.getAchievementsClient(Front.instance).unlock(getString(R.string.gp_ach_50000bucks));
								}
								if (score >= 100000 && !instance.ach100000Bucks) {
									instance.ach100000Bucks = true;
									gotAchiev = true;
									PlayGames.getAchievementsClient(Front.instance).unlock(getString(R.string.gp_ach_100000bucks));
								}
								if (score >= 200000 && !instance.ach200000Bucks) {
									instance.ach200000Bucks = true;
									gotAchiev = true;
									PlayGames.getAchievementsClient(Front.instance).unlock(getString(R.string.gp_ach_200000bucks));
								}
								if (score >= 500000 && !instance.ach500000Bucks) {
									instance.ach500000Bucks = true;
									gotAchiev = true;
									PlayGames.getAchievementsClient(Front.instance).unlock(getString(R.string.gp_ach_500000bucks));
								}
								if (score >= 1000000 && !instance.ach1000000Bucks) {
									instance.ach1000000Bucks = true;
									gotAchiev = true;
									PlayGames.getAchievementsClient(Front.instance).unlock(getString(R.string.gp_ach_1000000bucks));
								}
							}
							break;
					}
					// One save and one toast per batch, however many achievements were unlocked in
					// this pass.
					if (gotAchiev) {
						settingsDirty = true;
						saveSettings();
						showShortCustomToastResource(R.string.GPS_NewAchievement);
					}
				}).start();
			} catch (final Exception | Error e1) {
				ErrorLogger.logError("updateScore()", e1);
			}
		});
	}

	/**
	 * Shared by the small (26), medium (36) and large (50) finders; the size passes through
	 * scaleTextSize, and null is returned when the id is missing.
	 */
	public final TextView findTextViewWithSize(final int textViewId, final int sizeSP) {
		final TextView textView = currentActivity.findViewById(textViewId);
		if (textView != null) {
			textView.setTextSize(scaleTextSize(sizeSP));
		}
		return textView;
	}

	public TextView findSmallTextView(final int textViewId) {
		return findTextViewWithSize(textViewId, 26);
	}

	public TextView findLargeTextView(final int textViewId) {
		return findTextViewWithSize(textViewId, 50);
	}

	/**
	 * Same pattern as the other setup helpers, with text size 23 and no drawable swap.
	 */
	public ToggleButton setupToggleButton(final int buttonId, final OnClickListener listener, final boolean checked) {
		final ToggleButton toggleButton = currentActivity.findViewById(buttonId);
		if (toggleButton != null) {
			toggleButton.setTextSize(scaleTextSize(23));
			if (listener != null) {
				toggleButton.setOnClickListener(listener);
			}
			toggleButton.setChecked(checked);
		}
		return toggleButton;
	}

	public void showFirstTimeDialog(final boolean firstTimeRead) {
		// With firstTimeRead, the Close button passes setFirstTimeToFalse, which clears firstTime
		// instead of opening a link; otherwise the empty url makes browseTo return at once.
		showCustomDialog(getText(R.string.Welcome_to).toString(), getText(R.string.firsttime_message), getText(R.string.Close).toString(), "", firstTimeRead ? "setFirstTimeToFalse" : "", "");
	}

	public void showMessageDialog(final String heading, final CharSequence message) {
		showCustomDialog(heading, message, getText(R.string.Close).toString(), "", "", "");
	}

	public void showShortToastResource(final int toastId) {
		showToastResource(toastId, Toast.LENGTH_SHORT);
	}

	/**
	 * Checks isFinishing both before posting and inside the posted task, because the activity can
	 * start finishing between the two.
	 */
	public void showToastResource(final int toastId, final int duration) {
		if ((currentActivity == null) || currentActivity.isFinishing()) {
			return;
		}
		currentActivity.runOnUiThread(() -> {
			if (currentActivity.isFinishing()) {
				return;
			}
			Toast.makeText(currentActivity, toastId, duration).show();
		});
	}

	public void showShortToast(final CharSequence message) {
		showToastText(message, Toast.LENGTH_SHORT);
	}

	/**
	 * Like showToastResource, but it also logs the message; the outer try covers the post itself
	 * and the inner one covers building the toast.
	 */
	public void showToastText(final CharSequence message, final int duration) {
		try {
			if ((currentActivity == null) || currentActivity.isFinishing()) {
				return;
			}
			currentActivity.runOnUiThread(() -> {
				if (currentActivity.isFinishing()) {
					return;
				}
				try {
					Toast.makeText(currentActivity, message, duration).show();
					ErrorLogger.info(message);
				} catch (final Exception | Error e) {
					ErrorLogger.logError("SimpleToastie()", e);
				}
			});
		} catch (final Exception | Error e1) {
			ErrorLogger.logError("SimpleToastie()", e1);
		}
	}

	public void showLongToast(final CharSequence message) {
		showToastText(message, Toast.LENGTH_LONG);
	}

	/**
	 * Stops only the most recently started stream; any earlier streams that still overlap keep
	 * playing.
	 */
	public void stopSound() {
		if (soundEnabled && (soundPool != null)) {
			try {
				soundPool.stop(lastSoundStreamId);
			} catch (final Exception | Error e) {
				ErrorLogger.logError("StopSound()", e);
			}
		}
	}

	public void showShortCustomToastResource(final int toastId) {
		showCustomToast(getText(toastId), Toast.LENGTH_SHORT);
	}

	public void showShortCustomToast(final CharSequence message) {
		showCustomToast(message, Toast.LENGTH_SHORT);
	}

	/**
	 * Inflates toast_layout into a Toast built on the application context, with the text centred
	 * and sized by its longest line; it returns early without an activity or instance, and any
	 * throw is logged.
	 */
	public void showCustomToast(final CharSequence message, final int duration) {
		try {
			if ((currentActivity == null) || currentActivity.isFinishing() || (instance == null)) {
				return;
			}
			currentActivity.runOnUiThread(() -> {
				if (currentActivity.isFinishing()) {
					return;
				}
				ErrorLogger.info("Toastie: " + message);
				try {
					final LayoutInflater inflater = currentActivity.getLayoutInflater();
					final View layout = inflater.inflate(R.layout.toast_layout, currentActivity.findViewById(R.id.toast_layout_root));

					final TextView text = layout.findViewById(R.id.toast_text);
					text.setGravity(Gravity.CENTER);
					text.setText(message);
					// size the text by the longest of the (at most two) lines
					int length1 = message.length();
					// With a line break at d, the first line is used when it is longer than about
					// half the text, otherwise the remainder minus two. For example, "Well done"
					// plus a break plus "New high score" has length 24 and d = 9; 9 > 11 is false,
					// so length1 = 24 - 11 = 13. A break at index 0 is ignored.
					int d = message.toString().indexOf("\n");
					if (d > 0) {
						if (d > length1 / 2 - 1) {
							length1 = d;
						} else {
							length1 -= d + 2;
						}
					}
					// Short messages get 60 and longer ones 40, both before scaleTextSize halves
					// the value and applies the language factor.
					if (length1 < 15) {
						text.setTextSize(scaleTextSize(60));
					} else {
						text.setTextSize(scaleTextSize(40));
					}

					final Toast toast = new Toast(instance);
					toast.setDuration(duration);
					toast.setView(layout);
					toast.show();
					ErrorLogger.info(message);
				} catch (final Exception | Error e1) {
					ErrorLogger.logError("Toastie()", e1);
				}
			});
		} catch (final Exception | Error e) {
			ErrorLogger.logError("Toastie()", e);
		}
	}

	public void showLongCustomToastResource(final int toastId) {
		showCustomToast(getText(toastId), Toast.LENGTH_LONG);
	}

	public void showLongCustomToast(final CharSequence message) {
		showCustomToast(message, Toast.LENGTH_LONG);
	}

	/**
	 * Rescales an animation delay in milliseconds, truncating to int after each multiplication;
	 * without Deck.self it is returned unchanged, and large screens always use a tenth.
	 */
	public int scaleDelayByAnimSpeed(int delay) {
		if (Deck.self == null) {
			return delay;
		}
		if (!isLargeScreen()) {
			// The autoplay state decides first: negative uses 0.25, exactly 1 uses 0.1 and above 1
			// keeps the delay, so animationSpeed only matters at 0.
			if (Deck.self.mAutoplaySolution < 0) {
				delay *= 0.25f;
			} else if (Deck.self.mAutoplaySolution == 1) {
				delay *= 0.1f;
			} else if (Deck.self.mAutoplaySolution > 1) {
				delay *= 1.0f;
			} else {
				// Speeds 0 to 6 run from 1.6 down to 0.1, and out-of-range speeds keep 1.0, before
				// the extra 1.2. For example, 500 ms at speed 3 gives 375 and then 450.
				switch (animationSpeed) {
					case 0:
						delay *= 1.6f;
						break;
					case 1:
						delay *= 1.3f;
						break;
					case 2:
						delay *= 1.0f;
						break;
					case 3:
						delay *= 0.75f;
						break;
					case 4:
						delay *= 0.5f;
						break;
					case 5:
						delay *= 0.3f;
						break;
					case 6:
						delay *= 0.1f;
						break;
					default:
						break;
				}
				delay *= 1.2f;
			}
		} else {
			delay *= 0.1f;
		}
		return delay;
	}

	/**
	 * Fetches the player's all-time public leaderboard score for the current mode and toasts when
	 * the local score beats it. postScoreToGooglePlay starts this just before submitting, and
	 * sign-in is checked again in the callback because it can be lost while the request is
	 * pending.
	 */
	public final void checkForNewHighScore2() {
		if (!useGooglePlayStore) {
			return;
		}
		if (!Front.instance.checkPlayStoreSignIn()) {
			return;
		}
		try {
			PlayGames.getLeaderboardsClient(Front.instance).loadCurrentPlayerLeaderboardScore(getLeaderboardId(), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(annotatedData -> {
				if (annotatedData != null) {
					final LeaderboardScore playerScore = annotatedData.get();
					if (playerScore != null) {
						final long prevBest = playerScore.getRawScore();
						ErrorLogger.info("Best LB score is " + prevBest);
						if (!Front.instance.checkPlayStoreSignIn()) {
							return;
						}
						if (getScore() > prevBest) {
							showShortCustomToastResource(R.string.GPS_NewHighScore);
						}
					}
				}
			});
		} catch (final Exception | Error e) {
			ErrorLogger.logError("checkForNewHighScore()", e);
		}
	}

	public int getCurrentDeck() {
		return currentDeck;
	}

	/**
	 * Resolves the current card back bitmap. A custom back without an image first resets the deck
	 * to 14, and the download back comes from Images.DownloadDeckBacking. Note that every reset
	 * goes through setCurrentDeck, which also marks settings dirty and asks Front to reload.
	 */
	public Bitmap getDeckBitmap() {
		if ((currentDeck == Images.CustomBackDeck) && (!Images.mCustomImagePresent)) {
			setCurrentDeck(14);
		}
		if (currentDeck == Images.DownloadBackDeck) {
			return Images.DownloadDeckBacking();
		}
		// An index outside DeckBacks throws and resets the deck to 14, while a null entry leaves
		// it unchanged; either way, this call then decodes the aback_mix1 resource, and null comes
		// back only if that also fails.
		try {
			final Bitmap bitmap = Images.DeckBacks[currentDeck];
			if (bitmap != null) {
				return bitmap;
			}
		} catch (final Exception | Error e) {
			setCurrentDeck(14);
		}
		try {
			return BitmapFactory.decodeResource(Front.instance.getResources(), R.drawable.aback_mix1);
		} catch (final Exception | Error e) {
			setCurrentDeck(14);
			return null;
		}
	}

	public int getCurrentFace() {
		return currentFace;
	}

	/**
	 * Same scheme as scaleDelayByAnimSpeed, applied to travel distance. Autoplay above 1 keeps the
	 * distance, but negative or 1 still uses the speed table. Speed 3 and unknown speeds keep it,
	 * and large screens use 0.55. For example, 200 px at speed 5 becomes 140.
	 */
	public int scaleDistanceByAnimSpeed(int distance) {
		if (Deck.self != null) {
			if (!isLargeScreen()) {
				if (Deck.self.mAutoplaySolution > 1) {
					distance *= 1.0f;
				} else {
					switch (animationSpeed) {
						case 0:
							distance *= 1.75f;
							break;
						case 1:
							distance *= 1.5f;
							break;
						case 2:
							distance *= 1.25f;
							break;
						case 4:
							distance *= 0.85f;
							break;
						case 5:
							distance *= 0.7f;
							break;
						case 6:
							distance *= 0.55f;
							break;
						default:
							break;
					}
				}
			} else {
				distance *= 0.55f;
			}
		}
		return distance;
	}

	public int getScore() {
		return score;
	}

	/**
	 * The name is reported only while the download face is active, so promptToDeleteDeck treats a
	 * deck as in use only then.
	 */
	public String getCurrentThemesDeck() {
		if (currentFace == Images.DownloadFace) {
			return currentThemesDeck;
		}
		return "";
	}

	public void loadSound(final int sound, final int id) {
		loadSoundWithPriority(sound, id, 1);
	}

	/**
	 * Maps a SOUND_ key to the SoundPool sample id; SoundPool loads asynchronously, so a play
	 * right after loading may produce no sound.
	 */
	public void loadSoundWithPriority(final int sound, final int id, final int priority) {
		soundIds.put(sound, soundPool.load(this, id, priority));
	}

	/**
	 * Null or empty URLs, which the dialogs pass for buttons without a link, return at once.
	 * Opening the pro listing is reported to Haptics before the view intent is started, and a
	 * failure to start it is logged.
	 */
	public void browseTo(final String urlString) {
		if ((urlString == null) || urlString.isEmpty()) {
			return;
		}
		if (urlString.equals(getText(R.string.url_pro_playstore).toString())) {
			Haptics.markProPlayStoreOpened();
		}
		try {
			final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(urlString));
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			currentActivity.startActivity(browserIntent);
		} catch (final Exception | Error e) {
			ErrorLogger.logError("BrowseTo()", e);
		}
	}

	/**
	 * Builds custom_dialog on the UI thread with up to three buttons; an empty label hides its
	 * button, and for no and neutral also the divider before it. url is either a link that yes
	 * opens, or an action tag handled by the listeners below. haveQuestion labels the neutral
	 * button.
	 */
	public void showCustomDialog(final String heading, final CharSequence message, final String yes, final String no, final String url, final String haveQuestion) {

		if ((customDialog != null) && customDialog.isShowing()) {
			return;
		}
		currentActivity.runOnUiThread(() -> {
			try {
				// A dialog needs a live window, so nothing is shown while Front or the current
				// activity is missing or finishing.
				if ((Front.instance == null) || (currentActivity == null) || Front.instance.isFinishing() || currentActivity.isFinishing()) {
					return;
				}
			} catch (final Throwable t) {
				ErrorLogger.logError("CustomDialog() 1", t);
				return;
			}
			try {
				customDialog = new Dialog(currentActivity);
				customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				customDialog.setContentView(R.layout.custom_dialog);
				final TextView yesI = customDialog.findViewById(R.id.tvYes);
				final TextView noI = customDialog.findViewById(R.id.tvNo);
				final TextView haveQuestionI = customDialog.findViewById(R.id.tvNeutral);
				final TextView messageI = customDialog.findViewById(R.id.message);
				final TextView headingI = customDialog.findViewById(R.id.tvTitle);
				messageI.setText(message);
				headingI.setText(heading);
				if ("".equals(yes)) {
					yesI.setVisibility(View.GONE);
				} else {
					yesI.setVisibility(View.VISIBLE);
					yesI.setText(yes);
				}
				if ("".equals(no)) {
					noI.setVisibility(View.GONE);
					customDialog.findViewById(R.id.vYesBreak).setVisibility(View.GONE);
				} else {
					noI.setVisibility(View.VISIBLE);
					noI.setText(no);
				}
				if ("".equals(haveQuestion)) {
					haveQuestionI.setVisibility(View.GONE);
					customDialog.findViewById(R.id.vNoBreak).setVisibility(View.GONE);
				} else {
					haveQuestionI.setVisibility(View.VISIBLE);
					haveQuestionI.setText(haveQuestion);
				}

				customDialog.show();
				try {
					// limit the scroll area so the dialog fits on screen
					final LinearLayout messageLayout = customDialog.findViewById(R.id.cdLlScroll);
					// measure(0, 0) passes UNSPECIFIED specs, so the scroll content reports its
					// full height. For example, with designHeight 720 and uiScale 2 the cap is 720
					// - 250 = 470 px.
					messageLayout.measure(0, 0);
					final int contentHeight = messageLayout.getMeasuredHeight();
					final int maxHeight = designHeight - scaleForScreen(125);
					if (contentHeight > maxHeight) {
						customDialog.findViewById(R.id.cdScroll).getLayoutParams().height = maxHeight;
					}
				} catch (final Exception | Error e) {
					ErrorLogger.logError("CustomDialog() 2", e);
				}

				// Each listener dismisses first and then checks Front. A url that matches an
				// action tag runs that action and clears stdProcessing; any other url is opened as
				// a link.
				yesI.setOnClickListener(v -> {
					customDialog.dismiss();
					if ((Front.instance == null) || Front.instance.isFinishing()) {
						return;
					}
					boolean stdProcessing = true;

					if (url.equals("setFirstTimeToFalse")) {
						firstTime = false;
						stdProcessing = false;
					}
					if (url.equals("adSolutionAsk")) {
						settingsDirty = true;
						// Marks the solution as paid and has Deck load it; both Solve.self and
						// Deck.self must exist here.
						Solve.self.mPaidForSolution = true;
						Deck.self.LoadSolution();
						stdProcessing = false;
					}
					if (url.equals("adResetScores")) {
						// Clears the stats through Scores and closes the scores screen if it is
						// open.
						Scores.resetScores();
						if (Scores.instance != null) {
							Scores.instance.finish();
						}
						stdProcessing = false;
					}
					if (url.equals("adNoMoreGPS")) {
						// Yes on the Play Games retry prompt keeps Play Games in use, while no in
						// the listener below turns it off.
						useGooglePlayStore = true;
						settingsDirty = true;
						Front.instance.updateMenuIcons();
						stdProcessing = false;
					}
					if (url.equals("RateEmailDismiss")) {
						// Under the rate prompt, yes is the Rate button and opens the store
						// listing.
						instance.browseTo(getText(R.string.url_playstore).toString());
						stdProcessing = false;
					}
					if (url.equals("PrivacyPolicy")) {
						// Accepting the privacy prompt records consent, which saveSettingsFiltered
						// persists as HasConsent.
						hasConsent = true;
						settingsDirty = true;
						stdProcessing = false;
					}

					if (stdProcessing) {
						browseTo(url);
					}
				});

				// Every No clears firstTime. For adSolutionAsk with a neutral button present, No
				// also stops the winnable question for good and restarts the game.
				noI.setOnClickListener(v -> {
					customDialog.dismiss();
					if ((Front.instance == null) || Front.instance.isFinishing()) {
						return;
					}
					firstTime = false;
					if (url.equals("adSolutionAsk") && !"".equals(haveQuestion)) {
						skipWinnableQuestion = true;
						settingsDirty = true;
						Front.instance.restartGame();
					}
					if (url.equals("adNoMoreGPS")) {
						useGooglePlayStore = false;
						settingsDirty = true;
						Front.instance.updateMenuIcons();
					}
				});

				haveQuestionI.setOnClickListener(v -> {
					customDialog.dismiss();
					if ((Front.instance == null) || Front.instance.isFinishing()) {
						return;
					}
					firstTime = false;
					// For adSolutionAsk the neutral button restarts without setting
					// skipWinnableQuestion; under the rate prompt it is Contact and opens an email
					// whose subject carries the app name and version.
					if (url.equals("adSolutionAsk")) {
						Front.instance.restartGame();
					} else if (url.equals("RateEmailDismiss")) {
						sendEmail(getText(R.string.email).toString(), "Improve " + getText(R.string.app_name) + " (" + version + ")", "");
					}
				});
			} catch (final Throwable t1) {
				ErrorLogger.logError("CustomDialog() 3", t1);
			}
		});
	}

	public boolean isAutosaveAllowed() {
		// True only when no save is running, a deal exists and its game is over.
		return !saving && (Deck.self != null) && Deck.self.GameOver;
	}

	/**
	 * Reads the prefs file, passing each field's current value as the default, so missing keys
	 * keep the values in memory. limited reads only the three scores. Nothing is read while a save
	 * is running, so a save in progress is not overwritten with stored values.
	 */
	public void loadSettings(final boolean limited) {
		if (saving) {
			return;
		}
		SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
		score = settings.getInt("Score", score);
		vegas1Score = settings.getInt("Vegas1Score", vegas1Score);
		vegas3Score = settings.getInt("Vegas3Score", vegas3Score);
		if (!limited) {
			absoluteTime = settings.getLong("absoluteTime", absoluteTime);
			rateDialogShown = settings.getBoolean("rateDialogShown", rateDialogShown);
			drawThreeCards = settings.getBoolean("drawThreeCards", drawThreeCards);
			keepScore = settings.getInt("keepScore", keepScore);
			winnableGames = settings.getBoolean("WinnableGames", winnableGames);
			skipWinnableQuestion = settings.getBoolean("SkipWinnableQuestion", skipWinnableQuestion);
			showHint = settings.getBoolean("ShowHint", showHint);
			hintAfterSeconds = settings.getInt("HintAfterSeconds", hintAfterSeconds);
			newGameLongClickRight = settings.getBoolean("NewGameLongClickRight", newGameLongClickRight);
			resetGameLongClickLeft = settings.getBoolean("ResetGameLongClickLeft", resetGameLongClickLeft);
			timerEnabled = settings.getBoolean("timer", timerEnabled);
			timerInvalid = settings.getBoolean("timerInvalid", timerInvalid);
			timePlayedSoFar = settings.getLong("timePlayedSoFar", timePlayedSoFar);
			// The default here comes from the screen size, not the field, so a first run on a
			// large screen frames the score.
			frameScore = settings.getBoolean("frameScore", isLargeScreen());
			frontAlpha = settings.getInt("frontAlpha", frontAlpha);
			soundEnabled = settings.getBoolean("sound", soundEnabled);
			volume = settings.getInt("volume", volume);
			playDealEnabled = settings.getBoolean("playDeal", playDealEnabled);
			playTurnCardEnabled = settings.getBoolean("playTurnCard", playTurnCardEnabled);
			playWinEnabled = settings.getBoolean("playWin", playWinEnabled);
			playShuffleEnabled = settings.getBoolean("playShuffle", playShuffleEnabled);
			playBzzztEnabled = settings.getBoolean("playBzzzt", playBzzztEnabled);
			playBaseEnabled = settings.getBoolean("playBase", playBaseEnabled);
			playFlipCardEnabled = settings.getBoolean("playFlipCard", playFlipCardEnabled);
			autoPlay = settings.getBoolean("autoPlay", autoPlay);
			singleClick = settings.getBoolean("singleClick", singleClick);
			showWinningAnim = settings.getBoolean("showWinningAnim", showWinningAnim);
			difficulty = settings.getInt("difficulty", difficulty);
			backgroundColor = settings.getInt("backgroundColor", backgroundColor);
			backgroundBrightness = settings.getInt("backgroundBrightness", backgroundBrightness);
			backgroundTexture = settings.getInt("backgroundTexture", backgroundTexture);
			currentDeck = settings.getInt("currentDeck", currentDeck);
			currentFace = settings.getInt("currentFace", currentFace);
			// When currentThemesDeck is absent, the name is read from the currentDownloadDeck key
			// instead, and settings are marked dirty so the next save stores it under
			// currentThemesDeck.
			if (settings.contains("currentThemesDeck")) {
				currentThemesDeck = settings.getString("currentThemesDeck", currentThemesDeck);
			} else {
				currentThemesDeck = settings.getString("currentDownloadDeck", currentThemesDeck);
				settingsDirty = true;
			}
			// Keeps the rule that a themes deck name and the download back go with the download
			// face: any other face clears the name and moves a download back to 14.
			if (currentFace != Images.DownloadFace) {
				ErrorLogger.info("Clear ThemesDeck string");
				currentThemesDeck = "";
				if (currentDeck == Images.DownloadBackDeck) {
					currentDeck = 14;
				}
				settingsDirty = true;
			}
			animationSpeed = settings.getInt("animationSpeed", animationSpeed);
			motionBlur = settings.getBoolean("motionBlur", motionBlur);
			highlightSelected = settings.getBoolean("highlightSelected", highlightSelected);
			straightenCards = settings.getBoolean("straightenCards", straightenCards);
			drawShadows = settings.getBoolean("drawShadows", drawShadows);
			deckOnRight = settings.getBoolean("deckOnRight", deckOnRight);
			customImage = settings.getString("customImage", customImage);
			customImageRotate = settings.getBoolean("customImageRotate", customImageRotate);
			sortBases = settings.getBoolean("sortBases", sortBases);
			for (int i = 0; i < 4; i++) {
				// A missing key defaults to i, which gives the identity order.
				baseOrder[i] = settings.getInt("baseOrder" + i, i);
			}
			// the base order must be a permutation of 0..3, else it is reset
			boolean corrupted = false;
			for (int i = 0; i < 4; i++) {
				if ((baseOrder[i] < 0) || (baseOrder[i] >= 4)) {
					corrupted = true;
					break;
				}
			}
			// With all four values in 0..3 and no pair equal, the array is a permutation. For
			// example, 2,0,0,3 fails here and becomes 0,1,2,3.
			if ((baseOrder[0] == baseOrder[1]) || (baseOrder[0] == baseOrder[2]) || (baseOrder[0] == baseOrder[3]) || (baseOrder[1] == baseOrder[2]) || (baseOrder[1] == baseOrder[3]) || (baseOrder[2] == baseOrder[3])) {
				corrupted = true;
			}
			if (corrupted) {
				for (int i = 0; i < 4; i++) {
					baseOrder[i] = i;
				}
			}
			useGooglePlayStore = settings.getBoolean("useGooglePlayStore", useGooglePlayStore);
			showMenuButton = settings.getBoolean("showMenuButton", showMenuButton);
			showSoundButton = settings.getBoolean("showSoundButton", showSoundButton);
			showHintButton = settings.getBoolean("showHintButton", showHintButton);
			showUndoButton = settings.getBoolean("showUndoButton", showUndoButton);
			showRedoButton = settings.getBoolean("showRedoButton", showRedoButton);
			frontButtonsSize = settings.getInt("frontButtonsSize", frontButtonsSize);
			vibrateUnlocked = log404.equals(settings.getString("vibrateSequence", ""));
			if (vibrateUnlocked) {
				isProVersion = true;
			}
			// the app id finally decides the pro version
			final String packageName = getText(R.string.my_app_id).toString();
			isProVersion = ("s3dtabpro".equals(packageName) || "s3dpro".equals(packageName));

			showExplodeMessage = settings.getBoolean("ShowExplodeMessage", showExplodeMessage);
			lastCustomAdUrl = settings.getString("LastCustomAdURL", lastCustomAdUrl);

			ach10Wins = settings.getBoolean("ach10wins", ach10Wins);
			ach20Wins = settings.getBoolean("ach20wins", ach20Wins);
			ach50Wins = settings.getBoolean("ach50wins", ach50Wins);
			ach100Wins = settings.getBoolean("ach100wins", ach100Wins);
			ach2Mins = settings.getBoolean("ach2mins", ach2Mins);
			ach1Min = settings.getBoolean("ach1min", ach1Min);
			ach710Points = settings.getBoolean("ach710points", ach710Points);
			ach730Points = settings.getBoolean("ach730points", ach730Points);
			ach745Points = settings.getBoolean("ach745points", ach745Points);
			ach1000Bucks = settings.getBoolean("ach1000bucks", ach1000Bucks);
			ach2000Bucks = settings.getBoolean("ach2000bucks", ach2000Bucks);
			ach5000Bucks = settings.getBoolean("ach5000bucks", ach5000Bucks);
			ach10000Bucks = settings.getBoolean("ach10000bucks", ach10000Bucks);
			ach20000Bucks = settings.getBoolean("ach20000bucks", ach20000Bucks);
			ach50000Bucks = settings.getBoolean("ach50000bucks", ach50000Bucks);
			ach100000Bucks = settings.getBoolean("ach100000bucks", ach100000Bucks);
			ach200000Bucks = settings.getBoolean("ach200000bucks", ach200000Bucks);
			ach500000Bucks = settings.getBoolean("ach500000bucks", ach500000Bucks);
			ach1000000Bucks = settings.getBoolean("ach1000000bucks", ach1000000Bucks);

			version = "3.6.27";
			// The flag is true when upgradeMessageShown is missing or empty, and it also raises
			// SessionState.resetPending.
			firstTime = Objects.equals(settings.getString("upgradeMessageShown", ""), "");
			if (firstTime) {
				SessionState.resetPending = true;
			}
			adSetting = settings.getInt("adSetting", adSetting);
			// For example, a stored 5 becomes 2 and marks settings dirty, so the corrected value
			// is written back.
			if ((adSetting < 0) || (adSetting > 2)) {
				adSetting = 2;
				settingsDirty = true;
			}
			// When the key is missing, the default is the current version, so the next full save
			// stores a non-empty value and the following load sees firstTime false.
			upgradeMessage = settings.getString("upgradeMessageShown", version);
			if ("".equals(version) && !"".equals(upgradeMessage)) {
				version = upgradeMessage;
			}
			// Scores reads its own statistics from the same preferences.
			Scores.loadStats(settings);
			if (!isLicensed()) {
				useGooglePlayStore = false;
				settingsDirty = true;
			}
			multiPlayerStartTime = settings.getLong("MultiPlayerStartTime", multiPlayerStartTime);
			hasConsent = settings.getBoolean("HasConsent", hasConsent);
			loggingEnabled = settings.getBoolean("DoLogging", loggingEnabled);
			// Devices without a hardware menu key always show the on-screen menu button, whatever
			// was saved.
			if (!ViewConfiguration.get(instance).hasPermanentMenuKey()) {
				showMenuButton = true;
			}
		}
	}

	/**
	 * Selects one of four leaderboards by scoring mode (1 or 2) and draw count; any other mode
	 * returns an empty id, which postScoreToGooglePlay treats as nothing to submit.
	 */
	public String getLeaderboardId() {
		String leaderboardId = "";
		if (keepScore == 1) {
			leaderboardId = drawThreeCards ? getString(R.string.gp_lb_n3) : getString(R.string.gp_lb_n1);
		}
		if (keepScore == 2) {
			leaderboardId = drawThreeCards ? getString(R.string.gp_lb_v3) : getString(R.string.gp_lb_v1);
		}
		return leaderboardId;
	}

	/**
	 * Creates the pool only once, with at most four simultaneous streams, and loads the seven
	 * samples; later calls do nothing while soundPool exists, and any throw is logged.
	 */
	public void loadSounds() {
		try {
			if (soundPool == null) {
				soundPool = new SoundPool.Builder().setMaxStreams(4).build();
				soundIds = new SparseIntArray();
				loadSound(SOUND_DEAL, R.raw.deal);
				loadSound(SOUND_TURNCARD, R.raw.turncard);
				loadSound(SOUND_WIN, R.raw.win);
				loadSound(SOUND_SHUFFLE, R.raw.shuffle);
				loadSound(SOUND_BZZZT, R.raw.bzzzt);
				loadSound(SOUND_BASE, R.raw.base);
				loadSound(SOUND_FLIP, R.raw.flip);
			}
		} catch (final Exception | Error e) {
			ErrorLogger.logError("LoadSounds()", e);
		}
	}

	/**
	 * Checks the master switch, then the per-sound switch; an id without a case is not filtered
	 * here. Volume 75 plays at 0.75 on both channels, with priority 1, no loop and normal rate.
	 */
	public void playSound(final int sound) {
		if (!soundEnabled || (soundPool == null)) {
			return;
		}
		switch (sound) {
			case SOUND_DEAL:
				if (!playDealEnabled) {
					return;
				}
				break;
			case SOUND_TURNCARD:
				if (!playTurnCardEnabled) {
					return;
				}
				break;
			case SOUND_WIN:
				if (!playWinEnabled) {
					return;
				}
				break;
			case SOUND_SHUFFLE:
				if (!playShuffleEnabled) {
					return;
				}
				break;
			case SOUND_BZZZT:
				if (!playBzzztEnabled) {
					return;
				}
				break;
			case SOUND_BASE:
				if (!playBaseEnabled) {
					return;
				}
				break;
			case SOUND_FLIP:
				if (!playFlipCardEnabled) {
					return;
				}
				break;
			default:
				break;
		}
		final float vol = volume / 100.0f;
		try {
			// The returned stream is kept so stopSound can stop this play.
			lastSoundStreamId = soundPool.play(soundIds.get(sound), vol, vol, 1, 0, 1.0f);
		} catch (final Exception | Error e) {
			ErrorLogger.logError("PlaySound()", e);
		}
	}

	/**
	 * Submits only in game mode 0, when signed in and when a leaderboard id exists, so scoring
	 * mode 0 posts nothing.
	 */
	public void postScoreToGooglePlay() {
		if (!useGooglePlayStore) {
			return;
		}
		if (!isLicensed()) {
			useGooglePlayStore = false;
			return;
		}
		// Deck.self is read without a null check, so this must run while a deal exists.
		if (Deck.self.ShuffleStage != 0) {
			return;
		}
		try {
			if (!Front.instance.checkPlayStoreSignIn()) {
				return;
			}
			// SessionState can veto the submission before any request is made.
			if (SessionState.isKnownTag() || SessionState.isTotalLarge()) {
				return;
			}
			final String leaderboardId = getLeaderboardId();
			if (!"".equals(leaderboardId)) {
				// The high-score check starts first, so its fetch is issued before the new score
				// is submitted.
				checkForNewHighScore2();
				PlayGames.getLeaderboardsClient(Front.instance).submitScore(leaderboardId, getScore());
			}
		} catch (final Exception | Error e) {
			ErrorLogger.logError("postGooglePlayStoreScore()", e);
		}
	}

	public void showResetScoresDialog() {
		// The yes button passes adResetScores, which resets the stats through Scores and closes
		// the scores screen.
		showCustomDialog(getText(R.string.scores_Reset_Scores).toString(), getText(R.string.scores_Clear_scores), getText(R.string.Yes).toString(), getText(R.string.No).toString(), "adResetScores", "");
	}

	public void resetScore() {
		setScore(0);
	}

	/**
	 * Shows the rate prompt at most once: only after absoluteTime reaches 1200000 ms and only in
	 * English, since its texts are fixed English strings. The flag is set before the call, so a
	 * prompt dropped because another dialog is showing is not retried.
	 */
	public void showRateDialogIfDue() {
		if (rateDialogShown) {
			return;
		}
		if (absoluteTime < 1200000) {
			return;
		}
		if (!isEnglish()) {
			return;
		}
		rateDialogShown = true;
		Front.instance.recordInterstitialShown();
		showCustomDialog("Your thoughts?", "Rate  if you are enjoying this, or\nContact  me with your ideas, or\nDismiss  this and you won't be asked again.  :) ", "Rate", "Dismiss", "RateEmailDismiss", "Contact");
	}

	/**
	 * Writes the current game when solverPending is set, a deal exists, no autoplay runs and no
	 * save is in progress; saving is raised meanwhile so loadSettings and saveSettingsFiltered
	 * stay out. If the write is skipped or throws, solverPending stays set.
	 */
	public void runPendingAutoSolve() {
		if (!solverPending) {
			return;
		}
		if ((Deck.self == null) || (Deck.self.mAutoplaySolution != 0) || saving) {
			return;
		}
		saving = true;
		try {
			final SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
			Deck.self.SaveGame(editor);
			// Deck.SaveGame fills the editor on the UI thread, so the write is queued after it.
			currentActivity.runOnUiThread(editor::apply);
		} finally {
			saving = false;
		}
		solverPending = false;
	}

	/**
	 * Front reloads card images on its next pass through pendingReload, and the choice is marked
	 * for saving.
	 */
	public void setCurrentDeck(final int d) {
		currentDeck = d;
		if (Front.instance != null) {
			Front.instance.pendingReload = true;
		}
		settingsDirty = true;
	}

	public void saveSettings() {
		saveSettingsFiltered(false);
	}

	/**
	 * Marks settings dirty only when the deck is reset; a face other than download moves a
	 * download back to 14.
	 */
	public void setCurrentFace(final int f) {
		currentFace = f;
		if ((currentFace != Images.DownloadFace) && (currentDeck == Images.DownloadBackDeck)) {
			setCurrentDeck(14);
		}
	}

	/**
	 * With full set it writes even when nothing is dirty, but only the scores, timePlayedSoFar and
	 * Scores stats; without it, it writes every setting, but only when dirty. It is skipped
	 * without a deal, during autoplay or while another save runs. It is synchronized with
	 * addToScore.
	 */
	public synchronized void saveSettingsFiltered(final boolean full) {
		if ((!full && !settingsDirty) || (Deck.self == null) || (Deck.self.mAutoplaySolution != 0) || saving) {
			return;
		}
		saving = true;
		try {
			final SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
			final SharedPreferences.Editor editor = settings.edit();
			editor.putInt("Score", score);
			editor.putInt("Vegas1Score", vegas1Score);
			editor.putInt("Vegas3Score", vegas3Score);
			editor.putLong("timePlayedSoFar", timePlayedSoFar);
			if (!full) {
				// Folds the uptime since startTime into absoluteTime and restarts the interval, so
				// repeated saves never count a span twice. For example, startTime 10000 and now
				// 70000 add 60000.
				if (instance.startTime != 0) {
					absoluteTime += SystemClock.uptimeMillis() - startTime;
					startTime = SystemClock.uptimeMillis();
				}
				editor.putLong("absoluteTime", absoluteTime);
				editor.putBoolean("rateDialogShown", rateDialogShown);
				editor.putBoolean("drawThreeCards", drawThreeCards);
				// A scoring-mode change since the last save zeroes the score, in memory and as saved.
				final int oldKeepScore = settings.getInt("keepScore", keepScore);
				if (oldKeepScore != keepScore) {
					score = 0;
					editor.putInt("Score", score);
				}
				editor.putInt("keepScore", keepScore);
				editor.putBoolean("WinnableGames", winnableGames);
				editor.putBoolean("SkipWinnableQuestion", skipWinnableQuestion);
				editor.putBoolean("ShowHint", showHint);
				editor.putInt("HintAfterSeconds", hintAfterSeconds);
				editor.putBoolean("NewGameLongClickRight", newGameLongClickRight);
				editor.putBoolean("ResetGameLongClickLeft", resetGameLongClickLeft);
				editor.putBoolean("timer", timerEnabled);
				editor.putBoolean("timerInvalid", timerInvalid);
				editor.putBoolean("frameScore", frameScore);
				editor.putInt("frontAlpha", frontAlpha);
				editor.putBoolean("sound", soundEnabled);
				editor.putInt("volume", volume);
				editor.putBoolean("playDeal", playDealEnabled);
				editor.putBoolean("playTurnCard", playTurnCardEnabled);
				editor.putBoolean("playWin", playWinEnabled);
				editor.putBoolean("playShuffle", playShuffleEnabled);
				editor.putBoolean("playBzzzt", playBzzztEnabled);
				editor.putBoolean("playBase", playBaseEnabled);
				editor.putBoolean("playFlipCard", playFlipCardEnabled);
				editor.putBoolean("autoPlay", autoPlay);
				editor.putBoolean("singleClick", singleClick);
				editor.putBoolean("showWinningAnim", showWinningAnim);
				editor.putInt("difficulty", difficulty);
				editor.putInt("adSetting", adSetting);
				editor.putInt("backgroundColor", backgroundColor);
				editor.putInt("backgroundBrightness", backgroundBrightness);
				editor.putInt("backgroundTexture", backgroundTexture);
				editor.putInt("currentDeck", currentDeck);
				editor.putInt("currentFace", currentFace);
				editor.putString("currentThemesDeck", currentThemesDeck);
				editor.putInt("animationSpeed", animationSpeed);
				editor.putBoolean("motionBlur", motionBlur);
				editor.putBoolean("highlightSelected", highlightSelected);
				editor.putBoolean("straightenCards", straightenCards);
				editor.putBoolean("drawShadows", drawShadows);
				editor.putBoolean("deckOnRight", deckOnRight);
				editor.putString("customImage", customImage);
				editor.putBoolean("customImageRotate", customImageRotate);
				editor.putBoolean("sortBases", sortBases);
				for (int i = 0; i < 4; i++) {
					editor.putInt("baseOrder" + i, baseOrder[i]);
				}
				editor.putBoolean("useGooglePlayStore", useGooglePlayStore);
				editor.putBoolean("showMenuButton", showMenuButton);
				editor.putBoolean("showSoundButton", showSoundButton);
				editor.putBoolean("showHintButton", showHintButton);
				editor.putBoolean("showUndoButton", showUndoButton);
				editor.putBoolean("showRedoButton", showRedoButton);
				editor.putInt("frontButtonsSize", frontButtonsSize);
				editor.putString("upgradeMessageShown", upgradeMessage);
				// vibrateSequence is only written while unlocked and never removed here, so an
				// unlock persists.
				if (vibrateUnlocked) {
					editor.putString("vibrateSequence", log404);
				}
				editor.putString("LastCustomAdURL", lastCustomAdUrl);
				editor.putBoolean("ShowExplodeMessage", showExplodeMessage);

				editor.putBoolean("ach10wins", ach10Wins);
				editor.putBoolean("ach20wins", ach20Wins);
				editor.putBoolean("ach50wins", ach50Wins);
				editor.putBoolean("ach100wins", ach100Wins);
				editor.putBoolean("ach2mins", ach2Mins);
				editor.putBoolean("ach1min", ach1Min);
				editor.putBoolean("ach710points", ach710Points);
				editor.putBoolean("ach730points", ach730Points);
				editor.putBoolean("ach745points", ach745Points);
				editor.putBoolean("ach1000bucks", ach1000Bucks);
				editor.putBoolean("ach2000bucks", ach2000Bucks);
				editor.putBoolean("ach5000bucks", ach5000Bucks);
				editor.putBoolean("ach10000bucks", ach10000Bucks);
				editor.putBoolean("ach20000bucks", ach20000Bucks);
				editor.putBoolean("ach50000bucks", ach50000Bucks);
				editor.putBoolean("ach100000bucks", ach100000Bucks);
				editor.putBoolean("ach200000bucks", ach200000Bucks);
				editor.putBoolean("ach500000bucks", ach500000Bucks);
				editor.putBoolean("ach1000000bucks", ach1000000Bucks);
				editor.putLong("MultiPlayerStartTime", multiPlayerStartTime);
				editor.putBoolean("HasConsent", hasConsent);
				editor.putBoolean("DoLogging", loggingEnabled);
			}
			// Scores stats are saved in both modes, and apply writes them asynchronously.
			Scores.saveStats(editor);
			editor.apply();
		} finally {
			saving = false;
		}
		// Reached only after a write completes; an exception skips it, so the settings stay dirty.
		settingsDirty = false;
		ErrorLogger.info("SaveSettings_finished");
	}

	/**
	 * addToScore(0) refreshes the display and applies the mode 1 cap without recording a highest
	 * score or pulsing.
	 */
	public void setScore(final int newScore) {
		score = newScore;
		settingsDirty = true;
		addToScore(0);
	}

	/**
	 * Opens a chooser for apps that handle plain-text sends, titled from Send_Mail; a failure to
	 * start it is logged rather than thrown.
	 */
	public void sendEmail(final String recipients, final String subject, final String message) {
		final Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/plain");
		email.putExtra(Intent.EXTRA_EMAIL, new String[] {
				recipients, ""
		});
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, message);
		try {
			currentActivity.startActivity(Intent.createChooser(email, getText(R.string.Send_Mail).toString()));
		} catch (final Exception | Error e) {
			ErrorLogger.logError("SendEmail()", e);
		}
	}

	/**
	 * The face, deck and name are always set, and the table reloads its cards on return. The
	 * background reload, the colour presets and the save happen only once card backs exist and the
	 * game is ready.
	 */
	public void selectThemesDeck(final String deckName) {
		currentFace = Images.DownloadFace;
		setCurrentDeck(Images.DownloadBackDeck);
		currentThemesDeck = deckName;
		if ((Images.DownloadDeckBacking() != null) && (Deck.self != null)) {
			Front.instance.renderer.ReloadBackground();
			// These two deck names also get their own background colour and brightness presets
			// before the save.
			if ("precious".equals(deckName)) {
				backgroundColor = 0xFF006060;
				backgroundBrightness = 96;
			}
			if ("flowers".equals(deckName)) {
				backgroundColor = 0xFF050050;
				backgroundBrightness = 80;
			}
			settingsDirty = true;
			saveSettings();
		}
	}

	public Button setupButton(final int buttonId, final OnClickListener listener) {
		return setupButtonWithSize(buttonId, listener, 30);
	}

	/**
	 * Halves a design text size, then applies a per-language factor, truncating at each step. For
	 * example, 60 in French gives 30 and then 27. Chinese at 120 gives 60, then 48 when
	 * designWidth is over 600, otherwise 42.
	 */
	public int scaleTextSize(final int textSize) {
		int tSize = (int) (textSize * 0.5f);
		if (isFrench()) {
			tSize = (int) (tSize * 0.9f);
		} else if (isHindi()) {
			tSize = (int) (tSize * 0.95f);
		} else if (isIndonesian()) {
			tSize = (int) (tSize * 0.9f);
		} else if (isDutch()) {
			tSize = (int) (tSize * 0.85f);
		} else if (isRussian() || ((designWidth > 600.0f) && (tSize > 50) && isChinese())) {
			tSize = (int) (tSize * 0.8f);
		} else if (isJapanese()) {
			tSize = (int) (tSize * 0.75f);
		} else if (isChinese()) {
			if (tSize <= 50) {
				tSize = (int) (tSize * 0.8f);
			} else {
				tSize = (int) (tSize * 0.7f);
			}
		}
		return tSize;
	}

	public static boolean Froyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean Gingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean SupportsHeyzap() {
		return false;
	}

	/**
	 * The app's own storage for downloaded decks, ending in "/".
	 */
	public static String PathToDownload() {
		return instance.getFilesDir().getPath() + "/";
	}

	/**
	 * Saves the live deal when it changed since the last save.
	 */
	public void SaveGame() {
		// Delegates to runPendingAutoSolve, so nothing is written unless solverPending is set and
		// no autoplay or save is running.
		runPendingAutoSolve();
	}

	/**
	 * Loads the last saved deal. False when there is none; a damaged one is redealt by Deck.
	 */
	public boolean LoadGame() {
		// Requires Deck.self, and reads the game from the same prefs file as the settings.
		return Deck.self.LoadGame(getSharedPreferences("prefs", MODE_PRIVATE));
	}

	public Bitmap currentFaceBmp() {
		// Any face value not listed here, the download face included, returns the downloaded face
		// bitmap.
		switch (currentFace) {
			case Images.HDFace:
				return Images.CurrentFace0;
			case Images.BigFace:
				return Images.CurrentFace1;
			case Images.OrigFace:
				return Images.CurrentFace2;
			case 4:
				return Images.CurrentFace4;
			default:
				return Images.CurrentFaceDownload;
		}
	}

	public Bitmap currentDeckBmpOption() {
		// Unlike getDeckBitmap, this has no range check or fallback, so currentDeck must be a
		// valid DeckBacks index when it is neither special value.
		if (currentDeck == Images.CustomBackDeck) {
			return Images.CurrentBackCustomOption;
		}
		if (currentDeck == Images.DownloadBackDeck) {
			return Images.CurrentBackDownloadOption;
		}
		return Images.DeckBacks[currentDeck];
	}

	/**
	 * Asks before uninstalling a downloaded deck. A deck in use falls back to the default face and
	 * back.
	 */
	public void promptToDeleteDeck(final String deckName) {
		new AlertDialog.Builder(currentActivity).setTitle(R.string.dl_Uninstall).setMessage(deckName).setPositiveButton(R.string.Yes, (dialog, which) -> {
			// Checked before deleting, and true only while the download face is active, as
			// getCurrentThemesDeck reports.
			final boolean inUse = deckName.equals(getCurrentThemesDeck());
			Downloader.DeleteDeck(deckName);
			if (inUse) {
				setCurrentFace(Images.BigFace);
				setCurrentDeck(14);
				saveSettings();
			}
			// Refreshes the download screen's controls if that screen is open, whether or not the
			// deck was in use.
			if (DeckDownload.self != null) {
				DeckDownload.self.updateControls();
			}
		}).setNegativeButton(R.string.No, null).show();
	}
}
