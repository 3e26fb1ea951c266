/*
 * Ad channel name constants, plus one ordered array of those names per ad placement.
 * AdTrafficControl comma-joins five of the arrays, in order, into the share, app-featured, home,
 * exporting and cover channel fields of its request. It also compares the first app-featured item
 * it gets back against AD_BRALAVO.
 */
package com.obsavel.videoeditor.ads;

public class AdConfig {
    public static final String AD_TAG = "video_show_ad_log";

    

    public static final String AD_GLISPA = "GLISPANEWAPI";
    public static final String AD_MOBVISTA = "MOBVISTA";
    public static final String AD_BRALAVO = "BRALAVO";
    public static final String AD_MOBILECORE = "MOBILECORE";
    public static final String AD_PINGSTART = "PINGSTART";
    public static final String AD_FACEBOOK = "FACEBOOK";
    public static final String AD_ADMOB = "ADMOB";
    public static final String AD_BAIDU = "BAIDU";
    public static final String AD_BATMOBI = "BATMOBI";
    public static final String AD_ALTAMOB = "ALTAMOB";
    public static final String[] SHUFFLE_ADS = {AD_PINGSTART, AD_GLISPA,AD_FACEBOOK};
    
    public static final String APPWALL_CHANNEL="channel";
    public static final String APPWALL_SYSTEM="system";
    
    public static final String[] APPWALL_ADS ={ AD_GLISPA};
    public static final String[] APPBANNER_ADS = {AD_PINGSTART, AD_GLISPA, AD_MOBILECORE};
    public static final String[] EXITAPP_ADS = {AD_BAIDU, AD_BATMOBI};
    /**
     * Joined as the share supported channels; three entries give a string of the form "a,b,c".
     */
    public static final String[] SHARE_ADS =  {AD_FACEBOOK, AD_BAIDU , AD_BATMOBI};
    public static final String[] APPSTICKER_ADS = {AD_PINGSTART, AD_FACEBOOK, AD_MOBVISTA};
    public static final String[] MATERIAL_ADS =  {AD_FACEBOOK, AD_PINGSTART, AD_BAIDU, AD_MOBVISTA};
    
    public static final String[] INCENTIVE_CHANNEL_ADS= {AD_BAIDU, AD_PINGSTART, AD_FACEBOOK};
    public static final String[] INCENTIVE_MATERIAL_ADS={AD_BAIDU, AD_PINGSTART, AD_FACEBOOK};
    public static final String[] MATERIAL_LIST_ADS =  {AD_BAIDU, AD_FACEBOOK, AD_PINGSTART, AD_MOBVISTA};
    public static final String[] MySTUDIO_ADS = {AD_FACEBOOK, AD_ADMOB, AD_BAIDU, AD_BATMOBI};
    
    /**
     * Sent as the app-featured supported channels.
     */
    public static final String[] MAIN_APP_WALL_ADS = {AD_MOBVISTA, AD_BRALAVO};
    /**
     * Sent as the home screen supported channels.
     */
    public static final String[] MAIN_ADS = {AD_FACEBOOK,  AD_ADMOB, AD_BATMOBI};
    public static final String[] VIDEO_COMPRESS_ADS = {AD_FACEBOOK,  AD_ADMOB,  AD_BATMOBI};
    /**
     * Sent as the exporting supported channels.
     */
    public static final String[] EXPORTING_ADS = {AD_FACEBOOK, AD_ADMOB,  AD_BAIDU, AD_BATMOBI};
    /**
     * Sent as the cover supported channels.
     */
    public static final String[] ALBUM_ADS = {AD_FACEBOOK, AD_ADMOB, AD_BAIDU, AD_BATMOBI, AD_ALTAMOB};
  

    
}
