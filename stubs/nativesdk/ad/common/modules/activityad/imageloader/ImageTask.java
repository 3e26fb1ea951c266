// Stand-in for the native-ad/app-wall SDK's image-load job (nativesdk ImageTask): loads one image on a pool thread, then
// tells the dispatcher's handler: message what 1 = loaded / 0 = failed, obj = Pair(url, bitmap).
package nativesdk.ad.common.modules.activityad.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Pair;

public abstract class ImageTask implements Runnable {
    protected Handler handler;
    protected String url;
    private volatile boolean finished;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isFinished() {
        return finished;
    }

    protected abstract Bitmap load();

    @Override
    public void run() {
        Bitmap bitmap = load();
        finished = true;
        handler.obtainMessage(bitmap != null ? 1 : 0, Pair.create(url, bitmap)).sendToTarget();
    }
}
