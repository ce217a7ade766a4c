package org.belrito.iris.attachments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.belrito.android.logging.Logger;

import org.belrito.iris.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Scales images down for sending and for previews. */
public class ImageScaler {
    private static final String TAG = "ImageScaler";

    /**
     * Writes the bitmap, its longer side cut to 1920 px, into the cache folder under the file name
     * (PNG for a .png name, JPEG otherwise). Returns the file's URI, or null when it can't be written.
     */
    public static Uri scaleImage(Bitmap bitmap, String fileName) {
        File dir = new File(AppUtils.getAppContext().getCacheDir(), "scaled");
        dir.mkdirs();
        File file = new File(dir, fileName != null ? fileName : "image.jpg");
        boolean png = file.getName().toLowerCase().endsWith(".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            scale(bitmap, 1920).compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 85, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            Logger.error(TAG, "Scaling failed for " + fileName, e);
            return null;
        }
    }

    /** The bitmap with its longer side cut to maxSide, or the bitmap itself when it is smaller. */
    public static Bitmap scale(Bitmap bitmap, int maxSide) {
        float factor = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (factor >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }

    /** Decodes the image at the URI with its longer side at most maxSide; null if it is no image. */
    public static Bitmap decode(Context context, Uri uri, int maxSide) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                return bitmap == null ? null : scale(bitmap, maxSide);
            }
        } catch (IOException | SecurityException e) {
            Logger.error(TAG, "Decoding failed for " + uri, e);
            return null;
        }
    }
}
