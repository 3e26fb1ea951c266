/*
 * Routes events, keyed by a positive integer type, to registered listeners and delivers them on
 * the main thread. Subscribers live in a map from type to listener list, guarded by lock. Each
 * publish starts its own thread that polls every three seconds until the type has at least one
 * listener, then posts a BusEvent to a main-looper Handler. An event published before anyone
 * subscribes is therefore held rather than dropped. The delivery order between separate publishes
 * is not fixed, because each one waits on its own thread.
 */
package com.obsavel.videoeditor.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obsavel.videoeditor.tool.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBus {
    private static EventBus instance;
    private final int priority = 0;
    private final Object lock = new Object();
    private Map<Integer, List<MessageListener>> listeners;
    private Handler handler;

    private EventBus() {
        listeners = new HashMap<Integer, List<MessageListener>>();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages whose what equals priority (0) are dispatched. The listener list
                // is copied so that a listener may subscribe or unsubscribe during onMessage
                // without disturbing the loop. The map is checked again here, so an event whose
                // listeners left after the wait is dropped.
                if (msg.what == priority) {
                    BusEvent e1 = BusEvent.class.cast(msg.obj);
                    int type = e1.getType();
                    if (listeners.containsKey(type) == true) {
                        List<MessageListener> targets = listeners.get(type);

                        for (MessageListener m : new ArrayList<MessageListener>(targets)) {
                            m.onMessage(e1);
                        }
                    }
                }
            }
        };
    }

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }

        return EventBus.instance;
    }

    /**
     * The type must be above zero and the listener non-null, or false is returned. Adding a
     * listener that is already present returns true without creating a second entry.
     */
    public boolean subscribe(Integer eventType, MessageListener listener) {
        if (eventType > 0 && listener != null) {
            synchronized (lock) {
                List<MessageListener> targets = null;

                if (listeners.containsKey(eventType)) {
                    targets = listeners.get(eventType);
                    if (targets.contains(listener)) {
                        return true;
                    }
                } else {
                    targets = new ArrayList<MessageListener>();
                }

                targets.add(listener);
                listeners.put(eventType, targets);

                return true;
            }
        }

        return false;
    }

    public boolean publish(final int type, final Object payload) {
        if (type > 0) {
            synchronized (lock) {
                Logger.logDebug("myIMsgListener", "publish start");
                publishAsync(type, payload);
                return true;
            }
        }
        return false;
    }

    // Waits on a background thread until the type has a listener, then delivers on the main thread.
    private void publishAsync(final int type, final Object payload) {
        new Thread() {

            @Override
            public void run() {
                super.run();
                Logger.logDebug("myIMsgListener", "publish  run");
                while (!hasListeners(type)) {
                    try {
                        Logger.logDebug("myIMsgListener", "publish  run wait");
                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Logger.logDebug("myIMsgListener", "publish  run success");
                Message msg = new Message();
                BusEvent e = new BusEvent(type, payload);
                msg.what = priority;
                msg.obj = e;
                handler.sendMessage(msg);
            }
        }.start();
    }

    private boolean hasListeners(int type) {
        synchronized (lock) {
            return listeners.containsKey(type);
        }
    }

    /**
     * Returns true whenever the type has listeners, even if this listener was not among them.
     * Removing the last listener deletes the key, so later publishes for that type wait again.
     */
    public boolean unsubscribe(int type, MessageListener listener) {
        if (type > 0) {
            synchronized (lock) {
                if (listeners.containsKey(type) == true) {
                    listeners.get(type).remove(listener);

                    if (listeners.get(type).size() == 0) {
                        listeners.remove(type);
                    }

                    return true;
                }
            }
        }
        return false;
    }
}
