/*
 * Runs a video export in a full-screen activity: onCreate turns intent extras, clips and screen
 * size into a size for a hidden render view and a separate encoder size. The first window-focus
 * gain calls startExport, which hands the project to a TimelineDataManager. The renderer, the
 * timeline manager and CrashHandler are all given exportHandler, whose switch handles numbered
 * messages: -1 errors, 20 prepared, 47 begin output, 21 progress, and 22 and 23 end. Message 23
 * either deletes the file after a cancel, or on success reports stats and routes the file to a
 * share target picked by shareChannel. Back cancels only on a second press within two seconds, and
 * Home leaves the export running.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.e_2;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mnt.Ad;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.album.activity.MomentHighlightActivity;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.common.OutputTransitions;
import com.obsavel.device.DeviceInfo;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.TimelineDataManager;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.ads.AdmobAdvancedNAdForExporting;
import com.obsavel.videoeditor.ads.BaiduNativeAdForExport;
import com.obsavel.videoeditor.ads.BatMobiForExport;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForExport;
import com.obsavel.videoeditor.ads.handle.ExportingAdHandle;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.export.ExportNotifier;
import com.obsavel.videoeditor.export.FxManager;
import com.obsavel.videoeditor.net.MediaScanner;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.BackgroundExportHelper;
import com.obsavel.videoeditor.util.CrashHandler;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.ImageOptionsUtil;
import com.obsavel.videoeditor.util.ScreenStateListener;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRender;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.render.VideoRenderView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.stagex.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Besides its own fields, this activity reads and writes shared static state: FxConfig switches
 * (enableSticker, useLegacy, enableWatermark, previewHeightSd), VideoCreator.outputFilePath,
 * VideoRenderView.outputMode and its own static instance, so other screens can see what it leaves
 * behind.
 */
public class FullScreenExportActivity extends BaseAppCompatActivity {

    private String logTag = "FullScreenExportActivity";

    private PackageManager packageManager;

    /**
     * Size of the hidden render view. It starts from the intent extras and may be replaced by
     * computeExportSize. It is then fitted to the screen and snapped to 720p or 1080p, and for
     * landscape output it is swapped so the view stays portrait-shaped.
     */
    private int glWidth;// GLSurfaceView 显示区域宽度
    private int glHeight;// GLSurfaceView 显示区域高度

    /**
     * Encoder frame size, derived from glWidth and glHeight at the end of onCreate and then fixed.
     * It is passed to FxManager.setScreenSize, TimelineDataManager.setPreviewSize and beginOutput.
     */
    private int exportWidth;// 视频输出宽度
    private int exportHeight;// 视频输出高度

    /**
     * Reassigned in onCreate from the display metrics, and swapped to the rotated values when a
     * landscape frame is wider than the portrait screen. computeExportSize caps its result against
     * these.
     */
    private int screenWidth;// 屏幕宽度
    private int screenHeight;// 屏幕高度


    /**
     * Static handle to the live activity, used as the Activity argument for the messenger share.
     * onDestroy clears it only while it still points to this object.
     */
    public static FullScreenExportActivity instance = null;

    private RelativeLayout exportLayout;

    private TextView progressText;
    private TextView tipsText;
    private Button cancelButton;
    private Button backstageButton;

    private ProgressBar progressBar;
    private ImageView animationImage;
    private AnimationDrawable animationDrawable;
    /**
     * Parent of the render view. The view is added in initViews, or in the -1 handler after a
     * switch to software encoding, and it is removed in message 23.
     */
    private RelativeLayout fxContainer;//FX容器

    /**
     * Copied from VideoCreator.outputFilePath in message 23 before that static is cleared, so the
     * share branches and saveExportResult still have the path.
     */
    private String exportPath;

    private ScreenStateListener screenListener;
    private boolean clickVideoHighlight;

    /**
     * Home-press watcher. It is started in initHomeListener and stopped unconditionally in
     * onDestroy, so onDestroy relies on onCreate having run to completion.
     */
    private BackgroundExportHelper homeListener;


    /**
     * The first back press only shows a toast; a second press within two
     * seconds stops the export. Reset to false when the timeout is over.
     */
    private volatile boolean backPressArmed = false;

    /**
     * Built in initViews with exportHandler attached. Message 23 releases it and sets it to null,
     * and the worker thread started by message 47 checks for null before use.
     */
    private VideoRenderView glRenderer = null;

    /**
     * Non-null once startExport has run, which turns every later call to startExport into a no-op.
     */
    private TimelineDataManager exportTask = null;
    /**
     * Project taken from the serializableImgData extra. computeExportSize, saveExportInfo and
     * reportExportStats each return early when it is null.
     */
    private MediaDatabase mediaDatabase = null;
    private Context context = null;

    /**
     * Set in initViews and cleared on the first focus gain, so the export starts exactly once per
     * activity.
     */
    private boolean needsInit = false;

    /**
     * Created lazily by the first progress message that needs a notification, and also published
     * to VideoEditorApplication.exportNotifier. Message 22 calls it with null and true.
     */
    private ExportNotifier exportNotifier = null;
    /**
     * Set by a confirmed cancel and by message 22. Message 23 reads it to choose between deleting
     * the output and sharing it, then resets it to false.
     */
    private boolean exportStopped = false;
    /**
     * True from startExport until message 23. While it is false, progress messages are dropped.
     */
    private boolean exporting = false;
    /**
     * Stage reported in each progress message: 0 while frames are encoded and 1 while the muxer
     * runs. handleBackPress uses it to pick which native abort to call.
     */
    private int exportState = 0;
    /**
     * Read from the exportvideoquality extra. A value of 2 or 3 makes onCreate use
     * FxConfig.previewHeightSd as the target size, and the value is forwarded to beginOutput.
     */
    private int exportQuality = 1;

    /**
     * true while the screen is on
     */
    private boolean screenOn = true;

    private boolean focusHandled = false;

    /**
     * Tracks the current window focus state
     */
    private boolean windowHasFocus = true;

    private int counterQ = 0;

    private int counterR = 0;

    private boolean shareFlag = false;
    /**
     * 0 opens ShareActivity after a successful export. Any other value selects a direct share
     * target in message 23.
     */
    private int shareChannel = 0;

    String instagramShareUrl = VideoEditorApplication.storeUrlPrefix + "apps/details?id=com.instagram.android";
    String youtubeShareUrl = VideoEditorApplication.storeUrlPrefix + "apps/details?id=com.google.android.youtube";
    String facebookShareUrl = VideoEditorApplication.storeUrlPrefix + "apps/details?id=com.facebook.katana";
    String whatsappShareUrl = VideoEditorApplication.storeUrlPrefix + "apps/details?id=com.whatsapp";
    String lineShareUrl = VideoEditorApplication.storeUrlPrefix + "apps/details?id=jp.naver.line.android";
    String weixinUrl = "http://weixin.qq.com/";
    String youkuUrl = "http://mobile.youku.com/index/wireless";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";

    /**
     * Sent as EXTRA_TEXT by most of the direct-share channels.
     */
    String shareHashtag = "#gallery made by @sampleapp";

    /**
     * Read from isHighlightShow. It also turns FxConfig.enableSticker on for this export, and
     * after a cancel it makes message 23 open MomentHighlightActivity.
     */
    private boolean highlightShown = false;

    /**
     * Passed through unchanged to ShareResultActivity.
     */
    private int sourceType = AppConfig.modeGrid;

    boolean destroyed = false;
    /**
     * Set after a successful export, so the next onResume finishes the activity, for example when
     * the user comes back from a share target.
     */
    private boolean exitAfterResume = false;

    /**
     * Held between onResume and onPause so the screen stays bright while the export runs in front.
     */
    private PowerManager.WakeLock wakeLock = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logInfo(logTag, "onCreate begin");
        super.onCreate(savedInstanceState);
        context = this;
        instance = this;
        // CrashHandler receives the same handler as the renderer, so whatever it posts is handled
        // by the switch in exportHandler.
        CrashHandler.getInstance().setHandler(exportHandler);
        packageManager = getPackageManager();
        Intent intent = getIntent();
        // Must come before the tag check, because computeExportSize reads mediaDatabase as well as
        // screenWidth and screenHeight.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        exportQuality = getIntent().getIntExtra("exportvideoquality", 1);

        //屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        // Raw display metrics. The fitting code below reloads screenWidth and screenHeight from dm
        // before each use, because one branch swaps them.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        //显示区域宽度
        glWidth = intent.getIntExtra("glViewWidth", screenWidth);
        //显示区域高度
        glHeight = intent.getIntExtra("glViewHeight", screenHeight);
        //分享渠道
        shareChannel = intent.getIntExtra("shareChannel", 0);
        //是否有集锦
        highlightShown = intent.getBooleanExtra("isHighlightShow", false);
        //是否从集锦点击进的
        clickVideoHighlight = intent.getBooleanExtra("isClickVideoHighlight", false);
        //集锦贴纸生效
        FxConfig.enableSticker = highlightShown;

        // Forwarded only to ShareResultActivity.
        sourceType = intent.getIntExtra("source", AppConfig.modeGrid);

        // tag 为 3 时按片段重新计算尺寸
        int tag = intent.getIntExtra("tag", 2);
        // Tag 3 replaces the extras' size with one derived from the clips. Index 0 of the result
        // is the clip type and is ignored here; indexes 1 and 2 are width and height.
        if (tag == 3) {
            int[] newWidth = computeExportSize();
            glWidth = newWidth[1];
            glHeight = newWidth[2];
        }

        // Only width strictly greater than height counts as landscape, so a square frame takes the
        // portrait branch.
        boolean isLandscape = glWidth > glHeight;
        boolean keepLandscapeOutput = false;
        if (isLandscape) {
            //横屏
            float scale = glWidth * 1.0f / glHeight;

            // targetSize is a nominal short side. Quality 2 or 3 always uses previewHeightSd.
            // Otherwise the aspect ratio (long side over short side) picks one of three FxConfig
            // sizes: below 1.3, below 1.7, or wider.
            int targetSize = FxConfig.previewHeightSd;
            if (exportQuality == 2 || exportQuality == 3) {
                //高清画质
                targetSize = FxConfig.previewHeightSd;

            } else {
                if (scale < 1.3f) {
                    targetSize = FxConfig.thumbWidth;
                } else if (scale < 1.7f) {
                    targetSize = FxConfig.thumbHeight;
                } else {
                    targetSize = FxConfig.smallHeight;
                }

            }
            // Nominal long side, truncated to a multiple of 8: the int is divided by 8 and
            // multiplied back, so 853 becomes 848.
            int scaledWidth = (int) (targetSize * scale) / 8 * 8;//取到8的倍数
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            // If that long side is wider than the portrait screen, the frame is fitted into the
            // rotated screen (width and height swapped) and isLandscape stays true. The export is
            // then landscape, and the view is stood upright further down.
            if (scaledWidth > screenWidth) {
                //超出屏幕宽度时按旋转后的屏幕适配
                screenHeight = dm.widthPixels;
                screenWidth = dm.heightPixels;
                // Letterbox fit. If scaling to the screen width would make the frame too tall, the
                // height is pinned to the screen and the width scaled; otherwise the width is
                // pinned. The math is integer and truncating, so glWidth and glHeight must be
                // nonzero.
                if (glHeight * screenWidth / glWidth > screenHeight) {
                    glWidth = glWidth * screenHeight / glHeight;
                    glHeight = screenHeight;
                } else {
                    glHeight = glHeight * screenWidth / glWidth;
                    glWidth = screenWidth;
                }
            } else {
                // Otherwise the frame is fitted into the unrotated screen. For example, 1920x1080
                // on a 1080x2340 screen gives 1920*2340/1080 = 4160, which is more than 1080, so
                // glHeight = 1080*1080/1920 = 607 and glWidth = 1080.
                if (glWidth * screenHeight / glHeight > screenWidth) {
                    glHeight = glHeight * screenWidth / glWidth;
                    glWidth = screenWidth;
                } else {
                    glWidth = glWidth * screenHeight / glHeight;
                    glHeight = screenHeight;
                }
                // The view keeps its fitted landscape shape without being turned.
                // keepLandscapeOutput still makes the encoder size landscape below.
                isLandscape = false;
                keepLandscapeOutput = true;
            }

        } else {
            //竖屏
            float scale = glHeight * 1.0f / glWidth;

            int targetSize = FxConfig.previewHeightSd;
            if (exportQuality == 2 || exportQuality == 3) {
                //高清画质
                targetSize = FxConfig.previewHeightSd;
            } else {
                if (scale < 1.3f) {
                    targetSize = FxConfig.thumbWidth;
                } else if (scale < 1.7f) {
                    targetSize = FxConfig.thumbHeight;
                } else {
                    targetSize = FxConfig.smallHeight;
                }
            }

            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            // Same fit as in the landscape branches: pin the width when the scaled width overflows
            // the screen, otherwise pin the height to the screen.
            if (glWidth * screenHeight / glHeight > screenWidth) {
                glHeight = glHeight * screenWidth / glWidth;
                glWidth = screenWidth;
            } else {
                glWidth = glWidth * screenHeight / glHeight;
                glHeight = screenHeight;
            }
        }

        // Each dimension within 16 pixels of a 720p or 1080p size, in either orientation, is
        // replaced by the exact size. For example, 712x1276 becomes 720x1280.
        Logger.logInfo(logTag, "onCreate formatExportSize befor glWidth:" + glWidth + " glHeight:" + glHeight);
        //与720P/1080P相差不超过16像素时取标准尺寸
        if (Math.abs(glWidth - 720) <= 16 && Math.abs(glHeight - 1280) <= 16) {
            //720P竖屏
            glWidth = 720;
            glHeight = 1280;
        } else if (Math.abs(glHeight - 720) <= 16 && Math.abs(glWidth - 1280) <= 16) {
            //720P横屏
            glWidth = 1280;
            glHeight = 720;
        }

        // Runs on the possibly snapped values from the 720p check. The two 16-pixel windows do not
        // overlap, so at most one snap applies; 1076x1912 becomes 1080x1920.
        if (Math.abs(glWidth - 1080) <= 16 && Math.abs(glHeight - 1920) <= 16) {
            //1080P竖屏
            glWidth = 1080;
            glHeight = 1920;
        } else if (Math.abs(glHeight - 1080) <= 16 && Math.abs(glWidth - 1920) <= 16) {
            //1080P横屏
            glWidth = 1920;
            glHeight = 1080;
        }
        Logger.logInfo(logTag, "onCreate formatExportSize after glWidth:" + glWidth + " glHeight:" + glHeight);


        // 设置视频输出尺寸
        if (isLandscape) {
            //横屏输出，显示区域按竖向设置
            exportWidth = Math.max(glWidth, glHeight);
            exportHeight = Math.min(glWidth, glHeight);

            // For a rotated landscape frame the encoder takes the long side as width, while the
            // view is laid out portrait: a 1280x720 export gets a 720x1280 view.
            glWidth = exportHeight;
            glHeight = exportWidth;
        } else if (keepLandscapeOutput) {
            //横屏输出
            exportWidth = Math.max(glWidth, glHeight);
            // Only the encoder size is ordered long side first; the view keeps its fitted size.
            exportHeight = Math.min(glWidth, glHeight);
        } else {
            //竖屏输出
            exportHeight = Math.max(glWidth, glHeight);
            // For portrait output the encoder gets the short side as width, whatever order glWidth
            // and glHeight ended in.
            exportWidth = Math.min(glWidth, glHeight);
        }

        //判断导出广告是否已加载
        if (ExportingAdHandle.getInstance().isLoaded && !VideoEditorApplication.adsDisabled) {
            // Uses the same condition that initAd tests, so initAd only looks up the ad view ids
            // when this layout is in place. initViews, which runs next, needs the layout and the
            // sizes computed above.
            setContentView(R.layout.activity_fullscreen_export_with_ad);
        } else {
            setContentView(R.layout.activity_fullscreen_export);
        }


        //初始化界面
        initViews();
        // onDestroy tears down the home watcher and the screen listener unconditionally, so both
        // must be set up here.
        initHomeListener();
        initAd();
        // 屏幕亮灭监听
        screenListener = new ScreenStateListener(this);
        // The callbacks only record the screen state in screenOn.
        screenListener.begin(new ScreenStateListener.ScreenStateCallback() {
            @Override
            public void onScreenOn() {
                Logger.logInfo(logTag, "onScreenOn");
                screenOn = true;
            }

            @Override
            public void onScreenOff() {
                Logger.logInfo(logTag, "onScreenOff");
                screenOn = false;

            }
        });


    }

    /**
     * Back key: the first press arms, a second press within two seconds stops the export
     */
    @Override
    public void onBackPressed() {
        // super is never called, so Back does not finish the activity; handleBackPress decides
        // what happens.
        handleBackPress();
    }


    /**
     * On the first focus, initializes the renderer and starts the export
     */
    @Override
    public void onWindowFocusChanged(boolean newFocus) {
        Logger.logInfo(logTag, "onWindowFocusChanged begin  hasFocus:" + newFocus);
        super.onWindowFocusChanged(newFocus);
        // windowHasFocus tracks every change, and losing focus does nothing else.
        windowHasFocus = newFocus;
        if (!newFocus) {
            Logger.logInfo(logTag, "onWindowFocusChanged-wh hasFocus == false");
            return;
        }
        // needsInit is armed once in initViews, so only the first focus gain starts the export. By
        // then the view has been measured, which the log line reads.
        if (needsInit) {
            needsInit = false;

            // Saving is switched off in FxConfig before the first progress update and the start of
            // the export.
            disableSave();
            updateProgress(0);
            startExport();
            Logger.logInfo(logTag, "onWindowFocusChanged " + "glWidth:" + glRenderer.getView().getWidth() + " glHeight:" + glRenderer.getView().getHeight() + " glExportWidth:" + exportWidth + " glExportHeight:" + exportHeight);
        }
        focusHandled = false;
    }

    private void initViews() {
        fxContainer = (RelativeLayout)findViewById(R.id.rl_fx_openglview);
        // Arms the one-time start in onWindowFocusChanged.
        needsInit = true;
        FxManager.init();
        // Passing exportHandler here is how the renderer's state messages reach the switch below.
        glRenderer = new VideoRenderView(this, exportHandler);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(glWidth, glHeight);
        // The view gets the fitted glWidth x glHeight, while FxManager gets the encoder size.
        // Alpha 0 hides the view even though it stays VISIBLE and attached.
        glRenderer.getView().setLayoutParams(params);
        glRenderer.getView().setVisibility(View.VISIBLE);
        FxManager.setScreenSize(exportWidth, exportHeight);
        glRenderer.getView().setAlpha(0);

        // In legacy mode the view is not attached here. The -1 handler attaches it after it turns
        // useLegacy off.
        if (!FxConfig.useLegacy) {
            fxContainer.addView(glRenderer.getView());
        }

        exportLayout = (RelativeLayout)findViewById(R.id.fm_export);
        progressText = (TextView)findViewById(R.id.tv_progress);
        tipsText = (TextView)findViewById(R.id.tv_export_tips);
        cancelButton = (Button)findViewById(R.id.bt_export_cancel);
        backstageButton = (Button)findViewById(R.id.bt_export_backstage);
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar_circular);
        // The circular bar only displays progress, on a 0 to 100 scale that matches
        // updateProgress.
        progressBar.setClickable(false);
        progressBar.setEnabled(false);
        progressBar.setFocusableInTouchMode(false);


        progressBar.setMax(100);
        progressBar.setProgress(0);
        // Cancel reuses the double-press logic of Back, so a single tap only shows the toast.
        View.OnClickListener cancelClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        };

        cancelButton.setOnClickListener(cancelClickListener);

        // Goes to the home screen without finishing the activity, so the export continues behind
        // it.
        backstageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveTaskToHome();
            }
        });

        animationImage = (ImageView) findViewById(R.id.iv_main_animation);

        // The ImageView's drawable in the layout must be an AnimationDrawable or the cast fails.
        // The null check means the animation is started once.
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) animationImage.getDrawable();
            animationDrawable.start();
        }


    }

    @Override
    protected void onRestart() {
        Logger.logInfo(logTag, "onRestart begin");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        Logger.logInfo(logTag, "onStart begin");
        super.onStart();
    }

    @Override
    protected void onPause() {
        Logger.logInfo(logTag, "onPause begin");
        // Pairs with the acquire in onResume. Setting the field to null lets the next onResume
        // acquire a fresh lock.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.logInfo(logTag, "onResume begin");
        super.onResume();
        if (wakeLock == null) {
            //获取wakeLock，保持屏幕唤醒
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright. It is acquired without a
            // timeout and released only in onPause.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
            wakeLock.acquire();
        }
        // Set by a successful export. When the activity resumes, for example after a share target
        // returns, it closes and the output-path static is cleared.
        if (exitAfterResume) {
            exitAfterResume = false;
            ((Activity) context).finish();
            VideoCreator.outputFilePath = null;
        }
    }

    @Override
    protected void onStop() {
        Logger.logInfo(logTag, "onStop begin");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.logInfo(logTag, "onDestroy begin");
        destroyed = false;
        super.onDestroy();
        // A newer instance may already have replaced the static, so it is cleared only while it
        // still points here.
        if (instance == this) {
            instance = null;
        }
        // Both listeners are created in onCreate; these calls assume onCreate has finished.
        homeListener.stopWatch();
        screenListener.unregister();
        // When previewHeightSd is 1080 and a bitmap size is stored, the stored width and height
        // are copied into previewHeightSd and previewHeightHd and then zeroed, so each stored pair
        // is copied at most once.
        if (FxConfig.previewHeightSd == 1080 && FxConfig.bitmapWidth != 0 && FxConfig.bitmapHeight != 0) {
            FxConfig.previewHeightSd = FxConfig.bitmapWidth;
            FxConfig.previewHeightHd = FxConfig.bitmapHeight;
            FxConfig.bitmapWidth = 0;
            FxConfig.bitmapHeight = 0;
        }

        // Undoes the sticker switch that onCreate set from isHighlightShow.
        FxConfig.enableSticker = false;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.logInfo(logTag, "onConfigurationChanged begin");
        super.onConfigurationChanged(newConfig);
    }

    private void disableSave() {
        FxConfig.setSaveEnabled(context, false);
    }

    private void updateProgress(int progress) {
        // Writes the same 0 to 100 value to the percentage label and to the bar, whose max is 100.
        progressText.setText(progress + "%");
        progressBar.setProgress(progress);
    }

    private void startExport() {

        // The guard means at most one TimelineDataManager is built, however often this is called.
        if (exportTask == null) {
            // The clip range 0 to 1 and the data-initializing flag are set on the renderer before
            // the manager is attached to it.
            glRenderer.setClipRange(0, 1);

            glRenderer.setDataInitializing(false);

            exportTask = new TimelineDataManager(this, glRenderer, exportHandler);
            // The preview size equals the encoder size, so the timeline is laid out at output
            // resolution.
            exportTask.setPreviewSize(exportWidth, exportHeight);
            exportTask.setMediaDatabase(mediaDatabase);
            exportTask.resetData(true, 0);
            // Must be true before any progress arrives, because message 21 is dropped while
            // exporting is false.
            exporting = true;
            // Message 20 is posted from here rather than by the renderer, so the export layout
            // appears and the export info is saved right after setup.
            Message msg = new Message();
            msg.what = 20;
            exportHandler.sendMessage(msg);
        }

    }


    private void handleBackPress() {

        // Armed means a first press happened within the last two seconds.
        if (backPressArmed) {
            // State 1 aborts the native muxer. State 0 aborts the software encoder, or in legacy
            // mode clears the renderer's encodeFrameNotEnded flag. Any other state aborts nothing
            // but still marks the export stopped.
            if (1 == exportState) {
                Logger.logInfo("JNIMsg", "VideoMuxer.nativeAbortTranscodingRunningInfo called");
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (exportState == 0) {
                if (!FxConfig.useLegacy) {
                    Logger.logInfo("JNIMsg", "VideoEncoder.AbortEncode called");
                    VideoEncoder.AbortEncode();
                } else {
                    Logger.logInfo("JNIMsg", "hw VideoEncoder.AbortEncode called");
                    VideoRenderView.encodeFrameNotEnded = false;
                }
            }
            // Makes message 23 delete the output and close instead of sharing it.
            exportStopped = true;
            MobclickAgent.onEvent(context, "OUTPUT_STOP_EXPORTING");
        } else {
            ToastUtil.showToastGravityDuration(context.getResources().getString(R.string.pressagain_stopexport), -1, 1);

            // The flag is raised on the new thread, so it turns true shortly after the toast
            // rather than at once; volatile makes that write visible to the UI thread. An
            // interrupt during the sleep skips the reset.
            new Thread() {
                @Override
                public void run() {
                    backPressArmed = true;
                    try {
                        Thread.sleep(2000);
                        backPressArmed = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        }

    }

    /**
     * Built during construction on the activity's thread, so every case runs on the main looper
     * and may touch views directly.
     */
    final Handler exportHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle b = null;

            switch (msg.what) {
                // -1 carries error text in msg.obj. Only text naming MediaCodecRecorder or
                // EncodeThread triggers the fallback to software encoding; any other error is only
                // logged.
                case -1:// 编码出错
                    if (msg.obj != null) {
                        String exInfo = (String) msg.obj;
                        Logger.logInfo(null, "FullScreenExportActivity exInfo:" + exInfo);
                        if (exInfo != null && (exInfo.contains("MediaCodecRecorder") || exInfo.contains("EncodeThread"))) {
                            ToastUtil.showToastRes(R.string.export_hw_encoder_err_auto_change_to_sw);
                            MobclickAgent.onEvent(context, "HW_ENCODER_ERR");
                            HashMap<String, String> params = new HashMap<String, String>();
                            // Device details go into a map, which is sent as a single analytics
                            // event whose value is the map's toString.
                            String osVersion = DeviceUtil.getSdkInt() + " "
                                    + DeviceUtil.getAndroidVersionName();
                            params.put("osVersion", osVersion);
                            params.put("device", DeviceUtil.getDeviceModel());
                            params.put("cpuCommand", DeviceUtil.getCpuAbi());
                            params.put("cpuName", DeviceUtil.getCpuName());
                            params.put("cpuCoreNum", "" + DeviceUtil.getCpuCoreCount());
                            // The SD card total size is formatted against 1073741824 bytes, which
                            // is one gibibyte.
                            params.put("romMemory", "" + FileUtil.formatSize(Tools.getSdCardTotalSize(1),
                                    1073741824L));
                            int sw = DeviceUtil.getScreenLongSide(context);
                            int sh = DeviceUtil.getScreenShortSide(context);
                            params.put("screenWH", sw + "*" + sh);
                            MobclickAgent.onEvent(context, "HW_ENCODER_ERR_DEVICE_INFO", params.toString());

                            // 记录硬编出错
                            VideoEditorPrefs.setHwEncoderErr(context, true);

                            // 记录为软编
                            VideoEditorPrefs.setOutputBackgroundType(context, 0);
                            // The fallback stores the hardware error and output type 0, then
                            // forces software mode so the check right after attaches the render
                            // view. It then posts 47 to begin output again.
                            FxConfig.useLegacy = false;

                            if (!FxConfig.useLegacy) {
                                fxContainer.addView(glRenderer.getView());
                            }

                            // 重新开始导出
                            exportHandler.sendEmptyMessage(47);
                        }
                    }
                    break;
                case 20:// 导出准备完成
                    // Audio mode 4 is set on VideoCreator before the export layout is shown.
                    VideoCreator.setAudioMode(4);
                    exportLayout.setVisibility(View.VISIBLE);
                    // Stores the input paths and the exporting flag; messages 22 and 23 set the
                    // flag back to idle.
                    saveExportInfo(mediaDatabase);
                    MobclickAgent.onEvent(context, "FG_EXPORT_PREPARED");
                    break;
                case 47:// 后台导出初始化完成
                    Logger.logInfo(null, "Export FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED received~");
                    // beginOutput runs on a fresh thread so the handler's thread is not blocked.
                    // The null check covers a renderer that message 23 has already released.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (glRenderer != null) {
                                Logger.logInfo(null, "Export BeginOutput start~");
                                glRenderer.beginOutput(exportQuality, exportWidth, exportHeight);
                            }
                        }
                    }).start();
                    break;

                case 21:// 导出进度
                    // Ignored before startExport and after message 23 clears exporting.
                    if (!exporting) {
                        return;
                    }
                    b = msg.getData();
                    exportState = b.getInt("state");
                    int progress1 = b.getInt("progress");
                    Logger.logInfo(null, "FullScreenExportActivity " + "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + progress1);
                    // Maps each stage's raw 0 to 100 progress onto one bar: encoding (state 0)
                    // fills 0 to 80 and muxing (state 1) fills 80 to 99. For example, 50 while
                    // encoding gives 40, and 50 while muxing gives 80 plus 9 (the truncated
                    // 50*0.19999999), so 89. Other states show the raw value.
                    if (1 == exportState) {
                        progress1 = (int) (progress1 * 0.19999999f);
                        progress1 = 80 + progress1;
                    } else if (0 == exportState) {
                        progress1 = (int) (progress1 * 0.8f);
                    }
                    updateProgress(progress1);

                    Logger.logInfo(null, "FullScreenExportActivity " + "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + progress1);
                    // A notification mirrors progress only when watermarking or legacy mode is on.
                    // The notifier is built on first use and shared through
                    // VideoEditorApplication.
                    if ((FxConfig.enableWatermark || FxConfig.useLegacy)) {
                        ExportNotifyBean exportNotifyBean = new ExportNotifyBean();
                        exportNotifyBean.title = getResources().getString(com.mobi.sdk.R.string.app_name);
                        exportNotifyBean.progress = progress1;
                        exportNotifyBean.speedStr = "";
                        exportNotifyBean.exportInfo = "";
                        if (1 == exportState) {
                            exportNotifyBean.tip = getString(R.string.export_output_muxer_tip);
                        } else if (0 == exportState) {
                            exportNotifyBean.tip = context.getString(R.string.export_output_title);
                        }
                        if (exportNotifier == null) {
                            exportNotifier = new ExportNotifier(context);
                            VideoEditorApplication.exportNotifier = exportNotifier;
                        }
                        exportNotifier.sendNotification(exportNotifyBean, false);
                    }

                    break;


                case 22:// 导出结束
                    // Message 22 calls the notifier with null and true, then is treated as a stop:
                    // exportStopped is set and 23 is posted, so 23 takes the delete-and-close
                    // path.
                    VideoEditorPrefs.setExportFlag(context, "idle");
                    if (exportNotifier != null) {
                        exportNotifier.sendNotification(null, true);
                    }

                    exportStopped = true;
                    exportHandler.sendEmptyMessage(23);

                    break;
                case 23:// 释放编码缓冲
                    VideoEditorPrefs.setExportFlag(context, "idle");
                    // Native encode buffers are released and the GL buffers cleared before the
                    // renderer is switched back to preview mode.
                    VideoEncoder.ReleaseEncodingBuffer();

                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

                    GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
                    FxRender.setRenderMode(RenderMode.Preview);

                    // The render view is released, detached and dropped. Afterwards glRenderer is
                    // null, which message 47's worker thread checks for.
                    if (glRenderer != null) {
                        glRenderer.setBackgroundPaused(false);
                        glRenderer.releaseBackgroundView();
                        fxContainer.removeView(glRenderer.getView());
                        if (true == FxConfig.enableWatermark && glRenderer.getView() != null) {
                            HLRenderThread.clearSurface();
                        }
                        glRenderer = null;
                    }

                    // Stopped path: delete the output named by the VideoCreator static, reset the
                    // export flags, open the highlight screen when highlightShown is set, then
                    // finish. The analytics event records which encoder mode was cancelled.
                    if (exportStopped) {
                        FileUtil.deleteFile(VideoCreator.outputFilePath);
                        exportStopped = false;
                        Intent intent1 = null;
                        Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                        FxConfig.enableWatermark = false;
                        VideoRenderView.outputMode = false;
                        exporting = false;
                        if (highlightShown) {
                            //进入集锦页面
                            intent1 = new Intent(FullScreenExportActivity.this, MomentHighlightActivity.class);
                        }
                        if (intent1 != null) {
                            intent1.putExtra("serializableImgData", mediaDatabase);
                            startActivity(intent1);
                        }
                        finish();
                        if (!FxConfig.useLegacy) {
                            MobclickAgent.onEvent(context, "EXPORT_SW_FG_CANCEL");
                        } else {
                            MobclickAgent.onEvent(context, "EXPORT_HW_BG_CANCEL");
                        }
                        break;
                    }

                    // Success path from here to the end of the case.
                    if (!FxConfig.useLegacy) {
                        MobclickAgent.onEvent(context, "EXPORT_SW_FG_SUCCESSFUL");
                    } else {
                        MobclickAgent.onEvent(context, "EXPORT_HW_BG_SUCCESSFUL");
                    }

                    // A final 100 percent notification, sent only when a notifier exists and
                    // watermark or legacy mode is on, with clsName set to
                    // activity.MyStudioActivity.
                    if ((FxConfig.enableWatermark || FxConfig.useLegacy) && exportNotifier != null) {
                        ExportNotifyBean exportNotifyBean = new ExportNotifyBean();
                        exportNotifyBean.title = getResources().getString(com.mobi.sdk.R.string.app_name);
                        exportNotifyBean.progress = 100;
                        exportNotifyBean.speedStr = "";
                        exportNotifyBean.exportInfo = "";
                        exportNotifyBean.tip = getResources().getString(R.string.export_output_complete);
                        exportNotifyBean.clsName = "activity.MyStudioActivity";
                        exportNotifier.sendNotification(exportNotifyBean, false);
                    }

                    VideoRenderView.outputMode = false;
                    exporting = false;

                    FxConfig.enableWatermark = false;

                    MobclickAgent.onEvent(context, "VIDEO_EXPORT_SUCCESS_FULLSCREEN");

                    // The share-intent branches below do not finish the activity; this flag closes
                    // it the next time it resumes.
                    exitAfterResume = true;


                    // The path is copied before the static is cleared, so every branch below reads
                    // exportPath.
                    exportPath = VideoCreator.outputFilePath;
                    VideoCreator.outputFilePath = null;

                    // Channels 1 and 12 skip onExportSuccess, so saving, stats and resource
                    // release run only for the other nonzero channels. A nonzero value matching no
                    // branch below does nothing more.
                    if (shareChannel != 0) {
                        if (shareChannel != 12 && shareChannel != 1) {
                            onExportSuccess();
                        }

                        // Channels 12 and 1 build the same ShareResultActivity intent and finish
                        // at once.
                        if (shareChannel == 12) {
                            Intent intent = new Intent();
                            intent.setClass(context, ShareResultActivity.class);
                            intent.putExtra("shareChannel", shareChannel);
                            intent.putExtra("export2share", true);
                            intent.putExtra("path", exportPath);
                            intent.putExtra("isHighlightShow", highlightShown);
                            intent.putExtra("isClickVideoHighlight", clickVideoHighlight);
                            intent.putExtra("source", sourceType);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                            break;

                        } else if (shareChannel == 1) {
                            Intent intent = new Intent();
                            intent.setClass(context, ShareResultActivity.class);
                            intent.putExtra("shareChannel", shareChannel);
                            intent.putExtra("export2share", true);
                            intent.putExtra("path", exportPath);
                            intent.putExtra("isHighlightShow", highlightShown);
                            intent.putExtra("isClickVideoHighlight", clickVideoHighlight);
                            intent.putExtra("source", sourceType);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                            break;

                        } else if (shareChannel == 2) {

                            // Channel 2 targets a fixed component. The file is sent only if it
                            // exists as a regular file; otherwise nothing is started.
                            if (exportPath != null) {

                                Intent intent = new Intent();
                                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                                intent.setComponent(comp);
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                File videoFileToSend = new File(exportPath);
                                if (videoFileToSend != null && videoFileToSend.exists() && videoFileToSend.isFile()) {
                                    intent.setType("video/*");
                                    Uri imageFileToShareUri = Uri.fromFile(videoFileToSend);
                                    intent.putExtra(Intent.EXTRA_STREAM, imageFileToShareUri);
                                    startActivity(intent);
                                }

                            }
                            break;
                        } else if (shareChannel == 3) {

                            // Channels 3, 4, 5, 6, 7 and 11 take the target from the
                            // paramResolveInfo Parcelable extra and build the component from its
                            // package and activity name. Channels 3 and 4 start it only if the
                            // file exists.
                            ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                            if (exportPath != null) {

                                ActivityInfo activity = resolveInfo.activityInfo;
                                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                                Intent intent2 = new Intent(Intent.ACTION_SEND);
                                intent2.setType("video/*");
                                intent2.setComponent(name);
                                File videoFileToSend = new File(exportPath);
                                if (videoFileToSend != null && videoFileToSend.exists() && videoFileToSend.isFile()) {
                                    intent2.setType("video/*");
                                    Uri imageFileToShareUri = Uri.fromFile(videoFileToSend);
                                    intent2.putExtra(Intent.EXTRA_STREAM, imageFileToShareUri);
                                    startActivity(intent2);
                                }

                            }


                            break;
                        } else if (shareChannel == 4) {

                            ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                            if (exportPath != null) {

                                Intent intent1 = new Intent();
                                ActivityInfo activity = resolveInfo.activityInfo;
                                intent1.setComponent(new ComponentName(activity.applicationInfo.packageName, activity.name));
                                intent1.setAction(Intent.ACTION_SEND);
                                intent1.setType("video/*");

                                File videoFileToSend = new File(exportPath);
                                if (videoFileToSend != null && videoFileToSend.exists() && videoFileToSend.isFile()) {
                                    intent1.setType("video/*");
                                    Uri imageFileToShareUri = Uri.fromFile(videoFileToSend);
                                    intent1.putExtra(Intent.EXTRA_STREAM, imageFileToShareUri);
                                    startActivity(intent1);
                                }

                            }


                            break;
                        } else if (shareChannel == 5) {

                            // Channel 5 sends a file Uri straight to the resolved component,
                            // together with a title, a subject and the hashtag text.
                            ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                            if (exportPath != null) {
                                Uri uri = Uri.fromFile(new File(exportPath));
                                ActivityInfo activity = resolveInfo.activityInfo;
                                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                                Intent intent2 = new Intent(Intent.ACTION_SEND);
                                intent2.setType("video/*");
                                intent2.setComponent(name);
                                intent2.putExtra(Intent.EXTRA_TITLE, "Title");
                                intent2.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                intent2.putExtra(Intent.EXTRA_TEXT, shareHashtag);
                                intent2.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(intent2);

                            }

                            break;
                        } else if (shareChannel == 6) {

                            // 跳转到指定的应用
                            ContentValues content = new ContentValues(4);
                            // Channel 6 registers the file in MediaStore to get a content Uri;
                            // DATE_ADDED is in seconds. If the insert returns null, queryVideoUri
                            // looks for an existing row, and if that also fails a toast is shown
                            // and nothing is shared.
                            content.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                            content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            Logger.logInfo("cxs", "share path = " + exportPath);
                            content.put(MediaStore.Video.Media.DATA, exportPath);
                            ContentResolver resolver = context.getContentResolver();
                            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);

                            if (uri == null) {
                                String vedioUri = queryVideoUri(context, exportPath);
                                if (vedioUri == null) {
                                    ToastUtil.showToastGravityDuration(context.getResources().getString(R.string.share_info_error), -1, 1);
                                    MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                    break;
                                } else {
                                    uri = Uri.parse(vedioUri);
                                }
                            }

                            ActivityInfo activity = ((ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo")).activityInfo;
                            ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                            Intent intent2 = new Intent(Intent.ACTION_SEND);
                            intent2.setType("video/*");
                            intent2.setComponent(name);
                            intent2.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent2.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            intent2.putExtra(Intent.EXTRA_TEXT, shareHashtag);
                            intent2.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(intent2);
                            break;
                        } else if (shareChannel == 8) {

                            // Channels 8 and 9 address fixed components by package and class name
                            // instead of using the resolve-info extra.
                            Uri uri = Uri.fromFile(new File(exportPath));
                            ActivityInfo activity = ((ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo")).activityInfo;
                            ComponentName name = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                            Intent intent2 = new Intent(Intent.ACTION_SEND);
                            intent2.setType("video/*");
                            intent2.setComponent(name);
                            intent2.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent2.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            intent2.putExtra(Intent.EXTRA_TEXT, shareHashtag);
                            intent2.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(intent2);
                            break;
                        } else if (shareChannel == 9) {

                            Uri uri = Uri.fromFile(new File(exportPath));
                            ComponentName name = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                            Intent intent2 = new Intent(Intent.ACTION_SEND);
                            intent2.setType("video/*");
                            intent2.setComponent(name);
                            intent2.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent2.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            intent2.putExtra(Intent.EXTRA_TEXT, shareHashtag);
                            intent2.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(intent2);
                            break;
                        } else if (shareChannel == 10) {

                            File videoFileToSend = new File(exportPath);
                            // Channel 10 uses an smsto: Uri, the file name as subject and a
                            // localized body. No component is set, so the system chooses the
                            // handler.
                            Intent intent2 = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
                            intent2.putExtra("subject", videoFileToSend.getName());
                            intent2.setType("video/*");
                            intent2.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));
                            intent2.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFileToSend));
                            startActivity(intent2);

                            break;
                        } else if (shareChannel == 11) {

                            ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                            Uri imageFileToShareUri = Uri.fromFile(new File(exportPath));
                            ActivityInfo activity = resolveInfo.activityInfo;
                            ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                            Intent intent2 = new Intent(Intent.ACTION_SEND);
                            intent2.setType("video/*");
                            intent2.setComponent(name);
                            intent2.putExtra(Intent.EXTRA_TEXT, shareHashtag);
                            intent2.putExtra(Intent.EXTRA_STREAM, imageFileToShareUri);
                            startActivity(intent2);

                            break;
                        } else if (shareChannel == 14) {

                            // Channel 14 shares through the messenger SDK, using the static
                            // instance and request code 1, a file Uri built from the path, and a
                            // small JSON metadata string.
                            ShareToMessengerParams shareToMessengerParams =
                                    ShareToMessengerParams.newBuilder(Uri.parse("file://" + exportPath), "video/mp4")
                                            .setMetaData("{ \"video\" : \"video\" }")
                                            .build();
                            MessengerUtils.shareToMessenger(
                                    FullScreenExportActivity.instance,
                                    1,
                                    shareToMessengerParams);
                            break;
                        } else if (shareChannel == 13) {

                            // Channel 13 is a generic send with no component, carrying the file
                            // and a localized body.
                            File videoFileToSend = new File(exportPath);
                            Uri uri = Uri.fromFile(videoFileToSend);
                            Intent intent2 = new Intent(Intent.ACTION_SEND);
                            intent2.putExtra("subject", videoFileToSend.getName());
                            intent2.setType("video/*");
                            intent2.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));
                            intent2.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(intent2);
                            break;
                        } else if (shareChannel == 7) {

                            // Channel 7 sends the file directly to the resolved component for any
                            // package except the one compared here. For that package it takes the
                            // same MediaStore route as channel 6.
                            ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                            Uri uri = Uri.fromFile(new File(exportPath));
                            if (!resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {

                                Logger.logDebug("shareDefault", "packageName" + resolveInfo.activityInfo.packageName + "name" + resolveInfo.activityInfo.name);

                                Intent intent3;
                                intent3 = new Intent(Intent.ACTION_SEND);
                                intent3.setType("video/*");
                                intent3.putExtra(Intent.EXTRA_STREAM, uri);
                                intent3.putExtra(Intent.EXTRA_TEXT, shareHashtag);
                                intent3.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                                startActivity(intent3);
                            } else {

                                // 跳转到指定的应用
                                ContentValues content = new ContentValues(4);
                                content.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                                content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                Logger.logInfo("cxs", "share path = " + exportPath);
                                content.put(MediaStore.Video.Media.DATA, exportPath);
                                ContentResolver resolver = context.getContentResolver();
                                uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);

                                if (uri == null) {
                                    String vedioUri = queryVideoUri(context, exportPath);
                                    if (vedioUri == null) {
                                        ToastUtil.showToastGravityDuration(context.getResources().getString(R.string.share_info_error), -1, 1);
                                        MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                        break;
                                    } else {
                                        uri = Uri.parse(vedioUri);
                                    }
                                }

                                ActivityInfo activity = resolveInfo.activityInfo;
                                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                                Intent intent1 = new Intent(Intent.ACTION_SEND);
                                intent1.setType("video/*");
                                intent1.setComponent(name);
                                intent1.putExtra(Intent.EXTRA_TITLE, "Title");
                                intent1.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                intent1.putExtra(Intent.EXTRA_TEXT, shareHashtag);
                                intent1.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(intent1);
                            }
                            break;
                        }

                    } else {

                        // Channel 0 gives ShareActivity the path, the project under the date key
                        // and several flags, resets exportFlag and finishes this activity.
                        Intent intent = new Intent();
                        intent.setClass(context, ShareActivity.class);
                        intent.putExtra("path", exportPath);
                        intent.putExtra("exporttype", "4");
                        intent.putExtra("date", mediaDatabase);
                        intent.putExtra("isDraft", true);
                        intent.putExtra("enableads", true);
                        intent.putExtra("export2share", true);
                        intent.putExtra("shareChannel", shareChannel);
                        VideoEditorApplication.exportFlag = 0;
                        context.startActivity(intent);
                        ((Activity) context).finish();
                        VideoCreator.outputFilePath = null;
                    }
                    break;

                default:
                    break;
            }

        }
    };

    public void showAnimation(View view) {
        // Rotates the view 270 degrees about its centre in 10 ms and keeps the end state, so the
        // view effectively snaps to that angle.
        RotateAnimation animation = new RotateAnimation(0f, 270f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(10);// 设置动画持续时间
        animation.setFillAfter(true);// 动画执行完后是否停留在执行完的状态
        view.startAnimation(animation);// 给哪个对象添加这个动画
    }


    /**
     * 获取本地视频的uri
     *
     * @param filePath
     */
    public static String queryVideoUri(Context context, String filePath) {

        // Finds the MediaStore video row whose DATA column matches filePath and returns the
        // external video content Uri with that row's _ID appended.
        ContentResolver cr = context.getContentResolver();
        String vedioUri = null;
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Video.Media.getContentUri("external");
            String[] projection = {MediaStore.Audio.Media._ID};
            String selection = MediaStore.Video.Media.DATA;
            // LIKE with no wildcards matches the whole path, but any percent or underscore inside
            // filePath acts as a LIKE wildcard.
            cursor = cr.query(uri, projection, selection + " LIKE ?", new String[]{filePath}, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            Logger.logDebug("cxs", "columnIndex=" + columnIndex);
            // No matching row returns null. A null cursor or any other exception shows the
            // share-error toast, logs an analytics event and falls through to return vedioUri,
            // which is null at that point.
            if (cursor.getCount() == 0) {
                return null;
            } else {
                long videoId = cursor.getLong(columnIndex);
                cursor.close();
                // For example, id 42 gives the external video content Uri followed by /42.
                if (videoId != -1) {
                    vedioUri =  uri.toString() + "/" + videoId;
                }
                Logger.logInfo("cxs", "videoUriStr=" + vedioUri);
                return vedioUri;
            }
        } catch (Exception e) {
            ToastUtil.showToastGravityDuration(context.getResources().getString(R.string.share_info_error), -1, 1);
            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vedioUri;
    }

    /**
     * 根据片段计算导出尺寸，返回 {clipType, 宽, 高}
     */
    private int[] computeExportSize() {
        // A missing project or clip list returns {0, glWidth, glHeight}, so onCreate keeps its
        // current size.
        if (mediaDatabase == null) {
            return new int[]{0, glWidth, glHeight};
        }

        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
        if (clipArray == null) {
            return new int[]{0, glWidth, glHeight};
        }


        int videoOutputWidth = glWidth;
        int videoOutputHeight = glHeight;

        // getClipType returns an Integer clip type and an ArrayList of MediaClipBean, and the
        // casts rely on that shape.
        Object[] ret = mediaDatabase.getClipType();
        int clipType = (Integer) ret[0];
        ArrayList<MediaClipBean> mediaClipBeanList = (ArrayList<MediaClipBean>) ret[1];

        // An unset videoMode (-1) is filled from clipType and written back into the project: 0 and
        // 1 give mode 0, 2 gives 2, 3 gives 1. Any other clip type leaves it at -1, and then no
        // size case below matches.
        if(mediaDatabase.videoMode == -1){
            switch (clipType) {
                case 0:
                    mediaDatabase.videoMode = 0;
                    break;
                case 1:
                    mediaDatabase.videoMode = 0;
                    break;
                case 2:
                    mediaDatabase.videoMode = 2;
                    break;
                case 3:
                    mediaDatabase.videoMode = 1;
                    break;
            }
        }

        System.out.println("videoMode:"+mediaDatabase.videoMode);

        clipArray.size();
        int index = 0;
        float maxAspect = 0;
        switch (mediaDatabase.videoMode){
            case 0:
                // Mode 0 with clipType 2 uses a 16:9 band at screen width; a 1080 screen gives
                // 1080*9/16 = 607.
                if(clipType == 2){
                    videoOutputWidth = screenWidth;
                    videoOutputHeight = screenWidth * 9/16;
                }else{
                    FxConfig.enableNoise=true;
                    videoOutputWidth = glWidth;
                    // Otherwise the width stays glWidth and the height follows the widest clip
                    // with a nonzero width and orientationType 0; glWidth 1080 with a 1920x1080
                    // clip gives 607. If no clip qualifies, index stays 0, and a zero width there
                    // keeps glHeight.
                    int clipSize = mediaClipBeanList.size();
                    if (clipSize == 0) {
                        break;
                    }
                    for (int i = 0; i < clipSize; i++) {
                        MediaClipBean clipBean = mediaClipBeanList.get(i);
                        if(clipBean.width!=0 && clipBean.orientationType==0){
                            float aspect = (clipBean.width * 1.0f) / clipBean.height;
                            if (aspect > maxAspect) {
                                maxAspect = aspect;
                                index = i;
                            }
                        }
                    }

                    MediaClipBean maxClipBean = mediaClipBeanList.get(index);
                    if (maxClipBean.width == 0) {
                        break;
                    }
                    videoOutputHeight = maxClipBean.height * videoOutputWidth / maxClipBean.width;
                }
                break;
            case 1:
                // Mode 1 is a square as wide as the screen. It also turns noise off and debugMode
                // on.
                videoOutputWidth = screenWidth;
                FxConfig.enableNoise=false;
                FxConfig.debugMode = true;
                videoOutputHeight = videoOutputWidth;
                break;

            case 2:
                FxConfig.enableNoise=true;
                // Mode 2 keeps glHeight and takes the width from the widest clip with a nonzero
                // height; glHeight 1920 with a 1080x1920 clip gives 1080. A zero width at the
                // chosen index keeps glWidth.
                videoOutputHeight = glHeight;
                int clipSize = mediaClipBeanList.size();
                if (clipSize == 0) {
                    break;
                }
                for (int i = 0; i < clipSize; i++) {
                    MediaClipBean clipBean = mediaClipBeanList.get(i);
                    if(clipBean.height!=0){
                        float aspect = (clipBean.width * 1.0f) / clipBean.height;
                        if (aspect > maxAspect) {
                            maxAspect = aspect;
                            index = i;
                        }
                    }
                }

                MediaClipBean maxClipBean = mediaClipBeanList.get(index);
                if (maxClipBean.width == 0) {
                    break;
                }
                videoOutputWidth = maxClipBean.width * videoOutputHeight / maxClipBean.height;
                break;
        }
        // Each side is capped at the screen size on its own, so the aspect ratio can change.
        if (videoOutputWidth > screenWidth) {
            videoOutputWidth = screenWidth;
        }
        if (videoOutputHeight > screenHeight) {
            videoOutputHeight = screenHeight;
        }

        // A 3D theme with an id above 1 overrides the result: the width becomes the screen width,
        // and the height is 3/4 of it for aspects up to about 1.56, otherwise 9/16. A 1080 screen
        // gives 810 or 607.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            float aspect = (videoOutputWidth * 1.0f) / videoOutputHeight;
            videoOutputWidth = screenWidth;
            if (aspect <= 1.1111111111111112 || aspect <= 1.5555555555555556) {
                videoOutputHeight = (int) (videoOutputWidth * 3.0 / 4);
                FxConfig.debugMode = true;
            } else {
                videoOutputHeight = (int) (videoOutputWidth * 9.0 / 16);
                FxConfig.debugMode = true;
            }
        }

        System.out.println("after videoMode:"+mediaDatabase.videoMode);

        // onCreate reads indexes 1 and 2; index 0 is the clip type.
        return new int[]{clipType, videoOutputWidth,videoOutputHeight};
    }

    private void onExportSuccess() {
        // Saving and stats run on the calling thread, then player and FX resources are released on
        // a background thread. Any exception is printed and swallowed, so the share intents that
        // follow in message 23 still start.
        try {
            saveExportResult();

            reportExportStats();

            new Thread(new Runnable() {
                @Override
                public void run() {

                    MediaPin.releaseMediaPlayer();
                    FxManager.releaseAll();

                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveExportResult() {
        // exportPath must already be set, which message 23 does before it calls onExportSuccess.
        MobclickAgent.onEvent(context, "EXPORT_VIDEO_SUCCESS");
        MobclickAgent.onEvent(context, "EXPORT_VIDEO_SUCCESS_NEW_OPENGL");

        // 刷新相册
        new MediaScanner(context, new File(exportPath));

        // 清空草稿箱
        VideoEditorApplication.getInstance().getDraftBoxHandler().deleteDraftBoxAfterExport();

    }

    private void reportExportStats() {
        // Returns quietly without a project. The code below calls getClipArray several times and
        // expects a non-null list.
        if (mediaDatabase == null) {
            return;
        }
        // 导出时的友盟统计
        // 单个视频导出回采
        if (mediaDatabase.getClipArray().size() == 1 && mediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE) {
            MobclickAgent.onEvent(context, "OUTPUT_ONE_VIDEO_EDIT");
        }
        // 3D特效导出采用
        if (mediaDatabase.getFxThemeU3DEntity() != null) {
            // A theme whose value at index 1 is nonzero reports its own event name (its value at
            // index 4). Any other theme reports OUTPUT_3DTHEME_ followed by its id.
            int fxTs3DThemeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
            if (FxManager.getThemeValueAsInteger(fxTs3DThemeId, 1) != 0) {
                MobclickAgent.onEvent(context, FxManager.getThemeValueAsString(fxTs3DThemeId, 4));
            } else {
                MobclickAgent.onEvent(context, "OUTPUT_3DTHEME_" + fxTs3DThemeId);
            }
        }
        // 转场滤镜导出采用
        if (mediaDatabase.getClipArray() != null && mediaDatabase.getClipArray().size() > 0) {
            ArrayList<MediaClip> upDataList = mediaDatabase.getClipArray();
            int fxid_filter = 0;
            int fxid_trans = 0;
            Boolean isOutputFilter = false;
            Boolean isOutputTransition = false;
            for (int i = 0; i < upDataList.size(); i++) {
                MediaClip mediaClip = upDataList.get(i);
                // Each clip's filter maps to an index, and indexes 1 to 31 report the filter's
                // event name. A transition reports by name when its sub-index is between 1 and the
                // table's last index.
                fxid_filter = FxManager.getFxValueAsInteger(mediaClip.fxFilterEntity.filterId, 0);
                // 这是滤镜部分的id
                if (fxid_filter < 32 && fxid_filter > 0) {
                    MobclickAgent.onEvent(context, FxManager.getFxValueAsString(mediaClip.fxFilterEntity.filterId, 4));
                    isOutputFilter = true;
                }

                fxid_trans = FxManager.getFxSubIndex(mediaClip.fxTransEntityNew.transId);
                if (fxid_trans < OutputTransitions.transitionNames.length && fxid_trans > 0) {
                    MobclickAgent.onEvent(context, OutputTransitions.transitionNames[fxid_trans]);
                    isOutputTransition = true;
                }

            }
            // If no clip used a filter or a transition, the entry at index 0 is reported instead,
            // so every export logs at least one of each.
            if (!isOutputFilter) {
                fxid_filter = FxManager.mapFxIdToIndex(0);
                MobclickAgent.onEvent(context, FxManager.getFxValueAsString(fxid_filter, 4));
            }
            if (!isOutputTransition) {
                MobclickAgent.onEvent(context, OutputTransitions.transitionNames[0]);
            }
        }
        // 导出音乐统计
        ArrayList<SoundEntity> upDataList = mediaDatabase.getSoundList();
        // Only the first sound's local_path is bucketed by length. ShareActivity.hasMusic is set
        // in both cases, for the share screen to read.
        if (upDataList != null && upDataList.size() > 0) {
            MobclickAgent.onEvent(context, "OUTPUT_MUSIC_USED");

            SoundEntity mediaClip = upDataList.get(0);
            reportPathLength(mediaClip.local_path, "Music");
            ShareActivity.hasMusic = true;
        } else {
            ShareActivity.hasMusic = false;
        }
        // 统计配音、字幕、纯图片
        int outPutVoice = 0;
        int outputSubtitle = 0;
        int outputPointLength = 0;
        String outputSubtitle2 = "0";
        Boolean isAllOutputPhoto = true;
        // One pass finds whether any clip has voice, the first clip with text, and whether every
        // clip is an image. It stops early once voice and text are both found and a non-image clip
        // has been seen.
        for (MediaClip mediaClip : mediaDatabase.getClipArray()) {
            // 是否使用配音
            if (outPutVoice == 0) {
                if (mediaClip.getVoiceList() != null && mediaClip.getVoiceList().size() > 0) {
                    outPutVoice = 1;
                }
            }
            // 计算字体
            if (!(outputSubtitle == 1)) {
                if (outputSubtitle == 0 && outputSubtitle2.equals("0")) {
                    if (mediaClip.getTextList() != null && mediaClip.getTextList().size() > 0) {
                        // The font event suffix is the first text entity's font_type with 1
                        // appended. It stays 0 when no clip has text, which gives
                        // OUTPUT_FONT_TYPE_0.
                        outputSubtitle2 = ((TextEntity) mediaClip.getTextList().get(0)).font_type + "1";
                        outputSubtitle = 1;
                    }
                }
            }
            if (isAllOutputPhoto) {
                if (mediaClip.mediaType != VideoEditData.IMAGE_TYPE) {
                    isAllOutputPhoto = false;
                }
            }
            if (outputSubtitle == 1 && outPutVoice == 1 && !isAllOutputPhoto && !outputSubtitle2.equals("0")) {
                // 该循环结束
                break;
            }
        }
        if (outPutVoice == 1) {
            MobclickAgent.onEvent(context, "OUTPUT_VOICE_USED");
        }

        if (outputSubtitle == 1) {
            MobclickAgent.onEvent(context, "OUTPUT_SUBTITLE_USED");
        }

        if (isAllOutputPhoto) {
            MobclickAgent.onEvent(context, "OUTPUT_PHOTO_MOVIE_ONLY");
        }
        MobclickAgent.onEvent(context, "OUTPUT_FONT_TYPE_" + outputSubtitle2);
        // Duration thresholds of 10000, 30000, 60000 and 300000 line up with the 10S, 30S, 60S and
        // 5MIN event names. For example, 45000 reports OUTPUT_DURATION_30S_60S.
        outputPointLength = mediaDatabase.getTotalDuration();
        if (outputPointLength <= 10000) {
            MobclickAgent.onEvent(context, "OUTPUT_DURATION_UNDER_10S");
        } else if (outputPointLength > 10000 && outputPointLength <= 30000) {
            MobclickAgent.onEvent(context, "OUTPUT_DURATION_10S_30S");
        } else if (outputPointLength > 30000 && outputPointLength <= 60000) {
            MobclickAgent.onEvent(context, "OUTPUT_DURATION_30S_60S");
        } else if (outputPointLength > 60000 && outputPointLength <= 5 * 60000) {
            MobclickAgent.onEvent(context, "OUTPUT_DURATION_60S_5MIN");
        } else {
            MobclickAgent.onEvent(context, "OUTPUT_DURATION_5MIN_BEYOND");
        }
        // 导出片段路径长度统计
        for (MediaClip mediaClip : mediaDatabase.getClipArray()) {
            // mediaType 0 is bucketed as Video and any other type as Image; both end up under the
            // same VideoImage_ prefix.
            if (mediaClip.mediaType == 0) {
                reportPathLength(mediaClip.path, "Video");
            } else {
                reportPathLength(mediaClip.path, "Image");
            }
        }

    }

    private void reportPathLength(String path, String type) {
        int pathLen = 0;
        String outputPath = "";

        // A null path counts as length 0 and lands in the lowest bucket.
        if (path == null) {
            pathLen = 0;
        } else {
            pathLen = path.length();
        }
        // The buckets are under 50, 50 to 99, 100 to 199, 200 to 255, and 256 or more.
        if (pathLen < 50) {
            outputPath = "Below_50";
        } else if (pathLen >= 50 && pathLen < 100) {
            outputPath = "Between_50_100";

        } else if (pathLen >= 100 && pathLen < 200) {
            outputPath = "Between_100_200";

        } else if (pathLen >= 200 && pathLen < 256) {
            outputPath = "Between_200_256";

        } else {
            outputPath = "Beyond_256";
        }

        // A 120-character clip path becomes Between_100_200, then VideoImage_Between_100_200, and
        // is sent uppercased as VIDEOIMAGE_BETWEEN_100_200. Any type other than Video, Image or
        // Music gets no prefix.
        if (type.equalsIgnoreCase("Video") || type.equalsIgnoreCase("Image")) {
            outputPath = "VideoImage_" + outputPath;
        } else if (type.equalsIgnoreCase("Music")) {
            outputPath = "Music_" + outputPath;
        }
        outputPath = outputPath.toUpperCase();
        MobclickAgent.onEvent(context, outputPath);
    }

    void saveExportInfo(MediaDatabase dataBase) {

        // Nothing is written for an empty project, so the exporting flag is set only when there is
        // at least one clip.
        if (dataBase == null) {
            return;
        }
        ArrayList<MediaClip> clipList = dataBase.getClipArray();
        if (clipList == null || clipList.size() < 1) {
            return;
        }

        VideoEditorPrefs.setExportFlag(context, "exporting");

        VideoEditorPrefs.setDebugLogPath(context, DeviceInfo.getDebugLogPath());

        String inputPath = "";
        int clipLen = clipList.size();
        int musicLen = 0;

        // All five slots are blanked first so paths from an earlier, longer export cannot remain;
        // then at most the first five clip paths are written.
        for (int i = 0; i < 5; i++) {
            VideoEditorPrefs.putPrefString(context, "export_file_" + i, "");
        }

        for (int k = 0; k < clipLen; k++) {
            if (k < 5) {
                inputPath = clipList.get(k).path;
                VideoEditorPrefs.putPrefString(context, "export_file_" + k, inputPath);
            } else {
                break;
            }
        }

        // The music count is always written, and is 0 when there is no list. Path keys are written
        // for indexes 0 up to count minus 1, so readers should stop at the stored size.
        ArrayList<SoundEntity> musicList = mediaDatabase.getSoundList();
        if (musicList != null) {
            musicLen = musicList.size();
            VideoEditorPrefs.putPrefString(context, "export_bg_music_size", "" + musicLen);
            for (int j = 0; j < musicLen; j++) {
                SoundEntity musicEntity = musicList.get(j);
                VideoEditorPrefs.putPrefString(context, "export_bg_music_path_" + j, musicEntity.path);
            }
        } else {
            VideoEditorPrefs.putPrefString(context, "export_bg_music_size", "" + 0);
        }
    }

    private void initHomeListener() {
        // A home press shows the background-export toast and goes home; a long press does nothing.
        // Watching starts here and stops in onDestroy.
        homeListener = new BackgroundExportHelper(this);
        homeListener.setListener(new BackgroundExportHelper.BackgroundExportListener() {
            @Override
            public void onHomePressed() {
                moveTaskToHome();
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        homeListener.startWatch();
    }

    private void moveTaskToHome() {

        // The toast shows at the bottom with a duration value of 5000. The MAIN/HOME intent brings
        // the launcher forward without finishing this activity.
        ToastUtil.showToastResGravityDuration(R.string.background_exporting_tips, Gravity.BOTTOM, 5000);
        Intent i= new Intent();
        i.setAction("android.intent.action.MAIN");
        i.addCategory("android.intent.category.HOME");
        startActivity(i);

    }

    private void initAd() {
        // Uses the same test as the layout choice in onCreate; the ad view ids below exist only in
        // the ad layout.
        if (ExportingAdHandle.getInstance().isLoaded && !VideoEditorApplication.adsDisabled) {

            View adView = findViewById(R.id.rl_ad_view);
            adView.setVisibility(View.GONE);
            ImageView ivIcon = (ImageView) findViewById(R.id.iv_ad_icon);
            LinearLayout adChoiceContainer = (LinearLayout) findViewById(R.id.ad_choices);
            TextView tvTitle = (TextView) findViewById(R.id.tv_ad_title);
            TextView tvDescription = (TextView) findViewById(R.id.tv_ad_description);
            Button btnInstall = (Button) findViewById(R.id.btn_install);
            ImageView ivBigAd = (ImageView) findViewById(R.id.iv_big_ad);
            // The big image fills the screen width at half that height, a 2:1 box.
            FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(VideoEditorApplication.screenWidth, VideoEditorApplication.screenWidth / 2);
            ivBigAd.setLayoutParams(mParams);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheOnDisk(true)
                    .cacheInMemory(true).build();
            DisplayImageOptions options1 = ImageOptionsUtil.getDisplayOptions(R.drawable.exit_empty_photo, true, true, true);
            DisplayImageOptions options2 = ImageOptionsUtil.getDisplayOptions(R.drawable.empty_photo, true, true, true);
            // Providers are tried in a fixed order, and only the first one that is loaded is used.
            // Each shows the shared panel only when it actually returns an ad.
            if (BaiduNativeAdForExport.getInstance().isLoaded()) {
                MobclickAgent.onEvent(context, "ADS_EXPORT_NATIVE_BAIDU_DISPLAY_SUCCESS");
                MobclickAgent.onEvent(context, "ADS_EXPORT_SHOW");
                Logger.logDebug("dialog", "BaiDuIncentiveAds");
                e_2 mBaiduIncentiveAds = BaiduNativeAdForExport.getInstance().getNativeAd();
                // Shown only when the value passed to the title is non-empty. The big image falls
                // back to a placeholder when its URL is empty.
                if (mBaiduIncentiveAds != null && !TextUtils.isEmpty(mBaiduIncentiveAds.e())) {
                    adView.setVisibility(View.VISIBLE);
                    mBaiduIncentiveAds.c();
                    tvTitle.setText(AdUtil.showAdNametitle(context, mBaiduIncentiveAds.e(),"baidu",BaiduNativeAdForExport.getInstance().mBaiduID+""));
                    VideoEditorApplication.getInstance().displayImage(mBaiduIncentiveAds.g(), ivIcon,
                            options2);
                    tvDescription.setText(mBaiduIncentiveAds.f());
                    if (!TextUtils.isEmpty(mBaiduIncentiveAds.h())) {
                        VideoEditorApplication.getInstance().displayImage(mBaiduIncentiveAds.h(),
                                ivBigAd, options2);
                    } else {
                        ivBigAd.setImageResource(R.drawable.exit_empty_photo);
                    }
                    btnInstall.setText(mBaiduIncentiveAds.i());
                    mBaiduIncentiveAds.a(adView);
                }
            } else if (BatMobiForExport.getInstance().isLoaded()) {
                MobclickAgent.onEvent(context, "ADS_EXPORT_NATIVE_BATMOBI_DISPLAY_SUCCESS");
                MobclickAgent.onEvent(context, "ADS_EXPORT_SHOW");
                Ad nativeAd = BatMobiForExport.getInstance().getNextNativeAd();
                if (nativeAd != null) {
                    adView.setVisibility(View.VISIBLE);
                    VideoEditorApplication.getInstance().displayImage(nativeAd.getIcon(), ivIcon, options2);
                    tvTitle.setText(AdUtil.showAdNametitle(context,nativeAd.getName(),"BM",BatMobiForExport.getInstance().mBatMobiID));
                    tvDescription.setText(nativeAd.getDescription());
                    // The first 320x200 creative fills the big image. App type 2 labels the button
                    // Install, and any other type labels it Check.
                    List<String> bigImages = nativeAd.getCreatives(Ad.AD_CREATIVE_SIZE_320X200);
                    VideoEditorApplication.getInstance().displayImage(bigImages.get(0), ivBigAd, options1);
                    if (nativeAd.getAppType() == 2) {
                        btnInstall.setText("Install");
                    } else {
                        btnInstall.setText("Check");
                    }
                    BatMobiForExport.getInstance().mBatNativeAd.registerView(adView, nativeAd);
                }
            } else if (FaceBookNativeAdForExport.getInstance().isLoaded()) {
                MobclickAgent.onEvent(context, "ADS_EXPORT_NATIVE_FACEBOOK_DISPLAY_SUCCESS");
                MobclickAgent.onEvent(context, "ADS_EXPORT_SHOW");
                NativeAd nativeAd = FaceBookNativeAdForExport.getInstance().getNextNativeAd();
                if (nativeAd != null) {
                    adView.setVisibility(View.VISIBLE);
                    adView.setBackgroundResource(R.drawable.bg_ad_facebook_exporting);
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), ivIcon);
                    tvTitle.setText(AdUtil.showAdNametitle(context,nativeAd.getAdTitle(),"facebook",FaceBookNativeAdForExport.getInstance().mPalcementId));
                    tvDescription.setText(nativeAd.getAdBody());
                    // A cover bitmap cached under the cover URL is removed from the cache and
                    // shown; otherwise the SDK downloads the image. Only the install button is
                    // registered as clickable, and an AdChoices view is added.
                    String key = nativeAd.getAdCoverImage().getUrl();
                    Bitmap value = (Bitmap) FaceBookNativeAdForExport.getInstance().getAdsBitmap().remove(key);
                    if (value != null) {
                        Logger.logDebug("ADSShare", "face book bitmap");
                        ivBigAd.setImageBitmap(value);
                    } else {
                        Logger.logDebug("ADSShare", "face book display");
                        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), ivBigAd);
                    }
                    btnInstall.setText(nativeAd.getAdCallToAction());
                    adChoiceContainer.setVisibility(View.VISIBLE);
                    adChoiceContainer.removeAllViews();
                    adChoiceContainer.addView(new AdChoicesView(context, nativeAd, true));
                    List<View> clickableViews = new ArrayList<View>();
                    clickableViews.add(btnInstall);
                    nativeAd.registerViewForInteraction(adView, clickableViews);
                }
            } else if (AdmobAdvancedNAdForExporting.getInstance().isLoaded()) {
                MobclickAgent.onEvent(context, "ADS_EXPORT_NATIVE_ADMOB_DISPLAY_SUCCESS");
                MobclickAgent.onEvent(context, "ADS_EXPORT_SHOW");
                UnifiedNativeAd nativeAppInstallAd = AdmobAdvancedNAdForExporting.getInstance().getNativeAppInstallAd();
                if (nativeAppInstallAd != null) {
                    // This provider uses its own UnifiedNativeAdView and keeps the shared panel
                    // hidden. On debuggable builds the headline shows the placement id instead of
                    // the ad text.
                    adView.setVisibility(View.GONE);
                    UnifiedNativeAdView mNativeAppInstallAdView = (UnifiedNativeAdView) findViewById(R.id.native_app_install_ad_view);
                    mNativeAppInstallAdView.setVisibility(View.VISIBLE);
                    mNativeAppInstallAdView.setHeadlineView(mNativeAppInstallAdView.findViewById(R.id.tv_ad_title_mob));
                    mNativeAppInstallAdView.setBodyView(mNativeAppInstallAdView.findViewById(R.id.tv_ad_description_mob));
                    mNativeAppInstallAdView.setCallToActionView(mNativeAppInstallAdView.findViewById(R.id.btn_install_mob));
                    mNativeAppInstallAdView.setIconView(mNativeAppInstallAdView.findViewById(R.id.iv_ad_icon_mob));
                    mNativeAppInstallAdView.setMediaView((MediaView) mNativeAppInstallAdView.findViewById(R.id.iv_big_ad_mob));

                    if (Tools.isDebuggable(context)) {
                        ((TextView) mNativeAppInstallAdView.getHeadlineView()).setText("AdMob=" + AdmobAdvancedNAdForExporting.getInstance().mPalcementId);
                    } else {
                        ((TextView) mNativeAppInstallAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
                    }
                    ((TextView) mNativeAppInstallAdView.findViewById(R.id.ad_sponsored_mob)).setText("Ad");
                    ((TextView) mNativeAppInstallAdView.getBodyView()).setText(nativeAppInstallAd.getBody());
                    ((Button) mNativeAppInstallAdView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

                    // A missing icon falls back to the placeholder. setNativeAd is called last,
                    // after every asset view has been filled.
                    if (nativeAppInstallAd.getIcon() != null) {
                        ((ImageView) mNativeAppInstallAdView.getIconView()).setImageDrawable(
                                nativeAppInstallAd.getIcon().getDrawable());
                    } else {
                        ((ImageView) mNativeAppInstallAdView.getIconView()).setImageResource(R.drawable.exit_empty_photo);
                    }

                    mNativeAppInstallAdView.setNativeAd(nativeAppInstallAd);
                }
            }

        }

    }
}
