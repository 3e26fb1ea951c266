// Stand-in for the Bralavo/MP ad SDK's SharedPreferences helper.
package com.ralnorio.common.log;

import android.content.Context;

public class Prefs {

    public static String getString(Context context, String prefsName, String key, String def) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void putString(Context context, String prefsName, String key, String value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
