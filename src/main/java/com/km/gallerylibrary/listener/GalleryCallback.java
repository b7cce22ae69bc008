package com.km.gallerylibrary.listener;

/**
 * How a page hands the picked photo to its activity; licence is null for the device's own photos.
 */
public interface GalleryCallback {
    void onPathSelected(String path, String licence);
}
