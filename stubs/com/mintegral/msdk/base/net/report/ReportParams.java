// Stand-in for the Mintegral SDK's report parameter builder.
package com.mintegral.msdk.base.net.report;

import android.content.Context;

import com.mintegral.msdk.base.net.http.RequestParams;

public class ReportParams {
    public static RequestParams build(String key, String data, Context context, String unitId) {
        RequestParams params = new RequestParams();
        params.values.put("key", key);
        params.values.put("data", data);
        params.values.put("unit_id", unitId);
        return params;
    }
}
