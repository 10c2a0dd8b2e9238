/*
 * Gives the activity's window a white status bar and sets the light-status-bar flag so the icons
 * draw dark on it.
 */
package statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

/** A white status bar with dark icons, as the plain screens use. */
public class WindowHelper {
    public static void setupStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.WHITE);
        // setSystemUiVisibility replaces the whole flag set, so any other system UI flags the
        // window had are cleared here.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
