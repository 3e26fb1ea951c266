package com.obsavel.videoeditor.umengpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.flickmomentlite.Host;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.activity.MaterialMusicActivity;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private Application app;
    private PushAgent pushAgent;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.setUp();
        // each test has a new Application: the stand-in's singleton must not keep the last one
        ReflectionHelpers.setStaticField(PushAgent.class, "instance", null);
        // what AlbumActivity does at first start
        pushAgent = PushAgent.getInstance(app);
        pushAgent.onAppStart();
        pushAgent.enable();
        pushAgent.setPushIntentServiceClass(MyPushIntentService.class);
    }

    /** The push channel hands the message over; the app's intent service shows notification 1001 (or 1002). */
    private Notification deliver(String json, int id) {
        assertTrue(pushAgent.deliver(json));
        Intent started = shadowOf(app).getNextStartedService();
        MyPushIntentService service = Robolectric.buildService(MyPushIntentService.class, started)
                .create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Clicks the notification: its PendingIntent starts MyOpenNotificationService, which starts a screen. */
    private Intent click(Notification n) throws Exception {
        n.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedService();
        assertEquals(MyOpenNotificationService.class.getName(), open.getComponent().getClassName());
        Robolectric.buildService(MyOpenNotificationService.class, open).create().startCommand(0, 1);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void messageBecomesNotificationAndItsClickOpensTheMusicTypeScreen() throws Exception {
        Notification n = deliver("{\"body\":{\"title\":\"New music\",\"text\":\"Piano pack is out\"},"
                + "\"extra\":{\"customType\":\"material\",\"materialType\":\"musicType\",\"typeId\":\"7\",\"typeTitle\":\"Piano\"}}", 1001);
        FrameLayout parent = new FrameLayout(app);
        parent.addView(n.contentView.apply(app, parent));
        assertEquals("New music", ((TextView) parent.findViewById(R.id.tv_push_notify_title)).getText().toString());
        assertEquals("Piano pack is out", ((TextView) parent.findViewById(R.id.tv_push_notify_content)).getText().toString());

        Intent screen = click(n);
        assertEquals(MaterialMusicActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(7, screen.getIntExtra("category_type", 0));
        assertTrue(screen.getBooleanExtra("pushOpen", false));
        MaterialMusicActivity activity = Robolectric.buildActivity(MaterialMusicActivity.class, screen).setup().get();
        assertEquals("Piano", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void customTypeChoosesTheScreenTheClickOpens() throws Exception {
        // no type: the main screen; text falls back to "custom"
        Intent main = click(deliver("{\"body\":{\"title\":\"Hi\",\"custom\":\"c\"}}", 1001));
        assertEquals(AlbumActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("uCustomType", -1));
        // an http url: the browser, notification 1002
        Intent web = click(deliver("{\"body\":{\"title\":\"Web\",\"url\":\"http://example.org/a\"}}", 1002));
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.org/a", web.getDataString());
        // an activity named in the extra by short name, with the url for the device's locale (en-US)
        Intent other = click(deliver("{\"body\":{\"title\":\"T\"},\"extra\":{\"customType\":\"activity\","
                + "\"activity\":\"MaterialMusicActivity\",\"url\":\"u\",\"url_en\":\"u-en\",\"url_en-US\":\"u-us\"}}", 1001));
        assertEquals(MaterialMusicActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(3, other.getIntExtra("uCustomType", -1));
        assertEquals("u-us", other.getStringExtra("url"));
    }

    @Test
    public void clickOnAnEarlierNotificationOpensItsOwnScreenAfterALaterMessage() throws Exception {
        Notification main = deliver("{\"body\":{\"title\":\"Hi\",\"custom\":\"c\"}}", 1001);
        deliver("{\"body\":{\"title\":\"Web\",\"url\":\"http://example.org/a\"}}", 1002);
        assertEquals(AlbumActivity.class.getName(), click(main).getComponent().getClassName());
    }
}
