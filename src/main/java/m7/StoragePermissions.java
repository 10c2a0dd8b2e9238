/*
 * Gives the collage and photo edit requests their storage list by API level, building a new array
 * on each call.
 */
package m7;

import android.Manifest;
import android.os.Build;

/** The storage set the home screen asks for: read only from API 30, read and write below. */
final class StoragePermissions {
    static String[] get() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
