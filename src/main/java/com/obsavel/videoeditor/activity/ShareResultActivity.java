/*
 * Shows the outcome of a finished export, share or compress job and lets the user preview the
 * resulting file. onCreate reads the intent extras, then builds the screen in a fixed order:
 * initToolbar and initCompressViews look up the views, initPreview reads the output path and fills
 * in the path, duration, size text and a preview frame, and initSizeTexts compares the original
 * and output file sizes. Intent flags choose between the plain result layout and the compress
 * layout, which adds a size-comparison bar and an option to delete the original. Other screens
 * learn about results through numbered EventBus messages, and a listener on channel 10 is held
 * from onCreate until onDestroy.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.album.common.AppConfig;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.AppPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.event.BusEvent;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.event.MessageListener;
import com.obsavel.videoeditor.export.FxManager;
import com.obsavel.videoeditor.fragment.ShareAdsFragment;
import com.obsavel.videoeditor.loader.ThumbnailLoader;
import com.obsavel.videoeditor.net.MediaScanner;
import com.obsavel.videoeditor.service.FxBgExportService;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.AnalyticsHelper;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.ThumbnailUtil;

import hl.productor.fxlib.FxRender;
import hl.productor.fxlib.MediaPin;

import java.io.File;
import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

/*分享结果页*/
public class ShareResultActivity extends BaseAppCompatActivity {

    private Context context;

    private Button sharePreButton;
    private TextView videoTimeSizeText;
    private TextView videoSizeText;
    private boolean exportToShare;
    private TextView congratulationText;
    private Toolbar toolbar;
    private TextView exportSizeText;
    private LinearLayout shareExLayout;
    private LinearLayout shareVideoRootLayout;
    private RelativeLayout shareVideoLayout;
    private ImageView shareVideoFrame; //分享结果帧图片
    private boolean clickVideoHighlight;
    private int screenWidth;  //屏幕宽度
    private int screenHeight;
    private MediaDatabase mediaDatabase;
    private LinearLayout compressLayout;
    private TextView compressTimeSizeText;
    private TextView compressPathText;
    private LinearLayout lessSizeLayout;
    private LinearLayout exportSizeLayout;
    private TextView barVideoSizeView;
    private TextView barExportSizeView;
    private ImageView oldVideoDeleteImage;
    private TextView oldVideoSizeText;
    private Button sharePreCompressButton;
    private ImageView compressFrameImage;
    /**
     * Set to false after the first successful bar sizing in onWindowFocusChanged, so later focus
     * changes leave the bar width alone.
     */
    private boolean needsWidthAdjust = true;
    private boolean fromCompress;
    private LayoutInflater layoutInflater;
    private View rootView;
    private boolean fromDetailActivity;
    /**
     * Subscribed on channel 10 in onCreate and removed in onDestroy; it only logs each message it
     * receives.
     */
    private MessageListener msgListener = new MessageListener() {
        @Override
        public void onMessage(BusEvent msg) {
            Logger.logDebug("myIMsgListener", "ok");
        }
    };
    /**
     * True when the intent carries isOpenedByOther=true; then the original file is deleted by this
     * screen itself, and back may exit the whole app.
     */
    private boolean openedByOther = false;
    private int shareChannel;
    /**
     * Set to 1 in onCreate before the init methods run; values 1 and 4 show the share panel and
     * use a frame grabbed from the output file as the preview image.
     */
    int shareMode = 0;
    /**
     * Stays -1 unless the intent carries the exporttype extra as a numeric string.
     */
    int exportType = -1;
    private String videoLength;
    private String thumbPath;
    /**
     * Output file path from the path extra, set in initPreview; the size texts, preview buttons
     * and published events all read it, so they must run after initPreview.
     */
    String videoPath;
    private String editorType = "";
    private MediaScannerConnection mediaScanner = null;
    private boolean trimOrCompress;
    private File tempFile = null;
    private boolean highlightShow;
    private ThumbnailLoader imageLoader = new ThumbnailLoader(this);
    private int source = AppConfig.modeGrid;
    /**
     * Path of the source file before compression, taken from the oldPath extra, with null replaced
     * by an empty string.
     */
    private String oldPath;


    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the global exporting flag of the renderer here, and the background export service
        // flag a few lines below.
        FxRender.exporting = false;
        layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.share_result_activity, null);
        setContentView(rootView);

        // Can be null when the caller sends no serializableImgData; initPreview checks for that
        // before using it.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");

        //获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        Intent intent = getIntent();
        videoLength = intent.getStringExtra("videoLength");
        shareMode = 1;
        shareChannel = intent.getIntExtra("shareChannel", 0);
        fromCompress = intent.getBooleanExtra("fromCompress",false);
        fromDetailActivity = intent.getBooleanExtra("isFromDetaiActivity", false);
        context = this;
        FxBgExportService.isExporting = false;
        // A nonzero application export flag closes the screen at once, before any view lookup or
        // subscription.
        if (VideoEditorApplication.exportFlag != 0) {
            finish();
            return;
        }
        thumbPath = DeviceUtil.getLocale(context);
        String exporttype = getIntent().getStringExtra("exporttype");
        if (exporttype != null) {
            // Integer.valueOf throws NumberFormatException if the extra is not a decimal number.
            exportType = Integer.valueOf(exporttype);
        }
        editorType = getIntent().getStringExtra("editorType");
        if (editorType == null) {
            editorType = "";
        }
        highlightShow = intent.getBooleanExtra("isHighlightShow", false);
        AppConfig.isLoading = true;
        source = intent.getIntExtra("source", AppConfig.modeGrid);
        trimOrCompress = getIntent().getBooleanExtra("trimOrCompress", false);
        exportToShare = getIntent().getBooleanExtra("export2share", false);
        clickVideoHighlight = intent.getBooleanExtra("isClickVideoHighlight", false);
        // Order matters: showExportInfo, called from initPreview, writes to text views found in
        // initToolbar and initCompressViews, and initSizeTexts needs videoPath, which initPreview
        // sets.
        initToolbar();
        initCompressViews();
        initPreview();
        initSizeTexts();

        //订阅监听
        EventBus.getInstance().subscribe(10, msgListener);

        // Only in-app compress results are announced, after initPreview has set videoPath and
        // openedByOther; event 18 goes out when the caller was the detail screen and 16 otherwise,
        // each carrying the output path.
        if (!openedByOther) {
            if (fromCompress){
                if(fromDetailActivity){
                    EventBus.getInstance().publish(18, videoPath);
                }else {
                    EventBus.getInstance().publish(16, videoPath);
                }
            }
        }
        // Page-entry analytics and the stored share-page record are skipped when the app language
        // is zh-CN.
        if (!VideoEditorApplication.language.equals("zh-CN")) {
            MobclickAgent.onEvent(context, "INTO_SHAREPAGE");
            AppPrefs.recordSharePage(context);
        }
        // Compress results show the compress panel and the trim title and hide the congratulation
        // text and share panel. Other results do the reverse and log an export-success event whose
        // entry label depends on isClickVideoHighlight.
        if (fromCompress){
            compressLayout.setVisibility(View.VISIBLE);
            congratulationText.setVisibility(View.GONE);
            shareExLayout.setVisibility(View.GONE);
            toolbar.setTitle(getResources().getText(R.string.trim_title_text));
        }else {
            compressLayout.setVisibility(View.GONE);
            congratulationText.setVisibility(View.VISIBLE);
            shareExLayout.setVisibility(View.VISIBLE);
            toolbar.setTitle(getResources().getText(R.string.share_result));
            JSONObject jsonObject = new JSONObject();
            try {
                if (clickVideoHighlight) {
                    jsonObject.put("导出入口", "moment视频集锦导出成功");
                } else {
                    jsonObject.put("导出入口", "slideshow导出视频成功");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AnalyticsHelper.logEventData("视频导出成功",jsonObject);
        }
        loadAdFragment();
        // Closes the trim screen if it is still alive, so leaving this screen does not return to
        // it.
        if (TrimActivity.instance != null && !TrimActivity.instance.isFinishing()) {
            TrimActivity.instance.finish();
        }
    }

    private void loadAdFragment() {
        // The ad fragment replaces whatever is in the ad container; nothing is added when ads are
        // disabled.
        if (!VideoEditorApplication.adsDisabled) {
            Logger.logDebug("ADSShare", "enter share result");

            ShareAdsFragment shareAdsFragment = ShareAdsFragment.newInstance();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_ad_container, shareAdsFragment)
                    .commit();
        }

    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only once the layout has real widths. A zero width means measuring has not happened
        // yet, so the next focus change tries again.
        if (needsWidthAdjust) {
            if (videoSizeText.getWidth() == 0) {
                return;
            }

            Logger.logDebug("setWidth",barVideoSizeView.getWidth() + "");

            long size1 = (long) FileUtil.getFileSize(oldPath);

            long size2 = (long) FileUtil.getFileSize(videoPath);

            // Scales the output bar against the original bar by file size: width = newSize /
            // (oldSize / barWidth). With an old file of 200 MB, a new one of 50 MB and a 400 px
            // bar, 50 / (200 / 400) gives 100 px. An old size of 0 is treated as 1 so there is no
            // division by zero.
            Double awidth = Double.valueOf(size2 / Double.valueOf((double) (size1 == 0 ? 1 : size1
            ) / barVideoSizeView.getWidth()).doubleValue());

            barExportSizeView.setWidth(awidth.intValue());
            needsWidthAdjust = false;
        }

    }

    @Override
    public void onBackPressed() {
        // Restores global album flags before leaving: loading is set again after a highlight show,
        // and selection mode is set when the caller was the grid.
        if (highlightShow){
            AppConfig.isLoading = true;
        }

        if (source == AppConfig.modeGrid){
            AppConfig.isSelecting = true;
        }
        // When the screen was opened by another app and the stored running flag is the string
        // "false", back closes the whole app instead of just this screen. Otherwise non-compress
        // results show a saved-to-gallery toast and the screen finishes.
        if ("false".equals(VideoEditorPrefs.getAppRunningFlag(ShareResultActivity.this))
                && openedByOther) {
            VideoEditorPrefs.setAppRunningFlag(ShareResultActivity.this, "false");
            VideoEditorApplication.exitApp(this);

        } else {
            if (!fromCompress){
                ToastUtil.showToastGravityDuration(getResources().getString(R.string.video_save_1gallery_folder), -1, 1);
            }
            finish();

        }
    }

    /**
     * 初始化toolbar
     */
    public void initToolbar() {
        // Initializing Toolbar and setting it as the actionbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.share_result));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //添加点击事件
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // Toolbar back runs the same logic as the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        videoTimeSizeText = (TextView) findViewById(R.id.tv_video_time_size);
        congratulationText = (TextView) rootView.findViewById(R.id.tv_congratulation); //恭喜提示文字

        shareExLayout = (LinearLayout) findViewById(R.id.ln_share_ex);
        sharePreButton = (Button) findViewById(R.id.bt_share_pre);
        sharePreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String type = Tools.getMediaType(videoPath) == 0 ? "video/*" : "audio/*";
                intent.setDataAndType(Uri.parse("file://" + videoPath), type);
                context.startActivity(intent);
            }
        });
        // With shareMode set to 1 in onCreate, the share panel starts visible; onCreate may hide
        // it again for compress results.
        if (1 != shareMode && 4 != shareMode) {
            shareExLayout.setVisibility(View.GONE);
        } else {
            shareExLayout.setVisibility(View.VISIBLE);
        }
        shareVideoRootLayout = (LinearLayout) findViewById(R.id.share_video_root_lay);
        shareVideoLayout = (RelativeLayout) findViewById(R.id.share_video_lay);
        shareVideoFrame = (ImageView) findViewById(R.id.share_video_frame);
        int mShareVideoLayoutWidth = (int) Tools.getScreenInfo(this)[0] * 5 / 7;
        LinearLayout.LayoutParams shareVideoRootLayoutParams = new LinearLayout.LayoutParams(mShareVideoLayoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        shareVideoRootLayoutParams.gravity = Gravity.CENTER;
        shareVideoRootLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.share_act_margintop);
        LinearLayout.LayoutParams shareVideoLayoutParams = new LinearLayout.LayoutParams(mShareVideoLayoutWidth, mShareVideoLayoutWidth);
        shareVideoLayoutParams.gravity = Gravity.CENTER;

    }

    private void initCompressViews() {
        compressLayout = (LinearLayout) findViewById(R.id.ll_video_export_compress);
        compressTimeSizeText = (TextView) findViewById(R.id.tv_video_time_size_compress);
        compressPathText = (TextView) findViewById(R.id.tv_video_path_compress);
        lessSizeLayout = (LinearLayout) findViewById(R.id.ll_less_video_size);
        exportSizeLayout = (LinearLayout) findViewById(R.id.layout_video_exprot_size);
        barVideoSizeView = (TextView) findViewById(R.id.bar_video_size);
        videoSizeText = (TextView) findViewById(R.id.tv_video_size);
        barExportSizeView = (TextView) findViewById(R.id.bar_video_export_size);
        exportSizeText = (TextView) findViewById(R.id.tv_video_export_size);
        oldVideoDeleteImage = (ImageView) findViewById(R.id.img_video_old_delect);
        //删除原视频事件添加
        oldVideoDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShareResultActivity.this, "CLICK_VIDEO_ORIGINAL_DELETE");
                DialogUtils.showTipsDialog(context,
                        context.getString(R.string.btn_delete),
                        context.getString(R.string.share_result_video_size_content),
                        false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(ShareResultActivity.this, "TRIM_SHARE_RESILT_DELETE_SUCCESE_NUMBER");
                                // After confirmation, a file opened from another app is deleted
                                // here and rescanned so media listings drop it. For in-app
                                // compress results the screen publishes event 17 (from the detail
                                // screen) or 15 instead of touching the file.
                                if (openedByOther) {
                                    FileUtil.deleteFile(oldPath);
                                    new MediaScanner(context, new File(oldPath));
                                } else {
                                    if (fromCompress) {
                                        if (fromDetailActivity) {
                                            EventBus.getInstance().publish(17, null);
                                        } else {
                                            EventBus.getInstance().publish(15, null);
                                        }
                                    }
                                }
                                // Hiding the icon removes the delete entry after one confirmed
                                // deletion.
                                oldVideoDeleteImage.setVisibility(View.INVISIBLE);
                                // The freed size shown is the text of oldVideoSizeText, which
                                // initSizeTexts fills with the old size minus the new size.
                                String cleanUpString = String.format(getString(R.string.clean_up_size),oldVideoSizeText.getText().toString().trim());
                                DialogUtils.showDeleteOldVideoDialog(context, cleanUpString,null,null);
                            }
                        });
            }
        });
        oldVideoSizeText = (TextView) findViewById(R.id.tv_old_video_size);
        sharePreCompressButton = (Button) findViewById(R.id.bt_share_pre_compress);
        sharePreCompressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + videoPath), "video/*");
                context.startActivity(intent);
            }
        });
        compressFrameImage = (ImageView) findViewById(R.id.share_video_frame_compress);
    }

    private void initSizeTexts() {
        Intent intent = getIntent();
        // Rereads extras already read in onCreate; oldPath defaults to an empty string so the size
        // lookups get a non-null path.
        videoLength = intent.getStringExtra("videoLength");
        shareChannel = intent.getIntExtra("shareChannel", 0);
        oldPath = getIntent().getStringExtra("oldPath");
        oldPath = oldPath == null ? "" : oldPath;
        trimOrCompress = getIntent().getBooleanExtra("trimOrCompress",false);
        // The old-video label shows the space saved, old size minus new size; for example, 200 MB
        // minus 50 MB gives 150 MB.
        oldVideoSizeText.setText(FileUtil.formatSize(FileUtil.getFileSize(oldPath) - FileUtil.getFileSize(videoPath), 1024L * 1024 * 1024));
        videoSizeText.setText(FileUtil.formatSize(FileUtil.getFileSize(oldPath), 1024L * 1024 * 1024));
        exportSizeText.setText(FileUtil.formatSize(FileUtil.getFileSize(videoPath), 1024L * 1024 * 1024));
    }


    private void initPreview() {
        // openedByOther keeps its default false unless the extra is present.
        if (getIntent() != null && getIntent().hasExtra("isOpenedByOther")) {
            openedByOther = getIntent().getBooleanExtra("isOpenedByOther", false);
        }

        videoPath = getIntent().getStringExtra("path");
        Boolean onlyTrimVideo;
        Logger.logInfo(null,"视频路径--->"+videoPath);
        if (getIntent().getBooleanExtra("trimOnlyAudio", false)) {
            onlyTrimVideo =  true;
        } else {
            onlyTrimVideo = false;
        }

        // After a direct export-to-share, the media player and effect cache are released on a new
        // thread so onCreate is not held up.
        boolean isExport2Share = getIntent().getBooleanExtra("export2share", false);

        showExportInfo();
        if (isExport2Share) {
            try {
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
        // Share modes 1 and 4 grab a frame from the output file for both preview images, leaving
        // them empty if no frame comes back. Other modes load the first clip of the media
        // database, if there is one, through the thumbnail loader.
        if (1 == shareMode || 4 == shareMode) {
            Bitmap bitmap1 = ThumbnailUtil.createScaledFrameThumbnail(videoPath,30,4*30);
            if (bitmap1 != null){
                shareVideoFrame.setImageBitmap(bitmap1);
                compressFrameImage.setImageBitmap(bitmap1);
            }
        } else {
            if (mediaDatabase != null){
                imageLoader.displayImage(((MediaClip) mediaDatabase.getClipArray().get(0)).path,shareVideoFrame,"hsview_big");
                imageLoader.displayImage(((MediaClip) mediaDatabase.getClipArray().get(0)).path,compressFrameImage,"hsview_big");
            }
        }

    }

    private void showExportInfo() {

        // shareChannel 1 shows the export-success message; any other value, including the default
        // 0, shows the share-success one.
        if(shareChannel==1){
            // 视频导出成功
            congratulationText.setText(getResources().getText(R.string.congratulation_export_success));
        }else{
            // 视频分享成功
            congratulationText.setText(getResources().getText(R.string.congratulation_share_success));
        }
        if (videoPath != null) {
            ((TextView) findViewById(R.id.tv_video_path))
                    .setText(getResources().getString(R.string.file_path) + videoPath);
            videoTimeSizeText.setVisibility(View.VISIBLE);
            String sizeTemp;
            // For .mp3 output the duration comes from the exportduration extra; for other files it
            // comes from index 3 of the array that Tools.getVideoRealWidthHeight returns. The text
            // reads duration, then size in parentheses, and is shared by the normal and compress
            // panels.
            if(videoPath.endsWith(".mp3")){
                sizeTemp = SystemUtility.getTimeMinSecFormt(getIntent().getIntExtra("exportduration", 0))
                        +"("
                        +FileUtil.formatSize(FileUtil.getFileSize(videoPath), 1024L * 1024 * 1024)
                        +" )";
            }else {
                sizeTemp = SystemUtility.getTimeMinSecFormt(Tools.getVideoRealWidthHeight(videoPath)[3])
                        +"("
                        +FileUtil.formatSize(FileUtil.getFileSize(videoPath), 1024L * 1024 * 1024)
                        +" )";
            }
            videoTimeSizeText.setText(sizeTemp);
            compressPathText.setText(getResources().getString(R.string.file_path) + videoPath);
            compressTimeSizeText.setText(sizeTemp);
            // Scans the new file so the media store and gallery can list it.
            new MediaScanner(context, new File(videoPath));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the channel-10 listener added in onCreate.
        EventBus.getInstance().unsubscribe(10, msgListener);
    }

}
