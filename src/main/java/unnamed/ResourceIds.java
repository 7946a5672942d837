/*
 * Holds integer resource ID constants, listed in strictly ascending value order with no value
 * repeated. Every value has the same upper 16 bits. Constants with an initializer are compile-time
 * constants that compilers copy into every class that reads them, so a changed value reaches those
 * classes only when they are recompiled. The blank finals are set in the static block and are not
 * constant expressions: they cannot be switch case labels, and reading one starts this class's
 * initialization. The class is abstract and declares no constructor, so it cannot be created
 * directly but can be subclassed.
 */
package unnamed;

public abstract class ResourceIds
{
    /**
     * The first run of constants goes up by one with no gap, from 0x7f080021 here to 0x7f08006f at
     * abc_vector_test, one value for each of its 79 names.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080021;
    public static final int abc_action_bar_item_background_material = 0x7f080022;
    public static final int abc_btn_borderless_material = 0x7f080023;
    public static final int abc_btn_check_material = 0x7f080024;
    public static final int abc_btn_check_material_anim = 0x7f080025;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080026;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080027;
    public static final int abc_btn_colored_material = 0x7f080028;
    public static final int abc_btn_default_mtrl_shape = 0x7f080029;
    public static final int abc_btn_radio_material = 0x7f08002a;
    public static final int abc_btn_radio_material_anim = 0x7f08002b;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08002c;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08002d;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08002e;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08002f;
    public static final int abc_cab_background_internal_bg = 0x7f080030;
    public static final int abc_cab_background_top_material = 0x7f080031;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080032;
    public static final int abc_control_background_material = 0x7f080033;
    public static final int abc_dialog_material_background = 0x7f080034;
    public static final int abc_edit_text_material = 0x7f080035;
    public static final int abc_ic_ab_back_material = 0x7f080036;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080037;
    public static final int abc_ic_clear_material = 0x7f080038;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080039;
    public static final int abc_ic_go_search_api_material = 0x7f08003a;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08003b;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08003c;
    public static final int abc_ic_menu_overflow_material = 0x7f08003d;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08003e;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08003f;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080040;
    public static final int abc_ic_search_api_material = 0x7f080041;
    public static final int abc_ic_voice_search_api_material = 0x7f080042;
    public static final int abc_item_background_holo_dark = 0x7f080043;
    public static final int abc_item_background_holo_light = 0x7f080044;
    public static final int abc_list_divider_material = 0x7f080045;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080046;
    public static final int abc_list_focused_holo = 0x7f080047;
    public static final int abc_list_longpressed_holo = 0x7f080048;
    public static final int abc_list_pressed_holo_dark = 0x7f080049;
    public static final int abc_list_pressed_holo_light = 0x7f08004a;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f08004b;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f08004c;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f08004d;
    public static final int abc_list_selector_disabled_holo_light = 0x7f08004e;
    public static final int abc_list_selector_holo_dark = 0x7f08004f;
    public static final int abc_list_selector_holo_light = 0x7f080050;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080051;
    public static final int abc_popup_background_mtrl_mult = 0x7f080052;
    public static final int abc_ratingbar_indicator_material = 0x7f080053;
    public static final int abc_ratingbar_material = 0x7f080054;
    public static final int abc_ratingbar_small_material = 0x7f080055;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080056;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080057;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080058;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080059;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f08005a;
    public static final int abc_seekbar_thumb_material = 0x7f08005b;
    public static final int abc_seekbar_tick_mark_material = 0x7f08005c;
    public static final int abc_seekbar_track_material = 0x7f08005d;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f08005e;
    public static final int abc_spinner_textfield_background_material = 0x7f08005f;
    public static final int abc_star_black_48dp = 0x7f080060;
    public static final int abc_star_half_black_48dp = 0x7f080061;
    public static final int abc_switch_thumb_material = 0x7f080062;
    public static final int abc_switch_track_mtrl_alpha = 0x7f080063;
    public static final int abc_tab_indicator_material = 0x7f080064;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080065;
    public static final int abc_text_cursor_material = 0x7f080066;
    public static final int abc_text_select_handle_left_mtrl = 0x7f080067;
    public static final int abc_text_select_handle_middle_mtrl = 0x7f080068;
    public static final int abc_text_select_handle_right_mtrl = 0x7f080069;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f08006a;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f08006b;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08006c;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08006d;
    public static final int abc_textfield_search_material = 0x7f08006e;
    public static final int abc_vector_test = 0x7f08006f;
    /**
     * No constant here takes 0x7f080070, so this pair jumps from the end of the first run to
     * 0x7f080071 and 0x7f080072.
     */
    public static final int admob_close_button_black_circle_white_cross = 0x7f080071;
    public static final int admob_close_button_white_circle_black_cross = 0x7f080072;
    /**
     * These four constants are consecutive, running from 0x7f0800ba to 0x7f0800bd.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f0800ba;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800bb;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f0800bc;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800bd;
    /**
     * These four constants run from 0x7f0800c3 to 0x7f0800c6, after a gap from the previous group.
     */
    public static final int btn_radio_off_mtrl = 0x7f0800c3;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800c4;
    public static final int btn_radio_on_mtrl = 0x7f0800c5;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800c6;
    /**
     * These 19 constants run without a gap from 0x7f0800d0 to 0x7f0800e2.
     */
    public static final int common_full_open_on_phone = 0x7f0800d0;
    public static final int common_google_signin_btn_icon_dark = 0x7f0800d1;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f0800d2;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f0800d3;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0800d4;
    public static final int common_google_signin_btn_icon_disabled = 0x7f0800d5;
    public static final int common_google_signin_btn_icon_light = 0x7f0800d6;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f0800d7;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f0800d8;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0800d9;
    public static final int common_google_signin_btn_text_dark = 0x7f0800da;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f0800db;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f0800dc;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0800dd;
    public static final int common_google_signin_btn_text_disabled = 0x7f0800de;
    public static final int common_google_signin_btn_text_light = 0x7f0800df;
    public static final int common_google_signin_btn_text_light_focused = 0x7f0800e0;
    public static final int common_google_signin_btn_text_light_normal = 0x7f0800e1;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f0800e2;
    /**
     * Blank final, assigned 0x7f0801d1 in the static block. It opens a run of 35 consecutive
     * values that ends at 0x7f0801f3 and includes the blank finals.
     */
    public static final int gmts_ad_sources_icon;
    public static final int gmts_ad_sources_icon_v2 = 0x7f0801d2;
    public static final int gmts_blank_bg_radius = 0x7f0801d3;
    public static final int gmts_blank_bg_selector_sml = 0x7f0801d4;
    public static final int gmts_button_bg = 0x7f0801d5;
    public static final int gmts_button_bg_blue = 0x7f0801d6;
    public static final int gmts_button_bg_inset = 0x7f0801d7;
    public static final int gmts_button_bg_inset_disabled = 0x7f0801d8;
    public static final int gmts_button_bg_radius = 0x7f0801d9;
    public static final int gmts_button_bg_radius_disabled = 0x7f0801da;
    public static final int gmts_button_bg_selector_sml = 0x7f0801db;
    public static final int gmts_button_text_selector = 0x7f0801dc;
    /**
     * Blank final; its static-block value 0x7f0801dd falls between gmts_button_text_selector and
     * gmts_cb_selector and keeps the run ascending.
     */
    public static final int gmts_caption_background;
    public static final int gmts_cb_selector = 0x7f0801de;
    public static final int gmts_circle = 0x7f0801df;
    public static final int gmts_dialog_background = 0x7f0801e0;
    public static final int gmts_native_ad_frame = 0x7f0801e1;
    /**
     * Blank final, assigned 0x7f0801e2, between gmts_native_ad_frame and the next chevron
     * constant.
     */
    public static final int gmts_quantum_ic_check_circle_white_24;
    public static final int gmts_quantum_ic_chevron_left_white_24 = 0x7f0801e3;
    public static final int gmts_quantum_ic_chevron_right_white_24 = 0x7f0801e4;
    /**
     * This and the next five blank finals take 0x7f0801e5 to 0x7f0801ea in declaration order,
     * ending just before gmts_quantum_ic_search_white_24.
     */
    public static final int gmts_quantum_ic_close_white_24;
    public static final int gmts_quantum_ic_error_white_24;
    public static final int gmts_quantum_ic_info_grey_24;
    public static final int gmts_quantum_ic_info_white_24;
    public static final int gmts_quantum_ic_progress_activity_white_24;
    public static final int gmts_quantum_ic_sdk_white_24;
    public static final int gmts_quantum_ic_search_white_24 = 0x7f0801eb;
    /**
     * Blank final, assigned 0x7f0801ec. The next line takes 0x7f0801ed, and both sit between two
     * initialized constants.
     */
    public static final int gmts_quantum_ic_settings_input_component_white_24;
    public static final int gmts_quantum_ic_signal_wifi_off_white_24;
    public static final int gmts_quantum_ic_visibility_white_24 = 0x7f0801ee;
    public static final int gmts_quantum_ic_warning_vd_black_24 = 0x7f0801ef;
    /**
     * Blank final, assigned 0x7f0801f0 between gmts_quantum_ic_warning_vd_black_24 and
     * gmts_side_nav_bar.
     */
    public static final int gmts_quantum_ic_warning_white_24;
    public static final int gmts_side_nav_bar = 0x7f0801f1;
    public static final int googleg_disabled_color_18 = 0x7f0801f2;
    public static final int googleg_standard_color_18 = 0x7f0801f3;
    /**
     * This value stands alone between the run above and the group below.
     */
    public static final int ic_mtrl_checked_circle = 0x7f080206;
    /**
     * These ten constants run without a gap from 0x7f080231 to 0x7f08023a.
     */
    public static final int mtrl_tabs_default_indicator = 0x7f080231;
    public static final int navigation_empty_icon = 0x7f080232;
    public static final int notification_action_background = 0x7f080233;
    public static final int notification_bg = 0x7f080234;
    public static final int notification_bg_low = 0x7f080235;
    public static final int notification_bg_low_normal = 0x7f080236;
    public static final int notification_bg_low_pressed = 0x7f080237;
    public static final int notification_bg_normal = 0x7f080238;
    public static final int notification_bg_normal_pressed = 0x7f080239;
    public static final int notification_icon_background = 0x7f08023a;
    /**
     * No constant takes 0x7f08023b, so these four start at 0x7f08023c and end at 0x7f08023f.
     */
    public static final int notification_template_icon_bg = 0x7f08023c;
    public static final int notification_template_icon_low_bg = 0x7f08023d;
    public static final int notification_tile_bg = 0x7f08023e;
    public static final int notify_panel_notification_icon_bg = 0x7f08023f;
    /**
     * No constant takes 0x7f080252, so this value and the pair below are not adjacent.
     */
    public static final int test_level_drawable = 0x7f080251;
    public static final int tooltip_frame_dark = 0x7f080253;
    public static final int tooltip_frame_light = 0x7f080254;

    /**
     * Java requires each blank final static field to be assigned exactly once here, so dropping or
     * duplicating one of these lines will not compile.
     */
    static
    {
        gmts_ad_sources_icon = 0x7f0801d1;
        gmts_caption_background = 0x7f0801dd;
        gmts_quantum_ic_check_circle_white_24 = 0x7f0801e2;
        gmts_quantum_ic_close_white_24 = 0x7f0801e5;
        gmts_quantum_ic_error_white_24 = 0x7f0801e6;
        gmts_quantum_ic_info_grey_24 = 0x7f0801e7;
        gmts_quantum_ic_info_white_24 = 0x7f0801e8;
        gmts_quantum_ic_progress_activity_white_24 = 0x7f0801e9;
        gmts_quantum_ic_sdk_white_24 = 0x7f0801ea;
        gmts_quantum_ic_settings_input_component_white_24 = 0x7f0801ec;
        gmts_quantum_ic_signal_wifi_off_white_24 = 0x7f0801ed;
        gmts_quantum_ic_warning_white_24 = 0x7f0801f0;
    }
}
