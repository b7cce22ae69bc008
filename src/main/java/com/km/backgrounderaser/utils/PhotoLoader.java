package com.km.backgrounderaser.utils;

import android.graphics.Bitmap;

// SKELETON: the eraser helper writes this class.
public class PhotoLoader {
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) { return bitmap; }
}
