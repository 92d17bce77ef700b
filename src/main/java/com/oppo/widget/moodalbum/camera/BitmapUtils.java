package com.oppo.widget.moodalbum.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    private BitmapUtils() {
    }

    // Scales the bitmap to fill w x h and crops the middle.
    public static Bitmap resizeAndCropCenter(Bitmap bitmap, int w, int h, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.max((float) w / width, (float) h / height);
        Bitmap target = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.translate((w - width * scale) / 2f, (h - height * scale) / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        if (recycle) {
            bitmap.recycle();
        }
        return target;
    }

    // Takes the photo (size[0] x size[1]) out of a framed picture: it sits at equal left and
    // top margins, half of the picture's width less the photo's width.
    public static Bitmap cropBitmap(Bitmap bitmap, int[] size, boolean recycle) {
        int margin = (bitmap.getWidth() - size[0]) / 2;
        Bitmap target = Bitmap.createBitmap(bitmap, margin, margin, size[0], size[1]);
        if (recycle && target != bitmap) {
            bitmap.recycle();
        }
        return target;
    }

    // scale[0] applies to the width, scale[1] to the height.
    public static Bitmap resizeBitmapWithScale(Bitmap bitmap, float[] scale, boolean recycle) {
        int width = Math.round(bitmap.getWidth() * scale[0]);
        int height = Math.round(bitmap.getHeight() * scale[1]);
        Bitmap target = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (recycle && target != bitmap) {
            bitmap.recycle();
        }
        return target;
    }
}
