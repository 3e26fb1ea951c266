// Stand-in for the native-ad/app-wall SDK's ad store (nativesdk AdStorage): keeps the wall ads per source in memory.
package nativesdk.ad.common.redirect;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nativesdk.ad.common.model.AdInfo;

public class AdStorage {
    private static AdStorage instance;
    private final Map<String, List<AdInfo>> ads = new HashMap<String, List<AdInfo>>();

    public static synchronized AdStorage getInstance(Context context) {
        if (instance == null) {
            instance = new AdStorage();
        }
        return instance;
    }

    public void save(String sourceId, List<AdInfo> list) {
        ads.put(sourceId, list);
    }
}
