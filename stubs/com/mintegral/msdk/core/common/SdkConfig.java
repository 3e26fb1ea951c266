// Stand-in for the Mintegral SDK's build switches.
package com.mintegral.msdk.core.common;

public class SdkConfig {
    /** Whether the wall checks the network before loading. */
    public static boolean checkNetwork = true;
}
