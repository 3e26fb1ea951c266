// Stand-in for the Bralavo/MP ad SDK's per-placement store; CampaignLoader only creates it.
package com.ralnorio.common.jump;

import android.content.Context;

public class PlacementStore {
    public PlacementStore(Context context, String placementId) {
    }
}
