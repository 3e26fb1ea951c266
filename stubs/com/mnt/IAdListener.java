// Stand-in for the BatMobi (renamed com.mnt) ad listener.
package com.mnt;

public interface IAdListener {
    void onAdShowed();

    void onAdLoadFinish(Object ad);

    void onAdError(AdError error);

    void onAdClosed();

    void onAdClicked();
}
