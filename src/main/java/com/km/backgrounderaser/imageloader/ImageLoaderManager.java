package com.km.backgrounderaser.imageloader;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A second image loader beside ImageLoader.getInstance(), with a configuration of its own (the
 * one with the disk cache that ApplicationController gives it).
 */
public class ImageLoaderManager extends ImageLoader {

    private static volatile ImageLoaderManager instance;

    public static ImageLoaderManager getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderManager.class) {
                if (instance == null) {
                    instance = new ImageLoaderManager();
                }
            }
        }
        return instance;
    }
}
