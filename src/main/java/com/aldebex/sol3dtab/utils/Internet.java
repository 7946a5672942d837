/*
 * Groups analytics reporting, store-specific links and a background update check behind static
 * methods. The analytics methods reach the EasyTracker only while _supportsGa is set, and the
 * lifecycle and event methods also call CheckAVEvent, which sends the value held in _av once and
 * then clears it. MarketUpgrade, GetPro and GetPublisher pick string resources by the build's
 * _CurrentMarket. AnalyticsResume starts CheckForUpdates, whose doInBackground reads a remote
 * key=value file and writes settings into Common, Front and Extras. Its onPostExecute then runs
 * the pro build check and may offer one update dialog per process.
 */
package com.aldebex.sol3dtab.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.aldebex.sol3dtab.Common;
import com.aldebex.sol3dtab.Front;
import com.aldebex.sol3dtab.R;
import com.aldebex.sol3dtab.cards.Deck;
import com.aldebex.valueadd.Extras;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class Internet {
	// Market identifiers
	private static final int _Google = 1;
	private static final int _Amazon = 2;
	private static final int _SlideME = 3;
	private static final int _AndroidPit = 4;
	private static final int _Anzhi = 5;
	private static final int _GetJar = 6;
	private static final int _Samsung = 7;

	// The market this build targets.
	private static int _CurrentMarket = _Amazon;
	
	/**
	 * Starts true and is replaced by Common.Froyo() only when an Internet object is constructed;
	 * every analytics call checks it first.
	 */
	private static boolean _supportsGa = true;
	
	/**
	 * Static, so the update dialog is offered at most once per process even though every resume
	 * starts a new check.
	 */
	private static boolean mUpdateDialogShown = false;

	public Internet() {
		_supportsGa = Common.Froyo();
	}

	/**
	 * Starts the tracker before sending any pending AV value, while AnalyticsStop sends that value
	 * before stopping the tracker.
	 */
	public static void AnalyticsStart() {
		if (_supportsGa) {
			EasyTracker.getInstance(Front.self).activityStart(Front.self);
			CheckAVEvent();
		}
	}

	public static void AnalyticsStop() {
		if (_supportsGa) {
			CheckAVEvent();
			EasyTracker.getInstance(Front.self).activityStop(Front.self);
		}
	}

	public static void AnalyticsPause() {
		if (_supportsGa) {
			CheckAVEvent();
		}
	}

	/**
	 * The update check runs on every resume, even when analytics is off, and each call builds a
	 * new task because an AsyncTask executes only once.
	 */
	public static void AnalyticsResume() {
		if (_supportsGa) {
			CheckAVEvent();
		}
		// Check if there is an update, asynchronously.
		new CheckForUpdates().execute();
	}

	private static void AnalyticsTagEvent(String cat, String act) {
		if (_supportsGa) {
			CheckAVEvent();
			EasyTracker.getInstance(Front.self).send(
		            MapBuilder.createEvent(cat, act, null, null)
		                    .build());
		}
	}

	/**
	 * Uses the fixed category "Game", so AnalyticsNewGame sends category Game with action NewGame.
	 */
	private static void AnalyticsTagEvent(String act) {
		AnalyticsTagEvent("Game", act);
	}
	
	/**
	 * Pending value set by AnalyticsAV; -1 means nothing is waiting to be sent.
	 */
	private static int _av = -1;

	/**
	 * Sends the pending value as one event and then resets it to -1, so each value is reported at
	 * most once, at the next lifecycle or event call. With _av = 10 the action starts "AV10",
	 * followed directly by the AddValue11 result, then the AddValue13 result, the app_id text and
	 * the version code joined by underscores.
	 */
	private static void CheckAVEvent() {
		if (_supportsGa) {
			if (_av != -1) {
				String deviceid = Extras.AddValue9(Common.instance);
				// An empty or "null" device id is replaced by a fixed label before it is used as
				// the event label.
				if ("".equals(deviceid) || "null".equals(deviceid)) deviceid = "8675309";
				String l = Extras.AddValue11();
				String SourceTag = Extras.AddValue13() + "_" + Common.instance.getText(R.string.app_id).toString() + "_" + Integer.toString(getVersion());
				
				EasyTracker.getInstance(Front.self).send(
			            MapBuilder.createEvent("AV",    // Event category (required)
			            		"AV" + _av + l + SourceTag,  // Event action (required)
			            		deviceid,   // Event label
			                    null)            // Event value
			                    .build());

				_av = -1;
			}
		}
	}

	public static void AnalyticsFirstTime() {
		// With _CurrentMarket at 2 the action is "FirstTime2", under category Game.
		AnalyticsTagEvent("FirstTime" + _CurrentMarket);
	}

	public static void AnalyticsNewGame() {
		AnalyticsTagEvent("NewGame");
	}

	public static void AnalyticsGameWon() {
		AnalyticsTagEvent("GameWon");
	}

	public static void AnalyticsMyBanner(String type) {
		AnalyticsTagEvent("Banner", type);
	}

	public static void AnalyticsMyBannerCustom() {
		AnalyticsMyBanner("Custom");
	}

	public static void AnalyticsMyBannerGetPro() {
		AnalyticsMyBanner("GetPro");
	}

	public static void AnalyticsMyBannerDownload(String pkg) {
		AnalyticsTagEvent("Download", pkg);
	}

	public static void AnalyticsAssignScore(String variant) {
		// The category carries the variant, e.g. "AssignScore_" plus the variant name, and the
		// AddValue9 result becomes the action.
		AnalyticsTagEvent("AssignScore_" + variant,
				Extras.AddValue9(Common.instance));
	}
	
	public static void AnalyticsAV(int myAV) {
		// Only record the value while no autoplay solution is running.
		if (Deck.self.mAutoplaySolution == 0) {
			// A newer value overwrites one that CheckAVEvent has not yet sent.
			_av = myAV;
			Log.d("AV", myAV + Extras.AddValue11() + Extras.AddValue13() + "_" + Common.instance.getText(R.string.app_id).toString() + "_" + Integer.toString(getVersion()));
		}
	}

	/**
	 * Falls back to 0 when the package lookup fails, so the version part of an event then reads 0.
	 */
	private static int getVersion() {
		int v = 0;
		try {
			v = Common.instance.getPackageManager().getPackageInfo(
					Common.instance.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Do nothing.
		}
		return v;
	}

	/**
	 * Maps _CurrentMarket to a store-specific resource; _Google and any unlisted value keep the
	 * default resource. _CurrentMarket is assigned only at its declaration, so the result is fixed
	 * for a build.
	 */
	public static String MarketUpgrade() {
		int xurl = R.string.url_cur_default;
		switch (_CurrentMarket) {
		case _Amazon:
			xurl = R.string.url_cur_amazon;
			break;
		case _SlideME:
			xurl = R.string.url_cur_slideme;
			break;
		case _AndroidPit:
			xurl = R.string.url_cur_androidpit;
			break;
		case _Anzhi:
			xurl = R.string.url_cur_anzhi;
			break;			
		case _GetJar:
			xurl = R.string.url_cur_getjar;
			break;
		case _Samsung:
			xurl = R.string.url_cur_samsung;			
			break;
		case _Google:
		default:
			break;
		}
		return Common.instance.getText(xurl).toString();
	}
	
	/**
	 * Same lookup over the pro link resources; hasPro treats an empty resource text as no pro link
	 * for this store.
	 */
	public static String GetPro() {
		int xurl = R.string.url_pro_default;
		switch (_CurrentMarket) {
		case _Amazon:
			xurl = R.string.url_pro_amazon;
			break;
		case _SlideME:
			xurl = R.string.url_pro_slideme;
			break;
		case _AndroidPit:
			xurl = R.string.url_pro_androidpit;
			break;
		case _Anzhi:
			xurl = R.string.url_pro_anzhi;
			break;			
		case _GetJar:
			xurl = R.string.url_pro_getjar;
			break;
		case _Samsung:
			xurl = R.string.url_pro_samsung;
			break;
		case _Google:
		default:
			break;
		}
		return Common.instance.getText(xurl).toString();
	}
	
	public static boolean hasPro() {
		return !"".equals(GetPro());
	}
	
	/**
	 * Same lookup over the publisher page resources; hasPublisher treats an empty text as no
	 * publisher page.
	 */
	public static String GetPublisher() {
		int xurl = R.string.url_dev_default;
		switch (_CurrentMarket) {
		case _Amazon:
			xurl = R.string.url_dev_amazon;
			break;
		case _SlideME:
			xurl = R.string.url_dev_slideme;
			break;
		case _AndroidPit:
			xurl = R.string.url_dev_androidpit;
			break;
		case _Anzhi:
			xurl = R.string.url_dev_anzhi;
			break;			
		case _GetJar:
			xurl = R.string.url_dev_getjar;
			break;
		case _Samsung:
			xurl = R.string.url_dev_samsung;
			break;
		case _Google:
		default:
			break;
		}
		return Common.instance.getText(xurl).toString();
	}
	
	public static boolean hasPublisher() {
		return !"".equals(GetPublisher());
	}

	public static boolean isAmazon() {
		return _CurrentMarket == _Amazon;
	}
	
	public static boolean isSamSung() {
		return _CurrentMarket == _Samsung;
	}

	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * gives false.
	 */
	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) Common.instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			if (ni.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares dotted versions part by part; parts that are both numbers compare as numbers, others
	 * as strings, and a missing part counts as "0".
	 */
	static int compareVersions(String a, String b) {
		// Example: "2" against "2.0.1" compares 2 with 2, then "0" with "0", then "0" with "1",
		// returning a negative value. Mixed parts such as "a" and "10" use String.compareTo, so
		// letters sort after digits.
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = (i < pa.length) ? pa[i] : "0", y = (i < pb.length) ? pb[i] : "0";
			int c = (x.matches("\\d+") && y.matches("\\d+")) ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
			if (c != 0) return c;
		}
		return 0;
	}

	/**
	 * doInBackground reads the remote file off the UI thread, and onPostExecute then acts on the
	 * returned version on the UI thread.
	 */
	static class CheckForUpdates extends AsyncTask<Void, Void, String> {
		private CheckForUpdates() {
		}

		@Override
		protected String doInBackground(Void... unused) {
			String version = "";
			String[] info;
			BufferedReader br = null;
			try {
				// The file address comes from the "versionfile" entry of the "prefs" preferences
				// and defaults to the versionfile string resource.
				URL url = new URL(Common.instance.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("versionfile", Common.instance.getText(R.string.versionfile)
						.toString()));
				URLConnection con = url.openConnection();
				br = new BufferedReader(new InputStreamReader(
						con.getInputStream()), 8 * 1024);
				String s = "";

				while ((s = br.readLine()) != null) {
					// If the file doesn't exist, return early.
					if (s.length() > 0) {
						// A line starting with '<' ends the task at once with an empty version,
						// skipping later lines, the custom ad reset and the debug toast; the
						// finally block still closes the reader.
						if (s.charAt(0) == '<') {
							return "";
						}
					}
					// Only the text between the first and second '=' becomes the value, so a value
					// containing '=' is cut short. A line without '=' sets the version only while
					// none is known, and a matching key=value line read later still replaces it.
					info = s.split("=");
					if (info[0] != null) {
						if (info.length == 1) {
							if ("".equals(version)) version = info[0];
						}
					}
					if ((info[0] != null) && (info.length > 1)) {
						// Keys are trimmed and lower-cased with Locale.US so matching ignores case
						// and surrounding spaces; values are only trimmed.
						info[0] = info[0].trim().toLowerCase(Locale.US);
						info[1] = info[1].trim();
						if ((info[0].length() > 0) && (info[1].length() > 0)) {
							// Each store reads its own key; _Samsung has no case and, like
							// _Google, reads "version". A later matching line replaces an earlier
							// one.
							switch (_CurrentMarket) {
							case _Amazon:
								if (info[0].equals("amazonversion"))
									version = info[1];
								break;
							case _SlideME:
								if (info[0].equals("slidemeversion"))
									version = info[1];
								break;
							case _AndroidPit:
								if (info[0].equals("andpitversion"))
									version = info[1];
								break;
							case _Anzhi:
								if (info[0].equals("anzhiversion"))
									version = info[1];
								break;							
							case _GetJar:
								if (info[0].equals("getjarversion"))
									version = info[1];
								break;
							case _Google:
							default:
								if (info[0].equals("version"))
									version = info[1];
								break;
							}
							// What's-new keys are built from the version known when the line is
							// read, so they must come after the version line; with version 2.1 the
							// key "whatsnew2.1" matches. A language-specific text read after the
							// generic one replaces it.
							if (!"".equals(version)) {
								if (info[0].equals("whatsnew" + version))
									Common.instance.WhatsNew = info[1];
								if (info[0].equals("whatsnew_es" + version) && Common.isLanguage("es"))
									Common.instance.WhatsNew = info[1];								
								if (info[0].equals("whatsnew_fr" + version) && Common.isFrench())
									Common.instance.WhatsNew = info[1];									
								if (info[0].equals("whatsnew_it" + version) && Common.isLanguage("it"))
									Common.instance.WhatsNew = info[1];							
								if (info[0].equals("whatsnew_de" + version) && Common.isLanguage("de"))
									Common.instance.WhatsNew = info[1];		
								if (info[0].equals("whatsnew_ja" + version) && Common.isJapanese())
									Common.instance.WhatsNew = info[1];									
								if (info[0].equals("whatsnew_zh" + version) && Common.isChinese())
									Common.instance.WhatsNew = info[1];
							}
							// Not exactly the correct place, but this is where
							// interval is set
							if (info[0].equals("interval"))
								Front.self.AdTimerInterval = Integer
										.parseInt(info[1]);
							if (info[0].equals("mediation"))
								Front.self.UseMediation = !(info[1].equals("no")
										|| info[1].equals("false") || info[1]
											.equals("0"));
							// When the me value passes Extras.AddValue10, an AV value of 10 is
							// queued for the next CheckAVEvent and the useHeyzap flag in Common is
							// cleared.
							if (info[0].equals("me") && Extras.AddValue10(info[1])) {
								Internet.AnalyticsAV(10);
								Common.instance.useHeyzap = false;
							}
							
							// Integer.parseInt throws on a non-numeric value here or for interval;
							// the catch below then clears the version, so no update dialog
							// follows, while values set from earlier lines stay applied.
							if (info[0].equals("n1")) Extras._n1 = Integer.parseInt(info[1]);
							if (info[0].equals("n3")) Extras._n3 = Integer.parseInt(info[1]);
							if (info[0].equals("v1")) Extras._v1 = Integer.parseInt(info[1]);
							if (info[0].equals("v3")) Extras._v3 = Integer.parseInt(info[1]);
						}
					}
				}
			} catch (Exception e) {
				// Any failure while connecting, reading or parsing numbers leaves an empty
				// version.
				version = "";
			} finally {
				Common.closeQuietly(br);
			}

			// When the current custom ad URL equals the last one recorded in Common, both custom
			// ad fields are blanked before onPostExecute calls LoadCustomImage.
			if (Front.self.CustomAdURL.equals(Common.instance.lastCustomAdUrl)) {
				Front.self.CustomAdImage = "";
				Front.self.CustomAdURL = "";
			}

			// doInBackground runs off the UI thread, so the debug-only toast is posted to the
			// current activity's UI thread.
			if ("".equals(version)) {
				// No version info, most likely no internet.
				Common.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (Common.instance.debugMode)
							Common.instance.showLongCustomToast("No Internet.");
					}
				});
			}

			return (version);
		}

		@Override
		protected void onPostExecute(String version) {
			// Built from the returned version and the WhatsNew text set during the background
			// read.
			CharSequence PopupTitle = Common.instance
					.getText(R.string.version_Title1)
					+ version
					+ Common.instance.getText(R.string.version_Title2)
					+ "\n" + Common.instance.WhatsNew;

			// load custom ad/image pair info from version file
			Front.self.LoadCustomImage();

			// A pro build whose ProSwitchSet is unset and whose ProVersionValue is not "indeed"
			// shows the notice and finishes Front before any update check. Otherwise a pro build
			// with ProSwitchSet unset marks it and saves settings, so later runs skip both
			// branches.
			if (Common.isProVersion && !Common.instance.ProSwitchSet && !"indeed".equals(Common.instance.ProVersionValue)) {
				Common.instance.showLongCustomToast("This is a special build.\nPlease get the market version.");
				Common.instance.showLongCustomToast("This is a special build.\nPlease get the market version.");
				Common.instance.showLongCustomToast("This is a special build.\nPlease get the market version.");
				Front.self.finish();
				return;
			} else {
				if (Common.isProVersion && !Common.instance.ProSwitchSet) {
					Common.instance.ProSwitchSet = true;
					Common.instance.settingsDirty = true;
					Common.instance.saveSettings();
				}
			}

			// Offer the update once, when the remote version is newer than ours.
			try {
				// Versions compare part by part, numbers as numbers: "1.10" is newer than "1.9". An
				// empty version never triggers the dialog.
				if ((version != null) && !mUpdateDialogShown && compareVersions(version, Common.instance.version) > 0) {
					// Set before the dialog is shown, so an exception from showCustomDialog still
					// blocks another attempt; the Update choice carries MarketUpgrade()'s store
					// link, and any exception here is swallowed.
					mUpdateDialogShown = true;
					Common.instance.showCustomDialog(Common.instance
							.getText(R.string.version_New_Version_Avaliable).toString(),
							PopupTitle, 
							Common.instance
							.getText(R.string.version_Update)
							.toString(), Common.instance.getText(
									R.string.version_Later).toString(),
							MarketUpgrade(), "");
				}
			} catch (Exception e) {
				// do nothing.
			}
		}
	}

}
