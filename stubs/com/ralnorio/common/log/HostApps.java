// Stand-in for the Bralavo/MP ad SDK's known host apps.
package com.ralnorio.common.log;

public class HostApps {
    public static class ReferrerLinks {
        /** The Play Store app. */
        public static final String PACKAGE_NAME = "com.android.vending";
    }
}
