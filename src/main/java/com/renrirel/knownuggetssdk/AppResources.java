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
    /**
     * Holds one static int per drawable name and nothing else, so code reaches a value as
     * AppResources.drawable.name without creating an object. The nested class keeps its lowercase
     * name, and every reference spells it that way. Renaming the class or any field changes the
     * identifier at every call site. Both this class and the outer one are final, so neither can
     * be subclassed to add or shadow entries.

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

        /**
         * These fields are static but not final. Any code can reassign one at runtime, and every
         * later read sees the new value because nothing is inlined. They are also not compile-time
         * constants, so none of them can be a case label in a switch; compare them with if/else
         * instead.
         */
        public static int ic_shift_break_icon = 2131231613;
        public static int ic_shift_checkin = 2131231614;
        public static int ic_shift_checkout = 2131231615;
        public static int ic_shift_delete = 2131231616;
        public static int ic_shift_down = 2131231617;
        public static int ic_shift_group_24px = 2131231618;
        public static int ic_shift_location = 2131231619;
        public static int ic_shift_pending = 2131231620;
        public static int ic_shift_primary_new = 2131231621;
        public static int ic_shift_primary_v2 = 2131231622;
        public static int ic_shift_secondary_new = 2131231623;
        public static int ic_shift_secondary_v2 = 2131231624;
        public static int ic_shift_time_icon = 2131231625;
        public static int ic_skip_next_black_24dp = 2131231626;
        public static int ic_skip_previous_black_24dp = 2131231627;
        public static int ic_sop_active = 2131231628;
        public static int ic_sop_active_v2 = 2131231629;
        public static int ic_sop_inactive = 2131231630;
        public static int ic_sop_inactive_v2 = 2131231631;
        public static int ic_star = 2131231632;
        /**
         * The ids are not contiguous. ic_star above is 2131231632 and this is 2131231634, and
         * 2131231633 appears nowhere in the table. Never derive an id by adding or subtracting one
         * from a neighbouring field.
         */
        public static int ic_status_courses = 2131231634;
        public static int ic_status_issues = 2131231635;
        public static int ic_status_tasks = 2131231636;
        public static int ic_stop = 2131231637;
        public static int ic_stop_black_24px = 2131231638;
        public static int ic_stories_ring_unread = 2131231639;
        public static int ic_survey_nps_high_image = 2131231640;
        public static int ic_survey_nps_image = 2131231641;
        public static int ic_survey_nps_mid_image = 2131231642;
        /**
         * This is another gap: ic_survey_nps_mid_image is 2131231642 and this is 2131231644,
         * skipping 2131231643.
         */
        public static int ic_task_primary = 2131231644;
        public static int ic_task_primary_new = 2131231645;
        public static int ic_task_primary_v2 = 2131231646;
        public static int ic_task_reopen = 2131231647;
        public static int ic_task_secondary = 2131231648;
        public static int ic_task_secondary_new = 2131231649;
        public static int ic_task_secondary_v2 = 2131231650;
        public static int ic_task_status_active = 2131231651;
        public static int ic_task_status_inactive = 2131231652;
        /**
         * The value jumps by three here, from 2131231652 to 2131231655. Two ids between them have
         * no field in this table.
         */
        public static int ic_third_place = 2131231655;
        public static int ic_tick_confirm = 2131231656;
        public static int ic_time_24 = 2131231657;
        public static int ic_time_left = 2131231658;
        public static int ic_time_primary = 2131231659;
        public static int ic_time_primary_v2 = 2131231660;
        public static int ic_time_secondary = 2131231661;
        public static int ic_time_secondary_new = 2131231662;
        public static int ic_time_secondary_v2 = 2131231663;
        public static int ic_un_mute = 2131231665;
        public static int ic_unchecked = 2131231666;
        public static int ic_undo_white = 2131231667;
        public static int ic_user = 2131231668;
        public static int ic_user_avatar_1 = 2131231669;
        public static int ic_user_kiosk = 2131231670;
        public static int ic_video_cam_primary = 2131231671;
        public static int ic_videocam_red = 2131231672;
        public static int ic_view_all_right = 2131231673;
        public static int ic_warning = 2131231674;
        /**
         * This skips 2131231675, and youtube below skips 2131231677, so even adjacent names can
         * sit two apart.
         */
        public static int ic_warning_white_24dp = 2131231676;
        public static int ic_youtube_24dp = 2131231678;
        public static int icon_download_big = 2131231679;
        public static int image_add_btn = 2131231680;
        public static int image_bottom_gradient = 2131231681;
        public static int image_button_background = 2131231682;
        public static int images_active = 2131231683;
        public static int images_inactive = 2131231684;
        public static int imgshadow = 2131231685;
        public static int inaccurate = 2131231686;
        public static int information = 2131231687;
        public static int issue_audio_player_bg = 2131231688;
        public static int issue_close_reopen_bg = 2131231689;
        public static int issue_divider_dot = 2131231690;
        public static int issue_start_bg = 2131231691;
        public static int issue_stop_bg = 2131231692;
        public static int issue_type_round_corner_bg = 2131231693;
        /**
         * This is a larger gap, from 2131231693 to 2131231698, with four values unused between
         * issue_type_round_corner_bg and this field.
         */
        public static int iv_bg_selected = 2131231698;
        public static int iv_like_green = 2131231699;
        public static int iv_like_white = 2131231700;
        public static int kn_border_selector = 2131231701;
        public static int kn_cat_down_arrow = 2131231702;
        public static int kn_cert_va = 2131231703;
        public static int kn_certificate = 2131231704;
        public static int kn_certificate_icon = 2131231705;
        public static int kn_certificate_icon_primary = 2131231706;
        public static int kn_checkbox_selector = 2131231707;
        public static int kn_gradient_avatar_bg = 2131231708;
        public static int kn_gradient_avatar_rect_bg = 2131231709;
        public static int kn_gradient_avatar_rect_navy_bg = 2131231710;
        public static int kn_gradient_avatar_rect_white_bg = 2131231711;
        public static int kn_grey_background = 2131231712;
        public static int kn_grey_border_bg = 2131231713;
        public static int kn_holo_circle = 2131231714;
        public static int kn_ic_add_media = 2131231715;
        public static int kn_ic_avatar_grey = 2131231716;
        public static int kn_ic_bookmark_grey = 2131231717;
        public static int kn_ic_bookmark_primarycolor = 2131231718;
        public static int kn_ic_calendar_background = 2131231719;
        public static int kn_ic_categories = 2131231720;
        public static int kn_ic_comment_arrow = 2131231721;
        public static int kn_ic_comment_empty = 2131231722;
        public static int kn_ic_create_a_shift = 2131231723;
        public static int kn_ic_create_forms = 2131231724;
        public static int kn_ic_create_nugget = 2131231725;
        public static int kn_ic_create_task = 2131231726;
        public static int kn_ic_cross_day = 2131231727;
        public static int kn_ic_day_empty = 2131231728;
        public static int kn_ic_day_location = 2131231729;
        public static int kn_ic_day_view = 2131231730;
        public static int kn_ic_day_view_black = 2131231731;
        public static int kn_ic_day_view_item_people = 2131231732;
        public static int kn_ic_forms_roles = 2131231733;
        public static int kn_ic_grey_line = 2131231734;
        /**
         * This jumps from kn_ic_grey_line at 2131231734 to 2131231741, so six ids in between have
         * no field here.
         */
        public static int kn_ic_message_grey = 2131231741;
        public static int kn_ic_message_grey_disable = 2131231742;
        public static int kn_ic_mute_dark = 2131231743;
        public static int kn_ic_orange_line = 2131231744;
        public static int kn_ic_red_line = 2131231745;
        public static int kn_ic_report_issue = 2131231746;
        public static int kn_ic_ribbon = 2131231747;
        public static int kn_ic_tick_day = 2131231749;
        public static int kn_ic_time_grey = 2131231750;
        public static int kn_iv_close_black_bg = 2131231751;
        public static int kn_iv_comment_white = 2131231752;
        public static int kn_iv_expand_white = 2131231753;
        public static int kn_iv_heart_grey = 2131231754;
        public static int kn_iv_heart_primarycolor = 2131231755;
        public static int kn_iv_left_arrow_black = 2131231756;
        public static int kn_iv_polls = 2131231757;
        public static int kn_iv_redirect_icon = 2131231758;
        public static int kn_iv_share = 2131231759;
        public static int kn_iv_share_grey = 2131231760;
        public static int kn_iv_stories_instruction_a = 2131231761;
        public static int kn_iv_stories_instruction_b = 2131231762;
        public static int kn_iv_stories_instruction_c = 2131231763;
        public static int kn_iv_stories_instruction_d = 2131231764;
        public static int kn_iv_volume_white = 2131231765;
        public static int kn_iv_volume_white_mute = 2131231766;
        public static int kn_light_black_marker = 2131231767;
        public static int kn_light_green_marker = 2131231768;
        public static int kn_light_red_marker = 2131231769;
        public static int kn_material_dialog_button_red = 2131231770;
        public static int kn_notification_checkout_bg = 2131231772;
        public static int kn_ob_error = 2131231773;
        public static int kn_ob_no_internet_img = 2131231774;
        public static int kn_ob_transition_ig_n = 2131231775;
        public static int kn_orange_border_bg = 2131231776;
        public static int kn_progress_onb = 2131231777;
        public static int kn_progress_stories = 2131231778;
        public static int kn_purple_submit_bg = 2131231779;
        public static int kn_purple_submit_disable = 2131231780;
        public static int kn_quiz_new_submit_selector = 2131231781;
        public static int kn_radio_button_selector = 2131231782;
        public static int kn_redirect_background = 2131231783;
        public static int kn_round_error = 2131231784;
        public static int kn_selector_message_grey = 2131231785;
        /**
         * The name ends in an underscore and must be referenced exactly as declared.
         */
        public static int kn_selector_start_btn_ = 2131231786;
        public static int kn_sl_bookmark = 2131231787;
        public static int kn_sl_heart = 2131231788;
        public static int kn_solid_circle = 2131231789;
        public static int kn_staff_badge_bg = 2131231790;
        public static int kn_text_bg_blue_lite = 2131231791;
        public static int kn_text_bg_light = 2131231792;
        public static int kn_text_bg_light_red = 2131231793;
        public static int kn_text_bg_orange = 2131231794;
        public static int kn_text_bg_red = 2131231795;
        public static int kn_today_ic = 2131231796;
        public static int kn_today_view_selected = 2131231797;
        public static int know_ic_bookmark_active = 2131231798;
        public static int know_ic_bookmark_new = 2131231799;
        public static int know_ic_comment_new = 2131231800;
        public static int know_ic_download_new = 2131231801;
        public static int know_ic_like_active = 2131231802;
        public static int know_ic_like_new = 2131231803;
        public static int know_ic_pdf = 2131231804;
        public static int know_ic_share_new = 2131231805;
        public static int lang_border = 2131231806;
        public static int lang_border_color_selected = 2131231807;
        public static int lang_border_selected = 2131231808;
        public static int like_active = 2131231812;
        public static int like_inactive = 2131231813;
        public static int line_divider = 2131231814;
        public static int line_gradient = 2131231815;
        public static int line_indicator = 2131231816;
        public static int lms_audio_ic_pause_button = 2131231817;
        public static int lms_audio_ic_play_button = 2131231818;
        public static int lms_audio_thumb = 2131231819;
        public static int lms_bg_next_active = 2131231820;
        public static int lms_bg_next_inactive = 2131231821;
        public static int lms_bg_previous = 2131231822;
        public static int lms_carousel_default_dot = 2131231823;
        public static int lms_carousel_default_dot_grey = 2131231824;
        public static int lms_carousel_selected_dot = 2131231825;
        public static int lms_circle_active_journey = 2131231826;
        public static int lms_circle_hotspot = 2131231827;
        public static int lms_circle_inactive_journey = 2131231828;
        public static int lms_course_completion_bg = 2131231829;
        public static int lms_course_main_type_bg = 2131231830;
        public static int lms_course_overview_bg = 2131231831;
        public static int lms_curved_pb_bg = 2131231832;
        public static int lms_curved_pb_bg_red = 2131231833;
        public static int lms_dialog_bg = 2131231834;
        public static int lms_grad_top_bot = 2131231835;
        public static int lms_horizon_pb_bg = 2131231836;
        public static int lms_ic_attempt_finite = 2131231837;
        public static int lms_ic_carbon_document = 2131231838;
        public static int lms_ic_carousel_left = 2131231839;
        public static int lms_ic_carousel_right = 2131231840;
        public static int lms_ic_close = 2131231841;
        public static int lms_ic_congrats_image = 2131231842;
        public static int lms_ic_icons_hamburger_menu = 2131231843;
        public static int lms_ic_icons_right_arrow = 2131231844;
        public static int lms_ic_infinite = 2131231845;
        public static int lms_ic_lang_black = 2131231846;
        public static int lms_ic_lock_overlay = 2131231847;
        public static int lms_ic_survey_start_icon = 2131231848;
        public static int lms_ic_tick_with_circle = 2131231849;
        public static int lms_ic_timer = 2131231850;
        public static int lms_modules_cards_curve = 2131231851;
        public static int lms_overlay_quiz_cross = 2131231852;
        public static int lms_overlay_quiz_square_tick = 2131231853;
        public static int lms_overlay_quiz_tick = 2131231854;
        public static int lms_pause_button = 2131231855;
        public static int lms_pb_bg = 2131231856;
        public static int lms_quiz_bg = 2131231857;
        public static int lms_quiz_dot = 2131231858;
        public static int lms_quiz_ic_back_arrow = 2131231859;
        public static int lms_quiz_ic_no_time_limit = 2131231860;
        public static int lms_quiz_ic_pass = 2131231861;
        public static int lms_quiz_ic_radio_btn = 2131231862;
        public static int lms_quiz_ic_success = 2131231863;
        public static int lms_quiz_ic_time_limit = 2131231864;
        public static int lms_quiz_image_bg_selector = 2131231865;
        public static int lms_quiz_img_cross_icon = 2131231866;
        public static int lms_quiz_img_overlay_cross_icon = 2131231867;
        public static int lms_quiz_img_overlay_tick_icon = 2131231868;
        public static int lms_quiz_img_tick_icon = 2131231869;
        public static int lms_quiz_new_submit_bg = 2131231870;
        public static int lms_quiz_new_submit_disable_bg = 2131231871;
        public static int lms_quiz_new_submit_disable_grey_bg = 2131231872;
        public static int lms_quiz_new_submit_selector = 2131231873;
        public static int lms_quiz_option_bg = 2131231874;
        public static int lms_quiz_option_green_bg = 2131231875;
        /**
         * There is a double underscore before "bg" in this name. A single-underscore spelling
         * would not compile against this class.
         */
        public static int lms_quiz_option_grey__bg = 2131231876;
        public static int lms_quiz_overlay_correct_bg = 2131231877;
        public static int lms_quiz_overlay_incorrect_bg = 2131231878;
        public static int lms_quiz_pb_bg = 2131231879;
        public static int lms_quiz_radio_selector = 2131231880;
        public static int lms_quiz_submit_bg = 2131231881;
        public static int lms_quiz_submit_disable_bg = 2131231882;
        public static int lms_quiz_submit_selector = 2131231883;
        public static int lms_rec_completed = 2131231884;
        public static int lms_seek_curve = 2131231885;
        public static int lms_seekbar = 2131231886;
        public static int lms_seekbar_bg = 2131231887;
        /**
         * Refer to this field by its name exactly as declared here. Any other spelling is a
         * different, undeclared identifier.
         */
        public static int lms_seekbar_fill_gree = 2131231888;
        public static int lms_seekbar_red_bg = 2131231889;
        public static int lms_seekbar_video_bg = 2131231890;
        public static int lms_seekbar_video_red_bg = 2131231891;
        public static int lms_seekbar_video_selector = 2131231892;
        public static int lms_start_btn_bg = 2131231893;
        public static int lms_start_btn_disable_bg = 2131231894;
        public static int lms_start_btn_gradient = 2131231895;
        public static int lms_tab_selector = 2131231896;
        public static int lms_video_overlay_pb_thumb = 2131231897;
        public static int lms_white_rect_cur = 2131231898;
        public static int loader = 2131231899;
        public static int loading = 2131231900;
        public static int loading_image = 2131231901;
        public static int location = 2131231902;
        public static int location_off = 2131231903;
        /**
         * This is a gap of fourteen, from location_off at 2131231903 to 2131231917.
         */
        public static int macro_notification_bg = 2131231917;
        public static int macro_notification_white_bg = 2131231918;
        public static int material_symbols_info_outline = 2131231929;
        public static int mdi_launch_course = 2131231930;
        public static int mdi_like_active_big = 2131231931;
        public static int mdi_like_big = 2131231932;
        public static int mdi_mute = 2131231933;
        public static int mdi_severity = 2131231934;
        public static int medal = 2131231935;
        public static int media_edit_bg = 2131231936;
        public static int mic_black = 2131231938;
        public static int mic_blue = 2131231939;
        public static int mic_white = 2131231940;
        public static int micro_notification_bg = 2131231941;
        /**
         * This is the widest gap in the table, from micro_notification_bg at 2131231941 to
         * 2131231980. Values still rise in step with the alphabetical order of names.
         */
        public static int mv_share = 2131231980;
        public static int new_submit_small_bg = 2131231982;
        public static int new_task_active = 2131231983;
        public static int new_task_inactive = 2131231984;
        public static int new_task_inactive_grey = 2131231985;
        public static int next_icon = 2131231986;
        /**
         * next_icon (2131231986) and next_icon_ (2131231987) are two separate fields with
         * different values. Dropping the trailing underscore silently selects the other drawable
         * rather than causing a compile error.
         */
        public static int next_icon_ = 2131231987;
        public static int no_internet = 2131231988;
        /**
         * This jumps from no_internet at 2131231988 to 2131232002.
         */
        public static int nps_bg = 2131232002;
        public static int oval_guide_border = 2131232003;
        public static int pause_blue = 2131232004;
        public static int pause_button = 2131232005;
        public static int pause_button_big = 2131232006;
        public static int pinned_view_gradient = 2131232007;
        public static int placeholderpattern = 2131232008;
        public static int plane = 2131232011;
        public static int play = 2131232012;
        public static int play_arrow_36 = 2131232013;
        public static int play_arrow_48 = 2131232014;
        public static int play_button = 2131232015;
        public static int play_button_big = 2131232016;
        public static int play_button_lms = 2131232017;
        public static int plus_black = 2131232018;
        public static int plus_green = 2131232019;
        public static int prev_icon = 2131232022;
        /**
         * As with next_icon, prev_icon (2131232022) and prev_icon_ (2131232023) are distinct. Only
         * the trailing underscore tells them apart.
         */
        public static int prev_icon_ = 2131232023;
        /**
         * previous is a third, separate value (2131232024) next to prev_icon and prev_icon_.
         */
        public static int previous = 2131232024;
        public static int prime_button = 2131232025;
        public static int progress = 2131232028;
        public static int pull_indicator_bg = 2131232029;
        public static int qr_overlay = 2131232030;
        public static int rating_max_bg = 2131232031;
        public static int rating_max_unselect_bg = 2131232032;
        public static int rating_min_bg = 2131232033;
        public static int rating_min_unselect_bg = 2131232034;
        public static int rating_value_bg = 2131232035;
        public static int rating_value_high_bg = 2131232036;
        public static int rating_value_low_bg = 2131232037;
        public static int rating_value_med_bg = 2131232038;
        public static int rating_value_unselect_bg = 2131232039;
        public static int rec_bg_inactive_accent = 2131232040;
        public static int rec_dot = 2131232041;
        public static int received_msg_bg = 2131232042;
        public static int rect_audit_form = 2131232043;
        public static int rect_bg_accent = 2131232044;
        public static int rect_bg_black = 2131232045;
        public static int rect_bg_blue = 2131232046;
        public static int rect_bg_course_pass = 2131232047;
        public static int rect_bg_d8 = 2131232048;
        public static int rect_bg_dark_gray = 2131232049;
        public static int rect_bg_de = 2131232050;
        public static int rect_bg_fail_bg = 2131232051;
        public static int rect_bg_gray = 2131232052;
        public static int rect_bg_gray_curv = 2131232053;
        public static int rect_bg_green = 2131232054;
        public static int rect_bg_greene3 = 2131232055;
        public static int rect_bg_grey_f4 = 2131232056;
        public static int rect_bg_inactive_orange = 2131232057;
        public static int rect_bg_issue_form = 2131232058;
        public static int rect_bg_kn_border_pass = 2131232059;
        public static int rect_bg_leave_approve = 2131232060;
        public static int rect_bg_leave_cancel = 2131232061;
        public static int rect_bg_leave_reject = 2131232062;
        public static int rect_bg_orange = 2131232063;
        public static int rect_bg_orange_3dp = 2131232064;
        public static int rect_bg_placeholder = 2131232065;
        public static int rect_bg_primary = 2131232066;
        public static int rect_bg_red = 2131232067;
        public static int rect_bg_red26 = 2131232068;
        public static int rect_bg_rounded = 2131232069;
        public static int rect_bg_status_course = 2131232070;
        public static int rect_bg_status_form = 2131232071;
        public static int rect_bg_status_issue = 2131232072;
        public static int rect_bg_status_task = 2131232073;
        public static int rect_bg_stroke_99 = 2131232074;
        public static int rect_bg_white = 2131232075;
        public static int rect_bg_yellow = 2131232076;
        public static int rect_bg_yellow26 = 2131232077;
        public static int rect_border_33 = 2131232078;
        public static int rect_border_solid_white = 2131232079;
        public static int rect_image_bg = 2131232080;
        public static int rectangle_border = 2131232081;
        public static int rectangle_grey_border = 2131232082;
        public static int rectangle_grey_fill_r16 = 2131232083;
        public static int rectangle_grey_fill_r4 = 2131232084;
        public static int rectangle_grey_fill_r8 = 2131232085;
        public static int rectangle_kncolor_fill_r16 = 2131232086;
        public static int rectangle_orange_status = 2131232087;
        public static int red_box = 2131232088;
        public static int red_button = 2131232089;
        public static int red_circle_bg = 2131232090;
        public static int red_rect_bg = 2131232091;
        public static int related_placeholder = 2131232092;
        public static int remark_active = 2131232093;
        public static int remark_inactive = 2131232094;
        public static int remark_seekbar_thumb = 2131232095;
        public static int remark_text_box = 2131232096;
        public static int retry_horizontal = 2131232098;
        public static int reward = 2131232099;
        public static int ripple_image_bg = 2131232100;
        public static int rotate_left = 2131232101;
        public static int rotate_right = 2131232102;
        public static int round_bg = 2131232103;
        public static int round_bg_placeholder_2dp = 2131232104;
        public static int round_pause = 2131232106;
        public static int round_play = 2131232107;
        public static int round_primary_bg = 2131232108;
        public static int round_progress_blue = 2131232109;
        public static int round_rect_bg_blue = 2131232110;
        public static int rounded_black_background = 2131232111;
        public static int rounded_black_bg = 2131232112;
        /**
         * There is no rounded_corner at 2131232113 in this table. The numbered variants start at
         * 2131232114.
         */
        public static int rounded_corner1 = 2131232114;
        public static int rounded_corner2 = 2131232115;
        public static int rounded_corner_shift_absent = 2131232116;
        public static int rounded_corner_shift_attended = 2131232117;
        public static int rounded_corner_shift_late = 2131232118;
        public static int rounded_corner_shift_scheduled = 2131232119;
        public static int rounded_dialog_bg = 2131232120;
        public static int rounded_dialog_bg_1 = 2131232121;
        public static int rounded_dialog_bg_2 = 2131232122;
        public static int rounded_dialog_bg_6dp = 2131232123;
        public static int rounded_greenbutton = 2131232124;
        public static int rounded_grey_border = 2131232125;
        public static int rounded_indicator = 2131232127;
        public static int rounded_rect_bg_accent = 2131232128;
        public static int roundedbutton_colorprimary = 2131232130;
        public static int save_active = 2131232132;
        /**
         * save_active is 2131232132 and save_inactive is 2131232134. The pair is not consecutive,
         * so neither id can be computed from the other.
         */
        public static int save_inactive = 2131232134;
        public static int scrim = 2131232136;
        public static int search_active = 2131232137;
        public static int search_inactive = 2131232138;
        public static int seekbar_audio_issue_primary = 2131232139;
        public static int seekbar_bg = 2131232140;
        public static int seekbar_chat_primary = 2131232141;
        public static int seekbar_fill_accent_light = 2131232142;
        public static int seekbar_fill_audio_player = 2131232143;
        public static int seekbar_fill_blue = 2131232144;
        public static int seekbar_fill_green = 2131232145;
        public static int seekbar_fill_grey = 2131232146;
        public static int seekbar_fill_primary = 2131232147;
        public static int seekbar_progress_audio_issue = 2131232148;
        public static int seekbar_progress_blue = 2131232149;
        public static int seekbar_progress_know_primary = 2131232150;
        /**
         * This is the last entry and the highest value in the table. Values increase strictly from
         * the first field at 2131231613, with no two fields sharing an id.
         */
        public static int seekbar_progress_primary = 2131232151;
    /**
     * Drawable ids, ordered by name and ascending in value, from 2131232152 to 2131232230. None of
     * the shown drawable values is reused in the font or id groups.

        /**
         * The private constructor keeps this holder from being instantiated. It exists only to
         * hold its static fields.
         */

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
        /**
         * The fields are static but not final, so they are not compile-time constants. The value
         * is read when the field is used, not copied into callers at compile time. For the same
         * reason they cannot be used as case labels in a switch statement, and callers must
         * compare them with if/else instead.



         /**
          * This field is listed ahead of the alphabetical run, and its value (2131362675) is
          * larger than the ones that follow. Order in this file has no meaning, because every
          * lookup goes through the field name. Do not infer an id from its neighbours.
          */
         public static int formView=2131362675;
        /**
         * Values mostly rise with the names but are not contiguous. Between finishTask
         * (2131362624) and fl (2131362636) eleven numbers are skipped. Adding 1 to one field does
         * not give the next field's id.
         */
        public static int filter=2131362622;
        public static int filterBar=2131362623;
        public static int finishTask=2131362624;
        /**
         * This name is only two letters and differs from flForm, flSdv and the other fl-prefixed
         * names. Each of them is a separate id.
         */
        public static int fl=2131362636;
        public static int flAvailability=2131362637;
        public static int flBackground=2131362638;
        public static int flButton=2131362639;
        public static int flContainer=2131362640;
        public static int flControl=2131362641;
        public static int flFiltered=2131362642;
        public static int flFirst=2131362643;
        public static int flForm=2131362644;
        public static int flImage=2131362645;
        public static int flImageView=2131362646;
        public static int flLeftCarousel=2131362647;
        public static int flPlayer=2131362648;
        public static int flProgress=2131362649;
        public static int flRightCarousel=2131362650;
        public static int flSdv=2131362651;
        public static int flSecond=2131362652;
        public static int flThird=2131362653;
        public static int flVideoPlayer=2131362654;
        public static int flipButton=2131362656;
        public static int fllDate=2131362657;
        public static int flow=2131362659;
        public static int fm_imageCarousel=2131362660;
        public static int footer=2131362663;
        public static int footer_constraintLayout=2131362664;
        public static int footer_launchCourse=2131362665;
        public static int formHeaderElv=2131362668;
        public static int formToFillView=2131362673;
        public static int formUnreadStripView=2131362674;
        public static int forms_list_live_view=2131362677;
        public static int fragment_container_adapter=2131362678;
        public static int fragment_form_container_adapter=2131362680;
        public static int fragment_history_menu_bottom=2131362681;
        public static int frame_layout_item=2131362683;
        public static int freetext=2131362686;
        public static int freetextAnswer=2131362687;
        public static int freetextSubmit=2131362688;
        public static int fullscreen_button=2131362690;
        /**
         * This name and fullscreen_button (2131362690) differ only by the trailing underscore, and
         * fullscrn_button (2131362693) differs by spelling. They are three separate ids, and
         * substituting one for another refers to a different entry.
         */
        public static int fullscreen_button_=2131362691;
        public static int fullscrn_button=2131362693;
        public static int gdi_iv_image=2131362694;
        public static int gdi_pb_loading=2131362695;
        public static int gdi_v_ad=2131362696;
        public static int gdi_v_audio=2131362697;
        public static int gif=2131362700;
        public static int gifImageView=2131362701;
        public static int glCourse=2131362702;
        public static int glOptions=2131362703;
        public static int globeIcon=2131362704;
        public static int greenTag=2131362708;
        public static int gridView=2131362709;
        public static int groupChatView=2131362710;
        public static int groupInfoIv=2131362711;
        public static int groupName=2131362712;
        public static int group_member_list_action=2131362714;
        public static int group_member_list_view=2131362715;
        public static int guideline1=2131362718;
        public static int guideline_1=2131362719;
        public static int guideline_2=2131362720;
        public static int guideline_mid=2131362721;
        /**
         * This field differs from guideline_1 (2131362719) and guideline1 (2131362718) by spelling
         * and underscore. All three are distinct values, so the exact name matters when referring
         * to one of them.
         */
        public static int guidline_1=2131362722;
        public static int halfday_leave_cl=2131362723;
        public static int hcv=2131362724;
        public static int header=2131362725;
        public static int hint=2131362732;
        public static int homeTimeView=2131362735;
        public static int horizontal=2131362737;
        public static int horizontalCalendarRv=2131362738;
        public static int ibPlay=2131362741;
        public static int ib_comment_submit=2131362742;
        public static int ib_inst_left=2131362743;
        public static int ib_inst_right=2131362744;
        public static int ic_image_list=2131362745;
        public static int il_attribute=2131362752;
        public static int il_description_container=2131362753;
        public static int il_polls_container=2131362754;
        public static int image=2131362755;
        public static int imageCarousel=2131362756;
        public static int imageView=2131362757;
        /**
         * Trailing-underscore variants such as imageView_ carry their own value. Here imageView is
         * 2131362757 and imageView_ is 2131362758, one apart.
         */
        public static int imageView_=2131362758;
        public static int image_layout=2131362760;
        public static int imgPreview=2131362761;
        public static int img_commentSend=2131362762;
        public static int img_ob_transition=2131362763;
        public static int incidentReportView=2131362765;
        public static int indicator=2131362768;
        public static int initDuration=2131362771;
        public static int inner_layout_item=2131362772;
        public static int ips_tv_title=2131362777;
        public static int isb_progress=2131362779;
        public static int issueId=2131362780;
        public static int issueTime=2131362782;
        public static int issueToolbar=2131362783;
        public static int issue_form_cl=2131362785;
        public static int issue_location=2131362786;
        public static int issue_location_imageview=2131362787;
        public static int issue_type=2131362788;
        public static int issue_view=2131362789;
        public static int it_iv_image=2131362790;
        public static int it_pb_loading=2131362791;
        public static int it_tv_name=2131362792;
        public static int ivAccordian=2131362795;
        public static int ivAddIcon=2131362796;
        public static int ivArrow=2131362797;
        public static int ivArrowRight=2131362798;
        public static int ivAttachment=2131362799;
        public static int ivAttempt=2131362800;
        public static int ivAttendanceEditIcon=2131362801;
        public static int ivAudio=2131362802;
        public static int ivBack=2131362803;
        public static int ivBackIcon=2131362804;
        public static int ivBackSelectedUser=2131362805;
        public static int ivBeacon=2131362806;
        public static int ivBellIcon=2131362807;
        public static int ivBookmark=2131362808;
        public static int ivBookmarkNew=2131362809;
        /**
         * Three bookmark fields exist with separate ids: ivBookmark (2131362808), ivBookmarkNew
         * (2131362809) and ivBookmarkNew_ (2131362810).
         */
        public static int ivBookmarkNew_=2131362810;
        public static int ivCaptured=2131362811;
        public static int ivCarbonDoc=2131362812;
        public static int ivCardHamburger=2131362813;
        public static int ivCardHamburger_=2131362814;
        public static int ivCategoryDropDown=2131362815;
        public static int ivCheck=2131362816;
        public static int ivClear=2131362817;
        public static int ivClearSpecialField=2131362818;
        /**
         * ivClear (2131362817), ivClearSpecialField (2131362818) and ivClear_ (2131362819) are
         * interleaved by value. The underscore variant does not sit directly after its base name
         * numerically.
         */
        public static int ivClear_=2131362819;
        public static int ivClose=2131362820;
        public static int ivComment=2131362821;
        public static int ivCommentNew=2131362822;
        public static int ivConfirmedIcon=2131362823;
        public static int ivCong=2131362824;
        public static int ivDate=2131362826;
        public static int ivDeadLineClock=2131362827;
        public static int ivDelete=2131362828;
        public static int ivDeleteAudio=2131362829;
        public static int ivDeletePhoto=2131362830;
        public static int ivDownArrow=2131362831;
        public static int ivDownload=2131362832;
        public static int ivDownloadNew=2131362833;
        public static int ivDraw=2131362834;
        public static int ivDropDown=2131362835;
        public static int ivDuration=2131362836;
        public static int ivEdit=2131362837;
        public static int ivEmptyState=2131362838;
        public static int ivEventIcon=2131362839;
        public static int ivEventImage=2131362840;
        public static int ivFilter=2131362841;
        public static int ivFilterActive=2131362842;
        public static int ivFormFolderIc=2131362843;
        public static int ivFormIcon=2131362844;
        public static int ivFullScreen=2131362845;
        public static int ivGroupIcon=2131362846;
        public static int ivHelp=2131362847;
        public static int ivIcon=2131362848;
        public static int ivIcon1=2131362849;
        public static int ivIcon2=2131362850;
        public static int ivImage=2131362851;
        public static int ivInfo=2131362852;
        public static int ivInfoIcon=2131362853;
        public static int ivInsuranceStatusDropDown=2131362854;
        public static int ivLeaveIcon=2131362855;
        public static int ivLeftCarousel=2131362856;
        public static int ivLike=2131362857;
        public static int ivLikeNew=2131362858;
        public static int ivLocation=2131362859;
        public static int ivLocationDropDown=2131362860;
        public static int ivLock=2131362861;
        public static int ivMore=2131362863;
        /**
         * ivMore and ivMore_ are adjacent values (2131362863 and 2131362864). Even so, one cannot
         * stand in for the other.
         */
        public static int ivMore_=2131362864;
        public static int ivMute=2131362865;
        public static int ivNext=2131362866;
        public static int ivNotes=2131362867;
        public static int ivNotesNew=2131362868;
        public static int ivNuggetAttachment=2131362869;
        public static int ivNuggetAttachmentType=2131362870;
        public static int ivNuggetType=2131362871;
        public static int ivOfflineIndicator=2131362872;
        public static int ivOpenMap=2131362873;
        public static int ivOpenShift=2131362874;
        public static int ivOvertimeIcon=2131362875;
        public static int ivPass=2131362876;
        public static int ivPause=2131362877;
        public static int ivPauseAudio=2131362878;
        public static int ivPauseBtn=2131362879;
        public static int ivPauseIcon=2131362880;
        /**
         * ivPause_ (2131362881) is separate from ivPause (2131362877), ivPauseAudio, ivPauseBtn
         * and ivPauseIcon. The five pause-related fields hold five distinct ids.
         */
        public static int ivPause_=2131362881;
        public static int ivPdfAttachment=2131362882;
        public static int ivPdfAttachmentNew=2131362883;
        public static int ivPdfIcon=2131362884;
        public static int ivPinned=2131362885;
        public static int ivPlay=2131362886;
        public static int ivPlayAudio=2131362887;
        public static int ivPlayBtn=2131362888;
        public static int ivPlayButton=2131362889;
        public static int ivPlayIcon=2131362890;
        public static int ivPlayPause=2131362891;
        /**
         * ivPlay_ (2131362892) differs from ivPlay (2131362886) by six, because other
         * ivPlay-prefixed fields take the values in between.
         */
        public static int ivPlay_=2131362892;
        public static int ivPreferToWork=2131362893;
        public static int ivPrevious=2131362894;
        public static int ivRadio=2131362895;
        public static int ivRedo=2131362896;
        public static int ivRemarkImage=2131362897;
        public static int ivRemarkImage1=2131362898;
        public static int ivRemarkImage2=2131362899;
        public static int ivRemove=2131362900;
        public static int ivRemoveDate=2131362901;
        public static int ivRemoveId=2131362902;
        public static int ivRemovePlannedStartDate=2131362903;
        public static int ivRepeat=2131362904;
        public static int ivRightCarousel=2131362905;
        public static int ivRotateLeft=2131362906;
        public static int ivRotateRight=2131362907;
        public static int ivSave=2131362908;
        public static int ivSearch=2131362909;
        public static int ivSend=2131362910;
        public static int ivServerity=2131362911;
        public static int ivShareNew=2131362912;
        public static int ivShiftDelete=2131362913;
        public static int ivShiftLocation=2131362914;
        public static int ivShiftName=2131362915;
        public static int ivSmiley=2131362916;
        public static int ivSort=2131362917;
        public static int ivSortDropDown=2131362918;
        public static int ivSourceDropDown=2131362919;
        public static int ivStaff=2131362920;
        public static int ivStop=2131362921;
        public static int ivSubCategoryDropDown=2131362922;
        public static int ivTabImage=2131362924;
        public static int ivTaskImage=2131362925;
        public static int ivThumbnail=2131362926;
        public static int ivTickIcon=2131362927;
        public static int ivTime=2131362928;
        public static int ivTimeLimit=2131362929;
        public static int ivTimer=2131362930;
        public static int ivType=2131362931;
        public static int ivTypeIcon=2131362932;
        public static int ivUnavailable=2131362933;
        public static int ivUndo=2131362934;
        public static int ivUpArrow=2131362935;
        public static int ivUser=2131362936;
        public static int ivUserAvatar=2131362937;
        public static int ivVideo=2131362938;
        public static int ivYtPause=2131362939;
        public static int ivYtPlay=2131362940;
        public static int iv_add_media=2131362941;
        public static int iv_add_media_button=2131362942;
        public static int iv_arrow=2131362943;
        public static int iv_audio=2131362944;
        public static int iv_back_button=2131362945;
        public static int iv_back_icon=2131362946;
        public static int iv_cert_arrow=2131362947;
        public static int iv_cert_notes=2131362948;
        public static int iv_close=2131362949;
        public static int iv_close_corner=2131362950;
        public static int iv_comment_div_uname=2131362951;
        public static int iv_comment_empty=2131362952;
        public static int iv_delete_btn=2131362953;
        public static int iv_doc=2131362954;
        public static int iv_expand=2131362955;
        public static int iv_form_link_arrow=2131362956;
        public static int iv_gallery=2131362957;
        public static int iv_hotspot_image=2131362958;
        public static int iv_hotspot_info_img=2131362959;
        public static int iv_html_cert=2131362960;
        public static int iv_image_option=2131362961;
        public static int iv_image_option_a=2131362962;
        public static int iv_location_arrow=2131362963;
        public static int iv_location_bottom_arrow=2131362964;
        public static int iv_match_dot_l=2131362965;
        public static int iv_match_dot_r=2131362966;
        public static int iv_play_icon=2131362967;
        public static int iv_poll_icon=2131362968;
        public static int iv_record_video=2131362969;
        public static int iv_result_text=2131362971;
        public static int iv_right_arrow=2131362972;
        public static int iv_shift_user_count=2131362973;
        public static int iv_status_icon=2131362974;
        public static int iv_status_img=2131362975;
        public static int iv_stories_close=2131362976;
        public static int iv_stories_comment=2131362977;
        public static int iv_stories_like=2131362978;
        public static int iv_stories_volume=2131362979;
        public static int iv_take_photo=2131362980;
        public static int iv_type_bottom_arrow=2131362981;
        public static int iv_upload_video=2131362982;
        public static int kn_categories=2131362985;
        public static int kn_image_cert=2131362986;
        public static int l_no_internet=2131362989;
        public static int langTv=2131362991;
        public static int lang_chang_cl=2131362992;
        public static int languageLayout=2131362993;
        public static int languageLocTv=2131362994;
        public static int languageRv=2131362995;
        public static int languageSelectionContainer=2131362996;
        public static int languageTv=2131362997;
        public static int lastCheckInProgress=2131362998;
        public static int layout_container=2131363000;
        public static int layout_shift_duration=2131363001;
        public static int leaveRequestButtonLayout=2131363004;
        public static int leaveRequestDetailView=2131363005;
        public static int leave_applications_recyclerview=2131363007;
        public static int leave_consumed=2131363009;
        public static int leave_consumed_layout=2131363010;
        public static int leave_consumed_title=2131363011;
        public static int leave_entitlement=2131363012;
        public static int leave_entitlement_layout=2131363013;
        public static int leave_entitlement_title=2131363014;
        public static int leave_remaining=2131363016;
        public static int leave_request_recyclerview=2131363018;
        public static int leave_title=2131363020;
        public static int leave_title_layout=2131363021;
        public static int leftIndicator=2131363023;
        public static int left_image_view=2131363025;
        public static int light=2131363027;
        public static int likeArea=2131363028;
        public static int likeCommentLayout=2131363029;
        public static int likeContainer=2131363030;
        public static int likeCount=2131363031;
        public static int likeLayout=2131363032;
        public static int likeNumber=2131363033;
        public static int likeThumb=2131363034;
        public static int likecount_tv=2131363035;
        public static int line=2131363036;
        public static int line1=2131363037;
        public static int line2=2131363038;
        public static int line3=2131363039;
        public static int line_divider=2131363040;
        public static int linearLayout=2131363042;
        public static int linearLayout2=2131363043;
        public static int list=2131363044;
        public static int live_video_indicator=2131363047;
        public static int lj_title_container=2131363048;
        public static int llAdd=2131363049;
        public static int llAddEntry=2131363050;
        public static int llAddMedia=2131363051;
        public static int llAllday=2131363052;
        public static int llArrow=2131363053;
        public static int llAttachment=2131363054;
        public static int llAttachmentLabel=2131363055;
        public static int llAttempts=2131363056;
        public static int llAudio=2131363057;
        public static int llAudioAttach=2131363058;
        public static int llAuditName=2131363059;
        public static int llAvailability=2131363060;
        public static int llBack=2131363061;
        public static int llBookmark=2131363062;
        public static int llBtn=2131363063;
        public static int llButton=2131363064;
        public static int llCamera=2131363065;
        public static int llCancel=2131363066;
        public static int llChatItem=2131363067;
        public static int llCheckIn=2131363068;
        public static int llCheckInProjectName=2131363069;
        public static int llCheckOut=2131363070;
        public static int llCheckOutMain=2131363071;
        public static int llClear=2131363073;
        public static int llClose=2131363074;
        public static int llComment=2131363075;
        public static int llCompliment=2131363076;
        public static int llConfirm=2131363077;
        public static int llContent=2131363078;
        public static int llControl=2131363079;
        public static int llControls=2131363080;
        public static int llCreatedFrom=2131363082;
        public static int llDate=2131363083;
        public static int llDateRange=2131363084;
        public static int llDateTime=2131363085;
        public static int llDays=2131363086;
        public static int llDeadLine=2131363087;
        /**
         * Java names are case-sensitive. llDeadline (2131363088) and llDeadLine (2131363087) on
         * the line above are two different fields with two different ids, so a change in
         * capitalisation silently selects the other one.
         */
        public static int llDeadline=2131363088;
        public static int llDeleteShift=2131363089;
        public static int llDepartment=2131363090;
        public static int llDesignation=2131363091;
        public static int llDrawing=2131363092;
        public static int llEditForm=2131363093;
        public static int llEditSeverityLocation=2131363094;
        public static int llEditShift=2131363095;
        public static int llEditShiftAttendance=2131363096;
        public static int llEditing=2131363097;
        public static int llEmptyAddEntry=2131363098;
        public static int llEmptyMessage=2131363099;
        public static int llError=2131363100;
        public static int llFab=2131363101;
        public static int llFabAddImage=2131363102;
        public static int llFabAddLabor=2131363103;
        public static int llFabAddRemark=2131363104;
        /**
         * This value jumps from 2131363104 on the line above to 2131363114. Nine ids in between
         * have no field here, so values cannot be assumed to be consecutive even within one prefix
         * group.
         */
        public static int llFilter=2131363114;
        public static int llFooter=2131363115;
        public static int llForm=2131363116;
        public static int llGallery=2131363117;
        public static int llGif=2131363118;
        public static int llGroupsList=2131363119;
        public static int llHeader=2131363120;
        public static int llHeaderLayout=2131363121;
        public static int llIconNameTimeLayout=2131363122;
        public static int llImage=2131363123;
        public static int llImages=2131363124;
        public static int llIncidentType=2131363125;
        public static int llIssue=2131363126;
        public static int llIssueInfo=2131363127;
        /**
         * llIssue (2131363126), llIssueInfo (2131363127) and llIssue_ (2131363128) are distinct.
         * The underscore variant follows llIssueInfo in value rather than llIssue.
         */
        public static int llIssue_=2131363128;
        public static int llKioskLastEvent=2131363129;
        public static int llLeaderBoardToppers=2131363131;
        public static int llLeave=2131363132;
        public static int llLike=2131363133;
        public static int llLmsProgress=2131363134;
        public static int llLoadMore=2131363135;
         /**
          * Indentation differs from the surrounding lines, but that has no effect on the value.
          * This field is 2131363136, between llLoadMore (2131363135) and llLoadMoreError
          * (2131363137).
          */
         public static int llLoadMoreData=2131363136;
        public static int llLoadMoreError=2131363137;
        public static int llLoading=2131363138;
        public static int llLocation=2131363139;
        public static int llMainFab=2131363140;
        public static int llMakePdf=2131363141;
        public static int llMessage=2131363142;
        public static int llMuteLayout=2131363143;
        public static int llName=2131363144;
        public static int llNameDesignation=2131363145;
        public static int llNameMessage=2131363146;
        public static int llNoData=2131363148;
        public static int llNoPreference=2131363149;
        public static int llNotes=2131363150;
        public static int llNuggetDetail=2131363152;
        public static int llOfflineItems=2131363153;
        public static int llOfflineSection=2131363154;
        public static int llOpenShift=2131363155;
        public static int llOptions=2131363156;
        public static int llPdfAttach=2131363157;
        public static int llPercent=2131363158;
        public static int llPhotoFromGallery=2131363159;
        public static int llPlannedStart=2131363160;
        public static int llPlayerControlsLayout=2131363161;
        public static int llProgress=2131363162;
        public static int llQuizInfo=2131363163;
        public static int llRecordAudio=2131363164;
        public static int llRemark=2131363165;
        public static int llRepeatContainer=2131363166;
        public static int llReportedOn=2131363167;
        public static int llReset=2131363168;
        public static int llRetry=2131363169;
        public static int llRoot=2131363170;
        public static int llRotate=2131363171;
        public static int llRvLayout=2131363172;
        public static int llSaveLayout=2131363173;
        public static int llSearch=2131363174;
        public static int llSearchBar=2131363175;
        public static int llSearchText=2131363176;
        public static int llSelect=2131363177;
        public static int llSelectOrderNumber=2131363178;
        public static int llSelectProject=2131363179;
        public static int llSelectSvc=2131363180;
        public static int llSelectTurbo=2131363181;
        public static int llSelectUser=2131363182;
        public static int llSelectedUser=2131363183;
        public static int llSeverity=2131363184;
        public static int llSeverityLocation=2131363185;
        public static int llShare=2131363186;
        public static int llShiftButton=2131363187;
        public static int llShiftCreate=2131363188;
        public static int llShiftHeader=2131363189;
        public static int llShiftStatus=2131363190;
        public static int llShiftViewTitle=2131363191;
        public static int llSlider=2131363192;
        public static int llSort=2131363193;
        public static int llSpecialField=2131363194;
        public static int llStartJourney=2131363195;
        public static int llStartLessons=2131363196;
        public static int llStatus=2131363197;
        public static int llSubFabContainer=2131363198;
        public static int llSubmittedBy=2131363199;
        public static int llSubmitterCreatedAt=2131363200;
        public static int llSurvey=2131363201;
        public static int llTabIndicator=2131363202;
        public static int llTabs=2131363203;
        public static int llTagLayout=2131363204;
        public static int llTags=2131363205;
        /**
         * llTags_ (2131363206) is separate from llTags (2131363205) and llTagLayout (2131363204).
         */
        public static int llTags_=2131363206;
        public static int llTakePhoto=2131363207;
        public static int llTakeVideo=2131363208;
        public static int llTask=2131363209;
        public static int llTaskDeadLine=2131363210;
        public static int llText=2131363211;
        public static int llThumbnail=2131363212;
        public static int llTimeLeft=2131363213;
        public static int llTitle=2131363214;
        public static int llUnMute=2131363215;
        public static int llUpdateSeverity=2131363216;
        public static int llUserScore=2131363217;
        public static int llUserSelection=2131363218;
        public static int llUsersList=2131363219;
        public static int llVideo=2131363220;
        public static int llVideoFromGallery=2131363221;
        public static int llViewDetails=2131363222;
        public static int llViewHistoryWrap=2131363223;
        public static int llWeekDays=2131363224;
        public static int ll_bt_container=2131363226;
        public static int ll_comment_container=2131363227;
        public static int ll_lang_container=2131363229;
        /**
         * This is the largest value in the class, 2131363230. When adding a field, check that its
         * value does not repeat one already used above, because duplicate ids would make two names
         * refer to the same entry.
         */
        public static int ll_like_container=2131363230;
    /**
     * Each field is public static but not final, so callers read the current value from this class
     * at run time instead of having the number copied into their own code. Any code can reassign a
     * field, and every later read sees the new value. Because these are not compile-time
     * constants, they cannot be used as case labels in a switch. Compare them with if/else
     * instead.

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
        public static int rvCourseLibrary = 2131363810;
        public static int rvCourseSection = 2131363811;
        public static int rvFeed = 2131363812;
        public static int rvFormFolderDetail = 2131363813;
        public static int rvFormResponseDetail = 2131363814;
        public static int rvGroupsList = 2131363815;
        public static int rvImages = 2131363816;
        public static int rvIssueProgress = 2131363817;
        public static int rvItems = 2131363818;
        public static int rvJourneyList = 2131363819;
        public static int rvLaborType = 2131363820;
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
    /**
     * Every field here is public, static and not final. Java therefore treats none of them as a
     * compile-time constant. Code that reads one gets its value at run time instead of a copy
     * fixed when that code was compiled. This also means a field can't serve as a case label in a
     * switch statement, because case labels need constant expressions. Any assignment to one of
     * these fields changes the value seen by every later reader in the process.

        /**
         * Values rise strictly from this first field to the last, with no repeats. Each name
         * therefore maps to its own id, and a reverse lookup from value to name finds at most one
         * field. The fields are listed in character-code order of their names. Uppercase letters
         * sort before lowercase ones, which is why tMon through tWed come before tab_layout.
         */
        public static int tMon=2131364020;
        public static int tSat=2131364021;
        public static int tSun=2131364022;
        public static int tThu=2131364023;
        public static int tTue=2131364024;
        public static int tWed=2131364025;
        /**
         * Ids are not contiguous, so one id can't be worked out from another by adding an offset.
         * For example, tWed is 2131364025 and tab_layout is 2131364028, a step of 3 rather than 1.
         * tab_layout_cv then follows at 2131364029.
         */
        public static int tab_layout=2131364028;
        public static int tab_layout_cv=2131364029;
        public static int tags_green=2131364045;
        public static int task=2131364046;
        public static int taskCardView=2131364047;
        public static int taskDetailView=2131364049;
        public static int taskFooter=2131364050;
        public static int taskFrameLayout=2131364051;
        public static int taskProgressBar=2131364053;
        public static int task_detail_view_new=2131364056;
        public static int task_label=2131364057;
        public static int text=2131364059;
        public static int textAnswer=2131364061;
        public static int textQuestion=2131364063;
        public static int text_a=2131364069;
        public static int tgBlue=2131364081;
        /**
         * A trailing underscore makes a separate field with its own value. tgBlue is 2131364081
         * and tgBlue_ is 2131364082. Dropping or adding the underscore in a reference switches to
         * the other id without any compile error.
         */
        public static int tgBlue_=2131364082;
        public static int tgGreen=2131364083;
        public static int tgGreen_=2131364084;
        public static int tgPurple=2131364085;
        public static int tgPurple_=2131364086;
        public static int tgYellow=2131364087;
        public static int tgYellow_=2131364088;
        public static int tg_feed=2131364089;
        public static int third_btn=2131364090;
        public static int threeLetters=2131364091;
        public static int thumbnail=2131364092;
        public static int timeMask=2131364094;
        public static int timeRow=2131364095;
        public static int timeStamp=2131364096;
        public static int timeTextView=2131364097;
        public static int time_header=2131364098;
        /**
         * Java names are case-sensitive, so timestamp (2131364099) and timeStamp (2131364096)
         * above are separate ids. timestamp_ (2131364100) is a third one. Mixing them up compiles
         * cleanly but points at a different value.
         */
        public static int timestamp=2131364099;
        public static int timestamp_=2131364100;
        public static int title=2131364101;
        public static int titleBar=2131364102;
        public static int titleLL=2131364104;
        public static int tlDialog=2131364106;
        public static int tlEditAttendance=2131364107;
        public static int tlShare=2131364108;
        public static int tlTasks=2131364109;
        public static int tlTitle=2131364110;
        public static int tl_inst=2131364111;
        public static int toast_layout_child=2131364112;
        public static int toast_layout_root=2131364113;
        public static int tool_label=2131364117;
        public static int toolbar=2131364118;
        public static int toolbarTv=2131364120;
        public static int toolsList=2131364121;
        public static int topView=2131364124;
        public static int top_toolbar=2131364126;
        public static int total_time_layout=2131364128;
        public static int transition_loader=2131364136;
        public static int trimModeLength=2131364142;
        public static int trimModeLine=2131364143;
        public static int ttnotifyLL=2131364144;
        public static int tvAddAnother=2131364145;
        public static int tvAddEntry=2131364146;
        public static int tvAddImageLabel=2131364147;
        public static int tvAddLaborLabel=2131364148;
        public static int tvAddRemarkLabel=2131364149;
        public static int tvAdditionalInfo=2131364150;
        public static int tvAddress=2131364151;
        public static int tvAddressLabel=2131364152;
        public static int tvAll=2131364153;
        public static int tvAllShiftDay=2131364154;
        public static int tvAllShiftEmployeeCount=2131364155;
        public static int tvAllShiftLocation=2131364156;
        public static int tvApprove=2131364157;
        public static int tvAssignShift=2131364158;
        public static int tvAttachForm=2131364159;
        public static int tvAttempt=2131364160;
        public static int tvAttemptsLeft=2131364161;
        public static int tvAttendance=2131364162;
        public static int tvAttendanceEditStatus=2131364163;
        public static int tvAudio=2131364164;
        public static int tvAudioTimer=2131364165;
        public static int tvAuditDate=2131364166;
        public static int tvAuditQuestion=2131364167;
        public static int tvAuditSubmittedBy=2131364168;
        public static int tvAuthorName=2131364169;
        public static int tvAvailabilityStatus=2131364170;
        public static int tvBeaconName=2131364171;
        public static int tvBeaconScanning=2131364172;
        public static int tvBgDescription=2131364173;
        public static int tvBgTitle=2131364174;
        public static int tvBody=2131364175;
        public static int tvBookmarkCount=2131364176;
        public static int tvBookmarkCountNew=2131364177;
        public static int tvBookmarkCountNew_=2131364178;
        public static int tvBreakLabel=2131364179;
        public static int tvCamera=2131364181;
        public static int tvCancel=2131364182;
        public static int tvCardCount=2131364183;
        public static int tvCardsCount=2131364184;
        public static int tvCategory=2131364185;
        public static int tvCategoryLabel=2131364186;
        public static int tvChallengePrompt=2131364187;
        public static int tvCheckInDate=2131364188;
        public static int tvCheckInMsg=2131364189;
        public static int tvCheckInOrderNumber=2131364190;
        public static int tvCheckInOutAnyway=2131364191;
        public static int tvCheckInProjectName=2131364192;
        public static int tvCheckInSvc=2131364193;
        public static int tvCheckInTime=2131364194;
        public static int tvCheckInTurbo=2131364195;
        public static int tvCheckOut=2131364196;
        public static int tvCheckOutDate=2131364197;
        public static int tvCiCoWarning=2131364198;
        public static int tvClear=2131364199;
        public static int tvClockInOutTime=2131364200;
        public static int tvClockInTime=2131364201;
        public static int tvClockInTimer=2131364202;
        public static int tvClose=2131364203;
        public static int tvCloseIssue=2131364204;
        public static int tvComment=2131364205;
        public static int tvCommentCount=2131364206;
        public static int tvCommentCountNew=2131364207;
        public static int tvCommentLabel=2131364208;
        public static int tvCommentNew=2131364209;
        public static int tvCompleted=2131364210;
        public static int tvComplimentType=2131364212;
        public static int tvConfirm=2131364213;
        public static int tvCongrats=2131364214;
        public static int tvContinue=2131364215;
        public static int tvContinueEditing=2131364216;
        public static int tvCopy=2131364217;
        public static int tvCountdown=2131364219;
        public static int tvCourseCount=2131364220;
        public static int tvCourseJourneyTitle=2131364221;
        /**
         * The digit suffix gives a separate field: tvCourseJourneyTitle is 2131364221 and
         * tvCourseJourneyTitle2 is 2131364222.
         */
        public static int tvCourseJourneyTitle2=2131364222;
        public static int tvCourseName=2131364224;
        public static int tvCourseProgress=2131364225;
        public static int tvCourseSectionTitle=2131364226;
        public static int tvCourseTitle=2131364227;
        public static int tvCourseType=2131364228;
        public static int tvCreatedAt=2131364229;
        public static int tvCreatedFrom=2131364230;
        public static int tvCreatedFromLabel=2131364231;
        public static int tvCritical=2131364232;
        public static int tvCurrentDuration=2131364233;
        /**
         * tvCurrentDuration (2131364233) and tvCurrentDuration_ (2131364234) differ only by the
         * trailing underscore and hold different values.
         */
        public static int tvCurrentDuration_=2131364234;
        public static int tvCurrentPage=2131364235;
        public static int tvDate=2131364236;
        public static int tvDateLabel=2131364237;
        public static int tvDateTime=2131364238;
        /**
         * tvDateTime_ (2131364239) is separate from tvDateTime (2131364238), one step lower.
         */
        public static int tvDateTime_=2131364239;
        public static int tvDay=2131364240;
        public static int tvDeadLineLabel=2131364241;
        public static int tvDelete=2131364242;
        public static int tvDepartment=2131364243;
        public static int tvDepartmentLabel=2131364244;
        public static int tvDepartmentName=2131364245;
        public static int tvDesDep=2131364246;
        public static int tvDescription=2131364247;
        public static int tvDesignation=2131364248;
        public static int tvDiscardExit=2131364249;
        public static int tvDoNotSubmit=2131364250;
        public static int tvDone=2131364251;
        public static int tvDownloadCount=2131364252;
        public static int tvDownloadCountNew=2131364253;
        public static int tvDrop=2131364254;
        public static int tvDropShiftText=2131364255;
        public static int tvDropText=2131364256;
        public static int tvDropTitle=2131364257;
        public static int tvDuration=2131364258;
        public static int tvDurationWarning=2131364259;
        public static int tvEdit=2131364260;
        public static int tvEditShift=2131364262;
        public static int tvEditShiftAttendance=2131364263;
        public static int tvEditStatus=2131364264;
        /**
         * tvEditStatus, tvEditStatusNewLine and tvEditStatus_ are three distinct ids, 2131364264,
         * 2131364265 and 2131364266. Within this class each is unique.
         */
        public static int tvEditStatusNewLine=2131364265;
        public static int tvEditStatus_=2131364266;
        public static int tvEmptyFeed=2131364267;
        public static int tvEmptyList=2131364268;
        public static int tvEnd=2131364269;
        public static int tvEndRepeatDate=2131364270;
        public static int tvEndShift=2131364271;
        public static int tvEndShiftLabel=2131364272;
        public static int tvEndShiftMessage=2131364273;
        public static int tvEndTimeLabel=2131364274;
        public static int tvEndsOn=2131364275;
        public static int tvError=2131364276;
        public static int tvErrorMessage=2131364277;
        public static int tvEventName=2131364278;
        public static int tvFailureMessage=2131364279;
        public static int tvFeedTitle=2131364280;
        public static int tvFileAttachment=2131364281;
        public static int tvFirstPlacePoints=2131364282;
        public static int tvFirstPlaceUserName=2131364283;
        public static int tvFormDate=2131364285;
        public static int tvFormFolderName=2131364286;
        public static int tvFormItemCount=2131364287;
        public static int tvFormName=2131364288;
        public static int tvFormResponseDetailTitle=2131364289;
        public static int tvForward=2131364290;
        public static int tvForwarded=2131364291;
        public static int tvFrom=2131364292;
        public static int tvFromTitle=2131364293;
        public static int tvFromToDate=2131364294;
        public static int tvGallery=2131364295;
        public static int tvGif=2131364296;
        public static int tvGroupName=2131364297;
        public static int tvGroupTabName=2131364298;
        public static int tvHigh=2131364299;
        public static int tvHotSpotDescription=2131364300;
        public static int tvHotspot_clear=2131364301;
        public static int tvImage=2131364302;
        public static int tvIncidentType=2131364303;
        public static int tvInfoMessage=2131364304;
        public static int tvInfoTitle=2131364305;
        public static int tvInsuranceStatus=2131364306;
        public static int tvInsuranceStatusLabel=2131364307;
        public static int tvInternetAlert=2131364308;
        public static int tvIssueLocation=2131364309;
        public static int tvIssueSeverity=2131364310;
        public static int tvIssueSeverity_=2131364311;
        public static int tvIssueStatus=2131364312;
        public static int tvIssueStatusLabel=2131364313;
        public static int tvIssueTitle=2131364314;
        public static int tvIssueType=2131364315;
        public static int tvKeepChangesExit=2131364316;
        public static int tvKioskLastEventTime=2131364317;
        public static int tvLabel=2131364318;
        public static int tvLabel1=2131364319;
        public static int tvLabelMax=2131364320;
        public static int tvLabelMin=2131364321;
        public static int tvLaborType=2131364322;
        public static int tvLastCheckedInProjectName=2131364325;
        public static int tvLastCheckedInTime=2131364326;
        public static int tvLastEventTitle=2131364327;
        public static int tvLastMessage=2131364328;
        public static int tvLatest=2131364329;
        public static int tvLeave=2131364330;
        public static int tvLeaveDate=2131364331;
        public static int tvLeaveLabel=2131364332;
        public static int tvLeaveRemaining=2131364333;
        public static int tvLeaveStatus=2131364334;
        public static int tvLeaveType=2131364335;
        public static int tvLessonCount=2131364336;
        public static int tvLessonName=2131364337;
        public static int tvLikeCount=2131364338;
        public static int tvLikeCountNew=2131364339;
        public static int tvLikeNew=2131364340;
        public static int tvLoadMoreError=2131364341;
        public static int tvLoaderText=2131364342;
        public static int tvLoading=2131364343;
        public static int tvLoadingText=2131364344;
        public static int tvLocation=2131364345;
        public static int tvLocationLabel=2131364346;
        public static int tvLow=2131364347;
        public static int tvMask=2131364348;
        public static int tvMatches=2131364349;
        public static int tvMatchesFound=2131364350;
        public static int tvMedium=2131364351;
        public static int tvMessage=2131364353;
        public static int tvModule=2131364354;
        public static int tvModuleNo=2131364355;
        public static int tvModuleProgress=2131364356;
        public static int tvModuleTitle=2131364357;
        public static int tvModulesCount=2131364358;
        public static int tvModulesName=2131364359;
        public static int tvMore=2131364360;
        public static int tvMuteUnMute=2131364362;
        public static int tvName=2131364363;
        public static int tvNegativeBtn=2131364364;
        public static int tvNext=2131364370;
        public static int tvNextLesson=2131364371;
        public static int tvNo=2131364372;
        public static int tvNoContent=2131364373;
        public static int tvNoData=2131364374;
        public static int tvNoEntry=2131364375;
        public static int tvNoFeedMessage=2131364376;
        public static int tvNoGroups=2131364377;
        public static int tvNoGroupsFound=2131364378;
        public static int tvNoImages=2131364379;
        public static int tvNoInternet=2131364380;
        public static int tvNoLMS=2131364381;
        public static int tvNoList=2131364382;
        public static int tvNoRemarks=2131364383;
        public static int tvNoRoles=2131364384;
        public static int tvNoStatus=2131364385;
        public static int tvNoUsers=2131364386;
        public static int tvNoUsersFound=2131364387;
        public static int tvNotes=2131364388;
        public static int tvNotesLabel=2131364389;
        public static int tvNotesWordCount=2131364390;
        public static int tvNotificationType=2131364391;
        public static int tvNotifyLeaders=2131364392;
        public static int tvNuggetAttachmentType=2131364394;
        public static int tvOfflineHeader=2131364395;
        public static int tvOk=2131364396;
        public static int tvOnGoing=2131364397;
        public static int tvOnLeaveCount=2131364398;
        public static int tvOnShiftCount=2131364399;
        public static int tvOpenAttachment=2131364400;
        public static int tvOption=2131364401;
        public static int tvOptionalField=2131364402;
        public static int tvOrderNumber=2131364403;
        public static int tvOvertimeStatus=2131364404;
        /**
         * tvPDF (2131364405), tvPdf (2131364412) and tvPdfName (2131364414) differ only in letter
         * case or suffix. Each is its own id. A lookup by name has to match the case exactly.
         */
        public static int tvPDF=2131364405;
        public static int tvPDFname=2131364406;
        public static int tvPageCount=2131364407;
        public static int tvPageName=2131364408;
        public static int tvPageNo=2131364409;
        public static int tvPassPercent=2131364410;
        public static int tvPassPercentLimit=2131364411;
        /**
         * Because of the character-code ordering, the uppercase tvPDF and tvPDFname sort ahead of
         * tvPageCount, while this lowercase tvPdf sorts after tvPassPercentLimit.
         */
        public static int tvPdf=2131364412;
        public static int tvPdfAttachment=2131364413;
        public static int tvPdfName=2131364414;
        public static int tvPdfSize=2131364415;
        public static int tvPendingFormCount=2131364416;
        public static int tvPercent=2131364417;
        public static int tvPercentComplete=2131364418;
        public static int tvPhotoFromGallery=2131364420;
        public static int tvPinnedTitle=2131364421;
        public static int tvPlannedStart=2131364422;
        public static int tvPlannedstartLabel=2131364423;
        public static int tvPlaybackSubtitle=2131364424;
        public static int tvPlaybackTimestamp=2131364425;
        public static int tvPlaybackTitle=2131364426;
        public static int tvPlaylistTitle=2131364427;
        public static int tvPopupMessage=2131364428;
        public static int tvPopupTitle=2131364429;
        public static int tvPositive=2131364430;
        public static int tvPositiveBtn=2131364431;
        public static int tvPrefixName=2131364432;
        public static int tvPreview=2131364433;
        public static int tvPrevious=2131364434;
        public static int tvProceed=2131364435;
        public static int tvProgress=2131364436;
        public static int tvProgressMessage=2131364437;
        public static int tvProgressPercentage=2131364438;
        public static int tvProgressTitle=2131364439;
        public static int tvProgressUserAction=2131364440;
        public static int tvPullRefreshIndicator=2131364441;
        public static int tvQuestion=2131364442;
        public static int tvQuestionGrp=2131364443;
        public static int tvQuestionNo=2131364444;
        public static int tvQuizResultOk=2131364445;
        public static int tvQuizResultRetry=2131364446;
        public static int tvQuizRetryMessage=2131364447;
        public static int tvQuizTitle=2131364448;
        public static int tvReadMore=2131364449;
        public static int tvReceivedDateLabel=2131364450;
        public static int tvRecordAudio=2131364451;
        public static int tvReject=2131364452;
        public static int tvRemarkLabel=2131364453;
        public static int tvRemarkedOn=2131364454;
        public static int tvRemarks=2131364455;
        public static int tvRemoveAll=2131364456;
        public static int tvRepeat=2131364457;
        public static int tvRepeatDayStartsOn=2131364458;
        public static int tvRepeatEndTime=2131364459;
        public static int tvRepeatStatus=2131364460;
        public static int tvReply=2131364461;
        public static int tvReportedByLabel=2131364462;
        public static int tvReportedOn=2131364463;
        public static int tvReportedOnLabel=2131364464;
        public static int tvRequestName=2131364465;
        public static int tvReset=2131364466;
        public static int tvResolvedBy=2131364467;
        public static int tvResponseFormTitle=2131364468;
        public static int tvResponseId=2131364469;
        public static int tvRetry=2131364470;
        public static int tvReturnToCourse=2131364471;
        public static int tvRole=2131364472;
        public static int tvRoleLabel=2131364473;
        public static int tvRolesName=2131364474;
        public static int tvSameLastEventMessage=2131364475;
        public static int tvSave=2131364476;
        public static int tvScheduledOnLabel=2131364477;
        public static int tvSearchLabel=2131364478;
        public static int tvSearchMatches=2131364479;
        public static int tvSearchText=2131364480;
        public static int tvSecondPlacePoints=2131364481;
        public static int tvSecondPlaceUserName=2131364482;
        public static int tvSelect=2131364483;
        public static int tvSelectDueDate=2131364484;
        public static int tvSelectDueDateLabel=2131364485;
        public static int tvSelectOrderNumber=2131364486;
        public static int tvSelectPlannedStartDate=2131364487;
        public static int tvSelectPlannedStartDateLabel=2131364488;
        public static int tvSelectProject=2131364489;
        public static int tvSelectSvc=2131364490;
        public static int tvSelectTurbo=2131364491;
        public static int tvSelectUser=2131364492;
        public static int tvSelectedDate=2131364493;
        public static int tvSelectedUser=2131364494;
        public static int tvSend=2131364495;
        public static int tvSenderName=2131364497;
        public static int tvSenderNameNewLine=2131364498;
        public static int tvSenderNamePrefix=2131364499;
        public static int tvSenderNamePrefixNewLine=2131364500;
        public static int tvServiceLastCheckedInTime=2131364502;
        public static int tvSettings=2131364503;
        public static int tvSeverity=2131364504;
        public static int tvSeverityLabel=2131364505;
        public static int tvSeverityType=2131364506;
        public static int tvShareNew=2131364507;
        public static int tvShift=2131364508;
        public static int tvShiftButton=2131364509;
        public static int tvShiftCreation=2131364510;
        public static int tvShiftDate=2131364511;
        public static int tvShiftDay=2131364512;
        public static int tvShiftEndTime=2131364513;
        public static int tvShiftEndTitle=2131364514;
        public static int tvShiftLabel=2131364515;
        public static int tvShiftLocation=2131364516;
        public static int tvShiftName=2131364517;
        public static int tvShiftStartTime=2131364518;
        public static int tvShiftTime=2131364519;
        public static int tvShiftViewAll=2131364520;
        public static int tvShiftViewTitle=2131364521;
        public static int tvSlash=2131364522;
        public static int tvSlider=2131364523;
        public static int tvSno=2131364524;
        public static int tvSnoozeInfo=2131364525;
        public static int tvSort=2131364526;
        public static int tvSortLabel=2131364527;
        public static int tvSource=2131364528;
        public static int tvSourceLabel=2131364529;
        public static int tvStaff=2131364530;
        public static int tvStaffLabel=2131364531;
        public static int tvStart=2131364532;
        public static int tvStartDate=2131364533;
        public static int tvStartJourney=2131364534;
        public static int tvStartLessons=2131364535;
        public static int tvStartQuiz=2131364536;
        public static int tvStartShift=2131364537;
        public static int tvStartSurvey=2131364538;
        public static int tvStartTime=2131364539;
        public static int tvStartTimeLabel=2131364540;
        public static int tvStartedAtLabel=2131364541;
        public static int tvStartsOn=2131364542;
        public static int tvStatus=2131364543;
        public static int tvStatusLabel=2131364544;
        public static int tvStatusText=2131364545;
        public static int tvStatus_=2131364546;
        public static int tvStepIndicator=2131364547;
        public static int tvSubCategory=2131364548;
        public static int tvSubCategoryLabel=2131364549;
        public static int tvSubmit=2131364551;
        public static int tvSubmitIssue=2131364553;
        public static int tvSubmitSurvey=2131364554;
        public static int tvSubmitterName=2131364555;
        public static int tvSuccessIndicator=2131364556;
        public static int tvSuccessMessage=2131364557;
        public static int tvSvc=2131364558;
        public static int tvTabName=2131364559;
        public static int tvTakePhoto=2131364560;
        public static int tvTakeVideo=2131364561;
        public static int tvTaskDeadLine=2131364562;
        public static int tvTaskDeadLine_=2131364563;
        public static int tvTaskId=2131364564;
        public static int tvTaskProgress=2131364565;
        public static int tvTaskProgress_=2131364566;
        public static int tvTaskTitle=2131364567;
        public static int tvText=2131364568;
        public static int tvThirdPlacePoints=2131364569;
        public static int tvThirdPlaceUserName=2131364570;
        public static int tvTime=2131364571;
        public static int tvTimeLeft=2131364572;
        public static int tvTimeLimit=2131364573;
        /**
         * This is the largest value here, 2131364574. It is 16,119,073 below Integer.MAX_VALUE
         * (2147483647). Adding more than that to any of these ids in int arithmetic wraps to a
         * negative number.
         */
        public static int tvTimeLimitLeft=2131364574;
    /**
     * Identifiers for individual views. Names are unique within this class, but several differ
     * only by case style or a trailing underscore, and each such name maps to a different number.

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
  /**
   * Holds only static int identifiers for layouts, grouped under one nested class. The private
   * constructor at the end prevents instances, so fields are always read through the class name.
   */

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
    /**
     * The nested class name is lower case so callers read as AppResources.string.name. Renaming
     * the class or any field breaks every caller that refers to it by that exact spelling.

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
    /**
     * Names in this class are listed in ASCII order, where underscore sorts before letters. So
     * "m_ago" comes before "maintenance_status", and "start_time" comes before "started". Values
     * rise strictly in the same order. A new entry keeps that pattern only if its number falls
     * between its neighbours' numbers. Every value here is distinct. Two names sharing a number
     * would be indistinguishable to any lookup done by value.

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
    /**
     * String resource ids. Each field holds one id, and no two fields here share a value. The
     * fields are public static but not final, so they are not compile-time constants. They cannot
     * serve as case labels in a switch, and every read goes to the field at run time rather than
     * to a value copied in at compile time.
     */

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

    /**
 * Resource identifiers of the SDK.
 */

    /**
 * Holds drawable identifiers as plain int fields, grouped in a lowercase nested class so they are
 * read as AppResources.drawable.name. The outer class is final, so it can't be subclassed, but it
 * still has Java's implicit public constructor.
 */

    /*
 * Holds the resource identifier constants for drawables, fonts and view ids.
 */

    /**
 * Holds int identifiers that are looked up by field name. Each value must stay distinct from every
 * other field in this class so that two names never resolve to the same id. Every value here lies
 * between 2131362622 and 2131363230, below Integer.MAX_VALUE (2147483647), so all of them are
 * positive and none overflows int.
 */

    /**
 * Exposes resource IDs
 */

    /**
 * Holder for int ids grouped in nested classes. It is final and declares no constructor of its
 * own, so it is only reached through its static members.
 */

    /**
 * Holds integer resource identifiers grouped by resource type, one nested class per type. Every
 * field is static and the value is only ever a number, never a view or a loaded resource. Anything
 * that needs the real object has to look it up with the matching id.
 */

    /**
 * The nested fields are public static int but not final, so they are not compile-time constants.
 * Callers read the current value at run time instead of copying it in when they are built, and
 * none of these fields can be used as a case label in a switch. Any code can also reassign them,
 * and every later lookup through that field then gets the new value.
 */

    /**
 * Holds integer identifiers for string resources, one field per name. Nothing here holds text; a
 * caller turns an identifier into text through the Android resource system, for example
 * Context.getString. Each value must therefore stay equal to the identifier the packaged resource
 * table assigns to that name. A number edited by hand here would make lookups throw
 * Resources.NotFoundException or return a different string.
 */

    /**
 * Holds only static lookup tables, so nothing in it depends on an instance being created. Every
 * field in the nested class is a plain int read by name, and callers pass the number on to
 * whatever resolves it.
 */
}
