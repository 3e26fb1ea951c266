/*
 * Shows the static About screen inside AlbumActivity. createView inflates the about layout and
 * lets xUtils inject annotated views into it, and onResume sets the action bar title each time the
 * fragment comes back to the foreground; the menu hooks only pass through to the base class.
 */
package com.obsavel.album.folder;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obsavel.flickmomentlite.R;

import org.xutils.x;

public class AboutFragment extends AlbumBaseFragment {


    public AboutFragment() {
        super();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {

        rootView = inflater.inflate(R.layout.album_fragment_about, container, false);
        // Injection needs the inflated rootView, so it must follow the inflate call.
        x.view().inject(this, rootView);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Uses activity, which the base onCreateView assigns before onResume runs.
        activity.getSupportActionBar().setTitle(R.string.album_About);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        }
        return super.onOptionsItemSelected(item);
    }

}
