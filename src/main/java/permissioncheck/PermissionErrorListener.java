/*
 * Logs Dexter permission request errors under the tag "Permission"; one shared instance serves
 * every request.
 */
package permissioncheck;

import android.util.Log;

import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;

/** Logs a Dexter request error (such as a request made while another is open). */
public class PermissionErrorListener implements PermissionRequestErrorListener {
    /**
     * The listener holds no state, so the m7 listeners all pass this one instance.
     */
    public static final PermissionErrorListener INSTANCE = new PermissionErrorListener();

    @Override
    public void onError(DexterError error) {
        Log.e("Permission", "Dexter error: " + error);
    }
}
