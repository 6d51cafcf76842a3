/*
 * Decodes an image file and shrinks a bitmap by an integer factor, passing null through so a
 * failed decode needs no separate check.
 */
package com.brinedor.weather.widget.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * @return the decoded file, or null when it does not decode
     */
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * @return a copy with width and height divided by factor, or null for a null bitmap
     */
    public static Bitmap scale(Bitmap bitmap, int factor) {
        if (bitmap == null) {
            return null;
        }
        // Integer division: factor 2 turns 200x100 into 100x50; a factor of 0 throws
        // ArithmeticException, and a result of 0 width or height makes createScaledBitmap throw.
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / factor, bitmap.getHeight() / factor, true);
    }
}
