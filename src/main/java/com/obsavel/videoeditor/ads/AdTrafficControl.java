/*
 * Fetches the ad placement configuration from the server and initialises the ad handler for each
 * placement. getShuffleAdType fills a ShuffleAdsRequestParam with comma-joined channel lists from
 * AdConfig, the app version, the distribution channel and the package name, registers a callback,
 * and sends the request. On success the raw response is saved in AppPrefs and parsed; on any other
 * code, the last saved response is parsed instead, so the most recent good result serves as a
 * fallback. onInitAd replaces the shared mShuffleAdResponse, hands each non-null channel list to
 * its handler singleton before calling initAd, and reports the app-featured choice through static
 * fields and the caller's Handler.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.os.Handler;

import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.AppPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.AlbumAdHandle;
import com.obsavel.videoeditor.ads.handle.ExportingAdHandle;
import com.obsavel.videoeditor.ads.handle.HomeInterstitialAdHandle;
import com.obsavel.videoeditor.ads.handle.ShareAdHandle;
import com.obsavel.videoeditor.bean.ShuffleAdResponse;
import com.obsavel.videoeditor.bean.ShuffleAdsRequestParam;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;

import java.util.List;

/**
 * 广告类型授权获取
 * @about 获取广告加载授权
 */
public class AdTrafficControl
{
    /**
     * Created on the first getInstace call and reused after that.
     */
    private static AdTrafficControl adTrafficControl;  //广告控制类
    private VSCommunityRequest mCommunityRequest;  //网络请求类
    private Handler myHandler;
    /**
     * Starts as an empty response and is replaced by each parse result, which may be null.
     */
    private ShuffleAdResponse mShuffleAdResponse = new ShuffleAdResponse();

    public static AdTrafficControl getInstace ()
    {
        if (null == adTrafficControl)
        {
            adTrafficControl = new AdTrafficControl();
        }
        return adTrafficControl;
    }

    public void getShuffleAdType (final Context mContext, final Handler handler)
    {

        myHandler = handler;
        ShuffleAdsRequestParam mRequestParam = new ShuffleAdsRequestParam();
        mRequestParam.setActionId("/shuffleClient/getShuffleInfo.htm");
        String shareChannelStr = "";
        // Appends a comma after every name except the last; for example, three names give "a,b,c".
        // The four loops below build their strings the same way.
        for(int i = 0;i<AdConfig.SHARE_ADS.length;i++)
        {
        	shareChannelStr += AdConfig.SHARE_ADS[i];
        	if(i!=AdConfig.SHARE_ADS.length-1)
        	{
        		shareChannelStr += ",";
        	}
        }
        mRequestParam.setShareSuportedChannels(shareChannelStr);
        
        String appFeaturedChannelStr = "";
        for(int i = 0;i<AdConfig.MAIN_APP_WALL_ADS.length;i++){
        	appFeaturedChannelStr += AdConfig.MAIN_APP_WALL_ADS[i];
        	if(i!=AdConfig.MAIN_APP_WALL_ADS.length-1)
        		appFeaturedChannelStr += ",";
        }
        mRequestParam.setAppFeaturedSuportAdChannels(appFeaturedChannelStr);
        
        String mainAdsStr = "";
        for(int i = 0;i<AdConfig.MAIN_ADS.length;i++)
        {
        	mainAdsStr += AdConfig.MAIN_ADS[i];
        	if(i!=AdConfig.MAIN_ADS.length-1)
        	{
        		mainAdsStr += ",";
        	}
        }
        mRequestParam.setHomeScreenSuportAdChannels(mainAdsStr);
        
        String exportingAdsStr = "";
        for(int i = 0;i<AdConfig.EXPORTING_ADS.length;i++)
        {
        	exportingAdsStr += AdConfig.EXPORTING_ADS[i];
        	if(i!=AdConfig.EXPORTING_ADS.length-1)
        	{
        		exportingAdsStr += ",";
        	}
        }
		mRequestParam.setExportingSuportAdChannels(exportingAdsStr);
        
        String coverAdsStr = "";
        for(int i = 0;i<AdConfig.ALBUM_ADS.length;i++)
        {
        	coverAdsStr += AdConfig.ALBUM_ADS[i];
        	if(i!=AdConfig.ALBUM_ADS.length-1)
        	{
        		coverAdsStr += ",";
        	}
        }
		mRequestParam.setCoverSuportAdChannels(coverAdsStr);
		
        mRequestParam.setIsNeedZonecode(0);
        mRequestParam.setIsNotShuffle(0);
        mRequestParam.setAppVerName(DeviceUtil.getVersionName(VideoEditorApplication.appContext));
    	mRequestParam.setAppVerCode(DeviceUtil.getVersionCode(VideoEditorApplication.appContext));
    	
    	// The channel is read from the manifest meta-data key UMENG_CHANNEL, with a fixed default
    	// used when the key is absent.
    	final String umentChannle = FileUtil.getMetaData(mContext, "UMENG_CHANNEL", "GOOGLEPLAY");
        Logger.logDebug("AdTrafficControl", "umentChannle"+umentChannle);
        
        mRequestParam.setUmengChannel(umentChannle);
        String PackName = DeviceUtil.getPackageName2(mContext);
    	Logger.logDebug("AdTrafficControl", "packageName"+PackName);

        mRequestParam.setPkgName(PackName);
    	mRequestParam.setModule("1");
        mCommunityRequest = VSCommunityRequest.getInstance();
        // The parameters and callback are registered first, then sendRequest is called with the
        // same action id set on the params.
        mCommunityRequest.putParam(mRequestParam, mContext, new VSApiInterFace()
        {
            @Override
            public void VideoShowActionApiCallBake (String actionId, int code, final String msg)
            {
                // Only code 1 counts as success. The raw message is stored so that later failures
                // can reuse it.
                if (code == 1)
                {
                	Logger.logDebug("AdTrafficControl",String.format("actionID=%s,code =%d,msg = %s", actionId,code,msg));
                    AppPrefs.setShuffleAdInfo(mContext, msg);
                    com.umeng.analytics.MobclickAgent.onEvent(mContext, "ADS_REQUEST_DATA_SUCCESS");
                    /**
                     *  对广告进行初始化
                     */
                    onInitAd(mContext,msg,handler);
                }
                else
                {
                	Logger.logDebug("AdTrafficControl","-1");
                    com.umeng.analytics.MobclickAgent.onEvent(mContext, "ADS_REQUEST_DATA_FAILED");
                    // Any failure parses the response saved by the last successful request.
                    String currentSelf = AppPrefs.getShuffleAdInfo(mContext);
                    onInitAd(mContext,currentSelf,handler);
                }

            }

        });

        mCommunityRequest.sendRequest("/shuffleClient/getShuffleInfo.htm");
    }

    public ShuffleAdResponse getmShuffleAdResponse ()
    {
        return mShuffleAdResponse;
    }

    /**
     * @param msg 广告请求的信息进行解析初始化
     */
    private void onInitAd (Context mContext, String msg,Handler handler)
    {
        // A null parse result skips all initialisation, and getmShuffleAdResponse then returns
        // null.
        mShuffleAdResponse = ShuffleAdResponse.parseShuffleInfo(msg);
        if (null != mShuffleAdResponse)
        {
        	if (getmShuffleAdResponse().getShareAdList() != null) {
        		//对分享广告进行初始化
                ShareAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getShareAdList());
                ShareAdHandle.getInstance().initAd();
            }
        	
        	List<AdItem> ai = getmShuffleAdResponse().getAppFeaturedSuportAdChannelsList();
        	// Only the first app-featured item decides the outcome. A name equal to AD_BRALAVO
        	// sets type 2; any other name sets type 1 and sends empty message 1089 to the caller's
        	// handler. A null or empty list changes neither.
        	if((ai!=null)&&(ai.size()>0))
        	{
        		AdItem adi = ai.get(0);
        		
        		if((adi!=null)&&(adi.getName().equals(AdConfig.AD_BRALAVO)))
        		{
        			VideoEditorApplication.appFeaturedAdType = 2;
        		}else
        		{
        			VideoEditorApplication.appFeaturedAdType = 1;
        			handler.sendEmptyMessage(1089);
        		}
        		
        	}
        	

            if (getmShuffleAdResponse().getmMainAdList() != null) {
                // The home interstitial handler also receives the caller's Handler, set before its
                // channel list and before initAd.
                HomeInterstitialAdHandle.getInstance().setHandler(handler);
            	//对主页插入插入广告进行初始化
                 HomeInterstitialAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getmMainAdList());
                 HomeInterstitialAdHandle.getInstance().initAd();
             }
            
            if(getmShuffleAdResponse().getmExportingAdList()!=null)
            {
                ExportingAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getmExportingAdList());
            	//对插入插入广告进行初始化
                ExportingAdHandle.getInstance().initAd();
            }
            
            if(getmShuffleAdResponse().getmCoverAdList()!=null)
            {
                AlbumAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getmCoverAdList());
            	//对封面广告进行初始化
                AlbumAdHandle.getInstance().initAd();
            }
            
        	// parseInt needs a decimal integer string; any other text throws
        	// NumberFormatException.
        	if(getmShuffleAdResponse().getApp_featured_status()!=null){
        		VideoEditorApplication.appFeaturedStatus = Integer.parseInt(getmShuffleAdResponse().getApp_featured_status());
        	}
        }
    }

    /**
     * Always returns the constant 1.
     */
    public int getPlacementIdVersion()
    {
        return 1;
    }
}
