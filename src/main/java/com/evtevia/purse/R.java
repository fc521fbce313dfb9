package com.evtevia.purse;

public final class R {
	private R() {}

	public static final class style {
		private style() {}

		public static final int MyDialogStyle = 2131886309;
	}

	public static final class drawable {
		private drawable() {}

		public static final int jpush_ic_action_cancle = 2131231431;
		public static final int jpush_ic_action_close = 2131231432;
		public static final int jpush_ic_action_close2 = 2131231433;
		public static final int jpush_ic_richpush_actionbar_back = 2131231434;
		public static final int jpush_ic_richpush_actionbar_divider = 2131231435;
		public static final int jpush_richpush_btn_selector = 2131231437;
		public static final int jpush_richpush_progressbar = 2131231438;
		public static final int push_pure_close = 2131231921;
		public static final int stat_sys_third_app_notify = 2131231980;
	}

	public static final class id {
		private id() {}

		public static final int actionbarLayoutId = 2131296312;
		public static final int banner_body = 2131296352;
		public static final int banner_content_root = 2131296353;
		public static final int banner_image = 2131296354;
		public static final int banner_image_only = 2131296355;
		public static final int banner_root = 2131296356;
		public static final int banner_text_container = 2131296357;
		public static final int banner_title = 2131296358;
		public static final int fullWebView = 2131296644;
		public static final int imgRichpushBtnBack = 2131296704;
		public static final int imgView = 2131296705;
		public static final int layout_version_2 = 2131297366;
		public static final int popLayoutId = 2131298160;
		public static final int pushPrograssBar = 2131298171;
		public static final int push_big_bigtext_defaultView = 2131298172;
		public static final int push_big_bigview_defaultView = 2131298173;
		public static final int push_big_defaultView = 2131298174;
		public static final int push_big_notification = 2131298175;
		public static final int push_big_notification_content = 2131298176;
		public static final int push_big_notification_date = 2131298177;
		public static final int push_big_notification_icon = 2131298178;
		public static final int push_big_notification_icon2 = 2131298179;
		public static final int push_big_notification_title = 2131298180;
		public static final int push_big_pic_default_Content = 2131298181;
		public static final int push_big_text_notification_area = 2131298182;
		public static final int push_notification_banner_icon = 2131298183;
		public static final int push_notification_banner_img = 2131298184;
		public static final int push_notification_banner_layout = 2131298185;
		public static final int push_notification_big_icon = 2131298186;
		public static final int push_notification_content = 2131298187;
		public static final int push_notification_content_one_line = 2131298188;
		public static final int push_notification_date = 2131298189;
		public static final int push_notification_dot = 2131298190;
		public static final int push_notification_fb_content = 2131298191;
		public static final int push_notification_fb_content_no_like1 = 2131298192;
		public static final int push_notification_fb_content_no_like2 = 2131298193;
		public static final int push_notification_fb_content_no_like3 = 2131298194;
		public static final int push_notification_fb_content_no_like4 = 2131298195;
		public static final int push_notification_for_bottom_margin = 2131298196;
		public static final int push_notification_header_expand = 2131298197;
		public static final int push_notification_header_neg_fb = 2131298198;
		public static final int push_notification_layout_lefttop = 2131298199;
		public static final int push_notification_layout_time = 2131298200;
		public static final int push_notification_main_layout = 2131298201;
		public static final int push_notification_null = 2131298202;
		public static final int push_notification_small_icon = 2131298203;
		public static final int push_notification_style_1 = 2131298204;
		public static final int push_notification_style_1_banner_icon = 2131298205;
		public static final int push_notification_style_1_big_icon = 2131298206;
		public static final int push_notification_style_1_content = 2131298207;
		public static final int push_notification_style_1_date = 2131298208;
		public static final int push_notification_style_1_main_layout = 2131298209;
		public static final int push_notification_style_1_title = 2131298210;
		public static final int push_notification_style_default = 2131298211;
		public static final int push_notification_sub_title = 2131298212;
		public static final int push_notification_title = 2131298213;
		public static final int push_pure_bigview_banner = 2131298214;
		public static final int push_pure_bigview_expanded = 2131298215;
		public static final int push_pure_close = 2131298216;
		public static final int push_root_view = 2131298217;
		public static final int rlRichpushTitleBar = 2131298281;
		public static final int tvRichpushTitle = 2131298508;
		public static final int v21 = 2131298710;
		public static final int wvPopwin = 2131298791;
	}

	public static final class layout {
		private layout() {}

		public static final int jpush_inapp_banner = 2131493085;
		public static final int jpush_popwin_layout = 2131493086;
		public static final int jpush_webview_layout = 2131493087;
		public static final int push_expandable_big_image_notification = 2131493293;
		public static final int push_expandable_big_text_notification = 2131493294;
		public static final int push_notification = 2131493295;
		public static final int push_notification_large = 2131493296;
		public static final int push_notification_middle = 2131493297;
		public static final int push_pure_pic_notification_f6 = 2131493298;
		public static final int push_pure_pic_notification_f7 = 2131493299;
		public static final int push_pure_pic_notification_f8 = 2131493300;
		public static final int push_pure_pic_notification_f9 = 2131493301;
		public static final int push_pure_pic_notification_f9_275 = 2131493302;
	}

	public static final class string {
		private string() {}

		public static final int jg_channel_name_p_default = 2131820998;
		public static final int jg_channel_name_p_high = 2131820999;
		public static final int jg_channel_name_p_low = 2131821000;
		public static final int jg_channel_name_p_min = 2131821001;
	}

}
