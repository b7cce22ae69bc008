package com.km.cropperlibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the photo given as data URI under a crop frame of any width and height. Done hands the
 * part inside the frame on through CropperState.croppedBitmap with RESULT_OK; back cancels.
 */
public class CropperLibMainActivity extends Activity {

    /** The longest side a photo is decoded at; larger photos are sampled down. */
    private static final int MAX_SIDE = 2048;

    private CropView cropView;

    /**
     * Decodes the photo at the largest power-of-two fraction of its size whose longer side is at
     * most MAX_SIDE. Returns null when the file holds no picture.
     */
    private static Bitmap decodePhoto(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // Gives a top bar button the icon passed under iconKey and the shape background.
    private void setUpButton(int viewId, String iconKey) {
        ImageButton button = (ImageButton) findViewById(viewId);
        button.setImageResource(getIntent().getIntExtra(iconKey, 0));
        button.setBackgroundResource(getIntent().getIntExtra("background color for shape", 0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropper_lib_activity_main);

        Intent intent = getIntent();
        findViewById(R.id.cropper_top_bar).setBackgroundColor(intent.getIntExtra("top bar background", 0));
        ((TextView) findViewById(R.id.cropper_title)).setText(intent.getStringExtra("title name"));
        setUpButton(R.id.cropper_back, "icon for back button");
        setUpButton(R.id.cropper_done, "icon for done button");

        Bitmap photo = decodePhoto(intent.getData().getPath());
        if (photo == null) {
            Toast.makeText(this, R.string.cropper_load_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        cropView = (CropView) findViewById(R.id.cropper_view);
        cropView.setPhoto(photo);
    }

    public void onBackClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onDoneClick(View view) {
        CropperState.croppedBitmap = cropView.getCroppedBitmap();
        setResult(RESULT_OK);
        finish();
    }
}
