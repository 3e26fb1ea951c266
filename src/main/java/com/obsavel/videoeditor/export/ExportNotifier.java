/*
 * Posts and updates one Android progress notification per notifier for a video export. Each
 * instance takes a process-wide sequence number from a static counter and uses it as its
 * notification id. Every sendNotification call on the same instance therefore replaces or cancels
 * that one notification. The inner helper keeps a single reused builder: each update copies the
 * title, tip, progress and a launch intent from the bean onto it before posting, and a removal
 * request cancels by the same id.
 */
package com.obsavel.videoeditor.export;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.tool.Logger;

public class ExportNotifier {
    /**
     * debug log tag
     */
    private final String TAG = "ExportManager";
    private NotificationHelper notificationHelper = null;
    /**
     * Shared by all instances. incrementAndGet makes ids start at 1 and stay distinct across
     * threads until the int wraps.
     */
    private static final AtomicInteger EXPORT_TOTAL = new AtomicInteger(0);
    private int exportCount = 0;
    private Context context = null;
    /**
     * 创建通知（需要版本兼容处理）
     */
    private NotificationManager notificationManager;

    /**
     * 初始化manager
     * @param context
     */
    public ExportNotifier(Context context) {
        this.context = context;
        // Each new notifier takes the next id, so two exports running at once appear as two
        // separate notifications.
        exportCount = EXPORT_TOTAL.incrementAndGet();
        //创建一个Notification管理器
        if (null == notificationManager) {
            // Must be fetched before the helper is created, because the helper's constructor
            // registers the notification channel through this manager on Android 8.0 and later.
            notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        }
        if (null == notificationHelper) {
            notificationHelper = new NotificationHelper(context);
        }
    }

    /**
     * 展示通知
     * @param exportNotifyBean
     * @param isRemove
     */
    public void sendNotification(ExportNotifyBean exportNotifyBean, boolean isRemove) {
        notificationHelper.showNotification(exportNotifyBean, exportCount, isRemove);
    }

    /**
     * 适配版本帮助类
     */
    class NotificationHelper {
        private Context context;
        /**
         * 通知构造器
         */
        private NotificationCompat.Builder builder;
        /**
         * Holds the last activity class name used for the content intent; showNotification sets it
         * and buildPendingIntent sets it again.
         */
        private String className;

        /**
         * The builder is made once with an empty determinate bar out of 100, low priority and
         * auto-cancel. Later calls only change this same builder, so values from an earlier update
         * stay unless they are overwritten.
         */
        public NotificationHelper(Context context) {
            this.context = context;
            //设置Notification的Builder的一些属性内容
            createBuilder();
        }

        /**
         * 创建通知构造器
         */
        private void createBuilder() {
            // Android 8.0 及以上需要先创建通知渠道
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android 8.0 and later a channel must be registered before posting, and its id
                // must match the one passed to the builder below.
                NotificationChannel mChannel =
                        new NotificationChannel("export_notification",
                                "export channel", NotificationManager.IMPORTANCE_LOW);
                mChannel.setDescription("export notification");
                notificationManager.createNotificationChannel(mChannel);
            }
            //创建并设置Notification的一些属性
            builder = new NotificationCompat
                    .Builder(context, "export_notification")
                    .setCategory(NotificationCompat.CATEGORY_EVENT)
                    /*设置优先级*/
                    .setPriority(Notification.PRIORITY_LOW)
                    .setProgress(100, 0, false)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true);
        }

        /**
         * 构建打开指定Activity的PendingIntent
         */
        public PendingIntent buildPendingIntent(Context context , String name) {
            className = name;
            final Intent intent = new Intent();
            // A name that already contains the package prefix is used as given; any other name is
            // treated as relative. For example, activity.EditorActivity becomes
            // com.obsavel.videoeditor.activity.EditorActivity, always resolved inside this app's
            // package.
            if(className.contains("com.obsavel.videoeditor")) {
                intent.setComponent(new ComponentName(context.getPackageName(), className));
            } else {
                intent.setComponent(new ComponentName(context.getPackageName(), "com.obsavel.videoeditor."+className));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // The request code comes from uptime in milliseconds cast to int, so calls in
            // different milliseconds get distinct PendingIntents.
            return PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        /**
         * 在当前界面显示通知
         * @param exportNotifyBean
         * @param notifyId
         * @param isRemove (是否清除当前通知)
         */
        public void showNotification(ExportNotifyBean exportNotifyBean, int notifyId, boolean isRemove) {
            if(isRemove) {
                // Removal uses the same id the notifier posted under; the bean is ignored here and
                // may be null.
                notificationManager.cancel(notifyId);
            } else {
                // A null bean with isRemove false posts nothing.
                if(null != exportNotifyBean) {
                    //如果传递的类名为null，则默认用当前类名
                    if(null != exportNotifyBean.clsName) {
                        // Both branches store the bean's class name, so className always ends up
                        // equal to clsName here.
                        if (!exportNotifyBean.clsName.equals(className)) {
                            className = exportNotifyBean.clsName;
                        } else {
                            className = exportNotifyBean.clsName;
                        }
                    } else {
                        // Without a class name the context must be an Activity, or this cast
                        // throws ClassCastException.
                        className = ((Activity)context).getLocalClassName();
                    }
                    PendingIntent contentIntent = buildPendingIntent(context, className);

                    // At 100 only the bar is cleared; the title, text, icon and intent keep
                    // whatever an earlier update set on the reused builder. Example: progress 40
                    // shows a bar at 40 of 100, then progress 100 removes the bar and leaves the
                    // last title and tip.
                    if(100 == exportNotifyBean.progress) {
                        builder.setProgress(0, 0, false);
                    } else {
                        builder.setContentTitle(exportNotifyBean.title)
                                .setContentText(exportNotifyBean.tip)
                                .setSmallIcon(R.drawable.ic_launcher_beta)
                                .setContentIntent(contentIntent)
                                .setProgress(100, exportNotifyBean.progress, false);
                    }
                    Logger.logInfo(TAG, "sendNotification notifyId:"+notifyId);
                    // Notifying with an id already shown replaces that notification in place,
                    // which is how progress updates advance a single entry.
                    notificationManager.notify(notifyId, builder.build());
                }
            }
        }
    }
}
