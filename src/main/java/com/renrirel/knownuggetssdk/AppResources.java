package com.renrirel.knownuggetssdk;

/*
 * Resource identifier constants, grouped by resource type.
 */
public final class AppResources {
    /**
     * The private constructor only blocks instantiation. Nothing here holds instance state, so
     * every member is reached through its group, as AppResources.color.white.
     */
    private AppResources() {
    }

    /**
     * Fields in these groups are static but not final, so none is a compile-time constant. They
     * cannot serve as switch case labels or annotation values, and callers read them at run time
     * instead of inlining them. Any code can reassign them.
     */
    public static final class anim {
        private anim() {
        }

        /**
         * Animation ids run from 2130771996 to 2130772029, but they are not contiguous. Never
         * derive one id by adding an offset to another. For example, fadeout is 2130772002 while
         * the next entry, rotate, is 2130772019, a gap of 17.
         */
        public static int enter = 2130771996;
        public static int exit = 2130771997;
        public static int fab_close = 2130771998;
        public static int fab_open = 2130771999;
        /**
         * fade_in and fadein are separate entries with different ids, 2130772000 and 2130772001.
         * Renaming or removing one leaves the other unchanged.
         */
        public static int fade_in = 2130772000;
        public static int fadein = 2130772001;
        public static int fadeout = 2130772002;
        public static int rotate = 2130772019;
        public static int rotate_backward = 2130772020;
        public static int rotate_forward = 2130772021;
        public static int slide_from_left = 2130772022;
        public static int slide_from_right = 2130772023;
        public static int slide_to_left = 2130772024;
        public static int slide_to_right = 2130772025;
        public static int slidein_left = 2130772026;
        public static int slidein_right = 2130772027;
        public static int zoomin = 2130772028;
        public static int zoomout = 2130772029;
    }

    /**
     * Array ids span 2130903041 to 2130903051, and 2130903044 and 2130903045 do not appear. Each
     * group's range lies apart from every other group's, so one value belongs to exactly one group
     * in this class.
     */
    public static final class array {
        private array() {
        }

        public static int com_google_android_gms_fonts_certs = 2130903041;
        public static int com_google_android_gms_fonts_certs_dev = 2130903042;
        public static int com_google_android_gms_fonts_certs_prod = 2130903043;
        public static int language = 2130903046;
        public static int language_code = 2130903047;
        public static int photo_picker = 2130903048;
        public static int photo_picker_choices = 2130903049;
        public static int preloaded_fonts = 2130903050;
        public static int video_picker_choices = 2130903051;
    }

    /**
     * Entries are listed by name in character order, not by id, and uppercase letters sort before
     * the underscore. Do not assume values increase down the list or that a neighbour's id is one
     * more or less.
     */
    public static final class attr {
        private attr() {
        }

        /**
         * accentColor, primaryTextColor and secondaryTextColor also appear under color with
         * different ids. For accentColor, attr holds 2130968578 and color holds 2131099673. The
         * enclosing group decides which id a reference gets, so keep the qualifier when moving
         * code.
         */
        public static int accentColor = 2130968578;
        public static int album_dropdown_count_color = 2130968624;
        public static int album_dropdown_title_color = 2130968625;
        public static int album_element_color = 2130968626;
        public static int album_emptyView = 2130968627;
        public static int album_emptyView_textColor = 2130968628;
        public static int album_thumbnail_placeholder = 2130968629;
        public static int animateOnBoundary = 2130968642;
        public static int autoPlay = 2130968676;
        public static int backgroundColor = 2130968687;
        public static int bottomToolbar_apply_textColor = 2130968746;
        public static int bottomToolbar_bg = 2130968747;
        public static int bottomToolbar_preview_textColor = 2130968748;
        public static int capture_textColor = 2130968787;
        public static int cardBgColor = 2130968789;
        public static int centered = 2130968809;
        public static int circular = 2130968848;
        public static int civ_border_color = 2130968855;
        public static int civ_border_overlay = 2130968856;
        public static int civ_border_width = 2130968857;
        public static int civ_fill_color = 2130968858;
        public static int classificationType = 2130968859;
        public static int colorClickableText = 2130968893;
        public static int courseType = 2130969021;
        public static int coursesType = 2130969022;
        public static int cpbBackgroundColor = 2130969023;
        public static int cropImageStyle = 2130969024;
        public static int dayNameLength = 2130969044;
        public static int daysBackgroundColor = 2130969048;
        public static int daysTextColor = 2130969049;
        public static int daysTextSize = 2130969050;
        public static int disableAutoPlayOnUserInteraction = 2130969064;
        public static int donut_background_color = 2130969076;
        public static int donut_circle_starting_degree = 2130969077;
        public static int donut_finished_color = 2130969078;
        public static int donut_finished_stroke_width = 2130969079;
        public static int donut_inner_bottom_text = 2130969080;
        public static int donut_inner_bottom_text_color = 2130969081;
        public static int donut_inner_bottom_text_size = 2130969082;
        public static int donut_inner_drawable = 2130969083;
        public static int donut_max = 2130969084;
        public static int donut_prefix_text = 2130969085;
        public static int donut_progress = 2130969086;
        public static int donut_show_text = 2130969087;
        public static int donut_suffix_text = 2130969088;
        public static int donut_text = 2130969089;
        public static int donut_text_color = 2130969090;
        public static int donut_text_size = 2130969091;
        public static int donut_unfinished_color = 2130969092;
        public static int donut_unfinished_stroke_width = 2130969093;
        public static int editTextHeight = 2130969117;
        public static int enableSignature = 2130969126;
        public static int fieldText = 2130969204;
        public static int fieldTitle = 2130969205;
        public static int fillColor = 2130969206;
        public static int gravity = 2130969271;
        public static int hideNames = 2130969284;
        public static int highlightColor = 2130969290;
        public static int hint = 2130969291;
        public static int indicatorGravity = 2130969335;
        public static int indicatorMarginHorizontal = 2130969337;
        public static int indicatorMarginVertical = 2130969338;
        public static int indicatorOrientation = 2130969339;
        public static int isBannerImage = 2130969345;
        public static int isFromIssue = 2130969346;
        public static int isHotSpot = 2130969347;
        public static int isLMS = 2130969348;
        public static int isMandate = 2130969350;
        public static int isNewView = 2130969354;
        public static int isReceivedCompliment = 2130969355;
        public static int isSuperFeedView = 2130969356;
        public static int isVertical = 2130969357;
        public static int isZoomEnabled = 2130969358;
        /**
         * itemHeight (2130969366), itemTextColor (2130969393) and itemWidth (2130969395) are
         * listed before item_checkCircle_backgroundColor (2130969359). The uppercase letter after
         * "item" sorts ahead of "_", so the list order and the id order disagree here.
         */
        public static int itemHeight = 2130969366;
        public static int itemTextColor = 2130969393;
        public static int itemWidth = 2130969395;
        public static int item_checkCircle_backgroundColor = 2130969359;
        public static int item_checkCircle_borderColor = 2130969360;
        public static int item_placeholder = 2130969361;
        public static int listPopupWindowStyle = 2130969505;
        public static int numOfPages = 2130969677;
        public static int pageColor = 2130969702;
        public static int pageTransformInterval = 2130969703;
        public static int pageTransformer = 2130969704;
        /**
         * pageType (2130969705) comes before page_bg (2130969701) for the same reason, since "T"
         * sorts ahead of "_".
         */
        public static int pageType = 2130969705;
        public static int page_bg = 2130969701;
        public static int penColor = 2130969717;
        public static int penSize = 2130969718;
        public static int preview_bottomToolbar_apply_textColor = 2130969751;
        public static int preview_bottomToolbar_back_textColor = 2130969752;
        public static int primaryBorderColor = 2130969754;
        public static int primaryColor = 2130969755;
        public static int primaryTextColor = 2130969756;
        public static int radius = 2130969769;
        public static int removeHandler = 2130969785;
        public static int secondaryBorderColor = 2130969832;
        public static int secondaryTextColor = 2130969833;
        public static int selectedBgColor = 2130969838;
        public static int showCircle = 2130969868;
        public static int showHandles = 2130969871;
        public static int showThirds = 2130969876;
        public static int showTrimExpandedText = 2130969878;
        public static int signatureBackgroundColor = 2130969895;
        public static int slideInterval = 2130969904;
        public static int snap = 2130969909;
        public static int strokeColor = 2130969946;
        public static int strokeWidth = 2130969947;
        public static int text = 2130970007;
        public static int textViewColor = 2130970085;
        public static int textViewSize = 2130970086;
        public static int title = 2130970125;
        public static int todaysDateBgColor = 2130970141;
        public static int todaysDateTextColor = 2130970142;
        public static int toolbar = 2130970144;
        public static int trimCollapsedText = 2130970191;
        public static int trimExpandedText = 2130970192;
        public static int trimLength = 2130970193;
        public static int trimLines = 2130970194;
        public static int trimMode = 2130970195;
        public static int typeface = 2130970197;
        public static int vpiCirclePageIndicatorStyle = 2130970227;
        public static int weekBackgroundColor = 2130970241;
        public static int weekTextColor = 2130970242;
        public static int weekTextSize = 2130970243;
    }

    /**
     * The two boolean ids are consecutive, 2131034114 and 2131034115. Entries sharing the
     * default_circle_indicator_ prefix also appear under color and dimen, and each of those has
     * its own distinct id.
     */
    public static final class bool {
        private bool() {
        }

        public static int default_circle_indicator_centered = 2131034114;
        public static int default_circle_indicator_snap = 2131034115;
    }

    /**
     * This is the largest group. Its ids run from 2131099673 to 2131100866 with gaps. For example,
     * menu_icons at 2131100707 follows lms_quiz_red_option at 2131099936, a jump of 771.
     */
    public static final class color {
        private color() {
        }

        public static int accentColor = 2131099673;
        public static int accentColorLight = 2131099674;
        public static int bg_color = 2131099688;
        public static int bg_tag = 2131099689;
        public static int black = 2131099690;
        public static int blue_color_picker = 2131099691;
        public static int border_line = 2131099692;
        public static int bottomDialogOptionTextColor = 2131099693;
        public static int brown_color_picker = 2131099700;
        public static int bubble_color = 2131099705;
        public static int chat_dot_color = 2131099714;
        public static int checkboxselector_issue = 2131099715;
        public static int color2D = 2131099716;
        public static int color33 = 2131099717;
        public static int color3A = 2131099718;
        public static int color44 = 2131099719;
        public static int color4A = 2131099720;
        public static int color4D = 2131099721;
        public static int color55 = 2131099722;
        public static int color66 = 2131099723;
        public static int color77 = 2131099724;
        public static int color7E = 2131099725;
        public static int color80 = 2131099726;
        public static int color90 = 2131099727;
        public static int color99 = 2131099728;
        public static int color9E = 2131099729;
        public static int colorAA = 2131099730;
        public static int colorAD = 2131099731;
        public static int colorB2 = 2131099732;
        public static int colorB9 = 2131099733;
        public static int colorBlack = 2131099734;
        public static int colorBlue = 2131099735;
        public static int colorC2 = 2131099736;
        public static int colorCalendarGreyText = 2131099737;
        public static int colorD3 = 2131099738;
        public static int colorD5 = 2131099739;
        public static int colorD8 = 2131099740;
        public static int colorD9 = 2131099741;
        public static int colorDC = 2131099742;
        public static int colorE0 = 2131099743;
        public static int colorE5 = 2131099744;
        public static int colorE9 = 2131099745;
        public static int colorF0 = 2131099746;
        public static int colorF4 = 2131099747;
        public static int colorFA = 2131099748;
        public static int colorGreen = 2131099749;
        public static int colorGreen_a60 = 2131099750;
        public static int colorGrey = 2131099751;
        public static int colorLink = 2131099752;
        public static int colorOtherText = 2131099753;
        public static int colorPrimaryBorder = 2131099754;
        public static int colorPrimaryText = 2131099755;
        public static int colorPurple = 2131099756;
        public static int colorSecondaryBorder = 2131099757;
        public static int colorSecondaryText = 2131099758;
        public static int colorSeekBar = 2131099759;
        public static int colorShadow = 2131099760;
        public static int colorSnackBar = 2131099761;
        public static int colorTabText = 2131099762;
        public static int colorTag = 2131099763;
        public static int colorTextBlack = 2131099764;
        public static int colorWhite = 2131099765;
        public static int colorWhite70pt = 2131099766;
        public static int colorYellow = 2131099767;
        public static int colorkntext = 2131099768;
        public static int colortransGrey = 2131099769;
        public static int courseFailBg = 2131099781;
        public static int courseFailFg = 2131099782;
        public static int coursePassBg = 2131099783;
        public static int coursePassFg = 2131099784;
        public static int course_completed = 2131099785;
        public static int course_started = 2131099786;
        public static int crop__button_bar = 2131099787;
        public static int crop__button_text = 2131099788;
        public static int crop__selector_focused = 2131099789;
        public static int crop__selector_pressed = 2131099790;
        public static int default_circle_indicator_fill_color = 2131099792;
        public static int default_circle_indicator_page_color = 2131099793;
        public static int default_circle_indicator_stroke_color = 2131099794;
        /**
         * The 23 dracula_ entries mostly match zhihu_ entries by suffix. Code that builds a name
         * by swapping the prefix cannot rely on a partner always existing.
         */
        public static int dracula_album_dropdown_count_text = 2131099837;
        public static int dracula_album_dropdown_thumbnail_placeholder = 2131099838;
        public static int dracula_album_dropdown_title_text = 2131099839;
        public static int dracula_album_empty_view = 2131099840;
        public static int dracula_album_popup_bg = 2131099841;
        public static int dracula_bottom_toolbar_apply = 2131099842;
        public static int dracula_bottom_toolbar_apply_text = 2131099843;
        public static int dracula_bottom_toolbar_apply_text_disable = 2131099844;
        public static int dracula_bottom_toolbar_bg = 2131099845;
        public static int dracula_bottom_toolbar_preview = 2131099846;
        public static int dracula_bottom_toolbar_preview_text = 2131099847;
        public static int dracula_bottom_toolbar_preview_text_disable = 2131099848;
        public static int dracula_capture = 2131099849;
        public static int dracula_item_checkCircle_backgroundColor = 2131099850;
        public static int dracula_item_checkCircle_borderColor = 2131099851;
        public static int dracula_item_placeholder = 2131099852;
        public static int dracula_page_bg = 2131099853;
        public static int dracula_preview_bottom_toolbar_apply = 2131099854;
        public static int dracula_preview_bottom_toolbar_apply_text = 2131099855;
        public static int dracula_preview_bottom_toolbar_apply_text_disable = 2131099856;
        public static int dracula_preview_bottom_toolbar_back_text = 2131099857;
        public static int dracula_primary = 2131099858;
        public static int dracula_primary_dark = 2131099859;
        public static int drop_shadow = 2131099860;
        public static int et_hint_text_color = 2131099863;
        public static int fab_add_labor = 2131099871;
        public static int fab_add_photo = 2131099872;
        public static int fab_add_remark = 2131099873;
        public static int fab_label_text_color = 2131099874;
        public static int font_sublist_sno_color = 2131099880;
        public static int formReadTextColor = 2131099883;
        public static int formUnReadTextColor = 2131099884;
        public static int green_color_picker = 2131099885;
        public static int hcSelectedBgColor = 2131099886;
        public static int indigator_dot = 2131099889;
        public static int issue_close_color = 2131099890;
        public static int issue_divider_dot_color = 2131099891;
        public static int issue_progress_action_text_color = 2131099892;
        public static int issue_remark_color = 2131099893;
        public static int issue_start_color = 2131099894;
        public static int item_selected = 2131099895;
        public static int knChatHighlight = 2131099896;
        public static int knColorBlack1 = 2131099897;
        public static int knColorGrey = 2131099898;
        public static int knColorOtherText = 2131099899;
        public static int knColorPrimaryText = 2131099900;
        public static int knColorPrimary_a30 = 2131099901;
        public static int knColorSecondaryBorder = 2131099902;
        public static int knColorSecondaryText = 2131099903;
        public static int knColorWhite = 2131099904;
        public static int knTertiaryTextColor = 2131099906;
        public static int kn_blue = 2131099907;
        public static int kn_blue_lite = 2131099908;
        public static int kn_bold_text_black = 2131099909;
        public static int kn_new_rating_low_color = 2131099910;
        public static int kn_new_rating_med_color = 2131099911;
        public static int kn_new_rating_min_color = 2131099912;
        public static int kn_new_task_color = 2131099913;
        public static int kn_orange = 2131099914;
        public static int kn_orange_lite = 2131099915;
        public static int kn_orange_lite_50 = 2131099916;
        public static int kn_txt_background = 2131099917;
        public static int kncolorAccenta50 = 2131099918;
        public static int knowButtonTextColor = 2131099919;
        public static int knowColorAccent = 2131099920;
        public static int knowColorAccent_at_mention = 2131099921;
        public static int knowColorPrimary = 2131099922;
        public static int knowColorPrimary15 = 2131099923;
        public static int knowColorPrimary50 = 2131099924;
        public static int knowColorPrimaryDark = 2131099925;
        public static int knowColorPrimary_at_mention = 2131099926;
        public static int knowPrimaryTextColor = 2131099927;
        public static int knowSecondaryTextColor = 2131099928;
        public static int lms_btn_cancel = 2131099929;
        public static int lms_dialog_text = 2131099930;
        public static int lms_dialog_text_a30 = 2131099931;
        public static int lms_progress_color = 2131099932;
        public static int lms_quiz_option = 2131099933;
        public static int lms_quiz_option_50 = 2131099934;
        public static int lms_quiz_red = 2131099935;
        public static int lms_quiz_red_option = 2131099936;
        public static int menu_icons = 2131100707;
        public static int menu_text = 2131100708;
        public static int new_task_color = 2131100766;
        public static int nugget_audio_color = 2131100770;
        public static int nugget_document_color = 2131100771;
        public static int nugget_image_color = 2131100772;
        public static int nugget_survey_color = 2131100773;
        public static int nugget_video_color = 2131100774;
        public static int nugget_video_color_light = 2131100775;
        public static int orange_color_marker = 2131100776;
        public static int orange_color_picker = 2131100777;
        public static int preview_bottom_size = 2131100784;
        public static int preview_bottom_toolbar_bg = 2131100785;
        public static int primaryTextColor = 2131100786;
        public static int primaryTextColorLight = 2131100787;
        public static int primaryTextColorLight_a30 = 2131100788;
        public static int primary_a15 = 2131100789;
        public static int primary_a50 = 2131100790;
        public static int red = 2131100799;
        public static int red_color_marker = 2131100800;
        public static int red_color_picker = 2131100801;
        public static int red_orange_color_picker = 2131100802;
        public static int secondaryTextColor = 2131100805;
        public static int severity_critical = 2131100810;
        public static int severity_high = 2131100811;
        public static int severity_low = 2131100812;
        public static int severity_medium = 2131100813;
        public static int sky_blue_color_picker = 2131100814;
        public static int sky_blue_lite_color_picker = 2131100815;
        public static int sky_blue_mild_color_picker = 2131100816;
        public static int st_mcq_text_selector = 2131100817;
        public static int tabNormalTextColor = 2131100824;
        public static int task_completed_color = 2131100825;
        public static int task_completed_light_color = 2131100826;
        public static int task_in_progress = 2131100827;
        public static int task_not_started_color = 2131100828;
        public static int task_progress = 2131100829;
        public static int tenor_sdk_primary_color = 2131100830;
        public static int tertiaryTextColor = 2131100831;
        public static int tertiaryTextColor80 = 2131100832;
        public static int text_hint_color = 2131100833;
        public static int transparent = 2131100836;
        public static int violet_color_picker = 2131100839;
        public static int white = 2131100840;
        public static int yellow_color_picker = 2131100841;
        public static int yellow_green_color_picker = 2131100842;
        /**
         * The 24 zhihu_ entries include zhihu_check_original_radio_disable (2131100856), which has
         * no dracula_ counterpart.
         */
        public static int zhihu_album_dropdown_count_text = 2131100843;
        public static int zhihu_album_dropdown_thumbnail_placeholder = 2131100844;
        public static int zhihu_album_dropdown_title_text = 2131100845;
        public static int zhihu_album_empty_view = 2131100846;
        public static int zhihu_album_popup_bg = 2131100847;
        public static int zhihu_bottom_toolbar_apply = 2131100848;
        public static int zhihu_bottom_toolbar_apply_text = 2131100849;
        public static int zhihu_bottom_toolbar_apply_text_disable = 2131100850;
        public static int zhihu_bottom_toolbar_bg = 2131100851;
        public static int zhihu_bottom_toolbar_preview = 2131100852;
        public static int zhihu_bottom_toolbar_preview_text = 2131100853;
        public static int zhihu_bottom_toolbar_preview_text_disable = 2131100854;
        public static int zhihu_capture = 2131100855;
        public static int zhihu_check_original_radio_disable = 2131100856;
        public static int zhihu_item_checkCircle_backgroundColor = 2131100857;
        public static int zhihu_item_checkCircle_borderColor = 2131100858;
        public static int zhihu_item_placeholder = 2131100859;
        public static int zhihu_page_bg = 2131100860;
        public static int zhihu_preview_bottom_toolbar_apply = 2131100861;
        public static int zhihu_preview_bottom_toolbar_apply_text = 2131100862;
        public static int zhihu_preview_bottom_toolbar_apply_text_disable = 2131100863;
        public static int zhihu_preview_bottom_toolbar_back_text = 2131100864;
        public static int zhihu_primary = 2131100865;
        public static int zhihu_primary_dark = 2131100866;
    }

    /**
     * Dimension ids span 2131165184 to 2131166299. _19dp (2131165184) is listed before _8dp
     * (2131165185) because "1" precedes "8" as a character, so the digits' numeric size plays no
     * part in the ordering.
     */
    public static final class dimen {
        private dimen() {
        }

        public static int _19dp = 2131165184;
        public static int _8dp = 2131165185;
        public static int activity_horizontal_margin = 2131165267;
        public static int activity_vertical_margin = 2131165268;
        public static int album_item_height = 2131165269;
        public static int bottom_sheet_corner_radius = 2131165276;
        public static int bottom_sheet_top_padding = 2131165277;
        public static int crop__bar_height = 2131165291;
        public static int default_circle_indicator_radius = 2131165293;
        public static int default_circle_indicator_stroke_width = 2131165294;
        public static int default_indicator_margin_horizontal = 2131165295;
        public static int default_indicator_margin_vertical = 2131165296;
        public static int fab_margin = 2131165384;
        public static int feed_top_margin = 2131165388;
        public static int grid_expected_size = 2131165389;
        public static int issue_card_corner_radius = 2131165398;
        public static int issue_progress_status_img_size = 2131165399;
        public static int kn_day_text_size = 2131165403;
        public static int kn_day_text_wh = 2131165404;
        public static int kn_week_text_size = 2131165405;
        public static int label_padding = 2131165406;
        /**
         * media_grid_size at 2131166061 follows label_padding at 2131165406, a gap of 655 ids.
         * Neighbouring names do not imply neighbouring values.
         */
        public static int media_grid_size = 2131166061;
        public static int media_grid_spacing = 2131166062;
        public static int menu_dialog_container_margin = 2131166063;
        public static int menu_item_padding = 2131166064;
        public static int menu_item_text_size = 2131166065;
        public static int nav_header_height = 2131166263;
        public static int nav_header_vertical_spacing = 2131166264;
        public static int nuggetViewIconsSize = 2131166280;
        public static int pen_size = 2131166283;
        public static int tag_text_size = 2131166298;
        public static int titleTextSize = 2131166299;
    }

    /**
     * Drawable ids run from 2131230935 to 2131230982, the highest in this class. The largest,
     * 2131230982, is 16252665 below Integer.MAX_VALUE (2147483647), so every id shown is a
     * positive int. No constant in any group is zero or negative.
     */
    public static final class drawable {
        public static int accent_bg_outline_4dp = 2131230935;
        public static int accent_btn_outline = 2131230936;
        public static int add_image_white = 2131230937;
        public static int add_remark_white = 2131230938;
        public static int availability_add_bg = 2131230939;
        /**
         * back_arrow_circle at 2131230953 follows availability_add_bg at 2131230939, a gap of 14.
         * This group is not contiguous either.
         */
        public static int back_arrow_circle = 2131230953;
        public static int background_item_selected = 2131230954;
        public static int background_selected_day = 2131230955;
        public static int badge_cardview = 2131230957;
        public static int badge_holder = 2131230958;
        public static int bar_chart_active = 2131230959;
        public static int bg_all_shift_filter = 2131230960;
        public static int bg_all_shift_rv = 2131230961;
        public static int bg_bottom_sheet_dialog = 2131230962;
        public static int bg_compliement_type = 2131230963;
        public static int bg_course_library_cardview = 2131230964;
        public static int bg_form_editing = 2131230965;
        public static int bg_form_received_count = 2131230966;
        public static int bg_form_status_green = 2131230967;
        public static int bg_form_status_pending = 2131230968;
        public static int bg_form_status_red = 2131230969;
        public static int bg_grey_dot = 2131230970;
        public static int bg_home_shift_green = 2131230971;
        public static int bg_home_shift_red = 2131230972;
        public static int bg_imageview_issue = 2131230973;
        public static int bg_issue_closed = 2131230974;
        public static int bg_issue_create_disable = 2131230975;
        public static int bg_issue_date_header = 2131230976;
        public static int bg_issue_form_latest = 2131230977;
        public static int bg_issue_open = 2131230978;
        public static int bg_issue_share_users = 2131230979;
        public static int bg_issue_timeline_view = 2131230980;
        public static int bg_shift_ongoing = 2131230981;
        public static int bg_sort_all_shift = 2131230982;
    }
}
