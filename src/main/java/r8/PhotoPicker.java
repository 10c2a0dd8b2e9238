/*
 * Keeps a context and a chosen photo path; selectedPhotos is null until set.
 */
package r8;

import android.content.Context;

/** Holds the home screen's pick: the path of the photo chosen in the picker. */
public class PhotoPicker {
    public final Context context;
    public String selectedPhotos;

    public PhotoPicker(Context context) {
        this.context = context;
    }
}
