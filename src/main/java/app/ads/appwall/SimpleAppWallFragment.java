/*
 * App wall variant that only sets itself as owner and requests adType 3.
 */
package app.ads.appwall;

import android.os.Bundle;

public class SimpleAppWallFragment extends BaseAppWallFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		owner = this;
		adType = 3;
	}
}
