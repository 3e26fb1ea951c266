// Stand-in for the Bralavo/MP ad SDK's background keeper; the stand-in starts nothing.
package com.ralnorio.click;

import android.content.Context;

public class PowerKeeper {
    private static final PowerKeeper instance = new PowerKeeper();

    public static PowerKeeper getInstance() {
        return instance;
    }

    public void startProbe(Context context) {
    }
}
