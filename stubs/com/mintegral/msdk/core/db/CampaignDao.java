// Stand-in for the Mintegral SDK's campaign cache: nothing preloads campaigns here, so the cache is always empty.
package com.mintegral.msdk.core.db;

import com.mintegral.msdk.core.entity.CampaignEx;

import java.util.List;

public class CampaignDao {
    private static final CampaignDao instance = new CampaignDao();

    public static CampaignDao getInstance(DatabaseHelper helper) {
        return instance;
    }

    public List<CampaignEx> getCampaigns(int type, String unitId) {
        return null;
    }

    public void deleteCampaigns(int type, String unitId) {
    }
}
