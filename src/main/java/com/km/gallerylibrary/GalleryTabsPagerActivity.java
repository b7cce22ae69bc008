/*
 * Lets a user pick a photo, either for a caller that wants a result or for another app sending an
 * image-type intent, and hands the choice back through the activity result. onCreate only sets the
 * layout and hides the tab bar. onResume checks the write-storage permission every time, and only
 * once it is granted does setupToolbarAndPager build the toolbar, the pager and the tabs. A chosen
 * path reaches onPathSelected through the GalleryCallback interface or from the search screen's
 * result. It goes back as extras, or as a MediaStore URI for image intents. The cutSelected flag,
 * taken from the launching intent, selects one page with no tabs or search menu, or two tabbed
 * pages with a search action.
 */
package com.km.gallerylibrary;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dexati.adclient.AdClient;
import com.km.gallerylibrary.adapter.GalleryPagerAdapter;
import com.km.gallerylibrary.listener.GalleryCallback;
import com.km.gallerylibrary.util.PermissionHelper;
import com.km.gallerylibrary.flickr.FlickerSearchActivity;
import com.km.gallerylibrary.gallery.fragment.GalleryFragment;

import java.io.File;

public class GalleryTabsPagerActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener, GalleryCallback {

    private ViewPager viewPager;
    private GalleryPagerAdapter pagerAdapter;

    private Toolbar toolbar;
    /**
     * Request code for the search screen. As a final field with a constant initialiser it is a
     * constant expression, which lets it serve as a case label in onActivityResult;
     * permissionRequestCode works the same way.
     */
    private final int searchRequestCode = 101;

    private boolean cutSelected = false;

    /**
     * The starting 2 is overwritten in setupToolbarAndPager and again in setupTabs: 1 when
     * cutSelected is true, otherwise 2.
     */
    private int pageCount = 2;

    private boolean onGalleryPage = true;

    private TabLayout tabLayout;

    private final int permissionRequestCode = 124;

    /**
     * True only when the launching intent's MIME type contains "image/". It makes onPathSelected
     * return a MediaStore URI instead of extras.
     */
    private boolean isImageIntent = false;

    /**
     * Resolves a file to a MediaStore image URI. It first looks for a row whose DATA column equals
     * the file's absolute path. If there is none and the file exists, it inserts a row with that
     * path and returns the insert's URI; otherwise it returns null.
     */
    public static Uri getMediaStoreUri(Context context, File file) {
        Uri imageUri = null;
        String filePath = file.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        // moveToFirst takes the first match if several rows share the path. For an _ID of 57 the
        // result is the external images URI with "/57" appended.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed after either branch. A null cursor from query skips the lookup and
        // falls through to the exists check and insert.
        if (cursor != null)
            cursor.close();

        return imageUri;
    }

    /**
     * With an image intent, a null path sets RESULT_CANCELED without finishing, and a non-null
     * path goes back as its MediaStore URI through returnSelectedPath. Otherwise the path and any
     * licence go back as the "path" and "licence" extras, and the activity finishes.
     */
    @Override
    public void onPathSelected(String path, String licence) {
        if (isImageIntent) {
            if (path == null) {
                setResult(RESULT_CANCELED);
            } else {
                returnSelectedPath(path);
            }
        } else {
            Intent intent = new Intent();
            // The path is stored even when it is null. The licence is left out when null, and a
            // reader calling getStringExtra("licence") gets null in both cases.
            intent.putExtra("path", path);
            if (licence != null) {
                intent.putExtra("licence", licence);
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Always finishes with RESULT_OK and the MediaStore URI as the intent's data. If the file has
     * no MediaStore row and does not exist, the URI is null and the result carries no data.
     */
    private void returnSelectedPath(String filePath) {
        Intent intent = new Intent();
        File file = new File(filePath);
        Uri uri = getMediaStoreUri(GalleryTabsPagerActivity.this, file);
        intent.setData(uri);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void setupToolbarAndPager() {
        toolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setTitle(R.string.msg_choosephoto);
        viewPager = (ViewPager) findViewById(R.id.viewpagerForGalleryTab);

        //isCutSelected = false show background tab
        cutSelected = getIntent().getBooleanExtra("isCutSelected", false);

        //For Get Intent from other apps
        Intent callerIntent = getIntent();
        if (callerIntent != null && callerIntent.getType() != null) {
            if (callerIntent.getType().contains("image/")) {
                Log.e("Image", "Intent");
                isImageIntent = true;
                cutSelected = true;
            }
        }
        Log.e("KM", "isCutSelected: " + cutSelected);
        // One page when cutSelected is true, two when it is false. The adapter receives this
        // count, and setupTabs later sets the same value again.
        if (!cutSelected) {
            pageCount = 2;
        } else {
            pageCount = 1;
        }

        // A new adapter is created on every call. The method runs after a permission grant and
        // also on each onResume once the permission is already held.
        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), pageCount);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        setupTabs();
    }

    /**
     * Builds the pager at once when the permission is already held. Otherwise it requests the
     * permission, first showing a persistent Snackbar whose action makes the request when the
     * system says a rationale should be shown. The outcome arrives in onRequestPermissionsResult
     * under code 124.
     */
    private void checkStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(this.findViewById(R.id.root_layout_gallery_activity),
                        R.string.permission_rationale_rw,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.done, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(
                                        GalleryTabsPagerActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            setupToolbarAndPager();
        }
    }


    /**
     * Relies on tabLayout having been found in onCreate. In two-page mode the tabs are bound to
     * the pager first, so tabs 0 and 1 exist before custom views are set on them. In single-page
     * mode the bar is hidden again.
     */
    private void setupTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        if (!cutSelected) {
            pageCount = 2;
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.getTabAt(0).setCustomView(createTabView(0, true));
            tabLayout.getTabAt(1).setCustomView(createTabView(1, false));


        } else {
            pageCount = 1;
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates a fresh view on each call. Position 0 gets the gallery label and folder icon,
     * position 1 gets the top-background label and icon, and any other position keeps the layout's
     * own text and image.
     */
    public View createTabView(int position, boolean clicked) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.gallery_custom_tab, null, false);
        ImageView imgIcon = (ImageView) layout.findViewById(R.id.tab_icon);
        TextView textView = (TextView) layout.findViewById(R.id.tab_text);

        switch (position) {
            case 0:
                textView.setText(getString(R.string.tab_name_gallery));
                imgIcon.setImageResource(R.drawable.folder);
                break;
            case 1:
                textView.setText(getString(R.string.tab_name_top_background));
                imgIcon.setImageResource(R.drawable.topbackground);
                break;

        }


        return layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The tab bar starts hidden and becomes visible only when setupTabs runs after the storage
        // permission is granted.
        setContentView(R.layout.activity_gallery_tabs_pager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setVisibility(View.GONE);


        if (AdClient.shouldShowAd(getApplication())) {
            AdClient.showAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search menu appears only in two-page mode, judged by the value of cutSelected at the
        // moment the menu is created.
        if (!cutSelected) {
            getMenuInflater().inflate(R.menu.menu_gallery_flickr, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Search starts the search screen for a result under code 101. Home goes through
        // onBackPressed, so the gallery fragment can keep the user in this activity. The
        // superclass result is returned in both cases.
        if (id == R.id.action_search) {

            Intent intent = new Intent(this, FlickerSearchActivity.class);
            startActivityForResult(intent, searchRequestCode);
        }
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabChanged(String tabId) {
    }

    @Override
    public void onPageSelected(int page) {

        Log.v("KM", "onPageSelected :"+page);
        if(AdClient.shouldShowAd(getApplication())){
            AdClient.showAd();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Uses the pager's current item rather than the scrolled position. On page 0 the title
        // comes from the launching intent's "title" extra, or falls back to the choose-photo
        // string; page 1 leaves the title unchanged.
        int tabId = viewPager.getCurrentItem();
        if (tabId == 0) {
            onGalleryPage = true;
            String toolbarTitle = getIntent().getStringExtra("title");
            if (toolbarTitle != null) {
                getSupportActionBar().setTitle(toolbarTitle);
            } else {
                getSupportActionBar().setTitle(R.string.msg_choosephoto);
            }
        } else if (tabId == 1) {
            onGalleryPage = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK is ignored. For code 101 the returned path and licence
        // go through onPathSelected, so they follow the same image-intent or extras rules as a
        // gallery pick.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case searchRequestCode:
                    if (data != null) {
                        String path = data.getStringExtra("path");
                        onPathSelected(path, data.getStringExtra("licence"));
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                    break;


                // Code 222 returns the path as a MediaStore URI directly, whatever isImageIntent
                // holds. If there is no "path" extra, no result is set and the activity stays
                // open.
                case 222:
                    String path = data.getStringExtra("path");
                    if (path != null) {
                        returnSelectedPath(path);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When a gallery fragment instance exists and canGoBack returns false, the press is
        // consumed and the activity stays open. In every other case the ad check runs before the
        // normal back handling.
        GalleryFragment fragment = GalleryFragment.getInstance();
        if (fragment != null) {
            if (fragment.canGoBack()) {
                if (AdClient.shouldShowAd(getApplication())) {
                    AdClient.showAd();
                }

                super.onBackPressed();
            }
        } else {
            if (AdClient.shouldShowAd(getApplication())) {
                AdClient.showAd();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // On a grant the pager is built. On a denial a persistent Snackbar offers the app
            // settings screen, and the pager stays unbuilt until a later onResume finds the
            // permission held.
            case permissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupToolbarAndPager();
                } else {
                    Snackbar.make(this.findViewById(R.id.root_layout_gallery_activity), R.string.permissions_not_granted_read,
                            Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PermissionHelper.openAppSettings(GalleryTabsPagerActivity.this);
                        }
                    }).show();
                }
            }
            // The return keeps the matched case from falling into the default branch, which passes
            // every other request code to the superclass.
            return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        // The check runs on every resume, so coming back from the settings screen with the
        // permission granted builds the pager at that point.
        checkStoragePermission();

        super.onResume();
    }
}
