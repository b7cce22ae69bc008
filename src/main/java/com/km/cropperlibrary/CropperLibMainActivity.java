package com.km.cropperlibrary;

import android.app.Activity;

// SKELETON: the cropper helper writes this class.
public class CropperLibMainActivity extends Activity {
}
