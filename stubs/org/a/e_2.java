// Stand-in for xUtils3's org.xutils.x under its ProGuard name: init, view injection and image binding;
// init and injection hand on to org.xutils.x, images are loaded by universal-image-loader.
package org.a;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import org.a.g.g;
import org.xutils.x;

public final class e_2 {
    private static final Views views = new Views();
    private static final Images images = new Images();

    // x.Ext
    public static class a_2 {
        public static void a(Application app) {
            x.Ext.init(app);
        }
    }

    // x.view()
    public static Views f() {
        return views;
    }

    // x.image()
    public static Images e() {
        return images;
    }

    public static final class Views {
        public void a(Activity activity) {
            x.view().inject(activity);
        }

        public void a(Object handler, View view) {
            x.view().inject(handler, view);
        }
    }

    public static final class Images {
        // Shows the image at a file path or URL in the view, scaled as the options say.
        public void a(ImageView view, String url, g options) {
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
}
