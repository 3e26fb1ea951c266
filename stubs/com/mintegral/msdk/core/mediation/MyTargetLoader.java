// Stand-in for the Mintegral SDK's myTarget mediation: myTarget is not mediated here, so init fails and the wall moves to its next ad source.
package com.mintegral.msdk.core.mediation;

import android.content.Context;

import com.mintegral.msdk.out.NativeListener;

public class MyTargetLoader {
    public boolean init(Context context, String myTargetId) {
        return false;
    }

    public boolean load(NativeListener listener) {
        return false;
    }
}
