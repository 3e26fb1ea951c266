/*
 * Shared mutable timeout values in static fields: defaultTimeout starts at 5000, the others at 0.
 */
package com.obsavel.videoeditor.net;

public class TimeoutConfig {
    public static int defaultTimeout = 5000;
    public static int firstTimeout = 0;
    public static int secondTimeout = 0;
    public static int thirdTimeout = 0;
    public static int fourthTimeout = 0;
}
