/*
 * Builds the settings screen and wires each row to a stored preference, a dialog or an outbound
 * intent. createView inflates the layout and then calls initViews, which finds every view, sets
 * its starting state and attaches listeners. The notifications row and all follow buttons share
 * followClickListener, which dispatches on the view id. The locale decides the update fallback
 * URL, the rating target and which group of follow buttons shows. Holding the terms row for at
 * least fifteen seconds opens a dialog that flips the test-server preference instead of opening
 * the terms screen.
 */
package com.obsavel.album.folder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kyleduo.switchbutton.SwitchButton;
import com.obsavel.album.activity.NotificationSettingActivity;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.AppPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.SettingTermsPrivacyActivity;
import com.obsavel.videoeditor.policy.DialogPolicy;
import com.obsavel.videoeditor.tool.AboutPopup;
import com.obsavel.videoeditor.tool.RateUsDialog;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.DialogUtils;

import org.xutils.x;
import org.dradelor.videoeditor.database.ConfigServer;

/**
 * The settings fragment.
 */
public class SettingsFragment extends AlbumBaseFragment {

    private SwitchButton shortcutSwitch;
    private LinearLayout notificationsLayout;
    private LinearLayout evaluateLayout;
    private LinearLayout aboutLayout;
    private RelativeLayout updateLayout;
    private ImageView updateBadge;
    private LinearLayout feedbackLayout;
    private LinearLayout termsPrivacyLayout;
    private LinearLayout deletePrivacyLayout;

    /**
     * Follow buttons for external pages and accounts; initViews shows one group or the other by
     * locale.
     */
    private Button facebookButton, twitterButton, instagramButton, youtubeButton,qqButton,wechatButton,sinaButton,youkuButton;

    /**
     * Milliseconds at the last ACTION_DOWN on the terms row, compared on ACTION_UP and reset to 0
     * after every UP.
     */
    private long lastTouchTime = 0;
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // rootView must be set before initViews runs, because every lookup there reads from it.
        rootView = inflater.inflate(R.layout.album_fragment_settings, container, false);
        x.view().inject(this,rootView);

        // Logged each time the view is created, not on each resume.
        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Sidebar_click_settings");
        initViews();

        return rootView;
    }

    private void initViews() {
        shortcutSwitch =
                (SwitchButton) rootView.findViewById(R.id.bt_setting_shortcut_switch);
        // The stored state is applied before the listener is attached, so this first setChecked
        // does not write back to the preference.
        shortcutSwitch.setChecked(Boolean.valueOf(AppPrefs.isShortcutEnabled(activity)));
        shortcutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	
        	@Override
        	public void onCheckedChanged(CompoundButton onOffButton, boolean isOn) {

		        // Each toggle is saved at once, with no confirmation step.
		        AppPrefs.setShortcutEnabled(activity, isOn);

        	}
        });

        notificationsLayout = (LinearLayout) rootView.findViewById(R.id.ln_setting_notifications);
        // This row uses the shared follow listener and is handled by its own id case there.
        notificationsLayout.setOnClickListener(followClickListener);


        evaluateLayout = (LinearLayout) rootView.findViewById(R.id.ln_setting_evaluate);
        // The rating row is hidden, but its listener is still attached below, so making the row
        // visible is all it takes to enable it.
        evaluateLayout.setVisibility(View.GONE);
        aboutLayout = (LinearLayout) rootView.findViewById(R.id.ln_setting_about);
        updateLayout = (RelativeLayout) rootView.findViewById(R.id.ln_setting_update);
        updateBadge = (ImageView) rootView.findViewById(R.id.iv_need_update_setting);
        feedbackLayout = (LinearLayout) rootView.findViewById(R.id.ln_setting_feekback);
        termsPrivacyLayout = (LinearLayout) rootView.findViewById(R.id.ln_setting_terms_privacy);
        deletePrivacyLayout = (LinearLayout) rootView.findViewById(R.id.ln_setting_delete_privacy);
        // The delete-data row shows only when the policy requires GDPR consent and the user has
        // already accepted; otherwise there is nothing to withdraw.
        if(DialogPolicy.getInstance().isGdprRequired(activity) && AppPrefs.isPrivacyAccepted(activity)){
            deletePrivacyLayout.setVisibility(View.VISIBLE);
        }else{
            deletePrivacyLayout.setVisibility(View.GONE);
        }
        deletePrivacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.umeng.analytics.MobclickAgent.onEvent(activity, "SET_GDPR_CLICK");

                // On confirm, both stored acceptance values are cleared (the boolean and the
                // string form), then System.exit(0) ends the process, so the next launch sees
                // privacy as not accepted.
                DialogUtils.showGdprDeleteDialog(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除GDPR数据，点击确定后退出应用
                        //1.清楚sharedPreference中对应的存储的用户同意协议的相关信息
                        AppPrefs.setPrivacyAccepted(activity,false);
                        VideoEditorPrefs.setPrivacyAgreement(activity, "false");
                        //2.退出应用
                        System.exit(0);
                    }
                }).show();
            }
        });


        // Read once here; both the update fallback and the rating listener capture this value.
        String language = DeviceUtil.getLanguage();
        // The "update_info" preferences supply app_down_url and need_update; nothing in this class
        // writes them.
        SharedPreferences prefs =
                getActivity().getSharedPreferences("update_info",
                        getActivity().MODE_PRIVATE);
        String urlDownApp = "";

        // A stored app_down_url always wins. Only when it is absent does the default differ: the
        // config server's apk path for "zh-CN", the store page URL otherwise.
        if (language.equals("zh-CN")) {
            urlDownApp =
                    prefs.getString("app_down_url", ConfigServer.SERVER_URL
                            + "/download/X-VideoEditor_latest.apk");
        } else {
            urlDownApp =
                    prefs.getString("app_down_url",
                            VideoEditorApplication.googlePlayUrl);
        }

        // Final copy so the anonymous update listener can capture it.
        final String appDownUrl = urlDownApp;
        // Missing key reads as false; the badge is only ever made visible here, never hidden.
        Boolean bpdata_new = prefs.getBoolean("need_update", false);
        if (bpdata_new) {
            updateBadge.setVisibility(View.VISIBLE);
        }
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 升级
                String downurl =
                        "market://search?q=pname:" + VideoEditorApplication.appPackageName;
                // A market search by package name is tried first; if no app handles it,
                // ActivityNotFoundException falls back to opening appDownUrl with a plain VIEW
                // intent.
                Intent updataIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downurl));
                try {
                    startActivity(updataIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appDownUrl)));
                }
            }

        });

        // 反馈
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "CLICK_SETTING_EVALUATE_DIALOG_FEEDBACK");
                // The subject comes from a string resource and the body is a device report, handed
                // to the email chooser below.
                sendFeedbackEmail(getString(R.string.email_report_subject),
                        DeviceUtil.buildDeviceReport(getActivity()));

            }
        });


        // 评分
        evaluateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "CLICK_SETTING_EVALUATE");

                // Only the exact string "false" blocks the dialog; null or any other value goes
                // on, since "false".equals is null-safe.
                if ("false".equals(VideoEditorPrefs.getAppRunningFlag(activity))) {
                    return;
                }
                // Only the first listener is supplied; the second argument is null.
                RateUsDialog rateUsDialog =
                        new RateUsDialog(activity, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                com.umeng.analytics.MobclickAgent.onEvent(activity, "CLICK_SETTING_EVALUATE");
                                Intent mIntent = new Intent();
                                mIntent.setAction("android.intent.action.VIEW");

                                // For "zh-CN" a market details URI is used. Elsewhere, if the
                                // store is available, an explicit store component is targeted with
                                // the web store URL; if not, the market details URI is used.
                                if (language.equals("zh-CN")) {
                                    mIntent.setData(Uri.parse("market://details?id="
                                            + VideoEditorApplication.getInstance()
                                                    .getApplicationContext().getPackageName()));
                                } else {
                                    if (VideoEditorApplication.isGooglePlayAvailable()) {
                                        mIntent.setClassName("com.android.vending",
                                                "com.android.vending.AssetBrowserActivity");
                                        mIntent.setData(Uri
                                                .parse(VideoEditorApplication.googlePlayUrl));
                                    } else {
                                        mIntent.setData(Uri.parse("market://details?id="
                                                + VideoEditorApplication.getInstance()
                                                        .getApplicationContext().getPackageName()));
                                    }
                                }
                                // If nothing resolves the intent, the component is cleared and the
                                // data becomes the web store URL, so any browser can open it.
                                // Example: a non-"zh-CN" device with no store app fails to resolve
                                // the market URI and ends up here.
                                if (mIntent.resolveActivity(activity.getPackageManager()) == null) {
                                    mIntent.setComponent(null);
                                    mIntent.setData(Uri
                                            .parse(VideoEditorApplication.googlePlayUrl));
                                }
                                startActivity(mIntent);

                            }
                        }, null);

                // Shown centered over the activity window's decor view.
                rateUsDialog.showAtLocation(getActivity().getWindow().getDecorView(),
                        Gravity.CENTER, 0, 0);
            }
        });

        // 关于 我们
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutPopup aboutPopup = new AboutPopup(getActivity());
                // Anchored to the decor view like the rating popup.
                aboutPopup.showAtLocation(getActivity().getWindow().getDecorView(), 17, 0, 0);
            }
        });
        // 使用条款与隐私
        termsPrivacyLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch listener rather than a click listener is used so the hold time between
                // DOWN and UP can be measured.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastTouchTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Example: DOWN at time t and UP at t+15000 or later opens the server dialog,
                    // while UP at t+14999 opens the terms screen. Either way true is returned.
                    if (System.currentTimeMillis() - lastTouchTime >= 15000) {
                        //测试情况下修改服务器地址
                        String title = AppPrefs.isTestServerEnabled(getActivity()) ? "是否连接测试服务器" : "已连接";
                        // The first listener turns the test server off and the second turns it on.
                        DialogUtils.showConfirmDialog(getActivity(), "", title + "=="
                                + AppPrefs.getServerInfo(getActivity()), false, false,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppPrefs.setTestServerEnabled(getActivity(), false);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppPrefs.setTestServerEnabled(getActivity(), true);
                                    }
                                });
                        // Reset so a later UP is never measured against this gesture's DOWN time.
                        lastTouchTime = 0;
                        return true;
                    }
                    lastTouchTime = 0;
                    Intent newIntent = new Intent();
                    newIntent.setClass(getActivity(), SettingTermsPrivacyActivity.class);
                    startActivity(newIntent);
                    return true;
                }
                // Reached for ACTION_DOWN and every other non-UP action; returning false leaves
                // those events to the view's default handling.
                return false;
            }
        });

        // follow me
        facebookButton = (Button) rootView.findViewById(R.id.setting_follow_facebook);
        twitterButton = (Button) rootView.findViewById(R.id.setting_follow_twitter);
        instagramButton = (Button) rootView.findViewById(R.id.setting_follow_instagram);
        youtubeButton = (Button) rootView.findViewById(R.id.setting_follow_youtube);

        qqButton = (Button) rootView.findViewById(R.id.setting_follow_qq);
        wechatButton = (Button) rootView.findViewById(R.id.setting_follow_wechat);
        sinaButton = (Button) rootView.findViewById(R.id.setting_follow_sina);
        youkuButton = (Button) rootView.findViewById(R.id.setting_follow_youku);
        // Exactly one of the two groups becomes visible; the fourth button in the first group is
        // not touched and keeps its layout visibility.
        if("zh-CN".equals(DeviceUtil.getLocale(getActivity()))){
            facebookButton.setVisibility(View.GONE);
            twitterButton.setVisibility(View.GONE);
            instagramButton.setVisibility(View.GONE);


            youkuButton.setVisibility(View.VISIBLE);
            sinaButton.setVisibility(View.VISIBLE);
            wechatButton.setVisibility(View.VISIBLE);
            qqButton.setVisibility(View.VISIBLE);
        }else{
            facebookButton.setVisibility(View.VISIBLE);
            twitterButton.setVisibility(View.VISIBLE);
            instagramButton.setVisibility(View.VISIBLE);


            qqButton.setVisibility(View.GONE);
            wechatButton.setVisibility(View.GONE);
            sinaButton.setVisibility(View.GONE);
            youkuButton.setVisibility(View.GONE);
        }
        // Applied after the branch, so this button stays hidden for every locale, including
        // "zh-CN".
        qqButton.setVisibility(View.GONE);
        // Every follow button gets the same listener, which tells them apart by id.
        facebookButton.setOnClickListener(followClickListener);
        twitterButton.setOnClickListener(followClickListener);
        instagramButton.setOnClickListener(followClickListener);
        youtubeButton.setOnClickListener(followClickListener);
        qqButton.setOnClickListener(followClickListener);
        wechatButton.setOnClickListener(followClickListener);
        sinaButton.setOnClickListener(followClickListener);
        youkuButton.setOnClickListener(followClickListener);
    }

    /**
     * Clicks are dispatched on the view id; any id without a case does nothing.
     */
    private View.OnClickListener followClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.setting_follow_facebook:
                    // This case catches any Exception inline, while the other link cases go
                    // through openUrl, which catches only ActivityNotFoundException.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.facebook.com/examplepage")));

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    break;

                case R.id.setting_follow_twitter:

                    openUrl("https://twitter.com/exampleprofile");
                    break;

                case R.id.setting_follow_instagram:
                    openUrl("https://www.instagram.com/exampleprofile");
                    break;
                case R.id.setting_follow_qq:
                    // The two account strings are read from preferences and fill the two
                    // placeholders of the join message.
                    String qqname =   VideoEditorPrefs.getQqAccount();
                    String qqnum =  VideoEditorPrefs.getQqAccount2();
                    String titleqq = String.format(getString(R.string.join_qq_group_way),qqname,qqnum);
                    DialogUtils.showMessageDialog(getActivity(),titleqq,true);
                    break;
                case R.id.setting_follow_wechat:
                    // Same pattern as the case above, with one account value and one placeholder.
                    String weixinnum =   VideoEditorPrefs.getWechatAccount();
                    String weixintitle = String.format(getString(R.string.join_wechat_way),weixinnum);
                    DialogUtils.showMessageDialog(getActivity(),weixintitle,true);
                    break;
                case R.id.setting_follow_sina:
                    openUrl("http://www.weibo.com/u/1000000000");
                    break;
                case R.id.setting_follow_youku:

                    openUrl("http://i.youku.com/examplechannel");
                    break;
                case R.id.ln_setting_notifications:
                    com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Setting_click_notification");
                    // Opens the notification settings screen; the analytics event above is logged
                    // first.
                    Intent notintent = new Intent(getActivity(),NotificationSettingActivity.class);
                    startActivity(notintent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A null URL is ignored; a device with no app for the URL only gets a logged stack trace.
     */
    private void openUrl(String url) {
        if (url!=null){
            Intent it = new Intent();
            it.setAction("android.intent.action.VIEW");
            it.setData(Uri.parse(url));
            try {
                startActivity(it);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            return ;
        }
    }

    /**
     * Sends an email with the user feedback.
     *
     * @param subject The subject of the email
     * @param body The body of the email
     */
    private void sendFeedbackEmail(String subject, String body) {
        // ACTION_SENDTO with a mailto URI limits the targets to email apps, and subject and body
        // travel as standard extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:feedback@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        // Wrapped in a chooser so the user picks the email app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.action_feedback_title)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title comes back after another screen changes it; this
        // assumes the host activity has a support action bar.
        activity.getSupportActionBar().setTitle(R.string.album_Settings);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No items are added here; the call only defers to the superclass.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        // Every selection is left to the superclass.
        return super.onOptionsItemSelected(item);
    }

}
