// Stand-in for Facebook Audience Network's AdSettings; test devices mean nothing to the local ad source.
package com.facebook.ads;

import java.util.Collection;

public class AdSettings {
    public static void addTestDevices(Collection<String> devices) {
    }
}
