/*
 * Provides static helpers for the app wall: reading the fragment-mode flag, mapping the hosting
 * screen to a numeric ad source type, and reporting impressions for list rows once scrolling
 * stops. The codes 1–3 returned by getAdSourceType are the same codes trackImpressions uses to
 * choose its start index.
 */
package app.ads.appwall;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

import nativesdk.ad.common.model.AdInfo;
import nativesdk.ad.common.stats.StatsCollector;

public class AdUtils {

    public static boolean isFragmentMode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sdk_preference", Context.MODE_PRIVATE);
        // Returns false when the flag has never been stored.
        return sharedPreferences.getBoolean("fragment_mode", false);
    }

    /**
     * Returns 1, 2 or 3 by host class, and -1 for anything else, including null.
     */
    public static int getAdSourceType(BaseAppWallFragment fragment) {
        if (fragment instanceof NativeAppWallFragment) {
            return 1;
        } else if (fragment instanceof SimpleAppWallFragment) {
            return 2;
        } else if (fragment instanceof DefaultAdActivity) {
            return 3;
        }
        return -1;
    }

    /**
     * Report ads list impressions
     */
    public static void trackImpressions(ListView listView, List<AdInfo> adData, int pageNumber, int adSourceType, int screenScrollState, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listView == null || adData == null) {
            return;
        }

        // Only the idle scroll state reports, so rows passed during a scroll or fling are not
        // counted.
        if (screenScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int headerViewsCount = listView.getHeaderViewsCount();
            int footerViewsCount = listView.getFooterViewsCount();
            // Headers in view take up visible slots. For example, with 4 headers, the first
            // visible item at 2 and 5 visible items, 3 of the visible items are ad rows.
            if (firstVisibleItem < headerViewsCount) {
                // If first visible item is before page header
                visibleItemCount -= headerViewsCount - firstVisibleItem;
            }

            if (visibleItemCount <= 0 || totalItemCount - headerViewsCount - footerViewsCount <= 0) {
                return;
            }

            int adItemsCount = adData.size();
            int startIndex = 0;
            // The start index skips the ads the header grids show: 0, 6 or 10 by source type, and
            // 0 for an unknown type. For example, type 2 with 4 headers, the first visible item at
            // 5 and 3 visible rows gives start 7, so indices 7–9 are reported as positions 8–10.
            if (adSourceType == 1) {
                if (firstVisibleItem >= headerViewsCount) {
                    startIndex = firstVisibleItem - headerViewsCount;
                }
            } else if (adSourceType == 2) {
                if (firstVisibleItem < headerViewsCount) {
                    startIndex = 6;
                } else {
                    startIndex = firstVisibleItem + 6 - headerViewsCount;
                }
            } else if (adSourceType == 3) {
                if (firstVisibleItem >= headerViewsCount) {
                    startIndex = firstVisibleItem + 10 - headerViewsCount;
                } else {
                    startIndex = 10;
                }
            }

            for (int i = 0; i < visibleItemCount; i++) {
                int finalIndex = startIndex + i;
                // This bound drops slots beyond the ad list, such as footers or rows past the end.
                if (finalIndex < adItemsCount) {
                    AdInfo ad = adData.get(finalIndex);
                    String pageKey = nativesdk.ad.common.util.AdUtils.buildPageKey(pageNumber, adSourceType, finalIndex + 1);
                    StatsCollector.getInstance().report(ad.id, "apx", pageKey);
                }
            }
        }
    }
}
