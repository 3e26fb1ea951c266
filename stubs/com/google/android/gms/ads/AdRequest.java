// Stand-in for Google Mobile Ads' AdRequest (carries nothing to the local ad source).
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
