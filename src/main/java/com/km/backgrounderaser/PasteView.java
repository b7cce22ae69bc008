package com.km.backgrounderaser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Shows a background fitted into the view with a cut-out on it; a drag moves the cut-out. */
public class PasteView extends View {

    private Bitmap background, cutOut;
    // Where the cut-out's top left corner stands, in background pixels.
    private float cutOutX, cutOutY;
    private float lastX, lastY;

    public PasteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the background with the cut-out in its middle. */
    public void setImages(Bitmap background, Bitmap cutOut) {
        this.background = background;
        this.cutOut = cutOut;
        cutOutX = (background.getWidth() - cutOut.getWidth()) / 2f;
        cutOutY = (background.getHeight() - cutOut.getHeight()) / 2f;
        invalidate();
    }

    /** The background at its own size with the cut-out drawn where it stands. */
    public Bitmap getComposedBitmap() {
        Bitmap composed = background.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(composed).drawBitmap(cutOut, Math.round(cutOutX), Math.round(cutOutY), null);
        return composed;
    }

    // The scale that fits the background into the view.
    private float scale() {
        return Math.min(getWidth() / (float) background.getWidth(), getHeight() / (float) background.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background == null)
            return;
        float scale = scale();
        canvas.save();
        canvas.translate((getWidth() - background.getWidth() * scale) / 2, (getHeight() - background.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(cutOut, cutOutX, cutOutY, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (background == null)
            return false;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            cutOutX += (event.getX() - lastX) / scale();
            cutOutY += (event.getY() - lastY) / scale();
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
