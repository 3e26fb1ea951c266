/*
 * Lists the music materials stored in the download manager's database under type 7. The query runs
 * in an AsyncTask started from setUserVisibleHint the first time the page becomes visible, and the
 * loading flag blocks repeat queries until onAttach or onDestroyView clears it. The result
 * replaces the materials field and is handed to the adapter that initViews created. Item clicks
 * and bus messages are received but do nothing.
 */
package com.obsavel.videoeditor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.MusicSettingAdapter;
import com.obsavel.videoeditor.event.BusEvent;
import com.obsavel.videoeditor.event.MessageListener;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.WheelProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class MaterialMusicSettingFragment extends Fragment implements AdapterView.OnItemClickListener, MessageListener {
    private int type;
    private Activity activity;
    private Context context;
    private ListView listView;
    /**
     * Set when a query starts and cleared only by onAttach and onDestroyView, so each view
     * lifetime queries at most once.
     */
    private boolean loading;
    private MusicSettingAdapter adapter;
    private WheelProgressDialog loadingDialog = null;
    /**
     * Starts as an empty list so the adapter has data before the query finishes; showMaterials
     * replaces it.
     */
    List<Material> materials = new ArrayList<Material>();

    /**
     * The context must be an Activity because of the cast; type is stored both in the field and in
     * the arguments.
     */
    public static MaterialMusicSettingFragment newInstance(Context context, int type) {
        Logger.logInfo("MaterialMusicSettingFragment", type + "===>" + "initFragment");
        MaterialMusicSettingFragment fragment = new MaterialMusicSettingFragment();
        fragment.context = (Context) context;
        fragment.activity = (Activity) context;
        fragment.type = type;
        Bundle bundle = new Bundle();
        bundle.putInt("type", fragment.type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.logInfo("MaterialMusicSettingFragment", type + "===>" + "onAttach");
        this.activity = activity;
        this.context = (Context) this.activity;
        loading = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo("MaterialMusicSettingFragment", type + "===>" + "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logInfo("MaterialMusicSettingFragment", type + "===>" + "onDestroyView");
        loading = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.logInfo("MaterialMusicSettingFragment", type + "===>" + "onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("MaterialMusicSettingFragment", type + "===>" + "onCreateView");
        // Falls back to the host activity, and then to the application instance, when no context
        // is set.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        // Assumes arguments exist, as newInstance always sets them; type is re-read from them
        // here.
        type = getArguments().getInt("type");
        View view = inflater.inflate(R.layout.fragment_material_setting, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View mainView) {
        listView = (ListView) mainView.findViewById(R.id.listview_material_setting);

        adapter = new MusicSettingAdapter(context, materials);
        listView.setAdapter(adapter);
        // Only showMaterials uses this dialog, dismissing it if it is showing.
        loadingDialog = WheelProgressDialog.createProgress(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logInfo("MaterialMusicSettingFragment", type + "===>" + "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 当前Fragment可见时加载本地素材
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.logInfo("MaterialMusicSettingFragment", type + "===>" + "setUserVisibleHint=" + isVisibleToUser);
        // Starts a query only on becoming visible, when none has run in this view lifetime and a
        // context exists.
        if (isVisibleToUser && !loading && (context != null)) {
            loading = true;
            // Without any activity the method returns before super.setUserVisibleHint, leaving
            // loading true so that no later hint retries.
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                } else {
                    activity = getActivity();
                }
            }
            new AsyncTask<Void, Void, List<Material>>() {

                @Override
                protected List<Material> doInBackground(
                        Void... params) {
                    return loadMaterials(params);
                }

                @Override
                protected void onPostExecute(
                        List<Material> result) {
                    showMaterials(result);
                }

                protected List<Material> loadMaterials(
                        Void... params) {
                    // Runs on the background thread, which keeps the database query off the main
                    // thread.
                    return VideoEditorApplication.getInstance().getDownloadTaskManager().database.getMaterialsByType(7);
                }

                protected void showMaterials(
                        List<Material> result) {
                    // The dialog is dismissed only while the activity is not finishing.
                    if ((context != null) && (!((Activity) context).isFinishing())) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                    }
                    materials = result;
                    // A null result, or a result that arrives before initViews has created the
                    // adapter, shows an error toast instead of the list.
                    if ((materials != null) && (adapter != null)) {
                        adapter.setMaterialList(materials);
                    } else {
                        ToastUtil.showToastGravityDuration("error", -1, 1);
                    }
                }
            }.execute();
        }
        // super is called after the query is started, so it runs for both visible and hidden
        // hints.
        super.setUserVisibleHint(isVisibleToUser);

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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request and result codes.
        Logger.logInfo("MaterialMusicSettingFragment", "MaterialMusicSettingFragment" + type + "===>" + "onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }

    @Override
    public void onMessage(BusEvent event) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
