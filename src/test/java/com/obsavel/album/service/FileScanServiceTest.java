package com.obsavel.album.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.MomentsInfo;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.media.AlbumManager;
import com.obsavel.flickmomentlite.Host;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.activity.FileScanNotificationOpenActivity;
import com.obsavel.videoeditor.receiver.BusinessTimeTaskReceiver;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import android.media.ExifInterface;

import org.dradelor.videoeditor.database.SampleMedia;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class FileScanServiceTest {
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // the phone's clock: it is 21:xx where the phone is (its time zone is the host's part)
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = (21 - utcHour + 24) % 24;
        TimeZone.setDefault(new SimpleTimeZone((offset > 14 ? offset - 24 : offset) * 3600000, "Evening"));
        app = RuntimeEnvironment.getApplication();
        // a new data folder each test: drop the database and scan the earlier test opened
        x.Ext.init(app);
        Host.forgetDatabases(AlbumDbManager.class, AlbumManager.class);
        SampleMedia.init();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Five camera photos taken today ten seconds apart (today's moment), the album screen having run. */
    private void todaysPhotos() throws Exception {
        String today = new SimpleDateFormat("yyyy:MM:dd").format(new Date());
        for (int i = 0; i < 5; i++) {
            ExifInterface exif = new ExifInterface(SampleMedia.jpeg("IMG_" + i + ".jpg", 64, 48));
            exif.setAttribute(ExifInterface.TAG_DATETIME, today + " 10:00:" + (10 + 10 * i));
            exif.saveAttributes();
        }
        AppConfig.isDebug = AlbumManager.getInstance().hasCameraMedia(app); // what AlbumActivity sets
        AppConfig.screenWidth = app.getResources().getDisplayMetrics().widthPixels;
    }

    private void awaitNotification(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    private ShadowAlarmManager.ScheduledAlarm startServices() {
        Robolectric.buildService(FileScanService.class, new Intent(app, FileScanService.class)).create().startCommand(0, 1);
        assertEquals(FileScanServiceProtect.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void dailyScanPostsTodaysMomentOnceAndItsClickOpensTheAlbumOnIt() throws Exception {
        todaysPhotos();
        VideoEditorPrefs.setFirstRunAppLoginDate(app, "2020-01-01");
        long now = System.currentTimeMillis(), elapsed = SystemClock.elapsedRealtime();

        ShadowAlarmManager.ScheduledAlarm alarm = startServices();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        at.setTimeInMillis(now + alarm.getTriggerAtMs() - elapsed + 500);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() - elapsed <= 24 * 60 * 60 * 1000L);
        assertEquals(BusinessTimeTaskReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarm.operation.send();
        awaitNotification(10);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Intent click = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(FileScanNotificationOpenActivity.class.getName(), click.getComponent().getClassName());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        MomentsInfo moment = click.getParcelableExtra("moment");
        assertEquals(today, moment.dateStr);
        assertTrue(new File(moment.imagePath).length() > 0); // its collage

        notifications.cancelAll();
        alarm.operation.send(); // the same day again: nothing
        shadowOf(getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // the first click asks with the tips dialog, then opens the album on the moment
        Robolectric.buildActivity(FileScanNotificationOpenActivity.class, click).setup();
        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(R.id.bt_dialog_ok).performClick();
        Intent album = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(today, ((MomentsInfo) album.getParcelableExtra("moment")).dateStr);
        assertEquals(1, VideoEditorPrefs.getFileScanNotificationOpenFlag(app));
    }

    @Test
    public void noNotificationOnTheFirstDayOrWhenTurnedOff() throws Exception {
        todaysPhotos();
        ShadowAlarmManager.ScheduledAlarm alarm = startServices();
        VideoEditorPrefs.setFirstRunAppLoginDate(app, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        VideoEditorPrefs.setTimetaskFileScanCurExecDate(app, "");
        VideoEditorPrefs.setFirstRunAppLoginDate(app, "2020-01-01");
        VideoEditorPrefs.setFileScanNotificationOpenFlag(app, 2); // the user said no in the tips dialog
        alarm.operation.send();
        awaitNotification(5);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void aNewPhotoInTheMediaStoreIsBroadcast() throws Exception {
        startServices();
        String path = SampleMedia.jpeg("IMG_new.jpg", 64, 48);
        new File(path).setLastModified(System.currentTimeMillis() + 5000);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(getMainLooper()).idle();
        Intent sent = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.obsavel.album.receiver.NewImageBroadcastReceiverr".equals(i.getAction())) {
                sent = i;
            }
        }
        assertNotNull(sent);
        ImageDetail image = sent.getBundleExtra("bundle").getParcelable("imageDetailInfo");
        assertEquals(path, image.path);
        assertEquals(1, image.mediaType);
    }
}
