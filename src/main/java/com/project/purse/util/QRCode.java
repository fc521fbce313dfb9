package com.project.purse.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * Static helpers that render a QR code into a square ARGB bitmap, with or without a logo pasted
 * over the centre.
 */
public class QRCode {
    /**
     * Half the side, in pixels, of the square logo area. createQRCodeWithLogo sets it on every
     * call to a tenth of widthPix, at most 78, so the initial 50 is not read by the shown code.
     */
    private static int IMAGE_HALFWIDTH = 50;//宽度值，影响中间图片大小

    /**
     * 生成二维码Bitmap
     *           content   内容
     * @return  二维码Bitmap，失败时返回null
     */
    public static Bitmap createQRCode(String content) {
        // Defaults to a 500 x 500 pixel image.
        return createQRCode(content, 500);
    }

    /**
     * 生成二维码Bitmap
     *           content   内容
     *           widthPix  图片宽度
     * @return  二维码Bitmap，失败时返回null
     */
    public static Bitmap createQRCode(String content, int widthPix) {
        try {
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // UTF-8 hint so non-ASCII content, such as Chinese text, is encoded as UTF-8 bytes.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            // ZXing scales the code, including its quiet zone, to at least widthPix on each side.
            // Only WriterException is caught; any other exception from encode reaches the caller.
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, widthPix, widthPix, hst);

            int[] pixels = new int[widthPix * widthPix];
            for (int i = 0; i < widthPix; i++) {
                for (int j = 0; j < widthPix; j++) {
                    // BitMatrix.get takes (x, y), so j is the column and i the row of the
                    // row-major pixel array.
                    if (matrix.get(j, i)) {
                        pixels[i * widthPix + j] = 0xff000000;   // 黑色
                    } else {
                        pixels[i * widthPix + j] = 0xffffffff;   // 白色
                    }
                }
            }

            Bitmap qrBitmap = Bitmap.createBitmap(widthPix, widthPix, Bitmap.Config.ARGB_8888);
            qrBitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, widthPix);
            return qrBitmap;

        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Reached when encoding fails with WriterException.
        return null;
    }

    /**
     * 生成二维码Bitmap带图片
     *           content   内容
     * @return  二维码Bitmap，失败时返回null
     */
    public static Bitmap createQRCodeWithLogo(String content, Bitmap bitmap) {
        return createQRCodeWithLogo(content, 500, bitmap);
    }

    /**
     * 生成二维码Bitmap带图片
     *           content   内容
     *           widthPix  图片宽度
     *           bitmap    图片
     * @return  二维码Bitmap，失败时返回null
     */
    public static Bitmap createQRCodeWithLogo(String content, int widthPix, Bitmap bitmap) {
        try {
            IMAGE_HALFWIDTH=Math.min(78, widthPix / 10);//宽度值，影响中间图片大小
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H lets the code survive about 30% damaged codewords, so modules covered by the
            // logo can still be read.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, widthPix, widthPix, hst);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int halfW = width / 2;
            int halfH = height / 2;
            Matrix m = new Matrix();
            // Scales the logo to 2 * IMAGE_HALFWIDTH pixels per side (156 from widthPix 780 up, where
            // a 312 x 312 logo gets sx = 0.5). A non-square logo is stretched to a square.
            float sx = (float) 2 * IMAGE_HALFWIDTH / bitmap.getWidth();
            float sy = (float) 2 * IMAGE_HALFWIDTH / bitmap.getHeight();
            m.setScale(sx, sy);//设置缩放信息
            //将logo图片按martix设置的信息缩放
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
            int[] pixels = new int[widthPix * widthPix];
            for (int i = 0; i < widthPix; i++) {
                for (int j = 0; j < widthPix; j++) {
                    // The bounds are strict. With widthPix 1000, halfW is 500, so j runs 423..577,
                    // and the logo offsets j - halfW + IMAGE_HALFWIDTH run 1..155.
                    if (j > halfW - IMAGE_HALFWIDTH && j < halfW + IMAGE_HALFWIDTH
                            && i > halfH - IMAGE_HALFWIDTH && i < halfH + IMAGE_HALFWIDTH) {
                        pixels[i * widthPix + j] = bitmap.getPixel(j - halfW + IMAGE_HALFWIDTH, i - halfH + IMAGE_HALFWIDTH);
                    } else {
                    	 // Outside the logo square, the code modules are drawn as usual.
                    	 if (matrix.get(j, i)) {
                             pixels[i * widthPix + j] = 0xff000000;   // 黑色
                         } else {
                             pixels[i * widthPix + j] = 0xffffffff;   // 白色
                         }
                    }
                }
            }

            Bitmap qrBitmap = Bitmap.createBitmap(widthPix, widthPix, Bitmap.Config.ARGB_8888);
            qrBitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, widthPix);
            return qrBitmap;

        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }

}
