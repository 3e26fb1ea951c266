/*
 * Uses the same reused-root-view pattern as AlbumBaseFragment, but for fragments hosted in
 * AlbumSelectActivity. The activity field here hides the inherited one, and because this
 * onCreateView does not call super, only this class's field is assigned.
 */
package com.obsavel.album.folder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavel.album.activity.AlbumSelectActivity;
import com.obsavel.flickmomentlite.R;

public abstract class AlbumSelectFragment extends AlbumBaseFragment {

    protected AlbumSelectActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cast means the hosting activity must be an AlbumSelectActivity.
        activity = (AlbumSelectActivity) getActivity();
        if (rootView == null) {
            rootView = createView(inflater, container);
        } else {
            // A reused root view is detached from its previous parent so it can be added again
            // without an exception.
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

    /**
     * 创建根视图
     *
     * @param inflater  inflater
     * @param container container
     * @return 根视图
     */
    protected abstract View createView(LayoutInflater inflater,
                                       ViewGroup container);
}
