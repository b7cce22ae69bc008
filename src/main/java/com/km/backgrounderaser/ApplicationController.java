/*
 * Configures Universal Image Loader when the process starts: onCreate stores the application
 * object, touches the AsyncTask class, then calls initImageLoader. That method builds one set of
 * display options and two loader configurations. Both configurations share those options, a pool
 * of five threads at priority 4, an LRU memory cache and MD5-based disk file names. The first
 * initializes the library's global ImageLoader, and the second initializes ImageLoaderManager with
 * an unlimited disk cache in its own directory.
 */
package com.km.backgrounderaser;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.km.backgrounderaser.imageloader.ImageLoaderManager;

import java.io.File;

/**
 * This is initialization call for the application where third party frame works would be initialized.
 *
 */

public class ApplicationController extends Application {

    public static final String TAG = ApplicationController.class.getSimpleName();
    /**
     * Set in onCreate to the running application object before the loaders are configured.
     */
    private static ApplicationController instance = null;

    public void initImageLoader() {
        final String CACHE_DIR = "UniversalImageLoader/Cache";
        StorageUtils.getOwnCacheDirectory(getApplicationContext(), CACHE_DIR);
        // Shared defaults for both loaders: a placeholder while loading, caching in memory and on
        // disk, and scaling to the exact target size.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_loader)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // 10 * 1024 * 1024 = 10,485,760 bytes. This first configuration goes to ImageLoader.getInstance().init; the
        // second one goes to ImageLoaderManager.
        ImageLoader.getInstance().init(
                new ImageLoaderConfiguration.Builder(getApplicationContext())
                        .threadPoolSize(5)
                        .threadPriority(4)
                        .denyCacheImageMultipleSizesInMemory()
                        .memoryCache(new WeakMemoryCache())
                        .memoryCache(
                                new LruMemoryCache(10 * 1024 * 1024)) // 10 MB
                        .diskCacheFileNameGenerator(
                                new Md5FileNameGenerator())
                        .defaultDisplayImageOptions(options)
                        .build());

        // Unlike the first, the second configuration also receives the directory that StorageUtils.getOwnCacheDirectory returns
        // for this path.
        final String STICKERS_CACHE_DIR = "/examplesoft/stickers/cache";
        // The returned directory backs the UnlimitedDiskCache below, so files stored there are not
        // evicted by a size limit.
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), STICKERS_CACHE_DIR);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(4)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoaderManager.getInstance().init(config);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Loading AsyncTask here makes its static initialization run on the main thread during
        // startup; any Throwable is swallowed so startup never stops at this step.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }

        instance = this;
        // Runs after instance is set and during Application.onCreate, so both loaders are ready
        // before any activity starts displaying images.
        initImageLoader();

    }
}
