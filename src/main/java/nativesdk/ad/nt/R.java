package nativesdk.ad.nt;

public final class R {
    public static final class layout {
        public static final int anative_advanced_native_ad_progressbar = 0x7f0b0054;
        public static final int anative_native_ad_carousel = 0x7f0b005c;
        public static final int anative_native_ad_choices = 0x7f0b005d;
        public static final int anative_native_ad_content = 0x7f0b005e;
        public static final int anative_native_ad_large = 0x7f0b005f;
        public static final int anative_native_ad_medium = 0x7f0b0060;
        public static final int anative_native_ad_progressbar = 0x7f0b0061;
        public static final int anative_native_ad_small = 0x7f0b0062;

    }

    public static final class id {
        public static final int anative_native_ad_carousel_view = 0x7f090050;
        public static final int anative_native_ad_carousel_viewpager = 0x7f090051;
        public static final int anative_native_ad_choices = 0x7f090052;
        public static final int anative_native_ad_cta = 0x7f090053;
        public static final int anative_native_ad_description = 0x7f090054;
        public static final int anative_native_ad_icon = 0x7f090055;
        public static final int anative_native_ad_large_image_video_container = 0x7f090056;
        public static final int anative_native_ad_progressbar = 0x7f090057;
        public static final int anative_native_ad_progressbar_root = 0x7f090058;
        public static final int anative_native_ad_rate = 0x7f090059;
        public static final int anative_native_ad_title = 0x7f09005a;

    }

    public static final class drawable {
        public static final int anative_appwall_adress_button_type1 = 0x7f08005b;
        public static final int anative_appwall_back_button = 0x7f08005c;
        public static final int anative_native_ad_choices = 0x7f08005f;
        public static final int anative_native_ad_star_empty = 0x7f080060;
        public static final int anative_native_ad_star_full = 0x7f080061;
        public static final int anative_native_btn_shape = 0x7f080062;

    }

    public static final class dimen {
        public static final int anative_appwall_category_text_size = 0x7f07005b;
        public static final int anative_appwall_table_bar_height = 0x7f07005c;
        public static final int anative_appwall_table_text_size = 0x7f07005d;
        public static final int anative_appwall_title_text_size = 0x7f07005e;

    }

    public static final class color {
        public static final int anative_advanced_native_cover_layer_transparent_background = 0x7f06001c;
        public static final int anative_appwall_ad_calltoaction = 0x7f06001d;
        public static final int anative_appwall_ad_description_color = 0x7f06001e;
        public static final int anative_appwall_ad_title_color = 0x7f06001f;
        public static final int anative_appwall_bg_color = 0x7f060020;
        public static final int anative_appwall_color_install = 0x7f060021;
        public static final int anative_appwall_color_progress = 0x7f060022;
        public static final int anative_appwall_color_title_bar = 0x7f060023;
        public static final int anative_appwall_cover_layer_half_transparent_background = 0x7f060024;
        public static final int anative_appwall_cover_layer_transparent_background = 0x7f060025;
        public static final int anative_appwall_retry_btn = 0x7f060026;
        public static final int anative_appwall_table_bg = 0x7f060027;
        public static final int anative_appwall_table_indicator_color = 0x7f060028;
        public static final int anative_appwall_table_tv_color = 0x7f060029;
        public static final int anative_appwall_text_gray = 0x7f06002a;
        public static final int anative_appwall_text_white = 0x7f06002b;
        public static final int anative_appwall_transparent_black = 0x7f06002c;
        public static final int anative_native_ad_background_color = 0x7f06002d;
        public static final int anative_native_ad_choices_background_color = 0x7f06002e;
        public static final int anative_native_ad_cta_background_color = 0x7f06002f;
        public static final int anative_native_ad_description_text_color = 0x7f060030;
        public static final int anative_native_cover_layer_transparent_background = 0x7f060031;

    }
    
    public static final class attr {
        public static final int starCount = 0x7f040188;
        public static final int starDistance = 0x7f040189;
        public static final int starEmpty = 0x7f04018a;
        public static final int starFill = 0x7f04018b;
        public static final int starSize = 0x7f04018c;
    }

    public static final class string {
        public static final int anative_content_like = 0x7f0e0042;
        public static final int anative_content_popular = 0x7f0e0043;
        public static final int anative_content_recommend = 0x7f0e0044;
        public static final int anative_install = 0x7f0e0045;
        public static final int anative_launch = 0x7f0e0046;
        public static final int anative_loading = 0x7f0e0047;
        public static final int anative_native_install = 0x7f0e0048;
        public static final int anative_native_launch = 0x7f0e0049;
        public static final int anative_retry = 0x7f0e004a;
        public static final int anative_tab_apps = 0x7f0e004b;
        public static final int anative_tab_featured = 0x7f0e004c;
        public static final int anative_tab_practical = 0x7f0e004d;
        public static final int anative_try_reload_market = 0x7f0e004e;

    }
    
    public static final class styleable {
    	/**
         * Attributes that can be used with a RatingBar
         */
    	public static final int[] anative_ratingBar = { R.attr.starCount, R.attr.starDistance, R.attr.starEmpty, R.attr.starFill,
                R.attr.starSize };
        /**
         * Attribute used to set the number of stars
         */
        public static final int anative_ratingBar_starCount = 0;
        /**
         * Attribute used to set distance between stars
         */
        public static final int anative_ratingBar_starDistance = 1;
        /**
         * Attribute used to set the star drawable for empty state
         */
        public static final int anative_ratingBar_starEmpty = 2;
        /**
         * Attribute used to set the star drawable for filled state
         */
        public static final int anative_ratingBar_starFill = 3;
        /**
         * Attribute used to set the star size
         */
        public static final int anative_ratingBar_starSize = 4;
	}
}
