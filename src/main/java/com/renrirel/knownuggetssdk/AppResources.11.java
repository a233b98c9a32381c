package com.renrirel.knownuggetssdk;

/**
 * Holds only static lookup tables, so nothing in it depends on an instance being created. Every
 * field in the nested class is a plain int read by name, and callers pass the number on to
 * whatever resolves it.
 */
public final class AppResources {
    /**
     * Names in this class are listed in ASCII order, where underscore sorts before letters. So
     * "m_ago" comes before "maintenance_status", and "start_time" comes before "started". Values
     * rise strictly in the same order. A new entry keeps that pattern only if its number falls
     * between its neighbours' numbers. Every value here is distinct. Two names sharing a number
     * would be indistinguishable to any lookup done by value.
     */
    public static final class string {
        /**
         * These fields are static but not final, so they are not compile-time constants. They
         * cannot be used as case labels in a switch statement; an if/else chain on the field is
         * needed instead. Other classes also read the current field value at run time rather than
         * copying the number into their own code when compiled. Any reassignment is therefore seen
         * by every reader, and the field must not be written to while other code expects the
         * listed number.
         */
        public static int like = 2131952518;
        public static int live = 2131952519;
        public static int live_tracking = 2131952520;
        public static int lms_begin_course = 2131952521;
        public static int lms_correct_ans = 2131952522;
        public static int lms_correct_answer = 2131952523;
        public static int lms_course_lock_body = 2131952524;
        public static int lms_course_lock_title = 2131952525;
        public static int lms_drag_drop_info = 2131952526;
        public static int lms_drag_drop_title = 2131952527;
        public static int lms_failed_course = 2131952528;
        public static int lms_failed_title = 2131952529;
        public static int lms_hot_spot_quiz_title = 2131952530;
        public static int lms_hotspot_clear_marker = 2131952531;
        public static int lms_hotspot_edit_answer = 2131952532;
        public static int lms_hotspot_tap_msg = 2131952533;
        public static int lms_incorrect_ans = 2131952534;
        public static int lms_lessons = 2131952535;
        public static int lms_listen_audio = 2131952536;
        public static int lms_locked = 2131952537;
        public static int lms_match_info = 2131952538;
        public static int lms_next_course = 2131952539;
        public static int lms_no_time_limit = 2131952540;
        public static int lms_previous_course_incomplete_body = 2131952541;
        public static int lms_previous_course_incomplete_title = 2131952542;
        public static int lms_previous_question = 2131952543;
        public static int lms_quiz_overlay_alert_msg = 2131952544;
        public static int lms_resume_course = 2131952545;
        public static int lms_resume_learning_journey = 2131952546;
        public static int lms_return_to_overview = 2131952547;
        public static int lms_successfully_course = 2131952548;
        public static int lms_successfully_lesson = 2131952549;
        public static int lms_successfully_lj = 2131952550;
        public static int lms_to_pass = 2131952551;
        public static int lms_view_all_image = 2131952552;
        public static int lms_view_attachment = 2131952553;
        public static int lms_view_video = 2131952554;
        public static int load = 2131952555;
        public static int load_more = 2131952556;
        public static int load_more_data = 2131952557;
        public static int load_more_messages = 2131952558;
        public static int loading = 2131952559;
        public static int loading_ellipsize = 2131952560;
        public static int loading_img = 2131952561;
        public static int loading_text = 2131952562;
        public static int loc_not_enabled = 2131952563;
        public static int loc_perm_required = 2131952564;
        public static int loc_switched_off = 2131952565;
        public static int location = 2131952566;
        public static int location_asterisk = 2131952567;
        public static int location_fail_alert_msg = 2131952568;
        public static int location_fail_alert_title = 2131952569;
        public static int location_label = 2131952570;
        public static int location_leader_success = 2131952571;
        public static int location_mode_changed = 2131952572;
        public static int location_mode_msg = 2131952573;
        public static int location_mode_to_high_accuracy = 2131952574;
        public static int location_perm_desc = 2131952575;
        /**
         * The numbers are not contiguous. Here 2131952576 is skipped between location_perm_desc
         * (2131952575) and this entry (2131952577). An ID therefore cannot be computed from a
         * name's position in the list; always read it from the named field.
         */
        public static int location_permission_required = 2131952577;
        /**
         * Two more numbers, 2131952578 and 2131952579, are unused before this entry. Consecutive
         * names are one apart only where no gap occurs.
         */
        public static int location_turned_off = 2131952580;
        public static int location_turned_off_msg = 2131952581;
        /**
         * Jumps by 5 from location_turned_off_msg (2131952581), leaving 2131952582 through
         * 2131952585 unused here.
         */
        public static int logs = 2131952586;
        /**
         * The widest gap in this block: 2131952670 minus 2131952586 for logs gives 84 unused
         * numbers. Nothing between "logs" and "m_ago" has a field in this class, so a name that
         * would sort there has no entry to read.
         */
        public static int m_ago = 2131952670;
        public static int maintenance_status = 2131952671;
        public static int make_and_model = 2131952672;
        public static int make_pdf = 2131952673;
        public static int mark_task_as_done = 2131952675;
        public static int mask = 2131952676;
        public static int media_attachment = 2131952699;
        public static int media_being_uploaded = 2131952700;
        public static int media_will_upload_when_internet_connected = 2131952701;
        public static int menu_gallery = 2131952702;
        public static int menu_home = 2131952703;
        public static int menu_slideshow = 2131952704;
        public static int message = 2131952705;
        public static int micro_loc_label = 2131952706;
        public static int micro_loc_scanning_text = 2131952707;
        public static int micro_location = 2131952708;
        public static int microphone_permission_message = 2131952709;
        public static int missing_info_alert = 2131952710;
        public static int missing_info_details = 2131952711;
        public static int missing_information = 2131952712;
        public static int mon = 2131952713;
        public static int monday = 2131952714;
        public static int more = 2131952715;
        public static int more_info = 2131952717;
        public static int msg_empty = 2131952718;
        public static int msg_will_be_sent_when_internet_available = 2131952719;
        /**
         * Another large jump: 2131952786 minus 2131952719 for
         * msg_will_be_sent_when_internet_available gives 67. Values still rise, so the ordering
         * rule holds across the gap.
         */
        public static int mute = 2131952786;
        public static int my_nuggets_delete_msg = 2131952792;
        public static int na = 2131952795;
        public static int name = 2131952796;
        public static int nav_header_desc = 2131952797;
        public static int nav_header_subtitle = 2131952798;
        public static int nav_header_title = 2131952799;
        public static int navigation_drawer_close = 2131952802;
        public static int navigation_drawer_open = 2131952803;
        public static int nearby_location_message = 2131952806;
        public static int need_action = 2131952807;
        public static int new_announcement = 2131952809;
        public static int new_asset_info = 2131952810;
        public static int new_incident = 2131952813;
        public static int new_issue_assigned = 2131952814;
        public static int new_library = 2131952816;
        public static int new_message = 2131952817;
        public static int new_poll = 2131952820;
        public static int new_shift_assigned = 2131952822;
        public static int new_task = 2131952823;
        public static int new_task_assigned = 2131952824;
        public static int news = 2131952826;
        public static int next = 2131952827;
        public static int next_issue = 2131952828;
        public static int no = 2131952829;
        public static int no_assets = 2131952830;
        public static int no_attendance_edit_applications = 2131952831;
        public static int no_attendance_edit_requests = 2131952832;
        public static int no_attendance_history_found = 2131952833;
        public static int no_attendance_report = 2131952834;
        public static int no_certificate_found = 2131952835;
        public static int no_comments = 2131952836;
        public static int no_completed_course = 2131952837;
        public static int no_completed_issue = 2131952838;
        public static int no_completed_tasks = 2131952839;
        public static int no_content_in_list = 2131952840;
        public static int no_content_shift = 2131952841;
        public static int no_course = 2131952842;
        public static int no_currencies_found = 2131952843;
        public static int no_editable_forms = 2131952844;
        public static int no_feeds_found = 2131952846;
        public static int no_forms = 2131952847;
        public static int no_forms_to_complete = 2131952848;
        public static int no_groups_found = 2131952849;
        public static int no_images_found = 2131952850;
        public static int no_internet_connect_roles_data = 2131952851;
        public static int no_internet_connection = 2131952852;
        public static int no_internet_connection_available = 2131952853;
        public static int no_issue_type_message = 2131952854;
        public static int no_issue_type_title = 2131952855;
        public static int no_learn_data_found = 2131952856;
        public static int no_location_info = 2131952857;
        public static int no_location_message = 2131952858;
        public static int no_location_selected = 2131952859;
        /**
         * no_maps_app_founs and no_maps_application_found are separate fields with separate
         * numbers (2131952860 and 2131952861). Code using one does not pick up the other.
         */
        public static int no_maps_app_founs = 2131952860;
        public static int no_maps_application_found = 2131952861;
        public static int no_matching_types = 2131952862;
        public static int no_matching_users = 2131952863;
        public static int no_messages_found = 2131952864;
        public static int no_notification_to_show = 2131952865;
        public static int no_notifications = 2131952866;
        public static int no_overtime_applications = 2131952867;
        public static int no_overtime_requests = 2131952868;
        public static int no_recipient_msg = 2131952869;
        public static int no_recipient_msg_with_role = 2131952870;
        public static int no_remark = 2131952871;
        public static int no_repeat = 2131952872;
        public static int no_results_found = 2131952873;
        public static int no_roles_found_for_your_organization = 2131952874;
        public static int no_roles_list = 2131952875;
        public static int no_search_result = 2131952876;
        public static int no_search_results = 2131952877;
        public static int no_shift_assigned = 2131952878;
        public static int no_small = 2131952879;
        public static int no_sop_data_found = 2131952880;
        public static int no_status = 2131952882;
        public static int no_tasks_found = 2131952883;
        public static int no_todo_found = 2131952885;
        public static int no_updates_found_issue = 2131952886;
        public static int no_updates_found_task = 2131952887;
        public static int no_user_found = 2131952888;
        public static int no_users_found = 2131952889;
        public static int not_assigned_location_leaders = 2131952890;
        public static int not_available = 2131952891;
        public static int not_checked_in = 2131952892;
        public static int not_checked_out = 2131952893;
        public static int not_given_compliment = 2131952894;
        public static int not_inside_area = 2131952895;
        public static int not_received_compliment = 2131952896;
        public static int not_started = 2131952898;
        public static int not_wearning_mask = 2131952899;
        public static int notes = 2131952900;
        public static int notes_to_staff = 2131952901;
        public static int notify_location_leaders = 2131952907;
        public static int nps_left_text = 2131952908;
        public static int nps_right_text = 2131952909;
        public static int nugget_create_alert_message = 2131952910;
        public static int nugget_create_alert_title = 2131952911;
        public static int nugget_creation_audio_perm_message = 2131952912;
        public static int nugget_creation_audio_storage_perm_message = 2131952913;
        public static int nugget_creation_storage_perm_message = 2131952914;
        public static int nugget_creation_video_permission_message = 2131952915;
        public static int nugget_not_available = 2131952916;
        public static int nugget_removed_from_feed_msg = 2131952917;
        public static int nugget_title = 2131952918;
        public static int nugget_title_message = 2131952919;
        /**
         * null_time is an ordinary field name holding a non-zero int like every other entry. None
         * of the fields here is 0, so a 0 read from some other source never matches any name in
         * this class.
         */
        public static int null_time = 2131952920;
        public static int offline_roles_exit_msg = 2131952921;
        public static int ok = 2131952922;
        public static int on = 2131952923;
        public static int ongoing = 2131952924;
        public static int online_edit_not_allowed_message = 2131952925;
        public static int online_edit_not_allowed_title = 2131952926;
        public static int open = 2131952927;
        public static int open_audio_attachment = 2131952928;
        public static int open_issues = 2131952929;
        public static int open_paranthesis = 2131952930;
        public static int open_settings = 2131952931;
        public static int open_shift = 2131952932;
        public static int open_video_in_youtube = 2131952934;
        public static int order_number = 2131952936;
        public static int out = 2131952942;
        public static int overdue = 2131952945;
        public static int overlap_detected = 2131952946;
        public static int overtime_request = 2131952947;
        public static int overtime_request_already_exist = 2131952948;
        public static int overtime_request_already_processed = 2131952949;
        public static int overtime_request_not_submitted = 2131952950;
        public static int overtime_request_override_message = 2131952951;
        public static int overtime_request_sent = 2131952952;
        public static int passed = 2131952953;
        public static int pause = 2131952959;
        public static int paused = 2131952960;
        public static int pdf = 2131952961;
        public static int pending = 2131952962;
        public static int percent_completion = 2131952963;
        public static int perm_denied_msg = 2131952964;
        public static int perm_exact_alarm_message = 2131952965;
        public static int perm_exact_alarm_title = 2131952966;
        public static int perm_full_screen_message = 2131952967;
        public static int perm_full_screen_title = 2131952968;
        public static int perm_notifications_message = 2131952969;
        public static int perm_notifications_title = 2131952970;
        public static int perm_overlay_message = 2131952971;
        public static int perm_overlay_title = 2131952972;
        public static int perm_req_clock_in = 2131952973;
        public static int perm_req_clock_out = 2131952974;
        public static int perm_turn_cam_loc_on = 2131952975;
        public static int perm_turn_cam_on = 2131952976;
        public static int perm_turn_loc_on = 2131952977;
        public static int permission_denied_explanation = 2131952978;
        public static int permission_rationale = 2131952979;
        public static int permission_warning_message = 2131952980;
        public static int perms_required = 2131952981;
        public static int photo = 2131952982;
        public static int photo_grid_capture = 2131952983;
        public static int photos_audio_size = 2131952984;
        public static int photos_size = 2131952985;
        public static int photos_videos = 2131952986;
        public static int pinned = 2131952987;
        public static int planned_start = 2131952990;
        public static int play_audio = 2131952991;
        public static int play_button = 2131952992;
        public static int play_services_error = 2131952993;
        public static int play_services_not_available = 2131952994;
        public static int play_video = 2131952995;
        public static int player_error = 2131952996;
        public static int please_ask_other_to_exit = 2131952997;
        public static int please_checkout_from = 2131952998;
        public static int please_connect_try_again = 2131952999;
        public static int please_enter_comment = 2131953000;
        public static int please_enter_task_name = 2131953001;
        public static int please_select_language = 2131953002;
        public static int please_sign_below = 2131953003;
        public static int please_specify_reason = 2131953004;
        public static int please_try_again = 2131953005;
        public static int please_turn_on_bluetooth = 2131953006;
        public static int please_turn_on_location = 2131953007;
        public static int please_wait = 2131953008;
        public static int preferences = 2131953010;
        public static int previous = 2131953011;
        public static int proceed = 2131953013;
        public static int processing = 2131953014;
        public static int processing_please_wait = 2131953015;
        public static int project = 2131953017;
        public static int pull_to_refresh_label_groups = 2131953019;
        /**
         * Paired names such as pull_to_refresh_label_groups and pull_to_refresh_label_users have
         * different numbers (2131953019 and 2131953020). Choosing the wrong one yields a different
         * entry, not an error, because both are valid ints.
         */
        public static int pull_to_refresh_label_users = 2131953020;
        public static int purchase_date = 2131953021;
        public static int purchase_value = 2131953022;
        public static int qr_code_expired = 2131953023;
        public static int qr_code_expired_message = 2131953024;
        public static int qr_code_save_failed = 2131953025;
        public static int qr_code_saved = 2131953026;
        public static int qr_not_match_location = 2131953027;
        public static int query_is_empty = 2131953028;
        public static int question = 2131953029;
        public static int quit_editing = 2131953030;
        public static int quit_form_edit = 2131953031;
        public static int quiz = 2131953032;
        public static int quiz_attempts_more = 2131953033;
        public static int quiz_completed = 2131953034;
        public static int quiz_correct_ans = 2131953035;
        public static int quiz_hotspot_limit_msg = 2131953036;
        public static int quiz_hotspot_limit_title = 2131953037;
        public static int quiz_multiselect_limit_msg = 2131953038;
        public static int quiz_multiselect_limit_title = 2131953039;
        public static int quiz_multiselect_min_limit_title = 2131953040;
        public static int quiz_title = 2131953041;
        public static int read_more = 2131953044;
        public static int received = 2131953045;
        public static int received_a_new_nugget = 2131953046;
        public static int received_date = 2131953047;
        public static int recent_contacts = 2131953048;
        public static int record = 2131953049;
        public static int record_audio = 2131953050;
        public static int record_chat_audio = 2131953051;
        public static int record_video = 2131953052;
        public static int recording = 2131953053;
        public static int recording_ellipsize = 2131953054;
        public static int reject_attendance_edit = 2131953058;
        public static int reject_leave = 2131953059;
        public static int reject_overtime = 2131953060;
        public static int rejected = 2131953061;
        public static int remaining_leave = 2131953062;
        public static int remark_added = 2131953063;
        public static int remark_added_when_online = 2131953064;
        public static int remark_dialog_message = 2131953065;
        public static int remark_dialog_title = 2131953066;
        public static int remark_image_uploading_background = 2131953067;
        public static int remarks = 2131953068;
        public static int remove = 2131953069;
        public static int remove_all = 2131953070;
        public static int remove_attachment_msg = 2131953071;
        public static int remove_completed_task = 2131953072;
        public static int remove_shift = 2131953073;
        public static int remove_user_shift = 2131953074;
        public static int reopened_this_issue = 2131953075;
        public static int reopned_this_task = 2131953076;
        public static int repeat = 2131953077;
        public static int replace_recording = 2131953078;
        public static int replace_recording_msg = 2131953079;
        public static int reply = 2131953080;
        public static int report_an_issues = 2131953082;
        public static int report_issue = 2131953083;
        public static int reported_a_task = 2131953084;
        public static int reported_an_issue = 2131953085;
        public static int reported_by = 2131953086;
        public static int reported_on = 2131953088;
        public static int request_leave = 2131953090;
        public static int reset = 2131953094;
        public static int resolved_by = 2131953095;
        public static int resolved_this_issue = 2131953096;
        public static int resolved_this_task = 2131953097;
        public static int retrieving_location_msg = 2131953098;
        public static int retrieving_projects_msg = 2131953099;
        public static int retry = 2131953100;
        public static int retry_checkin_btn_txt = 2131953101;
        public static int retry_checkout_btn_txt = 2131953102;
        public static int retry_now = 2131953103;
        public static int retry_s = 2131953104;
        /**
         * retun_to_message is spelled as it stands, and code must refer to it by exactly that
         * name. Renaming it breaks every reference to this field, even though the number stays the
         * same.
         */
        public static int retun_to_message = 2131953105;
        public static int return_form = 2131953106;
        public static int return_form_hint_message = 2131953107;
        public static int return_message_form = 2131953108;
        public static int returned = 2131953109;
        public static int role = 2131953110;
        public static int roles = 2131953111;
        public static int root_device_message = 2131953112;
        public static int sat = 2131953113;
        public static int save = 2131953114;
        public static int save_and_notify_user = 2131953115;
        public static int save_as_draft = 2131953116;
        public static int save_asset = 2131953117;
        public static int save_caps = 2131953118;
        public static int save_recording = 2131953119;
        public static int save_recording_msg = 2131953120;
        public static int saved = 2131953121;
        public static int saving = 2131953123;
        public static int scanning = 2131953125;
        public static int scheduled_on = 2131953128;
        public static int search = 2131953129;
        public static int search_by_asset_name = 2131953131;
        public static int search_by_keyword = 2131953132;
        public static int search_by_name = 2131953133;
        public static int search_contact = 2131953134;
        public static int search_currency = 2131953135;
        public static int search_description = 2131953136;
        public static int search_for_types = 2131953137;
        public static int search_for_users = 2131953138;
        public static int search_group = 2131953139;
        public static int search_groups_to_start_chat = 2131953140;
        public static int search_incident_types = 2131953141;
        public static int search_keywords = 2131953142;
        public static int search_projects = 2131953144;
        public static int search_tenor = 2131953145;
        public static int search_text = 2131953146;
        public static int search_to_find_users = 2131953147;
        public static int search_users = 2131953148;
        public static int search_users_to_send = 2131953149;
        public static int search_users_to_start_chat = 2131953150;
        public static int see_more = 2131953154;
        public static int seek_to = 2131953155;
        public static int seek_to_hint = 2131953156;
        public static int select = 2131953157;
        public static int select_a_date_range = 2131953158;
        public static int select_a_project = 2131953159;
        public static int select_a_type = 2131953160;
        public static int select_category = 2131953161;
        public static int select_currency = 2131953162;
        public static int select_current_location = 2131953163;
        public static int select_date = 2131953164;
        public static int select_day = 2131953165;
        public static int select_deadline = 2131953166;
        public static int select_due_date = 2131953167;
        public static int select_image = 2131953168;
        public static int select_insurance_status = 2131953169;
        public static int select_issue_type = 2131953170;
        public static int select_language = 2131953171;
        public static int select_leave = 2131953172;
        public static int select_location = 2131953173;
        public static int select_planned_start_date_required = 2131953174;
        public static int select_project_checkin = 2131953175;
        public static int select_role = 2131953176;
        public static int select_severity = 2131953177;
        public static int select_shift = 2131953178;
        public static int select_staff = 2131953179;
        public static int select_status = 2131953180;
        public static int select_sub_category = 2131953181;
        public static int select_type_checkin = 2131953182;
        /**
         * select_user, select_user_to_proceed and select_user_to_view_attendance share a prefix
         * but are independent entries one number apart. A lookup by prefix is not possible on
         * plain int fields; each must be referenced by its full name.
         */
        public static int select_user = 2131953183;
        public static int select_user_to_proceed = 2131953184;
        public static int select_user_to_view_attendance = 2131953185;
        public static int select_video = 2131953186;
        public static int send = 2131953189;
        public static int send_form = 2131953190;
        public static int send_image = 2131953191;
        public static int send_issue = 2131953192;
        public static int send_nugget = 2131953193;
        public static int send_small = 2131953194;
        public static int send_task = 2131953195;
        public static int sender = 2131953196;
        public static int sending_wait = 2131953198;
        public static int sent_to = 2131953200;
        public static int sent_to_next = 2131953201;
        public static int sent_to_supervisor = 2131953202;
        public static int serial_number = 2131953203;
        public static int set_preferences = 2131953204;
        public static int settings = 2131953205;
        public static int severity = 2131953207;
        public static int severity_asterisk = 2131953208;
        public static int severity_critical = 2131953209;
        public static int severity_high = 2131953210;
        public static int severity_location = 2131953211;
        public static int severity_low = 2131953212;
        public static int severity_medium = 2131953213;
        public static int share = 2131953214;
        public static int share_location_leaders = 2131953215;
        public static int share_to_location_leaders = 2131953216;
        public static int shared_this_issue_to = 2131953218;
        public static int shared_with_me = 2131953219;
        public static int shift = 2131953220;
        public static int shift_absent = 2131953221;
        public static int shift_attended = 2131953222;
        public static int shift_break = 2131953223;
        public static int shift_end_alarm_icon_desc = 2131953224;
        public static int shift_end_at_success = 2131953225;
        public static int shift_end_next_day = 2131953226;
        public static int shift_ended_at = 2131953227;
        public static int shift_ending_soon = 2131953228;
        public static int shift_ends_at = 2131953229;
        public static int shift_has_ended = 2131953230;
        public static int shift_late = 2131953231;
        public static int shift_notes_hint_text = 2131953232;
        public static int shift_scheduled = 2131953233;
        public static int shift_share_message = 2131953234;
        public static int shift_share_toolbar_title = 2131953235;
        public static int shift_staff = 2131953236;
        public static int shift_start_at_success = 2131953237;
        public static int shift_type = 2131953238;
        public static int show_in_map = 2131953239;
        public static int show_me_how = 2131953240;
        public static int show_qr_code = 2131953241;
        public static int signature = 2131953245;
        public static int signature_required = 2131953246;
        public static int skip_for_now = 2131953248;
        public static int snooze = 2131953252;
        /**
         * The "30" in snooze_30_min is part of the identifier only. The field value, 2131953253,
         * carries no duration, so code needing thirty minutes cannot derive it from this field.
         */
        public static int snooze_30_min = 2131953253;
        public static int snoozed_n_times = 2131953254;
        public static int something_went_wrong = 2131953255;
        public static int sorry_no_results_found = 2131953258;
        public static int sort = 2131953259;
        public static int source = 2131953260;
        public static int start = 2131953262;
        public static int start_date_greater_than_end_date = 2131953263;
        public static int start_poll = 2131953264;
        public static int start_shift = 2131953265;
        public static int start_shift_label = 2131953266;
        public static int start_survey = 2131953267;
        public static int start_survey_msg = 2131953268;
        public static int start_time = 2131953269;
        public static int start_time_greater = 2131953270;
        public static int started = 2131953271;
        public static int started_to_work_on_issue = 2131953272;
        public static int started_to_work_on_this_task = 2131953273;
        public static int starts = 2131953274;
        public static int starts_in = 2131953275;
        public static int starts_on = 2131953276;
        public static int status = 2131953280;
        public static int storage = 2131953282;
        public static int storage_mic_permission_message = 2131953283;
        public static int storage_perm_description = 2131953284;
        public static int storage_permission_message = 2131953285;
        /**
         * Last entry in this block at 2131953286. Values here run from 2131952518 at "like" up to
         * this number. A name sorting after storage_permission_message_pdf would need a number
         * above 2131953286 to keep the order.
         */
        public static int storage_permission_message_pdf = 2131953286;
    }
}
