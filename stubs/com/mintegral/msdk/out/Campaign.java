// Stand-in for the Mintegral SDK's public campaign (an ad as shown to the user).
package com.mintegral.msdk.out;

public class Campaign extends com.mintegral.msdk.base.entity.Campaign {
    private final String appName, appDesc, iconUrl, imageUrl, adCall, packageName;

    public Campaign(String appName, String appDesc, String iconUrl, String imageUrl, String adCall, String packageName) {
        this.appName = appName;
        this.appDesc = appDesc;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.adCall = adCall;
        this.packageName = packageName;
    }

    public String getAppName() { return appName; }
    public String getAppDesc() { return appDesc; }
    public String getIconUrl() { return iconUrl; }
    public String getImageUrl() { return imageUrl; }
    public String getAdCall() { return adCall; }
    public String getPackageName() { return packageName; }
    public double getRating() { return 5; }
    /** "admob_type"/"admob_content" for AdMob native ads; none here. */
    public String getType() { return null; }
    public Object getNativeAd() { return null; }
}
