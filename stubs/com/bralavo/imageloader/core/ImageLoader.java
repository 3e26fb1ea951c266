// Stand-in for the Bralavo SDK's image loader: loads the local pictures of the shared ad source (drawable:// or file), off the main thread.
package com.bralavo.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import adsource.LocalAd;

import java.util.HashSet;
import java.util.Set;

public class ImageLoader {
    private static ImageLoader instance;
    private final Context context;
    private final Set<Object> owners = new HashSet<Object>();

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void attach(Object owner) {
        owners.add(owner);
    }

    public void detach(Object owner) {
        owners.remove(owner);
    }

    /** Nothing is cached. */
    public void clearCache() {
    }

    public void loadImage(final String url, final ImageLoadListener listener) {
        new Thread(() -> {
            Bitmap b = null;
            try {
                Drawable d = LocalAd.drawable(context, url);
                b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, b.getWidth(), b.getHeight());
                d.draw(new Canvas(b));
            } catch (Exception e) {
            }
            final Bitmap bitmap = b;
            LocalAd.post(() -> {
                if (bitmap != null) {
                    listener.onSuccessLoad(bitmap, url);
                } else {
                    listener.onFailedLoad(url, "cannot load");
                }
            });
        }).start();
    }
}
