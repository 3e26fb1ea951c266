package nativesdk.ad.common;

public final class R {
    public static final class drawable {
        public static final int anative_appwall_adress_button_type1 = 2131230811;
        public static final int anative_appwall_back_button = 2131230812;
    }
    public static final class dimen {
        public static final int anative_appwall_category_text_size = 2131165275;

        public static final int anative_appwall_table_bar_height = 2131165276;

        public static final int anative_appwall_table_text_size = 2131165277;
        public static final int anative_appwall_title_text_size = 2131165278;
    }
    public static final class string {
        public static final int anative_content_like = 2131624002;
        public static final int anative_content_popular = 2131624003;
        public static final int anative_content_recommend = 2131624004;
        public static final int anative_install = 2131624005;
        public static final int anative_launch = 2131624006;
        public static final int anative_loading = 2131624007;
        public static final int anative_retry = 2131624010;
        public static final int anative_tab_apps = 2131624011;
        public static final int anative_tab_featured = 2131624012;
        public static final int anative_tab_practical = 2131624013;
        public static final int anative_try_reload_market = 2131624014;
    }
    public static final class color {
        public static final int anative_appwall_ad_calltoaction = 2131099677;
        public static final int anative_appwall_cover_layer_transparent_background = 2131099685;
        public static final int anative_appwall_cover_layer_half_transparent_background = 2131099684;
        public static final int anative_appwall_retry_btn = 2131099686;
        public static final int anative_advanced_native_cover_layer_transparent_background = 2131099676;
        public static final int anative_appwall_ad_description_color = 2131099678;
        public static final int anative_appwall_ad_title_color = 2131099679;
        public static final int anative_appwall_bg_color = 2131099680;
        public static final int anative_appwall_color_install = 2131099681;
        public static final int anative_appwall_color_progress = 2131099682;
        public static final int anative_appwall_color_title_bar = 2131099683;
        public static final int anative_appwall_table_bg = 2131099687;
        public static final int anative_appwall_table_indicator_color = 2131099688;
        public static final int anative_appwall_table_tv_color = 2131099689;
        public static final int anative_appwall_text_gray = 2131099690;
        public static final int anative_appwall_text_white = 2131099691;
        public static final int anative_appwall_transparent_black = 2131099692;
    }

    public static final class layout {
        public static final int anative_advanced_native_ad_progressbar = 2131427412;
    }

}
