package com.km.cropperlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a photo fitted into the view with a crop frame on it. A touch near an edge or corner of
 * the frame drags that edge or corner, any other touch inside the frame moves it; the frame
 * keeps any width and height and stays on the photo.
 */
public class CropView extends View {

    /** How near to an edge, in dp, a touch grabs that edge. */
    private static final int EDGE_REACH_DP = 24;

    private final Paint framePaint = new Paint();
    private final Matrix matrix = new Matrix();
    // The frame in photo pixels, and the same frame on screen.
    private final RectF frame = new RectF(), shownFrame = new RectF();
    private Bitmap photo;
    private float scale, lastX, lastY;
    private boolean dragLeft, dragTop, dragRight, dragBottom, dragFrame;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Shows the photo with the frame around all of it. */
    public void setPhoto(Bitmap photo) {
        this.photo = photo;
        frame.set(0, 0, photo.getWidth(), photo.getHeight());
        invalidate();
    }

    /** The part of the photo inside the frame, in photo pixels. */
    public Bitmap getCroppedBitmap() {
        Rect crop = new Rect();
        frame.round(crop);
        return Bitmap.createBitmap(photo, crop.left, crop.top, crop.width(), crop.height());
    }

    // Scales the photo to fit the view and centres it.
    private void fit() {
        scale = Math.min(getWidth() / (float) photo.getWidth(), getHeight() / (float) photo.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - photo.getWidth() * scale) / 2, (getHeight() - photo.getHeight() * scale) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (photo == null)
            return;
        fit();
        canvas.drawBitmap(photo, matrix, null);
        matrix.mapRect(shownFrame, frame);
        // Darkens all but the frame.
        canvas.save();
        canvas.clipRect(shownFrame, Region.Op.DIFFERENCE);
        canvas.drawColor(0x99000000);
        canvas.restore();
        canvas.drawRect(shownFrame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (photo == null)
            return false;
        fit();
        // The touch and the reach of an edge, in photo pixels.
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(point);
        float x = point[0], y = point[1];
        float reach = EDGE_REACH_DP * getResources().getDisplayMetrics().density / scale;
        float min = Math.max(1, reach);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF grab = new RectF(frame);
                grab.inset(-reach, -reach);
                boolean near = grab.contains(x, y);
                dragLeft = near && Math.abs(x - frame.left) < reach;
                dragRight = near && !dragLeft && Math.abs(x - frame.right) < reach;
                dragTop = near && Math.abs(y - frame.top) < reach;
                dragBottom = near && !dragTop && Math.abs(y - frame.bottom) < reach;
                dragFrame = !(dragLeft || dragRight || dragTop || dragBottom) && frame.contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragFrame)
                    frame.offset(clamp(x - lastX, -frame.left, photo.getWidth() - frame.right),
                            clamp(y - lastY, -frame.top, photo.getHeight() - frame.bottom));
                if (dragLeft)
                    frame.left = clamp(x, 0, frame.right - min);
                if (dragRight)
                    frame.right = clamp(x, frame.left + min, photo.getWidth());
                if (dragTop)
                    frame.top = clamp(y, 0, frame.bottom - min);
                if (dragBottom)
                    frame.bottom = clamp(y, frame.top + min, photo.getHeight());
                invalidate();
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
