/*
 * Base for album fragments hosted in AlbumActivity. onCreateView keeps the root view: the first
 * call builds it through the subclass createView, and later calls detach it from its old parent so
 * it can be attached again. Each call also restyles the host's action bar and shows its top space,
 * and refresh and onShow are empty hooks for subclasses.
 */
package com.obsavel.album.folder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.flickmomentlite.R;

public abstract class AlbumBaseFragment extends Fragment {

    protected AlbumActivity activity;
    protected View rootView;
    public boolean isInitialized = false;
    public int position;
    public ImageView imageView;
    public boolean isReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables this fragment's options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cast means the hosting activity must be an AlbumActivity, or a ClassCastException is
        // thrown.
        activity = (AlbumActivity) getActivity();
        if (rootView == null) {
            rootView = createView(inflater, container);
        } else {
            // A view can have only one parent, so the reused view must be removed from its old one
            // before the framework attaches it again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        activity.getSupportActionBar().setBackgroundDrawable(
                activity.getResources().getDrawable(R.drawable.menu_focus));
        activity.setTopSpaceVisible(true);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void refresh() {

    }

    public void onShow() {

    }

    /**
     * 创建根视图
     *
     * @param inflater
     * @param container
     * @return
     */
    protected abstract View createView(LayoutInflater inflater,
                                       ViewGroup container);
}
