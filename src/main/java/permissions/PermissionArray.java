/*
 * Holds a fixed read and write storage pair, the same on every API level.
 */
package permissions;

import android.Manifest;

/**
 * Runtime permissions the photo tools ask for before opening the picker.
 */
public final class PermissionArray {
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionArray() {
    }
}
