package permissions;

/**
 * Runtime permissions the photo tools ask for before opening the picker.
 */
public final class PermissionArray {
    public static final String[] STORAGE_PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private PermissionArray() {
    }
}
