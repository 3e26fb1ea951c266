package com.obsavel.videoeditor.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.util.ThumbnailUtil;

/** Loads picture or video-frame thumbnails off the main thread into ImageViews, with a memory cache. */
public class ThumbnailLoader {
    private static final int SIZE = 512;
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16);

    public ThumbnailLoader(Context context) {
    }

    /** tag names the use (e.g. "hsview_big"); it is part of the cache key. */
    public void displayImage(final String path, final ImageView view, String tag) {
        final String key = tag + ":" + path;
        view.setTag(key);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = Tools.isVideoFile(path)
                        ? ThumbnailUtil.createVideoThumbnail(path, SIZE, SIZE)
                        : ThumbnailUtil.decodeSampledBitmap(path, SIZE, SIZE, true);
                if (bitmap == null) {
                    return;
                }
                cache.put(key, bitmap);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }.start();
    }
}
