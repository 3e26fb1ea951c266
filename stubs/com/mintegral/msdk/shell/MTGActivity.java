// Stand-in for the Mintegral SDK's host activity: shows the wall's tab page (AppWallFragment) for the unit in the intent,
// the intent's extras being the fragment's arguments; on close sends the wall's click and impression records.
package com.mintegral.msdk.shell;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.mintegral.msdk.appwall.AppWallFragment;
import com.mintegral.msdk.appwall.config.WallTabConfig;
import com.mintegral.msdk.appwall.track.WallReporter;
import com.mintegral.msdk.appwall.track.model.TrackReporter;
import com.mintegral.msdk.base.controller.SdkController;
import com.mintegral.msdk.click.ClickManager;

public class MTGActivity extends FragmentActivity {
    public boolean impressionReported;
    private TrackReporter clicks, impressions;
    private WallReporter reporter;
    private String unitId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // the wall page is built anew from the intent
        Bundle args = getIntent().getExtras();
        unitId = args.getString("unit_id");
        FrameLayout root = new FrameLayout(this);
        root.setId(View.generateViewId());
        if (args.containsKey("wall_main_background_id")) {
            root.setBackgroundResource(args.getInt("wall_main_background_id"));
        }
        setContentView(root);
        clicks = new TrackReporter(unitId, "click");
        impressions = new TrackReporter(unitId, "impression");
        reporter = new WallReporter(this);
        AppWallFragment page = new AppWallFragment(this, clicks, impressions, new ClickManager(this, unitId), unitId,
                new WallTabConfig(unitId), reporter, 0);
        page.setArguments(args);
        page.setUserVisibleHint(true);
        getSupportFragmentManager().beginTransaction().add(root.getId(), page).commit();
    }

    @Override
    protected void onDestroy() {
        clicks.flush();
        impressions.flush();
        reporter.reportClose(unitId, SdkController.getInstance().getAppId());
        super.onDestroy();
    }
}
