package com.obsavel.videoeditor.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    @Test
    public void eventsReachTheSubscribersOfTheirTypeOnTheMainThread() throws Exception {
        EventBus bus = EventBus.getInstance();
        List<String> got = new ArrayList<>();
        MessageListener a = e -> got.add("a:" + e.getPayload());
        MessageListener b = e -> got.add("b:" + e.getPayload() + "@" + (Looper.myLooper() == Looper.getMainLooper()));
        MessageListener other = e -> got.add("other");
        bus.subscribe(18, a);
        bus.subscribe(18, a);
        bus.subscribe(18, b);
        bus.subscribe(19, other);
        try {
            Thread worker = new Thread(() -> bus.publish(18, "/v.mp4"));
            worker.start();
            worker.join(5000);
            assertEquals(0, got.size());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("a:/v.mp4", "b:/v.mp4@true"), got);

            bus.unsubscribe(18, a);
            bus.publish(18, "x");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("b:x@true", got.get(2));
            assertEquals(3, got.size());
        } finally {
            bus.unsubscribe(18, a);
            bus.unsubscribe(18, b);
            bus.unsubscribe(19, other);
        }
    }

    @Test
    public void publishingWithNobodySubscribedReturnsAtOnce() throws Exception {
        Thread worker = new Thread(() -> EventBus.getInstance().publish(5, null));
        worker.start();
        worker.join(2000);
        assertFalse(worker.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
