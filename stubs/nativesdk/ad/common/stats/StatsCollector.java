// Stand-in for the native-ad/app-wall SDK's statistics collector (nativesdk StatsCollector): keeps the page views, impressions and events in memory; nothing is sent.
package nativesdk.ad.common.stats;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nativesdk.ad.common.util.AdLog;

public class StatsCollector {
    private static final StatsCollector instance = new StatsCollector();

    /** What was recorded, as "kind:details" lines. */
    public final List<String> events = new ArrayList<String>();
    private int sourceType;
    private long startTime, resumeTime, pauseTime;
    private int adCount;

    public static StatsCollector getInstance() {
        return instance;
    }

    /** The wall page now shown (1..3) is the source of the impressions that follow. */
    public void recordPageView(int page) {
        sourceType = page;
        events.add("page:" + page);
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public void setResumeTime(long time) {
        resumeTime = time;
    }

    public void setPauseTime(long time) {
        pauseTime = time;
    }

    public long getShowTime() {
        return pauseTime - resumeTime;
    }

    public void setAdCount(int count) {
        adCount = count;
    }

    public void trackImpression(String adId, String source, String pageKey) {
        events.add("impression:" + adId + "," + source + "," + pageKey);
    }

    public void report(String adId, String source, String pageKey) {
        events.add("impression:" + adId + "," + source + "," + pageKey);
    }

    public void recordEvent(String name, String details) {
        events.add(name + ":" + details);
    }

    public void recordFetchDuration(Context context, long start, long end, String source) {
        events.add("fetch:" + source + "," + (end - start));
    }

    public void send(Context context) {
        AdLog.debug("stats: " + adCount + " ads, shown " + getShowTime() + " ms, " + events);
    }

    public void clear() {
        events.clear();
    }
}
