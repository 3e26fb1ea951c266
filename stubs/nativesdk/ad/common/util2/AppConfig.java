// Stand-in for the native-ad/app-wall SDK's app config (nativesdk AppConfig): the settings the SDK's server would send, here fixed defaults.
package nativesdk.ad.common.util2;

import android.content.Context;

public class AppConfig {
    private static AppConfig instance;

    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    // background preload (AdPreloadWrapper): repeating alarm, then a refetch on Wi-Fi / mobile after these intervals
    public boolean isPreloadEnabled() { return true; }
    public boolean isReportEnabled() { return true; }
    public boolean isRedirectEnabled() { return false; }
    public long getLimitMillis() { return 60 * 60 * 1000L; }
    public long getTtlMillis() { return 6 * 60 * 60 * 1000L; }
    public long getWindowMillis() { return 60 * 60 * 1000L; }

    // replay of stored notice and gp reports: on/off, maximum age, maximum retries
    public boolean isQuickMode() { return true; }
    public boolean isSilentMode() { return true; }
    public long getFrequencyMillis() { return 24 * 60 * 60 * 1000L; }
    public long getRetryWindowMillis() { return 24 * 60 * 60 * 1000L; }
    public int getMaxConcurrent() { return 3; }
    public int getMaxJumps() { return 3; }

    // app wall: fetch retries and refetch interval, click-jump timeout and tabs, header native-ad sources (none: no native-ad network here), Play banner report
    public int getMaxRetries() { return 3; }
    public long getIntervalMillis() { return 60 * 60 * 1000L; }
    public long getTimeoutMillis() { return 10 * 1000L; }
    public int getTabCount() { return 3; }
    public java.util.List<nativesdk.ad.common.common.network.data.FetchAppConfigResult.DKConfig> getDkConfigs() { return new java.util.ArrayList<>(); }
    public boolean isBannerEnabled() { return false; }
}
