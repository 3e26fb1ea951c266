// Stand-in for the Mintegral SDK's setting store: no setting is fetched from a server, so the default setting applies.
package com.mintegral.msdk.setting;

public class SettingManager {
    private static final SettingManager instance = new SettingManager();

    public static SettingManager getInstance() {
        return instance;
    }

    public static Setting getSetting(String appId) {
        return null;
    }

    public Setting getDefaultSetting() {
        return new Setting();
    }
}
