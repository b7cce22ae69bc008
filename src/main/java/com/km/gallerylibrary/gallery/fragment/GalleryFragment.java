package com.km.gallerylibrary.gallery.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.gallerylibrary.R;
import com.km.gallerylibrary.listener.GalleryCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's own photos: the folders on external storage that hold pictures, then the pictures
 * of the folder tapped. A tap on a picture goes to the activity's onPathSelected with no licence.
 */
public class GalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static GalleryFragment instance;

    // The pictures of each folder found, sorted by path.
    private List<List<File>> folders = new ArrayList<>();

    // The pictures of the open folder, or null on the folder list.
    private List<File> openFolder;

    private final PictureAdapter adapter = new PictureAdapter();

    /** The live fragment, or null once it is destroyed. */
    public static GalleryFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = (GridView) inflater.inflate(R.layout.gallery_fragment, container, false);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        new ScanTask().execute();
        return gridView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (openFolder == null) {
            openFolder = folders.get(position);
            adapter.notifyDataSetChanged();
        } else {
            ((GalleryCallback) getActivity()).onPathSelected(openFolder.get(position).getAbsolutePath(), null);
        }
    }

    /**
     * True on the folder list, where back may close the activity; inside a folder it shows the
     * folder list again and returns false.
     */
    public boolean canGoBack() {
        if (openFolder == null) {
            return true;
        }
        openFolder = null;
        adapter.notifyDataSetChanged();
        return false;
    }

    /** Adds to found the pictures of dir and of each folder below it; hidden files are skipped. */
    private static void scan(File dir, List<List<File>> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        List<File> pictures = new ArrayList<>();
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory() && !name.startsWith(".")) {
                scan(file, found);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                pictures.add(file);
            }
        }
        if (!pictures.isEmpty()) {
            found.add(pictures);
        }
    }

    /** Walks external storage off the main thread, then shows the folders found. */
    private class ScanTask extends AsyncTask<Void, Void, List<List<File>>> {

        @Override
        protected List<List<File>> doInBackground(Void... params) {
            List<List<File>> found = new ArrayList<>();
            scan(Environment.getExternalStorageDirectory(), found);
            return found;
        }

        @Override
        protected void onPostExecute(List<List<File>> found) {
            folders = found;
            openFolder = null;
            adapter.notifyDataSetChanged();
        }
    }

    /** On the folder list, each folder's first picture and name; inside a folder, its pictures. */
    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return openFolder != null ? openFolder.size() : folders.size();
        }

        @Override
        public File getItem(int position) {
            return openFolder != null ? openFolder.get(position) : folders.get(position).get(0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
            }
            File file = getItem(position);
            ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(),
                    (ImageView) view.findViewById(R.id.gallery_thumb));
            ((TextView) view.findViewById(R.id.gallery_name)).setText(openFolder != null ? "" : file.getParentFile().getName());
            return view;
        }
    }
}
