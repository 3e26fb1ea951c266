// Stand-in for the Mintegral SDK's native ad callback.
package com.mintegral.msdk.out;

import java.util.List;

public interface NativeListener {
    void onAdLoadError(String message);
    void onAdLoaded(List<Campaign> campaigns);
    void onAdClick(Campaign campaign);
    void onAdFramesLoaded(List<Frame> frames);
}
