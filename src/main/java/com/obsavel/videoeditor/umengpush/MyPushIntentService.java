/*
 * Receives push messages through the push library's base intent service and turns each one into a
 * custom notification, unless push messages are turned off in VideoEditorPrefs. The handler a
 * parses the JSON body and derives a routing code (0 main, 1 material, 2 url, 3 activity), a title
 * and a text. It also builds open and delete intents aimed at MyOpenNotificationService. Plain
 * messages are posted at once by showNotification. Image messages go through loadPushImage, which
 * downloads the picture on a new thread and posts from its callback via showImageNotification.
 * notificationId and lastNotifyTime are instance state shared by these paths, so the handler and
 * the callbacks all lock on the service.
 */
package com.obsavel.videoeditor.umengpush;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengBaseIntentService;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.net.AppStartConfigLoader;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {
    private static final String TAG = MyPushIntentService.class.getName();
    /**
     * Maps the customType extra to a routing code. material and emoji share code 1, and a name
     * missing from the map leads the handler to fall back to 0.
     */
    private static Map<String, Integer> typeMap;
    /**
     * Notification slot and base of the PendingIntent request codes for the message being built:
     * 1001 for codes 0, 1 and 3, and 1002 for code 2. Posting again on the same id replaces the
     * notification shown there.
     */
    private int notificationId = 1001;
    /**
     * Time in milliseconds of the last notification that was given sound and lights; starting at 0
     * lets the first one qualify.
     */
    private long lastNotifyTime = 0L;

    static {
        //0:首页  1:素材  2:网页  3:指定的Activity
        typeMap = new HashMap<String, Integer>();
        typeMap.put("main", 0);
        typeMap.put("material", 1);
        typeMap.put("emoji", 1);
        typeMap.put("url", 2);
        typeMap.put("activity", 3);

    }

    public MyPushIntentService() {
    }

    @Override
    protected synchronized void a(Context context, Intent intent) {
        // The method is synchronized so a second message cannot change notificationId while this
        // one is being set up, or while a download callback is posting.
        super.a(context, intent);
        Logger.logDebug(TAG, "onMessage()");
        try {
            // Counted for every received message, before the opt-out check below.
            MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_SUCCESS");
            boolean isSetPushMessage = VideoEditorPrefs.isSetPushMessage(context);
            // With push turned off the message is dropped after an analytics event, and nothing is
            // shown.
            if (!isSetPushMessage) {
                MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_SEETING_CLOSE");
                return;
            }
            String message = intent.getStringExtra("body");
            int customType = 0;
            String action = null;

            // A malformed body throws here and ends in the catch at the bottom, which only logs
            // the exception message.
            com.umeng.message.a.a_2 umsg = new com.umeng.message.a.a_2(new JSONObject(message));
            Logger.logDebug(TAG, "message=" + message);
            Logger.logDebug(TAG, "custom=" + umsg.n);
            Map<String, String> extra = umsg.u;
            // Missing extras become an empty map so the lookups below need no null checks.
            if (extra == null) {
                extra = new HashMap<String, String>();
            }
            if (umsg.o != null && umsg.o.toLowerCase().startsWith("http://")) {
                action = umsg.o;
                customType = 2;
            } else if (umsg.s != null && umsg.s.startsWith("com.obsavel.videoeditor.activity")) {
                action = umsg.s;
                customType = 3;
            } else if (extra.containsKey("customType") && typeMap.containsKey(extra.get("customType"))) {
                customType = typeMap.get(extra.get("customType"));
            } else {
                customType = 0;
            }
            String title = null;
            String text = null;
            // Title comes from field g when non-empty, else the title extra, else the empty
            // string; text comes from field h when non-empty, else field n, else the empty string.
            if (umsg.g != null && !umsg.g.equals("")) {
                title = umsg.g;
            } else {
                if (extra.get("title") != null) {
                    title = (String) extra.get("title");
                } else {
                    title = "";
                }

            }
            if (umsg.h != null && !umsg.h.equals("")) {
                text = umsg.h;
            } else {
                if (umsg.n != null) {
                    text = umsg.n;
                } else {
                    text = "";
                }
            }
            // Becomes the notification's delete intent, sent when the user clears it; uActionType
            // 0 makes MyOpenNotificationService handle it as a dismissal.
            Intent cancelIntent = new Intent(context, MyOpenNotificationService.class);
            cancelIntent.putExtra("uCustomType", customType);
            cancelIntent.putExtra("uActionType", 0);
            cancelIntent.putExtra("uMessage", message);
            String imgType = "";
            // templateType is lower-cased, so IMG and img both select the image layout.
            if (extra.get("templateType") == null) {
                imgType = "";
            } else {
                imgType = ((String) extra.get("templateType")).toLowerCase();
            }
            Intent openIntent;
            switch (customType) {

                case 1:
                    notificationId = 1001;
                    openIntent = new Intent(context, MyOpenNotificationService.class);
                    openIntent.putExtra("uCustomType", customType);
                    openIntent.putExtra("uActionType", 1);
                    openIntent.putExtra("uMessage", message);
                    //有无图片样式选择
                    if (imgType.equals("img")) {
                        // A non-empty customImg extra overwrites field q, the address that
                        // loadPushImage downloads.
                        String imgUrl = (String) extra.get("customImg");
                        if (!TextUtils.isEmpty(imgUrl)) {
                            umsg.q = imgUrl;
                        }
                        showNotificationWithImage(openIntent, cancelIntent, title, text, (String) extra.get("customContent"), umsg);
                    } else {
                        showNotification(openIntent, cancelIntent, title, text);
                    }
                    break;
                case 2:
                    // When code 2 came from the customType extra no URL was taken from field o, so
                    // the url extra supplies it.
                    if (action == null) {
                        action = (String) extra.get("url");
                    }
                    // Browser notifications use their own id, so they do not replace those of the
                    // other codes.
                    notificationId = 1002;
                    openIntent = new Intent(context, MyOpenNotificationService.class);
                    openIntent.putExtra("uCustomType", customType);
                    openIntent.putExtra("uActionType", 1);
                    openIntent.putExtra("uMessage", message);
                    openIntent.putExtra("browserUrl", action);
                    //有无图片样式选择
                    if (imgType.equals("img")) {
                        String imgUrl = (String) extra.get("customImg");
                        if (!TextUtils.isEmpty(imgUrl)) {
                            umsg.q = imgUrl;
                        }
                        showNotificationWithImage(openIntent, cancelIntent, title, text, (String) extra.get("customContent"), umsg);
                    } else {
                        showNotification(openIntent, cancelIntent, title, text);
                    }
                    break;
                case 3:
                    if (action == null) {
                        // When code 3 came from the customType extra, the activity extra supplies
                        // the class name.
                        action = (String) extra.get("activity");
                    }
                    notificationId = 1001;
                    openIntent = new Intent(context, MyOpenNotificationService.class);
                    openIntent.putExtra("uCustomType", customType);
                    openIntent.putExtra("uActionType", 1);
                    openIntent.putExtra("uMessage", message);
                    openIntent.putExtra("activity", action);
                    //有无图片样式选择
                    if (imgType.equals("img")) {
                        String imgUrl = (String) extra.get("customImg");
                        if (!TextUtils.isEmpty(imgUrl)) {
                            umsg.q = imgUrl;
                        }
                        showNotificationWithImage(openIntent, cancelIntent, title, text, (String) extra.get("customContent"), umsg);
                    } else {
                        showNotification(openIntent, cancelIntent, title, text);
                    }
                    break;
                default:
                    //0 main
                    notificationId = 1001;
                    openIntent = new Intent(context, MyOpenNotificationService.class);
                    openIntent.putExtra("uCustomType", customType);
                    openIntent.putExtra("uActionType", 1);
                    openIntent.putExtra("uMessage", message);
                    //有无图片样式选择
                    if (imgType.equals("img")) {
                        String imgUrl = (String) extra.get("customImg");
                        if (!TextUtils.isEmpty(imgUrl)) {
                            umsg.q = imgUrl;
                        }
                        showNotificationWithImage(openIntent, cancelIntent, title, text, (String) extra.get("customContent"), umsg);
                    } else {
                        showNotification(openIntent, cancelIntent, title, text);
                    }
                    break;

            }
            // Also reached for image notifications that have not been posted yet, since those are
            // posted later from the download thread.
            MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_SUCCESS_NOTIFICATION");
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
    }

    public void showNotification(Intent openIntent, Intent cancelIntent, String title, String text) {
        if (text == null) {
            text = "";
        }
        long currentTime = System.currentTimeMillis();

        // Notification id 1001 gives request code 2002 for opening and 2003 for deleting; id 1002
        // gives 2004 and 2005.
        int requestCode = notificationId * 2;

        Context tmpContext = getApplicationContext();

        //其中第二个参数requestCode由通知id得出，每种通知各用一对
        cancelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // getService sends the tap or dismissal to the service rather than an activity.
        // FLAG_UPDATE_CURRENT swaps new extras into an existing PendingIntent with the same
        // request code, so the latest message is the one delivered.
        PendingIntent pendingCacncelIntent = PendingIntent.getService(tmpContext, requestCode + 1, cancelIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        //PendingIntent.FLAG_ONE_SHOT表示PendingIntent只允许使用一次。
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendintActIntent = PendingIntent.getService(tmpContext, requestCode, openIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews mRemoteView = new RemoteViews(tmpContext.getPackageName(), R.layout.layout_push_notify_view);
        mRemoteView.setTextViewText(R.id.tv_push_notify_title, title);
        mRemoteView.setTextViewText(R.id.tv_push_notify_content, text);
        mRemoteView.setTextViewText(R.id.tv_push_notify_time, new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));

        // The builder supplies only the channel id, which matches the channel created in
        // onStartCommand; the fields set next on the built Notification define its view and
        // actions.
        Notification n = new NotificationCompat.Builder(tmpContext, "Push channel").build();
        n.contentView = mRemoteView;
        n.tickerText = title;
        n.icon = R.drawable.ic_launcher_beta;
        n.contentIntent = pendintActIntent;
        n.deleteIntent = pendingCacncelIntent;
        // Auto-cancel removes the notification once it is tapped.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        //只在指定时间段内开启通知的声音和指示灯
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 9 to 20 inclusive cover 09:00 to 20:59. Within them, sound and lights also need
        // more than 1000 ms since the last notification that received them, so a quick burst of
        // messages rings only once.
        if (currentHour >= 9 && currentHour <= 20) {
            if (currentTime - lastNotifyTime > 1000) {
                lastNotifyTime = currentTime;
                n.defaults |= Notification.DEFAULT_SOUND;
                n.defaults |= Notification.DEFAULT_LIGHTS;
            }
        }

        ((NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE)).notify(notificationId, n);  //必须指定id
    }


    // 显示带图片的消息（必须使用包含图片的layout文件，在模板中定义一个显示图片的view,一个显示文字的TextView ）
    public void showNotificationWithImage(final Intent openIntent, final Intent cancelIntent, final String title, final String text, final String content,
                                          final com.umeng.message.a.a_2 umsg) {
        // Hands off to loadPushImage with the service as context; nothing is posted until the
        // download finishes or fails.
        loadPushImage(this, openIntent, cancelIntent, title, text, content, umsg);
    }

    public void loadPushImage(final Context context, final Intent openIntent, final Intent cancelIntent, final String title, final String text, final String content,
                              final com.umeng.message.a.a_2 umsg) {
        // The id is captured now because the handler may set notificationId for another message
        // before the download thread calls back. Each callback restores it under the service lock
        // before posting.
        final int id = notificationId;
        try {
            // Every unsuccessful download reaches onFailed, which still posts the notification,
            // with the launcher icon where the picture would go.
            downloadImage(umsg.q, new AppStartConfigLoader.ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    Logger.logInfo("xxw", "getPushImgData onSuccess =" + data);
                    synchronized (MyPushIntentService.this) {
                        notificationId = id;
                        showImageNotification(context, openIntent, cancelIntent, title, text, content, umsg, (Bitmap) data);
                    }
                }

                @Override
                public void onFailed(String errorMsg) {
                    Logger.logInfo("xxw", "getPushImgData onFailed =" + errorMsg);
                    synchronized (MyPushIntentService.this) {
                        notificationId = id;
                        showImageNotification(context, openIntent, cancelIntent, title, text, content, umsg, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("NewApi")
    public void showImageNotification(Context context, Intent openIntent, Intent cancelIntent, String title, String text, String content,
                                      com.umeng.message.a.a_2 umsg, Bitmap bmp) {
        long currentTime = System.currentTimeMillis();
        String ticker = title;
        // Used for both download outcomes. A null bitmap, from a failed download or from a
        // response that did not decode, shows the launcher icon in the picture slot.
        RemoteViews mRemoteView = new RemoteViews(this.getPackageName(), R.layout.notification_img_view);
        mRemoteView.setTextViewText(R.id.notification_title, title);
        mRemoteView.setTextViewText(R.id.notification_time, new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));
        mRemoteView.setTextViewText(R.id.notification_msg, text == null ? "" : text);
        mRemoteView.setTextViewText(R.id.notification_custom_msg, content == null ? "" : content);
        mRemoteView.setImageViewResource(R.id.notification_large_icon, R.drawable.ic_launcher_beta);
        if (bmp == null) {
            mRemoteView.setImageViewResource(R.id.notification_img, R.drawable.ic_launcher_beta);
        } else {
            mRemoteView.setImageViewBitmap(R.id.notification_img, bmp);
        }
        // notificationId was just restored by the calling callback, so the request codes pair with
        // this message's id exactly as in showNotification.
        int requestCode = notificationId * 2;
        cancelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingCacncelIntent = PendingIntent.getService(context, requestCode + 1, cancelIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendintActIntent = PendingIntent.getService(context, requestCode, openIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n = new NotificationCompat.Builder(this, "Push channel").build();
        n.contentView = mRemoteView;

        n.icon = R.drawable.ic_launcher_beta;
        n.tickerText = ticker;
        n.contentIntent = pendintActIntent;
        n.deleteIntent = pendingCacncelIntent;
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        // Only on API levels above JELLY_BEAN is the same view also assigned as the expanded
        // layout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                n.bigContentView = mRemoteView;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            n.contentView = mRemoteView;
        }
        // Same quiet-hours and 1000 ms rule as showNotification, sharing lastNotifyTime with it.
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (currentHour >= 9 && currentHour <= 20) {
            if (currentTime - lastNotifyTime > 1000) {
                lastNotifyTime = currentTime;
                n.defaults |= Notification.DEFAULT_SOUND;
                n.defaults |= Notification.DEFAULT_LIGHTS;
            }
        }

        ((NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE)).notify(notificationId, n);  //必须指定id
    }

    /**
     * Runs on a new thread, so the callbacks run on that thread too. Only URLs starting with http
     * are fetched, with a 10 s connect timeout. A 200 reply is decoded and passed to onSuccess, as
     * null if it does not decode. Every other outcome (null or non-http URL, another status, a
     * thrown exception) reaches onFailed(null).
     */
    private void downloadImage(final String url, final AppStartConfigLoader.ResultCallback resultCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (url != null && url.startsWith("http")) {
                    HttpURLConnection conn = null;
                    try {
                        URL imageUrl = new URL(url);
                        conn = (HttpURLConnection) imageUrl.openConnection();
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("GET");
                        int responseCode = conn.getResponseCode();
                        if (responseCode == 200) {
                            InputStream is = conn.getInputStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            if (resultCallback != null) {
                                resultCallback.onSuccess(bitmap);
                                return;
                            }
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null) {
                            // Runs on both success and failure, including after the early return
                            // that follows onSuccess.
                            conn.disconnect();
                        }
                    }
                }
                if (resultCallback != null) {
                    resultCallback.onFailed(null);
                }
            }
        }).start();
    }

    /**
     * 服务创建
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 服务绑定
     */
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * 服务启动
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * 服务启动
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From Android O on, notifications need a channel. This creates the Push channel that both
        // builders name before the base class handles the start, and repeating the call with the
        // same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("Push channel", "Push channel", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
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
