/*
 * Home screen that routes the user into two flows, each gated on write-storage permission through
 * runWithStoragePermission. In the erase flow, request 104 opens the gallery with request 102, the
 * chosen path goes to the cropper with request 103, and a successful crop opens
 * EraserScreenActivity. In the paste flow, request 105 checks the erased-images folder, opens the
 * gallery with request 101, and the chosen path and licence are forwarded to PasteActivity.
 * onCreate also sets up the ad manager and a promo banner built from three static arrays plus an
 * icon array, and onBackPressed may show an exit ad first.
 */
package com.km.backgrounderaser;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.AppPromoBanner;
import com.km.backgrounderaser.common.AppConstants;
import com.km.backgrounderaser.eraserscreen.EraserScreenActivity;
import com.km.cropperlibrary.CropperLibMainActivity;
import com.km.gallerylibrary.GalleryTabsPagerActivity;

import java.io.File;

public class MainActivity extends Activity {

    /**
     * appIds, appNames, appPackages and the resIds array in onCreate are read together by
     * position, so all four hold eleven entries in matching order; adding or removing an app means
     * editing each one at the same index.
     */
    private static String[] appIds = new String[]{
            "fidgetspinner",
            "twinfinder",
            "repeatphoto",
            "callerlocation",
            "cuteditor",
            "cutpaste",
            "wildanimal",
            "nameart",
            "quotes",
            "waterfalls",
            "mixer"};

    private static String[] appNames = new String[]{
            "Fidget Spinner",
            "Twin Finder",
            "Repeat Photo",
            "Caller Location",
            "Cut Paste Editor",
            "Cut Paste Pro",
            "Wild Animal Frames",
            "Name Art",
            "Picture Quotes",
            "Waterfall Frames",
            "Photo Mixer"
    };

    private static String[] appPackages = new String[]{
            "com.apppuzzle.fidgetspinner",
            "com.km.twinfinder",
            "com.km.photowindow",
            "com.mah.calldetailscreen",
            "com.km.cutpasteeasy",
            "com.km.cutpaste.util",
            "com.km.wildandimalsframes",
            "com.km.nameart",
            "com.km.picturequotes",
            "com.km.waterfallframes",
            "com.km.photo.mixer"
    };

    private void openEraserScreen() {
        Intent intent = new Intent(this, EraserScreenActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the gallery in cut mode; the caller passes 102 so onActivityResult hands the returned
     * path to openCropper.
     */
    private void openGallery(int requestCode) {

        Intent intent = new Intent(MainActivity.this, GalleryTabsPagerActivity.class);
        intent.putExtra("title", getString(R.string.label_background_selection));
        intent.putExtra("isCutSelected", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Wraps the file path in a file Uri as the intent data and passes the cropper its icons,
     * colours, a free aspect ratio and a title through extras; request 103 makes onActivityResult
     * open the eraser screen once the crop returns RESULT_OK.
     */
    private void openCropper(String path) {
        File file = new File(path);
        Uri imageUri = Uri.fromFile(file);
        Intent cropIntent = new Intent(this, CropperLibMainActivity.class);

        cropIntent.putExtra("icon for done button", R.drawable.ic_check_black_24dp);
        cropIntent.putExtra("icon for back button", R.drawable.ic_arrow_back_black_24dp);

        cropIntent.putExtra("top bar background", getResources().getColor(R.color.colorPrimary));
        cropIntent.putExtra("background color for shape", R.drawable.selector_sub_button);
        cropIntent.putExtra("extra_cropper_ratio", "FREE");
        cropIntent.putExtra("title name", getString(R.string.label_crop_image));
        cropIntent.setData(imageUri);

        startActivityForResult(cropIntent, 103);
    }

    /**
     * Only opens the gallery when the erased-images directory exists and lists at least one entry;
     * a missing path, a null listing (not a directory or an I/O error) or an empty folder all show
     * the same hint toast instead. Request code 101 routes the picked image to PasteActivity.
     */
    private void openSavedImages() {

        File localFile = new File(AppConstants.ERASED_IMAGES_DIR);
        if (localFile.exists()) {
            if (localFile.listFiles() == null) {
                Toast.makeText(this, "Please use \"Erase Background\" first.", Toast.LENGTH_LONG).show();
            } else if (localFile.listFiles().length > 0) {
                Intent intent = new Intent(MainActivity.this, GalleryTabsPagerActivity.class);
                intent.putExtra("title", getString(R.string.label_background_selection));
                startActivityForResult(intent, 101);
            } else {
                Toast.makeText(this, "Please use \"Erase Background\" first.", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Please use \"Erase Background\" first.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The requestCode both names the follow-up action and is reused as the permission request
     * code, so onRequestPermissionsResult can resume the same flow: 104 leads to openGallery(102),
     * and 105 leads to openSavedImages. Codes other than these do nothing once permission is held.
     */
    private void runWithStoragePermission(final int requestCode) {
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // When a rationale is due, the request only fires after the user taps the Snackbar
            // action, and the Snackbar stays on screen until then.
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(findViewById(R.id.root_layout_home_screen), R.string.permission_rationale_rw, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.done, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        requestCode);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }

        } else {
            switch (requestCode) {
                case 104:
                    openGallery(102);
                    break;

                case 105:
                    openSavedImages();
                    break;
            }
        }
    }

    /**
     * Results other than RESULT_OK are ignored. For example, a gallery pick under 102 with path
     * set goes to openCropper, whose RESULT_OK under 103 then opens the eraser screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case 101:
                        if (data.getStringExtra("path") != null) {
                            String url = data.getStringExtra("path");
                            // licence may be null and is forwarded unchanged; the same path is
                            // sent under both imgpath and url.
                            String licence = data.getStringExtra("licence");
                            Intent intent = new Intent(this, PasteActivity.class);
                            intent.putExtra("imgpath", url);
                            intent.putExtra("url", url);
                            intent.putExtra("licence", licence);
                            startActivity(intent);

                        }
                        break;
                    case 102:
                        String path = data.getStringExtra("path");
                        if (path != null) {
                            openCropper(path);
                        }
                        break;
                }
            }
            // Checked outside the data null check, so a successful crop opens the eraser screen
            // even when the cropper returns no intent.
            if (requestCode == 103) {
                openEraserScreen();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // AdManager decides whether an exit ad is due; when one is shown, the activity is not
        // finished here.
        if (AdManager.shouldShowExitAd(getApplication())) {
            AdManager.showExitAd(this);
        } else {
            super.onBackPressed();
        }
    }

    public void onClickEraserPhoto(View v) {
        runWithStoragePermission(104);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        AdManager.init(getApplication());

        LinearLayout adViewBottom = (LinearLayout) findViewById(R.id.adViewBottom);

        Integer[] resIds = new Integer[]{
                R.drawable.fidgetspinner,
                R.drawable.twinfinder,
                R.drawable.repeatphoto,
                R.drawable.callerlocation,
                R.drawable.cuteditor,
                R.drawable.cutpaste,
                R.drawable.wildanimal,
                R.drawable.nameart,
                R.drawable.quotes,
                R.drawable.waterfalls,
                R.drawable.mixer};

        // The three static arrays and resIds are passed as parallel lists to the promo banner
        // placed in adViewBottom.
        AppPromoBanner.show(getApplication(), adViewBottom, 6, appIds, appNames, appPackages, resIds);
    }

    public void onPastePhoto(View v) {
        runWithStoragePermission(105);
    }

    /**
     * Continues the flow that runWithStoragePermission started under the same code, but only when
     * the first result is a grant; a denial or an empty result array from a cancelled request does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 104: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery(102);
                }
                break;
            }

            case 105: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openSavedImages();
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
