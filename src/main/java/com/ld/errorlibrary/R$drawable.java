/*
 * Maps drawable names to int resource identifiers, one public static final int field per drawable,
 * inside a final class that cannot be instantiated. Callers read a field such as
 * R$drawable.error_refresh and pass the number to Android resource APIs that take a drawable id.
 * Most fields get a literal value where they are declared. Thirteen are blank finals that the
 * static initializer at the end of the class fills in, and after that each holds one fixed value.
 * Across the whole class the values rise strictly as the field names rise in character order, so
 * nearby names hold nearby numbers.
 */
package com.ld.errorlibrary;

/**
 * Final, so no subclass can add or hide fields. Together with the private constructor, this means
 * the class serves only as a namespace of static constants.
 */
public final class R$drawable {

    /**
     * Private and empty, so no code outside the class can create an instance. Every member is
     * static, so an instance would carry no state anyway.
     */
    private R$drawable() {}

    /**
     * Fields a1 through a27 take the 27 consecutive values from 2131230726 to 2131230752 in
     * character order of their names, not numeric order of their suffixes. a1 gets 2131230726. a10
     * gets the next value, 2131230727, because '0' sorts before '2'. a2 only gets 2131230737,
     * after a10 to a19 have taken ten values in between.
     */
    public static final int a1 = 2131230726;

    /**
     * A static final field initialized with a literal is a compile-time constant. javac copies its
     * value into every class that reads it, and it may be used as a switch case label. A caller
     * therefore sees a changed number only after that caller is recompiled.
     */
    public static final int a10 = 2131230727;

    public static final int a11 = 2131230728;

    public static final int a12 = 2131230729;

    public static final int a13 = 2131230730;

    public static final int a14 = 2131230731;

    public static final int a15 = 2131230732;

    public static final int a16 = 2131230733;

    public static final int a17 = 2131230734;

    public static final int a18 = 2131230735;

    public static final int a19 = 2131230736;

    public static final int a2 = 2131230737;

    public static final int a20 = 2131230738;

    public static final int a21 = 2131230739;

    public static final int a22 = 2131230740;

    public static final int a23 = 2131230741;

    public static final int a24 = 2131230742;

    public static final int a25 = 2131230743;

    public static final int a26 = 2131230744;

    public static final int a27 = 2131230745;

    public static final int a3 = 2131230746;

    public static final int a4 = 2131230747;

    public static final int a5 = 2131230748;

    public static final int a6 = 2131230749;

    public static final int a7 = 2131230750;

    public static final int a8 = 2131230751;

    public static final int a9 = 2131230752;

    /**
     * The abc_ fields follow a9 because '9' sorts before 'b'. A shorter name sorts before a longer
     * one that extends it, so abc_btn_check_material holds 2131230756 and
     * abc_btn_check_material_anim holds the next value, 2131230757.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230753;

    public static final int abc_action_bar_item_background_material = 2131230754;

    public static final int abc_btn_borderless_material = 2131230755;

    public static final int abc_btn_check_material = 2131230756;

    public static final int abc_btn_check_material_anim = 2131230757;

    public static final int abc_btn_check_to_on_mtrl_000 = 2131230758;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230759;

    public static final int abc_btn_colored_material = 2131230760;

    public static final int abc_btn_default_mtrl_shape = 2131230761;

    public static final int abc_btn_radio_material = 2131230762;

    public static final int abc_btn_radio_material_anim = 2131230763;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230764;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230765;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230766;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230767;

    public static final int abc_cab_background_internal_bg = 2131230768;

    public static final int abc_cab_background_top_material = 2131230769;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230770;

    public static final int abc_control_background_material = 2131230771;

    public static final int abc_dialog_material_background = 2131230772;

    public static final int abc_edit_text_material = 2131230773;

    public static final int abc_ic_ab_back_material = 2131230774;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230775;

    public static final int abc_ic_clear_material = 2131230776;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230777;

    public static final int abc_ic_go_search_api_material = 2131230778;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230779;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230780;

    public static final int abc_ic_menu_overflow_material = 2131230781;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230782;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230783;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230784;

    public static final int abc_ic_search_api_material = 2131230785;

    public static final int abc_ic_star_black_16dp = 2131230786;

    public static final int abc_ic_star_black_36dp = 2131230787;

    public static final int abc_ic_star_black_48dp = 2131230788;

    public static final int abc_ic_star_half_black_16dp = 2131230789;

    public static final int abc_ic_star_half_black_36dp = 2131230790;

    public static final int abc_ic_star_half_black_48dp = 2131230791;

    public static final int abc_ic_voice_search_api_material = 2131230792;

    public static final int abc_item_background_holo_dark = 2131230793;

    public static final int abc_item_background_holo_light = 2131230794;

    public static final int abc_list_divider_material = 2131230795;

    public static final int abc_list_divider_mtrl_alpha = 2131230796;

    public static final int abc_list_focused_holo = 2131230797;

    public static final int abc_list_longpressed_holo = 2131230798;

    public static final int abc_list_pressed_holo_dark = 2131230799;

    public static final int abc_list_pressed_holo_light = 2131230800;

    public static final int abc_list_selector_background_transition_holo_dark = 2131230801;

    public static final int abc_list_selector_background_transition_holo_light = 2131230802;

    public static final int abc_list_selector_disabled_holo_dark = 2131230803;

    public static final int abc_list_selector_disabled_holo_light = 2131230804;

    public static final int abc_list_selector_holo_dark = 2131230805;

    public static final int abc_list_selector_holo_light = 2131230806;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230807;

    public static final int abc_popup_background_mtrl_mult = 2131230808;

    public static final int abc_ratingbar_indicator_material = 2131230809;

    public static final int abc_ratingbar_material = 2131230810;

    public static final int abc_ratingbar_small_material = 2131230811;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230812;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230813;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230814;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230815;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230816;

    public static final int abc_seekbar_thumb_material = 2131230817;

    public static final int abc_seekbar_tick_mark_material = 2131230818;

    public static final int abc_seekbar_track_material = 2131230819;

    public static final int abc_spinner_mtrl_am_alpha = 2131230820;

    public static final int abc_spinner_textfield_background_material = 2131230821;

    public static final int abc_switch_thumb_material = 2131230822;

    public static final int abc_switch_track_mtrl_alpha = 2131230823;

    public static final int abc_tab_indicator_material = 2131230824;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230825;

    public static final int abc_text_cursor_material = 2131230826;

    public static final int abc_text_select_handle_left_mtrl_dark = 2131230827;

    public static final int abc_text_select_handle_left_mtrl_light = 2131230828;

    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230829;

    public static final int abc_text_select_handle_middle_mtrl_light = 2131230830;

    public static final int abc_text_select_handle_right_mtrl_dark = 2131230831;

    public static final int abc_text_select_handle_right_mtrl_light = 2131230832;

    public static final int abc_textfield_activated_mtrl_alpha = 2131230833;

    public static final int abc_textfield_default_mtrl_alpha = 2131230834;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230835;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230836;

    public static final int abc_textfield_search_material = 2131230837;

    public static final int abc_vector_test = 2131230838;

    public static final int about_bg_close = 2131230839;

    public static final int about_bg_close_fbc = 2131230840;

    /**
     * The numbering skips from 2131230840 for about_bg_close_fbc to 2131230846 here. Ids are not
     * contiguous across the class, so one id cannot be reached from another by adding an offset;
     * each drawable has to be referenced through its own field.
     */
    public static final int activity_download_detail_top_bg = 2131230846;

    public static final int activity_download_detail_top_item_bg = 2131230847;

    public static final int activity_download_down_bg = 2131230848;

    public static final int activity_download_down_item_bg = 2131230849;

    public static final int activity_download_down_item_old_bg = 2131230850;

    public static final int activity_download_down_old_bg = 2131230851;

    public static final int activity_download_icon_down_array = 2131230852;

    public static final int activity_download_icon_up_array = 2131230853;

    public static final int activity_edit_photo_selector_public = 2131230854;

    public static final int ad_blocking_close = 2131230862;

    public static final int ad_blocking_share = 2131230863;

    public static final int adblock_btn_left_normaltype = 2131230866;

    public static final int adblock_btn_right_normaltype = 2131230867;

    public static final int adblock_close_default = 2131230868;

    public static final int adblock_close_press = 2131230869;

    public static final int adblock_halfangle_left_white = 2131230870;

    public static final int adblock_halfangle_right_white = 2131230871;

    public static final int adblocking_text_prompt = 2131230872;

    /**
     * Another gap: the value jumps from 2131230872 for adblocking_text_prompt to 2131230890.
     */
    public static final int app_web_browser_sm = 2131230890;

    public static final int app_web_browser_sm_browserplus = 2131230891;

    public static final int appdownloader_action_bg = 2131230892;

    public static final int appdownloader_action_new_bg = 2131230893;

    public static final int appdownloader_ad_detail_download_progress = 2131230894;

    public static final int appdownloader_detail_download_success_bg = 2131230895;

    public static final int appdownloader_download_progress_bar_horizontal = 2131230896;

    public static final int appdownloader_download_progress_bar_horizontal_new = 2131230897;

    public static final int appdownloader_download_progress_bar_horizontal_night = 2131230898;

    public static final int ask_open_book_cancel_bg = 2131230899;

    public static final int ask_open_book_ok_bg = 2131230900;

    public static final int back_default = 2131230904;

    public static final int back_pressed = 2131230907;

    /**
     * Declared without an initializer, so this is a blank final. It must receive exactly one
     * assignment in the static initializer at the end of the class, or compilation fails. It is
     * not a constant variable, so it is read at run time instead of being copied into callers, and
     * it cannot be a switch case label. Its value, 2131230927, still fits the order: above
     * back_pressed (2131230907) and below browser_icon1_image (2131230928).
     */
    public static final int brightbit;

    /**
     * browser_icon1_image sorts before browser_icon_apk because '1' comes before '_'. That is why
     * it holds the smaller value, 2131230928, against 2131230929.
     */
    public static final int browser_icon1_image = 2131230928;

    public static final int browser_icon_apk = 2131230929;

    public static final int browser_icon_image_loading_li = 2131230931;

    public static final int browser_icon_image_loading_wai = 2131230932;

    public static final int brvah_sample_footer_loading = 2131230935;

    public static final int brvah_sample_footer_loading_progress = 2131230936;

    public static final int btn_adblock_close = 2131230937;

    public static final int btn_adblock_left_select = 2131230938;

    public static final int btn_adblock_right_select = 2131230939;

    public static final int btn_checkbox_checked_mtrl = 2131230942;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230943;

    public static final int btn_checkbox_unchecked_mtrl = 2131230944;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230945;

    public static final int btn_radio_off_mtrl = 2131230951;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131230952;

    public static final int btn_radio_on_mtrl = 2131230953;

    public static final int btn_radio_on_to_off_mtrl_animation = 2131230954;

    public static final int cancelation_continue_button_corners = 2131230957;

    public static final int cancelation_next_button_corners = 2131230958;

    public static final int cancellation_icon_warning = 2131230959;

    public static final int choice_default_img0 = 2131230962;

    public static final int choice_selection_img1 = 2131230963;

    /**
     * Blank final like brightbit. The static initializer assigns it 2131230969, which lies between
     * choice_selection_img1 (2131230963) and close_fiction_dialog (2131230976).
     */
    public static final int cirebit;

    public static final int close_fiction_dialog = 2131230976;

    public static final int closee = 2131230979;

    /**
     * data_animation, data_close_animation and data_four are blank finals assigned 2131231027,
     * 2131231028 and 2131231029. These sit directly before data_one at 2131231030, so the six
     * data_ fields form one consecutive run in name order: animation, close_animation, four, one,
     * three, two.
     */
    public static final int data_animation;

    public static final int data_close_animation;

    public static final int data_four;

    /**
     * data_one, data_three and data_two differ from the three blank data_ fields above: they are
     * compile-time constants. A caller reading them keeps the value it was compiled with, even if
     * the number here later changes.
     */
    public static final int data_one = 2131231030;

    public static final int data_three = 2131231031;

    public static final int data_two = 2131231032;

    public static final int delete_img0 = 2131231039;

    public static final int delete_img1 = 2131231040;

    public static final int design_fab_background = 2131231042;

    public static final int design_snackbar_background = 2131231046;

    public static final int dialog_about_close_bg = 2131231047;

    public static final int dialog_back_ad_loading = 2131231048;

    public static final int dialog_bg = 2131231049;

    public static final int dialog_bookmark_add_button_selector = 2131231050;

    public static final int dialog_bookmark_bg = 2131231052;

    public static final int dialog_bookmark_bg_night = 2131231053;

    public static final int dialog_bookmark_cancel_button_selector = 2131231054;

    /**
     * The value jumps from 2131231054 for dialog_bookmark_cancel_button_selector to 2131231065
     * here, so other entries in the sequence are not declared in this class.
     */
    public static final int dialog_bookmark_title_bg = 2131231065;

    public static final int dialog_bookmark_title_bg_night = 2131231066;

    public static final int dialog_bottom_button_on_up_bg = 2131231069;

    public static final int dialog_bottom_replace_usagent_bg = 2131231070;

    public static final int dialog_loading = 2131231082;

    public static final int dialog_loading_img = 2131231083;

    public static final int dialog_main_white_bg = 2131231084;

    public static final int dialog_privacy_protocol_bt_bg = 2131231087;

    public static final int dialog_privacy_protocol_bt_left_bg = 2131231088;

    public static final int dialog_replace_ua_add_button_selector = 2131231091;

    public static final int dialog_replace_ua_cancel_button_selector = 2131231092;

    public static final int dialog_request_permission_btn_two_corners = 2131231096;

    public static final int dialog_request_permission_rl_bg = 2131231097;

    public static final int diancai = 2131231115;

    public static final int diancai_pre = 2131231116;

    public static final int dianzan = 2131231117;

    public static final int dianzan_pre = 2131231118;

    public static final int dots_blue = 2131231120;

    public static final int down_text_back = 2131231121;

    public static final int downliad_checkbar_bg = 2131231123;

    public static final int download_bg_select_n = 2131231126;

    public static final int download_bg_select_y = 2131231127;

    public static final int download_file_editname_bg = 2131231128;

    public static final int download_no_task = 2131231132;

    public static final int download_progress_close = 2131231134;

    public static final int download_tv_copy_bg = 2131231137;

    /**
     * Day and night variants sit next to each other because the _night suffix extends the base
     * name and sorts right after it. error_button_back holds 2131231142 and
     * error_button_back_night holds 2131231143; the pressed pair follows at 2131231144 and
     * 2131231145.
     */
    public static final int error_button_back = 2131231142;

    public static final int error_button_back_night = 2131231143;

    public static final int error_button_back_press = 2131231144;

    public static final int error_button_back_press_night = 2131231145;

    /**
     * Blank final, assigned 2131231146 in the static initializer, one above
     * error_button_back_press_night. Its _night partner gets 2131231147. Neither is a constant
     * variable, so a switch over drawable ids cannot use them as case labels, although an if chain
     * comparing against them works.
     */
    public static final int error_button_back_seletor;

    public static final int error_button_back_seletor_night;

    /**
     * error_img is a literal constant holding 2131231148. It falls between the blank
     * error_button_back_seletor_night (2131231147) and the blank error_net_move (2131231149), so
     * constant and blank fields interleave in value order.
     */
    public static final int error_img = 2131231148;

    /**
     * Blank final, assigned 2131231149 in the static initializer, one below error_net_src.
     */
    public static final int error_net_move;

    public static final int error_net_src = 2131231150;

    /**
     * Blank final, assigned 2131231151 in the static initializer. It falls between error_net_src
     * (2131231150) and error_refresh (2131231152).
     */
    public static final int error_net_wifi;

    public static final int error_refresh = 2131231152;

    public static final int error_switch_close = 2131231153;

    public static final int error_tip_text = 2131231154;

    public static final int excel_icon = 2131231155;

    public static final int excel_icon_copy = 2131231156;

    public static final int exit_left_btn_bg = 2131231157;

    public static final int exit_left_btn_bg_night = 2131231158;

    public static final int exit_right_btn_bg = 2131231159;

    public static final int exit_right_btn_bg_night = 2131231160;

    /**
     * The exo_ fields start at 2131231161, right after exit_right_btn_bg_night (2131231160),
     * because "exi" sorts before "exo".
     */
    public static final int exo_controls_fastforward = 2131231161;

    public static final int exo_controls_fullscreen_enter = 2131231162;

    public static final int exo_controls_fullscreen_exit = 2131231163;

    public static final int exo_controls_next = 2131231164;

    public static final int exo_controls_pause = 2131231165;

    public static final int exo_controls_play = 2131231166;

    public static final int exo_controls_previous = 2131231167;

    public static final int exo_controls_repeat_all = 2131231168;

    public static final int exo_controls_repeat_off = 2131231169;

    public static final int exo_controls_repeat_one = 2131231170;

    public static final int exo_controls_rewind = 2131231171;

    public static final int exo_controls_shuffle_off = 2131231172;

    public static final int exo_controls_shuffle_on = 2131231173;

    public static final int exo_controls_vr = 2131231174;

    public static final int exo_edit_mode_logo = 2131231175;

    public static final int exo_ic_audiotrack = 2131231176;

    public static final int exo_ic_check = 2131231177;

    public static final int exo_ic_chevron_left = 2131231178;

    public static final int exo_ic_chevron_right = 2131231179;

    public static final int exo_ic_default_album_image = 2131231180;

    public static final int exo_ic_forward = 2131231181;

    public static final int exo_ic_fullscreen_enter = 2131231182;

    public static final int exo_ic_fullscreen_exit = 2131231183;

    public static final int exo_ic_pause_circle_filled = 2131231184;

    public static final int exo_ic_play_circle_filled = 2131231185;

    public static final int exo_ic_rewind = 2131231186;

    public static final int exo_ic_settings = 2131231187;

    public static final int exo_ic_skip_next = 2131231188;

    public static final int exo_ic_skip_previous = 2131231189;

    public static final int exo_ic_speed = 2131231190;

    public static final int exo_ic_subtitle_off = 2131231191;

    public static final int exo_ic_subtitle_on = 2131231192;

    /**
     * The exo_icon_ names sort after the exo_ic_ names. After the shared "exo_ic", the '_' of the
     * short form comes before the 'o' of "icon". So exo_ic_subtitle_on holds 2131231192 and
     * exo_icon_circular_play holds 2131231193.
     */
    public static final int exo_icon_circular_play = 2131231193;

    public static final int exo_icon_fastforward = 2131231194;

    public static final int exo_icon_fullscreen_enter = 2131231195;

    public static final int exo_icon_fullscreen_exit = 2131231196;

    public static final int exo_icon_next = 2131231197;

    public static final int exo_icon_pause = 2131231198;

    public static final int exo_icon_play = 2131231199;

    public static final int exo_icon_previous = 2131231200;

    public static final int exo_icon_repeat_all = 2131231201;

    public static final int exo_icon_repeat_off = 2131231202;

    public static final int exo_icon_repeat_one = 2131231203;

    public static final int exo_icon_rewind = 2131231204;

    public static final int exo_icon_shuffle_off = 2131231205;

    public static final int exo_icon_shuffle_on = 2131231206;

    public static final int exo_icon_stop = 2131231207;

    public static final int exo_icon_vr = 2131231208;

    public static final int exo_notification_fastforward = 2131231209;

    public static final int exo_notification_next = 2131231210;

    public static final int exo_notification_pause = 2131231211;

    public static final int exo_notification_play = 2131231212;

    public static final int exo_notification_previous = 2131231213;

    public static final int exo_notification_rewind = 2131231214;

    public static final int exo_notification_small_icon = 2131231215;

    public static final int exo_notification_stop = 2131231216;

    public static final int exo_progress = 2131231217;

    public static final int exo_progress_thumb = 2131231218;

    public static final int exo_ripple_ffwd = 2131231219;

    public static final int exo_ripple_rew = 2131231220;

    public static final int exo_rounded_rectangle = 2131231221;

    public static final int exo_styled_controls_audiotrack = 2131231222;

    public static final int exo_styled_controls_check = 2131231223;

    public static final int exo_styled_controls_fastforward = 2131231224;

    public static final int exo_styled_controls_fullscreen_enter = 2131231225;

    public static final int exo_styled_controls_fullscreen_exit = 2131231226;

    public static final int exo_styled_controls_next = 2131231227;

    public static final int exo_styled_controls_overflow_hide = 2131231228;

    public static final int exo_styled_controls_overflow_show = 2131231229;

    public static final int exo_styled_controls_pause = 2131231230;

    public static final int exo_styled_controls_play = 2131231231;

    public static final int exo_styled_controls_previous = 2131231232;

    public static final int exo_styled_controls_repeat_all = 2131231233;

    public static final int exo_styled_controls_repeat_off = 2131231234;

    public static final int exo_styled_controls_repeat_one = 2131231235;

    public static final int exo_styled_controls_rewind = 2131231236;

    public static final int exo_styled_controls_settings = 2131231237;

    public static final int exo_styled_controls_shuffle_off = 2131231238;

    public static final int exo_styled_controls_shuffle_on = 2131231239;

    public static final int exo_styled_controls_speed = 2131231240;

    public static final int exo_styled_controls_subtitle_off = 2131231241;

    public static final int exo_styled_controls_subtitle_on = 2131231242;

    public static final int exo_styled_controls_vr = 2131231243;

    /**
     * The numbering skips from 2131231243 for exo_styled_controls_vr to 2131231247 here.
     */
    public static final int fiction_add_img = 2131231247;

    public static final int fiction_addbutton_shape = 2131231248;

    public static final int fiction_addcollection_select = 2131231249;

    public static final int fiction_close_img = 2131231250;

    public static final int fiction_duigou = 2131231251;

    public static final int fiction_exit_bg = 2131231252;

    public static final int fiction_exit_bg_night = 2131231253;

    public static final int fiction_guide_agreeshape = 2131231254;

    public static final int fiction_guide_img4 = 2131231255;

    public static final int fiction_read_bg = 2131231256;

    public static final int fiction_read_img0 = 2131231257;

    public static final int fiction_read_img1 = 2131231258;

    public static final int fiction_read_img2 = 2131231259;

    public static final int fiction_read_img3 = 2131231260;

    /**
     * The 35 file_icon_ fields take every value from 2131231261 to 2131231295 without a gap.
     * file_icon_doc holds 2131231262 and file_icon_docx holds 2131231263. The folder variants run
     * from 2131231268 to 2131231271, and file_icon_fon follows at 2131231272 because 'l' sorts
     * before 'n'.
     */
    public static final int file_icon_bmp = 2131231261;

    public static final int file_icon_doc = 2131231262;

    public static final int file_icon_docx = 2131231263;

    public static final int file_icon_dwg = 2131231264;

    public static final int file_icon_dws = 2131231265;

    public static final int file_icon_dwt = 2131231266;

    public static final int file_icon_dxf = 2131231267;

    public static final int file_icon_folder = 2131231268;

    public static final int file_icon_folder_download = 2131231269;

    public static final int file_icon_folder_qq = 2131231270;

    public static final int file_icon_folder_weixin = 2131231271;

    public static final int file_icon_fon = 2131231272;

    public static final int file_icon_font = 2131231273;

    public static final int file_icon_gif = 2131231274;

    public static final int file_icon_jpg = 2131231275;

    public static final int file_icon_jww = 2131231276;

    public static final int file_icon_ocf = 2131231277;

    public static final int file_icon_other = 2131231278;

    public static final int file_icon_pdf = 2131231279;

    public static final int file_icon_png = 2131231280;

    public static final int file_icon_ppt = 2131231281;

    public static final int file_icon_ppts = 2131231282;

    public static final int file_icon_pptx = 2131231283;

    public static final int file_icon_rar = 2131231284;

    public static final int file_icon_rtf = 2131231285;

    public static final int file_icon_shp = 2131231286;

    public static final int file_icon_sht = 2131231287;

    public static final int file_icon_shx = 2131231288;

    public static final int file_icon_tif = 2131231289;

    public static final int file_icon_ttc = 2131231290;

    public static final int file_icon_ttf = 2131231291;

    public static final int file_icon_txt = 2131231292;

    public static final int file_icon_xls = 2131231293;

    public static final int file_icon_xlsx = 2131231294;

    public static final int file_icon_zip = 2131231295;

    /**
     * The gdt_ fields run from 2131231316 to 2131231342, after a gap following file_icon_zip at
     * 2131231295.
     */
    public static final int gdt_ic_back = 2131231316;

    public static final int gdt_ic_browse = 2131231317;

    public static final int gdt_ic_download = 2131231318;

    public static final int gdt_ic_enter_fullscreen = 2131231319;

    public static final int gdt_ic_exit_fullscreen = 2131231320;

    public static final int gdt_ic_express_back_to_port = 2131231321;

    public static final int gdt_ic_express_close = 2131231322;

    public static final int gdt_ic_express_enter_fullscreen = 2131231323;

    public static final int gdt_ic_express_pause = 2131231324;

    public static final int gdt_ic_express_play = 2131231325;

    public static final int gdt_ic_express_volume_off = 2131231326;

    public static final int gdt_ic_express_volume_on = 2131231327;

    public static final int gdt_ic_gesture_arrow_down = 2131231328;

    public static final int gdt_ic_gesture_arrow_right = 2131231329;

    public static final int gdt_ic_gesture_hand = 2131231330;

    public static final int gdt_ic_native_back = 2131231331;

    public static final int gdt_ic_native_download = 2131231332;

    public static final int gdt_ic_native_volume_off = 2131231333;

    public static final int gdt_ic_native_volume_on = 2131231334;

    public static final int gdt_ic_pause = 2131231335;

    public static final int gdt_ic_play = 2131231336;

    public static final int gdt_ic_progress_thumb_normal = 2131231337;

    public static final int gdt_ic_replay = 2131231338;

    public static final int gdt_ic_seekbar_background = 2131231339;

    public static final int gdt_ic_seekbar_progress = 2131231340;

    public static final int gdt_ic_volume_off = 2131231341;

    public static final int gdt_ic_volume_on = 2131231342;

    /**
     * Blank final, assigned 2131231344 in the static initializer. No field in this class holds
     * 2131231343, the number between gdt_ic_volume_on and this one.
     */
    public static final int greybit;

    public static final int html_guide_img2 = 2131231351;

    public static final int ic_arrow = 2131231353;

    public static final int ic_bold_normal = 2131231358;

    public static final int ic_bold_selected = 2131231359;

    public static final int ic_charpter = 2131231364;

    /**
     * The three ic_key_ fields hold the consecutive values 2131231375 to 2131231377.
     */
    public static final int ic_key_add = 2131231375;

    public static final int ic_key_back = 2131231376;

    public static final int ic_key_del = 2131231377;

    public static final int ic_setting = 2131231396;

    /**
     * icon_add (2131231401) comes after ic_setting (2131231396) because, after "ic", '_' sorts
     * before 'o'.
     */
    public static final int icon_add = 2131231401;

    public static final int icon_apk = 2131231402;

    public static final int icon_bd_logo = 2131231405;

    public static final int icon_bigspacing = 2131231406;

    public static final int icon_bigspacing_night = 2131231407;

    public static final int icon_defaultspacing = 2131231410;

    public static final int icon_defaultspacing_night = 2131231411;

    public static final int icon_folder = 2131231414;

    public static final int icon_kuaijin = 2131231418;

    public static final int icon_music = 2131231419;

    public static final int icon_name_n = 2131231420;

    public static final int icon_name_y = 2131231421;

    public static final int icon_other = 2131231423;

    public static final int icon_refresh_load = 2131231427;

    /**
     * icon_shouhzi2 holds 2131231433, just below icon_shouzhi1 at 2131231434. After "icon_shou",
     * 'h' sorts before 'z', so the trailing digits never decide the order.
     */
    public static final int icon_shouhzi2 = 2131231433;

    public static final int icon_shouzhi1 = 2131231434;

    public static final int icon_shouzhi3 = 2131231435;

    public static final int icon_smallspacing = 2131231436;

    public static final int icon_smallspacing_night = 2131231437;

    public static final int icon_txt = 2131231438;

    public static final int icon_video = 2131231439;

    public static final int icon_wd = 2131231440;

    public static final int icon_wj = 2131231441;

    public static final int icon_ys = 2131231442;

    /**
     * The jz_ fields run from 2131231460 to 2131231516. One number is skipped: jz_title_bg holds
     * 2131231512 and jz_video_icon_close holds 2131231514.
     */
    public static final int jz_add_volume = 2131231460;

    public static final int jz_back_normal = 2131231461;

    public static final int jz_back_pressed = 2131231462;

    public static final int jz_back_sub = 2131231463;

    public static final int jz_back_tiny_normal = 2131231464;

    public static final int jz_back_tiny_pressed = 2131231465;

    public static final int jz_backward_icon = 2131231466;

    /**
     * jz_battery_level_100 gets 2131231468, the value right after jz_battery_level_10, because
     * character order puts "100" before "30". The battery levels therefore do not rise in numeric
     * order of their suffixes.
     */
    public static final int jz_battery_level_10 = 2131231467;

    public static final int jz_battery_level_100 = 2131231468;

    public static final int jz_battery_level_30 = 2131231469;

    public static final int jz_battery_level_50 = 2131231470;

    public static final int jz_battery_level_70 = 2131231471;

    public static final int jz_battery_level_90 = 2131231472;

    public static final int jz_bottom_bg = 2131231473;

    public static final int jz_bottom_progress = 2131231474;

    public static final int jz_bottom_seek_progress = 2131231475;

    public static final int jz_bottom_seek_thumb = 2131231476;

    public static final int jz_brightness_video = 2131231477;

    public static final int jz_clarity_popwindow_bg = 2131231478;

    public static final int jz_click_back_selector = 2131231479;

    public static final int jz_click_back_tiny_selector = 2131231480;

    public static final int jz_click_pause_selector = 2131231481;

    public static final int jz_click_play_selector = 2131231482;

    public static final int jz_click_replay_selector = 2131231483;

    public static final int jz_click_share_selector = 2131231484;

    public static final int jz_close_volume = 2131231485;

    public static final int jz_dialog_progress = 2131231486;

    public static final int jz_dialog_progress_bg = 2131231487;

    public static final int jz_enlarge = 2131231488;

    public static final int jz_forward_icon = 2131231489;

    public static final int jz_icon_again = 2131231490;

    public static final int jz_icon_full = 2131231491;

    public static final int jz_icon_fulldis = 2131231492;

    public static final int jz_icon_lock = 2131231493;

    public static final int jz_icon_refresh_bg = 2131231494;

    public static final int jz_icon_start = 2131231495;

    public static final int jz_icon_start_bg = 2131231496;

    public static final int jz_icon_stop = 2131231497;

    public static final int jz_icon_unlock = 2131231498;

    public static final int jz_loading = 2131231499;

    public static final int jz_loading_bg = 2131231500;

    public static final int jz_pause_normal = 2131231501;

    public static final int jz_pause_pressed = 2131231502;

    public static final int jz_play_normal = 2131231503;

    public static final int jz_play_pressed = 2131231504;

    public static final int jz_restart_normal = 2131231505;

    public static final int jz_restart_pressed = 2131231506;

    public static final int jz_seek_thumb_normal = 2131231507;

    public static final int jz_seek_thumb_pressed = 2131231508;

    public static final int jz_share_normal = 2131231509;

    public static final int jz_share_pressed = 2131231510;

    public static final int jz_shrink = 2131231511;

    public static final int jz_title_bg = 2131231512;

    public static final int jz_video_icon_close = 2131231514;

    public static final int jz_volume_icon = 2131231515;

    public static final int jz_volume_progress_bg = 2131231516;

    /**
     * The numbering skips from 2131231516 for jz_volume_progress_bg to 2131231542 here.
     */
    public static final int loading_bg = 2131231542;

    public static final int loading_black = 2131231543;

    public static final int money_btn_play_browserplus = 2131231557;

    public static final int money_hot1_browserplus = 2131231559;

    public static final int news_item_cache_back = 2131231578;

    public static final int news_item_cache_back_browserplus = 2131231579;

    public static final int nis_captcha_anim_loading = 2131231588;

    public static final int no_image_cancel_selector = 2131231590;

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

    /**
     * notify_panel_notification_icon_bg (2131231609) follows notification_tile_bg (2131231608)
     * because, after "notif", 'i' sorts before 'y'.
     */
    public static final int notify_panel_notification_icon_bg = 2131231609;

    public static final int pdf_icon = 2131231614;

    /**
     * popupwindow_selector (2131231639) and popupwindow_selector_night (2131231641) are two apart,
     * unlike the error_button_back pair. A night id therefore cannot be derived by adding one to
     * its day id.
     */
    public static final int popupwindow_selector = 2131231639;

    public static final int popupwindow_selector_night = 2131231641;

    public static final int pr_choose = 2131231642;

    public static final int pr_choose_d = 2131231643;

    public static final int pr_img1 = 2131231644;

    public static final int pr_img2 = 2131231645;

    public static final int pr_img3 = 2131231646;

    public static final int privacy_dialog_cancel_myplus = 2131231648;

    public static final int privacy_dialog_cancel_safe = 2131231649;

    public static final int privacy_dialog_sure_myplus = 2131231650;

    public static final int privacy_dialog_sure_safe = 2131231651;

    public static final int privacy_protocol_bg = 2131231652;

    public static final int privacy_protocol_bg_ua = 2131231653;

    public static final int progress_medium_holo = 2131231656;

    /**
     * The value jumps by 85, from 2131231656 for progress_medium_holo to 2131231741 for rar_icon.
     */
    public static final int rar_icon = 2131231741;

    public static final int reounded_bg_blue = 2131231742;

    public static final int reounded_bg_white = 2131231743;

    public static final int request_permisson_storge_key = 2131231749;

    public static final int resource_no_tips = 2131231752;

    public static final int resource_no_tips_night = 2131231753;

    public static final int retry_bg = 2131231754;

    public static final int return_night = 2131231755;

    public static final int rounded_rectangle_blue_shape = 2131231757;

    public static final int script_loading_background = 2131231768;

    public static final int search_img_copy = 2131231769;

    public static final int searchistory_item_bg_day = 2131231770;

    public static final int select_pr_dialog = 2131231773;

    public static final int selector_itemclick_list = 2131231778;

    public static final int selector_webview_popu = 2131231780;

    public static final int setup_list_more = 2131231785;

    public static final int shadow_bottom = 2131231786;

    public static final int shadow_press_selector = 2131231787;

    public static final int shadow_pressed = 2131231788;

    public static final int shape_chapter_msg = 2131231789;

    public static final int shape_menu_textsetting_selected = 2131231790;

    public static final int shape_menu_textsetting_unselected = 2131231791;

    public static final int shape_refresh = 2131231792;

    public static final int shape_seekbar_thumb = 2131231793;

    public static final int share_img = 2131231797;

    public static final int share_img1 = 2131231798;

    public static final int spinner_48_inner_holo = 2131231805;

    public static final int spinner_48_outer_holo = 2131231806;

    public static final int sttsdk_ad_close = 2131231807;

    public static final int sttsdk_apispl_clkad_bg = 2131231808;

    public static final int sttsdk_dlt_skipbg = 2131231809;

    public static final int sttsdk_download = 2131231810;

    public static final int sttsdk_shap_dl_bg = 2131231811;

    public static final int title_back_bg = 2131231827;

    public static final int tooltip_frame_dark = 2131231839;

    public static final int tooltip_frame_light = 2131231840;

    public static final int top = 2131231841;

    /**
     * The tt_ fields run from 2131231847 to 2131231956. They come after top (2131231841) and
     * before every ttdownloader_ field, because '_' sorts before 'd'.
     */
    public static final int tt_ad_backup_bk = 2131231847;

    public static final int tt_ad_backup_bk2 = 2131231848;

    public static final int tt_ad_cover_btn_begin_bg = 2131231849;

    public static final int tt_ad_cover_btn_draw_begin_bg = 2131231850;

    public static final int tt_ad_download_progress_bar_horizontal = 2131231851;

    public static final int tt_ad_logo = 2131231852;

    public static final int tt_ad_logo_background = 2131231853;

    public static final int tt_ad_logo_reward_full = 2131231854;

    public static final int tt_ad_logo_small = 2131231855;

    public static final int tt_ad_skip_btn_bg = 2131231856;

    public static final int tt_app_detail_back_btn = 2131231857;

    public static final int tt_app_detail_bg = 2131231858;

    public static final int tt_app_detail_black = 2131231859;

    public static final int tt_app_detail_info = 2131231860;

    public static final int tt_back_video = 2131231861;

    public static final int tt_backup_btn_1 = 2131231862;

    public static final int tt_backup_btn_2 = 2131231863;

    public static final int tt_browser_download_selector = 2131231864;

    public static final int tt_browser_progress_style = 2131231865;

    public static final int tt_circle_solid_mian = 2131231866;

    public static final int tt_close_move_detail = 2131231867;

    public static final int tt_close_move_details_normal = 2131231868;

    public static final int tt_close_move_details_pressed = 2131231869;

    public static final int tt_comment_tv = 2131231870;

    public static final int tt_common_download_bg = 2131231871;

    public static final int tt_common_download_btn_bg = 2131231872;

    public static final int tt_custom_dialog_bg = 2131231873;

    public static final int tt_detail_video_btn_bg = 2131231874;

    public static final int tt_dislike_bottom_seletor = 2131231875;

    public static final int tt_dislike_cancle_bg_selector = 2131231876;

    public static final int tt_dislike_dialog_bg = 2131231877;

    public static final int tt_dislike_icon = 2131231878;

    public static final int tt_dislike_icon2 = 2131231879;

    public static final int tt_dislike_middle_seletor = 2131231880;

    public static final int tt_dislike_son_tag = 2131231881;

    public static final int tt_dislike_top_bg = 2131231882;

    public static final int tt_dislike_top_seletor = 2131231883;

    public static final int tt_download_btn_bg = 2131231884;

    public static final int tt_download_corner_bg = 2131231885;

    public static final int tt_download_dialog_btn_bg = 2131231886;

    public static final int tt_draw_back_bg = 2131231887;

    public static final int tt_enlarge_video = 2131231888;

    public static final int tt_forward_video = 2131231889;

    public static final int tt_install_bk = 2131231890;

    public static final int tt_install_btn_bk = 2131231891;

    public static final int tt_leftbackbutton_titlebar_photo_preview = 2131231892;

    public static final int tt_leftbackicon_selector = 2131231893;

    public static final int tt_leftbackicon_selector_for_dark = 2131231894;

    public static final int tt_lefterbackicon_titlebar = 2131231895;

    public static final int tt_lefterbackicon_titlebar_for_dark = 2131231896;

    public static final int tt_lefterbackicon_titlebar_press = 2131231897;

    public static final int tt_lefterbackicon_titlebar_press_for_dark = 2131231898;

    public static final int tt_mute = 2131231899;

    public static final int tt_mute_btn_bg = 2131231900;

    public static final int tt_new_pause_video = 2131231901;

    public static final int tt_new_pause_video_press = 2131231902;

    public static final int tt_new_play_video = 2131231903;

    public static final int tt_normalscreen_loading = 2131231904;

    public static final int tt_open_app_detail_download_btn_bg = 2131231905;

    public static final int tt_open_app_detail_list_item = 2131231906;

    public static final int tt_play_movebar_textpage = 2131231907;

    public static final int tt_playable_btn_bk = 2131231908;

    public static final int tt_playable_l_logo = 2131231909;

    public static final int tt_playable_progress_style = 2131231910;

    public static final int tt_refreshing_video_textpage = 2131231911;

    public static final int tt_refreshing_video_textpage_normal = 2131231912;

    public static final int tt_refreshing_video_textpage_pressed = 2131231913;

    public static final int tt_reward_countdown_bg = 2131231914;

    public static final int tt_reward_dislike_icon = 2131231915;

    public static final int tt_reward_full_new_bar_bg = 2131231916;

    public static final int tt_reward_full_new_bar_btn_bg = 2131231917;

    public static final int tt_reward_full_video_backup_btn_bg = 2131231918;

    public static final int tt_reward_video_download_btn_bg = 2131231919;

    public static final int tt_seek_progress = 2131231920;

    public static final int tt_seek_thumb = 2131231921;

    public static final int tt_seek_thumb_fullscreen = 2131231922;

    public static final int tt_seek_thumb_fullscreen_press = 2131231923;

    public static final int tt_seek_thumb_fullscreen_selector = 2131231924;

    public static final int tt_seek_thumb_normal = 2131231925;

    public static final int tt_seek_thumb_press = 2131231926;

    public static final int tt_shadow_btn_back = 2131231927;

    public static final int tt_shadow_btn_back_withoutnight = 2131231928;

    public static final int tt_shadow_fullscreen_top = 2131231929;

    public static final int tt_shadow_lefterback_titlebar = 2131231930;

    public static final int tt_shadow_lefterback_titlebar_press = 2131231931;

    public static final int tt_shadow_lefterback_titlebar_press_withoutnight = 2131231932;

    public static final int tt_shadow_lefterback_titlebar_withoutnight = 2131231933;

    public static final int tt_shrink_fullscreen = 2131231934;

    public static final int tt_shrink_video = 2131231935;

    public static final int tt_skip_text_bg = 2131231936;

    public static final int tt_splash_mute = 2131231937;

    public static final int tt_splash_unmute = 2131231938;

    public static final int tt_star_empty_bg = 2131231939;

    public static final int tt_star_full_bg = 2131231940;

    public static final int tt_stop_movebar_textpage = 2131231941;

    public static final int tt_suggestion_logo = 2131231942;

    public static final int tt_titlebar_close_drawable = 2131231943;

    public static final int tt_titlebar_close_for_dark = 2131231944;

    public static final int tt_titlebar_close_press = 2131231945;

    public static final int tt_titlebar_close_press_for_dark = 2131231946;

    public static final int tt_titlebar_close_seletor = 2131231947;

    public static final int tt_titlebar_close_seletor_for_dark = 2131231948;

    public static final int tt_unmute = 2131231949;

    public static final int tt_video_black_desc_gradient = 2131231950;

    public static final int tt_video_close_drawable = 2131231951;

    public static final int tt_video_loading_progress_bar = 2131231952;

    public static final int tt_video_progress_drawable = 2131231953;

    public static final int tt_video_traffic_continue_play_bg = 2131231954;

    public static final int tt_white_lefterbackicon_titlebar = 2131231955;

    public static final int tt_white_lefterbackicon_titlebar_press = 2131231956;

    /**
     * The ttdownloader_ fields hold the consecutive values 2131231957 to 2131231973. txt follows
     * at 2131231974 and txtview_po_seekbar at 2131231975.
     */
    public static final int ttdownloader_bg_ad_corner_red_button = 2131231957;

    public static final int ttdownloader_bg_ad_install_vivo = 2131231958;

    public static final int ttdownloader_bg_ad_left_corner_gray = 2131231959;

    public static final int ttdownloader_bg_ad_right_corner_gray = 2131231960;

    public static final int ttdownloader_bg_ad_white_top_corner = 2131231961;

    public static final int ttdownloader_bg_button_blue_corner = 2131231962;

    public static final int ttdownloader_bg_huawei_btn1 = 2131231963;

    public static final int ttdownloader_bg_huawei_btn2 = 2131231964;

    public static final int ttdownloader_bg_kllk_btn1 = 2131231965;

    public static final int ttdownloader_bg_kllk_btn2 = 2131231966;

    public static final int ttdownloader_bg_phone_border = 2131231967;

    public static final int ttdownloader_bg_phone_cover = 2131231968;

    public static final int ttdownloader_bg_transparent = 2131231969;

    public static final int ttdownloader_bg_vivo_btn1 = 2131231970;

    public static final int ttdownloader_bg_vivo_btn2 = 2131231971;

    public static final int ttdownloader_bg_white_corner = 2131231972;

    public static final int ttdownloader_icon_finger = 2131231973;

    public static final int txt = 2131231974;

    public static final int txtview_po_seekbar = 2131231975;

    public static final int user_agreement_blue = 2131231993;

    public static final int user_agreement_white = 2131231994;

    public static final int user_all_agreement_back_selector = 2131231995;

    /**
     * The video_ fields span 2131231999 to 2131232016. The gaps at 2131232001, 2131232009 and
     * 2131232011 to 2131232014 belong to no field here.
     */
    public static final int video_fastforward_bg1 = 2131231999;

    public static final int video_fastforward_bg2 = 2131232000;

    public static final int video_icon_bkplay = 2131232002;

    public static final int video_icon_downloaded = 2131232003;

    public static final int video_icon_downloading = 2131232004;

    public static final int video_icon_loading_error = 2131232005;

    public static final int video_icon_loop = 2131232006;

    public static final int video_icon_loop_1 = 2131232007;

    public static final int video_icon_play = 2131232008;

    public static final int video_item_time_bg = 2131232010;

    public static final int video_play_bottom_bt = 2131232015;

    public static final int video_play_pressed = 2131232016;

    public static final int white_fourround_bg = 2131232025;

    /**
     * wifi_animation, wifi_close_animation and wifi_four are blank finals assigned 2131232027,
     * 2131232028 and 2131232029. With wifi_one, wifi_three and wifi_two they form six consecutive
     * values in name order, the same pattern as the data_ group.
     */
    public static final int wifi_animation;

    public static final int wifi_close_animation;

    public static final int wifi_four;

    /**
     * The three wifi_ fields from here on are compile-time constants, so callers inline
     * 2131232030, 2131232031 and 2131232032. Their three blank siblings above are read at run
     * time.
     */
    public static final int wifi_one = 2131232030;

    public static final int wifi_three = 2131232031;

    public static final int wifi_two = 2131232032;

    public static final int word_icon = 2131232033;

    /**
     * zip_icon holds the largest value in the class, 2131232038; a1 holds the smallest,
     * 2131230726.
     */
    public static final int zip_icon = 2131232038;

    static {
        // This block runs once, when the JVM initializes the class on its first active use, such
        // as the first read of one of these blank fields. Reading a literal constant above does
        // not trigger it, since that value is already inlined. Each of the thirteen blank finals
        // is assigned exactly once here. Leaving one unassigned or assigning it twice is a compile
        // error.
        error_button_back_seletor = 2131231146;
        error_button_back_seletor_night = 2131231147;
        error_net_move = 2131231149;
        error_net_wifi = 2131231151;
        // brightbit and greybit get values that keep the class-wide ordering: 2131230927 just
        // below browser_icon1_image, and 2131231344 after the gdt_ range.
        brightbit = 2131230927;
        greybit = 2131231344;
        // None of these assignments reads another field, so their order inside the block has no
        // effect on the values. The data_ trio here fills 2131231027 to 2131231029, directly below
        // data_one.
        data_animation = 2131231027;
        data_close_animation = 2131231028;
        data_four = 2131231029;
        // The wifi_ trio fills 2131232027 to 2131232029, directly below wifi_one at 2131232030.
        wifi_animation = 2131232027;
        wifi_close_animation = 2131232028;
        wifi_four = 2131232029;
        // cirebit gets 2131230969, the last assignment in the block. Once this statement
        // completes, class initialization ends and all thirteen blank fields hold their final
        // values.
        cirebit = 2131230969;
    }
}
