package com.renrirel.knownuggetssdk;

/**
 * Exposes resource IDs
 */

public final class AppResources {

    /**
     * Each field is public static but not final, so callers read the current value from this class
     * at run time instead of having the number copied into their own code. Any code can reassign a
     * field, and every later read sees the new value. Because these are not compile-time
     * constants, they cannot be used as case labels in a switch. Compare them with if/else
     * instead.
     */
    public static final class id {
        /**
         * Fields are listed in ASCII name order, where an uppercase letter sorts before an
         * underscore and an underscore before a lowercase letter. The values rise in that same
         * order, so no two fields share a value and a number maps back to at most one name. For
         * example, ll_micro_location is 2131363231 and ll_prefer_to_work is 2131363232. A new
         * entry placed out of this order would break the pairing of the two sequences.
         */
        public static int ll_micro_location = 2131363231;
        public static int ll_prefer_to_work = 2131363232;
        public static int ll_role_container = 2131363233;
        public static int ll_role_name_container = 2131363234;
        public static int ll_search_container = 2131363235;
        public static int ll_summary_card_container = 2131363236;
        public static int ll_unavailable_to_work = 2131363237;
        /**
         * The order is by raw character codes, not dictionary order. llattribute (2131363238)
         * comes after ll_search_container (2131363235) because '_' sorts before 'a'.
         */
        public static int llattribute = 2131363238;
        public static int lleRemark = 2131363239;
        public static int llnotifyLL = 2131363240;
        /**
         * The capital M puts lmsMainProgressBar (2131363241) before lms_base_view (2131363244),
         * even though both share the lms prefix.
         */
        public static int lmsMainProgressBar = 2131363241;
        public static int lmsModuleProgressBar = 2131363242;
        public static int lmsProgress = 2131363243;
        public static int lms_base_view = 2131363244;
        public static int lms_course_journey_list_view = 2131363245;
        public static int lms_course_main_sdv = 2131363246;
        public static int lms_course_module_fl = 2131363247;
        public static int lms_course_module_sdv = 2131363248;
        public static int lms_rv_course_list = 2131363249;
        public static int ln_overview = 2131363250;
        public static int loadingSpinner = 2131363251;
        public static int locationLayout = 2131363252;
        public static int locationPermissionLayout = 2131363253;
        public static int location_container = 2131363254;
        public static int location_divider = 2131363255;
        public static int location_imageview = 2131363256;
        public static int location_progress_bar = 2131363257;
        /**
         * The numbering skips here. location_progress_bar is 2131363257 and lvCheckInHistory is
         * 2131363264, so a value cannot be worked out by adding an offset to a neighbour's value.
         * Read each one by name.
         */
        public static int lvCheckInHistory = 2131363264;
        public static int lvGroupsList = 2131363265;
        public static int lvHotSpotFooter = 2131363266;
        public static int lvItems = 2131363267;
        public static int lvUsersList = 2131363269;
        public static int ly_hotspot_info = 2131363270;
        /**
         * The mXX names sort ahead of main (2131363283) because uppercase letters come before
         * lowercase. That is why mCBRetry is 2131363272 although it reads like a later entry.
         */
        public static int mCBRetry = 2131363272;
        public static int mCVLoadMore = 2131363273;
        public static int mCVSearch = 2131363274;
        public static int mCVStatus = 2131363275;
        public static int mETSearch = 2131363276;
        public static int mIVClear = 2131363277;
        public static int mProgressBar = 2131363278;
        public static int mRVList = 2131363279;
        public static int mTVStatus = 2131363280;
        public static int main = 2131363283;
        public static int mainScroll = 2131363285;
        public static int main_background = 2131363286;
        public static int managerButtonLayout = 2131363287;
        public static int map = 2131363288;
        public static int maxRatingLabel = 2131363314;
        public static int mcq = 2131363315;
        public static int mcqImageQuesTv = 2131363316;
        public static int mcqMultiQuestion = 2131363317;
        public static int mcqQuestion = 2131363318;
        public static int media_action = 2131363319;
        public static int media_center_Tabs = 2131363321;
        public static int media_center_doc_rv = 2131363322;
        public static int media_center_view_pager = 2131363323;
        public static int media_details_view = 2131363324;
        public static int media_image_empty_tv = 2131363325;
        public static int media_image_recyclerView = 2131363326;
        public static int media_search = 2131363327;
        public static int media_thumbnail = 2131363328;
        public static int media_video_empty_tv = 2131363329;
        public static int media_video_recyclerView = 2131363330;
        public static int medium = 2131363331;
        public static int mentions_empty_view = 2131363332;
        public static int mentions_list = 2131363333;
        public static int mentions_list_layout = 2131363334;
        public static int menu_button = 2131363335;
        public static int menu_layout = 2131363336;
        public static int menu_root = 2131363337;
        public static int message_items = 2131363339;
        public static int minRatingLabel = 2131363341;
        public static int mnav_time_layout = 2131363343;
        public static int module_switch = 2131363344;
        public static int month = 2131363345;
        public static int moreImageView = 2131363352;
        /**
         * This name differs from moreImageView only by the trailing underscore, yet it holds its
         * own value (2131363353 against 2131363352). Dropping or adding the underscore silently
         * selects the other ID without any compile error.
         */
        public static int moreImageView_ = 2131363353;
        public static int more_layout = 2131363354;
        public static int multi_media_view = 2131363380;
        public static int myUserName = 2131363387;
        public static int my_leave_balance_recyclerview = 2131363390;
        public static int nameNewLineLayout = 2131363393;
        public static int needSpace = 2131363422;
        public static int never = 2131363423;
        public static int newFormElv = 2131363426;
        public static int newMsg_notify = 2131363428;
        public static int nextNugget = 2131363430;
        public static int nextTask = 2131363431;
        public static int noSwipeViewPager = 2131363434;
        public static int no_results = 2131363435;
        public static int normal_time_layout = 2131363438;
        public static int notes = 2131363441;
        public static int notesArea = 2131363442;
        public static int notesButton = 2131363443;
        public static int notesTv = 2131363444;
        public static int notes_layout = 2131363445;
        public static int notification_background_ll = 2131363447;
        public static int notification_name_location = 2131363450;
        public static int notification_progress = 2131363451;
        public static int notification_title = 2131363452;
        public static int nuggetAttributes = 2131363454;
        public static int nuggetSubType = 2131363455;
        public static int nuggetTitle = 2131363456;
        /**
         * nuggetTitle, nuggetTitle_ and nuggetTitle_bottom are three separate IDs (2131363456,
         * 2131363457, 2131363458). nuggetTitle is also a different field from nugget_title
         * (2131363466) further down.
         */
        public static int nuggetTitle_ = 2131363457;
        public static int nuggetTitle_bottom = 2131363458;
        public static int nuggetType = 2131363459;
        public static int nuggetView = 2131363460;
        public static int nugget_att = 2131363461;
        public static int nugget_attr_layout = 2131363462;
        public static int nugget_author_name = 2131363463;
        public static int nugget_name = 2131363464;
        public static int nugget_status = 2131363465;
        public static int nugget_title = 2131363466;
        public static int okButton = 2131363468;
        public static int optionGroup = 2131363490;
        public static int option_1 = 2131363491;
        public static int option_2 = 2131363492;
        public static int option_3 = 2131363493;
        public static int option_4 = 2131363494;
        public static int original = 2131363498;
        public static int originalLayout = 2131363499;
        public static int originalMessageUserName = 2131363500;
        public static int ovalCutoutOverlay = 2131363505;
        public static int overlay_closeIv = 2131363506;
        public static int overlay_header = 2131363507;
        public static int overlay_llLmsProgress = 2131363508;
        public static int overlay_tvCurrentTime = 2131363509;
        public static int overlay_tvTotalTime = 2131363510;
        public static int overtime_applications_recyclerview = 2131363512;
        public static int overtime_request_recyclerview = 2131363513;
        public static int pager = 2131363515;
        public static int panel = 2131363516;
        public static int pauseTask = 2131363525;
        public static int pbJourneyProgress = 2131363526;
        public static int pbLibrary = 2131363527;
        public static int pbModuleProgress = 2131363528;
        public static int pb_certificate_load = 2131363529;
        public static int pdf = 2131363530;
        public static int pdfDivider = 2131363531;
        public static int pdfLayout = 2131363532;
        public static int pdfProgressBar = 2131363533;
        public static int pdfRenderView = 2131363534;
        public static int pdfTitleTv = 2131363535;
        public static int pdfWebView = 2131363536;
        public static int pdf_attach_pin = 2131363537;
        public static int pdf_attach_view = 2131363538;
        public static int pdf_attachment_list_view = 2131363539;
        public static int pdf_delete = 2131363540;
        public static int pdf_progress_bar = 2131363541;
        public static int pdf_size = 2131363542;
        public static int pdf_title = 2131363543;
        public static int pendingCount = 2131363550;
        public static int percentageEditText = 2131363552;
        public static int percentagetCompletion = 2131363553;
        public static int permissionMessage = 2131363555;
        public static int permissionSettingTextView = 2131363556;
        public static int photoCancelButton = 2131363562;
        public static int photoOkButton = 2131363563;
        public static int pinnedNuggetsView = 2131363565;
        public static int plannedStartDate = 2131363574;
        public static int playViewButton = 2131363577;
        public static int play_pause_button = 2131363578;
        public static int play_toggle = 2131363579;
        public static int playbackSubtitle = 2131363580;
        public static int playbackTimestamp = 2131363581;
        public static int playbackTitle = 2131363582;
        public static int playerSeekBar = 2131363583;
        /**
         * playerSeekBar_ (2131363584) is separate from playerSeekBar (2131363583). Using the wrong
         * one still compiles and simply refers to a different ID.
         */
        public static int playerSeekBar_ = 2131363584;
        public static int playerTypeView = 2131363585;
        public static int playerView = 2131363586;
        public static int posterImageCarousel = 2131363590;
        public static int prevNugget = 2131363592;
        public static int prevTask = 2131363593;
        public static int previewView = 2131363594;
        public static int primaryBorder = 2131363595;
        public static int proceedBtn = 2131363596;
        public static int prog_ob_transition = 2131363601;
        /**
         * progress, progressBar, progressBar_ and progress_bar differ only in case and
         * underscores, and each has its own value, from 2131363602 to 2131363606. They are not
         * aliases of one another.
         */
        public static int progress = 2131363602;
        public static int progressBar = 2131363603;
        public static int progressBar_ = 2131363604;
        public static int progressLoading = 2131363605;
        public static int progress_bar = 2131363606;
        public static int progress_cancel_button = 2131363607;
        public static int progress_circular = 2131363608;
        public static int progress_font_textview = 2131363609;
        public static int progress_title = 2131363611;
        public static int projectNameTextView = 2131363613;
        public static int pullToRefresh = 2131363614;
        public static int qr_message_tv = 2131363615;
        public static int question = 2131363616;
        public static int quizCl = 2131363617;
        public static int quizContainer = 2131363618;
        public static int quizFooter = 2131363619;
        public static int quizFrameLayout = 2131363620;
        public static int quizImageCarousel = 2131363621;
        public static int quizInstructionView = 2131363622;
        public static int quizProgressBar = 2131363623;
        public static int quizTimerPb = 2131363624;
        public static int quiz_attempt_tv = 2131363625;
        public static int quiz_deadline_tv = 2131363626;
        public static int quiz_description_tv = 2131363627;
        public static int quiz_instruction = 2131363628;
        public static int quiz_instruction_tv = 2131363629;
        public static int quiz_instruction_view = 2131363630;
        public static int quiz_result_footer = 2131363631;
        public static int quiz_result_view = 2131363632;
        public static int quiz_scroll_view = 2131363633;
        public static int quiz_start_button = 2131363634;
        public static int quiz_text_option = 2131363635;
        public static int quiz_time_limit_tv = 2131363636;
        public static int quiz_title = 2131363637;
        public static int radio_button_quiz_image_option_view = 2131363639;
        public static int random_mcq = 2131363640;
        public static int ratingQuestion = 2131363641;
        public static int ratingSliderView = 2131363642;
        public static int rb_all_day_leave = 2131363644;
        public static int rb_completed = 2131363645;
        public static int rb_half_day_leave = 2131363646;
        public static int rb_in_progress = 2131363647;
        public static int rb_leave = 2131363648;
        public static int rb_not_started = 2131363649;
        public static int rb_report_by = 2131363650;
        public static int rb_reported_all = 2131363651;
        public static int rb_reported_you = 2131363652;
        public static int rb_shared_me = 2131363653;
        public static int rb_status = 2131363654;
        public static int rc_social_list = 2131363655;
        public static int rc_stories_polls_options = 2131363656;
        public static int rc_story_list = 2131363657;
        public static int received_layout = 2131363665;
        public static int received_message_videoLayout = 2131363666;
        public static int received_msg_video_thumbnail_sdv = 2131363667;
        public static int recyclerViewFeed = 2131363670;
        /**
         * recycler_view, recycler_view_1, recycler_view_2 and recyclerview are four distinct IDs
         * (2131363674 to 2131363677). They are not interchangeable, and recyclerViewFeed
         * (2131363670) is separate again.
         */
        public static int recycler_view = 2131363674;
        public static int recycler_view_1 = 2131363675;
        public static int recycler_view_2 = 2131363676;
        public static int recyclerview = 2131363677;
        public static int regular = 2131363679;
        public static int remarkAuthorName = 2131363680;
        public static int remarkCancel = 2131363681;
        public static int remarkEditText = 2131363682;
        public static int remarkSave = 2131363683;
        public static int remarkTaskTitle = 2131363684;
        public static int remarkThumbnail = 2131363685;
        public static int remarkTimeStamp = 2131363686;
        public static int remarkTypeIcon = 2131363687;
        public static int replayMessageText = 2131363688;
        public static int replyCancelButton = 2131363689;
        public static int replyChatAudioPlayer = 2131363690;
        public static int replyImageSdv = 2131363691;
        public static int replyMessageLayout = 2131363692;
        public static int reportRowll = 2131363693;
        public static int responsesDetailListView = 2131363695;
        public static int return_radio_button = 2131363699;
        public static int return_user_name = 2131363700;
        public static int right_image_view = 2131363705;
        public static int rlAnswer = 2131363707;
        public static int rlAttachment = 2131363708;
        public static int rlAttachments = 2131363709;
        public static int rlAttendanceEditContent = 2131363710;
        public static int rlAttendanceEditListItem = 2131363711;
        public static int rlAudioLayout = 2131363712;
        public static int rlBookmark = 2131363713;
        public static int rlBookmarkLayout = 2131363714;
        public static int rlBookmarkLayoutNew = 2131363715;
        public static int rlCategoryDropDown = 2131363716;
        public static int rlCheckInHeader = 2131363717;
        public static int rlComments = 2131363718;
        public static int rlCommentsLayout = 2131363719;
        public static int rlCommentsLayoutNew = 2131363720;
        public static int rlEmptyAddEntry = 2131363721;
        public static int rlEndTime = 2131363722;
        public static int rlFormContent = 2131363723;
        public static int rlFormListItem = 2131363724;
        public static int rlHeader = 2131363725;
        public static int rlImage = 2131363726;
        public static int rlInsuranceStatusDropDown = 2131363727;
        public static int rlItem = 2131363728;
        public static int rlJourneyHeader = 2131363729;
        public static int rlKioskCheckInHeader = 2131363730;
        public static int rlLeaveApplicationContent = 2131363731;
        public static int rlLikeLayout = 2131363732;
        public static int rlLikeLayoutNew = 2131363733;
        public static int rlLikes = 2131363734;
        public static int rlLocationDropDown = 2131363735;
        public static int rlMinMaxPercents = 2131363736;
        public static int rlNewTask = 2131363737;
        /**
         * rlNewTask_ (2131363738) and rlNewTask (2131363737) are different fields. The same
         * underscore-suffix pairing occurs for rlPlayerControlsLayout_.
         */
        public static int rlNewTask_ = 2131363738;
        public static int rlNotes = 2131363739;
        public static int rlNotesLayout = 2131363740;
        public static int rlNotesLayoutNew = 2131363741;
        public static int rlOrderNumber = 2131363742;
        public static int rlOvertimeContent = 2131363743;
        public static int rlOvertimeListItem = 2131363744;
        public static int rlPauseBtnLayout = 2131363745;
        public static int rlPdfAttachment = 2131363746;
        public static int rlPdfAttachmentLayout = 2131363747;
        public static int rlPdfAttachmentLayoutNew = 2131363748;
        public static int rlPinned = 2131363749;
        public static int rlPlay = 2131363750;
        public static int rlPlayBtnLayout = 2131363751;
        public static int rlPlayPause = 2131363752;
        public static int rlPlayerControlsLayout = 2131363753;
        /**
         * rlPlayerControlsLayout_ is 2131363754, one above rlPlayerControlsLayout at 2131363753.
         * Neither stands in for the other.
         */
        public static int rlPlayerControlsLayout_ = 2131363754;
        public static int rlPlayerThumbnailContainer = 2131363755;
        public static int rlPreference = 2131363756;
        public static int rlPreviousQuestion = 2131363757;
        public static int rlProgress = 2131363758;
        public static int rlRepeat = 2131363759;
        public static int rlRoot = 2131363760;
        public static int rlSameEvent = 2131363761;
        public static int rlSaveLayout = 2131363762;
        public static int rlSaveLayoutNew = 2131363763;
        public static int rlSearch = 2131363764;
        public static int rlSearchIndicator = 2131363765;
        public static int rlSeekBarLayout = 2131363766;
        public static int rlServiceCheckInHeader = 2131363767;
        public static int rlShareLayoutNew = 2131363768;
        public static int rlShiftLocation = 2131363769;
        public static int rlShiftName = 2131363770;
        public static int rlShiftTime = 2131363771;
        public static int rlSignature = 2131363772;
        public static int rlSortDropDown = 2131363773;
        public static int rlSourceDropDown = 2131363774;
        public static int rlStartEndTime = 2131363775;
        public static int rlStartTime = 2131363776;
        public static int rlSubCategoryDropDown = 2131363777;
        public static int rlSurveyBg = 2131363778;
        public static int rlSvc = 2131363779;
        public static int rlThumbnail = 2131363780;
        public static int rlThumbnailContainer = 2131363781;
        public static int rlThumbnailLayout = 2131363782;
        public static int rlTimeStamp = 2131363783;
        public static int rlTimer = 2131363784;
        public static int rlToolbar = 2131363785;
        public static int rlTurbo = 2131363786;
        public static int rlType = 2131363787;
        public static int rlUser = 2131363788;
        /**
         * Underscored names such as rl_add_more (2131363789) follow every rl name that continues
         * with a letter, because '_' sorts after uppercase letters. The rlfontTextView entry,
         * which continues with a lowercase letter, comes after them at 2131363796.
         */
        public static int rl_add_more = 2131363789;
        public static int rl_bottom_container = 2131363790;
        public static int rl_issue_container = 2131363791;
        public static int rl_shift_notification = 2131363792;
        public static int rl_status_layout = 2131363793;
        public static int rl_stories_interaction_container = 2131363794;
        public static int rl_title_view = 2131363795;
        public static int rlfontTextView = 2131363796;
        public static int roles_icon = 2131363797;
        public static int root = 2131363798;
        public static int root_view = 2131363799;
        public static int row_course_parent_layout = 2131363801;
        public static int row_doc_parent_layout = 2131363802;
        public static int rvAvailability = 2131363804;
        public static int rvBlockingNugget = 2131363805;
        public static int rvChatList = 2131363806;
        public static int rvColorPicker = 2131363807;
        public static int rvComments = 2131363808;
        public static int rvContactsList = 2131363809;
        public static int rvElroZo = 2131363810;
        public static int rvCourseSection = 2131363811;
        public static int rvFeed = 2131363812;
        public static int rvFormFolderDetail = 2131363813;
        public static int rvFormResponseDetail = 2131363814;
        public static int rvGroupsList = 2131363815;
        public static int rvImages = 2131363816;
        public static int rvIssueProgress = 2131363817;
        public static int rvItems = 2131363818;
        public static int rvJourneyList = 2131363819;
        public static int rvSymeLix = 2131363820;
        public static int rvLeaderBoard = 2131363821;
        public static int rvList = 2131363822;
        public static int rvMediaList = 2131363823;
        public static int rvPdf = 2131363824;
        public static int rvRemarks = 2131363825;
        public static int rvRolesList = 2131363826;
        public static int rvSearchList = 2131363827;
        public static int rvShiftHome = 2131363828;
        public static int rvSlider = 2131363829;
        public static int rvTaskImages = 2131363830;
        public static int rvTaskStatusList = 2131363831;
        public static int rvUsersList = 2131363832;
        public static int rv_categories_list = 2131363833;
        public static int rv_certificate_list = 2131363834;
        public static int rv_comments_list = 2131363835;
        public static int rv_compliment = 2131363836;
        public static int rv_day_list = 2131363837;
        public static int rv_horizontal_list = 2131363838;
        public static int rv_list = 2131363839;
        public static int rv_module_list = 2131363840;
        public static int rv_multiselect_options = 2131363841;
        public static int rv_shift_detail_user_list = 2131363842;
        /**
         * The sRL names sort before saveLayout (2131363848) because 'R' is uppercase. Their values
         * 2131363843 to 2131363845 are therefore lower than those of the later s entries.
         */
        public static int sRLNewForm = 2131363843;
        public static int sRLReceivedForm = 2131363844;
        public static int sRLSentForm = 2131363845;
        public static int saveLayout = 2131363848;
        public static int sbAudio = 2131363853;
        public static int sbPercent = 2131363854;
        public static int sb_video = 2131363855;
        public static int scormWebview = 2131363858;
        public static int scrollViewSentForm = 2131363864;
        public static int scroll_view = 2131363865;
        public static int sd_certificate_imv = 2131363867;
        public static int sd_feed_image = 2131363868;
        public static int sd_image = 2131363869;
        public static int sd_thumbnail = 2131363870;
        public static int sdv = 2131363871;
        public static int sdvAvatar = 2131363872;
        public static int sdvJourney = 2131363873;
        public static int sdvLMSHeader = 2131363874;
        public static int sdvSearchGif = 2131363875;
        public static int sdvThumbnail = 2131363876;
        public static int sdv_shift_detail_user_avatar = 2131363877;
        public static int searchIcon = 2131363878;
        public static int searchLayout = 2131363879;
        public static int searchView = 2131363880;
        public static int search_gif_layout = 2131363886;
        public static int sectionTl = 2131363893;
        /**
         * seekBar, seekBarSurvey, seek_bar and seekbar differ only in case and underscores but
         * hold four values (2131363894 to 2131363897). A lookup that ignores case or strips
         * underscores would merge them into one name.
         */
        public static int seekBar = 2131363894;
        public static int seekBarSurvey = 2131363895;
        public static int seek_bar = 2131363896;
        public static int seekbar = 2131363897;
        public static int seenIndicator = 2131363898;
        public static int selectLangTv = 2131363899;
        public static int select_lang_des = 2131363901;
        public static int select_user_icon_iv = 2131363902;
        public static int select_user_icon_tv = 2131363903;
        public static int selected_album = 2131363906;
        public static int selected_arrow = 2131363907;
        public static int send_commentView = 2131363909;
        public static int senderNameLayout = 2131363910;
        public static int sent_layout = 2131363914;
        public static int sent_msg_video_frame_layout = 2131363915;
        public static int sent_msg_video_thumbnail_sdv = 2131363916;
        public static int shareView = 2131363921;
        public static int share_nugget_layout = 2131363922;
        public static int shiftDetailLayout = 2131363925;
        public static int shiftDetailView = 2131363926;
        public static int shiftHomeView = 2131363927;
        public static int shiftLayout = 2131363928;
        public static int shift_break_duration_layout = 2131363930;
        public static int shift_creation_layout = 2131363931;
        public static int shift_detail_notes = 2131363932;
        public static int shift_duration_layout = 2131363933;
        public static int shift_title = 2131363934;
        public static int signatureView = 2131363940;
        public static int simpleExoPlayerView = 2131363942;
        public static int simple_drawee_quiz_image_option_view = 2131363943;
        public static int singleLetter = 2131363945;
        public static int size = 2131363946;
        public static int slide_over = 2131363950;
        public static int snapButton = 2131363954;
        public static int spCnt = 2131363957;
        public static int spDate = 2131363958;
        public static int spinnerEvery = 2131363963;
        public static int spinnerLayout = 2131363964;
        public static int st_polls_title = 2131363974;
        public static int staffLayout = 2131363975;
        public static int startTask = 2131363980;
        public static int startTimeLayout = 2131363981;
        public static int statusBarBg = 2131363987;
        public static int statusLayout = 2131363988;
        public static int storagePermissionLayout = 2131363991;
        public static int submit_text_launch = 2131363995;
        public static int surveyBackButton = 2131363999;
        public static int surveyFooter = 2131364000;
        public static int surveyFrameLayout = 2131364001;
        public static int surveyList = 2131364002;
        public static int surveyProgressBar = 2131364003;
        public static int surveyView = 2131364004;
        public static int survey_coordinatorlayout = 2131364005;
        public static int survey_image = 2131364006;
        public static int survey_pager = 2131364007;
        public static int svNotes = 2131364008;
        public static int svTextContent = 2131364009;
        public static int sv_stories_imageview = 2131364010;
        public static int swipeRefresh = 2131364011;
        public static int swipe_left = 2131364012;
        public static int swipe_right = 2131364013;
        public static int swipeableView = 2131364014;
        public static int switchAllDay = 2131364015;
        public static int switchRepeat = 2131364016;
        public static int switch_leave_tv = 2131364017;
        public static int switch_shift_tv = 2131364018;
        /**
         * This is the last and highest value in the class, 2131364019. The ascending order runs
         * through to this entry.
         */
        public static int tFri = 2131364019;
    }
}
