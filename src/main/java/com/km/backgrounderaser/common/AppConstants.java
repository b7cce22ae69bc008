package com.km.backgrounderaser.common;

import android.os.Environment;

import java.io.File;

public class AppConstants {

    /** The folder the eraser saves its cut-outs into, and that Paste Photo reads them from. */
    public static final String ERASED_IMAGES_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "ErasedImages";
    /** The folder Paste Photo saves its composed pictures into. */
    public static final String PASTED_IMAGES_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "PastedImages";
    public static final String NAME_SEPARATOR = ".";
    public static final String FILE_EXTENSION = "png";
}
