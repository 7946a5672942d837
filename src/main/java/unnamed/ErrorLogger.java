package unnamed;

import android.util.Log;

import com.aldebex.sol3dtab.Common;

/**
 * Writes the app's log lines and caught errors to android.util.Log. Debug and info lines only
 * while Common.loggingEnabled is on. Never throws.
 */
public final class ErrorLogger {
	private static final String TAG = "sol3dtab";

	private ErrorLogger() {
	}

	public static void info(final CharSequence message) {
		if (Common.loggingEnabled) {
			Log.i(TAG, String.valueOf(message));
		}
	}

	public static void log(final String message) {
		info(message);
	}

	public static void log(final String where, final String message) {
		info(where + ": " + message);
	}

	public static void logException(final Throwable t) {
		logError("", t);
	}

	public static void logError(final String where, final Throwable t) {
		Log.e(TAG, where, t);
	}

	public static void logError(final String where, final String message, final Throwable t) {
		Log.e(TAG, where + ": " + message, t);
	}
}
