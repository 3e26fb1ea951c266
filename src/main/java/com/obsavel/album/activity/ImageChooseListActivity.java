/*
 * Lets the user pick photos from the album's folders, recompresses the chosen files in place on a
 * background thread behind a full-screen progress dialog, then opens a result screen and finishes.
 * The folder scan reports back through uiHandler message 0, which builds the expandable list. The
 * adapter then posts selection messages that update a path-keyed map, the cached list and count,
 * and the size estimate on the button. The compress button creates the dialog before starting the
 * worker, because updateProgress writes into the dialog's views. The worker and the UI thread
 * share selectedImages, selectedCount and stopRequested, and the worker reports each image back as
 * a handler message carrying its index.
 */
package com.obsavel.album.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.obsavel.album.adapter.ChooseImageExpandableAdapter;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.media.AlbumManager;
import com.obsavel.album.media.MomentCollage;
import com.obsavel.album.media.ScanCallback;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseAppCompatActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.ads.AdmobAdvancedNAdForExporting;
import com.obsavel.videoeditor.ads.BaiduNativeAdForExport;
import com.obsavel.videoeditor.ads.BatMobiForExport;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForExport;
import com.obsavel.videoeditor.ads.handle.ExportingAdHandle;
import com.obsavel.videoeditor.net.MediaScanner;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.AnalyticsHelper;
import com.obsavel.videoeditor.util.BackgroundExportHelper;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.ImageOptionsUtil;
import com.obsavel.videoeditor.view.PinnedHeaderExpandableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.bither.util.NativeUtil;

import org.json.JSONObject;

/**
 * 照片压缩选择
 */
public class ImageChooseListActivity extends BaseAppCompatActivity {
    private Toolbar toolbar;
    private PinnedHeaderExpandableListView listView;
    /**
     * Folder groups delivered by the scan callback; null until that callback runs, so
     * showImageList and selectAll can only run after message 0.
     */
    private List<ImageInfo> imageGroups = null;
    private ChooseImageExpandableAdapter chooseAdapter;
    /**
     * Sum of every group's pictureCount; a selection whose size equals it counts as all selected,
     * which switches the menu to its deselect variant.
     */
    private int totalCount = 0;
    private TextView compressCountText;
    private TextView compressResultText;
    private Button compressButton;
    private String btnText;
    private boolean headHeightMeasured = false;
    /**
     * Selected images keyed by file path, so one path is never held twice; insertion order sets
     * the order the worker processes them in.
     */
    private LinkedHashMap<String, ImageDetail> selectedImageMap = new LinkedHashMap<>();
    /**
     * Snapshot of the map's values, rebuilt after every selection change; the worker indexes it,
     * and that index is the position carried in progress messages.
     */
    private ArrayList<ImageDetail> selectedImages;
    private TextView noDataText;
    /**
     * Estimated at 24% of totalSize rather than measured; the compressed size shown on the button
     * and in the dialog is totalSize minus this.
     */
    private long totalSize = 0;//压缩总大小 单位：byte
    private long savedSize = 0;//省下的大小 单位：byte
    private int selectedCount = 0;//选择的总张数
    private int successCount = 0;//压缩成功的张数
    private int failCount = 0;//压缩失败的张数

    /**
     * Percent of the progress bar given to one image, fixed when compression starts, e.g. 4 images
     * give 25 and 150 images give 0.
     */
    private int progressStep = 0;
    private Dialog compressDialog;//压缩dialog
    private Dialog exitDialog;//退出压缩提示dialog
    private TextView compressingTipText;//压缩中提示文字
    private TextView totalSizeTipText;//压缩总大小提示文字
    private TextView descriptionTipText;//压缩的结果提示文字
    private String totalSizeFormat;//压缩总大小提示
    private String descriptionFormat;//压缩的结果提示
    private ImageView animationImageView;
    private AnimationDrawable animationDrawable;
    private Context mContext;
    private View headView;
    /**
     * Tracks which menu is inflated; it is flipped only together with invalidateOptionsMenu so the
     * shown menu matches.
     */
    private boolean allSelected = false;
    private View groupHeadView;
    /**
     * Set when the last index reports back; lets the exit dialog's dismiss listener open the
     * result if compression ended while that dialog was open.
     */
    private boolean compressFinished = false;
    /**
     * Message codes: 0 list loaded; 1 and 2 a single image toggled and 3 a whole group toggled,
     * both from the adapter, which is given this handler; 4 image compressed; 5 image failed; 6
     * stop honoured; 7 image in progress, with arg1 as its sub-step. obj holds the image, the
     * group or the Integer index.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showImageList();
                    break;
                case 1:
                    ImageDetail imageDetail = (ImageDetail) msg.obj;
                    updateSelectedImages(null, imageDetail);
                    break;
                case 2://取消单张照片选择
                    imageDetail = (ImageDetail) msg.obj;
                    updateSelectedImages(null, imageDetail);
                    break;
                case 3:
                    ImageInfo imageInfo = (ImageInfo) msg.obj;
                    updateSelectedImages(imageInfo, null);
                    break;
                case 4://处理完成一个
                    successCount++;
                    int position = (int) msg.obj;
                    // With 4 selected, index 3 is the last, so the bar jumps to 100 and
                    // compression counts as finished; earlier indexes get (index+1)*100/count,
                    // e.g. index 1 gives 50.
                    if (position == selectedCount - 1) {
                        updateProgress(100, position);
                        compressFinished = true;
                        // When the stop prompt is open, the result screen waits for that dialog's
                        // dismiss listener instead of appearing underneath it.
                        if (exitDialog == null || !exitDialog.isShowing()) {
                            showCompressResult(true);
                        }
                    } else {
                        int step = ((position + 1) * 100 / selectedCount);
                        updateProgress(step, position);
                    }
                    break;
                case 5://失败
                    MobclickAgent.onEvent(mContext, "PHOTOCOMPRESS_FAILD");
                    failCount++;
                    position = (int) msg.obj;
                    // Progress is updated before the last-index check, so a failed final image
                    // still moves the bar to 100.
                    int step = ((position + 1) * 100 / selectedCount);
                    updateProgress(step, position);
                    if (position == selectedCount - 1) {
                        compressFinished = true;
                        if (exitDialog == null || !exitDialog.isShowing()) {
                            showCompressResult(true);
                        }
                    }
                    break;
                case 6:
                    MobclickAgent.onEvent(mContext, "PHOTOCOMPRESS_STOP_SUCCESS");
                    // No analytics here, because the run ended early through the stop prompt.
                    showCompressResult(false);
                    break;
                case 7://处理中
                    position = (int) msg.obj;
                    int subStep = msg.arg1;
                    // Start of this image's slice plus the sub-step, e.g. 4 images with step 25
                    // and sub-step 5 give 1*100/4+5 = 30 for index 1.
                    step = (position * 100 / selectedCount) + subStep;
                    updateProgress(step, position);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_choose_list);

        mContext = this;

        // initToolbar looks up listView, which initHeadView needs as the parent when it inflates
        // the header, so this order must stay.
        initToolbar();
        initHeadView();
        // Loading is asynchronous; the list, header and button become visible only when message 0
        // arrives.
        loadImageGroups();
        //home键监听给出提示
        initHomeKeyWatcher();

    }


    private void initToolbar() {
        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle(R.string.image_comress_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        listView = (PinnedHeaderExpandableListView) findViewById(R.id.explistview);
        compressButton = (Button) findViewById(R.id.btn_compress_now);
        // Hidden until the list is loaded, so compression cannot start before the groups exist.
        compressButton.setVisibility(View.GONE);
        btnText = getResources().getString(R.string.image_compress_btn_text);
        btnText = String.format(btnText, "0M");
        compressButton.setText(btnText);
        compressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEventData("确认压缩照片", new JSONObject());
                MobclickAgent.onEvent(mContext, "CLICK_PHOTOCOMPRESS_SURE");
                // The map is non-empty here, so selectedCount, which was last set to the map size,
                // is at least 1 and the division below cannot be by zero.
                if (selectedImageMap.size() > 0) {
                    AppConfig.isVisible = true;
                    progressStep = 100 / selectedCount;
                    // Cleared on every run so that an earlier stop request does not end the new
                    // run at once.
                    stopRequested = false;
                    // The dialog must exist before the worker posts messages, because
                    // updateProgress writes to the progress views it creates.
                    showCompressDialog();
                    startCompress();
                } else {
                    ToastUtil.showToastResGravityDuration(R.string.compress_next_no_image, -1, 1);
                }

            }
        });

        noDataText = (TextView) findViewById(R.id.tv_image_no_data);
        noDataText.setVisibility(View.GONE);
    }

    private void initHeadView() {
        headView = getLayoutInflater().inflate(R.layout.item_choose_image_headview, listView, false);
        compressCountText = (TextView) headView.findViewById(R.id.tv_image_compress_count);
        compressResultText = (TextView) headView.findViewById(R.id.tv_get_compress_result);
    }

    private void loadImageGroups() {
        AlbumDbManager.getInstance().showProgress(this);
        // The result is handed to uiHandler instead of being used here, so the list is built on
        // the thread that created the handler.
        AlbumManager.getInstance().loadSortedFolders(mContext, new ScanCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Object obj, Object userData) {
                imageGroups = (List<ImageInfo>) obj;
                uiHandler.sendEmptyMessage(0);
            }
        });
    }

    private void showImageList() {
        AlbumDbManager.getInstance().hideLoading(ImageChooseListActivity.this, uiHandler);
        totalCount = 0;
        // Adds up the counts the groups report rather than the lengths of their image lists; this
        // total decides the all-selected state.
        for (ImageInfo info : imageGroups) {
            totalCount += info.pictureCount;
        }
        compressCountText.setText("" + totalCount);
        compressResultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImageCompressPreviewActivity.class);
                // The preview gets the first image of the first group as its sample.
                if (imageGroups != null && imageGroups.size() > 0) {
                    intent.putExtra("imagePath", imageGroups.get(0).images.get(0).path);
                    intent.putExtra("imageSize", imageGroups.get(0).images.get(0).size);
                }
                startActivity(intent);
            }
        });
        compressButton.setVisibility(View.VISIBLE);
        // The header is added before setAdapter, as older platform ListViews require.
        listView.addHeaderView(headView);
        groupHeadView = getLayoutInflater().inflate(R.layout.item_choose_image_group_head, listView, false);
        listView.setHeaderView(groupHeadView);
        chooseAdapter = new ChooseImageExpandableAdapter(imageGroups, this.getApplicationContext(),
                uiHandler, listView);
        listView.setAdapter(chooseAdapter);
        // The list is still set up when it is empty; only the no-data text is added.
        if (totalCount == 0) {
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exactly one argument is non-null: a single image, or a whole group whose images are all
     * added or all removed.
     */
    private void updateSelectedImages(ImageInfo imageInfo, ImageDetail imageDetail) {
        if (imageInfo == null) {
            String path = imageDetail.path;
            // Removing first and then putting again moves a still-selected image to the end of the
            // insertion order; a rank of zero leaves it removed.
            if (selectedImageMap.containsKey(path)) {
                selectedImageMap.remove(path);
            }
            if (imageDetail.rank != 0) {
                selectedImageMap.put(path, imageDetail);
            }
        } else {
            // A hidden value of 0 means the group was deselected, so each of its paths leaves the
            // map; any other value re-adds every image, again moving each to the end.
            if (imageInfo.hidden == 0) { //取消选中了该组
                for (ImageDetail detail : imageInfo.images) {
                    String path = detail.path;
                    if (selectedImageMap.containsKey(path)) {
                        selectedImageMap.remove(path);
                    }
                }
            } else {
                for (ImageDetail detail : imageInfo.images) {
                    if (selectedImageMap.containsKey(detail.path)) {
                        selectedImageMap.remove(detail.path);
                    }
                    selectedImageMap.put(detail.path, detail);
                }
            }
        }
        btnText = getResources().getString(R.string.image_compress_btn_text);
        // The snapshot and count are rebuilt from the map on every change, so the worker's list
        // and selectedCount always match the latest map.
        selectedImages = new ArrayList<>();
        selectedCount = selectedImageMap.size();
        if (selectedCount > 0) {
            // Reset only when something is selected; with nothing selected totalSize keeps its
            // last value, but the button shows 0M.
            totalSize = 0;
            for (Map.Entry<String, ImageDetail> entry : selectedImageMap.entrySet()) {
                ImageDetail detail = entry.getValue();
                totalSize += detail.size;
                selectedImages.add(detail);
            }
            // For example, 50,000,000 selected bytes give savedSize 12,000,000, and the button
            // shows the formatted 38,000,000.
            savedSize = (long) (totalSize * 0.24);
            String sizeStr = FileUtil.formatSize(totalSize - savedSize, 1024L * 1024 * 1024);
            btnText = String.format(btnText, sizeStr);
        } else {
            btnText = String.format(btnText, "0M");
        }

        // Compares the map size with the group totals, so selecting the last image by hand also
        // switches the menu, and deselecting one switches it back.
        if(selectedCount == totalCount) {
            if(!allSelected) {
                allSelected = true;
                invalidateOptionsMenu();
            }
        } else {
            if(allSelected) {
                allSelected = false;
                invalidateOptionsMenu();
            }
        }

        compressButton.setText(btnText);
    }

    private void showCompressResult(boolean needAnalytics) {
        if (needAnalytics) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Buckets by how many were selected rather than how many succeeded, e.g. 15
                // selected logs the 11~20 bucket.
                if (selectedCount <= 10) {
                    jsonObject.put("单次压缩照片", "1~10");
                    MobclickAgent.onEvent(mContext, "PHOTOCOMPRESS_SUCCESS_1_10");
                } else if (selectedCount > 10 && selectedCount <= 20) {
                    jsonObject.put("单次压缩照片", "11~20");
                    MobclickAgent.onEvent(mContext, "PHOTOCOMPRESS_SUCCESS_11_20");
                } else if (selectedCount > 20 && selectedCount <= 30) {
                    jsonObject.put("单次压缩照片", "21~30");
                    MobclickAgent.onEvent(mContext, "PHOTOCOMPRESS_SUCCESS_21_30");
                } else if (selectedCount > 30 && selectedCount <= 40) {
                    jsonObject.put("单次压缩照片", "31~40");
                    MobclickAgent.onEvent(mContext, "PHOTOCOMPRESS_SUCCESS_31_40");
                } else if (selectedCount > 40 && selectedCount <= 50) {
                    jsonObject.put("单次压缩照片", "41~50");
                    MobclickAgent.onEvent(mContext, "PHOTOCOMPRESS_SUCCESS_41_50");
                } else if (selectedCount > 50 && selectedCount <= 100) {
                    jsonObject.put("单次压缩照片", "51~100");
                    MobclickAgent.onEvent(mContext, "PHOTOCOMPRESS_SUCCESS_51_100");
                } else if (selectedCount > 100 && selectedCount <= 200) {
                    jsonObject.put("单次压缩照片", "101~200");
                    MobclickAgent.onEvent(mContext, "PHOTOCOMPRESS_SUCCESS_101_200");
                } else if (selectedCount > 200 && selectedCount <= 500) {
                    jsonObject.put("单次压缩照片", "201~500");
                    MobclickAgent.onEvent(mContext, "PHOTOCOMPRESS_SUCCESS_201_500");
                } else if (selectedCount > 500 && selectedCount <= 1000) {
                    jsonObject.put("单次压缩照片", "501~1000");
                    MobclickAgent.onEvent(mContext, "PHOTOCOMPRESS_SUCCESS_501_1000");
                } else {
                    jsonObject.put("单次压缩照片", "1000+");
                    MobclickAgent.onEvent(mContext, "PHOTOCOMPRESS_SUCCESS_1001_MAX");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AnalyticsHelper.logEventData("照片压缩功能", jsonObject);
        }
        // Recomputed from successes, so after a stop every image not yet reached counts as failed,
        // e.g. 10 selected with 3 done gives 7.
        failCount = selectedCount - successCount;
        long compressExportSize = 0;
        // The worker overwrote each compressed image's size with its new file size, so this sums
        // the new sizes for compressed images and the original sizes for the rest.
        for (ImageDetail detail : selectedImages) {
            compressExportSize += detail.size;
        }
        Intent intent = new Intent(mContext, ImageCompressResultActivity.class);
        intent.putExtra("total_size", totalSize);
        intent.putExtra("compress_export_total_size", compressExportSize);
        intent.putExtra("success_count", successCount);
        intent.putExtra("fail_count", failCount);
        startActivity(intent);
        // This screen closes once the result opens, and so does a still-open MemoryClearActivity,
        // so going back does not return to either.
        finish();
        if (MemoryClearActivity.instance != null && !MemoryClearActivity.instance.isFinishing()) {
            MemoryClearActivity.instance.finish();
        }
    }

    private void updateProgress(int step, int position) {
        // Below 100 the counter shows the index, i.e. images already finished, e.g. index 1 of 4
        // at 30% reads (1/4); at 100 it shows index+1, so the last image reads (4/4).
        if (step < 100) {
            progressBar.setProgress(step);
            progressPercentText.setText(step + "%");
            compressingTipText.setText(mContext.getString(R.string.image_compressing_text) + "(" + position + "/" + selectedCount + ")");
        } else {
            progressBar.setProgress(100);
            progressPercentText.setText(100 + "%");
            compressingTipText.setText(mContext.getString(R.string.image_compressing_text) + "(" + (position + 1) + "/" + selectedCount + ")");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Heights are only known after layout, which first focus follows; the flag is set before
        // the null checks, so this runs at most once even if the list has not loaded yet.
        if (!headHeightMeasured) {
            headHeightMeasured = true;
            if (groupHeadView != null) {
                int groupHeadHeight = groupHeadView.getHeight();
                if (chooseAdapter != null) {
                    // The pinned group header's height is handed to the adapter as its top offset.
                    chooseAdapter.setTopOffset(groupHeadHeight);
                }
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt by invalidateOptionsMenu, so it always reflects the current
        // allSelected.
        int resId = R.menu.image_menu_compress_choose_select;
        if(allSelected) {
            resId = R.menu.image_menu_compress_choose_deselect;
        }
        getMenuInflater().inflate(resId, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return super.onOptionsItemSelected(item);
            case R.id.select_all:
                MobclickAgent.onEvent(mContext, "PHOTOCOMPRESS_CLICK_ALLPHOTO");
                allSelected = true;
                // The adapter's check state and this activity's map are updated separately, and
                // both must be changed to stay in step.
                chooseAdapter.selectAll(true);
                selectAll(true);
                invalidateOptionsMenu();
                return true;
            // Every item other than home and select_all, such as the deselect item, clears the
            // whole selection.
            default:
                allSelected = false;
                chooseAdapter.selectAll(false);
                selectAll(false);
                invalidateOptionsMenu();
                return true;
        }
    }

    private void selectAll(boolean select) {
        if (select) {
            for (ImageInfo imageInfo : imageGroups) {
                // 都选上了
                for (ImageDetail detail : imageInfo.images) {
                    // A put without a prior remove keeps already-selected paths in their current
                    // order and appends only new ones.
                    selectedImageMap.put(detail.path, detail);
                }
            }
        } else {
            selectedImageMap.clear();
        }

        // Recalculates the snapshot, count and estimate the same way as updateSelectedImages, but
        // leaves allSelected to the caller.
        btnText = getResources().getString(R.string.image_compress_btn_text);
        selectedImages = new ArrayList<>();
        selectedCount = selectedImageMap.size();
        if (selectedCount > 0) {
            totalSize = 0;
            for (Map.Entry<String, ImageDetail> entry : selectedImageMap.entrySet()) {
                ImageDetail detail = entry.getValue();
                totalSize += detail.size;
                selectedImages.add(detail);
            }
            savedSize = (long) (totalSize * 0.24);
            String sizeStr = FileUtil.formatSize(totalSize - savedSize, 1024L * 1024 * 1024);
            btnText = String.format(btnText, sizeStr);
        } else {
            btnText = String.format(btnText, "0M");
        }
        compressButton.setText(btnText);
    }

    /**
     * Created in showCompressDialog; updateProgress depends on these being set, so the dialog has
     * to be shown before any progress message arrives.
     */
    private ProgressBar progressBar = null;
    private TextView progressPercentText = null;
    /**
     * Quality passed to the native compressor for every image.
     */
    private int compressQuality = 60;


    public void showCompressDialog() {
        View dialogView = null;
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The ad layout is used only when the export ad is loaded and ads are not disabled; the
        // same test guards the ad filling below.
        if (ExportingAdHandle.getInstance().isLoaded && !VideoEditorApplication.adsDisabled) {//启用广告
            dialogView = layoutInflater.inflate(
                    R.layout.dialog_image_compress_export_with_ad, null);
        } else { //不使用广告
            dialogView = layoutInflater
                    .inflate(R.layout.dialog_image_compress_export, null);
        }
        // Full-screen style, and the window is stretched to match the parent with its decor
        // padding removed.
        compressDialog = new Dialog(mContext, R.style.fullscreen_dialog_style);

        compressDialog.setContentView(dialogView);
        WindowManager.LayoutParams layoutParams = compressDialog.getWindow()
                .getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        compressDialog.getWindow().setAttributes(layoutParams);
        compressDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        progressBar = (ProgressBar) dialogView
                .findViewById(R.id.ProgressBar_circular);
        progressBar.setClickable(false);
        progressBar.setEnabled(false);
        compressDialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失

        progressBar.setFocusableInTouchMode(false);
        progressPercentText = (TextView) dialogView
                .findViewById(R.id.ProgressBar_circular_text);
        progressBar.setMax(100);
        progressBar.setProgress(0);

        compressingTipText = (TextView) dialogView.findViewById(R.id.tv_export_tips_1);
        totalSizeTipText = (TextView) dialogView.findViewById(R.id.tv_export_tips_2);
        descriptionTipText = (TextView) dialogView.findViewById(R.id.tv_export_tips_3);

        compressingTipText.setText(getResources().getString(R.string.image_compressing_text) + " (0/" + selectedCount + ")");
        totalSizeFormat = getResources().getString(R.string.image_total_size_text);
        String totalSizeStr = String.format(totalSizeFormat, FileUtil.formatSize(totalSize, 1024L * 1024 * 1024));
        totalSizeTipText.setText(totalSizeStr);
        descriptionFormat = getResources().getString(R.string.image_compress_description);
        // The description shows the estimated size after compression, totalSize minus savedSize.
        String descriptionStr = String.format(descriptionFormat, FileUtil.formatSize(totalSize - savedSize, 1024L * 1024 * 1024));
        descriptionTipText.setText(descriptionStr);


        Button stopButton = (Button) dialogView
                .findViewById(R.id.bt_export_stop);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "PHOTOCOMPRESS_STOP");
                // After a stop has been confirmed, further taps do nothing, since the worker will
                // end at its next check.
                if (!stopRequested) {
                    showExitDialog();
                }
            }
        });

        compressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returns false in both branches, so keys reach the dialog's own handling, and
                // setCancelable(false) below keeps back from closing it.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    event.getAction();
                    return false;
                }
                return false;
            }
        });
        compressDialog.setCancelable(false);

        if (ExportingAdHandle.getInstance().isLoaded
                && !VideoEditorApplication.adsDisabled) {//启用广告
            View view_ad_main = dialogView.findViewById(R.id.rl_ad_view);
            // The ad container starts hidden and is shown only when a provider actually returns an
            // ad to fill it.
            view_ad_main.setVisibility(View.GONE);
            ImageView iv_ad_icon = (ImageView) dialogView
                    .findViewById(R.id.iv_ad_icon);
            LinearLayout ad_choices = (LinearLayout) dialogView
                    .findViewById(R.id.ad_choices);
            TextView tv_ad_title = (TextView) dialogView
                    .findViewById(R.id.tv_ad_title);
            TextView tv_ad_description = (TextView) dialogView
                    .findViewById(R.id.tv_ad_description);
            Button btn_install = (Button) dialogView
                    .findViewById(R.id.btn_install);
            ImageView iv_big_ad = (ImageView) dialogView
                    .findViewById(R.id.iv_big_ad);

            int screenWidth = VideoEditorApplication.screenWidth;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    screenWidth, screenWidth / 2);
            iv_big_ad.setLayoutParams(params);
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                    .cacheInMemory(true).build();
            DisplayImageOptions displayImageOptions_fb = ImageOptionsUtil
                    .getDisplayOptions(R.drawable.exit_empty_photo, true, true, true);


            DisplayImageOptions displayImageOptions_ad = ImageOptionsUtil
                    .getDisplayOptions(R.drawable.empty_photo, true, true, true);
            // Providers are tried in a fixed order and only the first one that reports loaded is
            // shown; the rest are skipped even if its ad turns out null.
            if (BaiduNativeAdForExport.getInstance().isLoaded()) {
                MobclickAgent
                        .onEvent(mContext,
                                "ADS_EXPORT_NATIVE_BAIDU_DISPLAY_SUCCESS");
                MobclickAgent.onEvent(mContext, "ADS_EXPORT_SHOW");
                Logger.logDebug("dialog", "BaiDuIncentiveAds");
                e_2 nativeAd = BaiduNativeAdForExport.getInstance()
                        .getNativeAd();
                // The ad is shown only when it exists and its e() value is non-empty.
                if (nativeAd != null && !TextUtils.isEmpty(nativeAd.e())) {
                    view_ad_main.setVisibility(View.VISIBLE);

                    nativeAd.c();
                    tv_ad_title.setText(AdUtil.showAdNametitle(mContext,
                            nativeAd.e(), "baidu",
                            BaiduNativeAdForExport.getInstance().mBaiduID
                                    + ""));
                    VideoEditorApplication.getInstance().displayImage(nativeAd
                            .g(), iv_ad_icon, displayImageOptions_ad);
                    tv_ad_description.setText(nativeAd.f());
                    if (TextUtils.isEmpty(nativeAd.h())) {
                        iv_big_ad.setImageResource(R.drawable.exit_empty_photo);
                    } else {
                        VideoEditorApplication.getInstance().displayImage(nativeAd
                                .h(), iv_big_ad, displayImageOptions_ad);
                    }

                    btn_install.setText(nativeAd.i());
                    //调用百度sdk方法
                    nativeAd.a(view_ad_main);
                }
            } else if (BatMobiForExport.getInstance().isLoaded()) {
                MobclickAgent
                        .onEvent(mContext, "ADS_EXPORT_NATIVE_BATMOBI_DISPLAY_SUCCESS");
                MobclickAgent.onEvent(mContext, "ADS_EXPORT_SHOW");
                Ad nativeAd = BatMobiForExport.getInstance().getNextNativeAd();

                if (nativeAd != null) {
                    view_ad_main.setVisibility(View.VISIBLE);
                    VideoEditorApplication
                            .getInstance().displayImage(nativeAd.getIcon(), iv_ad_icon, displayImageOptions_ad);
                    tv_ad_title.setText(AdUtil.showAdNametitle(mContext,
                            nativeAd.getName(), "BM",
                            BatMobiForExport.getInstance().mBatMobiID));
                    tv_ad_description.setText(nativeAd.getDescription());

                    VideoEditorApplication
                            .getInstance()
                            .displayImage(nativeAd
                                            .getCreatives(
                                                    Ad.AD_CREATIVE_SIZE_320X200).get(0),
                                    iv_big_ad, displayImageOptions_fb);

                    // The button label depends on getAppType: 2 gives Install, anything else gives
                    // Check.
                    btn_install.setText(nativeAd.getAppType() == 2 ? "Install" : "Check");
                    BatMobiForExport.getInstance().mBatNativeAd.registerView(
                            view_ad_main, nativeAd);
                }
            } else if (FaceBookNativeAdForExport.getInstance()
                    .isLoaded()) {
                MobclickAgent.onEvent(mContext,
                        "ADS_EXPORT_NATIVE_FACEBOOK_DISPLAY_SUCCESS");
                MobclickAgent.onEvent(mContext, "ADS_EXPORT_SHOW");
                com.facebook.ads.NativeAd nativeAd = FaceBookNativeAdForExport
                        .getInstance().getNextNativeAd();
                if (nativeAd != null) {
                    view_ad_main.setVisibility(View.VISIBLE);
                    NativeAd.downloadAndDisplayImage(
                            nativeAd.getAdIcon(), iv_ad_icon);

                    tv_ad_title.setText(AdUtil.showAdNametitle(mContext,
                            nativeAd.getAdTitle(), "facebook",
                            FaceBookNativeAdForExport.getInstance().mPalcementId));
                    tv_ad_description.setText(nativeAd.getAdBody());

                    // The pre-fetched cover is removed from the provider's cache by its URL, so
                    // each cached bitmap is used once; without one the image is downloaded.
                    Bitmap nativeAdBitmap = FaceBookNativeAdForExport
                            .getInstance().getAdsBitmap()
                            .remove(nativeAd.getAdCoverImage().getUrl());
                    if (nativeAdBitmap != null) {
                        Logger.logDebug("ADSShare", "face book bitmap");
                        iv_big_ad.setImageBitmap(nativeAdBitmap);
                    } else {
                        Logger.logDebug("ADSShare", "face book display");
                        NativeAd.downloadAndDisplayImage(
                                nativeAd.getAdCoverImage(), iv_big_ad);
                    }

                    btn_install.setText(nativeAd.getAdCallToAction());

                    ad_choices.setVisibility(View.VISIBLE);
                    ad_choices.removeAllViews();
                    AdChoicesView adChoicesView = new AdChoicesView(mContext,
                            nativeAd, true);
                    ad_choices.addView(adChoicesView);
                    // Both the ad-choices container and the main ad view are registered as
                    // clickable for the ad.
                    List<View> clickableViews = new ArrayList<View>();
                    clickableViews.add(ad_choices);
                    clickableViews.add(view_ad_main);
                    nativeAd.registerViewForInteraction(view_ad_main, clickableViews);
                }
            } else if (AdmobAdvancedNAdForExporting.getInstance()
                    .isLoaded()) {
                MobclickAgent.onEvent(mContext,
                        "ADS_EXPORT_NATIVE_ADMOB_DISPLAY_SUCCESS");
                MobclickAgent.onEvent(mContext, "ADS_EXPORT_SHOW");
                UnifiedNativeAd nativeAppInstallAd = AdmobAdvancedNAdForExporting.getInstance()
                        .getNativeAppInstallAd();
                if (nativeAppInstallAd != null) {
                    // This ad type has its own view in the layout, so the shared container stays
                    // hidden and the unified view is shown.
                    view_ad_main.setVisibility(View.GONE);
                    UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) dialogView.findViewById(R.id.native_app_install_ad_view);
                    unifiedNativeAdView.setVisibility(View.VISIBLE);
                    unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.tv_ad_title_mob));
                    unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.tv_ad_description_mob));
                    unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.btn_install_mob));
                    unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.iv_ad_icon_mob));
                    unifiedNativeAdView.setMediaView((MediaView) unifiedNativeAdView.findViewById(R.id.iv_big_ad_mob));
                    // Debuggable builds show the placement id in place of the headline.
                    if (Tools.isDebuggable(mContext)) {
                        ((TextView) unifiedNativeAdView.getHeadlineView()).setText("AdMob=" + AdmobAdvancedNAdForExporting.getInstance().mPalcementId);
                    } else {
                        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
                    }
                    ((TextView) unifiedNativeAdView.findViewById(R.id.ad_sponsored_mob)).setText("Ad");
                    ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAppInstallAd.getBody());

                    ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

                    if (nativeAppInstallAd.getIcon() != null) {
                        ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
                    } else {
                        ((ImageView) unifiedNativeAdView.getIconView()).setImageResource(R.drawable.exit_empty_photo);
                    }

                    // The ad is attached only after all asset views are registered and filled.
                    unifiedNativeAdView.setNativeAd(nativeAppInstallAd);
                }

            }

        }


        animationImageView = (ImageView) dialogView.findViewById(R.id.iv_main_animation);
        // The drawable is kept in a field, so it is looked up and started only the first time a
        // dialog is built in this activity.
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) animationImageView.getDrawable();
            animationDrawable.start();
        }

        compressDialog.show();
    }

    /**
     * Set by the exit dialog's confirm button and read by the worker before each write; reset when
     * compression starts.
     */
    private boolean stopRequested = false;

    public void showExitDialog() {
        exitDialog = DialogUtils.showConfigurableTipsDialog(mContext, null
                , getResources().getString(R.string.image_comresss_exit_tips)
                , false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only sets the flag; the worker finishes decoding its current image, then
                        // sees the flag and posts message 6.
                        stopRequested = true;
                    }
                }, null, null, true);
        exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Opens the result screen when compression finished while this dialog was still
                // open, since the handler held it back then.
                if (compressFinished) {
                    showCompressResult(true);
                }
            }
        });
    }

    public void startCompress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Walks the snapshot taken at the last selection change, using each index as the
                // position in every message it posts.
                for (int i = 0; i < selectedImages.size(); i++) {
                    ImageDetail detail = selectedImages.get(i);
                    String path = detail.path;
                    int slashIndex = path.lastIndexOf("/");
                    String fileName = path.substring(slashIndex + 1);
                    // A missing file posts failure message 5 and the loop moves on to the next
                    // image.
                    if (!new File(path).exists()) {
                        Message failMessage = new Message();
                        failMessage.obj = i;
                        failMessage.what = 5;
                        uiHandler.sendMessage(failMessage);
                    } else {
                        // The output goes to the same directory and file name as the source, so
                        // compression replaces the original file.
                        String compressDir = path.substring(0, slashIndex);
                        File dirFile = new File(compressDir);
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }
                        Bitmap bitmap = MomentCollage.decodeRotated(path);
                        File file = new File(dirFile, fileName);
                        // Checked after decoding but before the write, so a stop leaves the
                        // current file untouched; the loop ends and posts nothing more.
                        if (stopRequested) {
                            uiHandler.sendEmptyMessage(6);
                            break;
                        }
                        Message message = new Message();
                        message.obj = i;
                        message.what = 7;
                        // The in-progress message advances the bar by a fifth of one image's
                        // slice, e.g. step 25 gives 5, and steps under 5 give 0.
                        int step = (int) (progressStep * 0.2);
                        message.arg1 = step;
                        uiHandler.sendMessage(message);
                        NativeUtil.a(bitmap, compressQuality, file.getAbsolutePath(), true);
                        // 通知系统更新修改后的图片
                        new MediaScanner(mContext, new File(file.getPath()));
                        // The new size is read back from the source path, which now holds the
                        // compressed output; the result screen sums these sizes.
                        detail.size = (FileUtil.getFileSize(path));
                        detail.imageType = 4;
                        // Records the image with imageType 4 before the success message is posted.
                        AlbumDbManager.getInstance().insertImageRecord(detail);
                        message = new Message();
                        message.obj = i;
                        message.what = 4;
                        uiHandler.sendMessage(message);
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private BackgroundExportHelper homeKeyWatcher;

    /**
     * A home press during this screen shows the background-export toast and sends the user to the
     * launcher.
     */
    private void initHomeKeyWatcher() {
        homeKeyWatcher = new BackgroundExportHelper(this);
        homeKeyWatcher.setListener(new BackgroundExportHelper.BackgroundExportListener() {
            @Override
            public void onHomePressed() {
                moveToHome();
            }

            @Override
            public void onHomeLongPressed() {

            }
        });
        homeKeyWatcher.startWatch();
    }

    private void moveToHome() {
        // Shown at the bottom for 5000 ms.
        ToastUtil.showToastResGravityDuration(R.string.background_exporting_tips, Gravity.BOTTOM, 5000);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops watching, paired with startWatch in initHomeKeyWatcher.
        homeKeyWatcher.stopWatch();
    }
}
