// Stand-in for the Mintegral SDK's click reporter (nothing is reported from here).
package com.mintegral.msdk.core.common.report;

import android.content.Context;

public class ClickReporter {
    public ClickReporter(Context context) {
    }
}
