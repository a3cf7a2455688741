/*
 * Static helpers that convert between dp and pixels using the screen density of the given context,
 * and that rotate a bitmap into a new one.
 */
package com.elvarix.mdcar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class DensityUtils {

    /**
     * dp to px, rounded: 10 dp on a density-3 screen gives 30 px.
     */
    public static int dpTopx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value for positive input: 10.3 dp
        // at density 1.5 is 15.45, plus 0.5, cast to 15.
        return (int) (dp * density + 0.5f);
    }

    /**
     * px to dp: 300 px on a density-3 screen gives 100.
     */
    public static float pxTodp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return px / density;
    }

    /**
     * Returns a copy of the bitmap turned clockwise by the given degrees.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The rotated bounds set the new size, so a 100×50 bitmap turned 90 degrees comes back
        // 50×100.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
