package com.renrirel.knownuggetssdk;

/**
 * Holds drawable identifiers as plain int fields, grouped in a lowercase nested class so they are
 * read as AppResources.drawable.name. The outer class is final, so it can't be subclassed, but it
 * still has Java's implicit public constructor.
 */
public final class AppResources {
    public static final class drawable {
        /**
         * These fields are static but not final. Any code can reassign one at runtime, and every
         * later read sees the new value because nothing is inlined. They are also not compile-time
         * constants, so none of them can be a case label in a switch; compare them with if/else
         * instead.
         */
        public static int ic_shift_break_icon = 2131231613;
        public static int ic_shift_checkin = 2131231614;
        public static int ic_shift_checkout = 2131231615;
        public static int ic_shift_delete = 2131231616;
        public static int ic_shift_down = 2131231617;
        public static int ic_shift_group_24px = 2131231618;
        public static int ic_shift_location = 2131231619;
        public static int ic_shift_pending = 2131231620;
        public static int ic_shift_primary_new = 2131231621;
        public static int ic_shift_primary_v2 = 2131231622;
        public static int ic_shift_secondary_new = 2131231623;
        public static int ic_shift_secondary_v2 = 2131231624;
        public static int ic_shift_time_icon = 2131231625;
        public static int ic_skip_next_black_24dp = 2131231626;
        public static int ic_skip_previous_black_24dp = 2131231627;
        public static int ic_sop_active = 2131231628;
        public static int ic_sop_active_v2 = 2131231629;
        public static int ic_sop_inactive = 2131231630;
        public static int ic_sop_inactive_v2 = 2131231631;
        public static int ic_star = 2131231632;
        /**
         * The ids are not contiguous. ic_star above is 2131231632 and this is 2131231634, and
         * 2131231633 appears nowhere in the table. Never derive an id by adding or subtracting one
         * from a neighbouring field.
         */
        public static int ic_status_courses = 2131231634;
        public static int ic_status_issues = 2131231635;
        public static int ic_status_tasks = 2131231636;
        public static int ic_stop = 2131231637;
        public static int ic_stop_black_24px = 2131231638;
        public static int ic_stories_ring_unread = 2131231639;
        public static int ic_survey_nps_high_image = 2131231640;
        public static int ic_survey_nps_image = 2131231641;
        public static int ic_survey_nps_mid_image = 2131231642;
        /**
         * This is another gap: ic_survey_nps_mid_image is 2131231642 and this is 2131231644,
         * skipping 2131231643.
         */
        public static int ic_task_primary = 2131231644;
        public static int ic_task_primary_new = 2131231645;
        public static int ic_task_primary_v2 = 2131231646;
        public static int ic_task_reopen = 2131231647;
        public static int ic_task_secondary = 2131231648;
        public static int ic_task_secondary_new = 2131231649;
        public static int ic_task_secondary_v2 = 2131231650;
        public static int ic_task_status_active = 2131231651;
        public static int ic_task_status_inactive = 2131231652;
        /**
         * The value jumps by three here, from 2131231652 to 2131231655. Two ids between them have
         * no field in this table.
         */
        public static int ic_third_place = 2131231655;
        public static int ic_tick_confirm = 2131231656;
        public static int ic_time_24 = 2131231657;
        public static int ic_time_left = 2131231658;
        public static int ic_time_primary = 2131231659;
        public static int ic_time_primary_v2 = 2131231660;
        public static int ic_time_secondary = 2131231661;
        public static int ic_time_secondary_new = 2131231662;
        public static int ic_time_secondary_v2 = 2131231663;
        public static int ic_un_mute = 2131231665;
        public static int ic_unchecked = 2131231666;
        public static int ic_undo_white = 2131231667;
        public static int ic_user = 2131231668;
        public static int ic_user_avatar_1 = 2131231669;
        public static int ic_user_kiosk = 2131231670;
        public static int ic_video_cam_primary = 2131231671;
        public static int ic_videocam_red = 2131231672;
        public static int ic_view_all_right = 2131231673;
        public static int ic_warning = 2131231674;
        /**
         * This skips 2131231675, and youtube below skips 2131231677, so even adjacent names can
         * sit two apart.
         */
        public static int ic_warning_white_24dp = 2131231676;
        public static int ic_youtube_24dp = 2131231678;
        public static int icon_download_big = 2131231679;
        public static int image_add_btn = 2131231680;
        public static int image_bottom_gradient = 2131231681;
        public static int image_button_background = 2131231682;
        public static int images_active = 2131231683;
        public static int images_inactive = 2131231684;
        public static int imgshadow = 2131231685;
        public static int inaccurate = 2131231686;
        public static int information = 2131231687;
        public static int issue_audio_player_bg = 2131231688;
        public static int issue_close_reopen_bg = 2131231689;
        public static int issue_divider_dot = 2131231690;
        public static int issue_start_bg = 2131231691;
        public static int issue_stop_bg = 2131231692;
        public static int issue_type_round_corner_bg = 2131231693;
        /**
         * This is a larger gap, from 2131231693 to 2131231698, with four values unused between
         * issue_type_round_corner_bg and this field.
         */
        public static int iv_bg_selected = 2131231698;
        public static int iv_like_green = 2131231699;
        public static int iv_like_white = 2131231700;
        public static int kn_border_selector = 2131231701;
        public static int kn_cat_down_arrow = 2131231702;
        public static int kn_cert_va = 2131231703;
        public static int kn_certificate = 2131231704;
        public static int kn_certificate_icon = 2131231705;
        public static int kn_certificate_icon_primary = 2131231706;
        public static int kn_checkbox_selector = 2131231707;
        public static int kn_gradient_avatar_bg = 2131231708;
        public static int kn_gradient_avatar_rect_bg = 2131231709;
        public static int kn_gradient_avatar_rect_navy_bg = 2131231710;
        public static int kn_gradient_avatar_rect_white_bg = 2131231711;
        public static int kn_grey_background = 2131231712;
        public static int kn_grey_border_bg = 2131231713;
        public static int kn_holo_circle = 2131231714;
        public static int kn_ic_add_media = 2131231715;
        public static int kn_ic_avatar_grey = 2131231716;
        public static int kn_ic_bookmark_grey = 2131231717;
        public static int kn_ic_bookmark_primarycolor = 2131231718;
        public static int kn_ic_calendar_background = 2131231719;
        public static int kn_ic_categories = 2131231720;
        public static int kn_ic_comment_arrow = 2131231721;
        public static int kn_ic_comment_empty = 2131231722;
        public static int kn_ic_create_a_shift = 2131231723;
        public static int kn_ic_create_forms = 2131231724;
        public static int kn_ic_create_nugget = 2131231725;
        public static int kn_ic_create_task = 2131231726;
        public static int kn_ic_cross_day = 2131231727;
        public static int kn_ic_day_empty = 2131231728;
        public static int kn_ic_day_location = 2131231729;
        public static int kn_ic_day_view = 2131231730;
        public static int kn_ic_day_view_black = 2131231731;
        public static int kn_ic_day_view_item_people = 2131231732;
        public static int kn_ic_forms_roles = 2131231733;
        public static int kn_ic_grey_line = 2131231734;
        /**
         * This jumps from kn_ic_grey_line at 2131231734 to 2131231741, so six ids in between have
         * no field here.
         */
        public static int kn_ic_message_grey = 2131231741;
        public static int kn_ic_message_grey_disable = 2131231742;
        public static int kn_ic_mute_dark = 2131231743;
        public static int kn_ic_orange_line = 2131231744;
        public static int kn_ic_red_line = 2131231745;
        public static int kn_ic_report_issue = 2131231746;
        public static int kn_ic_ribbon = 2131231747;
        public static int kn_ic_tick_day = 2131231749;
        public static int kn_ic_time_grey = 2131231750;
        public static int kn_iv_close_black_bg = 2131231751;
        public static int kn_iv_comment_white = 2131231752;
        public static int kn_iv_expand_white = 2131231753;
        public static int kn_iv_heart_grey = 2131231754;
        public static int kn_iv_heart_primarycolor = 2131231755;
        public static int kn_iv_left_arrow_black = 2131231756;
        public static int kn_iv_polls = 2131231757;
        public static int kn_iv_redirect_icon = 2131231758;
        public static int kn_iv_share = 2131231759;
        public static int kn_iv_share_grey = 2131231760;
        public static int kn_iv_stories_instruction_a = 2131231761;
        public static int kn_iv_stories_instruction_b = 2131231762;
        public static int kn_iv_stories_instruction_c = 2131231763;
        public static int kn_iv_stories_instruction_d = 2131231764;
        public static int kn_iv_volume_white = 2131231765;
        public static int kn_iv_volume_white_mute = 2131231766;
        public static int kn_light_black_marker = 2131231767;
        public static int kn_light_green_marker = 2131231768;
        public static int kn_light_red_marker = 2131231769;
        public static int kn_material_dialog_button_red = 2131231770;
        public static int kn_notification_checkout_bg = 2131231772;
        public static int kn_ob_error = 2131231773;
        public static int kn_ob_no_internet_img = 2131231774;
        public static int kn_ob_transition_ig_n = 2131231775;
        public static int kn_orange_border_bg = 2131231776;
        public static int kn_progress_onb = 2131231777;
        public static int kn_progress_stories = 2131231778;
        public static int kn_purple_submit_bg = 2131231779;
        public static int kn_purple_submit_disable = 2131231780;
        public static int kn_quiz_new_submit_selector = 2131231781;
        public static int kn_radio_button_selector = 2131231782;
        public static int kn_redirect_background = 2131231783;
        public static int kn_round_error = 2131231784;
        public static int kn_selector_message_grey = 2131231785;
        /**
         * The name ends in an underscore and must be referenced exactly as declared.
         */
        public static int kn_selector_start_btn_ = 2131231786;
        public static int kn_sl_bookmark = 2131231787;
        public static int kn_sl_heart = 2131231788;
        public static int kn_solid_circle = 2131231789;
        public static int kn_staff_badge_bg = 2131231790;
        public static int kn_text_bg_blue_lite = 2131231791;
        public static int kn_text_bg_light = 2131231792;
        public static int kn_text_bg_light_red = 2131231793;
        public static int kn_text_bg_orange = 2131231794;
        public static int kn_text_bg_red = 2131231795;
        public static int kn_today_ic = 2131231796;
        public static int kn_today_view_selected = 2131231797;
        public static int know_ic_bookmark_active = 2131231798;
        public static int know_ic_bookmark_new = 2131231799;
        public static int know_ic_comment_new = 2131231800;
        public static int know_ic_download_new = 2131231801;
        public static int know_ic_like_active = 2131231802;
        public static int know_ic_like_new = 2131231803;
        public static int know_ic_pdf = 2131231804;
        public static int know_ic_share_new = 2131231805;
        public static int lang_border = 2131231806;
        public static int lang_border_color_selected = 2131231807;
        public static int lang_border_selected = 2131231808;
        public static int like_active = 2131231812;
        public static int like_inactive = 2131231813;
        public static int line_divider = 2131231814;
        public static int line_gradient = 2131231815;
        public static int line_indicator = 2131231816;
        public static int lms_audio_ic_pause_button = 2131231817;
        public static int lms_audio_ic_play_button = 2131231818;
        public static int lms_audio_thumb = 2131231819;
        public static int lms_bg_next_active = 2131231820;
        public static int lms_bg_next_inactive = 2131231821;
        public static int lms_bg_previous = 2131231822;
        public static int lms_carousel_default_dot = 2131231823;
        public static int lms_carousel_default_dot_grey = 2131231824;
        public static int lms_carousel_selected_dot = 2131231825;
        public static int lms_circle_active_journey = 2131231826;
        public static int lms_circle_hotspot = 2131231827;
        public static int lms_circle_inactive_journey = 2131231828;
        public static int lms_course_completion_bg = 2131231829;
        public static int lms_course_main_type_bg = 2131231830;
        public static int lms_course_overview_bg = 2131231831;
        public static int lms_curved_pb_bg = 2131231832;
        public static int lms_curved_pb_bg_red = 2131231833;
        public static int lms_dialog_bg = 2131231834;
        public static int lms_grad_top_bot = 2131231835;
        public static int lms_horizon_pb_bg = 2131231836;
        public static int lms_ic_attempt_finite = 2131231837;
        public static int lms_ic_carbon_document = 2131231838;
        public static int lms_ic_carousel_left = 2131231839;
        public static int lms_ic_carousel_right = 2131231840;
        public static int lms_ic_close = 2131231841;
        public static int lms_ic_congrats_image = 2131231842;
        public static int lms_ic_icons_hamburger_menu = 2131231843;
        public static int lms_ic_icons_right_arrow = 2131231844;
        public static int lms_ic_infinite = 2131231845;
        public static int lms_ic_lang_black = 2131231846;
        public static int lms_ic_lock_overlay = 2131231847;
        public static int lms_ic_survey_start_icon = 2131231848;
        public static int lms_ic_tick_with_circle = 2131231849;
        public static int lms_ic_timer = 2131231850;
        public static int lms_modules_cards_curve = 2131231851;
        public static int lms_overlay_quiz_cross = 2131231852;
        public static int lms_overlay_quiz_square_tick = 2131231853;
        public static int lms_overlay_quiz_tick = 2131231854;
        public static int lms_pause_button = 2131231855;
        public static int lms_pb_bg = 2131231856;
        public static int lms_quiz_bg = 2131231857;
        public static int lms_quiz_dot = 2131231858;
        public static int lms_quiz_ic_back_arrow = 2131231859;
        public static int lms_quiz_ic_no_time_limit = 2131231860;
        public static int lms_quiz_ic_pass = 2131231861;
        public static int lms_quiz_ic_radio_btn = 2131231862;
        public static int lms_quiz_ic_success = 2131231863;
        public static int lms_quiz_ic_time_limit = 2131231864;
        public static int lms_quiz_image_bg_selector = 2131231865;
        public static int lms_quiz_img_cross_icon = 2131231866;
        public static int lms_quiz_img_overlay_cross_icon = 2131231867;
        public static int lms_quiz_img_overlay_tick_icon = 2131231868;
        public static int lms_quiz_img_tick_icon = 2131231869;
        public static int lms_quiz_new_submit_bg = 2131231870;
        public static int lms_quiz_new_submit_disable_bg = 2131231871;
        public static int lms_quiz_new_submit_disable_grey_bg = 2131231872;
        public static int lms_quiz_new_submit_selector = 2131231873;
        public static int lms_quiz_option_bg = 2131231874;
        public static int lms_quiz_option_green_bg = 2131231875;
        /**
         * There is a double underscore before "bg" in this name. A single-underscore spelling
         * would not compile against this class.
         */
        public static int lms_quiz_option_grey__bg = 2131231876;
        public static int lms_quiz_overlay_correct_bg = 2131231877;
        public static int lms_quiz_overlay_incorrect_bg = 2131231878;
        public static int lms_quiz_pb_bg = 2131231879;
        public static int lms_quiz_radio_selector = 2131231880;
        public static int lms_quiz_submit_bg = 2131231881;
        public static int lms_quiz_submit_disable_bg = 2131231882;
        public static int lms_quiz_submit_selector = 2131231883;
        public static int lms_rec_completed = 2131231884;
        public static int lms_seek_curve = 2131231885;
        public static int lms_seekbar = 2131231886;
        public static int lms_seekbar_bg = 2131231887;
        /**
         * Refer to this field by its name exactly as declared here. Any other spelling is a
         * different, undeclared identifier.
         */
        public static int lms_seekbar_fill_gree = 2131231888;
        public static int lms_seekbar_red_bg = 2131231889;
        public static int lms_seekbar_video_bg = 2131231890;
        public static int lms_seekbar_video_red_bg = 2131231891;
        public static int lms_seekbar_video_selector = 2131231892;
        public static int lms_start_btn_bg = 2131231893;
        public static int lms_start_btn_disable_bg = 2131231894;
        public static int lms_start_btn_gradient = 2131231895;
        public static int lms_tab_selector = 2131231896;
        public static int lms_video_overlay_pb_thumb = 2131231897;
        public static int lms_white_rect_cur = 2131231898;
        public static int loader = 2131231899;
        public static int loading = 2131231900;
        public static int loading_image = 2131231901;
        public static int location = 2131231902;
        public static int location_off = 2131231903;
        /**
         * This is a gap of fourteen, from location_off at 2131231903 to 2131231917.
         */
        public static int macro_notification_bg = 2131231917;
        public static int macro_notification_white_bg = 2131231918;
        public static int material_symbols_info_outline = 2131231929;
        public static int mdi_launch_course = 2131231930;
        public static int mdi_like_active_big = 2131231931;
        public static int mdi_like_big = 2131231932;
        public static int mdi_mute = 2131231933;
        public static int mdi_severity = 2131231934;
        public static int medal = 2131231935;
        public static int media_edit_bg = 2131231936;
        public static int mic_black = 2131231938;
        public static int mic_blue = 2131231939;
        public static int mic_white = 2131231940;
        public static int micro_notification_bg = 2131231941;
        /**
         * This is the widest gap in the table, from micro_notification_bg at 2131231941 to
         * 2131231980. Values still rise in step with the alphabetical order of names.
         */
        public static int mv_share = 2131231980;
        public static int new_submit_small_bg = 2131231982;
        public static int new_task_active = 2131231983;
        public static int new_task_inactive = 2131231984;
        public static int new_task_inactive_grey = 2131231985;
        public static int next_icon = 2131231986;
        /**
         * next_icon (2131231986) and next_icon_ (2131231987) are two separate fields with
         * different values. Dropping the trailing underscore silently selects the other drawable
         * rather than causing a compile error.
         */
        public static int next_icon_ = 2131231987;
        public static int no_internet = 2131231988;
        /**
         * This jumps from no_internet at 2131231988 to 2131232002.
         */
        public static int nps_bg = 2131232002;
        public static int oval_guide_border = 2131232003;
        public static int pause_blue = 2131232004;
        public static int pause_button = 2131232005;
        public static int pause_button_big = 2131232006;
        public static int pinned_view_gradient = 2131232007;
        public static int placeholderpattern = 2131232008;
        public static int plane = 2131232011;
        public static int play = 2131232012;
        public static int play_arrow_36 = 2131232013;
        public static int play_arrow_48 = 2131232014;
        public static int play_button = 2131232015;
        public static int play_button_big = 2131232016;
        public static int play_button_lms = 2131232017;
        public static int plus_black = 2131232018;
        public static int plus_green = 2131232019;
        public static int prev_icon = 2131232022;
        /**
         * As with next_icon, prev_icon (2131232022) and prev_icon_ (2131232023) are distinct. Only
         * the trailing underscore tells them apart.
         */
        public static int prev_icon_ = 2131232023;
        /**
         * previous is a third, separate value (2131232024) next to prev_icon and prev_icon_.
         */
        public static int previous = 2131232024;
        public static int prime_button = 2131232025;
        public static int progress = 2131232028;
        public static int pull_indicator_bg = 2131232029;
        public static int qr_overlay = 2131232030;
        public static int rating_max_bg = 2131232031;
        public static int rating_max_unselect_bg = 2131232032;
        public static int rating_min_bg = 2131232033;
        public static int rating_min_unselect_bg = 2131232034;
        public static int rating_value_bg = 2131232035;
        public static int rating_value_high_bg = 2131232036;
        public static int rating_value_low_bg = 2131232037;
        public static int rating_value_med_bg = 2131232038;
        public static int rating_value_unselect_bg = 2131232039;
        public static int rec_bg_inactive_accent = 2131232040;
        public static int rec_dot = 2131232041;
        public static int received_msg_bg = 2131232042;
        public static int rect_audit_form = 2131232043;
        public static int rect_bg_accent = 2131232044;
        public static int rect_bg_black = 2131232045;
        public static int rect_bg_blue = 2131232046;
        public static int rect_bg_course_pass = 2131232047;
        public static int rect_bg_d8 = 2131232048;
        public static int rect_bg_dark_gray = 2131232049;
        public static int rect_bg_de = 2131232050;
        public static int rect_bg_fail_bg = 2131232051;
        public static int rect_bg_gray = 2131232052;
        public static int rect_bg_gray_curv = 2131232053;
        public static int rect_bg_green = 2131232054;
        public static int rect_bg_greene3 = 2131232055;
        public static int rect_bg_grey_f4 = 2131232056;
        public static int rect_bg_inactive_orange = 2131232057;
        public static int rect_bg_issue_form = 2131232058;
        public static int rect_bg_kn_border_pass = 2131232059;
        public static int rect_bg_leave_approve = 2131232060;
        public static int rect_bg_leave_cancel = 2131232061;
        public static int rect_bg_leave_reject = 2131232062;
        public static int rect_bg_orange = 2131232063;
        public static int rect_bg_orange_3dp = 2131232064;
        public static int rect_bg_placeholder = 2131232065;
        public static int rect_bg_primary = 2131232066;
        public static int rect_bg_red = 2131232067;
        public static int rect_bg_red26 = 2131232068;
        public static int rect_bg_rounded = 2131232069;
        public static int rect_bg_status_course = 2131232070;
        public static int rect_bg_status_form = 2131232071;
        public static int rect_bg_status_issue = 2131232072;
        public static int rect_bg_status_task = 2131232073;
        public static int rect_bg_stroke_99 = 2131232074;
        public static int rect_bg_white = 2131232075;
        public static int rect_bg_yellow = 2131232076;
        public static int rect_bg_yellow26 = 2131232077;
        public static int rect_border_33 = 2131232078;
        public static int rect_border_solid_white = 2131232079;
        public static int rect_image_bg = 2131232080;
        public static int rectangle_border = 2131232081;
        public static int rectangle_grey_border = 2131232082;
        public static int rectangle_grey_fill_r16 = 2131232083;
        public static int rectangle_grey_fill_r4 = 2131232084;
        public static int rectangle_grey_fill_r8 = 2131232085;
        public static int rectangle_kncolor_fill_r16 = 2131232086;
        public static int rectangle_orange_status = 2131232087;
        public static int red_box = 2131232088;
        public static int red_button = 2131232089;
        public static int red_circle_bg = 2131232090;
        public static int red_rect_bg = 2131232091;
        public static int related_placeholder = 2131232092;
        public static int remark_active = 2131232093;
        public static int remark_inactive = 2131232094;
        public static int remark_seekbar_thumb = 2131232095;
        public static int remark_text_box = 2131232096;
        public static int retry_horizontal = 2131232098;
        public static int reward = 2131232099;
        public static int ripple_image_bg = 2131232100;
        public static int rotate_left = 2131232101;
        public static int rotate_right = 2131232102;
        public static int round_bg = 2131232103;
        public static int round_bg_placeholder_2dp = 2131232104;
        public static int round_pause = 2131232106;
        public static int round_play = 2131232107;
        public static int round_primary_bg = 2131232108;
        public static int round_progress_blue = 2131232109;
        public static int round_rect_bg_blue = 2131232110;
        public static int rounded_black_background = 2131232111;
        public static int rounded_black_bg = 2131232112;
        /**
         * There is no rounded_corner at 2131232113 in this table. The numbered variants start at
         * 2131232114.
         */
        public static int rounded_corner1 = 2131232114;
        public static int rounded_corner2 = 2131232115;
        public static int rounded_corner_shift_absent = 2131232116;
        public static int rounded_corner_shift_attended = 2131232117;
        public static int rounded_corner_shift_late = 2131232118;
        public static int rounded_corner_shift_scheduled = 2131232119;
        public static int rounded_dialog_bg = 2131232120;
        public static int rounded_dialog_bg_1 = 2131232121;
        public static int rounded_dialog_bg_2 = 2131232122;
        public static int rounded_dialog_bg_6dp = 2131232123;
        public static int rounded_greenbutton = 2131232124;
        public static int rounded_grey_border = 2131232125;
        public static int rounded_indicator = 2131232127;
        public static int rounded_rect_bg_accent = 2131232128;
        public static int roundedbutton_colorprimary = 2131232130;
        public static int save_active = 2131232132;
        /**
         * save_active is 2131232132 and save_inactive is 2131232134. The pair is not consecutive,
         * so neither id can be computed from the other.
         */
        public static int save_inactive = 2131232134;
        public static int scrim = 2131232136;
        public static int search_active = 2131232137;
        public static int search_inactive = 2131232138;
        public static int seekbar_audio_issue_primary = 2131232139;
        public static int seekbar_bg = 2131232140;
        public static int seekbar_chat_primary = 2131232141;
        public static int seekbar_fill_accent_light = 2131232142;
        public static int seekbar_fill_audio_player = 2131232143;
        public static int seekbar_fill_blue = 2131232144;
        public static int seekbar_fill_green = 2131232145;
        public static int seekbar_fill_grey = 2131232146;
        public static int seekbar_fill_primary = 2131232147;
        public static int seekbar_progress_audio_issue = 2131232148;
        public static int seekbar_progress_blue = 2131232149;
        public static int seekbar_progress_know_primary = 2131232150;
        /**
         * This is the last entry and the highest value in the table. Values increase strictly from
         * the first field at 2131231613, with no two fields sharing an id.
         */
        public static int seekbar_progress_primary = 2131232151;
    }
}
