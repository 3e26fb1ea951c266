// Stand-in for the Mintegral SDK's report request: records each report (URL and parameters) instead of sending it, and answers success.
package com.mintegral.msdk.base.net.report.request;

import android.content.Context;

import com.mintegral.msdk.base.net.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class ReportRequest {
    /** "url params" of every report so far. */
    public static final List<String> sent = new ArrayList<String>();

    public ReportRequest(Context context, int type) {
    }

    public void send(String url, RequestParams params, ReportListener listener) {
        sent.add(url + " " + params);
        listener.onSuccess("");
    }
}
