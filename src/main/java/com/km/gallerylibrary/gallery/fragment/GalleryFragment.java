package com.km.gallerylibrary.gallery.fragment;

import android.support.v4.app.Fragment;

// SKELETON: the gallery helper writes this class.
public class GalleryFragment extends Fragment {

    private static GalleryFragment instance;

    public static GalleryFragment getInstance() {
        return instance;
    }

    public boolean canGoBack() {
        return true;
    }
}
