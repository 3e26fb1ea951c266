// Stand-in for the Bralavo/MP ad SDK's store-link helper (obfuscated name com.ralnorio.common.i.h): the tree's GooglePlayUtils.
package com.ralnorio.common.i;

import android.content.Context;

import nativesdk.ad.common.util2.GooglePlayUtils;

public class h {
    public static class a_2 {
        /** Whether url is a Google Play link. */
        public static boolean b(String url) {
            return GooglePlayUtils.isPlayStoreUrl(url);
        }

        /** Opens url in the store; true when it was sent. */
        public static boolean a(Context context, String url) {
            GooglePlayUtils.openPlayStore(context, url);
            return true;
        }
    }
}
