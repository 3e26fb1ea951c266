/*
 * Posts or cancels one notification with a custom layout under a fixed id. The constructor gets
 * the system NotificationManager first and only then builds the inner LoginRewardNotification,
 * because that object's builder setup registers the notification channel through the manager on
 * Android 8.0 and later. showNotification passes every call to the inner show, which either
 * cancels the notification or rebuilds its views, content intent and alert defaults on one reused
 * builder and posts it. The outer lastNotifyTime is shared state that limits how often the sound
 * and light alerts fire.
 */
package com.obsavel.videoeditor.export;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.activity.MainActivity;

import java.util.Calendar;

public class NotificationHelper {
    private NotificationManager notificationManager;
    private LoginRewardNotification loginNotification = null;
    private int constructCount = 0;
    /**
     * Every post and cancel uses this id, so each new show replaces the notification on screen
     * instead of adding a second one.
     */
    private int notificationId = 1002;
    private Context context = null;

    /**
     * Wall-clock time in milliseconds of the last show that turned on sound and lights; it starts
     * at 0, so the first daytime show always qualifies.
     */
    private long lastNotifyTime = 0;

    public NotificationHelper(Context context) {
        this.context = context;
        constructCount++;
        if (notificationManager == null) {
            notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (loginNotification == null) {
            loginNotification = new LoginRewardNotification(context);
        }
    }

    public void showNotification(Intent intent,boolean isCanel, Bitmap logo) {
        loginNotification.show(intent,notificationId, isCanel,logo);
    }

    /**
     * Non-static inner class, so it uses the outer notificationManager and lastNotifyTime
     * directly; one builder is created here and reused by every show.
     */
    class LoginRewardNotification {
        private NotificationCompat.Builder builder;
        private Context context;
        private RemoteViews remoteViews;

        public LoginRewardNotification(Context context) {
            this.context = context;
            initBuilder();
        }

        private void initBuilder() {
            // Notification channels exist only on API 26 and up; on older devices the channel id
            // given to the builder below has no effect.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = "login_reward";
                String name = "login reward channel";
                String description = "login reward notification";
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel;
                mChannel = new NotificationChannel(id, name, importance);
                mChannel.setDescription(description);
                notificationManager.createNotificationChannel(mChannel);
            }


            // The channel id must match the one registered above. The defaults, ticker and content
            // intent set here are overwritten by the first call to show.
            builder = new NotificationCompat.Builder(context, "login_reward")
                    .setSmallIcon(R.drawable.ic_launcher_beta)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setTicker(context.getResources().getString(R.string
                            .login_rewards_title_tip))
                    .setContentIntent(createPendingIntent(context,MainActivity.class))
                    .setAutoCancel(true);
        }

        /**
         * Builds an explicit launch intent for intentClass with a fixed action. The request code
         * is the low 32 bits of uptime in milliseconds, so calls made in different milliseconds
         * get separate PendingIntents instead of FLAG_UPDATE_CURRENT rewriting one shared entry.
         */
        PendingIntent createPendingIntent(Context context, Class<?> intentClass) {
            Intent intent = new Intent();
            String strAction = "continuous_login_rewards_push";
            intent.setAction(strAction);
            intent.setComponent(new ComponentName(context, intentClass));
            // NEW_TASK is needed because the activity is started from a notification, outside any
            // activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    (int) SystemClock.uptimeMillis(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            return pendingIntent;
        }

        /**
         * When isCanel is true, intent and logo are ignored and only the notification with
         * notifyId is removed.
         */
        public void show(Intent intent,int notifyId, boolean isCanel,Bitmap logo) {

            if (isCanel){
                cancelNotification(notifyId);
                return;
            }
            long today = System.currentTimeMillis();
            // A fresh RemoteViews on each call keeps the icon or text from an earlier call from
            // carrying over.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout
                    .layout_file_scan_notify_view);

            // A null logo falls back to the launcher icon, so the image view is always set.
            if(logo != null){
                remoteViews.setImageViewBitmap(R.id.iv_login_rewards_notify_icon,logo);
            }else{
                remoteViews.setImageViewResource(R.id.iv_login_rewards_notify_icon, R.drawable
                        .ic_launcher_beta);
            }

            remoteViews.setTextViewText(R.id.tv_login_rewards_notify_title,
                    context.getResources().getString(R.string
                            .file_scan_notification_title));

            remoteViews.setTextViewText(R.id.tv_login_rewards_tip,
                    context.getResources().getString(R.string
                            .file_scan_notification_content));
            builder.setTicker(context.getResources().getString(
                    R.string.file_scan_notification_title));
            // The caller's intent replaces the MainActivity intent set in initBuilder. It uses the
            // same per-millisecond request code scheme as createPendingIntent.
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(context,
                            (int) SystemClock.uptimeMillis(),
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);


            // 9点到20点之间才开启声音和灯光提醒
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Sound and lights need the hour to be in 9..20 inclusive and more than 1000 ms since
            // the last such alert. For example, at 20:59 with the last alert 5 s earlier, sound is
            // used. At 14:00 with the last alert 0.5 s earlier, 500 is not above 1000, so it only
            // vibrates. lastNotifyTime moves only in this branch.
            if (hour >= 9 && hour <= 20 && today - lastNotifyTime > 1 * 1000) {
                lastNotifyTime = today;
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification
                        .DEFAULT_LIGHTS);
            } else {
                builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }


            builder.setContent(remoteViews);
            postNotification(notifyId);
        }

        /**
         * Builds from the shared builder, so the notification reflects every setting made by the
         * most recent show.
         */
        private void postNotification(int notifyId) {
            Notification notification = builder.build();
            notificationManager.notify(notifyId, notification);
        }

        private void cancelNotification(int notificationId) {
            notificationManager.cancel(notificationId);
        }

    }

}
