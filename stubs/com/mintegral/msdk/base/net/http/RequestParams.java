// Stand-in for the Mintegral SDK's request parameters.
package com.mintegral.msdk.base.net.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    public final Map<String, String> values = new LinkedHashMap<String, String>();

    @Override
    public String toString() {
        return values.toString();
    }
}
