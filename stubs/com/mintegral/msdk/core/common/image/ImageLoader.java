// Stand-in for the Mintegral SDK's image loader: draws the local ad source's pictures (adsource.LocalAd.drawable) into bitmaps, answering on the main thread.
package com.mintegral.msdk.core.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import adsource.LocalAd;

public class ImageLoader {
    private static ImageLoader instance;
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void load(final String url, final ImageLoadListener listener) {
        LocalAd.post(() -> {
            Drawable d = url == null ? null : LocalAd.drawable(context, url);
            if (d == null) {
                listener.onFailure(url, "no image");
                return;
            }
            Bitmap b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()),
                    Bitmap.Config.ARGB_8888);
            d.setBounds(0, 0, b.getWidth(), b.getHeight());
            d.draw(new Canvas(b));
            listener.onSuccess(b, url);
        });
    }
}
