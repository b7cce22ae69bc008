package com.km.gallerylibrary.flickr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.km.gallerylibrary.R;
import com.km.gallerylibrary.listener.GalleryCallback;

/**
 * The gallery's "Top background" page: Flickr's most interesting photos for "background". A tap
 * hands the downloaded photo to the activity's onPathSelected.
 */
public class TopBackgroundFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.flickr_grid, container, false);
        new FlickrPhotoAdapter(grid, (GalleryCallback) getActivity()).search("background", "interestingness-desc");
        return grid;
    }
}
