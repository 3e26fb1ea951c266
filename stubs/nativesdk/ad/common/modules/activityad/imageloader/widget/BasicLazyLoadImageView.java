// Stand-in for the native-ad/app-wall SDK's lazy image view (nativesdk BasicLazyLoadImageView): shows local images (drawable://, files) at once; remote ones are not fetched, the default picture stays.
package nativesdk.ad.common.modules.activityad.imageloader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import adsource.LocalAd;

public class BasicLazyLoadImageView extends ImageView {
    private int defaultResource;

    public BasicLazyLoadImageView(Context context) {
        super(context);
    }

    public BasicLazyLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultResource(int resId) {
        defaultResource = resId;
    }

    public void loadUrl(String url) {
        if (url != null && !url.startsWith("http")) {
            setImageDrawable(LocalAd.drawable(getContext(), url));
        } else if (defaultResource != 0) {
            setImageResource(defaultResource);
        }
    }
}
