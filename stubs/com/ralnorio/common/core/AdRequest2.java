// Stand-in for the Bralavo/MP ad SDK's campaign request: answers with the ads of the shared local ad source (adsource.LocalAd), no network.
package com.ralnorio.common.core;

import android.content.Context;
import android.net.Uri;

import com.ralnorio.common.entity.AdListResponse;
import com.ralnorio.common.entity.AdModel;

import adsource.LocalAd;

import java.util.ArrayList;
import java.util.List;

public class AdRequest2 {
    public interface RequestListener {
        void onSuccess(AdListResponse response);

        void onFailed(String error);
    }

    private RequestListener listener;
    private int imNum, adType;

    public AdRequest2(Context context, String unitId, boolean preload) {
    }

    public void setRequestListener(RequestListener listener) {
        this.listener = listener;
    }

    public void initParams() {
    }

    public void setFormat(String format) {
    }

    public void setImNum(int imNum) {
        this.imNum = imNum;
    }

    public void setMpNum(int mpNum) {
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setRequestNum(int requestNum) {
    }

    public void setFilteredAdIds(String ids) {
    }

    public void setSessionId(String sessionId) {
    }

    public void setRequestType(String type) {
    }

    public void request(boolean silent) {
        final List<LocalAd> ads = LocalAd.take(imNum);
        LocalAd.post(new Runnable() {
            public void run() {
                if (ads.isEmpty()) {
                    listener.onFailed("no fill");
                    return;
                }
                List<AdModel> models = new ArrayList<AdModel>();
                for (int i = 0; i < ads.size(); i++) {
                    LocalAd a = ads.get(i);
                    AdModel m = new AdModel();
                    m.setId(String.valueOf(i + 1));
                    m.setTitle(a.title);
                    m.setBody(a.body);
                    m.setIconUrl(a.iconUrl);
                    m.setImageUrl(a.imageUrl);
                    m.setCta(a.callToAction);
                    m.setClickUrl(a.url);
                    m.setPackageName(Uri.parse(a.url).getQueryParameter("id"));
                    m.setAdType(adType);
                    m.setTimestamp(System.currentTimeMillis());
                    models.add(m);
                }
                listener.onSuccess(new AdListResponse(models));
            }
        });
    }
}
