/*
 * Holds integer identifiers for the app's resources, grouped by kind into final nested classes
 * named after the Android resource types: anim, array, color, dimen, drawable, id, layout, menu,
 * mipmap, string, style and xml. A caller reads a field such as AppResources.layout.activity_main
 * and passes the number on; nothing here looks a value up or checks it. The only state is 963
 * static int fields, shared by all code that loads this class through the same class loader. No
 * call order applies, since each nested class sets its own fields on first use. No two fields in
 * the file share a value, so each number maps back to exactly one field.
 */
package com.renrirel.knownuggets.service;

/**
 * Final, with a private constructor and no fields of its own, so the type acts only as a namespace
 * and can be neither subclassed nor instantiated from outside. Initializing the outer class does
 * no work. Reading AppResources.string.app_name initializes only the nested string class and its
 * 221 fields, not the other eleven groups.
 */
public final class AppResources {
    /**
     * Private and empty, this constructor stops new AppResources() anywhere outside this file. An
     * instance would carry nothing anyway, because every member is static.
     */
    private AppResources() {
    }

    /**
     * Four animation identifiers, from 2130771998 to 2130772021. Each pair is adjacent: fab_close
     * 2130771998 and fab_open 2130771999, then rotate_backward 2130772020 and rotate_forward
     * 2130772021. The jump of 21 between the pairs means no field can be reached by adding a fixed
     * offset to another.
     */
    public static final class anim {
        /**
         * Like every field in this file, this one is static but not final, so it is not a
         * compile-time constant. It cannot be a case label in a switch or an annotation element
         * value. Each use reads the field at run time instead of being copied into the calling
         * code as a literal.
         */
        public static int fab_close = 2130771998;
        public static int fab_open = 2130771999;
        public static int rotate_backward = 2130772020;
        public static int rotate_forward = 2130772021;

        /**
         * This private, empty constructor is the only constructor of anim, and the same pattern
         * closes every nested class here. None of the twelve groups can be instantiated outside
         * this file.
         */
        private anim() {
        }
    }

    /**
     * Four array identifiers, from 2130903040 to 2130903047, all above every anim value and below
     * every color value. The steps between them are 4, 2 and 1, so the numbers are not contiguous.
     */
    public static final class array {
        /**
         * callingcodes and countrycodes are two separate arrays with separate identifiers,
         * 2130903040 and 2130903044. This class holds only those two numbers and says nothing
         * about the arrays' contents, their lengths or how their entries correspond.
         */
        public static int callingcodes = 2130903040;
        public static int countrycodes = 2130903044;
        /**
         * language (2130903046) and language_code (2130903047) are one apart. That is only a
         * property of these two numbers: code that needs both must read both fields, because
         * nothing here links one value to the other.
         */
        public static int language = 2130903046;
        public static int language_code = 2130903047;

        private array() {
        }
    }

    /**
     * Twenty color identifiers, from 2131099717 to 2131100830. In this group, as in every group in
     * the file, values rise strictly in the order the fields are written, and that order is name
     * order. For example, colorTabText is 2131099762 and the later colorWhite is 2131099765.
     */
    public static final class color {
        public static int color33 = 2131099717;
        public static int colorBlack = 2131099734;
        public static int colorDC = 2131099742;
        public static int colorTabText = 2131099762;
        public static int colorWhite = 2131099765;
        /**
         * The six fab_ colors run from 2131099874 to 2131099879 with no gaps, the longest unbroken
         * run in this group. The id group has similar stems, such as fabNewTask at 2131362606, but
         * the numbers share nothing, so a color value can never be computed from an id value.
         */
        public static int fab_label_text_color = 2131099874;
        public static int fab_new_issue = 2131099875;
        public static int fab_new_message = 2131099876;
        public static int fab_new_shift = 2131099877;
        public static int fab_new_task = 2131099878;
        public static int fab_submit_forms = 2131099879;
        public static int knLoginScreenBg = 2131099905;
        public static int knowColorAccent = 2131099920;
        /**
         * knowColorPrimary (2131099922) and knowColorPrimaryDark (2131099925) are unrelated
         * numbers even though one name extends the other. A search by name prefix would match
         * both, so each must be referenced by its full name.
         */
        public static int knowColorPrimary = 2131099922;
        public static int knowColorPrimaryDark = 2131099925;
        public static int knowPrimaryTextColor = 2131099927;
        public static int knowSecondaryTextColor = 2131099928;
        /**
         * The two new_fab_ colors, 2131100764 and 2131100765, sit 836 above knowSecondaryTextColor
         * (2131099928). That is the widest gap in this group, so neighbouring names do not imply
         * neighbouring values.
         */
        public static int new_fab_create_asset = 2131100764;
        public static int new_fab_create_shift = 2131100765;
        /**
         * The last color, 2131100830, is also the largest color. The dimen group that follows
         * starts well above it, at 2131165267, so the two ranges cannot be confused.
         */
        public static int tenor_sdk_primary_color = 2131100830;

        private color() {
        }
    }

    /**
     * Four dimension identifiers. The two activity_ margins are adjacent at 2131165267 and
     * 2131165268. The values then jump by 116 to fab_margin at 2131165384, and by 4 more to
     * feed_top_margin at 2131165388.
     */
    public static final class dimen {
        public static int activity_horizontal_margin = 2131165267;
        public static int activity_vertical_margin = 2131165268;
        public static int fab_margin = 2131165384;
        public static int feed_top_margin = 2131165388;

        private dimen() {
        }
    }

    /**
     * 123 drawable identifiers, from 2131230940 to 2131232229, the fourth-largest group after id,
     * string and layout. Many names come as colour or size variants of one stem. For example,
     * ic_arrow_back, ic_arrow_back_black and ic_arrow_back_white hold 2131231223, 2131231224 and
     * 2131231226. Each variant is its own field, so choosing a different variant means naming a
     * different field.
     */
    public static final class drawable {
        /**
         * At 2131230940, the lowest drawable lies 65552 above the highest dimen (2131165388).
         * Because the groups' ranges never overlap, a bare number can be traced to its group by
         * range alone.
         */
        public static int avatar_default = 2131230940;
        public static int badge_background = 2131230956;
        public static int blue_stroke = 2131230990;
        public static int circular = 2131231045;
        public static int completed_task = 2131231068;
        public static int edit = 2131231107;
        public static int edit_white = 2131231108;
        public static int feed_active = 2131231198;
        public static int feed_inactive = 2131231199;
        /**
         * Endings such as _77, _90, _24dp and _48dp are part of the names as written, and nothing
         * here interprets them. Fields with the same stem but different endings, like these two at
         * 2131231214 and 2131231215, are entirely separate entries.
         */
        public static int ic_account_box_77 = 2131231214;
        public static int ic_account_box_black_24dp = 2131231215;
        public static int ic_add_account = 2131231216;
        public static int ic_add_plus_button = 2131231219;
        public static int ic_add_plus_green = 2131231220;
        public static int ic_arrow_back = 2131231223;
        public static int ic_arrow_back_black = 2131231224;
        public static int ic_arrow_back_white = 2131231226;
        public static int ic_arrow_down_77 = 2131231228;
        public static int ic_arrow_up_77 = 2131231235;
        public static int ic_bookmarks_48dp = 2131231260;
        public static int ic_build_black_48dp = 2131231261;
        public static int ic_chat_77 = 2131231277;
        public static int ic_completed_tasks_77 = 2131231307;
        public static int ic_compliment_icon = 2131231308;
        public static int ic_department_black_24dp = 2131231322;
        public static int ic_designation = 2131231323;
        public static int ic_designation_ind_black_24dp = 2131231324;
        public static int ic_file_download_77 = 2131231343;
        public static int ic_form = 2131231350;
        public static int ic_form_primary = 2131231357;
        public static int ic_form_secondary = 2131231361;
        public static int ic_help_77 = 2131231375;
        public static int ic_icons_chevron_white = 2131231391;
        public static int ic_info_outline_black_24dp = 2131231405;
        public static int ic_input_black_24dp = 2131231407;
        public static int ic_issue_primary = 2131231419;
        public static int ic_issue_secondary = 2131231423;
        public static int ic_leaderboard_77 = 2131231454;
        public static int ic_menu_black_24dp = 2131231480;
        public static int ic_mobile = 2131231487;
        public static int ic_more_chat = 2131231493;
        public static int ic_more_compliment_thumbs = 2131231494;
        public static int ic_more_form = 2131231496;
        public static int ic_more_learn = 2131231498;
        public static int ic_more_leave_application = 2131231499;
        public static int ic_more_leave_request = 2131231501;
        public static int ic_more_primary = 2131231507;
        public static int ic_more_secondary = 2131231510;
        public static int ic_more_shifts = 2131231513;
        public static int ic_more_time = 2131231515;
        public static int ic_more_todo = 2131231516;
        public static int ic_more_vert_black_24dp = 2131231518;
        public static int ic_new = 2131231528;
        public static int ic_new_white = 2131231529;
        public static int ic_notification = 2131231533;
        public static int ic_notification_black = 2131231534;
        public static int ic_notification_white = 2131231535;
        public static int ic_notifications_none_black_24dp = 2131231536;
        /**
         * A field named ic_notify also exists in mipmap, with value 2131755010, and ic_notify_know
         * has a mipmap twin at 2131755011. The enclosing class decides which number a reference
         * gets, so drawable.ic_notify (2131231537) and mipmap.ic_notify are never interchangeable.
         */
        public static int ic_notify = 2131231537;
        public static int ic_notify_know = 2131231538;
        public static int ic_pdf_file_white = 2131231551;
        public static int ic_pencil_90 = 2131231555;
        public static int ic_pencil_white = 2131231556;
        public static int ic_perm_device_information_black_24dp = 2131231557;
        public static int ic_phone_90_24dp = 2131231558;
        public static int ic_plus = 2131231567;
        public static int ic_refresh = 2131231577;
        public static int ic_search = 2131231590;
        public static int ic_settings_black_24dp = 2131231606;
        public static int ic_settings_tools_77 = 2131231607;
        public static int ic_stat_ic_notification = 2131231633;
        public static int ic_task = 2131231643;
        public static int ic_task_white = 2131231653;
        public static int ic_text = 2131231654;
        public static int ic_track_changes_black_24dp = 2131231664;
        public static int ic_user = 2131231668;
        public static int ic_warning_77 = 2131231675;
        public static int ic_work_briefcase = 2131231677;
        /**
         * iv_asset_create through iv_asset_tab_selected take four consecutive values, 2131231694
         * to 2131231697. The name ending in _selected and the one without it are two fields read
         * separately, not one value with a flag.
         */
        public static int iv_asset_create = 2131231694;
        public static int iv_asset_open = 2131231695;
        public static int iv_asset_tab = 2131231696;
        public static int iv_asset_tab_selected = 2131231697;
        /**
         * The six kn_ic_ham_ entries run without a gap from 2131231735 to 2131231740.
         * kn_ic_staff_badge_24 then jumps to 2131231748, so even a name-sorted run with a shared
         * prefix can break at any point.
         */
        public static int kn_ic_ham_admin = 2131231735;
        public static int kn_ic_ham_bookmark = 2131231736;
        public static int kn_ic_ham_completed = 2131231737;
        public static int kn_ic_ham_leaderboard = 2131231738;
        public static int kn_ic_ham_search = 2131231739;
        public static int kn_ic_ham_sent = 2131231740;
        public static int kn_ic_staff_badge_24 = 2131231748;
        public static int kn_menu_certificate = 2131231771;
        public static int launch_splash_bg = 2131231809;
        public static int learn_active = 2131231810;
        public static int learn_inactive = 2131231811;
        public static int logo = 2131231904;
        /**
         * This is drawable.menu, an int, and it is unrelated to the nested class menu further
         * down. Because each name is qualified by its enclosing class, AppResources.drawable.menu
         * resolves to 2131231937, while AppResources.menu names a class whose first field is
         * 2131689472.
         */
        public static int menu = 2131231937;
        public static int more = 2131231942;
        public static int plus_black = 2131232018;
        public static int pro_bg = 2131232026;
        public static int profile_bg = 2131232027;
        public static int report = 2131232097;
        public static int round_black = 2131232105;
        public static int rounded_black_background = 2131232111;
        public static int rounded_button = 2131232113;
        public static int rounded_grey_button = 2131232126;
        public static int rounded_use_code = 2131232129;
        public static int rounder_welcome_singin = 2131232131;
        public static int save_edit = 2131232133;
        public static int save_inactive = 2131232134;
        public static int saved = 2131232135;
        public static int search_active = 2131232137;
        public static int search_inactive = 2131232138;
        public static int shape = 2131232161;
        public static int splash_icon_inset = 2131232171;
        /**
         * Several drawables come in _active/_inactive pairs: feed at 2131231198/2131231199, learn
         * at 2131231810/2131231811, search at 2131232137/2131232138 and task at
         * 2131232188/2131232191. The members of each pair are separate fields. In the task pair,
         * task_icon at 2131232190 sits between them because its name sorts there.
         */
        public static int task_active = 2131232188;
        public static int task_icon = 2131232190;
        public static int task_inactive = 2131232191;
        public static int tasks_new_active = 2131232193;
        public static int tasks_new_inactive = 2131232194;
        public static int token = 2131232202;
        public static int triangle_down_black = 2131232210;
        public static int warning_black = 2131232221;
        public static int whatsapp_icon = 2131232222;
        /**
         * white_stroke, at 2131232229, closes the drawable range. The next group, id, begins at
         * 2131361799.
         */
        public static int white_stroke = 2131232229;

        private drawable() {
        }
    }

    /**
     * 392 view identifiers, the largest group, running from 2131361799 to 2131364843. Names are
     * ordered by character code, so the capitalised entries Destination through UpdateView come
     * first. The lowercase action_delete follows only after them, at 2131361886.
     */
    public static final class id {
        public static int Destination = 2131361799;
        public static int EditProfile = 2131361800;
        public static int GroupListFragmentView = 2131361802;
        /**
         * LeaderBoardView (2131361813) and leaderBoardView (2131363002) differ only in the case of
         * the first letter. Java identifiers are case-sensitive, so these are two fields 1189
         * apart. Writing one where the other was meant still compiles but yields a different
         * number.
         */
        public static int LeaderBoardView = 2131361813;
        public static int Name = 2131361818;
        public static int ProfileImage = 2131361823;
        /**
         * SavedView (2131361829) and savedView (2131363851) are likewise distinct fields, 2022
         * apart, separated only by the case of one letter.
         */
        public static int SavedView = 2131361829;
        public static int UpdateView = 2131361835;
        public static int action_delete = 2131361886;
        public static int action_info = 2131361890;
        public static int action_notification = 2131361897;
        public static int action_notification_item = 2131361898;
        public static int action_recordone = 2131361900;
        public static int action_recordtwo = 2131361901;
        public static int action_refresh = 2131361902;
        public static int action_sync_configuration = 2131361905;
        public static int activity_diagnostics = 2131361909;
        public static int activity_log = 2131361910;
        public static int activity_profile = 2131361911;
        public static int add_request = 2131361915;
        public static int alert_tv = 2131361924;
        public static int all_shift_list_view = 2131361933;
        public static int appBarLayout = 2131361946;
        public static int appVersion = 2131361947;
        public static int appbar = 2131361948;
        public static int attendanceCameraView = 2131361957;
        public static int attendanceView = 2131361960;
        public static int attendance_report_view = 2131361965;
        public static int authMessage = 2131361973;
        public static int authNotice = 2131361974;
        public static int authOtp = 2131361975;
        /**
         * authOtp, authPhone and authSubmit each have a twin ending in an underscore, numbered one
         * higher: 2131361975 and 2131361976 for this pair. The trailing underscore is part of the
         * name, so one field can never be reached through its twin.
         */
        public static int authOtp_ = 2131361976;
        public static int authPhone = 2131361977;
        public static int authPhone_ = 2131361978;
        public static int authSubmit = 2131361979;
        public static int authSubmit_ = 2131361980;
        public static int auth_layout = 2131361981;
        public static int availabilityView = 2131361992;
        public static int avatarView = 2131361996;
        public static int bLogin = 2131362011;
        public static int bRetry = 2131362016;
        public static int backButton = 2131362025;
        public static int badgeDialogView = 2131362026;
        public static int badges = 2131362033;
        /**
         * btn_Attendance, with its capital A, sorts and numbers before btn_all_shift (2131362078
         * against 2131362079), because A precedes a in character order. A lowercase rename would
         * change where the name falls in the sequence.
         */
        public static int btn_Attendance = 2131362078;
        public static int btn_all_shift = 2131362079;
        public static int btn_chat = 2131362081;
        public static int btn_clock_in_out = 2131362082;
        public static int btn_count = 2131362083;
        public static int btn_course_lib = 2131362084;
        public static int btn_form = 2131362087;
        public static int btn_group_list = 2131362088;
        public static int btn_home_view = 2131362089;
        public static int btn_issue = 2131362090;
        public static int btn_learn = 2131362091;
        public static int btn_leave_request = 2131362092;
        public static int btn_my_attendance_edit_request = 2131362093;
        public static int btn_my_overtime_request = 2131362094;
        public static int btn_my_shift = 2131362095;
        public static int btn_onBoarding = 2131362097;
        public static int btn_open_shift = 2131362098;
        public static int btn_received_attendance_edit_applications = 2131362101;
        public static int btn_received_overtime_applications = 2131362102;
        public static int btn_recent_contacts = 2131362103;
        public static int btn_shift = 2131362104;
        public static int btn_shift_end_alarm = 2131362105;
        public static int btn_stories = 2131362107;
        public static int btn_todo = 2131362108;
        public static int buttonLayout = 2131362109;
        public static int cardOverlay = 2131362123;
        public static int chat = 2131362140;
        public static int chatPager = 2131362141;
        public static int chatTabs = 2131362144;
        public static int chatView = 2131362145;
        public static int chat_mute_action = 2131362147;
        public static int checklistContainer = 2131362152;
        public static int checklists = 2131362159;
        public static int checklistsView = 2131362160;
        public static int cl_more_items = 2131362203;
        public static int completedViewPager = 2131362240;
        public static int completed_course_btn = 2131362241;
        public static int completed_course_view = 2131362242;
        public static int completed_issue_view = 2131362243;
        public static int completed_lms = 2131362244;
        public static int completed_tab_layout = 2131362246;
        public static int complimentListView = 2131362247;
        public static int compose_view_asset_list = 2131362252;
        public static int contact = 2131362259;
        public static int container = 2131362260;
        public static int content_main = 2131362268;
        public static int countryCode = 2131362279;
        public static int countryCode_ = 2131362280;
        public static int courseLib = 2131362281;
        public static int courseLibView = 2131362282;
        public static int courseTablayout = 2131362283;
        public static int courseViewPager = 2131362284;
        public static int createShiftView = 2131362302;
        public static int createTaskView = 2131362303;
        public static int create_multi_user = 2131362304;
        public static int ctvn = 2131362306;
        public static int current_created = 2131362308;
        public static int customCameraView = 2131362313;
        public static int cvSearch = 2131362335;
        public static int cv_bookmark_view = 2131362344;
        public static int departmentEt = 2131362412;
        public static int departmentIv = 2131362413;
        public static int departmentLayout = 2131362414;
        public static int designationEt = 2131362422;
        public static int designationIV = 2131362423;
        public static int designationLayout = 2131362424;
        public static int divider = 2131362435;
        public static int downloadView = 2131362447;
        public static int download_btn = 2131362448;
        public static int draft_form_view = 2131362451;
        public static int drawer_layout = 2131362462;
        public static int edit_LastName = 2131362474;
        public static int edit_description = 2131362475;
        public static int edit_firstName = 2131362476;
        public static int editedFormsView = 2131362481;
        public static int editor = 2131362482;
        public static int enterNumText = 2131362497;
        public static int enterNumText_ = 2131362498;
        public static int enterprise_title_tv = 2131362499;
        public static int etCourse = 2131362505;
        public static int etCourseLang = 2131362506;
        public static int etFirstName = 2131362508;
        public static int etForm = 2131362509;
        public static int etIdentifier = 2131362511;
        public static int etLastName = 2131362513;
        public static int etNugget = 2131362518;
        public static int etSearch = 2131362521;
        public static int etTags = 2131362526;
        public static int et_bites = 2131362529;
        public static int et_lang = 2131362531;
        public static int et_pin_nug = 2131362532;
        /**
         * The fab entries from 2131362600 to 2131362608 pair with the llFab entries from
         * 2131363105 to 2131363112, and with tv...FABLabel entries further down. For NewTask the
         * three numbers are 2131362606, 2131363110 and 2131364369, so each related view must be
         * read from its own field.
         */
        public static int fabCompliment = 2131362600;
        public static int fabNewAsset = 2131362602;
        public static int fabNewIssue = 2131362603;
        public static int fabNewMessage = 2131362604;
        public static int fabNewShift = 2131362605;
        public static int fabNewTask = 2131362606;
        public static int fabPlus = 2131362607;
        public static int fabSubmitForm = 2131362608;
        public static int favArea = 2131362612;
        public static int favButton = 2131362613;
        public static int feedView = 2131362614;
        public static int firstNameLayout = 2131362625;
        public static int flBackground = 2131362638;
        public static int flFiltered = 2131362642;
        public static int footer = 2131362663;
        public static int formDraftButton = 2131362667;
        public static int formNewButton = 2131362669;
        public static int formReceivedButton = 2131362670;
        public static int formSentButton = 2131362671;
        public static int formTabs = 2131362672;
        public static int formView = 2131362675;
        public static int form_container = 2131362676;
        public static int forms_list_live_view = 2131362677;
        public static int fragment_more_detail = 2131362682;
        public static int framelayout_more_container = 2131362684;
        public static int framelayout_more_list = 2131362685;
        public static int groupChatView = 2131362710;
        public static int group_member_list_action = 2131362714;
        public static int group_member_list_view = 2131362715;
        public static int hcv = 2131362724;
        public static int header = 2131362725;
        public static int image_edit = 2131362759;
        public static int incidentReportView = 2131362765;
        public static int infoText = 2131362770;
        public static int issueTabLayout = 2131362781;
        public static int issueViewPager = 2131362784;
        public static int ivArrow = 2131362797;
        public static int ivBookmark = 2131362808;
        public static int ivClear = 2131362817;
        public static int ivDownArrow = 2131362831;
        public static int ivDownload = 2131362832;
        public static int ivFilter = 2131362841;
        public static int ivIcon = 2131362848;
        public static int ivMenu = 2131362862;
        public static int ivSubmenu = 2131362923;
        public static int ivUpArrow = 2131362935;
        public static int iv_red_dot = 2131362970;
        public static int kn_categories = 2131362985;
        public static int kndayView = 2131362987;
        public static int lNameProfileiv = 2131362988;
        public static int leaderBoardView = 2131363002;
        public static int learnListBtn = 2131363003;
        public static int leave_application_btn = 2131363006;
        public static int leave_balance = 2131363008;
        public static int leave_main_container = 2131363015;
        public static int leave_request_btn = 2131363017;
        public static int leave_request_tablayout = 2131363019;
        public static int llArrow = 2131363053;
        public static int llBack = 2131363061;
        public static int llChooseLanguage = 2131363072;
        public static int llCourse = 2131363081;
        public static int llError = 2131363100;
        public static int llFabCompliment = 2131363105;
        public static int llFabNewAsset = 2131363106;
        public static int llFabNewIssue = 2131363107;
        public static int llFabNewMessage = 2131363108;
        public static int llFabNewShift = 2131363109;
        public static int llFabNewTask = 2131363110;
        public static int llFabPlus = 2131363111;
        public static int llFabSubmitForm = 2131363112;
        public static int llFetch = 2131363113;
        public static int llFilter = 2131363114;
        public static int llForm = 2131363116;
        public static int llNewNugget = 2131363147;
        public static int llNugget = 2131363151;
        public static int llProgress = 2131363162;
        public static int llReset = 2131363168;
        public static int llSelectUser = 2131363182;
        public static int llSubFabContainer = 2131363198;
        public static int ll_bites = 2131363225;
        public static int ll_lang = 2131363228;
        public static int loginText = 2131363258;
        public static int loginText_ = 2131363259;
        public static int login_layout = 2131363260;
        public static int logoView = 2131363261;
        public static int logsScroll = 2131363262;
        public static int logsView = 2131363263;
        public static int lvLanguages = 2131363268;
        public static int mTabLayout = 2131363281;
        public static int mViewPager = 2131363282;
        public static int mainCoLayout = 2131363284;
        public static int media_action = 2131363319;
        public static int more_line = 2131363355;
        public static int more_tab_header_tv = 2131363356;
        public static int myAttendanceEditRequestView = 2131363382;
        public static int myBadgesScroll = 2131363383;
        public static int myBadgesView = 2131363384;
        /**
         * myOverTimeRequestView and myOvertimeRequestView differ only in the case of one letter
         * and hold adjacent values, 2131363385 and 2131363386. The same holds for
         * receivedOverTimeApplicationsView and receivedOvertimeApplicationsView, at 2131363661 and
         * 2131363662.
         */
        public static int myOverTimeRequestView = 2131363385;
        public static int myOvertimeRequestView = 2131363386;
        public static int my_courses_btn = 2131363388;
        public static int my_courses_view = 2131363389;
        public static int my_leave_request_view = 2131363391;
        public static int my_response_view = 2131363392;
        public static int navCompletedTasks = 2131363394;
        public static int navMyIncidents = 2131363395;
        /**
         * nav_group_title through nav_view form an unbroken run of fifteen values, from 2131363397
         * to 2131363411. navCompletedTasks and navMyIncidents sort ahead of them because C and M
         * come before the underscore in character order.
         */
        public static int nav_group_title = 2131363397;
        public static int nav_icon = 2131363398;
        public static int nav_leader = 2131363399;
        public static int nav_list_view = 2131363400;
        public static int nav_menu_name = 2131363401;
        public static int nav_menu_name_layout = 2131363402;
        public static int nav_myFeed = 2131363403;
        public static int nav_mySaves = 2131363404;
        public static int nav_org_phone_number = 2131363405;
        public static int nav_org_user_name = 2131363406;
        public static int nav_search = 2131363407;
        public static int nav_settings = 2131363408;
        public static int nav_signout = 2131363409;
        public static int nav_tools = 2131363410;
        public static int nav_view = 2131363411;
        public static int newMessageView = 2131363427;
        public static int new_task_list_view = 2131363429;
        public static int noteView = 2131363440;
        public static int notes = 2131363441;
        public static int notificationview = 2131363453;
        public static int nuggetView = 2131363460;
        public static int or_tv = 2131363495;
        public static int organization_code_et = 2131363496;
        public static int organization_code_tv = 2131363497;
        public static int otpContainer = 2131363501;
        public static int otpContainer_ = 2131363502;
        public static int pencilDepartmentIv = 2131363545;
        public static int pencilDesignationiv = 2131363546;
        public static int pencilFnameIV = 2131363547;
        public static int pencilLNameIv = 2131363548;
        public static int pencilPhoneIv = 2131363549;
        public static int phoneContainer = 2131363557;
        public static int phoneContainer_ = 2131363558;
        public static int phoneEt = 2131363559;
        public static int phoneIV = 2131363560;
        public static int phoneLayout = 2131363561;
        public static int playServicesIndicator = 2131363575;
        public static int playServicesLabel = 2131363576;
        public static int profileAvatar = 2131363597;
        public static int profileDesignation = 2131363598;
        public static int profileName = 2131363599;
        public static int profileVersion = 2131363600;
        public static int progressBar = 2131363603;
        public static int proiconiv = 2131363612;
        public static int readIndicator = 2131363658;
        public static int readLabel = 2131363659;
        public static int receivedAttendanceEditApplicationsView = 2131363660;
        public static int receivedOverTimeApplicationsView = 2131363661;
        public static int receivedOvertimeApplicationsView = 2131363662;
        public static int receivedTodoBtn = 2131363663;
        public static int received_form_view = 2131363664;
        public static int recentContactsView = 2131363668;
        public static int recyclerView_manager_tools = 2131363671;
        public static int recyclerView_morelist_items = 2131363672;
        public static int recyclerView_my_request = 2131363673;
        public static int recylerViewFeed = 2131363678;
        public static int retry_otp_tv = 2131363697;
        public static int retry_otp_tv_ = 2131363698;
        public static int rlSearch = 2131363764;
        public static int rlUser = 2131363788;
        public static int saveBtn = 2131363847;
        public static int savedView = 2131363851;
        public static int scan_qr = 2131363857;
        public static int searchIcon = 2131363878;
        public static int searchView = 2131363880;
        public static int secondNameLayout = 2131363892;
        public static int select_user_icon_iv = 2131363902;
        public static int select_user_icon_tv = 2131363903;
        public static int selectedLanguage = 2131363905;
        public static int sentIssueView = 2131363911;
        public static int sentTaskView = 2131363912;
        public static int sentTodoBtn = 2131363913;
        /**
         * sentTaskView (2131363912) and sent_task_view (2131363917) spell the same words two ways.
         * They are two separate fields, five apart.
         */
        public static int sent_task_view = 2131363917;
        public static int separator = 2131363918;
        public static int settingName = 2131363919;
        public static int settingsListView = 2131363920;
        public static int shareView = 2131363921;
        public static int shiftDetailView = 2131363926;
        public static int shiftListView = 2131363929;
        public static int sign_in_tv_ = 2131363939;
        public static int simpleDraweeView_more_item = 2131363941;
        public static int staff_badge_view = 2131363976;
        public static int superHomeView = 2131363996;
        public static int tabLayout = 2131364026;
        public static int taskCreationBtn = 2131364048;
        public static int taskLaborAddView = 2131364052;
        public static int taskRemarkAddView = 2131364054;
        public static int taskRemarkView = 2131364055;
        public static int textview_more_item = 2131364080;
        public static int todoTablayout = 2131364114;
        public static int todoViewPager = 2131364115;
        public static int toolbar = 2131364118;
        public static int toolbarLayout = 2131364119;
        public static int total_created = 2131364127;
        public static int tvBuildName = 2131364180;
        public static int tvCancel = 2131364182;
        public static int tvComplimentFABLabel = 2131364211;
        public static int tvCount = 2131364218;
        public static int tvCourseCount = 2131364220;
        public static int tvCourseLink = 2131364223;
        public static int tvEditProTitle = 2131364261;
        public static int tvError = 2131364276;
        public static int tvForm = 2131364284;
        public static int tvInternetAlert = 2131364308;
        public static int tvLanguage = 2131364323;
        public static int tvLanguageName = 2131364324;
        public static int tvLoading = 2131364343;
        public static int tvMenu = 2131364352;
        public static int tvMsgName = 2131364361;
        public static int tvNewAssetFABLabel = 2131364365;
        public static int tvNewIssueFABLabel = 2131364366;
        public static int tvNewMessageFABLabel = 2131364367;
        public static int tvNewShiftFABLabel = 2131364368;
        public static int tvNewTaskFABLabel = 2131364369;
        public static int tvNugget = 2131364393;
        public static int tvPermissionDialogMsg = 2131364419;
        public static int tvProceed = 2131364435;
        public static int tvSelectUser = 2131364492;
        public static int tvSendEmail = 2131364496;
        public static int tvSentMessage = 2131364501;
        public static int tvSubmenu = 2131364550;
        public static int tvSubmitFormFABLabel = 2131364552;
        public static int tvTabName = 2131364559;
        public static int tvToolbarTitle = 2131364581;
        public static int tvUser = 2131364598;
        public static int tvView = 2131364609;
        public static int tv_bites = 2131364619;
        public static int tv_clock_info = 2131364624;
        public static int tv_lang = 2131364653;
        public static int tv_pin_nug = 2131364668;
        public static int tv_wait_resend = 2131364703;
        public static int tvnewcontent = 2131364704;
        public static int txtCount = 2131364705;
        public static int update = 2131364721;
        public static int userContact = 2131364725;
        public static int userInfo = 2131364727;
        public static int userName = 2131364729;
        public static int userOrgName = 2131364731;
        public static int userSearchPb = 2131364732;
        public static int user_code_to_regiser_Btn = 2131364734;
        public static int user_code_to_regiser_Btn_ = 2131364735;
        public static int user_count = 2131364736;
        public static int user_series = 2131364740;
        public static int vBeaconUserList = 2131364744;
        public static int vDot = 2131364748;
        public static int v_filter_dot = 2131364769;
        public static int viewPager = 2131364795;
        public static int welcomeText = 2131364827;
        public static int welcome_layout = 2131364828;
        public static int writeIndicator = 2131364840;
        public static int writeLabel = 2131364841;
        /**
         * wvSelfSignup, at 2131364843, is the largest id. The layout group starts 193585 above it,
         * at 2131558428.
         */
        public static int wvSelfSignup = 2131364843;

        private id() {
        }
    }

    /**
     * 171 layout identifiers, from 2131558428 to 2131559069. Some layout names repeat names found
     * in id, such as activity_profile (layout 2131558538, id 2131361911) and content_main (layout
     * 2131558632, id 2131362268). The two groups never share a value, so the group named in a
     * reference decides which number is used.
     */
    public static final class layout {
        public static int activity_all_shift = 2131558428;
        public static int activity_attendance = 2131558432;
        /**
         * activity_attendance and activity_attendance2 are adjacent, at 2131558432 and 2131558433.
         * The digit is part of the name and the two entries are independent, as are
         * activity_chat_main and activity_chat_main2 at 2131558450 and 2131558451.
         */
        public static int activity_attendance2 = 2131558433;
        public static int activity_attendance_camera = 2131558434;
        public static int activity_attendance_report = 2131558436;
        public static int activity_authentication = 2131558438;
        public static int activity_badge = 2131558441;
        public static int activity_bookmarks = 2131558444;
        public static int activity_certificate = 2131558447;
        public static int activity_chat = 2131558449;
        public static int activity_chat_main = 2131558450;
        public static int activity_chat_main2 = 2131558451;
        public static int activity_check_in_history = 2131558453;
        public static int activity_checklist = 2131558454;
        public static int activity_checklists = 2131558455;
        public static int activity_completd_course = 2131558458;
        public static int activity_completed_tasks = 2131558459;
        public static int activity_completed_todo = 2131558460;
        public static int activity_content_creation = 2131558462;
        public static int activity_count = 2131558463;
        public static int activity_course_library = 2131558465;
        public static int activity_create_shift = 2131558466;
        public static int activity_credit = 2131558467;
        public static int activity_custom_camera = 2131558468;
        public static int activity_diagnostics = 2131558469;
        public static int activity_draft_form = 2131558470;
        public static int activity_edited_forms = 2131558473;
        public static int activity_empty = 2131558474;
        public static int activity_error = 2131558475;
        public static int activity_form_main = 2131558478;
        public static int activity_form_new = 2131558479;
        public static int activity_form_view = 2131558481;
        public static int activity_forms = 2131558482;
        public static int activity_group_chat = 2131558483;
        public static int activity_group_chat_list = 2131558484;
        public static int activity_group_member_list = 2131558485;
        public static int activity_home = 2131558486;
        public static int activity_incident_detail = 2131558488;
        public static int activity_incident_report = 2131558489;
        public static int activity_issue_creation = 2131558492;
        public static int activity_leader_board = 2131558498;
        public static int activity_learn_completed_list_view = 2131558499;
        public static int activity_learn_list_view = 2131558500;
        public static int activity_learn_main = 2131558501;
        public static int activity_leave_applications = 2131558502;
        public static int activity_leave_balance = 2131558503;
        public static int activity_leave_request = 2131558504;
        public static int activity_leave_request_main = 2131558505;
        public static int activity_log = 2131558510;
        public static int activity_login = 2131558511;
        public static int activity_main = 2131558513;
        public static int activity_my_attendance_edit_request = 2131558520;
        public static int activity_my_badges = 2131558521;
        public static int activity_my_courses = 2131558522;
        public static int activity_my_incidents = 2131558523;
        public static int activity_my_overtime_request = 2131558524;
        public static int activity_my_shift = 2131558525;
        public static int activity_mynuggets = 2131558526;
        public static int activity_near_by = 2131558527;
        public static int activity_new_message = 2131558528;
        public static int activity_notification = 2131558530;
        public static int activity_nugget = 2131558531;
        public static int activity_pro_view = 2131558537;
        public static int activity_profile = 2131558538;
        public static int activity_received_attendance_edit_applications = 2131558540;
        public static int activity_received_form = 2131558541;
        public static int activity_received_overtime_applications = 2131558542;
        public static int activity_received_todo = 2131558543;
        public static int activity_recent_contact = 2131558544;
        public static int activity_saved = 2131558546;
        public static int activity_search = 2131558548;
        public static int activity_self_sign_up = 2131558549;
        public static int activity_send_form = 2131558550;
        public static int activity_sent_todo = 2131558551;
        public static int activity_settings = 2131558552;
        public static int activity_share = 2131558553;
        public static int activity_shift_detail = 2131558554;
        public static int activity_shift_main = 2131558556;
        public static int activity_staff_badge = 2131558559;
        public static int activity_stories_tester = 2131558561;
        public static int activity_task = 2131558563;
        public static int activity_task_creation = 2131558564;
        public static int activity_task_labor_add = 2131558566;
        public static int activity_task_remark = 2131558568;
        public static int activity_task_remark_add = 2131558569;
        public static int activity_time_camera = 2131558574;
        public static int activity_time_history = 2131558575;
        public static int activity_time_history_detail = 2131558576;
        public static int activity_todo_main = 2131558577;
        public static int activity_tools = 2131558578;
        public static int activity_view_home = 2131558584;
        public static int app_bar_main = 2131558593;
        public static int calling_spinner_item = 2131558608;
        public static int choose_language = 2131558624;
        public static int content_checklists = 2131558630;
        public static int content_leader_board = 2131558631;
        public static int content_main = 2131558632;
        public static int content_saved = 2131558633;
        public static int course_custom_tab_layout = 2131558634;
        public static int custom_dialog_view_bt = 2131558640;
        public static int customtab = 2131558644;
        public static int dialog_permission = 2131558668;
        public static int edit_profile_fragment = 2131558679;
        /**
         * From fragment_add_compliment at 2131558705, values climb one at a time through
         * fragment_following_issue at 2131558726. After that the run breaks, and
         * fragment_form_main jumps to 2131558729.
         */
        public static int fragment_add_compliment = 2131558705;
        public static int fragment_all_forms = 2131558706;
        public static int fragment_all_shifts = 2131558707;
        public static int fragment_asset = 2131558708;
        public static int fragment_attendance = 2131558709;
        public static int fragment_attendance_edit_applications = 2131558710;
        public static int fragment_attendance_edit_request_main = 2131558711;
        public static int fragment_availability = 2131558712;
        public static int fragment_chat = 2131558713;
        public static int fragment_chat_fragment_new = 2131558714;
        public static int fragment_checklists = 2131558715;
        public static int fragment_completed_course = 2131558716;
        public static int fragment_completed_issues = 2131558717;
        public static int fragment_completed_lms = 2131558718;
        public static int fragment_completed_task = 2131558719;
        public static int fragment_contact = 2131558720;
        public static int fragment_course = 2131558721;
        public static int fragment_course_library = 2131558722;
        public static int fragment_day_view = 2131558723;
        public static int fragment_draft_forms = 2131558724;
        public static int fragment_feed = 2131558725;
        public static int fragment_following_issue = 2131558726;
        public static int fragment_form_main = 2131558729;
        public static int fragment_group_list = 2131558730;
        public static int fragment_home = 2131558731;
        public static int fragment_issue_main = 2131558733;
        public static int fragment_l_m_s_main = 2131558734;
        public static int fragment_learnsegrigated = 2131558735;
        public static int fragment_leave_applications = 2131558736;
        public static int fragment_leave_request_main = 2131558737;
        public static int fragment_main_compliment = 2131558740;
        public static int fragment_more = 2131558745;
        public static int fragment_more_list = 2131558746;
        public static int fragment_my_course = 2131558747;
        public static int fragment_my_issue = 2131558748;
        public static int fragment_my_leave_balance = 2131558749;
        public static int fragment_my_leave_request = 2131558750;
        public static int fragment_my_lms = 2131558751;
        public static int fragment_my_response_forms = 2131558752;
        public static int fragment_myshifts = 2131558753;
        public static int fragment_openshifts = 2131558755;
        public static int fragment_overtime_applications = 2131558756;
        public static int fragment_overtime_request_main = 2131558757;
        public static int fragment_received_compliment = 2131558760;
        public static int fragment_received_form = 2131558761;
        public static int fragment_s_o_p = 2131558762;
        public static int fragment_search = 2131558763;
        public static int fragment_segrigated = 2131558764;
        public static int fragment_sent_compliment = 2131558765;
        public static int fragment_sent_issue = 2131558766;
        public static int fragment_sent_task = 2131558767;
        public static int fragment_shift_kiosk = 2131558769;
        public static int fragment_shift_schedule = 2131558771;
        public static int fragment_super_home = 2131558774;
        public static int fragment_todo = 2131558777;
        public static int fragment_viewpager_tabs = 2131558779;
        /**
         * item_more_extra, at 2131558828, follows fragment_viewpager_tabs at 2131558779, a gap of
         * 49. Adjacent names here can be far apart in value.
         */
        public static int item_more_extra = 2131558828;
        public static int language_list_item = 2131558848;
        public static int layout_nav_custom = 2131558855;
        public static int layout_red_dot = 2131558860;
        public static int layout_user_registration = 2131558862;
        public static int nav_header_main = 2131558969;
        public static int nav_list_menu = 2131558970;
        public static int nav_list_submenu = 2131558971;
        public static int notification_layout = 2131558981;
        public static int settings_language_rowview = 2131559036;
        public static int settings_row_view = 2131559037;
        public static int todo_custom_tab_layout = 2131559069;

        private layout() {
        }
    }

    /**
     * Eight menu identifiers, from 2131689472 to 2131689483. The first four are consecutive. After
     * that the values step by two: 2131689475, 2131689477, 2131689479, 2131689481 and 2131689483.
     */
    public static final class menu {
        public static int action_log = 2131689472;
        public static int action_menu = 2131689473;
        public static int activity_main_drawer = 2131689474;
        public static int activity_record_menu = 2131689475;
        public static int mainactivity_notification_menu = 2131689477;
        public static int menu_chat = 2131689479;
        public static int menu_i_group = 2131689481;
        public static int menu_tools = 2131689483;

        private menu() {
        }
    }

    /**
     * Four identifiers, from 2131755008 to 2131755011 in listed order. This is the only group with
     * more than one field whose values are fully contiguous.
     */
    public static final class mipmap {
        public static int ic_launcher2 = 2131755008;
        public static int ic_launcher_1 = 2131755009;
        public static int ic_notify = 2131755010;
        public static int ic_notify_know = 2131755011;

        private mipmap() {
        }
    }

    /**
     * 221 string identifiers, from 2131951616 to 2131953523, second in size only to id. The nested
     * class is named string in lower case, so within AppResources that name refers to this class
     * and never to java.lang.String, because Java distinguishes case.
     */
    public static final class string {
        /**
         * Following, with a capital F, comes first and holds the lowest string value, 2131951616,
         * because upper-case letters order before lower-case ones. The next field, account, is 30
         * higher.
         */
        public static int Following = 2131951616;
        public static int account = 2131951646;
        public static int active_issues = 2131951654;
        public static int add_account = 2131951658;
        public static int add_labor = 2131951665;
        public static int admin_and_tools = 2131951684;
        public static int all_shifts = 2131951693;
        public static int app_name = 2131951704;
        public static int assets = 2131951718;
        public static int assignedByMe = 2131951721;
        public static int assignedToMe = 2131951722;
        public static int attendanceEditApplicationC = 2131951727;
        public static int attendanceEditRequestC = 2131951728;
        public static int attendance_report = 2131951734;
        public static int authenticating_user = 2131951742;
        public static int authentication_failed_check_connection_message = 2131951743;
        public static int availabilityC = 2131951752;
        public static int back_camera = 2131951764;
        public static int badges = 2131951766;
        public static int bookmark = 2131951785;
        public static int camera_pref = 2131951812;
        public static int cannot_read_nugget_msg = 2131951827;
        public static int certificate = 2131951832;
        /**
         * chat (2131951845) and chatC (2131951846) are separate strings. Several names here come
         * in plain and C-suffixed pairs, such as checklists at 2131951879 and checklistsC at
         * 2131951880, and each member of a pair has its own value.
         */
        public static int chat = 2131951845;
        public static int chatC = 2131951846;
        public static int chat_description = 2131951848;
        public static int chat_group_members = 2131951849;
        public static int chat_media = 2131951850;
        public static int checklists = 2131951879;
        public static int checklistsC = 2131951880;
        public static int choose_image_from = 2131951889;
        public static int choose_language = 2131951890;
        public static int closed_issues = 2131951909;
        public static int com_crashlytics_android_build_id = 2131951910;
        public static int completed = 2131951933;
        public static int completed_tasks = 2131951935;
        public static int completed_tasks_str = 2131951936;
        public static int complimentC = 2131951938;
        public static int connected_to_internet = 2131951950;
        public static int contacts = 2131951952;
        public static int content_creation = 2131951953;
        public static int course_library = 2131951978;
        public static int course_not_available = 2131951979;
        public static int course_not_in_feed = 2131951980;
        public static int create_a_asset = 2131951983;
        public static int create_a_shift = 2131951984;
        public static int create_a_task = 2131951985;
        public static int create_an_announcement = 2131951986;
        public static int created_nuggets = 2131951993;
        public static int credits_str = 2131951999;
        public static int day_view = 2131952014;
        public static int default_web_client_id = 2131952021;
        public static int designation = 2131952039;
        public static int device_location_off = 2131952043;
        public static int diagnostics = 2131952044;
        public static int edit_forms = 2131952089;
        public static int empty = 2131952094;
        public static int enable_location = 2131952098;
        public static int end_shift_notification_message = 2131952102;
        public static int enter_code = 2131952109;
        public static int enter_no = 2131952118;
        public static int enter_organization_code = 2131952120;
        public static int enter_otp = 2131952121;
        public static int enter_valid_mobile_no = 2131952136;
        public static int enter_valid_otp = 2131952137;
        public static int enterprise_login = 2131952138;
        public static int err_fname_required = 2131952140;
        public static int error_retrieving_data = 2131952164;
        public static int fab_description = 2131952236;
        public static int feedC = 2131952257;
        public static int firebase_database_url = 2131952267;
        public static int first_name = 2131952268;
        public static int formC = 2131952270;
        public static int form_draft = 2131952274;
        public static int form_new = 2131952279;
        public static int form_received = 2131952283;
        public static int form_sent = 2131952285;
        public static int form_submit_success = 2131952288;
        public static int forms = 2131952292;
        public static int front_camera = 2131952298;
        public static int gcm_defaultSenderId = 2131952317;
        public static int give_a_comp = 2131952327;
        public static int google_api_key = 2131952331;
        public static int google_app_id = 2131952333;
        public static int google_crash_reporting_api_key = 2131952334;
        public static int google_storage_bucket = 2131952336;
        public static int groups = 2131952337;
        public static int hello_blank_fragment = 2131952341;
        public static int help = 2131952342;
        public static int history = 2131952344;
        public static int homeC = 2131952345;
        public static int home_description = 2131952346;
        public static int incident_detail = 2131952368;
        public static int invalid_otp_phone = 2131952390;
        public static int invalid_phone_number = 2131952391;
        public static int invalid_user = 2131952395;
        public static int issue = 2131952402;
        public static int kiosk_shift = 2131952439;
        public static int language_selection = 2131952482;
        public static int last_name = 2131952487;
        public static int leaderboard = 2131952492;
        public static int learnC = 2131952494;
        public static int learn_description = 2131952495;
        public static int leaveApplicationC = 2131952497;
        public static int leaveRequestC = 2131952498;
        public static int library = 2131952517;
        public static int location_permission_msg = 2131952576;
        public static int location_permisson_required = 2131952578;
        public static int location_switch_on_msg = 2131952579;
        public static int login = 2131952582;
        /**
         * login and login_ follow the trailing-underscore pattern seen in id. They hold adjacent
         * values, 2131952582 and 2131952583, and are two separate strings.
         */
        public static int login_ = 2131952583;
        public static int login_page_text = 2131952584;
        public static int login_permission_dialog_msg = 2131952585;
        public static int logs = 2131952586;
        public static int manager_tools = 2131952674;
        public static int moreC = 2131952716;
        public static int my_badges = 2131952787;
        public static int my_content = 2131952788;
        public static int my_courses = 2131952789;
        public static int my_incidents = 2131952790;
        public static int my_nuggets = 2131952791;
        public static int my_requests = 2131952793;
        public static int my_shifts = 2131952794;
        public static int navigation_drawer_close = 2131952802;
        public static int navigation_drawer_open = 2131952803;
        public static int nearby = 2131952805;
        public static int newS = 2131952808;
        public static int new_content_received = 2131952811;
        public static int new_form_received = 2131952812;
        public static int new_issue_received = 2131952815;
        public static int new_message = 2131952817;
        public static int new_message_received = 2131952818;
        public static int new_nugget_received = 2131952819;
        public static int new_shift = 2131952821;
        public static int new_task_received = 2131952825;
        public static int no_employee_pass = 2131952845;
        public static int no_issue_type_message = 2131952854;
        public static int no_staff_pass_desc = 2131952881;
        public static int no_thanks = 2131952884;
        public static int notific_new_badge_earned = 2131952902;
        public static int notific_new_comment_received = 2131952903;
        public static int notific_new_nugget = 2131952904;
        public static int notification_permission_dialog_msg = 2131952905;
        public static int notifications = 2131952906;
        public static int open_shifts = 2131952933;
        public static int or = 2131952935;
        public static int organization_code = 2131952937;
        public static int organizations = 2131952938;
        public static int other_modules = 2131952939;
        /**
         * otp_msg_part1 and otp_msg_part2 are two independent strings, at 2131952940 and
         * 2131952941. This class holds only the two numbers; combining the texts, and in which
         * order, is left to whatever reads them.
         */
        public static int otp_msg_part1 = 2131952940;
        public static int otp_msg_part2 = 2131952941;
        public static int overTimeApplicationC = 2131952943;
        public static int overTimeRequestC = 2131952944;
        public static int perm_denied_msg = 2131952964;
        public static int please_turn_on_location = 2131953007;
        public static int policy = 2131953009;
        public static int privacy = 2131953012;
        public static int proceed = 2131953013;
        public static int profile = 2131953016;
        public static int project_id = 2131953018;
        public static int recent_contacts = 2131953048;
        public static int record_audio = 2131953050;
        public static int record_video = 2131953052;
        public static int reenter = 2131953055;
        public static int refresh = 2131953056;
        public static int register = 2131953057;
        public static int remark_added = 2131953063;
        public static int report_an_issue = 2131953081;
        public static int reported_incidents = 2131953087;
        public static int request_failed_check_connection = 2131953089;
        public static int request_sms_otp = 2131953091;
        public static int requesting = 2131953092;
        public static int resend_otp = 2131953093;
        /**
         * The name saved appears both here (2131953121) and in drawable (2131232135). Qualified by
         * group they are different fields, and the groups' separate ranges keep their numbers
         * apart.
         */
        public static int saved = 2131953121;
        public static int saved_nuggets = 2131953122;
        public static int scan_qr_code = 2131953124;
        public static int scheduleC = 2131953126;
        public static int schedule_description = 2131953127;
        public static int search = 2131953129;
        public static int searchC = 2131953130;
        public static int selected_language = 2131953188;
        public static int sending_please_wait_ellipsize = 2131953197;
        public static int sent_nuggets = 2131953199;
        public static int settings = 2131953205;
        public static int settings_caps = 2131953206;
        public static int shared = 2131953217;
        public static int sign_in_to_my_account = 2131953244;
        public static int signout = 2131953247;
        public static int sms_authentication_msg = 2131953249;
        public static int sms_otp = 2131953250;
        public static int sopC = 2131953256;
        public static int sop_description = 2131953257;
        public static int staff_badge = 2131953261;
        public static int submit_a_form = 2131953301;
        public static int submit_form = 2131953303;
        public static int take_picture_to_checkin = 2131953326;
        public static int take_picture_to_checkout = 2131953327;
        public static int task = 2131953331;
        public static int task_created = 2131953335;
        public static int task_description = 2131953337;
        public static int task_string = 2131953347;
        public static int tasksC = 2131953349;
        public static int terms = 2131953352;
        public static int time = 2131953363;
        public static int timeC = 2131953364;
        public static int time_description = 2131953366;
        public static int title_activity_badge = 2131953371;
        public static int title_activity_checklists = 2131953372;
        public static int title_activity_leader_board = 2131953374;
        public static int title_activity_notification_board = 2131953375;
        public static int title_activity_saved = 2131953377;
        public static int title_activity_share_nugget = 2131953378;
        public static int tools = 2131953386;
        public static int trainingC = 2131953390;
        public static int turn_on_internet_connection = 2131953400;
        public static int updating = 2131953437;
        public static int use = 2131953449;
        public static int use_code_to_register = 2131953450;
        public static int viewC = 2131953460;
        public static int welcome_to_know = 2131953474;
        /**
         * your_mobile_no, at 2131953523, ends the string range. The style group begins 63641
         * higher, at 2132017164.
         */
        public static int your_mobile_no = 2131953523;

        private string() {
        }
    }

    /**
     * Eleven style identifiers, from 2132017164 to 2132018515. Underscore-joined names are
     * ordinary Java identifiers: AppTheme, AppTheme_AppBarOverlay and AppTheme_PopupOverlay sit at
     * 2132017164, 2132017165 and 2132017168.
     */
    public static final class style {
        public static int AppTheme = 2132017164;
        public static int AppTheme_AppBarOverlay = 2132017165;
        public static int AppTheme_PopupOverlay = 2132017168;
        public static int DialogFragmentTheme = 2132017485;
        public static int DrawerArrowStyle = 2132017487;
        public static int MyOverflowButtonStyle = 2132017556;
        public static int NavigationDrawerStyle = 2132017557;
        public static int Theme_Know_Launch = 2132017881;
        public static int Transparent = 2132018087;
        /**
         * editTextWhiteBg and overFlow start with lower-case letters. They therefore order after
         * every capitalised style and hold the two highest style values, 2132018510 and
         * 2132018515.
         */
        public static int editTextWhiteBg = 2132018510;
        public static int overFlow = 2132018515;

        private style() {
        }
    }

    /**
     * The single xml identifier, provider, is the largest value in the file at 2132148230. That is
     * still 15335417 below Integer.MAX_VALUE (2147483647), so every field fits a positive int
     * without overflow. The smallest value is anim.fab_close, at 2130771998.
     */
    public static final class xml {
        public static int provider = 2132148230;

        /**
         * As in the other eleven groups, this private constructor is the class's only constructor
         * and is never called here, so no instance of xml exists. All access goes through the
         * static field.
         */
        private xml() {
        }
    }
}
