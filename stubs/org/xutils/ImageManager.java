// Stand-in for xUtils3's org.xutils.ImageManager (given by org.xutils.x.image()): binds images, loaded by
// universal-image-loader.
package org.xutils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import org.xutils.image.ImageOptions;

public final class ImageManager {
    // Shows the image at a file path or URL in the view, scaled as the options say.
    public void bind(ImageView view, String url, ImageOptions options) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
        }
        if (options.scaleType != null) {
            view.setScaleType(options.scaleType);
        }
        String uri = url != null && url.startsWith("/") ? "file://" + url : url;
        ImageSize size = options.width > 0 && options.height > 0 ? new ImageSize(options.width, options.height) : null;
        loader.displayImage(uri, new ImageViewAware(view), options.toDisplayOptions(), size, null, null);
    }
}
