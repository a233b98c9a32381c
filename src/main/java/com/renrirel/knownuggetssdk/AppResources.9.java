package com.renrirel.knownuggetssdk;

/**
 * The nested fields are public static int but not final, so they are not compile-time constants.
 * Callers read the current value at run time instead of copying it in when they are built, and
 * none of these fields can be used as a case label in a switch. Any code can also reassign them,
 * and every later lookup through that field then gets the new value.
 */
public final class AppResources {
  /**
   * Holds only static int identifiers for layouts, grouped under one nested class. The private
   * constructor at the end prevents instances, so fields are always read through the class name.
   */
  public static final class layout {
    public static int kn_view_youtube_layout = 2131558843;
    public static int kn_week_day_grid_item = 2131558844;
    public static int kn_week_fragment = 2131558845;
    /**
     * Values are not contiguous: kn_week_fragment is 2131558845 and this field is 2131558847, so
     * 2131558846 belongs to no field here. Never derive one identifier by adding an offset to
     * another; always go through the named field.
     */
    public static int labor_count_list_item = 2131558847;
    public static int language_selection_item = 2131558849;
    public static int layout_facial_kisok_failure_dialog = 2131558850;
    public static int layout_issue_audit_form_response = 2131558851;
    public static int layout_issue_form = 2131558852;
    public static int layout_issue_form_link = 2131558853;
    public static int layout_kiosk_success_failure_dialog = 2131558854;
    public static int layout_new_pinned_item = 2131558856;
    public static int layout_new_pinned_item_v1 = 2131558857;
    public static int layout_pinned_item = 2131558858;
    public static int layout_progress_percentage = 2131558859;
    public static int layout_return_form = 2131558861;
    public static int leaderboard_layout = 2131558863;
    public static int leaderboard_list_item = 2131558864;
    public static int leaderview_cell = 2131558865;
    public static int leave_request_custom_dialog = 2131558866;
    public static int lms_audio_card_view = 2131558867;
    public static int lms_audio_custom_view = 2131558868;
    public static int lms_audio_progress_border_view = 2131558869;
    public static int lms_audio_progress_custom_view = 2131558870;
    public static int lms_base_card_content_main = 2131558871;
    public static int lms_card_base_activity = 2131558872;
    public static int lms_course_completion_view = 2131558873;
    public static int lms_course_journey_list_view = 2131558874;
    public static int lms_course_main_item = 2131558875;
    public static int lms_course_module_item = 2131558876;
    public static int lms_course_modules_list_view = 2131558877;
    public static int lms_hotspot_card = 2131558878;
    public static int lms_image_card_view = 2131558879;
    public static int lms_image_carousel = 2131558880;
    public static int lms_journey_list_item = 2131558881;
    public static int lms_layout_course_list_view = 2131558882;
    public static int lms_nav_header = 2131558883;
    public static int lms_no_internet_alert = 2131558884;
    public static int lms_quiz_card_view = 2131558885;
    public static int lms_quiz_drag_n_drop_item_view = 2131558886;
    public static int lms_quiz_drag_n_match_view = 2131558887;
    public static int lms_quiz_hotspot_view = 2131558888;
    public static int lms_quiz_instruction_view = 2131558889;
    public static int lms_quiz_match_item_view = 2131558890;
    public static int lms_quiz_multiselect_view = 2131558891;
    public static int lms_quiz_result = 2131558892;
    public static int lms_quiz_text_option = 2131558893;
    public static int lms_quiz_text_option_list_item = 2131558894;
    public static int lms_scorm_view = 2131558895;
    public static int lms_survey_card = 2131558896;
    public static int lms_text_card_view = 2131558897;
    public static int lms_video_card_view = 2131558898;
    public static int lms_view_certificate = 2131558899;
    public static int lms_view_video_overlay = 2131558900;
    public static int lmsjourney_list_activity = 2131558901;
    public static int load_more_footer_view = 2131558902;
    public static int loading_progress_item = 2131558903;
    public static int loadingcard = 2131558904;
    public static int location_info_alert = 2131558905;
    public static int location_popup_view = 2131558906;
    /**
     * Another gap: location_popup_view is 2131558906 and this is 2131558928, so the 21 values in
     * between belong to no field in this class. A lookup that walks a numeric range would hit
     * values with no field here.
     */
    public static int media_grid_content = 2131558928;
    public static int media_grid_item = 2131558929;
    public static int media_horizontal_list_item = 2131558930;
    public static int media_list_grid = 2131558931;
    public static int media_list_item = 2131558932;
    public static int mention_item_user = 2131558933;
    public static int menu_item = 2131558934;
    public static int micro_notification_layout = 2131558935;
    /**
     * The numbering jumps from 2131558935 to 2131558968. Keep each field's value exactly as listed
     * rather than renumbering the list to close the gap.
     */
    public static int my_feed_view = 2131558968;
    public static int new_horizontal_calendar_view = 2131558972;
    public static int new_row_calendar_week = 2131558973;
    public static int new_search_feed_item = 2131558974;
    public static int new_task_list_item_view = 2131558975;
    public static int no_bluetooth_warning = 2131558976;
    public static int no_issue_type_dialog = 2131558977;
    public static int no_location_alert = 2131558978;
    /**
     * The numbering skips from 2131558978 to 2131558995. Value order follows name order within
     * each group, but the spacing does not, so keep both name and value when adding an entry.
     */
    public static int nugget_attributes_layout = 2131558995;
    public static int nugget_attributes_layout_new = 2131558996;
    public static int nugget_attributes_pinned_layout = 2131558997;
    public static int pdf_list_item = 2131558998;
    public static int permission_helper_layout = 2131558999;
    public static int persisitance_bottom_sheet_view = 2131559000;
    public static int photo_capture_item = 2131559001;
    /**
     * Value 2131559001 is followed by 2131559006, leaving four values with no field in this group.
     */
    public static int player_menu = 2131559006;
    public static int playlist_footer = 2131559007;
    public static int progress_bar = 2131559008;
    public static int progress_layout = 2131559009;
    public static int radio_item_row_view = 2131559010;
    public static int rating_slider_item = 2131559011;
    public static int rating_slider_view = 2131559012;
    public static int received_msg_list_item = 2131559013;
    public static int recent_contacts_list_item = 2131559014;
    public static int remark_list_item = 2131559015;
    public static int remark_list_item_1 = 2131559016;
    public static int remark_submit_dialog = 2131559017;
    public static int response_sublist_item = 2131559018;
    public static int response_sublist_new_item = 2131559019;
    public static int roles_list_item_view = 2131559020;
    public static int roles_list_view = 2131559021;
    public static int row_all_shift = 2131559022;
    public static int row_calendar_week = 2131559023;
    public static int row_course = 2131559024;
    public static int row_course_nugget = 2131559025;
    public static int row_group_share = 2131559026;
    public static int row_my_leave_balance = 2131559027;
    public static int row_user_share = 2131559028;
    public static int row_view_beacon_user_list = 2131559029;
    public static int save_form_draft_dialog = 2131559030;
    public static int save_leave_request = 2131559031;
    /**
     * The numbering skips 2131559032 to 2131559034 between save_leave_request and this field.
     */
    public static int sent_msg_list_item = 2131559035;
    public static int shift_bt_info_alert = 2131559038;
    public static int shift_list_row_item = 2131559039;
    public static int shift_live_notification_layout = 2131559040;
    public static int signature_dialog = 2131559041;
    public static int stories_polls_mcq_item = 2131559042;
    public static int stories_polls_popup = 2131559043;
    public static int super_feed_list_item = 2131559044;
    public static int survey_footer = 2131559046;
    public static int survey_image = 2131559047;
    public static int survey_mcq_multi_question = 2131559048;
    public static int survey_mcq_question = 2131559049;
    public static int survey_nps = 2131559050;
    public static int survey_text_question = 2131559051;
    public static int survey_title_description_question = 2131559052;
    public static int tab_list_view_layout = 2131559053;
    public static int tab_list_view_layout_1 = 2131559054;
    public static int tag_green = 2131559055;
    public static int task_image_grid = 2131559056;
    public static int task_rowview = 2131559057;
    public static int task_status_list_item = 2131559058;
    public static int task_tab = 2131559059;
    public static int text_list_item = 2131559060;
    public static int text_list_item_binder = 2131559061;
    public static int text_toast_layout = 2131559062;
    public static int time_history_list_item = 2131559063;
    public static int title_message_dialog = 2131559064;
    public static int title_message_dialog_new = 2131559065;
    public static int title_message_dialog_vertical = 2131559066;
    public static int title_message_toast_layout = 2131559067;
    public static int toast_layout = 2131559068;
    /**
     * 2131559069 is skipped between toast_layout and this field.
     */
    public static int tools_rowview = 2131559070;
    public static int unable_checkin_checkout = 2131559071;
    public static int user_list_item = 2131559072;
    public static int user_rowview = 2131559073;
    public static int users_list = 2131559074;
    public static int view_all_shift = 2131559075;
    public static int view_all_shift_detail = 2131559076;
    public static int view_all_shift_detail_item = 2131559077;
    public static int view_asset_filter = 2131559078;
    public static int view_attendance = 2131559079;
    public static int view_attendance_camera = 2131559080;
    public static int view_attendance_report = 2131559081;
    public static int view_audio_player = 2131559082;
    public static int view_availability_list = 2131559083;
    public static int view_availability_preference = 2131559084;
    public static int view_availability_row = 2131559085;
    public static int view_badgecell = 2131559086;
    public static int view_badgedialog = 2131559087;
    public static int view_badgesgrid = 2131559088;
    public static int view_beacon_user_list = 2131559089;
    public static int view_blank_layout = 2131559090;
    public static int view_blocking_nuggets = 2131559091;
    public static int view_bookmark_new = 2131559092;
    public static int view_bottom_sheet_category_dialog = 2131559093;
    public static int view_bottom_sheet_comments_dialog = 2131559094;
    public static int view_bottom_sheet_dialog = 2131559095;
    public static int view_bottom_sheet_media_picker = 2131559096;
    public static int view_carousel = 2131559097;
    public static int view_certificate = 2131559098;
    public static int view_certificatelist_item_v2 = 2131559099;
    public static int view_chat_audio_player = 2131559100;
    public static int view_chat_new = 2131559101;
    public static int view_checkin_history = 2131559102;
    public static int view_checklist = 2131559103;
    public static int view_checklists = 2131559104;
    public static int view_comments_item = 2131559105;
    public static int view_compliment_list = 2131559106;
    public static int view_contact_list = 2131559107;
    public static int view_course_language_selection = 2131559108;
    public static int view_course_library = 2131559109;
    public static int view_course_library_item = 2131559110;
    public static int view_course_library_section = 2131559111;
    public static int view_coursedetail = 2131559112;
    public static int view_create_availability_preference = 2131559113;
    public static int view_create_shift = 2131559114;
    public static int view_credit = 2131559115;
    public static int view_custom_camera = 2131559116;
    public static int view_draft_forms = 2131559117;
    public static int view_edit_shift_attendance = 2131559118;
    public static int view_edit_shift_attendance_row = 2131559119;
    public static int view_feed = 2131559120;
    public static int view_feed_header = 2131559121;
    public static int view_feed_paginated = 2131559122;
    public static int view_feed_v2 = 2131559123;
    public static int view_filter = 2131559124;
    public static int view_form = 2131559125;
    public static int view_form_folder_detail_list = 2131559126;
    public static int view_form_list = 2131559127;
    public static int view_form_response_title_item = 2131559128;
    public static int view_form_search_response_detail = 2131559129;
    public static int view_form_to_fill = 2131559130;
    public static int view_group_member_list = 2131559131;
    public static int view_groups_list = 2131559132;
    public static int view_home_shift_item = 2131559133;
    public static int view_home_shift_leave_item = 2131559134;
    public static int view_home_time = 2131559135;
    public static int view_image_carousel = 2131559136;
    public static int view_incident_detail = 2131559137;
    public static int view_instruction_item_view = 2131559138;
    public static int view_instruction_pager_view = 2131559139;
    public static int view_issue = 2131559140;
    public static int view_issue_report = 2131559141;
    public static int view_issue_report_add_more = 2131559142;
    public static int view_issue_report_v2 = 2131559143;
    public static int view_issue_severity_horizontal = 2131559144;
    public static int view_issue_severity_vertical = 2131559145;
    public static int view_leaderboard = 2131559146;
    public static int view_leaderboard_v2 = 2131559147;
    public static int view_leave_request_detail = 2131559148;
    public static int view_list = 2131559149;
    public static int view_list_v2 = 2131559150;
    public static int view_location_date_filter = 2131559151;
    public static int view_media_center_image = 2131559152;
    public static int view_media_center_pdf = 2131559153;
    public static int view_media_center_video = 2131559154;
    public static int view_media_detail_view = 2131559155;
    public static int view_mention_edit = 2131559156;
    public static int view_my_attendance_edit_request = 2131559157;
    public static int view_my_leave_balance = 2131559158;
    public static int view_my_leave_request = 2131559159;
    public static int view_my_overtime_request = 2131559160;
    public static int view_myresponses_detail_list = 2131559161;
    public static int view_myresponses_form = 2131559162;
    public static int view_new_message = 2131559163;
    public static int view_new_task = 2131559164;
    public static int view_new_task_detail = 2131559165;
    public static int view_notification_feed = 2131559166;
    public static int view_nugget = 2131559167;
    public static int view_nuggets_list = 2131559168;
    public static int view_pdf_bottom_sheet = 2131559169;
    public static int view_pdf_render = 2131559170;
    public static int view_pdf_sheet_item = 2131559171;
    public static int view_quiz = 2131559172;
    public static int view_quiz_imaege_option = 2131559173;
    public static int view_quiz_instruct_des = 2131559174;
    public static int view_quiz_v1 = 2131559175;
    public static int view_quiz_web_result = 2131559176;
    public static int view_received_attendance_edit_applications = 2131559177;
    public static int view_received_form = 2131559178;
    public static int view_received_leave_appications = 2131559179;
    public static int view_received_overtime_applications = 2131559180;
    public static int view_response_list = 2131559181;
    public static int view_return_to_any = 2131559182;
    public static int view_search = 2131559183;
    public static int view_sent_task = 2131559184;
    public static int view_share = 2131559185;
    public static int view_share_old = 2131559186;
    public static int view_shift_detail = 2131559187;
    public static int view_shift_detail_new = 2131559188;
    public static int view_shift_detail_user_row = 2131559189;
    public static int view_shift_home = 2131559190;
    public static int view_social_description = 2131559191;
    public static int view_social_feed_attr = 2131559192;
    public static int view_social_feed_view = 2131559193;
    public static int view_social_item_view = 2131559194;
    public static int view_social_polls = 2131559195;
    public static int view_story_item_view = 2131559196;
    public static int view_story_list_view = 2131559197;
    public static int view_super_home = 2131559198;
    public static int view_super_home_status = 2131559199;
    public static int view_super_home_status_item = 2131559200;
    public static int view_super_home_status_item_single = 2131559201;
    public static int view_survey = 2131559202;
    public static int view_task_detail = 2131559203;
    public static int view_task_filter = 2131559204;
    public static int view_task_images_grid = 2131559205;
    public static int view_task_labor_add = 2131559206;
    public static int view_task_remark = 2131559207;
    public static int view_task_remark_add = 2131559208;
    public static int view_task_remarks_list = 2131559209;
    public static int view_task_status_list = 2131559210;
    public static int view_taskfilter_feed = 2131559211;
    public static int view_tasks = 2131559212;
    public static int view_time_history_detail = 2131559213;
    public static int view_tools = 2131559214;
    public static int view_users_list = 2131559215;
    public static int view_youtube_iframe = 2131559216;

    /**
     * Private so the holder class cannot be instantiated; it exists only to group the static
     * fields.
     */
    private layout() {
    }
  }

  /**
   * Menu identifiers. Values are not consecutive here either: 2131689477 and 2131689481 have no
   * field, so kn_menu_chat and menu_chat are unrelated values despite similar names.
   */
  public static final class menu {
    public static int kn_menu_chat = 2131689476;
    public static int menu_all_shift = 2131689478;
    public static int menu_chat = 2131689479;
    public static int menu_form = 2131689480;
    public static int menu_leave_request = 2131689482;

    /**
     * Private constructor keeps this holder from being instantiated, matching the other groups.
     */
    private menu() {
    }
  }

  /**
   * Holds only two identifiers, 2131886083 and 2131886084. Every field is read through the class
   * name, since the private constructor below prevents instances.
   */
  public static final class raw {
    public static int keep = 2131886083;
    public static int youtube_player = 2131886084;

    /**
     * Private constructor prevents instances of this group.
     */
    private raw() {
    }
  }

  /**
   * String identifiers, in ascending value order with gaps throughout. For example, a_minute_ago
   * is 2131951617 and accept is 2131951645, so 27 values in between have no field here. Unlike the
   * other groups, this class declares no constructor, so Java supplies a public one.
   */
  public static final class string {
    /**
     * Lowest value in this group. Each later field's value is greater than the previous one, so a
     * new entry inserted by name must also fit the ascending order of values.
     */
    public static int a_minute_ago = 2131951617;
    public static int accept = 2131951645;
    public static int acknowledge = 2131951647;
    public static int acknowledged = 2131951648;
    public static int acknowledged_msg = 2131951649;
    /**
     * acknowleged and acknowledged are distinct fields with values 2131951650 and 2131951648. Each
     * name is matched exactly, so both must stay as spelled for existing callers to compile.
     */
    public static int acknowleged = 2131951650;
    public static int action_settings = 2131951651;
    public static int activate_location = 2131951652;
    public static int active = 2131951653;
    public static int add = 2131951655;
    public static int add_a_remark = 2131951656;
    public static int add_a_task = 2131951657;
    public static int add_another = 2131951659;
    public static int add_attachment = 2131951660;
    public static int add_comment = 2131951661;
    public static int add_documents = 2131951662;
    public static int add_entry = 2131951663;
    public static int add_image = 2131951664;
    public static int add_labor = 2131951665;
    public static int add_labor_count = 2131951666;
    public static int add_labor_for = 2131951667;
    public static int add_note = 2131951668;
    public static int add_notes_optional = 2131951669;
    public static int add_notes_shift = 2131951670;
    public static int add_photo = 2131951671;
    public static int add_recipient = 2131951672;
    public static int add_remark = 2131951673;
    public static int add_remark_small = 2131951674;
    public static int add_remark_to_close = 2131951675;
    public static int added = 2131951677;
    public static int added_a_remark = 2131951678;
    public static int added_an_image = 2131951679;
    public static int added_audio = 2131951680;
    public static int added_images = 2131951681;
    public static int added_video = 2131951682;
    public static int address = 2131951683;
    /**
     * Several 'all_' entries are listed together, but their values are still not consecutive:
     * all_locations is 2131951692 and all_sources is 2131951694.
     */
    public static int album_name_all = 2131951685;
    public static int alert = 2131951686;
    public static int all = 2131951687;
    public static int all_categories = 2131951688;
    public static int all_day = 2131951689;
    public static int all_fields_are_mandatory = 2131951690;
    public static int all_forms = 2131951691;
    public static int all_locations = 2131951692;
    public static int all_sources = 2131951694;
    public static int all_status = 2131951695;
    public static int all_sub_categories = 2131951696;
    public static int allow_access = 2131951697;
    public static int already_checked_in = 2131951698;
    public static int already_checked_out = 2131951699;
    public static int an_hour_ago = 2131951700;
    public static int announcements = 2131951702;
    public static int answer = 2131951703;
    public static int app_name = 2131951704;
    public static int app_running_in_background = 2131951705;
    public static int approve_attendance_edit = 2131951707;
    public static int approve_attendance_edit_shift_message = 2131951708;
    public static int approve_attendance_edit_without_shift_message = 2131951709;
    public static int approve_leave = 2131951710;
    public static int approve_overtime = 2131951711;
    public static int approved = 2131951712;
    public static int are_you_sure = 2131951713;
    public static int asset_id = 2131951714;
    public static int asset_information = 2131951715;
    public static int asset_name = 2131951716;
    public static int asset_qr_code = 2131951717;
    public static int assign_shift = 2131951719;
    public static int assign_task = 2131951720;
    public static int attach_photo = 2131951723;
    public static int attachment_options = 2131951724;
    public static int attachments = 2131951725;
    public static int attempts_left = 2131951726;
    public static int attendance_edit_request = 2131951729;
    public static int attendance_edit_request_not_submitted = 2131951730;
    public static int attendance_edit_request_sent = 2131951731;
    public static int attendance_no_ll_code = 2131951732;
    public static int attendance_overlapping = 2131951733;
    public static int attendance_request_already_exist = 2131951735;
    public static int attendance_request_already_processed = 2131951736;
    public static int attendance_request_override_message = 2131951737;
    public static int audio = 2131951738;
    public static int audio_cant_be_translated = 2131951739;
    public static int audio_title = 2131951740;
    public static int audio_uploaded = 2131951741;
    public static int author = 2131951744;
    public static int author_name = 2131951745;
    public static int auto_checkin_msg = 2131951746;
    public static int auto_checkout_msg = 2131951747;
    public static int auto_clock_out_message = 2131951748;
    public static int auto_clock_out_title = 2131951749;
    public static int availability = 2131951751;
    public static int availability_saved = 2131951753;
    public static int available = 2131951754;
    public static int back = 2131951762;
    /**
     * backC and back are separate entries (2131951763 and 2131951762). Keep the exact case in the
     * name, because Java field names are case-sensitive.
     */
    public static int backC = 2131951763;
    public static int back_press_availability_msg = 2131951765;
    public static int beaconUserName = 2131951767;
    public static int beacon_fail_message = 2131951768;
    public static int beacon_live = 2131951769;
    public static int beacon_no_user = 2131951770;
    public static int beacon_scanning_wait = 2131951771;
    public static int beacon_started = 2131951772;
    public static int become_a_responder = 2131951773;
    public static int begin_learning_journey = 2131951774;
    public static int biweekly = 2131951775;
    public static int blank = 2131951776;
    public static int blocking_list = 2131951777;
    public static int bluetooth_location_turned_off = 2131951778;
    public static int bluetooth_location_turned_off_msg = 2131951779;
    public static int bluetooth_title = 2131951780;
    public static int bluetooth_turn_on_msg = 2131951781;
    public static int bluetooth_turned_off = 2131951782;
    public static int book_life = 2131951783;
    public static int book_life_years = 2131951784;
    public static int break_mins = 2131951791;
    public static int bt_turned_on = 2131951792;
    public static int button_apply = 2131951793;
    public static int button_apply_default = 2131951794;
    public static int button_back = 2131951795;
    public static int button_ok = 2131951796;
    public static int button_original = 2131951797;
    public static int button_preview = 2131951798;
    public static int button_sure = 2131951799;
    public static int button_sure_default = 2131951800;
    public static int calibrate_compass_text = 2131951801;
    public static int camera = 2131951809;
    public static int camera_perm_desc = 2131951810;
    public static int camera_permission_message = 2131951811;
    public static int camera_storage_permission_message = 2131951813;
    public static int camped_off = 2131951814;
    public static int camped_on = 2131951815;
    /**
     * Both can_select_10_ fields are separate identifiers with neighbouring values, 2131951816 and
     * 2131951817. Neither is derived from the other.
     */
    public static int can_select_10_attachment = 2131951816;
    public static int can_select_10_images = 2131951817;
    public static int cancel = 2131951818;
    public static int cancel_attendance_edit_confirm = 2131951819;
    public static int cancel_attendance_edit_request = 2131951820;
    public static int cancel_overtime_confirm = 2131951821;
    public static int cancel_overtime_request = 2131951822;
    public static int cancelling = 2131951823;
    /**
     * cannont_proceed and cannot_proceed are two separate fields with different values (2131951824
     * and 2131951826). Code that refers to one does not reach the other, so renaming or merging
     * them changes which entry callers get.
     */
    public static int cannont_proceed = 2131951824;
    public static int cannot_create_file = 2131951825;
    public static int cannot_proceed = 2131951826;
    public static int cannot_upload_image_submit = 2131951828;
    public static int cant_fetch_attendance_event_for_user = 2131951829;
    public static int cant_find_front_camera = 2131951830;
    public static int category = 2131951831;
    public static int certificate_completed_notes = 2131951833;
    public static int certificate_lj_completed_notes = 2131951834;
    public static int certificate_lj_notes = 2131951835;
    public static int certificate_notes = 2131951836;
    public static int change_lang_des = 2131951837;
    public static int change_lang_des_survey = 2131951838;
    public static int change_language = 2131951839;
    public static int changed_the_severity_to = 2131951840;
    public static int changes_wont_saved = 2131951841;
    public static int chat = 2131951845;
    public static int chat_deleted = 2131951847;
    public static int chat_group_members = 2131951849;
    public static int chat_media = 2131951850;
    public static int chat_media_center = 2131951851;
    public static int chat_pdf = 2131951852;
    public static int chat_pdf_s = 2131951853;
    public static int chat_pdf_size_alert = 2131951854;
    /**
     * checkIn_shift_add_alert_msg mixes camel case with underscores. Java matches the name
     * exactly, so it must be written this way at every use.
     */
    public static int checkIn_shift_add_alert_msg = 2131951855;
    public static int check_date = 2131951856;
    public static int check_in = 2131951857;
    public static int check_in_offsite = 2131951858;
    public static int check_internet_connection = 2131951859;
    public static int check_out = 2131951860;
    public static int check_out_offsite = 2131951861;
    public static int check_out_shift_edit_msg = 2131951862;
    public static int check_with_manager = 2131951863;
    public static int checked_in = 2131951864;
    public static int checked_in_with_mask = 2131951865;
    public static int checked_in_without_mask = 2131951866;
    public static int checked_out_from_prj_label = 2131951867;
  }
}
