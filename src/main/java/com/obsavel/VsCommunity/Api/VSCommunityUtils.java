package com.obsavel.VsCommunity.Api;

import java.util.UUID;

/** Helpers of the community API requests. */
public class VSCommunityUtils {

    /** A new unique id for a request (also kept as the log id of a material download). */
    public static String getRequestID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
