/*
 * Round-trips text through the app's QR builders and zxing's reader, checking that each bitmap
 * encodes exactly the given text.
 */
package com.project.purse.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {

    /** The text of the QR code the bitmap shows, read as the scanner reads it (every candidate finder-pattern triple). */
    public static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Pixels are copied as ARGB ints with row stride w, the layout RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // decodeMultiple throws when no code is found, so an unreadable bitmap fails the test;
        // only the first result's text is used.
        return new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels))))[0].getText();
    }

    @Test
    public void qrCodeReadsBackItsText() throws Exception {
        Bitmap bitmap = QRCode.createQRCode("https://pay.example/c?id=收款42", 300);
        assertEquals(300, bitmap.getWidth());
        assertEquals("https://pay.example/c?id=收款42", decode(bitmap));
    }

    @Test
    public void qrCodeWithLogoReadsBackAtASmallSize() throws Exception {
        Bitmap logo = Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        // A solid 108-pixel logo over a 200-pixel code must still leave enough of the code to
        // decode.
        Bitmap bitmap = QRCode.createQRCodeWithLogo("https://pay.example/c?id=收款42", 200, logo);
        assertEquals(200, bitmap.getWidth());
        assertEquals("https://pay.example/c?id=收款42", decode(bitmap));
    }
}
