// Stand-in for Umeng push's intent-service base class: each Intent it handles (message JSON in extra "body") goes to a(context, intent) = onMessage.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengBaseIntentService extends IntentService {
    public UmengBaseIntentService() {
        super("UmengBaseIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        a(this, intent);
    }

    /** onMessage */
    protected void a(Context context, Intent intent) {
    }
}
