package com.km.gallerylibrary.flickr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.km.gallerylibrary.R;
import com.km.gallerylibrary.listener.GalleryCallback;

/**
 * Searches Flickr for the typed words. The tapped photo comes back as RESULT_OK with the "path"
 * of its downloaded file and its "licence" name.
 */
public class FlickerSearchActivity extends AppCompatActivity implements GalleryCallback {

    private EditText searchText;
    private FlickrPhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flickr_search);
        searchText = (EditText) findViewById(R.id.flickr_search_text);
        adapter = new FlickrPhotoAdapter((GridView) findViewById(R.id.flickr_grid), this);
    }

    /** The search button's onClick; an empty field only shows a message. */
    public void onSearch(View v) {
        String text = searchText.getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(this, R.string.flickr_empty_search, Toast.LENGTH_SHORT).show();
        } else {
            adapter.search(text, null);
        }
    }

    @Override
    public void onPathSelected(String path, String licence) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        intent.putExtra("licence", licence);
        setResult(RESULT_OK, intent);
        finish();
    }
}
