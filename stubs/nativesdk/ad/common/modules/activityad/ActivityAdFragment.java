// Stand-in for the native-ad/app-wall SDK's base fragment of its ad screens (nativesdk ActivityAdFragment): a support Fragment with the back-press hook.
package nativesdk.ad.common.modules.activityad;

import android.support.v4.app.Fragment;

public class ActivityAdFragment extends Fragment {
    /** True when the screen may close on a back press. */
    public boolean handleBackPressed() {
        return true;
    }
}
