// Stand-in for the Mintegral SDK's wall load callback.
package com.mintegral.msdk.appwall.request.listener;

import com.mintegral.msdk.core.entity.CampaignUnit;

public interface WallLoadListener {
    void onSuccess(CampaignUnit result);

    /** code -1: no (more) campaigns. */
    void onFailure(int code, String message);
}
