package com.renrirel.knownuggetssdk;

/**
 * Holds int identifiers that are looked up by field name. Each value must stay distinct from every
 * other field in this class so that two names never resolve to the same id. Every value here lies
 * between 2131362622 and 2131363230, below Integer.MAX_VALUE (2147483647), so all of them are
 * positive and none overflows int.
 */
public final class AppResources {

        /**
         * The fields are static but not final, so they are not compile-time constants. The value
         * is read when the field is used, not copied into callers at compile time. For the same
         * reason they cannot be used as case labels in a switch statement, and callers must
         * compare them with if/else instead.
         */
        public static final class id {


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

    }
}
