/*
 * Drives one ad click through to the market and reports the outcome to a caller's listener. start
 * sends a beacon for the market URL when one is given. For the jump_to_market action it also hands
 * the click URL to an ActivityJumper and arms a timeout on a Handler. The jumper calls back into
 * this task, which forwards the first success or failure and then drops the listener. A timeout or
 * a cancel ends the task the same way, and the timedOut flag turns later jumper callbacks into
 * no-ops.
 */
package nativesdk.ad.common.jump;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import nativesdk.ad.common.util.AdLog;
import nativesdk.ad.common.modules.activityad.market.ActivityJumper;
import nativesdk.ad.common.redirect.BeaconTask;
import nativesdk.ad.common.util2.AppConfig;

public class MarketJumpTask implements JumpListener {

    private Context context;


    private JumpListener listener;
    private String action;
    private String clickUrl;
    private String marketUrl;
    /**
     * Read from AppConfig at construction, so later config changes do not affect a running task.
     */
    private long timeoutMillis;

    private boolean timedOut = false;
    private ActivityJumper jumper;

    private String referrer;
    private String trackId;
    private String pageId;

    public MarketJumpTask(Context context, JumpListener listener, String action, String clickUrl, String marketUrl, String referrer, String trackId, String pageId) {
        // Keeps only the application context, so the task does not hold an Activity alive.
        this.context = context.getApplicationContext();
        this.listener = listener;

        this.action = action;
        this.clickUrl = clickUrl;
        this.marketUrl = marketUrl;

        AppConfig config = AppConfig.getInstance(this.context);
        timeoutMillis = config.getTimeoutMillis();

        this.referrer = referrer;
        this.trackId = trackId;
        this.pageId = pageId;
    }

    public void start() {
        AdLog.debug("jumpToMarket");

        if (!TextUtils.isEmpty(marketUrl)) {
            // The beacon is sent regardless of the action, including actions that do not jump.
            new BeaconTask(context, marketUrl, 0, true, referrer, trackId, -1L, pageId)
                    .execute(new Void[0]);
        }

        // Only this action jumps to the market; a timeout guards the jump.
        if (action.equals("jump_to_market")) {
            int tabCount = AppConfig.getInstance(this.context).getTabCount();
            jumper = ActivityJumper.create(context, this, tabCount);

            jumper.jump(clickUrl);

            handler.postDelayed(timeoutTask, timeoutMillis);
        }
    }

    /**
     * The listener is cleared first, so any callback the jumper still delivers is swallowed.
     */
    public void cancel() {
        AdLog.debug("cancelJumpTask");
        listener = null;
        handler.removeCallbacks(timeoutTask);
        if (jumper != null) {
            jumper.cancel();
        }
    }

    @Override
    public void onSuccess(String targetUrl, int status) {
        if (timedOut) {
            return;
        }
        handler.removeCallbacks(timeoutTask);
        AdLog.debug("onJumpToMarketSuccess: " + targetUrl);
        if (listener != null) {
            listener.onSuccess(targetUrl, status);
            // The listener is cleared after the first terminal result, so a second success or
            // failure is not passed on.
            listener = null;
        }
    }

    @Override
    public void onFail(int resultCode, String message, int failedUrlIndex) {
        if (timedOut) {
            return;
        }
        handler.removeCallbacks(timeoutTask);
        AdLog.errorWithTag("AvJumpMarket: ", "onJumpToMarketFail " + resultCode + " url:" + message);
        if (listener != null) {
            listener.onFail(resultCode, message, failedUrlIndex);
            listener = null;
        }
    }

    @Override
    public void onStart() {
        // After a timeout the caller has already been told of the failure, so late progress
        // reports are ignored.
        if (timedOut) {
            return;
        }
        AdLog.debug("onJumpToMarketStart");
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * The Handler is created when the task is constructed, so it binds to the Looper of the
     * constructing thread. That thread must have a Looper, and the timeout runs on it.
     */
    Handler handler = new Handler();
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    private void onTimeout() {
        if (timedOut) {
            return;
        }
        AdLog.error("mjumpTimeout: mClickUrl: " + clickUrl);
        timedOut = true;
        // Falls back to index 0 when no jumper was created, which happens for actions other than
        // jump_to_market.
        int failedUrlIndex = 0;
        if (jumper != null) {
            failedUrlIndex = jumper.getCurrentUrlIndex();
        }
        handler.removeCallbacks(timeoutTask);
        if (listener != null) {
            // 1 is the result code for a timed-out jump
            listener.onFail(1, clickUrl, failedUrlIndex);
            listener = null;
        }
    }
}
