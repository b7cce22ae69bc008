package com.km.cropperlibrary;

import android.graphics.Bitmap;

/** Hands the cropped photo from the cropper to the screen that opens after it. */
public class CropperState {
    public static Bitmap croppedBitmap;
}
