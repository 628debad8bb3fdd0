package androidx.fragment;

@SuppressWarnings("unused")
public final class R {
	private R() {}

	public static final class anim {
		public static int fragment_fast_out_extra_slow_in = 2130772006;

		private anim() {}
	}

	public static final class animator {
		public static int fragment_close_enter = 2130837504;
		public static int fragment_close_exit = 2130837505;
		public static int fragment_fade_enter = 2130837506;
		public static int fragment_fade_exit = 2130837507;
		public static int fragment_open_enter = 2130837508;
		public static int fragment_open_exit = 2130837509;

		private animator() {}
	}

	public static final class attr {
		public static int alpha = 2130968624;
		public static int font = 2130968726;
		public static int fontProviderAuthority = 2130968728;
		public static int fontProviderCerts = 2130968729;
		public static int fontProviderFetchStrategy = 2130968730;
		public static int fontProviderFetchTimeout = 2130968731;
		public static int fontProviderPackage = 2130968732;
		public static int fontProviderQuery = 2130968733;
		public static int fontStyle = 2130968735;
		public static int fontVariationSettings = 2130968736;
		public static int fontWeight = 2130968737;
		public static int ttcIndex = 2130969094;

		private attr() {}
	}

	public static final class color {
		public static int notification_action_color_filter = 2131099811;
		public static int notification_icon_bg_color = 2131099812;
		public static int ripple_material_light = 2131099825;
		public static int secondary_text_default_material_light = 2131099827;

		private color() {}
	}

	public static final class dimen {
		public static int compat_button_inset_horizontal_material = 2131165265;
		public static int compat_button_inset_vertical_material = 2131165266;
		public static int compat_button_padding_horizontal_material = 2131165267;
		public static int compat_button_padding_vertical_material = 2131165268;
		public static int compat_control_corner_material = 2131165269;
		public static int compat_notification_large_icon_max_height = 2131165270;
		public static int compat_notification_large_icon_max_width = 2131165271;
		public static int notification_action_icon_size = 2131165573;
		public static int notification_action_text_size = 2131165574;
		public static int notification_big_circle_margin = 2131165575;
		public static int notification_content_margin_start = 2131165576;
		public static int notification_large_icon_height = 2131165577;
		public static int notification_large_icon_width = 2131165578;
		public static int notification_main_column_padding_top = 2131165579;
		public static int notification_media_narrow_margin = 2131165580;
		public static int notification_right_icon_size = 2131165581;
		public static int notification_right_side_padding_top = 2131165582;
		public static int notification_small_icon_background_padding = 2131165583;
		public static int notification_small_icon_size_as_large = 2131165584;
		public static int notification_subtext_size = 2131165585;
		public static int notification_top_pad = 2131165586;
		public static int notification_top_pad_large_text = 2131165587;

		private dimen() {}
	}

	public static final class drawable {
		public static int notification_action_background = 2131231445;
		public static int notification_bg = 2131231446;
		public static int notification_bg_low = 2131231447;
		public static int notification_bg_low_normal = 2131231448;
		public static int notification_bg_low_pressed = 2131231449;
		public static int notification_bg_normal = 2131231450;
		public static int notification_bg_normal_pressed = 2131231451;
		public static int notification_icon_background = 2131231452;
		public static int notification_template_icon_bg = 2131231454;
		public static int notification_template_icon_low_bg = 2131231455;
		public static int notification_tile_bg = 2131231456;
		public static int notify_panel_notification_icon_bg = 2131231457;

		private drawable() {}
	}

	public static final class id {
		public static int accessibility_action_clickable_span = 2131296262;
		public static int accessibility_custom_action_0 = 2131296263;
		public static int accessibility_custom_action_1 = 2131296264;
		public static int accessibility_custom_action_10 = 2131296265;
		public static int accessibility_custom_action_11 = 2131296266;
		public static int accessibility_custom_action_12 = 2131296267;
		public static int accessibility_custom_action_13 = 2131296268;
		public static int accessibility_custom_action_14 = 2131296269;
		public static int accessibility_custom_action_15 = 2131296270;
		public static int accessibility_custom_action_16 = 2131296271;
		public static int accessibility_custom_action_17 = 2131296272;
		public static int accessibility_custom_action_18 = 2131296273;
		public static int accessibility_custom_action_19 = 2131296274;
		public static int accessibility_custom_action_2 = 2131296275;
		public static int accessibility_custom_action_20 = 2131296276;
		public static int accessibility_custom_action_21 = 2131296277;
		public static int accessibility_custom_action_22 = 2131296278;
		public static int accessibility_custom_action_23 = 2131296279;
		public static int accessibility_custom_action_24 = 2131296280;
		public static int accessibility_custom_action_25 = 2131296281;
		public static int accessibility_custom_action_26 = 2131296282;
		public static int accessibility_custom_action_27 = 2131296283;
		public static int accessibility_custom_action_28 = 2131296284;
		public static int accessibility_custom_action_29 = 2131296285;
		public static int accessibility_custom_action_3 = 2131296286;
		public static int accessibility_custom_action_30 = 2131296287;
		public static int accessibility_custom_action_31 = 2131296288;
		public static int accessibility_custom_action_4 = 2131296289;
		public static int accessibility_custom_action_5 = 2131296290;
		public static int accessibility_custom_action_6 = 2131296291;
		public static int accessibility_custom_action_7 = 2131296292;
		public static int accessibility_custom_action_8 = 2131296293;
		public static int accessibility_custom_action_9 = 2131296294;
		public static int action_container = 2131296302;
		public static int action_divider = 2131296304;
		public static int action_image = 2131296305;
		public static int action_text = 2131296311;
		public static int actions = 2131296312;
		public static int async = 2131296332;
		public static int blocking = 2131296341;
		public static int chronometer = 2131296375;
		public static int dialog_button = 2131296446;
		public static int forever = 2131296474;
		public static int fragment_container_view_tag = 2131296475;
		public static int icon = 2131296497;
		public static int icon_group = 2131296498;
		public static int info = 2131296508;
		public static int italic = 2131296509;
		public static int line1 = 2131297705;
		public static int line3 = 2131297706;
		public static int normal = 2131297736;
		public static int notification_background = 2131297737;
		public static int notification_main_column = 2131297738;
		public static int notification_main_column_container = 2131297739;
		public static int right_icon = 2131297766;
		public static int right_side = 2131297767;
		public static int special_effects_controller_view_tag = 2131297818;
		public static int tag_accessibility_actions = 2131297842;
		public static int tag_accessibility_clickable_spans = 2131297843;
		public static int tag_accessibility_heading = 2131297844;
		public static int tag_accessibility_pane_title = 2131297845;
		public static int tag_screen_reader_focusable = 2131297849;
		public static int tag_transition_group = 2131297851;
		public static int tag_unhandled_key_event_manager = 2131297852;
		public static int tag_unhandled_key_listeners = 2131297853;
		public static int text = 2131297855;
		public static int text2 = 2131297856;
		public static int time = 2131297863;
		public static int title = 2131297864;
		public static int view_tree_lifecycle_owner = 2131297909;
		public static int view_tree_saved_state_registry_owner = 2131297911;
		public static int view_tree_view_model_store_owner = 2131297912;
		public static int visible_removing_fragment_view_tag = 2131297914;

		private id() {}
	}

	public static final class integer {
		public static int status_bar_notification_info_maxnum = 2131361797;

		private integer() {}
	}

	public static final class layout {
		public static int custom_dialog = 2131492909;
		public static int notification_action = 2131493285;
		public static int notification_action_tombstone = 2131493286;
		public static int notification_template_custom_big = 2131493287;
		public static int notification_template_icon_group = 2131493288;
		public static int notification_template_part_chronometer = 2131493289;
		public static int notification_template_part_time = 2131493290;

		private layout() {}
	}

	public static final class string {
		public static int status_bar_notification_info_overflow = 2131755609;

		private string() {}
	}

	public static final class style {
		public static int TextAppearance_Compat_Notification = 2131820800;
		public static int TextAppearance_Compat_Notification_Info = 2131820801;
		public static int TextAppearance_Compat_Notification_Line2 = 2131820802;
		public static int TextAppearance_Compat_Notification_Time = 2131820803;
		public static int TextAppearance_Compat_Notification_Title = 2131820804;
		public static int Widget_Compat_NotificationActionContainer = 2131820918;
		public static int Widget_Compat_NotificationActionText = 2131820919;

		private style() {}
	}

	public static final class styleable {
		public static int GradientColor_android_startColor;
		public static int GradientColor_android_endColor = 1;
		public static int GradientColor_android_type = 2;
		public static int GradientColor_android_centerX = 3;
		public static int GradientColor_android_centerY = 4;
		public static int GradientColor_android_gradientRadius = 5;
		public static int GradientColor_android_tileMode = 6;
		public static int GradientColor_android_centerColor = 7;
		public static int GradientColor_android_startX = 8;
		public static int GradientColor_android_startY = 9;
		public static int GradientColor_android_endX = 10;
		public static int GradientColor_android_endY = 11;
		public static int GradientColorItem_android_color;
		public static int GradientColorItem_android_offset = 1;
		public static int ColorStateListItem_android_color;
		public static int ColorStateListItem_android_alpha = 1;
		public static int ColorStateListItem_android_lStar = 2;
		public static int ColorStateListItem_alpha = 3;
		public static int ColorStateListItem_lStar = 4;
		public static int FontFamilyFont_android_font;
		public static int FontFamilyFont_android_fontWeight = 1;
		public static int FontFamilyFont_android_fontStyle = 2;
		public static int FontFamilyFont_android_ttcIndex = 3;
		public static int FontFamilyFont_android_fontVariationSettings = 4;
		public static int FontFamilyFont_font = 5;
		public static int FontFamilyFont_fontStyle = 6;
		public static int FontFamilyFont_fontVariationSettings = 7;
		public static int FontFamilyFont_fontWeight = 8;
		public static int FontFamilyFont_ttcIndex = 9;
		public static int FontFamily_fontProviderAuthority;
		public static int FontFamily_fontProviderCerts = 1;
		public static int FontFamily_fontProviderFetchStrategy = 2;
		public static int FontFamily_fontProviderFetchTimeout = 3;
		public static int FontFamily_fontProviderPackage = 4;
		public static int FontFamily_fontProviderQuery = 5;
		public static int FontFamily_fontProviderSystemFontFamily = 6;
		public static int Fragment_android_name;
		public static int Fragment_android_id = 1;
		public static int Fragment_android_tag = 2;
		public static int FragmentContainerView_android_name;
		public static int FragmentContainerView_android_tag = 1;
		public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968624, 2130968918};
		public static int[] FontFamily = {2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968733,
				2130968734};
		public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968726, 2130968735,
				2130968736, 2130968737, 2130969094};
		public static int[] Fragment = {16842755, 16842960, 16842961};
		public static int[] FragmentContainerView = {16842755, 16842961};
		public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
				16843275, 16844048, 16844049, 16844050, 16844051};
		public static int[] GradientColorItem = {16843173, 16844052};

		private styleable() {}
	}
}
