/*
 * Plays a full-screen preview of an edited project. onCreate reads the serialized media database,
 * the requested render size, the start time and the start clip from the intent, then fits the
 * render size to the screen. The first window focus builds a VideoRenderView and a
 * TimelineDataManager, and both post state messages to mHandler. mHandler turns time updates,
 * seek-bar drags, end of playback, decoder preparation and seek completion into seek bar and time
 * text updates, clip selection and decoder calls. Music and voice clips play in two bound services
 * that follow the player time on each update and seek, and leaving returns the media database with
 * result code 15.
 */
package com.obsavel.videoeditor.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.TimelineDataManager;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.export.FxManager;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.mSeekbar;
import com.obsavel.videoeditor.util.MemoryInfo;

import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.render.VideoRenderView;

import java.util.ArrayList;

import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Implements the framework SeekBar listener with empty methods; seeking goes through the mSeekbar
 * listener set in initViews, and onTouch never consumes events.
 */
public class EditorPreviewActivity extends BaseActivity implements View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener {
	private final String TAG = "EditorPreviewActivity";
	/**
	 * Set from the isPlaying extra in onCreate; when true, the delayed set-up after message 8
	 * binds the services and starts playback by itself.
	 */
	public static boolean autoPlay = true;
	/**
	 * Hold the display size measured in onCreate; before that they are only the defaults for the
	 * render size extras.
	 */
	public static int screenWidth = 0;

	public static int screenHeight = 0;
	/**
	 * Set in onCreate and cleared in onDestroy only if it still refers to this activity, so
	 * destroying an older instance does not clear a newer one.
	 */
	public static EditorPreviewActivity instance = null;

	private AudioClipService audioService = null;
	private VoiceClipService voiceService = null;
	/**
	 * Set as soon as bindService is called, before the connection arrives, so unbinding still
	 * happens if the service never connected.
	 */
	private boolean audioBound = false;
	private boolean voiceBound = false;

	private Handler handler = null;

	private RelativeLayout controlView = null;

	private RelativeLayout glViewContainer = null;

	private RelativeLayout editorLayout = null;
	private RelativeLayout backLayout = null;

	private TextView currentTimeText = null;
	private TextView totalTimeText = null;

	private Button playButton = null;

	private mSeekbar editorSeekbar = null;

	private TextView titleText = null;
	private VideoRenderView player = null;
	private TimelineDataManager fxController = null;

	/**
	 * Player time in milliseconds at the last time update, pushed to both services.
	 */
	private int playTimeMs = 0;

	private boolean resumeOnFocus = false;

	private MediaDatabase mediaDatabase = null;

	private MediaClip currentClip = null;
	/**
	 * Timeline position in seconds from the latest update or seek; lastFxPlayTime keeps the value
	 * seen by the last handled prepare message, so a repeat with no move is ignored.
	 */
	private float fxPlayCurTime = 0;
	private float lastFxPlayTime = 0;
	private float totalTime = 0;
	/**
	 * Index of the clip being played, or -1 when none is tracked yet, which makes the next time
	 * update select the clip with a service resync.
	 */
	private int curClipIndex = -1;

	/**
	 * Set when the seek bar is released over a different video clip, so the next prepare message
	 * seeks the new decoder even if the clip has no trim.
	 */
	private boolean needSeekVideo = false;
	private RelativeLayout seekbarLayout = null;

	private boolean windowFocused = false;
	/**
	 * Becomes true once the delayed set-up after message 8 has run; exitEditor checks it.
	 */
	private boolean playerLoaded = false;

	/**
	 * Render view size in pixels, read from the intent and then scaled in onCreate to fit the
	 * display.
	 */
	private int glWidth = 0;
	private int glHeight = 0;
	private float renderTime = 0;
	/**
	 * Timeline time in seconds and clip index the preview starts at, both from the intent.
	 */
	private int startClipIndex = 0;
	/**
	 * Set in initViews and cleared on the first window focus change, so the player is built only
	 * once.
	 */
	private boolean firstFocus = false;

	float lastTouchX = 0;
	float lastTouchY = 0;

	int touchState = 0;
	float touchDistance = 0;
	/**
	 * While true, the delayed runnables that fade out the control bar leave it visible.
	 */
	private boolean controlPinned = false;

	/**
	 * Receives messages from the seek bar listener and from the player and timeline manager it is
	 * handed to; it is created on the main thread, so every case runs there and shares fields
	 * without locking.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive before the first focus builds the player; both the player and
			// the timeline manager must exist.
			if (player == null || fxController == null) {
				return;
			}
			switch (msg.what) {
			case 0:// playback finished, reset to the beginning
				controlPinned = true;
				// With playing true and full screen set, this pauses the player, decoders and
				// services and pins the controls.
				togglePlayback(true, true, false);
				fxPlayCurTime = 0;
				// Resetting to -1 makes the next time update select the clip with a service
				// resync.
				curClipIndex = -1;
				selectClip(0, true);
				editorSeekbar.setProgress(0);
				if (audioService != null) {
					audioService.seekAudio(0, false);
				}
				if (voiceService != null) {
					voiceService.seekAudio(0, false);
				}
				player.resetPlayState();
				break;
			case 3:// current play time update
			{
				Bundle bundle = msg.getData();
				fxPlayCurTime = bundle.getFloat("cur_time");
				totalTime = bundle.getFloat("total_time");
				if (player == null) {
					break;
				}
				// The services follow the player's own time in milliseconds, not the timeline time
				// from the bundle.
				playTimeMs = (int) (player.getCurrentTime() * 1000);
				if (audioService != null) {
					audioService.setTimeline(playTimeMs);
					audioService.setClipManager(fxController, playTimeMs);
				}
				if (voiceService != null) {
					voiceService.setTimeline(playTimeMs);
				}

				// Within 50 ms of the end the text shows the total, so it does not stop a fraction
				// short; for example total 10.0 s and current 9.97 s give a 30 ms gap, and the
				// total time is shown.
				float tmpGapTime = (totalTime - fxPlayCurTime) * 1000.0f;
				if (tmpGapTime < 50.0f) {
					currentTimeText
							.setText(SystemUtility
									.getTimeMinSecFormt((int) (totalTime * 1000)));
				} else {
					currentTimeText
							.setText(SystemUtility
									.getTimeMinSecFormt((int) (fxPlayCurTime * 1000)));
				}
				editorSeekbar.setMax(totalTime);
				editorSeekbar.setProgress(fxPlayCurTime);
				int index = Integer.valueOf(fxController
						.getMediaClipIndexByTime(fxPlayCurTime));
				fxController.setSelectClipState(false);
				if (curClipIndex != index) {
					Logger.logInfo("ClearVideoPath",
							"EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
									+ curClipIndex
									+ "index:"
									+ index
									+ "fx_play_cur_time:" + fxPlayCurTime);
					// The first clip selected after a reset or start syncs the services to the
					// player time; later switches do not.
					if (curClipIndex == -1) {
						selectClip(index, false);
					} else {
						selectClip(index, true);
					}

					ArrayList<MediaClipEntity> tmp_mediaClip_array = fxController
							.getFxMediaDatabase().getClipList();
					// Both indices are range-checked against the clip list before the two clips
					// are read.
					if (curClipIndex >= 0 && tmp_mediaClip_array != null
							&& tmp_mediaClip_array.size() - 1 >= curClipIndex
							&& index >= 0
							&& tmp_mediaClip_array.size() - 1 >= index) {
						MediaClipEntity clipCur = tmp_mediaClip_array
								.get(curClipIndex);
						MediaClipEntity clipNext = tmp_mediaClip_array
								.get(index);
						// Moving from a video clip to an image clip pauses the decoders and clears
						// the player's video file path.
						if (clipCur.type == MediaType.Video
								&& clipNext.type == MediaType.Image) {
							player.pauseDecoders();
							player.resetVideoFilePath();
						}
					}
					curClipIndex = index;
				}
				Logger.logInfo("handler", "index:" + index);
			}
				break;
			case 5:// seek bar dragged
			{
				Bundle bundle = msg.getData();
				player.setVideoRotation(-1);
				fxPlayCurTime = (float) msg.obj;
				int currentposition = (int) (fxPlayCurTime * 1000);
				int totlePostion = (int) (totalTime * 1000);
				Logger.logInfo("Seek", "mag: curTime==0");
				// A drop very close to the start snaps to zero when total over current position,
				// in integer milliseconds, is at least 50; for example a 100 s timeline and a drop
				// at 1.5 s give 100000 / 1500 = 66, so the time becomes 0.
				if (currentposition != 0) {
					int mag = totlePostion / currentposition;
					Logger.logInfo("Seek", "mag:" + mag);
					if (mag >= 50) {
						fxPlayCurTime = 0;
					}
				} else {
					Logger.logInfo("Seek", "mag: curTime==0");
				}
				currentTimeText.setText(SystemUtility
						.getTimeMinSecFormt(((int) fxPlayCurTime * 1000)));
				float last_play_time = player.getCurrentTime();
				// The timeline seeks on every drag message, both while moving and on release, and
				// the services follow the player time, playing only if the player is.
				player.seekTo(fxPlayCurTime);
				notifyServices(ACTION_NONE);
				Logger.logInfo("EDITORACTIVITY", "last_play_time:" + last_play_time
						+ ",fx_play_cur_time:" + fxPlayCurTime);
				// While the finger is moving only the time text and timeline are updated; clip
				// switching and decoder seeks wait for the up message.
				if (!bundle.getString("state").equals("move")) {
					int index = Integer.valueOf(fxController
							.getMediaClipIndexByTime(fxPlayCurTime));

					ArrayList<MediaClipEntity> tmp_mediaClip_array = fxController
							.getFxMediaDatabase().getClipList();
					if (tmp_mediaClip_array != null) {
						// Without a tracked clip the index is taken from the player's current
						// time.
						if (curClipIndex < 0) {
							curClipIndex = fxController
									.getMediaClipIndexByTime(player
											.getCurrentTime());
						}
						int tmp_cur_clip_index_max = tmp_mediaClip_array.size();
						// Either index past the end of the list ends handling of this message.
						if (curClipIndex >= tmp_cur_clip_index_max
								|| index >= tmp_cur_clip_index_max) {
							return;
						}
						MediaClipEntity clipCur = tmp_mediaClip_array
								.get(curClipIndex);
						MediaClipEntity clipNext = tmp_mediaClip_array
								.get(index);
						if (bundle.getInt("state") == 2) {
							player.setSeekMoving(true);
						} else {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									player.setSeekMoving(false);
								}
							}, 200);
						}
						Logger.logInfo("EDITORACTIVITY", "cur_clip_index:"
								+ curClipIndex + ",index:" + index
								+ "clipCur.type=" + clipCur.type.toString());
						// Going from video to image pauses the decoders; staying inside one video
						// clip seeks its decoder to the local file time.
						if ((curClipIndex != index)
								&& clipCur.type == MediaType.Video
								&& clipNext.type == MediaType.Image) {
							player.pauseDecoders();
						} else {
							if (curClipIndex == index
									&& clipCur.type == MediaType.Video) {
								// Local file time is the timeline time minus the clip's timeline
								// start plus its trim start; for example 15 s in a clip starting
								// at 12 s with 3 s trimmed gives 6 s, sent as 6000 ms.
								float seek_time = fxPlayCurTime
										- clipCur.gVideoClipStartTime + clipCur.trimStartTime;
								Logger.logInfo("Seek",
										"seek FX_STATE_PLAY_DRAG_PROGRESS seekTime="
												+ seek_time);
								player.seekVideo((int) (seek_time * 1000));
							}
						}
						// On a change of clip the static video is stopped; a new video clip gets
						// its path reset and needSeekVideo set on release, so message 25 seeks it
						// once prepared, while an image clip only resets rendering.
						if (curClipIndex != index) {
							Logger.logInfo("ClearVideoPath",
									"FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
											+ curClipIndex + " index" + index);
							MediaPin.stopVideoStatic();
							if (clipNext.type == MediaType.Video) {
								if (bundle.getString("state").equals("up")) {
									needSeekVideo = true;
									Logger.logInfo("ClearVideoPath",
											"FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
									player.resetVideoFilePath();
								}

							} else {
								player.requestRenderReset();
							}
							curClipIndex = index;
							selectClip(curClipIndex, true);
						}
						Logger.logInfo("handler", "index:" + index);
					}
				}
			}
				break;

			case 8:// media database reset
			{

				// pendingInit is set right after initPlayer queues this message in the same
				// main-thread turn, so it is already true when the message is handled.
				if (pendingInit) {
					fxController.setMediaDatabase(mediaDatabase);
					fxController.resetData(true, 0);
					player.setVideoRotation(1);
					// After 800 ms in auto-play mode the services are bound and playback started
					// with autoPlay true, so togglePlayback does not bind them a second time.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (autoPlay) {
								bindServices();
								if (!player.isPlaying()) {
									togglePlayback(player.isPlaying(), true,
											true);
								}
							}
							playerLoaded = true;
						}
					}, 800);
				}
			}
				break;
			case 26:// video seek complete
			{
				// Converts the decoder's completed seek position back to timeline seconds as clip
				// start plus file position minus trim start; a clip at 12 s with 3 s trimmed and a
				// seek at 6000 ms gives 15 s.
				if (curClipIndex < 0) {
					curClipIndex = fxController.getMediaClipIndexByTime(player
							.getCurrentTime());
				}
				Bundle bundle = msg.getData();
				int seek_complete = bundle.getInt("cur_time_seek_complete");
				ArrayList<MediaClipEntity> tmp_mediaClip_array = fxController
						.getFxMediaDatabase().getClipList();
				if (tmp_mediaClip_array == null) {
					return;
				}
				// An index past the end of the list is replaced by the clip under the player's
				// current time.
				if (curClipIndex >= tmp_mediaClip_array.size()) {
					curClipIndex = fxController.getMediaClipIndexByTime(player
							.getCurrentTime());
				}
				MediaClipEntity tmpPlayClip = tmp_mediaClip_array
						.get(curClipIndex);
				float trimStartTime = tmpPlayClip.trimStartTime;
				float new_time_float = fxController
						.getClipStartTime(curClipIndex)
						+ (seek_complete / 1000.0f - trimStartTime);
				Logger.logInfo("Seek",
						"seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete="
								+ seek_complete + " trimStartTime="
								+ trimStartTime + " new_time_float="
								+ new_time_float);
			}
				break;
			case 25:// video prepared
			{
				Bundle bundle = msg.getData();
				boolean skipFirstClip = bundle.getBoolean("state");
				// A prepare message with no pending seek, no time change since the last one and a
				// false state flag is ignored.
				if (needSeekVideo == false && lastFxPlayTime == fxPlayCurTime
						&& !skipFirstClip) {
					Logger.logInfo("Seek", "prepared: break; fx_play_cur_time:"
							+ fxPlayCurTime);
					return;
				} else {
					lastFxPlayTime = fxPlayCurTime;
				}
				int tmp_curClipIndex = fxController
						.getMediaClipIndexByTime(player.getCurrentTime());
				ArrayList<MediaClipEntity> tmp_mediaClip_array = fxController
						.getFxMediaDatabase().getClipList();
				Logger.logInfo("ClearVideoPath",
						"EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
								+ tmp_curClipIndex);
				if (tmp_mediaClip_array == null) {
					return;
				}
				MediaClipEntity clipCur1 = tmp_mediaClip_array.get(tmp_curClipIndex);
				// Image clips have no decoder to seek or start.
				if (clipCur1.type == MediaType.Image)
					return;
				float local_time = fxPlayCurTime
						- clipCur1.gVideoClipStartTime + clipCur1.trimStartTime;
				Logger.logInfo("Seek", "prepared: fx_play_cur_time:"
						+ fxPlayCurTime + " clipCur1.gVideoClipStartTime:"
						+ clipCur1.gVideoClipStartTime + " clipCur1.trimStartTime:"
						+ clipCur1.trimStartTime);
				Logger.logInfo("Seek", "prepared: local_time:" + local_time
						+ " needSeekVideo:" + needSeekVideo);
				// A seek is made only for a trimmed clip or when a release asked for one; a
				// trimmed clip without such a request is sought only when more than 0.1 s in.
				if (clipCur1.trimStartTime > 0 || needSeekVideo) {
					if (local_time > 0.1 || needSeekVideo) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Logger.logInfo("Seek",
										"seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
								if (player == null)
									return;
								// The seek lands 10 ms after the computed local time.
								player.seekVideo((int) (local_time * 1000) + 10);
							}
						}, 0);
					}
					// The request is consumed here, so later prepare messages do not seek again.
					needSeekVideo = false;
				}
				// Decoders start from a runnable posted after the seek runnable with the same zero
				// delay, so the seek runs first.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (player == null)
							return;
						player.startDecoders();
					}
				}, 0);
			}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Set on the first window focus; message 8 loads the media database only when it is true.
	 */
	private boolean pendingInit = false;

	// service actions passed to notifyServices
	private final int ACTION_NONE = -1;
	private final int ACTION_START = 0;
	private final int ACTION_PAUSE = 1;

	/**
	 * Binding is asynchronous, so a fresh bind starts playback here: the audio service gets the
	 * music volume on both channels, the sound clip list and the player time in milliseconds, then
	 * starts.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			audioService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			audioService = ((AudioClipService.LocalBinder) service)
					.getService();
			if (audioService != null) {
				audioService.setVolume(mediaDatabase.f_music,
						mediaDatabase.f_music);
				audioService.setSoundClips(mediaDatabase.getSoundList());
				if (player != null) {
					audioService.setTimeline((int) (player.getCurrentTime() * 1000));
				}
				audioService.startPlay();
			}
		}
	};

	/**
	 * Same set-up as the audio connection but with the voice clip list; it also takes the music
	 * volume from the media database.
	 */
	private ServiceConnection voiceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			voiceService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			voiceService = ((VoiceClipService.VoiceBinder) service).getService();
			if (voiceService != null) {
				voiceService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
				voiceService.setVoiceClips(mediaDatabase.getVoiceList());
				if (player != null) {
					voiceService.setTimeline((int) (player.getCurrentTime() * 1000));
				}
				voiceService.startPlay();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Keeps the screen on for the whole preview.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		handler = new Handler();
		Intent src_intent = getIntent();
		// The calls on the media database later in onCreate need this extra to be present.
		mediaDatabase = (MediaDatabase) src_intent
				.getSerializableExtra("serializableImgData");
		glWidth = src_intent.getIntExtra("glWidthEditor",
				screenWidth);
		glHeight = src_intent.getIntExtra(
				"glHeightEditor", screenHeight);

		// A wider-than-tall render size locks landscape and is scaled to fit the display keeping
		// its ratio; 1920x1080 on a 2400x1080 display gives 1080*2400/1920 = 1350, over 1080, so
		// height is fixed at 1080 and width becomes 1920.
		if (glWidth > glHeight) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			if ((glHeight * screenWidth) / glWidth > screenHeight) {
				// fix height
				glWidth = (glWidth * screenHeight) / glHeight;
				glHeight = screenHeight;
			} else {
				// fix width
				glHeight = (glHeight * screenWidth) / glWidth;
				glWidth = screenWidth;
			}
		} else {
			// Portrait works the same way; 1080x1920 on a 1080x2340 display gives 1080*2340/1920 =
			// 1316, over 1080, so width is fixed at 1080 and height becomes 1920.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			if ((glWidth * screenHeight) / glHeight > screenWidth) {
				// fix width
				glHeight = (glHeight * screenWidth) / glWidth;
				glWidth = screenWidth;
			} else {
				// fix height
				glWidth = (glWidth * screenHeight) / glHeight;
				glHeight = screenHeight;
			}
		}
		renderTime = src_intent.getFloatExtra("editorRenderTime", 0);

		startClipIndex = src_intent.getIntExtra("editorClipIndex", 0);
		// The isPlaying extra replaces the static autoPlay for this session and defaults to false.
		autoPlay = src_intent.getBooleanExtra("isPlaying", false);

		setContentView(R.layout.activity_editor_preview);
		initViews();
		// Must follow initViews, which looks up the seek bar.
		editorSeekbar.setList(mediaDatabase);
		mediaDatabase.setCurrentClip(startClipIndex);
		currentClip = mediaDatabase.getCurrentClip();
	}

	/**
	 * Finds the views and wires the listeners; it also sets firstFocus, so it must run before the
	 * first focus change.
	 */
	public void initViews() {
		controlView = (RelativeLayout) findViewById(R.id.rl_control_view);
		glViewContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
		firstFocus = true;
		editorLayout = (RelativeLayout) findViewById(R.id.fm_editor);
		// Tapping the preview area while playing shows the control bar, which fades out after the
		// delay unless pinned.
		editorLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (player == null) {
					return;
				}
				if (player.isPlaying()) {
					togglePlayback(player.isPlaying(), false, false);
				}
			}
		});

		seekbarLayout = (RelativeLayout) findViewById(R.id.rl_seekbar);
		currentTimeText = (TextView) findViewById(R.id.tx_bar_1);
		totalTimeText = (TextView) findViewById(R.id.tx_bar_2);
		editorSeekbar = (mSeekbar) findViewById(R.id.editor_seekbar);
		editorSeekbar.setTouchable(true);
		editorSeekbar.setProgress(0);
		editorSeekbar
				.setmOnSeekBarChangeListener(new com.obsavel.videoeditor.tool.mSeekbar.OnSeekChangeListener() {

					@Override
					public void onStartTracking(float progress) {
					}

					@Override
					public void onStopTracking(float progress) {
						// Both callbacks send message 5 with the progress in seconds as obj and a
						// state string: up on release, move while dragging.
						Message msg = new Message();
						msg.what = 5;
						Bundle b = new Bundle();
						b.putString("state", "up");
						msg.setData(b);
						msg.obj = progress;
						mHandler.sendMessage(msg);

					}

					@Override
					public void onProgress(float progress) {
						Logger.logInfo("dev", "OnSeekBarChange value="
								+ progress);
						Message msg = new Message();
						msg.what = 5;
						Bundle b = new Bundle();
						b.putString("state", "move");
						msg.setData(b);
						msg.obj = progress;
						mHandler.sendMessage(msg);
					}

				});
		playButton = (Button) findViewById(R.id.bt_video_play);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (player == null) {
					return;
				}
				// Passes the current playing state, so a playing player is paused and a paused one
				// started.
				togglePlayback(player.isPlaying(), true, false);
				mHandler.postDelayed(new Runnable() {
					public void run() {
						playButton.setEnabled(true);
					}
				}, getResources().getInteger(R.integer.delay_response_time));
			}
		});
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_title).setBackgroundColor(
				getResources().getColor(
						R.color.full_screen_control_view_color));
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("");
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		// The back area acts like the system back key.
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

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
	 * plays and pauses playback as a normal user toggle
	 */
	public void togglePlayback(boolean playing, boolean isFullScreen,
			boolean autoPlay) {
		// playing is the current state: true leads to pausing in full-screen mode, or only to
		// showing the controls otherwise, and false starts playback; the parameter autoPlay hides
		// the static field and, when true, skips binding the services.
		Logger.logInfo("PLAYBACK", "$$$ click play/pause button");
		if (player == null || fxController == null)
			return;
		boolean startPlay = playing;
		if (startPlay) {
			if (isFullScreen) {
				controlPinned = true;
				playButton.setVisibility(View.VISIBLE);
				playButton
						.setBackgroundResource(R.drawable.btn_preview_play_select);
				controlView.setVisibility(View.VISIBLE);
				startPlayback();
			} else {
				controlPinned = false;
				playButton.setVisibility(View.VISIBLE);
				playButton
						.setBackgroundResource(R.drawable.btn_preview_pause_normal);
				controlView.setVisibility(View.VISIBLE);
				// The controls fade out after the configured delay unless something pinned them in
				// the meantime.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!controlPinned) {
							Animation animation = AnimationUtils
									.loadAnimation(
											EditorPreviewActivity.this,
											R.anim.anim_alpha_out);
							controlView.setAnimation(animation);
							controlView.setVisibility(View.GONE);
						}
					}
				}, getResources().getInteger(
						R.integer.delay_control_view_time));
			}

		} else {
			controlPinned = false;
			playButton
					.setBackgroundResource(R.drawable.btn_preview_pause_normal);
			// Player, then decoders, then services; the services are bound here unless the caller
			// binds them itself.
			player.startPlayback();
			player.startDecoders();
			player.setVideoRotation(-1);
			if (!autoPlay) {
				bindServices();
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!controlPinned) {
						controlView.setVisibility(View.GONE);
						Animation animation = AnimationUtils.loadAnimation(
								EditorPreviewActivity.this,
								R.anim.anim_alpha_out);
						controlView.setAnimation(animation);
					}
				}
			}, getResources().getInteger(R.integer.delay_control_view_time));
		}
	}

	/**
	 * pauses playback, decoders and services and shows the play button
	 */
	private void startPlayback() {
		player.pausePlayback();
		player.stopDecoders();
		pauseServices();
		playButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Playback is paused before leaving so decoders and services stop.
		if (player != null) {
			if (player.isPlaying()) { // pause first if playing
				togglePlayback(player.isPlaying(), true, false);
			}
		}
		if (!isFinishing()) {
			exitEditor();
		}
	}

	private void exitEditor() {
		Logger.logDebug(TAG, "isLoadPlayReset:" + playerLoaded);
		// Until the delayed set-up marks the player loaded, a call only sets the flag and returns,
		// leaving the activity open until a later call.
		if (!playerLoaded) {
			playerLoaded = true;
			return;
		}
		if (player != null) {
			player.pauseDecoders();
			player.releaseBackgroundView();
		}
		// The render view leaves the layout before the services are unbound and the result is
		// sent.
		glViewContainer.removeAllViews();
		unbindServices();
		// Result code 15 carries the media database back to the caller.
		setResult(15, new Intent().putExtra(
				"serializableImgData", mediaDatabase));
		finish();
	}

	private void bindAudioService() {
		// Locks on the activity; Java monitors are reentrant, so bindServices, which holds the
		// same lock, can call this.
		synchronized (this) {
			// A connected service is only restarted; otherwise BIND_AUTO_CREATE creates it and
			// onServiceConnected starts it.
			if (audioService != null) {
				audioService.startPlay();
			} else {
				Intent bindIntent = new Intent(this, AudioClipService.class);
				audioBound = true;
				bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	private void bindVoiceService() {
		synchronized (this) {
			if (voiceService != null) {
				voiceService.startPlay();
			} else {
				Intent bindIntent = new Intent(this, VoiceClipService.class);
				voiceBound = true;
				bindService(bindIntent, voiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	private void unbindAudioService() {
		synchronized (this) {
			// Runs if the service is connected or a bind is pending; fields are cleared first
			// because an explicit unbind does not call onServiceDisconnected, and an exception
			// from unbindService, such as for a connection not bound, is caught and printed.
			if (audioService != null || audioBound) {
				try {
					if (audioService != null) {
						audioService.stopPlay();
					}
					audioService = null;
					audioBound = false;
					unbindService(audioConnection);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void unbindVoiceService() {
		synchronized (this) {
			// Same teardown for the voice service.
			if (voiceService != null || voiceBound) {
				try {
					if (voiceService != null) {
						voiceService.stopPlay();
					}
					voiceService = null;
					voiceBound = false;
					unbindService(voiceConnection);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void bindServices() {
		synchronized (this) {
			bindAudioService();
			bindVoiceService();
		}
	}

	private void unbindServices() {
		synchronized (this) {
			unbindAudioService();
			unbindVoiceService();
		}
	}

	/**
	 * Pausing keeps the bindings, unlike unbindServices.
	 */
	private void pauseServices() {
		synchronized (this) {
			if (audioService != null) {
				audioService.pausePlay();
			}
			if (voiceService != null) {
				voiceService.pausePlay();
			}
		}
	}

	/**
	 * Syncs the services to the player time, then starts or pauses them.
	 * 
	 * @param action
	 *            ACTION_NONE, ACTION_START, or ACTION_PAUSE
	 */
	private void notifyServices(int action) {
		// Each service seeks to the player time in milliseconds and keeps playing only if the
		// player is; then the action binds, which restarts connected services, or pauses them.
		synchronized (this) {
			if (audioService != null) {
				int time = (int) (player.getCurrentTime() * 1000);
				audioService.seekAudio(time, player.isPlaying());
			}
			if (voiceService != null) {
				int time = (int) (player.getCurrentTime() * 1000);
				voiceService.seekAudio(time, player.isPlaying());
			}
			switch (action) {
			case ACTION_START:
				bindServices();
				break;
			case ACTION_PAUSE:
				pauseServices();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * pauses playback when the activity goes to the background
	 */
	protected void onPause() {
		// If the player was playing it is paused with its decoders and services, and resumeOnFocus
		// records this for onResume.
		super.onPause();

		Logger.logInfo("VIDEOEDIT", "EditorPreviewActivity onPause");

		windowFocused = false;
		com.umeng.analytics.MobclickAgent.onPause(this);
		if (player != null && player.isPlaying()) {
			resumeOnFocus = true;
			player.pausePlayback();
			player.stopDecoders();
			pauseServices();
		} else {
			resumeOnFocus = false;
		}
		if (player != null) {
			player.setBackgroundPaused(false);
			// When the activity is finishing, the background view is released here.
			if (isFinishing()) {
				player.releaseBackgroundView();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.logInfo("EditorPreviewActivity", "onResume=====");

		com.umeng.analytics.MobclickAgent.onResume(this);
		// Only if onPause paused a playing player, playback restarts and the services are bound
		// again 800 ms after resuming.
		if (resumeOnFocus) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					player.startPlayback();
					bindServices();
				}
			}, 800);
		}

		if (player != null) {
			player.setBackgroundPaused(true);
		}
	}

	public void onStop() {
		super.onStop();
		MemoryInfo.logMemoryInfo("EditorActivity onStop before:");
		Logger.logInfo("VIDEOEDIT", "EditorActivity onStop");
		// Services are unbound on every stop; onResume binds them again only if playback was
		// running.
		unbindServices();
		Logger.logInfo("ClearVideoPath", "EditorActivity.onStop");
		MemoryInfo.logMemoryInfo("EditorActivity onStop after:");
	}

	private void initPlayer() {
		// An earlier player view is removed and released before a new one is built.
		if (player != null) {
			glViewContainer.removeView(player.getView());
			player.releaseBackgroundView();
			player = null;
		}
		FxManager.init();
		// Clearing fxController makes the set-up block below always run.
		fxController = null;
		player = new VideoRenderView(this, mHandler);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				glWidth, glHeight);
		player.getView().setLayoutParams(params);
		FxManager.setScreenSize(glWidth, glHeight);
		player.getView().setVisibility(View.VISIBLE);
		glViewContainer.removeAllViews();
		glViewContainer.addView(player.getView());
		glViewContainer.setVisibility(View.VISIBLE);
		if (fxController == null) {
			// The timeline starts at renderTime and covers the clips from startClipIndex to the
			// last.
			player.seekTo(renderTime);
			player.setClipRange(startClipIndex, mediaDatabase.getClipArray()
					.size() - 1);
			fxController = new TimelineDataManager(this, player, mHandler);
			Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE",
					"changeGlViewSizeDynamic");
			Message msg1 = new Message();
			msg1.what = 8;
			mHandler.sendMessage(msg1);
			// Posted after message 8 with no delay, so it runs after the database load and reads
			// the total duration in seconds for the total time text.
			mHandler.post(new Runnable() {
				public void run() {
					if (fxController.getFxMediaDatabase() != null) {
						totalTime = fxController.getFxMediaDatabase()
								.getDuration();
						totalTimeText
								.setText(""
										+ SystemUtility
												.getTimeMinSecFormt(((int) (totalTime * 1000))));
						Logger.logInfo(
								"FX_STATE_PLAY_RESET_MEDIABASE",
								"changeGlViewSizeDynamic--->" + totalTime);
					}

				}
			});
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.logInfo("EditorPreviewActivity",
				"onWindowFocusChanged==============" + hasFocus);
		windowFocused = true;

		// The player is built only on the first focus change, whether focus was gained or lost.
		if (firstFocus) {
			firstFocus = false;
			initPlayer();
			pendingInit = true;
			// After 800 ms a video start clip is sought to its trim start plus the offset of
			// renderTime into the clip, in milliseconds; a clip starting at 15 s with trim start
			// 2000 and renderTime 20 s seeks to 2000 + 5000 = 7000.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MediaClip clip = mediaDatabase.getClip(startClipIndex);
					if (clip != null) {
						if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
							float startTime = fxController
									.getClipStartTime(startClipIndex);
							player.seekVideo(clip.getTrimStartTime()
									+ (int) ((renderTime - startTime) * 1000));
						}
					}
					currentTimeText.setText(SystemUtility
							.getTimeMinSecFormt((int) (renderTime * 1000)));
				}
			}, 800);
		}
	}

	@Override
	protected void onDestroy() {
		unbindServices();
		if (instance == this) {
			instance = null;
		}

		super.onDestroy();
		Logger.logInfo("ClearVideoPath", "EditorActivity.onDestroy");
		MediaPin.clear();
	}

	/**
	 * touch events are not consumed
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * sets the current clip of the media database, falling back to the first
	 * clip if the index has none
	 * 
	 * @param index
	 *            index of the clip to select
	 * @param isApplyFx
	 *            if false, the services are synced to the player time
	 */
	public void selectClip(int index, boolean isApplyFx) {
		// If the index yields no current clip, the first clip is selected instead.
		mediaDatabase.setCurrentClip(index);
		currentClip = mediaDatabase.getCurrentClip();
		if (currentClip == null) {
			mediaDatabase.setCurrentClip(0);
			currentClip = mediaDatabase.getCurrentClip();
		}
		if (!isApplyFx) {
			notifyServices(ACTION_NONE);
		}

		// The database flag isExecution is set on every selection.
		mediaDatabase.isExecution = true;
	}

}
