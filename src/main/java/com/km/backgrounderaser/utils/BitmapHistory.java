package com.km.backgrounderaser.utils;

import android.content.Context;
import android.graphics.Bitmap;

// SKELETON: the eraser helper writes this class.
public class BitmapHistory {
    public void add(Bitmap bitmap) { }
    public boolean canUndo() { return false; }
    public Bitmap undo() { return null; }
    public boolean canRedo() { return false; }
    public Bitmap redo() { return null; }
    public void release(Context context) { }
}
