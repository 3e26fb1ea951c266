// Stand-in for the Bralavo SDK's image-load callback.
package com.bralavo.imageloader.core;

import android.graphics.Bitmap;

public interface ImageLoadListener {
    void onSuccessLoad(Bitmap bitmap, String url);

    void onFailedLoad(String url, String reason);
}
