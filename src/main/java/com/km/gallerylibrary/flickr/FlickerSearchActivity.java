package com.km.gallerylibrary.flickr;

import android.support.v7.app.AppCompatActivity;

// SKELETON: the Flickr helper writes this class.
public class FlickerSearchActivity extends AppCompatActivity {
}
