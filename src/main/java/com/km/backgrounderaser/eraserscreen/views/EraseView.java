/*
 * Shows a photo for background erasing and turns touches into edits of a working bitmap, pushing
 * each committed result onto a BitmapHistory for undo and redo. One transform state (translation,
 * scale, rotation plus a live pendingRotation) is shared by three modes: freehand strokes are
 * smoothed into a Path and, on release, mapped into bitmap space and baked in; zoom mode changes
 * only the transform; auto mode runs a native removal from the tapped pixel on a background task.
 * Drawing and baking end by painting the original bitmap with SRC_IN, so it shows only where
 * working pixels remain.
 */
package com.km.backgrounderaser.eraserscreen.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;
import com.km.backgrounderaser.R;
import com.km.backgrounderaser.eraserscreen.listeners.EraserListener;
import com.km.backgrounderaser.model.Stroke;
import com.km.backgrounderaser.utils.BitmapHistory;
import com.km.backgrounderaser.utils.PhotoLoader;
import com.km.backgrounderaser.utils.RotationGestureTracker;
import com.km.backgrounderaser.utils.ScaleGestureTracker;

import java.util.ArrayList;

/**
 * Implements both tracker listeners, so the pinch and twist gestures fed to the trackers in
 * onTouchEvent call back into this view.
 */
public class EraseView extends View implements RotationGestureTracker.OnRotationListener, ScaleGestureTracker.OnScaleListener {

    /**
     * -----------------------------------------------------------------------------------------
     * Variables / constants
     * ------------------------------------------------------------------------------------------
     */

    private int strokeType;


    /**
     * Threshold passed unchanged to the native magic-erase call in MagicEraseTask.
     */
    private float tolerance;
    /**
     * Cleared after its first onSizeReady call, so it fires at most once per assignment.
     */
    private EraserListener loadListener;
    /**
     * Called on the UI thread after every magic-erase task, hit or miss; it must be set before
     * auto mode is used, as it is called without a null check.
     */
    private OnAutoRemoverCompleteListener autoRemoverListener;

    private Context context;

    /**
     * Shared by preview and baking; its stroke width is overwritten before every path draw, and
     * its color and blend mode switch with setAdderMode.
     */
    private Paint erasePaint;
    /**
     * SRC_IN keeps a source pixel only where the destination already has alpha, so the original
     * bitmap drawn with it fills the unerased area and leaves erased pixels clear.
     */
    private Paint maskPaint;

    /**
     * Stroke in progress, in view coordinates; replaced with a fresh Path when a stroke is
     * committed.
     */
    private Path currentPath;
    /**
     * Strokes waiting to be baked; finishStroke adds one, bakes and clears the list straight away,
     * so it is empty between strokes.
     */
    private ArrayList<Stroke> strokes = new ArrayList<>();

    /**
     * Bitmap rectangle center-fitted into the view, computed in setImages and used as a clip in
     * onDraw.
     */
    private RectF imageBounds;
    /**
     * Current edited image; baking, undo, redo and both background tasks replace the reference
     * rather than drawing into it.
     */
    private Bitmap workingBitmap;
    /**
     * Unedited pixels used by the SRC_IN overlay; its size sets the size of every baked bitmap.
     */
    private Bitmap originalBitmap;

    /**
     * Also set by setZoom; when true, touches drive pan, pinch and rotate instead of strokes.
     */
    public boolean zoomMode;

    private float scale = 1;
    /**
     * Committed rotation in degrees; pendingRotation holds the live angle of a rotate gesture
     * until ACTION_UP folds it in.
     */
    private float rotation = 0;
    private float pendingRotation = 0;

    /**
     * Pan offset in view pixels, applied after scale and rotation when mapping a bitmap point to
     * the screen.
     */
    private float translateX = 0;
    private float translateY = 0;



    int pointerCount = 0;

    /**
     * Previous touch point for incremental panning.
     */
    private float lastTouchX = 0;
    private float lastTouchY = 0;
    public boolean autoMode;

    private float deltaXPan = 0;
    private float deltaYPan = 0;
    /**
     * Panning moves the image only while this is true; it is set on ACTION_DOWN and cleared on
     * ACTION_UP and by every scale or rotate callback.
     */
    private boolean touchActive;

    /**
     * Previous freehand touch point, used as the quadratic control point of the next segment.
     */
    private float lastX;
    private float lastY;
    /**
     * True while strokes paint opaque gray instead of clearing.
     */
    private boolean maskMode;
    private RotationGestureTracker rotationGesture;
    private ScaleGestureTracker scaleGesture;

    /**
     * Brush width in bitmap pixels; the on-screen preview draws it multiplied by scale so it
     * matches the zoomed image.
     */
    private int brushSize = 20;   // default brush size (can be modified)
    /**
     * setImages pushes the first snapshot and each committed edit pushes another.
     */
    private BitmapHistory history;

    /**
     * -----------------------------------------------------------------------------------------
     * Constructor
     * ------------------------------------------------------------------------------------------
     */

    public EraseView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        this.context = context;
        initTools(context);

        // Each constructor repeats this setup; the trackers take this view as their listener, so
        // their callbacks land in onRotationChanged and onScaleChanged.
        rotationGesture = new RotationGestureTracker(this);
        scaleGesture = new ScaleGestureTracker(this);
    }


    public EraseView(Context context, AttributeSet attrs) {

        super(context, attrs);

        this.context = context;
        initTools(context);

        rotationGesture = new RotationGestureTracker(this);
        scaleGesture = new ScaleGestureTracker(this);
    }

    public EraseView(Context context) {

        super(context);

        this.context = context;
        initTools(context);

        rotationGesture = new RotationGestureTracker(this);
        scaleGesture = new ScaleGestureTracker(this);
    }


    private void applyScale(float scale) {

        // Stopping the pan here keeps a finger from also dragging the image during a pinch, until
        // the next ACTION_DOWN.
        touchActive = false;
        this.scale = scale;
    }

    private void startStroke(float x, float y) {

        // reset keeps the same Path object; moveTo starts a new contour at the touch point without
        // drawing anything.
        currentPath.reset();
        currentPath.moveTo(x, y);

        lastX = x;
        lastY = y;
    }


    @SuppressLint("NewApi")
    private void initTools(Context context) {

        // Undo/redo
        history = new BitmapHistory();

        // Context
        this.context = context;

        // Paths
        currentPath = new Path();

        // Paint
        erasePaint = new Paint();
        erasePaint.setAntiAlias(true);
        erasePaint.setDither(true);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeWidth(brushSize);
        // CLEAR writes transparent pixels whatever the paint color, so a stroke erases instead of
        // painting.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setColor(Color.TRANSPARENT);

        // Software layer for the eraser
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // CLEAR and SRC_IN composite against the view's own pixels, which a software layer
            // holds in an offscreen buffer.
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Mask
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    private void drawMaskOverlay(Canvas canvas) {

        // Until setImages supplies the original, nothing is overlaid and the working bitmap stays
        // unmasked.
        if (originalBitmap != null) {

            canvas.drawBitmap(originalBitmap, 0, 0, maskPaint);
        }
    }

    /**
     * Mutates the path in place: offsets it, then rotates and scales it about (centerX, centerY).
     * A uniform scale and a rotation about the same point commute, so their order here does not
     * change the result; with negated values it undoes onDraw's transform.
     */
    private void transformPath(Path path, float rotationAngle, float translateX, float translateY, float scale, float centerX, float centerY) {

        // Translate
        path.offset(translateX, translateY, path);

        // Scale/rotate
        Matrix transformMatrix = new Matrix();
        transformMatrix.postRotate(rotationAngle, centerX, centerY);
        transformMatrix.postScale(scale, scale, centerX, centerY);

        path.transform(transformMatrix);
    }

    private void handleTouchPan(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {

                lastTouchX = event.getX();
                lastTouchY = event.getY();

                touchActive = true;
                break;

            } case MotionEvent.ACTION_UP: {

                lastTouchX = 0;
                lastTouchY = 0;
                deltaXPan = 0;
                deltaYPan = 0;

                touchActive = false;
                break;

            } case MotionEvent.ACTION_MOVE: {

                if (touchActive) {

                    // Calculate deltas
                    deltaXPan = event.getX() - lastTouchX;
                    deltaYPan = event.getY() - lastTouchY;

                    // Apply (per panned distance travelled)
                    translateX += deltaXPan;
                    // Example: down at (100, 100), move to (130, 90): the translation grows by
                    // (30, -10) and (130, 90) becomes the reference, so each move adds only its
                    // own step.
                    translateY += deltaYPan;

                    // Current x/y becomes last x/y (will be applied next move)
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();

                    invalidate();
                }

                break;
            }
        }
    }

    /**
     * Inverts onDraw's canvas transform for one point by removing the pan, dividing out the scale
     * about the center, then undoing the rotation. Example with scale 2, pan (10, 0), center (100,
     * 100) and no rotation: screen (150, 100) becomes (140, 100), then 100 + 40 / 2 = 120, giving
     * bitmap point (120, 100); onDraw maps that back to 150.
     */
    private float[] screenToBitmap(float screenX, float screenY, float rotationAngle, float translateX, float translateY, float scale, float centerX, float centerY) {

        Matrix transformMatrix = new Matrix();
        transformMatrix.postTranslate(-translateX, -translateY);
        transformMatrix.postScale(1 / scale, 1 / scale, centerX, centerY);
        transformMatrix.postRotate(-rotationAngle, centerX, centerY);

        float[] invPoint = {screenX, screenY};
        transformMatrix.mapPoints(invPoint);
        return invPoint;
    }


    private void continueStroke(float x, float y) {


        // The previous touch point is the control point and the midpoint to the new point is the
        // end. Example: last (0, 0), new (10, 20) curves to (5, 10); the other half is drawn by
        // the next move or by finishStroke.
        currentPath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);

        lastX = x;
        lastY = y;
    }

    private void finishStroke() {

        // quadTo only ever reaches midpoints, so this closes the gap to the final touch point.
        currentPath.lineTo(lastX, lastY);

        // Width is stored in screen pixels; getErasedBitmap divides by scale again, so brush 20 at
        // scale 2 is stored as 40 and baked as 20 bitmap pixels.
        strokes.add(new Stroke(currentPath, (int) (brushSize * scale), strokeType));
        // With a new object here, the next startStroke resets that one and not the Path handed to
        // Stroke.
        currentPath = new Path();

        // Baking builds a new bitmap from the old working bitmap plus the strokes.
        workingBitmap = getErasedBitmap();
        history.add(workingBitmap);

        // These strokes are already in the bitmap; left in the list they would be applied again on
        // the next bake and drawn again by onDraw.
        strokes.clear();
        invalidate();
    }

    private void fitBitmapToView() {

        // Only scales up: if the bitmap already reaches the view's width or height, the current
        // scale is kept.
        if ((workingBitmap.getWidth() >= getWidth()) || (workingBitmap.getHeight() >= getHeight())) return;

        float containerWidth  = getWidth();
        float containerHeight = getHeight();

        float workingBitmapWidth  = workingBitmap.getWidth();
        float workingBitmapHeight = workingBitmap.getHeight();

        float ratioHorizontal = containerWidth/workingBitmapWidth;
        float ratioVertical   = containerHeight/workingBitmapHeight;

        // Checks whether filling the width keeps the height inside the view; if not, the height
        // limits. Example: view 1000x800, bitmap 500x200: ratios 2 and 4, and 200 * 2 = 400 fits
        // in 800, so scale becomes 2.
        if (workingBitmapHeight * ratioHorizontal <= containerHeight) {

            scale = ratioHorizontal;

        } else {

            scale = ratioVertical;
        }

        // onScaleChanged copies the tracker's scale over this one, so the tracker is given the
        // same value here.
        scaleGesture.setScale(scale);
    }

    /**
     * -----------------------------------------------------------------------------------------
     * Public API
     * ------------------------------------------------------------------------------------------
     */

    /** Undo **/
    public void undo() {

        // Does nothing when the history reports no earlier state; redo below behaves the same way.
        if (history.canUndo()) {

            // History (move backwards)
            workingBitmap = history.undo();
            invalidate();
        }
    }

    /** Set brush size **/
    public void setBrushSize(int size) {

        this.brushSize = size;
    }

    /** Set erased/original bitmaps **/
    public void setImages(Bitmap bitmap, Bitmap originalBitmap) {

        // Measure
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Uses the view's current size, so the view must already be laid out; onSizeReady reports
        // when it is.
        RectF dst = new RectF(0, 0, this.getWidth(), this.getHeight());

        // Bounds
        Matrix matrix = new Matrix();
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

        imageBounds = new RectF(src);
        // Example: a 400x200 bitmap in an 800x800 view scales by 2 to 800x400 and is centered,
        // giving bounds (0, 200, 800, 600).
        matrix.mapRect(imageBounds);

        // Scale to view
        workingBitmap = bitmap;
        // Both bitmaps get the same target size, so equally sized inputs stay aligned for the
        // SRC_IN overlay.
        workingBitmap = PhotoLoader.scaleToFit(workingBitmap, getWidth(), getHeight());
        this.originalBitmap = originalBitmap;
        this.originalBitmap = PhotoLoader.scaleToFit(this.originalBitmap, getWidth(), getHeight());

        fitBitmapToView();

        // Set initial history state
        history.add(workingBitmap);

        // Draw
        invalidate();
    }

    /** Rotation **/
    @Override
    public void onRotationChanged(RotationGestureTracker detector) {

        if (isZoomMode()) {

            touchActive = false;
            // The live angle goes into pendingRotation; onDraw previews rotation plus
            // pendingRotation until onTouchEvent's ACTION_UP adds it to rotation.
            pendingRotation = detector.getAngle();
            invalidate();
        }
    }

    /** Scale **/
    @Override
    public void onScaleChanged(ScaleGestureTracker detector) {

        if (isZoomMode()) {

            // The tracker's scale replaces this view's scale outright instead of multiplying it.
            applyScale(detector.getScale());
            invalidate();
        }
    }

    /** Mask mode **/
    public void setAdderMode(boolean maskMode) {

        this.maskMode = maskMode;

        if (this.maskMode) {

            // Draw mask
            erasePaint.setXfermode(null);
            // Mask mode paints opaque gray with normal blending; when baked, the SRC_IN overlay
            // turns those gray pixels into the original's, which restores erased areas.
            erasePaint.setColor(Color.parseColor("#e5e5e5"));

        } else {

            // Draw transparency
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            erasePaint.setColor(Color.TRANSPARENT);
            erasePaint.setMaskFilter(null);
        }
    }

    /** Redo **/
    public void redo() {

        if (history.canRedo()) {

            // History (move forwards)
            workingBitmap = history.redo();
            invalidate();
        }
    }

    public void cleanUp(int cleanupLevel) {

        // Cleanup
        CleanupTask cleanupTask = new CleanupTask(cleanupLevel);
        // The new bitmap and its history entry arrive later, in the task's onPostExecute.
        cleanupTask.execute();
    }

    /** Release **/
    public void release() {

        // History
        history.release(context);

        // Working bitmap
        if (workingBitmap != null) {

            workingBitmap.recycle();
            workingBitmap = null;
        }

        // Original bitmap
        if (originalBitmap != null) {

            originalBitmap.recycle();
            originalBitmap = null;
        }
    }


    /**
     * -----------------------------------------------------------------------------------------
     * Accessors / setters
     * ------------------------------------------------------------------------------------------
     */

    public boolean isZoomMode() {

        return zoomMode;
    }


    public boolean isAutoMode() {

        return autoMode;
    }

    public void setAutoMode(boolean autoErase) {

        // Activate
        this.autoMode = autoErase;
    }

    /**
     * Needs setImages to have run, because the output takes the original bitmap's size.
     */
    public Bitmap getErasedBitmap() {

        // Create mutable
        Bitmap eraseBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // Create canvas to draw on
        Canvas canvas = new Canvas(eraseBitmap);

        // Draw bitmap
        canvas.drawBitmap(workingBitmap, 0, 0, null);

        // Freehand strokes
        for (Stroke stroke : strokes) {

            // transformPath moves the stroke from view coordinates into bitmap coordinates in
            // place, using the inverse of onDraw's transform; 360 - rotation is the same angle as
            // -rotation.
            Path currentPath = stroke.getPath();
            // The stored width is in screen pixels, so dividing by scale gives bitmap pixels.
            erasePaint.setStrokeWidth(stroke.getStrokeWidth() * (1 / scale));

            transformPath(currentPath, 360 - rotation, -translateX, -translateY, 1 / scale, getWidth() / 2, getHeight() / 2);
            canvas.drawPath(currentPath, erasePaint);
        }

        // Current stroke
        erasePaint.setStrokeWidth(brushSize * (1 / scale));
        // The current path is mapped in place too; when called from finishStroke it is already a
        // fresh, empty Path.
        transformPath(currentPath, 360 - rotation, -translateX, -translateY, 1 / scale, getWidth() / 2, getHeight() / 2);
        canvas.drawPath(currentPath, erasePaint);
        erasePaint.setStrokeWidth(brushSize);

        // Mask overlay
        drawMaskOverlay(canvas);

        // Return as bitmap
        return eraseBitmap;
    }

    public Bitmap getOriginalBitmap() {

        return originalBitmap;
    }

    /**
     * -----------------------------------------------------------------------------------------
     * Listeners
     * ------------------------------------------------------------------------------------------
     */

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {

        // Free the working bitmap
        if (workingBitmap != null) {

            // The field is not nulled here; onDraw's isRecycled check is what stops it being drawn
            // afterwards.
            workingBitmap.recycle();
        }

        System.gc();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Freehand mode draws strokes in plain view coordinates under the finger, while zoom mode
        // draws them inside the image transform.
        if (!zoomMode) {

            if (workingBitmap != null && !workingBitmap.isRecycled()) {

                // ------------------------------------
                // Working bitmap
                // ------------------------------------

                // Scale/rotate
                canvas.save();

                // Scale
                canvas.translate(translateX, translateY);
                // The three canvas calls compose so that a bitmap point is rotated, then scaled
                // about the view center, then panned; screenToBitmap and getErasedBitmap undo
                // these steps.
                canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
                canvas.rotate(rotation + pendingRotation, canvas.getWidth() / 2, canvas.getHeight() / 2);

                // Mask to layout bounds
                if (imageBounds != null) {

                    // The clip comes after the transform, so imageBounds is taken in bitmap
                    // coordinates here but in view coordinates in the stroke pass below.
                    canvas.clipRect(imageBounds);
                }

                // Draw bitmap
                canvas.drawBitmap(workingBitmap, 0, 0, null);
                // Popping this save lets the stroke pass start untransformed.
                canvas.restore();


                // ---------------------------------------------
                // Strokes (without pan and zoom transformations)
                // ---------------------------------------------

                // Mask to image bounds
                canvas.save();

                if (imageBounds != null) {

                    canvas.clipRect(imageBounds);
                }

                // No scale/translate for strokes
                canvas.translate(0, 0);
                canvas.scale(1f, 1f, canvas.getWidth() / 2, canvas.getHeight() / 2);
                canvas.rotate(0, canvas.getWidth() / 2, canvas.getHeight() / 2);

                // Draw strokes excluding transformations
                for (Stroke stroke : strokes) {

                    Path currentPath = stroke.getPath();
                    // Stored widths are already in screen pixels.
                    erasePaint.setStrokeWidth(stroke.getStrokeWidth());

                    canvas.drawPath(currentPath, erasePaint);
                }

                // Current stroke
                erasePaint.setStrokeWidth(brushSize * scale);
                // On the software layer CLEAR cuts through the bitmap just drawn, previewing the
                // erase before it is baked.
                canvas.drawPath(currentPath, erasePaint);


                // ------------------------------------
                // Original bitmap
                // ------------------------------------

                if (originalBitmap != null) {

                    // Scale/rotate
                    canvas.save();

                    // Scale
                    canvas.translate(translateX, translateY);
                    canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
                    canvas.rotate(rotation + pendingRotation, canvas.getWidth() / 2, canvas.getHeight() / 2);

                    // Draw bitmap
                    canvas.drawBitmap(originalBitmap, 0, 0, maskPaint);
                    // Pops the overlay's transform; the following restore closes the stroke pass's
                    // save.
                    canvas.restore();
                }

                // Restore
                canvas.restore();
            }

        } else {

            if (workingBitmap != null && !workingBitmap.isRecycled()) {

                // ------------------------------------
                // Working bitmap
                // ------------------------------------

                // Scale/rotate
                canvas.save();

                // Scale/translate
                canvas.translate(translateX, translateY);
                canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
                canvas.rotate(rotation + pendingRotation, canvas.getWidth() / 2, canvas.getHeight() / 2);

                // Mask to layout bounds
                if (imageBounds != null) {

                    canvas.clipRect(imageBounds);
                }

                // Draw bitmap
                canvas.drawBitmap(workingBitmap, 0, 0, null);

                // Strokes
                for (Stroke stroke : strokes) {

                    Path currentPath = stroke.getPath();
                    erasePaint.setStrokeWidth(stroke.getStrokeWidth());

                    canvas.drawPath(currentPath, erasePaint);
                }

                // Current stroke
                erasePaint.setStrokeWidth(brushSize * scale);
                canvas.drawPath(currentPath, erasePaint);

                // Drawn before restore, so the overlay shares the working bitmap's transform.
                drawMaskOverlay(canvas);

                // Restore
                canvas.restore();
            }

        }

        /** Super **/
        super.onDraw(canvas);

    }


    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {

        /** Notify the load listener once the view has a size **/
        if (width > 0 && height > 0) {

            if (loadListener != null) {

                loadListener.onSizeReady();
                // Nulled so later size changes do not notify again.
                loadListener = null;
            }
        }

        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Count pointers to call appropriate handlers
        pointerCount = event.getPointerCount();

        // Auto mode is checked before zoom mode, so it wins if both flags are set.
        if (isAutoMode()) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // Magic erase
                MagicEraseTask magicEraseTask = new MagicEraseTask();
                // Only ACTION_DOWN starts a task, so a drag makes a single request; coordinates
                // are truncated to ints.
                magicEraseTask.execute((int) event.getX(), (int) event.getY());
            }

        } else {

            // Toggle for zoom/PAN
            if (!isZoomMode()) {

                // Freehand strokes
                float x = event.getX();
                float y = event.getY();

                switch (event.getAction()) {


                    case MotionEvent.ACTION_DOWN: {


                        startStroke(x, y);
                        invalidate();
                        break;

                    } case MotionEvent.ACTION_UP: {


                        // Every ACTION_UP bakes and adds a history entry; a tap without moves
                        // leaves a zero-length line that the round cap draws as a dot.
                        finishStroke();
                        break;

                    } case MotionEvent.ACTION_MOVE: {


                        continueStroke(x, y);
                        invalidate();
                        break;
                    }

                }

            } else {

                // Pan and zoom
                rotationGesture.onTouchEvent(event);
                scaleGesture.onTouchEvent(event);


                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {

                        // A new gesture discards any uncommitted angle.
                        pendingRotation = 0;

                        // Pan with one finger
                        if (pointerCount <= 1) {

                            handleTouchPan(event);
                        }

                        break;

                    } case MotionEvent.ACTION_UP: {

                        lastTouchX = 0;
                        lastTouchY = 0;

                        // Commits the gesture's angle so rotation accumulates; for example 30 then
                        // 15 degrees leaves rotation at 45.
                        rotation += pendingRotation;
                        pendingRotation = 0;

                        break;

                    } case MotionEvent.ACTION_MOVE: {

                        pointerCount = event.getPointerCount();

                        // Pan with one finger
                        if (pointerCount <= 1) {

                            // Moves with two or more fingers are left to the trackers.
                            handleTouchPan(event);
                        }

                        break;
                    }
                }
            }
        }

        // Returning true consumes the event, so the view keeps receiving the rest of the gesture
        // after ACTION_DOWN.
        return true;
    }

    public void setLoadListener(EraserListener loadListener) {

        this.loadListener = loadListener;
    }

    public void setOnAutoRemoverCompleteListener(OnAutoRemoverCompleteListener autoRemoverListener) {

        this.autoRemoverListener = autoRemoverListener;
    }

    public void setTolerance(float tolerance) {

        this.tolerance = tolerance;
    }

    /**
     * Only flips the flag; the transform is kept, so switching back shows the same framing.
     */
    public void setZoom(boolean zoom) {

        this.zoomMode = zoom;
    }


    /**
     * -----------------------------------------------------------------------------------------
     * Background remover
     * ------------------------------------------------------------------------------------------
     */

    private class MagicEraseTask extends AsyncTask<Integer, String, Bitmap> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
         * the UI thread.
         */
        private boolean erased = false;
        private ProgressDialog progressDialog;

        @Override
        protected Bitmap doInBackground(Integer... position) {

            // Convert the touch position to bitmap coordinates
            float[] point = screenToBitmap(position[0], position[1], rotation + pendingRotation, translateX, translateY, scale, getWidth() / 2, getHeight() / 2);
            // Uses rotation plus pendingRotation, matching what onDraw currently shows; truncation
            // maps 120.7 to pixel 120.
            int x = (int) point[0];
            int y = (int) point[1];

            // Taps outside the bitmap skip the native call and leave the working bitmap unchanged.
            if ((x >= 0 && y >= 0) && (x < workingBitmap.getWidth() && y < workingBitmap.getHeight())) {

                erased = true;

                int intBitmap[] = new int[workingBitmap.getWidth() * workingBitmap.getHeight()];
                // One packed ARGB int per pixel, row by row, with the row stride equal to the
                // width.
                workingBitmap.getPixels(intBitmap, 0, workingBitmap.getWidth(), 0, 0, workingBitmap.getWidth(), workingBitmap.getHeight());
                // The native call works on the whole pixel array from the seed pixel with the
                // stored tolerance; its returned array becomes the new working bitmap.
                intBitmap = AutoBgRemoverNdkClass.removerFromNdk(intBitmap, x, y, workingBitmap.getWidth(), workingBitmap.getHeight(), tolerance);
                workingBitmap = Bitmap.createBitmap(intBitmap, workingBitmap.getWidth(), workingBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } else {

                // Touch outside the bitmap
                erased = false;
            }

            // The result travels through the workingBitmap field, so the return value is always
            // null.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap nullVal) {

            invalidate();
            // Called for both outcomes, before the history update and the dialog dismissal.
            autoRemoverListener.onComplete();

            // Only a successful erase records a history state; a miss shows a toast instead.
            if (erased) {

                // Set erase bitmap history state
                history.add(workingBitmap);
            } else {

                // Show error
                Toast.makeText(context, R.string.please_touch_bitmap, Toast.LENGTH_SHORT).show();
            }

            progressDialog.dismiss();
            super.onPostExecute(nullVal);
        }

        @Override
        protected void onPreExecute() {

            // Dialog
            progressDialog = new ProgressDialog(context);
            // The back key cannot close the dialog while the background work runs.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getContext().getString(R.string.applying_magic_erase_tool));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // Super
            super.onPreExecute();
        }
    }

    /**
     * Lets the host react when a magic-erase task ends.
     */
    public interface OnAutoRemoverCompleteListener {
        public void onComplete();
    }



    /**
     * -----------------------------------------------------------------------------------------
     * Background cleanup
     * ------------------------------------------------------------------------------------------
     */

    private class CleanupTask extends AsyncTask<Void, String, Void> {

        /**
         * Set to true unconditionally, so onPostExecute always records a history state.
         */
        private boolean cleaned;
        private ProgressDialog progressDialog;
        private int cleanupLevel;

        public CleanupTask(int cleanupLevel) {

            this.cleanupLevel = cleanupLevel;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Cleaned
            cleaned = true;

            // Cleanup
            int intBitmap[] = new int[workingBitmap.getWidth() * workingBitmap.getHeight()];
            // The seed below uses integer division; a 501x300 bitmap gives (250, 150).
            workingBitmap.getPixels(intBitmap, 0, workingBitmap.getWidth(), 0, 0, workingBitmap.getWidth(), workingBitmap.getHeight());
            // Keeps the island at the bitmap's center.
            intBitmap = AutoBgRemoverNdkClass.removerFromNdkCleanUp(intBitmap, workingBitmap.getWidth()/2, workingBitmap.getHeight()/2, workingBitmap.getWidth(), workingBitmap.getHeight(), cleanupLevel);
            workingBitmap = Bitmap.createBitmap(intBitmap, workingBitmap.getWidth(), workingBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            invalidate();

            if (cleaned) {

                // Set erase bitmap history state
                history.add(workingBitmap);
            }

            progressDialog.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            // Dialog
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Applying Cleanup tool...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // Super
            super.onPreExecute();
        }
    }
}
