// Stand-in for the Mintegral SDK's full campaign: one ad of the local ad source (adsource.LocalAd); its package is the store URL's id.
package com.mintegral.msdk.core.entity;

import android.net.Uri;

import com.mintegral.msdk.out.Campaign;

import adsource.LocalAd;

public class CampaignEx extends Campaign {
    private final String clickUrl;

    public CampaignEx(LocalAd ad, String id) {
        super(ad.title, ad.body, ad.iconUrl, ad.imageUrl, ad.callToAction, Uri.parse(ad.url).getQueryParameter("id"));
        setCampaignId(id);
        clickUrl = ad.url;
    }

    public String getId() { return getCampaignId(); }
    public String getCid() { return getCampaignId(); }
    public String getClickURL() { return clickUrl; }
    public String getImpressionUrl() { return null; }
    public String getOnlyImpressionUrl() { return null; }
    /** 99: not to be shown. */
    public int getOfferType() { return 0; }
}
