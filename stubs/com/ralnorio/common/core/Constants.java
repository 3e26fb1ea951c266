// Stand-in for the Bralavo/MP ad SDK's constants (com.ralnorio.common.*.Constants); its server is a setting pointing at this machine.
package com.ralnorio.common.core;

public class Constants {
    public static final int ENABLE = 1;
    public static final int DISABLE = 0;
    public static final String MODE_ENABLED = "1";
    public static final String MODE_DISABLED = "0";
    public static final int DEFAULT_ICON_VALUE = 0;
    public static final String PREFS_NAME = "bralavo_sdk";
    public static final String packageName = "com.bralavo";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_SIGN = "sign";
    public static final String KEY_CACHE_STUFF = "cache_stuff";
    public static final String KEY_NETWORK_STATE = "network";
    public static final String KEY_SIM_STATE = "sim";
    public static final String KEY_CARRIER_STATE = "carrier";
    public static final String KEY_FLAG = "flag";
    public static final String KEY_INSTALLER = "installer";
    public static final String KEY_CODE = "code";
    public static final String KEY_DATA = "data";
    public static final String KEY_PACKAGE_NAME = "package_name";
    /** Base address of the ad server; points at this machine. */
    public static String server = System.getProperty("bralavo.server", "http://127.0.0.1:8080");

    public static class Urls {
        public static final String AD = server + "/setting";
        public static final String PACKAGE_DETAIL = server + "/placement";
    }

    public static class Actions {
        public static final String INSTALL_ACTION = "android.intent.action.PACKAGE_ADDED";
        public static final String UNINSTALL_ACTION = "android.intent.action.PACKAGE_REMOVED";
        public static final String INSTALL_CMD = "install";
        public static final String UNINSTALL_CMD = "uninstall";
    }
}
