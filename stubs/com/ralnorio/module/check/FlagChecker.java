// Stand-in for the Bralavo/MP ad SDK's device flag check; the flag is never set here.
package com.ralnorio.module.check;

import android.content.Context;

public class FlagChecker {
    public static boolean isSet(Context context) {
        return false;
    }
}
