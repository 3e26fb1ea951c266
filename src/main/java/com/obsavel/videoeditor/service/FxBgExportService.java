/*
 * Runs a video export inside a service that draws its own floating overlay window. handleIntent
 * reads the project and sizes from the launching intent, picks a render size and an export size,
 * and builds the overlay, a transparent VideoRenderView and an optional native ad. It then starts
 * a TimelineDataManager. Progress, cancel, completion and start-of-output arrive as messages on
 * progressHandler, which updates the overlay and notification and, at the end, routes the finished
 * file to a share screen according to the share channel. Bound clients use the Messenger to hide
 * or show the overlay or to request a stop, and the static shareActivity must be set before the
 * service is created because it becomes the context for preferences, events and activity launches.
 */
package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mnt.Ad;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.common.OutputTransitions;
import com.obsavel.device.DeviceInfo;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.TimelineDataManager;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.ShareBackgroundActivity;
import com.obsavel.videoeditor.activity.ShareResultActivity;
import com.obsavel.videoeditor.activity.Tools;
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
import java.util.List;

import org.stagex.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * 真正负责导出工作的服务
 */
public class FxBgExportService extends Service
{
    /**
     * Set true on the worker thread that begins output (message 47) and false whenever
     * handleIntent runs or message 23 ends the export; being static, other classes can read it
     * without a service reference.
     */
    public static boolean isExporting = false;
    /**
     * Must be assigned before the service is created, since onCreate copies it into context;
     * message 23 and startShareBackground use it to unbind and finish the launching screen, then
     * set it to null.
     */
    public static ShareActivity shareActivity;
    /**
     * Created in initViews and nulled in message 23; the output thread started by message 47
     * checks it for null before calling beginOutput.
     */
    private VideoRenderView glView = null;
    /**
     * Non-null once startExport has run; startExport returns early while it is set, so a second
     * handleIntent call does not build a second timeline.
     */
    private TimelineDataManager timelineManager = null;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView exportTipsText;
    private MediaDatabase mediaDatabase = null;
    /**
     * Starts as the application screen size, but handleIntent swaps width and height when the
     * landscape render is wider than the portrait screen, so later code sees the rotated screen.
     */
    private int screenWidth;
    /**
     * Render view size: taken from intent extras, optionally replaced by computeExportSize, then
     * fitted to the screen, snapped to a standard size and possibly swapped in handleIntent.
     */
    private int glViewWidth;
    private int glViewHeight;
    private int screenHeight;
    /**
     * Encoded frame size fixed at the end of handleIntent; it is passed to FxManager, to the
     * timeline as its preview size, and to beginOutput.
     */
    private int exportWidth;
    private int exportHeight;
    /**
     * Set from the static shareActivity in onCreate rather than from the service itself, so it is
     * null when shareActivity was not set first.
     */
    private Context context = null;
    private RelativeLayout glContainer;
    private Button cancelButton;
    private Button backstageButton;
    private RelativeLayout exportLayout;
    private AnimationDrawable animationDrawable;
    private ImageView animationImage;
    /**
     * Set by initViews and consumed once in handleIntent to run initRenderer and startExport right
     * after the views exist.
     */
    private boolean needsInit = false;
    /**
     * Set by a confirmed stop or by message 22; message 23 reads it to choose between deleting the
     * partial file and the success path, then clears it.
     */
    private boolean exportCancelled = false;
    /**
     * True from startExport until message 23; progress messages and overlay hide/show are ignored
     * while it is false.
     */
    private boolean isRunning = false;
    /**
     * Copied from each progress message: 0 while encoding frames and 1 while muxing. It picks both
     * the progress range and which native abort requestStopExport calls.
     */
    private int exportState = 0;
    /**
     * Read from the intent with a default of 1; values 2 and 3 force the previewHeightSd base size
     * in handleIntent, and the value is passed to beginOutput.
     */
    private int exportQuality = 1;
    /**
     * True for about two seconds after a first stop request; a second request inside that window
     * actually aborts the export.
     */
    private boolean stopPressed = false;
    private boolean screenOn = true;
    private boolean homePressed = false;
    private boolean ready = true;
    /**
     * Destination of the finished file: 0 opens ShareActivity with the project, other values are
     * routed in message 23.
     */
    private int shareChannel = 0;

    /**
     * Full overlay size, captured from the unswapped screen size at the start of handleIntent and
     * restored by showExportWindow.
     */
    private int defaultWidth = 0;
    private int defaultHeight = 0;
    /**
     * Also copied into FxConfig.enableSticker by handleIntent and forwarded to
     * ShareResultActivity.
     */
    private boolean isHighlightShow = false;
    private int source = AppConfig.modeGrid;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Returns {clipType, width, height} for the render view; handleIntent calls it only for tag 3
     * and reads just the last two entries. Without a project or clip list it returns the current
     * render size with clip type 0. As side effects it fills in an unset videoMode on the project
     * and sets several FxConfig flags, and the result is clamped to the screen before any
     * title-based reshaping.
     */
    private int[] computeExportSize()
    {
        if(mediaDatabase==null){
            return new int[]{0,glViewWidth,glViewHeight};
        }
        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
        if(clipArray==null){
            return new int[]{0,glViewWidth,glViewHeight};
        }
        int outputWidth = glViewWidth;
        int outputHeight = glViewHeight;

        // getClipType returns a pair: the project's clip type as an Integer and the list of
        // MediaClipBean sizes that the modes below measure.
        Object[] type = mediaDatabase.getClipType();
        int clipType = (Integer) type[0];
        ArrayList<MediaClipBean> videoClips = (ArrayList<MediaClipBean>) type[1];

        // An unset mode (-1) is derived from the clip type and written back into the project:
        // types 0 and 1 become mode 0, type 2 becomes mode 2, type 3 becomes mode 1. Any other
        // type leaves -1, which matches no case below and keeps the render size.
        if (mediaDatabase.videoMode == -1) {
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
                default:
                    break;
            }
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);

        int clipCount = clipArray.size();
        // Mode 0 keeps the width and derives the height, mode 1 is a square as wide as the screen,
        // mode 2 keeps the height and derives the width.
        switch (mediaDatabase.videoMode) {
            case 0:
                // Clip type 2 reaches this branch only when the project already had mode 0; it
                // gets a fixed 16:9 frame of the screen width, e.g. 1080 wide gives 1080*9/16 =
                // 607.
                if (clipType == 2) {
                    outputWidth = screenWidth;
                    outputHeight = screenWidth * 9 / 16;
                } else {
                    FxConfig.enableNoise = true;
                    outputWidth = glViewWidth;
                    int nWidth = 0;
                    int nHeight = 0;
                    int clipSize = videoClips.size();
                    if (clipSize == 0)
                        break;
                    float ratio = 0;
                    int index = 0;

                    // Picks the widest aspect among clips with a known width and orientationType
                    // 0; if none qualifies, index stays 0 and the first clip is used.
                    for (int i = 0; i < clipSize; i++) {
                        MediaClipBean mClip = videoClips.get(i);
                        if (mClip.width != 0 && mClip.orientationType == 0) {
                            float sRatio = mClip.width * 1.0f / mClip.height;
                            if (sRatio > ratio) {
                                ratio = sRatio;
                                index = i;
                            }
                        }
                    }
                    MediaClipBean mClip = videoClips.get(index);
                    nWidth = mClip.width;
                    nHeight = mClip.height;
                    if (mClip.width == 0)
                        break;
                    // Height follows the chosen clip's aspect at the render width, e.g. a
                    // 1920x1080 clip at width 1080 gives 1080*1080/1920 = 607 after integer
                    // division. A chosen clip with width 0 already left through the break above
                    // with the render height unchanged.
                    nHeight = mClip.height * outputWidth / mClip.width;
                    outputHeight = nHeight;
                }
                break;
            case 1:
                FxConfig.enableNoise = false;
                FxConfig.debugMode = true;
                outputWidth = screenWidth;
                outputHeight = screenWidth;
                break;
            case 2:
                FxConfig.enableNoise = true;
                outputHeight = glViewHeight;
                int nWidth = 0;

                int clipSize = videoClips.size();
                if (clipSize == 0)
                    break;
                float ratio = 0;
                int index = 0;

                // Clips with height 0 are skipped so the ratio never divides by zero; the widest
                // aspect wins, with index 0 as the fallback.
                for (int i = 0; i < clipSize; i++) {
                    MediaClipBean mClip = videoClips.get(i);
                    if (mClip.height == 0)
                        continue;
                    float sRatio = mClip.width * 1.0f / mClip.height;
                    if (sRatio > ratio) {
                        ratio = sRatio;
                        index = i;
                    }
                }
                MediaClipBean mClip = videoClips.get(index);
                nWidth = mClip.width;
                nWidth = mClip.height;
                if (mClip.width == 0)
                    break;
                // Width follows the chosen clip's aspect at the render height, e.g. height 1920
                // with a 1280x720 clip gives 1920*1280/720 = 3413, which the clamp below cuts to
                // the screen width.
                nWidth = outputHeight * mClip.width / mClip.height;
                outputWidth = nWidth;
                break;

            default:
                break;
        }
        // Each axis is clamped on its own, so a too-wide or too-tall result is cut on that axis
        // alone and its aspect can change.
        if(outputWidth>screenWidth){
            outputWidth = screenWidth;
        }
        if(outputHeight>screenHeight){
            outputHeight = screenHeight;
        }

        // For a title theme with a fold size, outside square mode and mode 1, the frame is forced
        // to the screen width and given one of three shapes chosen from the aspect measured before
        // that reset: square, 4:3 or 16:9. The 4:3 and 16:9 shapes need a directory named by the
        // theme path plus 4 or 16; without it the frame falls back to square.
        if (mediaDatabase.squareModeEnabled == false && mediaDatabase.videoMode != 1
                && mediaDatabase.titleEntity != null  && mediaDatabase.titleEntity.foldSize > 0) {
            float ratio = (float) outputWidth / outputHeight;
            outputWidth = screenWidth;
            // foldSize 1 forces a square unless width and height already match. Example for the
            // 16:9 branch: 1080x607 has ratio 1.78, above 14/9 (about 1.56), so with the 16
            // directory present the height becomes 1080*9/16 = 607.
            if (mediaDatabase.titleEntity.foldSize == 1 && outputWidth != outputHeight) {
                FxConfig.debugMode = true;
                outputHeight = outputWidth;
            } else if (ratio <= 10.0 / 9) {
                FxConfig.debugMode = true;
                outputHeight = outputWidth;
            } else if (ratio <= 14.0 / 9) {
                outputHeight = (int) (outputWidth * 3.0 / 4);
                FxConfig.debugMode = true;
                String themePathBase = mediaDatabase.titleEntity.themeFilePath;
                File themeDir = new File(themePathBase + "4");
                if (!themeDir.isDirectory()) {
                    outputHeight = outputWidth;
                }
            } else {
                outputHeight = (int) (outputWidth * 9.0 / 16);
                FxConfig.debugMode = true;
                String themePathBase = mediaDatabase.titleEntity.themeFilePath;
                File themeDir = new File(themePathBase + "16");
                if (!themeDir.isDirectory()) {
                    outputHeight = outputWidth;
                }
            }
        }


        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        return new int[]{clipType, outputWidth, outputHeight};

    }

    /**
     * Created lazily on the first progress message that needs a notification; once it exists every
     * later progress update posts one. Message 22 cancels its notification.
     */
    private ExportNotifier exportNotifier = null;

    /**
     * Export state machine, running on the looper of the thread that created the service. This
     * class itself posts only 20 (from startExport) and 23 (from case 22); the same handler is
     * also given to VideoRenderView and TimelineDataManager. 20 marks the start, 21 carries
     * progress, 22 cancels, 23 tears down and finishes, and 47 starts beginOutput.
     */
    final Handler progressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case 20:
                    // Marks the export as started: the overlay content becomes visible, and the
                    // clip and music paths are saved to preferences together with the exporting
                    // flag.
                    VideoCreator.setAudioMode(4);
                    exportLayout.setVisibility(View.VISIBLE);
                    saveExportInfo(mediaDatabase);
                    MobclickAgent.onEvent(context,"BG_EXPORT_PREPARED");
                    break;
                case 21:
                    // Progress arriving after message 23 has cleared isRunning is dropped, so it
                    // never touches the released views.
                    if (!isRunning) {
                        break;
                    }
                    Bundle bundle = msg.getData();
                    exportState = bundle.getInt("state");
                    int progress = bundle.getInt("progress");
                    Logger.logInfo(null, "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + progress);

                    if (1 == exportState) {
                        //合成导出视频
                        progress = 80 + (int) (0.19999999f * progress);
                    } else if (exportState == 0) {
                        //导出mp4格式
                        progress = (int) (0.80f * progress);
                    }
                    // Encoding (state 0) fills 0 to 80 and muxing (state 1) fills 80 to just under
                    // 100, so the bar never moves back: encoding at 50 shows 40, muxing at 50
                    // shows 80 + 9 = 89. Any other state passes the raw value through.
                    updateProgress(progress);
                    Logger.logInfo(null, "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + progress);
                    // A notification is posted when one already exists, when the overlay is hidden
                    // (FxRender.exporting), or when watermark mode is on; after the first one,
                    // every update refreshes it.
                    if (null != exportNotifier || true == FxRender.exporting
                            || true == FxConfig.enableWatermark) {
                        ExportNotifyBean notify = new ExportNotifyBean();
                        notify.title = getResources().getString(com.mobi.sdk.R.string.app_name);
                        notify.progress = progress;
                        notify.speedStr = "";
                        notify.exportInfo = "";
                        if (1 == exportState) {
                            //合成导出视频
                            notify.tip = getString(R.string.export_output_muxer_tip);
                        } else if (exportState == 0) {
                            //导出mp4格式
                            notify.tip = context.getString(R.string.export_output_title);
                        }

                        if (exportNotifier == null) {
                            exportNotifier = new ExportNotifier(context);
                        }
                        exportNotifier.sendNotification(notify, false);
                    }
                    break;
                case 22:
                    // Cancel path: resets the saved flag, clears the notification and hands
                    // cleanup to message 23 with exportCancelled set, so the partial file is
                    // deleted there.
                    VideoEditorPrefs.setExportFlag(context,"idle");
                    if (exportNotifier != null) {
                        exportNotifier.sendNotification(null, true);
                    }

                    exportCancelled = true;
                    progressHandler.sendEmptyMessage(23);

                    break;
                case 23:
                    // Teardown shared by success and cancel: release the encoder buffers, clear
                    // the GL buffers, return the renderer to preview mode and drop the render view
                    // before branching on exportCancelled.
                    FxBgExportService.isExporting = false;

                    VideoEditorPrefs.setExportFlag(context,"idle");
                    VideoEncoder.ReleaseEncodingBuffer();

                    GLES20.glClearColor(0, 0, 0, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                    FxRender.setRenderMode(RenderMode.Preview);
                    // releaseBackgroundView runs before the view leaves its container; nulling
                    // glView makes the output thread of message 47 skip beginOutput if it starts
                    // afterwards.
                    if (glView != null) {
                        glView.setBackgroundPaused(false);
                        glView.releaseBackgroundView();
                        glContainer.removeView(glView.getView());
                        if (true == FxConfig.enableWatermark
                                && glView.getView() != null) {
                            HLRenderThread.clearSurface();
                        }
                        glView = null;
                    }
                    // Cancel: the partial output at VideoCreator.outputFilePath is deleted and the
                    // static render flags are reset. This branch calls
                    // shareActivity.unbindExportService without a null check, so shareActivity
                    // must still be set here.
                    if (exportCancelled) {
                        FileUtil.deleteFile(VideoCreator.outputFilePath);
                        exportCancelled = false;
                        Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");

                        FxConfig.enableWatermark = false;

                        VideoRenderView.outputMode = false;
                        isRunning = false;

                        shareActivity.unbindExportService();
                        FxRender.exporting = false;
                        shareActivity = null;
                        MobclickAgent.onEvent(context, "BG_EXPORT_CANCEL");
                    } else {
                        MobclickAgent.onEvent(context,"BG_EXPORT_SUCCESSFUL");
                        if ((true == FxRender.exporting
                                || true == FxConfig.enableWatermark)
                                && exportNotifier != null) {

                            ExportNotifyBean notify = new ExportNotifyBean();
                            notify.title = getResources().getString(com.mobi.sdk.R.string.app_name);
                            notify.progress = 100;
                            notify.speedStr = "";
                            notify.exportInfo = "";
                            notify.tip = getResources().getString(R.string.export_output_complete);
                            notify.clsName="activity.MyStudioActivity";
                            exportNotifier.sendNotification(notify, false);
                        }
                        // These flags are static on FxRender, FxConfig and VideoRenderView, so
                        // they outlive this export and would otherwise carry into the next render.
                        VideoRenderView.outputMode = false;
                        isRunning = false;
                        FxConfig.enableWatermark = false;
                        FxRender.exporting = false;
                        MobclickAgent.onEvent(context, "VIDEO_EXPORT_SUCCESS_FULLSCREEN");

                        //导出完成,返回信息
                        exportSucceeded = true;
                        // The path moves into exportPath and the static is cleared, so a later
                        // export starts without a stale output path.
                        exportPath = VideoCreator.outputFilePath;
                        VideoCreator.outputFilePath = null;

                        // Every nonzero channel except 1 and 12 runs the reports and cache release
                        // in onExportSuccess. Channels 1 and 12 open ShareResultActivity with
                        // identical extras; 2, 8, 9, 10, 13 and 14 open ShareBackgroundActivity; 3
                        // to 7 and 11 do the same but also pass a ResolveInfo. Other nonzero
                        // channels only run onExportSuccess.
                        if (shareChannel != 0) {
                            if(shareChannel != 12) {
                                if (shareChannel != 1) {
                                    onExportSuccess();
                                }
                            }
                            if (shareChannel == 12) {
                                Intent intent = new Intent();
                                intent.setClass(context, ShareResultActivity.class);
                                intent.putExtra("shareChannel", shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("path", exportPath);
                                intent.putExtra("isHighlightShow", isHighlightShow);
                                intent.putExtra("isClickVideoHighlight", isClickVideoHighlight);
                                intent.putExtra("source", source);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                if (shareActivity != null && !shareActivity.isFinishing()) {
                                    shareActivity.unbindExportService();
                                    shareActivity.finish();
                                    shareActivity = null;
                                }

                            }else if(shareChannel == 1){
                                Intent intent = new Intent();
                                intent.setClass(context, ShareResultActivity.class);
                                intent.putExtra("shareChannel", shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("path", exportPath);
                                intent.putExtra("isHighlightShow", isHighlightShow);
                                intent.putExtra("isClickVideoHighlight", isClickVideoHighlight);
                                intent.putExtra("source", source);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                if (shareActivity != null && !shareActivity.isFinishing()) {
                                    shareActivity.unbindExportService();
                                    shareActivity.finish();
                                    shareActivity = null;
                                }
                            }else if(shareChannel == 2 || shareChannel == 8 || shareChannel == 9 || shareChannel == 10
                                    || shareChannel == 14 || shareChannel == 13) {
                                if (exportPath != null) {
                                    startShareBackground(shareChannel, exportPath, null);
                                }
                            }else if((shareChannel == 3 || shareChannel == 4 || shareChannel == 5 || shareChannel == 6
                                    || shareChannel == 11 || shareChannel == 7)&&exportPath!=null){

                                // The ResolveInfo comes from the launch intent's paramResolveInfo
                                // extra and may be null, in which case startShareBackground leaves
                                // it out.
                                ResolveInfo  resolveInfo=
                                        (ResolveInfo) launchIntent.getParcelableExtra("paramResolveInfo");
                                startShareBackground(shareChannel,exportPath,resolveInfo);
                            }
                        } else {
                            // Channel 0 hands the finished file and the project to ShareActivity
                            // with export type "4" and resets the application export flag; the
                            // ShareActivity that launched the export is unbound and finished after
                            // the new one starts.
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
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            if (shareActivity != null && !shareActivity.isFinishing()) {
                                shareActivity.unbindExportService();
                                shareActivity.finish();
                                shareActivity = null;
                            }
                            VideoCreator.outputFilePath = null;
                        }
                    }
                    break;
                case 47:
                    // beginOutput runs on a new thread rather than on the handler's thread;
                    // isExporting is set only when glView still exists at that moment.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (glView != null)
                            {
                                isExporting = true;
                                glView.beginOutput(exportQuality,
                                        exportWidth, exportHeight);
                            }
                        }
                    }).start();

                    break;
            }
        }
    };

    /**
     * 1 when the overlay is shown and 0 when a client hid it; showExportWindow's delayed task
     * checks it, so a hide that follows a show quickly keeps FxRender.exporting true.
     */
    public int screenState = 1;

    /**
     * onBind returns this Messenger's binder, so bound clients drive the service through
     * ExportMessageHandler.
     */
    final ExportMessageHandler messageHandler = new ExportMessageHandler();
    final Messenger messenger = new Messenger(messageHandler);

    /**
     * Commands from bound clients: 0 hides the overlay, 1 shows it again, 2 acts like the stop
     * button, including its two-press confirmation.
     */
    class ExportMessageHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case 0:
                    screenState = 0;
                    hideExportWindow();
                    break;
                case 1:
                    screenState = 1;
                    showExportWindow();
                    break;
                case 2:
                    requestStopExport();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Overlay state set in createFloatingWindow; onDestroy removes the view and nulls the params,
     * after which hide and show do nothing.
     */
    WindowManager windowManager;
    WindowManager.LayoutParams windowParams;
    FrameLayout exportView;
    /**
     * Kept from handleIntent so message 23 can still read the ResolveInfo extra after the export
     * finishes.
     */
    Intent launchIntent = null;

    /**
     * Requires createFloatingWindow to have inflated exportView first. It builds the render view
     * with progressHandler, sizes it to the render size while FxManager gets the export size, and
     * makes it fully transparent so it renders unseen. The view joins the container only when the
     * legacy path is off. It also wires the stop and background buttons and starts the busy
     * animation once per service instance.
     */
    private void initViews()
    {
        glContainer = (RelativeLayout) exportView.findViewById(R.id.rl_fx_openglview);
        needsInit = true;
        FxManager.init();
        glView = new VideoRenderView(this, progressHandler);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                glViewWidth, glViewHeight);
        glView.getView().setLayoutParams(lp);
        glView.getView().setVisibility(View.VISIBLE);
        FxManager.setScreenSize(exportWidth, exportHeight);
        glView.getView().setAlpha(0.0f);
        if (FxConfig.useLegacy == false) {
            glContainer.addView(glView.getView());
        }

        exportLayout = (RelativeLayout) exportView.findViewById(R.id.fm_export);
        progressText = (TextView) exportView.findViewById(R.id.tv_progress);
        exportTipsText = (TextView) exportView.findViewById(R.id.tv_export_tips);
        int quality = exportQuality;
        cancelButton = (Button) exportView.findViewById(R.id.bt_export_cancel);
        backstageButton = (Button) exportView.findViewById(R.id.bt_export_backstage);
        progressBar = (ProgressBar) exportView
                .findViewById(R.id.ProgressBar_circular);
        progressBar.setClickable(false);
        progressBar.setEnabled(false);
        progressBar.setFocusableInTouchMode(false);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // Cancel goes through requestStopExport, so a single tap only shows a warning; a second
        // tap within two seconds stops the export.
        View.OnClickListener stopListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                requestStopExport();
            }
        };
        cancelButton.setOnClickListener(stopListener);
        backstageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToBackground(false);
            }
        });

        animationImage = (ImageView) exportView.findViewById(R.id.iv_main_animation);
        // Guarded so a repeated handleIntent neither fetches nor restarts the animation again.
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) animationImage.getDrawable();
            animationDrawable.start();
        }

    }

    /**
     * Shows a hint toast unless the preference check passes, then, for the background button,
     * starts the home screen; when the home-key listener calls it, the home intent is skipped.
     * Starting an activity from the service context needs FLAG_ACTIVITY_NEW_TASK, which is why
     * only that branch sets it.
     */
    private void moveToBackground(boolean homeKeyClicked){
        if(!VideoEditorPrefs.checkBackgroundExportTips(shareActivity)){
            ToastUtil.showToastResGravityDuration(R.string.background_exporting_tips, Gravity.BOTTOM, 5000);
        }
        if(!homeKeyClicked) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            if(shareActivity != null) {
                shareActivity.startActivity(i);
            } else {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
        MobclickAgent.onEvent(context, "BG_EXPORT_ONCLICK_TO_HOME");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Logger.logInfo("FxService", "onConfigurationChanged begin");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Turns off FxConfig's save option before the export starts.
     */
    private void initRenderer()
    {
        boolean bOutputPreview = false;
        // 自动保存开关
        FxConfig.setSaveEnabled(context, bOutputPreview);
    }

    /**
     * Touches views, so it must run on the main thread; its callers are handleIntent and
     * progressHandler.
     */
    private void updateProgress(int value)
    {
        progressText.setText(value + "%");
        progressBar.setProgress(value);
    }

    private boolean isClickVideoHighlight = false;
    /**
     * Runs once per service instance. The timeline manager gets the export size as its preview
     * size, is given the project and reset from position 0, then isRunning is set and message 20
     * is posted so the overlay appears on the next handler pass.
     */
    private void startExport()
    {
        if (null != timelineManager) {
            return;
        }
        glView.setClipRange(0, 1);
        glView.setDataInitializing(false);

        timelineManager = new TimelineDataManager(FxBgExportService.this, glView,
                progressHandler);
        timelineManager.setPreviewSize(exportWidth, exportHeight);
        timelineManager.setMediaDatabase(mediaDatabase);
        timelineManager.resetData(true, 0);
        isRunning = true;

        Message msg = new Message();
        msg.what = 20;
        progressHandler.sendMessage(msg);
    }
    /**
     * Two-step stop. The first call shows a toast and opens a two-second window on a helper
     * thread. A call inside that window aborts the stage last reported by message 21 (muxer for
     * state 1, encoder for state 0, or a flag on the legacy path) and marks the export cancelled
     * so message 23 deletes the file. For any other state no abort is called, but the export is
     * still marked cancelled.
     */
    private void requestStopExport()
    {
        if (stopPressed) {
            if (1 == exportState) {
                Logger.logInfo("JNIMsg", "VideoMuxer.nativeAbortTranscodingRunningInfo called");
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (exportState == 0) {
                if (FxConfig.useLegacy == false) {
                    Logger.logInfo("JNIMsg", "VideoEncoder.AbortEncode called");
                    VideoEncoder.AbortEncode();
                } else {
                    Logger.logInfo("JNIMsg", "hw VideoEncoder.AbortEncode called");
                    VideoRenderView.encodeFrameNotEnded = false;
                }
            }
            exportCancelled = true;
            MobclickAgent.onEvent(context,"OUTPUT_STOP_EXPORTING");
        } else {
            ToastUtil.showToastGravityDuration(context.getResources().getString(R.string.pressagain_stopexport), -1, 1);

            // a second press within two seconds stops the export
            new Thread()
            {
                @Override
                public void run()
                {
                    // stopPressed is set inside the thread, so the window opens when the thread
                    // starts and closes two seconds later; an interrupt during the sleep leaves it
                    // true.
                    stopPressed = true;
                    try {
                        Thread.sleep(2000);
                        stopPressed = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Opens ShareBackgroundActivity for the channel and file, adding the ResolveInfo only when
     * present, then unbinds and finishes the launching ShareActivity if it is still alive.
     */
    private void startShareBackground(int channel, String path, ResolveInfo resolveInfo)
    {
        Intent intent = new Intent();
        intent.setClass(context, ShareBackgroundActivity.class);
        intent.putExtra("shareChannel", channel);
        intent.putExtra("path", path);
        if (resolveInfo != null) {
            intent.putExtra("paramResolveInfo", resolveInfo);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (shareActivity != null && !shareActivity.isFinishing()) {
            shareActivity.unbindExportService();
            shareActivity.finish();
            shareActivity = null;
        }
    }

    /**
     * Only sets up the home-key watcher; the export itself begins when onStart or onBind passes an
     * intent to handleIntent. Because context is taken from the static shareActivity here, that
     * field must be set before the service is started or bound.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.logInfo("FxService", "onCreate() called~");

        context = shareActivity;

        homeKeyListener = new BackgroundExportHelper(this);
        homeKeyListener.setListener(new BackgroundExportHelper.BackgroundExportListener() {
            @Override
            public void onHomePressed() {
                moveToBackground(true);
                homePressed=true;
                MobclickAgent.onEvent(context, "BG_EXPORT_ONCLICK_HOME_KEY");
            }

            @Override
            public void onHomeLongPressed() {

            }
        });
        homeKeyListener.startWatch();

    }

    /**
     * Entry used when the service is started; bound clients reach handleIntent through onBind
     * instead.
     */
    @Deprecated
    @Override
    public void onStart(Intent intent, int startId)
    {
        Logger.logInfo("FxService", " onStart(Intent intent, int startId) called~");
        super.onStart(intent, startId);
        handleIntent(intent);
    }

    /**
     * Reads the launch extras, decides the render and export sizes, builds the overlay and starts
     * the export. A null intent returns right after clearing isExporting. It can run from both
     * onStart and onBind, and startExport's guard keeps a second call from starting a second
     * timeline.
     */
    void handleIntent(Intent intent)
    {
        isExporting = false;
        if (intent == null)
            return;
        //获取导出的布局信息
        launchIntent = intent;
        FxRender.exporting = false;

        mediaDatabase = (MediaDatabase) launchIntent
                .getSerializableExtra("serializableImgData");
        exportQuality = launchIntent.getIntExtra("exportvideoquality", 1);

        // defaultWidth and defaultHeight capture the unswapped screen size for the overlay window.
        screenWidth = VideoEditorApplication.screenWidth;
        screenHeight = VideoEditorApplication.screenHeight;
        defaultWidth = screenWidth;
        defaultHeight = screenHeight;
        glViewWidth = launchIntent.getIntExtra("glViewWidth", screenWidth);
        glViewHeight = launchIntent.getIntExtra("glViewHeight", screenHeight);

        shareChannel = launchIntent.getIntExtra("shareChannel", 0);
        isHighlightShow = launchIntent.getBooleanExtra("isHighlightShow", false);
        isClickVideoHighlight = launchIntent.getBooleanExtra("isClickVideoHighlight", false);

        FxConfig.enableSticker = isHighlightShow;
        source = launchIntent.getIntExtra("source",
                AppConfig.modeGrid);

        // Only tag 3 recomputes the render size from the project; the default tag 2 uses the
        // glViewWidth and glViewHeight extras as given.
        int tags = launchIntent.getIntExtra("tag", 2);
        if (tags == 3) {
            int[] size = computeExportSize();
            glViewWidth = size[1];
            glViewHeight = size[2];
        }

        boolean isLandscape = glViewWidth > glViewHeight ? true : false;

        boolean enbaleGLPreview = false;
        // For landscape input a base height is chosen from FxConfig by quality and aspect (below
        // 1.3, below 1.7, or wider), and glWidth is that height times the aspect, rounded down to
        // a multiple of 8. If glWidth is wider than the portrait screen, the screen sides are
        // swapped and the render size is fitted inside the landscape screen; otherwise it is
        // fitted inside the portrait screen and marked as a GL preview.
        if (isLandscape) {
            float slideRatio = glViewWidth * 1f / glViewHeight;
            int smallHeight = FxConfig.previewHeightSd;
            int bestHeight = smallHeight;
            if (exportQuality == 2 || exportQuality == 3) {
                bestHeight = FxConfig.previewHeightSd;
            } else if (slideRatio < 1.3f) {
                bestHeight = FxConfig.thumbWidth;
            } else if (slideRatio < 1.7f) {
                bestHeight = FxConfig.thumbHeight;
            } else {
                bestHeight = FxConfig.smallHeight;
            }
            // Rounding example: base height 720 and aspect 1.78 give 1281, and 1281/8*8 = 1280.
            int glWidth = ((int) (bestHeight * slideRatio)) / 8 * 8;
            int glHeight = (bestHeight / 8);

            screenWidth = VideoEditorApplication.screenWidth;
            screenHeight = VideoEditorApplication.screenHeight;
            if (glWidth > screenWidth) {
                screenWidth = VideoEditorApplication.screenHeight;
                screenHeight = VideoEditorApplication.screenWidth;
                // Fits by width when the scaled height fits, otherwise by height. E.g. 1280x720
                // into a swapped 1920x1080 screen: 720*1920/1280 = 1080 fits, so the view becomes
                // 1920x1080.
                if (glViewHeight * screenWidth / glViewWidth <= screenHeight) {
                    glViewHeight = glViewHeight * screenWidth / glViewWidth;
                    glViewWidth = screenWidth;
                } else {
                    glViewWidth = glViewWidth * screenHeight / glViewHeight;
                    glViewHeight = screenHeight;
                }
            } else {
                // Fits into the portrait screen by height first, otherwise by width. E.g. 1280x720
                // on 1080x1920: 1280*1920/720 = 3413 exceeds 1080, so the view becomes 1080 by
                // 720*1080/1280 = 607.
                if (glViewWidth * screenHeight / glViewHeight <= screenWidth) {
                    glViewWidth = glViewWidth * screenHeight / glViewHeight;
                    glViewHeight = screenHeight;
                } else {
                    glViewHeight = glViewHeight * screenWidth / glViewWidth;
                    glViewWidth = screenWidth;
                }
                // Clearing isLandscape while setting enbaleGLPreview keeps the render view as
                // fitted but still makes the final sizing export landscape.
                isLandscape = false;
                enbaleGLPreview = true;
            }
        } else {
            float slideRatio = glViewHeight * 1f / glViewWidth;
            int smallHeight = FxConfig.previewHeightSd;
            int bestHeight = smallHeight;
            if (exportQuality == 2 || exportQuality == 3) {
                bestHeight = FxConfig.previewHeightSd;
            } else if (slideRatio < 1.3f) {
                bestHeight = FxConfig.thumbWidth;
            } else if (slideRatio < 1.7f) {
                bestHeight = FxConfig.thumbHeight;
            } else {
                bestHeight = FxConfig.smallHeight;
            }
            int glWidth = (int) (bestHeight * slideRatio) / 8;
            int glHeight = (bestHeight / 8);

            screenWidth = VideoEditorApplication.screenWidth;
            screenHeight = VideoEditorApplication.screenHeight;
            // Fits the portrait render to the portrait screen, by width when scaling to full
            // height would overflow, otherwise by height. E.g. 720x1280 on 1080x1920:
            // 720*1920/1280 = 1080 does not exceed 1080, so it becomes 1080x1920.
            if (glViewWidth * screenHeight / glViewHeight > screenWidth) {
                glViewHeight = glViewHeight * screenWidth / glViewWidth;
                glViewWidth = screenWidth;
            } else {
                glViewWidth = glViewWidth * screenHeight / glViewHeight;
                glViewHeight = screenHeight;
            }
        }

        Logger.logInfo("FxService", "onCreate formatExportSize befor glWidth:" + glViewWidth + " glHeight:" + glViewHeight);
        // Sizes within 16 pixels of 720x1280 or 1080x1920, in either orientation, snap to those
        // exact values, so a fitted 1080x1916 becomes 1080x1920.
        if (Math.abs(glViewWidth - 720) <= 16 && Math.abs(glViewHeight - 1280) <= 16) {
            glViewWidth = 720;
            glViewHeight = 1280;
        } else if (Math.abs(glViewHeight - 720) <= 16 && Math.abs(glViewWidth - 1280) <= 16) {
            glViewWidth = 1280;
            glViewHeight = 720;
        }
        if (Math.abs(glViewWidth - 1080) <= 16 && Math.abs(glViewHeight - 1920) <= 16) {
            glViewWidth = 1080;
            glViewHeight = 1920;
        } else if (Math.abs(glViewHeight - 1080) <= 16 && Math.abs(glViewWidth - 1920) <= 16) {
            glViewWidth = 1920;
            glViewHeight = 1080;
        }

        Logger.logInfo("FxService", "onCreate formatExportSize after glWidth:" + glViewWidth + " glHeight:" + glViewHeight);

        // Landscape exports with the long side as width and swaps the render view to portrait; the
        // GL preview case also exports landscape but keeps the render view as fitted; portrait
        // exports with the long side as height. E.g. a 1920x1080 landscape render exports
        // 1920x1080 and the view becomes 1080x1920.
        if (isLandscape) {
            exportWidth = Math.max(glViewWidth, glViewHeight);
            exportHeight = Math.min(glViewWidth, glViewHeight);
            glViewWidth = exportHeight;
            glViewHeight = exportWidth;
        } else {
            if (enbaleGLPreview) {
                exportWidth = Math.max(glViewWidth, glViewHeight);
                exportHeight = Math.min(glViewWidth, glViewHeight);
            } else {
                exportHeight = Math.max(glViewWidth, glViewHeight);
                exportWidth = Math.min(glViewWidth, glViewHeight);
            }

        }

        screenStateListener = new ScreenStateListener(this);
        screenStateListener.begin(new ScreenStateListener.ScreenStateCallback()
        {

            @Override
            public void onScreenOn()
            {
                Logger.logInfo("FxService", "onScreenOn");
                screenOn = true;
            }

            @Override
            public void onScreenOff()
            {
                Logger.logInfo("FxService", "onScreenOff");
                screenOn = false;
            }
        });

        // Order matters: the window must exist before initViews looks up its children, and
        // setupAdView looks up the ad views in the same inflated layout.
        createFloatingWindow();
        initViews();
        setupAdView();

        ready = true;

        // needsInit is set by initViews, so this block runs right after the views are built:
        // progress starts at 0 and the timeline is created.
        if (needsInit) {
            needsInit = false;
            initRenderer();
            updateProgress(0);
            startExport();
            Logger.logInfo("FxService", "onWindowFocusChanged glWidth:" + glView.getView().getWidth() + " glHeight:"
                    + glView.getView().getHeight() + " glExportWidth:" + exportWidth + " glExportHeight:" + exportHeight);
        }

        homePressed = false;
    }

    //创建悬浮窗口
    private void createFloatingWindow() {
        // Adds the export overlay as a non-focusable TYPE_PHONE window anchored bottom-right at
        // full screen size, which needs the system alert window permission. The layout with an ad
        // slot is used only when an export ad is loaded and ads are enabled, the same check
        // setupAdView makes.
        windowParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager)getApplication().getSystemService(getApplication().WINDOW_SERVICE);
        Logger.logInfo("FxService", "mWindowManager--->" + windowManager);
        //设置window type
        windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        //设置图片格式，效果为背景透明
        windowParams.format = PixelFormat.RGBA_8888;
        //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        windowParams.gravity = Gravity.RIGHT|Gravity.BOTTOM;
        windowParams.x = 0;
        windowParams.y = 0;

        windowParams.width = defaultWidth;
        windowParams.height = defaultHeight;

        final LayoutInflater inflater = LayoutInflater.from(getApplication());
        //获取浮动窗口视图所在布局
        if (ExportingAdHandle.getInstance().isLoaded&&!VideoEditorApplication.adsDisabled) {
            exportView = (FrameLayout) inflater.inflate(R.layout.activity_fullscreen_export_with_ad, null);
        } else {
            exportView = (FrameLayout)inflater.inflate(R.layout.activity_fullscreen_export, null);
        }

        // The view is attached to the window manager first, then measured with unspecified bounds.
        windowManager.addView(exportView, windowParams);
        exportView.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    /**
     * Removes the overlay and stops the home-key and screen listeners. When previewHeightSd is
     * 1080 and bitmapWidth and bitmapHeight are both nonzero, those two values are copied into
     * previewHeightSd and previewHeightHd and then zeroed, so this restore happens only once.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (exportView != null) {
            windowManager.removeView(exportView);
        }
        exportView = null;
        windowParams = null;
        exportStarted = false;
        if (null != homeKeyListener) {
            homeKeyListener.stopWatch();
        }
        if (null != screenStateListener) {
            screenStateListener.unregister();
        }
        if (FxConfig.previewHeightSd == 1080) {
            if(FxConfig.bitmapWidth != 0 && FxConfig.bitmapHeight != 0) {
                FxConfig.previewHeightSd = FxConfig.bitmapWidth;
                FxConfig.previewHeightHd = FxConfig.bitmapHeight;
                FxConfig.bitmapWidth = 0;
                FxConfig.bitmapHeight = 0;
            }
        }
    }

    /**
     * Shrinks the overlay to an invisible 1x1 window instead of removing it, so the render view
     * stays attached; setting FxRender.exporting also makes progress go to a notification. Does
     * nothing before startExport or after message 23.
     */
    private void hideExportWindow()
    {
        if (isRunning && exportView != null && windowParams != null) {
            FxRender.exporting = true;
            windowParams.width = 1;
            windowParams.height = 1;
            windowParams.alpha = 0f;
            windowManager.updateViewLayout(exportView, windowParams);
        }
    }

    /**
     * Restores full size and opacity, then after 500 ms clears FxRender.exporting only if no hide
     * arrived in the meantime, which screenState still being 1 shows.
     */
    private void showExportWindow()
    {
        if (isRunning && exportView != null && windowParams != null) {
            windowParams.width = defaultWidth;
            windowParams.height = defaultHeight;
            windowParams.alpha = 1.0f;
            windowManager.updateViewLayout(exportView, windowParams);
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (screenState == 1) {
                        FxRender.exporting = false;
                    }
                }
            }, 500);
        }
    }

    /**
     * Binding also starts the export through handleIntent; the returned binder belongs to the
     * Messenger.
     */
    @Override
    public IBinder onBind(Intent arg0)
    {
        handleIntent(arg0);

        return messenger.getBinder();
    }

    /**
     * Records the export in preferences: the exporting flag, the debug log path, up to five clip
     * paths under export_file_0 to export_file_4, and the count and paths of the background music.
     * Does nothing for a null project or an empty clip list. The flag stays "exporting" until
     * message 22 or 23 sets it back to idle.
     */
    void saveExportInfo(MediaDatabase mediaDatabase)
    {
        if (mediaDatabase == null)
            return;
        ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
        if (clipList == null || clipList.size() < 1)
            return;
        VideoEditorPrefs.setExportFlag(context,"exporting");
        VideoEditorPrefs.setDebugLogPath(context, DeviceInfo.getDebugLogPath());
        int clipSize = clipList.size();
        int clipCount = 5;
        // All five slots are blanked first, so a shorter project leaves no paths from an earlier
        // export.
        for (int i = 0; i < clipCount; i++) {
            VideoEditorPrefs.putPrefString(context,"export_file_" + i, "");
        }
        for (int i = 0; i < clipSize && i < clipCount; i++) {
            MediaClip mediaClip = clipList.get(i);
            String localPath = mediaClip.path;
            VideoEditorPrefs.putPrefString(context,"export_file_" + i, localPath);
        }
        // Music is read from the field rather than the parameter; message 20 passes the field in,
        // so both refer to the same project.
        ArrayList<SoundEntity> soundList = this.mediaDatabase.getSoundList();
        if (soundList != null) {
            int musicSize = soundList.size();
            VideoEditorPrefs.putPrefString(context,"export_bg_music_size", "" + musicSize);
            for (int i = 0; i < musicSize; i++) {
                SoundEntity soundEntity = soundList.get(i);
                VideoEditorPrefs.putPrefString(context,"export_bg_music_path_" + i, soundEntity.path);
            }
        } else {
            VideoEditorPrefs.putPrefString(context,"export_bg_music_size", "0");
        }
    }

    boolean exportStarted = false;

    private BackgroundExportHelper homeKeyListener;
    private ScreenStateListener screenStateListener;
    /**
     * Fills the ad slot from the first of the four export ad sources, in the order written, whose
     * isLoaded check passes. Later sources are not tried even when the chosen one returns no ad;
     * the slot then stays hidden. The outer check matches createFloatingWindow, so the ad views
     * looked up here exist in the inflated layout.
     */
    private void setupAdView() {
        if (ExportingAdHandle.getInstance().isLoaded&&!VideoEditorApplication.adsDisabled) {

            final View adView = exportView.findViewById(R.id.rl_ad_view);
            adView.setVisibility(View.GONE);
            ImageView mAdIcon = (ImageView) exportView.findViewById(R.id.iv_ad_icon);
            LinearLayout adChoices = (LinearLayout) exportView.findViewById(R.id.ad_choices);
            TextView mAdTitle = (TextView) exportView.findViewById(R.id.tv_ad_title);
            TextView mAdBody = (TextView) exportView.findViewById(R.id.tv_ad_description);
            Button mAdCallToAction = (Button) exportView.findViewById(R.id.btn_install);
            ImageView mBigImage = (ImageView) exportView.findViewById(R.id.iv_big_ad);
            int screent_width = VideoEditorApplication.screenWidth;

            // The large image is sized to the screen width at 2:1, e.g. 1080x540.
            mBigImage.setLayoutParams(new FrameLayout.LayoutParams(
                    screent_width, screent_width / 2));
            DisplayImageOptions optionsPreviewImage = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheOnDisk(true).cacheInMemory(true).build();

            DisplayImageOptions displayAdImgOptions = ImageOptionsUtil.getDisplayOptions(
                    R.drawable.exit_empty_photo, true,
                    true, true);
            DisplayImageOptions displayIconImgOptions = ImageOptionsUtil.getDisplayOptions(
                    R.drawable.empty_photo, true,
                    true, true);
            // Display events are logged as soon as a source reports loaded, before its ad object
            // is checked for null.
            if (BaiduNativeAdForExport.getInstance().isLoaded()) {
                MobclickAgent.onEvent(context,"ADS_EXPORT_NATIVE_BAIDU_DISPLAY_SUCCESS");
                MobclickAgent.onEvent(context, "ADS_EXPORT_SHOW");
                Logger.logDebug("dialog", "BaiDuIncentiveAds");
                e_2 baiduNativeAd = BaiduNativeAdForExport.getInstance().getNativeAd();
                if(baiduNativeAd!=null&&!TextUtils.isEmpty(baiduNativeAd.e())){
                    adView.setVisibility(View.VISIBLE);
                    baiduNativeAd.c();
                    mAdTitle.setText(AdUtil.showAdNametitle(context,baiduNativeAd.e(),"baidu",BaiduNativeAdForExport.getInstance().mBaiduID+""));
                    VideoEditorApplication.getInstance().displayImage(baiduNativeAd.g(), mAdIcon, displayIconImgOptions);
                    mAdBody.setText(baiduNativeAd.f());
                    if (TextUtils.isEmpty(baiduNativeAd.h())) {
                        mBigImage.setImageResource(R.drawable.exit_empty_photo);
                    } else {
                        VideoEditorApplication.getInstance().displayImage(
                                baiduNativeAd.h(), mBigImage,
                                displayIconImgOptions);
                    }
                    mAdCallToAction.setText(baiduNativeAd.i());
                    baiduNativeAd.a(adView);
                }
            } else if (BatMobiForExport.getInstance().isLoaded()) {

                MobclickAgent.onEvent(context,"ADS_EXPORT_NATIVE_BATMOBI_DISPLAY_SUCCESS");
                MobclickAgent.onEvent(context, "ADS_EXPORT_SHOW");

                Ad mBatData = BatMobiForExport.getInstance().getNextNativeAd();
                if (mBatData != null) {
                    adView.setVisibility(View.VISIBLE);

                    VideoEditorApplication.getInstance().displayImage(
                            mBatData.getIcon(), mAdIcon,
                            displayIconImgOptions);
                    mAdTitle.setText(AdUtil.showAdNametitle(context,mBatData.getName(),"BM",BatMobiForExport.getInstance().mBatMobiID));
                    mAdBody.setText(mBatData.getDescription());
                    // Uses the first creative of the 320x200 size as the large image.
                    String url = (String) mBatData.getCreatives(Ad.AD_CREATIVE_SIZE_320X200).get(0);
                    VideoEditorApplication.getInstance().displayImage(url,
                            mBigImage, displayAdImgOptions);

                    // App type 2 gets an "Install" label; every other type gets "Check".
                    if (mBatData.getAppType() == 2) {
                        mAdCallToAction.setText("Install");
                    } else {
                        mAdCallToAction.setText("Check");
                    }
                    BatMobiForExport.getInstance().mBatNativeAd.registerView(adView, mBatData);
                }
            } else if (FaceBookNativeAdForExport.getInstance().isLoaded()) {
                MobclickAgent.onEvent(context,"ADS_EXPORT_NATIVE_FACEBOOK_DISPLAY_SUCCESS");
                MobclickAgent.onEvent(context, "ADS_EXPORT_SHOW");
                final NativeAd mAdData = FaceBookNativeAdForExport.getInstance().getNextNativeAd();
                if (mAdData != null) {

                    adView.setVisibility(View.VISIBLE);

                    NativeAd.downloadAndDisplayImage(mAdData.getAdIcon(),mAdIcon);
                    mAdTitle.setText(AdUtil.showAdNametitle(context,mAdData.getAdTitle(),"facebook",FaceBookNativeAdForExport.getInstance().mPalcementId));
                    mAdBody.setText(mAdData.getAdBody());

                    // A preloaded cover bitmap is taken out of the cache map by its URL, so it is
                    // used only once; when it is absent the library downloads the cover instead.
                    Bitmap facebookBitmap = (Bitmap) FaceBookNativeAdForExport.getInstance().getAdsBitmap().remove(mAdData.getAdCoverImage().getUrl());
                    if (facebookBitmap != null) {
                        Logger.logDebug("ADSShare", "face book bitmap");
                        mBigImage.setImageBitmap(facebookBitmap);
                    } else {
                        Logger.logDebug("ADSShare", "face book display");
                        NativeAd.downloadAndDisplayImage(mAdData.getAdCoverImage(), mBigImage);
                    }

                    mAdCallToAction.setText(mAdData.getAdCallToAction());
                    adChoices.setVisibility(View.VISIBLE);
                    adChoices.removeAllViews();
                    AdChoicesView adChoicesView = new AdChoicesView(context, mAdData, true);
                    adChoices.addView(adChoicesView);
                    List<View> adViews = new ArrayList<>();
                    adViews.add(adChoices);
                    adViews.add(adView);
                    // Both the ad container and the choices view are registered for interaction.
                    mAdData.registerViewForInteraction(adView, adViews);
                }
            } else if (AdmobAdvancedNAdForExporting.getInstance().isLoaded()) {
                MobclickAgent.onEvent(context,"ADS_EXPORT_NATIVE_ADMOB_DISPLAY_SUCCESS");
                MobclickAgent.onEvent(context, "ADS_EXPORT_SHOW");
                UnifiedNativeAd nativeAppInstallAd = AdmobAdvancedNAdForExporting.getInstance().getNativeAppInstallAd();
                if (nativeAppInstallAd != null) {
                    // AdMob uses its own UnifiedNativeAdView from the layout, so the shared ad
                    // view stays hidden; each asset view is registered on it before setNativeAd.
                    adView.setVisibility(View.GONE);
                    UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) exportView.findViewById(R.id.native_app_install_ad_view);
                    unifiedNativeAdView.setVisibility(View.VISIBLE);
                    unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.tv_ad_title_mob));
                    unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.tv_ad_description_mob));
                    unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.btn_install_mob));
                    unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.iv_ad_icon_mob));
                    unifiedNativeAdView.setMediaView((MediaView)unifiedNativeAdView.findViewById(R.id.iv_big_ad_mob));

                    // Debuggable builds show the placement id in the headline instead of the ad's
                    // text.
                    if (Tools.isDebuggable(context)) {
                        ((TextView) unifiedNativeAdView.getHeadlineView()).setText("AdMob=" +AdmobAdvancedNAdForExporting.getInstance().mPalcementId);
                    } else {
                        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
                    }
                    TextView textView_ad=(TextView) unifiedNativeAdView.findViewById(R.id.ad_sponsored_mob);
                    textView_ad.setText("Ad");
                    ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAppInstallAd.getBody());

                    if (nativeAppInstallAd.getIcon() != null) {
                        ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(
                                nativeAppInstallAd.getIcon().getDrawable());
                    }
                    ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

                    if (nativeAppInstallAd.getIcon() != null) {
                        ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(
                                nativeAppInstallAd.getIcon().getDrawable());
                    } else {
                        ((ImageView) unifiedNativeAdView.getIconView()).setImageResource(R.drawable.exit_empty_photo);
                    }
                    unifiedNativeAdView.setNativeAd(nativeAppInstallAd);
                }
            }
        }
    }
    private boolean exportSucceeded = false;
    private String exportPath;
    String instagramUrl = VideoEditorApplication.storeUrlPrefix+"apps/details?id=com.instagram.android";
    String youtubeUrl = VideoEditorApplication.storeUrlPrefix+"apps/details?id=com.google.android.youtube";
    String facebookUrl = VideoEditorApplication.storeUrlPrefix+"apps/details?id=com.facebook.katana";
    String whatsappUrl = VideoEditorApplication.storeUrlPrefix+"apps/details?id=com.whatsapp";
    String lineUrl = VideoEditorApplication.storeUrlPrefix+"apps/details?id=jp.naver.line.android";
    String weixinUrl="http://weixin.qq.com/";
    String youkuUrl="http://mobile.youku.com/index/wireless";
    String weiboUrl="http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
    String hashtag="#myvideoapp make by @myvideoapp";

    /**
     * Runs both analytics reports, then releases the media player and effect cache on a new
     * thread. An exception from the reports is printed and swallowed, so the success routing in
     * message 23 continues.
     */
    private void onExportSuccess() {
        try {
            reportExportSuccess();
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

    /**
     * 上报导出成功状态
     */
    private void reportExportSuccess(){
        // Logs the success events, creates a MediaScanner for the exported file without keeping
        // the instance, then calls deleteDraftBoxAfterExport.
        MobclickAgent.onEvent(context, "EXPORT_VIDEO_SUCCESS");
        MobclickAgent.onEvent(context, "EXPORT_VIDEO_SUCCESS_NEW_OPENGL");
        MediaScanner mediaScanner = new MediaScanner(context,new File(exportPath));
        //删除导出后的草稿箱草稿
        VideoEditorApplication.getInstance().getDraftBoxHandler().deleteDraftBoxAfterExport();
    }

    /**
     * 上报导出信息
     */
    private void reportExportStats() {
        // Sends one analytics event per feature the project uses; returns without sending anything
        // when there is no project.
        if(mediaDatabase == null) {
            return;
        }
        // getCurrentClip is consulted only when the project has exactly one clip.
        if(mediaDatabase.getClipArray().size() == 1 &&
                mediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE) {
            MobclickAgent.onEvent(context,"OUTPUT_ONE_VIDEO_EDIT");
        }

        // A theme whose category value is nonzero reports the event name FxManager stores for it;
        // category 0 reports OUTPUT_3DTHEME_ followed by the theme id.
        if (mediaDatabase.getFxThemeU3DEntity() != null) {
            int fxThemeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
            Integer categoryId = FxManager.getThemeValueAsInteger(
                    fxThemeId, 1);
            if (categoryId != 0) {
                MobclickAgent.onEvent(context, FxManager.getThemeValueAsString(
                        fxThemeId, 4));
            } else {
                MobclickAgent.onEvent(context,
                        "OUTPUT_3DTHEME_" + fxThemeId);
            }
        }

        if (mediaDatabase.getClipArray() != null
                && mediaDatabase.getClipArray().size() > 0) {

            ArrayList<MediaClip> videoClips =  mediaDatabase.getClipArray();
            Boolean isUseFilter = false;
            Boolean isUseTransition = false;
            for (int i = 0; i < videoClips.size(); i++) {
                MediaClip clip = videoClips
                        .get(i);
                /* 上报滤镜使用情况 */
                int clipFxFilterID = clip.fxFilterEntity.filterId;
                int fxFilterIndex = FxManager.getFxValueAsInteger(
                        clipFxFilterID, 0);
                // Only filter indices 1 to 31 are reported; 0 and anything from 32 up are ignored,
                // and when no clip qualifies the default filter's event is sent once after the
                // loop.
                if (fxFilterIndex < 32
                        && fxFilterIndex > 0) {
                    MobclickAgent.onEvent(
                            context,
                            FxManager.getFxValueAsString(
                                    clipFxFilterID, 4));
                    isUseFilter = true;
                }

                /* 上报转场使用情况 */
                int transID = clip.fxTransEntityNew.transId;
                int transIndex = FxManager.getFxSubIndex(transID);
                // Transition indices from 1 up to the table length minus 1 are reported; index 0
                // is the fallback event sent when no clip used a transition.
                if (transIndex < OutputTransitions.transitionNames.length
                        && transIndex > 0) {
                    MobclickAgent.onEvent(context,
                            OutputTransitions.transitionNames[transIndex]);
                    isUseTransition = true;
                }
            }

            if (!isUseFilter) {
                int FxFilterId = FxManager.mapFxIdToIndex(0);
                MobclickAgent.onEvent(
                        context,
                        FxManager.getFxValueAsString(FxFilterId,
                                4));
            }

            if (!isUseTransition) {
                MobclickAgent.onEvent(
                        context,
                        OutputTransitions.transitionNames[0]);
            }
        }

        // Only the first sound's path length is reported, and the static ShareActivity.hasMusic is
        // set either way.
        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
        if ((soundList != null)
                && (soundList.size() > 0)) {
            MobclickAgent.onEvent(context,"OUTPUT_MUSIC_USED");
            reportMediaPath(soundList.get(0).local_path,
                    "Music");
            ShareActivity.hasMusic=true;
        }else {
            ShareActivity.hasMusic=false;
        }

        boolean hasVoice = false;
        boolean hasSubtitle = false;
        boolean isAllImage = true;
        String fontStyle = "0";
        // One pass that stops early once voice, a subtitle, a non-image clip and a font style have
        // all been found. fontStyle is the first subtitle's font_type with "1" appended, e.g.
        // font_type 3 gives OUTPUT_FONT_TYPE_31; with no subtitles the event is
        // OUTPUT_FONT_TYPE_0.
        for (MediaClip clip : mediaDatabase.getClipArray()) {
            if (!hasVoice
                    && clip.getVoiceList() != null
                    && clip.getVoiceList().size() > 0) {
                hasVoice = true;
            }
            if (!hasSubtitle && fontStyle.equals("0")
                    && clip.getTextList() != null
                    && clip.getTextList().size() > 0) {
                fontStyle = ((TextEntity) clip.getTextList().get(0)).font_type
                        + "1";
                hasSubtitle = true;
            }
            if (isAllImage
                    && clip.mediaType != VideoEditData.IMAGE_TYPE) {
                isAllImage = false;
            }
            if (hasSubtitle && hasVoice && !isAllImage
                    && !fontStyle.equals("0")) {
                break;
            }

        }
        if (hasVoice) {
            MobclickAgent.onEvent(context,"OUTPUT_VOICE_USED");
        }
        if (hasSubtitle) {
            MobclickAgent.onEvent(context,"OUTPUT_SUBTITLE_USED");
        }
        if (isAllImage) {
            MobclickAgent.onEvent(context,"OUTPUT_PHOTO_MOVIE_ONLY");
        }
        MobclickAgent.onEvent(context,"OUTPUT_FONT_TYPE_" + fontStyle);

        // Duration is in milliseconds with inclusive upper bounds, e.g. exactly 10000 counts as
        // under 10s and 45000 falls in 30S_60S.
        int totalDuration = mediaDatabase.getTotalDuration();
        if (totalDuration <= 10 * 1000) {
            MobclickAgent.onEvent(context,"OUTPUT_DURATION_UNDER_10S");
        } else if (totalDuration > 10 * 1000
                && totalDuration <= 30 * 1000) {
            MobclickAgent.onEvent(context,"OUTPUT_DURATION_10S_30S");
        } else if (totalDuration > 30 * 1000
                && totalDuration <= 60 * 1000) {
            MobclickAgent.onEvent(context,"OUTPUT_DURATION_30S_60S");
        } else if (totalDuration > 60 * 1000
                && totalDuration <= 5 * 60 * 1000) {
            MobclickAgent.onEvent(context,"OUTPUT_DURATION_60S_5MIN");
        } else {
            MobclickAgent.onEvent(context,
                    "OUTPUT_DURATION_5MIN_BEYOND");
        }

        // mediaType 0 is reported as video and every other type as image; both get the same
        // VideoImage prefix in reportMediaPath.
        for (MediaClip mc : mediaDatabase.getClipArray()) {
            if (mc.mediaType == 0) {
                reportMediaPath(mc.path, "Video");
            } else {
                reportMediaPath(mc.path, "Image");
            }
        }
    }

    /**
     * 上报媒体文本路径信息到友盟 规则：
     *
     * VIDEOIMAGE_BELOW_50 VIDEOIMAGE_BETWEEN_50_100 VIDEOIMAGE_BETWEEN_100_200
     * VIDEOIMAGE_BETWEEN_200_256 VIDEOIMAGE_BEYOND_256
     *
     * MUSIC_BELOW_50 MUSIC_BETWEEN_50_100 MUSIC_BETWEEN_100_200
     * MUSIC_BETWEEN_200_256 MUSIC_BEYOND_256
     */
    private void reportMediaPath(String path, String type) {
        // A null path counts as length 0. The type adds VideoImage_ for video or image and Music_
        // for music, any other type adds no prefix, and the whole name is upper-cased: a
        // 120-character music path sends MUSIC_BETWEEN_100_200.
        int len = 0;
        if (path == null) {
            len = 0;
        } else {
            len = path.length();
        }
        String typePrefix = "";
        if (len < 50) {
            typePrefix = "Below_50";
        } else if (len >= 50 && len < 100) {
            typePrefix = "Between_50_100";
        } else if (len >= 100 && len < 200) {
            typePrefix = "Between_100_200";
        } else if (len >= 200 && len < 256) {
            typePrefix = "Between_200_256";
        } else {
            typePrefix = "Beyond_256";
        }
        if (type.equalsIgnoreCase("Video") || type.equalsIgnoreCase("Image")) {
            typePrefix = "VideoImage_" + typePrefix;
        } else if (type.equalsIgnoreCase("Music")) {
            typePrefix = "Music_" + typePrefix;
        }
        MobclickAgent.onEvent(context,typePrefix.toUpperCase());
    }

}
