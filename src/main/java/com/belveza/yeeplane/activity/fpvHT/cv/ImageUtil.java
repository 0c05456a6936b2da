package com.belveza.yeeplane.activity.fpvHT.cv;

import android.graphics.Bitmap;

/**
 * Image helpers for photos and video frames.
 */
public class ImageUtil {
    /**
     * Crops the centre of src to the shape of width x height, then scales it to that size.
     */
    public static Bitmap cropResize(Bitmap src, int width, int height) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int cropWidth = srcWidth;
        int cropHeight = srcHeight;
        if ((long) srcWidth * height > (long) srcHeight * width) {
            cropWidth = (int) ((long) srcHeight * width / height);
        } else {
            cropHeight = (int) ((long) srcWidth * height / width);
        }
        Bitmap cropped = Bitmap.createBitmap(src, (srcWidth - cropWidth) / 2, (srcHeight - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }
}
