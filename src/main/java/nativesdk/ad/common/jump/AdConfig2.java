/*
 * Holds SDK-wide constants: two debug flags fixed once at class load, the list of style preference
 * keys, and a day length in milliseconds.
 */
package nativesdk.ad.common.jump;

import nativesdk.ad.common.util.AdLog;

public class AdConfig2 {

    /*
     * Common settings
     */
    public final static boolean testDebug = AdLog.isTestDebug();

    /**
     * Both debug flags are read once when the class loads. Creating or deleting a marker file
     * later has no effect until the process restarts.
     */
    public final static boolean logDebug = AdLog.isLogDebug();

    /**
     * Preference keys for the look of the app wall: wall, title bar, tabs, buttons, system bars,
     * ad text and category labels.
     */
    public static final String[] styleKeys = {
            "market_style_preference",
            "wall_background_color",

            "title_background_color",
            "title_text_color",
            "title_text_size",
            "title_bar_height",
            "title_back_drawable",

            "table_background_color",
            "table_text_color",
            "table_text_size",
            "table_bar_height",
            "table_indicator_color",

            "dk_button_background_color",
            "dk_button_text_color",
            "install_text_background_drawable",
            "install_text_color",

            "status_color",
            "navigation_color",
            "ad_title_text_color",
            "ad_description_text_color",
            "ad_click_cover_layer_trans_background",

            "category_text_color",
            "category_text_size",

            "category_of_recommend",
            "category_of_popular",
            "category_of_like"
    };


    /*
     * Java debug settings
     */
    public static boolean debugForced = false;


    /**
     * dayMillis is 1000*60*60*24 = 86,400,000, which fits in int arithmetic before widening to
     * long. The field is not final, so other code can reassign it.
     */
    public final static class TimeSpans {
        /**
         * One day in milliseconds.
         */
        public static long dayMillis = (1000 * 60 * 60 * 24);

    }

}
