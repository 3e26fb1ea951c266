// Stand-in for the BatMobi (renamed com.mnt) load request.
package com.mnt;

import android.content.Context;

public class MntBuild {
    public static class Builder {
        private final MntBuild build = new MntBuild();

        public Builder(Context context, String placementId, int adType, IAdListener listener) {
            build.adType = adType;
            build.listener = listener;
        }

        public Builder setAdsNum(int adsNum) {
            build.adsNum = adsNum;
            return this;
        }

        /** Creative size wanted; the local ad source has one image per ad. */
        public Builder setCreatives(String size) {
            return this;
        }

        public MntBuild build() {
            return build;
        }
    }

    int adType;
    int adsNum = 1;
    IAdListener listener;
}
