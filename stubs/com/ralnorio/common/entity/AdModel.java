// Stand-in for the Bralavo/MP ad SDK's cached campaign (com.ralnorio.common.entity/model.AdModel): an Ad plus the columns of the "ad" table.
package com.ralnorio.common.entity;

import com.bralavo.core.api.Ad;

public class AdModel extends Ad {
    private int tab;
    private String impressionUrl;
    private String noticeUrl;
    private String clickUrl;
    private String onlyImpressionUrl;
    private long timestamp;
    private String cacheLifeType;
    private int linkType;
    private int uct;
    private int pct;
    private boolean ifpc;
    private int adsId;
    private int ica;
    private int offerType;
    private int imua;
    private int clua;
    private String downloadStartTrack;
    private String downloadEndTrack;
    private String installTrack;
    private String rip;
    private String rua;
    private int status;

    public int getTab() { return tab; }
    public void setTab(int tab) { this.tab = tab; }
    public String getImpressionUrl() { return impressionUrl; }
    public void setImpressionUrl(String impressionUrl) { this.impressionUrl = impressionUrl; }
    public String getNoticeUrl() { return noticeUrl; }
    public void setNoticeUrl(String noticeUrl) { this.noticeUrl = noticeUrl; }
    public String getClickUrl() { return clickUrl; }
    public void setClickUrl(String clickUrl) { this.clickUrl = clickUrl; }
    public String getOnlyImpressionUrl() { return onlyImpressionUrl; }
    public void setOnlyImpressionUrl(String onlyImpressionUrl) { this.onlyImpressionUrl = onlyImpressionUrl; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public String getCacheLifeType() { return cacheLifeType; }
    public void setCacheLifeType(String cacheLifeType) { this.cacheLifeType = cacheLifeType; }
    public int getLinkType() { return linkType; }
    public void setLinkType(int linkType) { this.linkType = linkType; }
    public int getUct() { return uct; }
    public void setUct(int uct) { this.uct = uct; }
    public int getPct() { return pct; }
    public void setPct(int pct) { this.pct = pct; }
    public boolean isIfpc() { return ifpc; }
    public void setIfpc(boolean ifpc) { this.ifpc = ifpc; }
    public int getAdsId() { return adsId; }
    public void setAdsId(int adsId) { this.adsId = adsId; }
    public int getIca() { return ica; }
    public void setIca(int ica) { this.ica = ica; }
    public int getOfferType() { return offerType; }
    public void setOfferType(int offerType) { this.offerType = offerType; }
    public int getImua() { return imua; }
    public void setImua(int imua) { this.imua = imua; }
    public int getClua() { return clua; }
    public void setClua(int clua) { this.clua = clua; }
    public String getDownloadStartTrack() { return downloadStartTrack; }
    public void setDownloadStartTrack(String downloadStartTrack) { this.downloadStartTrack = downloadStartTrack; }
    public String getDownloadEndTrack() { return downloadEndTrack; }
    public void setDownloadEndTrack(String downloadEndTrack) { this.downloadEndTrack = downloadEndTrack; }
    public String getInstallTrack() { return installTrack; }
    public void setInstallTrack(String installTrack) { this.installTrack = installTrack; }
    public String getRip() { return rip; }
    public void setRip(String rip) { this.rip = rip; }
    public String getRua() { return rua; }
    public void setRua(String rua) { this.rua = rua; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    /** Whether to send the user agent on the tracking calls; the local ad source sets neither. */
    public int getUserAgentFlag1() { return 0; }
    public int getUserAgentFlag2() { return 0; }
    /** The wall tab the ad was loaded for is its table tab. */
    public void setAdType(int adType) { this.tab = adType; }
    /** When the ad was cached. */
    public long getFillTime() { return timestamp; }
}
