// Stand-in for the Mintegral SDK's report callback.
package com.mintegral.msdk.base.net.report.request;

public interface ReportListener {
    void onSuccess(String result);
    void onFailure(String error);
}
