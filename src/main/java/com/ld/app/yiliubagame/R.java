package com.ld.app.yiliubagame;

public final class R {
    public static final class anim {
        public static final int bottom_in = 2130771982;
        public static final int bottom_out = 2130771983;
        public static final int bottom_silent = 2130771984;
        public static final int rotate_repeat = 2130772024;
        public static final int slide_in_from_bottom = 2130772027;
        public static final int slide_in_from_top = 2130772028;
        public static final int slide_out_to_bottom = 2130772035;
        public static final int slide_out_to_top = 2130772036;

        private anim() {}
    }

    public static final class attr {
        public static final int BgColor = 2130968576;
        public static final int CircleRadius = 2130968577;
        public static final int alertdialog_border = 2130968619;
        public static final int alertdialog_buttonbg = 2130968620;
        public static final int black_or_nightgray_color = 2130968652;
        public static final int blackline_background = 2130968653;
        public static final int blue_background = 2130968654;
        public static final int border_color = 2130968656;
        public static final int border_width = 2130968657;
        public static final int calendar = 2130968686;
        public static final int deleteTitlebg = 2130968784;
        public static final int dialog_bookmark_add_button_selector = 2130968794;
        public static final int dialog_bookmark_bg = 2130968795;
        public static final int dialog_bookmark_cancel_button_selector = 2130968796;
        public static final int dialog_bookmark_close_bg = 2130968797;
        public static final int dialog_bookmark_content_bg = 2130968798;
        public static final int dialog_bookmark_title_bg = 2130968799;
        public static final int dialog_connect_bg_cancal = 2130968800;
        public static final int dialog_download = 2130968801;
        public static final int dialog_selector = 2130968802;
        public static final int dialogbg = 2130968803;
        public static final int divideLine = 2130968806;
        public static final int download_back = 2130968811;
        public static final int font = 2130968866;
        public static final int fontProviderAuthority = 2130968868;
        public static final int fontProviderCerts = 2130968869;
        public static final int fontProviderFetchStrategy = 2130968870;
        public static final int fontProviderFetchTimeout = 2130968871;
        public static final int fontProviderPackage = 2130968872;
        public static final int fontProviderQuery = 2130968873;
        public static final int fontStyle = 2130968874;
        public static final int fontWeight = 2130968876;
        public static final int gif = 2130968881;
    public static final int gifMoviewViewStyle = 2130968882;
    public static final int ic_bookmark = 2130968901;
    public static final int ic_download = 2130968902;
    public static final int ic_exit = 2130968903;
        public static final int listviewbg = 2130969022;
        public static final int main_selector = 2130969025;
        public static final int mainbg = 2130969026;
        public static final int paused = 2130969065;
        public static final int popupwindow_selector = 2130969073;
        public static final int popupwindow_selector_download = 2130969074;
    public static final int pstsDividerColor = 2130969089;
    public static final int pstsDividerPadding = 2130969090;
    public static final int pstsIndicatorColor = 2130969091;
    public static final int pstsIndicatorHeight = 2130969092;
    public static final int pstsScrollOffset = 2130969093;
    public static final int pstsShouldExpand = 2130969094;
    public static final int pstsTabBackground = 2130969095;
    public static final int pstsTabPaddingLeftRight = 2130969096;
    public static final int pstsTextAllCaps = 2130969097;
    public static final int pstsUnderlineColor = 2130969098;
    public static final int pstsUnderlineHeight = 2130969099;
    public static final int ptrAdapterViewBackground = 2130969100;
    public static final int ptrAnimationStyle = 2130969101;
    public static final int ptrDrawable = 2130969102;
    public static final int ptrDrawableBottom = 2130969103;
    public static final int ptrDrawableEnd = 2130969104;
    public static final int ptrDrawableStart = 2130969105;
    public static final int ptrDrawableTop = 2130969106;
    public static final int ptrHeaderBackground = 2130969107;
    public static final int ptrHeaderSubTextColor = 2130969108;
    public static final int ptrHeaderTextAppearance = 2130969109;
    public static final int ptrHeaderTextColor = 2130969110;
    public static final int ptrListViewExtrasEnabled = 2130969111;
    public static final int ptrMode = 2130969112;
    public static final int ptrOverScroll = 2130969113;
    public static final int ptrRefreshableViewBackground = 2130969114;
    public static final int ptrRotateDrawableWhilePulling = 2130969115;
    public static final int ptrScrollingWhileRefreshingEnabled = 2130969116;
    public static final int ptrShowIndicator = 2130969117;
    public static final int ptrSubHeaderTextAppearance = 2130969118;
    public static final int round_radius = 2130969131;
        public static final int scrollViewStyle = 2130969136;
        public static final int search_tv_bg = 2130969145;
        public static final int search_tv_bg_new = 2130969146;
        public static final int selector_btn = 2130969153;
        public static final int shape_mode = 2130969154;
        public static final int sort_bg = 2130969178;
        public static final int sort_item_click1 = 2130969179;
        public static final int sug_bg = 2130969268;
    public static final int tabIntermediateSpacing = 2130969294;
    public static final int tabLeftSpacing = 2130969295;
        public static final int title_back = 2130969360;
        public static final int title_divide_line = 2130969362;
        public static final int title_download_back_bg = 2130969363;
        public static final int title_right_btn = 2130969364;
        public static final int title_search = 2130969365;
        public static final int title_selector = 2130969366;
        public static final int tv_setting = 2130969416;
        public static final int tv_title_color = 2130969417;

        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {}
    }

    public static final class color {
        public static final int dialog_background = 2131099757;
        public static final int error_tip_normal = 2131099779;
        public static final int error_tip_press = 2131099780;
        public static final int ld_yiliuba_back_press = 2131099844;
        public static final int ld_yiliuba_titile_top_back = 2131099845;
        public static final int notification_action_color_filter = 2131099912;
        public static final int notification_icon_bg_color = 2131099913;
        public static final int notification_material_background_media_default_color = 2131099914;
        public static final int primary_text_default_material_dark = 2131099931;
        public static final int ripple_material_light = 2131099944;
        public static final int secondary_text_default_material_dark = 2131099946;
        public static final int secondary_text_default_material_light = 2131099947;
        public static final int yiliuba_game_share_line = 2131100083;
        public static final int yiliuba_game_share_text = 2131100084;

        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165262;
        public static final int activity_vertical_margin = 2131165263;
        public static final int compat_button_inset_horizontal_material = 2131165269;
        public static final int compat_button_inset_vertical_material = 2131165270;
        public static final int compat_button_padding_horizontal_material = 2131165271;
        public static final int compat_button_padding_vertical_material = 2131165272;
        public static final int compat_control_corner_material = 2131165273;
        public static final int gridview_textsize = 2131165361;
        public static final int header_footer_internal_padding = 2131165362;
        public static final int header_footer_left_right_padding = 2131165363;
        public static final int header_footer_top_bottom_padding = 2131165364;
        public static final int indicator_corner_radius = 2131165372;
        public static final int indicator_internal_padding = 2131165373;
        public static final int indicator_right_padding = 2131165374;
        public static final int menu_img_size = 2131165380;
        public static final int menu_img_size_height = 2131165381;
        public static final int menu_img_size_width = 2131165383;
        public static final int menu_padding_bottom = 2131165385;
        public static final int menu_padding_top = 2131165386;
        public static final int menu_text_size = 2131165387;
        public static final int notification_action_icon_size = 2131165436;
        public static final int notification_action_text_size = 2131165437;
        public static final int notification_big_circle_margin = 2131165438;
        public static final int notification_content_margin_start = 2131165439;
        public static final int notification_large_icon_height = 2131165440;
        public static final int notification_large_icon_width = 2131165441;
        public static final int notification_main_column_padding_top = 2131165442;
        public static final int notification_media_narrow_margin = 2131165443;
        public static final int notification_right_icon_size = 2131165444;
        public static final int notification_right_side_padding_top = 2131165445;
        public static final int notification_small_icon_background_padding = 2131165446;
        public static final int notification_small_icon_size_as_large = 2131165447;
        public static final int notification_subtext_size = 2131165448;
        public static final int notification_top_pad = 2131165449;
        public static final int notification_top_pad_large_text = 2131165450;
        public static final int op_font_size = 2131165451;
        public static final int progressbar_size = 2131165457;
        public static final int shuru_height = 2131165458;
        public static final int shuru_margin = 2131165459;
        public static final int title_bar_hight = 2131165466;
        public static final int title_font_size = 2131165467;
        public static final int title_hight = 2131165468;
        public static final int title_nav_hight = 2131165469;
        public static final int tv_bottom_itemsize = 2131165482;
        public static final int tv_bottom_linearitem1_top = 2131165483;
        public static final int zxing_light_margin_top = 2131165486;

        private dimen() {}
    }

    public static final class drawable {
        public static final int brightbit = 2131230927;
        public static final int cirebit = 2131230969;
        public static final int data_animation = 2131231027;
        public static final int data_close_animation = 2131231028;
        public static final int data_four = 2131231029;
        public static final int data_one = 2131231030;
        public static final int data_three = 2131231031;
        public static final int data_two = 2131231032;
        public static final int default_ptr_flip = 2131231036;
        public static final int default_ptr_rotate = 2131231037;
        public static final int error_net_move = 2131231149;
        public static final int error_net_wifi = 2131231151;
        public static final int error_switch_close = 2131231153;
        public static final int game_error_button_back = 2131231305;
        public static final int game_error_button_back_press = 2131231306;
        public static final int game_error_button_back_seletor = 2131231307;
        public static final int game_error_img = 2131231308;
        public static final int game_error_net_move = 2131231309;
        public static final int game_error_net_src = 2131231310;
        public static final int game_error_refresh = 2131231311;
        public static final int game_error_tip_text = 2131231312;
        public static final int greybit = 2131231344;
        public static final int icon_close = 2131231408;
        public static final int icon_close_h = 2131231409;
        public static final int icon_refresh = 2131231426;
        public static final int indicator_arrow = 2131231445;
        public static final int indicator_bg_bottom = 2131231446;
        public static final int indicator_bg_top = 2131231447;
        public static final int ld_game_start_open_refresh = 2131231518;
        public static final int ld_iliuba_share_fastbrowser = 2131231520;
        public static final int ld_yiliuba_back_fastbrowser = 2131231522;
        public static final int ld_yiliuba_game_back_sector = 2131231523;
        public static final int notification_action_background = 2131231598;
        public static final int notification_bg = 2131231599;
        public static final int notification_bg_low = 2131231600;
        public static final int notification_bg_low_normal = 2131231601;
        public static final int notification_bg_low_pressed = 2131231602;
        public static final int notification_bg_normal = 2131231603;
        public static final int notification_bg_normal_pressed = 2131231604;
        public static final int notification_icon_background = 2131231605;
        public static final int notification_template_icon_bg = 2131231606;
        public static final int notification_template_icon_low_bg = 2131231607;
        public static final int notification_tile_bg = 2131231608;
        public static final int notify_panel_notification_icon_bg = 2131231609;
        public static final int wifi_animation = 2131232027;
        public static final int wifi_close_animation = 2131232028;
        public static final int wifi_four = 2131232029;
        public static final int wifi_one = 2131232030;
        public static final int wifi_three = 2131232031;
        public static final int wifi_two = 2131232032;
        public static final int yiliuba_game_close_bg = 2131232036;
        public static final int yiliuba_game_refresh = 2131232037;

        private drawable() {}
    }

    public static final class id {
        public static final int action0 = 2131361851;
        public static final int action_container = 2131361859;
        public static final int action_divider = 2131361861;
        public static final int action_image = 2131361862;
        public static final int action_text = 2131361868;
        public static final int actions = 2131361869;
        public static final int async = 2131362033;
        public static final int blocking = 2131362062;
        public static final int cancel_action = 2131362096;
        public static final int chronometer = 2131362124;
        public static final int circle = 2131362127;
        public static final int end_padder = 2131362363;
        public static final int error_close = 2131362366;
        public static final int error_connection_ll = 2131362367;
        public static final int error_connection_switch = 2131362368;
        public static final int error_data_img = 2131362369;
        public static final int error_dialog_title_layout = 2131362370;
        public static final int error_img = 2131362371;
        public static final int error_line = 2131362372;
        public static final int error_refresh = 2131362373;
        public static final int error_refresh_img = 2131362374;
        public static final int error_str = 2131362375;
        public static final int error_wifi_img = 2131362376;
        public static final int error_wifi_switch = 2131362377;
        public static final int fl_inner = 2131362464;
        public static final int forever = 2131362486;
        public static final int gamelist_web_error_layout = 2131362507;
        public static final int icon = 2131362543;
        public static final int icon_group = 2131362545;
        public static final int info = 2131362590;
        public static final int italic = 2131362609;
        public static final int ld_progressbar = 2131362689;
        public static final int ld_yiliuba_back = 2131362690;
        public static final int ld_yiliuba_game_name = 2131362691;
        public static final int ld_yiliuba_page_progress = 2131362692;
        public static final int ld_yiliuba_share = 2131362693;
        public static final int ld_yiliuba_top = 2131362694;
        public static final int ld_yiliuba_webview = 2131362695;
        public static final int line1 = 2131362700;
        public static final int line3 = 2131362701;
        public static final int media_actions = 2131362771;
        public static final int news_night_view = 2131362838;
        public static final int normal = 2131362846;
    public static final int notification_background = 2131362852;
    public static final int notification_main_column = 2131362853;
    public static final int notification_main_column_container = 2131362854;
        public static final int play_web_error_layout = 2131362912;
        public static final int pull_to_refresh_image = 2131362959;
        public static final int pull_to_refresh_progress = 2131362962;
        public static final int pull_to_refresh_sub_text = 2131362963;
        public static final int pull_to_refresh_text = 2131362964;
        public static final int right_icon = 2131363011;
        public static final int right_side = 2131363012;
        public static final int round_rect = 2131363017;
        public static final int status_bar_latest_event_content = 2131363154;
        public static final int text = 2131363206;
        public static final int text2 = 2131363207;
        public static final int time = 2131363228;
        public static final int title = 2131363233;
        public static final int yiliuba_close_game = 2131363630;
        public static final int yiliuba_game_refresh = 2131363631;
        public static final int yiliuba_game_refresh_img = 2131363632;
        public static final int yiliuba_play_rootview = 2131363633;
        public static final int yiliuba_refresh_game = 2131363634;

        private id() {}
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131427332;
        public static final int status_bar_notification_info_maxnum = 2131427350;

        private integer() {}
    }

    public static final class layout {
        public static final int ld_yiliuba_error_view = 2131558634;
        public static final int ld_yiliuba_gamelist_activity = 2131558635;
        public static final int ld_yiliuba_gamelist_activity_sdk = 2131558636;
        public static final int ld_yiliuba_net_dialog_view = 2131558637;
        public static final int ld_yiliuba_play_activity = 2131558638;
    public static final int notification_action = 2131558658;
    public static final int notification_action_tombstone = 2131558659;
        public static final int notification_media_action = 2131558660;
        public static final int notification_media_cancel_action = 2131558661;
        public static final int notification_template_big_media = 2131558662;
        public static final int notification_template_big_media_custom = 2131558663;
        public static final int notification_template_big_media_narrow = 2131558664;
        public static final int notification_template_big_media_narrow_custom = 2131558665;
        public static final int notification_template_custom_big = 2131558666;
        public static final int notification_template_icon_group = 2131558667;
    public static final int notification_template_lines_media = 2131558668;
    public static final int notification_template_media = 2131558669;
        public static final int notification_template_media_custom = 2131558670;
        public static final int notification_template_part_chronometer = 2131558671;
        public static final int notification_template_part_time = 2131558672;
        public static final int pull_to_refresh_header_horizontal = 2131558700;
        public static final int pull_to_refresh_header_vertical = 2131558701;
        public static final int yiliuba_error_view = 2131558813;
        public static final int yiliuba_net_dialog_view = 2131558814;

        private layout() {}
    }

    public static final class string {
        public static final int pull_to_refresh_from_bottom_pull_label = 2131820963;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131820964;
        public static final int pull_to_refresh_from_bottom_release_label = 2131820965;
        public static final int pull_to_refresh_pull_label = 2131820966;
        public static final int pull_to_refresh_refreshing_label = 2131820967;
        public static final int pull_to_refresh_release_label = 2131820968;
    public static final int pull_to_refresh_tap_label = 2131820969;
    public static final int status_bar_notification_info_overflow = 2131821043;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886448;
        public static final int TextAppearance_Compat_Notification_Info = 2131886449;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131886450;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886451;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131886452;
    public static final int TextAppearance_Compat_Notification_Media = 2131886453;
        public static final int TextAppearance_Compat_Notification_Time = 2131886454;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131886455;
    public static final int TextAppearance_Compat_Notification_Title = 2131886456;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131886457;
    public static final int Widget_Compat_NotificationActionContainer = 2131886633;
    public static final int Widget_Compat_NotificationActionText = 2131886634;
    public static final int dialog = 2131886692;

        private style() {}
    }

    public static final class styleable {
        public static final int CircleImageView_border_color = 0;
        public static final int CircleImageView_border_width = 1;
        public static final int CircleImageView_civ_border_color = 2;
        public static final int CircleImageView_civ_border_overlay = 3;
        public static final int CircleImageView_civ_border_width = 4;
        public static final int CircleImageView_civ_circle_background_color = 5;
        public static final int CircleImageView_civ_fill_color = 6;
        public static final int CircleView_BgColor = 0;
        public static final int CircleView_CircleRadius = 1;
        public static final int CustomTheme_gifMoviewViewStyle = 0;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int GifMoviewView_gif = 0;
        public static final int GifMoviewView_paused = 1;
        public static final int PagerSlidingTabStrip_pstsDividerColor = 0;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 1;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 2;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 4;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 5;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 6;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 7;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 8;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 9;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 10;
        public static final int PagerSlidingTabStrip_tabIntermediateSpacing = 11;
        public static final int PagerSlidingTabStrip_tabLeftSpacing = 12;
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrAnimationStyle = 1;
        public static final int PullToRefresh_ptrDrawable = 2;
        public static final int PullToRefresh_ptrDrawableBottom = 3;
        public static final int PullToRefresh_ptrDrawableEnd = 4;
        public static final int PullToRefresh_ptrDrawableStart = 5;
        public static final int PullToRefresh_ptrDrawableTop = 6;
        public static final int PullToRefresh_ptrHeaderBackground = 7;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
        public static final int PullToRefresh_ptrHeaderTextColor = 10;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
        public static final int PullToRefresh_ptrMode = 12;
        public static final int PullToRefresh_ptrOverScroll = 13;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
        public static final int PullToRefresh_ptrShowIndicator = 17;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
        public static final int ShapedImageView_round_radius = 0;
        public static final int ShapedImageView_shape_mode = 1;
    public static final int[] CircleImageView = new int[]{R.attr.border_color, R.attr.border_width, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725};
    public static final int[] CircleView = new int[]{R.attr.BgColor, R.attr.CircleRadius};
    public static final int[] CustomTheme = new int[]{R.attr.gifMoviewViewStyle};
        public static final int[] FontFamily = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, 2130968875, R.attr.fontWeight, 2130969414};
    public static final int[] GifMoviewView = new int[]{R.attr.gif, R.attr.paused};
    public static final int[] PagerSlidingTabStrip = new int[]{R.attr.pstsDividerColor, R.attr.pstsDividerPadding, R.attr.pstsIndicatorColor, R.attr.pstsIndicatorHeight, R.attr.pstsScrollOffset, R.attr.pstsShouldExpand, R.attr.pstsTabBackground, R.attr.pstsTabPaddingLeftRight, R.attr.pstsTextAllCaps, R.attr.pstsUnderlineColor, R.attr.pstsUnderlineHeight, R.attr.tabIntermediateSpacing, R.attr.tabLeftSpacing};
    public static final int[] PullToRefresh = new int[]{R.attr.ptrAdapterViewBackground, R.attr.ptrAnimationStyle, R.attr.ptrDrawable, R.attr.ptrDrawableBottom, R.attr.ptrDrawableEnd, R.attr.ptrDrawableStart, R.attr.ptrDrawableTop, R.attr.ptrHeaderBackground, R.attr.ptrHeaderSubTextColor, R.attr.ptrHeaderTextAppearance, R.attr.ptrHeaderTextColor, R.attr.ptrListViewExtrasEnabled, R.attr.ptrMode, R.attr.ptrOverScroll, R.attr.ptrRefreshableViewBackground, R.attr.ptrRotateDrawableWhilePulling, R.attr.ptrScrollingWhileRefreshingEnabled, R.attr.ptrShowIndicator, R.attr.ptrSubHeaderTextAppearance};
    public static final int[] ShapedImageView = new int[]{R.attr.round_radius, R.attr.shape_mode};

        private styleable() {}
    }
}
