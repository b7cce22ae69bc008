/*
 * Tests the Flickr search and top-background screens end to end against FlickrStub, a local HTTP
 * server that lists photos from the stubs/flickr folder and serves their bytes. Before each test
 * the server starts on a free port and its address is written into default shared preferences
 * under FlickrPhotoAdapter.ADDRESS_KEY, so the app's requests reach it. The helpers poll the main
 * looper until the grid shows the expected thumbnails in order. After a tap they check that the
 * downloaded file is byte-identical to the served one and that the licence text matches. The final
 * test covers an empty query and a server that has stopped.
 */
package com.km.gallerylibrary.flickr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.backgrounderaser.MainActivity;
import com.km.backgrounderaser.PasteActivity;
import com.km.gallerylibrary.GalleryTabsPagerActivity;
import com.km.gallerylibrary.R;

import flickrstub.FlickrStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FlickrTest {

    /**
     * The path is relative to the working directory of the test run; the folder holds the photos
     * and the licences.properties the server reads.
     */
    private static final File PHOTOS = new File("stubs/flickr");
    private FlickrStub stub;

    @Before
    public void startStub() throws Exception {
        // Port 0 lets the system choose a free port, and address() reports the one chosen.
        stub = new FlickrStub(0, PHOTOS);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(FlickrPhotoAdapter.ADDRESS_KEY, stub.address()).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopStub() {
        // Stopping frees the port and the server thread between tests.
        stub.server.stop(0);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 seconds, draining the main looper each round; the
        // assertion fails once the deadline passes with the condition still false.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    private static boolean shows(GridView grid, String... names) throws Exception {
        // Returning false instead of failing lets await keep polling while the grid is still
        // filling or thumbnails are still loading.
        if (grid.getChildCount() != names.length) return false;
        for (int i = 0; i < names.length; i++) {
            // The order must match the server's listing, which sorts file names, so blue_sky.png
            // comes before night_sky_background.png.
            assertTrue(((FlickrPhotoAdapter) grid.getAdapter()).getItem(i).optString("url_m").endsWith("/" + names[i]));
            byte[] file = bytes(new File(PHOTOS, names[i]));
            Bitmap photo = BitmapFactory.decodeByteArray(file, 0, file.length);
            Object thumb = ((ImageView) grid.getChildAt(i)).getDrawable();
            if (!(thumb instanceof BitmapDrawable)) return false;
            Bitmap shown = ((BitmapDrawable) thumb).getBitmap();
            // Compares the thumbnail's centre pixel with the source photo's pixel at 24,24; a
            // blank placeholder or another photo's thumbnail fails this check.
            if (shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) != photo.getPixel(24, 24)) return false;
        }
        return true;
    }

    /** Waits for the grid to show the named photos, taps the last and checks the downloaded file. */
    private static Intent pick(Activity activity, GridView grid, String licence, String... names) throws Exception {
        await(() -> shows(grid, names));
        int last = names.length - 1;
        grid.performItemClick(grid.getChildAt(last), last, last);
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The saved file must equal the served photo byte for byte, so nothing was re-encoded on
        // the way.
        assertArrayEquals(bytes(new File(PHOTOS, names[last])), bytes(new File(result.getStringExtra("path"))));
        assertEquals(licence, result.getStringExtra("licence"));
        return result;
    }

    private static FlickerSearchActivity search(String text) {
        FlickerSearchActivity activity = Robolectric.buildActivity(FlickerSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.flickr_search_text)).setText(text);
        activity.findViewById(R.id.flickr_search).performClick();
        return activity;
    }

    @Test
    public void searchResultReachesPasteThroughGallery() throws Exception {
        FlickerSearchActivity activity = search("sky");
        Intent result = pick(activity, (GridView) activity.findViewById(R.id.flickr_grid),
                "No known copyright restrictions", "blue_sky.png", "night_sky_background.png");
        GalleryTabsPagerActivity gallery = Robolectric.buildActivity(GalleryTabsPagerActivity.class).setup().get();
        // Replays the search result into the gallery under request code 101, then passes the
        // gallery's result on to the home screen the same way.
        shadowOf(gallery).callOnActivityResult(101, Activity.RESULT_OK, result);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).callOnActivityResult(101, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        Intent paste = shadowOf(main).getNextStartedActivity();
        assertEquals(PasteActivity.class.getName(), paste.getComponent().getClassName());
        // The home screen opens the paste screen with the downloaded path as imgpath and carries
        // the licence along.
        assertEquals(result.getStringExtra("path"), paste.getStringExtra("imgpath"));
        assertEquals("No known copyright restrictions", paste.getStringExtra("licence"));
    }

    @Test
    public void topBackgroundPageReturnsTappedPhoto() throws Exception {
        GalleryTabsPagerActivity gallery = Robolectric.buildActivity(GalleryTabsPagerActivity.class).setup().get();
        ViewPager pager = gallery.findViewById(R.id.viewpagerForGalleryTab);
        // Page 1 is the top background page; idling lets it create its grid and start loading.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        pick(gallery, (GridView) pager.findViewById(R.id.flickr_grid), "Attribution License",
                "forest_background.png", "night_sky_background.png", "sunset_background.png");
    }

    @Test
    public void emptyFieldSendsNothingAndDownStandInShowsError() throws Exception {
        FlickerSearchActivity activity = search(" ");
        shadowOf(Looper.getMainLooper()).idle();
        // The pause gives any request sent in the background time to reach the server before its
        // counter is checked.
        Thread.sleep(300);
        assertEquals(activity.getString(R.string.flickr_empty_search), ShadowToast.getTextOfLatestToast());
        // A blank query must not reach the network at all.
        assertEquals(0, stub.requests);
        // With the server stopped, the next search fails to connect, and the app must report it
        // with the error toast.
        stub.server.stop(0);
        ((EditText) activity.findViewById(R.id.flickr_search_text)).setText("sky");
        activity.findViewById(R.id.flickr_search).performClick();
        String error = activity.getString(R.string.flickr_error);
        await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
    }
}
