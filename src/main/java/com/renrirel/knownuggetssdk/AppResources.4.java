package com.renrirel.knownuggetssdk;

/*
 * Holds the resource identifier constants for drawables, fonts and view ids.
 */
public final class AppResources {

    /**
     * Drawable ids, ordered by name and ascending in value, from 2131232152 to 2131232230. None of
     * the shown drawable values is reused in the font or id groups.
     */
    public static final class drawable {
        /**
         * The private constructor keeps this holder from being instantiated. It exists only to
         * hold its static fields.
         */
        private drawable() {}

        /**
         * These fields are static but not final, so they are not compile-time constants. They
         * cannot be used as switch case labels, and each use reads the current value at run time.
         * Any assignment to one changes it for every caller in the process.
         */
        public static int selector_issue_report = 2131232152;
        public static int send = 2131232153;
        public static int sent_msg_bg = 2131232154;
        public static int severity_critical = 2131232155;
        public static int severity_high = 2131232156;
        public static int severity_low = 2131232157;
        public static int severity_medium = 2131232158;
        public static int severity_selected = 2131232159;
        public static int severity_unselected = 2131232160;
        /**
         * The values are not contiguous: 2131232161 is skipped between severity_unselected and
         * this field, and more gaps appear further down. Never derive one drawable id from another
         * by adding or subtracting an offset; always refer to the named field.
         */
        public static int shape_rounded_corners = 2131232162;
        public static int share_white_big = 2131232163;
        public static int shift_availability_bg = 2131232164;
        public static int shift_edit_border = 2131232165;
        public static int shift_leave_bg = 2131232166;
        public static int shift_leave_unselected = 2131232167;
        public static int shift_unavailability_bg = 2131232168;
        public static int solid_circle = 2131232169;
        public static int solid_white = 2131232170;
        public static int st_mcq_selector = 2131232172;
        public static int st_mcq_selector_selected = 2131232173;
        public static int st_mcq_selector_un_selected = 2131232174;
        public static int start_button = 2131232175;
        public static int started_button = 2131232176;
        public static int stop_black = 2131232177;
        public static int stop_icon = 2131232178;
        public static int stop_white = 2131232179;
        public static int stories_tab_selector = 2131232180;
        public static int story_title_ig = 2131232181;
        public static int stroke_black_circle = 2131232182;
        public static int stroke_circle = 2131232183;
        public static int stroke_green_correct_circle = 2131232184;
        public static int stroke_rect_accent = 2131232185;
        public static int survey_image_background = 2131232186;
        public static int suvey_image_marked_background = 2131232187;
        public static int task_deadline_bg = 2131232189;
        public static int task_icon = 2131232190;
        public static int task_view_card = 2131232192;
        public static int text = 2131232196;
        public static int text_black = 2131232197;
        public static int text_divide_dot_dark = 2131232198;
        public static int tick = 2131232199;
        public static int title_message_toast_bg = 2131232200;
        public static int tl_round_bg_placeholder = 2131232201;
        public static int toolbar_gradient = 2131232203;
        public static int trans_buttonbg = 2131232206;
        public static int transparentcircle = 2131232207;
        public static int triangle = 2131232208;
        public static int triangle_down = 2131232209;
        public static int triangle_green = 2131232211;
        public static int triangle_primary_color = 2131232212;
        public static int trophy = 2131232213;
        public static int unchecked = 2131232214;
        public static int vertical_failed = 2131232215;
        public static int vertical_loading = 2131232216;
        public static int vertical_retry = 2131232217;
        public static int video_cam_black = 2131232218;
        public static int video_cam_green = 2131232219;
        public static int video_cam_white = 2131232220;
        public static int white_bg_confirm = 2131232223;
        public static int white_bg_r_4dp = 2131232224;
        public static int white_bottom_gradient = 2131232225;
        public static int white_button = 2131232226;
        public static int white_circle_bg = 2131232227;
        public static int white_shape = 2131232228;
        public static int yellow_box = 2131232230;
    }

    /**
     * Font ids. The open_sans_* entries and the font_* entries are distinct fields with distinct
     * values. Passing one where the other is expected picks a different font resource even though
     * the names look alike.
     */
    public static final class font {
        private font() {}

        /**
         * The eight font values happen to be consecutive, from 2131296256 to 2131296263. This
         * holds only for the fields shown, so code should still name each field rather than count
         * from font_bold.
         */
        public static int font_bold = 2131296256;
        public static int font_light = 2131296257;
        public static int font_medium = 2131296258;
        public static int font_regular = 2131296259;
        public static int open_sans_bold = 2131296260;
        public static int open_sans_light = 2131296261;
        public static int open_sans_medium = 2131296262;
        public static int open_sans_regular = 2131296263;
    }

    /**
     * View ids, ordered by name in ASCII order. Names starting with a capital letter, such as
     * Comment_Label through VideoView, come before the lower-case ones and so have the lowest
     * values. Unlike drawable and font, this class declares no constructor, but every member is
     * static, so an instance would carry no state of its own.
     */
    public static final class id {
        /**
         * Identifier case matters here. Comment_Label, CommentsArea and the lower-case
         * commentLabel and comment_layout further down are separate fields with separate values.
         */
        public static int Comment_Label = 2131361796;
        public static int CommentsArea = 2131361797;
        public static int CreateAt_Label = 2131361798;
        public static int IconFeedBookmark = 2131361803;
        public static int IconFeedLike = 2131361804;
        public static int IconFeedSaved = 2131361805;
        public static int ImgContainer = 2131361806;
        public static int LLFooter = 2131361807;
        public static int LeaderAvatar = 2131361808;
        public static int LeaderAvatarDesignation = 2131361809;
        public static int LeaderAvatarName = 2131361810;
        public static int LeaderBoardList = 2131361811;
        public static int LeaderBoardScore = 2131361812;
        public static int LeaderSerial = 2131361814;
        public static int MainScroller = 2131361816;
        public static int NameText = 2131361819;
        public static int NotesCounter = 2131361820;
        public static int NotesText = 2131361821;
        public static int OtherView = 2131361822;
        public static int SelectedImageView = 2131361830;
        public static int SendText = 2131361831;
        public static int TitleCounter = 2131361834;
        public static int UserId_Label = 2131361836;
        public static int VideoView = 2131361837;
        public static int action_add_request = 2131361876;
        public static int action_edit = 2131361888;
        public static int action_more = 2131361896;
        public static int action_pdf = 2131361899;
        public static int action_return = 2131361903;
        public static int action_share = 2131361904;
        public static int activity_video = 2131361912;
        public static int addRemarkImage = 2131361914;
        public static int advanceWebview = 2131361919;
        public static int album_cover = 2131361920;
        public static int album_media_count = 2131361921;
        public static int album_name = 2131361922;
        public static int allShiftDetailView = 2131361927;
        public static int all_shift_dep = 2131361929;
        public static int all_shift_des = 2131361930;
        public static int all_shift_detail_rv = 2131361931;
        public static int all_shift_job_type = 2131361932;
        public static int all_shift_name = 2131361934;
        public static int all_shift_row_layout = 2131361935;
        public static int all_shift_rv = 2131361936;
        public static int all_shift_type = 2131361937;
        public static int allowAccessButton = 2131361938;
        public static int always = 2131361939;
        public static int am_et_search = 2131361940;
        public static int appBarLayout = 2131361946;
        public static int as_ib_back = 2131361951;
        public static int as_ll_search_box_expanded = 2131361952;
        public static int as_rv_recyclerview = 2131361953;
        public static int as_tv_query = 2131361954;
        public static int attachMedia = 2131361956;
        public static int attendanceCameraView = 2131361957;
        public static int attendanceListView = 2131361958;
        public static int attendanceUserName = 2131361959;
        public static int attendance_btn_layout = 2131361961;
        public static int attendance_edit_applications_recyclerview = 2131361962;
        public static int attendance_edit_request_recyclerview = 2131361963;
        public static int attendance_header = 2131361964;
        public static int attrBelowLineView = 2131361966;
        public static int attribute_container = 2131361967;
        public static int audioLayout = 2131361968;
        public static int audioNameTextView = 2131361969;
        public static int audioPermissionLayout = 2131361970;
        public static int audioPlayLayout = 2131361971;
        public static int audio_player = 2131361972;
        public static int authorName = 2131361982;
        /**
         * authorName_ is a separate id from authorName (2131361983 versus 2131361982). The
         * trailing underscore is part of the name, and swapping the two targets a different view.
         */
        public static int authorName_ = 2131361983;
        public static int authorText = 2131361984;
        public static int availabilityCreateView = 2131361991;
        public static int avatarGrp = 2131361994;
        public static int avatarUser = 2131361995;
        public static int bAccept = 2131361997;
        public static int bAcknowledge = 2131361998;
        public static int bAcknowledgeNew = 2131361999;
        /**
         * bAcknowledge_ differs from both bAcknowledge and bAcknowledgeNew. Each of the three has
         * its own value, so they are not interchangeable.
         */
        public static int bAcknowledge_ = 2131362000;
        public static int bBack = 2131362001;
        public static int bCancel = 2131362002;
        public static int bClear = 2131362003;
        public static int bClose = 2131362004;
        public static int bComplete = 2131362005;
        public static int bCompleteActive = 2131362006;
        public static int bCompleteTask = 2131362007;
        public static int bContinue = 2131362008;
        public static int bDecline = 2131362009;
        public static int bEndShift = 2131362010;
        /**
         * bNext, btnNext and btn_next are three unrelated ids (2131362012, 2131362072 and
         * 2131362096). A lookup with the wrong one targets a different view.
         */
        public static int bNext = 2131362012;
        public static int bPause = 2131362013;
        public static int bReopen = 2131362014;
        public static int bReopenTask = 2131362015;
        public static int bRetry = 2131362016;
        public static int bSave = 2131362017;
        public static int bSettings = 2131362018;
        public static int bStart = 2131362019;
        public static int bStartShift = 2131362020;
        public static int bStartTask = 2131362021;
        public static int bSubmit = 2131362022;
        public static int bSubmitNewForm = 2131362023;
        public static int bTryLater = 2131362024;
        public static int badge_grid = 2131362027;
        public static int badge_imageView = 2131362028;
        public static int badge_imgView = 2131362029;
        public static int badge_messageLabel = 2131362030;
        public static int badge_nameLabel = 2131362031;
        public static int badge_textLabel = 2131362032;
        public static int barrier_a = 2131362035;
        public static int beaconUserDepartment = 2131362037;
        public static int beaconUserName = 2131362038;
        public static int beaconUserProgress = 2131362039;
        public static int beaconUserRecyclerView = 2131362040;
        public static int bites_view = 2131362044;
        public static int bluetoothPermissionLayout = 2131362046;
        public static int bookmarkCount = 2131362047;
        public static int bottomLine = 2131362049;
        public static int bottomSpace = 2131362050;
        public static int bottom_toolbar = 2131362051;
        public static int bsScrollView = 2131362062;
        public static int bt_confirm_btn = 2131362063;
        public static int bt_dialog_ok = 2131362064;
        /**
         * bt_previous, btnPrevious and btn_previous likewise hold three different values and must
         * not be substituted for one another.
         */
        public static int bt_previous = 2131362065;
        public static int bt_proceed = 2131362066;
        public static int btnBack = 2131362067;
        public static int btnCheckIn = 2131362068;
        public static int btnCheckOut = 2131362069;
        public static int btnClockOut = 2131362070;
        public static int btnEndShift = 2131362071;
        public static int btnNext = 2131362072;
        public static int btnPrevious = 2131362073;
        public static int btnRetry = 2131362074;
        public static int btnSave = 2131362075;
        public static int btnSearch = 2131362076;
        public static int btnSnooze = 2131362077;
        /**
         * The snake_case btn_* names and the camelCase btn* names form two separate sets. For
         * example, btn_end_shift (2131362086) is not btnEndShift (2131362071), and neither is
         * bEndShift (2131362010).
         */
        public static int btn_cancel = 2131362080;
        public static int btn_done = 2131362085;
        public static int btn_end_shift = 2131362086;
        public static int btn_next = 2131362096;
        public static int btn_previous = 2131362099;
        public static int btn_qr_checkin = 2131362100;
        public static int btn_start_shift = 2131362106;
        public static int buttonLayout = 2131362109;
        public static int buttonWrap = 2131362111;
        public static int button_apply = 2131362112;
        public static int button_back = 2131362113;
        public static int button_preview = 2131362114;
        public static int cameraPermissionLayout = 2131362116;
        public static int cameraSurface = 2131362117;
        public static int cancelButton = 2131362118;
        public static int cancel_retry_layout = 2131362121;
        public static int card = 2131362122;
        public static int carouselContainer = 2131362124;
        public static int categories_icon = 2131362126;
        public static int categories_icon_ct = 2131362127;
        public static int cbOpenShift = 2131362128;
        public static int cbSelect = 2131362129;
        public static int cb_notify_ll = 2131362130;
        public static int certificate_view = 2131362136;
        public static int changing = 2131362139;
        public static int chatParentLayout = 2131362142;
        public static int chatReplyMessage = 2131362143;
        public static int chatView = 2131362145;
        public static int chat_media_center_sdv = 2131362146;
        public static int chat_mute_action = 2131362147;
        public static int checkBox = 2131362148;
        public static int check_view = 2131362149;
        public static int checklistIcon = 2131362153;
        public static int checklistItemBox = 2131362154;
        public static int checklistItemView = 2131362155;
        public static int checklistLabel = 2131362156;
        public static int checklistName = 2131362157;
        public static int checklistView = 2131362158;
        public static int civAvatar = 2131362163;
        public static int civFirst = 2131362164;
        public static int civGroupIcon = 2131362165;
        public static int civSecond = 2131362166;
        public static int civThird = 2131362167;
        public static int civUserIcon = 2131362168;
        public static int clAdditionalInfo = 2131362169;
        public static int clAudit = 2131362170;
        public static int clCiCo = 2131362171;
        public static int clContent = 2131362172;
        public static int clCourseSection = 2131362173;
        public static int clDocAud = 2131362174;
        public static int clFolder = 2131362175;
        public static int clFormLink = 2131362176;
        public static int clHeader = 2131362177;
        public static int clItem = 2131362178;
        public static int clJourney = 2131362179;
        public static int clLMSMain = 2131362180;
        public static int clLMSModules = 2131362181;
        public static int clLeaveType = 2131362182;
        public static int clLocation = 2131362183;
        public static int clMissingInfo = 2131362184;
        public static int clMore = 2131362185;
        public static int clNuggetAttachmentType = 2131362186;
        public static int clOption = 2131362187;
        public static int clPDfItem = 2131362188;
        public static int clQuizView = 2131362189;
        public static int clRolesListItem = 2131362190;
        public static int clSearch = 2131362191;
        public static int clSeverity = 2131362192;
        public static int clViewAll = 2131362193;
        public static int cl_audio_pdf_container = 2131362194;
        public static int cl_cert_notes_container = 2131362195;
        /**
         * cl_comment_area, comment_layout, commentLayout and CommentsArea are four different ids.
         * Similar names here never imply a shared value.
         */
        public static int cl_comment_area = 2131362196;
        public static int cl_container = 2131362197;
        public static int cl_day_view_container = 2131362198;
        public static int cl_header = 2131362199;
        public static int cl_header_container = 2131362200;
        public static int cl_loader = 2131362201;
        public static int cl_location_container = 2131362202;
        public static int cl_multi_day_cl = 2131362204;
        public static int cl_name = 2131362205;
        public static int cl_staff = 2131362206;
        public static int cl_start_time_cl = 2131362207;
        public static int cl_status_continer = 2131362208;
        public static int cl_stories_bottom_bar = 2131362209;
        public static int cl_stories_card_container = 2131362210;
        public static int cl_tag_container = 2131362211;
        public static int cl_textContainer = 2131362212;
        public static int cl_thumbnail_container = 2131362213;
        public static int closeIv = 2131362218;
        public static int cmListView = 2131362220;
        public static int collapseBar = 2131362223;
        public static int collapsingToolbar = 2131362224;
        public static int commentButton = 2131362225;
        public static int commentContainer = 2131362226;
        public static int commentCount = 2131362227;
        public static int commentEditText = 2131362228;
        public static int commentLabel = 2131362229;
        public static int commentLayout = 2131362230;
        public static int commentText = 2131362231;
        public static int commentView = 2131362232;
        public static int comment_count_tv = 2131362233;
        public static int comment_header = 2131362234;
        public static int comment_layout = 2131362235;
        public static int comment_nested_scroll_view = 2131362236;
        public static int commentsList = 2131362237;
        public static int comments_container = 2131362238;
        public static int completed_status_tv = 2131362245;
        public static int composeButton = 2131362248;
        public static int composeIssueView = 2131362249;
        public static int composeText = 2131362250;
        public static int congratulationTv = 2131362256;
        /**
         * container and container1 through container4 are five separate ids. The numeric suffixes
         * do not match the offsets from container: container1 is container plus 1, but the
         * numbering is set by name order, not by any arithmetic rule callers may rely on.
         */
        public static int container = 2131362260;
        public static int container1 = 2131362261;
        public static int container2 = 2131362262;
        public static int container3 = 2131362263;
        public static int container4 = 2131362264;
        public static int containerViewPager = 2131362265;
        public static int content_playlist = 2131362269;
        public static int controlView = 2131362272;
        /**
         * controlView_ (2131362273) is distinct from controlView (2131362272). The same holds for
         * etSearch_ and etSearch.
         */
        public static int controlView_ = 2131362273;
        public static int controls_root = 2131362275;
        public static int course_complete_tick_imageview = 2131362285;
        public static int course_description = 2131362286;
        public static int course_detail_description = 2131362287;
        public static int course_detail_progress = 2131362288;
        public static int course_detail_recycler_view = 2131362289;
        public static int course_detail_thumbnail = 2131362290;
        public static int course_detail_title = 2131362291;
        public static int course_detail_view = 2131362292;
        public static int course_image_layout = 2131362293;
        public static int course_launch_button = 2131362294;
        public static int course_launch_footer = 2131362295;
        public static int course_nugget_imageview = 2131362296;
        /**
         * The ids of the seven day groups follow the alphabetical order of their names, not the
         * order of the week. dayFive (2131362360) is the lowest, followed by dayFour, dayOne,
         * daySeven, daySix, dayThree and dayTwo (2131362390). Sorting or iterating these ids by
         * value therefore gives no meaningful day order; map each day to its id by name.
         */
        public static int course_progress = 2131362297;
        /**
         * Every day has four ids, for Date, Day, HighLight and Month, and within a day they are
         * one apart. For example, dayFive is 2131362360 and dayFiveDate through dayFiveMonth are
         * 2131362361 to 2131362364. Other days do not follow the same spacing relative to each
         * other, so this pattern must not be used to compute one day's ids from another's.
         */
        public static int course_status = 2131362298;
        public static int course_thumbnail = 2131362299;
        public static int course_title = 2131362300;
        public static int createShiftView = 2131362302;
        public static int crop_image = 2131362305;
        public static int customCameraCancelButton = 2131362310;
        public static int customCameraOkButton = 2131362311;
        public static int customCameraTextureView = 2131362312;
        public static int customCameraView = 2131362313;
        public static int customCamerasnapButton = 2131362314;
        public static int custom_action_left_button = 2131362316;
        public static int custom_action_right_button = 2131362317;
        public static int cvAddress = 2131362319;
        public static int cvConfirm_container = 2131362320;
        public static int cvCong = 2131362321;
        public static int cvContainer = 2131362322;
        public static int cvDetails = 2131362323;
        public static int cvDraw = 2131362324;
        public static int cvErrorFooter = 2131362325;
        public static int cvFooter = 2131362326;
        public static int cvHeader = 2131362327;
        public static int cvItem = 2131362328;
        public static int cvLoadMore = 2131362329;
        public static int cvNotes = 2131362330;
        public static int cvProgress = 2131362331;
        public static int cvRemark = 2131362332;
        public static int cvRetry = 2131362333;
        public static int cvRole = 2131362334;
        public static int cvSearch = 2131362335;
        public static int cvShiftAttendance = 2131362336;
        public static int cvShiftDetails = 2131362337;
        public static int cvShiftHomeItem = 2131362338;
        public static int cvShiftHomeLeaveItem = 2131362339;
        public static int cvStatus = 2131362340;
        public static int cvThumbnailContainer = 2131362341;
        public static int cv_audio_play_view = 2131362342;
        public static int cv_avatar_container = 2131362343;
        public static int cv_polls = 2131362345;
        public static int cv_stories_instruction = 2131362346;
        public static int cv_stories_polls_container = 2131362347;
        public static int cv_stories_top_indigator = 2131362348;
        /**
         * dash1 and dash2, like divider through divider4, are consecutive only because their names
         * sort next to each other. Treat each one as a standalone id.
         */
        public static int dash1 = 2131362350;
        public static int dash2 = 2131362351;
        public static int date = 2131362353;
        public static int dateLayout = 2131362354;
        public static int datePicker = 2131362355;
        public static int dateSpinner = 2131362356;
        public static int datetime = 2131362358;
        public static int day = 2131362359;
        public static int dayFive = 2131362360;
        public static int dayFiveDate = 2131362361;
        public static int dayFiveDay = 2131362362;
        public static int dayFiveHighLight = 2131362363;
        public static int dayFiveMonth = 2131362364;
        public static int dayFour = 2131362365;
        public static int dayFourDate = 2131362366;
        public static int dayFourDay = 2131362367;
        public static int dayFourHighLight = 2131362368;
        public static int dayFourMonth = 2131362369;
        public static int dayOne = 2131362370;
        public static int dayOneDate = 2131362371;
        public static int dayOneDay = 2131362372;
        public static int dayOneHighLight = 2131362373;
        public static int dayOneMonth = 2131362374;
        public static int daySeven = 2131362375;
        public static int daySevenDate = 2131362376;
        public static int daySevenDay = 2131362377;
        public static int daySevenHighLight = 2131362378;
        public static int daySevenMonth = 2131362379;
        public static int daySix = 2131362380;
        public static int daySixDate = 2131362381;
        public static int daySixDay = 2131362382;
        public static int daySixHighLight = 2131362383;
        public static int daySixMonth = 2131362384;
        public static int dayThree = 2131362385;
        public static int dayThreeDate = 2131362386;
        public static int dayThreeDay = 2131362387;
        public static int dayThreeHighLight = 2131362388;
        public static int dayThreeMonth = 2131362389;
        public static int dayTwo = 2131362390;
        public static int dayTwoDate = 2131362391;
        public static int dayTwoDay = 2131362392;
        public static int dayTwoHighLight = 2131362393;
        public static int dayTwoMonth = 2131362394;
        public static int daypicker = 2131362395;
        public static int daytext = 2131362396;
        public static int dd_more_info = 2131362397;
        public static int dd_photos_videos = 2131362398;
        public static int ddtvIncidentType = 2131362399;
        public static int ddtvSeverity = 2131362400;
        public static int deadLineLayout = 2131362401;
        public static int deadLineTv = 2131362402;
        public static int deadline = 2131362403;
        public static int deadlineImage = 2131362404;
        public static int deadline_layout = 2131362405;
        public static int delete_nugget_layout = 2131362410;
        public static int depth = 2131362416;
        public static int destinatioName = 2131362425;
        public static int dismissLabel = 2131362434;
        /**
         * divider, divider2, divider3 and divider4 run from 2131362435 to 2131362438. There is no
         * divider1, so a loop building names or values from 1 to 4 would miss divider and look for
         * a field that does not exist.
         */
        public static int divider = 2131362435;
        public static int divider2 = 2131362436;
        public static int divider3 = 2131362437;
        public static int divider4 = 2131362438;
        public static int divider_view = 2131362439;
        public static int doc_image = 2131362440;
        public static int doc_name = 2131362441;
        public static int doc_size = 2131362442;
        public static int doc_timestamp = 2131362443;
        public static int done_cancel_bar = 2131362444;
        public static int dotted_points = 2131362445;
        public static int downloadButton = 2131362446;
        public static int draftSRL = 2131362449;
        public static int draftTv = 2131362450;
        public static int draft_header = 2131362452;
        public static int drop_shadow_bottom = 2131362463;
        public static int drop_shadow_top = 2131362464;
        public static int duration = 2131362466;
        public static int edit = 2131362472;
        public static int editSubmitLayout = 2131362473;
        public static int edit_shift_attendance = 2131362478;
        public static int edit_tag_view = 2131362479;
        public static int emptyFeedList = 2131362485;
        public static int emptyList = 2131362486;
        public static int empty_message = 2131362487;
        public static int empty_message_doc = 2131362488;
        public static int empty_view = 2131362489;
        public static int empty_view_content = 2131362490;
        public static int endTimeLayout = 2131362492;
        public static int errorMessageTextView = 2131362501;
        public static int etBreak = 2131362503;
        public static int etComment = 2131362504;
        public static int etDescription = 2131362507;
        public static int etFreeText = 2131362510;
        public static int etInput = 2131362512;
        public static int etLocation = 2131362514;
        public static int etMention = 2131362515;
        public static int etMessage = 2131362516;
        public static int etNotes = 2131362517;
        public static int etReason = 2131362519;
        public static int etRemark = 2131362520;
        public static int etSearch = 2131362521;
        public static int etSearchContacts = 2131362522;
        public static int etSearchGroups = 2131362523;
        /**
         * etSearch_ (2131362524) sits right after etSearch (2131362521) in name order but is its
         * own entry. etSearchContacts and etSearchGroups come between them.
         */
        public static int etSearch_ = 2131362524;
        public static int etSpecialField = 2131362525;
        public static int etTags = 2131362526;
        public static int etTaskId = 2131362527;
        public static int etTitle = 2131362528;
        public static int et_comment_area = 2131362530;
        public static int eventImage = 2131362533;
        public static int eventLocation = 2131362534;
        public static int eventNameTextView = 2131362535;
        public static int eventNoDataTv = 2131362536;
        public static int eventProgress = 2131362537;
        public static int eventTime = 2131362538;
        /**
         * There is a jump from 2131362538 (eventTime) to 2131362592 (expList). The values skipped
         * in that range belong to no field shown here, so none of them should be used as a view id
         * from this class.
         */
        public static int expList = 2131362592;
        public static int extra_views_container = 2131362595;
        public static int fDate = 2131362596;
        public static int fabAddImage = 2131362597;
        public static int fabAddLabor = 2131362598;
        public static int fabAddRemark = 2131362599;
        public static int fabMain = 2131362601;
        public static int failureOverlay = 2131362610;
        public static int failure_title = 2131362611;
        public static int favArea = 2131362612;
        public static int favButton = 2131362613;
    }
}
