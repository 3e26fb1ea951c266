// Stand-in for the Mintegral SDK's server setting of an app: the default shows the wall (wall type 1) with no Facebook check.
package com.mintegral.msdk.setting;

public class Setting {
    /** 0: no wall, 1: the wall, else the shuffle. */
    public int getWallType() { return 1; }
    public boolean isFacebookCheckEnabled() { return false; }
}
