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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PasteActivityTest {

    private final Bitmap background = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888);
    // Red on its left half, see-through on its right half.
    private final Bitmap cutOut = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
    private final File backgroundFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bg.png");

    private static void write(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // A background whose every pixel differs, an older empty cut-out and the newest one.
    @Before
    public void writePictures() throws Exception {
        for (int x = 0; x < 160; x++)
            for (int y = 0; y < 80; y++)
                background.setPixel(x, y, Color.rgb(x, y, 200));
        cutOut.eraseColor(Color.RED);
        for (int x = 10; x < 20; x++)
            for (int y = 0; y < 10; y++)
                cutOut.setPixel(x, y, 0);
        write(background, backgroundFile);
        File dir = new File(AppConstants.ERASED_IMAGES_DIR);
        dir.mkdirs();
        File old = new File(dir, "1.png");
        write(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), old);
        old.setLastModified(1000);
        write(cutOut, new File(dir, "2.png"));
    }

    private PasteActivity open(Intent intent) {
        return Robolectric.buildActivity(PasteActivity.class, intent).setup().visible().get();
    }

    @Test
    public void saveWritesBackgroundWithCutOutWhereDragged() {
        PasteActivity activity = open(new Intent().putExtra("imgpath", backgroundFile.getPath()));
        assertEquals(View.GONE, activity.findViewById(R.id.text_licence).getVisibility());
        View view = activity.findViewById(R.id.paste_view);
        float[] path = {100, 100, 140, 120, 140, 120};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], path[2 * i], path[2 * i + 1], 0));
        shadowOf(activity).clickMenuItem(R.id.action_save);

        // The view shows the background twice its size, so the 40,20 drag moves the cut-out by
        // 20,10 from the middle (70,35).
        Bitmap expected = background.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(expected).drawBitmap(cutOut, 90, 45, null);
        File[] saved = new File(AppConstants.PASTED_IMAGES_DIR).listFiles();
        assertEquals(1, saved.length);
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).sameAs(expected));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pastePhotoFromHomeScreenOpensPickedBackground() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity home = shadowOf(main);
        ((ViewGroup) main.findViewById(R.id.root_layout_home_screen)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult gallery = home.getNextStartedActivityForResult();
        assertEquals(101, gallery.requestCode);
        home.receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", backgroundFile.getPath()).putExtra("licence", "CC BY Ann"));

        Intent intent = home.getNextStartedActivity();
        assertEquals(PasteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(backgroundFile.getPath(), intent.getStringExtra("url"));
        PasteActivity activity = open(intent);
        View view = activity.findViewById(R.id.paste_view);
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // Shown twice its size in the middle: background pixel 10,10 and the cut-out's red.
        int top = (view.getHeight() - 160) / 2;
        assertEquals(background.getPixel(10, 10), shown.getPixel(21, top + 21));
        assertEquals(Color.RED, shown.getPixel(150, top + 80));
        TextView licence = (TextView) activity.findViewById(R.id.text_licence);
        assertEquals(View.VISIBLE, licence.getVisibility());
        assertEquals("CC BY Ann", licence.getText().toString());
    }
}
