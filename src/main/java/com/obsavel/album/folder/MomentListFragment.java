/*
 * Shows the photos and videos of one moment, a single date, in a three-column grid under a header
 * with weekday, date and preview image. The user can open an item, play the moment as a highlight
 * video, or enter a selection mode to delete, share or play a slideshow of chosen items. The
 * inherited isInitialized flag marks selection mode here: startSelection or the remove and share
 * menu items turn it on, and refresh turns it off. An item's rank is 1 while it is selected, and
 * selectedList holds those same objects. onResume loads the items through
 * AlbumDbManager.cleanMoment and looks up the moment's draft MediaDatabase, which the highlight
 * and slideshow actions reuse.
 */
package com.obsavel.album.folder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavel.album.adapter.MediaGridAdapter;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.common.FileDateUtils;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.media.ScanCallback;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.MomentsInfo;
import com.obsavel.album.widget.CustomRecycleView.NotZoomRecycleView;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.AnalyticsHelper;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;
import org.dradelor.videoeditor.draft.DraftBean;
import org.dradelor.videoeditor.draft.DraftListManager;

public class MomentListFragment extends AlbumBaseFragment {

    @ViewInject(R.id.momentListGridView)
    private NotZoomRecycleView gridView;

    @ViewInject(R.id.weekView)
    private TextView weekTextView;

    @ViewInject(R.id.dateView)
    private TextView dateTextView;

    @ViewInject(R.id.picView)
    private ImageView previewImageView;

    @ViewInject(R.id.bt_video_highlight_play)
    private Button playView;

    /**
     * These three flags pick the menu that onCreateOptionsMenu inflates once items are selected:
     * the remove menu, the share menu or the plain selection menu, each in an all-selected variant
     * when selectAll is set.
     */
    private boolean removeMode;
    private boolean shareMode;
    private boolean selectAll;

    private ImageOptions imageOptions;

    private MediaGridAdapter adapter;
    /**
     * Items of the current moment as delivered by cleanMoment; startSelection writes the
     * long-pressed item back into it by position.
     */
    private List<ImageDetail> itemList;
    /**
     * Items the user has picked, in pick order; each entry has rank 1 until refresh or
     * deselect_all resets it.
     */
    private List<ImageDetail> selectedList;
    private MomentsInfo momentData;
    private String[] weekStrings;
    /**
     * Draft MediaDatabase of this moment, filled by loadMediaDatabase; the slideshow action uses
     * it and then sets it back to null, so the next use looks the draft up again.
     */
    private MediaDatabase smallMedia = null;

    private Handler handler;

    /**
     * Position of the long-pressed item that opened selection mode, or -1 once a tap on that item
     * has been absorbed.
     */
    private int selectedPosition;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.album_fragment_moment_list, container, false);

        // Fills the @ViewInject fields from rootView; everything below that touches gridView,
        // playView or the text views depends on this running first.
        x.view().inject(this, rootView);

        // Created once on the thread running createView; cleanMoment callbacks post their view
        // updates through it, and the delayed reload in onResume is also posted through it.
        if (handler == null) {
            handler = new Handler();
        }

        imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.drawable.default_back).setFailureDrawableId(R.drawable.default_back).build();
        // Weekday names, indexed in onResume by FileDateUtils.getDayOfWeek.
        weekStrings = getResources().getStringArray(R.array.album_weeks);
        selectedList = new ArrayList<ImageDetail>();

        gridView.setVisibility(View.VISIBLE);
        gridView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        gridView.setHasFixedSize(true);
        // The adapter is attached to gridView only when onResume's first item list arrives, and
        // again in refresh.
        adapter = new MediaGridAdapter(this);
        gridView.setHasFixedSize(true);


        adapter.setItemListener(new MediaGridAdapter.ItemListener() {
            @Override
            public void onItemClick(View v, int position) {
                handleItemClick(v, position);
            }

            @Override
            public void onItemLongClick(View v, int position) {
                startSelection(v, position);
            }
        });
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEventData("使用moment视频集锦", new JSONObject());
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Moment_highlight_play");
                // momentData is set only in onResume, so a tap before any moment is loaded does
                // nothing.
                if(momentData == null)
                    return;
                // Re-reading the moment by id gives the current isDraft and draftPath values
                // rather than those held in momentData.
                final MomentsInfo moment = AlbumDbManager.getInstance().getMomentById(momentData.dbId);
                Logger.logInfo("AlbumDbManager","Moment playView : "+momentData.dateStr+" | "+ (moment != null ? moment.isDraft+" | " + moment.draftPath : ""));
                // isDraft 1 means a saved draft exists, so its MediaDatabase is opened directly;
                // if the draft list no longer holds that draft, the moment is rebuilt from its
                // date instead.
                if(moment != null && moment.isDraft == 1){
                    DraftListManager draftManager = VideoEditorApplication.getInstance().getDraftListManager();
                    int index = draftManager.indexOf(moment.draftPath);
                    final DraftBean draftBean = draftManager.getDraft(index);
                    if(draftBean != null && draftBean.getMediaDatabase() != null) {
                        final MediaDatabase draftDatabase = draftBean.getMediaDatabase();
                        //只有大于0才触发
                        if (draftDatabase.isPrcVideoRel > 0) {
                            // A positive isPrcVideoRel asks for the clips to be probed first. That
                            // work runs on a plain thread behind a loading indicator, and the flag
                            // is set to 0 afterwards so the draft is not probed again.
                            AlbumDbManager.getInstance().showLoading(getActivity());

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ArrayList<MediaClip> tempList = new ArrayList<MediaClip>();
                                    // Only video clips flagged isNotSoWh are probed; every other
                                    // clip is kept as it is.
                                    for (MediaClip tempClip : draftDatabase.getClipArray()) {
                                        if (tempClip.isNotSoWh && tempClip.mediaType == VideoEditData.VIDEO_TYPE) {
                                            try {
                                                int[] arrayWH = Tools.getVideoRealWidthHeight(tempClip.path);
                                                // arrayWH holds width, height, rotation and duration
                                                // in that order. For {1920, 1080, 90, 5000},
                                                // rotation 90 is not a multiple of 180, so the shown
                                                // size becomes 1080 wide by 1920 high, while the
                                                // real size stays 1920 by 1080.
                                                if (arrayWH[2] % 180 == 0) {
                                                    tempClip.video_w = arrayWH[0];
                                                    tempClip.video_h = arrayWH[1];
                                                } else {
                                                    tempClip.video_h = arrayWH[0];
                                                    tempClip.video_w = arrayWH[1];
                                                }
                                                tempClip.video_w_real = arrayWH[0];
                                                tempClip.video_h_real = arrayWH[1];
                                                tempClip.video_rotate = arrayWH[2];
                                                tempClip.duration = arrayWH[3];
                                                tempClip.isNotSoWh = false;

                                                // Probed videos shorter than 200 ms are left out of
                                                // the new clip list, and a clip whose probe throws
                                                // is left out as well.
                                                if (tempClip.duration >= 200)
                                                    tempList.add(tempClip);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            tempList.add(tempClip);
                                        }
                                    }
                                    // The filtered list replaces the draft's clips, and
                                    // updateDraft later stores the changed draft back in the draft
                                    // list.
                                    draftDatabase.setClipArray(tempList);
                                    draftDatabase.isPrcVideoRel = 0;
                                    AlbumDbManager.getInstance().hideLoading(getActivity(), handler);

                                    AlbumDbManager.getInstance().startHighlightActivity(getActivity(), draftDatabase, AppConfig.modeList, true);
                                    VideoEditorApplication.getInstance().getDraftListManager().updateDraft(draftBean);
                                }
                            }).start();

                        } else {
                            AlbumDbManager.getInstance().startHighlightActivity(getActivity(), draftDatabase, AppConfig.modeList, true);
                        }
                    } else
                        AlbumDbManager.getInstance().openMomentByDate(getActivity(), handler, momentData.dateStr, true, true);
                } else {
                    // A moment with isDraft 0 that still carries a draftPath has that file deleted
                    // before the moment is rebuilt from its date.
                    if(moment != null && moment.isDraft == 0 && !TextUtils.isEmpty(moment.draftPath))
                        FileUtil.deleteFile(moment.draftPath);
                    AlbumDbManager.getInstance().openMomentByDate(getActivity(), handler, momentData.dateStr, true, true);
                }
            }
        });

        return rootView;
    }

    private void startSelection(View v, int position) {
        // Only the first long press opens selection mode; later ones are ignored until refresh
        // clears the flag.
        if (isInitialized) {
            return ;
        }

        ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);

        isInitialized = true;
        selectedPosition = position;

        // Each cell keeps its ImageDetail as the tag of its timeView, which is how the pressed
        // item is found from the view.
        ImageDetail selectedData = (ImageDetail) v.findViewById(R.id.timeView).getTag();
        selectedData.rank = 1;
        // Writing the item back and resetting the adapter data redraws the grid with the check
        // mark on the pressed cell.
        itemList.set(position, selectedData);
        adapter.setData((ArrayList<ImageDetail>) itemList);
        adapter.notifyDataSetChanged();
        selectedList.add(selectedData);

        // Rebuilding the menu now that selectedList has its first item switches
        // onCreateOptionsMenu to a selection menu.
        activity.invalidateOptionsMenu();
        activity.setNavIcon(R.drawable.ic_cancel);
        activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.select_back));
        activity.getSupportActionBar().setTitle("" + selectedList.size());
    }

    private void handleItemClick(View v, int position) {
        if (isInitialized) {
            // The first tap on the item that opened selection mode is absorbed: selectedPosition
            // becomes -1, so later taps on that item toggle it like any other.
            if (selectedPosition != position) {
                ImageDetail selectedData = (ImageDetail) v.findViewById(R.id.timeView).getTag();

                // Toggling updates the cell's check icon and overlay directly, without notifying
                // the adapter, and keeps rank and selectedList in step.
                if (selectedData.rank == 1) {
                    ((ImageView) v.findViewById(R.id.selectedView)).setImageResource(R.drawable.ic_unselected);
                    v.findViewById(R.id.selectBackView).setVisibility(View.GONE);
                    selectedData.rank = 0;
                    selectedList.remove(selectedData);
                } else {
                    ((ImageView) v.findViewById(R.id.selectedView)).setImageResource(R.drawable.ic_check);
                    v.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                    selectedData.rank = 1;
                    selectedList.add(selectedData);
                }
                // The title shows the count while anything is selected and falls back to the
                // select-files hint at zero.
                if (selectedList.size() > 0)
                    activity.getSupportActionBar().setTitle("" + selectedList.size());
                else
                    activity.getSupportActionBar().setTitle(R.string.info_select_files);
                // The menu must be rebuilt here because at zero selected onCreateOptionsMenu
                // inflates nothing.
                activity.invalidateOptionsMenu();
            } else {
                selectedPosition = -1;
            }
        } else {
            // Outside selection mode a tap opens the detail view for this moment at the tapped
            // position.
            Bundle args = new Bundle();
            args.putString("type", "moment");
            args.putString("dateStr", momentData.dateStr);
            args.putInt("position", position);

            JSONObject jsonObject = new JSONObject();

            if(itemList.get(position).mediaType == 0) {
                AnalyticsHelper.logEventData("点击查看视频详情", jsonObject);
            } else {
                AnalyticsHelper.logEventData("点击查看图片详情", jsonObject);
            }

            // The detail view reads the moment list from the static sPendingMedia, so that is
            // replaced with a fresh copy of itemList before switching.
            ImageDetailFragment.sPendingMedia = new ArrayList<ImageDetail>();
            ImageDetailFragment.sPendingMedia.addAll(itemList);
            // The tapped thumbnail is kept in the inherited imageView field before the fragment
            // switch.
            imageView = (ImageView) v.findViewById(R.id.picView);
            activity.switchFragment(9, args, true, 2);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Each saved flag is cleared as soon as its toast is shown, so a later resume does not
        // repeat the toast.
        if (activity.imageSaved) {
            activity.imageSaved = false;
            ToastUtil.showToastGravityDuration(getResources().getString(
                    R.string.image_save_camera_folder), -1, Toast.LENGTH_LONG);
        }
        if (activity.videoSaved) {
            activity.videoSaved = false;
            ToastUtil.showToastGravityDuration(getResources().getString(
                    R.string.video_save_1gallery_folder), -1, Toast.LENGTH_LONG);
        }

        activity.setTopSpaceVisible(false);

        activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.toolbar_gray_back));

        // The moment to show is read from the "moment" argument on every resume.
        MomentsInfo newData = getArguments().getParcelable("moment");

        // On the first resume or a new date, momentData is replaced and the list loads at once;
        // resuming on the same date reloads it after 500 ms.
        if (momentData == null || !momentData.dateStr.equals(newData.dateStr)) {
            momentData = newData;
            AlbumDbManager.getInstance().cleanMoment(newData.dateStr, new ScanCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(Object data,Object extra) {
                    // The adapter work is posted to handler, so it runs on the thread that created
                    // the view.
                    itemList = (List<ImageDetail>) data;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setData((ArrayList<ImageDetail>)itemList);
                            gridView.setAdapter(adapter);
                        }
                    });
                    // Running loadMediaDatabase in the callback keeps smallMedia in step with each
                    // reload.
                    loadMediaDatabase();
                }
            });
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlbumDbManager.getInstance().cleanMoment(momentData.dateStr, new ScanCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onResult(Object data,Object extra) {
                            // On this path itemList is replaced only inside the posted runnable,
                            // so it changes on the handler's thread together with the adapter
                            // data.
                            final List<ImageDetail> result = (List<ImageDetail>) data;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    itemList = result;
                                    adapter.setData((ArrayList<ImageDetail>)itemList);
                                }
                            });
                            loadMediaDatabase();
                        }
                    });
                }
            }, 500);
        }

        activity.getSupportActionBar().setTitle("");

        // The header is built from newData; on the same-date path newData has the same date as
        // momentData.
        weekTextView.setText(weekStrings[FileDateUtils.getDayOfWeek(newData.dateStr)]);
        dateTextView.setText(FileDateUtils.reformatDate(newData.dateStr, "MMM.dd.yyyy"));

        x.image().bind(previewImageView, newData.imagePath, imageOptions);

        // Leaves any selection mode that was still active when the fragment was paused.
        this.refresh();
    }

    private  void loadMediaDatabase() {
        // The moment is looked up only as a draft (second argument 1); if no moment or draft bean
        // is found, smallMedia keeps its previous value.
        final MomentsInfo moment = AlbumDbManager.getInstance().getMomentByIdAndDraft(momentData.dbId, 1);
        if(moment != null) {
            DraftListManager draftManager = VideoEditorApplication.getInstance().getDraftListManager();
            int index = draftManager.indexOf(moment.draftPath);
            DraftBean draftBean = draftManager.getDraft(index);
            if(draftBean != null && draftBean.getMediaDatabase() != null) {
                smallMedia = draftBean.getMediaDatabase();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // With selection mode on but nothing selected, no menu is inflated; otherwise the three
        // mode flags choose one of six selection menus.
        if (isInitialized && selectedList.size() > 0) {
            if (removeMode) {
                if (selectAll) {
                    inflater.inflate(R.menu.album_menu_moment_list_select_remove1, menu);
                } else {
                    inflater.inflate(R.menu.album_menu_moment_list_select_remove, menu);
                }
            } else {
                if (shareMode) {
                    if (selectAll) {
                        inflater.inflate(R.menu.album_menu_moment_list_select_share1, menu);
                    } else {
                        inflater.inflate(R.menu.album_menu_moment_list_select_share, menu);
                    }
                } else {
                    if (selectAll) {
                        inflater.inflate(R.menu.album_menu_moment_list_select1, menu);
                    } else {
                        inflater.inflate(R.menu.album_menu_moment_list_select, menu);
                    }
                }
            }
        } else if (!isInitialized){
            inflater.inflate(R.menu.album_menu_moment_list, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_remove:
                // Remove and share enter selection mode with nothing selected; their flag decides
                // which menu appears once the first item is picked.
                isInitialized = true;
                removeMode = true;
                adapter.notifyDataSetChanged();

                activity.invalidateOptionsMenu();
                activity.setNavIcon(R.drawable.ic_cancel);
                activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.select_back));
                activity.getSupportActionBar().setTitle(R.string.info_select_files);
                return true;
            case R.id.action_share:
                isInitialized = true;
                shareMode = true;
                adapter.notifyDataSetChanged();

                activity.invalidateOptionsMenu();
                activity.setNavIcon(R.drawable.ic_cancel);
                activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.select_back));
                activity.getSupportActionBar().setTitle(R.string.info_select_files);
                return true;
            case R.id.select_all:
                selectedList.clear();
                // The selection covers adapter.dataList and starts from an empty selectedList, so
                // no item is added twice.
                for (ImageDetail data : adapter.dataList) {
                    data.rank = 1;
                    selectedList.add(data);
                }
                adapter.notifyDataSetChanged();

                selectAll = true;
                activity.invalidateOptionsMenu();
                activity.getSupportActionBar().setTitle("" + selectedList.size());
                return true;
            case R.id.deselect_all:
                selectedList.clear();
                for (ImageDetail data : adapter.dataList) {
                    data.rank = 0;
                }
                adapter.notifyDataSetChanged();

                selectAll = false;
                activity.invalidateOptionsMenu();
                activity.getSupportActionBar().setTitle(R.string.info_select_files);
                return true;
            case R.id.select_play: {
                AnalyticsHelper.logEventData("使用slideshow功能", new JSONObject());
                // The slideshow needs at least one selected item; otherwise a hint toast is shown.
                if(selectedList != null && selectedList.size() > 0) {
                    if(smallMedia == null)
                        loadMediaDatabase();
                    // With a draft that has clips, the slideshow is built from the draft clips
                    // that match the selection; otherwise the selected items go to
                    // openMomentImages.
                    if(smallMedia != null && smallMedia.getClipArray().size() > 0) {
                        // 按md5Path找到草稿中对应的clip
                        Map<String, Object> map = new HashMap<String, Object>();
                        // Clips are matched to selected items by md5Path; if two clips share a
                        // key, the later one wins.
                        for (MediaClip mediaClip : smallMedia.getClipArray()) {
                            map.put(mediaClip.md5Path,  mediaClip);
                        }
                        MediaDatabase media = new MediaDatabase(smallMedia.outputFilePath, smallMedia.tempDir);
                        int vIndex = 0; // 因为要去掉长度小于200ms的视频，所以这里要重新对index赋值
                        // Selected items with no matching clip are skipped.
                        for (int i = 0; i < selectedList.size(); i++) {
                            MediaClip mediaClip = (MediaClip) map.get(selectedList.get(i).md5Path);
                            if (mediaClip != null && mediaClip.isNotSoWh && mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                                try {
                                    int[] arrayWH = Tools.getVideoRealWidthHeight(mediaClip.path);
                                    if (arrayWH[2] % 180 == 0) {
                                        mediaClip.video_w = arrayWH[0];
                                        mediaClip.video_h = arrayWH[1];
                                    } else {
                                        mediaClip.video_h = arrayWH[0];
                                        mediaClip.video_w = arrayWH[1];
                                    }
                                    mediaClip.video_w_real = arrayWH[0];
                                    mediaClip.video_h_real = arrayWH[1];
                                    mediaClip.video_rotate = arrayWH[2];
                                    mediaClip.duration = arrayWH[3];
                                    mediaClip.isNotSoWh = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Images are always kept, and videos only at 200 ms or more. vIndex
                            // numbers the kept clips in order, so an image, a 150 ms video and
                            // another image get indexes 0 and 1.
                            if(mediaClip != null && ((mediaClip.mediaType == VideoEditData.VIDEO_TYPE && mediaClip.duration >= 200) || mediaClip.mediaType == VideoEditData.IMAGE_TYPE)) {
                                mediaClip.index = vIndex++;
                                media.getClipArray().add(mediaClip);
                            }
                        }
                        // Theme music is applied to the new database before the highlight view
                        // starts.
                        AlbumDbManager.getInstance().applyThemeMusic(getActivity(), media, 60001, true);
                        AlbumDbManager.getInstance().startHighlightActivity(getActivity(), media, AppConfig.modeList, false);
                        smallMedia = null;
                    } else
                        AlbumDbManager.getInstance().openMomentImages(getActivity(), handler, selectedList, false, true);
                } else {
                    ToastUtil.showToast(getString(R.string.info_select_play_uncheck));
                }
            }
            return true;

            case R.id.delete: {
                if (selectedList.size() == 0) {
                    Toast.makeText(AppConfig.application, R.string.info_select2, Toast.LENGTH_SHORT).show();
                    return true;
                }
                String message = getResources().getString(
                        selectedList.size() > 1 ? R.string.info_delete5 : R.string.info_delete6);
                // The singular or plural text chosen above is filled with the selected count.
                message = String.format(message, selectedList.size());
                DialogUtils.showTipsDialogWithButtonTexts(activity, "", message,
                        getString(R.string.btn_remove), null, false, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only after the user confirms are the items removed through
                                // AlbumDbManager and from the adapter's list; refresh then leaves
                                // selection mode and redraws.
                                AlbumDbManager.getInstance().removeImages(selectedList, false, activity);
                                adapter.dataList.removeAll(selectedList);
                                refresh();
                            }
                        }, null, null, false);
            }
            return true;
            case R.id.share: {
                if (selectedList.size() == 0) {
                    Toast.makeText(AppConfig.application, R.string.info_select2, Toast.LENGTH_SHORT).show();
                    return true;
                }

                ArrayList<Uri> uriList = new ArrayList<Uri>();
                for (ImageDetail data : selectedList) {
                    uriList.add(Uri.fromFile(new File(data.path)));
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                intent.setType("image/*");
                startActivity(Intent.createChooser(intent, activity.getText(R.string.share_to)));
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refresh() {
        // Does nothing outside selection mode; otherwise it clears every selected rank, empties
        // selectedList, resets all mode flags and restores the normal toolbar.
        if (isInitialized) {
            for (ImageDetail data : selectedList) {
                data.rank = 0;
            }
            selectedList.clear();
            isInitialized = false;
            selectAll = false;

            removeMode = false;
            shareMode = false;

            adapter.notifyDataSetChanged();
            // Setting the adapter again rebinds every cell, so views changed directly in
            // handleItemClick are redrawn from the reset ranks.
            gridView.setAdapter(adapter);

            activity.setNavIcon(R.drawable.ic_back);
            activity.invalidateOptionsMenu();
            activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.toolbar_gray_back));
            activity.getSupportActionBar().setTitle("");
        }
    }
}
