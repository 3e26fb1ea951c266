/*
 * Holds one app entry for display: name, icon path, description, download URL and package name,
 * plus a string response id, a long response id, impression and click strings, an opaque ad
 * object, an id, a sequence number and a channel. parseApps turns a JSON object into a list of
 * these entries, reading the array under "app_list" or, when that key is absent, under "myApps".
 * Every parsed entry gets its display fields, id and seq_no from the JSON, fixed blank or zero
 * values for the fields the JSON lacks, and the channel "system". Callers must handle a null
 * result as well as a list.
 */
package com.obsavel.videoeditor.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdAppInfo {
    private String appName;
    private String appIconPath;
    private String downUrl;
    private String appdis;
    private String pkgName;

    private int id;
    private int seq_no;

    private String channel;
    private String reponseId;//返回的id
    private String impression_glispa;
    private String click_glispa;
    /**
     * Long id kept apart from the string reponseId; parseApps sets it to 0.
     */
    private long reponseId_MobVista;
    /**
     * Holds any object; nothing in this class reads it, and parseApps sets it to null.
     */
    private Object AdObject;

    public String getAppIconPath() {
        return appIconPath;
    }

    public void setAppIconPath(String appIconPath) {
        this.appIconPath = appIconPath;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppdis() {
        return appdis;
    }

    public void setAppdis(String appdis) {
        this.appdis = appdis;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }


    public String getReponseId() {
        return reponseId;
    }

    public void setReponseId(String reponseId) {
        this.reponseId = reponseId;
    }

    public long getReponseId_MobVista() {
        return reponseId_MobVista;
    }

    public void setReponseId_MobVista(long reponseId_MobVista) {
        this.reponseId_MobVista = reponseId_MobVista;
    }

    public String getImpression_glispa() {
        return impression_glispa;
    }

    public void setImpression_glispa(String impression_glispa) {
        this.impression_glispa = impression_glispa;
    }

    public String getClick_glispa() {
        return click_glispa;
    }

    public void setClick_glispa(String click_glispa) {
        this.click_glispa = click_glispa;
    }

    public Object getAdObject() {
        return AdObject;
    }

    public void setAdObject(Object adObject) {
        AdObject = adObject;
    }

    /**
     * Returns null in three cases: neither array key exists, the array is empty, or anything
     * throws. getString and getInt throw on a missing key, so one entry without, say, "seq_no"
     * discards the whole list, not just that entry.
     */
    public static ArrayList<AdAppInfo> parseApps(String jsonStr) {
        try {
            JSONObject obj = new JSONObject(jsonStr);
            JSONArray array = null;

            // When both keys exist, "app_list" wins and "myApps" is ignored.
            if (obj.has("app_list"))
                array = obj.getJSONArray("app_list");
            else if (obj.has("myApps"))
                array = obj.getJSONArray("myApps");
            if (array == null)
                return null;

            int len = array.length();
            if (len <= 0)
                return null;
            ArrayList<AdAppInfo> myapps = new ArrayList<AdAppInfo>();
            JSONObject tmp;
            AdAppInfo ainfo;
            for (int i = 0; i < len; i++) {
                tmp = array.getJSONObject(i);
                ainfo = new AdAppInfo();
                ainfo.setAppdis(tmp.getString("des"));
                ainfo.setAppIconPath(tmp.getString("icon_name"));
                ainfo.setAppName(tmp.getString("app_name"));
                // The JSON carries no package name or response ids, so these are set explicitly to
                // "" and 0 rather than left as null.
                ainfo.setPkgName("");
                ainfo.setReponseId("");
                ainfo.setReponseId_MobVista(0);
                ainfo.setAdObject(null);
                ainfo.setDownUrl(tmp.getString("download_url"));
                ainfo.setId(tmp.getInt("id"));
                ainfo.setSeq_no(tmp.getInt("seq_no"));
                // Every entry parsed here gets the channel "system", whatever the JSON holds.
                ainfo.setChannel("system");
                myapps.add(ainfo);
            }
            return myapps;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSeq_no() {
        return seq_no;
    }

    public void setSeq_no(int seq_no) {
        this.seq_no = seq_no;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
