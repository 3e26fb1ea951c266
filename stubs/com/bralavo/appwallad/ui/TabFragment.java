// Stand-in for the Bralavo app wall's tab page: loads the tab's ads with CampaignLoader (the tab's category as ad type) and lists them as AppItemViews.
package com.bralavo.appwallad.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bralavo.ad.appwall.api.AppwallConfig;
import com.bralavo.appwallad.loader.CampaignLoader;
import com.bralavo.appwallad.ui.view.AppItemView;
import com.bralavo.core.api.Ad;
import com.bralavo.core.api.AdError;
import com.bralavo.core.api.AdListener;
import com.ralnorio.common.entity.AdModel;

import java.util.List;

public class TabFragment extends Fragment implements AdListener {
    private AppwallActivity activity;
    private LinearLayout list;

    public void setActivity(AppwallActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        CampaignLoader loader = new CampaignLoader(getActivity(), getArguments().getString("placement_id"),
                getArguments().getInt("category", 0));
        loader.setAdListener(this);
        loader.preloadAds();
        return scroll;
    }

    /** The tab has no page history of its own. */
    public boolean canGoBack() {
        return false;
    }

    public void goBack() {
    }

    @Override
    public void onAdLoaded(List<Ad> adList) {
        if (getActivity() == null) {
            return;
        }
        AppwallConfig config = getArguments().getParcelable("appwall_config");
        for (int i = 0; i < adList.size(); i++) {
            AppItemView item = new AppItemView(getActivity());
            item.setAd((AdModel) adList.get(i), getArguments().getString("placement_id"), this, config, i,
                    getArguments().getInt("category", 0));
            list.addView(item);
        }
    }

    @Override
    public void onLoadError(AdError error) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onAdClickStart(Ad ad) {
    }

    @Override
    public void onAdClickEnd(Ad ad) {
    }

    @Override
    public void onAdfilled() {
    }

    @Override
    public void installedCallback() {
    }
}
