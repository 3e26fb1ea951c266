// Stand-in for the Bralavo/MP ad SDK's campaign response: the list of ads.
package com.ralnorio.common.entity;

import java.util.List;

public class AdListResponse {
    private final List<AdModel> ads;

    public AdListResponse(List<AdModel> ads) {
        this.ads = ads;
    }

    public List<AdModel> getAds() {
        return ads;
    }
}
