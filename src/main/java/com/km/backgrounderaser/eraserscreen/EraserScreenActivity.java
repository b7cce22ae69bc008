/*
 * Runs the background-eraser screen. Once the EraseView reports its size, the screen takes the
 * bitmap left in the shared CropperState, makes two mutable copies (original and mask) and hands
 * them to the view. The floating buttons switch the view between auto (tolerance-based), adder,
 * eraser and zoom modes, and two seek bars feed brush size and tolerance into it. Saving builds a
 * timestamped path and runs SaveTask: on a worker thread it crops to the content bounds and writes
 * a PNG, then on the main thread it reports the result and closes the screen. onDestroy recycles
 * the copies and releases the view.
 */
package com.km.backgrounderaser.eraserscreen;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.backgrounderaser.R;
import com.km.backgrounderaser.common.AppConstants;
import com.km.backgrounderaser.utils.ActivityTracker;
import com.km.backgrounderaser.utils.StreamUtils;
import com.km.backgrounderaser.eraserscreen.listeners.EraserListener;
import com.km.backgrounderaser.eraserscreen.views.EraseView;
import com.km.cropperlibrary.CropperState;
import com.km.gallerylibrary.dialogs.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EraserScreenActivity extends AppCompatActivity implements EraserListener, EraseView.OnAutoRemoverCompleteListener {

    private EraseView eraseView;
    private SeekBar brushSizeBar, toleranceBar;
    private FloatingActionButton autoFab, adderFab, eraseFab, zoomFab, brushFab;
    private Toolbar toolbar;
    private LinearLayout brushSizeLayout, seekbarLayout;
    private Bitmap originalBitmap, maskBitmap;
    private LoadingDialog progressDialog;
    private View cleanupTool, eraserToolLayout;
    private String savedPath;
    /**
     * Set once the auto remover has finished, so that returning to auto mode shows the cleanup
     * tool again.
     */
    private boolean cleanupVisible;

    /**
     * Scans every pixel column by column, one getPixel call per pixel. x and y start at the
     * bitmap's width and height so that any content pixel lowers them, while width and height
     * first hold the largest content column and row.
     */
    private Bitmap cropToContent(Bitmap bmp) {
        int x = bmp.getWidth(), y = bmp.getHeight(), width = 0, height = 0;

        for (int column = 0; column < bmp.getWidth(); column++) {
            for (int row = 0; row < bmp.getHeight(); row++) {
                // A pixel counts as content when its ARGB int is non-zero, so any non-zero alpha
                // or colour channel keeps it.
                if (bmp.getPixel(column, row) != 0) {
                    if (y > row)
                        y = row;

                    if (height < row)
                        height = row;

                    if (x > column)
                        x = column;

                    if (width < column)
                        width = column;
                }
            }
        }
        // Turns the largest column into its distance from x. For example, content in columns 10 to
        // 40 gives x = 10 and width = 30, and the crop takes width + 1 columns to keep column 40.
        width = width - x;
        height = height - y;
        // Without content, width becomes negative (for example 0 - 200), and content one pixel
        // wide or high gives 0. Both cases return the bitmap uncropped.
        if (width > 0 && height > 0) {
            bmp = Bitmap.createBitmap(bmp, x, y, width + 1, height + 1);
            return bmp;
        } else {
            return bmp;
        }
    }

    /**
     * Writes the bitmap as PNG so transparency is kept. PNG is lossless, so the quality value 100
     * has no effect. A write error is printed, and false tells the caller that nothing was saved.
     */
    private boolean saveBitmap(Bitmap bitmapToSave, String path) {
        Uri selectedImageUri = Uri.fromFile(new File(path));
        boolean saved = false;
        if (selectedImageUri != null) {
            FileOutputStream outputStream = null;

            try {
                // FileOutputStream creates or truncates the file. A missing directory raises
                // FileNotFoundException, which is an IOException, so it is caught and saved stays
                // false.
                outputStream = new FileOutputStream(path);
                if (outputStream != null)
                    saved = bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } catch (IOException ioE) {
                ioE.printStackTrace();
            } finally {
                // Runs on both the success and the exception path, so the stream is closed either
                // way.
                StreamUtils.closeQuietly(outputStream);
            }
        }
        return saved;
    }

    /**
     * The lint suppression covers executeOnExecutor, which is only reached behind the version
     * check.
     */
    @SuppressLint("NewApi")
    private void runSaveTask(SaveTask saveTask) {
        // From Honeycomb on, plain execute() runs AsyncTasks one at a time. The thread pool lets
        // the save start even while another task is running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            saveTask.execute();
    }

    /**
     * Takes the view's erased bitmap at call time. The LoadingDialog is stored so that SaveTask
     * can dismiss it when it finishes.
     */
    private void saveErasedImage() {
        progressDialog = new LoadingDialog(this);
        File file = new File(AppConstants.ERASED_IMAGES_DIR);
        // The result is ignored. If the directory cannot be made, the write fails later and the
        // user sees the failure toast.
        file.mkdirs();
        long currentTimeMillis = System.currentTimeMillis();
        // The name comes from the current time in milliseconds, so two saves within the same
        // millisecond share a path.
        savedPath = AppConstants.ERASED_IMAGES_DIR + File.separator + currentTimeMillis + AppConstants.NAME_SEPARATOR + AppConstants.FILE_EXTENSION;
        runSaveTask(new SaveTask(eraseView.getErasedBitmap(), savedPath));
    }

    /**
     * Called back by EraseView through the load listener set in onCreate. The shared cropped
     * bitmap is consumed once: it is copied, then recycled and cleared.
     */
    @Override
    public void onSizeReady() {
        try {
            if (CropperState.croppedBitmap != null) {
                try {
                    // Both copies are mutable (true) so that the view can change their pixels.
                    originalBitmap = CropperState.croppedBitmap.copy(CropperState.croppedBitmap.getConfig(), true);
                    maskBitmap = CropperState.croppedBitmap.copy(CropperState.croppedBitmap.getConfig(), true);
                    if (CropperState.croppedBitmap != null) {
                        CropperState.croppedBitmap.recycle();
                        CropperState.croppedBitmap = null;
                    }
                } catch (OutOfMemoryError error) {
                    // Reached when the second copy runs out of memory. The first copy is freed
                    // before the failure toast is shown.
                    if (originalBitmap != null) {
                        originalBitmap.recycle();
                        originalBitmap = null;
                        System.gc();
                    }
                    Toast.makeText(this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
                }

                eraseView.setZoom(false);
                eraseView.setAdderMode(false);
                eraseView.setImages(originalBitmap, maskBitmap);
            } else Toast.makeText(this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
        } catch (OutOfMemoryError error) {
            if (originalBitmap != null) {
                originalBitmap.recycle();
                originalBitmap = null;
                System.gc();
            }
            Toast.makeText(this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onComplete() {
        // Called by EraseView when auto removal finishes.
        cleanupVisible = true;
        cleanupTool.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isAdAvailable(getApplication()))
            AdManager.showAd();
        super.onBackPressed();
    }

    // clean up the selection using the tolerance, at least 15
    public void onCleanUpClick(View view) {
        // The bar's maximum is 60, so the tolerance sent to cleanUp ranges from 15 to 60. For
        // example, progress 8 sends 15 and progress 40 sends 40.
        int tolerance;
        if (toleranceBar.getProgress() < 15)
            tolerance = 15;
        else
            tolerance = toleranceBar.getProgress();
        eraseView.cleanUp(tolerance);
    }

    // add selected areas to current selection
    public void onClickAdderMode(View view) {
        // Each mode handler sets the selected state of all four mode buttons. The active button
        // gets its *_normal drawable and the other three their *_selected ones, as the resources
        // are named.
        eraseView.setAutoMode(false);
        brushSizeLayout.setVisibility(View.VISIBLE);
        eraserToolLayout.setVisibility(View.VISIBLE);
        toleranceBar.setVisibility(View.GONE);
        brushSizeBar.setVisibility(View.VISIBLE);
        cleanupTool.setVisibility(View.INVISIBLE);
        // Brush modes give brushFab the size-adjust icon, and auto mode gives it ic_plus.
        brushFab.setImageResource(R.drawable.create_collage_draw_toolsizeadjust);
        eraseView.setZoom(false);
        eraseView.setAdderMode(true);
        autoFab.setSelected(false);
        adderFab.setSelected(true);
        eraseFab.setSelected(false);
        zoomFab.setSelected(false);
        autoFab.setImageResource(R.drawable.auto_selected);
        adderFab.setImageResource(R.drawable.adder_brush_normal);
        eraseFab.setImageResource(R.drawable.eraser_selected);
        zoomFab.setImageResource(R.drawable.zoom_icon_selected);
        eraseView.invalidate();
    }

    //  auto selection with tolerance
    public void onClickAutoMode(View view) {
        eraserToolLayout.setVisibility(View.VISIBLE);
        brushSizeLayout.setVisibility(View.VISIBLE);
        toleranceBar.setVisibility(View.VISIBLE);
        brushSizeBar.setVisibility(View.GONE);
        if (cleanupVisible)
            cleanupTool.setVisibility(View.VISIBLE);
        brushFab.setImageResource(R.drawable.ic_plus);
        eraseView.setZoom(false);
        eraseView.setAutoMode(true);
        autoFab.setSelected(true);
        adderFab.setSelected(false);
        eraseFab.setSelected(false);
        zoomFab.setSelected(false);
        autoFab.setImageResource(R.drawable.auto_normal);
        adderFab.setImageResource(R.drawable.adder_brush_selected);
        eraseFab.setImageResource(R.drawable.eraser_selected);
        zoomFab.setImageResource(R.drawable.zoom_icon_selected);
        eraseView.invalidate();
    }

    // for show hide brush seek bar
    public void onClickBrush(View view) {
        // isShown is true only when the layout and all its ancestors are visible. If
        // eraserToolLayout is GONE (zoom mode), a tap therefore makes the bar VISIBLE even though
        // it stays off screen.
        if (seekbarLayout.isShown()) seekbarLayout.setVisibility(View.INVISIBLE);
        else seekbarLayout.setVisibility(View.VISIBLE);
    }

    // user can erase selection area
    public void onClickEraserMode(View view) {
        eraseView.setAutoMode(false);
        autoFab.setSelected(false);
        adderFab.setSelected(false);
        eraseFab.setSelected(true);
        zoomFab.setSelected(false);
        brushFab.setImageResource(R.drawable.create_collage_draw_toolsizeadjust);
        eraserToolLayout.setVisibility(View.VISIBLE);
        brushSizeLayout.setVisibility(View.VISIBLE);
        toleranceBar.setVisibility(View.GONE);
        brushSizeBar.setVisibility(View.VISIBLE);
        cleanupTool.setVisibility(View.INVISIBLE);
        eraseView.setZoom(false);
        eraseView.setAdderMode(false);
        autoFab.setImageResource(R.drawable.auto_selected);
        adderFab.setImageResource(R.drawable.adder_brush_selected);
        eraseFab.setImageResource(R.drawable.eraser_normal);
        zoomFab.setImageResource(R.drawable.zoom_icon_selected);
        eraseView.invalidate();
    }

    public void onClickSave(View view) {
        saveErasedImage();
    }

    // for zoom image
    public void onClickZoomMode(View view) {
        // Zoom hides the whole tool layout. Unlike the adder and eraser handlers, it leaves the
        // view's adder flag as it was.
        eraserToolLayout.setVisibility(View.GONE);
        eraseView.setZoom(true);
        eraseView.setAutoMode(false);
        autoFab.setSelected(false);
        adderFab.setSelected(false);
        eraseFab.setSelected(false);
        zoomFab.setSelected(true);
        autoFab.setImageResource(R.drawable.auto_selected);
        adderFab.setImageResource(R.drawable.adder_brush_selected);
        eraseFab.setImageResource(R.drawable.eraser_selected);
        zoomFab.setImageResource(R.drawable.zoom_icon_normal);
        eraseView.invalidate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_eraser_screen);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ActivityTracker.startTracking(this);

        // The view gets both listeners before any images exist, because onSizeReady and onComplete
        // are called back through them.
        eraseView = (EraseView) findViewById(R.id.eraseView);
        eraseView.setLoadListener(this);
        eraseView.setOnAutoRemoverCompleteListener(this);
        brushSizeBar = (SeekBar) findViewById(R.id.seekBarBrushSize);
        toleranceBar = (SeekBar) findViewById(R.id.seekBarAutoTolerance);

        autoFab = (FloatingActionButton) findViewById(R.id.img_auto);
        adderFab = (FloatingActionButton) findViewById(R.id.img_adder);
        eraseFab = (FloatingActionButton) findViewById(R.id.img_erase);
        zoomFab = (FloatingActionButton) findViewById(R.id.img_zoom);
        brushSizeLayout = (LinearLayout) findViewById(R.id.linear_layout_brush_size);

        // The colour state list picks each button's tint from its selected state, which the mode
        // handlers toggle.
        autoFab.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist));
        adderFab.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist));
        eraseFab.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist));
        zoomFab.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist));
        eraserToolLayout = findViewById(R.id.layout_eraser_tool);
        seekbarLayout = (LinearLayout) findViewById(R.id.seekbar_layout);
        cleanupTool = findViewById(R.id.linearlayout_cleanup_tool);
        brushFab = (FloatingActionButton) findViewById(R.id.floating_button_brush);
        autoFab.setSelected(true);
        adderFab.setSelected(false);
        eraseFab.setSelected(false);
        zoomFab.setSelected(false);
        autoFab.setImageResource(R.drawable.auto_normal);

        // Listeners are not attached yet, so these setProgress calls do not reach the view.
        brushSizeBar.setProgress(3);
        brushSizeBar.setMax(50);
        toleranceBar.setMax(60);
        toleranceBar.setProgress(25);
        // Sets the view's tolerance to match the bar's starting value, because the tolerance
        // listener below is not attached yet.
        eraseView.setTolerance(25f);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            brushSizeBar.setThumbOffset(0);
            toleranceBar.setThumbOffset(0);
        } else {
            brushSizeBar.setThumbOffset(3);
            toleranceBar.setThumbOffset(3);
        }

        brushSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to brush size: below 15 it stays at 15, otherwise it is doubled.
                // For example, 7 gives 15, 20 gives 40 and the maximum of 50 gives 100.
                if (progress < 15)
                    eraseView.setBrushSize(15);
                else
                    eraseView.setBrushSize(progress * 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        toleranceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Passes raw progress (0 to 60) with no lower limit, unlike the 15 floor used by
                // onCleanUpClick.
                eraseView.setTolerance(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Puts the screen into auto mode at start. The handler never reads its View argument, so
        // null is accepted.
        onClickAutoMode(null);
        if (AdManager.isAdAvailable(getApplication()))
            AdManager.showAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_eraser_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Recycles the activity's own copies and clears the fields before the view releases its
        // resources.
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        if (eraseView != null)
            eraseView.release();
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The save item takes the same path as the on-screen save button.
        if (id == R.id.action_save) {
            saveErasedImage();
        } else if (id == android.R.id.home) {
            // The screen is finished first, and an ad is then shown if one is ready.
            finish();
            if (AdManager.isAdAvailable(getApplication()))
                AdManager.showAd();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Ends the tracking started in onCreate.
        ActivityTracker.stopTracking(this);
        super.onPause();
    }

    public void onRedoClick(View view) {
        eraseView.redo();
    }

    public void onUndoClick(View view) {
        eraseView.undo();
    }

    /**
     * Crops and writes the erased bitmap off the main thread, then closes the screen once it is
     * written.
     */
    class SaveTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Replaced by the cropped bitmap in doInBackground, then recycled and cleared.
         */
        Bitmap bitmap;
        String path;

        public SaveTask(Bitmap bmp, String path) {
            bitmap = bmp;
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread. cropToContent and saveBitmap work only on their arguments.
            bitmap = cropToContent(bitmap);
            boolean saved = saveBitmap(bitmap, path);
            bitmap.recycle();
            bitmap = null;
            System.gc();

            return saved;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // A failed write says so and keeps the screen open. The success toast appears only
            // when no ad is shown.
            if (progressDialog != null) progressDialog.dismiss();
            // doInBackground returns a primitive boolean boxed, so saved is never null when it is
            // unboxed here.
            if (!saved) {
                Toast.makeText(EraserScreenActivity.this, getString(R.string.text_saving_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            if (AdManager.isAdAvailable(getApplication()))
                AdManager.showAd();
            else
                Toast.makeText(EraserScreenActivity.this, getString(R.string.text_saving_success), Toast.LENGTH_SHORT).show();
            // Reached only after a successful write, so a failed save leaves the user on the
            // screen to retry.
            finish();
        }
    }
}
