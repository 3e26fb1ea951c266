// Stand-in for the BatMobi (renamed com.mnt) ad types.
package com.mnt;

public enum MntAdType {
    NATIVE, INTERSTITIAL_320X480;

    public int getType() {
        return ordinal();
    }
}
