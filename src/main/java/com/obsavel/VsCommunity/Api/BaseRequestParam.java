package com.obsavel.VsCommunity.Api;

/** Parameters of a community API request (bean/*RequestParam); actionId is the server page asked. */
public class BaseRequestParam {
    private String actionId;

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
}
