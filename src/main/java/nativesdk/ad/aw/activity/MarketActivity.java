/*
 * Hosts the app wall: on a fresh start it adds a TabbedAdFragment under a fixed tag, announces
 * opening and closing through broadcasts, and lets the fragment decide whether Back closes the
 * screen. The appwallOpenedSent flag pairs onResume with onStop, so each visible period sends one
 * opened and one closed broadcast.
 */
package nativesdk.ad.aw.activity;

import app.ads.appwall.TabbedAdFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import nativesdk.ad.common.modules.activityad.ActivityAdFragment;

public class MarketActivity extends FragmentActivity {

    private ActivityAdFragment adFragment;

    private boolean appwallOpenedSent;

    /**
     * Activity生命周期方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to come before any content is added, so it runs ahead of
        // super.onCreate and the fragment transaction.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, and adding another
        // would stack a duplicate. adFragment stays null here until onBackPressed looks the
        // fragment up by its tag.
        if (savedInstanceState != null) {
            return;
        }
        adFragment = new TabbedAdFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(android.R.id.content, adFragment, "avad_fragment");
        transaction.commit();
    }

    /**
     * Activity生命周期方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!appwallOpenedSent) {
            appwallOpenedSent = true;
            Intent appwallOpenedIntent = new Intent("anative.action.appwall_opened");
            sendBroadcast(appwallOpenedIntent);
        }
    }

    /**
     * Activity生命周期方法
     */
    @Override
    protected void onStop() {
        super.onStop();
        appwallOpenedSent = false;
        Intent appwallClosedIntent = new Intent("anative.action.appwall_closed");
        sendBroadcast(appwallClosedIntent);
    }

    /**
     * 返回键处理：只有Fragment允许时才关闭
     */
    @Override
    public void onBackPressed() {
        if (adFragment == null) {
            adFragment = (ActivityAdFragment) getSupportFragmentManager().findFragmentByTag("avad_fragment");
        }
        if (adFragment != null && adFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

}
