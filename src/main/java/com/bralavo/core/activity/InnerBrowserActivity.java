/*
 * Shows one of two screens, picked by the "intent_flag" extra of the launch Intent. For
 * "shortcut", the "intent_offid" extra and this activity go to e_2 along with a callback.
 * Otherwise, string extras are copied into an a_2 object, a view built from it is shown and given
 * the url, and a listener is attached that can finish the activity.
 */
package com.bralavo.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralnorio.c.c_2;
import com.ralnorio.c.e_2;
import com.ralnorio.common.e.a_2;
import com.ralnorio.common.i.h;

public class InnerBrowserActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();

            String intent_flag = intent.getStringExtra("intent_flag");
            // A missing flag or any other value takes the else branch.
            if (intent_flag != null && "shortcut".equals(intent_flag)) {
                String id = intent.getStringExtra("intent_offid");

                e_2.a(this).a(id, this, new c_2() {

                    // Empty callback, so its call leaves the activity open.
                    public final void a() {

                    }

                });

            } else {
                // Set before setContentView so the theme applies to the view built below.
                setTheme(android.R.style.Theme_NoTitleBar);
                // 获取所有intent内容
                String url = intent.getStringExtra("url");
                String id = intent.getStringExtra("id");
                String title = intent.getStringExtra("title");
                String iconUrl = intent.getStringExtra("icon");
                String packageName = intent.getStringExtra("packageName");
                String downloadStartTracking = intent
                        .getStringExtra("downloadStartTracking");
                String downloadFinishTracking = intent
                        .getStringExtra("downloadFinishTracking");
                String downloadInstallTracking = intent
                        .getStringExtra("downloadInstallTracking");

                // Extras absent from the Intent reach these setters as null, unchecked here.
                a_2 campaign = new a_2();
                campaign.setId(id);
                campaign.setTitle(title);
                campaign.setPackageName(packageName);
                campaign.setIconUrl(iconUrl);
                campaign.k(downloadStartTracking);
                campaign.l(downloadFinishTracking);
                campaign.m(downloadInstallTracking);
                // 创建view
                com.ralnorio.common.h.a_2 inView = new com.ralnorio.common.h.a_2(this,
                        campaign);
                setContentView(inView);
                inView.a(url);
                inView.a(new com.ralnorio.common.h.a_2.a_3() {
                    @Override
                    public final boolean a(String data) {

                        // Finishes only when both h.a_2 checks pass for the data; the method
                        // returns false in every case.
                        if (h.a_2.b(data)) {
                            if (h.a_2.a(InnerBrowserActivity.this, data)) {
                                finish();

                            }
                        }
                        return false;
                    }

                    @Override
                    public final void a() {
                        // This callback closes the screen without any check.
                        finish();
                    }

                    public final void b() {

                    }
                });

            }
        } catch (Exception e) {
            // Any exception during setup closes the activity instead of leaving it half built.
            finish();
        }

    }

    /**
     * Empty, so the back key does nothing; only the finish calls above end the activity.
     */
    @Override
    public void onBackPressed() {

    }
}
