// Stand-in for the native-ad/app-wall SDK's local image job (nativesdk LocalImageTask): decodes a file path, or the
// disk-cache copy of a web image.
package nativesdk.ad.common.modules.activityad.imageloader.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import nativesdk.ad.common.modules.activityad.imageloader.DiskCacheUtil;
import nativesdk.ad.common.modules.activityad.imageloader.ImageTask;

public class LocalImageTask extends ImageTask {
    private final Context context;

    public LocalImageTask(Handler handler, String url, Context context) {
        setHandler(handler);
        setUrl(url);
        this.context = context;
    }

    @Override
    protected Bitmap load() {
        String path = Uri.parse(url).getScheme() == null ? url : DiskCacheUtil.getCacheFile(context, url).getPath();
        return BitmapFactory.decodeFile(path);
    }
}
