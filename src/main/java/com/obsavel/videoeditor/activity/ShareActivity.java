/*
 * Shows a video that is either already exported or still to be exported, and sends it to other
 * apps. When the file already exists (tag 1 or 4), the share buttons send videoPath directly.
 * Otherwise they call shareAfterQualityCheck, which picks a quality, then checkBackgroundExport
 * and startExport, which either bind FxBgExportService or open FullScreenExportActivity. Trim
 * exports run Tools through exportAndShare instead and share when Tools reports completion. Coming
 * back after a share opens ShareResultActivity, and lifecycle callbacks forward status codes to
 * the bound service through a Messenger.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.common.OutputTransitions;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gridpicker.GridItemAdapter;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.event.BusEvent;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.event.MessageListener;
import com.obsavel.videoeditor.export.FxManager;
import com.obsavel.videoeditor.k.GuideView;
import com.obsavel.videoeditor.net.MediaScanner;
import com.obsavel.videoeditor.service.FxBgExportService;
import com.obsavel.videoeditor.loader.ThumbnailLoader;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ProgressWheel;
import com.obsavel.videoeditor.tool.RateUsDialog;
import com.obsavel.videoeditor.tool.TipInfo;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.BackgroundUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.view.HorizontalListView;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRender;
import hl.productor.fxlib.MediaPin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

public class ShareActivity extends BaseActivity implements VSApiInterFace {

	/**
	 * Shared by all instances; adsHandler cancels and clears it when it receives message 0.
	 */
	static Dialog adDialog = null;
	/**
	 * Read and cleared by adsHandler, which logs the value and sets it back to false.
	 */
	public static boolean enableAds;
	/**
	 * Set to the newest instance in onCreate. onDestroy clears it only if it still points to that
	 * instance, so an older activity's teardown leaves a newer reference alone. The More buttons
	 * load icons and labels through instance.pm.
	 */
	public static ShareActivity instance;
	/**
	 * Reset to false on every onResume and set to true when onBackPressed leaves the screen, so
	 * readers can tell whether the last exit was a back press.
	 */
	public static boolean isBackPressed;
	public static boolean hasMusic;

	/**
	 * Ordered lists of ad network identifier strings, exposed as public constants; nothing here
	 * changes their contents.
	 */
	public static final String[] adNetworksPingGlispaFb = new String[] { "PINGSTART", "GLISPANEWAPI", "FACEBOOK" };
	public static final String[] adNetworksGlispa = new String[] { "GLISPANEWAPI" };
	public static final String[] adNetworksPingGlispaMobileCore = new String[] { "PINGSTART", "GLISPANEWAPI",
			"MOBILECORE" };
	public static final String[] adNetworksPingFb = new String[] { "PINGSTART", "FACEBOOK" };
	public static final String[] adNetworksAdmobFb = new String[] { "ADMOB", "FACEBOOK" };

	public static final String[] adNetworksFbPingMobvista = new String[] { "FACEBOOK", "PINGSTART", "MOBVISTA" };
	public static final String[] adNetworksFbPingMobvistaSecond = new String[] { "FACEBOOK", "PINGSTART", "MOBVISTA" };
	public static final String[] adNetworksFbPingMobvistaThird = new String[] { "FACEBOOK", "PINGSTART", "MOBVISTA" };

	/**
	 * Built without a Looper in a static initializer, so it is tied to the thread that loads the
	 * class. Message 0 turns enableAds off and cancels adDialog if it is showing; every other code
	 * is ignored.
	 */
	public static Handler adsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Logger.logInfo("ADS", "ShareActivity enableAds:" + enableAds);
				if (enableAds) {
					Context adContext = (Context) msg.obj;
					enableAds = false;
				}
				if (adDialog != null && adDialog.isShowing()) {
					adDialog.cancel();
					adDialog = null;
				}
			}
		}
	};

	/**
	 * Used to post the export setup so it runs after the current main-thread work, such as
	 * onCreate, has returned.
	 */
	private Handler handler = new Handler();
	/**
	 * From the 'tag' extra, default 1. Values 1 and 4 mean the file at videoPath already exists,
	 * so share buttons send it directly; any other value sends the share through an export first.
	 * Values 3 and 4 also make back return to the main screen.
	 */
	int tag = 0;
	private Context context;
	private RelativeLayout backLayout;
	private TextView titleView;
	private TextView videoTimeSizeView;
	private FrameLayout instagramButton;
	private FrameLayout youtubeButton;
	private FrameLayout facebookButton;
	private FrameLayout messengerButton;
	private FrameLayout weixinButton;
	private FrameLayout qqzoneButton;
	private FrameLayout weiboButton;
	private FrameLayout youkuButton;
	private FrameLayout moreButton;
	private FrameLayout moreCnButton;
	private FrameLayout whatsappButton;
	private FrameLayout lineButton;
	private FrameLayout smsButton;
	private FrameLayout emailButton;

	private LinearLayout qqzoneLayout;
	private LinearLayout shareGrid1;
	private LinearLayout shareGrid2;
	private LinearLayout shareGrid3;

	private LinearLayout shareExLayout;
	private Button saveToStudioButton;
	private Button preButton;

	private View footerView;
	private TextView footerMoreText;
	private ProgressWheel loadingWheel;
	/**
	 * Read from the 'isDraft' extra in initData.
	 */
	boolean isDraft = false;
	/**
	 * Parsed from the 'exporttype' string extra; -1 means nothing is exported here. initData
	 * starts a draft export for 0 (or 1 with trimOnlyAudio) and treats 2 to 4 as an export that
	 * already finished. shareAfterQualityCheck sends 1 down the trim path.
	 */
	int exportType = -1;
	/**
	 * Never null after onCreate: a missing extra becomes the empty string before it reaches Tools
	 * and the next activities.
	 */
	private String editorType = "";

	private int screenWidth;
	private int screenHeight;

	/**
	 * Render surface size passed on to the export service or the full-screen export. When the
	 * extras are absent it defaults to the measured screen size.
	 */
	private int glViewWidth;
	private int glViewHeight;
	private String language;
	private String videoLength;
	/**
	 * From the 'isClip1080p' extra. It is one of the conditions for offering 1080p output and for
	 * keeping it.
	 */
	private boolean isClip1080p;

	/**
	 * Project received as 'serializableImgData'. It is forwarded unchanged to the export, and its
	 * first clip supplies the preview thumbnail when the video is not yet exported.
	 */
	private MediaDatabase mediaDatabase;

	private RelativeLayout videoLayout;
	private ImageView videoFrame;

	private LayoutInflater inflater;

	private View contentView;

	/**
	 * Path of the video to share. It starts as the 'path' extra and is replaced by the output path
	 * when a Tools export finishes, so direct shares read it at click time.
	 */
	String videoPath;
	private LinearLayout rootLayout;

	/**
	 * Time of the last click accepted by isFastClick, in milliseconds. It starts at zero, so the
	 * first click always passes.
	 */
	private long lastClickTime;

	private ScrollView pathScrollView;

	private DisplayMetrics dm;
	private PackageManager pm;

	/**
	 * Store pages opened through openLinkDialog when the matching app is not installed. Each is
	 * built from the application's store prefix and a package id.
	 */
	String instagramUrl = VideoEditorApplication.storeUrlPrefix + "apps/details?id="
			+ "com.instagram.android";
	String youtubeUrl = VideoEditorApplication.storeUrlPrefix + "apps/details?id="
			+ "com.google.android.youtube";
	String facebookUrl = VideoEditorApplication.storeUrlPrefix + "apps/details?id="
			+ "com.facebook.katana";
	String whatsappUrl = VideoEditorApplication.storeUrlPrefix + "apps/details?id="
			+ "com.whatsapp";
	String lineUrl = VideoEditorApplication.storeUrlPrefix + "apps/details?id="
			+ "jp.naver.line.android";
	String weixinUrl = "http://weixin.qq.com/";
	String youkuUrl = "http://mobile.youku.com/index/wireless";

	String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";

	/**
	 * Caption added as EXTRA_TEXT to most share intents.
	 */
	String shareText = "#gallery made by @videoshowapp";

	/**
	 * Created by exportAndShare or exportDraft. onDestroy aborts its export and dismisses its
	 * dialog if the export is still running.
	 */
	Tools exportTools;

	private MediaScannerConnection scanner = null;
	private File file = null;
	private String path = null;

	private LinearLayout adBannerLayout;

	private HorizontalListView adListView;
	private List<AdAppInfo> adAppList = new ArrayList<AdAppInfo>();
	private List<AdAppInfo> adAppListCache = new ArrayList<AdAppInfo>();

	private ThumbnailLoader thumbnailLoader = new ThumbnailLoader(this);

	/**
	 * Set by the share actions before the target app opens. onResume uses it once to move on to
	 * ShareResultActivity and close this screen.
	 */
	private boolean waitingForShareResult = false;

	/**
	 * Channel read from the intent and forwarded to ShareResultActivity. Methods with their own
	 * shareChannel parameter shadow it.
	 */
	private int shareChannel = 0;

	/**
	 * Quality for the next export: 0 asks the user, 1 is compressed, 2 keeps quality, 3 is 1080p.
	 * It is loaded from prefs in shareAfterQualityCheck or set by the quality dialog, then passed
	 * to the export as 'exportvideoquality'.
	 */
	private int exportQuality = 0;

	/**
	 * Set once a trim export reports completion.
	 */
	private boolean exportDone = false;

	/**
	 * Entry mode from the 'source' extra. It selects which export-success event onCreate reports
	 * and is forwarded to the export.
	 */
	private int sourceValue = AppConfig.modeGrid;

	/**
	 * Channel to the bound export service. It is set when the connection comes up and cleared on
	 * disconnect; notifyService sends through it.
	 */
	Messenger messenger = null;

	/**
	 * True only between a successful bindService in startExport and an unbind, so onDestroy never
	 * unbinds a connection that was not made.
	 */
	private boolean isServiceBound = false;

	private boolean isHighlightShow = false;

	private boolean isClickVideoHighlight = false;

	/**
	 * Subscribed to event 10 in onCreate and removed in onDestroy; it only logs.
	 */
	private MessageListener messageListener = new MessageListener() {
		@Override
		public void onMessage(BusEvent event) {
			Logger.logDebug("myIMsgListener", "ok");
		}
	};

	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Overlay inflated by showQqzoneTip and attached straight to the WindowManager, so it has to
	 * be removed with removeViewImmediate rather than dismissed like a dialog.
	 */
	private View qqzoneTipView;
	private WindowManager windowManager;
	/**
	 * Layout parameters reused for the overlay; showQqzoneTip fills them in on every call.
	 */
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

	/**
	 * True while the overlay is attached; onBackPressed uses it to remove the overlay instead of
	 * leaving.
	 */
	private boolean qqzoneTipShowing = false;

	/**
	 * Quality picker from showQualityDialog. onResume dismisses it, and the fast and HD choices
	 * dismiss it themselves.
	 */
	Dialog qualityDialog = null;
	boolean isShareHandled = false;
	/**
	 * Target and channel of the share that is waiting on the quality dialog.
	 */
	ResolveInfo pendingTarget = null;
	int pendingChannel = 0;

	/**
	 * Only stores or drops the service's Messenger; nothing else reacts to the connection.
	 */
	private ServiceConnection exportServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			messenger = new Messenger(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			messenger = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Resets the shared exporting flag; onStop sets it again through notifyService(0).
		FxRender.exporting = false;

		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		footerView = inflater.inflate(R.layout.listview_footer, null);
		footerMoreText = (TextView) footerView
				.findViewById(R.id.listview_foot_more);
		loadingWheel = (ProgressWheel) footerView
				.findViewById(R.id.progress_wheel);
		dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();

		contentView = inflater.inflate(R.layout.share_activity, null);
		this.setContentView(contentView);
		// May be null when the caller passes no project; initData checks for null before reading
		// its clips.
		mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
				"serializableImgData");

		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		screenWidth = m.widthPixels;
		screenHeight = m.heightPixels;

		Intent intent = getIntent();
		// When the extras are absent these fall back to the real screen size measured just above.
		glViewWidth = intent.getIntExtra("glViewWidth", screenWidth);
		glViewHeight = intent.getIntExtra("glViewHeight", screenHeight);
		videoLength = intent.getStringExtra("videoLength");
		tag = getIntent().getIntExtra("tag", 1);
		shareChannel = getIntent().getIntExtra("shareChannel", 0);
		isClip1080p = getIntent().getBooleanExtra("isClip1080p", false);
		isHighlightShow = getIntent().getBooleanExtra("isHighlightShow", false);
		isClickVideoHighlight = getIntent().getBooleanExtra(
				"isClickVideoHighlight", false);
		// The source decides which export-success event is sent; any other value sends none.
		sourceValue = getIntent().getIntExtra("source", AppConfig.modeGrid);
		if (sourceValue == AppConfig.modeGrid) {
			MobclickAgent.onEvent(this, "Folders_export_success");
		} else if (sourceValue == AppConfig.modeList) {
			MobclickAgent.onEvent(this, "Moment_export_success");
		}

		Tools.loadFfmpegLibrary();
		context = this;
		// The static reference is set before the exportFlag check below, and onDestroy clears it
		// only while it still points here.
		instance = this;
		FxBgExportService.isExporting = false;
		pm = getPackageManager();
		// initData sets exportFlag to 1 when it starts a draft export. While the flag stays
		// nonzero, every new instance closes here before building its views.
		if (VideoEditorApplication.exportFlag != 0) {
			finish();
			return;
		}
		language = DeviceUtil.getLocale(context);

		String exportTypeExtra = getIntent().getStringExtra("exporttype");
		// Integer.valueOf throws NumberFormatException for a non-numeric string, so callers must
		// pass digits.
		if (exportTypeExtra != null) {
			exportType = Integer.valueOf(exportTypeExtra);
		}
		editorType = getIntent().getStringExtra("editorType");
		if (editorType == null) {
			editorType = "";
		}

		// The views must exist before initData, which sets their visibility and the thumbnail.
		initViews();

		initData();
		EventBus.getInstance().subscribe(10, messageListener);

		// The page-entry event is skipped when the application language is zh-CN.
		if (!VideoEditorApplication.language.equals("zh-CN")) {
			MobclickAgent.onEvent(context, "INTO_SHAREPAGE");
		}
	}

	/**
	 * Handles an export that finished before this screen opened. It reports success, has the media
	 * scanner index the file, deletes the matching draft-box entry and offers the rating dialog.
	 */
	private void handleExportSuccess() {
		MobclickAgent.onEvent(this, "EXPORT_VIDEO_SUCCESS");
		MobclickAgent.onEvent(this, "EXPORT_VIDEO_SUCCESS_NEW_OPENGL");
		new MediaScanner(context, new File(videoPath));
		// 导出成功后，删除草稿箱该草稿
		VideoEditorApplication.getInstance().getDraftBoxHandler().deleteDraftBoxAfterExport();

		ShareActivity.this.showRateDialog();
	}

	/**
	 * The shown event is sent even when the prefs check suppresses the dialog. The rate button
	 * opens this app's store page. zh-CN uses a market URI; other languages use the store app's
	 * component with googlePlayUrl when that store is available, and the market URI otherwise. If
	 * no activity resolves, the web store URL is opened instead.
	 */
	private void showRateDialog() {
		MobclickAgent.onEvent(context,
				"EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG");
		if (VideoEditorPrefs.checkExportEvaluateTips(this)) {
			RateUsDialog rateUsDialog = new RateUsDialog(
					context, new OnClickListener() {

						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(
									context,
									"EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG");

							// goto the google play Market now
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							if (language.equals("zh-CN")) {
								intent.setData(Uri
										.parse("market://details?id="
												+ VideoEditorApplication.getInstance()
														.getApplicationContext()
														.getPackageName()));
							} else {
								if (VideoEditorApplication.isGooglePlayAvailable()) {
									ComponentName comp = new ComponentName(
											"com.android.vending",
											"com.android.vending.AssetBrowserActivity");
									intent.setComponent(comp);
									intent.setData(Uri
											.parse(VideoEditorApplication.googlePlayUrl));
								} else {
									intent.setData(Uri
											.parse("market://details?id="
													+ VideoEditorApplication
															.getInstance()
															.getApplicationContext()
															.getPackageName()));
								}
							}
							// resolveActivity returns null when no installed activity can handle
							// the intent, for example when there is no store app.
							if (null != intent.resolveActivity(context
									.getPackageManager())) {
								ShareActivity.this.startActivity(intent);
							} else {

								// The component is cleared because the explicit store activity may
								// be exactly what failed to resolve.
								intent.setComponent(null);
								intent.setData(Uri
										.parse(VideoEditorApplication.googlePlayUrl));
								ShareActivity.this.startActivity(intent);
							}
						}

					}, null);

			rateUsDialog.showAtLocation(getWindow()
					.getDecorView(),
					Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Builds and starts a Tools export, then sends the result to the app chosen by tag when Tools
	 * reports completion. Here tag is the share channel, not the field. Channels 2, 3, 4, 5, 8, 9
	 * and 11 send a file URI; 6 and 7 (for the video-site package) send a MediaStore content URI;
	 * 10 and 13 use message and mail intents; 14 uses the messenger SDK. Channels 1 and 12 only
	 * finish the export. info must be non-null for channels 3 to 7 and 11.
	 */
	private void exportAndShare(final int tag,
			final SerializeEditData editData, final ResolveInfo info) {
		final LinearLayout layout = (LinearLayout) findViewById(R.id.ln_share_ex);
		final ShareActivity activity = this;
		if (exportType != -1) {
			// Posted so the export dialog is built after the current main-thread work returns.
			handler.post(new Runnable() {
				@Override
				public void run() {
					exportTools = new Tools(activity, exportType, null,
							editData, editorType);
					// When Tools reports it is not ready, an export-failed toast appears and the
					// screen closes.
					if (exportTools.ready) {
						exportTools.showExportDialog(activity);
					} else {
						ToastUtil.showToastGravityDuration(
								context.getResources().getString(
										R.string.export_output_faild),
								-1, 1);
						finish();

					}

					exportTools.setExportListener(new Tools.ExportListener() {
						// 导出成功后的处理
						@Override
						public void onExportFinished(String text, MediaDatabase mediaDatabase) {

							MobclickAgent.onEvent(ShareActivity.this,
									"EXPORT_VIDEO_SUCCESS");
							MobclickAgent.onEvent(ShareActivity.this,
									"EXPORT_VIDEO_SUCCESS_NEW_NORMAL");

							// The reported output path replaces videoPath before showVideoInfo and
							// the share, so both use the new file.
							videoPath = text;
							showVideoInfo();

							new MediaScanner(context, new File(
									videoPath));

							exportDone = true;
							// Clearing the shared output path marks this export as used; onResume
							// clears it again after a share.
							VideoCreator.outputFilePath = null;

							// Channel 1 comes from the save button and 12 from the qqzone button;
							// neither sends an intent once the export is done.
							if (tag == 12 || tag == 1) {
								// these channels are not shared directly here

							} else if (tag == 2) {
								if (videoPath != null) {

									Intent shareIntent = new Intent();
									ComponentName comp = new ComponentName(
											"com.tencent.mm",
											"com.tencent.mm.ui.tools.ShareImgUI");
									shareIntent.setComponent(comp);
									shareIntent.setAction(Intent.ACTION_SEND);
									shareIntent.setType("video/*"); // 分享文件
									File f = new File(videoPath);
									// f cannot be null here. The exists and isFile checks skip the
									// share without a message if no regular file was written.
									if (f != null && f.exists() && f.isFile()) {
										shareIntent.setType("video/*");

										Uri u = Uri.fromFile(f);
										shareIntent.putExtra(
												Intent.EXTRA_STREAM, u);
										startActivity(shareIntent);
									}
								}
							} else if (tag == 3) {
								if (videoPath != null) {
									ActivityInfo ai = info.activityInfo;
									ComponentName comp = new ComponentName(
											ai.applicationInfo.packageName,
											ai.name);
									Intent shareIntent = new Intent(
											Intent.ACTION_SEND);

									shareIntent.setType("video/*");
									shareIntent.setComponent(comp);
									File f = new File(videoPath);
									if (f != null && f.exists() && f.isFile()) {

										shareIntent.setType("video/*");
										Uri u = Uri.fromFile(f);
										shareIntent.putExtra(
												Intent.EXTRA_STREAM, u);
										startActivity(shareIntent);
									}
								}
							} else if (tag == 4) {
								if (videoPath != null) {
									Intent shareIntent = new Intent();
									ActivityInfo ai = info.activityInfo;
									ComponentName comp = new ComponentName(
											ai.applicationInfo.packageName,
											ai.name);
									shareIntent.setComponent(comp);
									shareIntent.setAction(Intent.ACTION_SEND);
									shareIntent.setType("video/*"); // 分享文件
									File f = new File(videoPath);
									if (f != null && f.exists() && f.isFile()) {
										shareIntent.setType("video/*");

										Uri u = Uri.fromFile(f);
										shareIntent.putExtra(
												Intent.EXTRA_STREAM, u);
										startActivity(shareIntent);
									}
								}
							} else if (tag == 5) {
								if (videoPath != null) {

									Uri uri = Uri.fromFile(new File(videoPath));
									ActivityInfo ai = info.activityInfo;
									ComponentName comp = new ComponentName(
											ai.applicationInfo.packageName,
											ai.name);
									Intent shareIntent = new Intent(
											Intent.ACTION_SEND);

									shareIntent.setType("video/*");
									shareIntent.setComponent(comp);
									shareIntent.putExtra(Intent.EXTRA_TITLE,
											"Title");
									shareIntent.putExtra(Intent.EXTRA_SUBJECT,
											"Subject");
									shareIntent.putExtra(Intent.EXTRA_TEXT,
											shareText);
									shareIntent
											.putExtra(Intent.EXTRA_STREAM, uri);
									startActivity(shareIntent);
								}
							} else if (tag == 6) {
								// The file is registered in MediaStore first because this target
								// receives a content URI rather than a file URI. DATE_ADDED is
								// stored in seconds, so 12,345,000 ms becomes 12,345.
								final ContentValues values = new ContentValues(
										4);
								values.put(MediaStore.Video.Media.DATE_ADDED,
										System.currentTimeMillis() / 1000);
								values.put(
										MediaStore.Video.Media.MIME_TYPE,
										"video/mp4");
								Logger.logInfo("cxs", "share path = "
										+ videoPath);
								values.put(MediaStore.Video.Media.DATA,
										videoPath);
								Uri uri = context
										.getContentResolver()
										.insert(
												MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
												values);
								// When insert gives no URI, the existing row is looked up by path.
								// If that also fails, the share stops after a toast and a failure
								// event.
								if (uri == null) {
									String uriString = getVideoUriFromPath(
											context, videoPath);
									if (uriString == null) {
										ToastUtil
												.showToastGravityDuration(
														context.getResources()
																.getString(
																		R.string.share_info_error),
														-1, 1);
										MobclickAgent.onEvent(context,
												"SHARE_VIA_YOUTUBE_FAIL");
										return;
									}
									uri = Uri.parse(uriString);
								}
								ActivityInfo ai = info.activityInfo;
								ComponentName comp = new ComponentName(
										ai.applicationInfo.packageName,
										ai.name);
								Intent shareIntent = new Intent(
										Intent.ACTION_SEND);
								shareIntent.setType("video/*");
								shareIntent.setComponent(comp);
								shareIntent.putExtra(Intent.EXTRA_TITLE,
										"Title");
								shareIntent.putExtra(Intent.EXTRA_SUBJECT,
										"Subject");
								shareIntent.putExtra(Intent.EXTRA_TEXT,
										shareText);
								shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
								startActivity(shareIntent);
							} else if (tag == 8) {
								Uri uri = Uri.fromFile(new File(videoPath));
								ComponentName comp = new ComponentName(
										"jp.naver.line.android",
										"jp.naver.line.android.activity.selectchat.SelectChatActivity");
								Intent shareIntent = new Intent(
										Intent.ACTION_SEND);
								shareIntent.setType("video/*");
								shareIntent.setComponent(comp);
								shareIntent.putExtra(Intent.EXTRA_TITLE,
										"Title");
								shareIntent.putExtra(Intent.EXTRA_SUBJECT,
										"Subject");
								shareIntent.putExtra(Intent.EXTRA_TEXT,
										shareText);
								shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
								startActivity(shareIntent);
							} else if (tag == 9) {
								Uri uri = Uri.fromFile(new File(videoPath));
								ComponentName comp = new ComponentName(
										"com.whatsapp",
										"com.whatsapp.ContactPicker");
								Intent shareIntent = new Intent(
										Intent.ACTION_SEND);
								shareIntent.setType("video/*");
								shareIntent.setComponent(comp);
								shareIntent.putExtra(Intent.EXTRA_TITLE,
										"Title");
								shareIntent.putExtra(Intent.EXTRA_SUBJECT,
										"Subject");
								shareIntent.putExtra(Intent.EXTRA_TEXT,
										shareText);
								shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

								startActivity(shareIntent);
							} else if (tag == 10) {
								File f = new File(videoPath);
								Uri youraUri = Uri.parse("smsto:");
								Intent sendIntent = new Intent(
										Intent.ACTION_SEND, youraUri);

								sendIntent.putExtra("subject", f.getName());
								sendIntent.setType("video/*");
								sendIntent
										.putExtra(
												"body",
												context.getResources()
														.getString(
																R.string.send_to_friend_sms));
								sendIntent.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(f));
								startActivity(sendIntent);
							} else if (tag == 11) {
								Uri uri = Uri.fromFile(new File(videoPath));

								ActivityInfo ai = info.activityInfo;
								ComponentName comp = new ComponentName(
										ai.applicationInfo.packageName,
										ai.name);
								Intent shareIntent = new Intent(
										Intent.ACTION_SEND);
								shareIntent.setType("video/*");
								shareIntent.setComponent(comp);
								shareIntent.putExtra(Intent.EXTRA_TEXT,
										shareText);
								shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
								startActivity(shareIntent);
							} else if (tag == 14) {
								// The messenger SDK receives a file URI built from videoPath.
								shareToMessenger();
							} else if (tag == 13) {

								File f = new File(videoPath);
								Intent sendIntent = new Intent(
										Intent.ACTION_SEND);
								sendIntent.putExtra("subject", f.getName());
								sendIntent.setType("video/*");
								sendIntent
										.putExtra(
												"body",
												context.getResources()
														.getString(
																R.string.send_to_friend_sms));
								sendIntent.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(f));
								startActivity(sendIntent);

							} else if (tag == 7) {
								Uri uri = Uri.fromFile(new File(videoPath));
								// Channel 7 comes from the app picker. Any app other than the
								// video-site package gets a file URI; that package takes the
								// MediaStore route used by channel 6.
								if (!info.activityInfo.packageName
										.equals("com.google.android.youtube")) {
									Logger.logDebug("shareDefault",
											"packageName"
													+ info.activityInfo.packageName
													+ "name"
													+ info.activityInfo.name);
									Intent sharingIntent = new Intent(
											Intent.ACTION_SEND);
									sharingIntent.setType("video/*");
									sharingIntent.putExtra(
											Intent.EXTRA_STREAM, uri);
									sharingIntent
											.putExtra(
													Intent.EXTRA_TEXT,
													shareText);
									sharingIntent
											.setComponent(new ComponentName(
													info.activityInfo.packageName,
													info.activityInfo.name));
									startActivity(sharingIntent);
								} else {
									final ContentValues values1 = new ContentValues(
											4);
									values1.put(
											MediaStore.Video.Media.DATE_ADDED,
											System.currentTimeMillis() / 1000);
									values1.put(
											MediaStore.Video.Media.MIME_TYPE,
											"video/mp4");
									Logger.logInfo("cxs",
											"share path = " + videoPath);
									values1.put(
											MediaStore.Video.Media.DATA,
											videoPath);
									Uri uri3 = context
											.getContentResolver()
											.insert(
													MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
													values1);
									if (uri3 == null) {
										String uriString = getVideoUriFromPath(
												context, videoPath);
										if (uriString == null) {
											ToastUtil
													.showToastGravityDuration(
															context.getResources()
																	.getString(
																			R.string.share_info_error),
															-1, 1);
											MobclickAgent
													.onEvent(context,
															"SHARE_VIA_YOUTUBE_FAIL");
											return;
										}
										uri3 = Uri.parse(uriString);
									}
									ActivityInfo ai = info.activityInfo;
									ComponentName comp = new ComponentName(
											ai.applicationInfo.packageName,
											ai.name);
									Intent shareIntent = new Intent(
											Intent.ACTION_SEND);
									shareIntent.setType("video/*");
									shareIntent.setComponent(comp);
									shareIntent
											.putExtra(Intent.EXTRA_TITLE,
													"Title");
									shareIntent.putExtra(Intent.EXTRA_SUBJECT,
											"Subject");
									shareIntent.putExtra(Intent.EXTRA_TEXT,
											shareText);
									shareIntent.putExtra(Intent.EXTRA_STREAM,
											uri3);
									startActivity(shareIntent);
								}

							}

						}
					});
				}
			});

		} else {
			// With no export type there is nothing to run, so the extra share layout is hidden.
			layout.setVisibility(View.GONE);
		}

	}

	/**
	 * Runs the project export when initData asks for it (exportType 0, or 1 with trimOnlyAudio),
	 * reading the edit data from the 'date' extra. When the export finishes, it shows a frame of
	 * the output, records videoPath, indexes the file, saves the project to the draft list on a
	 * worker thread and offers the rating dialog.
	 */
	protected void exportDraft() {
		final LinearLayout layout = (LinearLayout) findViewById(R.id.ln_share_ex);
		if (exportType != -1) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					SerializeEditData editData = (SerializeEditData) getIntent()
							.getSerializableExtra("date");
					exportTools = new Tools(ShareActivity.this, exportType,
							null, editData, editorType);
					if (exportTools.ready) {
						exportTools.showExportDialog(ShareActivity.this);
					} else {
						ToastUtil.showToastGravityDuration(context
								.getResources().getString(
										R.string.export_output_faild),
								-1, 1);
						finish();

					}
					exportTools.setExportListener(new Tools.ExportListener() {
						// 导出成功后的处理
						@Override
						public void onExportFinished(String text, final MediaDatabase mediaDatabase) {
							// Kind 1 is the mini thumbnail size of ThumbnailUtils.
							Bitmap bitmap = ThumbnailUtils
									.createVideoThumbnail(text, 1);
							if (bitmap != null) {
								videoFrame.setImageBitmap(bitmap);
							}

							MobclickAgent.onEvent(ShareActivity.this,
									"EXPORT_VIDEO_SUCCESS");
							MobclickAgent.onEvent(ShareActivity.this,
									"EXPORT_VIDEO_SUCCESS_NEW_NORMAL");

							videoPath = text;
							showVideoInfo();

							new MediaScanner(context, new File(
									videoPath));
							if (mediaDatabase != null) {
								// Projects not flagged as draft are marked complete before the
								// save.
								if (!mediaDatabase.isDraft) {
									mediaDatabase.isComplete = true;
								}
								// The save runs off the main thread, on the final MediaDatabase
								// reference that the thread captures.
								new Thread() {

									@Override
									public void run() {
										VideoEditorApplication
												.getInstance()
												.getDraftListManager()
												.saveDraft(mediaDatabase);
									}

								}.start();
							}
							showRateDialog();

						}
					});
				}
			});
		} else {
			layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.logInfo("VungleAdsUtil", "ShareActivity onResume is called");
		isBackPressed = false;
		MobclickAgent.onResume(this);
		// Reached when the user returns from a target app. The flag is cleared first, so
		// ShareResultActivity starts once with the channel, path and export type, and this screen
		// then finishes.
		if (waitingForShareResult) {
			waitingForShareResult = false;
			Intent intent = new Intent();
			intent.setClass(context, ShareResultActivity.class);
			intent.putExtra("shareChannel", shareChannel);
			intent.putExtra("export2share", true);
			intent.putExtra("path", videoPath);
			intent.putExtra("exporttype", exportType);
			intent.putExtra("editorType", editorType);
			intent.putExtra("trimOrCompress", true);
			context.startActivity(intent);
			((Activity) context).finish();
			VideoCreator.outputFilePath = null;
		}

		// Closes a quality picker that is still open when the activity resumes.
		if (qualityDialog != null && qualityDialog.isShowing()) {
			qualityDialog.dismiss();
			qualityDialog = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Status 0 also turns on FxRender.exporting, so later focus and back events are forwarded
		// to a bound service.
		notifyService(0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Status 1 is sent on every focus gain; notifyService drops it unless exporting is on and
		// a service is bound.
		if (hasFocus) {
			// 回到应用
			notifyService(1);
		}
	}

	/**
	 * Binds every button once. Most share buttons follow one shape: set waitingForShareResult,
	 * find the target app, offer its download page through openLinkDialog if it is not installed,
	 * then either send videoPath directly when tag is 1 or 4 or call shareAfterQualityCheck with
	 * the button's channel number.
	 */
	public void initViews() {
		backLayout = (RelativeLayout) contentView.findViewById(R.id.rl_back);
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		contentView.findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		contentView.findViewById(R.id.rl_next).setVisibility(View.GONE);
		titleView = (TextView) contentView.findViewById(R.id.tv_title);
		titleView.setText(getResources().getText(R.string.share));

		videoTimeSizeView = (TextView) findViewById(R.id.tv_video_time_size);
		shareExLayout = (LinearLayout) findViewById(R.id.ln_share_ex);
		saveToStudioButton = (Button) findViewById(R.id.btn_save_to_my_studio);
		saveToStudioButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ShareActivity.this,
						"CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");
				// Channel 1 saves without sending to another app; on trim exports exportAndShare
				// stops there.
				shareAfterQualityCheck(1, null);

			}

		});

		pathScrollView = (ScrollView) findViewById(R.id.scroll_view_video_path);

		preButton = (Button) findViewById(R.id.bt_share_pre);
		preButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent openIntent = new Intent(Intent.ACTION_VIEW);
				// getMediaType 0 is treated as video and any other value as audio, so an exported
				// mp3 opens in an audio player.
				String mimeType = Tools.getMediaType(videoPath) == 0 ? "video/*"
						: "audio/*";
				openIntent.setDataAndType(Uri.parse("file://" + videoPath),
						mimeType);
				ShareActivity.this.context.startActivity(openIntent);

			}
		});

		// Tag 1 or 4 shows the extra share layout and hides the save button; other tags do the
		// reverse.
		if (1 == tag || 4 == tag) {
			saveToStudioButton.setVisibility(View.GONE);
			shareExLayout.setVisibility(View.VISIBLE);
		} else {
			shareExLayout.setVisibility(View.GONE);
			saveToStudioButton.setVisibility(View.VISIBLE);
		}
		adBannerLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_banner_app_ad_share);

		adListView = (HorizontalListView) contentView
				.findViewById(R.id.hl_app_ad_share);

		qqzoneLayout = (LinearLayout) findViewById(R.id.ll_share_to_qqzone);
		shareGrid1 = (LinearLayout) findViewById(R.id.share_to_grid1);
		shareGrid2 = (LinearLayout) findViewById(R.id.share_to_grid2);
		shareGrid3 = (LinearLayout) findViewById(R.id.share_to_grid3);

		weixinButton = (FrameLayout) findViewById(R.id.to_weixin);
		weixinButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				waitingForShareResult = true;
				// findShareActivity matches by substring, so any video send handler whose package
				// or class name contains this text counts as installed.
				ResolveInfo info = findShareActivity(context, "com.tencent.mm");
				if (info == null) {
					// wechat not installed, redirect to the website
					// to download
					openLinkDialog(weixinUrl);
				} else {

					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIXIN");
					if (1 == tag || 4 == tag) {
						if (videoPath != null) {

							Intent shareIntent = new Intent();
							ComponentName comp = new ComponentName(
									"com.tencent.mm",
									"com.tencent.mm.ui.tools.ShareImgUI");
							shareIntent.setComponent(comp);
							shareIntent.setAction(Intent.ACTION_SEND);
							shareIntent.setType("video/*"); // 分享文件
							File f = new File(videoPath);
							if (f != null && f.exists() && f.isFile()) {
								shareIntent.setType("video/*");

								Uri u = Uri.fromFile(f);
								shareIntent.putExtra(Intent.EXTRA_STREAM, u);
								startActivity(shareIntent);
							}
						}
					} else {
						// Channel 2 passes no ResolveInfo because the target there is a fixed
						// component.
						shareAfterQualityCheck(2, null);
					}
				}
			}
		});

		youkuButton = (FrameLayout) findViewById(R.id.to_youku);
		youkuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				waitingForShareResult = true;

				ResolveInfo info = findShareActivity(context, "com.youku.phone");
				if (info == null) {
					// youku not installed, redirect to the website to
					// download
					openLinkDialog(youkuUrl);

				} else {

					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUKU");

					if (1 == tag || 4 == tag) {
						if (videoPath != null) {

							ActivityInfo ai = info.activityInfo;
							ComponentName comp = new ComponentName(
									ai.applicationInfo.packageName, ai.name);
							Intent shareIntent = new Intent(Intent.ACTION_SEND);

							shareIntent.setType("video/*");
							shareIntent.setComponent(comp);
							File f = new File(videoPath);
							if (f != null && f.exists() && f.isFile()) {
								shareIntent.setType("video/*");

								Uri u = Uri.fromFile(f);
								shareIntent.putExtra(Intent.EXTRA_STREAM, u);
								startActivity(shareIntent);
							}
						}
					} else {
						// The resolved info is passed on so exportAndShare can build the same
						// component after the export.
						shareAfterQualityCheck(3, info);
					}
				}

			}
		});

		qqzoneButton = (FrameLayout) findViewById(R.id.to_qqzone);
		qqzoneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				waitingForShareResult = true;
				// qqzone has no direct send. A finished video shows the guide overlay that opens
				// the client, while an unexported one goes through channel 12.
				if (1 == tag || 4 == tag) {
					shareToQqzone();
				} else {
					shareAfterQualityCheck(12, null);
				}
			}
		});

		weiboButton = (FrameLayout) findViewById(R.id.to_weibo);
		weiboButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				waitingForShareResult = true;
				ResolveInfo info = findShareActivity(context, "com.sina.weibo");
				if (info == null) {
					// weibo not installed, redirect to the website to
					// download
					openLinkDialog(weiboUrl);
				} else {

					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIBO");
					if (1 == tag || 4 == tag) {
						if (videoPath != null) {
							Intent shareIntent = new Intent();
							ActivityInfo ai = info.activityInfo;
							ComponentName comp = new ComponentName(
									ai.applicationInfo.packageName, ai.name);
							shareIntent.setComponent(comp);
							shareIntent.setAction(Intent.ACTION_SEND);
							shareIntent.setType("video/*"); // 分享文件
							File f = new File(videoPath);
							if (f != null && f.exists() && f.isFile()) {
								shareIntent.setType("video/*");

								Uri u = Uri.fromFile(f);
								shareIntent.putExtra(Intent.EXTRA_STREAM, u);
								startActivity(shareIntent);
							}
						}
					} else {
						shareAfterQualityCheck(4, info);
					}
				}
			}
		});

		instagramButton = (FrameLayout) findViewById(R.id.to_instagram);
		instagramButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				waitingForShareResult = true;
				ResolveInfo info = findShareActivity(context,
						"com.instagram.android");
				if (info == null) {
					openLinkDialog(instagramUrl);

				} else {

					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_INSTAGRAM");

					if (1 == tag || 4 == tag) {
						if (videoPath != null) {

							Uri uri = Uri.fromFile(new File(videoPath));
							ActivityInfo ai = info.activityInfo;
							ComponentName comp = new ComponentName(
									ai.applicationInfo.packageName, ai.name);

							Intent shareIntent = new Intent(
									Intent.ACTION_SEND);

							shareIntent.setType("video/*");
							shareIntent.setComponent(comp);
							shareIntent
									.putExtra(Intent.EXTRA_TITLE, "Title");
							shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
							shareIntent
									.putExtra(Intent.EXTRA_TEXT, shareText);
							shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
							startActivity(shareIntent);
						}
					} else {
						shareAfterQualityCheck(5, info);
					}

				}
			}
		});

		youtubeButton = (FrameLayout) findViewById(R.id.to_youtube);
		youtubeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				waitingForShareResult = true;

				ResolveInfo info = findShareActivity(context,
						"com.google.android.youtube");
				if (info == null) {
					// youtube not installed, redirect to the website to
					// download
					openLinkDialog(youtubeUrl);
				} else {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUTUBE");
					// The direct path registers the file in MediaStore and sends the content URI,
					// the same as channel 6 after an export.
					if (1 == tag || 4 == tag) {

						{
							final ContentValues values = new ContentValues(4);
							values.put(MediaStore.Video.Media.DATE_ADDED,
									System.currentTimeMillis() / 1000);
							values.put(MediaStore.Video.Media.MIME_TYPE,
									"video/mp4");
							Logger.logInfo("cxs", "share path = " + videoPath);
							values.put(MediaStore.Video.Media.DATA, videoPath);
							Uri uri = context
									.getContentResolver()
									.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
											values);
							if (uri == null) {
								String uriString = getVideoUriFromPath(context,
										videoPath);
								if (uriString == null) {
									ToastUtil.showToastGravityDuration(context
											.getResources().getString(
													R.string.share_info_error),
											-1, 1);
									MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
									return;
								}
								uri = Uri.parse(uriString);
							}
							ActivityInfo ai = info.activityInfo;
							ComponentName comp = new ComponentName(
									ai.applicationInfo.packageName, ai.name);
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("video/*");
							shareIntent.setComponent(comp);

							shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
							shareIntent
									.putExtra(Intent.EXTRA_SUBJECT, "Subject");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
							startActivity(shareIntent);
						}
					} else {
						shareAfterQualityCheck(6, info);

					}
				}

			}
		});

		messengerButton = (FrameLayout) findViewById(R.id.to_facebook_messenger);
		messengerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				waitingForShareResult = true;
				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_FB_MESSENGER");
				if (1 == tag || 4 == tag) {
					shareToMessenger();
				} else {
					shareAfterQualityCheck(14, null);
				}
			}
		});
		facebookButton = (FrameLayout) findViewById(R.id.to_facebook);
		facebookButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				waitingForShareResult = true;
				if (hasMusic
						&& !VideoEditorPrefs.isSharedToFacebook(ShareActivity.this)) {
					VideoEditorPrefs.setSharedToFacebook(ShareActivity.this, true);
					showFacebookDialog();
				} else {
					shareToFacebook();
				}
			}
		});

		moreButton = (FrameLayout) findViewById(R.id.to_more);
		moreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");
				// The tips are built in the same order as targets, so a grid position indexes
				// directly into targets.
				final List<ResolveInfo> targets = queryShareTargets();
				ArrayList<TipInfo> tips = new ArrayList<TipInfo>();
				for (ResolveInfo target : targets) {
					TipInfo info = new TipInfo();
					info.index = -1;
					info.icon = target.loadIcon(instance.pm);
					info.text = target.loadLabel(instance.pm);
					tips.add(info);
				}
				final BottomSheetDialog dialog = new BottomSheetDialog(context);
				View view = inflater.inflate(R.layout.layout_grid_bottom,
						null);
				GridItemAdapter adapter = new GridItemAdapter(context,
						tips);
				RecyclerView listView = (RecyclerView) view
						.findViewById(R.id.list_view);
				// Four icons per row.
				listView.setLayoutManager(new GridLayoutManager(context, 4));
				adapter.setListener(new GridItemAdapter.ItemActionListener() {

					@Override
					public void onItemClick(TipInfo info, View view, int pos) {
						ResolveInfo resolveInfo = targets.get(pos);
						shareToApp(resolveInfo);
					}

					@Override
					public void onItemLongClick(TipInfo info, View view, int pos) {

					}
				});
				listView.setAdapter(adapter);
				dialog.setContentView(view);
				dialog.show();

			}
		});

		moreCnButton = (FrameLayout) findViewById(R.id.to_more_cn);
		// The same app picker as the other More button, used by the zh-CN grid.
		moreCnButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");
				final List<ResolveInfo> targets = queryShareTargets();
				ArrayList<TipInfo> tips = new ArrayList<TipInfo>();
				for (ResolveInfo target : targets) {
					TipInfo info = new TipInfo();
					info.index = -1;
					info.icon = target.loadIcon(instance.pm);
					info.text = target.loadLabel(instance.pm);
					tips.add(info);
				}
				final BottomSheetDialog dialog = new BottomSheetDialog(context);
				View view = inflater.inflate(R.layout.layout_grid_bottom,
						null);
				GridItemAdapter adapter = new GridItemAdapter(context,
						tips);
				RecyclerView listView = (RecyclerView) view
						.findViewById(R.id.list_view);
				listView.setLayoutManager(new GridLayoutManager(context, 4));
				adapter.setListener(new GridItemAdapter.ItemActionListener() {

					@Override
					public void onItemClick(TipInfo info, View view, int pos) {
						ResolveInfo resInfo = targets.get(pos);
						shareToApp(resInfo);
					}

					@Override
					public void onItemLongClick(TipInfo info, View view, int pos) {

					}
				});
				listView.setAdapter(adapter);
				dialog.setContentView(view);
				dialog.show();
			}
		});

		lineButton = (FrameLayout) findViewById(R.id.to_line);
		lineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				waitingForShareResult = true;

				ResolveInfo info = findShareActivity(context,
						"jp.naver.line.android");
				if (info == null) {
					// line not installed, redirect to the website to
					// download
					openLinkDialog(lineUrl);
				} else {

					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_LINE");
					if (1 == tag || 4 == tag) {
						if (videoPath == null) {
							return;
						}
						Uri uri = Uri.fromFile(new File(videoPath));
						ActivityInfo ai = info.activityInfo;
						// The intent goes to a fixed chat-selection activity rather than the
						// resolved one; info only shows that the app is installed.
						ComponentName comp = new ComponentName(
								"jp.naver.line.android",
								"jp.naver.line.android.activity.selectchat.SelectChatActivity");
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("video/*");
						shareIntent.setComponent(comp);
						shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
						shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
						startActivity(shareIntent);
					} else {
						// Channel 8 keeps info, although its export path sends to the same fixed
						// activity.
						shareAfterQualityCheck(8, info);
					}
				}
			}
		});

		whatsappButton = (FrameLayout) findViewById(R.id.to_whatApp);
		whatsappButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				waitingForShareResult = true;

				ResolveInfo info = findShareActivity(context, "com.whatsapp");
				if (info == null) {
					// whatsapp not installed, redirect to the website to
					// download
					openLinkDialog(whatsappUrl);

				} else {

					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WHATSAPP");
					if (1 == tag || 4 == tag) {
						if (videoPath == null) {
							return;
						}
						Uri uri = Uri.fromFile(new File(videoPath));
						// A fixed contact picker receives the intent, as in channel 9 after an
						// export.
						ComponentName comp = new ComponentName("com.whatsapp",
								"com.whatsapp.ContactPicker");
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("video/*");
						shareIntent.setComponent(comp);
						shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
						shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

						startActivity(shareIntent);
					} else {
						// Channel 9 passes no ResolveInfo because its target is fixed.
						shareAfterQualityCheck(9, null);
					}
				}
			}
		});

		smsButton = (FrameLayout) findViewById(R.id.to_SMS);
		smsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				waitingForShareResult = true;

				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_SMS");
				if (1 == tag || 4 == tag) {
					if (videoPath == null) {
						return;
					}
					File f = new File(videoPath);
					Uri youraUri = Uri.parse("smsto:");
					Intent sendIntent = new Intent(Intent.ACTION_SEND, youraUri);

					sendIntent.putExtra("subject", f.getName());
					sendIntent.setType("video/*");
					sendIntent
							.putExtra(
									"body",
									context.getResources()
											.getString(
													R.string.send_to_friend_sms));
					sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
					startActivity(sendIntent);
				} else {
					// Channel 10 repeats this message intent after the export.
					shareAfterQualityCheck(10, null);
				}
			}
		});
		emailButton = (FrameLayout) findViewById(R.id.to_email);
		emailButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				waitingForShareResult = true;

				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_EMAIL");
				if (1 == tag || 4 == tag) {
					if (videoPath == null) {
						return;
					}
					File f = new File(videoPath);
					// With no component set, the platform chooses the receiving app from the video
					// send handlers.
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.putExtra("subject", f.getName());
					sendIntent.setType("video/*");
					sendIntent
							.putExtra(
									"body",
									context.getResources()
											.getString(
													R.string.send_to_friend_sms));
					sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
					startActivity(sendIntent);

				} else {
					shareAfterQualityCheck(13, null);
				}
			}
		});

		rootLayout = (LinearLayout) findViewById(R.id.share_video_root_lay);
		videoLayout = (RelativeLayout) findViewById(R.id.share_video_lay);
		videoFrame = (ImageView) findViewById(R.id.share_video_frame);

		// Width is five sevenths of the first screen value. The cast applies before the
		// arithmetic, so 1080.0 gives 1080 * 5 / 7 = 771.
		float[] doubles = Tools.getScreenInfo(this);
		int width = (int) doubles[0] * 5 / 7;
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lps.gravity = Gravity.CENTER;
		lps.topMargin = getResources().getDimensionPixelSize(
				R.dimen.share_act_margintop);
		LinearLayout.LayoutParams vlps = new LinearLayout.LayoutParams(width,
				width);
		vlps.gravity = Gravity.CENTER;
	}

	private void shareToMessenger() {

		// Sends a file URI built from videoPath with a fixed JSON metadata string, and passes
		// request code 1 to the SDK.
		ShareToMessengerParams shareToMessengerParams =
				ShareToMessengerParams.newBuilder(Uri.parse("file://" + videoPath), "video/mp4")
						.setMetaData("{ \"video\" : \"video\" }")
						.build();
		MessengerUtils.shareToMessenger(instance, 1, shareToMessengerParams);
	}

	/**
	 * Rebuilds a trim or compress export from the 'trim_bundle' extra and hands it, with the share
	 * channel, to exportAndShare. The bundle has to be present, because every value is read from
	 * it without a null check.
	 */
	private void exportTrimAndShare(final int tag, final ResolveInfo info) {

		Bundle bundle = getIntent().getBundleExtra("trim_bundle");
		int editType = bundle.getInt("editType");
		ArrayList<String> inputPath = bundle
				.getStringArrayList("inputPathList");
		String outputPath = bundle.getString("outputPath");
		String outputFormat = bundle.getString("outputPath2");
		int startTime = bundle.getInt("startTime");
		int endTime = bundle.getInt("endTime");
		int compressWidth = bundle.getInt("compressWidth");
		int compressHeight = bundle.getInt("compressHeight");

		// The bundle's 'outputPath2' value is passed as the output format argument.
		SerializeEditData editData = Tools.readyForVideoExport(this, editType,
				inputPath, outputPath, outputFormat, startTime, endTime,
				compressWidth, compressHeight, 0);

		exportAndShare(tag, editData, info);
	}

	/**
	 * Chooses an action from exportType, then sets up the share grids for the language and fills
	 * in the preview image.
	 */
	private void initData() {
		videoPath = getIntent().getStringExtra("path");
		Logger.logInfo(null, "视频路径--->" + videoPath);
		isDraft = getIntent().getBooleanExtra("isDraft", false);
		Boolean trimOnlyAudio = getIntent().getBooleanExtra("trimOnlyAudio",
				false);
		// Starting a draft export sets exportFlag, which makes any later onCreate finish at once.
		if (exportType == 0 || (exportType == 1 && trimOnlyAudio)) {
			exportDraft();
			VideoEditorApplication.exportFlag = 1;
		} else if (exportType == 2 || exportType == 3 || exportType == 4) {

			// For exports that already finished (types 2 to 4), 'export2share' marks a fresh
			// result. Success handling and statistics run, then player and effect caches are
			// released on a worker thread. Any exception in this block is printed and ignored.
			boolean isCompress = getIntent().getBooleanExtra("export2share",
					false);
			showVideoInfo();
			if (isCompress) {
				try {
					handleExportSuccess();
					reportExportStats();
					new Thread(new Runnable() {
						@Override
						public void run() {
							MediaPin.releaseMediaPlayer();
							FxManager.releaseU3dFxCache();
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// zh-CN shows only the third grid and hides its qqzone entry when that feature is off;
		// other languages show the first two grids.
		if (language.equals("zh-CN")) {
			shareGrid1.setVisibility(View.GONE);
			shareGrid2.setVisibility(View.GONE);
			shareGrid3.setVisibility(View.VISIBLE);
			if (!VideoEditorApplication.isQqzoneEnabled()) {
				qqzoneLayout.setVisibility(View.GONE);
			}
		} else {
			shareGrid1.setVisibility(View.VISIBLE);
			shareGrid2.setVisibility(View.VISIBLE);
			shareGrid3.setVisibility(View.GONE);

		}

		// A finished video supplies its own mini thumbnail. Otherwise the first clip of the
		// project is shown, which needs a non-empty clip list.
		if (1 == tag || 4 == tag) {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 1);
			if (bitmap != null) {
				videoFrame.setImageBitmap(bitmap);
			}
		} else {
			if (mediaDatabase != null) {

				ArrayList<MediaClip> arr = mediaDatabase.getClipArray();

				thumbnailLoader.displayImage(arr.get(0).path, videoFrame, "hsview_big");
			}
		}

	}

	/**
	 * Fills the path and the 'duration (size)' labels, only for a finished video with a known
	 * path. mp3 files take the duration from the 'exportduration' extra; other files use element 3
	 * of getVideoRealWidthHeight. The media scanner is asked to index the file again.
	 */
	private void showVideoInfo() {
		if ((1 == tag || 4 == tag) && videoPath != null) {
			TextView videoPathText = (TextView) findViewById(R.id.tv_video_path);
			videoPathText.setText(getResources().getString(
					R.string.file_path)
					+ videoPath);
			videoTimeSizeView.setVisibility(View.VISIBLE);
			String timeString = "";
			if (videoPath.endsWith(".mp3")) {
				timeString = SystemUtility.getTimeMinSecFormt(getIntent()
						.getIntExtra("exportduration", 0))
						+ "("
						+ FileUtil.formatSize(
								FileUtil.getFileSize(videoPath), 1073741824L)
						+ " )";
			} else {
				timeString = SystemUtility.getTimeMinSecFormt(Tools
						.getVideoRealWidthHeight(videoPath)[3])
						+ "("
						+ FileUtil.formatSize(
								FileUtil.getFileSize(videoPath), 1073741824L)
						+ " )";
			}
			videoTimeSizeView.setText(timeString);

			new MediaScanner(context, new File(videoPath));

		}
	}

	/**
	 * Handles a pick from the app grid. It sends an analytics event for each known package, then
	 * either sends the finished video (tag 1 or 4) or exports it with channel 7. Any Throwable
	 * from this work is printed and swallowed.
	 */
	public void shareToApp(ResolveInfo info) {
		waitingForShareResult = true;
		try {
			if (!info.activityInfo.packageName
					.equals("com.google.android.youtube")) {
				if (info.activityInfo.packageName
						.equals("com.instagram.android")) {

					MobclickAgent.onEvent(ShareActivity.this,
							"SHARE_VIA_MORE_INSTAGRAM");
				} else if (info.activityInfo.packageName
						.equals("com.facebook.katana")) {

					MobclickAgent.onEvent(ShareActivity.this,
							"SHARE_VIA_MORE_FACEBOOK");
				} else if (info.activityInfo.packageName
						.equals("com.snapchat.android")) {

					MobclickAgent.onEvent(ShareActivity.this,
							"SHARE_VIA_MORE_SNAPCHAT");
				} else if (info.activityInfo.packageName
						.equals("com.whatsapp")) {

					MobclickAgent.onEvent(ShareActivity.this,
							"SHARE_VIA_MORE_WHATSAPP");
				} else if (info.activityInfo.packageName
						.equals("jp.naver.line.android")) {

					MobclickAgent.onEvent(ShareActivity.this,
							"SHARE_VIA_MORE_LINE");
				} else if (info.activityInfo.packageName.equals("com.tencent.mm")) {

					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MORE_WEIXIN");
				} else if (info.activityInfo.packageName
						.equals("com.tencent.mobileqq")) {

					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MORE_QQ");
				} else if (info.activityInfo.packageName
						.equals("com.youku.phone")
						|| info.activityInfo.packageName
								.equals("com.youku.tv")) {

					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MORE_YOUKU");
				}

			} else {

				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MORE_YOUTOBE");
			}
			if (1 == tag || 4 == tag) {

				Uri uri = Uri.fromFile(new File(videoPath));
				// The video-site package receives a MediaStore content URI; every other app gets a
				// file URI with the caption.
				if (!info.activityInfo.packageName.equals("com.google.android.youtube")) {
					Logger.logDebug("shareDefault",
							"packageName" + info.activityInfo.packageName + "name" + info.activityInfo.name);
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("video/*");
					sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					sharingIntent.setComponent(new ComponentName(
							info.activityInfo.packageName,
							info.activityInfo.name));
					startActivity(sharingIntent);
				} else {
					final ContentValues values = new ContentValues(
							4);
					values.put(
							MediaStore.Video.Media.DATE_ADDED,
							System.currentTimeMillis() / 1000);
					values.put(
							MediaStore.Video.Media.MIME_TYPE,
							"video/mp4");
					Logger.logInfo("cxs",
							"share path = "
									+ videoPath);
					values.put(
							MediaStore.Video.Media.DATA,
							videoPath);
					Uri uri3 = context
							.getContentResolver()
							.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									values);
					if (uri3 == null) {
						String uriString = getVideoUriFromPath(
								context,
								videoPath);
						if (uriString == null) {
							ToastUtil
									.showToastGravityDuration(
											context.getResources()
													.getString(
															R.string.share_info_error),
											-1, 1);
							MobclickAgent
									.onEvent(context,
											"SHARE_VIA_YOUTUBE_FAIL");
							return;
						}
						uri3 = Uri.parse(uriString);
					}
					ActivityInfo ai = info.activityInfo;
					ComponentName comp = new ComponentName(
							ai.applicationInfo.packageName,
							ai.name);
					Intent shareIntent = new Intent(
							Intent.ACTION_SEND);
					shareIntent.setType("video/*");
					shareIntent.setComponent(comp);
					shareIntent.putExtra(
							Intent.EXTRA_TITLE,
							"Title");
					shareIntent.putExtra(
							Intent.EXTRA_SUBJECT,
							"Subject");
					shareIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									shareText);
					shareIntent.putExtra(
							Intent.EXTRA_STREAM,
							uri3);
					startActivity(shareIntent);
				}

			} else {
				shareAfterQualityCheck(7, info);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lists default-category handlers for sending a video, leaving out the video-site package and
	 * this app. Extras take no part in intent matching, so only the action and the type select the
	 * handlers.
	 */
	private List<ResolveInfo> queryShareTargets() {
		final Intent intent = new Intent(
				android.content.Intent.ACTION_SEND);
		intent.setType("video/*");
		String file_path = "";
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file_path)));
		List<ResolveInfo> infos = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		ArrayList<ResolveInfo> targets = new ArrayList<ResolveInfo>();

		Iterator<ResolveInfo> it = infos.iterator();
		// The iterator and the index advance together, so info and infos.get(i) are the same entry
		// and the last condition compares a package name with itself.
		for (int i = 0; i < infos.size(); i++) {
			if (!it.hasNext()) {
				return targets;
			}
			final ResolveInfo info = it.next();

			if (!info.activityInfo.packageName
					.equals("com.google.android.youtube")
					&& !info.activityInfo.packageName.equals(VideoEditorApplication.appPackageName)
					&& infos.get(i).activityInfo.packageName
							.equals(info.activityInfo.packageName)) {
				targets.add(info);
			}
		}
		return targets;
	}

	private void showFacebookDialog() {
		DialogUtils.showTipsDialog(context, getString(com.mnt.library.R.string.abc_action_bar_home_description),
				getString(R.string.facebook_copyright_tip), true, new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToFacebook();

			}
		});
	}

	/**
	 * Follows the same shape as the other share buttons for the com.facebook.katana package, and
	 * uses channel 11 when the video is not yet exported.
	 */
	private void shareToFacebook() {
		ResolveInfo info = findShareActivity(context, "com.facebook.katana");
		if (info == null) {
			// facebook not installed, redirect to the website to download
			openLinkDialog(facebookUrl);
		} else {
			MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_FB");
			if (1 == tag || 4 == tag) {
				Uri uri = Uri.fromFile(new File(videoPath));

				ActivityInfo ai = info.activityInfo;
				ComponentName comp = new ComponentName(
						ai.applicationInfo.packageName, ai.name);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("video/*");
				shareIntent.setComponent(comp);
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(shareIntent);
			} else {
				shareAfterQualityCheck(11, info);
			}
		}
	}

	/**
	 * 分享视频前检查是否需要通过导出画质对话框导出
	 */
	private void shareAfterQualityCheck(int shareChannel, ResolveInfo info) {
		// Trim exports skip the quality logic and export straight away with the channel; channel 0
		// does nothing.
		if (exportType == 1) {
			if (shareChannel != 0) {
				exportTrimAndShare(shareChannel, info);
			}
			return;
		}
		// The first time, while both saved values are still zero, the current preview size is
		// saved so it can be restored below.
		if (FxConfig.bitmapWidth == 0 && FxConfig.bitmapHeight == 0) {
			FxConfig.bitmapWidth = FxConfig.previewHeightSd;
			FxConfig.bitmapHeight = FxConfig.previewHeightHd;
		}
		// 设置默认输出画质状态
		exportQuality = VideoEditorPrefs.getExportType(context, 0);
		// Quality 0 means no choice is saved. The picker dialog decides, and it continues the
		// export itself.
		if (exportQuality == 0) {
			exportWithQuality(shareChannel, info);
			return;
		}

		// Restores the saved preview size before a 1080p choice can overwrite it.
		FxConfig.previewHeightSd = FxConfig.bitmapWidth;
		FxConfig.previewHeightHd = FxConfig.bitmapHeight;
		if (exportQuality == 2) {
			MobclickAgent.onEvent(context, "OUTPUT_AUTO_KEEP_QUALITY");
		} else if (exportQuality == 1) {
			MobclickAgent.onEvent(context, "OUTPUT_AUTO_COMPRESS_QUALITY");
		} else if (exportQuality == 3) {
			// 1080p is kept only when GPU rendering is on, the clip is 1080p, the screen's short
			// side is at least 1080 and the user is pro; otherwise the choice drops to 2, keep
			// quality. A 720x1280 screen, for example, fails the short-side check.
			if (FxConfig.enableGpuRender
					&& isClip1080p
					&& Math.min(VideoEditorApplication.screenWidth,
							VideoEditorApplication.screenHeight) >= 1080
					&& VideoEditorApplication.isProUser()) {
				FxConfig.previewHeightSd = 1080;
				FxConfig.previewHeightHd = 1920;
				MobclickAgent.onEvent(context, "OUTPUT_AUTO_1080P_QUALITY");

			} else {
				exportQuality = 2;
				MobclickAgent.onEvent(context, "OUTPUT_AUTO_KEEP_QUALITY");
			}
		}
		checkBackgroundExport(shareChannel, info);
	}

	/**
	 * Background type 1 (foreground export) and the legacy path go straight to startExport.
	 * Otherwise a background export needs BackgroundUtil's approval. Without it, a dialog offers
	 * two buttons: permission settings, which starts nothing, or foreground export, which saves
	 * type 1, sets the float tip setting to -1 and starts the export at once.
	 */
	private void checkBackgroundExport(final int shareChannel, final ResolveInfo info) {
		if (VideoEditorPrefs.getOutputBackgroundType(context, 0) != 1
				&& !FxConfig.useLegacy) {
			if (BackgroundUtil.canRunInBackground(this)) {
				startExport(shareChannel, info);
			} else {
				Dialog d = DialogUtils.showVerticalButtonDialog(
						this,
						"",
						getString(R.string.export_dialog_msg),
						false,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(ShareActivity.this,
										"OUTPUT_BACKGROUND");
								BackgroundUtil
										.openPermissionSettings(ShareActivity.this,
												ShareActivity.this
														.getPackageName());
							}

						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(ShareActivity.this,
										"OUTPUT_FOREGROUND");
								VideoEditorPrefs
										.setOutputBackgroundType(
												ShareActivity.this,
												1);
								VideoEditorPrefs
										.setExportFloatUnallowTips(
												ShareActivity.this,
												-1);
								startExport(shareChannel, info);
							}

						});
				((Button) d.findViewById(R.id.bt_dialog_ok))
						.setText(R.string.export_dialog_ok);
				((Button) d.findViewById(R.id.bt_dialog_cancel))
						.setText(R.string.export_dialog_cancel);
				d.show();

			}
		} else {
			startExport(shareChannel, info);
		}
	}

	/**
	 * Type 0 without the legacy path binds FxBgExportService with the project and settings, and
	 * hands the service this activity through its static field. Every other case opens
	 * FullScreenExportActivity with the same extras plus editorType and closes this screen. A type
	 * 0 that reaches that branch because of the legacy path is saved as 1 first.
	 */
	private void startExport(int shareChannel, ResolveInfo info) {
		Logger.logInfo("showExportDialog", "showExportDialog---77777");
		int fullScreenExport = VideoEditorPrefs.getOutputBackgroundType(context, 0);
		if (fullScreenExport == 0 && !FxConfig.useLegacy) {
			Intent serviceIntent = new Intent(this, FxBgExportService.class);
			serviceIntent.putExtra("serializableImgData", mediaDatabase);
			serviceIntent.putExtra("glViewWidth", glViewWidth);
			serviceIntent.putExtra("glViewHeight", glViewHeight);
			serviceIntent.putExtra("exportvideoquality", exportQuality);
			serviceIntent.putExtra("shareChannel", shareChannel);
			serviceIntent.putExtra("tag", tag);
			if (info != null) {
				serviceIntent.putExtra("paramResolveInfo", info);
			}
			serviceIntent.putExtra("isHighlightShow", isHighlightShow);
			serviceIntent.putExtra("source", sourceValue);
			serviceIntent.putExtra("isClickVideoHighlight",
					isClickVideoHighlight);
			serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			FxBgExportService.shareActivity = this;
			// bindService returns false when the bind fails, and that keeps onDestroy from
			// unbinding.
			isServiceBound = bindService(serviceIntent, exportServiceConnection, BIND_AUTO_CREATE);
			MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_BACKGROUND");
		} else {
			if (fullScreenExport == 0) {
				VideoEditorPrefs.setOutputBackgroundType(this, 1);
			}
			if (FxConfig.useLegacy) {
				MobclickAgent.onEvent(context, "EXPORT_HW_ENCODE_BACKGROUND");
			} else {
				MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_FOREGROUND");
			}

			Intent intent = new Intent(this, FullScreenExportActivity.class);
			intent.putExtra("serializableImgData", mediaDatabase);
			intent.putExtra("glViewWidth", glViewWidth);
			intent.putExtra("glViewHeight", glViewHeight);
			intent.putExtra("exportvideoquality", exportQuality);
			intent.putExtra("shareChannel", shareChannel);
			intent.putExtra("editorType", editorType);
			intent.putExtra("tag", tag);
			if (info != null) {
				intent.putExtra("paramResolveInfo", info);
			}
			intent.putExtra("isHighlightShow", isHighlightShow);
			intent.putExtra("source", sourceValue);
			intent.putExtra("isClickVideoHighlight", isClickVideoHighlight);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * The only direct qqzone share is the guide overlay.
	 */
	public void shareToQqzone() {
		showQqzoneTip();
	}

	/**
	 * Inflates a new overlay and attaches it as an application window over the activity. The
	 * guide's close callback and the open button both remove it and clear qqzoneTipShowing.
	 */
	private void showQqzoneTip() {
		MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_QQZONE_OPEN_TIP");
		qqzoneTipView = inflater.inflate(
				R.layout.qqzoneshare_activity_page_view, null);
		GuideView guideView = new GuideView(ShareActivity.this,
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						MobclickAgent.onEvent(ShareActivity.this,
								"SHARE_VIA_QQZONE_CLOSE_TIP");
						qqzoneTipShowing = false;
						windowManager.removeViewImmediate(qqzoneTipView);
					}
				});
		guideView.bind(qqzoneTipView);

		qqzoneTipView.findViewById(R.id.OpenClient).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_QQZONE_OK");
				openQqzone();
			}
		});

		if (windowManager == null)
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		windowParams.format = PixelFormat.TRANSLUCENT;
		// NOT_FOCUSABLE keeps key events, including back, going to the activity, so onBackPressed
		// can remove the overlay.
		windowParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		windowParams.x = 0;
		windowParams.y = 0;
		windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;

		// A freshly inflated view has no parent; the check only guards against adding the same
		// view twice.
		if (qqzoneTipView.getParent() == null) {
			windowManager.addView(qqzoneTipView, windowParams);
		}
		qqzoneTipShowing = true;
	}

	/**
	 * Launches the client's splash activity and shows a long toast if the launch throws. The
	 * finally block removes the overlay whether or not the launch succeeds.
	 */
	private void openQqzone() {
		try {
			final Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			final ComponentName cn = new ComponentName("com.qzone",
					"com.tencent.sc.activity.SplashActivity");
			intent.setComponent(cn);
			intent.setAction("android.intent.action.VIEW");
			startActivity(intent);
		} catch (final Exception e) {
			Toast.makeText(this, "请先安装QQZone客户端", 1).show();
		} finally {
			qqzoneTipShowing = false;
			windowManager.removeViewImmediate(qqzoneTipView);
		}

	}

	@Override
	protected void onDestroy() {
		// Stops a Tools export before the activity goes away: it refreshes the notification, stops
		// the progress timer, aborts the export and dismisses the dialog if it is still showing.
		if (exportTools != null) {
			exportTools.refreshExportNotification();
			exportTools.cancelProgressTimer();
			exportTools.abortExport();
			if (exportTools.exportDialog != null
					&& exportTools.exportDialog.isShowing()) {
				exportTools.exportDialog.dismiss();
			}
		}
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		EventBus.getInstance().unsubscribe(10, messageListener);
		// Clears the service's back-reference so it no longer reaches this activity.
		FxBgExportService.shareActivity = null;
		if (isServiceBound) {
			unbindService(exportServiceConnection);
			isServiceBound = false;
		}
	}

	/**
	 * Returns the first video send handler whose package name or activity class name contains the
	 * given text, in the order the package manager lists them, or null if none does. Flags of 0
	 * include handlers outside the default category.
	 */
	private ResolveInfo findShareActivity(Context context,
			String packageNameOrActivityName) {

		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("video/*");

		List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
		for (ResolveInfo resolveInfo : resInfos) {
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			if (activityInfo.packageName.contains(packageNameOrActivityName)
					|| activityInfo.name
							.contains(packageNameOrActivityName)) {
				return resolveInfo;
			}
		}

		return null;
	}

	/**
	 * Looks up the MediaStore video row whose _data matches the path and returns the external
	 * video URI with that row's id appended; id 42, for example, gives that URI followed by /42.
	 * It returns null when no row matches. On an exception it shows the share-error toast, sends
	 * the failure event and returns null.
	 */
	public static String getVideoUriFromPath(final Context context,
			final String videoPath) {
		ContentResolver resolver = context.getContentResolver();
		String videoUriStr = null;
		Cursor cursor = null;
		try {
			Uri mediaUri = MediaStore.Video.Media.getContentUri("external");
			int columnIndex = 0;

			String[] projection = { MediaStore.Video.Media._ID };
			cursor = resolver.query(mediaUri, projection, "_data LIKE ?",
					new String[] { videoPath }, null);
			// moveToFirst runs before the count check; with zero rows the method returns null
			// before reading any column.
			cursor.moveToFirst();
			columnIndex = cursor.getColumnIndex(projection[0]);
			Logger.logDebug("cxs", "columnIndex=" + columnIndex);
			if (cursor.getCount() == 0) {
				return null;
			}
			long id = cursor.getLong(columnIndex);
			cursor.close();
			if (id != -1) {
				videoUriStr = mediaUri.toString() + "/" + id;
			}
			Logger.logInfo("cxs", "videoUriStr=" + videoUriStr);

		} catch (Exception e) {
			ToastUtil.showToastGravityDuration(
					context.getResources().getString(
							R.string.share_info_error), -1, 1);
			MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return videoUriStr;
	}

	/**
	 * Confirmation dialog whose OK button opens url with ACTION_VIEW.
	 */
	public void openLinkDialog(final String url) {
		DialogUtils.showTipsDialog(context,
				getString(R.string.editor_text_dialog_title),
				getString(R.string.share_info6), true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						final Intent intent = new Intent(
								android.content.Intent.ACTION_VIEW, Uri
										.parse(url));
						startActivity(intent);

					}
				});
	}

	@Override
	public void onBackPressed() {
		// While a background export runs, back only sends status 2 to the service and the activity
		// stays open.
		if (FxBgExportService.isExporting) {
			notifyService(2);
		} else if (qqzoneTipShowing) {
			// An attached qqzone overlay is removed before any navigation happens.
			if (windowManager != null && qqzoneTipView != null) {
				windowManager.removeViewImmediate(qqzoneTipView);
			}
			qqzoneTipShowing = false;
		} else {
			boolean isAlbumMake = isDraft;

			// Tags 3 and 4 and highlight shows return to the main screen; everything else just
			// finishes.
			if (tag == 3 || tag == 4 || isHighlightShow) {
				VideoEditorApplication.backToMain(this);
			} else {
				finish();
			}

			isBackPressed = true;
			Logger.logInfo("cxs", "onBackPressed2");
		}
	}

	/**
	 * Sends analytics about the project in the 'date' extra; nothing is reported when the extra is
	 * absent.
	 */
	private void reportExportStats() {
		MediaDatabase md = (MediaDatabase) getIntent().getSerializableExtra(
				"date");
		if (md == null)
			return;

		// A project with one clip whose current clip is a video sends its own event.
		if (md.getClipArray().size() == 1
				&& md.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE) {
			MobclickAgent.onEvent(context, "OUTPUT_ONE_VIDEO_EDIT");
		}

		if (null != md.getClipArray() && md.getClipArray().size() > 0) {
			ArrayList<MediaClip> list = md.getClipArray();
			Boolean iFilter = false;
			Boolean iTrans = false;
			for (int i = 0; i < list.size(); i++) {
				MediaClip mappingClip = list.get(i);
				int jV = FxManager
						.getFxValueAsInteger(mappingClip.fxFilterEntity.filterId, 0);
				// Filter values strictly between 0 and 32 send the filter name from
				// getFxValueAsString with index 4; 0, and 32 or above, do not count as a filter.
				if (jV < 32 && jV > 0) {
					MobclickAgent.onEvent(context, FxManager.getFxValueAsString(
							mappingClip.fxFilterEntity.filterId, 4));
					iFilter = true;
				}
				int jT = FxManager
						.getFxSubIndex(mappingClip.fxTransEntityNew.transId);
				// Transition sub-indices from 1 to length - 1 send that transition's name.
				if (jT < OutputTransitions.transitionNames.length && jT > 0) {
					MobclickAgent.onEvent(context,
							OutputTransitions.transitionNames[jT]);
					iTrans = true;
				}
			}
			// When no clip used a filter or a transition, the index-0 names are reported instead,
			// so each export sends at least one of each.
			if (!iFilter) {
				MobclickAgent.onEvent(
						context,
						FxManager.getFxValueAsString(
								FxManager.mapFxIdToIndex(0), 4));
			}
			if (!iTrans) {
				MobclickAgent.onEvent(
						context,
						OutputTransitions.transitionNames[0]);
			}
		}

		ArrayList<SoundEntity> musicEntities = md.getSoundList();
		if (musicEntities != null && musicEntities.size() > 0) {
			MobclickAgent.onEvent(context, "OUTPUT_MUSIC_USED");
			reportPathLength(musicEntities.get(0).local_path, "Music");
			hasMusic = true;
		} else {
			hasMusic = false;
		}

		boolean recordUsed = false, textUsed = false, pandV = true;
		// fonts stays "0" until the first clip with text, then becomes that text's font_type
		// followed by "1": font_type 3 gives "31" and the event OUTPUT_FONT_TYPE_31.
		String fonts = "0";
		for (MediaClip clip : md.getClipArray()) {
			if (!recordUsed && clip.getVoiceList() != null
					&& clip.getVoiceList().size() > 0) {
				recordUsed = true;
			}
			if (!textUsed && fonts.equals("0") && clip.getTextList() != null
					&& clip.getTextList().size() > 0) {
				fonts = ((TextEntity) clip.getTextList().get(0)).font_type + "1";
				textUsed = true;
			}

			// pandV stays true only when every clip is an image.
			if (pandV && clip.mediaType != VideoEditData.IMAGE_TYPE) {
				pandV = false;
			}

			// Stops early once all three facts are known. Because pandV only turns false, an
			// all-image project is scanned to the end.
			if (recordUsed && textUsed && !pandV && !fonts.equals("0")) {
				break;
			}
		}

		if (recordUsed) {
			MobclickAgent.onEvent(context, "OUTPUT_VOICE_USED");
		}

		if (textUsed) {
			MobclickAgent.onEvent(context, "OUTPUT_SUBTITLE_USED");
		}

		if (pandV) {
			MobclickAgent.onEvent(context, "OUTPUT_PHOTO_MOVIE_ONLY");
		}

		MobclickAgent.onEvent(context, "OUTPUT_FONT_TYPE_" + fonts);

		// Durations are in milliseconds and each bucket includes its upper bound, so 30000 falls
		// in 10S_30S and 45000 in 30S_60S.
		int duration = md.getTotalDuration();
		if (duration <= 10 * 1000) {
			MobclickAgent.onEvent(context, "OUTPUT_DURATION_UNDER_10S");
		} else if (duration > 10 * 1000 && duration <= 30 * 1000) {
			MobclickAgent.onEvent(context, "OUTPUT_DURATION_10S_30S");
		} else if (duration > 30 * 1000 && duration <= 60 * 1000) {
			MobclickAgent.onEvent(context, "OUTPUT_DURATION_30S_60S");
		} else if (duration > 60 * 1000 && duration <= 5 * 60 * 1000) {
			MobclickAgent.onEvent(context, "OUTPUT_DURATION_60S_5MIN");
		} else {
			MobclickAgent.onEvent(context, "OUTPUT_DURATION_5MIN_BEYOND");
		}

		ArrayList<MediaClip> clips = md.getClipArray();
		for (MediaClip clip : clips) {
			// mediaType 0 counts as video; every other type is reported as an image.
			if (clip.mediaType == 0) {
				reportPathLength(clip.path, "Video");
			} else {
				reportPathLength(clip.path, "Image");
			}
		}
	}

	/**
	 * Sorts the path length into a bucket and sends it as an upper-case event, with null counted
	 * as length 0. A 120-character music path sends MUSIC_BETWEEN_100_200, and a 40-character clip
	 * path sends VIDEOIMAGE_BELOW_50. Types other than Video, Image and Music get no prefix.
	 */
	private void reportPathLength(String path, String type) {
		int len = path == null ? 0 : path.length();

		String lens = null;
		if (len < 50) {
			lens = "Below_50";
		} else if (len >= 50 && len < 100) {
			lens = "Between_50_100";
		} else if (len >= 100 && len < 200) {
			lens = "Between_100_200";
		} else if (len >= 200 && len < 256) {
			lens = "Between_200_256";
		} else {
			lens = "Beyond_256";
		}

		if (type.equalsIgnoreCase("Video") || type.equalsIgnoreCase("Image")) {
			lens = "VideoImage_" + lens;
		} else if (type.equalsIgnoreCase("Music")) {
			lens = "Music_" + lens;
		}

		String str = lens.toUpperCase();
		MobclickAgent.onEvent(context, str);
	}

	/**
	 * Used when no quality choice is saved; the picker carries the export on.
	 */
	private void exportWithQuality(final int shareChannel, final ResolveInfo info) {
		showQualityDialog(shareChannel, info);
	}

	/**
	 * Stores the pending share and shows the picker. Fast and HD save option 0 or 1, set quality 1
	 * or 2 and close the dialog. Either 1080p button saves option 2 and sets quality 3 but leaves
	 * the dialog open. Non-pro users then get the purchase dialog and nothing is exported;
	 * otherwise the preview size is set and checkBackgroundExport continues with the same channel
	 * and info.
	 */
	private void showQualityDialog(final int channel, final ResolveInfo info) {
		pendingTarget = info;
		pendingChannel = channel;
		OnClickListener itemListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps within a second of the last accepted one, so a double tap does not
				// start the export twice.
				if (isFastClick()) {
					return;
				}
				switch (v.getId()) {
				case R.id.bt_dialog_mode_fast:// 极速模式
					MobclickAgent.onEvent(context,
							"OUTPUT_CLICK_COMPRESS_QUALITY");
					VideoEditorPrefs.setQualityOption(context, 0);
					exportQuality = 1;
					if (qualityDialog != null && qualityDialog.isShowing()) {
						qualityDialog.dismiss();
						qualityDialog = null;
					}
					break;
				case R.id.bt_dialog_mode_hd:// 高清模式
					MobclickAgent.onEvent(context,
							"OUTPUT_CLICK_KEEP_QUALITY");
					VideoEditorPrefs.setQualityOption(context, 1);
					exportQuality = 2;
					if (qualityDialog != null && qualityDialog.isShowing()) {
						qualityDialog.dismiss();
						qualityDialog = null;
					}
					break;
				case R.id.bt_dialog_mode_1080p_ads:
				case R.id.bt_dialog_mode_1080p_pro:
					MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY");
					VideoEditorPrefs.setQualityOption(context, 2);
					exportQuality = 3;
					MobclickAgent.onEvent(context,
							"OUTPUT_CLICK_1080P_QUALITY_PRO");
					break;
				// An unknown view keeps the previous exportQuality and still carries on below.
				default:
					break;
				}
				if (exportQuality == 3) {// 选中1080p
					if (!VideoEditorApplication.isProUser()) {
						showProDialog();
						return;
					}
					FxConfig.previewHeightSd = 1080;
					FxConfig.previewHeightHd = 1920;
				} else if (FxConfig.bitmapWidth != 0
						&& FxConfig.bitmapHeight != 0) {
					// For fast and HD, the preview size is restored from the saved values when
					// both are nonzero.
					FxConfig.previewHeightSd = FxConfig.bitmapWidth;
					FxConfig.previewHeightHd = FxConfig.bitmapHeight;
				}
				checkBackgroundExport(channel, info);

			}
		};
		// The first slot holds the 1080p option only under the same device conditions as
		// shareAfterQualityCheck and when the pro option is not hidden. Pro status is not part of
		// this test, so non-pro users can pick 1080p and are sent to the purchase dialog.
		String[] proModes = FxConfig.enableGpuRender && isClip1080p
				&& Math.min(VideoEditorApplication.screenWidth,
						VideoEditorApplication.screenHeight) >= 1080
				&& !VideoEditorApplication.isProOptionHidden()
				? new String[] { "1080_pro", "fast", "hd" }
				: new String[] { "", "fast", "hd" };
		qualityDialog = DialogUtils.showExportModeDialog(this, null, null, proModes, itemListener);
	}

	/**
	 * Returns true for a click less than 1000 ms after the last accepted one, and a rejected click
	 * does not move lastClickTime. With a click accepted at 5000, a click at 5600 is rejected and
	 * one at 6000 is accepted, since 6000 - 5000 = 1000 is not under 1000. A zero or negative gap
	 * is accepted.
	 */
	public boolean isFastClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * Purchase prompt for 1080p. The message includes the GPU paragraph only when GPU rendering is
	 * on. The buy button opens the purchase flow with a fixed tracking string; the OK label and
	 * the cancel colour are set after the dialog is built.
	 */
	public void showProDialog() {
		MobclickAgent.onEvent(context,
				"EDITOR_EXPORT_1080P_CLICK_PRO_SHOW");
		String okText = getString(R.string.setting_purchase);
		String tip = getString(R.string.app_pro_version);

		String message = (getString(R.string.buy_pro_tip_content_new)
				+ (FxConfig.enableGpuRender ? getString(R.string.buy_pro_tip_content_new_2) : "")
				+ getString(R.string.buy_pro_tip_content_new_water));
		Dialog dialog = DialogUtils.showConfirmDialog(this, tip, message, true,
				false, new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(
								context,
								"EDITOR_EXPORT_1080P_CLICK_PRO_BUY");
						VideoEditorApplication.openProPurchase(context,
								"utm_source%3Deditorexport1080p%26utm_medium%3Dbanner");
					}

				}, null);
		Button proButton = (Button) dialog
				.findViewById(R.id.bt_dialog_ok);
		proButton.setText(okText);
		Button cancelButton = (Button) dialog
				.findViewById(R.id.bt_dialog_cancel);
		cancelButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	}

	/**
	 * Sends a status message to the bound export service.
	 */
	void notifyService(int status) {
		// Status 0 comes from onStop, 1 from regaining focus and 2 from back during an export.
		// Status 0 turns on FxRender.exporting first, so it is delivered whenever a service is
		// bound.
		if (status == 0) {
			FxRender.exporting = true;
		}

		// Status 2 is sent regardless of the exporting flag; the other codes need both the flag
		// and a bound service. The message carries the status as its what field, with both args
		// set to 0.
		if (status == 2 || (FxRender.exporting && messenger != null)) {
			Message msg = Message.obtain(null, status, 0, 0);
			try {
				messenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Public method that unbinds the export connection and clears both the bound flag and the
	 * exporting flag, so onDestroy does not unbind a second time.
	 */
	public void unbindExportService() {
		if (exportServiceConnection != null)
			unbindService(exportServiceConnection);
		isServiceBound = false;
		FxRender.exporting = false;
	}

	/**
	 * Empty implementation of the API callback.
	 */
	@Override
	public void VideoShowActionApiCallBake(String apiName, int returnCode,
			String jsonString) {
	}
}
