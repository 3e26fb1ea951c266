// Stand-in for the native-ad/app-wall SDK's image disk cache (nativesdk DiskCacheUtil): one file per image URL in the app's cache folder.
package nativesdk.ad.common.modules.activityad.imageloader;

import android.content.Context;

import java.io.File;

public class DiskCacheUtil {
    public static File getCacheFile(Context context, String url) {
        return new File(new File(context.getCacheDir(), "anative_images"), Integer.toHexString(url.hashCode()));
    }

    public static boolean isCached(Context context, String url) {
        return getCacheFile(context, url).exists();
    }
}
