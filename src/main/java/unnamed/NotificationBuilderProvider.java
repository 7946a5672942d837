/*
 * Single-method interface through which callers obtain a Notification.Builder.
 */
package unnamed;

import android.app.Notification;

public interface NotificationBuilderProvider {
	Notification.Builder createBuilder();
}
