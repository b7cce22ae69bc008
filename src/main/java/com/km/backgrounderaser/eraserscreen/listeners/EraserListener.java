/*
 * Callback EraseView fires once its first nonzero size is known.
 */
package com.km.backgrounderaser.eraserscreen.listeners;

public interface EraserListener {
    public void onSizeReady();
}
