/*
 * Builds one tab of a music picker whose list comes from `mode`: 0 lists downloaded and
 * preconfigured tracks, 1 lists the device's audio library, and 2 lists the play history. A
 * background thread fills `musicList` and then posts to `handler`, which hands the list to the
 * adapter on the handler's thread. Tapping a row or calling `selectMusic` reports the track to the
 * host activity through `OnMusicResultListener` and plays it through `ActivityResultHelper`. Modes
 * 1 and 2 load once, when the tab first becomes visible; mode 0 reloads on every resume. The host
 * activity must implement `OnMusicResultListener`.
 */
package com.obsavel.videoeditor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ActivityLauncher;
import com.obsavel.videoeditor.activity.MusicActivityNew;
import com.obsavel.videoeditor.adapter.SingleMusicAdapter;
import com.obsavel.videoeditor.database.MusicHistoryDao;
import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.tool.WheelProgressDialog;
import com.obsavel.videoeditor.util.ActivityResultHelper;
import com.obsavel.videoeditor.util.ActivityResultHelper.OnMusicResultListener;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.PathUtil;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;

/**
 * Suppresses the lint check on fragments that have a non-default constructor. When the framework
 * recreates a fragment it calls the no-argument constructor, so the fields set only by the
 * three-argument constructor start out empty.
 */
@SuppressLint("ValidFragment")
public class MusicConfigFragment extends Fragment {

	/**
	 * preload路径
	 */
	public static final String PRELOAD_PATH = FileUtil.getBaseDir()
			+ "/music/preload/";

	/**
	 * Holds the rows the adapter shows, in the same order, so a clicked position indexes straight
	 * into it. The loader thread replaces this list as a whole, and `selectMusic` appends to it.
	 */
	private ArrayList<MusicInfo> musicList = new ArrayList<MusicInfo>();
	private ListView listView;
	/**
	 * Is true once a load has finished in the handler. It is reset in `onAttach` and
	 * `onDestroyView`, so a new view loads its data again.
	 */
	private boolean loaded;
	private Activity activity;
	private WheelProgressDialog loadingDialog;
	private MediaPlayer mediaPlayer;
	public ActivityResultHelper musicHelper;
	private OnMusicResultListener callback;
	/**
	 * Works as a set of hashed file paths, and every value is 1. `queryLocalMusic` fills it, and
	 * `selectMusic` checks it so that the same file is not appended twice.
	 */
	private HashMap<String, Integer> pathSet = new HashMap<String, Integer>();
	private SingleMusicAdapter adapter;
	/**
	 * Is passed as the sort clause to both content-resolver queries, so rows come back ordered by
	 * title.
	 */
	private String sortOrder = "title";

	private Map<String, Map<String, String>> configMap;
	/**
	 * Is created only in the three-argument constructor. It serves the history query and every
	 * `ActivityResultHelper` built here.
	 */
	private MusicHistoryDao musicDataSource;
	// 0: downloaded music, 1: local music, 2: music history
	private int mode;
	private LinearLayout topBannerLayout;
	private LinearLayout openOtherAppLayout;
	private LinearLayout cancelLayout;
	private TextView addMoreText;
	private TextView listTitleText;

	public MusicConfigFragment() {
	}

	/**
	 * Takes the host activity, a shared `MediaPlayer` and the mode. The player is never created
	 * here; every preview goes through this instance.
	 */
	public MusicConfigFragment(Activity activity, MediaPlayer mediaPlayer,
			int tyep) {
		Logger.logInfo("MusicConfigFragment", tyep + "===> xxw initFragment");
		musicDataSource = new MusicHistoryDao(activity);
		this.activity = activity;
		this.mediaPlayer = mediaPlayer;
		this.mode = tyep;
	}

	/**
	 * 分类标识
	 */

	private final int TYPE_LOCAL = 1;
	private final int TYPE_HISTORY = 2;
	private final int TYPE_THREE = 3;
	private final int TYPE_FOUR = 4;

	/**
	 * Casts the host to the listener, so a host that does not implement `OnMusicResultListener`
	 * fails here with a `ClassCastException`. Clearing `loaded` forces the next visible hint to
	 * reload.
	 */
	@Override
	public void onAttach(Activity activity) {
		Logger.logInfo("MusicConfigFragment", mode + "===> xxw onAttach");
		this.activity = activity;
		loaded = false;
		callback = (OnMusicResultListener) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		musicHelper = null;
	}

	/**
	 * Drops the helper and the loaded flag together. Click handling and `selectMusic` rebuild the
	 * helper on demand, and the list is loaded again for the new view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		musicHelper = null;
		loaded = false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.logInfo("MusicConfigFragment", mode + " ===> xxw onCreateView");
		// Falls back to `getActivity()` for an instance made through the no-argument constructor,
		// where `activity` is still null until `onAttach` has run.
		if (activity == null) {
			activity = getActivity();
		}
		loadingDialog = WheelProgressDialog.createProgress(activity);
		View view = inflater.inflate(R.layout.fragment_music_local, container,
				false);
		bindViews(view);
		if (musicHelper == null) {
			musicHelper = new ActivityResultHelper(activity, mediaPlayer,
					(OnMusicResultListener) activity, musicDataSource);
		}
		return view;
	}

	/**
	 * Finds the views and sets up the banner for the current mode. Mode 1 offers a system file
	 * picker, mode 0 offers the material download screen, and any other mode hides the banner.
	 */
	public void bindViews(View view) {
		topBannerLayout = (LinearLayout) view
				.findViewById(R.id.ll_music_top_banner);
		openOtherAppLayout = (LinearLayout) view
				.findViewById(R.id.ll_OpenOtherApp_music);
		cancelLayout = (LinearLayout) view.findViewById(R.id.ll_cancel_music);

		addMoreText = (TextView) view.findViewById(R.id.tv_add_more_music);
		listTitleText = (TextView) view.findViewById(R.id.tv_music_list_title);
		if (mode == TYPE_LOCAL) {
			topBannerLayout.setVisibility(View.VISIBLE);
			addMoreText.setText(getResources().getString(
					R.string.use_localapp_select_musicfile));
			String str = getResources().getString(R.string.music_local);
			listTitleText.setText(str);
			openOtherAppLayout
					.setBackgroundResource(R.drawable.shape_white_button_selector2);
			addMoreText.setTextColor(getResources().getColor(
					R.color.gray_text));
		} else if (mode == 0) {
			topBannerLayout.setVisibility(View.VISIBLE);
			String str = getResources().getString(R.string.downloaded);
			listTitleText.setText(str);
		} else {
			topBannerLayout.setVisibility(View.GONE);
		}
		openOtherAppLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (mode == TYPE_LOCAL) {
						MusicActivityNew.pendingItem = null;
						// Clears any earlier pending pick, then asks any app that can supply
						// audio. The result comes back through `onActivityResult` with the same
						// request code, 1002.
						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.setType("audio/*");
						startActivityForResult(i, 1002);
					} else if (mode == 0) {
						MobclickAgent.onEvent(
								MusicConfigFragment.this.getActivity(),"CLICK_DOWNLOAD_MORE_MUSIC");
						Bundle bundle = new Bundle();
						bundle.putInt("categoryIndex", 1);// toolbox_music
						bundle.putString("categoryTitle",
								MusicConfigFragment.this
										.getString(R.string.toolbox_music));
						bundle.putInt("category_type", 1);
						bundle.putString("category_tag", "MusicConfigFragment");
						ActivityLauncher.startMaterialCategoryForResult(
								MusicConfigFragment.this.getActivity(),
								bundle, 1003);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicActivityNew.cancelSelection();
			}
		});
		// The adapter starts with no items. It receives `musicList` only after the handler gets a
		// successful load message.
		listView = (ListView) view.findViewById(R.id.choosevideo_listview);
		if (activity != null) {
			adapter = new SingleMusicAdapter(activity, null, mode);
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.logInfo("cxs", "listView - press position " + position);
				// `position` is valid only while the adapter still holds the same `musicList`
				// contents; otherwise this `get` can go out of range.
				MusicInfo item = musicList.get(position);
				Intent intent = new Intent();
				intent.putExtra("item", item);
				if (callback == null && activity != null) {
					callback = (OnMusicResultListener) activity;
				}
				if (callback != null) {
					// Uses the same result arguments as `selectMusic`, so the host treats a tapped
					// row and an externally picked file alike.
					callback.onMusicResult(0, 1, intent);
				}
				// Rebuilds the helper lazily, because `onDestroyView` and `onDestroy` set it to
				// null while the list can still be tapped.
				if (musicHelper == null && activity != null
						&& mediaPlayer != null) {
					musicHelper = new ActivityResultHelper(activity,
							mediaPlayer, (OnMusicResultListener) activity,
							musicDataSource);
				}
				if (musicHelper != null) {
					musicHelper.setMusicItem(item);
					musicHelper.setMediaPlayer(mediaPlayer);
					musicHelper.playMusic();
				}
			}
		});

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.logInfo("MusicConfigFragment", mode + "===>onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Acts as the lazy-load trigger for pager tabs. On the first time it is shown, modes 1 and 2
	 * load their list; mode 0 is skipped because `onResume` loads it. Hiding the tab stops the
	 * shared player, but only once a load has finished.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Logger.logInfo("MusicConfigFragment", mode + "===>setUserVisibleHint="
				+ isVisibleToUser);
		if (isVisibleToUser) {
			if (!loaded) { // load system library at first time
				if (activity == null) {
					// Returns before `super` is called if the fragment is not yet attached, so no
					// load starts without a context.
					if (getActivity() == null) {
						return;
					}
					activity = getActivity();
				}
				if(mode != 0){
					loadMusicList();
				}
			}
		} else {
			if (loaded && mediaPlayer != null) {
				mediaPlayer.stop();
			}
		}

		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * A `Handler` made with the no-argument constructor binds to the looper of the thread that
	 * creates the fragment, so the adapter update and the toasts run there rather than on the
	 * loader thread. Message 1 means the load succeeded; message 2 means it threw.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hideLoading();
				loaded = true;
				if (musicList != null && musicList.size() != 0) {
					adapter.setMusicItems(musicList);
				}else {
					// An empty result shows a toast only for the local and history modes. Mode 0
					// shows nothing.
					switch (mode) {
					case 1:
						ToastUtil
								.showToastGravityDuration(
										MusicConfigFragment.this.activity
												.getString(R.string.nomusic_info),
										-1, 1);
						break;
					case 2:
						ToastUtil
								.showToastGravityDuration(
										MusicConfigFragment.this.activity
												.getString(R.string.no_music_history),
										-1, 1);
						break;
					}
				}
				break;
			case 2:
				hideLoading();
				break;
			}
		}
	};

	/**
	 * Shows the progress dialog only when the activity is still alive, then builds the list for
	 * the current mode off the UI thread. Any exception during the build is reported as message 2,
	 * so the dialog is always dismissed.
	 */
	private void loadMusicList() {
		if (activity != null
				&& !activity.isFinishing()
				&& !VideoEditorApplication
						.isActivityDestroyed(activity)
				&& loadingDialog != null) {
			loadingDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
                try {
                    switch (mode) {
                        case TYPE_LOCAL:// local
                            musicList = queryLocalMusic();
                            break;
                        case TYPE_HISTORY:
                            // The history rows come straight from the DAO, and the loop below only
                            // logs each row's last-used time.
                            musicList = musicDataSource.getMusicHistoryList(0, 50);
                            for (int i = 0; i < musicList.size(); i++) {
                                Logger.logInfo("MusicConfigFragment", "--->" + musicList.get(i).last_time);
                            }
                            break;
                        case 0:
                            ArrayList<MusicInfo> downloaded = new ArrayList<>();
                            // 从后台获取的音乐，存在本地的
                            List<Material> tempList = VideoEditorApplication.getInstance().getDownloadTaskManager().database.getMaterialsByType(7);
                            Material tbMaterial = null;

                            String name = null;
                            String musicPath = null;
                            int itemtime = 0;
                            // Keeps a downloaded material only if its music path is non-empty, the
                            // file exists, and a throwaway `MediaPlayer` can open it to read its
                            // duration. A null player or an exception skips the entry.
                            for (int i = 0; i < tempList.size(); i++) {
                                tbMaterial = tempList.get(i);
                                name = tbMaterial.getMaterial_name();
                                musicPath = tbMaterial.getMusicPath();
                                if (!TextUtils.isEmpty(musicPath)) {
                                    if (!FileUtil.fileExists(musicPath)) {
                                        continue;
                                    }
                                    try {
                                        MediaPlayer player = MediaPlayer
                                                .create(MusicConfigFragment.this.activity, Uri.parse(musicPath));
                                        if (player != null) {
                                            itemtime = player.getDuration();
                                            // Releases the probe player at once, because only its
                                            // duration is needed.
                                            player.release();
                                        } else {
                                            continue;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        continue;
                                    }

                                    MusicInfo mi = new MusicInfo();
                                    mi.name = name;
                                    // Downloaded tracks have no artist data, so a fixed
                                    // placeholder string and a song id of 0 are used.
                                    mi.artist = "artist";
                                    mi.time = SystemUtility.getTimeMinSecFormt(itemtime);
                                    mi.albumArtist = mi.artist;
                                    mi.express = "";
                                    mi.musicName = name;
                                    mi.musicUser = mi.artist;
                                    mi.songId = Long.parseLong("0");
                                    mi.albumId = 0L;
                                    mi.path = musicPath;
                                    mi.type = false;
                                    mi.isplay = false;
                                    downloaded.add(mi);
                                }
                            }
                            // 获取默认配置的音乐
                            configMap = VideoEditorApplication.getMusicMap();
                            // Downloaded tracks come first, followed by the preconfigured ones
                            // from `loadConfigMusic`.
                            downloaded.addAll(loadConfigMusic());
                            musicList = downloaded;
                            break;
                        default:
                            break;
                    }
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
		}).start();

	}

	/**
	 * Dismisses the dialog only when it is showing and the activity is neither finishing nor
	 * destroyed. This avoids touching a window that has already gone away.
	 */
	private void hideLoading() {
		if (activity != null
				&& !activity.isFinishing()
				&& !VideoEditorApplication
						.isActivityDestroyed(activity)
				&& loadingDialog != null && loadingDialog.isShowing() == true) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(activity);
		Logger.logInfo("MusicConfigFragment", mode + "===>onResume");
		// Mode 0 reloads on every resume, so materials downloaded while another screen was open
		// show up on return.
		if (mode == 0) {
			loadMusicList();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logInfo("MusicConfigFragment", "xxw onActivityResult: requestCode:"
				+ requestCode + "  resultCode:" + resultCode + " type:" + mode);
		// Sets the flag even when `data` is null, for example when the picker is cancelled. The
		// host reads `pendingItem`, which `parseUri` fills, and passes it on later.
		if (requestCode == 1002) {
			MusicActivityNew.isSelectFileAudio = true;
			if (data != null) {
				Uri audiouri = data.getData();
				MusicActivityNew.pendingItem = parseUri(audiouri);
			}
		}
	}

	/**
	 * Rejects any item whose `fileState` is 1 to 4 with a toast. States 1, 3 and 4 show the
	 * unsupported-format message, with state 3 using a different last argument; state 2 shows the
	 * too-short message.
	 */
	public void selectMusic(MusicInfo item) {
		if (item == null) {
			return;
		}
		switch (item.fileState) {
		case 1:
			ToastUtil.showToastResGravityDuration(
					R.string.unsupport_audio_format, -1, 1);
			return;
		case 2:
			ToastUtil.showToastResGravityDuration(R.string.music_time_short,
					-1, 1);
			return;
		case 3:
			ToastUtil.showToastResGravityDuration(
					R.string.unsupport_audio_format, -1, 0);
			return;
		case 4:
			ToastUtil.showToastResGravityDuration(
					R.string.unsupport_audio_format, -1, 1);
			return;
		default:
			break;
		}
		// Deduplicates by hashed path: if the same file is picked twice, it is added to the list
		// only once, but it is still reported and played each time.
		String filePath = PathUtil.getPathMd5(item.path);
		if (!pathSet.containsKey(filePath)) {
			pathSet.put(filePath, 1);
			musicList.add(item);
			adapter.setMusicItems(musicList);
		}
		if (callback == null && activity != null) {
			callback = (OnMusicResultListener) activity;
		}
		if (callback != null) {
			Intent intent = new Intent();
			intent.putExtra("item", item);
			callback.onMusicResult(0, 1, intent);
		}
		if (musicHelper == null && activity != null && mediaPlayer != null) {
			musicHelper = new ActivityResultHelper(activity, mediaPlayer,
					(OnMusicResultListener) activity, musicDataSource);
		}
		if (musicHelper != null) {
			// Closes any loading dialog left open before playback starts.
			if (activity != null
					&& !activity.isFinishing()
					&& !VideoEditorApplication
							.isActivityDestroyed(activity)
					&& loadingDialog != null
					&& loadingDialog.isShowing() == true) {
				loadingDialog.dismiss();
			}
			musicHelper.setMusicItem(item);
			musicHelper.playMusic();
		}
	}

	/**
	 * Turns the application's preload music map into list rows. An entry is kept only when its
	 * `isShow` value is "1", and entries marked `lang` "zh" are dropped unless the app language
	 * starts with "zh". The restore step runs at most once per call, whatever the number of
	 * missing files.
	 */
	private ArrayList<MusicInfo> loadConfigMusic() {
		ArrayList<MusicInfo> data = new ArrayList<MusicInfo>();
		if (configMap == null) {
			configMap = VideoEditorApplication.getMusicMap();
		}
		data.clear();
		Map<String, String> everyMap;
		String fileName, artistName, songId, musicName, musicPath, lang;
		int duration;
		boolean is_retry = false;
		for (String key : configMap.keySet()) {
			everyMap = configMap.get(key);
			if (everyMap == null || everyMap.size() == 0
					|| !everyMap.get("isShow").equals("1")) {
				continue;
			}
			if (!VideoEditorApplication.language.startsWith("zh") && everyMap.get("lang").equals("zh")) {
				continue;
			}
			fileName = everyMap.get("fileName");
			artistName = everyMap.get("artist");
			songId = everyMap.get("songId");
			// `duration`, and `songId` further down, are stored as strings in the map. A value
			// that is not a number makes this call throw, which the loader thread reports as
			// message 2.
			duration = Integer.valueOf(everyMap.get("duration"));
			musicName = everyMap.get("musicName");
			// The file name is appended straight to the preload directory, so `getPreloadMusicDir`
			// must end with a separator.
			musicPath = GalleryPaths.getPreloadMusicDir()
					+ fileName;
			// The preload file is missing: restore the preloaded files once
			if (!is_retry && !new File(musicPath).exists()) {
				VideoEditorPrefs.setSaveMusicThemeRaw(
						activity,
						false,
						DeviceUtil
								.getVersionCode(activity));
				((VideoEditorApplication) activity
						.getApplicationContext()).restorePreloadFiles(
						true,
						false);
				is_retry = true;
			}

			MusicInfo info = new MusicInfo();
			info.name = musicName;
			info.artist = artistName;
			info.time = SystemUtility.getTimeMinSecFormt(duration);
			info.albumArtist = "";
			info.express = musicName;
			info.musicName = fileName;
			info.musicUser = artistName;
			info.songId = Long.parseLong(songId);
			info.albumId = 0;
			info.path = musicPath;
			info.type = false;
			info.isplay = false;
			data.add(info);
		}
		return data;
	}

	public MusicInfo parseUri(Uri audiouri) {
		Cursor cursor = null;
		MusicInfo item = new MusicInfo();
		if (audiouri == null) {
			item.fileState = 3;
			return item;
		}
		if (audiouri.toString().contains("file://")) {
			String path = URLDecoder.decode(audiouri.toString().split(
					"file://")[1]);
			int pos = path.lastIndexOf("/");
			item.name = path.substring(pos + 1, path.length());
			item.artist = this.activity
					.getString(R.string.no_artist);
			item.time = SystemUtility.getTimeMinSecFormt(0);
			item.duration = 0;
			item.albumArtist = "";
			item.express = "";
			item.musicName = path.substring(pos + 1, path.length());
			item.musicUser = this.activity
					.getString(R.string.no_artist);
			item.songId = 0;
			item.albumId = 0;
			item.path = path;
			item.type = false;
			item.isplay = false;
			item.fileState = 0;
		} else {
			try {
				cursor = activity
						.getContentResolver()
						.query(audiouri,
								null,
								null,
								null,
								sortOrder);
				// When the query returns no rows, the freshly constructed item is returned
				// unchanged. A failed query sets `fileState` to 3.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					item = parseCursor(cursor, false);
				}
			} catch (Exception e) {
				item.fileState = 3;
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return item;
	}

	/**
	 * Checks one cursor row step by step and returns early with a failure `fileState`: 1 for a
	 * missing or short path, the app's own background file, or an empty file; 4 for a missing,
	 * non-audio or unopenable file; 2 for audio under one second. When `scan` is true, the
	 * `isAudioFile` check is skipped, because rows from the media library are already audio.
	 */
	private MusicInfo parseCursor(Cursor cursor, boolean scan) {
		MusicInfo item = new MusicInfo();

		try {
			if (cursor.getColumnCount() <= 0) {
				item.fileState = 1;
				return item;
			}
			if (cursor
					.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA) == -1) {
				item.fileState = 1;
				return item;
			}
			String path = cursor.getString(cursor
					.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA));
			// A path shorter than five characters cannot hold even a one-letter name with a
			// directory and an extension, so it is rejected.
			if (path == null || path.length() < 5) {
				item.fileState = 1;
				return item;
			}

			// This is the fallback display name, such as "song.mp3" for "/sdcard/Music/song.mp3".
			// It is overwritten when the row has a `TITLE` column.
			String name = path.substring(path.lastIndexOf("/") + 1,
					path.length());
			String artist = this.activity
					.getString(R.string.no_artist);
			int duration = 0;
			long song_id = 0;
			long album_id = 0;
			if (cursor.getColumnIndex(MediaStore.Audio.Media.TITLE) != -1) {
				name = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.TITLE));
			}
			if (cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST) != -1) {
				artist = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			}
			if (cursor.getColumnIndex(MediaStore.Audio.Media.DURATION) != -1) {
				duration = cursor.getInt(cursor
						.getColumnIndex(MediaStore.Audio.Media.DURATION));
			}
			if (cursor.getColumnIndex(MediaStore.Audio.Media._ID) != -1) {
				song_id = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Audio.Media._ID));
			}
			if (cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID) != -1) {
				album_id = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
			}
			Logger.logInfo(null, "song_id=" + song_id + "   album_id="
					+ album_id);

			// Blank or unknown artists are shown as the localized no-artist string.
			if (artist == null || MediaStore.UNKNOWN_STRING.equals(artist)) {
				artist = this.activity
						.getString(R.string.no_artist);
			}

			// Skip the app's own background music files and empty files
			if (path == null
					|| path.endsWith("videoShowBgMusic."
							+ FileUtil.getExtension(path))
					|| FileUtil.getFileSize(path) == 0) {
				item.fileState = 1;
				return item;
			}
			if (FileUtil.fileExists(path)) {
				if (scan || Tools.isAudioFile(path)) {
					// When the provider reports no duration, the file is probed. If
					// `MediaPlayer.create` returns null, the following `getDuration` call throws,
					// which triggers the fallback that sets the data source directly and prepares
					// synchronously. If both attempts fail, `fileState` becomes 4.
					if (duration == 0) {
						try {
							MediaPlayer player = MediaPlayer.create(
									this.activity, Uri.parse(path));
							duration = player.getDuration();
							player.release();
						} catch (Exception se) {
							se.printStackTrace();
							MediaPlayer player = null;
							try {
								player = new MediaPlayer();
								player.setDataSource(path);
								player.prepare();
								duration = player.getDuration();
								player.release();
							} catch (Exception e) {
								e.printStackTrace();
								if (player != null) {
									player.release();
								}
								item.fileState = 4;
								return item;
							}
						}
					}
					// For example, a clip of 850 ms gets `fileState` 2, and `selectMusic` then
					// shows the too-short toast.
					if (duration < 1000) { // 小于1秒
						item.fileState = 2;
						return item;
					}
					item.name = name;
					item.artist = artist;
					item.time = SystemUtility.getTimeMinSecFormt(duration);
					item.duration = duration;
					item.albumArtist = artist;
					item.express = "";
					item.musicName = name;
					item.musicUser = artist;
					item.songId = song_id;
					item.albumId = album_id;
					item.path = path;
					item.type = false;
					item.isplay = false;
					return item;
				} else {
					item.fileState = 4;
				}
			} else {
				item.fileState = 4;
			}

		} catch (Exception e) {
			e.printStackTrace();
			item.fileState = 4;
		}
		return item;
	}

	/**
	 * Walks the whole external audio library. Because the cursor starts before the first row, each
	 * `moveToNext` lands on row i. Only rows that pass every check in `parseCursor` (`fileState`
	 * 0) are kept, and their hashed paths are recorded in `pathSet`. A query failure returns
	 * whatever was gathered before it.
	 */
	private ArrayList<MusicInfo> queryLocalMusic() {
		ArrayList<MusicInfo> data = new ArrayList<MusicInfo>();
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
					null, sortOrder);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToNext();
				MusicInfo item = parseCursor(cursor, true);
				if (item.fileState == 0) {
					String filePath = PathUtil
							.getPathMd5(item.path);
					if (!pathSet.containsKey(filePath)) {
						pathSet.put(filePath, 1);
					}
					data.add(item);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return data;
	}

}
