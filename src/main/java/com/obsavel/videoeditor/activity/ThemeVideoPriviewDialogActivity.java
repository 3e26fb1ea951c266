/*
 * Shows a theme's preview video in a top-anchored dialog window and drives one button through
 * downloading, pausing, resuming, updating and applying that theme. The Material comes in as an
 * intent extra. The button's starting label comes from the application-wide material state map and
 * task list. Clicks start, pause or resume work through DownloadUtils and the download task
 * manager. The activity registers itself as the application's download listener, and its callbacks
 * post handler messages so that progress, finish and error update the button. Applying returns
 * result code 5 with the theme id; a rating dialog sends a star rating to the zone server.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.DownloadCallback;
import com.obsavel.videoeditor.materialdownload.DownloadUtils;
import com.obsavel.videoeditor.net.AppStartConfigLoader;
import com.obsavel.videoeditor.net.HttpRequestHelper;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ProgressWheel;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.ProUpgradeDialogs;
import com.obsavel.videoeditor.view.TextureVideoView;

import java.io.File;

import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

import com.umeng.analytics.MobclickAgent;
import hl.productor.fxlib.FxConfig;

/**
 * 主题 短视频预览Activity
 */
public class ThemeVideoPriviewDialogActivity extends BaseActivity implements OnClickListener,DownloadCallback {

	private ImageButton closeButton;
	private TextureVideoView videoView;
	private ImageView previewIcon;
	private ProgressWheel progressWheel;
	private Button actionButton;

	private TextView rateTextView;
	private String pageName;
	private String materialUrlPrefix;
	private Context context;
	private Material material;
	/**
	 * The click handler branches on this value and updateButtonState resets it from the shared
	 * state map; 2 is the only value that also disables the button, and state 3 makes the next
	 * click apply the theme.
	 */
	private int downloadState = 0;// 0.未下载，1.下载进度，2下载完成，3.应用，4.更新,5.暂停状态
	/**
	 * Built with no looper argument, so it runs on the thread that creates the activity; download
	 * callbacks post here so the button is changed only on that thread. Message 1 starts a
	 * download, 4 marks it finished, 5 carries progress and 6 reports an error.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					Logger.logError("ThemeVideoPriviewDialogActivity","msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode",0));
					Logger.logError("ThemeVideoPriviewDialogActivity","state" + downloadState);
					// The download starts here rather than in onClick, using the old version code
					// carried in the message bundle; if the start fails, downloadState and the
					// label stay as they were.
					boolean isStartThemeDownload = startThemeDownload(material, downloadState, msg.getData().getInt("oldVerCode",0));
					if(isStartThemeDownload) {
						downloadState = 1;
						actionButton.setVisibility(View.VISIBLE);
						actionButton.setText("0%");
					}

					break;
				case 4:
					downloadState = 3;
					actionButton.setVisibility(View.VISIBLE);
					actionButton.setText(getResources().getString(R.string.material_apply));
					actionButton.setBackgroundResource(R.drawable.btn_apply_material);
					break;
				// Progress is already a whole percent because onUpdate divides getProgress() by
				// 10; a raw 1000 arrives as 100, and anything above is capped at 100.
				case 5:
					//暂停状态时不更新进度
					if(downloadState == 5){
						break;
					}
					int process = msg.getData().getInt("process");
					//当进度大于100时取整  不显示大于100的进度
					if(process > 100){
						process = 100;
					}
					actionButton.setText(process + "%");
					break;
				// Sent by onError; only the label changes to the paused text, and downloadState
				// keeps its earlier value.
				case 6:
					actionButton.setText(getResources().getString(R.string.material_pause_state));
					break;
			}
		};
	};

	/**
	 * Setup order matters: views must be bound before updateButtonState sets the button, and the
	 * playback listener is attached before the first start() so onPrepared can hide the spinner.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_video_preview);
		pageName = getIntent().getStringExtra("pageName");
		// Pins the dialog window to the top of the screen, pushed down by 15% of the screen
		// height, with no side margin.
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.gravity = Gravity.TOP;
		wlp.verticalMargin = 0.15F;
		wlp.horizontalMargin = 0.0F;
		getWindow().setAttributes(wlp);
		context = this;
		// The intent must carry a Material under "material"; the next line dereferences it at
		// once.
		material = (Material) getIntent().getSerializableExtra("material");
		final String materialPic = material.getMaterial_pic();

		// Type 5 themes download from the zone server endpoint and other materials from the
		// material endpoint; startThemeDownload appends the query parameters to this prefix.
		if(material.getMaterial_type() == 5){
			materialUrlPrefix = ConfigServer.getZoneUrl() + "/themeClient/downloadMaterial.htm?";
		}else {
			materialUrlPrefix = ConfigServer.getMaterialUrl() + "downMaterialItem&";
		}
		// Only one listener is held application-wide, so opening this screen replaces any previous
		// one; onDestroy clears it only if it still points here.
		VideoEditorApplication.getInstance().downloadListener = this;
		initViews();
		updateButtonState();
		videoView.setListener(new TextureVideoView.PlaybackListener() {
			@Override
			public void onPrepared() {
				Logger.logInfo("11111", "setOnPreparedListener 开始播放");
				// Plays once without looping; onCompletion then rewinds and shows the preview icon
				// again.
				videoView.setLooping(false);
				videoView.start();
				previewIcon.setVisibility(View.INVISIBLE);
				progressWheel.setVisibility(View.GONE);
				videoView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						videoView.pause();
						Logger.logInfo("11111", "videofm 点击暂停");
						previewIcon.setVisibility(View.VISIBLE);
						progressWheel.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onCompletion() {
				Logger.logInfo("11111", "setOnCompletionListener 播放完成");
				// Seeking to 0, starting and pausing straight away leaves playback paused at the
				// start, so a tap on the icon replays from the beginning.
				videoView.seekTo(0);
				videoView.start();
				videoView.pause();
				previewIcon.setVisibility(View.VISIBLE);
				progressWheel.setVisibility(View.GONE);
				// Taps on the video are ignored until it is playing again; the preview icon
				// becomes the only control.
				videoView.setOnClickListener(null);
			}

			@Override
			public void onError() {
				progressWheel.setVisibility(View.GONE);
				previewIcon.setVisibility(View.VISIBLE);
				videoView.setOnClickListener(null);
				ToastUtil.showToastRes(R.string.recomment_video_play_error);
			}
		});
		// Sets the source only on the first tap, then plays. The spinner stays up unless the view
		// already reports playing; otherwise onPrepared hides it. A tap on the video then pauses
		// it.
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!videoView.hasDataSource()) {
					videoView.setDataSource(materialPic);
				}
				videoView.start();
				previewIcon.setVisibility(View.INVISIBLE);
				progressWheel.setVisibility(View.VISIBLE);
				if (videoView.isPlaying()) {
					progressWheel.setVisibility(View.GONE);
				}
				videoView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						videoView.pause();
						Logger.logInfo("11111", "videofm 点击暂停");
						previewIcon.setVisibility(View.VISIBLE);
						progressWheel.setVisibility(View.GONE);
					}
				});
			}
		};
		previewIcon.setOnClickListener(clickListener);

		// Autoplays on open, the same steps as tapping the preview icon.
		if (!videoView.hasDataSource()) {
			videoView.setDataSource(materialPic);
		}
		videoView.start();
		previewIcon.setVisibility(View.INVISIBLE);
		progressWheel.setVisibility(View.VISIBLE);

		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The rating link is underlined by wrapping its text in an HTML <u> tag.
		rateTextView.setText(Html.fromHtml("<u>"+getString(R.string.theme_store_rating_rate_improve)+"</u>"));
		rateTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRatingDialog();
			}
		});
	}

	/**
	 * Binds every view the rest of the activity uses; it must run before updateButtonState or any
	 * listener setup.
	 */
	private void initViews() {
		actionButton = (Button) this.findViewById(R.id.btn_emoji_download_materail_detail);
		actionButton.setOnClickListener(this);
		closeButton = (ImageButton)findViewById(R.id.ib_close_shuffle_page);
		videoView = (TextureVideoView) findViewById(R.id.video_view);
		previewIcon = (ImageView) findViewById(R.id.videopreicon);
		progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		rateTextView = (TextView) findViewById(R.id.tv_rating_rate_improve);
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	/**
	 * Stops playback whenever the dialog leaves the foreground; onResume does not restart it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		if (videoView != null) {
			videoView.stop();
		}
	}

	@Override
	protected void onDestroy() {
		// The identity check leaves in place a listener that another screen registered later.
		if (VideoEditorApplication.getInstance().downloadListener == this) {
			VideoEditorApplication.getInstance().downloadListener = null;
		}
		super.onDestroy();
	}

	/**
	 * 更新按钮状态(内容已下载,未下载,可更新,等)
	 */
	private void updateButtonState() {
		// Starts from 0 and reads the shared state for this material id; a missing entry counts as
		// 0 (not downloaded). Each case sets the label and mirrors the state into downloadState,
		// and any unknown value hides the button and is treated as applied.
		downloadState = 0;
		int state;
		if (VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId()) != null) {
			state = VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId());
			Logger.logError("ThemeVideoPriviewDialogActivity","not null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + state);
		} else {
			Logger.logError("ThemeVideoPriviewDialogActivity","null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + 0);
			state = 0;
		}
		switch (state) {
			case 1:// 下载中：状态栏显示下载百分比
				// 当material.getId()中的state==6的时候，不显示下载百分比
				if (VideoEditorApplication.getInstance().getTaskList().get(material.getId()) != null && (VideoEditorApplication.getInstance().getTaskList().get(material.getId())).state == 6){
					Logger.logError("ThemeVideoPriviewDialogActivity","taskList state=6");
					actionButton.setVisibility(View.VISIBLE);
					actionButton.setText(getResources().getString(R.string.material_downlaod_state));
					final SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(material.getId());
				} else {
					actionButton.setVisibility(View.VISIBLE);
					downloadState = 1;
					final SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(material.getId());
					if (siteInfoBean != null) {
						File file = new File(siteInfoBean.sFilePath+ File.separator + siteInfoBean.sFileName);
						// The percentage uses the on-disk file length if the file exists, else the
						// recorded downloadLength. Example: 512 of 2048 bytes gives 0.25 × 1000 =
						// 250, floored, then integer-divided by 10 = 25%.
						int progress = (int) Math.floor((((file.exists()) ? file.length() : siteInfoBean.downloadLength) / (float) siteInfoBean.fileSize) * 1000)/ 10;
						actionButton.setText(progress + "%");
					} else {
						actionButton.setText("0%");
					}
				}
				break;
			case 2:// 未安装
				// Downloaded but not installed: the button is disabled, so no click reaches
				// onClick in this state.
				downloadState = 2;
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setText(getResources().getString(R.string.material_complete_state));
				actionButton.setEnabled(false);
				actionButton.setBackgroundResource(R.drawable.btn_download_complete_material);
				break;
			case 3:// 应用
				downloadState = 3;
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setText(getResources().getString(R.string.material_apply));
				actionButton.setBackgroundResource(R.drawable.btn_apply_material);
				break;
			case 4:// 更新
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setText(getResources().getString(R.string.material_updtae_state));
				downloadState = 4;
				break;
			case 0:
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setText(getResources().getString(R.string.material_downlaod_state));
				downloadState = 0;
				break;
			case 5:// 暂停
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setText(getResources().getString(R.string.material_pause_state));
				downloadState = 5;

				final SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(material.getId());
				break;
			default:
				actionButton.setVisibility(View.GONE);
				downloadState = 3;
				break;
		}
	}

	/**
	 * 开始下载主题
	 * @param material
	 */
	private boolean startThemeDownload(Material material, int state, int oldVerCode) {
		// Builds the download URL and a SiteInfoBean from the material, then hands it to
		// DownloadUtils. It returns true only when the second element of the result equals "0".
		// Example URL tail for id 42, old version 0, new version 3:
		// materialId=42&verCode=0&newVerCode=3&pkgname=….
		if (material == null) {
			return false;
		}
		String sURL = materialUrlPrefix + "lang=" + VideoEditorApplication.language
				+ "&osType=1&materialId="
				+  material.getId() + "&verCode=" + oldVerCode
				+ "&newVerCode=" + material.getVer_code() + "&pkgname="
				+ VideoEditorApplication.appPackageName;
		String sFilePath = "";
		// Type 5 themes are saved in the new theme directory and other materials in the general
		// material directory, matching the URL choice made in onCreate.
		if (material.getMaterial_type() == 5) {
			sFilePath = GalleryPaths.getThemeNewDir();
		}else {
			sFilePath = GalleryPaths.getMaterialDir();
		}
		String sdtag = "" + material.getId();
		String sFileName = material.getMaterial_name();
		String material_icon = material.getMaterial_icon();
		int material_id = material.getId();
		int material_type = material.getMaterial_type();
		int material_ver_code = material.getVer_code();
		int file_size = material.getFile_size();
		double price = material.getPrice();
		String material_paper = material.getMaterial_paper();
		String material_detail = material.getMaterial_detail();
		String pub_time = material.getPub_time();
		int is_new = material.getIs_new();
		String material_pic = material.getMaterial_pic();
		int material_sort = material.getMaterial_sort();
		// The item list is serialized to JSON with Gson and stored in the task; an empty
		// serialization aborts with a retry toast and returns false.
		String itemList = new Gson().toJson(material.getItemlist());
		Logger.logError("ThemeVideoPriviewDialogActivity","itemList为"+itemList);
		if(itemList==null||itemList.trim().length()<=0){
			ToastUtil.showToastResGravityDuration(R.string.download_fail_try_again,
					-1,
					0);
			return false;
		}
		// The current state is passed through, and an update (state 4) is tagged "supdate"; this
		// activity is the callback for progress, finish and error.
		String[] jresult = DownloadUtils.startDownload(
				new SiteInfoBean(sURL, sFilePath,
						sdtag, 0, sFileName, material_icon, material_id,
						material.getMusic_id(), material_type, oldVerCode,
						material_ver_code, price, material_paper,
						material_detail, pub_time, is_new, material_pic,
						material_sort, itemList, file_size, state,
						1,
						null, null,
						null,
						(state == 4 ? "supdate":"")), this);
		if (jresult[1] != null && jresult[1].equals("0")) {
			return true;
		}
		return false;
	}




	/**
	 * Checks run in a fixed order: apply (state 3) returns result code 5 with the theme id;
	 * pro-only themes need a pro user; a theme that needs a newer app version shows the update
	 * dialog; a task with state 6 is resumed; otherwise the action depends on downloadState.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.rl_back:
				finish();
				break;
			case R.id.btn_emoji_download_materail_detail://下载,使用按钮
				//应用
				if (downloadState == 3) {
					Intent intent = new Intent();
					intent.putExtra("apply_new_theme_id", material.getId());
					setResult(5, intent);
					finish();
					return;
				}
				boolean isPurchased = VideoEditorApplication.isProUser();
				if (material.getIs_pro() == 1
						&& !isPurchased) {
					showProDialog(context);
					return;
				}
				if (material.getIs_ver_update() == 1) {
					ProUpgradeDialogs.showUpdateDialog(context);
					return;
				}
				if (VideoEditorApplication.getInstance().getTaskList().get(material.getId()) != null ) {
					Logger.logError("ThemeVideoPriviewDialogActivity","VideoEditorApplication.getInstance().getTaskList().get(material.getId()).state" + VideoEditorApplication.getInstance().getTaskList().get(material.getId()).state);
				}

				// Resumes a task held in the task list with state 6: it marks the material as
				// downloading (1) in the shared map and re-adds the same SiteInfoBean, so the
				// label starts at that task's own progress text.
				if (VideoEditorApplication.getInstance().getTaskList().get(material.getId()) != null && (VideoEditorApplication.getInstance().getTaskList().get(material.getId())).state == 6
						&& downloadState != 3) {
					Logger.logError("ThemeVideoPriviewDialogActivity","material.getId()" + material.getId());
					Logger.logError("ThemeVideoPriviewDialogActivity","state" + downloadState);
					Logger.logError("ThemeVideoPriviewDialogActivity","state == 6");
					boolean isNetworkAvailable = DeviceUtil.isNetworkAvailable(this);
					if (isNetworkAvailable) {
						SiteInfoBean siteInfoBean1 = VideoEditorApplication.getInstance().getTaskList().get(material.getId());
						VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfoBean1.materialID, 1);
						DownloadUtils.addDownloadTask(siteInfoBean1, this);
						downloadState = 1;
						actionButton.setVisibility(View.VISIBLE);
						actionButton.setText(siteInfoBean1.getProgressText() + "%");
					} else {
						ToastUtil.showToastResGravityDuration(R.string.network_connect_error,
								-1,
								0);
					}
					return;
				}

				// Both a fresh download (0) and an update (4) read the old version code from the
				// download database, using 0 when there is no record, and post message 1 so the
				// handler starts the download.
				if (downloadState == 0
						|| downloadState == 4) {//判断是下载还是更新
					if (DeviceUtil.isNetworkAvailable(this)) {
						// 记录旧的material version_code
						SiteInfoBean tempSiteInfo = VideoEditorApplication.getInstance().getDownloadTaskManager().database.getDownload(material.getId());
						int oldVerCode = 0;
						if(tempSiteInfo != null){
							oldVerCode = tempSiteInfo.materialVerCode;
						}
						try {

							if(DeviceUtil.isNetworkAvailable(context)){
								final int temoldverCode = oldVerCode;
								Message message = Message.obtain();
								message.what = 1;
								Bundle bundle = new Bundle();
								bundle.putInt("oldVerCode", temoldverCode);
								message.setData(bundle);
								handler.sendMessage(message);

							} else {
								ToastUtil.showToastResGravityDuration(R.string.network_bad,
										-1,
										0);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						ToastUtil.showToastResGravityDuration(R.string.network_bad,
								-1,
								0);
					}
				} else if (downloadState == 2) {
					downloadState = 2;
				} else if (downloadState == 1) {
					Logger.logError("ThemeVideoPriviewDialogActivity","设置state = 5");
					Logger.logError("ThemeVideoPriviewDialogActivity","material.getId()" + material.getId());
					//暂停状态
					final int start_state = 5;
					downloadState = start_state;
					actionButton.setVisibility(View.VISIBLE);
					actionButton.setText(getResources().getString(R.string.material_pause_state));
					VideoEditorApplication.getInstance().getMaterialStateMap().put(material.getId(), start_state);
					SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(material.getId());
					Logger.logError("ThemeVideoPriviewDialogActivity","siteInfoBean" + siteInfoBean);
					if (siteInfoBean != null) {
						Logger.logError("ThemeVideoPriviewDialogActivity","siteInfoBean.materialID " + siteInfoBean.materialID);
						Logger.logError("ThemeVideoPriviewDialogActivity","siteInfoBean.state " +  siteInfoBean.state);
					}
					VideoEditorApplication.getInstance().getDownloadTaskManager().pauseTask(siteInfoBean);
				} else if (downloadState == 5) {//继续下载状态

					//从暂停状态开始下载
					boolean isOk = DeviceUtil.isNetworkAvailable(this);
					if (isOk) {
						if (VideoEditorApplication.getInstance().getTaskList().get(material.getId()) != null ) {
							downloadState = 1;
							actionButton.setVisibility(View.VISIBLE);
							SiteInfoBean siteInfoBean1 = VideoEditorApplication.getInstance().getTaskList().get(material.getId());
							actionButton.setText(siteInfoBean1.getProgressText() + "%");
							VideoEditorApplication.getInstance().getMaterialStateMap().put(material.getId(), 1);
							DownloadUtils.addDownloadTask((SiteInfoBean) VideoEditorApplication.getInstance()
											.getTaskList().get(material.getId()),
									this);
						}
					} else {
						ToastUtil.showToastResGravityDuration(R.string.network_connect_error,
								-1,
								0);
					}

				} else if (downloadState == 3) {//应用
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Callbacks come for every download reported to the single application listener, so only those
	 * whose materialID matches this material are forwarded.
	 */
	@Override
	public void onUpdate(Object info) {
		final SiteInfoBean siteInfoBean = (SiteInfoBean) info;
		if (siteInfoBean == null)
			return;

		if (siteInfoBean.materialID == material.getId()) {
			// getProgress() is divided by 10 before posting; for example 457 becomes 45, and the
			// handler caps anything above 100.
			final int progress = siteInfoBean.getProgress() / 10;
			Message message = handler.obtainMessage();
			message.getData().putInt("process", progress);
			message.what = 5;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onError(Exception e, String result, Object info) {
		SiteInfoBean siteInfoBean = (SiteInfoBean) info;
		if (siteInfoBean == null)
			return;
		if (siteInfoBean.materialID == material.getId()) {
			// Message 6 only relabels the button as paused; the task itself is left as the
			// download code left it.
			handler.sendEmptyMessage(6);
		}
	}

	@Override
	public void onFinish(Object info) {
		SiteInfoBean siteInfoBean = (SiteInfoBean) info;
		if (siteInfoBean == null)
			return;
		if (siteInfoBean.materialID == material.getId()) {
			// Message 4 switches the button to apply, so the next click returns the theme id to
			// the caller.
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * 弹出购买pro版本对话框
	 */
	public static void showProDialog(final Context context) {
		// Static so other screens can show it with any Context. The message joins up to three
		// string resources; the GPU paragraph is added only when GPU rendering is enabled. The
		// confirm button logs an analytics event and opens the pro purchase flow with a fixed
		// tracking parameter string, and it is relabelled as a purchase button.
		StringBuilder content = new StringBuilder(
				context.getString(R.string.buy_pro_tip_content_new));
		if(FxConfig.enableGpuRender) {
			content.append(context.getString(R.string.buy_pro_tip_content_new_2));
		}

		content.append(context.getString(R.string.buy_pro_tip_content_new_water));
		Dialog dialog = DialogUtils.showTipsDialog(context,
				context.getString(R.string.setting_pay),
				content.toString(), true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
						VideoEditorApplication.openProPurchase(context, "utm_source%3Dvideoshow%2520main%2520Sticker%2520Shop%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520sticker%2520shop%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520Sticker%2520Shop%26utm_campaign%3Dvideoshowapp%2520sticker%2520shop");
					}
				}
		);

		((Button)dialog.findViewById(R.id.bt_dialog_ok)).setText(R.string.setting_purchase);
		((Button)dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(context.getResources().getColor(R.color.bt_dialog_cancel_color));
	}

	/**
	 * Pauses the preview first so it does not keep playing behind the dialog. The three choices
	 * map to 5, 3 and 1 stars, and the first one is preselected.
	 */
	private void showRatingDialog() {
		if(material==null){
			return;
		}
		Logger.logInfo("11111", "videofm showThemeRatingDialog()暂停");
		videoView.pause();
		previewIcon.setVisibility(View.VISIBLE);
		progressWheel.setVisibility(View.GONE);

		String title = getString(R.string.theme_store_rating_title_rate);
		String[] stringArray = new String[]{getString(R.string.theme_store_rating_choose_very),
				getString(R.string.theme_store_rating_choose_normal),
				getString(R.string.theme_store_rating_choose_poor)};
		int checkedPosition = 0;

		DialogUtils.showSingleChoiceDialog(this, title, null,
				stringArray, checkedPosition, null, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The clicked view's tag holds the chosen radio button's id as text; it is
						// parsed to an int and matched against the three radio ids.
						int checkId = Integer.valueOf(v.getTag().toString());
						switch (checkId) {
							case R.id.rb_0:
								//5星
								submitRating(material.getId(), 5);
								break;
							case R.id.rb_1:
								//3星
								submitRating(material.getId(), 3);
								break;
							case R.id.rb_2:
								//1星
								submitRating(material.getId(), 1);
								break;
						}
					}
				});
	}

	/**
	 * Builds the JSON body on a new thread and sends it to the theme rating endpoint. The body
	 * holds the app version name and code, language, a request id, the material id and the star
	 * rating. The result is only logged and counted as an analytics event, with no feedback shown
	 * to the user.
	 */
	private void submitRating(final int materialId, final int rating) {
		new Thread() {
			public void run() {
				try {
					MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "MATERIAL_THEME_RATING_REPORT_ONCLICK");

					String jsonS = null;
					try {
						JSONObject obj = new JSONObject();
						obj.put("appVersion", VideoEditorApplication.versionName);
						obj.put("appVerCode", VideoEditorApplication.versionCode);
						obj.put("lang", VideoEditorApplication.language);
						obj.put("requestId", VSCommunityUtils.getRequestID());
						// 主题id
						obj.put("materialId", materialId);
						// 星级
						obj.put("rating", rating);

						// If building the object throws, jsonS stays null and the request is still
						// made with that value.
						jsonS = obj.toString();
					} catch (Exception e) {
						e.printStackTrace();
					}

					HttpRequestHelper.requestZoneAsync("/themeClient/themeRatingReport.htm", jsonS, new AppStartConfigLoader.ResultCallback() {
						@Override
						public void onSuccess(Object result) {
							Logger.logInfo("ThemeVideoPriviewDialogActivity", "reqReportThemeRating=" + result);
							MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "MATERIAL_THEME_RATING_REPORT_OK");

						}
						@Override
						public void onFailed(String error) {
							Logger.logInfo("ThemeVideoPriviewDialogActivity", "reqReportThemeRating=" + error);
							MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "MATERIAL_THEME_RATING_REPORT_ERROR");

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
