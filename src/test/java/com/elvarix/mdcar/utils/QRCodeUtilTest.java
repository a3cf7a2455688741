package com.elvarix.mdcar.utils;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QRCodeUtilTest {

    @Test
    public void bytesScanBackAsGiven() throws Exception {
        byte[] content = {0x00, (byte) 0xC8, 0x10, 'k', (byte) 0xFF};
        Bitmap qr = QRCodeUtil.generateQRCode(content, 300, 300);
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap scan = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        List<?> segments = (List<?>) new QRCodeReader().decode(scan).getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS);
        assertArrayEquals(content, (byte[]) segments.get(0));
    }
}
