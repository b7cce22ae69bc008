/*
 * Backs a photo grid with Flickr search results. search builds a REST query, fetches and parses it
 * on a worker thread, then swaps in the new photo array on the main thread. A tap fetches that
 * photo's medium-size file into the cache folder the same way and passes the path to the callback.
 * The JSONArray photos is the only state, and the grid methods read it.
 */
package com.km.gallerylibrary.flickr;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.km.backgrounderaser.imageloader.ImageLoaderManager;
import com.km.backgrounderaser.utils.StreamUtils;
import com.km.gallerylibrary.R;
import com.km.gallerylibrary.listener.GalleryCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fills a grid with the photos Flickr's flickr.photos.search finds. A tap downloads that photo
 * into the cache folder and hands its path and licence name to the callback. Both calls run in
 * AsyncTasks, and a failure of either shows R.string.flickr_error.
 */
class FlickrPhotoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /** Key of the default SharedPreferences value that replaces Flickr's REST address. */
    static final String ADDRESS_KEY = "flickr_address";

    /**
     * Used both as the adapter's host and as the source of a Context for resources, preferences
     * and toasts.
     */
    private final GridView grid;
    private final GalleryCallback callback;
    private JSONArray photos = new JSONArray();

    FlickrPhotoAdapter(GridView grid, GalleryCallback callback) {
        this.grid = grid;
        this.callback = callback;
        // Constructing the adapter is enough to wire it into the grid, both for display and for
        // taps.
        grid.setAdapter(this);
        grid.setOnItemClickListener(this);
    }

    /**
     * Replaces the grid's photos with those found for text; sort is a Flickr sort order, or null
     * for Flickr's own.
     */
    void search(String text, String sort) {
        final Context context = grid.getContext();
        // A value stored under ADDRESS_KEY wins; otherwise the address comes from the string
        // resource.
        String address = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(ADDRESS_KEY, context.getString(R.string.flickr_rest_address));
        // extras asks Flickr to put the medium image address (url_m) and the licence id into each
        // photo, which getView and onItemClick read. nojsoncallback=1 makes Flickr answer with
        // bare JSON rather than JSON wrapped in a function call.
        Uri.Builder uri = Uri.parse(address).buildUpon()
                .appendQueryParameter("method", "flickr.photos.search")
                .appendQueryParameter("api_key", context.getString(R.string.flickr_api_key))
                .appendQueryParameter("text", text)
                .appendQueryParameter("extras", "url_m,license")
                .appendQueryParameter("format", "json")
                .appendQueryParameter("nojsoncallback", "1");
        if (sort != null) {
            uri.appendQueryParameter("sort", sort);
        }
        final String url = uri.build().toString();
        // The fetch runs off the main thread, and onPostExecute runs on it, so photos is only ever
        // replaced on the main thread.
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... params) {
                try {
                    // A failed call answers {"stat":"fail",...} with no "photos".
                    return new JSONObject(new String(read(url), "UTF-8"))
                            .getJSONObject("photos").getJSONArray("photo");
                } catch (Exception e) {
                    // Any failure, whether network, parsing or a missing key, ends here and leads
                    // to the error toast.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray result) {
                // On failure the grid keeps whatever photos it already showed.
                if (result == null) {
                    Toast.makeText(context, R.string.flickr_error, Toast.LENGTH_SHORT).show();
                } else {
                    photos = result;
                    notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /** Returns the whole body that a GET on url answers. */
    private static byte[] read(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; each chunk is at most
            // 8192 bytes, so a 20000-byte body takes three passes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closes the connection's stream on both the success and the failure path.
            StreamUtils.closeQuietly(in);
        }
    }

    @Override
    public int getCount() {
        // Zero until the first search succeeds, because photos starts as an empty array.
        return photos.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // optJSONObject gives null instead of throwing when the entry is not an object.
        return photos.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is; only a new cell needs its scale type and height set.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A 120 dp row height, for example 240 px at density 2.
            int height = (int) (120 * parent.getResources().getDisplayMetrics().density);
            image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        }
        // optString gives an empty string when url_m is missing. The image loads through the
        // loader with its own configuration, not the default singleton.
        ImageLoaderManager.getInstance().displayImage(getItem(position).optString("url_m"), image);
        return image;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Context context = grid.getContext();
        final JSONObject photo = getItem(position);
        new AsyncTask<Void, Void, String>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask makes the background
            // thread's writes visible to onPostExecute.
            private String licence;

            @Override
            protected String doInBackground(Void... params) {
                FileOutputStream out = null;
                try {
                    // Throws if url_m is missing, which ends in the null result and the error
                    // toast.
                    String url = photo.getString("url_m");
                    // Flickr's licence ids index the names.
                    licence = context.getResources().getStringArray(R.array.flickr_licences)[photo.getInt("license")];
                    // The file is named after the address's last path segment, so fetching the
                    // same photo again overwrites its earlier copy.
                    File file = new File(context.getCacheDir(), Uri.parse(url).getLastPathSegment());
                    out = new FileOutputStream(file);
                    // The whole photo is held in memory before it is written.
                    out.write(read(url));
                    return file.getPath();
                } catch (Exception e) {
                    return null;
                } finally {
                    // Closes the file both when writing succeeded and when it failed.
                    StreamUtils.closeQuietly(out);
                }
            }

            @Override
            protected void onPostExecute(String path) {
                // A null path means the download or licence lookup failed; the callback is not
                // called.
                if (path == null) {
                    Toast.makeText(context, R.string.flickr_error, Toast.LENGTH_SHORT).show();
                } else {
                    callback.onPathSelected(path, licence);
                }
            }
        }.execute();
    }
}
