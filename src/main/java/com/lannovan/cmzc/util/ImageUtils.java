/*
 * Decoding first reads only the image bounds and then decodes with a power-of-two sample size, so
 * neither side ends up above 1024 pixels before the JPEG is encoded.
 */
package com.lannovan.cmzc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 上传图片用：按尺寸缩小读取，压缩为 JPEG 后转 Base64
 */
public class ImageUtils {

    private static final int MAX_SIZE = 1024;

    public static String bitmapToBase64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // NO_WRAP leaves the Base64 text without line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap decodeScaledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until both sides fit: 3000x2000 is still over the limit at 1 and
        // at 2 (1500), and fits at 4 (750x500); an unreadable file reports -1 sizes, which exits
        // the loop at 1, and decodeFile then returns null.
        while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
