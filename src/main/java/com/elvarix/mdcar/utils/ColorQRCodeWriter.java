/*
 * Encodes text with zxing's QR encoder at low error correction with UTF-8, then paints the module
 * matrix into a pixel array by hand instead of using a BitMatrix writer. Each dark module becomes
 * a scale by scale square whose colour moduleColor picks from its position. The filled array is
 * then copied into an ARGB bitmap.
 */
package com.elvarix.mdcar.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.HashMap;
import java.util.Map;

/**
 * QR codes with their own colours: one for the data modules, one for the outer ring of the three
 * corner "eyes" and one for the eye centres, on white.
 */
public class ColorQRCodeWriter {

    // The quiet zone zxing puts around a code, in modules.
    private static final int QUIET_ZONE = 4;

    /**
     * With deleteWhite the bitmap is just the code, without the white border; otherwise the code is
     * centred in a width x height bitmap (larger if the code needs it). Returns null if the text
     * cannot be encoded.
     */
    public static Bitmap encodeBitmap(String contents, int width, int height, Integer codeColor,
                                      Integer eyeOuterColor, Integer eyeInnerColor, boolean deleteWhite) {
        ByteMatrix matrix;
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level L gives the smallest matrix for the text, so each module can be drawn larger
            // in the same space.
            QRCode code = Encoder.encode(contents, ErrorCorrectionLevel.L, hints);
            matrix = code.getMatrix();
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        int n = matrix.getWidth();
        int quiet = deleteWhite ? 0 : QUIET_ZONE;
        int full = n + quiet * 2;
        // Whole-pixel scale, floored at 1. A 25-module code plus quiet zone is 33 wide, so a 300
        // px request gives scale 9: the code is 225 px, centred with 37 px each side. A request
        // smaller than full gives scale 1, and the bitmap grows to fit.
        int scale = Math.max(1, Math.min(width, height) / full);
        int codeSize = n * scale;
        // With the border dropped, the bitmap is exactly codeSize square, whatever width and
        // height were asked for.
        int outWidth = deleteWhite ? codeSize : Math.max(width, full * scale);
        int outHeight = deleteWhite ? codeSize : Math.max(height, full * scale);
        int left = (outWidth - codeSize) / 2;
        int top = (outHeight - codeSize) / 2;

        int[] pixels = new int[outWidth * outHeight];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.WHITE;
        }
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                // Only dark modules are painted; light ones keep the white fill.
                if (matrix.get(x, y) != 1) {
                    continue;
                }
                // The colours are Integer and are unboxed when returned as int, so none of them
                // may be null.
                int color = moduleColor(x, y, n, codeColor, eyeOuterColor, eyeInnerColor);
                for (int dy = 0; dy < scale; dy++) {
                    // Offset in the flat array of the first pixel of this module's dy-th pixel
                    // row.
                    int row = (top + y * scale + dy) * outWidth + left + x * scale;
                    for (int dx = 0; dx < scale; dx++) {
                        pixels[row + dx] = color;
                    }
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, outWidth, 0, 0, outWidth, outHeight);
        return bitmap;
    }

    /**
     * The eyes are the 7x7 squares in the top-left, top-right and bottom-left corners; their 3x3
     * centres get the inner colour.
     */
    private static int moduleColor(int x, int y, int n, Integer codeColor, Integer eyeOuterColor, Integer eyeInnerColor) {
        // ex and ey are positions inside the nearest corner eye; for n = 25, x = 20 gives ex = 2.
        int ex = x < 7 ? x : x - (n - 7);
        int ey = y < 7 ? y : y - (n - 7);
        // The bottom-right corner has no eye, so it is excluded.
        boolean inEye = (x < 7 || x >= n - 7) && (y < 7 || y >= n - 7) && !(x >= n - 7 && y >= n - 7);
        if (!inEye) {
            return codeColor;
        }
        // The centre spans offsets 2 to 4. The light ring at offsets 1 and 5 never reaches this
        // method, so the outer colour lands only on offsets 0 and 6.
        if (ex >= 2 && ex <= 4 && ey >= 2 && ey <= 4) {
            return eyeInnerColor;
        }
        return eyeOuterColor;
    }
}
