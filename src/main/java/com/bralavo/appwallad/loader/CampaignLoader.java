/*
 * Loads ad lists for one placement id and one numeric ad type, either from a local database cache
 * or from the server. loadAds and preloadAds first read the cache through getCachedAds and drop
 * entries whose app is already installed. They call requestAds when nothing usable remains.
 * requestAds runs a SessionTask on a TaskExecutor to look up a session id, and when that task
 * finishes it posts the server request. The request's AdLoadCallback either caches results through
 * CacheAdsTask in silent mode or reports them to the AdListener. The sessionIds map carries each
 * session id from the task to its posted request, keyed by a per-request UUID.
 */
package com.bralavo.appwallad.loader;

import android.content.Context;

import com.bralavo.core.api.Ad;
import com.bralavo.core.api.AdError;
import com.bralavo.core.api.AdListener;
import com.ralnorio.common.cache.AdDao;
import com.ralnorio.common.cache.ClickRecorder;
import com.ralnorio.common.cache.DatabaseHelper2;
import com.ralnorio.common.cache.FilteredAdDao;
import com.ralnorio.common.config.AppStrategyManager;
import com.ralnorio.common.config.PlacementStrategy;
import com.ralnorio.common.config.PlacementStrategyManager;
import com.ralnorio.common.config.RemoteConfig;
import com.ralnorio.common.core.AdRequest2;
import com.ralnorio.common.core.SdkContext;
import com.ralnorio.common.entity.AdListResponse;
import com.ralnorio.common.entity.AdModel;
import com.ralnorio.common.entity.ClickRecord;
import com.ralnorio.common.jump.LoadTask;
import com.ralnorio.common.jump.PlacementStore;
import com.ralnorio.common.jump.TaskExecutor;
import com.ralnorio.common.log.DeviceInfo;
import com.ralnorio.common.log.Logger;
import com.ralnorio.common.log.ResourceUtil;
import com.ralnorio.common.log.thread.ThreadPoolManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;

/**
 * 广告数据
 */
public class CampaignLoader {
	
	public static final String TAG = "a";
    private AdListener listener;
    
    /**
     * Selects which cached rows and which request type this loader uses. It is package-private so
     * CacheAdsTask can read it.
     */
    int adType = 0;
    /**
     * Weak so the loader does not keep the context alive. getCachedAds returns null once the
     * context is cleared, and most other uses check get() for null.
     */
    WeakReference<Context> contextRef;
    
    String unitId;
    private PlacementStrategy settings;
    private DatabaseHelper2 database;
    private PlacementStore store;
    /**
     * Taken from getImNum of the placement strategy. It caps the ads read from the cache and kept
     * from a response, and it is sent back through setImNum.
     */
    private int maxCount;
    /**
     * Taken from getMpNum and only passed through to setMpNum on the request.
     */
    private int fillCount;

    private RemoteConfig config;
    /**
     * Hands the session id found by SessionTask to the request posted after it finishes. Each
     * entry is removed as soon as it is read.
     */
    private Map<UUID, String> sessionIds = new HashMap<UUID, String>();
    
    private List<String> extraIds = null;
    
    /**
     * Zero unless setRequestNum is called. For types 1 and 2 in silent requests, a random value
     * replaces it.
     */
    private int requestNum = 0;
    
    /**
     * 初始化广告数据加载逻辑
     * @param context
     * @param unitId
     * @param adType
     */
    public CampaignLoader( Context context, String unitId, int adType) {
        contextRef = new WeakReference<Context>(context);
        this.unitId = unitId;
        this.adType = adType;
        
        this.store = new PlacementStore(context, unitId);
        if (settings == null) {
            settings = PlacementStrategyManager.getInstance(context).getPlacementStrategy(unitId, 3);
        }
    	// maxCount and fillCount are fixed at construction. A later settings reload in requestAds
    	// does not change them.
    	maxCount = settings.getImNum();
    	fillCount = settings.getMpNum();
    }

    /**
     * 广告加载监听
     * 
     * @param listener
     */
    public final void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    private int getAdType(){
    	return adType;
    }
    
    private void setAdType(int adType){
    	this.adType = adType;
    }
    
    /**
     * sdk扩展参数
     */
    public final void setExtraIds(List<String> extraIds) {
    	this.extraIds = extraIds;
    }
    
    /**
     * sdk扩展参数
     */
    public final void setRequestNum(int requestNum) {
    	this.requestNum = requestNum;
    }
    
    /**
     * 加载多条广告数据
     */
    public final void loadAds() {
    	try {
			
    		// Prepares the placement with the same strategy argument 3 used for the settings
    		// lookup, before any cache read or request.
    		prepareSession();
    		
    		Context context = contextRef.get();
			List<AdModel> cacheAds = getCachedAds();
			List<Ad> appwallAds = new ArrayList<Ad>();
			
			// Three outcomes are possible. If usable cached ads remain, nothing else happens. If
			// cached ads exist but all belong to installed apps, the tab is cleared and a silent
			// request refills it. If the cache is empty or expired, a silent request runs. No
			// listener is called on any path.
			if (cacheAds != null && cacheAds.size() > 0) {
				
				for (int i = 0; i < cacheAds.size(); i++) {
					AdModel ad = cacheAds.get(i);
					
					// 判断应用是否已经安装
					if (context != null) {
						boolean isInstalled = SdkContext.isAppInstalled(ad.getPackageName());
						
						if (!isInstalled) {
							appwallAds.add(ad);
						} else {
							AdDao adDao = AdDao.getInstance(DatabaseHelper2.getInstance(context));
							// Installed apps are removed from the cache so later reads skip them.
							adDao.deleteByIdAndTab(ad.getId(), adType, unitId);
						}	
					}	
				}

				if (appwallAds.size() == 0) {
					AdDao adDao = AdDao.getInstance(DatabaseHelper2.getInstance(context));
					adDao.deleteByTab(adType, unitId);
					
					requestAds(context, true);
					return;
				}
				
			} else if (context != null) {
				requestAds(context, true);
			}
    		
		} catch (Exception e) {
		}
        
    }

    /**
     * 是否有缓存
     * @param context
     * @return
     */
    public final boolean hasCachedAds(Context context) {
    	
		// Uses the same filter as loadAds but sends no request. It returns true only if at least
		// one cached ad's app is not installed, and it deletes installed ones from the cache along
		// the way. With a null context argument no ad passes, so the result is false.
		List<AdModel> cacheAds = getCachedAds();
		List<Ad> appwallAds = new ArrayList<Ad>();
		
		if (cacheAds != null && cacheAds.size() > 0) {		
			for (int i = 0; i < cacheAds.size(); i++) {
				AdModel ad = cacheAds.get(i);
				
				// 判断应用是否已经安装
				if (context != null) {
					boolean isInstalled = SdkContext.isAppInstalled(ad.getPackageName());
					
					if (!isInstalled) {
						appwallAds.add(ad);
					} else {
						AdDao adDao = AdDao.getInstance(DatabaseHelper2.getInstance(context));
						adDao.deleteByIdAndTab(ad.getId(), adType, unitId);
					}	
				}	
			}

			if (appwallAds.size() == 0) {
				return false;
			}
		} else {	
			return false;
		}
    	
    	return true;
    }
    
    /**
     * 加载多条广告数据
     */
    public final void preloadAds() {
    	
    	try {

			// Unlike loadAds, this reports to the listener. Cached ads are handed out and removed
			// from the cache, and a request with listener callbacks runs when nothing usable is
			// cached.
			prepareSession();
			
			Context context = contextRef.get();
			if (context != null) {
				
				boolean needRequest = false;
				List<AdModel> cacheAds = getCachedAds();
				List<Ad> appwallAds = new ArrayList<Ad>();
				
				if (cacheAds != null && cacheAds.size() > 0) {
					
					for (int i = 0; i < cacheAds.size(); i++) {
						AdModel ad = cacheAds.get(i);
						
						// 判断应用是否已经安装
						if (i < maxCount) {
							boolean isInstalled = SdkContext.isAppInstalled(ad.getPackageName());			
							if (!isInstalled) {
								appwallAds.add(ad);
							}
							
							AdDao adDao = AdDao.getInstance(DatabaseHelper2.getInstance(context));
							adDao.deleteByIdAndTab(ad.getId(), adType, unitId);
						}	
					}
					
	                if (appwallAds.size() > 0) {
	                	notifyAdLoaded(appwallAds);
					}
	                else {
	        			// Every handled row was for an installed app, so the remaining rows of the
	        			// tab are cleared before the non-silent request.
	        			AdDao adDao = AdDao.getInstance(DatabaseHelper2.getInstance(context));
	        			adDao.deleteByTab(adType, unitId);
	        			
						needRequest = true;
					}
					
				} else {
					
					needRequest = true;
					
				}
				
				if (needRequest && context != null) {
					requestAds(context, false);
				}
				
			}
			
		} catch (Exception e) {
		}
    }

    /**
     * Returns false only when the network-state permission is held and no network is available.
     * Without the permission, or if the check throws, the network is assumed reachable. Error code
     * 2 is reported only for non-silent calls.
     */
    private boolean checkNetwork(Context context, boolean isRequest){
    	try{
    		if (ResourceUtil.hasPermission("android.permission.ACCESS_NETWORK_STATE", context)
    				&& !ResourceUtil.isNetworkAvailable(context)) {
				if (!isRequest) {
					AdError error = new AdError();
					error.setCode(2);
					error.setMessage("NETWORK ERROR");
					notifyError(error);
				}
				return false;
            }
    	} catch(Exception e){
		}
    	return true;
    }
    
    /**
     * 网络请求广告数据
     * @param context
     * @param isRequest
     */
    private void requestAds(final Context context, final boolean isRequest) {
    	// isRequest true means a silent request: results are cached and failures are not reported.
    	// False means results and errors go to the listener and nothing is cached.
    	try {
    		if(!checkNetwork(context, isRequest)){
            	return;
            }
			
			// A fresh UUID per request keys the session id lookup, so entries for different
			// requests of this loader stay apart.
			final UUID sessionId = DeviceInfo.randomUuid();
			final SessionTask sessionTask =  new SessionTask(sessionId, context);
			TaskExecutor executor = new TaskExecutor(context);
			executor.submit(sessionTask, new LoadTask.TaskListener() {		
				@Override
				public void onStateChanged(int state) {
					
					// Other states are ignored, so a task that never finishes leads to no request
					// and no callback.
					if (state == LoadTask.TaskState.STATE_FINISHED) {
						
						SdkContext.getInstance().post(new Runnable() {
						
							@Override
							public void run() {		
								try {
									// The network check is repeated after the session lookup
									// because connectivity may have changed in the meantime.
									if(!checkNetwork(context, isRequest)){
						            	return;
						            }
									
									// config and settings are loaded lazily when still null. A
									// settings reload here does not update maxCount or fillCount.
									if (config == null) {
										config = AppStrategyManager.getInstance(SdkContext.getInstance().getContext()).getStrategy(SdkContext.getInstance().getAppId());
									}
									if (settings == null) {
										settings = PlacementStrategyManager.getInstance(SdkContext.getInstance().getContext())
												.getPlacementStrategy(unitId, 3);
									}
									
									AdLoadCallback adCallback = new AdLoadCallback();
									
									adCallback.setSilent(isRequest);
									
									AdRequest2 adRequest = new AdRequest2(context, unitId, false);
									
									adRequest.setRequestListener(adCallback);
									
									// 获取campaign请求参数
									adRequest.initParams();
									
									adRequest.setFormat("3");	
									adRequest.setImNum(maxCount);
									adRequest.setMpNum(fillCount);
									int reqNum = requestNum;
									// Worked example: for type 1 or 2 in a silent request,
									// nextInt(3) yields 0 to 2, so reqNum is 3, 4 or 5. Type 0, or
									// any non-silent request, sends requestNum, which is 0 unless
									// it was set.
									if (adType == 2 || adType == 1) {
										adRequest.setAdType(adType);
										
										if (isRequest) {
											Random random = new Random();
											reqNum = random.nextInt(3) + 3;
										}
									}					
									adRequest.setRequestNum(reqNum);
									
									// 设置需过滤的广告id
									JSONArray jsonArr = new JSONArray();
									long[] appwallAds = FilteredAdDao.getInstance(DatabaseHelper2.getInstance(context)).queryIds(unitId);
									if (appwallAds != null) {
										for (long id : appwallAds) {
											jsonArr.put(id);
										}
									}
									
									// 添加扩展参数
									if (extraIds != null) {
										for (String gpPkg : extraIds) {
											jsonArr.put(gpPkg);
										}
									}
									
									if (jsonArr.length() > 0) {
										adRequest.setFilteredAdIds(jsonArr.toString());
									}
									
									// The id is read once and removed. If SessionTask threw or had
									// no context, no entry exists and no session id is set.
									if (sessionIds != null) {
										if (sessionIds.containsKey(sessionId)) {
											adRequest.setSessionId(sessionIds.get(sessionId));
											sessionIds.remove(sessionId);
										}
									}
									
									adRequest.setRequestType("1");
									
									adRequest.request(isRequest);
									
								} catch (Exception e) {
									// This catch and the outer one both report code 3 only for
									// non-silent requests. The outer one covers failures while
									// submitting the task.
									if(!isRequest){			
										AdError error = new AdError();
										error.setCode(3);
										error.setMessage("SERVER ERROR");
										notifyError(error);
									}
								}
								
							}
						});
					}
				
				}
			});
			
		} catch (Exception e) {
			if(!isRequest){			
				AdError error = new AdError();
				error.setCode(3);
				error.setMessage("SERVER ERROR");
				notifyError(error);
			}
		}
    }

    // 获取sessionId
    final class SessionTask extends LoadTask {

    	/**
    	 * Runs inside the TaskExecutor before the request. execute cleans expired click records
    	 * and stores the unit's session id under this request's UUID.
    	 */
    	private UUID sessionId;
    	private Context context;
    	
    	public SessionTask(UUID sessionId, Context context) {
			this.sessionId = sessionId;
			this.context = context;
		}
    	
		@Override
		public void prepare() {
		}

		@Override
		public void execute() {
			try {
				if (context != null) {
					// The database helper is shared with the outer loader and created on first
					// use.
					if (database == null) {
						
						database = DatabaseHelper2.getInstance(context);
					}
					ClickRecorder clickRecorder = ClickRecorder.getInstance(database);
					clickRecorder.cleanExpired();
					String sessionId = clickRecorder.getSessionId(unitId);
					if (sessionIds != null) {		
						sessionIds.put(this.sessionId, sessionId);		
					}
				}
			} catch (Exception e) {
			}

		}	

		@Override
		public void release() {

		}
    }
    
    /**
     * The silent flag decides both whether results are cached and whether any listener callback
     * fires.
     */
    private final class AdLoadCallback implements AdRequest2.RequestListener {
		
    	private boolean silent = false;
		
		private boolean isSilent() {
			return silent;
		}

		public void setSilent(boolean silent) {
			this.silent = silent;
		}
		
		@Override
		public void onSuccess(AdListResponse response) {
			
            try {
    			Logger.info(TAG,"load campaign onSuccess");
    			// A missing or empty ad list is treated as a failure, so it yields code 3 only for
    			// non-silent requests.
    			if (response == null || response.getAds() == null || response.getAds().isEmpty()) {
    				onFailed(null);
                    return;
                }
    			
    	        Context context = contextRef.get();
    	        
    	        List<AdModel> adList = response.getAds();
    			final List<Ad> validAdList = new ArrayList<Ad>();
    			List<Ad> saveAdList = new ArrayList<Ad>();
    			
    			if (adList != null && adList.size() > 0) {
    				
    				boolean isNeedRefresh = false;
    				for (int i = 0; i < adList.size(); i++) {				
    					Ad ad = adList.get(i);
    					AdModel rawAd = (AdModel)ad;			
    					rawAd.setAdType(adType);
    					
    					// 评分低于3时按id奇偶改为4或5
						if (rawAd.getRating() < 3) {
							// The id is parsed as a long. For example, id "12" with rating 2
							// becomes 4, and id "13" becomes 5. A non-numeric id throws, and the
							// catch below turns that into code 3 for non-silent requests.
							if (Long.parseLong(rawAd.getId()) % 2 == 0) {
								rawAd.setRating(4);
							} else {
								rawAd.setRating(5);
							}	
						}
    					
    					// Installed apps are never returned. When click records exist, each one is
    					// recorded as a click with the current time, and one refresh follows the
    					// loop.
    					if (SdkContext.isAppInstalled(ad.getPackageName())) {
							if (SdkContext.getClickRecords() != null) {
								ClickRecord record = new ClickRecord(ad.getId(), ad.getPackageName(), System.currentTimeMillis());
								SdkContext.addClickRecord(record);
								isNeedRefresh = true;
							}
						} else {
	    					// The index counts all response ads, installed ones included. With
	    					// maxCount 3 and ads [installed, A, B, C], only A and B are kept.
	    					if (i < maxCount) {
	    						validAdList.add(ad);
	    					}
						}    					
    				}
    				
    				if (isNeedRefresh) {
    					SdkContext.getInstance().refresh();
					}
    				
    				if (validAdList.size() > 0) {
    					if (context != null){
    	    				FilteredAdDao adLogicManager = FilteredAdDao.getInstance(DatabaseHelper2.getInstance(context));
    	    				// FilteredAdDao is cleaned only when at least one valid ad arrived and
    	    				// the context is still alive.
    	    				adLogicManager.clean();
    	    				
    	    				for (int i = 0; i < validAdList.size(); i++) {
    	    					
    	        				AdModel adObj = (AdModel)validAdList.get(i);
    	        				// Ads with status 99 are dropped. If the context is gone, nothing
    	        				// is copied and saveAdList stays empty.
    	        				if (i<maxCount && adObj.getStatus() != 99) {
    								saveAdList.add(adObj);
    							}
    	        			}
    	    			} 
    					
        	    		// Silent requests cache saveAdList, replacing the tab's rows, but only
        	    		// when validAdList was not empty.
        	    		if (isSilent()) {
        					final List<Ad> finalSaveAdList = saveAdList;
        					cacheAds(finalSaveAdList);					
    					} 
    				}
    				
    				if (!isSilent()){
    					if (saveAdList != null && saveAdList.size() > 0){
        					notifyAdLoaded(saveAdList);
        				} else {
							// Non-silent requests get code 4 when no ad survived filtering. That
							// includes when every ad was installed or the context was gone.
							AdError error = new AdError();
							error.setMessage("APP INSTALLED");
							error.setCode(4);
							notifyError(error);
        				}
    				} 				
    			} 										
    			
			} catch (Exception e) {
				if(!isSilent()){			
					AdError error = new AdError();
					error.setCode(3);
					error.setMessage("SERVER ERROR");
					notifyError(error);	
				}			
			}
		}

		@Override
		public void onFailed(String error) {
			Logger.info(TAG,"load campaign onFailed");       	 
			
			if(!isSilent()){
				AdError errorObj = new AdError();
				errorObj.setCode(3);
				errorObj.setMessage("SERVER ERROR");
        		notifyError(errorObj);
    		}
			
		}	
	}
    
    private void cacheAds(List<Ad> adList) {
    	// Caching runs on the shared thread pool, so the database write may finish after onSuccess
    	// returns.
    	ThreadPoolManager.getInstance().execute(new CacheAdsTask(this, adList));
    }
    
    /**
     * Drops the listener and any pending session ids, so later results reach no callback.
     */
    private void clear(){   	
    	try {
    		
    		listener = null; 

    		if (sessionIds != null) {
    			sessionIds.clear();
			}
    		
		} catch (Exception e) {
		}
    }

    /**
     * 获取缓存数据，需要判断缓存的有效性
     *
     * @return
     */
    private List<AdModel> getCachedAds() {
    	
    	try {
    		
    		Context context = contextRef.get();
    		if (context != null) {
    			AdDao adDao = AdDao.getInstance(DatabaseHelper2.getInstance(context));
    			List<AdModel> cacheAds = adDao.queryAds(maxCount, adType, unitId);
    			
    			if (cacheAds == null || cacheAds.size() <= 0) {
					return null;
    			} 
    			
    			if (config == null) {
					config = AppStrategyManager.getInstance(SdkContext.getInstance().getContext()).getStrategy(SdkContext.getInstance().getAppId());
				}
    			
    			// Freshness is judged by the first row's fill time only. With getOfcTime at
    			// 3,600,000 ms and a first row filled 3,600,001 ms ago, the whole tab is deleted
    			// and null is returned.
    			long endTime = config.getOfcTime();			
    	        AdModel ad = (AdModel) cacheAds.get(0);
    	        long fillTime = ad.getFillTime();
    	        
    	        long limtTime = System.currentTimeMillis() - fillTime;
    	        if (limtTime > endTime) {
    	        	adDao.deleteByTab(adType, unitId);
    	        	return null;
    			}
    	        return cacheAds;		
			}
        
		} catch (Exception e) {
        }
    	
    	// Reached when the context is gone or a step above threw, for example on a null strategy.
    	// Callers then treat the cache as empty.
    	return null;
    
    }

    private void prepareSession() {
    	SdkContext.getInstance().preparePlacement(unitId, 3);
    }

    /**
     * 回调广告信息
     * 
     * @param ads
     */
    private void notifyAdLoaded(List<Ad> ads) {
		Logger.info(TAG,"onLoadAdCallback");
        // Callbacks are dropped when no listener is set, as for loaders created by
        // AppwallController.
        if (listener != null) {

        	listener.onAdLoaded(ads);
		}
    }

    /**
     * 错误信息回调
     *
     * @param errorMessage
     */
    private void notifyError(AdError errorMessage) {

		if (listener != null) {
			Logger.info(TAG,"onLoadErrorCallback");
			listener.onLoadError(errorMessage);
		}
    }
}
