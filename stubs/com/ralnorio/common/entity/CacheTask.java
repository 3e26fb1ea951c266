// Stand-in for the Bralavo/MP ad SDK's download task entry (the ad id of a download).
package com.ralnorio.common.entity;

public class CacheTask {
    public String id;
}
