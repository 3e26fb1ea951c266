/*
 * Shows the media items of one folder in a zoomable grid, where a tap opens the detail view and a
 * long press or the menu enters a selection mode for share, delete, copy, move or playing the
 * chosen items as a slideshow. onResume scans the folder through AlbumManager when the folder
 * changed or the list is empty, posts the items to the adapter on the main thread and calls
 * loadClipMap, which creates a fresh MediaDatabase and fills clipMap from the folder's draft on a
 * background thread. Selection lives in selectedList, in each ImageDetail's rank field and in the
 * mode flags, and refresh resets all of them. When playSelect is on, each selected item is also
 * added as a clip to mediaDatabase, and clips for recent items are queued in newClips so
 * startSlideshow can write them back into the draft. A bus listener, active between onResume and
 * onPause, rescans the folder on event type 14.
 */
package com.obsavel.album.folder;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsavel.album.adapter.MediaGridAdapter;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.common.FileDateUtils;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.media.AlbumManager;
import com.obsavel.album.media.ScanCallback;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.album.widget.CustomRecycleView.ZoomRecyclerView;
import com.obsavel.album.widget.CustomRecycleView.ZoomStatus;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.event.BusEvent;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.event.MessageListener;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.PictureZoomPopup;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.AnalyticsHelper;
import com.obsavel.videoeditor.util.DialogUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.dradelor.videoeditor.draft.DraftBean;
import org.dradelor.videoeditor.draft.DraftListManager;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 文件夹列表详情
 */
public class FolderListFragment extends AlbumBaseFragment implements ZoomRecyclerView.ScaleChangeListener {
    /**
     * Filled by the xUtils injection in createView; its zoom status drives the column count in
     * updateLayoutForStatus.
     */
    @ViewInject(R.id.recycler)
    private ZoomRecyclerView recyclerView;

    /**
     * Items currently selected, kept in step with each item's rank (1 selected, 0 not) and, while
     * playSelect is on, with the clip array of mediaDatabase.
     */
    private List<ImageDetail> selectedList;
    /**
     * Folder items from the last scan; null before the first result arrives and after onResume
     * resets for a new folder.
     */
    private ArrayList<ImageDetail> imageInfos;
    /**
     * Folder being shown; onResume compares its absPath with the argument to decide whether to
     * rescan.
     */
    private ImageInfo folder;
    private MediaGridAdapter adapter;

    /**
     * Set by select_all and cleared by deselect_all or refresh; it picks the menu variants ending
     * in 1 and makes select_play build clips through playSelected instead of startSlideshow.
     */
    private boolean selectAll;
    /**
     * Set by action_edit; selects the edit menu family while selection is active.
     */
    private boolean editMode;
    /**
     * Set by action_share; selects the share menu family while selection is active.
     */
    private boolean shareMode;
    /**
     * True only when selection began with a long press; together with playSelect it decides
     * between the ordinary and the play menu family and the empty-selection title.
     */
    private boolean longPressSelect;
    /**
     * While true, selecting or deselecting an item also adds or removes its clip in mediaDatabase.
     */
    private boolean playSelect;
    /**
     * Position of the long-pressed item; the next click on that same position is swallowed and
     * resets this to -1.
     */
    private int pressedPosition = -1;
    /**
     * Created on the thread running createView and used to post scan and delete results back onto
     * it for adapter and toolbar updates.
     */
    private Handler handler;

    /**
     * Subscribed in onResume and unsubscribed in onPause, so folder reloads only happen while the
     * fragment is resumed.
     */
    private ReloadListener reloadListener = new ReloadListener();
    /**
     * Current zoom level of the grid; STATUS_DAY matches the three columns set up in createView.
     */
    private ZoomStatus displayStatus = ZoomStatus.STATUS_DAY;
    private boolean hasPendingRefresh = false;

    /**
     * Builds the grid but does not attach the adapter; the adapter is attached only when scan data
     * arrives or the zoom level changes.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.album_fragment_folders_list, container, false);
        // Must run before any use of recyclerView, which is null until this injection fills it.
        x.view().inject(this, rootView);

        // The handler survives view recreation, so runnables already posted to it stay valid.
        if (handler == null) {
            handler = new Handler();
        }

        selectedList = new ArrayList<>();
        recyclerView.setCurrentStatus(displayStatus);
        recyclerView.setCustomScrollViewScaleChangeListener(this);
        // Three columns matches the default case of updateLayoutForStatus, so the first zoom
        // change starts from a consistent layout.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setImageLoader(ImageLoader.getInstance(), false, true);
        adapter = new MediaGridAdapter(this);
        recyclerView.setHasFixedSize(true);
        // A tap either toggles selection or opens the detail view, and a long press starts
        // selection; the boolean from startSelection is not used here.
        adapter.setItemListener(new MediaGridAdapter.ItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                FolderListFragment.this.onItemClick(view, position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                FolderListFragment.this.startSelection(view, position);
            }
        });

        // Shows the popup centred over the whole window whenever the prefs check returns true.
        if (VideoEditorPrefs.checkZoomPictureNewFunction(getActivity())) {
            PictureZoomPopup pictureZoomPopup = new PictureZoomPopup(getActivity());
            pictureZoomPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
        return rootView;
    }

    /**
     * Enters selection mode with the long-pressed item as the first pick, in play mode, so picks
     * also become clips. It does nothing and returns true when mediaDatabase is still null, that
     * is before loadClipMap ran for this folder; otherwise it returns false.
     */
    private boolean startSelection(View view, int position) {
        if (!isInitialized) {
            if (mediaDatabase == null) {
                return true;
            }

            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            //震动50毫秒
            vibrator.vibrate(50);
            // Both flags are set, so picks are added as clips while the menu still shows the
            // ordinary selection family because longPressSelect is true.
            isInitialized = true;
            longPressSelect = true;
            playSelect = true;

            // Remembered so the click reported for the same cell does not undo the selection just
            // made.
            pressedPosition = position;
            // The ImageDetail for a cell is read from the tag on its timeView rather than from the
            // list by position.
            ImageDetail imageInfo = (ImageDetail) view.findViewById(R.id.timeView).getTag();
            // The item counts as selected only if its clip was accepted; a rejected item, such as
            // a too-short video, still enters selection mode with the title showing 0.
            if (addClipToDatabase(imageInfo)) {
                imageInfo.rank = 1;
                selectedList.add(imageInfo);
            }
            adapter.notifyDataSetChanged();

            activity.invalidateOptionsMenu();
            activity.setNavIcon(R.drawable.ic_cancel);
            activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.select_back));
            activity.getSupportActionBar().setTitle("" + selectedList.size());
        }
        return false;
    }

    /**
     * In selection mode it toggles the tapped item; otherwise it opens the folder's detail view at
     * that position, but only for items that addClipToDatabase accepts.
     */
    private void onItemClick(View view, int position) {
        if (isInitialized) {
            // The first click at the long-pressed position is ignored once, so the long press does
            // not immediately deselect its item.
            if (pressedPosition != position) {
                ImageDetail imageInfo = (ImageDetail) view.findViewById(R.id.timeView).getTag();
                // Deselecting updates the cell's views directly instead of rebinding the whole
                // adapter.
                if (imageInfo.rank == 1) {
                    ((ImageView) view.findViewById(R.id.selectedView)).setImageResource(R.drawable.ic_unselected);
                    view.findViewById(R.id.selectBackView).setVisibility(View.GONE);

                    imageInfo.rank = 0;
                    selectedList.remove(imageInfo);
                    // In play mode every clip with this path is removed, keeping the clip array in
                    // step with selectedList.
                    if (playSelect)
                        mediaDatabase.deleteClipEqu(imageInfo.path);
                } else {
                    // Outside play mode the flag stays true, so edit and share selection accept
                    // any item.
                    boolean flag = true;
                    if (playSelect)
                        flag = addClipToDatabase(imageInfo);

                    if (flag) {
                        ((ImageView) view.findViewById(R.id.selectedView)).setImageResource(R.drawable.ic_check);
                        view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);

                        imageInfo.rank = 1;
                        selectedList.add(imageInfo);
                    }
                }
                // The title shows the count while anything is selected, otherwise a prompt chosen
                // by how selection started.
                if (selectedList.size() > 0)
                    activity.getSupportActionBar().setTitle("" + selectedList.size());
                else {
                    if (longPressSelect || !playSelect)
                        activity.getSupportActionBar().setTitle(R.string.info_select_files);
                    else
                        activity.getSupportActionBar().setTitle(R.string.info_select_play);
                }
                activity.invalidateOptionsMenu();
            } else {
                pressedPosition = -1;
            }
            return;
        }

        // No scan result yet or an empty folder, so there is nothing to open.
        if (imageInfos == null || imageInfos.size() <= 0) {
            return;
        }

        // Adding the clip and removing it again tests whether the item is playable; a rejected
        // item stops the tap without opening the detail view.
        ImageDetail tapped = imageInfos.get(position);
        // Recorded before the trial add so that a clipMap entry created only by the trial can be
        // undone.
        boolean mapped = clipMap != null && clipMap.containsKey(tapped.md5Path);
        // Size of newClips before the trial; the loop below trims anything the trial appended.
        int queued = newClips.size();
        if (!addClipToDatabase(tapped)) return;
        // Removes the trial clip from the working clip array again.
        mediaDatabase.deleteClipEqu(tapped.path);
        // If the trial was the only reason the md5Path is in clipMap, the entry goes; if the item
        // was not newer than timeThreshold, remove finds nothing.
        if (!mapped && clipMap != null) {
            clipMap.remove(tapped.md5Path);
        }
        // Example: newClips held 2 clips, the trial appended one making 3, so one removal brings
        // it back to 2.
        while (newClips.size() > queued) {
            newClips.remove(newClips.size() - 1);
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", "folder");
        bundle.putParcelable("folder", folder);
        bundle.putInt("position", position);

        JSONObject jsonObject = new JSONObject();
        // mediaType 0 is treated as a video here, as in the share action.
        if (imageInfos.get(position).mediaType == 0) {
            AnalyticsHelper.logEventData("点击查看视频详情", jsonObject);
        } else {
            AnalyticsHelper.logEventData("点击查看图片详情", jsonObject);
        }

        // The detail fragment receives a new list holding the same items, so later reassignment of
        // imageInfos does not change what it shows.
        ImageDetailFragment.sPendingMedia = new ArrayList<>();
        ImageDetailFragment.sPendingMedia.addAll(imageInfos);
        // The tapped thumbnail view is stored in the inherited imageView field before the fragment
        // switch.
        imageView = (ImageView) view.findViewById(R.id.picView);
        activity.switchFragment(9, bundle, true, 2);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.getToolbar().setVisibility(View.VISIBLE);
        registerListener();
        // Requires a non-null folder argument; its absPath and displayName are read below.
        ImageInfo image = (ImageInfo) getArguments().getParcelable("folder");

        // Rescans when no folder was shown yet, the folder changed, or the last scan produced
        // nothing.
        boolean needLoad = false;
        if (folder == null || (folder != null && !folder.absPath.equals(image.absPath))) {
            needLoad = true;
        } else if (imageInfos == null || (imageInfos != null && imageInfos.size() == 0)) {
            needLoad = true;
        }

        if (needLoad) {
            // Resets all per-folder state so clips and thresholds from the previous folder cannot
            // leak in; with mediaDatabase null, selection and play are refused until loadClipMap
            // runs.
            clipMap = null;
            mediaDatabase = null;
            imageInfos = null;
            newClips.clear();
            timeThreshold = 0;
            adapter.setData((ArrayList) null);
            folder = image;
            // While the activity's loading view is visible, fills the adapter with pictureCount
            // empty placeholders.
            if (activity.getLoadingView().getVisibility() == View.VISIBLE) {
                ArrayList<ImageDetail> loadingModels = new ArrayList<>();
                for (int i = 0; i < folder.pictureCount; i++) {
                    loadingModels.add(new ImageDetail());
                }
                adapter.setData(loadingModels);
            }

            // The scan reports through ScanCallback; only onResult touches fragment state.
            AlbumManager.getInstance().loadFolderItems(folder.absPath, new ScanCallback() {
                @Override
                public void onStart() {
                    Logger.logError("test", "==========onFailed==");
                }

                @Override
                public void onResult(Object o1, Object o2) {
                    // The list is stored from the callback's thread while the adapter update below
                    // is posted to the handler's thread.
                    imageInfos = (ArrayList<ImageDetail>) o1;
                    // An empty or null result posts nothing and skips loadClipMap, so
                    // mediaDatabase stays null and selection stays unavailable.
                    if (imageInfos != null && imageInfos.size() > 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setData(imageInfos);
                                recyclerView.setAdapter(adapter);

                                // Items whose timeModified exceeds this threshold count as new in
                                // addClipToDatabase. Example: 200 items take the value of index
                                // 119; 50 items take index 49, the last one.
                                if (imageInfos.size() >= 120) {
                                    //记录第120个图片的时间
                                    timeThreshold = imageInfos.get(119).timeModified;
                                } else {
                                    //记录最后的图片的时间
                                    timeThreshold = imageInfos.get(imageInfos.size() - 1).timeModified;
                                }
                            }
                        });
                        loadClipMap();
                    }
                }
            });

        }
        // The title is set from the argument on every resume, whether or not a rescan happened.
        activity.getSupportActionBar().setTitle(image.displayName);

        // AppConfig.videoCount is a one-shot signal that is reset to 0 here whichever of the
        // values 1, 2 or 3 it holds.
        if (AppConfig.videoCount == 1) {
            AppConfig.videoCount = 0;
        } else if (AppConfig.videoCount == 2) {
            // Removes the selected items from the adapter list by equality; the refresh call below
            // then clears the selection itself.
            if (adapter.dataList != null) {
                adapter.dataList.removeAll(selectedList);
            }
            AppConfig.videoCount = 0;
        } else if (AppConfig.videoCount == 3) {
            // A local handler schedules a rebind of all cells 500 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 500);
            AppConfig.videoCount = 0;
        }
        // Leaves any selection mode still active, clearing ranks, flags and play clips.
        refresh();
        // The save flag is consumed once; the cells are rebound after 1.5 s only when the shown
        // folder is the camera folder.
        if (activity.imageSaved) {
            activity.imageSaved = false;
            ToastUtil.showToastGravityDuration(getResources().getString(R.string.image_save_camera_folder), -1, 1);
            if (folder != null && folder.absPath.equals(GalleryPaths.getCameraDir())) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 1500);
            }
        }
        // The same one-shot pattern for a saved video, rebinding after 500 ms only for the gallery
        // folder.
        if (activity.videoSaved) {
            activity.videoSaved = false;
            ToastUtil.showToastGravityDuration(getResources().getString(R.string.video_save_1gallery_folder), -1, 1);
            if (folder != null && folder.absPath.equals(GalleryPaths.getDcimGalleryDir())) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterListener();
    }

    /**
     * Maps md5Path to the draft's MediaClip for this folder so existing clip data can be reused;
     * stays null when no draft exists, and addClipToDatabase and startSlideshow add entries to it.
     */
    private Map<String, MediaClip> clipMap = null;
    /**
     * Working clip list for play selection; null means not ready, and startSelection, play and
     * addClipToDatabase then refuse.
     */
    private MediaDatabase mediaDatabase = null;
    /**
     * Clips for items newer than timeThreshold picked during this visit; startSlideshow merges
     * them into the draft and clears the list.
     */
    private List<MediaClip> newClips = new ArrayList<>();


    /**
     * timeModified of the 120th scanned item, or of the last when there are fewer; 0 until a scan
     * result is posted.
     */
    private long timeThreshold = 0;

    /**
     * Replaces mediaDatabase with a new, empty instance on every call and starts the draft load
     * only while clipMap is still null, so the map is built at most once per folder.
     */
    private void loadClipMap() {
        // Serialises calls on the fragment, as this runs on scan-callback threads from both
        // onResume and reloadFolder.
        synchronized (this) {
            String path = GalleryPaths.getGalleryDirForMode(3);
            String projectID = VideoEditorApplication.getTempDirPath();
            mediaDatabase = new MediaDatabase(path, projectID);

            // The map is assigned only after the whole draft has been read, so readers see either
            // null or a complete map.
            if (clipMap == null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DraftListManager draftListManager = VideoEditorApplication.getInstance().getDraftListManager();
                        // The draft is looked up by the folder's absolute path.
                        DraftBean draftBean = draftListManager.getDraft(draftListManager.getDraftId(folder.absPath));
                        if (draftBean != null && draftBean.getMediaDatabase() != null) {
                            MediaDatabase mediaDatabase = draftBean.getMediaDatabase();
                            Map<String, MediaClip> mMap = new HashMap<>();
                            // Keyed by md5Path; if two clips share one, the later clip wins.
                            for (MediaClip clip : mediaDatabase.getClipArray()) {
                                mMap.put(clip.md5Path, clip);
                            }
                            clipMap = mMap;
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While selecting with nothing picked no menu is inflated; otherwise the family is chosen
        // by mode and the variant by selectAll.
        if (isInitialized && selectedList.size() > 0) {
            //选择播放功能
            if (longPressSelect || !playSelect) {
                //编辑功能
                if (editMode) {
                    if (selectAll) {
                        inflater.inflate(R.menu.album_menu_folder_list_select_edit1, menu);
                    } else {
                        inflater.inflate(R.menu.album_menu_folder_list_select_edit, menu);
                    }
                } else if (shareMode) {
                    //分享功能
                    if (selectAll) {
                        inflater.inflate(R.menu.album_menu_folder_list_select_share1, menu);
                    } else {
                        inflater.inflate(R.menu.album_menu_folder_list_select_share, menu);
                    }
                } else {
                    if (selectAll) {
                        inflater.inflate(R.menu.album_menu_folder_list_select1, menu);
                    } else {
                        inflater.inflate(R.menu.album_menu_folder_list_select, menu);
                    }
                }
            } else {
                if (selectAll) {
                    inflater.inflate(R.menu.album_menu_folder_list_select_play1, menu);
                } else {
                    inflater.inflate(R.menu.album_menu_folder_list_select_play, menu);
                }
            }

        } else if (!isInitialized) {
            // The plain folder menu appears only outside selection mode.
            inflater.inflate(R.menu.album_menu_folder_list, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Marks every adapter item without creating clips; in play mode the clip array is
            // emptied and select_play later rebuilds it through playSelected because selectAll is
            // set. Requires adapter.dataList to be non-null.
            case R.id.select_all:
                selectedList.clear();
                if (playSelect && mediaDatabase != null && mediaDatabase.getClipArray() != null) {
                    mediaDatabase.getClipArray().clear();
                }
                for (ImageDetail a : adapter.dataList) {
                    a.rank = 1;
                    selectedList.add(a);
                    if (editMode) {
                        mediaDatabase.getClipArray().clear();
                    }
                }
                adapter.notifyDataSetChanged();
                selectAll = true;
                activity.invalidateOptionsMenu();
                activity.getSupportActionBar().setTitle("" + selectedList.size());
                return true;
            // Clears ranks, selection and, in edit or play mode, the clip array, leaving selection
            // mode itself active.
            case R.id.deselect_all:
                selectedList.clear();
                if (editMode && mediaDatabase != null && mediaDatabase.getClipArray() != null) {
                    mediaDatabase.getClipArray().clear();
                }
                for (ImageDetail a : adapter.dataList) {
                    a.rank = 0;
                }
                adapter.notifyDataSetChanged();
                selectAll = false;
                activity.invalidateOptionsMenu();
                activity.getSupportActionBar().setTitle(R.string.info_select_files);
                if (playSelect && mediaDatabase != null && mediaDatabase.getClipArray() != null) {
                    mediaDatabase.getClipArray().clear();
                }
                return true;
            // Shares all selected files as file URIs with SEND_MULTIPLE and image type; for
            // example three items stay a multiple share.
            case R.id.share:
                if (selectedList.size() == 0) {
                    Toast.makeText(AppConfig.application, R.string.info_select2, Toast.LENGTH_SHORT).show();
                    return true;
                }
                ArrayList<Uri> uris = new ArrayList<>();
                for (ImageDetail imageInfo : selectedList) {
                    uris.add(Uri.fromFile(new File(imageInfo.path)));
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                shareIntent.setType("image/*");

                //分享选择后的视频或者图片
                ImageDetail imageDetail = selectedList.get(0);
                //是否只选择了一个视频；是视频分享
                if (selectedList.size() == 1 && imageDetail.mediaType == 0) {
                    // Exactly one selected video switches to a single SEND with video type.
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageDetail.path)));
                    shareIntent.setType("video/*");
                }
                startActivity(Intent.createChooser(shareIntent, activity.getText(R.string.share_to)));
                return true;
            case R.id.delete:
                if (selectedList.size() == 0) {
                    Toast.makeText(AppConfig.application, R.string.info_select2, Toast.LENGTH_SHORT).show();
                    return true;
                }

                // From KitKat on, deleting is refused for folders outside the primary external
                // storage path, judged by a path prefix check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    if (!folder.absPath.startsWith(storagePath)) {
                        Toast.makeText(AppConfig.application, R.string.info_alert1, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }

                // Sums sizes in megabytes: three files of 1572864 bytes give 1.5 each, 4.5 in
                // total, shown as 4.5 with the one-decimal pattern below.
                float size = 0;
                for (ImageDetail imageInfo : selectedList) {
                    size += ((float) imageInfo.size / 1024) / 1024;
                }
                DecimalFormat df = new DecimalFormat("##0.0");
                String str = df.format(size);
                // Picks the plural or singular message and fills in the count and the size string.
                String text = String.format(getResources().getString(selectedList.size() > 1 ? R.string.info_delete3 : R.string.info_delete4), selectedList.size(), str);
                // The delete runs only from the confirm button's click listener.
                DialogUtils.showTipsDialogWithButtonTexts(activity, "", text,
                        getString(R.string.btn_delete),
                        null, false, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.showLoading();
                                // onStart only stamps lastUpdateTime and hides the loading view;
                                // removal from the album database and the UI reset happen in
                                // onResult.
                                AlbumManager.getInstance().deleteItems(activity, selectedList, new ScanCallback() {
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
                                    public void onResult(Object o1, Object o2) {
                                        // Updates the album database first, then posts refresh so
                                        // the selection is cleared on the handler's thread.
                                        AlbumDbManager.getInstance().deleteImagesByPath(selectedList);
                                        AlbumDbManager.getInstance().removeImages(selectedList, true, activity);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                refresh();
                                                AppConfig.imageCount = 1;

                                                AppConfig.lastUpdateTime = System.currentTimeMillis();
                                                activity.dismissLoading();
                                            }
                                        });

                                    }
                                });
                            }
                        }, null, null, false
                );
                return true;
            // Hands the selection over as a parcelable list; the cast holds because selectedList
            // is created as an ArrayList in createView.
            case R.id.action_copy:
                if (selectedList.size() == 0) {
                    Toast.makeText(AppConfig.application, R.string.info_select2, Toast.LENGTH_SHORT).show();
                    return true;
                }

                Bundle bundle = new Bundle();
                bundle.putString("type", "copy");
                bundle.putParcelableArrayList("images", (ArrayList<? extends Parcelable>) selectedList);
                activity.switchFragment(8, bundle, true, 2);
                return true;
            // Same storage check as delete, then the same target fragment with type move.
            case R.id.action_move:
                if (selectedList.size() == 0) {
                    Toast.makeText(AppConfig.application, R.string.info_select2, Toast.LENGTH_SHORT).show();
                    return true;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    if (!folder.absPath.startsWith(storagePath)) {
                        Toast.makeText(AppConfig.application, R.string.info_alert2, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }

                bundle = new Bundle();
                bundle.putString("type", "move");
                bundle.putParcelableArrayList("images", (ArrayList<? extends Parcelable>) selectedList);
                activity.switchFragment(8, bundle, true, 2);
                return true;
            // Enters selection without a long press and without play mode, so picks create no
            // clips and the edit menus appear once something is selected.
            case R.id.action_edit:
                isInitialized = true;
                editMode = true;
                adapter.notifyDataSetChanged();

                activity.invalidateOptionsMenu();
                activity.setNavIcon(R.drawable.ic_cancel);
                activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.select_back));
                activity.getSupportActionBar().setTitle(R.string.info_select_files);
                return true;
            // Like edit, but sets shareMode so the share menus appear once something is selected.
            case R.id.action_share:
                isInitialized = true;
                shareMode = true;
                adapter.notifyDataSetChanged();

                activity.invalidateOptionsMenu();
                activity.setNavIcon(R.drawable.ic_cancel);
                activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.select_back));
                activity.getSupportActionBar().setTitle(R.string.info_select_files);
                return true;
            // Enters play selection with longPressSelect off, so the play menus and play title are
            // used.
            case R.id.play:
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Folders_click_play");
                if (imageInfos != null && imageInfos.size() > 0 && !isInitialized) {
                    //初始化失败
                    if (mediaDatabase == null) {
                        // Selection is refused until loadClipMap has created mediaDatabase.
                        return false;
                    }
                    isInitialized = true;
                    playSelect = true;
                    longPressSelect = false;
                    adapter.notifyDataSetChanged();

                    activity.invalidateOptionsMenu();
                    activity.setNavIcon(R.drawable.ic_cancel);
                    activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.select_back));
                    activity.getSupportActionBar().setTitle(R.string.info_select_play);
                }
                return true;
            // Needs a scan result, a ready database and at least one pick; more than 120 picks
            // first shows a warning dialog whose OK runs the same play branch.
            case R.id.select_play:
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Folders_play");
                if (imageInfos == null || mediaDatabase == null || (selectedList == null || selectedList.size() <= 0)) {
                    ToastUtil.showToast(getString(R.string.info_select_play_uncheck));
                } else if (selectedList.size() > 120) {
                    com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Flolders_tips_120");
                    showOver120Warning();
                } else {
                    // Select-all rebuilds the clip list from every selected item; otherwise the
                    // clips already added tap by tap are played.
                    if (selectAll) {
                        playSelected(selectedList, false);
                    } else {
                        //打开slideshow activity
                        startSlideshow();
                    }
                }
                return true;
            // The sort popup is anchored to the activity's menuView.
            case R.id.action_sort:
                showSortMenu(activity.findViewById(R.id.menuView));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Its OK button continues into the same play branch as select_play; the button's text is set
     * to the plain OK string after the dialog is built.
     */
    private void showOver120Warning() {
        String buttonText = getString(R.string.ok);
        Button button = (Button) DialogUtils.showConfigurableTipsDialog(getActivity(),
                getString(R.string.editor_text_dialog_title), getString(R.string.folder_add_clip_memory_warn_tip),
                true, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectAll) {
                            playSelected(selectedList, false);
                        } else {
                            //打开slideshow activity
                            startSlideshow();
                        }
                    }
                }, null, null, true).findViewById(R.id.bt_dialog_ok);
        button.setText(buttonText);
    }

    /**
     * 将选择的文件，添加到播放中
     *
     * @param imageInfo :ImageInfo
     * @return 添加是否成功
     */
    private boolean addClipToDatabase(ImageDetail imageInfo) {
        // Returns true only when a clip for the item was appended to mediaDatabase's clip array; a
        // null database refuses all items.
        if (mediaDatabase == null) {
            return false;
        }
        // The current array size becomes the new clip's index; past 120 clips a warning is shown
        // but the add still goes on.
        int index = mediaDatabase.getClipArray().size();
        if (index > 120) {
            ToastUtil.showToastResGravityDuration(R.string.add_clip_memory_warn_tip, -1, 1);
        }

        // A clip already in the draft is reused instead of probing the file again.
        MediaClip clip = clipMap == null ? null : clipMap.get(imageInfo.md5Path);
        if (clip != null) {
            // A video flagged isNotSoWh gets its size, rotation and duration re-read from the file
            // before use.
            if (clip.isNotSoWh && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                // Example: a 1920x1080 video rotated 90 gives 90 % 180 != 0, so video_w becomes
                // 1080 and video_h 1920, while the real fields keep 1920 and 1080.
                try {
                    //重新读取视频真实的宽高、旋转角度和时长
                    int[] widthHeightDuration = Tools.getVideoRealWidthHeight(clip.path);
                    //不存在旋转角度，按照原来的宽高计算
                    if (widthHeightDuration[2] % 180 == 0) {
                        clip.video_w = widthHeightDuration[0];
                        clip.video_h = widthHeightDuration[1];
                    } else {
                        //存在旋转角度，宽高颠倒
                        clip.video_w = widthHeightDuration[1];
                        clip.video_h = widthHeightDuration[0];
                    }
                    clip.video_w_real = widthHeightDuration[0];
                    clip.video_h_real = widthHeightDuration[1];
                    clip.video_rotate = widthHeightDuration[2];
                    //视频总时间刷新
                    clip.duration = widthHeightDuration[3];
                    // Cleared only on success; if the read throws, the clip keeps its old values
                    // and the flag, and the checks below still apply.
                    clip.isNotSoWh = false;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A reused video needs a duration of at least 200 and a reused image is always
            // accepted; the same clip object is shared with clipMap.
            if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE && clip.duration >= 200) {
                clip.index = index;
                //数据库中有此视频或者添加视频成功
                mediaDatabase.getClipArray().add(clip);
                return true;
            } else if (clip != null && clip.mediaType == VideoEditData.IMAGE_TYPE) {
                clip.index = index;
                //数据库中有此视频或者添加视频成功
                mediaDatabase.getClipArray().add(clip);
                return true;
            } else {
                // Any other reused clip, such as a short video, is rejected without a toast.
                return false;
            }
        }

        // Items without a draft clip are added from their file; result 0 means added, the other
        // codes show a toast and fall through to false.
        try {
            switch (mediaDatabase.addClip(imageInfo.path, "image/video", true, false, false, true)) {
                case 0:
                    // The clip just added is the last element of the array.
                    clip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
                    // Newly added videos shorter than 200 are removed again and reported as
                    // unrecognised.
                    if (clip.mediaType == VideoEditData.VIDEO_TYPE && clip.duration < 200) {
                        mediaDatabase.deleteClip(clip.path);
                        ToastUtil.showToastRes(R.string.unregnizeformat);
                        return false;
                    }
                    // if newly added
                    if (imageInfo.timeModified > timeThreshold) {
                        // Only items newer than timeThreshold are recorded in clipMap and queued
                        // for the draft.
                        if (clipMap != null) {
                            clipMap.put(imageInfo.md5Path, clip);
                        }
                        newClips.add(clip);
                    }
                    return true;
                case 1:
                    ToastUtil.showToastRes(R.string.too_big_video);
                    break;
                case 2:
                    ToastUtil.showToastRes(R.string.unregnizeformat);
                    break;
                case 3:
                    ToastUtil.showToastRes(R.string.unregnizeformat);
                    break;
                case 4:
                    //限制视频个数显示提示
                    ToastUtil.showToastResGravityDuration(R.string.exceed_cliplimit, -1, 1);
                    break;
                case 5:
                    //支持格式选择提示
                    ToastUtil.showToastResGravityDuration(R.string.add_video_format, -1, 1);
                    break;
            }
        } catch (Exception e) {
            // Any exception from adding leaves the item unselected.
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Plays the clips already collected in mediaDatabase, then merges newClips into the folder's
     * draft; all work after showing the loading view runs on a new thread.
     */
    private void startSlideshow() {
        JSONObject jsonObject = new JSONObject();
        AnalyticsHelper.logEventData("使用slideshow功能", jsonObject);

        AlbumDbManager.getInstance().showLoading(getActivity());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no clips nothing is started and newClips is kept.
                if (mediaDatabase != null && mediaDatabase.getClipArray().size() != 0) {
                    // Theme music is applied before the loading view is hidden and the highlight
                    // activity is started.
                    AlbumDbManager.getInstance().applyThemeMusic(getActivity(), mediaDatabase, 60001, false);
                    AlbumDbManager.getInstance().hideLoading(getActivity(), handler);
                    AlbumDbManager.getInstance().startHighlightActivity(getActivity(), mediaDatabase, AppConfig.modeGrid, false);

                    if (newClips.size() > 0) {
                        DraftListManager draftListManager = VideoEditorApplication.getInstance().getDraftListManager();
                        // The draft is reloaded before merging so the saved copy reflects its
                        // stored state.
                        DraftBean draftBean = draftListManager.reloadDraft(
                                draftListManager.getDraft(draftListManager.getDraftId(folder.absPath)));
                        if (draftBean != null && draftBean.getMediaDatabase() != null) {
                            ArrayList<MediaClip> mediaClipArray = draftBean.getMediaDatabase().getClipArray();
                            // Each new clip is inserted at the front, so newClips [a, b] end up as
                            // b, a at the head of the draft.
                            for (MediaClip clip : newClips) {
                                mediaClipArray.add(0, clip);
                                if (clipMap != null) {
                                    clipMap.put(clip.md5Path, clip);
                                }
                            }

                            // Trims the tail back toward 120 with at most one removal per new
                            // clip. Example: 119 clips plus 3 new is 122, two removals leave 120
                            // and the loop stops.
                            for (int i = 0; i < newClips.size() && mediaClipArray.size() > 120; i++) {
                                mediaClipArray.remove(mediaClipArray.size() - 1);
                            }

                            draftListManager.saveDraft(draftBean);
                        }
                        // Cleared after the merge, even when no draft was found to save into.
                        newClips.clear();
                    }
                }
            }
        }).start();
    }

    /**
     * order reverses the list; when clipMap is null it delegates to openMomentImages with the
     * field selectedList, otherwise it rebuilds the clip array from scratch on a new thread.
     */
    private void playSelected(final List<ImageDetail> selectedList, final boolean order) {
        JSONObject jsonObject = new JSONObject();
        AnalyticsHelper.logEventData("使用slideshow功能", jsonObject);

        if (clipMap == null) {
            AlbumDbManager.getInstance().openMomentImages(getActivity(), handler, this.selectedList, order, false);
        } else {
            AlbumDbManager.getInstance().showLoading(getActivity());
            new Thread(new Runnable() {

                @Override
                public void run() {

                    // Starts from an empty array so the playback follows the selection order
                    // exactly.
                    mediaDatabase.getClipArray().clear();
                    int index = 0;
                    int size = selectedList.size();
                    MediaClip clip;
                    for (int i = 0; i < size; i++) {
                        // Example: with 3 items and order true, i = 0 reads index 2 and i = 2
                        // reads index 0.
                        ImageDetail imageInfo = order ? selectedList.get(size - 1 - i) : selectedList.get(i);
                        // Draft clips are reused with a running index; other items are added from
                        // file without the duration check of addClipToDatabase.
                        clip = clipMap.get(imageInfo.md5Path);
                        if (clip != null) {
                            clip.index = index;
                            mediaDatabase.getClipArray().add(clip);
                            index++;
                            continue;
                        }
                        try {
                            int result = mediaDatabase.addClip(imageInfo.path, "image/video", true, false);
                            // index counts only successful adds so reused clips get consecutive
                            // numbers.
                            if (result == 0) {
                                index++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    AlbumDbManager.getInstance().applyThemeMusic(getActivity(), mediaDatabase, 60001, false);
                    AlbumDbManager.getInstance().hideLoading(getActivity(), handler);
                    AlbumDbManager.getInstance().startHighlightActivity(getActivity(), mediaDatabase, AppConfig.modeGrid, false);
                }
            }).start();
        }
    }

    /**
     * Leaves selection mode only when it is active; called from onResume and after a delete.
     */
    @Override
    public void refresh() {
        if (isInitialized) {
            for (int i = 0; i < selectedList.size(); i++) {
                selectedList.get(i).rank = 0;
            }

            selectedList.clear();
            if (playSelect && mediaDatabase != null && mediaDatabase.getClipArray() != null) {
                mediaDatabase.getClipArray().clear();
            }
            isInitialized = false;
            selectAll = false;
            editMode = false;
            shareMode = false;
            longPressSelect = false;
            playSelect = false;
            adapter.notifyDataSetChanged();

            // When the adapter list has become empty, the folder is passed to
            // AlbumDbManager.deleteVideo.
            if (adapter.dataList != null && adapter.dataList.size() == 0) {
                if (folder != null) {
                    AlbumDbManager.getInstance().deleteVideo(folder);
                }
            }
            activity.setNavIcon(R.drawable.ic_back);
            activity.invalidateOptionsMenu();
            activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_focus));
            // Restores the toolbar to the normal folder look; requires folder to be set.
            activity.getSupportActionBar().setTitle(folder.displayName);
        }
    }

    /**
     * Maps the chosen entry to a key, defaulting to name, and sorts through sortBy.
     */
    public void showSortMenu(View anchor) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.album_menu_folder_list_sort, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                String sortBy = "name";
                if (item.getItemId() == R.id.action_by_name) {
                    sortBy = "name";
                } else if (item.getItemId() == R.id.action_by_date) {
                    sortBy = "date";
                } else if (item.getItemId() == R.id.action_by_size) {
                    sortBy = "size";
                }
                sortBy(sortBy);
                return false;
            }
        });
        popup.show();
    }

    /**
     * Last sort key; choosing the same key again reverses the direction, a different key starts
     * ascending.
     */
    private String sortKey = "";
    /**
     * Direction for the next sort; sortBy flips it after each sort.
     */
    private boolean ascending = true;

    /**
     * Sorts the adapter's list in place, so the grid order changes but imageInfos keeps the scan
     * order.
     */
    public void sortBy(final String key) {
        List<ImageDetail> items = adapter.dataList;
        if (items == null) {
            return;
        }
        // Switching to another key restarts at ascending.
        if (!sortKey.equals(key)) {
            ascending = true;
        }

        // name compares the full path string, date compares addTime, size compares the numeric
        // size; any other key falls to the ascending size order.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                ImageDetail img1 = (ImageDetail) o1;
                ImageDetail img2 = (ImageDetail) o2;
                if ("name".equals(key) && ascending) {
                    return img1.path.compareTo(img2.path);
                } else if ("name".equals(key) && !ascending) {
                    return img2.path.compareTo(img1.path);
                } else if ("date".equals(key) && !ascending) {
                    return new Date(img2.addTime).compareTo(new Date(img1.addTime));
                } else if ("date".equals(key) && ascending) {
                    return new Date(img1.addTime).compareTo(new Date(img2.addTime));
                } else if ("size".equals(key) && !ascending) {
                    return img2.size > img1.size ? 1 : (img2.size < img1.size ? -1 : 0);
                } else {
                    return img1.size > img2.size ? 1 : (img1.size < img2.size ? -1 : 0);
                }
            }
        });

        sortKey = key;
        // Example: two taps on size sort ascending, then descending; a tap on date then starts
        // ascending again.
        ascending = !ascending;
        // Logs id and formatted addTime of every item after sorting.
        for (ImageDetail imageDetailInfo : items) {
            Logger.logError("test", "========imageDetailInfo.id==" + imageDetailInfo.id + "========time==" + FileDateUtils.formatWithPattern(imageDetailInfo.addTime, "yyyy:MM:dd HH:mm:ss"));
        }

        adapter.notifyDataSetChanged();
    }


    /**
     * Subscribes to bus event 14; paired with unregisterListener in onPause.
     */
    private void registerListener() {
        EventBus.getInstance().subscribe(Integer.valueOf(14), reloadListener);
    }

    private void unregisterListener() {
        EventBus.getInstance().unsubscribe(14, reloadListener);
    }

    /**
     * Rebuilds the grid only when the zoom status actually changes.
     */
    @Override
    public void onStatusChanged(ZoomStatus newStatus) {
        if (!newStatus.equals(displayStatus)) {
            displayStatus = newStatus;
            recyclerView.setCurrentStatus(displayStatus);
            updateLayoutForStatus();
        }
    }

    /**
     * Maps zoom status to columns: DAY and default 3, WEEK 4, MONTH 6, YEAR 8.
     */
    private void updateLayoutForStatus() {
        int columns = 3;
        switch (displayStatus) {
            case STATUS_WEEK:
                columns = 4;
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "FOLDERS_BROWSE_PHOTO_4");
                break;
            case STATUS_MONTH:
                columns = 6;
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "FOLDERS_BROWSE_PHOTO_10");
                break;
            case STATUS_YEAR:
                columns = 8;
                break;
            default:
                break;
        }

        // A new layout manager and a re-set adapter are needed so every cell is rebound at its new
        // width.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        adapter.setColumns(columns, AppConfig.screenWidth);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Required by the listener interface; the grid reacts only to status changes.
     */
    @Override
    public void onZoomChanged(PointF position, MotionEvent event) {
    }

    /**
     * Rescans the current folder in place without the reset done in onResume, so clipMap is kept
     * while loadClipMap creates a fresh mediaDatabase.
     */
    private void reloadFolder() {
        AlbumManager.getInstance().loadFolderItems(folder.absPath, new ScanCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Object o1, Object o2) {
                // Unlike onResume, the result is posted even when empty or null and replaces the
                // adapter data.
                final ArrayList<ImageDetail> result = (ArrayList<ImageDetail>) o1;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageInfos = result;
                        adapter.setData(imageInfos);
                        // The threshold is recalculated only for a non-empty result; otherwise the
                        // previous value stays.
                        if (imageInfos != null && imageInfos.size() > 0) {
                            if (imageInfos.size() >= 120) {
                                timeThreshold = imageInfos.get(119).timeModified;
                            } else {
                                timeThreshold = imageInfos.get(imageInfos.size() - 1).timeModified;
                            }
                        }
                    }

                });
                loadClipMap();
            }

        });
    }

    /**
     * Receives bus events while the fragment is resumed and rescans the folder.
     */
    private class ReloadListener implements MessageListener {
        @Override
        public void onMessage(BusEvent event) {
            // The type is checked again because only event 14 should trigger a rescan.
            if (event.getType() == 14) {
                reloadFolder();
            }
        }
    }
}
