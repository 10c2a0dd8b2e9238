/*
 * Writes JPEGs at quality 95. On API 29 and above a MediaStore row is inserted first and the JPEG
 * is streamed into it; the returned path is then read back through UriPathResolver. Older versions
 * write the file directly and hand it to the media scanner. Every exception is logged and turns
 * into null.
 */
package imaging;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import resolver.UriPathResolver;

/**
 * Saves a bitmap as JPEG into Pictures/<dirName>: through MediaStore on API 29+, as a plain
 * file (and a media scan) before. Returns the file, or null when saving failed.
 */
public final class ImageSaver {
    private ImageSaver() {
    }

    public static File saveToGallery(Context context, Bitmap bitmap, String fileName, String dirName) {
        if (context == null || bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // The extension is always appended, so a name that already ends in .jpg gets a second one.
        String name = fileName + ".jpg";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + dirName);
                // Inserting the row first yields the Uri to stream into; a null Uri means the
                // provider refused the row.
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return null;
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                        // Removes the row inserted above, so a failed save leaves no empty gallery
                        // entry.
                        resolver.delete(uri, null, null);
                        return null;
                    }
                }
                // The path is looked up only for the return value; when the provider gives none,
                // the expected location under Pictures is built from dirName and name instead.
                String path = UriPathResolver.getPath(context, uri);
                return TextUtils.isEmpty(path)
                        ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirName + File.separator + name)
                        : new File(path);
            }
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirName);
            // mkdirs also creates Pictures when it is missing, and a failure to create the folder
            // returns null.
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File file = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    return null;
                }
            }
            // The scan runs asynchronously with no callback, so the file is returned before the
            // gallery may list it.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
