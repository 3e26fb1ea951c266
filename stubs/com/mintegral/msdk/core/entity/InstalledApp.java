// Stand-in for the Mintegral SDK's record of a campaign app found installed.
package com.mintegral.msdk.core.entity;

public class InstalledApp {
    public final String campaignId, packageName;

    public InstalledApp(String campaignId, String packageName) {
        this.campaignId = campaignId;
        this.packageName = packageName;
    }
}
