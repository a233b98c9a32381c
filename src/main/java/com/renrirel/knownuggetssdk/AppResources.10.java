package com.renrirel.knownuggetssdk;

/**
 * Holds integer identifiers for string resources, one field per name. Nothing here holds text; a
 * caller turns an identifier into text through the Android resource system, for example
 * Context.getString. Each value must therefore stay equal to the identifier the packaged resource
 * table assigns to that name. A number edited by hand here would make lookups throw
 * Resources.NotFoundException or return a different string.
 */
public final class AppResources {

    /**
     * The nested class name is lower case so callers read as AppResources.string.name. Renaming
     * the class or any field breaks every caller that refers to it by that exact spelling.
     */
    public static final class string {
        /**
         * The fields are static but not final, so they are not compile-time constants. They cannot
         * be used as case labels in a switch, and each use reads the field at run time instead of
         * being inlined. Any code can also reassign them, so a changed value is seen by every
         * later reader. All values shown are positive and below Integer.MAX_VALUE (2147483647),
         * and none is 0. A 0 read from one of these fields can therefore only come from a
         * reassignment.
         */
        public static int checked_out_from_project = 2131951868;
        public static int checked_out_with_mask = 2131951869;
        public static int checked_out_with_random_location = 2131951870;
        public static int checked_out_without_mask = 2131951871;
        public static int checkedin_with_random_location = 2131951872;
        public static int checkin_anyway = 2131951873;
        public static int checkin_msg = 2131951874;
        public static int checkin_successful = 2131951875;
        public static int checkin_unable_msg = 2131951876;
        public static int checkin_unable_title = 2131951877;
        public static int checking_out_msg = 2131951878;
        public static int checklists = 2131951879;
        /**
         * Identifiers are not contiguous. checklists is 2131951879 and checkout_anyway is
         * 2131951881, so nothing here uses 2131951880. An identifier for a name must be looked up
         * by that name, never computed by adding an offset to a neighbour's value.
         */
        public static int checkout_anyway = 2131951881;
        public static int checkout_currenttime_exceed_toast = 2131951882;
        public static int checkout_from_same_dep = 2131951883;
        public static int checkout_successful = 2131951884;
        public static int choose = 2131951885;
        public static int choose_a_file = 2131951886;
        public static int choose_a_pdf = 2131951887;
        public static int choose_from_drafts = 2131951888;
        public static int choose_image_from = 2131951889;
        public static int choose_photo_from_gallery = 2131951891;
        public static int choose_video_from = 2131951892;
        public static int choose_video_from_gallery = 2131951893;
        public static int clear = 2131951894;
        public static int clear_roles = 2131951895;
        public static int clear_roles_msg = 2131951896;
        public static int clear_s = 2131951897;
        public static int clear_selection = 2131951898;
        public static int click_the_button_to_add_new = 2131951900;
        public static int clock_out_now = 2131951901;
        public static int clock_out_on_time = 2131951902;
        public static int close = 2131951903;
        /**
         * Entries are sorted by name in plain character-code order, where upper case sorts before
         * the underscore. That is why closeC comes before close_issue, exitSurvey before
         * exit_anyway, and kiosk_already_checkIn_message before kiosk_already_checkOut_message.
         * Across the whole list the identifiers rise in the same order as the names. A new entry
         * placed out of that order does not change any lookup, but it hides where its identifier
         * belongs in the sequence.
         */
        public static int closeC = 2131951904;
        public static int close_issue = 2131951906;
        public static int close_paranthesis = 2131951907;
        public static int comment = 2131951911;
        public static int comments = 2131951912;
        public static int complete = 2131951931;
        public static int complete_req_validation = 2131951932;
        public static int completed = 2131951933;
        public static int completed_in = 2131951934;
        public static int completed_this_task = 2131951937;
        public static int compliment_shared_successfully = 2131951939;
        public static int confirm = 2131951940;
        /**
         * confirm and confirm_ are separate fields with separate identifiers (2131951940 and
         * 2131951941). A trailing underscore is part of the name, and the two cannot be swapped
         * for each other.
         */
        public static int confirm_ = 2131951941;
        public static int confirm_end_shift = 2131951942;
        public static int confirm_removal = 2131951943;
        public static int confirm_task_as_done = 2131951944;
        public static int confirmed = 2131951945;
        public static int congratulations = 2131951946;
        public static int connect_to_internet_load_more = 2131951947;
        public static int connect_to_internet_to_get_attendance_data = 2131951948;
        public static int connected_successfully = 2131951949;
        /**
         * The name is in mixed case and must be written exactly this way at every call site. Java
         * field names are case-sensitive.
         */
        public static int consumeMessage = 2131951951;
        public static int content_not_available = 2131951954;
        public static int content_share_msg = 2131951955;
        public static int continue_editing = 2131951956;
        public static int continue_str = 2131951957;
        /**
         * The field name is used as it stands. Callers spell it identically, so correcting the
         * spelling here alone breaks them at compile time.
         */
        public static int continue_wihtout_mask = 2131951958;
        public static int continue_without_bluetooth = 2131951959;
        public static int copy = 2131951960;
        public static int could_not_check_in = 2131951962;
        public static int could_not_check_out = 2131951963;
        public static int could_not_connect_internet = 2131951964;
        public static int could_not_connect_server = 2131951965;
        public static int could_not_fetch_data = 2131951966;
        public static int could_not_translate = 2131951967;
        /**
         * couldnot_checkin and could_not_check_in are distinct fields with distinct identifiers
         * (2131951968 and 2131951962), as are couldnot_checkout and could_not_check_out. The same
         * holds for could_not_translate and coulnot_translate. Each call site resolves to its own
         * resource, and merging or renaming one changes which text that call site shows.
         */
        public static int couldnot_checkin = 2131951968;
        public static int couldnot_checkout = 2131951969;
        public static int couldnot_create_nugget = 2131951970;
        public static int couldnot_initiate_download = 2131951971;
        public static int couldnot_reach_server_msg = 2131951972;
        public static int couldnot_upload_audio = 2131951973;
        public static int couldnot_upload_image = 2131951974;
        public static int couldnot_upload_video = 2131951975;
        public static int couldnt_copy_text = 2131951976;
        public static int coulnot_translate = 2131951977;
        public static int courses = 2131951981;
        public static int create = 2131951982;
        public static int create_asset = 2131951987;
        public static int create_nugget_loading_msg = 2131951988;
        public static int create_shift = 2131951989;
        public static int created_at = 2131951990;
        public static int created_by_me = 2131951991;
        public static int created_date = 2131951992;
        public static int creating = 2131951994;
        public static int creating_issue_loader_msg = 2131951995;
        public static int creating_service = 2131951996;
        public static int creating_task_please_wait = 2131951997;
        public static int credit_string = 2131951998;
        public static int crop__cancel = 2131952000;
        public static int crop__done = 2131952001;
        public static int crop__saving = 2131952002;
        public static int crop__wait = 2131952003;
        public static int current_location = 2131952005;
        public static int d_ago = 2131952006;
        public static int daily = 2131952007;
        public static int data_sync_when_device_comes_online = 2131952008;
        public static int date = 2131952009;
        public static int date_availability_warning = 2131952010;
        public static int date_range_error_message = 2131952011;
        public static int day_title_tomorrow = 2131952012;
        public static int day_title_yesterday = 2131952013;
        public static int days_remaining = 2131952015;
        public static int deadline = 2131952016;
        public static int decline = 2131952017;
        public static int defaultText = 2131952018;
        public static int delete = 2131952022;
        public static int delete_all = 2131952023;
        public static int delete_all_preference_msg = 2131952024;
        public static int delete_att_msg = 2131952025;
        public static int delete_entry = 2131952026;
        public static int delete_leave = 2131952027;
        public static int delete_nugget = 2131952028;
        public static int delete_nugget_from_feed_msg = 2131952029;
        public static int delete_one = 2131952030;
        public static int delete_one_pref_msg = 2131952031;
        public static int delete_preferences = 2131952032;
        public static int delete_recording = 2131952033;
        public static int delete_recording_msg = 2131952034;
        public static int deleted = 2131952035;
        public static int deleting = 2131952036;
        public static int department = 2131952037;
        public static int description = 2131952038;
        public static int designation = 2131952039;
        public static int details = 2131952040;
        public static int developer_mode_msg = 2131952041;
        public static int developer_mode_on = 2131952042;
        public static int diagnostics = 2131952044;
        public static int dialog_dismiss_in = 2131952045;
        public static int discard = 2131952046;
        public static int discard_changes_exit = 2131952047;
        public static int discard_changes_message = 2131952048;
        public static int discard_incident = 2131952049;
        public static int discard_incident_msg = 2131952050;
        public static int discard_post_creation = 2131952051;
        public static int discard_post_msg = 2131952052;
        public static int discard_task_creation = 2131952053;
        public static int discard_task_msg = 2131952054;
        public static int do_not_submit = 2131952055;
        public static int do_you_want_to_cancel = 2131952056;
        public static int do_you_want_to_share_form = 2131952057;
        public static int do_you_want_to_share_more = 2131952058;
        public static int document = 2131952059;
        public static int don_t_save = 2131952060;
        public static int done = 2131952061;
        /**
         * The field name is used as it stands. Any change to its spelling has to be made at every
         * reference as well.
         */
        public static int donwloading_content = 2131952062;
        public static int download_jpg = 2131952063;
        public static int download_qr_code = 2131952064;
        public static int download_storage_permission_message = 2131952065;
        public static int downloading = 2131952066;
        public static int downloading_failed = 2131952067;
        public static int downloading_image = 2131952068;
        public static int downloading_pdf = 2131952069;
        public static int draft = 2131952070;
        public static int drop = 2131952071;
        public static int drop_shift = 2131952072;
        public static int drop_shift_reason_text = 2131952073;
        public static int due_a = 2131952075;
        public static int due_by = 2131952076;
        public static int due_date_optional = 2131952077;
        public static int due_later = 2131952078;
        public static int due_on = 2131952079;
        public static int due_soon = 2131952080;
        public static int duration = 2131952081;
        public static int duration_shift = 2131952082;
        public static int edit = 2131952083;
        public static int edit_asset = 2131952084;
        public static int edit_attendance = 2131952085;
        public static int edit_attendance_application = 2131952086;
        public static int edit_attendance_request = 2131952087;
        public static int edit_form = 2131952088;
        public static int edit_leave = 2131952090;
        public static int edit_shift = 2131952091;
        public static int edited = 2131952092;
        public static int editing = 2131952093;
        public static int empty = 2131952094;
        public static int empty_comment = 2131952095;
        public static int empty_text = 2131952096;
        public static int enable_loc_perm_for_attendance = 2131952097;
        public static int end = 2131952099;
        public static int end_previous_shift = 2131952100;
        public static int end_shift = 2131952101;
        public static int end_time = 2131952103;
        public static int end_time_is_on_the_next_day = 2131952104;
        public static int end_time_lesser = 2131952105;
        public static int ends_on = 2131952106;
        public static int enter_amount = 2131952107;
        public static int enter_asset_name = 2131952108;
        public static int enter_comment_here = 2131952110;
        public static int enter_comments = 2131952111;
        public static int enter_desc_optional = 2131952112;
        public static int enter_description = 2131952113;
        public static int enter_id_optional = 2131952114;
        public static int enter_keyword = 2131952115;
        public static int enter_location_optional = 2131952116;
        public static int enter_make_and_model = 2131952117;
        public static int enter_notes = 2131952119;
        public static int enter_percentage_completion = 2131952122;
        public static int enter_remark = 2131952123;
        public static int enter_remark_approve = 2131952124;
        public static int enter_remark_here = 2131952125;
        public static int enter_remark_reject = 2131952126;
        public static int enter_remark_required = 2131952127;
        public static int enter_remarks = 2131952128;
        public static int enter_serial_number = 2131952129;
        public static int enter_signature = 2131952130;
        public static int enter_tags = 2131952131;
        public static int enter_tags_optional = 2131952132;
        public static int enter_task_name = 2131952133;
        public static int enter_text_to_search_response = 2131952134;
        public static int enter_title_required = 2131952135;
        public static int entitlement = 2131952139;
        public static int err_gif_max_size_pre_str = 2131952141;
        public static int err_img_max_size_pre_str = 2131952142;
        public static int err_max_size_post_str = 2131952143;
        public static int err_playing_video = 2131952144;
        public static int err_retrieving_projects = 2131952145;
        public static int err_retrieving_types = 2131952146;
        public static int err_vid_max_size_pre_str = 2131952147;
        public static int error = 2131952148;
        public static int error_file_type = 2131952150;
        public static int error_loading_image = 2131952152;
        public static int error_loading_video = 2131952153;
        public static int error_msg_no_internet = 2131952154;
        public static int error_msg_timeout = 2131952155;
        public static int error_msg_unknown = 2131952156;
        public static int error_no_video_activity = 2131952157;
        public static int error_occured = 2131952158;
        public static int error_over_count = 2131952159;
        public static int error_over_count_default = 2131952160;
        public static int error_over_original_count = 2131952161;
        public static int error_over_original_size = 2131952162;
        public static int error_over_quality = 2131952163;
        public static int error_retrieving_data = 2131952164;
        public static int error_retrieving_forms = 2131952165;
        public static int error_saving_image = 2131952166;
        public static int error_try_again = 2131952167;
        public static int error_type_conflict = 2131952168;
        public static int error_under_quality = 2131952169;
        public static int every = 2131952170;
        public static int exit = 2131952171;
        public static int exitSurvey = 2131952172;
        public static int exit_anyway = 2131952173;
        public static int exit_app_msg = 2131952174;
        /**
         * The sequence jumps from 2131952174 (exit_app_msg) to 2131952227. No entry here uses the
         * identifiers in between, which is one more reason never to derive an identifier from a
         * neighbour.
         */
        public static int expiration_date = 2131952227;
        public static int expired = 2131952228;
        public static int expired_at = 2131952229;
        public static int expires_a = 2131952230;
        public static int expires_in = 2131952231;
        public static int expiring_soon = 2131952232;
        public static int expiry_date = 2131952233;
        public static int extracting = 2131952235;
        /**
         * Identifiers continue to rise with name order after the jump above. For example,
         * facial_one_on_one_fail_title is 2131952239 and facial_recognition_one_on_one_message is
         * 2131952240.
         */
        public static int facial_one_on_one_fail_title = 2131952239;
        public static int facial_recognition_one_on_one_message = 2131952240;
        public static int failed = 2131952241;
        public static int failed_audio = 2131952242;
        public static int failed_to_accept_shift = 2131952243;
        public static int failed_to_check_in = 2131952244;
        public static int failed_to_check_out = 2131952245;
        public static int failed_to_drop_shift = 2131952246;
        public static int failed_to_get_location_enter_manually = 2131952247;
        public static int failed_to_load_page = 2131952248;
        public static int failed_to_load_pdf = 2131952249;
        public static int failed_to_recognize_you = 2131952250;
        public static int failed_to_save_image = 2131952251;
        public static int failed_to_upload_incident = 2131952252;
        public static int feed_currently_empty = 2131952258;
        public static int fetching_types_msg = 2131952259;
        public static int fetching_users = 2131952260;
        public static int field_required = 2131952261;
        public static int filter = 2131952262;
        public static int filter_by = 2131952263;
        public static int final_attempt = 2131952264;
        public static int finish = 2131952265;
        public static int finish_shift_label = 2131952266;
        public static int folders = 2131952269;
        public static int form_additional_info = 2131952271;
        public static int form_archieved = 2131952272;
        public static int form_closure_report = 2131952273;
        public static int form_draft_fail_msg = 2131952275;
        public static int form_edit = 2131952276;
        public static int form_folders = 2131952277;
        public static int form_issue_warning = 2131952278;
        public static int form_not_available = 2131952280;
        public static int form_not_submitted = 2131952281;
        public static int form_preview = 2131952282;
        public static int form_response_deleted = 2131952284;
        public static int form_shared = 2131952286;
        public static int form_shared_successfully = 2131952287;
        public static int form_submitted_successfully = 2131952289;
        public static int form_to_fill = 2131952290;
        public static int form_trigger_alert = 2131952291;
        public static int forms_to_fill = 2131952293;
        public static int forward = 2131952294;
        public static int forwarded = 2131952295;
        public static int fri = 2131952296;
        public static int from = 2131952297;
        public static int full_screen_button = 2131952299;
        public static int gallery = 2131952300;
        public static int gallery_incident_permission_message = 2131952301;
        public static int gam_checkin = 2131952302;
        public static int gam_checkout = 2131952303;
        public static int gam_content_create = 2131952304;
        public static int gam_course_complete = 2131952305;
        public static int gam_form_submit = 2131952306;
        public static int gam_issue_report = 2131952307;
        public static int gam_issue_resolve = 2131952308;
        public static int gam_issue_update = 2131952309;
        public static int gam_nugget_consumed = 2131952310;
        public static int gam_poll_submit = 2131952311;
        public static int gam_quiz_submit = 2131952312;
        public static int gam_start_shift = 2131952313;
        public static int gam_task_complete = 2131952314;
        public static int gam_task_create = 2131952315;
        public static int gam_task_update = 2131952316;
        public static int general_type = 2131952318;
        public static int geofence_not_available = 2131952319;
        public static int geofence_too_many_geofences = 2131952320;
        public static int geofence_too_many_pending_intents = 2131952321;
        public static int geofence_transition_entered = 2131952322;
        public static int geofence_transition_exited = 2131952323;
        public static int geofence_transition_invalid_type = 2131952324;
        public static int geofence_transition_notification_text = 2131952325;
        public static int gif = 2131952326;
        public static int go_to_dashboard = 2131952328;
        public static int go_to_settings = 2131952329;
        public static int go_to_settings_btn_txt = 2131952330;
        public static int google_api_key_required = 2131952332;
        /**
         * This entry is a string resource identifier like the others. The field holds only the
         * integer 2131952335, and whatever key text exists is read through the resource system at
         * run time.
         */
        public static int google_maps_key = 2131952335;
        public static int groups = 2131952337;
        public static int h_ago = 2131952338;
        public static int has_been_sent_to = 2131952339;
        public static int hello = 2131952340;
        public static int hello_blank_fragment = 2131952341;
        public static int hotspot_error_msg = 2131952347;
        public static int ignore_changes_and_return = 2131952349;
        public static int ignore_continue_normal = 2131952350;
        public static int image = 2131952351;
        public static int image_download_completed = 2131952352;
        public static int image_saved = 2131952353;
        public static int image_upload_completed = 2131952354;
        public static int image_upload_error_msg = 2131952355;
        public static int image_uploaded = 2131952356;
        public static int image_uploading_continue_taking_images = 2131952357;
        public static int image_url_malformed = 2131952358;
        public static int images = 2131952359;
        public static int images_not_available = 2131952360;
        public static int images_small = 2131952361;
        /**
         * in is a valid field name because the word is not a Java keyword. It is still easy to
         * confuse with nearby names such as in_minutes (2131952363), which is a separate entry.
         */
        public static int in = 2131952362;
        public static int in_minutes = 2131952363;
        public static int inactive = 2131952365;
        public static int incident_camera_permission_message = 2131952366;
        public static int incident_description = 2131952367;
        public static int incident_location = 2131952369;
        public static int incident_location_request_message = 2131952370;
        public static int incident_report_success_msg = 2131952371;
        public static int incident_share_msg = 2131952372;
        public static int incident_time_out_message = 2131952373;
        public static int incident_type = 2131952374;
        public static int incident_type_label = 2131952375;
        public static int incident_type_label_asterisk = 2131952376;
        public static int incorrect_address = 2131952377;
        public static int incorrect_location = 2131952378;
        public static int incorrect_quiz = 2131952379;
        public static int initializing_beacon = 2131952381;
        public static int input_field_search = 2131952382;
        public static int instruction = 2131952383;
        public static int insufficient_permissions = 2131952384;
        public static int insurance_expired = 2131952385;
        public static int insurance_status = 2131952386;
        public static int insurance_up_to_date = 2131952387;
        public static int internet_connection_lost = 2131952388;
        public static int invalid_data = 2131952389;
        public static int invalid_qr = 2131952392;
        public static int invalid_qr_message = 2131952393;
        public static int invalid_time = 2131952394;
        public static int ir_location_message = 2131952396;
        public static int ir_location_title = 2131952397;
        public static int ir_title_message = 2131952398;
        public static int ir_title_title = 2131952399;
        public static int ir_type_message = 2131952400;
        public static int ir_type_title = 2131952401;
        public static int issue = 2131952402;
        public static int issue_added_additional_info = 2131952403;
        public static int issue_added_pdf = 2131952404;
        public static int issue_alert_message_resolve = 2131952405;
        public static int issue_auto_share_body = 2131952406;
        public static int issue_auto_share_title = 2131952407;
        public static int issue_close_alert_message = 2131952408;
        public static int issue_close_alert_title = 2131952409;
        public static int issue_create_msg = 2131952410;
        public static int issue_created = 2131952411;
        public static int issue_form_discard_message = 2131952412;
        public static int issue_form_link_nt_avail_msg = 2131952413;
        public static int issue_info = 2131952414;
        public static int issue_is_completed = 2131952415;
        public static int issue_members = 2131952416;
        public static int issue_more_message = 2131952417;
        public static int issue_more_title = 2131952418;
        public static int issue_reopen = 2131952419;
        public static int issue_reopen_cancel = 2131952420;
        public static int issue_reopen_hint = 2131952421;
        public static int issue_reopen_message = 2131952422;
        public static int issue_reopen_title = 2131952423;
        public static int issue_share_msg = 2131952424;
        public static int issue_shared_successfully = 2131952425;
        public static int issue_submitted_a_close_report = 2131952426;
        public static int issue_tab_name = 2131952427;
        public static int issue_type = 2131952428;
        public static int issue_update_msg = 2131952429;
        public static int items = 2131952431;
        public static int job_type = 2131952432;
        public static int just_now = 2131952433;
        public static int keep_changes_exit = 2131952434;
        public static int keep_editing = 2131952435;
        public static int keywords = 2131952436;
        public static int kiosk_already_checkIn_message = 2131952437;
        public static int kiosk_already_checkOut_message = 2131952438;
        /**
         * Names with the kn_ prefix form a contiguous alphabetical run but have no separate class.
         * They sit in this same table and share its ordering and identifier rules.
         */
        public static int kn_attendance_request_approved = 2131952440;
        public static int kn_attendance_request_rejected = 2131952441;
        public static int kn_bluetooth_permission_desc = 2131952442;
        public static int kn_bt_perm_required = 2131952443;
        public static int kn_camera_permission_desc = 2131952444;
        public static int kn_certificate = 2131952445;
        public static int kn_course = 2131952446;
        public static int kn_course_reminder = 2131952447;
        public static int kn_form = 2131952448;
        public static int kn_form_approved = 2131952449;
        public static int kn_form_rejected = 2131952450;
        public static int kn_form_released = 2131952451;
        public static int kn_form_response_received = 2131952452;
        public static int kn_form_response_submitted = 2131952453;
        public static int kn_form_suspended = 2131952454;
        public static int kn_guides = 2131952455;
        public static int kn_leave_approved = 2131952456;
        public static int kn_leave_assigned = 2131952457;
        public static int kn_leave_rejected = 2131952458;
        public static int kn_leave_removed = 2131952459;
        public static int kn_location_permission_desc = 2131952460;
        public static int kn_mic_permission_desc = 2131952461;
        public static int kn_my_shifts = 2131952462;
        public static int kn_new_attendance_request = 2131952463;
        public static int kn_new_course = 2131952464;
        public static int kn_new_form_shared = 2131952465;
        public static int kn_new_leave_request = 2131952466;
        public static int kn_new_overtime_request = 2131952467;
        public static int kn_next = 2131952468;
        public static int kn_ob_check_internet = 2131952469;
        public static int kn_ob_error = 2131952470;
        public static int kn_ob_error_title = 2131952471;
        public static int kn_ob_transition = 2131952472;
        public static int kn_overtime_request_approved = 2131952473;
        public static int kn_overtime_request_rejected = 2131952474;
        public static int kn_perm_do_not_allow = 2131952475;
        public static int kn_quiz_shared = 2131952476;
        public static int kn_storage_permission_desc = 2131952477;
        public static int kn_task = 2131952478;
        public static int kn_training_shared = 2131952479;
        public static int lang_selec_des = 2131952480;
        public static int language = 2131952481;
        public static int language_selection = 2131952482;
        public static int languages = 2131952483;
        public static int last_check_in = 2131952484;
        public static int last_check_out = 2131952485;
        public static int last_main_validation = 2131952486;
        public static int last_updated_on = 2131952488;
        public static int latest = 2131952489;
        public static int launch_anyway = 2131952490;
        public static int launch_course = 2131952491;
        public static int leaderboard_empty_state = 2131952493;
        public static int leave = 2131952496;
        public static int leave_approve = 2131952499;
        public static int leave_consumed = 2131952500;
        public static int leave_reject = 2131952501;
        public static int leave_request = 2131952502;
        public static int leave_request_approved = 2131952503;
        public static int leave_request_cancelled = 2131952504;
        public static int leave_request_for = 2131952505;
        public static int leave_request_from = 2131952506;
        public static int leave_request_not_submitted = 2131952507;
        public static int leave_request_pending = 2131952508;
        public static int leave_request_rejected = 2131952509;
        public static int leave_request_sent = 2131952510;
        public static int leave_request_submitted_success = 2131952511;
        public static int leave_type_all_day = 2131952512;
        public static int leave_type_all_day_leave = 2131952513;
        public static int leave_type_am = 2131952514;
        public static int leave_type_half_day_leave = 2131952515;
        /**
         * This is the last entry of the table, with the highest identifier shown (2131952516). A
         * name that sorts after leave_type_pm goes below this line.
         */
        public static int leave_type_pm = 2131952516;
    }
}
