package nativesdk.ad.aw;

public final class R {
	public static final class string {
		public static final int anative_content_like                     = 0x7f0e0042;
		public static final int anative_content_popular                  = 0x7f0e0043;
		public static final int anative_content_recommend                = 0x7f0e0044;
		public static final int anative_install                          = 0x7f0e0045;
		public static final int anative_launch                           = 0x7f0e0046;
		public static final int anative_loading                          = 0x7f0e0047;
		public static final int anative_retry                            = 0x7f0e004a;
		public static final int anative_tab_apps                         = 0x7f0e004b;
		public static final int anative_tab_featured                     = 0x7f0e004c;
		public static final int anative_tab_practical                    = 0x7f0e004d;
		public static final int anative_try_reload_market                = 0x7f0e004e;
	}
	
	public static final class layout {
		public static final int anative_advanced_native_ad_progressbar   = 0x7f0b0054;
		public static final int anative_appwall_cover                    = 0x7f0b0055;
		public static final int anative_header_native_ad                 = 0x7f0b0056;
		public static final int anative_header_popular                   = 0x7f0b0057;
		public static final int anative_header_recommend                 = 0x7f0b0058;
		public static final int anative_item_header_layout               = 0x7f0b0059;
		public static final int anative_item_title                       = 0x7f0b005a;
		public static final int anative_loading_more                     = 0x7f0b005b;
		public static final int anative_retry_load_layout                = 0x7f0b0063;
	}
	
	public static final class id {
		public static final int anative_ad_choices_image                 = 0x7f090043;
		public static final int anative_ad_cover_image                   = 0x7f090044;
		public static final int anative_ad_cta_text                      = 0x7f090045;
		public static final int anative_ad_flag                          = 0x7f090046;
		public static final int anative_ad_icon_image                    = 0x7f090047;
		public static final int anative_ad_subtitle_text                 = 0x7f090048;
		public static final int anative_ad_title                         = 0x7f090049;
		public static final int anative_btn_install                      = 0x7f09004a;
		public static final int anative_cv_item                          = 0x7f09004b;
		public static final int anative_iv_icon                          = 0x7f09004c;
		public static final int anative_layout_root                      = 0x7f09004d;
		public static final int anative_load_more_progressbar            = 0x7f09004e;
		public static final int anative_load_more_tv                     = 0x7f09004f;
		public static final int anative_recycler_view                    = 0x7f09005b;
		public static final int anative_retry_bt                         = 0x7f09005c;
		public static final int anative_retry_tv                         = 0x7f09005d;
		public static final int anative_tv_item_title                    = 0x7f09005e;
		public static final int anative_tv_title                         = 0x7f09005f;
	}

	public static final class drawable {
		public static final int anative_ad_view                          = 0x7f08005a;
		public static final int anative_appwall_adress_button_type1      = 0x7f08005b;
		public static final int anative_appwall_back_button              = 0x7f08005c;
		public static final int anative_btn_shape                        = 0x7f08005d;
		public static final int anative_cta_text_border                  = 0x7f08005e;
		public static final int anative_scrollbar_vertical_thumb         = 0x7f080063;
	}

	public static final class dimen {
		public static final int anative_appwall_category_text_size       = 0x7f07005b;
		public static final int anative_appwall_table_bar_height         = 0x7f07005c;
		public static final int anative_appwall_table_text_size          = 0x7f07005d;
		public static final int anative_appwall_title_text_size          = 0x7f07005e;
	}

	public static final class color {
		public static final int anative_advanced_native_cover_layer_transparent_background	= 0x7f06001c;
		public static final int anative_appwall_ad_calltoaction							= 0x7f06001d;
		public static final int anative_appwall_ad_description_color						= 0x7f06001e;
		public static final int anative_appwall_ad_title_color								= 0x7f06001f;
		public static final int anative_appwall_bg_color									= 0x7f060020;
		public static final int anative_appwall_color_install								= 0x7f060021;
		public static final int anative_appwall_color_progress							= 0x7f060022;
		public static final int anative_appwall_color_title_bar							= 0x7f060023;
		public static final int anative_appwall_cover_layer_half_transparent_background	= 0x7f060024;
		public static final int anative_appwall_cover_layer_transparent_background		= 0x7f060025;
		public static final int anative_appwall_retry_btn									= 0x7f060026;
		public static final int anative_appwall_table_bg									= 0x7f060027;
		public static final int anative_appwall_table_indicator_color						= 0x7f060028;
		public static final int anative_appwall_table_tv_color							= 0x7f060029;
		public static final int anative_appwall_text_gray									= 0x7f06002a;
		public static final int anative_appwall_text_white								= 0x7f06002b;
		public static final int anative_appwall_transparent_black							= 0x7f06002c;
	}
}
