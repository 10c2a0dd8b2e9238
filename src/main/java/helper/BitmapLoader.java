/*
 * Loads a photo in two decoding passes. The first pass reads only the dimensions and picks a
 * power-of-two sample size. The second pass decodes at that size, then scales down exactly so the
 * long side fits maxSide. applyOrientation is a separate step, called with the same path or URI;
 * it reads the EXIF orientation and returns a turned or flipped copy. Each pass opens a new
 * stream, because a stream cannot be read twice.
 */
package helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a photo from a path, file:// or content:// string within a size bound, and turns it
 * upright by its EXIF orientation.
 */
public final class BitmapLoader {
    private BitmapLoader() {
    }

    private static InputStream open(Context context, String pathOrUri) throws IOException {
        if (pathOrUri.startsWith("content://")) {
            return context.getContentResolver().openInputStream(Uri.parse(pathOrUri));
        }
        if (pathOrUri.startsWith("file://")) {
            return new FileInputStream(Uri.parse(pathOrUri).getPath());
        }
        return new FileInputStream(pathOrUri);
    }

    /** Returns null when the source cannot be decoded. The long side ends at most maxSide. */
    public static Bitmap decodeBitmap(Context context, String pathOrUri, int maxSide) throws IOException {
        if (pathOrUri == null || pathOrUri.isEmpty()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, decodeStream fills only outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        InputStream in = open(context, pathOrUri);
        if (in == null) {
            return null;
        }
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // A source the decoder cannot read leaves the size at zero or below, so null is returned
        // without a second pass.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longest = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // The sample size doubles while the halved side still reaches maxSide. For example, 4000
        // with maxSide 1080: 4000/2=2000 is at least 1080, so sample becomes 2; 4000/4=1000 is
        // below 1080, so the loop stops. If maxSide is 0 or less, sample stays 1.
        while (maxSide > 0 && longest / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        // Fresh options, so the bounds-only flag from the first pass does not carry over.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        in = open(context, pathOrUri);
        if (in == null) {
            return null;
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            return null;
        }
        longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Sampling only reaches powers of two, so a final exact scale is applied. Continuing the
        // example: 2000 scales by 0.54 to 1080. Math.max keeps each side at least 1.
        if (maxSide > 0 && longest > maxSide) {
            float scale = (float) maxSide / longest;
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            // createScaledBitmap may return the same object. The source is recycled only when a
            // new bitmap came back.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /** Returns the input when no turn is needed or on error; else a new bitmap (the input is recycled). */
    public static Bitmap applyOrientation(Context context, Bitmap bitmap, String pathOrUri) {
        // A null bitmap or null path is passed back unchanged.
        if (bitmap == null || pathOrUri == null) {
            return bitmap;
        }
        int orientation;
        try {
            InputStream in = open(context, pathOrUri);
            if (in == null) {
                return bitmap;
            }
            try {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            // Normal, undefined or unknown orientations need no turn, so the input is returned
            // without a copy.
            default:
                return bitmap;
        }
        try {
            // Passing true filters the pixels, which matters only for transforms other than
            // quarter turns and flips.
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (turned != bitmap) {
                bitmap.recycle();
            }
            return turned;
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }
}
