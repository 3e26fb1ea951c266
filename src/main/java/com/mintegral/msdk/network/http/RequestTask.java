/*
 * Runs one HTTP request with retries, lifecycle callbacks and pause/cancel support. execute loops
 * over attempts: each builds a fresh HttpExecutor with gzip interceptors, sends the request, and
 * on 200 or 206 passes the entity to callback.parseEntity and then onSuccess. Other statuses and
 * exceptions go to RetryPolicy, which sets the status code and whether to retry. With
 * allowSchemeFallback, an https URL failing with code 6 is rewritten to http and tried again.
 * isActive blocks while the inherited state is PAUSED and is checked between stages, and cancel
 * interrupts the thread recorded by execute and wakes those waits. Most callbacks fire only while
 * the context is still reachable; otherwise onFailed(5) is reported instead.
 */
package com.mintegral.msdk.network.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

import com.mintegral.msdk.base.network.task.BaseRequest;
import com.mintegral.msdk.base.utils.Logger;

public final class RequestTask extends BaseRequest {

    /**
     * A cleared reference switches the callbacks to the onFailed(5) path in execute.
     */
    private WeakReference<Context> contextRef;

    private ResponseCallback callback;

    private HttpRequestBase request;

    private int maxRetries;

    private RetryPolicy retryPolicy;

    private NetworkMonitor networkMonitor;

    private boolean allowSchemeFallback;

    /**
     * Recorded at the start of execute so cancel can interrupt it; null until then.
     */
    private Thread thread;

    /**
     * Monitor shared by the pause wait in isActive and the notifyAll in cancel.
     */
    private Object lock = new Object();

    RequestTask(Context context, HttpRequestBase request, ResponseCallback callback, int maxRetries, int retryTimeoutMax,
                int retryMax, boolean allowSchemeFallback) {
        this.contextRef = new WeakReference<Context>(context);
        // Uses the application context; the passed context must be non-null, and init runs on
        // every construction.
        this.networkMonitor = NetworkMonitor.getInstance(context.getApplicationContext());
        this.networkMonitor.init();
        this.request = request;
        this.callback = callback;
        this.maxRetries = maxRetries;
        this.retryPolicy = new RetryPolicy(retryTimeoutMax, retryMax);
        this.allowSchemeFallback = allowSchemeFallback;
    }

    /**
     * Result codes: -2 when the task is not running at a checkpoint (no further callbacks then), 1
     * on success, otherwise the failure code from the last attempt.
     */
    private RequestResult execute() {
        RequestMetrics requestMetrics = new RequestMetrics();
        long start = System.nanoTime();
        long stopwatch = start;
        this.thread = Thread.currentThread();
        RequestResult ret = new RequestResult();
        if (!isActive()) {
            ret.statusCode = -2;
            return ret;
        }

        if (contextRef.get() != null) {
            callback.onStart();
        }

        Logger.debug("CommonHttpRequest", "request is started");

        int statusCode = 0;
        boolean retryable = true;
        Object content = null;
        // Resets the policy so the retry count starts over for each execute call.
        retryPolicy.reset();

        while (retryable) {
            // Marks an attempt in flight; a successful attempt leaves it at 1.
            statusCode = 1;
            HttpExecutor executor = null;
            // an OutOfMemoryError is fully handled in its own catch and skips the cleanup in finally
            boolean outOfMemory = false;
            try {
                // A new executor each pass, using the current URI (which the scheme fallback may
                // have changed) and the current network type.
                executor = new HttpExecutor(request.getURI().toString(), maxRetries, networkMonitor.getNetworkType());

                requestMetrics.url = request.getURI().toString();

                executor.addRequestInterceptor(new AcceptEncodingInterceptor());
                executor.addResponseInterceptor(new GzipResponseInterceptor());

                HttpResponse response = null;
                try {
                    response = executor.execute(request);
                } catch (Throwable e) {
                    // a failed execution is treated as a missing response
                }

                // No network or no response ends the loop with code 7 without asking RetryPolicy;
                // finally still runs, shutting down the executor and reporting the failure.
                if (!networkMonitor.isNetworkAvailable() || response == null) {
                    statusCode = 7;
                    retryable = false;
                    break;
                }
                // Checked after the response arrives, which can block here while paused.
                if (!isActive()) {
                    ret.statusCode = -2;
                    return ret;
                }
                int status = response.getStatusLine().getStatusCode();

                // Milliseconds since the last stopwatch mark: the start of the call on the first
                // attempt.
                requestMetrics.firstDataCost = (System.nanoTime() - stopwatch) / 1000000;
                stopwatch = System.nanoTime();

                Logger.debug("CommonHttpRequest", "request status code " + status);
                if (status == 200 || status == 206) {
                    final Header headers[] = response.getAllHeaders();

                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        ret.headers = headers;
                        try {
                            // A parse failure is logged and leaves content null, which ends the
                            // loop with code 8 below.
                            content = callback.parseEntity(entity);
                        } catch (Exception e) {
                            Logger.error("CommonHttpRequest", "parse entity failed", e);
                        }

                        // Gzip-wrapped entities report -1, so the Content-Length header is used
                        // instead. Only all-digit values are parsed: "1024" gives 1,024, and a
                        // value too large for int fails parsing and leaves the negative length.
                        requestMetrics.totalData = entity.getContentLength();
                        if (requestMetrics.totalData < 0) {
                            Header[] headers2 = response.getHeaders("Content-Length");
                            if (headers2 != null && headers2.length > 0) {
                                Header header = headers2[0];
                                String contentLength = header.getValue();
                                if (!TextUtils.isEmpty(contentLength) && contentLength.matches("[0-9]+")) {
                                    try {
                                        requestMetrics.totalData = Integer.parseInt(header.getValue());
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                    requestMetrics.readCost = (System.nanoTime() - stopwatch) / 1000000;
                    requestMetrics.totalCost = (System.nanoTime() - start) / 1000000;
                    // A 200/206 response with nothing parsed ends the loop with code 8 and is not
                    // retried.
                    if (content == null) {
                        statusCode = 8;
                        retryable = false;
                        break;
                    }

                    // Success leaves retryable true with content set, which is what makes finally
                    // break out of the loop.
                    if (contextRef.get() != null) {
                        callback.onSuccess(headers, content);
                    } else {
                        callback.onFailed(5);
                    }
                } else {
                    // The ConnectException sends the bad status through RetryPolicy, which
                    // replaces this code with its own decision.
                    statusCode = 8;
                    throw new ConnectException();
                }
            } catch (final Exception e) {
                final RetryPolicy.RetryDecision decision = retryPolicy.getDecision(e);
                statusCode = decision.code;
                retryable = decision.retry;

                if (!retryable && allowSchemeFallback) {
                    final String currentUrl = request.getURI().toString();
                    if (HttpExecutor.getScheme(currentUrl) == HttpExecutor.UrlScheme.HTTPS && statusCode == 6) {
                        final String newUrl = "http" + currentUrl.substring(5);
                        request.setURI(URI.create(newUrl));
                        retryable = true;
                    }
                }
                if (retryable) {
                    if (isActive() && contextRef.get() != null) {
                        callback.onRetry(decision.retryCount, e);
                    }
                }
            } catch (final OutOfMemoryError e) {
                // finally skips its cleanup for this case, so the executor is shut down here.
                // onFailed(5) fires when active with a live context, or when the context is gone,
                // but not when inactive with a live context.
                outOfMemory = true;
                if (executor != null) {
                    executor.shutdown();
                }
                if (isActive() && contextRef.get() != null) {
                    callback.onFailed(5);
                    statusCode = 5;
                    retryable = false;
                } else {
                    if (contextRef.get() != null) {
                        statusCode = 5;
                        retryable = false;
                    } else {
                        callback.onFailed(5);
                        statusCode = 5;
                        retryable = false;
                    }
                }
            } finally {
                if (!outOfMemory) {
                    if (executor != null) {
                        executor.shutdown();
                    }
                    // The only way out of the loop for a successful attempt.
                    if (retryable && content != null) {
                        break;
                    }
                    // A terminal failure is reported once while active. When the context is gone,
                    // onFailed(5) is reported after every attempt, including ones that will be
                    // retried.
                    if (!retryable && isActive() && contextRef.get() != null) {
                        callback.onFailed(statusCode);
                    } else if (contextRef.get() == null) {
                        callback.onFailed(5);
                    }
                }
            }
        }
        // A cancel during the last attempt suppresses onFinish and returns -2.
        if (!isActive()) {
            ret.statusCode = -2;
            return ret;
        }

        if (contextRef.get() != null) {
            callback.onFinish();
        }

        Logger.debug("CommonHttpRequest", "request is finished");

        // On success this is still 1 from the start of the attempt.
        ret.statusCode = statusCode;
        ret.body = content;
        return ret;
    }

    /**
     * Waits while PAUSED until notified, for example by cancel; interrupts are ignored and the
     * state is checked again. True only when the state is RUNNING.
     */
    private boolean isActive() {
        synchronized (lock) {
            while (this.state == RequestState.PAUSED) {
                try {
                    lock.wait();
                } catch (final InterruptedException e) {
                }
            }
        }
        return this.state == RequestState.RUNNING;
    }

    @Override
    public final void run() {
        try {
            // The result is discarded here; unexpected exceptions are logged so the worker thread
            // does not die.
            execute();
        } catch (Exception e) {
            Logger.error("CommonHttpRequest", "unknow exception", e);
        }
    }

    /**
     * Does not change state itself; it interrupts the running thread and wakes paused waiters so
     * they read the state again.
     */
    @Override
    public final void cancel() {
        Logger.debug("CommonHttpRequest", "request is canceled");

        if (contextRef.get() != null) {
            callback.onCancel();
        }

        if (thread != null) {
            thread.interrupt();
        }

        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * All costs are in milliseconds. toString gives JSON stamped with the current time, or falls
     * back to Object.toString when url is empty or JSON building fails.
     */
    public static final class RequestMetrics {

        private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                Locale.getDefault());

        String url = "";
        long firstDataCost = 0;
        long totalData = 0;
        long readCost = 0;
        long totalCost = 0;

        @Override
        public final String toString() {
            try {
                if (!TextUtils.isEmpty(url)) {
                    JSONObject json = new JSONObject();
                    json.put("url", url);
                    json.put("first_data_cost", firstDataCost);
                    json.put("total_data", totalData);
                    json.put("read_cost", readCost);
                    json.put("total_cost", totalCost);
                    json.put("record_time", DATE_FORMAT.format(Calendar.getInstance().getTime()));
                    return json.toString();
                }
            } catch (final Exception e) {
            }
            return super.toString();
        }
    }

    private final class AcceptEncodingInterceptor implements HttpRequestInterceptor {
        @Override
        public final void process(HttpRequest request, HttpContext context) {
            // Requests gzip only when the caller has not set Accept-Encoding.
            if (!request.containsHeader("Accept-Encoding")) {
                request.addHeader("Accept-Encoding", "gzip");
            }
        }
    }

    private final class GzipResponseInterceptor implements HttpResponseInterceptor {
        @Override
        public final void process(HttpResponse response, HttpContext context) {
            final HttpEntity entity = response.getEntity();
            if (entity == null) {
                return;
            }
            final Header header = entity.getContentEncoding();
            if (header == null) {
                return;
            }
            final HeaderElement[] elements = header.getElements();
            for (final HeaderElement element : elements) {
                // The match is case-insensitive, and the entity is wrapped once at the first gzip
                // element.
                if (element.getName().equalsIgnoreCase("gzip")) {
                    response.setEntity(new GzipEntityWrapper(entity));
                    break;
                }
            }
        }

        private final class GzipEntityWrapper extends HttpEntityWrapper {
            public GzipEntityWrapper(HttpEntity wrapped) {
                super(wrapped);
            }

            @Override
            public final InputStream getContent() throws IOException {
                // Each call wraps a new decompressing stream around the underlying content.
                return new GZIPInputStream(wrappedEntity.getContent());
            }

            @Override
            public final long getContentLength() {
                // The decompressed size is unknown, so execute falls back to the Content-Length
                // header.
                return -1;
            }
        }
    }

    /**
     * headers is set only for 200/206 responses that have an entity; body is null unless parsing
     * produced content.
     */
    static final class RequestResult {
        int statusCode;
        Header headers[];
        Object body;
    }

}
