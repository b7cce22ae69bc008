package com.km.backgrounderaser;

import android.app.Application;

import com.a.a.a.a.b.b;
import com.a.a.b.a.d;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.c.f;
import com.km.backgrounderaser.imageloader.ImageLoaderManager;

import java.io.File;

/**
 * This is initialization call for the application where third party frame works would be initialized.
 *
 */

public class ApplicationController extends Application {

    public static final String TAG = ApplicationController.class.getSimpleName();
    private static ApplicationController instance = null;

    public void initImageLoader() {
        final String CACHE_DIR = "UniversalImageLoader/Cache";
        f.a(getApplicationContext(), CACHE_DIR);
        // The same options object is passed to both configurations below, so any change here
        // affects both.
        c_2 options = new c_2.a()
                .a(R.drawable.ic_loader)
                .a()
                .b()
                .a(d.EXACTLY)
                .c();

        // 10 * 1024 * 1024 = 10,485,760 bytes. This first configuration goes to d_2.b().a; the
        // second one goes to ImageLoaderManager.
        d_2.b().a(
                new e_2.a(getApplicationContext())
                        .a(5)
                        .b(4)
                        .a()
                        .a(new com.a.a.a.b.a.d())
                        .a(
                                new com.a.a.a.b.a.b(10 * 1024 * 1024)) // 10 MB
                        .a(
                                new b())
                        .a(options)
                        .b());

        // Unlike the first, the second configuration also receives the directory that f.a returns
        // for this path.
        final String STICKERS_CACHE_DIR = "/examplesoft/stickers/cache";
        File cacheDir = f.a(getApplicationContext(), STICKERS_CACHE_DIR);
        e_2 config = new e_2.a(getApplicationContext())
                .b(4)
                .a(5)
                .a()
                .a(new com.a.a.a.b.a.d())
                .a(new com.a.a.a.b.a.b(10 * 1024 * 1024))
                .a(new com.a.a.a.a.a.b(cacheDir))
                .a(new b())
                .a(options)
                .b();

        ImageLoaderManager.getInstance().init(config);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Loads AsyncTask from the main thread during startup, before any background thread
            // can load it first. Any failure is ignored so startup continues.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }

        instance = this;
        initImageLoader();

    }
}
