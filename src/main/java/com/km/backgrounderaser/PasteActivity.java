/*
 * Puts a cut-out on a background and saves the result. onCreate decodes both bitmaps and hands
 * them to the PasteView, or closes with a message if either fails to decode. The save menu item
 * then asks that same view for the composed bitmap, so save relies on onCreate having set the view
 * up.
 */
package com.km.backgrounderaser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.km.backgrounderaser.common.AppConstants;
import com.km.backgrounderaser.utils.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pastes the newest cut-out from the eraser's folder onto the background given under "imgpath",
 * shows the background's licence when one came with it, and saves the composed picture.
 */
public class PasteActivity extends AppCompatActivity {

    /**
     * Set only once both bitmaps have decoded; save reads it.
     */
    private PasteView pasteView;

    /** The path of the most recently changed file in the cut-out folder, or null if none. */
    private static String newestCutOut() {
        // Because the comparison below is strict, the first of several files with the newest time
        // is the one kept.
        File newest = null;
        File[] files = new File(AppConstants.ERASED_IMAGES_DIR).listFiles();
        // listFiles gives null when the folder is absent or unreadable, which leaves the result
        // null.
        if (files != null) {
            for (File file : files) {
                if (newest == null || file.lastModified() > newest.lastModified())
                    newest = file;
            }
        }
        return newest == null ? null : newest.getPath();
    }

    /** Writes the composed picture as a PNG into the pasted folder, says where, and closes. */
    private void save() {
        File dir = new File(AppConstants.PASTED_IMAGES_DIR);
        // If the folder can't be made, the FileOutputStream below fails and the failure path runs.
        dir.mkdirs();
        // Gives a name like <current millis>.png, so each save makes a new file.
        File file = new File(dir, System.currentTimeMillis() + AppConstants.NAME_SEPARATOR + AppConstants.FILE_EXTENSION);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            pasteView.getComposedBitmap().compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            Toast.makeText(this, getString(R.string.paste_saved, file.getPath()), Toast.LENGTH_LONG).show();
            // Closes only after the picture is written; on failure the screen stays open.
            finish();
        } catch (IOException e) {
            Toast.makeText(this, R.string.paste_save_failed, Toast.LENGTH_SHORT).show();
        } finally {
            // Runs on both paths, so the stream is closed whether or not the write failed.
            StreamUtils.closeQuietly(outputStream);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paste);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // "url" carries the same path as "imgpath".
        Bitmap background = BitmapFactory.decodeFile(getIntent().getStringExtra("imgpath"));
        Bitmap cutOut = BitmapFactory.decodeFile(newestCutOut());
        // Returning here leaves pasteView unset and skips the licence text.
        if (background == null || cutOut == null) {
            Toast.makeText(this, R.string.paste_load_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        pasteView = (PasteView) findViewById(R.id.paste_view);
        pasteView.setImages(background, cutOut);

        String licence = getIntent().getStringExtra("licence");
        // The licence line stays hidden unless the caller passed one.
        if (licence != null) {
            TextView licenceText = (TextView) findViewById(R.id.text_licence);
            licenceText.setText(licence);
            licenceText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the eraser screen's menu; only action_save and home are handled below, and every
        // other item goes to super.
        getMenuInflater().inflate(R.menu.menu_eraser_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            save();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
