/*
 * Checks PasteActivity, which lays the newest saved cut-out over a picked background, lets a drag
 * move it and saves the result. Each test writes a 160x80 background to the cache folder and two
 * cut-outs to the erased folder. The activity is then opened either with a hand-made intent or
 * with the one MainActivity starts after a gallery result. Pixels are compared as read back from
 * the saved file or from the drawn view.
 */
package com.km.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.backgrounderaser.common.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PasteActivityTest {

    /**
     * Sized so the background's pixel values below stay distinct and the 20x10 cut-out fits with
     * room to move.
     */
    private final Bitmap background = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888);
    private final Bitmap cutOut = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
    private final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bg.png");

    private static void write(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // A background of all different pixels; an empty cut-out, then a newer red one with a hole.
    @Before
    public void writePictures() throws Exception {
        // Red is x and green is y, both under 256, so each pixel's colour names its own position
        // and any shifted or scaled draw shows up in the compare.
        for (int x = 0; x < 160; x++)
            for (int y = 0; y < 80; y++)
                background.setPixel(x, y, Color.rgb(x, y, 200));
        cutOut.eraseColor(Color.RED);
        // A transparent corner: drawing with the default paint leaves the background showing
        // there, and the expected picture must match that too.
        cutOut.setPixel(19, 9, 0);
        write(background, file);
        File dir = new File(AppConstants.ERASED_IMAGES_DIR);
        dir.mkdirs();
        // The all-transparent 1.png is dated far back, so 2.png is the newer; the expected picture
        // uses the red one, so the activity must pick the newest.
        File old = new File(dir, "1.png");
        write(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), old);
        old.setLastModified(1000);
        write(cutOut, new File(dir, "2.png"));
    }

    private PasteActivity open(Intent intent) {
        return Robolectric.buildActivity(PasteActivity.class, intent).setup().visible().get();
    }

    @Test
    public void saveWritesDraggedCutOutOnBackground() {
        // No licence extra is given, so the licence line must be hidden.
        PasteActivity activity = open(new Intent().putExtra("imgpath", file.getPath()));
        assertEquals(View.GONE, activity.findViewById(R.id.text_licence).getVisibility());
        View view = activity.findViewById(R.id.paste_view);
        // The finger moves 40 right and 20 down on screen; at twice size that is 20 and 10 in
        // picture pixels.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 140, 120, 0));
        shadowOf(activity).clickMenuItem(R.id.action_save);

        // Shown twice its size, the cut-out moved by 20,10 from the middle (70,35).
        Bitmap expected = background.copy(Bitmap.Config.ARGB_8888, true);
        // (160 − 20) / 2 = 70 and (80 − 10) / 2 = 35 centre the cut-out; adding the drag puts its
        // corner at 90, 45.
        new Canvas(expected).drawBitmap(cutOut, 90, 45, null);
        // Takes the first file found in the pasted folder as the one just saved.
        File saved = new File(AppConstants.PASTED_IMAGES_DIR).listFiles()[0];
        // PNG keeps pixels exactly, so sameAs can demand that every pixel match.
        assertTrue(BitmapFactory.decodeFile(saved.getPath()).sameAs(expected));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pastePhotoOpensPickedBackground() {
        // Goes through the home screen's Paste Photo path, which needs the cut-out written above,
        // and feeds the gallery a result that carries a licence.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.root_layout_home_screen)).getChildAt(1).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("path", file.getPath()).putExtra("licence", "CC BY"));

        // The very intent MainActivity started opens the activity, so the extras checked are the
        // ones MainActivity set.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PasteActivity.class.getName(), intent.getComponent().getClassName());
        PasteActivity activity = open(intent);
        View view = activity.findViewById(R.id.paste_view);
        // Draws the laid-out view into a bitmap to read what the screen shows.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Each picture pixel covers a 2x2 block and the picture's top sits 80 above the middle, so
        // pixel (10, 10) spans rows height/2 − 60 and − 59; the assertion expects the left edge at
        // column 0, giving columns 20 and 21.
        view.draw(new Canvas(shown));
        // Twice its size in the middle.
        assertEquals(background.getPixel(10, 10), shown.getPixel(21, view.getHeight() / 2 - 59));
        // A licence extra makes the licence line visible with exactly that text.
        TextView licence = (TextView) activity.findViewById(R.id.text_licence);
        assertEquals(View.VISIBLE, licence.getVisibility());
        assertEquals("CC BY", licence.getText().toString());
    }
}
