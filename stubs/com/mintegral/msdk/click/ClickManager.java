// Stand-in for the Mintegral SDK's click handler: a click opens the campaign's store page; tracking URLs go nowhere.
package com.mintegral.msdk.click;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mintegral.msdk.core.entity.CampaignEx;

public class ClickManager {
    public static boolean hasClicked;
    private final Context context;

    public ClickManager(Context context, String unitId) {
        this.context = context;
    }

    public static void trackUrl(Context context, CampaignEx campaign, String unitId, String url, boolean a, boolean b) {
    }

    public void handleClick(CampaignEx campaign) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.getClickURL()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
