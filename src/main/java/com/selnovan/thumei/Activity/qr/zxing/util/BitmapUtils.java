/*
 * Shrinks a bitmap by JPEG-compressing it at the given quality and decoding the bytes back with a
 * power-of-two sample size. compressAndSample copies the bitmap's own size into the Options bounds
 * and passes them to calculateSampleSize. It then decodes the compressed bytes with that sample
 * size.
 */
package com.selnovan.thumei.Activity.qr.zxing.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * @param bitmap     原图
     * @param quality    0--100 设置图像压缩质量
     */
    public static Bitmap compressAndSample(Bitmap bitmap, int quality, int reqWidth, int reqHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The bounds come from the live bitmap rather than from a bounds-only decode, because
        // calculateSampleSize reads only outWidth and outHeight.
        opts.outWidth = bitmap.getWidth();
        opts.outHeight = bitmap.getHeight();

        // 1. 采样
        opts.inSampleSize = calculateSampleSize(opts, reqWidth, reqHeight);
        opts.inJustDecodeBounds = false;

        // 2. 压缩
        // 将质量改变的图片压缩为byte数组输入流
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        byte[] bitmapBytes = outputStream.toByteArray();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bitmapBytes);

        // 3. 解码
        return BitmapFactory.decodeStream(inputStream, null, opts);
    }

    /**
     * 计算SampleSize
     */
    public static int calculateSampleSize(BitmapFactory.Options opts, int reqWidth,
                                          int reqHeight) {

        int outHeight = opts.outHeight;
        int outWidth = opts.outWidth;
        int sampleSize = 1;

        // When the image already fits the request in both dimensions, it is decoded at full size.
        if (outHeight <= reqHeight && outWidth <= reqWidth) {
            return sampleSize;
        } else {
            int halfHeight = outHeight / 2;
            int halfWidth = outWidth / 2;
            // Doubling continues while both half-dimensions still exceed the request. Example:
            // 4000x3000 with a 1000x1000 request gives halves 2000x1500; size 1 becomes 2, then
            // 1000 is not > 1000, so 2 is returned and a 2000x1500 image is decoded.
            while (halfHeight / sampleSize > reqHeight
                    && halfWidth / sampleSize > reqWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }


}
