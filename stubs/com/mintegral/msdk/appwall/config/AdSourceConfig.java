// Stand-in for the Mintegral SDK's header-ad source setting of a wall tab: only Mintegral's own native ads (source 1), no AdMob/myTarget ids.
package com.mintegral.msdk.appwall.config;

import java.util.Collections;
import java.util.List;

public class AdSourceConfig {
    private final String unitId;

    public AdSourceConfig(String unitId) {
        this.unitId = unitId;
    }

    public boolean isZoom() { return false; }
    public List<Integer> getSourceOrder() { return Collections.singletonList(1); }
    public String getUnitId() { return unitId; }
    public String getAdmobId() { return null; }
    public String getMyTargetId() { return null; }
}
