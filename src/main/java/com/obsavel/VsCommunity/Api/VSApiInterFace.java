package com.obsavel.VsCommunity.Api;

/** Result of a community API request: the action id, a return code (1 = success) and the JSON reply. */
public interface VSApiInterFace {
    void VideoShowActionApiCallBake(String actionId, int code, String msg);
}
