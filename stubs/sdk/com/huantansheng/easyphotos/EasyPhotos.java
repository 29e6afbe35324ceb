/*
 * Stand-in for the EasyPhotos album library (com.huantansheng.easyphotos), which no registry here serves.
 * A small album: a dialog over the calling activity lists the pictures in the shared Pictures and DCIM
 * folders (only .gif files when filtered to "gif"), newest first; the user ticks up to the count and
 * 确定 hands the picked files to the callback. Picking nothing hands back nothing and closes the activity.
 */
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EasyPhotos {

    /**
     * The isShowCamera argument is ignored, so no camera entry ever appears in this list; in
     * EasyPhotos, passing true adds a camera entry to the album for taking a new picture.
     */
    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, ImageEngine imageEngine) {
        return new AlbumBuilder(activity, imageEngine);
    }

    public static class AlbumBuilder {
        private final Activity activity;
        private final ImageEngine imageEngine;
        private int count = 1;
        private String filter = null;

        AlbumBuilder(Activity activity, ImageEngine imageEngine) {
            this.activity = activity;
            this.imageEngine = imageEngine;
        }

        /**
         * The flag is ignored and this stub offers no puzzle (collage) menu at all; EasyPhotos
         * shows that menu in its album when the flag is true.
         */
        public AlbumBuilder setPuzzleMenu(boolean show) {
            return this;
        }

        public AlbumBuilder setCleanMenu(boolean show) {
            return this;
        }

        public AlbumBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public AlbumBuilder setGif(boolean showGif) {
            return this;
        }

        public AlbumBuilder filter(String type) {
            filter = type;
            return this;
        }

        public void start(final SelectCallback callback) {
            final List<File> files = findPictures();
            final ListView listView = new ListView(activity);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setAdapter(new ArrayAdapter<File>(activity, android.R.layout.simple_list_item_multiple_choice, files) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    LinearLayout row = new LinearLayout(activity);
                    ImageView thumbnail = new ImageView(activity);
                    row.addView(thumbnail, new LinearLayout.LayoutParams(120, 120));
                    imageEngine.loadPhoto(activity, Uri.fromFile(files.get(position)), thumbnail);
                    CheckedTextView name = (CheckedTextView) super.getView(position, null, row);
                    name.setText(files.get(position).getName());
                    name.setChecked(listView.isItemChecked(position));
                    row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    return row;
                }
            });
            listView.setOnItemClickListener((parent, view, position, id) -> {
                if (listView.getCheckedItemCount() > count) {
                    listView.setItemChecked(position, false);
                }
                ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
            });
            new AlertDialog.Builder(activity)
                    .setTitle(files.isEmpty() ? "没有图片" : "选择图片")
                    .setView(listView)
                    .setCancelable(false)
                    .setNegativeButton("取消", (dialog, which) -> activity.finish())
                    .setPositiveButton("确定", (dialog, which) -> {
                        ArrayList<Photo> photos = new ArrayList<>();
                        ArrayList<String> paths = new ArrayList<>();
                        for (int i = 0; i < files.size(); i++) {
                            if (listView.isItemChecked(i)) {
                                photos.add(new Photo(files.get(i).getAbsolutePath()));
                                paths.add(files.get(i).getAbsolutePath());
                            }
                        }
                        if (photos.isEmpty()) {
                            activity.finish();
                        } else {
                            callback.onResult(photos, paths, false);
                        }
                    })
                    .show();
        }

        private List<File> findPictures() {
            List<File> files = new ArrayList<>();
            for (String folder : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
                collect(Environment.getExternalStoragePublicDirectory(folder), files);
            }
            Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            return files;
        }

        private void collect(File folder, List<File> files) {
            File[] children = folder.listFiles();
            if (children == null) return;
            for (File file : children) {
                String name = file.getName().toLowerCase();
                if (file.isDirectory()) {
                    collect(file, files);
                } else if ("gif".equals(filter) ? name.endsWith(".gif")
                        : name.matches(".*\\.(jpg|jpeg|png|gif|webp|bmp)")) {
                    files.add(file);
                }
            }
        }
    }
}
