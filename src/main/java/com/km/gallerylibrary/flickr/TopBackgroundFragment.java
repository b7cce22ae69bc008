package com.km.gallerylibrary.flickr;

import android.support.v4.app.Fragment;

// SKELETON: the Flickr helper writes this class.
public class TopBackgroundFragment extends Fragment {
}
