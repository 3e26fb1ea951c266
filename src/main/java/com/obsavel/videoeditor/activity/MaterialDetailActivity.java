/*
 * Shows the detail page for one downloadable material passed in the launching intent and drives
 * its single download button through a small state machine held in the state field. On creation,
 * updateDownloadState reads the app-wide material state map and task list to pick the starting
 * state and label. onClick then moves between states: it starts, pauses or resumes a download
 * through DownloadUtils and the download task manager, or returns the material id to the caller.
 * Download callbacks arrive because onCreate registers this activity as the application's download
 * listener. They are filtered by material id and turned into handler messages, so every button and
 * progress change after a click happens on the main thread.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.VsCommunity.Api.VsCommunityKeySharedPreferences;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.loader.ThumbnailLoader;
import com.obsavel.videoeditor.materialdownload.DownloadCallback;
import com.obsavel.videoeditor.materialdownload.DownloadUtils;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.ProUpgradeDialogs;

import java.io.File;

import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.ConfigServer;

public class MaterialDetailActivity extends BaseActivity implements
        OnClickListener, DownloadCallback {
    private Button downloadButton;
    private TextView progressText;
    // 页面的状态
    // 0-下载 1-下载中 2-已完成 3-应用 4-升级 5-暂停
    private int state = 0;
    private Material material;
    private TextView titleView;
    private RelativeLayout backLayout;
    private ImageView picView;
    private ThumbnailLoader materialHelper = new ThumbnailLoader(
            MaterialDetailActivity.this);
    /**
     * True until the first window focus change, so the preview sizing runnable is posted only once
     * per activity instance.
     */
    private boolean firstLayout = true;
    /**
     * Counts how many times the sizing runnable has re-posted itself while picView still had no
     * height; re-posting stops once this reaches 20.
     */
    private int retryCount = 0;
    private ImageView ivAdReadMaterial;
    private ImageView ivShuffleIconMaterial;
    private Context context;

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it runs on the main looper. Message codes: 1 starts a download, 4 marks it finished, 5
     * carries a progress percent, 6 reports an error.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                Logger.logError("MaterialDetailActivity",
                        "msg.getData().getIntoldVerCode"
                                + msg.getData().getInt("oldVerCode", 0));
                Logger.logError("MaterialDetailActivity", "state" + state);
                // startDownload receives the state before it is switched to 1, so an upgrade click
                // (state 4) still produces the update flag inside startDownload.
                boolean downFlag = startDownload(material, state, msg.getData()
                        .getInt("oldVerCode", 0));
                // On failure startDownload has already shown its own toast or returned false, and
                // the page keeps its previous state and labels.
                if (downFlag) {
                    state = 1;
                    downloadButton.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    progressText.setText("0%");
                }
                break;
            // A finished download goes straight to the apply state 3 with the apply button, not to
            // the completed state 2.
            case 4:
                state = 3;
                progressText.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getResources().getString(
                        R.string.material_apply));
                downloadButton.setBackgroundResource(R.drawable.btn_apply_material);
                break;
            case 5:
                // Progress messages still queued after the user paused are dropped, so a late
                // update cannot overwrite the pause label.
                if (state == 5) {
                    break;
                }
                int process = msg.getData().getInt("process");
                downloadButton.setText("");
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(process + "%");
                break;
            // Only the labels change here; the state field keeps its current value, and the next
            // click acts on that value.
            case 6:
                downloadButton.setText("");
                progressText.setText(getResources().getString(
                        R.string.material_pause_state));
                break;
            default:
                break;
            }
        };
    };

    private DisplayImageOptions displayOptions;
	private String downloadUrl;
	private DisplayImageOptions defaultIconOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_detail);
        context = MaterialDetailActivity.this;
        // The page requires this extra: material is dereferenced a few lines below, and throughout
        // the class, without a null check.
        material = (Material) getIntent().getSerializableExtra("material");

        // No placeholder drawables are set, so the icon and preview stay empty while loading or
        // after a failed load; results are cached in memory and on disk as RGB_565.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                .cacheInMemory(true).build();
        // Type 5 materials use the zone theme endpoint, and every other type uses the material
        // endpoint. Both base URLs end in a query separator, so startDownload can append its
        // parameters directly.
        if (material.getMaterial_type()==5) {
			downloadUrl=ConfigServer.getZoneUrl()+"/themeClient/downloadMaterial.htm?";
		}else{	
			downloadUrl=ConfigServer.getMaterialUrl()+"downMaterialItem&";
		}
		defaultIconOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.materialdetailactivity_defult_icon)
		.showImageForEmptyUri(R.drawable.materialdetailactivity_defult_icon)
		.showImageOnFail(R.drawable.materialdetailactivity_defult_icon)
		.resetViewBeforeLoading(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
		.cacheInMemory(true).build();
        
        
       // The listener is app-wide, so callbacks for any material reach this activity. onUpdate,
       // onError and onFinish therefore compare the material id before acting.
       VideoEditorApplication.getInstance().downloadListener=this;
        //页面的布局控件初始化
        initViews();
        
        // Must run after initViews, because it writes to downloadButton and progressText, which
        // initViews looks up.
        updateDownloadState();
        
        // The analytics event is sent only when the app language is not zh-CN.
        if (!VideoEditorApplication.language.equals("zh-CN")) {
			MobclickAgent.onEvent(context, "INTO_MATERIAL_DETAIL_PAGE");
		}
    }

    
    @Override
	protected void onStart() {
		super.onStart();
	}

	private  android.widget.FrameLayout llAdLayoutMaterial;

	/**
	 * The read icon is looked up before the ads-disabled return, so onResume can use it in either
	 * case. When ads are enabled, the frame gets a click listener that does nothing. The shuffle
	 * icon falls back to the default drawable when the stored preference is empty, and the read
	 * icon is hidden.
	 */
	private void initAdViews() {
        llAdLayoutMaterial=(android.widget.FrameLayout) findViewById(R.id.fr_app_ad_material);
        ivAdReadMaterial=(ImageView) findViewById(R.id.iv_ad_read_material);
        ivShuffleIconMaterial = (ImageView) findViewById(R.id.iv_shuffle_icon_material);
        if (VideoEditorApplication.adsDisabled) {
        	llAdLayoutMaterial.setVisibility(View.GONE);
        	return;
        }
		if (VideoEditorApplication.adsDisabled) {
			llAdLayoutMaterial.setVisibility(View.GONE);
			return;
		}	
		llAdLayoutMaterial.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		if (VsCommunityKeySharedPreferences.get(this, "xvideoshoweditor_stickerdefulticon")
				.equals("")) {
			ivShuffleIconMaterial.setImageResource(R.drawable.materialdetailactivity_defult_icon);
		}
		ivAdReadMaterial.setVisibility(View.GONE);
			
			
    }

    private void initViews() {

        // Ad views are set up first; the remaining lookups do not depend on them.
        initAdViews();
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(material.getMaterial_name());
        // 贴图的Icon
        ImageView iconView = (ImageView) findViewById(R.id.iv_material_icon_emoji_detail);
        VideoEditorApplication.getInstance().displayImage(material.getMaterial_icon(), iconView,
				displayOptions);

        // 贴图的名称
        TextView nameView = (TextView) findViewById(R.id.tv_material_name_emoji_detail);
        nameView.setText(material.getMaterial_name());

        // 贴图的发布时间
        TextView timeView = (TextView) findViewById(R.id.tv_material_pub_time_emoji_detail);
        timeView.setText(material.getPub_time());

        // 贴图的价格
        TextView priceTextView = (TextView) findViewById(R.id.tv_emoji_price_emoji_detail);
        // A price of 0 shows the free-price string. Any other price is formatted with the pattern
        // "#0.00" after a dollar sign.
        if (material.getPrice() == 0) {
            priceTextView.setText(getResources().getString(
                    R.string.material_free_price));
        } else {
            priceTextView.setText("$"
                    + SystemUtility.formatDoublePrice(material.getPrice(),
                            "#0.00"));
        }
        // 贴图下载的进度
        progressText = (TextView) findViewById(R.id.tv_process_material_materail_detail);

        // 贴图的预览图
        picView = (ImageView) findViewById(R.id.iv_material_pic);
        VideoEditorApplication.getInstance().displayImage(material.getMaterial_pic(), picView,
				displayOptions);
        // Kept invisible until the delayed runnable in onWindowFocusChanged has measured and
        // resized it.
        picView.setVisibility(View.INVISIBLE);
        // 贴图下载按钮
        downloadButton = (Button) findViewById(R.id.btn_emoji_download_materail_detail);
        downloadButton.setOnClickListener(this);
    }

    @Override
	protected void onResume() {
    	super.onResume();
		//onResume Ad
		if (!VideoEditorApplication.adsDisabled) {
			ivAdReadMaterial.setVisibility(View.GONE);
		}
	}
    
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The first focus change clears the flag before posting, so later focus changes skip the
        // resize.
        if (firstLayout) {
            firstLayout = false;
            // The Thread is never started; it serves only as a Runnable, so run() executes on the
            // handler's main looper after 50 ms.
            handler.postDelayed(new Thread() {
                @Override
                public void run() {
                    int picHeight = picView.getHeight();
                    Logger.logInfo("MaterialDetailActivity",
                            "ivMaterialPic picHeight:" + picHeight);
                    // A height of 0 means picView has not been laid out yet. The runnable then
                    // re-posts itself instead of computing a size.
                    if (picHeight > 0) {
                        int picWidth = picView.getWidth();
                        Logger.logInfo("MaterialDetailActivity",
                                "ivMaterialPic picWidth:" + picWidth);
                        LinearLayout.LayoutParams lp_pic = new LinearLayout.LayoutParams(
                                picWidth, (int) (picHeight * (picWidth / 600.0f)));
                        lp_pic.gravity = Gravity.CENTER_HORIZONTAL;
                        lp_pic.setMargins(0, 10, 0, 10);
                        picView.setLayoutParams(lp_pic);
                        picView.setScaleType(ScaleType.FIT_CENTER);
                        picView.setVisibility(View.VISIBLE);
                    } else {
                        // Retry delays grow as 50, 100, … 1000 ms across 20 retries. If the height
                        // is still 0 after that, the preview stays invisible.
                        if (retryCount < 20) {
                            handler.postDelayed(this, 50 * (retryCount + 1));
                            retryCount++;
                        }
                    }

                }
            }, 50);
        }
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * 根据下载状态来设置相应的按键的UI
     */
    private void updateDownloadState() {
        // 设置默认状态为DownLoad
        state = 0;
        // Defaults to 0 when the map has no entry for this id, so a material never seen before
        // shows the Download label.
        int i = 0;
        if (VideoEditorApplication.getInstance().getMaterialStateMap()
                .get(material.getId()) != null) {
        	i = VideoEditorApplication.getInstance().getMaterialStateMap()
                    .get(material.getId());
        	Logger.logError("MaterialDetailActivity", "not null  "+" getMaterial_name"+material.getMaterial_name() + ";   material_id"
                        + material.getId() + ";  i" + i);
        }else{
        	Logger.logError("MaterialDetailActivity", "null  "+" getMaterial_name"+material.getMaterial_name() + ";   material_id"
                    + material.getId() + ";  i" + i);
        }
        
        // Map values 0 to 5 match the page states listed on the state field; any other value hides
        // both views and treats the material as applied.
        switch (i) {
        case 0:
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText("");
            progressText.setText(getResources().getString(
                    R.string.material_downlaod_state));
            state = 0;
            break;
        case 1:
            // For a task whose own state is 6, the label reads Download, but the state field stays
            // at the 0 set above. The next click then takes the resume branch in onClick, which
            // checks task state 6 first.
            if (VideoEditorApplication.getInstance().getTaskList()
                    .get(material.getId()) != null
                    && VideoEditorApplication.getInstance().getTaskList()
                            .get(material.getId()).state == 6) {
                Logger.logError("MaterialDetailActivity", "taskList state=6");
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText("");
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(getResources().getString(
                        R.string.material_downlaod_state));
                SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList()
        				.get(material.getId());
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText("");
                state = 1;
                progressText.setVisibility(View.VISIBLE);
                if (VideoEditorApplication.getInstance().getTaskList()
                		.get(material.getId()) != null) {
                    SiteInfoBean bean = VideoEditorApplication.getInstance().getTaskList().get(
                            material.getId());
                    // Progress comes from the partly written file when it exists on disk,
                    // otherwise from the length recorded on the task.
                    File file = new File(bean.sFilePath + File.separator
                            + bean.sFileName);
                    Long nowLong = file.exists() ? file.length()
                            : bean.downloadLength;
                    float tempIntdownloadLength = (float) nowLong;
                    float tempIntfileLength = (float) bean.fileSize;

                    // The cast binds before the division, so this is integer division. For
                    // example, 512 of 1000 bytes gives floor(512.0) = 512, and 512 / 10 = 51,
                    // shown as "51%".
                    int process_int = (int) Math
                            .floor((tempIntdownloadLength / tempIntfileLength) * 1000) / 10;
                    progressText.setText(process_int + "%");
                } else {
                    progressText.setText("0%");
                }
            }
            break;
        // A completed material disables the button, and onClick treats state 2 as a no-op.
        case 2:
            state = 2;
            progressText.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(getResources().getString(
                    R.string.material_complete_state));
            downloadButton.setEnabled(false);
            downloadButton
                    .setBackgroundResource(R.drawable.btn_download_complete_material);
            break;
        case 3:
            state = 3;
            progressText.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(getResources().getString(
                    R.string.material_apply));
            downloadButton.setBackgroundResource(R.drawable.btn_apply_material);
            break;
        case 4:
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText("");
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(
                    R.string.material_updtae_state));
            state = 4;
            break;
        // Paused state: the click handler resumes from here only if a task for this id is still in
        // the task list.
        case 5:
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText("");
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(
                    R.string.material_pause_state));
            state = 5;
            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList()
					.get(material.getId());
            break;
        default:
            downloadButton.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            state = 3;
            break;
        }
    }

    /**
     * 开始下载方法
     * 
     * @param material
     *            贴图实体
     * @param state
     *            贴图状态
     * @param oldVerCode
     *            旧贴图版本号
     * @return 是否成功开始下载
     */
    private boolean startDownload(Material material, int state, int oldVerCode) {
        // A null material returns false, so the handler leaves the page state unchanged.
        if (material == null) {
            return false;
        }

		SiteInfoBean siteInfoBean;
		String sFilePath;
		// oldVerCode is the version already stored locally, 0 when there is none. Together with
		// newVerCode it lets the server distinguish a fresh download from an upgrade.
		String url = downloadUrl + "lang=" + VideoEditorApplication.language + "&osType=1&materialId="
				+ material.getId() + "&verCode=" + oldVerCode + "&newVerCode="
				+ material.getVer_code() + "&pkgname=" + VideoEditorApplication.appPackageName;
		// 贴纸类型
		int materialType = material.getMaterial_type();
		// Type 5 materials are saved to the theme directory, and all other types to the material
		// directory, matching the endpoint chosen in onCreate.
		if (materialType == 5) {
			sFilePath = GalleryPaths.getThemeNewDir();
		} else {
			sFilePath = GalleryPaths.getMaterialDir();
		}
		String materialID =""+material.getId() ;
		String materialName =material.getMaterial_name() ;
		String materialIcon =material.getMaterial_icon();
		int materialSort = material.getId();
		int materialType2 = material.getMaterial_type();
		int materialLastVer = material.getVer_code();
		int totalSize = material.getFile_size();
		double price = material.getPrice();
		String materialPaper = material.getMaterial_paper();
		String publicTime = material.getPub_time();
		int isNew = material.getIs_new();
		// Every download record built here is marked with isPro 1, whatever the material's own pro
		// flag is.
		int isPro = 1;
		String typeTheme = null;
		String materialDetail = material.getMaterial_detail();
		// 贴图图片地址
		String materimaterialPic = material.getMaterial_pic();
		//贴图的部分排序信息
		int matsort_theme=material.getMaterial_sort();
		// The update marker is set only for an upgrade (state 4) and is empty for a first
		// download.
		String materialUpdate = state==4?"supdate":"";
		String itemListJson = new	Gson().toJson(material.getItemlist());
		Logger.logError("MaterialDetailActivity", "itemList为"+itemListJson);
		// A blank serialized item list aborts the start with a retry toast, and the caller keeps
		// its current state.
		if (itemListJson == null || itemListJson.trim().length() <= 0) {
			ToastUtil.showToastResGravityDuration(R.string.download_fail_try_again, -1, 0);
			return false;
		}
		
		// The page state passed here is the pre-click value (0 or 4), and the initial downloaded
		// length is 0.
		siteInfoBean = new SiteInfoBean(url, sFilePath, materialID, 0,
				materialName, materialIcon, materialSort, material.getMusic_id(),
				materialType2, oldVerCode, materialLastVer, price,
				materialPaper, materialDetail, publicTime, isNew,
				materimaterialPic, matsort_theme, itemListJson, totalSize, state,
				isPro, null, null, null, materialUpdate);
		// Only a second result element equal to "0" counts as a successful start; null or any
		// other value returns false.
		String[] result = DownloadUtils.startDownload(siteInfoBean, this);
		boolean downFlag = false;
		if (result[1] != null) {
			if (result[1].equals("0")) {
				downFlag = true;
			}
		}
		return downFlag;
	
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared only if it still points at this instance, so a registration made
        // by another activity is not wiped.
        if (VideoEditorApplication.getInstance().downloadListener == this) {
            VideoEditorApplication.getInstance().downloadListener = null;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_back:
            finish();
            break;
        case R.id.btn_emoji_download_materail_detail:
            // Pro-only materials open the upgrade dialog for non-pro users and skip every download
            // action.
            if (material.getIs_pro() == 1 && !VideoEditorApplication.isProUser()) {
                ProUpgradeDialogs.showBuyProDialog(context);
            } else {
                if (VideoEditorApplication.getInstance().getTaskList()
                        .get(material.getId()) != null) {
                    Logger.logError("MaterialDetailActivity",
                            "VideoEditorApplication.getInstance().getTaskList().get(material.getId()).state"
                                    + VideoEditorApplication.getInstance().getTaskList()
                                            .get(material.getId()).state);
                }

                // A task in state 6 is resumed here unless the page is already in the apply state.
                // The map is set to 1 before the task is re-added, so the page shows the
                // downloading state if it is reopened.
                if (VideoEditorApplication.getInstance().getTaskList()
                        .get(material.getId()) != null
                        && VideoEditorApplication.getInstance().getTaskList()
                                .get(material.getId()).state == 6
                        && state != 3) {
                    Logger.logError("MaterialDetailActivity", "material.getId()"
                            + material.getId());
                    Logger.logError("MaterialDetailActivity", "state" + state);
                    Logger.logError("MaterialDetailActivity", "state == 6");
                    if (DeviceUtil.isNetworkAvailable(this)) {
                        // 网络连接正常
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance()
                                .getTaskList().get(material.getId());
                        VideoEditorApplication.getInstance().getMaterialStateMap()
                                .put(siteInfoBean.materialID, 1);
                        DownloadUtils.addDownloadTask(siteInfoBean, this);
                        state = 1;
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setText("");
                        progressText.setVisibility(View.VISIBLE);
                        progressText.setText(siteInfoBean.getProgressText()
                                + "%");
                    } else {
                        ToastUtil.showToastResGravityDuration(R.string.network_connect_error, -1, 0);
                    }
                } else {
                    // Both download and upgrade read the stored download record to get the old
                    // version code. They then post message 1, so startDownload and the state
                    // change run in the handler rather than inline.
                    if (state == 0 || state == 4) {
                        if (DeviceUtil.isNetworkAvailable(this)) {
							SiteInfoBean siteInfoBean =  VideoEditorApplication.getInstance().getDownloadTaskManager().database
									.getDownload(material.getId());
                            int oldVerCode = 0;
                            if (siteInfoBean != null) {
                            	oldVerCode = siteInfoBean.materialVerCode; 
                            }
                            try {
                                // Network availability is checked a second time, here through the
                                // context field, before the message is posted.
                                if (DeviceUtil.isNetworkAvailable(context)) {
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    Bundle data = new Bundle();
                                    data.putInt("oldVerCode", oldVerCode);
                                    msg.setData(data);
                                    handler.sendMessage(msg);
                                } else {
                                    ToastUtil.showToastResGravityDuration(R.string.network_bad, -1, 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            ToastUtil.showToastResGravityDuration(R.string.network_bad, -1, 0);
                        }

                    } else if (state == 1) {
                        Logger.logError("MaterialDetailActivity", "设置state = 5");
                        Logger.logError("MaterialDetailActivity",
                                "material.getId()" + material.getId());
                        state = 5;
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setText(getResources().getString(
                                R.string.material_pause_state));
                        progressText.setVisibility(View.INVISIBLE);
                        progressText.setText(getResources().getString(
                                R.string.material_pause_state));
                        VideoEditorApplication.getInstance().getMaterialStateMap()
                                .put(material.getId(), 5);
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance()
                                .getTaskList().get(material.getId());
                        Logger.logError("MaterialDetailActivity",
                                "siteInfoBean" + siteInfoBean);
                        if (siteInfoBean != null) {
                            Logger.logError("MaterialDetailActivity",
                                    "siteInfoBean.materialID "
                                            + siteInfoBean.materialID);
                            Logger.logError("MaterialDetailActivity",
                                    "siteInfoBean.state " + siteInfoBean.state);
                        }
                        VideoEditorApplication.getInstance().getDownloadTaskManager().pauseTask(siteInfoBean);
                    } else if (state == 5) {
                        if (DeviceUtil.isNetworkAvailable(this)) {
                            if (VideoEditorApplication.getInstance().getTaskList()
                                    .get(material.getId()) != null) {
                                state = 1;
                                progressText.setVisibility(View.VISIBLE);
                                downloadButton.setVisibility(View.VISIBLE);
                                downloadButton.setText("");
                                SiteInfoBean siteInfoBean = VideoEditorApplication
                                        .getInstance().getTaskList()
                                        .get(material.getId());
                                progressText.setText(siteInfoBean
                                        .getProgressText() + "%");
                                VideoEditorApplication.getInstance().getMaterialStateMap()
                                        .put(material.getId(), 1);
                                DownloadUtils.addDownloadTask(
                                        VideoEditorApplication.getInstance()
                                                .getTaskList().get(material.getId()),
                                        MaterialDetailActivity.this);
                            }
                        } else {
                            ToastUtil.showToastResGravityDuration(R.string.network_connect_error, -1, 0);
                        }

                    } else if (state == 2) {
                        state = 2;
                    } else if (state == 3) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("apply_new_sticker_id",
                                material.getId());
                        ((Activity) context).setResult(6,
                                returnIntent);
                        ((Activity) context).finish();
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onUpdate(Object updateResult) {
        SiteInfoBean resulEntity = (SiteInfoBean) updateResult;

        if (resulEntity == null) {
            return;
        }
        if (resulEntity.materialID == material.getId()) {
            int process = resulEntity.getProgress()/10;

            Message msg = handler.obtainMessage();
            msg.getData().putInt("process", process);
            msg.what = 5;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Exception e, String msg, Object errorResult) {
        SiteInfoBean resulEntity = (SiteInfoBean) errorResult;
        if (resulEntity == null) {
            return;
        }
        if (resulEntity.materialID == material.getId()) {
            handler.sendEmptyMessage(6);
        }
    }

    @Override
    public void onFinish(Object downloadResult) {
        SiteInfoBean resulEntity = (SiteInfoBean) downloadResult;
        if (resulEntity == null) {
            return;
        }
        if (resulEntity.materialID == material.getId()) {
            handler.sendEmptyMessage(4);
        }
    }
}
