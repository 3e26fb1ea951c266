// Stand-in for the Bralavo/MP ad SDK's cached package row (package name, cache time).
package com.ralnorio.common.model;

public class PackageCacheModel extends BaseModel {
    private String packageName;
    private long cacheTime;

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public long getCacheTime() { return cacheTime; }
    public void setCacheTime(long cacheTime) { this.cacheTime = cacheTime; }
}
