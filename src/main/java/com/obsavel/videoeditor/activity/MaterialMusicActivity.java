/*
 * Shows the downloadable music materials of one category, fetched from a server page by page, lets
 * the user preview a track in a dialog, and returns a chosen track to the caller. requestMusicList
 * starts a MusicListTask on the thread pool. The task's handleResponse stores the raw body in
 * responseJson, advances startId from nextStartId, and posts message 10 (first page or refresh),
 * 11 (next page) or 2 (failure) to messageHandler. The handler parses the body with Gson and fills
 * the adapter. Download callbacks arrive through the application-wide download listener set in
 * onResume. onUpdate, onError and onFinish turn them into messages 5, 3 and 4, which update tagged
 * row views on the main thread. Callers must set loadType before each request, because that field,
 * not the argument, decides whether a response replaces or extends the list.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.MaterialMusicAdapter;
import com.obsavel.videoeditor.database.MaterialMusicHistoryDao;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MaterialResult;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.DownloadCallback;
import com.obsavel.videoeditor.materialdownload.NetworkStorageUtils;
import com.obsavel.videoeditor.net.HttpRequestHelper;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MarginDialog;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.WheelProgressDialog;
import com.obsavel.videoeditor.util.MaterialMusicSelector;
import com.obsavel.videoeditor.util.MusicPlayer;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.OnLoadMoreListener;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;

/**
 * Serves as its own refresh, click, item-click, material-action, download and load-more listener,
 * so list, dialog and download events all land on this one instance.
 */
public class MaterialMusicActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, MaterialMusicAdapter.OnMaterialActionListener, DownloadCallback, OnLoadMoreListener {

    private RelativeLayout backLayout;
    private SuperListview listView;
    private RelativeLayout noDataLayout;
    public Handler handler = new Handler();

    /**
     * Server paging cursor. It is sent as startId in each request, replaced by nextStartId from
     * each parsed response, and reset to 0 before a first-page load.
     */
    private int startId = 0;
    private int loadCount = 0;
    /**
     * Read only by onLoadMore to judge whether the last page came back full.
     */
    private int pageSize = 50;

    /**
     * Raw body of the last response. The task writes it on the main thread before posting a
     * message, and the handler parses it. A null or empty value means nothing to show, and it is
     * set to null when the body is not valid JSON.
     */
    private String responseJson;
    /**
     * Items in adapter order. onItemClick indexes into it by list position, so appends must keep
     * it in step with the adapter.
     */
    private ArrayList<Material> materials;
    /**
     * Holds only the items from the most recent next-page response.
     */
    private ArrayList<Material> moreMaterials;
    private WheelProgressDialog loadingDialog;
    private MaterialMusicAdapter adapter;
    /**
     * At most one list request runs at a time; requestMusicList cancels the previous task before
     * starting a new one.
     */
    private MusicListTask musicTask;
    /**
     * 0 for a first page or refresh, 1 for a next page. handleResponse reads it to choose message
     * 10 or 11, and case 2 reads it to decide whether to roll pageNumber back.
     */
    private int loadType;
    /**
     * Pages believed loaded. onLoadMore increments it before a next-page request, case 2
     * decrements it when that request fails, and a refresh or a successful first page resets it to
     * 1.
     */
    private int pageNumber = 1;
    private Activity activity;
    private Button reloadButton;
    private int categoryType;

    private String categoryTitle;

    /**
     * Read from the launching intent and passed to the adapter.
     */
    private boolean pushOpen;

    private MusicPlayer musicPlayer;
    /**
     * True while the preview dialog is open, and item clicks are ignored while it is set. onPause
     * also overwrites it with the player's playing state, so onResume restarts only a track that
     * was actually playing.
     */
    private boolean previewing;

    /**
     * Intent extra passed to the adapter; stays 0 when absent.
     */
    private int showAddIcon = 0;

    /**
     * Local history of opened materials; an item found here loses its new badge.
     */
    private MaterialMusicHistoryDao materialDb;


    /**
     * Runs on the main thread, so every view update triggered by network or download callbacks
     * goes through here. Codes: 2 request failed, 10 first page, 11 next page, 3 download error, 4
     * download finished, 5 progress.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A failed request shows the empty view only when nothing is listed yet, so a
                // failed refresh keeps the existing rows visible.
                case 2:
                    dismissLoadingDialog();
                    if (responseJson == null || responseJson.equals("")) {
                        if (adapter == null || adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                        }
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }
                    // Undoes the increment made by onLoadMore so the same page can be asked for
                    // again on the next scroll.
                    if (loadType == 1 && pageNumber > 1) {
                        pageNumber--;
                    }
                    listView.hideMoreProgress();
                    ToastUtil.showToastResGravityDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    break;
                // First page or refresh: the parsed items replace the whole list.
                case 10:
                    dismissLoadingDialog();
                    // With no body there is nothing to parse, and any rows already shown are kept.
                    if (responseJson == null || responseJson.equals("")) {
                        if (adapter == null || adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    MaterialResult result = gson.fromJson(responseJson, MaterialResult.class);
                    // The server sends relative icon and audio paths, and each one gets this head
                    // prefixed, e.g. head "h/" and icon "a.png" give "h/a.png".
                    String urlhead = result.getResource_url();
                    materials = new ArrayList<>();
                    materials = result.getMateriallist();

                    for (int i = 0; i < materials.size(); i++) {
                        materials.get(i).setMaterial_icon(urlhead + materials.get(i).getMaterial_icon());
                        materials.get(i).setMaterial_pic(urlhead + materials.get(i).getMaterial_pic());

                        // Items already recorded in the local history are shown without the new
                        // badge.
                        Material localMaterial = materialDb.getMaterial(materials.get(i).getId());
                        if (localMaterial != null) {
                            materials.get(i).setIs_new(0);
                        }
                    }
                    // Passes the list to NetworkStorageUtils so each item's state is refreshed
                    // before display.
                    NetworkStorageUtils.refreshMaterialStates(MaterialMusicActivity.this, materials);
                    pageNumber = 1;
                    // Cleared first so a refresh does not stack the same items twice.
                    adapter.clearMaterials();
                    adapter.addMaterialList(materials, true);
                    listView.hideMoreProgress();
                    break;
                // Next page: the items are prefixed like case 10, appended to materials and handed
                // to the adapter, but their new flag is left as the server sent it.
                case 11:
                    dismissLoadingDialog();
                    Gson moregson = new Gson();
                    MaterialResult moreresult = moregson.fromJson(responseJson, MaterialResult.class);
                    String moreurlhead = moreresult.getResource_url();
                    moreMaterials = new ArrayList<>();
                    moreMaterials = moreresult.getMateriallist();
                    for (int i = 0; i < moreMaterials.size(); i++) {
                        moreMaterials.get(i).setMaterial_icon(moreurlhead + moreMaterials.get(i).getMaterial_icon());
                        moreMaterials.get(i).setMaterial_pic(moreurlhead + moreMaterials.get(i).getMaterial_pic());
                    }
                    NetworkStorageUtils.refreshMaterialStates(MaterialMusicActivity.this, moreMaterials);
                    // Keeps materials in step with the adapter so onItemClick's position lookup
                    // still matches after appending.
                    materials.addAll(moreMaterials);
                    adapter.setMaterialList(moreMaterials);
                    listView.hideMoreProgress();
                    break;
                // Download error posted by onError. The handler rebinds the list and relabels the
                // row's state button. It then points to a likely cause: too little external space
                // for the remaining bytes, or no network.
                case 3:
                    SiteInfoBean item = (SiteInfoBean) msg.getData().getSerializable("item");
                    if (item == null) {
                        return;
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (listView != null) {
                        // Rows tag their views with a prefix plus the material id, e.g. "state12",
                        // so a row is found without knowing its position.
                        Button state = (Button) listView.findViewWithTag("state" + item.materialID);
                        if (state != null) {
                            state.setText("暂停");
                            state.invalidate();
                        }
                    }
                    // Bytes still needed = fileSize - downloadLength, e.g. a 10 MB file with 4 MB
                    // done needs 6 MB free.
                    if (NetworkStorageUtils.getExternalFreeBytes() < item.fileSize - item.downloadLength) {
                        ToastUtil.showToastResGravityDuration(R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
                        return;
                    }
                    boolean isNetActive = DeviceUtil.isNetworkAvailable(MaterialMusicActivity.this);
                    if (!isNetActive) {
                        ToastUtil.showToastResGravityDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }
                    break;
                // Download finished, posted by onFinish: the row's state button is hidden and its
                // play icon shown, then the list is rebound.
                case 4:
                    MobclickAgent.onEvent(MaterialMusicActivity.this, "DOWNLOAD_MATERIAL_AUDIO_SUCCESS");
                    int mid = msg.getData().getInt("materialID");
                    if (listView != null) {
                        Button btnView = (Button) listView.findViewWithTag("state" + mid);
                        if (btnView != null) {
                            btnView.setVisibility(View.GONE);
                        }
                        ImageView iv = (ImageView) listView.findViewWithTag("play" + mid);
                        if (iv != null) {
                            iv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Logger.logError("MaterialMusicActivity", "gv_album_list为空");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        Logger.logError("MaterialMusicActivity", "albumGridViewAdapter为空");
                    }
                    break;
                // Progress from onUpdate is clamped to 100 and written into the row's percent
                // label. A value of 0 is skipped, so the label keeps its earlier text.
                case 5:
                    int processBeanId = msg.getData().getInt("materialID");
                    int process = msg.getData().getInt("process");
                    if (process > 100) {
                        process = 100;
                    }
                    if (listView != null && process != 0) {
                        TextView tv = (TextView) listView.findViewWithTag("process"
                                + processBeanId);
                        if (tv != null) {
                            tv.setText(process + "%");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Reads the category and display options from the extras before initViews, since the title and
     * adapter need them. It then builds the loading dialog that loadInitialData shows, and takes
     * the shared MusicPlayer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_music);
        activity = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pushOpen = bundle.getBoolean("pushOpen");
            categoryType = bundle.getInt("category_type");
            categoryTitle = bundle.getString("category_title", "");
            showAddIcon = bundle.getInt("is_show_add_icon", 0);
        }
        initViews();
        loadingDialog = WheelProgressDialog.createProgress(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadInitialData();

        musicPlayer = MusicPlayer.getInstance();
    }

    /**
     * Requests the first page only when the device is online and nothing is listed yet. Offline
     * with an empty list, it shows the no-data view instead.
     */
    private void loadInitialData() {
        if (DeviceUtil.isNetworkAvailable(this)) {
            noDataLayout.setVisibility(View.GONE);
            if (adapter == null || adapter.getCount() == 0) {
                startId = 0;
                pageNumber = 1;
                loadingDialog.show();
                loadType = 0;
                requestMusicList(0);
            }

        } else {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Registers this instance as the application-wide download listener so downloads report here,
     * and resumes a preview that onPause interrupted.
     */
    @Override
    public void onResume() {
        super.onResume();
        VideoEditorApplication.getInstance().downloadListener = this;
        MobclickAgent.onResume(this);
        if (previewing) {
            musicPlayer.play();
        }
    }

    /**
     * Records whether the preview was playing into previewing before pausing, which onResume uses
     * to decide whether to restart playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        previewing = musicPlayer.isPlaying();
        musicPlayer.pause();
    }

    /**
     * Wires views and listeners. The adapter is created here with this activity as its
     * material-action listener, and the history DAO is opened before any response can need it.
     */
    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(categoryTitle);
        listView = (SuperListview) findViewById(R.id.lv_music_list_material);
        listView.setRefreshListener(this);
        listView.setRefreshingColors(
                getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green),
                getResources().getColor(R.color.red));
        listView.setupMoreListener(this, 1);
        listView.getList().setSelector(R.drawable.listview_select);

        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) findViewById(R.id.btn_reload_material_list);
        materialDb = new MaterialMusicHistoryDao(this);
        adapter = new MaterialMusicAdapter(this, pushOpen, showAddIcon, this);
        listView.setAdapter(adapter);
        reloadButton.setOnClickListener(this);

        listView.setOnItemClickListener(this);
    }

    /**
     * Stops the shared player. It clears the download listener only if it still points here, so
     * another activity that took over the slot keeps it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        musicPlayer.stop();
        if (VideoEditorApplication.getInstance().downloadListener == this) {
            VideoEditorApplication.getInstance().downloadListener = null;
        }
    }

    /**
     * Rebinds rows before the list becomes visible so download states that changed while away are
     * redrawn.
     */
    @Override
    public void onStart() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    /**
     * Does nothing but show the empty view when offline with an empty list. A cancelled task gets
     * onCancelled instead of onPostExecute, so only the newest response reaches handleResponse.
     */
    private void requestMusicList(final int type) {
        if (!DeviceUtil.isNetworkAvailable(this)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (musicTask != null) {
            musicTask.cancel(true);
        }
        musicTask = new MusicListTask();
        musicTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Dismisses only while the activity is neither finishing nor destroyed, since a late response
     * may arrive after the window is gone.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()&&
                activity!=null&&!activity.isFinishing() &&!VideoEditorApplication.isActivityDestroyed(activity))
            loadingDialog.dismiss();
    }

    /**
     * Divides the raw progress by 10 with integer division, e.g. 735 becomes 73, then posts it to
     * case 5. Posting through the handler moves the view update to the main thread.
     */
    @Override
    public void onUpdate(Object object) {
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean == null) {
            return;
        }
        int process = bean.getProgress() / 10;
        Message msg = messageHandler.obtainMessage();
        msg.getData().putInt("materialID", bean.materialID);
        msg.getData().putInt("process", process);
        msg.what = 5;
        messageHandler.sendMessage(msg);
    }

    /**
     * Sets the bean's state to 6, then posts it as a Serializable together with the message text
     * to case 3, which does the UI work.
     */
    @Override
    public void onError(Exception e, String msg, Object object) {
        synchronized (this) {
            Logger.logError("MaterialMusicActivity", "updateProcess(Exception e, String msg,Object object)");
            Logger.logError("MaterialMusicActivity", "msg为" + msg);
            SiteInfoBean bean = (SiteInfoBean) object;
            if (bean != null) {
                Logger.logError("MaterialMusicActivity", "bean.materialID为" + bean.materialID);
                Logger.logError("MaterialMusicActivity", "bean.state为" + bean.state);
                bean.state = 6;
                Bundle bundle = new Bundle();
                bundle.putString("msg", msg);
                bundle.putSerializable("item", bean);
                Message msgObj = Message.obtain();
                msgObj.setData(bundle);
                msgObj.what = 3;
                messageHandler.sendMessage(msgObj);
            }
        }
    }

    /**
     * Resets the bean's downloadLength to 0 and posts only the material id to case 4; the paths
     * built here are just logged.
     */
    @Override
    public void onFinish(Object object) {
        Logger.logError("MaterialMusicActivity", "updateFinish");
        SiteInfoBean bean = (SiteInfoBean) object;
        Logger.logError("MaterialMusicActivity", "materialID" + bean.materialID);
        Logger.logError("MaterialMusicActivity", "bean.sFileName" + bean.sFileName);
        Logger.logError("MaterialMusicActivity", "bean.sFilePath" + bean.sFilePath);
        Logger.logError("MaterialMusicActivity", "bean.materialOldVerCode" + bean.materialOldVerCode);
        Logger.logError("MaterialMusicActivity", "bean.materialVerCode" + bean.materialVerCode);
        Logger.logError("MaterialMusicActivity", "bean.fileSize" + bean.fileSize);
        Logger.logError("MaterialMusicActivity", "filePath" + bean.sFilePath + File.separator + bean.sFileName);
        String zipName = bean.sFileName;
        String zipPath = bean.sFilePath;
        String filePath = zipPath + File.separator + zipName;
        String fileSizePath = filePath + ".size";
        Logger.logError("MaterialMusicActivity", "filePath" + filePath);
        Logger.logError("MaterialMusicActivity", "zipPath" + zipPath);
        Logger.logError("MaterialMusicActivity", "zipName" + zipName);
        Logger.logError("MaterialMusicActivity", "解压完成状态");
        bean.downloadLength = 0;
        Bundle bundle = new Bundle();
        bundle.putInt("materialID", bean.materialID);
        Message msg = Message.obtain();
        msg.setData(bundle);
        msg.what = 4;
        messageHandler.sendMessage(msg);
    }

    /**
     * The reload button repeats the first-page reset of onRefresh and also shows the loading
     * dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                VideoEditorApplication.backToMain(this);
                break;
            case R.id.btn_reload_material_list:
                if (DeviceUtil.isNetworkAvailable(this)) {
                    pageNumber = 1;
                    loadingDialog.show();
                    startId = 0;
                    loadType = 0;
                    requestMusicList(0);
                } else {
                    ToastUtil.showToastResGravityDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ignored while a preview is open. The first open of a new item saves it to history and clears
     * its badge. The preview then takes the item from materials at the same position, relying on
     * materials mirroring the adapter order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (previewing) {
            return;
        }
        Material material = adapter.getMaterial(position);
        if (material.getIs_new() == 1) {
            materialDb.saveMaterial(material);
            material.setIs_new(0);
            adapter.notifyDataSetChanged();
        }
        showPlayDialog(materials.get(position));
    }

    /**
     * Sets previewing before the dialog shows. The dismiss listener stops the player and clears
     * the flag, so closing by any route ends playback and re-enables item clicks.
     */
    private void showPlayDialog(Material material) {
        previewing = true;
        final Dialog dialog = new MarginDialog(this, R.style.fade_dialog_style);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_play_music, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_music_title);
        final TextView tvLoading = (TextView) view.findViewById(R.id.tv_loading);
        Button btClose = (Button) view.findViewById(R.id.bt_close);
        final TextView tvStart = (TextView) view.findViewById(R.id.tv_start);
        final TextView tvEnd = (TextView) view.findViewById(R.id.tv_end);
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.progressbar);
        final Button btPlay = (Button) view.findViewById(R.id.bt_play);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                musicPlayer.stop();
                previewing = false;
            }
        });

        dialog.show();
        tvTitle.setText(material.getMaterial_name());
        // Elapsed time starts at zero; the total appears only once buffering reports a duration.
        String duration = SystemUtility.formatMsecToMinuteAndMsec(0);
        tvStart.setText(duration);

        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state stands for "playing": tapping a selected button
                // pauses, tapping an unselected one plays.
                if (btPlay.isSelected()) {
                    btPlay.setSelected(false);
                    musicPlayer.pause();
                } else {
                    btPlay.setSelected(true);
                    musicPlayer.play();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Turns bar progress into a fraction, e.g. 40 gives 0.4, on the same 0–100 scale
                // that onProgressUpdate writes, and marks the button as playing.
                float rate = (float) seekBar.getProgress() / 100f;
                musicPlayer.seekTo(rate);
                btPlay.setSelected(true);
            }
        });

        musicPlayer.setOnPlayListener(new MusicPlayer.OnPlayListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                musicPlayer.play();
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int bufferPercent) {

                Logger.logInfo("MaterialMusicActivity", "onBufferingUpdate:" + mp.getDuration() + "---" + bufferPercent);
                // "--/--" is the placeholder written by onLoadStart, so the total duration is
                // filled once per load.
                if ("--/--".equals(tvEnd.getText().toString())) {
                    String duration = SystemUtility.formatMsecToMinuteAndMsec(mp.getDuration());
                    tvEnd.setText(duration);
                }
                if (tvLoading.getVisibility() == View.VISIBLE) {
                    tvLoading.setVisibility(View.GONE);
                }
                // Only values within 0–100 are applied to the secondary (buffered) bar.
                if (bufferPercent >= 0 && bufferPercent <= 100) {
                    seekBar.setSecondaryProgress(bufferPercent);
                }
            }

            @Override
            public void onProgressUpdate(MediaPlayer mp, float percent) {
                // A zero fraction is ignored so the label and bar are not reset. For example, 0.25
                // of a 200000 ms track shows 50000 ms elapsed and sets progress to 25.
                if (percent == 0) {
                    return;
                }
                String durationText = SystemUtility.formatMsecToMinuteAndMsec((int) (mp.getDuration() * percent));
                tvStart.setText(durationText);
                int progress = (int) (percent * 100);
                seekBar.setProgress(progress);
            }

            @Override
            public void onLoadStart(MediaPlayer mp) {
                // A new source resets the total-time placeholder, shows the loading label and
                // clears the buffered bar.
                tvEnd.setText("--/--");
                if (tvLoading.getVisibility() == View.GONE) {
                    tvLoading.setVisibility(View.VISIBLE);
                }
                seekBar.setSecondaryProgress(0);
            }
        });

        Logger.logInfo(null, "音乐远程地址：" + material.getMaterial_pic());
        String local = material.getMusicPath();
        File musicFile = new File(local);
        // play the downloaded file if present, otherwise stream from the remote address
        if (musicFile.exists()) {
            musicPlayer.playMusic(local, false);
        } else {
            musicPlayer.playMusic(material.getMaterial_pic(), true);
        }
        btPlay.setSelected(true);
    }

    /**
     * Swipe refresh reloads from startId 0 as a first page, without the loading dialog.
     */
    @Override
    public void onRefresh() {
        if (DeviceUtil.isNetworkAvailable(this)) {
            pageNumber = 1;
            startId = 0;
            loadType = 0;
            requestMusicList(0);
        } else {
            ToastUtil.showToastResGravityDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Asks for another page only when the listed count fills every page loaded so far. With
     * pageSize 50 and pageNumber 1, 50 items gives 50/50 = 1 ≥ 1, so page 2 is requested. With 49
     * items it gives 0, the last page was short, and the spinner is hidden.
     */
    @Override
    public void onLoadMore(int totalItemsCount, int currentPage, int type) {
        if (totalItemsCount / pageSize >= pageNumber) {
            if (DeviceUtil.isNetworkAvailable(activity)) {
                pageNumber++;
                listView.showMoreProgress();
                loadType = 1;
                requestMusicList(1);
            } else {
                ToastUtil.showToastResGravityDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                listView.hideMoreProgress();
            }
        } else
            listView.hideMoreProgress();
    }

    /**
     * MaterialMusicSelector builds the result intent; this activity returns it with result code 1
     * and closes.
     */
    @Override
    public void onMaterialAction(MaterialMusicAdapter adapter, Material material) {
        new MaterialMusicSelector(this, material, new MaterialMusicSelector.OnSelectListener() {
            @Override
            public void onSelected(Intent intent) {
                setResult(1, intent);
                finish();
            }
        }).select();
    }

    /**
     * backToMain runs before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        VideoEditorApplication.backToMain(this);
        super.onBackPressed();
    }

    /**
     * Raw AsyncTask: the body string is fetched off the main thread and comes back through
     * onPostExecute to handleResponse on the main thread.
     */
    private class MusicListTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchMusicList((Void[]) params);
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Called instead of onPostExecute when requestMusicList cancels the task, so a superseded
         * result never touches the list.
         */
        @Override
        protected void onCancelled(Object o) {
            handleCancelled((String) o);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((String) o);
        }

        /**
         * Builds the request body from startId and categoryType as they are when the background
         * thread runs. If building the JSON throws, the request is still sent with an empty body.
         */
        protected String fetchMusicList(Void... params) {
            String musichttpJson = "";
            try {
                JSONObject musicjson = new JSONObject();
                musicjson.put("versionName", VideoEditorApplication.versionName);
                musicjson.put("versionCode", VideoEditorApplication.versionCode);
                musicjson.put("lang", VideoEditorApplication.language);
                musicjson.put("typeId", categoryType);
                musicjson.put("startId", startId);
                musicjson.put("actionId", "/musicClient/getMusics.htm?");
                musicjson.put("pkgName", VideoEditorApplication.appPackageName);
                musicjson.put("osType", "1");
                musicjson.put("materialType", "7");
                musicjson.put("screenResolution", VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight);
                musichttpJson = musicjson.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return HttpRequestHelper.requestZone("/musicClient/getMusics.htm?", musichttpJson);
        }

        /**
         * Runs on the main thread. startId is advanced from nextStartId before retCode is checked,
         * and only a retCode of 1 counts as success. A missing field or invalid JSON clears
         * responseJson and posts failure message 2.
         */
        protected void handleResponse(String jsonResponse) {
            if (jsonResponse != null) {
                JSONObject json;
                try {
                    responseJson = jsonResponse;
                    json = new JSONObject(jsonResponse);

                    startId = json.getInt("nextStartId");
                    int retCode1 = json.getInt("retCode");
                    if (retCode1 == 1) {
                        if (loadType == 0) {
                            messageHandler.sendEmptyMessage(10);
                        } else {
                            messageHandler.sendEmptyMessage(11);
                        }
                    } else {
                        Logger.logError("MaterialMusicActivity", "获取失败,没有更新......");
                        messageHandler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseJson = null;
                    messageHandler.sendEmptyMessage(2);
                }
            } else {
                Logger.logError("MaterialMusicActivity", "获取失败,没有更新......");
                messageHandler.sendEmptyMessage(2);
            }
        }

        protected void handleCancelled(String musicResult) {

        }
    }
}
