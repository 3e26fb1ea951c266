// Stand-in for the Mintegral SDK's server addresses: the event address on the replacement server (configserver.url).
package com.mintegral.msdk.base.net;

public class NetConfig {
    public static String eventUrl = System.getProperty("configserver.url", "") + "/mintegral/event";
}
