// Stand-in for the image selector's LocalMediaLoader (com.yongchun.library, not on Maven Central):
// queries the device's MediaStore for pictures (newest first) on a worker thread and reports them on
// the main thread as LOCAL medias.
package com.yongchun.library.utils;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.yongchun.library.model.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalMediaLoader {
    public static final int TYPE_IMAGE = 1;

    private final Activity activity;
    private final int type;

    public LocalMediaLoader(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void loadAllImage(final LocalMediaLoadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<LocalMedia> medias = query();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.loadComplete(medias);
                    }
                });
            }
        }, "LocalMediaLoader").start();
    }

    private List<LocalMedia> query() {
        List<LocalMedia> medias = new ArrayList<>();
        if (type != TYPE_IMAGE) return medias;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";
        Cursor c = null;
        try {
            c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    selection, new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path != null && new File(path).length() > 0) medias.add(new LocalMedia(LocalMedia.ImgType.LOCAL, path));
            }
        } catch (RuntimeException e) {
            android.util.Log.w("LocalMediaLoader", "query failed: " + e);
        } finally {
            if (c != null) c.close();
        }
        return medias;
    }

    public interface LocalMediaLoadListener {
        void loadComplete(List<LocalMedia> medias);
    }
}
