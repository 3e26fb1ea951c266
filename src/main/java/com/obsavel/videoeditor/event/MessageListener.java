/*
 * Callback that EventBus invokes on the main thread for each delivered event.
 */
package com.obsavel.videoeditor.event;

public interface MessageListener {
    void onMessage(BusEvent e);
}
