package com.renrirel.knownuggetssdk;

/**
 * Resource identifiers of the SDK.
 */
public final class AppResources {

    /**
     * Holds one static int per drawable name and nothing else, so code reaches a value as
     * AppResources.drawable.name without creating an object. The nested class keeps its lowercase
     * name, and every reference spells it that way. Renaming the class or any field changes the
     * identifier at every call site. Both this class and the outer one are final, so neither can
     * be subclassed to add or shadow entries.
     */
    public static final class drawable {
        /**
         * None of these fields is final. Java therefore treats none of them as a constant
         * expression, and javac does not inline them into calling code. Every read fetches the
         * field's current value when it runs, so a reassignment anywhere is seen by all later
         * readers. For the same reason these fields cannot be used as case labels in a switch, and
         * callers must compare them with if/else or equals on the int. Each field gets its initial
         * value when this nested class is initialized, which happens on the first access to any of
         * its fields.
         */
        public static int bg_text_underline = 2131230983;
        public static int bg_view_detail = 2131230984;
        public static int black_border = 2131230985;
        public static int black_pause_circle_lms = 2131230986;
        public static int black_play_circle_lms = 2131230987;
        public static int blue_button_bg = 2131230988;
        public static int blue_circle_bg = 2131230989;
        public static int blue_tick_selector = 2131230991;
        public static int bluetooth_disabled = 2131230992;
        public static int bookmark_active = 2131230993;
        public static int bookmark_active_big = 2131230994;
        public static int bookmark_inactive = 2131230995;
        public static int bookmark_white_big = 2131230996;
        public static int bottom_rounded_bg_accent = 2131230997;
        public static int bottom_rounded_bg_accent_3dp = 2131230998;
        /**
         * The values are not contiguous. Code must not derive one id from another by adding an
         * offset. For example, bottom_rounded_bg_accent (2131230997) plus 1 gives
         * bottom_rounded_bg_accent_3dp (2131230998). But br_round_bg_placeholder (2131230999) plus
         * 1 gives 2131231000, which no field holds, because the next field, button_lightgrey, is
         * 2131231008.
         */
        public static int br_round_bg_placeholder = 2131230999;
        public static int button_lightgrey = 2131231008;
        /**
         * camera and camera_old are separate entries with distinct values, 2131231009 and
         * 2131231010. Swapping one name for the other in calling code changes which value is read.
         */
        public static int camera = 2131231009;
        public static int camera_old = 2131231010;
        public static int cancel = 2131231011;
        public static int capsule_bg_accent = 2131231012;
        public static int capsule_bg_green = 2131231013;
        public static int cardview = 2131231014;
        public static int cardview_black = 2131231015;
        public static int cardview_deadline_yellow = 2131231016;
        public static int cardview_green = 2131231017;
        public static int cardview_green_read = 2131231018;
        public static int cardview_mic_read = 2131231019;
        public static int cardview_purple = 2131231020;
        public static int cardview_purple_read = 2131231021;
        public static int cardview_red = 2131231022;
        public static int cardview_yellow = 2131231023;
        public static int cardview_yellow_read = 2131231024;
        public static int cb_selector_blue = 2131231025;
        /**
         * Names are matched exactly as written, including checin_button_green next to
         * checkin_button_red. Changing the spelling of a field name is a rename that every caller
         * must follow.
         */
        public static int checin_button_green = 2131231026;
        public static int check = 2131231027;
        public static int checkboxselector = 2131231028;
        public static int checkboxselector_issue = 2131231029;
        public static int checked = 2131231030;
        /**
         * checkin and checkin2, like checkout and checkout2, are independent fields with their own
         * values. The numeric suffix carries no ordering rule beyond the values themselves:
         * checkin is 2131231031 and checkin2 is 2131231032.
         */
        public static int checkin = 2131231031;
        public static int checkin2 = 2131231032;
        public static int checkin_button_red = 2131231033;
        public static int checkout = 2131231034;
        public static int checkout2 = 2131231035;
        public static int circle_bg_accent = 2131231036;
        public static int circle_bg_blue = 2131231037;
        public static int circle_bg_primary = 2131231038;
        public static int circle_bg_red = 2131231039;
        public static int circle_bg_white = 2131231040;
        public static int circle_border = 2131231041;
        public static int circle_image_bg = 2131231042;
        public static int circle_outline = 2131231043;
        public static int circled_division_slash = 2131231044;
        public static int comment_active = 2131231046;
        public static int comment_inactive = 2131231047;
        public static int comment_white_big = 2131231048;
        public static int corner_ind = 2131231069;
        public static int corner_indicator = 2131231070;
        public static int course_completed_tick = 2131231071;
        public static int course_failed = 2131231072;
        /**
         * The crop__ entries use a double underscore, and callers must keep it. crop_divider with
         * a single underscore would be a different identifier that does not exist here.
         */
        public static int crop__divider = 2131231073;
        public static int crop__selectable_background = 2131231074;
        public static int crop__texture = 2131231075;
        public static int crop__tile = 2131231076;
        public static int cross = 2131231077;
        public static int currect_date_background = 2131231078;
        public static int custom_indicator_bg = 2131231079;
        public static int custom_seekbar_thumb = 2131231080;
        /**
         * dag_n_drop_ and dailog_ are the literal field names. Callers refer to them in exactly
         * this form.
         */
        public static int dag_n_drop_correct_background = 2131231081;
        public static int dag_n_drop_green_background = 2131231082;
        public static int dag_n_drop_grey_background = 2131231083;
        public static int dag_n_drop_red_background = 2131231084;
        public static int dailog_half_red_bg = 2131231085;
        public static int dashed_border = 2131231086;
        public static int date_picker_border = 2131231087;
        public static int day_selection_toggle_bg = 2131231088;
        public static int day_selection_toggle_text_color = 2131231089;
        public static int deadline_background = 2131231090;
        public static int delete = 2131231091;
        public static int delete_black = 2131231092;
        public static int delete_message_icon = 2131231093;
        public static int dialog_half_rounded_bg = 2131231099;
        public static int dialog_half_rounded_bg_6dp = 2131231100;
        public static int done_button = 2131231101;
        public static int download1 = 2131231102;
        public static int download_white = 2131231103;
        public static int drop_down_triangle = 2131231104;
        public static int drop_shadow_bottom = 2131231105;
        public static int drop_shadow_top = 2131231106;
        public static int edittext_border = 2131231109;
        public static int edittext_grey_border = 2131231110;
        public static int edittext_teal_border = 2131231111;
        public static int ep_filter = 2131231112;
        public static int et_black_line = 2131231113;
        public static int et_border_1 = 2131231114;
        public static int et_cursor_drawable = 2131231115;
        /**
         * Large gaps occur between neighbours. et_border_1 is 2131231114 and failed_horizontal is
         * 2131231197, a jump of 83. A loop that walks values from one field to the next by
         * incrementing would visit 82 values that belong to no field here.
         */
        public static int failed_horizontal = 2131231197;
        public static int feed_active = 2131231198;
        public static int feed_inactive = 2131231199;
        public static int filter_text_bg = 2131231200;
        public static int form_link_draft_bg = 2131231201;
        public static int grad_bottom_black = 2131231204;
        public static int grad_top_bot = 2131231205;
        public static int grad_yellow = 2131231206;
        public static int green_button = 2131231207;
        public static int group_2 = 2131231208;
        public static int ic_access_time_black_24dp = 2131231209;
        public static int ic_access_time_greyf4_24dp = 2131231210;
        public static int ic_access_time_orange_24dp = 2131231211;
        public static int ic_accordion_arrow_down = 2131231212;
        public static int ic_accordion_arrow_up = 2131231213;
        public static int ic_add_black_24dp = 2131231217;
        public static int ic_add_plus = 2131231218;
        public static int ic_add_plus_green = 2131231220;
        public static int ic_add_white_24dp = 2131231221;
        public static int ic_additional_info = 2131231222;
        public static int ic_arrow_back = 2131231223;
        public static int ic_arrow_back_black = 2131231224;
        public static int ic_arrow_back_white = 2131231226;
        public static int ic_arrow_down = 2131231227;
        public static int ic_arrow_drop_down_black_24 = 2131231229;
        public static int ic_arrow_drop_down_white_24dp = 2131231230;
        public static int ic_arrow_read = 2131231231;
        public static int ic_arrow_right = 2131231232;
        public static int ic_arrow_right_blackthin = 2131231233;
        public static int ic_arrow_unread = 2131231234;
        public static int ic_assignment_24dp = 2131231236;
        public static int ic_attachment = 2131231237;
        public static int ic_attachment_blue = 2131231238;
        public static int ic_availability = 2131231239;
        public static int ic_availability_plus = 2131231240;
        public static int ic_availability_v2 = 2131231241;
        public static int ic_back_arrow_33 = 2131231242;
        public static int ic_back_arrow_issue = 2131231243;
        public static int ic_back_arrow_white = 2131231244;
        public static int ic_badge_star = 2131231245;
        /**
         * Field names may be long and may contain digits after the first character, as in
         * ic_baseline_flip_camera_android_24. Java only rejects names that start with a digit.
         */
        public static int ic_baseline_flip_camera_android_24 = 2131231246;
        public static int ic_beacon_blue = 2131231247;
        public static int ic_bell_announcement = 2131231248;
        public static int ic_bell_forms = 2131231249;
        public static int ic_bell_issue = 2131231250;
        public static int ic_bell_leave = 2131231251;
        public static int ic_bell_library = 2131231252;
        public static int ic_bell_new_course = 2131231253;
        public static int ic_bell_poll = 2131231254;
        public static int ic_bell_shift = 2131231255;
        public static int ic_bell_task = 2131231256;
        public static int ic_bi_arrow_left = 2131231257;
        public static int ic_bluetooth = 2131231258;
        public static int ic_bookmark_black_24dp = 2131231259;
        public static int ic_calendar = 2131231262;
        public static int ic_calendar_shift = 2131231263;
        public static int ic_calendar_shift_blue = 2131231264;
        public static int ic_cam_primary = 2131231271;
        public static int ic_camera_alt_black_24dp = 2131231272;
        public static int ic_camera_black_24dp = 2131231273;
        public static int ic_camera_red = 2131231274;
        public static int ic_cancel = 2131231275;
        public static int ic_cancel_error_24dp = 2131231276;
        public static int ic_chat_primary = 2131231278;
        public static int ic_chat_primary_new = 2131231279;
        public static int ic_chat_primary_v2 = 2131231280;
        public static int ic_chat_secondary = 2131231281;
        public static int ic_chat_secondary_new = 2131231282;
        public static int ic_chat_secondary_v2 = 2131231283;
        public static int ic_check_circle_blue = 2131231284;
        public static int ic_check_circle_grey = 2131231285;
        public static int ic_check_in = 2131231286;
        public static int ic_check_out = 2131231287;
        public static int ic_check_primary_dark = 2131231288;
        public static int ic_check_white_18dp = 2131231289;
        public static int ic_checked = 2131231290;
        public static int ic_checklist_primary = 2131231291;
        public static int ic_checklist_secondary = 2131231292;
        public static int ic_clear = 2131231293;
        public static int ic_clear_99 = 2131231294;
        public static int ic_clear_cc = 2131231296;
        public static int ic_clear_white_24dp = 2131231297;
        public static int ic_clock = 2131231298;
        public static int ic_clock_red = 2131231300;
        public static int ic_clock_white = 2131231301;
        public static int ic_close = 2131231302;
        public static int ic_close_33 = 2131231303;
        public static int ic_close_99 = 2131231304;
        public static int ic_close_white = 2131231305;
        public static int ic_cloud_off = 2131231306;
        public static int ic_compliment_illustration = 2131231309;
        public static int ic_congrats_image = 2131231310;
        public static int ic_cross_circle = 2131231311;
        public static int ic_cross_white = 2131231312;
        public static int ic_danger = 2131231313;
        public static int ic_danger_red = 2131231314;
        public static int ic_date_blue = 2131231315;
        public static int ic_delete = 2131231316;
        public static int ic_delete_55 = 2131231317;
        public static int ic_delete_black_24dp = 2131231318;
        public static int ic_delete_chat_dark = 2131231319;
        public static int ic_delete_red = 2131231320;
        public static int ic_delete_white = 2131231321;
        public static int ic_done_black_24dp = 2131231325;
        public static int ic_double_angle_pointing_to_right = 2131231326;
        public static int ic_double_arrow_left_bb = 2131231327;
        public static int ic_double_arrow_right_bb = 2131231328;
        public static int ic_double_left_chevron = 2131231329;
        public static int ic_drop_down = 2131231330;
        public static int ic_edit_black_24dp = 2131231331;
        public static int ic_edit_icon_form = 2131231332;
        /**
         * ic_empty_dracula and ic_empty_zhihu are plain field names like the rest, with distinct
         * values 2131231333 and 2131231334.
         */
        public static int ic_empty_dracula = 2131231333;
        public static int ic_empty_zhihu = 2131231334;
        public static int ic_enter = 2131231335;
        public static int ic_eraser_white = 2131231336;
        public static int ic_exit = 2131231337;
        public static int ic_exit_to_app_77 = 2131231338;
        public static int ic_fetching_24dp = 2131231341;
        public static int ic_file = 2131231342;
        public static int ic_file_download_black_24dp = 2131231344;
        public static int ic_file_upload_black_24dp = 2131231345;
        public static int ic_filter = 2131231346;
        public static int ic_filter_calender = 2131231347;
        public static int ic_filter_white = 2131231348;
        public static int ic_first_place = 2131231349;
        public static int ic_form_edit_action = 2131231351;
        public static int ic_form_gray = 2131231352;
        public static int ic_form_icon_read = 2131231353;
        public static int ic_form_icon_unread = 2131231354;
        public static int ic_form_link_draft = 2131231355;
        public static int ic_form_link_submitted = 2131231356;
        public static int ic_form_primary_new = 2131231358;
        public static int ic_form_primary_v2 = 2131231359;
        public static int ic_form_repeat = 2131231360;
        public static int ic_form_secondary_new = 2131231362;
        public static int ic_form_secondary_v2 = 2131231363;
        public static int ic_form_to_fill = 2131231364;
        public static int ic_form_white = 2131231365;
        public static int ic_forms_folder = 2131231366;
        public static int ic_fullscreen_24dp = 2131231367;
        public static int ic_fullscreen_exit_24dp = 2131231368;
        public static int ic_gallery = 2131231369;
        public static int ic_gif = 2131231370;
        public static int ic_grey_time_left = 2131231371;
        public static int ic_group_avatar = 2131231372;
        public static int ic_group_avatar_1 = 2131231373;
        public static int ic_hard_disk = 2131231374;
        public static int ic_home_primary = 2131231376;
        public static int ic_home_primary_new = 2131231377;
        public static int ic_home_primary_v2 = 2131231378;
        public static int ic_home_secondary = 2131231379;
        public static int ic_home_secondary_new = 2131231380;
        public static int ic_home_secondary_v2 = 2131231381;
        public static int ic_home_shift_clock = 2131231382;
        public static int ic_home_shift_info = 2131231383;
        public static int ic_home_shift_name = 2131231384;
        public static int ic_hotspot_info_lms = 2131231385;
        public static int ic_hourglass_empty_24px = 2131231386;
        public static int ic_icon_language = 2131231387;
        public static int ic_icon_leave = 2131231388;
        public static int ic_icons_calendar = 2131231389;
        public static int ic_icons_chevron_right = 2131231390;
        public static int ic_icons_language_black = 2131231392;
        public static int ic_icons_location = 2131231393;
        public static int ic_icons_plus = 2131231394;
        public static int ic_icons_repeat = 2131231395;
        public static int ic_icons_search = 2131231396;
        public static int ic_icons_shift = 2131231397;
        public static int ic_icons_smiley = 2131231398;
        public static int ic_icons_sort = 2131231399;
        public static int ic_id_card = 2131231400;
        public static int ic_image_add_green = 2131231401;
        public static int ic_image_black_24dp = 2131231402;
        public static int ic_info_button = 2131231403;
        public static int ic_info_outline_accent_24dp = 2131231404;
        public static int ic_information = 2131231406;
        public static int ic_issue = 2131231408;
        public static int ic_issue_close = 2131231409;
        public static int ic_issue_description = 2131231410;
        public static int ic_issue_edit = 2131231411;
        public static int ic_issue_file_icon_svg = 2131231412;
        public static int ic_issue_location = 2131231413;
        public static int ic_issue_paperclip = 2131231414;
        public static int ic_issue_pdf_icon_svg = 2131231415;
        public static int ic_issue_pdf_link = 2131231416;
        public static int ic_issue_photo = 2131231417;
        public static int ic_issue_photo_1 = 2131231418;
        public static int ic_issue_primary_v2 = 2131231420;
        public static int ic_issue_remark = 2131231421;
        public static int ic_issue_remark_1 = 2131231422;
        public static int ic_issue_secondary_v2 = 2131231424;
        public static int ic_issue_send = 2131231425;
        public static int ic_issue_send_green = 2131231426;
        public static int ic_issue_severity = 2131231427;
        public static int ic_issue_share = 2131231428;
        public static int ic_issue_start = 2131231429;
        public static int ic_issue_status = 2131231430;
        public static int ic_issue_text = 2131231431;
        public static int ic_keyboard_arrow_down = 2131231432;
        public static int ic_keyboard_arrow_down_black = 2131231433;
        public static int ic_keyboard_arrow_down_white = 2131231434;
        public static int ic_keyboard_arrow_left_aa = 2131231435;
        public static int ic_keyboard_arrow_right_aa = 2131231436;
        public static int ic_keyboard_arrow_right_gray = 2131231437;
        public static int ic_keyboard_arrow_right_primary = 2131231438;
        public static int ic_keyboard_arrow_up_black = 2131231439;
        public static int ic_keyboard_arrow_up_white = 2131231440;
        public static int ic_keyboard_voice_black_24dp = 2131231442;
        /**
         * The ic_kn_ entries come in plain and _padding variants, for example ic_kn_check_box
         * (2131231443) and ic_kn_check_box_padding (2131231446). Each variant is its own value,
         * and choosing one never implies the other.
         */
        public static int ic_kn_check_box = 2131231443;
        public static int ic_kn_check_box_outline_blank = 2131231444;
        public static int ic_kn_check_box_outline_blank_padding = 2131231445;
        public static int ic_kn_check_box_padding = 2131231446;
        public static int ic_kn_form_primary = 2131231447;
        public static int ic_kn_radio_button_checked = 2131231448;
        public static int ic_kn_radio_button_checked_padding = 2131231449;
        public static int ic_kn_radio_button_unchecked = 2131231450;
        public static int ic_kn_radio_button_unchecked_padding = 2131231451;
        public static int ic_know_logo_primary = 2131231452;
        public static int ic_labor = 2131231453;
        public static int ic_learn_primary = 2131231455;
        public static int ic_learn_primary_new1 = 2131231456;
        public static int ic_learn_primary_v2 = 2131231457;
        public static int ic_learn_secondary = 2131231458;
        public static int ic_learn_secondary_new = 2131231459;
        public static int ic_learn_secondary_new1 = 2131231460;
        public static int ic_learn_secondary_v2 = 2131231461;
        public static int ic_leave_shift_icon = 2131231462;
        public static int ic_lms_course_failed = 2131231463;
        public static int ic_lms_course_success = 2131231464;
        public static int ic_lms_journey_success = 2131231465;
        public static int ic_lms_lesson_success = 2131231466;
        public static int ic_lms_success_background = 2131231467;
        public static int ic_lms_survey_start_bg = 2131231468;
        public static int ic_location1_red = 2131231469;
        public static int ic_location_disabled_black_24dp = 2131231470;
        public static int ic_location_off_black_24dp = 2131231471;
        public static int ic_location_on_black_24dp = 2131231472;
        public static int ic_location_red = 2131231473;
        public static int ic_lock_overlay = 2131231474;
        public static int ic_map_red = 2131231478;
        public static int ic_menu_24dp = 2131231479;
        public static int ic_menu_black_dot_24dp = 2131231481;
        public static int ic_message_white_24dp = 2131231482;
        public static int ic_mic_accent = 2131231483;
        public static int ic_mic_primary = 2131231484;
        public static int ic_mic_red = 2131231485;
        public static int ic_microphone = 2131231486;
        public static int ic_more_33 = 2131231488;
        public static int ic_more_90 = 2131231489;
        public static int ic_more_att_application = 2131231490;
        public static int ic_more_att_request = 2131231491;
        public static int ic_more_black = 2131231492;
        public static int ic_more_compliment_thumbs_v2 = 2131231495;
        public static int ic_more_hori_white = 2131231497;
        public static int ic_more_leave_application_v2 = 2131231500;
        public static int ic_more_leave_request_v2 = 2131231502;
        public static int ic_more_ot_application = 2131231503;
        public static int ic_more_ot_request = 2131231504;
        public static int ic_more_overtime_application_v2 = 2131231505;
        public static int ic_more_overtime_request_v2 = 2131231506;
        public static int ic_more_primary_new = 2131231508;
        public static int ic_more_primary_v2 = 2131231509;
        public static int ic_more_secondary_new = 2131231511;
        public static int ic_more_secondary_v2 = 2131231512;
        public static int ic_more_sop = 2131231514;
        public static int ic_more_vert = 2131231517;
        public static int ic_more_vert_white = 2131231519;
        public static int ic_more_white = 2131231520;
        public static int ic_mute = 2131231526;
        public static int ic_my_location_black_24dp = 2131231527;
        public static int ic_next = 2131231530;
        public static int ic_nll_issues = 2131231531;
        public static int ic_notes_24 = 2131231532;
        public static int ic_notification = 2131231533;
        public static int ic_notify_know = 2131231538;
        public static int ic_nps_illustration = 2131231539;
        public static int ic_nugget_attachment = 2131231540;
        public static int ic_nugget_audio = 2131231541;
        public static int ic_nugget_document = 2131231542;
        public static int ic_nugget_image = 2131231543;
        public static int ic_nugget_survey = 2131231544;
        public static int ic_nugget_video = 2131231545;
        public static int ic_pause_36dp = 2131231546;
        public static int ic_pause_circle_filled_accent = 2131231547;
        public static int ic_pause_circle_outline_black_24dp = 2131231548;
        public static int ic_pdf_active = 2131231549;
        public static int ic_pdf_file_black = 2131231550;
        public static int ic_pdf_file_white = 2131231551;
        public static int ic_pdf_form = 2131231552;
        public static int ic_pdf_inactive = 2131231553;
        public static int ic_pdf_red = 2131231554;
        public static int ic_pencil_white = 2131231556;
        public static int ic_photo = 2131231559;
        public static int ic_photo_camera_white_24dp = 2131231560;
        public static int ic_pinned = 2131231561;
        public static int ic_play_36dp = 2131231562;
        public static int ic_play_circle_filled = 2131231563;
        public static int ic_play_circle_filled_accent = 2131231564;
        public static int ic_play_circle_outline_black_24dp = 2131231565;
        public static int ic_play_circle_outline_white_48dp = 2131231566;
        public static int ic_plus_green = 2131231568;
        public static int ic_plus_white = 2131231569;
        public static int ic_preview_radio_off = 2131231570;
        public static int ic_preview_radio_on = 2131231571;
        public static int ic_previous = 2131231572;
        public static int ic_qr_scan = 2131231573;
        public static int ic_radio_button_checked_24 = 2131231574;
        public static int ic_radio_unchecked_24 = 2131231575;
        public static int ic_redo_white = 2131231576;
        public static int ic_remove_date = 2131231578;
        public static int ic_reply_black_24 = 2131231579;
        public static int ic_reply_circle = 2131231580;
        public static int ic_reset = 2131231581;
        public static int ic_return_24 = 2131231582;
        public static int ic_return_black_24 = 2131231583;
        public static int ic_right_arrow_primary = 2131231584;
        public static int ic_round_tick = 2131231585;
        public static int ic_round_tick_primary = 2131231586;
        public static int ic_save_white = 2131231587;
        public static int ic_schedule_primary = 2131231588;
        public static int ic_schedule_secondary = 2131231589;
        public static int ic_search = 2131231590;
        public static int ic_search_51 = 2131231591;
        public static int ic_search_77 = 2131231592;
        public static int ic_search_black = 2131231593;
        public static int ic_search_form = 2131231595;
        public static int ic_search_form_black = 2131231596;
        public static int ic_search_primary = 2131231597;
        public static int ic_search_secondary = 2131231598;
        public static int ic_search_white = 2131231599;
        public static int ic_second_place = 2131231600;
        public static int ic_send_accent = 2131231601;
        public static int ic_send_black_24dp = 2131231602;
        public static int ic_send_blue = 2131231603;
        public static int ic_send_green_24dp = 2131231604;
        public static int ic_send_primary = 2131231605;
        public static int ic_settings_tools_77 = 2131231607;
        public static int ic_settings_tools_white = 2131231608;
        public static int ic_severity_primary_24dp = 2131231609;
        public static int ic_share_55 = 2131231610;
        public static int ic_share_black_24dp = 2131231611;
        /**
         * The largest value here, 2131231612, leaves 2147483647 − 2131231612 = 16252035 of
         * headroom below Integer.MAX_VALUE. Any added value above that limit would not compile as
         * an int literal. Keep new entries in rising order so the declaration order still matches
         * the value order.
         */
        public static int ic_share_white = 2131231612;
    }
}
