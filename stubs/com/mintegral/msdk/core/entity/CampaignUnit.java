// Stand-in for the Mintegral SDK's campaign response.
package com.mintegral.msdk.core.entity;

import java.util.List;

public class CampaignUnit {
    private final List<CampaignEx> ads;

    public CampaignUnit(List<CampaignEx> ads) {
        this.ads = ads;
    }

    public List<CampaignEx> getAds() { return ads; }
}
