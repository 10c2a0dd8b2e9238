/*
 * Multiplies dp by the display density and rounds to the nearest pixel: for example, 10 dp at
 * density 2.75 is 27.5, which gives 28.
 */
package util;

import android.content.Context;

/**
 * dp to pixel conversion with the screen density of the given context.
 */
public class DimensionUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
