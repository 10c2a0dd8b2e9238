/*
 * Debounces clicks app-wide through one static timestamp, so a tap on any view counts against taps
 * on every other. Only accepted clicks move the timestamp.
 */
package click;

import android.content.Context;
import android.os.SystemClock;

/** Drops a click that comes within CLICK_INTERVAL of the previous one. */
public class ClickGuard {
    public static final long CLICK_INTERVAL = 500;
    private static long lastClickTime = -1;

    public static boolean isFastClick(Context context) {
        long now = SystemClock.elapsedRealtime();
        // A previous click "later" than now (the clock was reset) is not a repeat.
        boolean fast = lastClickTime >= 0 && now >= lastClickTime && now - lastClickTime < CLICK_INTERVAL;
        // A rejected click does not restart the window: clicks at 0, 300 and 600 ms accept the
        // first and the third.
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }
}
