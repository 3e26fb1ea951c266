// Stand-in for the Mintegral SDK's image load callback.
package com.mintegral.msdk.core.common.image;

import android.graphics.Bitmap;

public interface ImageLoadListener {
    void onSuccess(Bitmap bitmap, String url);
    void onFailure(String url, String message);
}
