package nativesdk.ad.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import nativesdk.ad.common.util2.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class AdPreloadServiceTest {

    /** "anative.action.setup.alarm" sets a repeating wake-up alarm that restarts the service to refresh the ad cache. */
    @Test
    public void setupAlarmSchedulesRepeatingCacheRefresh() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        Robolectric.buildService(AdPreloadService.class, new Intent(app, AdPreloadService.class).setAction("anative.action.setup.alarm"))
                .create().startCommand(0, 1);
        // onHandleIntent runs on the service's worker thread and posts the work to the main thread
        for (int i = 0; i < 200 && alarms.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(AppConfig.getInstance(app).getWindowMillis(), alarm.interval);
        ShadowPendingIntent operation = shadowOf(alarm.operation);
        assertTrue(operation.isServiceIntent());
        assertEquals(AdPreloadService.class.getName(), operation.getSavedIntent().getComponent().getClassName());
        assertEquals("anative.action.refresh.cache", operation.getSavedIntent().getAction());
    }
}
