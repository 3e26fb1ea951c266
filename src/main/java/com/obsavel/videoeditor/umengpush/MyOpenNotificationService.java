/*
 * Handles taps on and dismissals of the push notifications that MyPushIntentService builds, whose
 * PendingIntents target this service. Each start carries uActionType (0 dismiss, 1 click), the raw
 * message JSON in uMessage and a routing code in uCustomType. A click is parsed into the push
 * library's message object. It is then routed to a material screen, the browser, a named activity
 * or AlbumActivity. Afterwards the click is reported to UTrack and an analytics event is logged.
 * Every start that has an intent ends by stopping the service.
 */
package com.obsavel.videoeditor.umengpush;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UTrack;
import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.activity.MaterialCategoryActivity;
import com.obsavel.videoeditor.activity.MaterialMusicActivity;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.DeviceUtil;

import java.util.Map;

import org.json.JSONObject;

public class MyOpenNotificationService extends Service {
    private static final String TAG = MyOpenNotificationService.class.getName();
    //上下文对象
    private Context context;

    /**
     * 初始化
     */
    @Override
    public void onCreate() {
        Logger.logDebug(TAG, "onCreate()");
        // Kept so the launch intents and tracking calls below can use the service as their
        // Context.
        this.context = this;
        super.onCreate();
    }

    /**
     * 绑定UI和Service
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.logDebug(TAG, "onBind()");
        return null;
    }

    /**
     * 服务启动
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // Does the real work for each start, because the default onStartCommand passes the intent
        // on to onStart; a null intent returns before stopService is reached.
        Logger.logDebug(TAG, "onStart()");
        super.onStart(intent, startId);
        if (intent == null) {
            return;
        }
        // A missing uActionType reads as 0, so such an intent is handled as a dismissal.
        int actionType = intent.getIntExtra("uActionType", 0);
        switch (actionType) {
            case 0:
                //dismiss
                UmPushHelper.trackDismissedMessage(this, intent);
                break;
            case 1:
                //click
                String message = intent.getStringExtra("uMessage");
                try {
                    // A malformed uMessage throws here. That exception, and any other thrown in
                    // the branches below, reaches the outer catch, which logs the error event
                    // instead of a click.
                    com.umeng.message.a.a_2 msg = new com.umeng.message.a.a_2(new JSONObject(message));
                    //继续可以做跳转自有界面操作
                    int customType = intent.getIntExtra("uCustomType", 0);
                    Logger.logDebug(TAG, "custom=" + msg.n);
                    switch (customType) {
                        case 1: {
                            //material
                            Intent materialActivity = new Intent(context, MaterialCategoryActivity.class);
                            //传递客户端关于msg自定义参数
                            Map<String, String> extra = msg.u;
                            Bundle bd = new Bundle();
                            // Maps materialType to a category tab: theme 0, music 1, audio 3, font
                            // 4, and any other value 2 with the sticker title. Without the key,
                            // the screen opens with no category extras.
                            if (extra != null && extra.get("materialType") != null) {
                                try {
                                    if (extra.get("materialType").equalsIgnoreCase("theme")) {
                                        bd.putInt("categoryIndex", 0);
                                        bd.putString("categoryTitle", getString(R.string.material_category_theme));
                                    } else if (extra.get("materialType").equalsIgnoreCase("audio")) {
                                        bd.putInt("categoryIndex", 3);
                                        bd.putString("categoryTitle", getString(R.string.material_category_audio));
                                    } else if (extra.get("materialType").equalsIgnoreCase("font")) {
                                        bd.putInt("categoryIndex", 4);
                                        bd.putString("categoryTitle", getString(R.string.material_category_font));
                                    } else if (extra.get("materialType").equalsIgnoreCase("music")) {
                                        bd.putInt("categoryIndex", 1);
                                        bd.putString("categoryTitle", getString(R.string.toolbox_music));
                                    } else if (extra.get("materialType").equalsIgnoreCase("musicType")) {
                                        // The target is switched to MaterialMusicActivity and
                                        // pushOpen is set before typeId is parsed. A missing or
                                        // non-numeric typeId is therefore caught by the inner
                                        // catch, and that screen still opens without
                                        // category_type.
                                        materialActivity = new Intent(context, MaterialMusicActivity.class);
                                        bd.putBoolean("pushOpen", true);
                                        int typeId = Integer.parseInt(extra.get("typeId"));
                                        bd.putInt("category_type", typeId);
                                        bd.putString("category_title", extra.get("typeTitle"));
                                    } else {
                                        bd.putInt("categoryIndex", 2);
                                        bd.putString("categoryTitle", getString(R.string.material_category_sticker));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            materialActivity.putExtras(bd);
                            materialActivity.putExtra("uCustomType", customType);
                            // The new-task flag is required because the activity is started from a
                            // service rather than from an activity.
                            materialActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(materialActivity);
                            UTrack.getInstance(context).trackMsgClick(msg);
                            MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_MATERIALACTIVTY");
                        }
                        break;
                        case 2: {
                            // browserUrl was copied into this intent by MyPushIntentService;
                            // ACTION_VIEW lets the system pick the app that opens it.
                            String url = intent.getStringExtra("browserUrl");
                            Intent webViewActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            webViewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(webViewActivity);
                            UTrack.getInstance(context).trackMsgClick(msg);
                            MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_BROWSERURL");
                        }
                        break;
                        case 3: {
                            Intent otherActivity = null;
                            String activity = intent.getStringExtra("activity");

                            // A value starting with "com." is used as a full class name. Any other
                            // value, for example SettingActivity, becomes
                            // com.obsavel.videoeditor.activity.SettingActivity. An unknown class
                            // throws into the outer catch.
                            if (activity.startsWith("com.")) {
                                otherActivity = new Intent(context, Class.forName(activity));
                            } else {
                                otherActivity = new Intent(context, Class.forName("com.obsavel.videoeditor.activity." + activity));
                            }
                            otherActivity.putExtra("uCustomType", customType);
                            //传递客户端关于msg自定义参数
                            Map<String, String> extra = msg.u;
                            // Only when a plain url extra exists is a localized one sought: first
                            // url_ plus DeviceUtil.getLocaleName(), then url_ plus
                            // DeviceUtil.getLanguage(), then url_en. With just url and url_en
                            // present, url_en is passed on.
                            if (extra != null && extra.get("url") != null) {
                                String language = DeviceUtil.getLocaleName();
                                String locale = DeviceUtil.getLanguage();
                                String url = extra.get("url");
                                if (extra.get("url_" + language) != null) {
                                    url = extra.get("url_" + language);
                                } else if (extra.get("url_" + locale) != null) {
                                    url = extra.get("url_" + locale);
                                } else if (extra.get("url_en") != null) {
                                    url = extra.get("url_en");
                                }
                                otherActivity.putExtra("url", url);
                            }
                            otherActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(otherActivity);
                            // Click tracking comes after startActivity, so a launch that throws is
                            // counted only as the error event.
                            UTrack.getInstance(context).trackMsgClick(msg);
                            MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_OTHERACTIVITY");
                        }
                        break;
                        default: {
                            //main
                            Intent mainActivity = new Intent(context, AlbumActivity.class);
                            Map<String, String> extra = msg.u;
                            if (extra != null) {
                                extra.get("mainType");
                            }
                            mainActivity.putExtra("uCustomType", customType);
                            mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mainActivity);
                            UTrack.getInstance(context).trackMsgClick(msg);
                            MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_MAINACTIVITY");
                        }
                        break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_ERROR");
                }

                break;
        }
        // Stops this service with the explicit intent that started it, so it does not keep running
        // after handling one notification action.
        super.stopService(intent);
    }

    /**
     * 服务启动
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Defers to Service.onStartCommand, which calls onStart above for the actual handling.
        Logger.logDebug(TAG, "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 服务销毁
     */
    @Override
    public void onDestroy() {
        Logger.logDebug(TAG, "onDestroy()");
        super.onDestroy();
    }
}
