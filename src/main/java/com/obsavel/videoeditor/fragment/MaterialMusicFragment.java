/*
 * Lists music categories fetched from a server. The first load starts only once the view exists
 * and the page is visible, and the list also offers pull-to-refresh, paged load-more and a retry
 * button for when the device is offline. Each entry point sets pageNumber, startId and loadMode,
 * then calls loadCategories, which cancels any running MusicListTask and starts a new one. The
 * task posts a JSON request; handleResponse replaces the adapter's list when loadMode is 0 and
 * appends to it when loadMode is 1. Stored version codes are compared with the server's, and
 * tapping a category saves it and opens its detail screen.
 */
package com.obsavel.videoeditor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ActivityLauncher;
import com.obsavel.videoeditor.adapter.MusicCategoryAdapter;
import com.obsavel.videoeditor.database.MusicCategoryDao;
import com.obsavel.videoeditor.gsonentity.MaterialMusicCategoryResult;
import com.obsavel.videoeditor.gsonentity.MusicCategory;
import com.obsavel.videoeditor.net.HttpRequestHelper;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.WheelProgressDialog;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.OnLoadMoreListener;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialMusicFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, OnLoadMoreListener {
    private int type;
    private Activity activity;
    private Context context;
    private boolean pushOpen;
    /**
     * loadIfReady needs both flags true, so whichever of onCreateView or setUserVisibleHint
     * happens second triggers the first load.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    private SuperListview listView;
    private MusicCategoryAdapter adapter;
    /**
     * Written on the background thread by doInBackground and returned as the task result.
     */
    private String responseJson;
    /**
     * Cursor sent as startId in each request; it is reset to 0 for a first page and advanced from
     * the response's nextStartId when that value is positive.
     */
    private int startId;
    /**
     * 0 makes handleResponse replace the list and 1 makes it append; the task reads this field
     * when the response arrives.
     */
    private int loadMode;
    /**
     * pageNumber counts the pages loaded so far and, together with pageSize, decides in onLoadMore
     * whether another page can exist; it is not sent to the server.
     */
    private int pageNumber = 1;
    private int pageSize = 50;
    private MusicCategoryDao musicCategoryDb;

    /**
     * 是否显示'添加'按钮
     * 0 不显示
     * 1 显示
     */
    private int categoryType;

    private WheelProgressDialog loadingDialog;
    //没有网络的提示
    private View noDataView;
    private Button reloadButton;
    private MusicListTask loadTask;

    /**
     * The context must be an Activity because of the cast. The arguments are read back at once
     * through the getters, so type, pushOpen and categoryType are set before the fragment is
     * attached.
     */
    public static MaterialMusicFragment newInstance(Context context, int type, Boolean push, int categoryType) {
        Logger.logInfo("MaterialMusicFragment", type + "===>" + "initFragment");
        MaterialMusicFragment fragment = new MaterialMusicFragment();
        fragment.context = (Context) context;
        fragment.activity = (Activity) context;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putBoolean("pushOpen", push);
        bundle.putInt("categoryType", categoryType);
        fragment.setArguments(bundle);
        fragment.type = fragment.getType();
        fragment.pushOpen = fragment.isPushOpen();
        fragment.categoryType = fragment.getCategoryType();
        return fragment;
    }

    /**
     * Each of these getters returns its default when there are no arguments.
     */
    private int getType() {
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            return 0;
        } else {
            return bundle.getInt("type", 0);
        }
    }

    private boolean isPushOpen() {
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            return false;
        } else {
            return bundle.getBoolean("pushOpen", false);
        }
    }

    private int getCategoryType() {
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            return 0;
        } else {
            return bundle.getInt("categoryType", 0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.logInfo("MaterialMusicFragment", type + "===>" + "onAttach");
        this.activity = activity;
        this.context = (Context) this.activity;
        super.onAttach(activity);
        musicCategoryDb = new MusicCategoryDao(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo("MaterialMusicFragment", type + "===>" + "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logInfo("MaterialMusicFragment", type + "===>" + "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.logInfo("MaterialMusicFragment", type + "===>" + "onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("MaterialMusicFragment", type + "===>" + "onCreateView");
        View view = inflater.inflate(R.layout.fragment_material_music, container, false);
        listView = (SuperListview) view.findViewById(R.id.material_music_listview);
        listView.setOnItemClickListener(this);
        listView.setRefreshListener(this);
        listView.setRefreshingColors(getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green),
                getResources().getColor(R.color.red));

        listView.setupMoreListener(this, 1);
        listView.getList().setSelector(R.drawable.listview_select);
        noDataView = view.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);
        loadingDialog = WheelProgressDialog.createProgress(getActivity());
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Retry resets to the first page in replace mode, like pull-to-refresh, but also shows the
        // loading dialog.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    pageNumber = 1;
                    startId = 0;
                    loadMode = 0;
                    loadCategories(loadMode);
                } else {
                    ToastUtil.showToastResGravityDuration(R.string.network_bad, -1, 0);
                }
            }
        });
        adapter = new MusicCategoryAdapter(getActivity(), pushOpen, categoryType);
        listView.setAdapter(adapter);
        viewCreated = true;
        loadIfReady();
        return view;
    }

    /**
     * Loads only when the list is empty, so switching back to a page that already has items does
     * not fetch again. When offline with an empty list, it shows the no-data view instead.
     */
    private void loadIfReady() {
        if (!viewCreated || !visibleToUser) {
            return;
        }

        if (DeviceUtil.isNetworkAvailable(context)) {
            noDataView.setVisibility(View.GONE);
            if ((adapter == null) || (adapter.getCount() == 0)) {
                startId = 0;
                loadingDialog.show();
                pageNumber = 1;
                loadMode = 0;
                loadCategories(loadMode);
            }
        } else {
            if ((adapter == null) || (adapter.getCount() == 0)) {
                noDataView.setVisibility(View.VISIBLE);
            }
            hideLoading();
        }

    }

    /**
     * The mode argument is not read here; the task uses the loadMode field, so callers set that
     * field first. When offline, the no-data view appears only if nothing is listed yet.
     */
    private void loadCategories(int mode) {
        if (!DeviceUtil.isNetworkAvailable(context)) {
            if ((adapter == null) || (adapter.getCount() == 0)) {
                noDataView.setVisibility(View.VISIBLE);
                hideLoading();
            }
            return;
        }
        // After cancel(true) the older task's onPostExecute does not run, so a superseded response
        // is dropped; that task's onCancelled hides loading instead.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new MusicListTask();
        // THREAD_POOL_EXECUTOR runs the task without waiting behind other AsyncTasks on the
        // default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The dialog is dismissed only while the activity is neither finishing nor destroyed; the
     * load-more spinner is hidden in every case.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if ((activity != null) && (!activity.isFinishing())
                    && (!VideoEditorApplication.isActivityDestroyed(activity))) {
                loadingDialog.dismiss();
            }

        }
        listView.hideMoreProgress();
    }

    //Item点击事件,打开所选音乐分类
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MusicCategory musicCategory = (MusicCategory) adapter.getCategory(position);
        // A server version that differs from the stored one marks a changed category; saving it
        // and copying ver_code into old_code records it as seen and redraws the row.
        if (musicCategory.getVer_code() != musicCategory.getOld_code()) {
            musicCategoryDb.saveMusicCategory(musicCategory);
            musicCategory.setOld_code(musicCategory.getVer_code());
            adapter.notifyDataSetChanged();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("category_type", musicCategory.getId());
        bundle.putString("category_title", musicCategory.getName());
        bundle.putBoolean("pushOpen", pushOpen);
        bundle.putInt("is_show_add_icon", categoryType);
        // categoryType 1 (add button shown) opens the category for a result with request code 0;
        // any other value opens it normally.
        if (categoryType == 1) {
            ActivityLauncher.startMaterialMusicForResult(getActivity(), bundle, 0);
        } else {
            ActivityLauncher.startMaterialMusic(getActivity(), bundle);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logInfo("MaterialMusicFragment", type + "===>" + "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.logInfo("MaterialMusicFragment", type + "===>" + "setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            visibleToUser = true;
        } else {
            visibleToUser = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
        loadIfReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        if (DeviceUtil.isNetworkAvailable(context)) {
            pageNumber = 1;
            startId = 0;
            loadMode = 0;
            loadCategories(loadMode);
        } else {
            ToastUtil.showToastResGravityDuration(R.string.network_bad, -1, 0);
        }
    }

    @Override
    public void onLoadMore(int itemsCount, int maxLastVisiblePosition, int pageIndex) {
        // Stops when the last page came back short. With pageSize 50 and pageNumber 1, 30 items
        // give 30/50 = 0 < 1 and stop, while 50 items give 1 < 1, which is false, so page 2 is
        // fetched.
        if (itemsCount / pageSize < pageNumber) {
            listView.hideMoreProgress();
            return;
        }

        if (DeviceUtil.isNetworkAvailable(context)) {
            // pageNumber is increased before the request, and the result is appended to the list
            // (loadMode 1).
            pageNumber++;
            listView.showMoreProgress();
            loadMode = 1;
            loadCategories(loadMode);
        } else {
            ToastUtil.showToastResGravityDuration(R.string.network_bad, -1, 0);
            listView.hideMoreProgress();
        }

    }

    /**
     * 音乐分类列表网络请求异步任务
     */
    private class MusicListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                JSONObject data = new JSONObject();
                data.put("startId", startId);
                data.put("lang", VideoEditorApplication.language);
                data.put("versionCode", VideoEditorApplication.versionCode);
                data.put("versionName", VideoEditorApplication.versionName);
                data.put("actionId", "/musicClient/getMusicTypeList.htm?");
                data.put("osType", 1);
                data.put("pkgName", VideoEditorApplication.appPackageName);
                String json = data.toString();
                // The same action path is sent both as actionId in the body and as the request
                // path.
                responseJson = HttpRequestHelper.requestZone("/musicClient/getMusicTypeList.htm?", json);
            } catch (Exception e) {
                // Any failure while building or sending the request is only printed;
                // handleResponse then deals with whatever result is returned.
                e.printStackTrace();
            }
            return responseJson;
        }

        /**
         * Runs instead of onPostExecute after a cancel, and only hides loading.
         */
        @Override
        protected void onCancelled(String result) {
            handleCancelled(result);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        @Override
        protected void onCancelled() {
            hideLoading();
        }

        protected void handleCancelled(String result) {
            hideLoading();
        }

        /**
         * Loading is hidden first so that it ends on every outcome. nextStartId is read before
         * retCode, so the cursor advances even when retCode is not 1; a retCode other than 1 shows
         * the network toast.
         */
        protected void handleResponse(String result) {
            hideLoading();
            if (result != null && !result.equals("")) {
                noDataView.setVisibility(View.GONE);
                int retCode = 0;
                try {
                    JSONObject result_beg = new JSONObject(result);
                    int next_startId = result_beg.getInt("nextStartId");
                    if (next_startId > 0) {
                        startId = next_startId;
                    }
                    retCode = result_beg.getInt("retCode");
                    if (retCode == 1) {

                        Gson gson = new Gson();

                        MaterialMusicCategoryResult result_all = gson.fromJson(result, MaterialMusicCategoryResult.class);

                        List<MusicCategory> musicCategoryList = result_all.getMusicTypelist();

                        for (int i = 0; i < musicCategoryList.size(); i++) {
                            MusicCategory musicCategory = (MusicCategory) musicCategoryList.get(i);
                            // old_code is filled from the database by category id so that the
                            // adapter and onItemClick can compare it with ver_code.
                            musicCategory.setOld_code(musicCategoryDb.getMusicCategoryVerCode(musicCategory.getId()));
                        }
                        if (loadMode == 0)
                            adapter.setCategories(musicCategoryList);
                        else
                            adapter.addCategories(musicCategoryList);

                    } else {
                        ToastUtil.showToastResGravityDuration(R.string.network_bad, -1, 0);
                    }
                } catch (JSONException e) {
                    // Parse failures and empty responses show the toast and the no-data view only
                    // when nothing is listed, so items already shown stay visible.
                    e.printStackTrace();
                    if ((adapter == null) || (adapter.getCount() == 0)) {
                        ToastUtil.showToastResGravityDuration(R.string.network_bad, -1, 0);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if ((adapter == null) || (adapter.getCount() == 0)) {
                    ToastUtil.showToastResGravityDuration(R.string.network_bad, -1, 0);
                    noDataView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
