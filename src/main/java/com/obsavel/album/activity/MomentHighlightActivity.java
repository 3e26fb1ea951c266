/*
 * Plays a slideshow's media database full screen and lets the user scrub, delete a clip, rotate
 * the screen, open slideshow settings and start an export. onCreate reads the database and sizes
 * from the intent. The render view and its TimelineDataManager are only built in resetRenderer,
 * which runs on the first window focus and again after a delete or a settings change. Renderer
 * events and UI requests all pass through messageHandler as numbered messages. Music and voice
 * tracks play in two bound services that progress and seek messages keep on the render clock.
 * Pressing save runs startExport, which sends message 19; message 19 then sends message 20, which
 * branches on VideoCreator's audio mode to pick the export path.
 */
package com.obsavel.album.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.device.DeviceInfo;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.TimelineDataManager;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.export.FxManager;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.mSeekbar;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MarginDialog;
import com.obsavel.videoeditor.tool.PopupTipHelper;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.AnalyticsHelper;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.FloatRounder;
import com.obsavel.videoeditor.util.MemoryInfo;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.render.VideoRenderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Touch and framework seek-bar callbacks are declared here but return or do nothing; scrubbing
 * comes from editorSeekbar's own listener.
 */
public class MomentHighlightActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener
{
    private final String TAG = "MomentHighlightActivity";
    /**
     * Render clock in milliseconds, refreshed on each progress message (3) and pushed to both
     * audio services as their timeline.
     */
    private int currentPlayTimeMs;
    /**
     * A Configuration.ORIENTATION_* value, read again in onCreate and onConfigurationChanged; it
     * picks the full-screen button icon and which way that button rotates.
     */
    private int currentOrientation;
    /**
     * Read from preferences when save is pressed, then passed to VideoRenderView.setOutputQuality,
     * to the share screen and to beginOutput.
     */
    private int exportQuality = 0;
    /**
     * Static: whether playback should resume once the timeline is (re)loaded. Message 8's delayed
     * step starts playback only when this is true. It is set from the intent, saved on rotation,
     * cleared by a delete and set by the settings result.
     */
    public static boolean isPlaying = true;
    private long lastClickTime;
    /**
     * Set in onPause when the renderer was playing; onResume then restarts playback and the
     * services after 800 ms.
     */
    private boolean resumeAfterPause = false;
    /**
     * Clip the renderer starts from when it is rebuilt; resetRenderer limits the clip range to
     * clipIndex through the last clip.
     */
    private int clipIndex = 0;
    /**
     * Set when playback enters a video clip after a drag release or a clip click; message 25 uses
     * it to seek the fresh decoder once it is prepared, then clears it.
     */
    private boolean needSeekVideo = false;
    /**
     * playCurTime at the last message 25 that went on; an equal value with no pending seek makes
     * message 25 skip.
     */
    private float preparedTime = 0f;
    /**
     * Timeline position in seconds, taken from progress messages, seek-bar drags and clip clicks.
     */
    private float playCurTime = 0f;
    /**
     * True after the sensor listener has asked for landscape. It stays true until the device comes
     * back near upright, so landscape is requested only once per tilt.
     */
    private boolean isOrientationLocked = false;
    /**
     * Total timeline length in seconds, taken from messages 3 and 4 or from the timeline's
     * duration.
     */
    private float totalTime = 0f;
    /**
     * glViewWidth/Height are the render view's size on screen; glOriginWidth/Height are the output
     * frame size it is fitted from.
     */
    private int glViewHeight = 0;
    private int glViewWidth = 0;
    private int glOriginWidth = 0;
    private int glOriginHeight = 0;
    /**
     * Timeline time in seconds that a rebuilt renderer seeks to; onConfigurationChanged also uses
     * it to restore the position.
     */
    private float renderTime = 0f;
    /**
     * Set at the end of view setup; the first onWindowFocusChanged clears it and builds the
     * renderer, so the build happens only once.
     */
    private boolean layoutReady = false;
    /**
     * Index of the clip under the playhead as last reported by the timeline; -1 means none has
     * been seen yet, and the delete button ignores presses then.
     */
    private int clipCurIndex = -1;
    private Handler uiHandler;
    /**
     * Static reference to the running activity, used as the Context in listeners, dialogs and
     * analytics calls.
     */
    public static MomentHighlightActivity instance;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    /**
     * AppConfig.modeGrid or modeList; it picks the analytics event names for save and settings,
     * and it is sent on to the share screen.
     */
    private int source = AppConfig.modeGrid;
    /**
     * Forwarded to the share screen. It is recomputed with the output size when the intent carries
     * no size.
     */
    private boolean isClip1080p;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * When true the delete button is shown and a different export event name is logged.
     */
    private boolean isClickVideoHighlight;

    private Button clipDeleteButton;

    private Button screenPlayButton;

    /**
     * When true the save and slideshow-setting controls are hidden.
     */
    private boolean justShow = false;

    private TextView titleView;
    private RelativeLayout backButton;

    /**
     * Fits the output frame inside the screen with its aspect kept, using integer math. With
     * origin 1920x1080 on a 1080x1920 portrait screen, 1080*1080/1920=607 is not taller than 1920,
     * so the view is 1080x607. With a 1080x1920 source on a 1920x1080 landscape screen,
     * 1080*1080/1920=607 is not wider than 1920, so the view is 607x1080.
     */
    public void updateViewSize()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The wider-than-tall branch first tries full screen width and falls back to full height
        // if the derived height would overflow. The other branch does the reverse.
        if (glOriginWidth > glOriginHeight)
        {
            if (glOriginHeight * screenWidth / glOriginWidth > screenHeight)
            {
                glViewWidth = glOriginWidth * screenHeight / glOriginHeight;
                glViewHeight = screenHeight;
            } else
            {
                glViewHeight = glOriginHeight * screenWidth / glOriginWidth;
                glViewWidth = screenWidth;
            }
        } else
        {
            if (glOriginWidth * screenHeight / glOriginHeight > screenWidth)
            {
                glViewHeight = glOriginHeight * screenWidth / glOriginWidth;
                glViewWidth = screenWidth;
            } else
            {
                glViewWidth = glOriginWidth * screenHeight / glOriginHeight;
                glViewHeight = screenHeight;
            }
        }
        // The button is null on the call from onCreate, because views are not bound yet. Later,
        // the play icon shows when the fitted view is taller-or-square in landscape, or
        // wider-or-square in portrait. That is when the view's shape does not match the screen's.
        if (screenPlayButton != null)
        {
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                if (glViewHeight >= glViewWidth)
                {
                    screenPlayButton.setBackgroundResource(R.drawable.ic_fm_screen_play);
                } else
                {
                    screenPlayButton.setBackgroundResource(R.drawable.ic_fm_screen_off);
                }
            } else
            {
                if (glViewHeight <= glViewWidth)
                {
                    screenPlayButton.setBackgroundResource(R.drawable.ic_fm_screen_play);
                } else
                {
                    screenPlayButton.setBackgroundResource(R.drawable.ic_fm_screen_off);
                }
            }
        }
    }

    private RelativeLayout seekBarLayout;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Playing state, time and clip index are saved before super so the renderer can be put
        // back where it was after the new layout.
        currentOrientation = this.getResources().getConfiguration().orientation;
        if (videoPlayer != null && clipController != null)
        {
            isPlaying = videoPlayer.isPlaying();
            renderTime = videoPlayer.getCurrentTime();
            clipIndex = clipController.getMediaClipIndexByTime(renderTime);
        }
        super.onConfigurationChanged(newConfig);
        // Recomputes screen and view sizes for the new orientation; the render view gets them in
        // the delayed step below.
        updateViewSize();
        Logger.logDebug(TAG, "onConfigurationChanged() currentOrientation = " + currentOrientation);
        Logger.logDebug(TAG, "onConfigurationChanged() screenWidth = " + screenWidth + "| screenHeight = " + screenHeight);
        Logger.logDebug(TAG, "onConfigurationChanged() glViewWidth = " + glViewWidth + "| glViewHeight = " + glViewHeight);
        // A posted Runnable skips handleMessage's null guard, so it checks videoPlayer itself. It
        // runs 50 ms later to seek back, reset the clip range, and apply the new size to both the
        // view and FxManager.
        messageHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                if (videoPlayer == null)
                {
                    return;
                }
                videoPlayer.seekTo(renderTime);
                videoPlayer.setClipRange(clipIndex, mediaDatabase.getClipArray().size() - 1);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        glViewWidth,
                        glViewHeight);
                videoPlayer.getView().setLayoutParams(layoutParams);
                FxManager.setScreenSize(glViewWidth, glViewHeight);
                videoPlayer.getView().setVisibility(View.VISIBLE);
            }
        }, 50);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        currentOrientation = this.getResources().getConfiguration().orientation;
        Logger.logDebug(TAG, "onCreate() currentOrientation = " + currentOrientation);
        instance = this;
        uiHandler = new Handler();
        Intent intent = getIntent();
        // The database comes in as a serialized extra; every later step reads and changes this
        // local copy.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        renderTime = intent.getFloatExtra("editorRenderTime", 0);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);
        isPlaying = intent.getBooleanExtra("isPlaying", false);
        glOriginWidth = intent.getIntExtra("glWidthEditor", glOriginWidth);
        glOriginHeight = intent.getIntExtra("glHeightEditor", glOriginHeight);
        isClip1080p = intent.getBooleanExtra("isClip1080p", false);
        source = intent.getIntExtra("source", AppConfig.modeGrid);
        justShow = intent.getBooleanExtra("justShow", false);
        isClickVideoHighlight = intent.getBooleanExtra("isClickVideoHighlight", false);
        // Zero means the caller sent no size. computeOutputSize then supplies width at index 1,
        // height at index 2 and the 1080p flag at index 3 (value 1).
        if (glOriginWidth == 0 || glOriginHeight == 0)
        {
            int[] intArray = AlbumDbManager.getInstance().computeOutputSize(mediaDatabase);
            glOriginWidth = intArray[1];
            glOriginHeight = intArray[2];
            isClip1080p = intArray[3] == 1;
        }
        // Runs before setContentView, so only the sizes are computed here; the button icon is set
        // later, on window focus.
        updateViewSize();
        this.setContentView(R.layout.activity_moment_highlight);
        initViews();
        initOrientationListener();
        // Must come after initViews, which assigns editorSeekbar.
        editorSeekbar.setList(mediaDatabase);
        mediaDatabase.setCurrentClip(clipIndex);
        currentClip = mediaDatabase.getCurrentClip();
        Logger.logDebug(TAG, "onCreate() glOriginWidth = " + glOriginWidth + "| glOriginHeight = " + glOriginHeight);
        Logger.logDebug(TAG, "onCreate() screenWidth = " + screenWidth + "| screenHeight = " + screenHeight);
        Logger
                .logDebug(TAG, "onCreate() glViewWidth = " + glViewWidth + "| glViewHeight = " + glViewHeight);

    }

    /**
     * OrientationEventListener reports degrees 0 to 359, or -1 when the device lies flat, which
     * matches neither branch. The gaps 31-59, 121-229 and 311-329 change nothing, so small wobbles
     * near a boundary do not flip the screen back and forth.
     */
    private final void initOrientationListener()
    {
        orientationListener = new OrientationEventListener(this)
        {
            @Override
            public void onOrientationChanged(int orientation)
            {
                // Back near upright: portrait is requested only if this listener had locked
                // landscape, so a rotation made with the full-screen button is left alone.
                if ((orientation >= 0 && orientation <= 30) || orientation >= 330)
                {
                    if (isOrientationLocked)
                    {
                        Logger.logDebug(TAG,"OrientationEventListener() rotation = " + orientation + " | currentOrientation = " + currentOrientation);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        isOrientationLocked = false;
                    }
                } else if (((orientation >= 230 && orientation <= 310) || (orientation >= 60 && orientation <= 120))
                        && !isOrientationLocked)
                {
                    Logger.logDebug(TAG, "OrientationEventListener() rotation = " + orientation + " | currentOrientation = " + currentOrientation);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    isOrientationLocked = true;
                }
            }
        };
        orientationListener.enable();
    }

    private RelativeLayout editorLayout;
    // render view
    private RelativeLayout glViewContainer;
    private VideoRenderView videoPlayer;

    // mediaDatabase edit data
    private TimelineDataManager clipController;
    private Button playButton;
    private RelativeLayout controlView;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private RelativeLayout saveButton;
    private RelativeLayout slideSettingLayout;

    public void initViews()
    {
        // Deletion is offered only in the video-highlight flow, picked by the intent flag.
        clipDeleteButton = (Button) findViewById(R.id.bt_clip_delete);
        if (isClickVideoHighlight)
        {
            clipDeleteButton.setVisibility(View.VISIBLE);
        } else
        {
            clipDeleteButton.setVisibility(View.GONE);
        }
        clipDeleteButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEvent(instance, "Highlight_preview_click_delete");
                if (videoPlayer == null || clipController == null)
                {
                    return;
                }
                // Without a clip reported by the timeline there is nothing to delete; an index
                // past the list end is ignored the same way.
                if (clipCurIndex == -1 || clipCurIndex >= mediaDatabase.getClipArray().size())
                {
                    return;
                }
                // The last remaining clip cannot be removed; a toast explains instead.
                if (mediaDatabase.getClipArray().size() == 1)
                {
                    ToastUtil.showToastRes(R.string.addimg_delete_info);
                    return;
                }
                // setPlayState with isPlay true and changebtn true pauses, so playback stops while
                // the confirm dialog is open.
                if (videoPlayer.isPlaying())
                {
                    setPlayState(videoPlayer.isPlaying(), true, false);
                }
                DialogUtils.showConfirmDialog(instance, null,
                        getString(R.string.dialog_video_delete_msg), false, false, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        MobclickAgent.onEvent(instance, "Highlight_preview_click_delete_ok");
                        if (videoPlayer == null || clipController == null)
                        {
                            return;
                        }
                        // The clip to delete is found from the renderer's time at the moment of
                        // confirmation, not from clipCurIndex. Playback then restarts at the clip
                        // before it, or at clip 0.
                        float current_render_time = videoPlayer.getCurrentTime();
                        int deleteIndex = clipController
                                .getMediaClipIndexByTime(current_render_time);
                        // Example: clips at 0-3 s, 3-6 s and 6-9 s with the playhead at 4 s give
                        // deleteIndex 1, so playback restarts at clip 0's start, 0 s. For
                        // deleteIndex 0, clipIndex stays 0.
                        clipIndex = deleteIndex - 1;
                        if (clipIndex < 0)
                        {
                            clipIndex = 0;
                        }
                        renderTime = clipController.getClipStartTime(clipIndex);
                        MediaClip clip = mediaDatabase.getClip(clipIndex);
                        // When the restart clip carries a transition (an id above zero, or effect
                        // mode 1 with a duration), the restart point moves forward by that
                        // transition's duration.
                        if (clip.fxTransEntityNew != null
                                && (clip.fxTransEntityNew.transId > 0 || (clip.fxTransEntityNew.effectMode == 1
                                && clip.fxTransEntityNew.duration > 0)))
                        {
                            renderTime += clip.fxTransEntityNew.duration;
                        }
                        // Removal comes after the start time is read, because clipController still
                        // holds the old timeline. Indexes and the theme are then rebuilt, and
                        // resetRenderer builds a new timeline paused (isPlaying false).
                        mediaDatabase.getClipArray().remove(deleteIndex);
                        mediaDatabase.updateIndex();
                        mediaDatabase.initThemeU3D(
                                mediaDatabase.getFxThemeU3DEntity(), false, false);
                        isPlaying = false;
                        resetRenderer();
                    }
                }, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        MobclickAgent.onEvent(instance, "Highlight_preview_click_delete_cancel");
                    }
                });

            }
        });
        screenPlayButton = (Button) findViewById(R.id.bt_screen_play);
        screenPlayButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A square source cannot gain from rotating, so only a tip shows. Otherwise the
                // button flips the requested orientation. Both non-square branches do the same
                // flip and differ only in logging.
                if (glOriginWidth == glOriginHeight)
                {
                    ToastUtil.showToastRes(R.string.screen_play_ratate_tip_info);
                } else if (glOriginWidth < glOriginHeight)
                {
                    if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        Logger.logDebug(TAG, "bt_screen_play() currentOrientation = " + currentOrientation);
                        Logger.logDebug(TAG, "bt_screen_play() screenWidth = " + screenWidth + "| screenHeight = " + screenHeight);
                        Logger.logDebug(TAG, "bt_screen_play() glViewWidth = " + glViewWidth + "| glViewHeight = " + glViewHeight);
                    }
                } else
                {
                    if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        Logger.logDebug(TAG, "bt_screen_play() currentOrientation = " + currentOrientation);
                        Logger.logDebug(TAG, "bt_screen_play() screenWidth = " + screenWidth + "| screenHeight = " + screenHeight);
                        Logger.logDebug(TAG, "bt_screen_play() glViewWidth = " + glViewWidth + "| glViewHeight = " + glViewHeight);
                    } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        });
        controlView = (RelativeLayout) this.findViewById(R.id.rl_control_view);

        // render view
        glViewContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);

        // Signals onWindowFocusChanged that views exist and the renderer can be built.
        layoutReady = true;

        editorLayout = (RelativeLayout) this.findViewById(R.id.fm_editor);
        // Tapping the frame while playing calls setPlayState(true, false, false). Playback keeps
        // going, the pause icon and controls show, and they hide again after the delay.
        editorLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (videoPlayer == null)
                {
                    return;
                }
                if (videoPlayer.isPlaying())
                {
                    setPlayState(videoPlayer.isPlaying(), false, false);
                }

            }
        });


        seekBarLayout = (RelativeLayout) this.findViewById(R.id.rl_seekbar);
        currentTimeView = (TextView) this.findViewById(R.id.tx_bar_1);
        totalTimeView = (TextView) this.findViewById(R.id.tx_bar_2);

        editorSeekbar = (mSeekbar) this.findViewById(R.id.editor_seekbar);
        editorSeekbar.setTouchable(true);
        float startProgress = 0.0f;
        editorSeekbar.setProgress(startProgress);
        // Both callbacks send message 5 with the position in seconds in obj. The state "move" only
        // seeks; "up" also handles crossing into another clip.
        editorSeekbar.setmOnSeekBarChangeListener(new mSeekbar.OnSeekChangeListener()
        {

            @Override
            public void onProgress(float fight)
            {
                Logger.logInfo("cxs", "OnSeekBarChange value=" + fight);
                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putString("state", "move");
                msg.setData(bundle);
                msg.obj = fight;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onStopTracking(float fight)
            {
                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putString("state", "up");
                msg.setData(bundle);
                msg.obj = fight;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onStartTracking(float fight)
            {

            }
        });

        playButton = (Button) this.findViewById(R.id.bt_video_play);

        playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (videoPlayer == null)
                {
                    return;
                }
                // Toggles playback: a playing renderer is paused, a paused one is started along
                // with the audio services.
                setPlayState(videoPlayer.isPlaying(), true, false);
                messageHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        playButton.setEnabled(true);
                    }
                }, getResources().getInteger(R.integer.delay_response_time));
            }
        });

        View view = findViewById(R.id.iv_back_arrow);
        view.setVisibility(View.VISIBLE);
        View rl_title = findViewById(R.id.rl_title);
        // Reuses the shared title bar in full-screen colors with an empty title.
        rl_title.setBackgroundColor(getResources().getColor(R.color.full_screen_control_view_color));
        titleView  = (TextView) findViewById(R.id.tv_title);
        titleView .setText("");

        backButton = (RelativeLayout) findViewById(R.id.rl_back);
        backButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Goes through onBackPressed so playback is paused before returning to the main
                // screen.
                onBackPressed();
            }
        });
        saveButton = (RelativeLayout) this.findViewById(R.id.rl_save);
        if (justShow)
        {
            saveButton.setVisibility(View.GONE);
        } else
        {
            saveButton.setVisibility(View.VISIBLE);
        }
        // Save stays disabled for 2000 ms after the screen opens; the button is then enabled again
        // from the posted Runnable.
        saveButton.setEnabled(false);
        saveButton.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                saveButton.setEnabled(true);
            }
        }, 2000);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The analytics events are sent before the guards below, so they are logged even
                // when the press is then ignored.
                JSONObject jsonObject = new JSONObject();
                if (isClickVideoHighlight)
                {
                    AnalyticsHelper.logEventData("moment\u89c6\u9891\u96c6\u9526\u5bfc\u51fa\u89c6\u9891", jsonObject);
                } else
                {
                    AnalyticsHelper.logEventData("slideshow\u5bfc\u51fa\u89c6\u9891", jsonObject);
                }
                if (source == AppConfig.modeGrid)
                {
                    MobclickAgent.onEvent(instance, "Folders_click_save");
                } else if (source == AppConfig.modeList)
                {
                    MobclickAgent.onEvent(instance, "Moment_click_save");
                }
                if (videoPlayer == null)
                {
                    return;
                }
                if (mediaDatabase == null)
                {
                    return;
                }
                // A second press within one second of an accepted press is dropped, which keeps a
                // double tap from starting two exports.
                if (isDoubleClick())
                {
                    return;
                }
                if (videoPlayer.isPlaying())
                {
                    setPlayState(videoPlayer.isPlaying(), true, false);
                }
                MobclickAgent.onEvent(instance, "CLICK_EDITOR_SCREEN_EXPORT");
                if (mediaDatabase.hasAudio())
                {
                    MobclickAgent.onEvent(instance, "EXPORT_HAD_AUDIO");
                }
                // Preference default 0; the chosen quality follows this screen into the export and
                // share steps.
                exportQuality = VideoEditorPrefs.getExportType(instance, 0);
                // The draft is saved on a background thread while startExport goes on at once.
                saveMediaDatabase();
                Logger.logInfo("showExportDialog", "showExportDialog---77777");
                startExport();
            }
        });

        slideSettingLayout = (RelativeLayout) this.findViewById(R.id.rl_slide_setting);
        if (justShow)
        {
            slideSettingLayout.setVisibility(View.GONE);
        } else
        {
            slideSettingLayout.setVisibility(View.VISIBLE);
        }
        slideSettingLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (source == AppConfig.modeGrid)
                {
                    MobclickAgent.onEvent(instance, "Preview_folder_click_setting");
                } else if (source == AppConfig.modeList)
                {
                    MobclickAgent.onEvent(instance, "Preview_moment_click_setting");
                }
                // The settings screen gets the current database and returns the edited one with
                // request code 14, handled in onActivityResult.
                Intent intent = new Intent(instance, SlideshowSetting.class);
                intent.putExtra("serializableImgData", mediaDatabase);
                startActivityForResult(intent, 14);
            }
        });
    }

    /**
     * Indexed by a numeric text font_type in the export analytics: "0" maps to AA_NORMAL, "9" to
     * SKETCHETIK.
     */
    private String[] fontNames = new String[] {
            "AA_NORMAL",
            "CYILLIC_FONT_LOBSTER",
            "IMPACT",
            "POINTY",
            "HELVETICA_NEUE_LT_PRO_BD",
            "UN_FINISHED",
            "FUTURA_MD_BT",
            "DIDOT",
            "BIRTH_OF_A_HERO",
            "SKETCHETIK"
    };

    /**
     * Records the export in preferences: state "exporting", the debug log path, type 3, up to five
     * clip paths and every background music path.
     */
    void saveExportPaths(MediaDatabase database)
    {
        if (database == null)
        {
            return;
        }
        ArrayList<MediaClip> mediaTempList = database.getClipArray();
        if (mediaTempList == null || mediaTempList.size() < 1)
        {
            return;
        }
        VideoEditorPrefs.setExportFlag(instance, "exporting");
        VideoEditorPrefs.setDebugLogPath(instance, DeviceInfo.getDebugLogPath());
        VideoEditorPrefs.setExportType(instance, 3);
        int tempSize = mediaTempList.size();
        // At most five clip paths are kept. With seven clips, export_file_0 to export_file_4 get
        // the first five paths.
        int maxSize = 5;
        if (tempSize > 5)
        {
            tempSize = maxSize;
        }
        // All five slots are blanked first, so a shorter list leaves no path from an earlier
        // export.
        for (int i = 0; i < 5; i++)
        {
            VideoEditorPrefs.putPrefString(instance, "export_file_" + i, "");
        }
        for (int i = 0; i < tempSize; i++)
        {
            MediaClip mediaClip = mediaTempList.get(i);
            String path = mediaClip.path;
            VideoEditorPrefs.putPrefString(instance, "export_file_" + i, path);
        }
        // Sound paths come from the mediaDatabase field; this class's only call passes that same
        // field as database.
        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
        if (soundList != null)
        {
            int tempMusicSize = soundList.size();
            VideoEditorPrefs.putPrefString(instance, "export_bg_music_size", "" + tempMusicSize);

            for (int i = 0; i < tempMusicSize; i++)
            {
                SoundEntity sound = soundList.get(i);
                String path = sound.path;
                VideoEditorPrefs.putPrefString(instance, "export_bg_music_path_" + i, path);
            }
        } else
        {
            VideoEditorPrefs.putPrefString(instance, "export_bg_music_size", "0");
        }
    }

    /**
     * isPlay is the renderer's current state. Playing with changebtn pauses. Playing without
     * changebtn keeps playing and only shows the controls for a while. Not playing starts the
     * renderer and decoders.
     */
    public void setPlayState(boolean isPlay, boolean changebtn, boolean isdraging)
    {
        Logger.logInfo("VIDEOSHOW", "$$$ click play/pause button");
        if (videoPlayer == null || clipController == null)
        {
            return;
        }
        if (isPlay)
        {
            if (changebtn)
            {
                // Marks the stop so a pending hideControlsDelayed leaves the controls visible.
                playbackStopped = true;
                playButton.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.btn_fm_play_select);
                controlView.setVisibility(View.VISIBLE);
                startPlayback();
            } else
            {
                playbackStopped = false;
                playButton.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.btn_fm_pause_select);
                controlView.setVisibility(View.VISIBLE);
                hideControlsDelayed();
            }
        } else
        {
            playbackStopped = false;
            playButton.setBackgroundResource(R.drawable.btn_fm_pause_select);
            // Start order: renderer, then decoders, then rotation reset to -1.
            videoPlayer.startPlayback();
            videoPlayer.startDecoders();
            videoPlayer.setVideoRotation(-1);
            // isdraging is true only from message 8, which has just started the services itself,
            // so they are not started twice.
            if (!isdraging)
            {
                startServices();
            }
            hideControlsDelayed();
        }
    }

    /**
     * The check runs when the delay ends, not when it is scheduled. A pause in between, or a
     * visible settings tip, keeps the controls on screen.
     */
    private void hideControlsDelayed()
    {
        messageHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (tipPopup == null || !tipPopup.isShowing())
                {
                    if (playbackStopped)
                    {
                        return;
                    }
                    controlView.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(instance, R.anim.anim_alpha_out);
                    controlView.setAnimation(animation);
                }
            }
        }, getResources().getInteger(R.integer.delay_control_view_time));
    }

    private boolean playbackStopped = false; // switch state between play->stop

    // pauses the renderer and the audio services
    private void startPlayback()
    {
        // Called only from setPlayState's pause branch; the renderer, the decoders and both audio
        // services stop together.
        videoPlayer.pausePlayback();
        videoPlayer.stopDecoders();
        pauseServices();
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed()
    {
        // Pauses first so the audio services stop with the picture.
        if (videoPlayer != null && videoPlayer.isPlaying())
        {
            setPlayState(videoPlayer.isPlaying(), true, false);
        }
        // super.onBackPressed is not called; leaving goes through
        // VideoEditorApplication.backToMain instead.
        if (!this.isFinishing())
        {
            VideoEditorApplication.backToMain(this);
        }
    }

    /**
     * Binding is asynchronous. When this connection arrives, the service gets the music volume,
     * the clips and the current time in milliseconds, then starts playing. A bind started by
     * startAudioService therefore begins playback by itself.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Clearing the reference makes the next startAudioService bind again instead of
            // calling a dead service.
            audioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            audioService = ((AudioClipService.LocalBinder) service).getService();
            if (audioService != null)
            {
                audioService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                audioService.setSoundClips(mediaDatabase.getSoundList());
                if (videoPlayer != null)
                {
                    audioService.setTimeline((int) (videoPlayer.getCurrentTime() * 1000));
                }

                audioService.startPlay();
            }
        }
    };

    /**
     * The voice connection mirrors the music one, including using f_music as the voice volume.
     */
    private ServiceConnection voiceConnection = new ServiceConnection()
    {

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            voiceService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            voiceService = ((VoiceClipService.VoiceBinder) service).getService();
            if (voiceService != null)
            {
                voiceService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceService.setVoiceClips(mediaDatabase.getVoiceList());
                if (videoPlayer != null)
                {
                    voiceService.setTimeline((int) (videoPlayer.getCurrentTime() * 1000));
                }

                voiceService.startPlay();
            }
        }
    };

    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
    /**
     * Set before bindService is called, so stop can unbind a service whose connection has not
     * arrived yet.
     */
    private boolean audioBound = false;
    private boolean voiceBound = false;

    /**
     * All service helpers lock the activity; Java monitors are reentrant, so startServices and
     * stopServices can hold the lock around these calls. A connected service is just restarted;
     * otherwise a bind is started.
     */
    private void startAudioService()
    {

        synchronized (this)
        {
            if (audioService != null)
            {
                audioService.startPlay();
            } else
            {
                Intent audioIntent = new Intent(this, AudioClipService.class);
                audioBound = true;
                bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    private void startVoiceService()
    {

        synchronized (this)
        {
            if (voiceService != null)
            {
                voiceService.startPlay();
            } else
            {
                Intent voiceIntent = new Intent(this, VoiceClipService.class);
                voiceBound = true;
                bindService(voiceIntent, voiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    private void stopAudioService()
    {

        synchronized (this)
        {
            // Either a live service or a pending bind is enough to unbind. Both are cleared first,
            // so a second call does nothing.
            if (audioService != null || audioBound)
            {
                try
                {
                    if (audioService != null)
                    {
                        audioService.stopPlay();
                    }
                    audioService = null;
                    audioBound = false;

                    // unbindService throws IllegalArgumentException for a connection that is not
                    // bound; the catch keeps that from ending the activity.
                    unbindService(audioConnection);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private void stopVoiceService()
    {

        synchronized (this)
        {
            if (voiceService != null || voiceBound)
            {
                try
                {
                    if (voiceService != null)
                    {
                        voiceService.stopPlay();
                    }
                    voiceService = null;
                    voiceBound = false;

                    unbindService(voiceConnection);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startServices()
    {
        synchronized (this)
        {
            startAudioService();
            startVoiceService();
        }
    }

    /**
     * Called from onStop, onDestroy and export message 19. After it, the next startServices binds
     * again.
     */
    private void stopServices()
    {
        synchronized (this)
        {
            stopAudioService();
            stopVoiceService();
        }
    }

    /**
     * Pausing reaches only services that are already connected; a bind still pending will start
     * playback when it connects.
     */
    private void pauseServices()
    {
        synchronized (this)
        {
            if (audioService != null)
            {
                audioService.pausePlay();
            }
            if (voiceService != null)
            {
                voiceService.pausePlay();
            }
        }
    }

    /**
     * Both services are first moved to the renderer's time in milliseconds, with its playing flag.
     * Then 0 starts them and 1 pauses them. Any other value, such as the -1 used in this class,
     * only seeks.
     */
    private void updateServicesState(int i)
    {

        synchronized (this)
        {
            if (audioService != null)
            {
                audioService.seekAudio((int) (videoPlayer.getCurrentTime() * 1000),
                        videoPlayer.isPlaying());
            }
            if (voiceService != null)
            {
                voiceService.seekAudio((int) (videoPlayer.getCurrentTime() * 1000),
                        videoPlayer.isPlaying());
            }
            switch (i)
            {
                case 0:
                    startServices();
                    break;
                case 1:
                    pauseServices();
                    break;
            }
        }
    }

    private boolean windowFocused = false;

    @Override
    protected void onPause()
    {
        super.onPause();
        Logger.logInfo("VIDEOEDIT", "MomentHighlightActivity onPause");
        windowFocused = false;
        MobclickAgent.onPause(this);

        // Playing state is remembered so onResume can restart it; a paused renderer stays paused.
        if (videoPlayer != null && videoPlayer.isPlaying())
        {
            resumeAfterPause = true;
            videoPlayer.pausePlayback();
            videoPlayer.stopDecoders();
            pauseServices();
        } else
        {
            resumeAfterPause = false;
        }
        if (videoPlayer != null)
        {
            // onPause passes false and onResume passes true to the renderer's background pause.
            // When finishing, the background view is also released.
            videoPlayer.setBackgroundPaused(false);
            if (this.isFinishing())
            {
                videoPlayer.releaseBackgroundView();
            }
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

    }

    @Override
    public void onResume()
    {
        super.onResume();
        Logger.logInfo(TAG, "onResume=====");
        MobclickAgent.onResume(this);

        if (resumeAfterPause)
        {
            // The restart waits 800 ms after resume. resumeAfterPause is not cleared here; the
            // next onPause sets it again.
            messageHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    videoPlayer.startPlayback();
                    startServices();
                }
            }, 800);
        }
        if (videoPlayer != null)
        {
            videoPlayer.setBackgroundPaused(true);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        MemoryInfo.logMemoryInfo("EditorActivity onStop before:");
        Logger.logInfo("VIDEOEDIT", "EditorActivity onStop");
        // Services are unbound whenever the screen stops; returning binds them again through
        // startServices.
        stopServices();
        Logger.logInfo("ClearVideoPath", "EditorActivity.onStop");
        MemoryInfo.logMemoryInfo("EditorActivity onStop after:");
    }

    private void resetRenderer()
    {
        // reset view
        if (videoPlayer != null)
        {
            // The old view is detached and its background released before FxManager is reset and a
            // new view is made. The new renderer reports to messageHandler.
            glViewContainer.removeView(videoPlayer.getView());
            videoPlayer.releaseBackgroundView();
            videoPlayer = null;
        }
        FxManager.init();
        clipController = null;
        videoPlayer = new VideoRenderView(this, messageHandler);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                glViewWidth, glViewHeight);
        videoPlayer.getView().setLayoutParams(layoutParams);
        FxManager.setScreenSize(glViewWidth, glViewHeight);
        videoPlayer.getView().setVisibility(View.VISIBLE);
        glViewContainer.removeAllViews();
        glViewContainer.addView(videoPlayer.getView());
        glViewContainer.setVisibility(View.VISIBLE);
        // clipController was just set to null, so this block always runs. It seeks to renderTime,
        // plays from clipIndex to the last clip, and builds a new timeline on the new renderer.
        if (clipController == null)
        {
            videoPlayer.seekTo(renderTime);
            videoPlayer.setClipRange(clipIndex, mediaDatabase.getClipArray().size() - 1);
            clipController = new TimelineDataManager(this, videoPlayer, messageHandler);

            Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            // Message 8 loads the database into the new timeline; the two Runnables below are
            // queued behind it, in order.
            Message msg = new Message();
            msg.what = 8;
            messageHandler.sendMessage(msg);
            messageHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs after message 8, so the timeline's duration is known for the total-time
                    // label.
                    if (clipController.getFxMediaDatabase() != null)
                    {
                        totalTime = clipController.getFxMediaDatabase().getDuration();
                        totalTimeView.setText(""
                                + SystemUtility
                                .getTimeMinSecFormt((int) (totalTime * 1000)));
                        Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + totalTime);
                    }
                }
            });
            messageHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // A video clip also needs its decoder placed. The position is the clip offset
                    // plus its trim start, in milliseconds. Example: renderTime 5.0 s in a clip
                    // starting at 3.0 s with a 1500 ms trim gives 2000 + 1500 = 3500 ms.
                    MediaClip clip = mediaDatabase.getClip(clipIndex);
                    if (clip != null)
                    {
                        if (clip.mediaType == VideoEditData.VIDEO_TYPE)
                        {
                            float clipStartTime = clipController.getClipStartTime(clipIndex);
                            int seektime = (int) ((renderTime - clipStartTime) * 1000)
                                    + clip.getTrimStartTime();
                            videoPlayer.seekVideo(seektime);
                        }
                    }
                    currentTimeView.setText(SystemUtility
                            .getTimeMinSecFormt((int) (renderTime * 1000)));
                }
            }, 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Logger.logInfo(TAG, "onWindowFocusChanged()==============" + hasFocus);
        // The renderer is built on the first focus event because layoutReady is cleared at once;
        // later focus changes only refresh windowFocused.
        windowFocused = true;
        if (layoutReady)
        {
            layoutReady = false;
            resetRenderer();
            // resetRenderer only queues message 8. initFinished is set here, before the looper
            // delivers it, so message 8's initFinished check passes on the first load.
            initFinished = true;
            showSliderTip();
            // Same icon rule as in updateViewSize: the play icon shows when the view's shape does
            // not match the orientation, or is square.
            if (screenPlayButton != null)
            {
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    if (glViewHeight >= glViewWidth)
                    {
                        screenPlayButton.setBackgroundResource(R.drawable.ic_fm_screen_play);
                    } else
                    {
                        screenPlayButton.setBackgroundResource(R.drawable.ic_fm_screen_off);
                    }
                } else
                {
                    if (glViewHeight <= glViewWidth)
                    {
                        screenPlayButton.setBackgroundResource(R.drawable.ic_fm_screen_play);
                    } else
                    {
                        screenPlayButton.setBackgroundResource(R.drawable.ic_fm_screen_off);
                    }
                }
            }
        }
    }

    /**
     * Stored so hideControlsDelayed can keep the controls up while the tip is showing.
     */
    private PopupWindow tipPopup = null;

    private void showSliderTip()
    {
        // After the slider animation delay, and only if the preference check allows it, a tip
        // about music and duration settings appears above the settings control.
        int delay = getResources().getInteger(R.integer.slider_anim_duration);
        uiHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (!instance.isFinishing())
                {
                    if (VideoEditorPrefs.checkVideoSlideSetting(instance))
                    {
                        tipPopup = PopupTipHelper.showTipAbove(instance, slideSettingLayout,
                                R.string.tips_set_video_music_or_duration, 0, 0, 3, null);
                    }
                }
            }
        }, delay);
    }

    @Override
    protected void onDestroy()
    {
        // The sensor listener is turned off and the services unbound before super.onDestroy;
        // MediaPin is cleared afterwards.
        if (orientationListener != null)
        {
            orientationListener.disable();
        }
        stopServices();
        super.onDestroy();
        Logger.logInfo("ClearVideoPath", "EditorActivity.onDestroy");
        MediaPin.clear();
    }

    private mSeekbar editorSeekbar;

    /**
     * Scrubbing comes through editorSeekbar's own listener and message 5; these three callbacks do
     * nothing.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    public void setCurrentClip(int position, boolean isSelectMediaClip)
    {
        // A position that gives no clip falls back to clip 0.
        mediaDatabase.setCurrentClip(position);
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null)
        {
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }
        // Selections made by the user skip the service resync. Timeline-driven changes move both
        // services to the renderer's time without starting or pausing them.
        if (!isSelectMediaClip)
        {
            updateServicesState(-1);
        }

        mediaDatabase.isExecution = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 14 is the slideshow settings screen. Its result replaces the whole database, so
        // edits made here since it opened are replaced by the returned copy.
        if (requestCode == 14)
        {
            SoundEntity sound = (SoundEntity) intent.getSerializableExtra("sound");
            mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
            boolean isClickUserVideoShow = intent.getBooleanExtra("isClickUserVideoShow", false);
            if (mediaDatabase != null && sound != null)
            {
                // The "none" entry clears the music. Any other sound replaces the list with one
                // entry that covers the whole video.
                if (sound.name.equals(getString(R.string.fm_sound_none)))
                {
                    if (mediaDatabase.getSoundList() != null)
                    {
                        mediaDatabase.getSoundList().clear();
                        mediaDatabase.upCameraClipAudio();
                    }
                } else
                {
                    if (mediaDatabase.getSoundList() != null)
                    {
                        mediaDatabase.getSoundList().clear();
                        mediaDatabase.upCameraClipAudio();
                    }
                    // The sound spans 0 to the database's total duration. If that is 0, it falls
                    // back to the timeline duration, then to totalTime, in milliseconds: 12.5 s
                    // becomes 12500.
                    sound.gVideoStartTime = 0;
                    sound.gVideoEndTime = mediaDatabase.getTotalDuration();
                    if (sound.gVideoEndTime == 0)
                    {
                        if (clipController != null && clipController.getFxMediaDatabase() != null)
                        {
                            sound.gVideoEndTime = (int) (clipController.getFxMediaDatabase().getDuration() * 1000);
                        } else if (totalTime > 0)
                        {
                            sound.gVideoEndTime = (int) (totalTime * 1000);
                        }
                    }
                    mediaDatabase.addSoundEntity(sound);
                }
                // A connected music service gets the new list at once; an unbound one gets it on
                // its next connection.
                if (audioService != null)
                {
                    audioService.setSoundClips(mediaDatabase.getSoundList());
                }
            }

            // Playback resumes after the reload. A user-video result restarts from 0 on a new
            // renderer; otherwise message 8 reloads the database into the current timeline.
            isPlaying = true;
            if (isClickUserVideoShow)
            {
                renderTime = 0f;
                clipIndex = 0;
                resetRenderer();
            } else
            {
                Message msg = new Message();
                msg.what = 8;
                messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Returns true when called again within one second of the last accepted click.
     */
    public boolean isDoubleClick()
    {
        long currentTime = System.currentTimeMillis();
        // Only accepted presses move lastClickTime. Presses at 0, 500 and 1100 ms give accept,
        // reject, accept: the rejected one does not extend the window. A zero or negative gap
        // counts as a new click.
        long timeDiff = currentTime - lastClickTime;
        if (0 < timeDiff
                && timeDiff < 1000)
        {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public void saveMediaDatabase()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                // Runs on a new thread so the UI does not wait for the draft save.
                VideoEditorApplication.getInstance().getDraftListManager()
                        .saveDraft(mediaDatabase);
            }
        }.start();
    }

    private void startExport()
    {
        Logger.logInfo("showExportDialog", "showExportDialog---44444");
        // Export proceeds only when the database has a convert type other than -1 or its first
        // clip has a non-zero ffVideoRate. Otherwise the export_info toast shows.
        Tools.loadFfmpegLibrary();

        if (mediaDatabase.getConvertType() != -1
                || mediaDatabase.getClipArray().get(0).ffVideoRate != 0
                )
        {
            // A share screen already open is closed, unless it has already asked to finish.
            if (ShareActivity.instance != null)
            {
                if (ShareActivity.instance.finishRequested == false)
                {
                    ShareActivity.instance.finish();
                }
            }
            // Audio mode 4 makes message 20 hand the database to the share screen instead of
            // encoding here.
            VideoCreator.setAudioMode(4);
            ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
            int clipSize = clipArray.size();
            boolean beyondMax = false;
            // Any video clip with more pixels than the render cache aborts the export. It sends
            // one analytics event with the device details and shows a toast. Example: 3840x2160
            // has 8,294,400 pixels, more than a 1920x1080 cache of 2,073,600.
            for (int i = 0; i < clipSize; i++)
            {
                MediaClip mediaClip = clipArray.get(i);
                if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE)
                {
                    int videoWH = mediaClip.getHeightReal() * mediaClip.getWidthReal();
                    int maxWH = FxConfig.cacheHeight * FxConfig.cacheWidth;
                    if (videoWH > maxWH)
                    {
                        beyondMax = true;
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("videowh", mediaClip.getWidthReal() + "*" + mediaClip.getHeightReal());
                        map.put("rotation", "" + mediaClip.getVideoRotation());
                        map.put("maxwh", FxConfig.cacheWidth + "*" + FxConfig.cacheHeight);
                        map.put("appver", DeviceUtil.getVersionName(instance));
                        map.put("os:", DeviceUtil.getAndroidVersionName());
                        map.put("cpuname", DeviceUtil.getCpuName());
                        map.put("model", DeviceUtil.getDeviceModel());
                        map.put("androidid", DeviceUtil.getAndroidId(instance));
                        MobclickAgent.onEvent(instance, "TOO_BIG_VIDEO_EXPORT", map);
                        break;
                    }
                }
            }
            if (beyondMax)
            {
                ToastUtil.showToastGravityDuration(getResources().getString(R.string.too_big_video), -1, 1);
                return;
            }

            VideoRenderView.setOutputQuality(exportQuality);
            // fit the gl view into the landscape device size
            int currentDeviceWidth = Math.max(screenWidth, screenHeight);
            int currentDeviceHeight = Math.min(screenWidth, screenHeight);
            int currentGlViewWidth = 0;
            int currentGlViewHeight = 0;
            float currentGlRatio = glViewWidth * 1.0f / glViewHeight;
            float currentDeviceRatio = currentDeviceWidth * 1.0f / currentDeviceHeight;
            // Scales the view to fill a landscape screen. With a 1080x607 view on a 1080x1920
            // phone, the device is 1920x1080. 1.779 is above 1.778, so width is 1920 and height is
            // 607*1920/1080 = 1079. A 607x1080 view instead gets height 1080 and width 607.
            if (currentGlRatio <= currentDeviceRatio)
            {
                currentGlViewWidth = glViewWidth * currentDeviceHeight / glViewHeight;
                currentGlViewHeight = currentDeviceHeight;
            } else
            {
                currentGlViewWidth = currentDeviceWidth;
                currentGlViewHeight = glViewHeight * currentDeviceWidth / glViewWidth;
            }
            // The output size is chosen by the renderer from the timeline and the fitted view
            // size; the space estimate below uses it.
            int[] winSize = VideoRenderView.getBestOutSize(clipController.getFxMediaDatabase(), currentGlViewWidth, currentGlViewHeight);
            int outputWidth = winSize[0];
            int outputHeight = winSize[1];
            float totalDuration = clipController.getFxMediaDatabase().getDuration();
            int clip_num = mediaDatabase.getClipArray().size();

            // estimated output size in KB (video plus audio)
            long estimated_space = ((long) (outputWidth * outputHeight * totalDuration * 3.2) + (long) (totalDuration * 40960.0f)) / 1024;

            int sdType = 1;
            if (VideoEditorApplication.isSecondStorageSelected())
            {
                sdType = 2;
            } else
            {
                sdType = 1;
            }
            // estimated_space is in KB: pixels times seconds times 3.2, plus 40960 bytes per
            // second, divided by 1024. A 1280x720, 10 s export gives (29,491,200 + 409,600) / 1024
            // = 29,200 KB. It is compared with the free KB on the storage in use.
            long free_space = Tools.getSdCardFreeKb(sdType);
            Tools.showExportSpaceToast(free_space, estimated_space, outputWidth, outputHeight, 0L);
            if (estimated_space > free_space)
            {
                String space_str = "";
                // With two storages, if the other one has room, showStorageError switches to it
                // and the export goes on. Otherwise the shortfall is logged and shown, and export
                // stops.
                if (VideoEditorApplication.hasSecondStorage)
                {
                    long otherSpace = 0;
                    int tipResId;
                    int nextSd;
                    if (sdType == 1)
                    {
                        otherSpace = Tools.getSdCardFreeKb(2);
                        tipResId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                        nextSd = 1;
                    } else
                    {
                        otherSpace = Tools.getSdCardFreeKb(1);
                        tipResId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                        nextSd = 0;
                    }
                    if (estimated_space < otherSpace)
                    {
                        showStorageError(instance, tipResId, nextSd);
                    } else
                    {
                        space_str = "Have two sd card~" + getString(R.string.noenough_space_ex) + "," + getString(R.string.noenough_space_ex_need) + " " + estimated_space + " KB" + ", " + getString(R.string.noenough_space_ex_cur) + " " + otherSpace + " KB ";
                        MobclickAgent.onEvent(instance, "NOT_ENOUGHSPACE_EX", "clipCount:" + clip_num + " model:" + Build.MODEL + ":" + space_str);
                        ToastUtil.showToastGravityDuration(space_str, -1, 6000);
                        return;
                    }
                } else
                {
                    space_str = "Only one sd card~" + getString(R.string.noenough_space_ex) + "," + getString(R.string.noenough_space_ex_need) + " " + estimated_space + " KB" + ", " + getString(R.string.noenough_space_ex_cur) + " " + free_space + " KB ";
                    MobclickAgent.onEvent(instance, "NOT_ENOUGHSPACE_EX", "clipCount:" + clip_num + " model:" + Build.MODEL + ":" + space_str);
                    ToastUtil.showToastGravityDuration(space_str, -1, 6000);
                    return;
                }
            }

            Logger.logInfo("showExportDialog", "showExportDialog---33333");
            // Message 19 is only queued, so the analytics below all run before the export sequence
            // begins.
            Message msg = new Message();
            msg.what = 19;
            messageHandler.sendMessage(msg);

            // One rotation event for each rotated clip. ffVideoRate 1 to 4 send FF_EXPORT_1_4X,
            // 1_2X, 2X and 4X; other values send nothing.
            for (int i = 0; i < clipSize; i++)
            {
                MediaClip mediaClip = clipArray.get(i);
                if (mediaClip.lastRotation > 0)
                {
                    MobclickAgent.onEvent(instance, "OUTPUT_VIDEO_ROTATE");
                }
                if (mediaClip.ffVideoRate > 0)
                {
                    switch (mediaClip.ffVideoRate)
                    {
                        case 1:
                            MobclickAgent.onEvent(instance, "FF_EXPORT_1_4X");
                            break;
                        case 2:
                            MobclickAgent.onEvent(instance, "FF_EXPORT_1_2X");
                            break;
                        case 3:
                            MobclickAgent.onEvent(instance, "FF_EXPORT_2X");
                            break;
                        case 4:
                            MobclickAgent.onEvent(instance, "FF_EXPORT_4X");
                            break;
                    }
                }
            }

            boolean isExportNewClip = false;
            // The flag becomes true if any clip has clipType 1, giving a single
            // OUTPUT_VIDEO_NEW_CLIP event however many such clips there are.
            for (int i = 0; i < clipSize; i++)
            {
                if (clipArray.get(i).clipType == 1 && !isExportNewClip)
                {
                    isExportNewClip = true;
                }
            }
            if (isExportNewClip)
            {
                MobclickAgent.onEvent(instance, "OUTPUT_VIDEO_NEW_CLIP");
            }
            ArrayList<FxStickerEntity> mFxStickerEntityList = mediaDatabase.getStickerList();
            if (mFxStickerEntityList != null && mFxStickerEntityList.size() != 0)
            {
                for (FxStickerEntity fxStickerEntity : mFxStickerEntityList)
                {
                    // A five-character resource name is logged as an emoji event in upper case;
                    // any other name goes into the generic sticker event.
                    String resName = fxStickerEntity.resName;
                    if (resName != null && resName.length() == 5)
                    {
                        MobclickAgent.onEvent(instance, "EMOJI_OUTPUT_" + resName.toUpperCase());
                    } else
                    {
                        MobclickAgent.onEvent(instance, "X_OUTPUT_STICKER" + resName);
                    }
                    if (fxStickerEntity.moveDragList.size() > 0)
                    {
                        MobclickAgent.onEvent(instance, "OUTPUT_VIDEO_STICKER_DRAG_POINT");
                    }
                }
            }
            ArrayList<FxStickerEntity> mFxWaterMarkEntityList = mediaDatabase.getWaterMarkStickerList();
            if (mFxWaterMarkEntityList != null && mFxWaterMarkEntityList.size() != 0)
            {
                MobclickAgent.onEvent(instance, "OUTPUT_VIDEO_WATERMARK");
            }
            ArrayList<FxStickerEntity> mFxDrawEntityList = mediaDatabase.getDrawStickerList();
            if (mFxDrawEntityList != null && mFxDrawEntityList.size() != 0)
            {
                MobclickAgent.onEvent(instance, "OUTPUT_VIDEO_DRAWSTICKER");
                for (FxStickerEntity fxStickerEntity : mFxDrawEntityList)
                {
                    if (fxStickerEntity.moveDragList.size() > 0)
                    {
                        MobclickAgent.onEvent(instance, "OUTPUT_VIDEO_DRAW_DRAG_POINT");
                    }
                }
            }
            ArrayList<TextEntity> mFxTextEntityList = mediaDatabase.getTextList();
            if (mFxTextEntityList != null && mFxTextEntityList.size() != 0)
            {
                MobclickAgent.onEvent(instance, "OUTPUT_VIDEO_TEXT");
                for (TextEntity textEntity : mFxTextEntityList)
                {
                    String fontType = textEntity.font_type;
                    // A numeric font_type is an index into fontNames; any other value counts as
                    // OTHER.
                    if (FloatRounder.isNumeric(fontType))
                    {
                        MobclickAgent.onEvent(instance, "OUTPUT_VIDEO_FONT_TYPE_" + fontNames[Integer.valueOf(fontType)]);
                    } else
                    {
                        MobclickAgent.onEvent(instance, "OUTPUT_VIDEO_FONT_TYPE_OTHER");
                    }
                    if (textEntity.moveDragList.size() > 0)
                    {
                        MobclickAgent.onEvent(instance, "OUTPUT_VIDEO_TEXT_DRAG_POINT");
                    }
                }
            }

            ArrayList<SoundEntity> voiceList = mediaDatabase.getVoiceList();
            if (voiceList != null && voiceList.size() > 0)
            {
                MobclickAgent.onEvent(instance, "OUTPUT_VIDEO_VOICE");
            }
            ArrayList<SoundEntity> musicList = mediaDatabase.getSoundList();
            if (musicList != null && musicList.size() > 0)
            {
                MobclickAgent.onEvent(instance, "OUTPUT_VIDEO_MUSIC");
                // Only the first music entry is checked, by case-insensitive substring match
                // against each built-in asset's file name. The first match logs that asset's name
                // without extension; null entries in the map are skipped.
                for (String key : VideoEditorApplication.getMusicMap().keySet())
                {
                    Map assetMap = (Map) VideoEditorApplication.getMusicMap().get(key);
                    if (assetMap == null)
                    {
                        continue;
                    }
                    String musicPath = musicList.get(0).path.toUpperCase();
                    if (musicPath != null && musicPath.contains(((String) assetMap.get("fileName")).toUpperCase()))
                    {
                        MobclickAgent.onEvent(instance, "EXPORT_INSIDE_" + FileUtil.getNameWithoutExtension(((String) assetMap.get("fileName")).toUpperCase()));
                        break;
                    }
                }
            }
            // Square mode is either the flag or videoMode 1; anything else is logged as smart
            // mode.
            if (mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1)
            {
                MobclickAgent.onEvent(instance, "OUTPUT_VIDEO_MODE_SQUARE");
            } else
            {
                MobclickAgent.onEvent(instance, "OUTPUT_VIDEO_MODE_SMART");
            }
            if (mediaDatabase.background_color == 1)
            {
                MobclickAgent.onEvent(instance, "OUTPUT_VIDEO_BACKGROUND_COLOR_WHITE");
            } else if (mediaDatabase.background_color == 2)
            {
                MobclickAgent.onEvent(instance, "OUTPUT_VIDEO_BACKGROUND_COLOR_BLACK");
            } else if (mediaDatabase.background_color == 3)
            {
                MobclickAgent.onEvent(instance, "OUTPUT_VIDEO_BACKGROUND_COLOR_GAUSE");
            }
            // A theme whose integer value at key 1 is non-zero logs the event named by its string
            // at key 4. Otherwise the event is OUTPUT_3DTHEME_ plus the theme id.
            if (mediaDatabase.getFxThemeU3DEntity()!=null) {
                int fx3DTheme = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                int coordType = FxManager.getThemeValueAsInteger(fx3DTheme, 1);
                if (coordType != 0) {
                    String fxName = FxManager.getThemeValueAsString(fx3DTheme, 4);
                    MobclickAgent.onEvent(instance, fxName);
                } else {
                    MobclickAgent.onEvent(instance, "OUTPUT_3DTHEME_" + fx3DTheme);
                }
            }
        } else
        {
            ToastUtil.showToastGravityDuration(getResources().getString(R.string.export_info), -1, 1);
        }
    }

    /**
     * sdType 1 switches to the SD card (isSdCard true), any other value to the other storage.
     * Paths are rebuilt before the toast, which shows for 6000 ms.
     */
    public static void showStorageError(Context context, int resId, int sdType)
    {
        boolean isSdCard = false;
        if (sdType == 1)
        {
            isSdCard = true;
        }

        VideoEditorApplication.switchStorage(isSdCard);
        VideoEditorApplication.getInstance().initStoragePaths();
        ToastUtil.showToastResGravityDuration(resId, -1, 6000);

    }

    Dialog exportDialog = null;

    private void showExportDialog()
    {
        // A dialog already on screen is reused, so repeated calls never stack dialogs.
        if (exportDialog != null && exportDialog.isShowing())
        {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) instance.getSystemService(LAYOUT_INFLATER_SERVICE);
        View ljview = inflater.inflate(R.layout.dialog_export, null);

        exportDialog = null;
        exportDialog = new MarginDialog(instance, R.style.fade_dialog_style);
        exportDialog.setContentView(ljview);
        // The bar shows progress from 0 to 100 and ignores touch; a file copy is the only code
        // here that moves it.
        exportProgressBar = (SeekBar) ljview.findViewById(R.id.progressBar1);
        exportProgressBar.setClickable(false);
        exportProgressBar.setEnabled(false);
        exportDialog.setCanceledOnTouchOutside(false);
        exportProgressBar.setFocusableInTouchMode(false);
        exportTextView = (TextView) ljview.findViewById(R.id.textView1);
        exportProgressBar.setMax(100);
        exportProgressBar.setProgress(0);

        Button btnOK = (Button) ljview.findViewById(R.id.bt_dialog_ok);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                stopExport();
            }
        });

        exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Only the first back-key event counts, not repeats, and it acts on release.
                // Returning false lets the dialog handle the key too, though setCancelable(false)
                // keeps it open.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
                {
                    int action = event.getAction();
                    if (action == KeyEvent.ACTION_UP)
                    {
                        stopExport();
                    }
                    return false;
                }
                return false;
            }
        });
        exportDialog.setCancelable(false);
        exportDialog.show();
    }

    private boolean stopConfirmPending;

    // the first press only asks for confirmation, a second press within two seconds aborts the export
    private void stopExport()
    {
        // The abort call is chosen by exportMode: 1 stops the muxer's transcoding, 0 stops the
        // encoder.
        if (stopConfirmPending)
        {
            if (1 == exportMode)
            {
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (exportMode == 0)
            {
                Logger.logInfo("JNIMsg", "VideoEncoder.AbortEncode called");
                VideoEncoder.AbortEncode();
            }
            exportAborted = true;
            MobclickAgent.onEvent(instance, "OUTPUT_STOP_EXPORTING");

            if (true == FxConfig.enableWatermark)
            {
                HLRenderThread.clearSurface();
                HLRenderThread.requestSurfaceChange();
            }
            // In audio mode 2 (a plain file copy) this screen also ends output mode, resets the
            // export flag to idle and closes the dialog.
            if (VideoCreator.getAudioMode() == 2)
            {
                VideoRenderView.outputMode = false;
                exportInProgress = false;
                VideoEditorPrefs.setExportFlag(instance, "idle");
                if (exportDialog != null && exportDialog.isShowing())
                {
                    exportDialog.dismiss();
                }
                exportDialog = null;
            }
        } else
        {
            ToastUtil.showToastGravityDuration(instance.getResources().getString(R.string.pressagain_stopexport), -1, 1);
            // The first press sets the flag on a helper thread, which clears it 2000 ms later;
            // only a press inside that window aborts.
            new Thread()
            {
                @Override
                public void run()
                {
                    stopConfirmPending = true;
                    try
                    {
                        Thread.sleep(2000);
                        stopConfirmPending = false;
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    boolean exportAborted = false;
    boolean exportInProgress = false;

    /**
     * Created on the main thread during field setup, so every case runs on the UI thread. Messages
     * that arrive before the renderer and timeline exist, or after the renderer is released, are
     * dropped.
     */
    final Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (videoPlayer == null || clipController == null)
            {
                return;
            }
            switch (msg.what)
            {
                case 0:
                {
                    // playback reached the end: rewind to the start
                    playbackStopped = true;
                    // setPlayState(true, true, false) is the pause branch: it shows the play icon
                    // and stops the renderer and services.
                    setPlayState(true, true, false);

                    playCurTime = 0;
                    clipCurIndex = -1;
                    // Clip 0 is selected as a user selection, so no resync happens; both services
                    // are instead sought to 0 while paused.
                    setCurrentClip(0, true);
                    editorSeekbar.setProgress(0);
                    if (audioService != null)
                    {
                        audioService.seekAudio(0, false);
                    }
                    if (voiceService != null)
                    {
                        voiceService.seekAudio(0, false);
                    }

                    videoPlayer.resetPlayState();
                    break;
                }

                case 3:
                {
                    // The renderer sends cur_time and total_time in seconds.
                    Bundle data = msg.getData();
                    playCurTime = data.getFloat("cur_time");
                    totalTime = data.getFloat("total_time");
                    if (videoPlayer == null)
                    {
                        break;
                    }
                    currentPlayTimeMs = (int) (videoPlayer.getCurrentTime() * 1000f);
                    if (audioService != null)
                    {
                        audioService.setTimeline(currentPlayTimeMs);
                        audioService.setClipManager(clipController, currentPlayTimeMs);
                    }
                    if (voiceService != null)
                    {
                        voiceService.setTimeline(currentPlayTimeMs);
                    }

                    // Within 50 ms of the end the label shows the total. With total 12.0 s and
                    // current 11.97 s the gap is 30 ms, so it reads the total rather than the
                    // truncated current time.
                    if ((totalTime - playCurTime) * 1000f < 50)
                    {
                        currentTimeView.setText(SystemUtility
                                .getTimeMinSecFormt((int) (totalTime * 1000)));
                    } else
                    {
                        currentTimeView.setText(SystemUtility
                                .getTimeMinSecFormt((int) (playCurTime * 1000)));
                    }
                    editorSeekbar.setMax(totalTime);
                    editorSeekbar.setProgress(playCurTime);
                    // A clip change is spotted by comparing the timeline's clip index at
                    // playCurTime with clipCurIndex.
                    int index = clipController.getMediaClipIndexByTime(playCurTime);
                    clipController.setSelectClipState(false);
                    if (clipCurIndex != index)
                    {
                        Logger.logInfo("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:" + clipCurIndex
                                + "index:" + index + "fx_play_cur_time:" + playCurTime
                        );
                        // The first clip seen (from -1) resyncs the services; later changes come
                        // from continuous playback and do not.
                        if (clipCurIndex == -1)
                        {
                            setCurrentClip(index, false);
                        } else
                        {
                            setCurrentClip(index, true);
                        }

                        ArrayList<MediaClipEntity> clipList = clipController.getFxMediaDatabase()
                                .getClipList();
                        if (clipCurIndex >= 0 && clipList != null
                                && clipList.size() - 1 >= clipCurIndex
                                && index >= 0
                                && clipList.size() - 1 >= index)
                        {
                            MediaClipEntity clipCur1 = clipList.get(clipCurIndex);
                            MediaClipEntity clipCur2 = clipList.get(index);
                            // Going from a video clip into an image clip pauses the decoders and
                            // drops the video path, since nothing needs decoding there.
                            if (clipCur1.type == MediaType.Video
                                    && clipCur2.type == MediaType.Image)
                            {
                                videoPlayer.pauseDecoders();
                                videoPlayer.resetVideoFilePath();
                            }
                        }

                        clipCurIndex = index;
                    }

                    Logger.logInfo("handler", "index:" + index);
                    break;
                }

                case 4:
                {
                    // obj carries the total duration in seconds; labels and the seek range start
                    // over at 0.
                    totalTime = (Float) msg.obj;
                    currentTimeView.setText(SystemUtility.getTimeMinSecFormt(0));
                    totalTimeView.setText(SystemUtility
                            .getTimeMinSecFormt((int) (totalTime * 1000)));
                    editorSeekbar.setMax(totalTime);
                    break;
                }

                case 25:
                {
                    // Video-prepared event. It is skipped when no seek is pending, playCurTime has
                    // not moved since the last one, and the bundle's state is false.
                    Bundle data1 = msg.getData();
                    boolean needSeek = data1.getBoolean("state");
                    if (!needSeekVideo && preparedTime == playCurTime && !needSeek)
                    {
                        Logger.logInfo("Seek", "prepared: break; fx_play_cur_time:" + playCurTime);
                        break;
                    }
                    preparedTime = playCurTime;
                    // The clip is taken at the renderer's time; image clips need no decoder seek.
                    int tmp_cur_clip_index = clipController.getMediaClipIndexByTime(videoPlayer
                            .getCurrentTime());
                    ArrayList<MediaClipEntity> clipList = clipController.getFxMediaDatabase()
                            .getClipList();
                    Logger.logInfo("ClearVideoPath",
                            "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
                    if (clipList == null)
                    {
                        break;
                    }
                    MediaClipEntity clipCur1 = clipList.get(tmp_cur_clip_index);
                    if (clipCur1.type == MediaType.Image)
                    {
                        break;
                    }
                    // Position inside the source file in seconds. Example: playCurTime 7.0, clip
                    // start 5.0 and trim 1.5 give 3.5, sought as 3510 ms.
                    final float local_time = playCurTime - clipCur1.gVideoClipStartTime
                            + clipCur1.trimStartTime;

                    Logger.logInfo("Seek",
                            "prepared: fx_play_cur_time:"
                                    + playCurTime
                                    + " clipCur1.gVideoClipStartTime:"
                                    + clipCur1.gVideoClipStartTime
                                    + " clipCur1.trimStartTime:" + clipCur1.trimStartTime);
                    Logger.logInfo("Seek", "prepared: local_time:"
                            + local_time + " needSeekVideo:" + needSeekVideo);
                    // A trimmed clip seeks only when more than 0.1 s in; a pending seek always
                    // goes ahead. The seek Runnable is queued before startDecoders, so it runs
                    // first.
                    if (clipCur1.trimStartTime > 0 || needSeekVideo)
                    {
                        if (local_time > 0.1 || needSeekVideo)
                        {
                            messageHandler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Logger.logInfo(
                                            "Seek",
                                            "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~"
                                    );
                                    if (videoPlayer == null)
                                        return;

                                    videoPlayer.seekVideo((int) (local_time * 1000) + 10);
                                }
                            }, 0
                            );
                        }
                        needSeekVideo = false;
                    }
                    messageHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (videoPlayer == null)
                                return;

                            videoPlayer.startDecoders();
                        }
                    }, 0
                    );
                    break;
                }

                case 5: {
                    // obj carries the seek-bar position in seconds; the renderer's rotation is
                    // reset to -1 before seeking.
                    Bundle data1 = msg.getData();
                    videoPlayer.setVideoRotation(-1);
                    playCurTime = (Float) msg.obj;

                    int duration_i = (int) (totalTime * 1000);
                    int curTime_i = (int) (playCurTime * 1000);
                    Logger.logInfo("Seek", "mag: curTime==0");
                    // A position under 1/50 of the duration snaps to 0. With a 100 s timeline, 1.5
                    // s gives 100000/1500 = 66 and jumps to 0, while 2.5 s gives 40 and stays.
                    if (curTime_i == 0)
                    {
                        Logger.logInfo("Seek", "mag: curTime==0");
                    } else
                    {
                        int mag = duration_i / curTime_i;
                        Logger.logInfo("Seek", "mag:" + mag);
                        if (mag >= 50)
                        {
                            playCurTime = 0;
                        }
                    }
                    currentTimeView.setText(SystemUtility.getTimeMinSecFormt((int) playCurTime * 1000));
                    float last_play_time = videoPlayer.getCurrentTime();
                    videoPlayer.seekTo(playCurTime);

                    // Both services move to the new time without changing their play state.
                    updateServicesState(-1);

                    Logger.logInfo("EDITORACTIVITY", "last_play_time:" + last_play_time + ",fx_play_cur_time:" + playCurTime);
                    // While dragging ("move") only the seek above happens; the clip logic below
                    // runs when the finger lifts.
                    if (data1.getString("state").equals("move"))
                    {
                        break;
                    }
                    int index2 = clipController.getMediaClipIndexByTime(playCurTime);

                    ArrayList<MediaClipEntity> clipList = clipController.getFxMediaDatabase()
                            .getClipList();
                    if (clipList == null)
                    {
                        return;
                    }
                    // clipCurIndex is recovered from the renderer if it is not set yet. Indexes
                    // outside the timeline's clip list end the handling.
                    if (clipCurIndex < 0)
                    {
                        clipCurIndex = clipController.getMediaClipIndexByTime(videoPlayer
                                .getCurrentTime());
                    }
                    int listSize = clipList.size();
                    if (!(clipCurIndex < listSize && index2 < listSize))
                    {
                        return;
                    }
                    MediaClipEntity clipCur2 = clipList.get(clipCurIndex);
                    MediaClipEntity clipCur3 = clipList.get(index2);
                    if (data1.getInt("state") == 2)
                    {
                        videoPlayer.setSeekMoving(true);
                    } else
                    {
                        messageHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                videoPlayer.setSeekMoving(false);
                            }
                        }, 200
                        );

                    }

                    Logger.logInfo("EDITORACTIVITY", "cur_clip_index:" + clipCurIndex + ",index:" + index2
                            + "clipCur.type=" + clipCur2.type.toString()
                    );
                    if (clipCurIndex != index2 && clipCur2.type == MediaType.Video
                            && clipCur3.type == MediaType.Image)
                    {
                        videoPlayer.pauseDecoders();
                    } else if (clipCurIndex == index2 && clipCur2.type == MediaType.Video)
                    {
                        float video_time = clipCur2.trimStartTime;
                        video_time += playCurTime
                                - clipCur2.gVideoClipStartTime;

                        Logger.logInfo("Seek",
                                "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime="
                                        + video_time
                        );

                        videoPlayer.seekVideo((int) (video_time * 1000));
                    }
                    // Crossing clips stops the static video frame. A video target gets a pending
                    // seek and a fresh path on release, done by message 25 once prepared; an image
                    // target resets the render.
                    if (clipCurIndex != index2)
                    {
                        Logger.logInfo("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:" + clipCurIndex + " index" + index2);
                        MediaPin.stopVideoStatic();
                        if (clipCur3.type == MediaType.Video)
                        {
                            if (data1.getString("state").equals("up"))
                            {
                                needSeekVideo = true;
                                Logger.logInfo("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                videoPlayer.resetVideoFilePath();
                            }
                        } else
                        {
                            videoPlayer.requestRenderReset();
                        }
                        clipCurIndex = index2;
                        setCurrentClip(index2, true);
                    }

                    Logger.logInfo("handler", "index:" + index2);
                    break;
                }
                case 6:
                {
                    // arg1 0 is a direct click and gets rotation 1, a pending seek and a jump to
                    // the clip. arg1 1 only updates the selection. An index past the list wraps to
                    // clip 0.
                    int gifFps = msg.arg1;
                    int index = (Integer) msg.obj;
                    ArrayList<MediaClipEntity> clipList = clipController.getFxMediaDatabase()
                            .getClipList();
                    if (clipList != null && clipList.size() > 0)
                    {
                        if (index >= clipList.size())
                        {
                            index = 0;
                        }
                        Logger.logInfo("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" + clipCurIndex + " index:" + index + " auto:" + gifFps);
                        boolean isClickCurrent = false;
                        if (clipCurIndex == index)
                        {
                            isClickCurrent = true;
                        }
                        clipCurIndex = index;

                        MediaClipEntity clipCur1 = clipList.get(clipCurIndex);
                        if (gifFps == 0)
                        {
                            videoPlayer.setVideoRotation(1);
                        }
                        if (clipCur1.type == MediaType.Video)
                        {
                            if (gifFps == 0)
                            {
                                needSeekVideo = true;

                                Logger.logInfo("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                // Clicking the clip already current keeps its video path, so the
                                // decoder is not rebuilt.
                                if (!isClickCurrent)
                                {
                                    videoPlayer.resetVideoFilePath();
                                }
                            }

                            float video_time = clipCur1.trimStartTime;
                            // A clip with no trim start is sought to its timeline start; otherwise
                            // to the current offset plus its trim start, in milliseconds.
                            if (video_time == 0)
                            {
                                videoPlayer.seekVideo((int) clipCur1.gVideoClipStartTime);
                            } else
                            {
                                video_time = playCurTime - clipCur1.gVideoClipStartTime + video_time;
                                videoPlayer.seekVideo((int) (video_time * 1000));
                            }
                        } else
                        {
                            videoPlayer.pauseDecoders();
                            if (gifFps == 0)
                            {
                                videoPlayer.resetVideoFilePath();
                            }
                            videoPlayer.requestRenderReset();
                        }
                        if (gifFps == 0)
                        {
                            // On a direct click, selectClip supplies the clip's timeline time to
                            // seek to; playCurTime then follows the renderer's time.
                            videoPlayer.seekTo(clipController.selectClip(index));
                        }
                        playCurTime = videoPlayer.getCurrentTime();
                        // Services are resynced only when arg1 is not 1.
                        setCurrentClip(index, gifFps == 1 ? true : false);
                        clipController.setSelectMediaClipState(true);
                    }
                    break;
                }
                case 8:
                {
                    // reload the media database into the timeline and restart playback
                    if (initFinished)
                    {
                        // Before the first window focus sets initFinished, this message does
                        // nothing. After it, the timeline loads the database and rotation is set
                        // to 1. 200 ms later, playback and services start if isPlaying, and
                        // rotation goes back to -1.
                        clipController.setMediaDatabase(mediaDatabase);
                        clipController.resetData(true, 0);
                        videoPlayer.setVideoRotation(1);
                        messageHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (isPlaying)
                                {
                                    startServices();
                                    if (!videoPlayer.isPlaying())
                                    {
                                        setPlayState(videoPlayer.isPlaying(), true, true);
                                    }

                                    if (videoPlayer.getVideoRotation() != -1)
                                    {
                                        videoPlayer.setVideoRotation(-1);
                                    }
                                }
                                // Set whether or not playback was started.
                                initAudioFinished = true;
                            }
                        }, 200);
                    }
                    break;
                }
                case 19:
                {
                    Logger.logInfo("showExportDialog", "showExportDialog---22222");
                    // Starts the export: flags are reset, services unbound, playback paused, then
                    // message 20 continues.
                    exportAborted = false;
                    exportInProgress = true;
                    stopServices();
                    if (videoPlayer.isPlaying())
                    {
                        setPlayState(videoPlayer.isPlaying(), true, false);
                    }
                    messageHandler.sendEmptyMessage(20);
                    break;
                }
                case 20:
                {
                    Logger.logInfo("showExportDialog", "showExportDialog---11111");
                    // Modes other than 4 export from this screen, so the progress dialog and the
                    // recorded paths come first.
                    if (VideoCreator.getAudioMode() != 4)
                    {
                        showExportDialog();
                        saveExportPaths(mediaDatabase);
                    }
                    // Mode 4 releases the renderer and hands the database, sizes, quality and
                    // flags to the share screen with export type "4", then finishes this screen.
                    if (VideoCreator.getAudioMode() == 4)
                    {
                        if (videoPlayer != null)
                        {
                            videoPlayer.setBackgroundPaused(false);
                            videoPlayer.releaseBackgroundView();
                            glViewContainer.removeView(videoPlayer.getView());
                            if (true == FxConfig.enableWatermark && videoPlayer.getView() != null)
                            {
                                HLRenderThread.clearSurface();
                            }
                            videoPlayer = null;
                        }
                        shareLaunched = true;
                        Intent intent = new Intent(instance, ShareActivity.class);
                        intent.putExtra("serializableImgData", mediaDatabase);
                        intent.putExtra("glViewWidth", glViewWidth);
                        intent.putExtra("glViewHeight", glViewHeight);
                        intent.putExtra("exportvideoquality", exportQuality);
                        intent.putExtra("exporttype", "4");
                        intent.putExtra("videoLength", SystemUtility.getTimeMinSecFormt((int) (totalTime * 1000)));
                        intent.putExtra("tag", 2);
                        intent.putExtra("isClip1080p", isClip1080p);
                        intent.putExtra("isHighlightShow", true);
                        intent.putExtra("source", source);
                        intent.putExtra("isClickVideoHighlight", isClickVideoHighlight);
                        VideoEditorApplication.exportFlag = 0;
                        startActivity(intent);
                        finish();

                    } else if (VideoCreator.getAudioMode() == 0)
                    {
                        // Mode 0 encodes on a background thread into the gallery paths; mode 3
                        // asks the renderer to output at its current view size.
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                VideoCreator.exportVideo(VideoEditorApplication.getInstance(), GalleryPaths.getGalleryDir(), GalleryPaths.getEncodeVideoPath(), 100, null);
                            }
                        }).start();
                    } else if (VideoCreator.getAudioMode() == 3)
                    {
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                videoPlayer.beginOutput(exportQuality, videoPlayer.getView().getWidth(), videoPlayer.getView().getHeight());
                            }
                        }).start();
                    } else if (VideoCreator.getAudioMode() == 2)
                    {
                        // Mode 2 copies the first clip's file as it is into a new gallery file,
                        // reporting progress to a handler on the UI thread.
                        final MediaClip clip = mediaDatabase.getClipArray().get(0);

                        if (clip != null)
                        {

                            final Handler progressHandler = new Handler()
                            {
                                @Override
                                public void handleMessage(Message msg)
                                {
                                    switch (msg.what)
                                    {
                                        case 0:
                                            Bundle data = msg.getData();
                                            long progress = data.getLong("progress");
                                            long total = data.getLong("total");
                                            // Percentage of bytes copied: 512 of 2048 gives 25.
                                            int value = (int) (progress * 100 / total);
                                            exportProgressBar.setProgress(value);
                                            exportProgressBar.setMax(100);
                                            break;
                                        case 1:
                                            // A finished copy opens the share screen with the new
                                            // file. It then releases the renderer, resets the
                                            // export state to idle, closes the dialog and
                                            // finishes.
                                            Intent intent = new Intent();
                                            intent.setClass(instance, ShareActivity.class);
                                            intent.putExtra("path", VideoCreator.outputFilePath);
                                            intent.putExtra("exporttype", "2");
                                            intent.putExtra("date", mediaDatabase);
                                            intent.putExtra("isDraft", true);
                                            intent.putExtra("enableads", true);
                                            intent.putExtra("export2share", false);
                                            intent.putExtra("tag", 1);
                                            intent.putExtra("isClip1080p", isClip1080p);
                                            VideoEditorApplication.exportFlag = 0;
                                            intent.putExtra("isClickVideoHighlight", isClickVideoHighlight);
                                            if (true == FxConfig.enableWatermark)
                                            {
                                                videoPlayer.getView().setVisibility(
                                                        View.INVISIBLE);
                                            }
                                            videoPlayer.releaseBackgroundView();
                                            instance.startActivity(intent);
                                            VideoRenderView.outputMode = false;
                                            exportInProgress = false;
                                            VideoEditorPrefs.setExportFlag(instance,
                                                    "idle");
                                            if (exportDialog != null && exportDialog.isShowing())
                                            {
                                                exportDialog.dismiss();
                                            }
                                            exportDialog = null;
                                            instance.finish();

                                            break;
                                        default:
                                            break;
                                    }
                                }

                            };

                            final String clipPath = clip.path;
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The target path is the gallery directory plus a new moments
                                    // file name ending in .mp4; it is stored in
                                    // VideoCreator.outputFilePath for the share step.
                                    VideoCreator.outputFilePath = GalleryPaths.getGalleryDir()
                                            + GalleryPaths
                                            .getMomentsFileName(instance, ".mp4");
                                    boolean result = FileUtil
                                            .copyFileWithProgress(clipPath, VideoCreator.outputFilePath,
                                                    progressHandler);
                                    if (result)
                                    {
                                        progressHandler.sendEmptyMessage(1);
                                    } else
                                    {
                                        progressHandler.sendEmptyMessage(2);
                                    }
                                }
                            }).start();
                        }
                    }
                    break;
                }
                case 26:
                {
                    // Seek-complete event. The clip index is recovered from the renderer when
                    // unset or past the list.
                    if (clipCurIndex < 0)
                    {
                        clipCurIndex = clipController.getMediaClipIndexByTime(videoPlayer
                                .getCurrentTime());
                    }

                    int seek_complete = msg.getData().getInt("cur_time_seek_complete");
                    ArrayList<MediaClipEntity> clipList5 = clipController
                            .getFxMediaDatabase().getClipList();
                    if (clipList5 == null)
                        break;
                    if (clipCurIndex >= clipList5.size())
                    {
                        clipCurIndex = clipController.getMediaClipIndexByTime(videoPlayer
                                .getCurrentTime());
                    }
                    float trimStartTime = clipList5.get(clipCurIndex).trimStartTime;
                    // Turns the decoder's position back into timeline time. Example: clip start
                    // 5.0 s, seek_complete 3500 ms and trim 1.5 s give 5.0 + 2.0 = 7.0 s. The
                    // value is only logged.
                    float new_time_float = clipController.getClipStartTime(clipCurIndex)
                            + (seek_complete / 1000f - trimStartTime);

                    Logger.logInfo("Seek",
                            "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete="
                                    + seek_complete
                                    + " trimStartTime="
                                    + trimStartTime
                                    + " new_time_float="
                                    + new_time_float
                    );
                    break;
                }
            }
        }
    };

    /**
     * initAudioFinished is set by message 8's delayed step; initFinished is set after the first
     * renderer build and lets message 8 load the timeline.
     */
    private boolean initAudioFinished = false;
    private boolean initFinished = false;
    private OrientationEventListener orientationListener;

    SeekBar exportProgressBar = null;
    TextView exportTextView = null;
    private boolean shareLaunched = false;
    int status = 0;
    private final int STATE_INVALID = -1;
    private final int STATE_FIRST = 0;
    private final int STATE_SECOND = 1;

    /**
     * Chooses the abort call in stopExport: 0 for the encoder, 1 for the muxer.
     */
    int exportMode = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning false leaves the touch unconsumed, so views using this listener keep their
        // normal handling.
        return false;
    }
}
