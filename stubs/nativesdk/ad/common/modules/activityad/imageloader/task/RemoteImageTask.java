// Stand-in for the native-ad/app-wall SDK's web image job (nativesdk RemoteImageTask): ad images are not fetched from
// the web here (the ads come from the local ad source), so the load fails.
package nativesdk.ad.common.modules.activityad.imageloader.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import nativesdk.ad.common.modules.activityad.imageloader.ImageTask;

public class RemoteImageTask extends ImageTask {
    public RemoteImageTask(Handler handler, String url, Context context) {
        setHandler(handler);
        setUrl(url);
    }

    @Override
    protected Bitmap load() {
        return null;
    }
}
