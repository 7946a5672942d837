package unnamed;

import com.aldebex.sol3dtab.Common;
import com.aldebex.sol3dtab.utils.Internet;

/**
 * Haptic feedback on the current screen, and the record of the pro store page being opened.
 */
public final class Haptics {
	private Haptics() {
	}

	public static void markProPlayStoreOpened() {
		Internet.AnalyticsMyBannerGetPro();
	}

	/**
	 * feedback is a HapticFeedbackConstants value.
	 */
	public static void perform(final int feedback) {
		try {
			Common.currentActivity.getWindow().getDecorView().performHapticFeedback(feedback);
		} catch (final Exception e) {
			ErrorLogger.logException(e);
		}
	}
}
