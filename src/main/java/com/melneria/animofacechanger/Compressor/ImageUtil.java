package com.melneria.animofacechanger.Compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class ImageUtil {

    /**
     * Decodes the picture at the Uri's path and scales it, keeping its aspect ratio, to the
     * largest size that fits within maxWidth by maxHeight. A large picture is decoded with a
     * sample size, so it takes no more memory than the result needs.
     */
    public static Bitmap getScaledBitmap(Context context, Uri imageUri, float maxWidth, float maxHeight, Bitmap.Config bitmapConfig) {
        String path = imageUri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        float scale = Math.min(maxWidth / options.outWidth, maxHeight / options.outHeight);
        int width = Math.round(options.outWidth * scale);
        int height = Math.round(options.outHeight * scale);

        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = bitmapConfig;
        Bitmap sampled = BitmapFactory.decodeFile(path, options);
        return Bitmap.createScaledBitmap(sampled, width, height, true);
    }
}
