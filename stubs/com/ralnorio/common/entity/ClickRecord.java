// Stand-in for the Bralavo/MP ad SDK's click record (ad id, package, time).
package com.ralnorio.common.entity;

public class ClickRecord {
    public final String id, packageName;
    public final long time;

    public ClickRecord(String id, String packageName, long time) {
        this.id = id;
        this.packageName = packageName;
        this.time = time;
    }
}
