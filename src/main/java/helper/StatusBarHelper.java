/*
 * Lets an activity's content run under the status bar, then pushes a top bar down by that bar's
 * height so it stays visible. On API 21 and above the bar is made transparent and the layout
 * extends beneath it; below that the translucent status flag is set. The height comes from the
 * system dimension with a 24 dp fallback and is added to the top bar's existing top padding.
 */
package helper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Draws the screen under a transparent status bar and pads the top bar by the bar's height.
 */
public final class StatusBarHelper {
    private StatusBarHelper() {
    }

    public static void fitStatusBar(Activity activity, View topBar) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // These flags let content draw under the bar while keeping the layout insets stable.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // With no top bar, only the window is changed.
        if (topBar == null) {
            return;
        }
        int height = 0;
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            height = activity.getResources().getDimensionPixelSize(resId);
        }
        if (height <= 0) {
            // At density 3 the 24 dp fallback comes to 72 px.
            height = (int) (24 * activity.getResources().getDisplayMetrics().density);
        }
        // Adds to the current top padding, so each call pushes the bar down again.
        topBar.setPadding(topBar.getPaddingLeft(), topBar.getPaddingTop() + height, topBar.getPaddingRight(), topBar.getPaddingBottom());
    }
}
