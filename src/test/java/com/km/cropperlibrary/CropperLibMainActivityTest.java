/*
 * Drives the cropper screen with a 160x100 PNG whose pixels encode their own coordinates, then
 * checks which part of the photo each exit hands on. The picture is written to the app cache
 * before each test and opened through the intent's file URI. The result travels back in two
 * places: the activity result code and the static CropperState.croppedBitmap, which setup clears
 * first. The last test runs the whole home-screen flow from gallery result to cropper to eraser,
 * and reads the eraser's shown pixel back as photo coordinates.
 */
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
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.km.backgrounderaser.MainActivity;
import com.km.backgrounderaser.eraserscreen.EraserScreenActivity;
import com.km.backgrounderaser.eraserscreen.views.EraseView;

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

    /**
     * Red carries the x coordinate and green the y one, so any pixel read back names the photo
     * point it came from; 160 columns stay inside the 0 to 255 channel range.
     */
    private final Bitmap photo = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
    private final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");

    @Before
    public void writePhoto() throws Exception {
        // The field is static and outlives a test, so a crop left by an earlier test would
        // otherwise satisfy or break the null checks.
        CropperState.croppedBitmap = null;
        for (int x = 0; x < 160; x++)
            for (int y = 0; y < 100; y++)
                photo.setPixel(x, y, Color.rgb(x, y, 99)); // every pixel differs
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoded photo matches this bitmap pixel for pixel, which the
            // sameAs check in cropAndDone needs; the quality argument has no effect on PNG.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private CropperLibMainActivity open(Intent intent) {
        // visible() attaches the window so views are measured and laid out; drag reads the cropper
        // view's width and height and would get zeros without it.
        return Robolectric.buildActivity(CropperLibMainActivity.class, intent).setup().visible().get();
    }

    // Drags from photo pixel x0,y0 to x1,y1; the photo fills the view's width.
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // s maps photo pixels to view pixels, and top is the empty band above the vertically
        // centred photo; for a 480x600 view, s is 3, the photo is 300 tall and top is 150.
        float s = view.getWidth() / 160f, top = (view.getHeight() - 100 * s) / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0 * s, top + y0 * s, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1 * s, top + y1 * s, 0));
    }

    // Pulls the bottom right corner to 100,70, moves the frame by 30,20, taps done.
    private void cropAndDone(CropperLibMainActivity activity) {
        View view = activity.findViewById(R.id.cropper_view);
        // This leaves a 100x70 frame at 0,0. The next drag starts at its centre, 50,35, and ends
        // at 80,55, shifting the frame by 30,20 so it covers 30..130 by 20..90.
        drag(view, 160, 100, 100, 70);
        drag(view, 50, 35, 80, 55);
        activity.findViewById(R.id.cropper_done).performClick();
        assertTrue(CropperState.croppedBitmap.sameAs(Bitmap.createBitmap(photo, 30, 20, 100, 70)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneHandsOnFramedPart() {
        CropperLibMainActivity activity = open(new Intent().setData(Uri.fromFile(file)));
        cropAndDone(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backCancelsAndHandsOnNothing() {
        CropperLibMainActivity activity = open(new Intent().setData(Uri.fromFile(file)));
        activity.findViewById(R.id.cropper_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancelling must leave the static empty, so no crop reaches the next screen.
        assertNull(CropperState.croppedBitmap);
    }

    @Test
    public void pickedPhotoIsCroppedThenErased() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity home = shadowOf(main);
        ((ViewGroup) main.findViewById(R.id.root_layout_home_screen)).getChildAt(0).performClick();
        // The gallery's answer is faked with a path extra pointing at the cache PNG, the same
        // extra a real gallery pick returns.
        home.receiveResult(home.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("path", file.getPath()));

        Intent crop = home.getNextStartedActivityForResult().intent;
        assertEquals(CropperLibMainActivity.class.getName(), crop.getComponent().getClassName());
        CropperLibMainActivity cropper = open(crop);
        cropAndDone(cropper);
        // The data is null because the crop itself travels through CropperState, not through the
        // intent.
        home.receiveResult(crop, shadowOf(cropper).getResultCode(), null);
        Intent erase = home.getNextStartedActivity();
        assertEquals(EraserScreenActivity.class.getName(), erase.getComponent().getClassName());
        EraserScreenActivity eraser = Robolectric.buildActivity(EraserScreenActivity.class, erase).setup().get();
        // Runs work the eraser posted to the main looper before the checks read its state.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CropperState.croppedBitmap);
        Bitmap shown = ((EraseView) eraser.findViewById(R.id.eraseView)).getOriginalBitmap();
        // The crop began at photo 30,20, so its centre, 50,35, is photo pixel 80,55; the one-unit
        // tolerance below allows for scaling filters blending neighbouring pixels.
        int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2); // the crop's (50, 35), filtered
        assertEquals(80, Color.red(centre), 1);
        assertEquals(55, Color.green(centre), 1);
    }
}
