// Stand-in for the Mintegral SDK's AdMob mediation: AdMob is not mediated here, so init fails and the wall moves to its next ad source.
package com.mintegral.msdk.core.mediation;

import android.content.Context;

import com.mintegral.msdk.out.NativeListener;

public class AdmobLoader {
    public boolean init(Context context, String admobId, String type, Boolean cancelAutoDownloadImage) {
        return false;
    }

    public boolean load(NativeListener listener) {
        return false;
    }
}
