/*
 * Exercises EraserScreenActivity on a 360x640 dp screen with a made-up 360x300 photo: a flat
 * background, a band of a near colour along the bottom, a 100x100 subject block in the middle and
 * a small speck of the subject colour. Touches are sent as offsets from the erase view's centre,
 * and results are read from its erased bitmap at the same offsets, where the photo first sits
 * unscaled in the middle. The tests cover the tap-to-erase auto tool and the clean-up after it,
 * the erase and restore brushes, pinch and pan, undo and redo, and saving. The two native removal
 * routines are also called directly, and work behind a progress dialog is waited for by polling
 * that dialog.
 */
package com.km.backgrounderaser.eraserscreen;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;
import com.km.backgrounderaser.R;
import com.km.backgrounderaser.common.AppConstants;
import com.km.backgrounderaser.eraserscreen.views.EraseView;
import com.km.cropperlibrary.CropperState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EraserScreenActivityTest {

    // Background, a band of similar background, and the subject, a 100x100 block at the centre.
    private static final int BG = 0xFF3060C0, BAND = 0xFF4070D0, FG = 0xFFE0A020;
    /**
     * cx and cy are the view's centre, taken once after the first layout; every touch and px
     * offset is measured from them, even after a test resizes the view.
     */
    private EraserScreenActivity activity;
    private EraseView view;
    private int cx, cy;

    @Before
    public void open() {
        Bitmap photo = Bitmap.createBitmap(360, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(BG);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        paint.setColor(BAND);
        // Rows 250 to 299, that is offsets 100 to 149 below the centre; the auto erase removes
        // this band along with the background.
        canvas.drawRect(0, 250, 360, 300, paint);
        paint.setColor(FG);
        // Columns 130 to 229 and rows 100 to 199, so offsets −50 to 49 each way around the photo's
        // centre (180, 150).
        canvas.drawRect(130, 100, 230, 200, paint);
        // Does not touch the block, so a background tap leaves it and only the clean-up removes
        // it.
        canvas.drawRect(20, 20, 23, 23, paint); // a speck at (-160, -130)
        // The photo is handed over through this static field before the activity is built.
        CropperState.croppedBitmap = photo;
        activity = Robolectric.buildActivity(EraserScreenActivity.class).setup().get();
        // Runs posted main-thread work so the view is laid out before its size is read.
        idle();
        view = activity.findViewById(R.id.eraseView);
        cx = view.getWidth() / 2;
        cy = view.getHeight() / 2;
    }

    @Test
    public void opensPhotoInAutoMode() {
        // The view starts in auto mode with the photo at 1:1 in the middle: (100, 0) is
        // background, and 160 below lies past the photo's lower edge at 150, so it is empty.
        assertTrue(view.isAutoMode());
        assertEquals(FG, px(0, 0));
        assertEquals(BG, px(100, 0));
        assertEquals(0, px(0, 160)); // margin below the photo
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // The drawn screen matches the bitmap at the same points, so nothing scales the photo on
        // screen at first.
        assertEquals(FG, screen.getPixel(cx, cy));
        assertEquals(BG, screen.getPixel(cx + 100, cy));
    }

    @Test
    public void autoErasesBackgroundThenCleansUpAndRefusesTapsOffThePhoto() throws Exception {
        View cleanup = activity.findViewById(R.id.linearlayout_cleanup_tool);
        // The clean-up tool stays hidden until an auto erase has run.
        assertNotEquals(View.VISIBLE, cleanup.getVisibility());
        // One tap on the background removes it and the band, which joins it around the block, but
        // keeps the block and the speck.
        tap(100, 0);
        assertEquals(0, px(100, 0));
        assertEquals(0, px(0, 120));
        assertEquals(FG, px(0, 0));
        assertEquals(FG, px(-159, -129));
        assertEquals(View.VISIBLE, cleanup.getVisibility());
        // Clean-up then removes the lone speck while the block survives.
        cleanup.performClick();
        waitTasks();
        assertEquals(0, px(-159, -129));
        assertEquals(FG, px(0, 0));
        // Pans the photo 100 right, then taps left of it.
        click(R.id.img_zoom);
        // In zoom mode a one-finger drag pans; the photo's left edge moves from cx − 180 to cx −
        // 80.
        drag(0, 0, 100, 0);
        click(R.id.img_auto);
        Bitmap before = view.getErasedBitmap();
        // The tap at absolute x 50 lies left of that edge, so the view refuses it with a toast and
        // the erased bitmap is unchanged.
        tap(50 - cx, 0);
        assertEquals(activity.getString(R.string.please_touch_bitmap), ShadowToast.getTextOfLatestToast());
        assertTrue(before.sameAs(view.getErasedBitmap()));
    }

    @Test
    public void eraseBrushClearsAndRestoreBrushBringsBack() {
        click(R.id.img_erase);
        // A stroke along offset y −60 clears its line but not the point 30 above it, so the brush
        // reaches less than 30 from the path.
        drag(60, -60, 120, -60);
        assertEquals(0, px(90, -60));
        assertEquals(BG, px(90, -90));
        // The restore brush over the same path brings the original background back.
        click(R.id.img_adder);
        drag(60, -60, 120, -60);
        assertEquals(BG, px(90, -60));
    }

    @Test
    public void zoomGesturesMoveThePhotoAndLaterStrokesFollow() {
        click(R.id.img_zoom);
        // The fingers' line doubles and turns 90 degrees clockwise, then one finger pans 60 right.
        touch(ACTION_DOWN, -50, 0);
        // The second pointer, index 1, goes down; the fingers are 100 apart along x.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, -50, 0, 50, 0);
        // Now the fingers are 200 apart along y: the distance doubles and the direction (1, 0)
        // turns to (0, 1), clockwise on a y-down screen.
        touch(ACTION_MOVE, 0, -100, 0, 100);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, -100, 0, 100);
        touch(ACTION_UP, 0, -100);
        drag(0, 0, 60, 0);
        click(R.id.img_erase);
        // On screen (60, 60) is the photo's (30, 0).
        drag(50, 60, 70, 60);
        assertEquals(0, px(30, 0));
        assertEquals(BG, px(30, 60));
    }

    @Test
    public void zoomedStrokesAndTapsLandUnderTheFingerAfterTheViewNarrows() throws Exception {
        // Narrows the view by 100 through its layout params and lays it out again; cx and cy keep
        // the old centre, so the new centre is at offset −50.
        view.getLayoutParams().width = view.getWidth() - 100;
        view.requestLayout();
        idle();
        click(R.id.img_zoom);
        // The fingers' line doubles about the view's new centre, 50 left of the photo's.
        touch(ACTION_DOWN, -100, 0);
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, -100, 0, 0, 0);
        // Fingers go from −100 and 0 to −150 and 50: the midpoint stays at −50 and the distance
        // grows from 100 to 200, so the photo doubles about −50 with no turn.
        touch(ACTION_MOVE, -150, 0, 50, 0);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, -150, 0, 50, 0);
        touch(ACTION_UP, -150, 0);
        click(R.id.img_erase);
        // On screen (-10, -60) is the photo's (-30, -30).
        drag(-20, -60, 0, -60);
        assertEquals(0, px(-30, -30));
        // (−5, −30) is where the stroke's middle would land if scaling were about the old centre,
        // so it must stay subject.
        assertEquals(FG, px(-5, -30));
        click(R.id.img_auto);
        // Offset −150 is 100 left of the new centre, 50 in the photo, so photo x −100: background
        // left of the block.
        tap(-150, 0);
        assertEquals(0, px(100, 0));
        assertEquals(0, px(0, 140));
        assertEquals(FG, px(0, 0));
    }

    @Test
    public void undoAndRedoStepThroughStates() {
        click(R.id.img_erase);
        // Two strokes, one above and one below the middle.
        drag(60, -60, 120, -60);
        drag(60, 60, 120, 60);
        // Each undo removes the latest stroke: first the lower one, then the upper one.
        click(R.id.button_undo);
        assertEquals(0, px(90, -60));
        assertEquals(BG, px(90, 60));
        click(R.id.button_undo);
        assertEquals(BG, px(90, -60));
        // Redo restores only the upper stroke; the lower one stays undone.
        click(R.id.button_redo);
        assertEquals(0, px(90, -60));
        assertEquals(BG, px(90, 60));
        // A new stroke drops the state that could be redone.
        drag(-120, 60, -60, 60);
        // This redo does nothing: (90, 60) stays background while the new stroke at (−90, 60)
        // stays erased.
        click(R.id.button_redo);
        assertEquals(BG, px(90, 60));
        assertEquals(0, px(-90, 60));
    }

    @Test
    public void saveWritesTheCutOutCroppedAndCloses() throws Exception {
        // After the auto erase and clean-up only the 100x100 block is left, and the saved PNG is
        // cropped to exactly that size.
        tap(100, 0);
        click(R.id.linearlayout_cleanup_tool);
        waitTasks();
        assertSaved(() -> click(R.id.button_save), 100, 100);
        // Rebuilds the activity with a fresh photo; with nothing erased, the toolbar's save keeps
        // the full 360x300.
        open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertSaved(() -> toolbar.getMenu().performIdentifierAction(R.id.action_save, 0), 360, 300);
    }

    @Test
    public void saveThatCannotWriteSaysSoAndKeepsThePhoto() throws Exception {
        // A file stands where the folder should be.
        File dir = emptySavedFolder();
        // Deleting first lets createNewFile put a plain file at the folder's path, so the save
        // cannot write into it.
        dir.delete();
        dir.getParentFile().mkdirs();
        assertTrue(dir.createNewFile());
        click(R.id.button_save);
        waitTasks();
        // Removes the file again so later saves can create the folder.
        dir.delete();
        // A failed save shows its own toast, keeps the activity open and leaves the photo as it
        // was.
        assertEquals(activity.getString(R.string.text_saving_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(FG, px(0, 0));
    }

    @Test
    public void removerRules() {
        // near differs from a by 0x0A on every channel and far by 0x0D in blue alone, so a limit
        // of 12 keeps near with a and far apart.
        int a = 0xFF102030, near = 0xFF1A2A3A, far = 0xFF10203D;
        // Within 12 on each channel and 4-connected to the seed goes; far in blue or diagonal stays.
        int[] pixels = {a, near, far, far, far, a};
        // Pixels run in rows of 3: a and near in the first row join and go, while the a at the end
        // of the second row touches only far pixels and stays.
        assertArrayEquals(new int[]{0, 0, far, far, far, a}, AutoBgRemoverNdkClass.removerFromNdk(pixels, 0, 0, 3, 2, 12));
        assertArrayEquals(new int[]{0, 0, far, far, far, a}, AutoBgRemoverNdkClass.removerFromNdk(pixels, 3, 0, 3, 2, 12));
        // Level 2: islands under 4 pixels go, but for the seed's.
        int[] islands = {a, 0, a, a, 0, 0, 0, 0, a, a, 0, a};
        assertArrayEquals(new int[]{a, 0, a, a, 0, 0, 0, 0, a, a, 0, 0}, AutoBgRemoverNdkClass.removerFromNdkCleanUp(islands, 0, 0, 6, 2, 2));
    }

    /**
     * Empties the folder, saves and waits for the task, then expects the success toast, a
     * finishing activity and a PNG of the given size.
     */
    private void assertSaved(Runnable save, int width, int height) throws Exception {
        File dir = emptySavedFolder();
        save.run();
        waitTasks();
        assertEquals(activity.getString(R.string.text_saving_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        File png = dir.listFiles()[0];
        assertTrue(png.getName().endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(png));
        assertEquals(width, saved.getWidth());
        assertEquals(height, saved.getHeight());
    }

    /**
     * Deletes the saved files but keeps the folder; listFiles gives null when the path is missing
     * or is a file, and the loop then does nothing.
     */
    private File emptySavedFolder() {
        File dir = new File(AppConstants.ERASED_IMAGES_DIR);
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++)
            old[i].delete();
        return dir;
    }

    /**
     * Reads the erased bitmap, which these tests treat as view-sized with the photo centred, at an
     * offset from the view's centre.
     */
    private int px(int x, int y) {
        return view.getErasedBitmap().getPixel(cx + x, cy + y);
    }

    private void click(int id) {
        // Idles after the click so any work the click posted has run before the next check.
        activity.findViewById(id).performClick();
        idle();
    }

    private void tap(int x, int y) throws Exception {
        // A down and an up at the same point make a tap; the auto erase then runs behind a dialog,
        // so the tap waits for it.
        touch(ACTION_DOWN, x, y);
        touch(ACTION_UP, x, y);
        waitTasks();
    }

    private void drag(int x0, int y0, int x1, int y1) {
        touch(ACTION_DOWN, x0, y0);
        // The midpoint move gives the stroke a point between its ends.
        touch(ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(ACTION_MOVE, x1, y1);
        touch(ACTION_UP, x1, y1);
    }

    /** Sends an event with one pointer per x, y pair, given from the view's centre. */
    private void touch(int action, int... xy) {
        // Pointer ids follow the order of the pairs, so index 1 in the pointer actions is the
        // second pair.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + xy[2 * i];
            coords[i].y = cy + xy[2 * i + 1];
        }
        // Uses the full obtain form so that several pointers can be given, with a precision of 1
        // and no device, edge flags or source.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    /** Waits for the background task behind the latest dialog to finish. */
    private void waitTasks() throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 seconds; idling each round lets the task's
        // result, posted to the main thread, dismiss the dialog.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        // One more idle runs whatever the finished task posted last.
        idle();
    }

    private void idle() {
        // Runs every task now queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
