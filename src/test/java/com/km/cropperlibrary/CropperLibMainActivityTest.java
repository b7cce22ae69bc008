package com.km.cropperlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.backgrounderaser.MainActivity;
import com.km.backgrounderaser.eraserscreen.EraserScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropperLibMainActivityTest {

    private final Bitmap source = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
    private File photo;

    @Before
    public void writePhoto() throws Exception {
        CropperState.croppedBitmap = null;
        // Every pixel differs: red is x, green is y.
        for (int x = 0; x < 160; x++)
            for (int y = 0; y < 100; y++)
                source.setPixel(x, y, Color.rgb(x, y, 99));
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private CropperLibMainActivity open(Intent intent) {
        return Robolectric.buildActivity(CropperLibMainActivity.class, intent).setup().visible().get();
    }

    // Drags on the crop view from one photo pixel to another.
    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        float s = Math.min(view.getWidth() / 160f, view.getHeight() / 100f);
        float left = (view.getWidth() - 160 * s) / 2, top = (view.getHeight() - 100 * s) / 2;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i],
                    left + (i == 0 ? fromX : toX) * s, top + (i == 0 ? fromY : toY) * s, 0));
    }

    // Shrinks the frame from its bottom right corner to 100x70, moves it by 30,20, taps done.
    private void cropAndDone(CropperLibMainActivity activity) {
        View view = activity.findViewById(R.id.cropper_view);
        drag(view, 160, 100, 100, 70);
        drag(view, 50, 35, 80, 55);
        activity.findViewById(R.id.cropper_done).performClick();
    }

    @Test
    public void doneHandsOnThePartInTheFrame() {
        CropperLibMainActivity activity = open(new Intent().setData(Uri.fromFile(photo)));
        cropAndDone(activity);
        assertTrue(CropperState.croppedBitmap.sameAs(Bitmap.createBitmap(source, 30, 20, 100, 70)));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backCancelsAndHandsOnNothing() {
        CropperLibMainActivity activity = open(new Intent().setData(Uri.fromFile(photo)));
        activity.findViewById(R.id.cropper_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertNull(CropperState.croppedBitmap);
    }

    @Test
    public void pickedPhotoGoesThroughCropperToEraser() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity home = shadowOf(main);
        ((ViewGroup) main.findViewById(com.km.backgrounderaser.R.id.root_layout_home_screen)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult gallery = home.getNextStartedActivityForResult();
        assertEquals(102, gallery.requestCode);
        home.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));

        ShadowActivity.IntentForResult crop = home.getNextStartedActivityForResult();
        assertEquals(103, crop.requestCode);
        assertEquals(CropperLibMainActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        assertEquals("FREE", crop.intent.getStringExtra("extra_cropper_ratio"));
        CropperLibMainActivity cropper = open(crop.intent);
        assertEquals("Crop Image", ((TextView) cropper.findViewById(R.id.cropper_title)).getText().toString());
        assertEquals(main.getResources().getColor(R.color.colorPrimary),
                ((ColorDrawable) cropper.findViewById(R.id.cropper_top_bar).getBackground()).getColor());

        cropAndDone(cropper);
        home.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(EraserScreenActivity.class.getName(), home.getNextStartedActivity().getComponent().getClassName());
        assertTrue(CropperState.croppedBitmap.sameAs(Bitmap.createBitmap(source, 30, 20, 100, 70)));
    }
}
