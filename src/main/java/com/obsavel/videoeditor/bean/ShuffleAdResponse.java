/*
 * Parses a JSON response into per-placement lists of AdItem plus several status values.
 * parseShuffleInfo reads five arrays: "sharechannellist", "appFeaturedSuportAdChannelsList",
 * "homeScreenSuportAdChannelsList", "exportingSuportAdChannelsList" and
 * "coverSuportAdChannelsList". They fill the share, featured, main, exporting and cover lists, and
 * each AdItem carries only ad_id and name. It then reads the featured, material-pro, exit-choice
 * and purchase statuses. The incentive, exit, material store, material list, material incentive,
 * sticker, studio and video-compress lists are never filled by the parser, only through their
 * setters. A list whose key is missing or whose array is empty stays null rather than empty, so
 * readers must check for null.
 */
package com.obsavel.videoeditor.bean;

import android.text.TextUtils;

import com.obsavel.videoeditor.ads.AdItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ADX响应bean
 */
public class ShuffleAdResponse {
    //分享
    private List<AdItem> mShareAdList;

    //App推荐
    private List<AdItem> appFeaturedSuportAdChannelsList;
    //App推荐状态
    private String app_featured_status;
    /**
     * Set only when the JSON has "app_purchase_status"; otherwise it stays null.
     */
    private String app_purchase_status;
    //素材pro状态
    private String materialpro_status;

    //退出app选择
    private int exitappChooseStatus;

    //HomeScreen屏幕广告
    private List<AdItem> mMainAdList;

    //导出屏幕广告
    private List<AdItem> mExportingAdList;

    /**
     * parseShuffleInfo never fills this list; only setmVideoCompressAdList does.
     */
    private List<AdItem> mVideoCompressAdList;

    /**
     * Not filled by parseShuffleInfo; set only through setMaterialListStoreAdList.
     */
    private List<AdItem> mMaterialListStoreAdList;

    //激励视频列表
    private List<AdItem> mIncentiveAdList;

    /**
     * Not filled by parseShuffleInfo; set only through setMaterialIncentiveStoreAdList.
     */
    private List<AdItem> mMaterialIncentiveStoreAdList;

    //大封面广告
    private List<AdItem> mCoverAdList;

    //贴纸广告
    private List<AdItem> mStickerAdList;

    /**
     * Not filled by parseShuffleInfo; set only through setStudioAdList.
     */
    private List<AdItem> mStudioAdList;

    //退出广告
    private List<AdItem> mExitAdList;

    //素材商店广告
    private List<AdItem> mMaterialStoreAdList;

    /**
     * Null or empty input returns null at once. If the string is not a JSON object, the
     * constructor on the next line throws before the response exists, so null is returned. A
     * failure in any later step returns a partly filled object, because the catch falls through to
     * the return. Example: a valid share list plus an exporting entry lacking "name" leaves the
     * share, featured and main lists set, while exporting, cover and all four statuses stay unset.
     */
    public static ShuffleAdResponse parseShuffleInfo(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        //json解析
        ShuffleAdResponse ashuffleInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // The object is created only after the string parses, which is what separates a null
            // result from a partial one.
            ashuffleInfo = new ShuffleAdResponse();

            if (jsonObject.has("sharechannellist")) {
                JSONArray mShareAdListJSONArray = jsonObject.getJSONArray("sharechannellist");
                // An empty array skips the block, leaving the field null instead of an empty list.
                if (mShareAdListJSONArray != null && mShareAdListJSONArray.length() > 0) {
                    List<AdItem> mShareAdList = new ArrayList<>();
                    AdItem adItem;
                    for (int i = 0; i < mShareAdListJSONArray.length(); i++) {
                        JSONObject tmpobj = mShareAdListJSONArray.getJSONObject(i);
                        adItem = new AdItem();
                        // getString throws on a missing "ad_id" or "name", which ends parsing of
                        // this array and of every step after it.
                        adItem.setAd_id(tmpobj.getString("ad_id"));
                        adItem.setName(tmpobj.getString("name"));
                        mShareAdList.add(adItem);
                    }
                    ashuffleInfo.setShareAdList(mShareAdList);
                }
            }

            // Unlike the other arrays, this key matches its field name.
            if (jsonObject.has("appFeaturedSuportAdChannelsList")) {
                JSONArray appFeaturedSuportAdChannelsListJSONArray = jsonObject.getJSONArray("appFeaturedSuportAdChannelsList");
                if (appFeaturedSuportAdChannelsListJSONArray != null && appFeaturedSuportAdChannelsListJSONArray.length() > 0) {
                    List<AdItem> appFeaturedSuportAdChannelsList = new ArrayList<>();
                    AdItem adItem;
                    for (int i = 0; i < appFeaturedSuportAdChannelsListJSONArray.length(); i++) {
                        JSONObject tmpobj = appFeaturedSuportAdChannelsListJSONArray.getJSONObject(i);
                        adItem = new AdItem();
                        adItem.setAd_id(tmpobj.getString("ad_id"));
                        adItem.setName(tmpobj.getString("name"));
                        appFeaturedSuportAdChannelsList.add(adItem);
                    }
                    ashuffleInfo.setAppFeaturedSuportAdChannelsList(appFeaturedSuportAdChannelsList);
                }
            }

            // The home-screen array is stored as mMainAdList and is read back through
            // getmMainAdList.
            if (jsonObject.has("homeScreenSuportAdChannelsList")) {
                JSONArray homeScreenSuportAdChannelsListArray = jsonObject.getJSONArray("homeScreenSuportAdChannelsList");
                if (homeScreenSuportAdChannelsListArray != null && homeScreenSuportAdChannelsListArray.length() > 0) {
                    List<AdItem> mMainAdList = new ArrayList<>();
                    AdItem adItem;
                    for (int i = 0; i < homeScreenSuportAdChannelsListArray.length(); i++) {
                        JSONObject tmpobj = homeScreenSuportAdChannelsListArray.getJSONObject(i);
                        adItem = new AdItem();
                        adItem.setAd_id(tmpobj.getString("ad_id"));
                        adItem.setName(tmpobj.getString("name"));
                        mMainAdList.add(adItem);
                    }
                    ashuffleInfo.setmMainAdList(mMainAdList);
                }
            }

            // Goes to mExportingAdList; same pattern and failure rule as the arrays above.
            if (jsonObject.has("exportingSuportAdChannelsList")) {
                JSONArray exportingSuportAdChannelsArray = jsonObject.getJSONArray("exportingSuportAdChannelsList");
                if (exportingSuportAdChannelsArray != null && exportingSuportAdChannelsArray.length() > 0) {
                    List<AdItem> mExportingAdList = new ArrayList<>();
                    AdItem adItem;
                    for (int i = 0; i < exportingSuportAdChannelsArray.length(); i++) {
                        JSONObject tmpobj = exportingSuportAdChannelsArray.getJSONObject(i);
                        adItem = new AdItem();
                        adItem.setAd_id(tmpobj.getString("ad_id"));
                        adItem.setName(tmpobj.getString("name"));
                        mExportingAdList.add(adItem);
                    }
                    ashuffleInfo.setmExportingAdList(mExportingAdList);
                }
            }

            // Last of the arrays; a failure here leaves all four statuses below unset.
            if (jsonObject.has("coverSuportAdChannelsList")) {
                JSONArray coverSuportAdChannelsList = jsonObject.getJSONArray("coverSuportAdChannelsList");
                if (coverSuportAdChannelsList != null && coverSuportAdChannelsList.length() > 0) {
                    List<AdItem> mCoverAdList = new ArrayList<>();
                    AdItem adItem;
                    for (int i = 0; i < coverSuportAdChannelsList.length(); i++) {
                        JSONObject tmpobj = coverSuportAdChannelsList.getJSONObject(i);
                        adItem = new AdItem();
                        adItem.setAd_id(tmpobj.getString("ad_id"));
                        adItem.setName(tmpobj.getString("name"));
                        mCoverAdList.add(adItem);
                    }
                    ashuffleInfo.setmCoverAdList(mCoverAdList);
                }
            }

            // Status strings are copied as given; an absent key leaves the field null.
            if (jsonObject.has("app_featured_status")) {
                ashuffleInfo.setApp_featured_status(jsonObject.getString("app_featured_status"));
            }

            if (jsonObject.has("materialpro_status")) {
                ashuffleInfo.setMaterialpro_status(jsonObject.getString("materialpro_status"));
            }

            // getInt throws if the value cannot be read as an int, which also leaves
            // app_purchase_status unset. An absent key leaves the field at 0.
            if (jsonObject.has("exitapp_choose_status")) {
                ashuffleInfo.setExitappChooseStatus(jsonObject.getInt("exitapp_choose_status"));
            }

            // Read last, so any earlier failure leaves it null even when the key is present.
            if (jsonObject.has("app_purchase_status")) {
                ashuffleInfo.setApp_purchase_status(jsonObject.getString("app_purchase_status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ashuffleInfo;
    }

    /**
     * Holds whatever setIncentiveAdList last stored; the parser never touches it.
     */
    public List<AdItem> getIncentiveAdList() {
        return mIncentiveAdList;
    }

    public void setIncentiveAdList(List<AdItem> mIncentiveAdList) {
        this.mIncentiveAdList = mIncentiveAdList;
    }

    public List<AdItem> getExitAdList() {
        return mExitAdList;
    }

    public void setExitAdList(List<AdItem> mExitAdList) {
        this.mExitAdList = mExitAdList;
    }


    public List<AdItem> getMaterialStoreAdList() {
        return mMaterialStoreAdList;
    }

    public void setMaterialStoreAdList(List<AdItem> mMaterialStoreAdList) {
        this.mMaterialStoreAdList = mMaterialStoreAdList;
    }

    public List<AdItem> getMaterialListStoreAdList() {
        return mMaterialListStoreAdList;
    }

    public void setMaterialListStoreAdList(List<AdItem> mMaterialListStoreAdList) {
        this.mMaterialListStoreAdList = mMaterialListStoreAdList;
    }

    public List<AdItem> getMaterialIncentiveStoreAdList() {
        return mMaterialIncentiveStoreAdList;
    }

    public void setMaterialIncentiveStoreAdList(List<AdItem> mMaterialIncentiveStoreAdList) {
        this.mMaterialIncentiveStoreAdList = mMaterialIncentiveStoreAdList;
    }

    public List<AdItem> getStickerAdList() {
        return mStickerAdList;
    }

    public void setStickerAdList(List<AdItem> mStickerAdList) {
        this.mStickerAdList = mStickerAdList;
    }

    public List<AdItem> getStudioAdList() {
        return mStudioAdList;
    }

    public void setStudioAdList(List<AdItem> mStudioAdList) {
        this.mStudioAdList = mStudioAdList;
    }

    public List<AdItem> getShareAdList() {
        return mShareAdList;
    }

    public void setShareAdList(List<AdItem> mShareAdList) {
        this.mShareAdList = mShareAdList;
    }

    public String getApp_featured_status() {
        return app_featured_status;
    }

    public void setApp_featured_status(String app_featured_status) {
        this.app_featured_status = app_featured_status;
    }

    public String getMaterialpro_status() {
        return materialpro_status;
    }

    public void setMaterialpro_status(String materialpro_status) {
        this.materialpro_status = materialpro_status;
    }

    public int getExitappChooseStatus() {
        return exitappChooseStatus;
    }

    public void setExitappChooseStatus(int exitappChooseStatus) {
        this.exitappChooseStatus = exitappChooseStatus;
    }

    /**
     * Returns the list parsed from "homeScreenSuportAdChannelsList", or null.
     */
    public List<AdItem> getmMainAdList() {
        return mMainAdList;
    }

    public void setmMainAdList(List<AdItem> mMainAdList) {
        this.mMainAdList = mMainAdList;
    }

    public List<AdItem> getmVideoCompressAdList() {
        return mVideoCompressAdList;
    }

    public void setmVideoCompressAdList(List<AdItem> mVideoCompressAdList) {
        this.mVideoCompressAdList = mVideoCompressAdList;
    }

    public List<AdItem> getmExportingAdList() {
        return mExportingAdList;
    }

    public void setmExportingAdList(List<AdItem> mExportingAdList) {
        this.mExportingAdList = mExportingAdList;
    }

    public List<AdItem> getAppFeaturedSuportAdChannelsList() {
        return appFeaturedSuportAdChannelsList;
    }

    public void setAppFeaturedSuportAdChannelsList(List<AdItem> appFeaturedSuportAdChannelsList) {
        this.appFeaturedSuportAdChannelsList = appFeaturedSuportAdChannelsList;
    }

    public String getApp_purchase_status() {
        return app_purchase_status;
    }

    public void setApp_purchase_status(String app_purchase_status) {
        this.app_purchase_status = app_purchase_status;
    }

    /**
     * Returns the list parsed from "coverSuportAdChannelsList", or null when the array was missing
     * or empty.
     */
    public List<AdItem> getmCoverAdList() {
        return mCoverAdList;
    }

    public void setmCoverAdList(List<AdItem> mCoverAdList) {
        this.mCoverAdList = mCoverAdList;
    }
}
