/*
 * Shows toasts. The one-argument form always uses the static MApp.instance context and the short
 * duration. The other form takes the caller's context, and its flag picks long or short.
 */
package toast;

import android.content.Context;
import android.widget.Toast;

import com.weltario.camera.MApp;

/** Shows short or long toasts, from the application context when none is given. */
public class ToastUtil {
    public static void show(String message) {
        Toast.makeText(MApp.instance, message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String message, boolean longDuration) {
        Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
