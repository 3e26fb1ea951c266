package com.obsavel.VsCommunity.Api;

import android.content.Context;

/** Keys kept by the community API (e.g. icons of its material pages), in the shared preferences "VsCommunityKey". */
public class VsCommunityKeySharedPreferences {

    /** The value stored under key, "" when there is none. */
    public static String get(Context context, String key) {
        return context.getSharedPreferences("VsCommunityKey", Context.MODE_PRIVATE).getString(key, "");
    }
}
