// Stand-in for the Mintegral SDK's campaign entity: the ids and tab the wall's tracking records carry.
package com.mintegral.msdk.base.entity;

public class Campaign {
    private String campaignId, requestId;
    private int adSourceId, tabId;

    public String getCampaignId() { return campaignId; }
    public void setCampaignId(String campaignId) { this.campaignId = campaignId; }
    public String getRequestId() { return requestId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
    public int getAdSourceId() { return adSourceId; }
    public void setAdSourceId(int adSourceId) { this.adSourceId = adSourceId; }
    public int getTabId() { return tabId; }
    public void setTabId(int tabId) { this.tabId = tabId; }
}
