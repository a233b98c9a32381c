package com.renrirel.knownuggetssdk;

/**
 * Holds integer resource identifiers grouped by resource type, one nested class per type. Every
 * field is static and the value is only ever a number, never a view or a loaded resource. Anything
 * that needs the real object has to look it up with the matching id.
 */
public final class AppResources {

    /**
     * Identifiers for individual views. Names are unique within this class, but several differ
     * only by case style or a trailing underscore, and each such name maps to a different number.
     */
    public static final class id {
        /**
         * The fields are static but not final. So they are not compile-time constants: Java reads
         * each one at run time rather than inlining it, and none can be used as a switch case
         * label. Branching on these ids needs if/else comparisons.
         */
        public static int tvTimeSlot = 2131364575;
        public static int tvTimeStamp = 2131364576;
        public static int tvTimer = 2131364577;
        public static int tvTimestamp = 2131364578;
        public static int tvTitle = 2131364579;
        public static int tvTitleLabel = 2131364580;
        public static int tvToolbarTitle = 2131364581;
        public static int tvTotalDuration = 2131364582;
        /**
         * This is a separate id from tvTotalDuration (2131364583 versus 2131364582). Looking up a
         * view with the wrong one of the pair does not fail to compile; it just resolves a
         * different id.
         */
        public static int tvTotalDuration_ = 2131364583;
        public static int tvTotalQuiz = 2131364584;
        public static int tvTranslate = 2131364585;
        public static int tvTryAgain = 2131364586;
        public static int tvTryLater = 2131364587;
        public static int tvTurbo = 2131364588;
        public static int tvTurboCharger = 2131364589;
        public static int tvTurnOn = 2131364590;
        public static int tvType = 2131364591;
        public static int tvTypeLabel = 2131364592;
        public static int tvUnAvailabilityStatus = 2131364593;
        public static int tvUnlockDate = 2131364594;
        public static int tvUnsupported = 2131364595;
        public static int tvUploadedBy = 2131364596;
        public static int tvUploadedOn = 2131364597;
        public static int tvUser = 2131364598;
        public static int tvUserDepartment = 2131364599;
        public static int tvUserDesDep = 2131364600;
        public static int tvUserDesignation = 2131364601;
        public static int tvUserDetail = 2131364602;
        public static int tvUserName = 2131364603;
        public static int tvUserRank = 2131364604;
        public static int tvUserScore = 2131364605;
        public static int tvUserTabName = 2131364606;
        public static int tvVideo = 2131364607;
        public static int tvVideoFromGallery = 2131364608;
        /**
         * Values rise in the same order as the names but are not always consecutive. Here
         * tvVideoFromGallery is 2131364608 and tvViewDetails is 2131364610, a step of 2. No code
         * should derive one id by adding an offset to another.
         */
        public static int tvViewDetails = 2131364610;
        public static int tvViewHistory = 2131364611;
        public static int tvViewName = 2131364612;
        public static int tvWordCount = 2131364613;
        public static int tvWordCountNew = 2131364614;
        public static int tvYes = 2131364615;
        /**
         * The order is by character code: upper-case letters sort before the underscore, which
         * sorts before lower-case letters. That is why tvYes (2131364615) precedes tv_audio
         * (2131364616), and the tv_ block precedes the txt_ block.
         */
        public static int tv_audio = 2131364616;
        public static int tv_author_name = 2131364617;
        public static int tv_avatar_inital = 2131364618;
        public static int tv_button = 2131364620;
        public static int tv_cancel = 2131364621;
        public static int tv_cert_notes = 2131364622;
        public static int tv_certificate_title = 2131364623;
        public static int tv_comment_count = 2131364625;
        public static int tv_comment_date = 2131364626;
        public static int tv_comment_message = 2131364627;
        public static int tv_comment_off = 2131364628;
        public static int tv_comment_uname = 2131364629;
        public static int tv_deactive_message = 2131364630;
        public static int tv_doc = 2131364631;
        public static int tv_download = 2131364632;
        public static int tv_dv_desc = 2131364633;
        public static int tv_dv_status = 2131364634;
        public static int tv_dv_title = 2131364635;
        public static int tv_empty = 2131364636;
        public static int tv_end_time = 2131364637;
        public static int tv_exp_month = 2131364638;
        public static int tv_exp_time = 2131364639;
        public static int tv_feed_desc = 2131364640;
        public static int tv_feed_title = 2131364641;
        public static int tv_gallery = 2131364642;
        public static int tv_hotspot_info = 2131364643;
        public static int tv_info = 2131364644;
        public static int tv_inst_disc = 2131364645;
        public static int tv_inst_gotit = 2131364646;
        public static int tv_inst_next = 2131364647;
        public static int tv_inst_skip = 2131364648;
        public static int tv_inst_title = 2131364649;
        public static int tv_issue_task_id = 2131364650;
        public static int tv_item_name = 2131364651;
        public static int tv_jobtype = 2131364652;
        public static int tv_leave_isHalf_day = 2131364654;
        public static int tv_leave_type = 2131364655;
        public static int tv_like_count = 2131364656;
        public static int tv_location = 2131364657;
        public static int tv_location_name = 2131364658;
        public static int tv_locked_seek_text = 2131364659;
        public static int tv_media_message = 2131364660;
        public static int tv_message = 2131364661;
        public static int tv_message_dialog = 2131364662;
        public static int tv_micro_location = 2131364663;
        public static int tv_month = 2131364664;
        public static int tv_more = 2131364665;
        public static int tv_no_cert = 2131364666;
        public static int tv_photo = 2131364667;
        public static int tv_qr_location = 2131364669;
        public static int tv_read_more = 2131364670;
        public static int tv_record_video = 2131364671;
        public static int tv_rem_month = 2131364672;
        public static int tv_rem_time = 2131364673;
        public static int tv_reported = 2131364674;
        public static int tv_result_text = 2131364675;
        public static int tv_role_count = 2131364676;
        public static int tv_role_name = 2131364677;
        public static int tv_roles_with = 2131364678;
        public static int tv_shared_time = 2131364679;
        public static int tv_shift = 2131364680;
        public static int tv_shift_break_duration = 2131364681;
        public static int tv_shift_detail_actual_start_end = 2131364682;
        public static int tv_shift_detail_role_name = 2131364683;
        public static int tv_shift_detail_status = 2131364684;
        public static int tv_shift_detail_user_clockin_out = 2131364685;
        public static int tv_shift_detail_user_name = 2131364686;
        public static int tv_shift_duration = 2131364687;
        public static int tv_shift_location = 2131364688;
        public static int tv_shift_mask = 2131364689;
        public static int tv_shift_name = 2131364690;
        public static int tv_shift_staff = 2131364691;
        public static int tv_shift_user_count = 2131364692;
        public static int tv_start_time = 2131364693;
        public static int tv_status_count = 2131364694;
        public static int tv_status_title = 2131364695;
        public static int tv_stories_time = 2131364696;
        public static int tv_stories_title = 2131364697;
        public static int tv_swipe = 2131364698;
        public static int tv_time_balance = 2131364699;
        /**
         * tv_title (2131364700), tvTitle (2131364579) and txt_title (2131364713) are three
         * distinct ids. Code that looks one up must use the exact name its layout declares.
         */
        public static int tv_title = 2131364700;
        public static int tv_title_dialog = 2131364701;
        public static int tv_upload_video = 2131364702;
        public static int txt_do_not_allow = 2131364706;
        public static int txt_more_info = 2131364707;
        public static int txt_ob_transition = 2131364708;
        public static int txt_ob_transition_msg = 2131364709;
        public static int txt_ob_try_again = 2131364710;
        public static int txt_photos_videos = 2131364711;
        public static int txt_severity = 2131364712;
        public static int txt_title = 2131364713;
        public static int txt_type = 2131364714;
        public static int typeContainer = 2131364715;
        public static int typeIcon = 2131364716;
        public static int uploadImage = 2131364722;
        public static int userAvatar = 2131364724;
        public static int userDesignation = 2131364726;
        public static int userListRow = 2131364728;
        public static int userName = 2131364729;
        public static int userNameRow = 2131364730;
        public static int userSearchPb = 2131364732;
        public static int userSearchRv = 2131364733;
        public static int user_full_name = 2131364737;
        public static int user_picture = 2131364738;
        public static int user_resolve_progress = 2131364739;
        public static int usersAutoComplete = 2131364741;
        public static int v1_divider = 2131364742;
        /**
         * vAttemptDivider is 2131364743 and vCircle is 2131364745, so this is another step of 2
         * rather than 1.
         */
        public static int vAttemptDivider = 2131364743;
        public static int vCircle = 2131364745;
        public static int vColorPicker = 2131364746;
        public static int vDivider = 2131364747;
        public static int vGroupTabIndicator = 2131364749;
        public static int vHorizontaldivider = 2131364750;
        public static int vIndicator = 2131364751;
        public static int vJourneyCircle = 2131364752;
        public static int vJourneyStrip1 = 2131364753;
        public static int vJourneyStrip2 = 2131364754;
        public static int vLine = 2131364755;
        public static int vSeenUnseen = 2131364756;
        public static int vSeverity = 2131364757;
        /**
         * This is distinct from vSeverity (2131364758 versus 2131364757). The same
         * trailing-underscore pattern appears on tvTotalDuration_.
         */
        public static int vSeverity_ = 2131364758;
        public static int vStrip = 2131364759;
        public static int vUnRead = 2131364760;
        public static int vUnReadStrip = 2131364761;
        public static int vUserTabIndicator = 2131364762;
        public static int vVerticalDivider = 2131364763;
        public static int v_bottom_slide = 2131364764;
        public static int v_comment_border = 2131364765;
        public static int v_divider = 2131364766;
        public static int v_dv_status_border = 2131364767;
        public static int v_dv_status_marker = 2131364768;
        public static int v_filter_dot = 2131364769;
        public static int v_gradient = 2131364770;
        public static int v_more_info_bottom = 2131364771;
        public static int v_more_info_top = 2131364772;
        public static int v_top_bar_sheet = 2131364773;
        public static int v_top_gradient = 2131364774;
        public static int vertical = 2131364775;
        public static int verticalViewLikeButton = 2131364776;
        public static int verticalViewSaveButton = 2131364777;
        public static int vertical_viewpager = 2131364779;
        public static int videoBottomLayout = 2131364780;
        public static int videoView = 2131364781;
        public static int video_current_time = 2131364782;
        public static int video_duration = 2131364784;
        public static int video_play_button = 2131364785;
        public static int video_player = 2131364786;
        public static int video_title = 2131364787;
        /**
         * view, view1, view2 and view3 are consecutive (2131364788 to 2131364791), but by the rule
         * above no code should count on that.
         */
        public static int view = 2131364788;
        public static int view1 = 2131364789;
        public static int view2 = 2131364790;
        public static int view3 = 2131364791;
        public static int viewDivider = 2131364792;
        public static int viewImages = 2131364793;
        public static int viewOverlay = 2131364794;
        public static int viewPager = 2131364795;
        public static int viewTitleDivider = 2131364796;
        public static int view_all_iv = 2131364797;
        public static int view_bg = 2131364798;
        public static int view_category = 2131364799;
        public static int view_curve = 2131364800;
        public static int view_insurance = 2131364801;
        public static int view_location = 2131364802;
        public static int view_slider = 2131364804;
        public static int view_social_details = 2131364805;
        public static int view_sort = 2131364806;
        public static int view_source = 2131364807;
        public static int view_sub_category = 2131364808;
        public static int view_yt = 2131364815;
        public static int vpShare = 2131364818;
        public static int vpTasks = 2131364819;
        public static int vp_feed_video = 2131364820;
        public static int vp_inst_container = 2131364821;
        public static int vp_inst_image = 2131364822;
        public static int vp_stories_card_container = 2131364823;
        public static int vp_stories_container = 2131364824;
        public static int webview_quiz_result = 2131364825;
        public static int webview_rl = 2131364826;
        public static int wordCount = 2131364835;
        public static int wvForm = 2131364842;
        public static int wv_container = 2131364844;
        public static int wv_progress = 2131364845;
        public static int year_left_arrow = 2131364848;
        public static int year_range_text_view = 2131364849;
        public static int year_range_view = 2131364850;
        public static int year_right_arrow = 2131364851;
        public static int youtube_button = 2131364852;
        public static int youtube_container = 2131364853;
        public static int youtube_player = 2131364854;
        public static int youtube_player_view = 2131364856;
        public static int yt_fullscreen_button = 2131364857;
        public static int yt_seekbar = 2131364858;
        public static int ytplayerFrag = 2131364859;
        public static int zoom = 2131364860;

        /**
         * The private constructor stops instances of this holder from being created; only its
         * static fields are meant to be used.
         */
        private id() {}
    }

    /**
     * Identifiers for integer resources. The number here is the id used to fetch the value, not
     * the value itself.
     */
    public static final class integer {
        /**
         * The two ids in this class are far apart (2131427334 and 2131427403). Values within a
         * type need not be close together.
         */
        public static int default_circle_indicator_orientation = 2131427334;
        public static int slide_animation_duration = 2131427403;

        /**
         * Like id, this holder cannot be instantiated from outside.
         */
        private integer() {}
    }

    /**
     * Identifiers for layout resources, following the same ordering rule as the id class.
     */
    public static final class layout {
        /**
         * These are also plain static ints, not final, so they cannot serve as switch case labels.
         */
        public static int activity_all_shift_detail = 2131558429;
        public static int activity_announcement_v2 = 2131558430;
        public static int activity_asset_detail = 2131558431;
        public static int activity_attendance_camera = 2131558434;
        public static int activity_attendance_geo_map = 2131558435;
        public static int activity_audio_player = 2131558437;
        public static int activity_availability_create = 2131558439;
        public static int activity_availability_preference = 2131558440;
        public static int activity_bar_code = 2131558442;
        public static int activity_blocking_nugget = 2131558443;
        public static int activity_browser = 2131558445;
        public static int activity_carousel = 2131558446;
        public static int activity_certificate_view = 2131558448;
        public static int activity_chat_media_center = 2131558452;
        public static int activity_comment = 2131558456;
        public static int activity_comments = 2131558457;
        public static int activity_compliment_macro_dialog = 2131558461;
        public static int activity_course_detail = 2131558464;
        public static int activity_create_shift = 2131558466;
        public static int activity_custom_camera = 2131558468;
        public static int activity_draft_form_list = 2131558471;
        public static int activity_edit_shift_attendance = 2131558472;
        public static int activity_error = 2131558475;
        public static int activity_form_folder_detail_list = 2131558476;
        public static int activity_form_list = 2131558477;
        public static int activity_form_pdf_share = 2131558480;
        public static int activity_form_view = 2131558481;
        public static int activity_group_member_list = 2131558485;
        public static int activity_image_annotation = 2131558487;
        public static int activity_issue = 2131558490;
        public static int activity_issue_close = 2131558491;
        public static int activity_issue_details_view = 2131558493;
        public static int activity_issue_report = 2131558494;
        public static int activity_kn_chat = 2131558495;
        public static int activity_kn_group_chat = 2131558496;
        public static int activity_language_selection = 2131558497;
        public static int activity_leave_request_web_view = 2131558506;
        public static int activity_liveness_detection = 2131558507;
        public static int activity_lmscourse_modules = 2131558508;
        public static int activity_lmsoverlay = 2131558509;
        public static int activity_macro_notification_dialog = 2131558512;
        public static int activity_matisse = 2131558514;
        public static int activity_media_list = 2131558515;
        public static int activity_media_list_v1 = 2131558516;
        public static int activity_media_nugget = 2131558517;
        public static int activity_media_pick_empty = 2131558518;
        public static int activity_media_preview = 2131558519;
        public static int activity_notes = 2131558529;
        public static int activity_nugget = 2131558531;
        public static int activity_onboarding_transition = 2131558532;
        public static int activity_pdf = 2131558533;
        public static int activity_pdf_render = 2131558534;
        public static int activity_pdfnugget = 2131558535;
        public static int activity_playlist = 2131558536;
        public static int activity_quiz_nugget = 2131558539;
        public static int activity_sample_image = 2131558545;
        public static int activity_scorm = 2131558547;
        public static int activity_search = 2131558548;
        public static int activity_share = 2131558553;
        public static int activity_shift_detail = 2131558554;
        public static int activity_shift_end_alarm = 2131558555;
        public static int activity_signature = 2131558557;
        public static int activity_social_details = 2131558558;
        public static int activity_stories = 2131558560;
        public static int activity_survey_nugget = 2131558562;
        public static int activity_task_detail_new = 2131558565;
        public static int activity_task_nugget = 2131558567;
        public static int activity_tenor_search = 2131558570;
        public static int activity_text_image_nugget = 2131558571;
        public static int activity_text_notes = 2131558572;
        public static int activity_text_nugget = 2131558573;
        public static int activity_user_search = 2131558579;
        public static int activity_vertical_nugget = 2131558580;
        public static int activity_vertical_yt_nugget = 2131558581;
        public static int activity_video_nugget = 2131558582;
        public static int activity_video_player2 = 2131558583;
        public static int activity_youtube_nugget = 2131558585;
        public static int activity_youtube_player = 2131558586;
        public static int activity_youtube_player_1 = 2131558587;
        public static int activity_youtube_player_v2 = 2131558588;
        public static int album_list_item = 2131558589;
        public static int alert_dialog_double = 2131558590;
        public static int alert_dialog_single = 2131558591;
        public static int alert_end_shift = 2131558592;
        public static int attendance_report_rowview = 2131558594;
        public static int audio_player_dialog = 2131558595;
        public static int audio_record_layout = 2131558596;
        public static int audio_rowview = 2131558597;
        public static int auto_checkin_checkout_alert = 2131558598;
        public static int availability_day_picker = 2131558599;
        public static int bluetooth_info_alert = 2131558603;
        public static int bottom_sheet_recycler_feed = 2131558604;
        public static int calling_code_list_item = 2131558607;
        public static int captured_image_item = 2131558609;
        public static int card_button = 2131558610;
        public static int card_loader = 2131558611;
        public static int card_progress_layout = 2131558612;
        public static int cardview_progress_bar = 2131558613;
        public static int carousel_effect_seprate_view = 2131558614;
        public static int carousel_effect_view = 2131558615;
        public static int chat_attachment_dialog = 2131558616;
        public static int chat_options_dialog = 2131558617;
        public static int checkin_checkout_alert_info = 2131558618;
        public static int checkin_checkout_success_alert = 2131558619;
        public static int checkin_checkout_success_dialog = 2131558620;
        public static int checkin_checkout_success_popup = 2131558621;
        public static int checklist_item_row_view = 2131558622;
        public static int checklist_row_view = 2131558623;
        public static int color_picker_item_list = 2131558625;
        public static int comment_rowview = 2131558626;
        public static int completed_task_list_item = 2131558627;
        public static int completed_task_new = 2131558628;
        public static int contacts_rowview = 2131558629;
        /**
         * The double underscore in crop__activity_crop and crop__layout_done_cancel is part of the
         * name as declared and sorts after the single-underscore names. crop__activity_crop is
         * 2131558635, right after contacts_rowview at 2131558629.
         */
        public static int crop__activity_crop = 2131558635;
        public static int crop__layout_done_cancel = 2131558636;
        public static int custom_calender_layout = 2131558637;
        public static int custom_day_layout = 2131558638;
        public static int custom_indicator = 2131558641;
        public static int custom_progress_alert = 2131558642;
        public static int custom_progress_layout = 2131558643;
        public static int date_list_item = 2131558645;
        public static int default_player_ui = 2131558646;
        public static int default_player_ui_know = 2131558647;
        public static int default_player_ui_know_v2 = 2131558648;
        public static int dialog_addtask = 2131558664;
        public static int dialog_camera_progress = 2131558665;
        public static int dialog_chat_reply = 2131558666;
        public static int dialog_image_picker = 2131558667;
        public static int dialog_sendaudio = 2131558669;
        public static int dialog_shareaudio = 2131558670;
        public static int dialog_shift_edit_delete = 2131558671;
        public static int dialog_video_picker = 2131558672;
        public static int dialog_with_list = 2131558673;
        public static int dialog_without_icon = 2131558674;
        public static int discard_submitted_edit_form_dialog = 2131558675;
        public static int draft_form_item = 2131558676;
        public static int drop_shift_dialog_ui = 2131558677;
        public static int dropdown_textview = 2131558678;
        public static int edittext_input = 2131558680;
        public static int empty_view_layout = 2131558681;
        public static int failure_alert = 2131558692;
        public static int feed_launch_course_footer = 2131558693;
        public static int feed_list_item = 2131558694;
        public static int feed_list_item_v1 = 2131558695;
        public static int feed_list_item_v2 = 2131558696;
        public static int feed_notificationitem = 2131558697;
        public static int form_bottom_dialog = 2131558698;
        public static int form_delete_bottom_dialog = 2131558699;
        public static int form_new_list_item = 2131558700;
        public static int form_response_main_list = 2131558701;
        public static int form_search_response_detail_row = 2131558702;
        public static int form_to_fill_workflow_item = 2131558703;
        public static int forms_list_item = 2131558704;
        /**
         * fragment_form_list (2131558727) follows forms_list_item (2131558704) with a step of 23.
         * Adjacent names in this listing can have widely separated values.
         */
        public static int fragment_form_list = 2131558727;
        public static int fragment_form_list_header_holder = 2131558728;
        public static int fragment_image_announcement = 2131558732;
        public static int fragment_list_dialog = 2131558738;
        public static int fragment_list_header_holder = 2131558739;
        public static int fragment_media_center_doc = 2131558741;
        public static int fragment_media_center_image = 2131558742;
        public static int fragment_media_center_videos = 2131558743;
        public static int fragment_media_selection = 2131558744;
        public static int fragment_new_form_header = 2131558754;
        public static int fragment_pdf_announcement = 2131558758;
        public static int fragment_preview_item = 2131558759;
        public static int fragment_severity_dialog = 2131558768;
        public static int fragment_shift_role = 2131558770;
        public static int fragment_stories = 2131558772;
        public static int fragment_stories_cards = 2131558773;
        public static int fragment_super_home_header = 2131558775;
        public static int fragment_text_announcement = 2131558776;
        public static int fragment_video_announcement = 2131558778;
        /**
         * The next value after fragment_video_announcement (2131558778) is 2131558780, not
         * 2131558779. Treat every value as opaque rather than computing it.
         */
        public static int gamification_alert_dialog_single = 2131558780;
        public static int gamification_mini_layout = 2131558781;
        public static int gif_base = 2131558782;
        public static int gif_search_no_results = 2131558783;
        public static int group_list_item_selectable = 2131558784;
        public static int group_list_rowview = 2131558785;
        public static int group_listview = 2131558786;
        public static int group_member_list_item = 2131558787;
        public static int group_received_msg_list_item = 2131558788;
        public static int group_rowview = 2131558789;
        public static int group_sent_msg_list_item = 2131558790;
        public static int horizontal_calendar_view = 2131558791;
        public static int image_carousel = 2131558792;
        public static int image_list_item = 2131558793;
        public static int incident_list_item = 2131558796;
        public static int info_alert = 2131558797;
        public static int info_msg_alert_dialog = 2131558798;
        public static int issue_audio_item = 2131558799;
        public static int issue_audio_player_layout = 2131558800;
        public static int issue_bottom_dialog = 2131558801;
        public static int issue_close_add_remark_dialog = 2131558802;
        public static int issue_date_header = 2131558803;
        public static int issue_detail_item = 2131558804;
        public static int issue_image_item = 2131558805;
        public static int issue_media_upload_popup = 2131558806;
        public static int issue_nugget_row_view = 2131558807;
        public static int issue_pdf_item = 2131558808;
        public static int issue_remark_item = 2131558809;
        public static int issue_severity_list_item = 2131558810;
        public static int issue_severity_progress_item = 2131558811;
        public static int issue_share_item = 2131558812;
        public static int issue_start_complete_dialog = 2131558813;
        public static int issue_status_item = 2131558814;
        public static int issue_task_item_new = 2131558815;
        public static int issue_video_item = 2131558816;
        public static int issue_view_layout = 2131558817;
        public static int item_attendance_edit_request = 2131558818;
        public static int item_bottom_sheet_list = 2131558819;
        public static int item_compliment_row = 2131558820;
        public static int item_day_view = 2131558821;
        public static int item_form_folder = 2131558822;
        public static int item_issue_update = 2131558823;
        public static int item_leave_applications = 2131558824;
        public static int item_media_center_image = 2131558825;
        public static int item_media_center_video = 2131558826;
        public static int item_media_doc = 2131558827;
        public static int item_notification_bell_view = 2131558829;
        public static int item_offline_submission = 2131558830;
        public static int item_overtime_request = 2131558831;
        public static int item_search_suggestion = 2131558832;
        public static int item_tag = 2131558833;
        /**
         * kn_categoties_item and kn_categoties_view are used exactly as spelled. Any reference has
         * to match this spelling, or it will not compile.
         */
        public static int kn_categoties_item = 2131558834;
        public static int kn_categoties_view = 2131558835;
        public static int kn_day_view = 2131558836;
        public static int kn_grid_item = 2131558837;
        public static int kn_view_horizontal_image = 2131558838;
        public static int kn_view_horizontal_item = 2131558839;
        public static int kn_view_material_dialog = 2131558840;
        public static int kn_view_pdf_list = 2131558841;
        public static int kn_view_social_multimedia = 2131558842;
    }
}
