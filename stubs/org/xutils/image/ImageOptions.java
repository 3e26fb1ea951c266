// Stand-in for xUtils3's org.xutils.image.ImageOptions (and its Builder): how org.xutils.x.image()
// shows an image, turned into universal-image-loader options.
package org.xutils.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class ImageOptions {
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

    public static final class Builder {
        private final ImageOptions options = new ImageOptions();

        // size in pixels
        public Builder setSize(int width, int height) {
            options.width = width;
            options.height = height;
            return this;
        }

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            options.scaleType = scaleType;
            return this;
        }

        // crop to the size
        public Builder setCrop(boolean crop) {
            options.crop = crop;
            return this;
        }

        // keep decoded images in memory
        public Builder setUseMemCache(boolean memoryCache) {
            options.memoryCache = memoryCache;
            return this;
        }

        public Builder setConfig(Bitmap.Config config) {
            options.config = config;
            return this;
        }

        // drawable shown while loading
        public Builder setLoadingDrawableId(int loadingDrawableId) {
            options.loadingDrawableId = loadingDrawableId;
            return this;
        }

        // drawable shown when loading fails
        public Builder setFailureDrawableId(int failureDrawableId) {
            options.failureDrawableId = failureDrawableId;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
