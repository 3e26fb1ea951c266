// Stand-in for Facebook Audience Network's AbstractAdListener (native ad click callback).
package com.facebook.ads;

public abstract class AbstractAdListener {
    public void onAdClicked(Ad ad) {
    }
}
