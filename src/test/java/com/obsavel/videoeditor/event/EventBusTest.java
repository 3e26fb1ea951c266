package com.obsavel.videoeditor.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /** The bus hands the event over from a thread of its own: runs the main looper until {@code size} events came. */
    public static void deliver(List<?> got, int size) throws InterruptedException {
        for (int i = 0; i < 1000 && got.size() < size; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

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
            Thread.sleep(100);
            assertEquals(0, got.size());
            deliver(got, 2);
            assertEquals(List.of("a:/v.mp4", "b:/v.mp4@true"), got);

            bus.unsubscribe(18, a);
            bus.publish(18, "x");
            deliver(got, 3);
            assertEquals("b:x@true", got.get(2));
            assertEquals(3, got.size());
        } finally {
            bus.unsubscribe(18, a);
            bus.unsubscribe(18, b);
            bus.unsubscribe(19, other);
        }
    }

    @Test
    public void anEventWaitsForTheFirstSubscriberOfItsType() throws Exception {
        EventBus bus = EventBus.getInstance();
        List<String> got = new ArrayList<>();
        MessageListener late = e -> got.add(e.getPayload() + "@" + (Looper.myLooper() == Looper.getMainLooper()));
        bus.publish(5, "frame");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, got.size());
        bus.subscribe(5, late);
        try {
            deliver(got, 1);
            assertEquals(List.of("frame@true"), got);
        } finally {
            bus.unsubscribe(5, late);
        }
    }
}
