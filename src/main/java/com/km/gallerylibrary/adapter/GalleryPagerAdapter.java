/*
 * Supplies the pager's pages, with the count fixed at construction: 1 shows only the device
 * gallery, 2 adds the top backgrounds.
 */
package com.km.gallerylibrary.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.km.gallerylibrary.flickr.TopBackgroundFragment;
import com.km.gallerylibrary.gallery.fragment.GalleryFragment;

/**
 * Page 0 is the device gallery; page 1, shown only with two pages, the top backgrounds.
 */
public class GalleryPagerAdapter extends FragmentPagerAdapter {

    private final int pageCount;

    public GalleryPagerAdapter(FragmentManager fragmentManager, int pageCount) {
        super(fragmentManager);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gets the top backgrounds. FragmentPagerAdapter calls this only
        // when it holds no fragment for that position yet.
        return position == 0 ? new GalleryFragment() : new TopBackgroundFragment();
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
