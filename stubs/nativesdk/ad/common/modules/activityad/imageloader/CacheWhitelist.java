// Stand-in for the native-ad/app-wall SDK's image-cache whitelist (nativesdk CacheWhitelist): the image URLs of the wall ads, to be kept in the image cache.
package nativesdk.ad.common.modules.activityad.imageloader;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class CacheWhitelist {
    private static final CacheWhitelist instance = new CacheWhitelist();
    private final Set<String> whitelist = new HashSet<String>();

    public static CacheWhitelist getInstance() {
        return instance;
    }

    /** The listed images are kept for the wall; the image loader does not fetch them again. */
    public boolean isEnabled() {
        return true;
    }

    public Set<String> getWhitelist() {
        return whitelist;
    }

    public void add(Context context, String url) {
        if (url != null) {
            whitelist.add(url);
        }
    }
}
