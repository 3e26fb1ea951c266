// Stand-in for Umeng push's PushAgent: keeps the registered intent service, channel and tags; deliver() hands a message to that service (no network).
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.b.a_2;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private final a_2 tagManager = new a_2();
    private boolean enabled;
    private Class<? extends UmengBaseIntentService> serviceClass;
    private String messageChannel;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void enable() {
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> cls) {
        serviceClass = cls;
    }

    public void setMessageChannel(String channel) {
        messageChannel = channel;
    }

    public String getMessageChannel() {
        return messageChannel;
    }

    public a_2 getTagManager() {
        return tagManager;
    }

    /** Delivers a push message (its JSON text) to the registered intent service in extra "body", as the push channel would. */
    public boolean deliver(String body) {
        if (!enabled || serviceClass == null) {
            return false;
        }
        context.startService(new Intent(context, serviceClass).putExtra("body", body));
        return true;
    }
}
