/*
 * Drives the home screen under Robolectric and checks which activity each action starts, with its
 * request code and extras: 102 for the gallery opened by Erase Background, 104 for the storage
 * permission request, 101 for the gallery opened by Paste Photo and 103 for the cropper. Later
 * steps are reached by calling onActivityResult and onRequestPermissionsResult directly with the
 * codes the earlier steps used, so each test stands alone. The start-up test also writes a picture
 * of the home screen to disk.
 */
package com.km.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.km.backgrounderaser.common.AppConstants;
import com.km.backgrounderaser.eraserscreen.EraserScreenActivity;
import com.km.backgrounderaser.imageloader.ImageLoaderManager;
import com.km.cropperlibrary.CropperLibMainActivity;
import com.km.gallerylibrary.GalleryTabsPagerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Used both to grant the permission and as the permissions array handed back to
     * onRequestPermissionsResult, so both sides name the same permission.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Grants before building the activity, so its click handlers already see the permission; with
     * granted false it stays denied and a click must ask for it.
     */
    private MainActivity start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks the home screen's button: 0 is Erase Background, 1 Paste Photo. */
    private void click(MainActivity activity, int button) {
        ((ViewGroup) activity.findViewById(R.id.root_layout_home_screen)).getChildAt(button).performClick();
    }

    /** Starts the app as a phone does and writes its screen to target/home-screen.png (the README's start command). */
    @Test
    public void startOpensHomeScreenWithBothLoaders() throws Exception {
        // The application object Robolectric created must be the app's own ApplicationController
        // class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationController);
        // Looks the launcher activity up from the manifest instead of naming MainActivity, so the
        // test starts whatever a phone's launcher would start.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        // visible() attaches the window, which the isShown check and the drawing below both rely
        // on.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().visible().get();
        assertTrue(activity.findViewById(R.id.adViewBottom).isShown());
        // Start-up alone must have set up both the library's shared loader and the app's own
        // loader manager.
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(ImageLoaderManager.getInstance().isInited());

        View screen = activity.getWindow().getDecorView();
        // The decor view already has its laid-out size here; a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and FileOutputStream fails if
        // the target folder is absent.
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void eraseBackgroundOpensGalleryForCutWhenPermitted() {
        MainActivity activity = start(true);
        click(activity, 0);
        // The gallery must be started for a result with code 102 and marked as picking a photo to
        // cut.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(102, started.requestCode);
        assertEquals(GalleryTabsPagerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("isCutSelected", false));
        assertEquals(activity.getString(R.string.label_background_selection), started.intent.getStringExtra("title"));
    }

    @Test
    public void eraseBackgroundAsksForPermissionThenFollowsTheAnswer() {
        MainActivity activity = start(false);
        click(activity, 0);
        // Without the permission the click only asks for it, with code 104.
        assertEquals(104, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Forgets anything started so far, so the null check below sees only what the denied
        // answer starts.
        shadowOf(activity).clearNextStartedActivities();

        // A denial starts nothing; the grant that follows opens the same gallery as a permitted
        // click, so the click's action waits for the answer.
        activity.onRequestPermissionsResult(104, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(104, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(102, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void pastePhotoNeedsASavedCutOut() throws Exception {
        // Files go first because delete removes only an empty folder; the first click must then
        // find no folder at all.
        File dir = new File(AppConstants.ERASED_IMAGES_DIR);
        for (File old : dir.exists() ? dir.listFiles() : new File[0]) {
            old.delete();
        }
        dir.delete();
        MainActivity activity = start(true);
        click(activity, 1);
        assertEquals("Please use \"Erase Background\" first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An empty folder is refused like a missing one; one file in it is enough to open the
        // gallery with code 101 and no isCutSelected extra.
        dir.mkdirs();
        click(activity, 1);
        assertNull("an empty folder is not enough", shadowOf(activity).getNextStartedActivity());
        new File(dir, "1.png").createNewFile();
        click(activity, 1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        assertFalse(started.intent.hasExtra("isCutSelected"));
    }

    @Test
    public void resultsLeadToCropperEraserAndPasteAndBackCloses() {
        MainActivity activity = start(true);
        // The gallery result for code 102 goes to the cropper with the path as a file Uri, a free
        // ratio and its own done icon and title.
        activity.onActivityResult(102, Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/photo.jpg"));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(103, crop.requestCode);
        assertEquals(CropperLibMainActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File("/sdcard/photo.jpg")), crop.intent.getData());
        assertEquals("FREE", crop.intent.getStringExtra("extra_cropper_ratio"));
        assertEquals(R.drawable.ic_check_black_24dp, crop.intent.getIntExtra("icon for done button", 0));
        assertEquals(activity.getString(R.string.label_crop_image), crop.intent.getStringExtra("title name"));

        // The cropper's result needs no data: code 103 alone opens the eraser.
        activity.onActivityResult(103, Activity.RESULT_OK, null);
        assertEquals(EraserScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A background picked under code 101 opens PasteActivity with the path under both imgpath
        // and url and the licence passed on unchanged.
        activity.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/bg.jpg").putExtra("licence", "CC"));
        Intent paste = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasteActivity.class.getName(), paste.getComponent().getClassName());
        assertEquals("/sdcard/bg.jpg", paste.getStringExtra("imgpath"));
        assertEquals("/sdcard/bg.jpg", paste.getStringExtra("url"));
        assertEquals("CC", paste.getStringExtra("licence"));

        // Back on the home screen finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
