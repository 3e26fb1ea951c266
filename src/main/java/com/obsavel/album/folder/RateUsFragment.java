/*
 * Shows a fixed rate-us layout, sets its action bar title on each resume, and adds no menu items,
 * leaving menu creation and selection to the base class.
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

public class RateUsFragment extends AlbumBaseFragment {

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.album_fragment_rate_us, container, false);
		
		x.view().inject(this, rootView);

		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Set in onResume rather than createView so the title comes back whenever this fragment
		// resumes.
		activity.getSupportActionBar().setTitle(R.string.album_Rate_US);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
