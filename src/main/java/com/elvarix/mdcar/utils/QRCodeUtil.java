/*
 * Encodes text or raw bytes into a QR code with ZXing and turns the resulting BitMatrix into an
 * Android Bitmap. Both generators build a charset hint, encode, then share one matrix-to-bitmap
 * conversion. An encoding failure is printed and returns null, so callers must check the result.
 */
package com.elvarix.mdcar.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

public class QRCodeUtil {

    /**
     * Fills a row-major pixel array, black for set modules and white for unset ones. For w = 200,
     * the pixel at x = 3, y = 2 lands at index 2 * 200 + 3 = 403.
     */
    private static Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] rawData = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int color = Color.WHITE;
                if (matrix.get(x, y)) {
                    color = Color.BLACK;
                }
                rawData[y * w + x] = color;
            }
        }
        // RGB_565 has no alpha channel and uses two bytes per pixel, which is enough for pure
        // black and white.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * The bitmap takes its size from the matrix that ZXing returns, not directly from width and
     * height.
     */
    public static Bitmap generateQRCode(String content,int width,int height) {
        Bitmap ret;
        try {
            Hashtable<EncodeHintType, String> hint = new Hashtable<EncodeHintType, String>();
            // Non-ASCII text is encoded as UTF-8 bytes in the code.
            hint.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter qrcodew = new QRCodeWriter();
            BitMatrix bitmatrix = qrcodew.encode(content,
                    BarcodeFormat.QR_CODE, width,height,hint);
            ret = bitMatrix2Bitmap(bitmatrix);
        } catch (WriterException e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    public static Bitmap generateQRCode(byte[] contentByte,int width,int height){
        Bitmap ret;
        try {
            Hashtable<EncodeHintType, String> hint = new Hashtable<EncodeHintType, String>();
            // ISO-8859-1 maps each char back to one byte, so the code holds the bytes as given.
            hint.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
            QRCodeWriter qrcodew = new QRCodeWriter();
            // Each byte 0 to 255 becomes one char, which the ISO-8859-1 hint then turns back into
            // the same byte.
            BitMatrix bitmatrix = qrcodew.encode(new String(contentByte, StandardCharsets.ISO_8859_1),
                    BarcodeFormat.QR_CODE, width,height,hint);
            ret = bitMatrix2Bitmap(bitmatrix);
        } catch (WriterException e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }
}
