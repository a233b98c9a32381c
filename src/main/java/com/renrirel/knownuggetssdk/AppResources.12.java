package com.renrirel.knownuggetssdk;

// Resource identifiers of the SDK: the string, style, styleable and xml resource groups.
public final class AppResources {

    /**
     * String resource ids. Each field holds one id, and no two fields here share a value. The
     * fields are public static but not final, so they are not compile-time constants. They cannot
     * serve as case labels in a switch, and every read goes to the field at run time rather than
     * to a value copied in at compile time.
     */
    public static final class string {
        public static int storage_permission_required_time = 2131953287;
        public static int stories_got_it = 2131953288;
        public static int stories_inst_disc_a = 2131953289;
        public static int stories_inst_disc_b = 2131953290;
        public static int stories_inst_disc_c = 2131953291;
        public static int stories_inst_disc_d = 2131953292;
        public static int stories_inst_title_a = 2131953293;
        public static int stories_inst_title_b = 2131953294;
        public static int stories_inst_title_c = 2131953295;
        public static int stories_inst_title_d = 2131953296;
        public static int stories_skip = 2131953297;
        public static int stories_title = 2131953298;
        /**
         * The values are not consecutive: stories_title is 2131953298 and submit_a_new_form is
         * 2131953302. No arithmetic on these ids, such as "next string = id + 1", holds across the
         * group.
         */
        public static int submit_a_new_form = 2131953302;
        public static int submit_update = 2131953304;
        public static int submitted = 2131953305;
        public static int submitted_at = 2131953306;
        public static int submitted_by = 2131953307;
        public static int success = 2131953308;
        public static int sun = 2131953309;
        public static int survey = 2131953310;
        public static int survey_completed = 2131953311;
        public static int survey_exit_message = 2131953312;
        public static int survey_exit_title = 2131953313;
        public static int survey_proceed = 2131953314;
        public static int survey_submitted = 2131953315;
        public static int survey_submitted_msg = 2131953316;
        public static int survey_submitted_success = 2131953317;
        public static int suspended = 2131953318;
        public static int svc_code = 2131953319;
        public static int swipe_to_continue = 2131953320;
        public static int tags = 2131953323;
        public static int take_clear_picture = 2131953324;
        public static int take_photo = 2131953325;
        public static int take_picture_to_checkin = 2131953326;
        public static int take_picture_to_checkout = 2131953327;
        public static int take_video = 2131953328;
        public static int taking_more_time_out = 2131953329;
        public static int tap_to_reload = 2131953330;
        public static int task_camera_permission_message = 2131953332;
        public static int task_close_alert_message = 2131953333;
        public static int task_create_msg = 2131953334;
        public static int task_created = 2131953335;
        public static int task_created_successfully = 2131953336;
        public static int task_id = 2131953338;
        public static int task_in_progress = 2131953339;
        public static int task_inprogress = 2131953340;
        public static int task_name = 2131953341;
        public static int task_not_assigned_to_you = 2131953342;
        public static int task_not_started = 2131953343;
        public static int task_remark_camera_permission_message = 2131953344;
        public static int task_remark_storage_permission_message = 2131953345;
        public static int task_storage_permission_message = 2131953346;
        public static int task_title = 2131953348;
        public static int tasks_today = 2131953350;
        public static int text_copied = 2131953353;
        public static int text_question_hint = 2131953354;
        public static int thank_you_for_answering = 2131953355;
        public static int there_are_no_announcements = 2131953356;
        public static int there_are_no_entries = 2131953357;
        public static int this_form_is_being_filled_by = 2131953358;
        public static int this_shift_no_longer_available = 2131953359;
        public static int this_user_is_deactivated = 2131953360;
        public static int this_will_be_removed = 2131953361;
        public static int thu = 2131953362;
        public static int time = 2131953363;
        public static int time_colon = 2131953365;
        public static int time_select = 2131953367;
        public static int timeout = 2131953368;
        public static int title = 2131953369;
        public static int title_activity_asset = 2131953370;
        public static int title_activity_issue_details_view_compose = 2131953373;
        public static int title_activity_playlist = 2131953376;
        public static int title_asterisk = 2131953379;
        public static int title_mandate = 2131953380;
        public static int title_no_search_result = 2131953381;
        public static int to = 2131953382;
        public static int to_record_audio = 2131953383;
        public static int today = 2131953384;
        public static int todo = 2131953385;
        public static int training = 2131953389;
        public static int translate = 2131953391;
        public static int translating = 2131953392;
        public static int try_again = 2131953393;
        public static int try_later = 2131953394;
        public static int try_later_s = 2131953395;
        public static int tue = 2131953396;
        public static int tuesday = 2131953397;
        public static int turbocharger = 2131953398;
        public static int turn_on = 2131953399;
        public static int turn_on_location = 2131953401;
        public static int type = 2131953402;
        public static int type_of_task = 2131953403;
        public static int type_your_message = 2131953404;
        public static int unable_checkout_msg = 2131953405;
        public static int unable_checkout_title = 2131953406;
        public static int unable_retry = 2131953407;
        public static int unable_to_checkin = 2131953408;
        public static int unable_to_checkout = 2131953409;
        public static int unable_to_create_task = 2131953410;
        public static int unable_to_end_shift = 2131953411;
        public static int unable_to_save_avaiability = 2131953412;
        public static int unable_to_save_avaiability_msg = 2131953413;
        public static int unable_to_start_shift = 2131953414;
        public static int unable_to_upload_task_photo = 2131953415;
        public static int unalbe_to_range_beacons = 2131953416;
        public static int unavailable = 2131953417;
        public static int unknown = 2131953418;
        public static int unknown_error = 2131953419;
        public static int unknown_geofence_error = 2131953420;
        public static int unknown_geofence_transition = 2131953421;
        public static int unlimited_attempts = 2131953422;
        public static int unlocks_on = 2131953423;
        public static int unmute = 2131953424;
        public static int unsaved_edits = 2131953425;
        public static int upcoming_shifts = 2131953426;
        public static int update_asset = 2131953427;
        public static int update_attendance_only = 2131953428;
        public static int update_both = 2131953429;
        public static int update_severity = 2131953430;
        public static int updated = 2131953431;
        public static int updated_location = 2131953432;
        public static int updated_location_to = 2131953433;
        public static int updated_the_description = 2131953434;
        public static int updated_the_location = 2131953435;
        public static int updated_the_title = 2131953436;
        public static int updating = 2131953437;
        public static int upload_cancelled = 2131953438;
        public static int upload_failed = 2131953439;
        public static int upload_gallery = 2131953440;
        public static int upload_video = 2131953441;
        public static int uploaded = 2131953442;
        public static int uploaded_percent = 2131953443;
        public static int uploading = 2131953444;
        public static int uploading_audio = 2131953445;
        public static int uploading_normal = 2131953446;
        public static int uploading_photo = 2131953447;
        public static int uploading_video = 2131953448;
        public static int user = 2131953451;
        public static int user_unavailable = 2131953452;
        public static int users = 2131953453;
        public static int value = 2131953454;
        public static int video = 2131953455;
        public static int video_s = 2131953456;
        public static int video_size = 2131953457;
        public static int video_storage_permission_message = 2131953458;
        public static int video_uploaded = 2131953459;
        public static int view_all = 2131953461;
        public static int view_attendance_for = 2131953462;
        public static int view_details = 2131953463;
        public static int view_history = 2131953464;
        public static int view_image_attachment = 2131953465;
        public static int view_less = 2131953466;
        public static int view_video_attachment = 2131953467;
        public static int voice_message = 2131953468;
        public static int wait = 2131953469;
        public static int warning = 2131953470;
        public static int wed = 2131953471;
        public static int wednesday = 2131953472;
        public static int weekly = 2131953473;
        public static int where = 2131953475;
        public static int which_leave = 2131953476;
        public static int which_shift = 2131953477;
        public static int who_is_working = 2131953478;
        public static int with = 2131953479;
        public static int with_app_loc = 2131953480;
        public static int write_a_message = 2131953481;
        public static int write_note = 2131953482;
        public static int wrong_beacon_msg = 2131953483;
        public static int years = 2131953497;
        public static int yes = 2131953498;
        public static int yesterday = 2131953499;
        public static int you = 2131953500;
        public static int you_are_checked_in = 2131953501;
        public static int you_are_checked_out = 2131953502;
        public static int you_cancelled_incident_upload = 2131953503;
        public static int you_cancelled_photo_upload = 2131953504;
        public static int you_cannot_set_availability_for_a_past_date = 2131953505;
        public static int you_have_acknowleged = 2131953506;
        public static int you_have_been = 2131953507;
        public static int you_have_cancelled_audio_upload = 2131953508;
        public static int you_have_cancelled_file_upload = 2131953509;
        public static int you_have_cancelled_photo_upload = 2131953510;
        public static int you_have_cancelled_video_upload = 2131953511;
        public static int you_have_earned = 2131953512;
        public static int you_have_no_upcoming_shifts = 2131953513;
        public static int you_have_signed_out = 2131953514;
        public static int you_havent_submitted_form = 2131953515;
        public static int you_scored = 2131953516;
        public static int you_started_shift_at = 2131953517;
        public static int you_were_mentioned_in_an_announcement = 2131953518;
        public static int you_won_t_be_able_to_send_receive_any_message = 2131953519;
        public static int your_answer = 2131953520;
        public static int your_checkin_at_qr_loc = 2131953521;
        public static int your_closest_area = 2131953522;
        /**
         * These two come after the rest of the list, yet their values (2131953299 and 2131953300)
         * are lower than submit_a_new_form's. Field order in this class says nothing about numeric
         * order, so nothing should rely on one.
         */
        public static int sub_category = 2131953299;
        public static int submit = 2131953300;

        /**
         * The private constructor keeps this holder of ids from being instantiated. The same
         * applies to the other nested groups.
         */
        private string() {
        }
    }

    /**
     * Style resource ids, all in a higher numeric range than the string ids above. Like the
     * strings, they are mutable static ints, not constants.
     */
    public static final class style {
        public static int AccentProgressBar = 2132017152;
        public static int AppTheme = 2132017164;
        public static int AppTheme_AppBarOverlay = 2132017165;
        public static int AppTheme_Dialog = 2132017166;
        public static int AppTheme_NoActionBar = 2132017167;
        public static int AppTheme_PopupOverlay = 2132017168;
        public static int BaseBottomSheetDialog = 2132017448;
        public static int BottomDialogTheme = 2132017449;
        public static int BottomSheet = 2132017450;
        public static int BottomSheetDialogTheme = 2132017451;
        public static int CalendarTheme = 2132017452;
        public static int ColorButton1 = 2132017456;
        public static int ColorButton2 = 2132017457;
        public static int ColorButton3 = 2132017458;
        public static int ColorButton4 = 2132017459;
        public static int ColorButton5 = 2132017460;
        public static int ColorButton6 = 2132017461;
        public static int ColorButton7 = 2132017462;
        public static int ColorButton8 = 2132017463;
        public static int ColorButton9 = 2132017464;
        public static int ColorButtonAccent = 2132017465;
        public static int ColorButtonAccentAccept = 2132017466;
        public static int ColorButtonAccentLight = 2132017467;
        public static int ColorButtonAccentStart = 2132017468;
        public static int ColorButtonBlue = 2132017469;
        public static int ColorButtonEndShift = 2132017470;
        public static int ColorButtonGreen = 2132017471;
        public static int ColorButtonGreenAccent = 2132017472;
        public static int ColorButtonPrimaryDark = 2132017473;
        public static int ColorButtonRed = 2132017474;
        public static int Crop = 2132017475;
        public static int Crop_ActionButton = 2132017476;
        public static int Crop_ActionButtonText = 2132017477;
        public static int Crop_ActionButtonText_Cancel = 2132017478;
        public static int Crop_ActionButtonText_Done = 2132017479;
        public static int Crop_DoneCancelBar = 2132017480;
        public static int CustomActionBar = 2132017482;
        public static int CustomDatePickerDialog = 2132017483;
        public static int CustomTextAppearanceTab = 2132017484;
        public static int KNAppThemeActionBar = 2132017523;
        public static int Matisse_Dracula = 2132017546;
        public static int Matisse_Zhihu = 2132017547;
        public static int MyDatePicker = 2132017554;
        public static int MyDialogTheme = 2132017555;
        public static int NoTitleDialog = 2132017558;
        public static int NoTitleDialog80 = 2132017559;
        public static int NoTitleDialogLMS = 2132017560;
        public static int Popup_Dracula = 2132017575;
        public static int Popup_Zhihu = 2132017576;
        public static int PrimaryFlatButton = 2132017577;
        public static int SubmitButtonMaterialDialog = 2132017686;
        public static int SubmitButtonStyle = 2132017687;
        public static int SubmitButtonStyleIssue = 2132017688;
        public static int SubmitButtonStyleNew = 2132017689;
        public static int SubmitButtonStyle_NoBg = 2132017690;
        public static int TextDescriptionStyle = 2132017851;
        public static int TextMsgStyle = 2132017852;
        public static int Theme_Knownuggetsandroid = 2132017882;
        public static int Theme_Knownuggetsandroid_AppBarOverlay = 2132017883;
        public static int Theme_Knownuggetsandroid_NoActionBar = 2132017884;
        public static int Theme_Knownuggetsandroid_PopupOverlay = 2132017885;
        public static int Theme_Transparent = 2132017964;
        public static int Toolbar_Dracula = 2132018085;
        public static int Toolbar_Zhihu = 2132018086;
        public static int TransparentDialog = 2132018088;
        public static int WhiteProgressBar = 2132018089;
        public static int Widget_AppTheme_MaterialCalendar_HeaderToggleButton = 2132018163;
        public static int Widget_AppTheme_MaterialDatePicker = 2132018164;
        public static int Widget_Button_Toggle = 2132018165;
        public static int addAnotherButton = 2132018506;
        public static int bottomDialogOptionTextStyle = 2132018507;
        public static int completeActive = 2132018508;
        public static int dialogTheme = 2132018509;
        public static int edittext_onboarding = 2132018511;
        public static int myTabLayoutStyle = 2132018512;
        public static int myTabLayoutStyle14 = 2132018513;
        public static int myTabTextStyle = 2132018514;
        public static int toggleButton = 2132018516;
        private style() {
        }
    }

    /**
     * Each int[] below lists attribute ids in ascending order. Each Name_attr field is the
     * position of that attribute inside the array named Name. An index is only meaningful for its
     * own array. If an entry is added to or removed from an array, the index fields of every later
     * entry shift by one and must move with it.
     */
    public static final class styleable {
        /**
         * A field with no initializer is 0 by Java's default for static ints. It therefore names
         * the first slot of its array, the same as an explicit "= 0".
         */
        public static int CardButton_cardBgColor;
        public static int CardButton_text = 1;
        public static int CardButton_textViewColor = 2;
        public static int CardButton_textViewSize = 3;
        public static int CarouselView_animateOnBoundary;
        public static int CarouselView_autoPlay = 1;
        public static int CarouselView_disableAutoPlayOnUserInteraction = 2;
        public static int CarouselView_fillColor = 3;
        public static int CarouselView_indicatorGravity = 4;
        public static int CarouselView_indicatorMarginHorizontal = 5;
        public static int CarouselView_indicatorMarginVertical = 6;
        public static int CarouselView_indicatorOrientation = 7;
        public static int CarouselView_pageColor = 8;
        public static int CarouselView_pageTransformInterval = 9;
        public static int CarouselView_pageTransformer = 10;
        public static int CarouselView_radius = 11;
        public static int CarouselView_slideInterval = 12;
        public static int CarouselView_snap = 13;
        public static int CarouselView_strokeColor = 14;
        public static int CarouselView_strokeWidth = 15;
        public static int ChatAudioPlayerView_isFromIssue;
        public static int CircleImageView_civ_border_color;
        public static int CircleImageView_civ_border_overlay = 1;
        public static int CircleImageView_civ_border_width = 2;
        public static int CircleImageView_civ_fill_color = 3;
        /**
         * The two attributes with the smallest ids sort first, so they take slots 0 and 1 ahead of
         * the larger ids. This is why android_background is 1 and android_orientation is 0.
         */
        public static int CirclePageIndicator_android_background = 1;
        public static int CirclePageIndicator_android_orientation;
        public static int CirclePageIndicator_centered = 2;
        public static int CirclePageIndicator_fillColor = 3;
        public static int CirclePageIndicator_pageColor = 4;
        public static int CirclePageIndicator_radius = 5;
        public static int CirclePageIndicator_snap = 6;
        public static int CirclePageIndicator_strokeColor = 7;
        public static int CirclePageIndicator_strokeWidth = 8;
        /**
         * For single-entry arrays the only valid index is 0, whether it is written out, as here,
         * or left to the default, as with ChatAudioPlayerView_isFromIssue.
         */
        public static int CircularProgressBar_cpbBackgroundColor = 0;
        public static int ComplimentListView_isReceivedCompliment = 0;
        public static int CropImageView_highlightColor;
        public static int CropImageView_showCircle = 1;
        public static int CropImageView_showHandles = 2;
        public static int CropImageView_showThirds = 3;
        public static int CustomTypeface_typeface;
        public static int CustomView_accentColor = 0;
        public static int CustomView_backgroundColor = 1;
        public static int CustomView_primaryBorderColor = 2;
        public static int CustomView_primaryColor = 3;
        public static int CustomView_primaryTextColor = 4;
        public static int CustomView_secondaryBorderColor = 5;
        public static int CustomView_secondaryTextColor = 6;
        public static int DonutProgress_donut_background_color;
        public static int DonutProgress_donut_circle_starting_degree = 1;
        public static int DonutProgress_donut_finished_color = 2;
        public static int DonutProgress_donut_finished_stroke_width = 3;
        public static int DonutProgress_donut_inner_bottom_text = 4;
        public static int DonutProgress_donut_inner_bottom_text_color = 5;
        public static int DonutProgress_donut_inner_bottom_text_size = 6;
        public static int DonutProgress_donut_inner_drawable = 7;
        public static int DonutProgress_donut_max = 8;
        public static int DonutProgress_donut_prefix_text = 9;
        public static int DonutProgress_donut_progress = 10;
        public static int DonutProgress_donut_show_text = 11;
        public static int DonutProgress_donut_suffix_text = 12;
        public static int DonutProgress_donut_text = 13;
        public static int DonutProgress_donut_text_color = 14;
        public static int DonutProgress_donut_text_size = 15;
        public static int DonutProgress_donut_unfinished_color = 16;
        public static int DonutProgress_donut_unfinished_stroke_width = 17;
        /**
         * This array and EditTextInput both begin with 16843091 and 16843104. In both, maxLines is
         * index 0 and maxLength is index 1.
         */
        public static int DropDownTextView_android_maxLength = 1;
        public static int DropDownTextView_android_maxLines;
        public static int DropDownTextView_fieldText = 2;
        public static int DropDownTextView_fieldTitle = 3;
        public static int DropDownTextView_isMandate = 4;
        /**
         * Index order follows the array's ascending ids, not the order of the names. maxLines (0)
         * → 16843091, maxLength (1) → 16843104, digits (2) → 16843110, inputType (3) → 16843296,
         * then editTextHeight (4) → 2130969117.
         */
        public static int EditTextInput_android_digits = 2;
        public static int EditTextInput_android_inputType = 3;
        public static int EditTextInput_android_maxLength = 1;
        public static int EditTextInput_android_maxLines;
        public static int EditTextInput_editTextHeight = 4;
        public static int EditTextInput_gravity = 5;
        public static int EditTextInput_hint = 6;
        public static int EditTextInput_title = 7;
        public static int ImageCarousel_isBannerImage;
        public static int ImageCarousel_isHotSpot = 1;
        public static int ImageCarousel_isLMS = 2;
        public static int ImageCarousel_isZoomEnabled = 3;
        public static int IssueSeverityView_isVertical;
        public static int KNWeekCalendar_dayNameLength;
        public static int KNWeekCalendar_daysBackgroundColor = 1;
        public static int KNWeekCalendar_daysTextColor = 2;
        public static int KNWeekCalendar_daysTextSize = 3;
        public static int KNWeekCalendar_hideNames = 4;
        public static int KNWeekCalendar_numOfPages = 5;
        public static int KNWeekCalendar_selectedBgColor = 6;
        public static int KNWeekCalendar_todaysDateBgColor = 7;
        public static int KNWeekCalendar_todaysDateTextColor = 8;
        public static int KNWeekCalendar_weekBackgroundColor = 9;
        public static int KNWeekCalendar_weekTextColor = 10;
        public static int KNWeekCalendar_weekTextSize = 11;
        public static int LMSCourseListView_coursesType = 0;
        public static int MyCoursesView_courseType = 0;
        public static int PinnedNuggetsView_isNewView = 0;
        public static int ReadMoreTextView_colorClickableText;
        public static int ReadMoreTextView_showTrimExpandedText = 1;
        public static int ReadMoreTextView_trimCollapsedText = 2;
        public static int ReadMoreTextView_trimExpandedText = 3;
        public static int ReadMoreTextView_trimLength = 4;
        public static int ReadMoreTextView_trimLines = 5;
        public static int ReadMoreTextView_trimMode = 6;
        public static int RecyclerViewFeed_classificationType;
        public static int RecyclerViewFeed_isSuperFeedView = 1;
        public static int ShiftsListView_pageType = 0;
        public static int StoriesView_circular = 0;
        public static int StoriesView_itemHeight = 1;
        public static int StoriesView_itemTextColor = 2;
        public static int StoriesView_itemWidth = 3;
        public static int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static int hcv_removeHandler;
        public static int signature_enableSignature;
        public static int signature_penColor = 1;
        public static int signature_penSize = 2;
        public static int signature_signatureBackgroundColor = 3;
        /**
         * These arrays are public, static and non-final. Any code can replace the reference or
         * overwrite an entry, and that breaks the match with the index fields above.
         */
        public static int[] CardButton = {2130968789, 2130970007, 2130970085, 2130970086};
        /**
         * CarouselView has 16 entries, so its index fields run from 0 (animateOnBoundary) to 15
         * (strokeWidth). Several ids here also appear in CirclePageIndicator at different
         * positions. For example, 2130969702 is slot 8 here (CarouselView_pageColor) but slot 4
         * there (CirclePageIndicator_pageColor). Indexes from one array must not be used on the
         * other.
         */
        public static int[] CarouselView = {2130968642, 2130968676, 2130969064, 2130969206, 2130969335, 2130969337,
                2130969338, 2130969339, 2130969702, 2130969703, 2130969704, 2130969769, 2130969904, 2130969909,
                2130969946, 2130969947};
        /**
         * One-entry array; its single index field, ChatAudioPlayerView_isFromIssue, is 0 by
         * default.
         */
        public static int[] ChatAudioPlayerView = {2130969346};
        public static int[] CircleImageView = {2130968855, 2130968856, 2130968857, 2130968858};
        /**
         * Nine entries, indexes 0 to 8. The two smallest ids lead the array, and the shared ids
         * follow in ascending order. fillColor sits at slot 3 here and in CarouselView alike, but
         * that match is a coincidence of sorting.
         */
        public static int[] CirclePageIndicator = {16842948, 16842964, 2130968809, 2130969206, 2130969702, 2130969769,
                2130969909, 2130969946, 2130969947};
        public static int[] CircularProgressBar = {2130969023};
        public static int[] ComplimentListView = {2130969355};
        public static int[] CropImageView = {2130969290, 2130969868, 2130969871, 2130969876};
        public static int[] CustomTypeface = {2130970197};
        public static int[] CustomView = {2130968578, 2130968687, 2130969754, 2130969755, 2130969756, 2130969832,
                2130969833};
        /**
         * Eighteen consecutive ids, 2130969076 to 2130969093. Its index fields run from 0
         * (donut_background_color) to 17 (donut_unfinished_stroke_width) in the same order.
         */
        public static int[] DonutProgress = {2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081,
                2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089,
                2130969090, 2130969091, 2130969092, 2130969093};
        public static int[] DropDownTextView = {16843091, 16843104, 2130969204, 2130969205, 2130969350};
        /**
         * Eight entries. The four smallest ids come first and take slots 0 to 3. The remaining
         * four take slots 4 to 7 (editTextHeight, gravity, hint, title).
         */
        public static int[] EditTextInput = {16843091, 16843104, 16843110, 16843296, 2130969117, 2130969271, 2130969291,
                2130970125};
        public static int[] ImageCarousel = {2130969345, 2130969347, 2130969348, 2130969358};
        public static int[] IssueSeverityView = {2130969357};
        /**
         * Twelve entries, indexes 0 (dayNameLength) to 11 (weekTextSize).
         */
        public static int[] KNWeekCalendar = {2130969044, 2130969048, 2130969049, 2130969050, 2130969284, 2130969677,
                2130969838, 2130970141, 2130970142, 2130970241, 2130970242, 2130970243};
        public static int[] LMSCourseListView = {2130969022};
        public static int[] MyCoursesView = {2130969021};
        public static int[] PinnedNuggetsView = {2130969354};
        /**
         * Seven entries, indexes 0 (colorClickableText) to 6 (trimMode).
         */
        public static int[] ReadMoreTextView = {2130968893, 2130969878, 2130970191, 2130970192, 2130970193, 2130970194,
                2130970195};
        public static int[] RecyclerViewFeed = {2130968859, 2130969356};
        public static int[] ShiftsListView = {2130969705};
        public static int[] StoriesView = {2130968848, 2130969366, 2130969393, 2130969395};
        public static int[] ViewPagerIndicator = {2130970227};
        /**
         * Lowercase array names are used as they stand. hcv_removeHandler (default 0) indexes this
         * one-entry array.
         */
        public static int[] hcv = {2130969785};
        /**
         * signature_enableSignature has no initializer and is therefore 0. The other three
         * indexes, 1 to 3, follow this array's ascending order.
         */
        public static int[] signature = {2130969126, 2130969717, 2130969718, 2130969895};

        private styleable() {
        }
    }
    /**
     * XML resource ids. Only one entry is held, and it follows the same non-final,
     * non-instantiable pattern as the other groups.
     */
    public static final class xml {
        public static int file_provider_paths = 2132148224;
        private xml() {
        }
    }
}
