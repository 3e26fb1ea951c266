// Stand-in for the Bralavo/MP ad SDK's shortcut offer opener (obfuscated name com.ralnorio.c.e_2). No shortcut offers are
// kept on this machine (nothing in the tree installs or stores one), so there is none to open: it closes the screen and calls back.
package com.ralnorio.c;

import android.app.Activity;
import android.content.Context;

public class e_2 {
    private static e_2 instance;

    public static e_2 a(Context context) {
        if (instance == null) {
            instance = new e_2();
        }
        return instance;
    }

    public void a(String offerId, Activity activity, c_2 callback) {
        activity.finish();
        callback.a();
    }
}
