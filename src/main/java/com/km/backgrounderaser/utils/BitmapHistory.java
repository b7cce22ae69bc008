package com.km.backgrounderaser.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/** The edit states of a bitmap in order, with the position of the current one. */
public class BitmapHistory {

    private final ArrayList<Bitmap> states = new ArrayList<>();
    private int current = -1;

    /** Drops the states after the current one and makes the bitmap the new current state. */
    public void add(Bitmap bitmap) {
        while (states.size() > current + 1)
            states.remove(states.size() - 1);
        states.add(bitmap);
        current++;
    }

    public boolean canUndo() {
        return current > 0;
    }

    public Bitmap undo() {
        return states.get(--current);
    }

    public boolean canRedo() {
        return current < states.size() - 1;
    }

    public Bitmap redo() {
        return states.get(++current);
    }

    /** Recycles and forgets every state. */
    public void release(Context context) {
        for (Bitmap state : states)
            state.recycle();
        states.clear();
        current = -1;
    }
}
