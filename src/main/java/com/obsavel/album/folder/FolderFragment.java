/*
 * Shows the album's media folders in a two-column grid and keeps that list in step with a media
 * scan and a local database. A load runs in this order: scan, write changes to the database, read
 * the folders back from the database, then setFolderList. setFolderList sorts the folders, pins
 * the camera and 1Gallery folders, may insert one native ad placeholder and rebuilds the static
 * folders/folderMap pair. A long press or the edit menu enters a selection mode in which clicks
 * tick folders for deletion, and refresh leaves that mode. mediaHandler raises a banner for newly
 * captured media, and bus events 13 and 19 hide that banner or drop the ad placeholder while the
 * fragment is resumed.
 */
package com.obsavel.album.folder;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obsavel.album.activity.ImageDetailActivity;
import com.obsavel.album.activity.MemoryClearActivity;
import com.obsavel.album.adapter.FolderAdapter;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.media.AlbumManager;
import com.obsavel.album.media.ScanCallback;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.AppPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BuyRemoveAdActivity;
import com.obsavel.videoeditor.ads.AdmobAdvancedNAdForAlbum;
import com.obsavel.videoeditor.ads.AdmobInterstitialAdForHome;
import com.obsavel.videoeditor.ads.BaiduNativeAdForAlbum;
import com.obsavel.videoeditor.ads.BatMobiForAlbum;
import com.obsavel.videoeditor.ads.BatMobiInterstitialForHome;
import com.obsavel.videoeditor.ads.FaceBookInterstitialAdForHome;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForAlbum;
import com.obsavel.videoeditor.ads.handle.AlbumAdHandle;
import com.obsavel.videoeditor.event.BusEvent;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.event.MessageListener;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.PopupTipHelper;
import com.obsavel.videoeditor.tool.RateUsDialog;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.AnalyticsHelper;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.DialogUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Uses the base class fields activity, rootView, isInitialized and isReady. Here isInitialized
 * serves as the selection-mode flag, and isReady is false while the new-media banner is shown.
 */
public class FolderFragment extends AlbumBaseFragment {
    @ViewInject(R.id.recycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.new_media_layout)
    private RelativeLayout newMediaLayout;
    @ViewInject(R.id.new_media_translucent_layout)
    private RelativeLayout newMediaTranslucentLayout;
    @ViewInject(R.id.img_close_dialog)
    private ImageView closeDialogView;
    @ViewInject(R.id.new_media_icon)
    private ImageView newMediaIcon;
    @ViewInject(R.id.btn_from_folder)
    private Button fromFolderButton;

    /**
     * Static, so the latest list outlives this instance. It is keyed by absPath in list order and
     * rebuilt whenever the list is rebuilt, and saveFolders reads it to choose between updating
     * and inserting a row.
     */
    public static LinkedHashMap<String, ImageInfo> folderMap;
    /**
     * Sorted folder list handed to the adapter. Code in this class treats any entry with a
     * non-zero sortOrder as the single ad placeholder.
     */
    public static ArrayList<ImageInfo> folders;
    /**
     * Set only after a full scan-and-reload has finished; onResume starts a rescan only when this
     * is true.
     */
    private boolean dataLoaded = false;
    /**
     * Shown briefly before one interstitial source; dismissHandler dismisses it.
     */
    private ProgressDialog loadingDialog;
    /**
     * Single-item list handed to ImageDetailActivity through its static pendingImageList when the
     * banner thumbnail is tapped.
     */
    private List<ImageDetail> pendingMedia = null;
    private AlbumManager folderManager;
    private ImageOptions imageOptions;
    /**
     * Position whose long press started selection mode. The first click on that same position is
     * swallowed and resets this to -1.
     */
    private int selectedPosition;
    /**
     * Path suffix matched in any letter case to find the camera folder pinned at the top.
     */
    public static String cameraDir = "DCIM/Camera";
    private FolderAdapter folderAdapter;
    /**
     * Folders ticked in selection mode. Each one's hidden field mirrors membership: 1 while in
     * this list, 0 otherwise.
     */
    private List<ImageInfo> selectedFolders;
    /**
     * Created in createView and reused; the scan and database callbacks post their UI work through
     * it.
     */
    private Handler handler;
    private EventReceiver eventReceiver = new EventReceiver();
    private String workPath;
    /**
     * Set by the delete callback, so the following refresh removes the selected folders from the
     * list instead of only unticking them.
     */
    private boolean folderDeleted = false;
    /**
     * True once setFolderList has inserted an ad placeholder. While it is still false, onResume
     * reloads the list if an ad has become ready.
     */
    private boolean adLoaded = false;
    private Handler dismissHandler;

    public FolderFragment() {
        // Created in the constructor, so it binds to the constructing thread's looper. Any message
        // dismisses the loading dialog and then shows the interstitial, which gives the dialog
        // about one second on screen (see onFolderClick).
        dismissHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                AdmobInterstitialAdForHome.getInstance().showInterstitialAd();
            }
        };
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {

        // The inject call fills the ViewInject fields, so no view field may be touched before it.
        rootView = inflater.inflate(R.layout.album_fragment_folders, container, false);
        x.view().inject(this, rootView);
        workPath = DeviceUtil.getLocaleName();
        // Kept if the view is recreated; every runnable this fragment posts goes through it.
        if (handler == null)
            handler = new Handler();
        // Thumbnail options for the new-media banner: 120dp square, center-cropped, with the same
        // placeholder drawable while loading and on failure.
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120f), DensityUtil.dip2px(120f)).setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setCrop(true).setLoadingDrawableId(R.drawable.default_back).setFailureDrawableId(R.drawable.default_back).build();
        selectedFolders = new ArrayList<ImageInfo>();

        // Two columns. setHasFixedSize tells RecyclerView that adapter changes do not resize the
        // grid itself.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setVisibility(View.VISIBLE);
        folderAdapter = new FolderAdapter(getActivity(), this);
        recyclerView.setHasFixedSize(true);
        folderAdapter.setOnItemClickListener(new FolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onFolderClick(view, position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                startSelectionMode(view, position);
            }
        });

        newMediaTranslucentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNewMediaLayout();
            }
        });


        // mediaHandler receives this manager's notices; it is attached before the first scan
        // starts.
        folderManager = AlbumManager.getInstance();
        folderManager.setHandler(mediaHandler);

        // Fills the grid, then schedules the memory-clear tip.
        refreshFolders();

        showMemoryClearTips();

        return rootView;
    }

    /**
     * 滑动动画结束后显示内存清理提示
     */
    private void showMemoryClearTips() {
        // The delay equals the slider animation duration resource, so the tip appears once that
        // animation has run.
        int delayMillis =
                getResources().getInteger(R.integer.slider_anim_duration);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable can fire after the activity has begun finishing; in that case no
                // popup is shown.
                if (activity.isFinishing()) {
                    return;
                }
                // The prefs check decides whether the tip is due. When it returns false, nothing
                // is shown.
                if (VideoEditorPrefs.checkMemoryClearNewFunction(activity)) {
                    PopupTipHelper.showTipAbove(activity, activity.findViewById(R.id.clearView),
                            R.string.memory_clear_tips, 0, 0, 3, null);
                }

            }
        }, delayMillis);

    }

    /**
     * Enters selection mode on a long press. It vibrates for 50 ms, ticks the pressed folder and
     * redraws the grid. It also switches the action bar to the cancel icon, the selection
     * background and a count title, here "1". A long press while already selecting does nothing.
     */
    private void startSelectionMode(View view, int position) {
        if (!isInitialized) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
            isInitialized = true;
            selectedPosition = position;
            // Each grid cell carries its folder object as the tag of titleView.
            ImageInfo info = (ImageInfo) view.findViewById(R.id.titleView).getTag();
            info.hidden = 1;
            selectedFolders.add(info);
            folderAdapter.notifyDataSetChanged();

            // Rebuilds the options menu so onCreateOptionsMenu picks the selection menu.
            activity.invalidateOptionsMenu();
            activity.setNavIcon(R.drawable.ic_cancel);
            activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.select_back));
            activity.getSupportActionBar().setTitle(selectedFolders.size() + "");
        }
    }

    /**
     * In selection mode this toggles the clicked folder. Otherwise it opens the folder and may
     * show an interstitial ad.
     */
    private void onFolderClick(View view, int position) {
        if (isInitialized) {
            // The first click on the item that started selection only resets selectedPosition to
            // -1. Later clicks on that item toggle it like any other.
            if (selectedPosition != position) {
                ImageInfo info = (ImageInfo) view.findViewById(R.id.titleView).getTag();

                // The cell's views are updated directly instead of through notifyDataSetChanged,
                // and hidden doubles as the selected flag.
                if (info.hidden == 1) {
                    ((ImageView) view.findViewById(R.id.selectedView)).setImageResource(R.drawable.ic_unselected);
                    view.findViewById(R.id.selectBackView).setVisibility(View.GONE);
                    info.hidden = 0;
                    selectedFolders.remove(info);
                } else {
                    ((ImageView) view.findViewById(R.id.selectedView)).setImageResource(R.drawable.ic_check);
                    view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                    info.hidden = 1;
                    selectedFolders.add(info);
                }
                // The title shows the count, or a prompt once the last folder is unticked. The
                // menu is rebuilt because the selection menu needs at least one ticked folder.
                if (selectedFolders.size() > 0) {
                    activity.getSupportActionBar().setTitle(selectedFolders.size() + "");
                } else {
                    activity.getSupportActionBar().setTitle(R.string.info_select_folders);
                }
                activity.invalidateOptionsMenu();
            } else {
                selectedPosition = -1;
            }
        } else {
            ImageInfo info = (ImageInfo) view.findViewById(R.id.titleView).getTag();
            Bundle bundle = new Bundle();
            bundle.putParcelable("folder", info);

            // Opens the folder content fragment (index 7) with the folder parcelled under
            // "folder".
            activity.switchFragment(7, bundle, true, 2);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // No ad is shown when ads are disabled or for pro users. Sources are tried in a fixed
            // order and only the first loaded one is used. For the second source, a loading dialog
            // appears and dismissHandler shows the ad 1000 ms later.
            if (!VideoEditorApplication.adsDisabled && !VideoEditorApplication.isProUser()) {
                if (FaceBookInterstitialAdForHome.getInstance().isLoaded()) {
                    FaceBookInterstitialAdForHome.getInstance().showInterstitialAd();
                    com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "ADS_SCREEN_SHOW");
                } else if (AdmobInterstitialAdForHome.getInstance().isLoaded()) {
                    loadingDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading));
                    dismissHandler.sendEmptyMessageDelayed(0, 1000L);
                    com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "ADS_SCREEN_SHOW");
                } else if (BatMobiInterstitialForHome.getInstance().isLoaded()) {
                    BatMobiInterstitialForHome.getInstance().showInterstitialAd();
                    com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "ADS_SCREEN_SHOW");
                }
            }
        }
    }

    /**
     * On a first run with no scan recorded, this goes straight to a full scan. Otherwise it first
     * shows the folders stored in the database and then rescans. Loading that stored list first
     * also fills folderMap, which saveFolders needs in order to diff the scan against it.
     */
    private void refreshFolders() {
        activity.getLoadingView().setVisibility(View.VISIBLE);
        if (!AppPrefs.isDataScanned(activity)) {
            loadFolders();
        } else {
            AlbumDbManager.getInstance().loadVideos(new ScanCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(Object data, Object data1) {
                    // A null database result ends here without a rescan.
                    if (data == null)
                        return;
                    setFolderList(data);
                    loadFolders();
                }
            });
        }
    }

    /**
     * Full refresh. The scan result is written to the database, and the list then shown is the one
     * read back from the database rather than the raw scan. Completion is announced on the event
     * bus as event 14.
     */
    public void loadFolders() {
        folderManager.loadFolders(activity, true, new ScanCallback() {
            @Override
            public void onStart() {

                // Hides the loading view on the main thread as soon as scanning starts.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        activity.getLoadingView().setVisibility(View.GONE);
                    }

                });
            }

            @Override
            public void onResult(Object list, Object data1) {
                if (list == null)
                    return;
                // The scan result arrives as an untyped Object and is cast unchecked to a list of
                // ImageInfo.
                final List<ImageInfo> imageInfos = (List<ImageInfo>) list;

                // Draft saving is deferred 200 ms through the handler instead of being done
                // inline.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlbumDbManager.getInstance().saveVideoDrafts(getActivity(), imageInfos);
                    }
                }, 200);

                // Runs before the database reload is requested, so new and changed rows are
                // written first.
                saveFolders(imageInfos);
                AlbumDbManager.getInstance().loadVideos(new ScanCallback() {
                    @Override
                    public void onStart() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.getLoadingView().setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onResult(Object data, Object data1) {
                        if (data == null)
                            return;
                        setFolderList(data);
                        // Marks a completed full load for onResume.
                        dataLoaded = true;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.getLoadingView().setVisibility(View.GONE);
                                EventBus.getInstance().publish(14, null);
                            }
                        });
                    }

                });
            }
        });
    }

    /**
     * 保存媒体信息到album的数据库（处理旧数据和新媒体）
     *
     * @param imageInfos 要保存的文件夹列表
     */
    private void saveFolders(List<ImageInfo> imageInfos) {
        // First run: each folder with at least one picture is inserted, then the scanned flag is
        // set so later runs diff instead. Only this branch skips empty folders.
        if (!AppPrefs.isDataScanned(activity)) {
            for (int i = 0; i < imageInfos.size(); i++) {
                ImageInfo imageInfo = imageInfos.get(i);
                if (imageInfo.pictureCount > 0) {
                    AlbumDbManager.getInstance().insertVideo(imageInfo);

                }
            }
            AppPrefs.setDataScanned(activity, true);
        } else {
            for (ImageInfo imageInfo : imageInfos) {
                // Later runs match folders by absPath against the list last loaded from the
                // database. A match is updated, reusing its dbId, only if its cover path or
                // picture count changed; for example, 12 stored and 13 scanned triggers an update.
                // Unmatched folders are inserted.
                if (folderMap.containsKey(imageInfo.absPath)) {
                    ImageInfo oldInfo = folderMap.get(imageInfo.absPath);
                    if (!imageInfo.path.equals(oldInfo.path) || imageInfo.pictureCount != oldInfo.pictureCount) {
                        imageInfo.dbId = oldInfo.dbId;
                        AlbumDbManager.getInstance().updateVideo(imageInfo);
                    }
                } else {
                    AlbumDbManager.getInstance().insertVideo(imageInfo);
                }
            }
        }
    }

    /**
     * Rebuilds the static list and map from a database result and posts the list to the adapter.
     * Calls from different callbacks are serialized on this fragment. Any exception is printed and
     * skips the adapter update.
     */
    private void setFolderList(Object data) {
        synchronized (this) {
            try {
                folderMap = new LinkedHashMap();
                // The result list itself is kept and sorted in place.
                folders = (ArrayList<ImageInfo>) data;

                // reorder folders
                Collections.sort(folders, new Comparator<ImageInfo>() {
                    @Override
                    public int compare(ImageInfo imageFolder1, ImageInfo imageFolder2) {
                        // Most pictures first, with equal counts ordered by display name. For
                        // example, counts 5, 9 (B) and 9 (A) give A, B, then the folder with 5.
                        if (imageFolder1.pictureCount == imageFolder2.pictureCount)
                            return imageFolder1.displayName.compareTo(imageFolder2.displayName);
                        return imageFolder2.pictureCount - imageFolder1.pictureCount;
                    }
                });

                ImageInfo cameraFolder = null, topFolder = null;

                // move up camera folder.
                for (ImageInfo folder : folders) {
                    // The first folder whose path ends with DCIM/Camera, in any letter case, goes
                    // to index 0.
                    if (folder.absPath != null && folder.absPath.toUpperCase()
                            .endsWith(cameraDir.toUpperCase())) {
                        cameraFolder = folder;
                        break;
                    }
                }

                if (cameraFolder != null) {
                    folders.remove(cameraFolder);
                    folders.add(0, cameraFolder);
                }

                // move up 1Gallery folder.
                for (ImageInfo folder : folders) {
                    // The 1Gallery match is case-sensitive. Because the camera folder was pinned
                    // first, inserting this one at index 1 keeps the camera folder first.
                    if (folder.absPath != null && folder.absPath
                            .endsWith("DCIM/1Gallery")) {
                        topFolder = folder;
                        break;
                    }
                }

                if (topFolder != null) {
                    folders.remove(topFolder);
                    folders.add(1, topFolder);
                }
                // insert a native ad placeholder; sortOrder tells which ad network filled it
                if (!VideoEditorApplication.adsDisabled && AlbumAdHandle.getInstance().isLoaded) {
                    adLoaded = true;
                    ImageInfo info = new ImageInfo();
                    if (FaceBookNativeAdForAlbum.getInstance().isLoaded()) {
                        com.umeng.analytics.MobclickAgent.onEvent(activity, "ADS_COVER_NATIVE_FACEBOOK_DISPLAY_SUCCESS");
                        info.sortOrder = 1;
                    } else if (BatMobiForAlbum.getInstance().isLoaded()) {
                        com.umeng.analytics.MobclickAgent.onEvent(activity, "ADS_COVER_NATIVE_BATMOBI_DISPLAY_SUCCESS");
                        info.sortOrder = 2;
                    } else if (BaiduNativeAdForAlbum.getInstance().isLoaded()) {
                        com.umeng.analytics.MobclickAgent.onEvent(activity, "ADS_COVER_NATIVE_BAIDU_DISPLAY_SUCCESS");
                        info.sortOrder = 3;
                    } else if (AdmobAdvancedNAdForAlbum.getInstance().isLoaded()) {
                        com.umeng.analytics.MobclickAgent.onEvent(activity, "ADS_COVER_NATIVE_ADMOB_DISPLAY_SUCCESS");
                        info.sortOrder = 4;
                    }
                    if (folders.size() < 6) {
                        folders.add(info);
                    } else {
                        folders.add(5, info);
                    }
                }
                // Map order follows the final list order, placeholder included.
                for (final ImageInfo info : folders) {
                    folderMap.put(info.absPath, info);
                }


                // Checks for the newest capture only while the album is not yet imported and the
                // auto-play flag is set. The flag is cleared first, so this runs once per setting
                // of the flag.
                if (!AppPrefs.isAlbumImported(activity) && AppConfig.isAutoPlay) {
                    AppConfig.isAutoPlay = false;
                    folderManager.checkNewestCapture(activity);
                }

                // Adapter work is posted to the handler. Setting the adapter again rebinds the
                // whole grid.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        folderAdapter.setFolders(folders);
                        recyclerView.setAdapter(folderAdapter);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are registered here and removed in onPause, so bus events reach this fragment
        // only while it is resumed.
        AppConfig.isVisible = false;
        registerEventListeners();
        // Hides the new-media banner if the current folder's cover file no longer exists.
        if (newMediaLayout.getVisibility() == View.VISIBLE) {
            ImageInfo info = folderManager.getCurrentFolder();
            if (info != null) {
                File file = new File(info.path);
                if (!file.exists()) {
                    hideNewMediaLayout();
                }
            }
        }
        activity.getSupportActionBar().setTitle(com.mobi.sdk.R.string.app_name);
        // A pending selection flag is consumed here and may lead to the rating dialog.
        if (AppConfig.isSelecting) {
            AppConfig.isSelecting = false;
            showRateDialog();
        }
        if (!AppConfig.isCached) {
            // Three cases apply when nothing is cached. A full rescan runs if the first load has
            // finished and either the manager returns no folders or imageCount is exactly 1, which
            // is reset to 0 first. A database reload runs if an ad became ready after the list was
            // built without one. Otherwise the adapter simply gets the current static list again.
            if (dataLoaded && (folderManager.prepareFolders() == null || AppConfig.imageCount == 1)) {

                AppConfig.imageCount = 0;
                activity.getLoadingView().setVisibility(View.VISIBLE);
                Logger.logError("test", "=======OonResu==initData=");
                loadFolders();
            } else if (AlbumAdHandle.getInstance().isLoaded && !adLoaded) {
                AlbumDbManager.getInstance().loadVideos(new ScanCallback() {
                    @Override
                    public void onStart() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.getLoadingView().setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onResult(Object data, Object data1) {
                        if (data == null)
                            return;
                        setFolderList(data);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.getLoadingView().setVisibility(View.GONE);
                            }
                        });
                    }

                });
            } else {
                folderAdapter.setFolders(folders);
            }
        } else {
            // The cached flag is consumed and the list is reloaded from the database without
            // rescanning.
            AppConfig.isCached = false;
            AlbumDbManager.getInstance().loadVideos(new ScanCallback() {
                @Override
                public void onStart() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.getLoadingView().setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onResult(Object data, Object data1) {
                    if (data == null)
                        return;
                    setFolderList(data);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.getLoadingView().setVisibility(View.GONE);
                        }
                    });
                }

            });
        }
        // Leaves selection mode if it is still active; refresh does nothing otherwise.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterEventListeners();
    }

    /**
     * Returns early when the app-running flag reads "false" or the prefs check says no rating tip
     * is due. Otherwise the rating dialog is shown centered over the window.
     */
    private void showRateDialog() {
        String appFlag = VideoEditorPrefs.getAppRunningFlag(getActivity());
        if ("false".equals(appFlag)) {
            return;
        }
        com.umeng.analytics.MobclickAgent.onEvent(activity, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG");

        // 检测是否需要弹出评价提醒
        boolean flag = VideoEditorPrefs.checkExportEvaluateTips(activity);
        if (!flag) {
            return;
        }

        com.umeng.analytics.MobclickAgent.onEvent(activity, "Sidebar_click_rate");

        RateUsDialog alertDialog = new RateUsDialog(activity,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.umeng.analytics.MobclickAgent.onEvent(activity, "Sidebar_rate_good");
                        Intent myIntent = new Intent();
                        myIntent.setAction(Intent.ACTION_VIEW);
                        if (VideoEditorApplication.isGooglePlayAvailable()) {
                            myIntent.setClassName("com.android.vending",
                                    "com.android.vending.AssetBrowserActivity");
                            myIntent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
                        } else {
                            myIntent.setData(Uri.parse("market://details?id="
                                    + VideoEditorApplication.getInstance()
                                    .getApplicationContext().getPackageName()));
                        }
                        ComponentName componentName = myIntent
                                .resolveActivity(activity.getPackageManager());
                        // 打开应用商店失败 打开浏览器
                        if (componentName == null) {
                            // Dropping the explicit component makes startActivity receive an
                            // implicit view intent for the web URL.
                            myIntent.setComponent(null);
                            myIntent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
                        }
                        startActivity(myIntent);
                    }
                }, null);
        alertDialog.showAtLocation(getActivity().getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The selection menu needs at least one ticked folder. In selection mode with nothing
        // ticked, no menu is inflated.
        if (isInitialized && selectedFolders.size() > 0) {
            inflater.inflate(R.menu.album_menu_folder_select, menu);
        } else if (!isInitialized) {
            inflater.inflate(R.menu.album_menu_folder, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu action first hides the new-media banner.
        hideNewMediaLayout();
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_sort:

                showSortMenu(activity.findViewById(R.id.menuView));
                return true;
            case R.id.action_clear_image: {
                JSONObject map = new JSONObject();
                AnalyticsHelper.logEventData("点击进入清理模块", map);

                com.umeng.analytics.MobclickAgent.onEvent(activity, "FOLDERS_CLICK_CLEAN");

                Intent intent = new Intent(getActivity(), MemoryClearActivity.class);
                startActivity(intent);
            }
            return true;
            case R.id.action_edit:
                // Enters selection mode with nothing ticked, so the title shows the select prompt
                // instead of a count.
                isInitialized = true;
                folderAdapter.notifyDataSetChanged();
                activity.invalidateOptionsMenu();
                activity.setNavIcon(R.drawable.ic_cancel);
                activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.select_back));
                activity.getSupportActionBar().setTitle(R.string.info_select_folders);
                return true;
            case R.id.action_buy:
                com.umeng.analytics.MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_PURCHASE");
                Intent intent = new Intent(getActivity(), BuyRemoveAdActivity.class);
                startActivity(intent);
                return true;
            case R.id.delete: {

                // Deleting needs at least one ticked folder.
                if (selectedFolders.size() == 0) {
                    Toast.makeText(AppConfig.application, R.string.info_select1, Toast.LENGTH_SHORT).show();
                    return true;
                }

                // From API 19 on, every selected folder must lie under the primary external
                // storage path. A single folder elsewhere cancels the whole delete with a notice.
                if (Build.VERSION.SDK_INT >= 19) {
                    String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();

                    for (ImageInfo folder : selectedFolders) {
                        if (!folder.absPath.startsWith(sdCard)) {
                            Toast.makeText(AppConfig.application, R.string.info_alert1, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
                }
                // Totals for the confirmation text come from the manager's per-folder image lists,
                // with sizes summed in megabytes. For example, three images of 2,097,152 bytes
                // give "6.0" after the "##0.0" format.
                float size = 0;
                int pictureCount = 0;
                for (ImageInfo folder : selectedFolders) {
                    if (folder == null)
                        continue;
                    List<ImageDetail> images = folderManager.getFolderItems(folder.absPath);
                    if (images != null) {
                        pictureCount += images.size();
                        for (ImageDetail image : images) {
                            size += (float) image.size / 1024 / 1024;
                        }
                    }
                }

                DecimalFormat df = new DecimalFormat("##0.0");
                String sizeString = df.format(size);
                String label;
                // The wording depends on whether there are several folders and several pictures.
                // Each format string receives the picture count, folder count and size string, in
                // that order.
                if (selectedFolders.size() > 1) {
                    if (pictureCount > 1)
                        label = getResources().getString(R.string.new_info_delete1);
                    else
                        label = getResources().getString(R.string.new_info_delete2);
                } else {
                    if (pictureCount > 1)
                        label = getResources().getString(R.string.new_info_delete3);
                    else
                        label = getResources().getString(R.string.new_info_delete4);
                }

                String title = String.format(label, pictureCount, selectedFolders.size(), sizeString);

                DialogUtils.showTipsDialogWithButtonTexts(activity,
                        "", title, getString(R.string.btn_delete), null, false,
                        false, new View.OnClickListener() {
                            @Override
                            public void onClick(final View view2) {

                                activity.showLoading();
                                // Runs on confirm. The result callback sets folderDeleted before
                                // calling refresh, so refresh removes the folders from the list
                                // and leaves selection mode. Both callbacks stamp lastUpdateTime.
                                AlbumManager.getInstance().deleteFolders(activity, selectedFolders, new ScanCallback() {
                                    @Override
                                    public void onStart() {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                AppConfig.lastUpdateTime = System.currentTimeMillis();
                                                activity.dismissLoading();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onResult(Object param, Object param1) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                folderDeleted = true;
                                                refresh();
                                                AppConfig.lastUpdateTime = System.currentTimeMillis();
                                                activity.dismissLoading();
                                            }
                                        });
                                    }
                                });
                            }
                        }, null, null, false);
            }
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void refresh() {
        if (isInitialized) {
            if (folderDeleted) {
                folderDeleted = false;
                for (ImageInfo folder : selectedFolders) {
                    folder.hidden = 0;
                    folders.remove(folder);
                }
                if (!VideoEditorApplication.adsDisabled && adLoaded) {
                    if (folders == null)
                        return;
                    ImageInfo info = null;
                    // Only the first entry with a non-zero sortOrder is taken as the placeholder,
                    // and the loop breaks right after removing it.
                    for (ImageInfo folderInfo : folders) {
                        if (folderInfo.sortOrder != 0) {
                            folders.remove(folderInfo);
                            info = folderInfo;
                            break;
                        }
                    }
                    if (info != null) {
                        if (folders.size() < 6) {
                            folders.add(info);
                        } else {
                            folders.add(5, info);
                        }
                    }
                }
                folderMap = new LinkedHashMap();
                for (final ImageInfo info : folders) {
                    folderMap.put(info.absPath, info);
                }
            } else {
                for (ImageInfo folder : selectedFolders) {
                    folder.hidden = 0;
                }
            }
            selectedFolders.clear();
            isInitialized = false;
            folderAdapter.notifyDataSetChanged();
            activity.setNavIcon(R.drawable.ic_menu);
            activity.invalidateOptionsMenu();
            activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_focus));
            activity.getSupportActionBar().setTitle(com.mobi.sdk.R.string.app_name);
        }
    }

    public void showSortMenu(View view) {
        PopupMenu popup = new PopupMenu(activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.album_menu_folder_sort, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any item other than by-name sorts by date.
                sortFolders(item.getItemId() == R.id.action_by_name ? "name" : "date");
                return false;
            }
        });

        popup.show();
    }

    /**
     * Hold the last sort key and the direction the next sort will use; choosing a different key
     * restarts at ascending.
     */
    private String lastSortKey = "";
    private boolean sortAscending = true;

    /**
     * Sorts the adapter's list in place, alternating direction on repeated choices of the same
     * key. Name goes A-Z, then Z-A; date goes newest first, then oldest first. The placeholder is
     * taken out while sorting, the camera and 1Gallery folders are pinned again, and the
     * placeholder returns at index 5 or the end.
     */
    public void sortFolders(final String sortKey) {
        // This local list shadows the static folders field.
        List<ImageInfo> folders = folderAdapter.folders;
        if (folders == null)
            return;
        // take the ad placeholder out while sorting
        ImageInfo info = null;
        for (ImageInfo imageInfo : folders) {
            if (imageInfo.sortOrder != 0) {
                folders.remove(imageInfo);
                info = imageInfo;
                break;
            }
        }
        if (!lastSortKey.equals(sortKey))
            sortAscending = true;

        Collections.sort(folders, new Comparator<ImageInfo>() {
            @Override
            public int compare(ImageInfo o1, ImageInfo o2) {
                if ("name".equals(sortKey) && sortAscending) {
                    return o1.displayName.compareTo(o2.displayName);
                } else if ("name".equals(sortKey) && !sortAscending) {
                    return o2.displayName.compareTo(o1.displayName);
                } else if ("date".equals(sortKey) && !sortAscending) {
                    return Long.compare(o1.modifyTime, o2.modifyTime);
                }

                return Long.compare(o2.modifyTime, o1.modifyTime);
            }
        });

        // Flipping after the sort means the stored flag always describes the next call, not the
        // current order.
        lastSortKey = sortKey;
        sortAscending = !sortAscending;

        ImageInfo cameraFolder = null, topFolder = null;
        // move up camera folder.
        for (ImageInfo folder : folders) {
            if (folder.absPath != null && folder.absPath.toUpperCase()
                    .endsWith(cameraDir.toUpperCase())) {
                cameraFolder = folder;
                break;
            }
        }

        if (cameraFolder != null) {
            folders.remove(cameraFolder);
            folders.add(0, cameraFolder);
        }

        // move up 1Gallery folder.
        for (ImageInfo folder : folders) {
            if (folder.absPath != null && folder.absPath
                    .endsWith("DCIM/1Gallery")) {
                topFolder = folder;
                break;
            }
        }

        if (topFolder != null) {
            folders.remove(topFolder);
            folders.add(1, topFolder);
        }

        if (info != null) {
            if (folders.size() < 6) {
                folders.add(info);
            } else {
                folders.add(5, info);
            }
        }

        folderAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the new-media banner for a folder: its cover thumbnail, its name on the button, and
     * one listener for all three views. The thumbnail opens ImageDetailActivity with the manager's
     * current item as the single pending image. The button opens the folder fragment like a grid
     * click. isReady stays false until the banner is hidden.
     */
    public void bindFolder(final ImageInfo folder) {
        x.image().bind(newMediaIcon, folder.path, imageOptions);
        fromFolderButton.setText(folder.displayName);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle;
                switch (v.getId()) {
                    case R.id.new_media_icon:
                        bundle = new Bundle();
                        bundle.putString("type", "folder");
                        bundle.putParcelable("folder", folder);
                        bundle.putInt("position", 0);
                        // A fresh list is made on each tap and assigned to the activity's static
                        // field before the intent is started.
                        pendingMedia = new ArrayList<ImageDetail>();
                        pendingMedia.add(folderManager.getCurrentItem());
                        ImageDetailActivity.pendingImageList = pendingMedia;
                        Intent intent = new Intent(activity, ImageDetailActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case R.id.img_close_dialog:
                        hideNewMediaLayout();
                        break;
                    case R.id.btn_from_folder:
                        bundle = new Bundle();
                        bundle.putParcelable("folder", folder);
                        activity.switchFragment(7, bundle, true, 2);
                        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        hideNewMediaLayout();
                        break;
                }
            }
        };
        closeDialogView.setOnClickListener(listener);
        newMediaIcon.setOnClickListener(listener);
        fromFolderButton.setOnClickListener(listener);

        newMediaLayout.setVisibility(View.VISIBLE);
        isReady = false;
    }

    @Override
    public void onShow() {
        hideNewMediaLayout();
    }

    /**
     * Pairs with bindFolder: hides the banner and sets isReady back to true.
     */
    private void hideNewMediaLayout() {
        isReady = true;
        newMediaLayout.setVisibility(View.GONE);
    }

    /**
     * Handles every message the same way, ignoring its contents. A current folder with a non-empty
     * cover path is saved as the last folder. If this fragment is on screen, the banner is shown
     * and the list is reloaded from the database; otherwise event 14 is published.
     */
    private Handler mediaHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
                ImageInfo info = folderManager.getCurrentFolder();
                if (info == null || info.path == null || info.path.equals(""))
                    return;
                if(activity == null)
                    return;
                AppPrefs.saveLastFolder(activity, info.path);
                if (activity.currentFragment instanceof FolderFragment) {
                    bindFolder(info);
                    AppConfig.isCached = false;
                    AlbumDbManager.getInstance().loadVideos(new ScanCallback() {
                        @Override
                        public void onStart() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.getLoadingView().setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onResult(Object obj, Object obj1) {
                            if (obj == null)
                                return;
                            setFolderList(obj);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.getLoadingView().setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    EventBus.getInstance().publish(14, null);
                }
        }
    };

    /**
     * Subscribes the single receiver to events 13 and 19; onPause removes both.
     */
    private void registerEventListeners() {
        EventBus.getInstance().subscribe(Integer.valueOf(13), eventReceiver);
        EventBus.getInstance().subscribe(Integer.valueOf(19), eventReceiver);
    }

    private void unregisterEventListeners() {
        EventBus.getInstance().unsubscribe(13, eventReceiver);
        EventBus.getInstance().unsubscribe(19, eventReceiver);
    }

    /**
     * Event 13 hides the banner. Event 19 removes the first entry with a non-zero sortOrder from
     * the adapter's list and redraws. Other types are ignored.
     */
    private class EventReceiver implements MessageListener {

        @Override
        public void onMessage(BusEvent busEvent) {
            switch (busEvent.getType()) {
                case 13: {
                    hideNewMediaLayout();
                    break;
                }
                case 19: {
                    // drop the ad placeholder from the list
                    List<ImageInfo> list = folderAdapter.folders;
                    if (list == null)
                        return;
                    for (ImageInfo imageInfo : list) {
                        if (imageInfo.sortOrder != 0) {
                            list.remove(imageInfo);
                            break;
                        }
                    }
                    folderAdapter.notifyDataSetChanged();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
