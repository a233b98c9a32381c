package notification;

import android.app.Notification;

/**
 * Creates notification styles.
 */
public abstract class NotificationStyles {

    /**
     * Creates a Decorated Media notification style.
     */
    public static Notification.DecoratedMediaCustomViewStyle createDecoratedMediaStyle() {
        // Returns a new style instance on every call, never a shared one.
        return new Notification.DecoratedMediaCustomViewStyle();
    }
}
