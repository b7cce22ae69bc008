package com.km.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.km.backgrounderaser.imageloader.ImageLoaderManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOpensHomeScreenWithBothLoaders() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button erase = (Button) ((android.view.ViewGroup) activity.findViewById(R.id.root_layout_home_screen)).getChildAt(0);
        assertEquals("Erase Background", erase.getText().toString());
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(ImageLoaderManager.getInstance().isInited());
    }
}
