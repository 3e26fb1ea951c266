/*
 * Runs the trim-and-compress screen for one video. It plays the clip through one of two player
 * kinds, lets the user drag start and end handles on a frame strip, loops the preview inside that
 * range, and estimates the output size for each offered resolution. Player callbacks and a 50 ms
 * polling timer are turned into messages for playerHandler, so view and player updates happen on
 * the main thread. trimStart, trimEnd and duration are shared by the seek bar listener, the timer,
 * the size estimator and the export path. Export checks free storage against an estimated size,
 * picks an output file in the gallery directory, hands a prepared edit description to Tools and,
 * on success, opens the share result screen.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.obsavel.album.common.OutputTransitions;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.AppPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.net.MediaScanner;
import com.obsavel.videoeditor.policy.DialogPolicy;
import com.obsavel.videoeditor.tool.DensityUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.AnalyticsHelper;
import com.obsavel.videoeditor.util.BackgroundExportHelper;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.FloatRounder;
import com.obsavel.videoeditor.view.SpinnerPopupWindow;
import com.obsavel.videoeditor.view.TrimToolSeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.AbsMediaPlayer;
import org.stagex.danmaku.player.DefMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayerv6;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;

/**
 * toolbox-修剪
 */
public class TrimActivity extends BaseAppCompatActivity implements
        View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener,
        AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener,
        AbsMediaPlayer.OnPreparedListener, AbsMediaPlayer.OnProgressUpdateListener,
        AbsMediaPlayer.OnVideoSizeChangedListener {
    /**
     * Intent extra key under which initViews reads the source file path for in-app launches.
     */
    private static String pathKey = "path";
    /**
     * Set to the newest instance in onCreate. onDestroy clears it only while it still points at
     * this instance, so an older screen finishing late does not wipe a newer one.
     */
    public static TrimActivity instance = null;
    private TrimToolSeekBar trimSeekBar;
    /**
     * Created only for send, edit or view launches in handleIntent. addClip on it decides whether
     * the shared clip is accepted.
     */
    private MediaDatabase mediaDatabase = null;
    private LinearLayout resolutionLayout;
    /**
     * Rebuilt each time the resolution row is tapped. itemClickListener dismisses it before
     * applying the chosen option.
     */
    private SpinnerPopupWindow<String> resolutionPopup;
    private TextView resolutionText;
    private TextView compressSizeText;
    private TextView compressRateText;
    private RelativeLayout backLayout;
    private Button playButton;
    private RelativeLayout exportLayout;
    private RelativeLayout moreLayout;
    private TextView timeText;
    private TextView titleView;
    private SurfaceView defSurfaceView;
    private SurfaceHolder defSurfaceHolder;
    private SurfaceView vlcSurfaceView;
    private SurfaceHolder vlcSurfaceHolder;
    /**
     * Created on the main thread in runCompressExport for each export. It shows the export dialog
     * and reports the finished file through its ExportListener.
     */
    private Tools compressTool;
    /**
     * Guards the one-time write of the end time label and the initial seek bar range. Whichever of
     * doOnPrepared or doOnProgressUpdate gets there first does it.
     */
    private boolean timeLabelsSet;
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Trim bounds in milliseconds. A trimEnd of 0 means no end has been set and is read as the
     * full duration in several places. trimStart is replaced by a key frame time whenever the user
     * changes it.
     */
    private int trimStart, trimEnd;
    private FrameLayout editorFrame;
    private BackgroundExportHelper backgroundExportHelper;
    /**
     * Last position read by the timer task, or trimStart after a handle drag. It is passed to the
     * duration dialog as the current position.
     */
    private int lastPosition;
    private Context context;
    private Button durationButton;
    private String sourcePath;
    /**
     * Source file name, used only to build the output name. It comes from the "name" extra, or
     * from the shared file in handleIntent.
     */
    private String fileName = "";
    private String lastOutputPath = null;
    /**
     * Full path of the file being exported. It is rebuilt before each export and reaches Tools
     * through startExport.
     */
    private String outputPath = null;
    private int startOffset;
    /**
     * Passed to the export tool and to the result screen. handleIntent sets it to "editor_video"
     * for clips shared from other apps.
     */
    private String editorType;
    /**
     * Filled with trimEnd - trimStart by the first export while still 0. Later exports keep that
     * first value.
     */
    private int outputDuration;
    private String mimeType;
    /**
     * Main-thread handler built in createPlayerHandler. Player callbacks and timer ticks are
     * routed through it as messages.
     */
    private Handler playerHandler;
    private final String logTag = "TrimActivity";
    /**
     * Holds the single source path. startExport passes it to Tools and reports its first entry as
     * the old path.
     */
    private ArrayList<String> pathList = new ArrayList<String>();
    /**
     * Clip length in ms, -1 until the player reports one. doOnPrepared accepts a duration only
     * while this is not positive, so the first valid value stays. It is also saved and restored
     * with instance state.
     */
    private int duration = -1;
    /**
     * Real frame size of the source: index 0 is the width and index 1 the height. It comes from
     * the intent, from saved state or from Tools.getVideoRealWidthHeight. Both size estimators
     * read it.
     */
    private int[] videoSize;
    /**
     * Resolution labels offered to the user, smallest first. The last entry is always
     * compress_none, the original size. Several checks compare the shown label with that last
     * entry to decide whether compression was requested.
     */
    private ArrayList<String> compressOptions;
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
        }
    };
    /**
     * Applies a picked resolution. It closes the popup, then recomputes the label, estimated size
     * and reduction percent for that option against the current trim range.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            resolutionPopup.dismiss();
            showResolutionInfo(computeCompressInfo(compressOptions.get(position)));
        }
    };
    /**
     * Set on ACTION_DOWN when a handle is grabbed. On ACTION_UP or ACTION_CANCEL they decide which
     * label to update and which edge to seek to.
     */
    private boolean isSeekDragging;
    private int seekSide;
    private boolean showingCurrentTime = false;
    /**
     * Both directories are created on demand. outputDir is recomputed before every export.
     */
    File outputDir, tempDir;
    /**
     * Current player. It is null before a surface is created and after destroyMediaPlayer or
     * onDestroy release it, so most handlers check for null first.
     */
    private AbsMediaPlayer mediaPlayer = null;
    /**
     * Filled in parseIntentPlaylist. Surface callbacks and onRestart play
     * playlist.get(selectedIndex).
     */
    private ArrayList<String> playlist = null;
    private int selectedIndex = -1;
    /**
     * True once a prepared message from a default or VLC player has been handled.
     * startPlaybackIfReady waits for it.
     */
    private boolean isPrepared = false;
    /**
     * Lets startPlaybackIfReady start playback and the progress timer only once. onRestart clears
     * it when a new player has to be built.
     */
    private boolean playbackStarted = false;
    /**
     * Position last read by the timer task. It places the progress marker relative to the trim
     * range.
     */
    private int currentPosition = -1;
    /**
     * Set after doOnPrepared starts playback. The next progress tick sees it, pauses, rewinds to
     * trimStart and clears it.
     */
    private Boolean playerPrepared = false;
    /**
     * Set by onRestart when the player is rebuilt. It tells the prepared and progress handlers to
     * keep the chosen resolution and last position instead of showing the original-size defaults.
     */
    private Boolean resolutionPending = false;
    /**
     * Sizing mode passed to adjustVideoView. 0 fits the video's own aspect ratio into the screen.
     */
    private int videoFitMode = 0;

    /**
     * Shorter side of the source frame in pixels. It is saved under the key "video_orignWidth",
     * and a non-zero value is what triggers the restore in onCreate.
     */
    private int minVideoSide = 0;
    /**
     * Length in ms of the range sent to the last export. It only chooses the duration bucket of
     * the success analytics event.
     */
    private int exportDurationMs = 0;
    private boolean isFromDetailActivity = false;
    /**
     * Makes the privacy check in onWindowFocusChanged run on the first focus change only.
     */
    private boolean hasShownDialog = false;
    /**
     * True when the clip came in from another app. Back then simply finishes this screen, and the
     * flag is passed on to the result screen.
     */
    private boolean isOpenedByOther = false;
    /**
     * Stays -1 until startExport sets it to 1. runCompressExport creates the export tool only when
     * it is not -1.
     */
    private int exportType = -1;
    /**
     * Handler on the main thread. runCompressExport uses it to defer creation of the export tool.
     */
    private Handler uiHandler = new Handler();

    /**
     * Last handle fractions seen by onRangeChanged. A move smaller than MIN_STEP of the strip is
     * ignored. For a 60 000 ms clip, 0.005 is 300 ms, so small jitters cause no key frame lookup
     * and no seek.
     */
    private float lastMinValue = 0;
    private float lastMaxValue = 0;
    private final float MIN_STEP = 0.005f;

    /**
     * Called when OPEN THE 修剪 MODE
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters. The library load and layout come first because every later step
        // looks up views or calls Tools.
        super.onCreate(savedInstanceState);
        Tools.loadFfmpegLibrary();
        setContentView(R.layout.trim_activity);
        context = this;
        // Published before any player or dialog callback can run, for code that reaches the screen
        // through the static field.
        instance = this;

        // Restores trim bounds, duration and frame size only when a non-zero shorter side and a
        // size array were saved together. A partial bundle is ignored.
        if (savedInstanceState != null) {
            if (savedInstanceState.getInt("video_orignWidth") != 0
                    && savedInstanceState.getIntArray("videoSize") != null) {
                minVideoSide = savedInstanceState.getInt("video_orignWidth");
                trimEnd = savedInstanceState.getInt("trim_end");
                trimStart = savedInstanceState.getInt("trim_start");
                duration = savedInstanceState.getInt("mLength");
                videoSize = savedInstanceState.getIntArray("videoSize");
            }
        }

        // initSeekBar must run before initViews, which hands the source path to the seek bar.
        // initViews must run before parseIntentPlaylist, which copies sourcePath into the playlist
        // for share intents. The handler must exist before any player callback can post to it.
        initSeekBar();
        initViews();
        createPlayerHandler();
        parseIntentPlaylist();
        // parseIntentPlaylist has already called finish() for an empty playlist. Returning here
        // skips the surface and export setup, which would index into it.
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        initBackgroundExport();
        // Surfaces are wired only after the playlist exists, because their surfaceCreated
        // callbacks read playlist.get(selectedIndex).
        initSurfaces();

        // Start playback of the first file in the playlist
        String uri = playlist.get(selectedIndex);
        Logger.logInfo("cxs", "uri=" + uri);
        // Showing one SurfaceView picks the player. Only a visible SurfaceView gets a surface, and
        // its surfaceCreated callback builds the matching player kind.
        setSurfaceForPath(uri, false);

        PushAgent.getInstance(context).onAppStart();
        // Built last. doOnPrepared reads compressOptions, but it runs from a main-thread message,
        // which cannot be handled before onCreate returns.
        initResolutionOptions();
    }

    /**
     * Reads a clip shared in from another app. It returns true so initViews can go on, which also
     * covers intents with no action or an action other than send, edit or view. It returns false
     * after sending the user back to the main screen when the clip is rejected.
     */
    private boolean handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return true;
        }

        String action = intent.getAction();
        if (action == null) {
            return true;
        }

        if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_EDIT) || action.equals(Intent.ACTION_VIEW)) {
            // One fixed mime string is handed to addClip for every shared clip.
            mimeType = "image/video";

            if (action.equals(Intent.ACTION_SEND)) {
                com.umeng.analytics.MobclickAgent.onEvent(this, "EDITOR_VIDEO_ACTIVITY_ACTION_SEND");
                com.umeng.analytics.MobclickAgent.onEvent(this, "EDITOR_VIDEO_ACTIVITY_ACTION_SHARE");
            } else if (action.equals(Intent.ACTION_EDIT)) {
                com.umeng.analytics.MobclickAgent.onEvent(this, "EDITOR_VIDEO_ACTIVITY_ACTION__EDIT");
            } else if (action.equals(Intent.ACTION_VIEW)) {
                com.umeng.analytics.MobclickAgent.onEvent(this, "EDITOR_VIDEO_ACTIVITY_ACTION_VIEW");
            }
        } else {
            return true;
        }

        String filePath = null;
        int state;
        Bundle bundle = intent.getExtras();
        // EXTRA_STREAM, as carried by send intents, is preferred. Otherwise the data URI is used,
        // but only if it has a path. If neither gives a path, no clip is added and the method
        // returns true.
        if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM)) {
            Uri uri = bundle.getParcelable(Intent.EXTRA_STREAM);
            filePath = FileUtil.getPathFromUri(this, uri);
        } else if (intent.getData() != null
                && intent.getData().getPath() != null) {
            filePath = FileUtil.getPathFromUri(this, intent.getData());
        }

        if (filePath != null) {
            // The project database is kept in the export gallery directory, which is created if
            // missing.
            String dir = GalleryPaths.getGalleryDirForMode(3);
            String projectName = VideoEditorApplication.getTempDirPath();
            File dirPath = new File(dir);
            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }
            mediaDatabase = new MediaDatabase(dir, projectName);

            // Unsupported files are rejected before addClip is ever called.
            if (FileUtil.isUnsupportedFile(context, filePath, false)) {
                return abortLaunch();
            }

            // addClip returns a state code. 0 accepts the clip and fills in the source path, name,
            // editor type and frame size. The listed codes show a message and abort. Any unlisted
            // code falls to default and setup continues.
            state = mediaDatabase.addClip(filePath, mimeType, true);
            switch (state) {
            case 0:
                // Replaces any path read from the in-app extras with the resolved shared file.
                sourcePath = filePath;
                fileName = new File(sourcePath).getName();
                isOpenedByOther = true;
                editorType = "editor_video";
                videoSize = Tools.getVideoRealWidthHeight(sourcePath);
                break;
            case 4:
                Toast.makeText(getApplication(), "STATE_COUNT_UP",
                        Toast.LENGTH_SHORT).show();
                ToastUtil.showToastResGravityDuration(R.string.exceed_cliplimit, -1, Toast.LENGTH_LONG);
                return abortLaunch();
            case 1:
                ToastUtil.showToastRes(R.string.too_big_video);
                Toast.makeText(getApplication(), "STATE_TOO_BIG",
                        Toast.LENGTH_SHORT).show();
                return abortLaunch();

            case 2:
                Toast.makeText(getApplication(), "STATE_UNRECOGNIZED_FORMAT",
                        Toast.LENGTH_SHORT).show();
                ToastUtil.showToastRes(R.string.unregnizeformat);
                return abortLaunch();

            case 3:
                ToastUtil.showToastRes(R.string.unregnizeformat);
                return abortLaunch();

            case 5:
                Toast.makeText(getApplication(), "STATE_FORMAT_ERROR",
                        Toast.LENGTH_SHORT).show();
                if ("image".equals(mimeType)) {
                    ToastUtil.showToastResGravityDuration(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                } else if ("video".equals(mimeType)) {
                    ToastUtil.showToastResGravityDuration(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                }
                return abortLaunch();
            case 6:
                return abortLaunch();
            default:
                break;
            }
        }
        return true;
    }

    /**
     * Returns false so handleIntent's caller can stop its own setup once backToMain has been
     * called.
     */
    private boolean abortLaunch() {
        VideoEditorApplication.backToMain(this);
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones read back in onCreate. "video_orignWidth" holds the shorter
        // side, not the width.
        outState.putInt("video_orignWidth", minVideoSide);
        outState.putInt("trim_end", trimEnd);
        outState.putInt("trim_start", trimStart);
        outState.putInt("mLength", duration);
        outState.putIntArray("videoSize", videoSize);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 显示节约空间修剪的选项
     */
    private void showExportOptions() {

        // An unset end means the whole clip, so it is filled in before the range is validated.
        if (trimEnd == 0) {
            trimEnd = duration;
        }
        // Rejects an empty or inverted range before any space check runs.
        if (trimStart >= trimEnd) {
            ToastUtil.showToastGravityDuration(context.getResources()
                    .getString(R.string.invalid_param), -1, Toast.LENGTH_LONG);
            return;
        }

        String[] dialogItems = context.getResources().getStringArray(
                R.array.trim_option_dialog_message);
        RadioGroup.OnCheckedChangeListener change = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                case R.id.rb_0:
                    VideoEditorPrefs.setTrimVideoWay(context, 0);
                    break;
                case R.id.rb_1:
                    VideoEditorPrefs.setTrimVideoWay(context, 1);
                    break;
                default:
                    break;
                }
                exportWithSpaceCheck();
            }
        };

        // Exports with whatever trim way is stored in preferences, then stores way 0. The next
        // exportWithSpaceCheck therefore takes the first branch unless the setting is changed
        // again.
        exportWithSpaceCheck();
        VideoEditorPrefs.setTrimVideoWay(context, 0);

    }

    /**
     * Checks free space for the stored trim way, picks an output file and starts the export. Each
     * branch estimates the output in KB and compares it with free space on the selected storage.
     * If short and a second storage exists, it tries the other one. A failure ends with a toast
     * and an analytics event.
     */
    private void exportWithSpaceCheck() {
        int type = VideoEditorPrefs.getTrimVideoWay(context);
        switch (type) {
        case 0:// 用户选择了方式一
            // Estimate for way 0 is the source size plus 10 percent, scaled by the kept fraction.
            // A 104 857 600-byte file keeping 20 s of 60 s gives 115 343 360 × 0.333 / 1024 ≈ 37
            // 546 KB.
            long srcSize = FileUtil.getFileSize(sourcePath);
            double size = srcSize * 1.1;
            float trimWeight = (trimEnd - trimStart) * 1.0f / duration;
            // KB
            long videoSize = (long) (size * trimWeight) / 1024;

            // 1 is the primary storage and 2 the second one. The same numbering is used for
            // getSdCardFreeKb and for to_storage below.
            int srcStorage = 1;
            if (VideoEditorApplication.isSecondStorageSelected()) {
                srcStorage = 2;
            }
            long freeSpace = Tools.getSdCardFreeKb(srcStorage);
            // Passes free space, the estimate and the source size in KB. Width and height are 0
            // because this path does not rescale.
            Tools.showExportSpaceToast(freeSpace, videoSize, 0, 0, srcSize / 1024);

            // Short on space. With a single storage the export stops. With two, the other storage
            // is measured and, if the file fits, applyOutputTransition gets the matching tip and
            // the target's zero-based index (to_storage - 1).
            if (videoSize > freeSpace) {
                if (!VideoEditorApplication.hasSecondStorage) {
                    String strAfterExp = "Only one sd card~"
                            + getResources().getString(
                                    R.string.noenough_space_ex)
                            + ","
                            + getResources().getString(
                                    R.string.noenough_space_ex_need) + " "
                            + videoSize + " KB, "
                            + getResources().getString(
                                    R.string.noenough_space_ex_cur) + " "
                            + freeSpace + " KB ";
                    com.umeng.analytics.MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + strAfterExp);
                    ToastUtil.showToastGravityDuration(strAfterExp, -1, 6000);
                    return;
                } else {
                    int to_storage;
                    int tipId;
                    if (srcStorage == 1) {
                        to_storage = 2;
                        tipId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    } else {
                        to_storage = 1;
                        tipId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    }
                    freeSpace = Tools.getSdCardFreeKb(to_storage);
                    // This test uses >= while the first uses >. An exact fit is accepted on the
                    // selected storage but refused on the other one.
                    if (videoSize >= freeSpace) {
                        String strAfterExp = "Have two sd card~"
                                + getResources().getString(
                                        R.string.noenough_space_ex)
                                + ","
                                + getResources().getString(
                                        R.string.noenough_space_ex_need) + " "
                                + videoSize + " KB, "
                                + getResources().getString(
                                        R.string.noenough_space_ex_cur) + " "
                                + freeSpace + " KB ";
                        com.umeng.analytics.MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + strAfterExp);
                        ToastUtil.showToastGravityDuration(strAfterExp, -1, 6000);
                        return;
                    } else {
                        OutputTransitions.applyOutputTransition(this, tipId, to_storage - 1);
                    }
                }
            }

            // prepare export file info
            outputDir = new File(GalleryPaths.getGalleryDirForMode(3));
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            // The output name depends on FloatRounder.isDiyFileName for the source name without
            // its extension. True derives a trim name from fileName; otherwise a moments name is
            // generated. Both end in .mp4 inside outputDir.
            boolean isDiyFile = FloatRounder.isDiyFileName(FileUtil.getNameWithoutExtension(fileName));
            if (isDiyFile) {
                outputPath = outputDir
                        + "/"
                        + GalleryPaths.getTrimFileName(context, ".mp4",
                                fileName, 0);
            } else {
                outputPath = outputDir + "/"
                        + GalleryPaths.getMomentsFileName(context, ".mp4");
            }
            Logger.logInfo("FileManager", "410outFilePath = " + outputPath);

            // Do analytics
            com.umeng.analytics.MobclickAgent.onEvent(context, "OUTPUT_QUICK_TRIM_TO_SAVE_SELECTED");
            Logger.logInfo("TRIM_DEBUG", "111 $$ readyForVideoExport start:"
                    + trimStart + ",trim_end:" + trimEnd);
            // Only fills outputDuration while it is still 0.
            if (outputDuration == 0) {
                outputDuration = trimEnd - trimStart;
            }
            if (startOffset < 0) {
                startOffset = 0;
            }
            // Export mode 0 and edit type 0 with a zero output size. compressAndExport passes the
            // same zero size when no resolution label matches.
            startExport(0, 0, 0, 0, trimStart,
                    trimEnd);
            break;
        case 1:// 用户选择了方式二
            // Estimate for way 1 is the source size × 2.2, scaled by the fraction that is cut away
            // rather than kept. Keeping 20 s of 60 s of a 104 857 600-byte file gives 230 686 720
            // × 0.667 / 1024 ≈ 150 187 KB.
            long filesize2 = FileUtil.getFileSize(sourcePath);
            double size2 = filesize2 * 2.2;
            float trimWeight2 = (duration - (trimEnd - trimStart)) * 1.0f
                    / duration;
            long videoSize2 = (long) (size2 * trimWeight2) / 1024;

            int srcStorage2 = 1;
            if (VideoEditorApplication.isSecondStorageSelected()) {
                srcStorage2 = 2;
            }
            long freeSpace2 = Tools.getSdCardFreeKb(srcStorage2);
            Tools.showExportSpaceToast(freeSpace2, videoSize2, 0, 0, filesize2 / 1024);

            if (videoSize2 > freeSpace2) {
                if (!VideoEditorApplication.hasSecondStorage) {
                    String strAfterExp = "Only one sd card~"
                            + getResources().getString(
                                    R.string.noenough_space_ex)
                            + ","
                            + getResources().getString(
                                    R.string.noenough_space_ex_need) + " "
                            + videoSize2 + " KB, "
                            + getResources().getString(
                                    R.string.noenough_space_ex_cur) + " "
                            + freeSpace2 + " KB ";
                    com.umeng.analytics.MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + strAfterExp);
                    ToastUtil.showToastGravityDuration(strAfterExp, -1, 6000);
                    return;
                } else {
                    int to_storage;
                    int tipId;
                    if (srcStorage2 == 1) {
                        to_storage = 2;
                        tipId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    } else {
                        to_storage = 1;
                        tipId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    }
                    freeSpace2 = Tools.getSdCardFreeKb(to_storage);
                    if (videoSize2 >= freeSpace2) {
                        String strAfterExp = "Have two sd card~"
                                + getResources().getString(
                                        R.string.noenough_space_ex)
                                + ","
                                + getResources().getString(
                                        R.string.noenough_space_ex_need) + " "
                                + videoSize2 + " KB, "
                                + getResources().getString(
                                        R.string.noenough_space_ex_cur) + " "
                                + freeSpace2 + " KB ";
                        com.umeng.analytics.MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + strAfterExp);
                        ToastUtil.showToastGravityDuration(strAfterExp, -1, 6000);
                        return;
                    } else {
                        OutputTransitions.applyOutputTransition(this, tipId, to_storage - 1);
                    }
                }
            }
            // prepare export file info
            outputDir = new File(GalleryPaths.getGalleryDirForMode(3));
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            boolean isDiyFile2 = FloatRounder.isDiyFileName(FileUtil.getNameWithoutExtension(fileName));
            if (isDiyFile2) {
                outputPath = outputDir
                        + "/"
                        + GalleryPaths.getTrimFileName(context, ".mp4",
                                fileName, 0);
            } else {
                outputPath = outputDir + "/"
                        + GalleryPaths.getMomentsFileName(context, ".mp4");
            }
            Logger.logInfo("FileManager", "536outFilePath = " + outputPath);

            // Do analytics
            com.umeng.analytics.MobclickAgent.onEvent(context, "OUTPUT_QUICK_TRIM_TO_DELETE_SELECTED");

            if (outputDuration == 0) {
                outputDuration = trimEnd - trimStart;
            }
            // Way 1 differs from way 0 only in its estimate, its analytics event and exportMode 3.
            startExport(3, 0, 0, 0, trimStart,
                    trimEnd);

            break;
        default:

            break;
        }
    }

    /**
     * 导出
     */
    protected void startExport(int exportMode, int editType, int outputWidth,
            int outputHeight, int trimStart, int trimEnd) {
        // 初始化重新导出为0
        VideoEditorApplication.exportFlag = 0;
        // Kept for the duration buckets reported when the export succeeds. Its trimEnd argument
        // may be 0, as passed by compressAndExport for a whole-clip range.
        exportDurationMs = trimEnd - trimStart;
        // A value other than -1 lets runCompressExport go on and create the export tool.
        exportType = 1;
        // Tools.readyForVideoExport turns the path list, output path, range and target size into
        // the SerializeEditData. That object is handed to the export tool and later to the result
        // screen.
        SerializeEditData date = Tools.readyForVideoExport(this, exportMode, pathList,
                outputPath, "", trimStart, trimEnd, outputWidth, outputHeight,
                0);
        // Share channel 0 and no ResolveInfo. The first path in the list is reported as the old
        // path.
        runCompressExport(0, date, null, editType, pathList.get(0));
    }

    /**
     * 执行压缩导出
     */
    private void runCompressExport(final int shareChannel,
            final SerializeEditData date, final ResolveInfo info,
            final int editTypeNew, final String oldPath) {
        // This row is only hidden when no export type is set.
        LinearLayout exportLayoutBack = (LinearLayout) findViewById(R.id.ln_share_ex);
        if (exportType != -1) {
            // Tool creation is posted to the main-thread handler, so it runs after the current
            // click handling has returned.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    compressTool = new Tools(TrimActivity.this,
                            exportType,
                            null,
                            date,
                            editorType);
                    // When the tool is not ready, a failure toast and event are sent, but the
                    // listener below is still attached to it.
                    if (compressTool.ready) {
                        compressTool.showExportDialog(TrimActivity.this);
                    } else {
                        ToastUtil.showToastGravityDuration(context
                                .getResources().getString(
                                        R.string.export_output_faild), -1, Toast.LENGTH_LONG);
                        com.umeng.analytics.MobclickAgent.onEvent(context, "OUTPUT_COMPRESSVIDEO_FAIL");
                    }
                    compressTool
                            .setExportListener(new Tools.ExportListener() {
                                @Override
                                public void onExportFinished(String path,
                                        MediaDatabase date) {

                                    com.umeng.analytics.MobclickAgent.onEvent(context, "OUTPUT_COMPRESSVIDEO_SUCCESS");
                                    // Buckets are in ms: over 1 s up to 10 min, over 10 min up to
                                    // 30 min, and longer. A range of 1 000 ms or less sends no
                                    // bucket event.
                                    if (exportDurationMs > 1000 && exportDurationMs <= 600000) {
                                        com.umeng.analytics.MobclickAgent.onEvent(context, "OUTPUT_COMPRESS_DURATION_1S_10MIN");
                                    } else if (exportDurationMs > 600000 && exportDurationMs <= 1800000) {
                                        com.umeng.analytics.MobclickAgent.onEvent(context, "OUTPUT_COMPRESS_DURATION_10MIN_30MIN");
                                    } else if (exportDurationMs > 1800000) {
                                        com.umeng.analytics.MobclickAgent.onEvent(context, "OUTPUT_COMPRESS_DURATION_30MIN_LONGER");
                                    }
                                    // The shown label picks the resolution event. A match with the
                                    // last option counts as the original size.
                                    String resolutionStr = resolutionText.getText().toString().trim();
                                    if (resolutionStr.equalsIgnoreCase("240P")) {
                                        com.umeng.analytics.MobclickAgent.onEvent(context, "COMPRESS_SUCCESS_240P");
                                    } else if (resolutionStr.equalsIgnoreCase("360P")) {
                                        com.umeng.analytics.MobclickAgent.onEvent(context, "COMPRESS_SUCCESS_360P");
                                    } else if (resolutionStr.equalsIgnoreCase("480P")) {
                                        com.umeng.analytics.MobclickAgent.onEvent(context, "COMPRESS_SUCCESS_480P");
                                    } else if (resolutionStr.equalsIgnoreCase("720P")) {
                                        com.umeng.analytics.MobclickAgent.onEvent(context, "COMPRESS_SUCCESS_720P");
                                    } else if (resolutionStr.equalsIgnoreCase("1080P")) {
                                        com.umeng.analytics.MobclickAgent.onEvent(context, "COMPRESS_SUCCESS_1080P");
                                    } else if (resolutionStr.equalsIgnoreCase(compressOptions.get(compressOptions.size() - 1))) {
                                        com.umeng.analytics.MobclickAgent.onEvent(context, "COMPRESS_SUCCESS_ORIGINAL");
                                    }
                                    AnalyticsHelper.logEventData("编辑后成功导出视频", new JSONObject());

                                    // The exported file becomes the new sourcePath and is passed
                                    // to a MediaScanner. Its path and the export parameters go to
                                    // ShareResultActivity, and this screen finishes.
                                    sourcePath = path;
                                    new MediaScanner(context, new File(sourcePath));
                                    Intent it = new Intent();
                                    it.setClass(context,
                                            ShareResultActivity.class);
                                    it.putExtra("isOpenedByOther",
                                            isOpenedByOther);
                                    it.putExtra("shareChannel", shareChannel);
                                    it.putExtra("export2share", true);
                                    it.putExtra("trimOrCompress", true);
                                    it.putExtra("path", sourcePath);
                                    it.putExtra("exporttype", exportType);
                                    it.putExtra("editorType", editorType);
                                    it.putExtra("editTypeNew", editTypeNew);
                                    it.putExtra("oldPath", oldPath);
                                    it.putExtra("date", date);
                                    it.putExtra("fromCompress", true);
                                    it.putExtra("isFromDetaiActivity",
                                            isFromDetailActivity);
                                    context.startActivity(it);
                                    ((Activity) context).finish();
                                }
                            });
                }

            });
        } else {
            exportLayoutBack.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化视图
     */
    public void initViews() {

        // Extras from an in-app launch. handleIntent may replace the path, name, editor type and
        // frame size for clips shared from other apps.
        fileName = getIntent().getStringExtra("name");
        sourcePath = getIntent().getStringExtra(pathKey);
        editorType = getIntent().getStringExtra("editor_type");
        isFromDetailActivity = getIntent().getBooleanExtra(
                "isFromDetaiActivity", false);
        videoSize = getIntent().getIntArrayExtra("video_size");

        // Stops view setup when the shared clip was rejected; backToMain has already been called.
        if (!handleIntent()) {
            return;
        }

        // Derives the shorter frame side for saved state. For example, 1920×1080 gives 1080 and
        // 720×1280 gives 720. When the size cannot be read, minVideoSide keeps its previous value.
        if (null != sourcePath) {
            if (videoSize == null) {
                videoSize = Tools.getVideoRealWidthHeight(sourcePath);
                if (videoSize != null && videoSize[0] > videoSize[1]) {
                    minVideoSide = videoSize[1];
                } else if (videoSize != null) {
                    minVideoSide = videoSize[0];
                }
            } else {
                if (videoSize[0] > videoSize[1]) {
                    minVideoSide = videoSize[1];
                } else {
                    minVideoSide = videoSize[0];
                }
            }
        }

        // The seek bar gets the path here, which is why initSeekBar has to have run first.
        trimSeekBar.setVideoPath(sourcePath);
        pathList.add(sourcePath);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmm");
        Date nowTime = new Date();
        dateFormat.format(nowTime);

        // Creates the export directory and the alternate gallery directory up front.
        outputDir = new File(GalleryPaths.getGalleryDirForMode(3));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        tempDir = new File(GalleryPaths.getGalleryDirForModeAlt(3));
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_title).setBackgroundColor(
                getResources().getColor(R.color.black));
        titleView = ((TextView) findViewById(R.id.tv_title));
        titleView.setText(getResources().getText(R.string.trim_title_text));

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        moreLayout = ((RelativeLayout) findViewById(R.id.rl_more));
        moreLayout.setVisibility(View.VISIBLE);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.umeng.analytics.MobclickAgent.onEvent(context, "CLICK_VIA_OTHER_EDIT");
                Intent intent = new Intent(context, MoreVideoShowActivity.class);
                startActivity(intent);
            }
        });

        // The export button. It validates the range, logs what was used, pauses playback, then
        // takes either the plain trim path or the compression path.
        exportLayout = ((RelativeLayout) findViewById(R.id.rl_export));
        exportLayout.setVisibility(View.VISIBLE);
        exportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is recorded first, and isFastClick then decides whether to drop this
                // tap.
                VideoEditorApplication.recordClick();
                if (VideoEditorApplication.isFastClick()) {
                    return;
                }
                // A resolution change means the shown label differs from the last option, which
                // stands for the original size.
                boolean hasResolutionChanged = false;
                String curOption = resolutionText.getText().toString().trim();
                if (compressOptions != null && compressOptions.size() > 0) {
                    if (!curOption.equalsIgnoreCase(compressOptions
                            .get(compressOptions.size() - 1))) {
                        hasResolutionChanged = true;
                    }
                }

                // With the whole clip selected and no resolution change there is nothing to
                // export. A range of 100 ms or less is rejected as invalid.
                if (trimStart == 0
                        && (trimEnd == 0 || trimEnd == duration)
                        && !hasResolutionChanged) {
                    ToastUtil.showToastGravityDuration(context.getResources()
                            .getString(R.string.export_info), -1, Toast.LENGTH_LONG);
                    return;
                } else if (trimEnd - trimStart <= 100) {
                    ToastUtil.showToastGravityDuration(context.getResources()
                            .getString(R.string.invalid_param), -1, Toast.LENGTH_LONG);
                    return;
                }
                // hasExported only feeds the analytics payload. After the checks above, it is true
                // whenever the range is not the whole clip.
                boolean hasExported = false;
                if (trimStart == 0
                        && (trimEnd == 0 || trimEnd == duration)) {
                    // do nothing
                } else if (trimEnd - trimStart <= 100) {
                    // do nothing
                } else {
                    hasExported = true;
                }
                JSONObject useData = new JSONObject();
                try {
                    if (hasExported) {
                        useData.put("是否使用剪切", "是");
                    } else {
                        useData.put("是否使用剪切", "否");
                    }
                    if (hasResolutionChanged) {
                        useData.put("是否使用分辨率压缩", "是");
                    } else {
                        useData.put("是否使用分辨率压缩", "否");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AnalyticsHelper.logEventData("编辑完成点击导出视频", useData);
                // With no player the export is not started at all, though the analytics event
                // above has already been logged.
                boolean mIsPlaying = false;
                if (mediaPlayer == null) {
                    return;
                } else {
                    mIsPlaying = mediaPlayer.isPlaying();
                }
                // Pausing shows the play button but keeps it disabled until a delayed runnable
                // re-enables it after delay_response_time.
                if (mIsPlaying) {
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setEnabled(false);
                    playerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                        }
                    }, getResources().getInteger(R.integer.delay_response_time));
                    mediaPlayer.pause();
                    trimSeekBar.setTriming(true);
                    durationButton.setVisibility(View.VISIBLE);
                }

                // The original size goes through the trim-way path. Any chosen resolution goes
                // through compressAndExport with its label.
                if (!hasResolutionChanged) {
                    pauseAndShowExport();
                } else {
                    compressAndExport(curOption);
                }
            }
        });

        resolutionLayout = (LinearLayout) findViewById(R.id.ll_resolution_compresss);
        resolutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.umeng.analytics.MobclickAgent.onEvent(context, "CLICK_CONVERT_RESOLUTION");
                // The popup lists compressOptions, built at the end of onCreate.
                showResolutionPopup(compressOptions, videoSize);
            }
        });

        resolutionText = (TextView) findViewById(R.id.tv_resolution);
        compressSizeText = (TextView) findViewById(R.id.tv_video_compress_size);
        compressRateText = (TextView) findViewById(R.id.tv_video_compress_rate);

        durationButton = (Button) findViewById(R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                com.umeng.analytics.MobclickAgent.onEvent(context, "CLICK_CONVERT_QUICK_SETTIME");
                // Pauses before opening the duration dialog, so the player position stays put
                // while the range is typed.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    trimSeekBar.setTriming(true);
                    playButton.setVisibility(View.VISIBLE);
                    durationButton.setVisibility(View.VISIBLE);
                }
                showTrimSelection();
            }
        });
        editorFrame = (FrameLayout) findViewById(R.id.fm_editor);
        // Tapping the video area only pauses; it never resumes playback.
        editorFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean mIsPlaying = false;
                if (mediaPlayer == null) {
                    return;
                } else {
                    mIsPlaying = mediaPlayer.isPlaying();
                }

                if (mIsPlaying) {
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setEnabled(false);
                    playerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                        }
                    }, getResources().getInteger(R.integer.delay_response_time));
                    mediaPlayer.pause();
                    trimSeekBar.setTriming(true);
                    durationButton.setVisibility(View.VISIBLE);
                }
            }
        });

        playButton = (Button) findViewById(R.id.img_video);
        // Toggles playback. Pausing shows the controls and puts the strip in trimming mode.
        // Starting hides them and leaves trimming mode.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mediaPlayer == null) {
                    return;
                }

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();

                    trimSeekBar.setTriming(true);
                    playButton.setVisibility(View.VISIBLE);
                    durationButton.setVisibility(View.VISIBLE);
                } else {
                    if (mediaPlayer != null) {
                        Logger.logInfo("TrimActivity",
                                "bt_start onClick getCurrentPosition:" + mediaPlayer.getCurrentPosition() + " trim_end:" + trimEnd);
                        // Restart from the trim start when stopped at the trim end
                        if (Math.abs(mediaPlayer.getCurrentPosition() - trimEnd) <= 50) {
                            // 50 ms is the timer period and its end tolerance, so a clip halted at
                            // the end of the range starts again from trimStart.
                            mediaPlayer.seekTo(trimStart);
                        }
                        mediaPlayer.start();
                        // After the first start this returns at once because playbackStarted stays
                        // true. The progress timer started then keeps running.
                        startPlaybackIfReady();
                        trimSeekBar.setTriming(false);
                        playButton.setVisibility(View.GONE);
                        durationButton.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * 显示视频压缩的相关信息
     */
    private void showResolutionInfo(String[] info) {
        // info holds the label, the formatted size and the reduction text. A null array, as
        // computeCompressInfo returns when the size is unknown, leaves the views unchanged.
        if (info != null) {
            resolutionText.setText(info[0]);
            compressSizeText.setText(String.format(
                    context.getString(R.string.video_compress_size), info[1]));
            compressRateText.setText(info[2]);
        }
    }

    /**
     * Builds the label, estimated size and reduction percent for one option. The target keeps the
     * aspect ratio: the side that is not longer becomes the option's number, and the other side is
     * scaled and rounded down to a multiple of 8. Returns null when sourcePath or the frame size
     * is unknown.
     */
    private String[] computeCompressInfo(String compressOption1) {
        if (sourcePath != null) {
            int width = 0;
            int height = 0;
            String option = compressOption1;
            String[] info = null;
            if (videoSize == null) {
                videoSize = Tools.getVideoRealWidthHeight(sourcePath);
                if (videoSize == null) {
                    return null;
                }
            }
            info = new String[3];
            info[0] = option;
            // Example: 1280×720 at 240P gives round(1280 × 240 / 720) = 427, then 427 − 427 % 8 =
            // 424, so the target is 424×240.
            if (option.equalsIgnoreCase("240P")) {
                if (videoSize[0] > videoSize[1]) {
                    width = Math.round(videoSize[0] * 240f / videoSize[1]);
                    width = width - width % 8;
                    height = 240;
                } else {
                    height = Math.round(videoSize[1] * 240f / videoSize[0]);
                    height = height - height % 8;
                    width = 240;
                }
            } else if (option.equalsIgnoreCase("320P")) {
                if (videoSize[0] > videoSize[1]) {
                    width = Math.round(videoSize[0] * 320f / videoSize[1]);
                    width = width - width % 8;
                    height = 320;
                } else {
                    height = Math.round(videoSize[1] * 320f / videoSize[0]);
                    height = height - height % 8;
                    width = 320;
                }
            } else if (option.equalsIgnoreCase("360P")) {
                if (videoSize[0] > videoSize[1]) {
                    width = Math.round(videoSize[0] * 360f / videoSize[1]);
                    width = width - width % 8;
                    height = 360;
                } else {
                    height = Math.round(videoSize[1] * 360f / videoSize[0]);
                    height = height - height % 8;
                    width = 360;
                }
            } else if (option.equalsIgnoreCase("480P")) {
                if (videoSize[0] > videoSize[1]) {
                    width = Math.round(videoSize[0] * 480f / videoSize[1]);
                    width = width - width % 8;
                    height = 480;
                } else {
                    height = Math.round(videoSize[1] * 480f / videoSize[0]);
                    height = height - height % 8;
                    width = 480;
                }
            } else if (option.equalsIgnoreCase("640P")) {
                if (videoSize[0] > videoSize[1]) {
                    width = Math.round(videoSize[0] * 640f / videoSize[1]);
                    width = width - width % 8;
                    height = 640;
                } else {
                    height = Math.round(videoSize[1] * 640f / videoSize[0]);
                    height = height - height % 8;
                    width = 640;
                }
            } else if (option.equalsIgnoreCase("720P")) {
                if (videoSize[0] > videoSize[1]) {
                    width = Math.round(videoSize[0] * 720f / videoSize[1]);
                    width = width - width % 8;
                    height = 720;
                } else {
                    height = Math.round(videoSize[1] * 720f / videoSize[0]);
                    height = height - height % 8;
                    width = 720;
                }
            } else if (option.equalsIgnoreCase("960P")) {
                if (videoSize[0] > videoSize[1]) {
                    // A frame whose pixel count equals 1920 × 1088 has its shorter side rewritten
                    // to 1080 in videoSize itself. This and every later estimate and export then
                    // use 1080.
                    if (videoSize[0] * videoSize[1] == 1920 * 1088) {
                        videoSize[1] = 1080;
                    }
                    width = Math.round(videoSize[0] * 960f / videoSize[1]);
                    width = width - width % 8;
                    height = 960;
                } else {
                    if (videoSize[0] * videoSize[1] == 1920 * 1088) {
                        videoSize[0] = 1080;
                    }
                    height = Math.round(videoSize[1] * 960f / videoSize[0]);
                    height = height - height % 8;
                    width = 960;
                }
            } else if (option.equalsIgnoreCase("1080P")) {
                if (videoSize[0] > videoSize[1]) {
                    width = Math.round(videoSize[0] * 1080f / videoSize[1]);
                    width = width - width % 8;
                    height = 1080;
                } else {
                    height = Math.round(videoSize[1] * 1080f / videoSize[0]);
                    height = height - height % 8;
                    width = 1080;
                }
            } else if (option.equalsIgnoreCase(compressOptions
                    .get(compressOptions.size() - 1))) {
                // The last option, the original size, keeps the source dimensions. A label that
                // matches no branch leaves width and height at 0, which estimates a size of 0 and
                // a reduction of 100%.
                height = videoSize[1];
                width = videoSize[0];
            }
            long filesize = FileUtil.getFileSize(sourcePath);
            // Writes the field: an unset end becomes the full duration.
            if (trimEnd == 0) {
                trimEnd = duration;
            }
            // Integer arithmetic, evaluated left to right. For 1920×1080 at 720P (1280×720)
            // keeping 30 000 of 60 000 ms: 30 000 × 100 / 60 000 = 50, and 50 × 921 600 / 2 073
            // 600 = 22. The size is filesize × 22 / 100 and the rate reads "-78%".
            long filesize2 = filesize * ((trimEnd - trimStart) * 100 / duration
                    * (width * height) / (videoSize[0] * videoSize[1])) / 100L;
            int num = 100 - (width * height * ((trimEnd - trimStart) * 100 / duration) / (videoSize[0] * videoSize[1]));
            info[1] = ""
                    + FileUtil.formatSize(filesize2, 1024 * 1024);
            info[2] = "-" + num + "%";
            return info;
        } else {
            return null;
        }

    }

    /**
     * Offers options strictly smaller than the shorter side. ≤240 gives only compress_none. ≤360
     * adds p240. ≤480 adds p360. ≤720 adds p480. ≤1088 adds p720. Anything larger adds p1080.
     * compress_none always comes last. For example, a shorter side of 1080 yields p240, p360,
     * p480, p720 and compress_none.
     */
    private ArrayList<String> getResolutionOptions(int video_size) {
        ArrayList<String> options = new ArrayList<String>();
        if (video_size <= 240) {
            options.add(getString(R.string.compress_none));
            return options;
        } else if (video_size <= 320) {
            options.add(getString(R.string.compress_p240));
        } else if (video_size <= 360) {
            options.add(getString(R.string.compress_p240));
        } else if (video_size <= 480) {
            options.add(getString(R.string.compress_p240));
            options.add(getString(R.string.compress_p360));
        } else if (video_size <= 640) {
            options.add(getString(R.string.compress_p240));
            options.add(getString(R.string.compress_p360));
            options.add(getString(R.string.compress_p480));
        } else if (video_size <= 720) {
            options.add(getString(R.string.compress_p240));
            options.add(getString(R.string.compress_p360));
            options.add(getString(R.string.compress_p480));
        } else if (video_size <= 960) {
            options.add(getString(R.string.compress_p240));
            options.add(getString(R.string.compress_p360));
            options.add(getString(R.string.compress_p480));
            options.add(getString(R.string.compress_p720));
        } else if (video_size <= 1088) {
            options.add(getString(R.string.compress_p240));
            options.add(getString(R.string.compress_p360));
            options.add(getString(R.string.compress_p480));
            options.add(getString(R.string.compress_p720));
        } else {
            options.add(getString(R.string.compress_p240));
            options.add(getString(R.string.compress_p360));
            options.add(getString(R.string.compress_p480));
            options.add(getString(R.string.compress_p720));
            options.add(getString(R.string.compress_p1080));
        }
        options.add(getString(R.string.compress_none));
        return options;
    }

    /**
     * Exports the trim range rescaled to the chosen label. Target sizes follow the same rules as
     * computeCompressInfo. An unmatched label, including the original-size one, gives 0×0.
     */
    private void compressAndExport(String option) {
        int width = 0;
        int height = 0;
        int video_size = 0;
        if (videoSize[0] > videoSize[1]) {
            video_size = videoSize[1];
        } else {
            video_size = videoSize[0];
        }
        // The same shorter-side mapping as the estimator. For example, a 720×1280 portrait clip at
        // 480P gives height round(1280 × 480 / 720) = 853, then 848, so the target is 480×848.
        if (option.equalsIgnoreCase("240P")) {
            if (videoSize[0] > videoSize[1]) {
                width = Math.round(videoSize[0] * 240f / videoSize[1]);
                width = width - width % 8;
                height = 240;
            } else {
                height = Math.round(videoSize[1] * 240f / videoSize[0]);
                height = height - height % 8;
                width = 240;
            }
        } else if (option.equalsIgnoreCase("320P")) {
            if (videoSize[0] > videoSize[1]) {
                width = Math.round(videoSize[0] * 320f / videoSize[1]);
                width = width - width % 8;
                height = 320;
            } else {
                height = Math.round(videoSize[1] * 320f / videoSize[0]);
                height = height - height % 8;
                width = 320;
            }
        } else if (option.equalsIgnoreCase("360P")) {
            if (videoSize[0] > videoSize[1]) {
                width = Math.round(videoSize[0] * 360f / videoSize[1]);
                width = width - width % 8;
                height = 360;
            } else {
                height = Math.round(videoSize[1] * 360f / videoSize[0]);
                height = height - height % 8;
                width = 360;
            }
        } else if (option.equalsIgnoreCase("480P")) {
            if (videoSize[0] > videoSize[1]) {
                width = Math.round(videoSize[0] * 480f / videoSize[1]);
                width = width - width % 8;
                height = 480;
            } else {
                height = Math.round(videoSize[1] * 480f / videoSize[0]);
                height = height - height % 8;
                width = 480;
            }
        } else if (option.equalsIgnoreCase("640P")) {
            if (videoSize[0] > videoSize[1]) {
                width = Math.round(videoSize[0] * 640f / videoSize[1]);
                width = width - width % 8;
                height = 640;
            } else {
                height = Math.round(videoSize[1] * 640f / videoSize[0]);
                height = height - height % 8;
                width = 640;
            }
        } else if (option.equalsIgnoreCase("720p")) {
            if (videoSize[0] > videoSize[1]) {
                width = Math.round(videoSize[0] * 720f / videoSize[1]);
                width = width - width % 8;
                height = 720;
            } else {
                height = Math.round(videoSize[1] * 720f / videoSize[0]);
                height = height - height % 8;
                width = 720;
            }
        } else if (option.equalsIgnoreCase("960P")) {
            if (videoSize[0] > videoSize[1]) {
                if (videoSize[0] * videoSize[1] == 1920 * 1088) {
                    videoSize[1] = 1080;
                }
                width = Math.round(videoSize[0] * 960f / videoSize[1]);
                width = width - width % 8;
                height = 960;
            } else {
                if (videoSize[0] * videoSize[1] == 1920 * 1088) {
                    videoSize[0] = 1080;
                }
                height = Math.round(videoSize[1] * 960f / videoSize[0]);
                height = height - height % 8;
                width = 960;
            }
        } else if (option.equalsIgnoreCase("1080P")) {
            if (videoSize[0] > videoSize[1]) {
                width = Math.round(videoSize[0] * 1080f / videoSize[1]);
                width = width - width % 8;
                height = 1080;
            } else {
                height = Math.round(videoSize[1] * 1080f / videoSize[0]);
                height = height - height % 8;
                width = 1080;
            }
        } else {
            width = 0;
            height = 0;
        }

        // Space estimate in KB: pixels × seconds × 1.2 / 1024. For 1280×720 over 10 000 ms: 921
        // 600 × 10 × 1.2 / 1024 = 10 800 KB. The source file size plays no part here.
        long videoSizeKb = (long) (width * height * ((trimEnd - trimStart) / 1000f) * 1.2) / 1024;
        int srcStorage = 1;
        if (VideoEditorApplication.isSecondStorageSelected()) {
            srcStorage = 2;
        }
        long freeSpace = Tools.getSdCardFreeKb(srcStorage);
        Tools.showExportSpaceToast(freeSpace, videoSizeKb, width, height, 0);

        // The same one-or-two-storage fallback as in exportWithSpaceCheck, with the same > then >=
        // comparisons.
        if (videoSizeKb > freeSpace) {
            if (!VideoEditorApplication.hasSecondStorage) {
                String strAfterExp = "Only one sd card~"
                        + getResources().getString(R.string.noenough_space_ex)
                        + ","
                        + getResources().getString(
                                R.string.noenough_space_ex_need) + " "
                        + videoSizeKb + " KB, "
                        + getResources().getString(
                                R.string.noenough_space_ex_cur) + " "
                        + freeSpace + " KB ";
                com.umeng.analytics.MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + strAfterExp);
                ToastUtil.showToastGravityDuration(strAfterExp, -1, 6000);
                return;
            } else {
                int to_storage;
                int tipId;
                if (srcStorage == 1) {
                    to_storage = 2;
                    tipId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                } else {
                    to_storage = 1;
                    tipId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                }
                freeSpace = Tools.getSdCardFreeKb(to_storage);
                if (videoSizeKb >= freeSpace) {
                    String strAfterExp = "Have two sd card~"
                            + getResources().getString(
                                    R.string.noenough_space_ex)
                            + ","
                            + getResources().getString(
                                    R.string.noenough_space_ex_need) + " "
                            + videoSizeKb + " KB, "
                            + getResources().getString(
                                    R.string.noenough_space_ex_cur) + " "
                            + freeSpace + " KB ";
                    com.umeng.analytics.MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + strAfterExp);
                    ToastUtil.showToastGravityDuration(strAfterExp, -1, 6000);
                    return;
                } else {
                    OutputTransitions.applyOutputTransition(this, tipId, to_storage - 1);
                }
            }

        }
        // prepare export file info
        outputDir = new File(GalleryPaths.getGalleryDirForMode(3));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        // Output naming follows the same rule as the trim path.
        boolean isDiyFile = FloatRounder.isDiyFileName(FileUtil.getNameWithoutExtension(fileName));
        if (isDiyFile) {
            outputPath = outputDir
                    + "/"
                    + GalleryPaths.getTrimFileName(context, ".mp4", fileName,
                            0);
        } else {
            outputPath = outputDir + "/"
                    + GalleryPaths.getMomentsFileName(context, ".mp4");
        }
        Logger.logInfo("FileManager", "1069outFilePath = " + outputPath);

        // Do analytics
        com.umeng.analytics.MobclickAgent.onEvent(context, "OUTPUT_COMPRESS_" + width);
        // A range covering the whole clip is sent with trimEnd 0, the marker used for an unset
        // end. This also rewrites the field itself.
        if (trimStart == 0 && trimEnd == 0) {
            trimEnd = 0;
        }
        if (trimStart == 0 && trimEnd == duration) {
            trimEnd = 0;
        }
        if (outputDuration == 0) {
            outputDuration = trimEnd - trimStart;
        }
        if (startOffset < 0) {
            startOffset = 0;
        }
        // Export mode 0 with edit type 1 and the computed target size.
        startExport(0, 1, width, height, trimStart,
                trimEnd);
    }

    /**
     * The popup is as wide as the row. The negative vertical offset of 50 dp per option plus one
     * more 50 dp lifts the list above the row; with 4 options that is −250 dp converted to pixels.
     */
    private void showResolutionPopup(ArrayList<String> options,
            int[] videoSize) {
        resolutionPopup = new SpinnerPopupWindow<String>(this, options,
                itemClickListener);
        resolutionPopup.setOnDismissListener(dismissListener);
        resolutionPopup.setWidth(resolutionLayout.getWidth());
        resolutionPopup.showAsDropDown(resolutionLayout, 0,
                -(DensityUtil.dip2px(context, 50.0F)
                        * options.size() + DensityUtil
                            .dip2px(context, 50.0F)));
    }

    /**
     * Analytics session tracking, paired with onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A null player means the surfaces were destroyed and the player released. This marks a
        // fresh start with a pending resolution restore, wires the surfaces if that never
        // happened, and re-selects the surface so its callback builds a new player.
        if (mediaPlayer == null) {
            playbackStarted = false;
            resolutionPending = true;
            if (vlcSurfaceHolder == null) {
                initSurfaces();
            }
            // Start playback of the first file in the playlist
            String uri = playlist.get(selectedIndex);
            Logger.logInfo("cxs", "uri=" + uri);
            setSurfaceForPath(uri, false);
        }
    }

    @Override
    public void onClick(View v) {
    }

    // 拖拽监听
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Builds a player of the requested kind and registers this activity for every callback. It
     * then binds the player to the surface and starts asynchronous preparation; the prepared
     * callback later drives the first playback.
     */
    protected void startPlayer(boolean useDefMediaPlayer, String path,
            SurfaceHolder holder) {
        mediaPlayer = AbsMediaPlayer
                .getMediaPlayer(useDefMediaPlayer);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnProgressUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // reset comes before setDisplay and setDataSource, so the player starts from a clean state
        // before it is configured.
        mediaPlayer.reset();
        mediaPlayer.setDisplay(holder);
        mediaPlayer.setDataSource(path);

        // prepareAsync returns before the clip is ready. Playback only begins once doOnPrepared
        // has set isPrepared.
        mediaPlayer.prepareAsync();
        mediaPlayer.setFrameGrabMode(0);

    }

    /**
     * Each surface gets its own callback. Creation starts a player of the matching kind on the
     * current playlist entry. A change rebinds the display. Destruction releases the player only
     * if it belongs to that surface.
     */
    protected void initSurfaces() {
        vlcSurfaceView = (SurfaceView) findViewById(R.id.player_surface_vlc);

        vlcSurfaceHolder = vlcSurfaceView.getHolder();
        vlcSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        vlcSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                String path = playlist.get(selectedIndex);
                startPlayer(false, path, vlcSurfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                    int width, int height) {
                vlcSurfaceView.getVisibility();
                // Relies on a player existing. surfaceChanged follows surfaceCreated, which has
                // just built one.
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.logVerbose("emmaplayer", "destroyMediaPlayer\n");
                destroyMediaPlayer(false);
            }
        });
        vlcSurfaceView.setOnTouchListener(this);

        defSurfaceView = (SurfaceView) findViewById(R.id.player_surface_def);
        defSurfaceView.setOnTouchListener(this);
        defSurfaceHolder = defSurfaceView.getHolder();
        defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        defSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                String path = playlist.get(selectedIndex);
                startPlayer(true, path, defSurfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                    int width, int height) {
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                destroyMediaPlayer(true);
            }
        });
    }

    /**
     * Returning false leaves touches on both surfaces unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    // OnBufferingUpdateListener
    @Override
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        // Player callbacks may arrive off the main thread. Each is packed into a Message whose
        // what code selects the handler branch, with the player in obj.
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16385;
        msg.arg1 = percent;
        playerHandler.sendMessage(msg);
    }

    // OnCompletionListener
    @Override
    public void onCompletion(AbsMediaPlayer mp) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16386;
        playerHandler.sendMessage(msg);
    }

    // OnErrorListener
    @Override
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled. doOnError then shows a toast and closes the
        // screen.
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16387;
        msg.arg1 = what;
        msg.arg2 = extra;
        playerHandler.sendMessage(msg);
        return true;
    }

    // OnInfoListener
    @Override
    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16388;
        msg.arg1 = what;
        msg.arg2 = extra;
        playerHandler.sendMessage(msg);
        return true;
    }

    // OnPreparedListener
    @Override
    public void onPrepared(AbsMediaPlayer mp) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16389;
        // The duration travels in arg2, where doOnPrepared reads it.
        msg.arg2 = mp.getDuration();
        playerHandler.sendMessage(msg);
    }

    // OnProgressUpdateListener
    @Override
    public void onProgressUpdate(AbsMediaPlayer mp, int time, int length) {
        // Only logged. The progress messages the handler acts on come from PlaybackTimerTask
        // instead.
        Logger.logInfo(logTag, "onProgressUpdate time:" + time + " length:"
                + length);
    }

    // OnVideoSizeChangedListener
    @Override
    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width,
            int height) {
        // Width and height travel in arg1 and arg2; doOnVideoSizeChanged reads the real size back
        // from the player.
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16391;
        msg.arg1 = width;
        msg.arg2 = height;
        playerHandler.sendMessage(msg);
    }

    /**
     * Called from a surface's destroy callback with that surface's kind.
     */
    protected void destroyMediaPlayer(boolean isDefMediaPlayer) {
        Logger.logInfo("TEST", "$$$ destroyMediaPlayer");
        if (mediaPlayer == null) {
            return;
        }
        // The player's timer is stopped before the kind check, so it stops even when the player is
        // not released.
        mediaPlayer.setTimerStop(true);
        // Destroying the hidden surface leaves a player of the other kind running.
        if (isDefMediaPlayer != isDefMediaPlayer(mediaPlayer)) {
            return;
        }
        mediaPlayer.setDisplay(null);

        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Exact class-name match, so a subclass of DefMediaPlayer does not count.
     */
    private static boolean isDefMediaPlayer(Object mp) {
        return mp.getClass().getName()
                .compareTo(DefMediaPlayer.class.getName()) == 0;
    }

    /**
     * Created on the main thread in onCreate, so every message runs there. Codes without a case,
     * including the one onInfo sends, fall to default. Code 10 only redraws the seek bar, and this
     * handler is also handed to the seek bar's range loader.
     */
    protected void createPlayerHandler() {
        playerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                case 16389: {
                    doOnPrepared(msg);
                    break;
                }
                case 16386: {
                    doOnCompletion(msg);
                    break;
                }
                case 16385: {
                    doOnBufferingUpdate(msg);
                    break;
                }
                case 16387: {
                    doOnError(msg);
                    break;
                }
                case 16390: {
                    doOnProgressUpdate(msg);
                    break;
                }
                case 16391: {
                    doOnVideoSizeChanged(msg);
                    break;
                }

                case 10:
                    trimSeekBar.invalidate();
                    break;
                default: {
                    break;
                }
                }

            }
        };
    }

    /**
     * Send, edit and view launches play the single shared file at index 0. Other launches take the
     * list from the "playlist" extra and the index from "selected", which defaults to 0. An empty
     * or missing list finishes the screen.
     */
    protected void parseIntentPlaylist() {
        Intent intent = getIntent();
        String action = intent.getAction();

        if (action != null
                && (action.equals(Intent.ACTION_EDIT)
                        || action.equals(Intent.ACTION_SEND) || action
                            .equals(Intent.ACTION_VIEW))) {
            String path = sourcePath;

            selectedIndex = 0;
            playlist = new ArrayList<String>();
            playlist.add(path);
        } else {
            selectedIndex = intent.getIntExtra("selected", 0);
            playlist = intent.getStringArrayListExtra("playlist");
        }

        if (playlist == null || playlist.size() == 0) {
            finish();
        }
    }

    /**
     * Chooses the player by extension. .flv, .hlv, .m3u8, .mkv, .rm and .rmvb show the VLC
     * surface. Anything else, including a name with no dot or a null path, shows the default
     * surface. For "clip.MKV", the lowercased ".mkv" selects VLC.
     */
    protected void setSurfaceForPath(String path, boolean forceVlc) {
        boolean useDefault = true;
        if (path != null) {
            int dotIndex = path.lastIndexOf('.');
            if (dotIndex != -1) {
                String ext = path.substring(dotIndex).toLowerCase();
                // These containers are played by the vlc player
                if (ext.compareTo(".flv") == 0 || ext.compareTo(".hlv") == 0
                        || ext.compareTo(".m3u8") == 0 || ext.compareTo(".mkv") == 0
                        || ext.compareTo(".rm") == 0 || ext.compareTo(".rmvb") == 0) {
                    useDefault = false;
                }
            }
            // forceVlc overrides the extension check, but only for a non-null path.
            if (forceVlc) {
                useDefault = false;
            }
        }
        defSurfaceView.setVisibility(useDefault ? View.VISIBLE : View.GONE);
        vlcSurfaceView.setVisibility(!useDefault ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs every PROGRESS_INTERVAL ms on the timer thread and posts its work to playerHandler, so
     * the player and fields are handled on the main thread. Each tick reads the position, fills in
     * a missing duration or end, loops at the end of the range, and sends a progress message.
     */
    private class PlaybackTimerTask extends TimerTask {
        @Override
        public void run() {
            playerHandler.post(new Runnable() {
            @Override
            public void run() {

            try {
                if (mediaPlayer == null) {
                    return;
                }

                if (!mediaPlayer.isPlaying()) {
                    return;
                }
                int time = mediaPlayer.getCurrentPosition();
                Logger.logInfo("TrimActivity",
                        "getCurrentPosition:" + time + " trim_start:" + trimStart + " trim_end:" + trimEnd);
                // Fills in a zero duration from the player.
                if (duration == 0) {
                    duration = mediaPlayer.getDuration();
                }

                // A negative position is replaced by trimStart, or by 0 if trimStart is negative
                // too.
                if (time < 0) {
                    if (trimStart >= 0) {
                        time = trimStart;
                    } else {
                        time = 0;
                    }
                }
                currentPosition = time;
                lastPosition = currentPosition;

                Logger.logInfo("TrimActivity", "VideoPlayerTimerTask time:"
                        + time);
                // An unset or negative end becomes the full duration before the end test.
                if (trimEnd <= 0) {
                    trimEnd = duration;
                    Logger.logInfo("TrimActivity",
                            "VideoPlayerTimerTask trim_end:" + trimEnd);
                }

                boolean isPlayEnd = false;
                // End test with a 50 ms margin, one timer period. For trimEnd 10 000, a reading of
                // 9 960 already counts: playback rewinds to trimStart and pauses, and the message
                // carries true.
                if (time + 50 >= trimEnd) {
                    Logger.logInfo("TrimActivity",
                            "VideoPlayerTimerTask reach trim_end:" + trimEnd
                                    + " seekto trim_start:" + trimStart);
                    mediaPlayer.seekTo(trimStart);
                    mediaPlayer.pause();
                    isPlayEnd = true;
                }

                // obj holds isPlayEnd, which doOnProgressUpdate casts back to Boolean.
                Message msg = new Message();
                msg.obj = isPlayEnd;
                msg.what = 16390;
                msg.arg1 = time;
                msg.arg2 = duration;
                playerHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            });
        }
    }

    /**
     * True for either VLC player class, again by exact class name.
     */
    private static boolean isVlcMediaPlayer(Object mp) {
        boolean b = mp.getClass().getName()
                .compareTo(VlcMediaPlayer.class.getName()) == 0;
        b |= mp.getClass().getName()
                .compareTo(VlcMediaPlayerv6.class.getName()) == 0;
        return b;
    }

    /**
     * Starts playback and the progress timer once. It does nothing before the clip is prepared or
     * after it has already started, and it hides the play and duration buttons while playing.
     */
    protected void startPlaybackIfReady() {
        if (playbackStarted || !isPrepared)
            return;

        if (mediaPlayer != null) {
            mediaPlayer.start();
            playbackStarted = true;
            startProgressTimer();

            playButton.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the surface from the video dimensions. Mode 0 fits the video's own ratio into the
     * screen. 2 uses the native size. 3, 4 and 5 force 4:3, 16:9 and 16:10. Other modes keep the
     * screen size. The height is then capped by the view's current height, with the width scaled
     * to match.
     */
    protected void adjustVideoView(AbsMediaPlayer mediaPlayer,
            SurfaceView surfaceView, int videoFitMode) {
        int width = mediaPlayer.getVideoWidth();
        int height = mediaPlayer.getVideoHeight();

        // No size known yet, so the layout is left alone.
        if (height <= 0 || width <= 0)
            return;

        // The buffer is fixed at the video's native size, separately from the view size set below.
        surfaceView.getHolder().setFixedSize(width, height);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        int resvieWindowWidth = width;
        int resvieWindowHeight = height;

        switch (videoFitMode) {
        case 0:
            break;
        case 2:
            screenWidth = width;
            screenHeight = height;
            resvieWindowWidth = -1;
            resvieWindowHeight = -1;
            break;
        case 3:
            resvieWindowWidth = 4;
            resvieWindowHeight = 3;
            break;
        case 4:
            resvieWindowWidth = 16;
            resvieWindowHeight = 9;
            break;
        case 5:
            resvieWindowWidth = 16;
            resvieWindowHeight = 10;
            break;
        default:
            resvieWindowWidth = -1;
            resvieWindowHeight = -1;
        }

        // Example, mode 0 on a 1080×1920 screen with a 1920×1080 video: the screen ratio 0.5625 is
        // below 1.78, so the height becomes 1080 × 1080 / 1920 = 607 and the width stays 1080.
        if (resvieWindowWidth > 0 && resvieWindowHeight > 0) {
            double screenAspectRatio = screenWidth / (double) screenHeight;
            double mediaAspectRatio = resvieWindowWidth
                    / (double) resvieWindowHeight;

            if (screenAspectRatio > mediaAspectRatio) {
                screenWidth = screenHeight * resvieWindowWidth / resvieWindowHeight;
            } else {
                screenHeight = screenWidth * resvieWindowHeight / resvieWindowWidth;
            }
        }

        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        // If the view is shorter than the computed height, the width shrinks in proportion. A view
        // 400 px tall with 1080×607 gives 1080 × 400 / 607 = 711 px wide and 400 px tall.
        int viewHeight = surfaceView.getBottom() - surfaceView.getTop();
        if (viewHeight < screenHeight) {
            screenWidth = screenWidth * viewHeight / screenHeight;
        } else {
            viewHeight = screenHeight;
        }
        layoutParams.width = screenWidth;
        layoutParams.height = viewHeight;
        surfaceView.setLayoutParams(layoutParams);
        surfaceView.invalidate();
    }

    /**
     * Reuses one daemon Timer per screen. It purges the timer when it already exists and cancels
     * any earlier task, then schedules a new PlaybackTimerTask to run at once and every 50 ms
     * after.
     */
    private void startProgressTimer() {
        if (progressTimer != null) {
            progressTimer.purge();
        } else {
            progressTimer = new Timer(true);
        }

        if (progressTask != null) {
            try {
                progressTask.cancel();
                progressTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressTask = new PlaybackTimerTask();
        progressTimer.schedule(progressTask, 0, PROGRESS_INTERVAL);
    }

    void doOnBufferingUpdate(Message msg) {
        if (isPrepared) {
        }
    }

    /**
     * On natural end of the clip it shows the controls and the range length, rewinds to trimStart,
     * resets the marker and puts the strip back in trimming mode.
     */
    void doOnCompletion(Message msg) {
        playButton.setVisibility(View.VISIBLE);
        durationButton.setVisibility(View.VISIBLE);
        timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(trimStart);
        }
        trimSeekBar.setProgress(0);
        trimSeekBar.setTriming(true);
    }

    /**
     * Any player error closes the screen after a toast.
     */
    public void doOnError(Message msg) {
        ToastUtil.showToastGravityDuration(getResources().getString(
                R.string.openvideo_error), -1, Toast.LENGTH_LONG);
        finish();
    }

    void doOnPrepared(Message msg) {

        // Only these two player classes mark the clip as prepared.
        if (isDefMediaPlayer(msg.obj) || isVlcMediaPlayer(msg.obj)) {
            isPrepared = true;

        }

        int dur = msg.arg2;
        // The first positive duration sets up the frame strip loader, the end label, the duration
        // text, the strip range and an unset trimEnd. A later prepare, such as after onRestart,
        // keeps the existing range.
        if (duration <= 0 && dur > 0) {
            trimSeekBar.setRangeLoader(dur, playerHandler);
            duration = dur;
            if (trimEnd == 0) {
                trimEnd = duration;
            }

            if (!timeLabelsSet) {
                endTimeText.setText(SystemUtility.getTimeMinSecFormt(duration));
                timeLabelsSet = true;
            }
            timeText.setText(SystemUtility.getTimeMinSecFormt(duration));
            trimSeekBar.setRange(trimStart, trimEnd, duration);
        }

        // Starts playback right away. The next progress tick pauses it at trimStart because
        // playerPrepared is set just after.
        startPlaybackIfReady();
        playerPrepared = true;
        trimSeekBar.setTriming(false);
        // After a restart the estimate is rebuilt for the label still shown. Otherwise the
        // original-size option is shown with the full file size and 0%.
        if (resolutionPending) {
            String curOption = resolutionText.getText().toString().trim();
            String[] info = computeCompressInfo(curOption);
            showResolutionInfo(info);
        } else {
            long filesize = FileUtil.getFileSize(sourcePath);
            String[] info = new String[3];
            info[0] = compressOptions.get(compressOptions.size() - 1);
            info[1] = "" + FileUtil.formatSize(filesize, 1024 * 1024);
            info[2] = "0%";
            showResolutionInfo(info);
        }
    }

    void doOnProgressUpdate(Message msg) {
        // First update after preparing: stop at the trim start
        if (playerPrepared) {
            // Cleared first so this branch runs only on the first tick after each prepare.
            playerPrepared = false;
            playButton.setVisibility(View.VISIBLE);
            durationButton.setVisibility(View.VISIBLE);
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(trimStart);
            }
            // After onRestart the duration text and marker are restored for the range and last
            // position. On first load the full duration and a zero marker are shown.
            if (resolutionPending) {
                resolutionPending = false;
                timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                if (currentPosition - trimStart >= 0 && trimEnd - trimStart > 0) {
                    trimSeekBar.setProgress((float) (currentPosition - trimStart)
                            / (trimEnd - trimStart));
                }
            } else {
                timeText.setText(SystemUtility.getTimeMinSecFormt(duration));
                trimSeekBar.setProgress(0);
            }
            trimSeekBar.setTriming(true);
            return;
        }
        // Writes the end label and strip range once, if doOnPrepared has not.
        if (!timeLabelsSet) {
            endTimeText.setText(SystemUtility.getTimeMinSecFormt(duration));
            trimSeekBar.setRange(trimStart, trimEnd, duration);
            timeLabelsSet = true;
        }
        // The marker is the fraction of the range played. Position 7 000 in a 5 000–15 000 range
        // gives 0.2. Positions before trimStart or an empty range leave it alone.
        if (currentPosition - trimStart >= 0 && trimEnd - trimStart > 0) {
            if (!showingCurrentTime) {
                timeText.setText(SystemUtility.getTimeMinSecFormt(currentPosition));
            }
            trimSeekBar.setProgress((float) (currentPosition - trimStart)
                    / (trimEnd - trimStart));
        }
        // When the timer reported the end of the range, the preview goes back to its paused state
        // with the range length shown.
        if ((Boolean) msg.obj) {
            trimSeekBar.setTriming(true);
            trimSeekBar.setProgress(0);
            playButton.setVisibility(View.VISIBLE);
            durationButton.setVisibility(View.VISIBLE);
            timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
        }
    }

    /**
     * Resizes the surface that belongs to the reporting player's kind.
     */
    void doOnVideoSizeChanged(Message msg) {

        AbsMediaPlayer mp = (AbsMediaPlayer) msg.obj;
        SurfaceView surfaceView;
        if (isDefMediaPlayer(mp)) {
            surfaceView = defSurfaceView;
        } else {
            surfaceView = vlcSurfaceView;
        }

        adjustVideoView(mp, surfaceView, videoFitMode);
    }

    /**
     * Only successful results with request code 1 are read. The returned path and times are logged
     * and not kept.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
        case Activity.RESULT_OK:
            break;

        default:
            return;
        }

        switch (requestCode) {
        case 1:
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String musicPath = bundle.getString("path");
                    String startTimeString = bundle.getString("starttime");
                    String endTimeString = bundle.getString("endtime");
                    Logger.logInfo("cxs", "musicPath=" + musicPath
                            + "---startTimeString=" + startTimeString
                            + "---endTimeString=" + endTimeString);
                }
            }
            break;
        }
    }

    /**
     * Wires the trim strip. Dragging the progress marker seeks inside the range. Moving a handle
     * updates trimStart or trimEnd, the time labels, the player position and the size estimate.
     */
    public void initSeekBar() {
        startTimeText = (TextView) findViewById(R.id.tx_trim_1);
        endTimeText = (TextView) findViewById(R.id.tx_trim_2);
        timeText = (TextView) findViewById(R.id.tv_touch_tip);
        trimSeekBar = (TrimToolSeekBar) findViewById(R.id.tool_video_seekbar);
        trimSeekBar.setSeekBarListener(new TrimToolSeekBar.TrimListener() {

            @Override
            public void onProgressChanged(TrimToolSeekBar trimToolSeekBar,
                    float progress) {
                // Maps the marker fraction into the range. A 2 000–12 000 range at 0.25 seeks to 4
                // 500.
                int range = trimEnd - trimStart;
                int startTime = trimStart + (int) (range * progress);
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(startTime);
                }
            }

            @Override
            public void onRangeChanged(TrimToolSeekBar trimToolSeekBar,
                    float minValue, float maxValue, int selectedThumb,
                    MotionEvent event) {
                if (mediaPlayer == null) {
                    return;
                }

                // Handle 0 sets the start; any other handle value sets the end. Each side keeps
                // its own last value for the MIN_STEP filter.
                if (selectedThumb == 0) {
                    if (Math.abs(lastMinValue - minValue) < MIN_STEP) {
                        return;
                    }
                    Logger.logInfo(null,
                            "TrimActivity.initTrim.onSeekBar minValueLast:"
                                    + lastMinValue + " minValue:" + minValue);
                    lastMinValue = minValue;

                    // The fraction becomes ms and is then replaced by Tools.getKeyFrameTime in
                    // mode_closer. trimEnd gets no such adjustment.
                    trimStart = (int) (duration * minValue);
                    trimStart = Tools.getKeyFrameTime(sourcePath, trimStart,
                            Tools.KeyFrameMode.mode_closer);
                } else {
                    if (Math.abs(lastMaxValue - maxValue) < MIN_STEP) {
                        return;
                    }
                    Logger.logInfo(null,
                            "TrimActivity.initTrim.onSeekBar maxValueLast:"
                                    + lastMaxValue + " maxValue:" + maxValue);
                    lastMaxValue = maxValue;
                    trimEnd = (int) (duration * maxValue);
                }
                // Labels and seeks follow the phase of the touch event passed in with the range
                // change.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    timeText.setText(SystemUtility
                            .getTimeMinSecFormt(trimEnd - trimStart));
                    // Grabbing a handle pauses a playing preview and remembers the handle. A touch
                    // reported as -1 clears the drag state.
                    if (selectedThumb != -1) {
                        if (mediaPlayer.isPlaying()) {
                            trimSeekBar.setProgress(0);
                            mediaPlayer.pause();
                            trimSeekBar.setTriming(true);
                            playButton.setVisibility(View.VISIBLE);
                            durationButton.setVisibility(View.VISIBLE);
                        }
                        seekSide = selectedThumb;
                        isSeekDragging = true;
                    } else {
                        isSeekDragging = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    timeText.setText(SystemUtility
                            .getTimeMinSecFormt(trimEnd - trimStart));
                    if (selectedThumb == 0) {
                        startTimeText.setText(SystemUtility
                                .getTimeMinSecFormt(trimStart));
                        mediaPlayer.seekTo(trimStart);

                    } else if (selectedThumb == 1) {

                        endTimeText.setText(SystemUtility
                                .getTimeMinSecFormt(trimEnd));
                        mediaPlayer.seekTo(trimEnd);

                    }
                    lastPosition = trimStart;
                    Logger.logInfo("TRIM SEEK", "trim_start " + trimStart
                            + ",trim_end " + trimEnd);
                    // The size estimate is refreshed live while dragging, so it always matches the
                    // current range.
                    showResolutionInfo(computeCompressInfo(resolutionText
                            .getText().toString().trim()));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release, only a real handle drag updates its label and seeks to the new
                    // edge.
                    if (isSeekDragging) {
                        timeText.setText(SystemUtility
                                .getTimeMinSecFormt(trimEnd - trimStart));
                        if (seekSide == 0) {
                            startTimeText.setText(SystemUtility
                                    .getTimeMinSecFormt(trimStart));
                            mediaPlayer.seekTo(trimStart);
                        } else if (seekSide == 1) {
                            endTimeText.setText(SystemUtility
                                    .getTimeMinSecFormt(trimEnd));
                            mediaPlayer.seekTo(trimEnd);
                        }
                        Logger.logInfo("TRIM_DEBUG",
                                "Start mediaplayer play. to get real timestamp after seek");
                    }

                    break;
                default:
                    break;
                }
            }
        });

        trimSeekBar.setProgress(0);
    }

    /**
     * Needs a player and a known duration. It pauses playback and opens a dialog for typing the
     * range; the callback reads the new start and end from the tapped view's tag.
     */
    private void showTrimSelection() {
        if (mediaPlayer == null || duration <= 0) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            this.trimSeekBar.setProgress(0);
            mediaPlayer.pause();
            this.trimSeekBar.setTriming(true);
            playButton.setVisibility(View.VISIBLE);
            durationButton.setVisibility(View.VISIBLE);
        }
        View.OnClickListener rangeClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int[] trimRange = (int[]) v.getTag();
                boolean isChange = false;

                // A changed start is snapped with getKeyFrameTime like a handle drag. If either
                // edge changed, the strip range, marker, labels, seek position and seekSide are
                // refreshed.
                if (trimRange[0] != trimStart) {
                    isChange = true;
                    trimStart = trimRange[0];
                    trimStart = Tools.getKeyFrameTime(sourcePath, trimStart,
                            Tools.KeyFrameMode.mode_closer);
                    startTimeText.setText(SystemUtility
                            .getTimeMinSecFormt(trimStart));
                }
                if (trimRange[1] != trimEnd) {
                    isChange = true;
                    trimEnd = trimRange[1];
                    endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                }
                if (isChange) {
                    timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd
                            - trimStart));
                    trimSeekBar.setRange(trimStart, trimEnd, duration);
                    trimSeekBar.setProgress(0);
                    mediaPlayer.seekTo(trimStart);
                    seekSide = 0;
                }
            }
        };

        DialogUtils.showDurationInputDialog(context, rangeClickListener, null,
                duration, lastPosition, trimStart, trimEnd);
    }

    /**
     * Pauses when the screen leaves the foreground. The player itself stays until its surface is
     * destroyed.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            trimSeekBar.setTriming(true);
        }
    }

    /**
     * Pauses a playing preview before the trim-way export runs.
     */
    private void pauseAndShowExport() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            trimSeekBar.setTriming(true);
        }
        showExportOptions();
    }

    /**
     * Builds compressOptions from the shorter frame side. With no known size the side is 0, so
     * only the original-size option is offered.
     */
    private void initResolutionOptions() {
        int video_size = 0;
        if (videoSize != null && videoSize.length >= 2) {
            if (videoSize[0] > videoSize[1]) {
                video_size = videoSize[1];
            } else {
                video_size = videoSize[0];
            }
        }
        compressOptions = new ArrayList<String>();
        compressOptions.addAll(getResolutionOptions(video_size));
    }

    /**
     * A clip opened from another app just finishes. Otherwise an unchanged edit goes back to the
     * main screen, and a changed one asks whether to discard or save. Saving takes the same plain
     * or compressed export path as the export button, chosen by hasTrimChanged.
     */
    @Override
    public void onBackPressed() {
        if (isOpenedByOther) {
            isOpenedByOther = false;
            finish();
        } else {
            if (!hasTrimChanges()) {
                VideoEditorApplication.backToMain(this);
            } else {
                String saveAndExportStr = getString(R.string.editor_save_export);
                String cancelStr = getString(R.string.discard_operation);
                String messageStr = getString(R.string.save_operation);
                View.OnClickListener cancel = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        switch (id) {
                        case R.id.bt_dialog_cancel:
                            VideoEditorApplication.backToMain(TrimActivity.this);
                            break;
                        case R.id.bt_dialog_ok:
                            // hasTrimChanged was refreshed by hasTrimChanges just before this
                            // dialog was built.
                            if (!hasTrimChanged) {
                                pauseAndShowExport();
                            } else {
                                String curOption = resolutionText.getText()
                                        .toString().trim();
                                compressAndExport(curOption);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                };

                Dialog dialog = DialogUtils.showConfigurableTipsDialog(this,
                        "", messageStr, false, false, cancel, cancel, null,
                        true);
                ((Button) dialog.findViewById(R.id.bt_dialog_ok))
                        .setText(saveAndExportStr);
                ((Button) dialog.findViewById(R.id.bt_dialog_cancel))
                        .setText(cancelStr);
            }
        }
    }

    /**
     * Whether the shown resolution differs from the original-size option. Only hasTrimChanges
     * writes it.
     */
    private boolean hasTrimChanged = false;

    /**
     * Applies the same tests as the export button. A whole-clip range with no resolution change,
     * or a range of 100 ms or less, counts as no change. Updates hasTrimChanged as a side effect.
     */
    private boolean hasTrimChanges() {
        boolean result = false;
        String curOption = resolutionText.getText().toString().trim();
        if (compressOptions != null && compressOptions.size() > 0) {
            hasTrimChanged = !curOption
                    .equalsIgnoreCase(compressOptions.get(compressOptions
                            .size() - 1));
        }

        if (trimStart == 0 && (trimEnd == duration || trimEnd == 0)
                && !hasTrimChanged) {
            result = false;
        } else if (trimEnd - trimStart <= 100) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Frees the strip frames, the player, the timer and the home key watcher. Any exception is
     * printed, so the instance reset and super.onDestroy still run.
     */
    @Override
    protected void onDestroy() {
        try {
            if (trimSeekBar != null) {
                trimSeekBar.recycleFrames();
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            if (backgroundExportHelper != null) {
                backgroundExportHelper.stopWatch();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears the static reference only if no newer screen has replaced it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Created on demand by startProgressTimer and cancelled in onDestroy.
     */
    private Timer progressTimer = null;
    private PlaybackTimerTask progressTask = null;
    /**
     * Tick period in ms. The timer task and the play button also use 50 ms as their end tolerance.
     */
    private final int PROGRESS_INTERVAL = 50;

    /**
     * Watches for the home key during this screen. A short press shows the background export tip
     * and opens the home screen; a long press is ignored. onDestroy stops the watch.
     */
    private void initBackgroundExport() {
        backgroundExportHelper = new BackgroundExportHelper(this);
        backgroundExportHelper
                .setListener(new BackgroundExportHelper.BackgroundExportListener() {

                    @Override
                    public void onHomePressed() {
                        moveToHomeScreen();
                    }

                    @Override
                    public void onHomeLongPressed() {
                    }
                });
        backgroundExportHelper.startWatch();
    }

    /**
     * The tip stays for 5 000 ms at the bottom, and a HOME category intent brings up the launcher.
     */
    private void moveToHomeScreen() {
        ToastUtil.showToastResGravityDuration(R.string.background_exporting_tips, Gravity.BOTTOM, 5000);
        Intent homeIntent = new Intent();
        homeIntent.setAction(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(homeIntent);
    }

    /**
     * Only on the first focus change, shows the privacy dialog when the policy requires consent
     * and it has not been given. The dialog's button listener does nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasShownDialog) {
            hasShownDialog = true;
            if (DialogPolicy.getInstance().isGdprRequired(context)
                    && !AppPrefs
                            .isPrivacyAccepted(context)) {
                Dialog gdprDialog = DialogUtils.showGdprDialog(context, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }, null);
                gdprDialog.show();
            }
        }
    }

}
