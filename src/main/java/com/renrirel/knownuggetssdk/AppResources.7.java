package com.renrirel.knownuggetssdk;

/**
 * Holder for int ids grouped in nested classes. It is final and declares no constructor of its
 * own, so it is only reached through its static members.
 */
public final class AppResources {

    /**
     * Every field here is public, static and not final. Java therefore treats none of them as a
     * compile-time constant. Code that reads one gets its value at run time instead of a copy
     * fixed when that code was compiled. This also means a field can't serve as a case label in a
     * switch statement, because case labels need constant expressions. Any assignment to one of
     * these fields changes the value seen by every later reader in the process.
     */
    public static final class id {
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
        public static int tvSymeLix=2131364322;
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
    }
}
