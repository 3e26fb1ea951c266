/*
 * Carries an integer event type and an arbitrary payload, which EventBus wraps and hands to each
 * listener of that type.
 */
package com.obsavel.videoeditor.event;

public class BusEvent {
    private int type;
    private Object payload = null;

    public BusEvent(int type, Object payload) {
        this.type = type;
        this.setPayload(payload);
    }

    public int getType() {
        return this.type;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return this.payload;
    }
}
