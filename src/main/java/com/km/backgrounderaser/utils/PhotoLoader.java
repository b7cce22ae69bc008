package com.km.backgrounderaser.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class PhotoLoader {

    /**
     * Returns a new bitmap of exactly width x height holding the photo scaled to fit inside it
     * with its aspect ratio kept, centred on transparent margins.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int fitWidth = Math.round(bitmap.getWidth() * ratio), fitHeight = Math.round(bitmap.getHeight() * ratio);
        int left = (width - fitWidth) / 2, top = (height - fitHeight) / 2;
        Bitmap fitted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(fitted).drawBitmap(bitmap, null, new Rect(left, top, left + fitWidth, top + fitHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        return fitted;
    }
}
