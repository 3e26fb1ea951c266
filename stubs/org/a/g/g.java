// Stand-in for xUtils3's ImageOptions (and its Builder a_2) under the ProGuard name org.a.g.g: how org.a.e_2.e()
// shows an image, turned into universal-image-loader options.
package org.a.g;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class g {
    public int width;
    public int height;
    public ImageView.ScaleType scaleType;
    public boolean crop;
    public boolean memoryCache = true;
    public Bitmap.Config config = Bitmap.Config.ARGB_8888;
    public int loadingDrawableId;
    public int failureDrawableId;

    public DisplayImageOptions toDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingDrawableId)
                .showImageForEmptyUri(failureDrawableId)
                .showImageOnFail(failureDrawableId)
                .cacheInMemory(memoryCache)
                .bitmapConfig(config)
                .imageScaleType(crop ? ImageScaleType.EXACTLY : ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
    }

    // Builder
    public static final class a_2 {
        private final g options = new g();

        // size in pixels
        public a_2 a(int width, int height) {
            options.width = width;
            options.height = height;
            return this;
        }

        public a_2 a(ImageView.ScaleType scaleType) {
            options.scaleType = scaleType;
            return this;
        }

        // crop to the size
        public a_2 a(boolean crop) {
            options.crop = crop;
            return this;
        }

        // keep decoded images in memory
        public a_2 c(boolean memoryCache) {
            options.memoryCache = memoryCache;
            return this;
        }

        public a_2 a(Bitmap.Config config) {
            options.config = config;
            return this;
        }

        // drawable shown while loading
        public a_2 a(int loadingDrawableId) {
            options.loadingDrawableId = loadingDrawableId;
            return this;
        }

        // drawable shown when loading fails
        public a_2 b(int failureDrawableId) {
            options.failureDrawableId = failureDrawableId;
            return this;
        }

        // build
        public g b() {
            return options;
        }
    }
}
