/*
 * Bitmap helpers: a cheap blur that shrinks a bitmap to a sixteenth of each side and scales it
 * back up with filtering, and a resize that fits the longer side to a given size.
 */
package com.belbemex.gomorerunner.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageManager {

    private static final int BLUR_SCALE = 16;

    public static Bitmap BlurBitmap(Bitmap bitmap, Context context) {
        // Math.max(1, …) keeps a side shorter than 16 px from becoming 0, which createScaledBitmap
        // rejects. For example, 1080×720 shrinks to 67×45 and is scaled back to 1080×720.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / BLUR_SCALE),
                Math.max(1, bitmap.getHeight() / BLUR_SCALE), true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    public static Bitmap ResizedBitmap(Bitmap bitmap, int maxSize) {
        // The scale can be above 1, so small bitmaps are enlarged. For example, 4000×3000 with
        // maxSize 1000 gives a scale of 0.25 and a size of 1000×750.
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
