// Stand-in for the Bralavo/MP ad SDK's shortcut ad entity: one row of ShortcutCache's "sci_ad" table.
package com.ralnorio.common.entity;

public class AdShortcut {
    public String id;
    public String packageName;
    public String placementId;
    public String title;
    public String jumpUrl;
    public long addTime;
    public long clickTime;
    public long showTime;
    public int status;
    public int clickTimes;
    public int jumpStatus;
}
