// Stand-in for Umeng push's registrar: this machine never registers with the push server, so the id is empty.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return "";
    }
}
