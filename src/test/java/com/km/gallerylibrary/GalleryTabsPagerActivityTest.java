/*
 * Runs the gallery picker under Robolectric against small pictures written to emulated external
 * storage. The tests cover the choice of tab layout, folder-then-picture navigation and the back
 * key, the storage permission request and its denial path, picks for an image GET_CONTENT intent,
 * and forwarding of a Flickr search result. Each test builds the activity through start, which may
 * grant storage first and then drains the main looper. tap waits for GalleryFragment's grid to
 * reach the expected size before clicking, because the grid fills asynchronously. The nested
 * MediaProvider takes the media authority so the content URI of a GET_CONTENT pick can be checked.
 */
package com.km.gallerylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.km.gallerylibrary.flickr.FlickerSearchActivity;
import com.km.gallerylibrary.gallery.fragment.GalleryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTabsPagerActivityTest {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), GalleryTabsPagerActivity.class);
    }

    /**
     * With granted false the permission stays missing, so the activity has to ask for it; the
     * permission test relies on this.
     */
    private static GalleryTabsPagerActivity start(Intent intent, boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        GalleryTabsPagerActivity activity = Robolectric.buildActivity(GalleryTabsPagerActivity.class, intent).setup().get();
        // Draining the looper lets work posted during setup, such as the permission request or the
        // first grid load, finish before the test inspects the screen.
        idle();
        return activity;
    }

    /** Writes a real 2x2 PNG or JPEG under external storage. */
    private static File picture(String path) throws Exception {
        // The files must be real, decodable images: a 2x2 bitmap encoded as PNG or JPEG according
        // to the extension, quality 90 applying to JPEG only.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(path.endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Waits until the gallery grid shows count items, then taps the one at position. */
    private static void tap(int count, int position) throws Exception {
        GridView grid = (GridView) GalleryFragment.getInstance().getView();
        // Each round runs queued main-looper work and then sleeps 20 ms, up to 250 rounds, about 5
        // seconds, so items loaded off the main thread can arrive; the assertEquals after the loop
        // fails if they never do.
        for (int i = 0; i < 250 && grid.getCount() != count; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(count, grid.getCount());
        // No item view is passed, and the row id is set equal to the position.
        grid.performItemClick(null, position, position);
        idle();
    }

    private static int pages(Activity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewpagerForGalleryTab)).getAdapter().getCount();
    }

    private static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar1)).getMenu();
    }

    private static String tabText(TabLayout tabs, int position) {
        return ((TextView) tabs.getTabAt(position).getCustomView().findViewById(R.id.tab_text)).getText().toString();
    }

    @Test
    public void cutSelectedShowsOnePageElseTwoTabsAndSearch() {
        // A cut selection reduces the screen to one page with hidden tabs and no search action.
        GalleryTabsPagerActivity one = start(intent().putExtra("isCutSelected", true), true);
        assertEquals(1, pages(one));
        assertEquals(View.GONE, one.findViewById(R.id.tabs).getVisibility());
        assertNull(menu(one).findItem(R.id.action_search));

        GalleryTabsPagerActivity two = start(intent(), true);
        assertEquals(2, pages(two));
        assertEquals(View.VISIBLE, two.findViewById(R.id.tabs).getVisibility());
        TabLayout tabs = (TabLayout) two.findViewById(R.id.tabs);
        assertEquals("Gallery", tabText(tabs, 0));
        assertEquals("Top background", tabText(tabs, 1));
        // The search action exists only in the two-page layout.
        assertNotNull(menu(two).findItem(R.id.action_search));
    }

    @Test
    public void pickFolderThenPictureReturnsPath() throws Exception {
        picture("DCIM/a.jpg");
        File png = picture("Pics/b.png");
        // Docs holds only a text file, which is why the folder list below counts two entries, DCIM
        // and Pics, and not three.
        new File(Environment.getExternalStorageDirectory(), "Docs").mkdirs();
        new File(Environment.getExternalStorageDirectory(), "Docs/c.txt").createNewFile();
        GalleryTabsPagerActivity activity = start(intent(), true);
        // Position 1 is the Pics folder; the picked path checked below is the one for b.png.
        tap(2, 1);
        // Back from inside a folder returns to the folder list and keeps the activity open, so the
        // next tap again sees two entries.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        tap(2, 1);
        tap(1, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(png.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
        // Local picks carry no licence extra; only search results do.
        assertFalse(shadowOf(activity).getResultIntent().hasExtra("licence"));

        GalleryTabsPagerActivity onList = start(intent(), true);
        // Back on the folder list itself finishes the activity.
        onList.onBackPressed();
        assertTrue(onList.isFinishing());
    }

    @Test
    public void permissionAskedGrantBuildsPagerDenialOpensSettings() {
        GalleryTabsPagerActivity activity = start(intent(), false);
        // 124 is the request code the activity uses for the storage request, and its result is fed
        // back with that same code.
        assertEquals(124, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(124, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // A denial shows a snackbar whose action opens this app's details page in system settings.
        activity.findViewById(R.id.snackbar_action).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // A grant that arrives later still builds the two-page pager.
        activity.onRequestPermissionsResult(124, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, pages(activity));
    }

    @Test
    public void imageIntentPickReturnsContentUri() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File png = picture("Pics/b.png");
        GalleryTabsPagerActivity activity = start(intent().setAction(Intent.ACTION_GET_CONTENT).setType("image/*"), true);
        // A GET_CONTENT image request gets the single gallery page only.
        assertEquals(1, pages(activity));
        tap(1, 0);
        // The first tap opens the Pics folder; the second picks b.png.
        tap(1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The pick comes back as the content URI that the provider's insert produced, and the
        // provider recorded the file path it was given.
        assertEquals(Uri.parse("content://media/external/images/media/7"), shadowOf(activity).getResultIntent().getData());
        assertEquals(png.getAbsolutePath(), MediaProvider.path);
    }

    @Test
    public void searchResultComesBackWithPathAndLicence() {
        GalleryTabsPagerActivity activity = start(intent(), true);
        menu(activity).performIdentifierAction(R.id.action_search, 0);
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FlickerSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // 101 is the request code the gallery uses for the search screen; FlickrTest reuses it to
        // replay a search result into the gallery.
        assertEquals(101, search.requestCode);
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", "/f/p.jpg").putExtra("licence", "CC BY"));
        // The search result's path and licence are forwarded to the gallery's own caller without
        // change.
        assertEquals("/f/p.jpg", shadowOf(activity).getResultIntent().getStringExtra("path"));
        assertEquals("CC BY", shadowOf(activity).getResultIntent().getStringExtra("licence"));
    }

    /** The host's MediaStore: no rows, and an insert gets id 7. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the test can read what the provider instance created by Robolectric received.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An empty cursor with the requested columns means any lookup finds no existing row
            // for the picture.
            return new MatrixCursor(projection);
        }

        public Uri insert(Uri uri, ContentValues values) {
            path = values.getAsString(MediaStore.Images.Media.DATA);
            return Uri.withAppendedPath(uri, "7");
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
