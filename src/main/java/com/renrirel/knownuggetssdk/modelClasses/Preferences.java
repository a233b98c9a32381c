/*
 * Holds organisation-level app preferences, taking loosely typed values (declared as Object) and
 * turning them into typed settings with fixed defaults. Most setters check the runtime type of
 * their argument and store either it or a default, so the matching getter's cast succeeds once the
 * setter has run. Before any setter runs, every Object field is null, so a getter returns null
 * rather than the default. A few settings arrive as nested maps: setMoreTabConfig and
 * setBeaconLiveTimer copy entries out of the map into other fields when called, while the smart
 * clock-out getters read their map each time they are called. Calling setLeaveModules or
 * setMoreTabOtherModules after setMoreTabConfig overwrites the lists it copied, and calling them
 * before lets setMoreTabConfig overwrite them.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements Serializable, so Java serialization of an instance succeeds only if every value
 * stored in these Object fields is itself serializable; setters that store their argument
 * unchecked can place any object here.
 */
public class Preferences implements Serializable {

    /**
     * Every setting is typed Object so that setters can accept whatever the source supplies; the
     * getters cast back to String, Boolean, Long or a collection type.
     */
    private Object livenessTimeoutSeconds;
    private Object formWebviewKey;
    private Object MLConfig;
    private Object mediaProxyURL;
    private Object forceMediaProxy;
    private Object preventScreenShot;
    private Object strictCheckIn;
    private Object liveActivity;
    private Object appBottomTab;
    private Object bottomTabAndroid;
    private Object moreTabConfig;
    private Object leaveModules;
    private Object moreTabOtherModules;
    private Object allowLivenessFailure;
    private Object isLivenessCheck;
    private Object isMSNavEnabled;
    private Object strictCheckOut;
    private Object attendanceInQRConfig;
    private Object attendanceOutQRConfig;
    private Object smartClockOutConfig;
    private Object isContentCreation;
    private Object certificate;
    private Object staffBadge;
    private Object isCategory;
    private Object isKiosk;
    private Object formConfig;
    private Object selfieConfig;
    private Object isSubmitForm;
    private Object isLogReq;
    private Object strictMode;
    private Object isLeaderboard;
    private Object taskDeadlineBuffer;
    private Object isNewMsgCreate;
    private Object isNewTaskCreate;
    private Object beaconOrgID;
    private Object isNewShift;
    private Object isDevOptCheckReq;
    private Object isSpecialField;
    private Object timeSpecialFieldPlaceholder;
    private Object isFacialCheck;
    private Object isOpenShift;
    private Object isIssueReport;
    private Object isAllShift;
    private Object isMultiCheckin;
    private Object isBeaconClockOutEnabled;
    private Object isDropShiftEnabled;
    private Object isHideTimeAddress;
    private Object isBeaconNearby;
    private Object isBeaconLive;
    private Object isFetchDeviceTime;
    private Object isSafeEntry;
    private Object disableGPS;
    private Object hideShiftAttendance;
    private Object disableETA;
    private Object hideClockInAnyway;
    private Object hideMyShiftStatus;
    private Object isBeaconOptional;
    private Object attendanceRequests;
    private Object beaconLiveTimer;
    private Object dropFormShareCheck;
    private Object consumePercentLMS;
    private Object isBeaconEnabled;
    private Object isNewAsset;
    private Object assetConfig;
    private Object bitesConfig;
    private Object elroZo;
    private Object isVerifyUserInLocation;
    private Object isVerifyUserOutLocation;
    private Object allowProfileEdit;
    private Object isQRAttendance;
    private Object uploadEndPointAPI;
    private Object socialConfig;
    private Object isAutoPlayVideo;
    private Object prefLang;
    private Object penaltyStatusThresholds;

    /**
     * These primitives default to 0 and are written only through setBeaconLiveTimer, which copies
     * them out of the map it receives.
     */
    private long scanningFrequencyInSec;
    private long scanningTimeInSec;
    private long timeOutInSec;

    /**
     * Reads one key from the beacon timer map; only a Long is copied, so an Integer 30 or a
     * missing key leaves the previous value (0 if never set) in place.
     */
    private void setScanningFrequencyInSec(HashMap map) {
        if (map.get("scanningFrequencyInSec") != null && map.get("scanningFrequencyInSec") instanceof Long)
            scanningFrequencyInSec = (Long) map.get("scanningFrequencyInSec");
    }

    /**
     * Same rule as setScanningFrequencyInSec: a non-Long or absent "scanningTimeInSec" leaves the
     * field unchanged.
     */
    private void setScanningTimeInSec(HashMap map) {

        if (map.get("scanningTimeInSec") != null && map.get("scanningTimeInSec") instanceof Long)
            scanningTimeInSec = (Long) map.get("scanningTimeInSec");
    }

    /**
     * Same rule again for "timeOutInSec"; nothing resets this field to 0 once a Long has been
     * copied.
     */
    private void setTimeOutInSec(HashMap map) {
        if (map.get("timeOutInSec") != null && map.get("timeOutInSec") instanceof Long)
            timeOutInSec = (Long) map.get("timeOutInSec");
    }

    /**
     * Accepts any Number subtype and narrows it with intValue, so 12.9 gives 12, and a Long
     * outside int range wraps as Java narrowing does; any non-number, including null, gives null.
     */
    public Integer getLivenessTimeoutSeconds() {
        if (livenessTimeoutSeconds instanceof Number) {
            Number number = (Number) livenessTimeoutSeconds;
            return number.intValue();
        }
        return null;
    }

    public void setLivenessTimeoutSeconds(Object livenessTimeoutSeconds) {
        this.livenessTimeoutSeconds = livenessTimeoutSeconds;
    }

    /**
     * Returns null until setFormWebviewKey has run; after that it is a String, because the setter
     * replaces every non-String with an empty string.
     */
    public String getFormWebviewKey() {
        return (String) formWebviewKey;
    }

    /**
     * Null and non-String input such as a Long both become "", so callers should test for
     * emptiness rather than null after the setter runs.
     */
    public void setFormWebviewKey(Object formWebviewKey) {
        if (formWebviewKey instanceof String) {
            this.formWebviewKey = formWebviewKey;
        } else {
            this.formWebviewKey = "";
        }
    }

    public String getMLConfig() {
        return (String) MLConfig;
    }

    /**
     * Follows the same rule as setFormWebviewKey: a non-String argument, including null, is stored
     * as "".
     */
    public void setMLConfig(Object MLConfig) {
        if (MLConfig instanceof String) {
            this.MLConfig = MLConfig;
        } else {
            this.MLConfig = "";
        }
    }

    public String getMediaProxyURL() {
        return (String) mediaProxyURL;
    }

    /**
     * A missing or non-String value is stored as "", so an empty string here means no proxy URL
     * was supplied.
     */
    public void setMediaProxyURL(Object mediaProxyURL) {
        if (mediaProxyURL instanceof String) {
            this.mediaProxyURL = mediaProxyURL;
        } else {
            this.mediaProxyURL = "";
        }
    }

    public Boolean getForceMediaProxy() {
        return (Boolean) forceMediaProxy;
    }

    /**
     * Boolean flags throughout this class share this shape: only a real Boolean is kept, and null
     * or a value such as the String "true" becomes Boolean.FALSE.
     */
    public void setForceMediaProxy(Object forceMediaProxy) {
        if (forceMediaProxy instanceof Boolean) {
            this.forceMediaProxy = forceMediaProxy;
        } else {
            this.forceMediaProxy = Boolean.FALSE;
        }
    }

    /**
     * Returns null if setPreventScreenShot has never been called, since the field starts null and
     * FALSE is only written by the setter.
     */
    public Boolean getPreventScreenShot() {
        return (Boolean) preventScreenShot;
    }

    public void setPreventScreenShot(Object preventScreenShot) {
        if (preventScreenShot instanceof Boolean) {
            this.preventScreenShot = preventScreenShot;
        } else {
            this.preventScreenShot = Boolean.FALSE;
        }
    }

    /**
     * Anything other than a Boolean, for example the number 1, is stored as FALSE.
     */
    public void setStrictCheckIn(Object strictCheckIn) {
        if (strictCheckIn instanceof Boolean) {
            this.strictCheckIn = strictCheckIn;
        } else {
            this.strictCheckIn = Boolean.FALSE;
        }
    }

    /**
     * Paired with getIsLivenessCheck further down; non-Boolean input becomes FALSE.
     */
    public void setIsLivenessCheck(Object isLivenessCheck) {
        if (isLivenessCheck instanceof Boolean) {
            this.isLivenessCheck = isLivenessCheck;
        } else {
            this.isLivenessCheck = Boolean.FALSE;
        }
    }

    public Boolean getStrictCheckIn() {
        return (Boolean) strictCheckIn;
    }

    public Boolean getLiveActivity() {
        return (Boolean) liveActivity;
    }

    public void setLiveActivity(Object liveActivity) {
        if (liveActivity instanceof Boolean) {
            this.liveActivity = liveActivity;
        } else {
            this.liveActivity = Boolean.FALSE;
        }
    }

    /**
     * The cast assumes the stored list is an ArrayList; the setter only checks for List, and
     * neither side checks that the elements are Strings.
     */
    public ArrayList<String> getAppBottomTab() {
        return (ArrayList<String>) appBottomTab;
    }

    /**
     * When the input is not a List, a new one-element list ["home"] is built on each call, so
     * callers changing the returned default do not affect other instances.
     */
    public void setAppBottomTab(Object appBottomTab) {
        if (appBottomTab instanceof List) {
            this.appBottomTab = appBottomTab;
        } else {
            ArrayList<String> defaultValues = new ArrayList<>();
            defaultValues.add("home");
            this.appBottomTab = defaultValues;
        }
    }

    /**
     * Returns the list given to setBottomTabAndroid, or the ["home"] default it built; null before
     * the setter runs.
     */
    public ArrayList<String> getBottomTabAndroid() {
        return (ArrayList<String>) bottomTabAndroid;
    }

    /**
     * Same rule as setAppBottomTab: any List is kept as given, and anything else becomes a fresh
     * ["home"] list.
     */
    public void setBottomTabAndroid(Object bottomTabAndroid) {
        if (bottomTabAndroid instanceof List) {
            this.bottomTabAndroid = bottomTabAndroid;
        } else {
            ArrayList<String> defaultValues = new ArrayList<>();
            defaultValues.add("home");
            this.bottomTabAndroid = defaultValues;
        }
    }

    public Object getMoreTabConfig() {
        return moreTabConfig;
    }

    /**
     * Only a HashMap (or a subclass such as LinkedHashMap) is accepted; any other input, including
     * other Map types or null, is ignored and leaves the previous moreTabConfig, leaveModules and
     * moreTabOtherModules untouched.
     */
    public void setMoreTabConfig(Object object) {
        if (object instanceof HashMap) {
            this.moreTabConfig = object;
            HashMap hashMap = (HashMap) object;
            if (hashMap != null) {
                // Copies the nested "leaveModules" list into its own field so getLeaveModules
                // works without reading the map again; a missing or non-List entry leaves the
                // earlier value in place.
                if (hashMap.get("leaveModules") != null && hashMap.get("leaveModules") instanceof List)
                    setLeaveModules(leaveModules = hashMap.get("leaveModules"));
                // The map key is "otherModules" but it fills the moreTabOtherModules field; for
                // example {"otherModules": ["a","b"]} makes getMoreTabOtherModules return
                // ["a","b"].
                if (hashMap.get("otherModules") != null && hashMap.get("otherModules") instanceof List)
                    setMoreTabOtherModules(moreTabOtherModules = hashMap.get("otherModules"));
            }
        }
    }

    /**
     * Stores its argument unchecked; getLeaveModules then casts to ArrayList, so a value of
     * another type here fails only when read.
     */
    public void setLeaveModules(Object object) {
        leaveModules = object;
    }

    /**
     * Returns null unless setLeaveModules or setMoreTabConfig has stored a list.
     */
    public ArrayList<String> getLeaveModules() {
        return (ArrayList<String>) leaveModules;
    }

    /**
     * Like setLeaveModules, this stores whatever it is given without a type check or default.
     */
    public void setMoreTabOtherModules(Object object) {
        moreTabOtherModules = object;
    }

    public ArrayList<String> getMoreTabOtherModules() {
        return (ArrayList<String>) moreTabOtherModules;
    }

    public Boolean getAllowLivenessFailure() {
        return (Boolean) allowLivenessFailure;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setAllowLivenessFailure(Object allowLivenessFailure) {
        if (allowLivenessFailure instanceof Boolean) {
            this.allowLivenessFailure = allowLivenessFailure;
        } else {
            this.allowLivenessFailure = Boolean.FALSE;
        }
    }

    public Boolean getIsLivenessCheck() {
        return (Boolean) isLivenessCheck;
    }

    /**
     * Returns null before setIsMSNavEnabled runs, otherwise the stored Boolean.
     */
    public Boolean getIsMSNavEnabled() {
        return (Boolean) isMSNavEnabled;
    }

    public void setIsMSNavEnabled(Object isMSNavEnabled) {
        if (isMSNavEnabled instanceof Boolean) {
            this.isMSNavEnabled = isMSNavEnabled;
        } else {
            this.isMSNavEnabled = Boolean.FALSE;
        }
    }

    /**
     * A missing or non-Boolean value becomes FALSE, mirroring setStrictCheckIn.
     */
    public void setStrictCheckOut(Object strictCheckOut) {
        if (strictCheckOut instanceof Boolean) {
            this.strictCheckOut = strictCheckOut;
        } else {
            this.strictCheckOut = Boolean.FALSE;
        }
    }

    public Boolean getStrictCheckOut() {
        return (Boolean) strictCheckOut;
    }

    /**
     * Defaults to the text "none" rather than "", so an unset QR mode and a configured one are
     * both non-empty strings.
     */
    public void setAttendanceInQRConfig(Object attendanceInQRConfig) {
        if (attendanceInQRConfig instanceof String) {
            this.attendanceInQRConfig = attendanceInQRConfig;
        } else {
            this.attendanceInQRConfig = "none";
        }
    }

    public String getAttendanceInQRConfig() {
        return (String) attendanceInQRConfig;
    }

    /**
     * Same rule as setAttendanceInQRConfig, with "none" as the fallback.
     */
    public void setAttendanceOutQRConfig(Object attendanceOutQRConfig) {
        if (attendanceOutQRConfig instanceof String) {
            this.attendanceOutQRConfig = attendanceOutQRConfig;
        } else {
            this.attendanceOutQRConfig = "none";
        }
    }

    public String getAttendanceOutQRConfig() {
        return (String) attendanceOutQRConfig;
    }

    /**
     * Only a HashMap is kept; any other input clears the setting to null, so the smart clock-out
     * getters below fall back to their defaults.
     */
    public void setSmartClockOutConfig(Object smartClockOutConfig) {
        if (smartClockOutConfig instanceof HashMap) {
            this.smartClockOutConfig = smartClockOutConfig;
        } else {
            this.smartClockOutConfig = null;
        }
    }

    /**
     * Checks the type again before casting, so a null field returns null instead of throwing.
     */
    public HashMap<String, Object> getSmartClockOutConfig() {
        if (smartClockOutConfig instanceof HashMap) {
            return (HashMap<String, Object>) smartClockOutConfig;
        }
        return null;
    }

    /**
     * Uses the map's "gracePeriodMins" only if it is a positive Long: 20L gives 20, while 0L, -3L,
     * an Integer 10, a missing key or a null map all give 5.
     */
    public Long getSmartClockOutGracePeriodMins() {
        HashMap<String, Object> config = getSmartClockOutConfig();
        if (config != null && config.get("gracePeriodMins") instanceof Long) {
            Long value = (Long) config.get("gracePeriodMins");
            return value != null && value > 0 ? value : 5L;
        }
        return 5L;
    }

    /**
     * Same rule with key "extensionDurationMins" and default 15: for example 30L gives 30, but 0L
     * or an Integer value gives 15.
     */
    public Long getSmartClockOutExtensionDurationMins() {
        HashMap<String, Object> config = getSmartClockOutConfig();
        if (config != null && config.get("extensionDurationMins") instanceof Long) {
            Long value = (Long) config.get("extensionDurationMins");
            return value != null && value > 0 ? value : 15L;
        }
        return 15L;
    }

    /**
     * Same rule with key "alarmLeadTimeMins" and default 15; note that the fallback for grace
     * period is 5 while both of these fall back to 15.
     */
    public Long getSmartClockOutAlarmLeadTimeMins() {
        HashMap<String, Object> config = getSmartClockOutConfig();
        if (config != null && config.get("alarmLeadTimeMins") instanceof Long) {
            Long value = (Long) config.get("alarmLeadTimeMins");
            return value != null && value > 0 ? value : 15L;
        }
        return 15L;
    }

    /**
     * Reads "isEnabled" on every call; a non-Boolean value such as the String "true" or an absent
     * map gives FALSE.
     */
    public Boolean getSmartClockOutEnabled() {
        HashMap<String, Object> config = getSmartClockOutConfig();
        if (config != null && config.get("isEnabled") instanceof Boolean) {
            return (Boolean) config.get("isEnabled");
        }
        return Boolean.FALSE;
    }

    /**
     * A non-Boolean value becomes FALSE.
     */
    public void setIsContentCreation(Object isContentCreation) {
        if (isContentCreation instanceof Boolean) {
            this.isContentCreation = isContentCreation;
        } else {
            this.isContentCreation = Boolean.FALSE;
        }
    }

    public Boolean getIsContentCreation() {
        return (Boolean) isContentCreation;
    }

    /**
     * Stored as given with no type check or default, so getCertificate returns exactly what was
     * passed, including null.
     */
    public void setCertificate(Object certificate) {
        this.certificate = certificate;
    }

    public Object getCertificate() {
        return certificate;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setStaffBadge(Object staffBadge) {
        if (staffBadge instanceof Boolean) {
            this.staffBadge = staffBadge;
        } else {
            this.staffBadge = Boolean.FALSE;
        }
    }

    public Boolean getStaffBadge() {
        return (Boolean) staffBadge;
    }

    public void setIsCategory(Object isCategory) {
        if (isCategory instanceof Boolean) {
            this.isCategory = isCategory;
        } else {
            this.isCategory = Boolean.FALSE;
        }
    }

    public Boolean getIsCategory() {
        return (Boolean) isCategory;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsKiosk(Object isKiosk) {
        if (isKiosk instanceof Boolean) {
            this.isKiosk = isKiosk;
        } else {
            this.isKiosk = Boolean.FALSE;
        }
    }

    public Boolean getIsKiosk() {
        return (Boolean) isKiosk;
    }

    /**
     * Stored unchecked; getFormConfig hands back the same object, so callers need to inspect its
     * type themselves.
     */
    public void setFormConfig(Object formConfig) {
        this.formConfig = formConfig;
    }

    public Object getFormConfig() {
        return formConfig;
    }

    /**
     * Falls back to the text "default" when the value is missing or not a String.
     */
    public void setSelfieConfig(Object selfieConfig) {
        if (selfieConfig instanceof String) {
            this.selfieConfig = selfieConfig;
        } else {
            this.selfieConfig = "default";
        }
    }

    public String getSelfieConfig() {
        return (String) selfieConfig;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsSubmitForm(Object isSubmitForm) {
        if (isSubmitForm instanceof Boolean) {
            this.isSubmitForm = isSubmitForm;
        } else {
            this.isSubmitForm = Boolean.FALSE;
        }
    }

    public Boolean getIsSubmitForm() {
        return (Boolean) isSubmitForm;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsLogReq(Object isLogReq) {
        if (isLogReq instanceof Boolean) {
            this.isLogReq = isLogReq;
        } else {
            this.isLogReq = Boolean.FALSE;
        }
    }

    public Boolean getIsLogReq() {
        return (Boolean) isLogReq;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setStrictMode(Object strictMode) {
        if (strictMode instanceof Boolean) {
            this.strictMode = strictMode;
        } else {
            this.strictMode = Boolean.FALSE;
        }
    }

    public Boolean getStrictMode() {
        return (Boolean) strictMode;
    }

    public void setIsLeaderboard(Object isLeaderboard) {
        if (isLeaderboard instanceof Boolean) {
            this.isLeaderboard = isLeaderboard;
        } else {
            this.isLeaderboard = Boolean.FALSE;
        }
    }

    public Boolean getIsLeaderboard() {
        return (Boolean) isLeaderboard;
    }

    /**
     * Zero and non-Long input both become 6, but other Longs pass through untouched: 0L gives 6,
     * 12L gives 12, -2L stays -2, and an Integer 12 gives 6 because it is not a Long.
     */
    public void setTaskDeadlineBuffer(Object taskDeadlineBuffer) {
        if (taskDeadlineBuffer instanceof Long) {
            if (((Long) taskDeadlineBuffer) == 0) {
                this.taskDeadlineBuffer = 6L;
            } else {
                this.taskDeadlineBuffer = taskDeadlineBuffer;
            }
        } else {
            this.taskDeadlineBuffer = 6L;
        }
    }

    /**
     * Returns null before setTaskDeadlineBuffer runs; afterwards always a Long.
     */
    public Long getTaskDeadlineBuffer() {
        return (Long) taskDeadlineBuffer;
    }

    public void setIsNewMsgCreate(Object isNewMsgCreate) {
        if (isNewMsgCreate instanceof Boolean) {
            this.isNewMsgCreate = isNewMsgCreate;
        } else {
            this.isNewMsgCreate = Boolean.FALSE;
        }
    }

    public Boolean getIsNewMsgCreate() {
        return (Boolean) isNewMsgCreate;
    }

    public void setIsNewTaskCreate(Object isNewTaskCreate) {
        if (isNewTaskCreate instanceof Boolean) {
            this.isNewTaskCreate = isNewTaskCreate;
        } else {
            this.isNewTaskCreate = Boolean.FALSE;
        }
    }

    public Boolean getIsNewTaskCreate() {
        return (Boolean) isNewTaskCreate;
    }

    /**
     * Zero and non-Long input both become -1, so -1 is the value to test for when no beacon
     * organisation is set; for example 0L gives -1, 42L gives 42.
     */
    public void setBeaconOrgID(Object beaconOrgID) {
        if (beaconOrgID instanceof Long) {
            if (((Long) beaconOrgID) == 0) {
                this.beaconOrgID = -1L;
            } else {
                this.beaconOrgID = beaconOrgID;
            }
        } else {
            this.beaconOrgID = -1L;
        }
    }

    public Long getBeaconOrgID() {
        return (Long) beaconOrgID;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsNewShift(Object isNewShift) {
        if (isNewShift instanceof Boolean) {
            this.isNewShift = isNewShift;
        } else {
            this.isNewShift = Boolean.FALSE;
        }
    }

    public Boolean getIsNewShift() {
        return (Boolean) isNewShift;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsDevOptCheckReq(Object isDevOptCheckReq) {
        if (isDevOptCheckReq instanceof Boolean) {
            this.isDevOptCheckReq = isDevOptCheckReq;
        } else {
            this.isDevOptCheckReq = Boolean.FALSE;
        }
    }

    public Boolean getIsDevOptCheckReq() {
        return (Boolean) isDevOptCheckReq;
    }

    public void setIsSpecialField(Object isSpecialField) {
        if (isSpecialField instanceof Boolean) {
            this.isSpecialField = isSpecialField;
        } else {
            this.isSpecialField = Boolean.FALSE;
        }
    }

    public Boolean getIsSpecialField() {
        return (Boolean) isSpecialField;
    }

    /**
     * A missing or non-String placeholder becomes "".
     */
    public void setTimeSpecialFieldPlaceholder(Object timeSpecialFieldPlaceholder) {
        if (timeSpecialFieldPlaceholder instanceof String) {
            this.timeSpecialFieldPlaceholder = timeSpecialFieldPlaceholder;
        } else {
            this.timeSpecialFieldPlaceholder = "";
        }
    }

    public String getTimeSpecialFieldPlaceholder() {
        return (String) timeSpecialFieldPlaceholder;
    }

    public Boolean getIsFacialCheck() {
        return (Boolean) isFacialCheck;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsFacialCheck(Object isFacialCheck) {
        if (isFacialCheck instanceof Boolean) {
            this.isFacialCheck = isFacialCheck;
        } else {
            this.isFacialCheck = Boolean.FALSE;
        }
    }

    /**
     * Declared to return Object rather than Boolean, so callers must cast; once setIsOpenShift has
     * run the value is always a Boolean.
     */
    public Object getIsOpenShift() {
        return isOpenShift;
    }

    public void setIsOpenShift(Object isOpenShift) {
        if (isOpenShift instanceof Boolean) {
            this.isOpenShift = isOpenShift;
        } else {
            this.isOpenShift = Boolean.FALSE;
        }
    }

    public Boolean getIsIssueReport() {
        return (Boolean) isIssueReport;
    }

    public void setIsIssueReport(Object isIssueReport) {
        if (isIssueReport instanceof Boolean) {
            this.isIssueReport = isIssueReport;
        } else {
            this.isIssueReport = Boolean.FALSE;
        }
    }

    /**
     * Also returns Object; after setIsAllShift runs it holds a Boolean.
     */
    public Object getIsAllShift() {
        return isAllShift;
    }

    public void setIsAllShift(Object isAllShift) {
        if (isAllShift instanceof Boolean) {
            this.isAllShift = isAllShift;
        } else {
            this.isAllShift = Boolean.FALSE;
        }
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsMultiCheckin(Object isMultiCheckin) {
        if (isMultiCheckin instanceof Boolean) {
            this.isMultiCheckin = isMultiCheckin;
        } else {
            this.isMultiCheckin = Boolean.FALSE;
        }
    }

    public Boolean getIsMultiCheckin() {
        return (Boolean) isMultiCheckin;
    }

    /**
     * Unlike the neighbouring flags, this setter stores its argument with no type check or FALSE
     * default, so null stays null.
     */
    public void setIsBeaconClockOutEnabled(Object isBeaconClockOutEnabled) {
        this.isBeaconClockOutEnabled = isBeaconClockOutEnabled;
    }

    /**
     * Returns exactly what setIsBeaconClockOutEnabled stored; the cast expects a Boolean or null.
     */
    public Boolean getIsBeaconClockOutEnabled() {
        return (Boolean) isBeaconClockOutEnabled;
    }

    public Boolean getIsDropShiftEnabled() {
        return (Boolean) isDropShiftEnabled;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsDropShiftEnabled(Object isDropShiftEnabled) {
        if (isDropShiftEnabled instanceof Boolean) {
            this.isDropShiftEnabled = isDropShiftEnabled;
        } else {
            this.isDropShiftEnabled = Boolean.FALSE;
        }
    }

    public Boolean getIsHideTimeAddress() {
        return (Boolean) isHideTimeAddress;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsHideTimeAddress(Object isHideTimeAddress) {
        if (isHideTimeAddress instanceof Boolean) {
            this.isHideTimeAddress = isHideTimeAddress;
        } else {
            this.isHideTimeAddress = Boolean.FALSE;
        }
    }

    public Boolean getIsBeaconNearby() {
        return (Boolean) isBeaconNearby;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsBeaconNearby(Object isBeaconNearby) {
        if (isBeaconNearby instanceof Boolean) {
            this.isBeaconNearby = isBeaconNearby;
        } else {
            this.isBeaconNearby = Boolean.FALSE;
        }
    }

    public Boolean getIsBeaconLive() {
        return (Boolean) isBeaconLive;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsBeaconLive(Object isBeaconLive) {
        if (isBeaconLive instanceof Boolean) {
            this.isBeaconLive = isBeaconLive;
        } else {
            this.isBeaconLive = Boolean.FALSE;
        }
    }

    public Boolean getIsFetchDeviceTime() {
        return (Boolean) isFetchDeviceTime;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsFetchDeviceTime(Object isFetchDeviceTime) {
        if (isFetchDeviceTime instanceof Boolean) {
            this.isFetchDeviceTime = isFetchDeviceTime;
        } else {
            this.isFetchDeviceTime = Boolean.FALSE;
        }
    }

    public Boolean getIsSafeEntry() {
        return (Boolean) isSafeEntry;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsSafeEntry(Object isSafeEntry) {
        if (isSafeEntry instanceof Boolean) {
            this.isSafeEntry = isSafeEntry;
        } else {
            this.isSafeEntry = Boolean.FALSE;
        }
    }

    public Boolean getDisableGPS() {
        return (Boolean) disableGPS;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setDisableGPS(Object disableGPS) {
        if (disableGPS instanceof Boolean) {
            this.disableGPS = disableGPS;
        } else {
            this.disableGPS = Boolean.FALSE;
        }
    }

    public Boolean getHideShiftAttendance() {
        return (Boolean) hideShiftAttendance;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setHideShiftAttendance(Object hideShiftAttendance) {
        if (hideShiftAttendance instanceof Boolean) {
            this.hideShiftAttendance = hideShiftAttendance;
        } else {
            this.hideShiftAttendance = Boolean.FALSE;
        }
    }

    public Boolean getDisableETA() {
        return (Boolean) disableETA;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setDisableETA(Object disableETA) {
        if (disableETA instanceof Boolean) {
            this.disableETA = disableETA;
        } else {
            this.disableETA = Boolean.FALSE;
        }
    }

    public Boolean getHideClockInAnyway() {
        return (Boolean) hideClockInAnyway;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setHideClockInAnyway(Object hideClockInAnyway) {
        if (hideClockInAnyway instanceof Boolean) {
            this.hideClockInAnyway = hideClockInAnyway;
        } else {
            this.hideClockInAnyway = Boolean.FALSE;
        }
    }

    public Boolean getHideMyShiftStatus() {
        return (Boolean) hideMyShiftStatus;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setHideMyShiftStatus(Object hideMyShiftStatus) {
        if (hideMyShiftStatus instanceof Boolean) {
            this.hideMyShiftStatus = hideMyShiftStatus;
        } else {
            this.hideMyShiftStatus = Boolean.FALSE;
        }
    }

    public Boolean getIsBeaconOptional() {
        return (Boolean) isBeaconOptional;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsBeaconOptional(Object isBeaconOptional) {
        if (isBeaconOptional instanceof Boolean) {
            this.isBeaconOptional = isBeaconOptional;
        } else {
            this.isBeaconOptional = Boolean.FALSE;
        }
    }

    public Object getAttendanceRequests() {
        return attendanceRequests;
    }

    /**
     * Stored unchecked, with no default.
     */
    public void setAttendanceRequests(Object attendanceRequests) {
        this.attendanceRequests = attendanceRequests;
    }

    public Object getBeaconLiveTimer() {
        return beaconLiveTimer;
    }

    /**
     * Only a HashMap is accepted; any other input, including null, keeps the previous map and the
     * three scanning values, rather than resetting them.
     */
    public void setBeaconLiveTimer(Object beaconLiveTimer) {
        if (beaconLiveTimer instanceof HashMap) {
            this.beaconLiveTimer = beaconLiveTimer;
            HashMap bleLiveTimer = (HashMap) beaconLiveTimer;
            // The three copies are independent, so a map such as {"scanningTimeInSec": 10L}
            // updates only scanningTimeInSec and leaves the other two at their earlier values.
            setScanningFrequencyInSec(bleLiveTimer);
            setScanningTimeInSec(bleLiveTimer);
            setTimeOutInSec(bleLiveTimer);
        }
    }

    /**
     * Returns 0 if no beacon timer map with a Long "scanningFrequencyInSec" has been applied.
     */
    public long getScanningFrequencyInSec() {
        return scanningFrequencyInSec;
    }

    /**
     * Returns 0 unless a Long "scanningTimeInSec" was applied.
     */
    public long getScanningTimeInSec() {
        return scanningTimeInSec;
    }

    /**
     * Returns 0 unless a Long "timeOutInSec" was applied.
     */
    public long getTimeOutInSec() {
        return timeOutInSec;
    }

    public Boolean getDropFormShareCheck() {
        return (Boolean) dropFormShareCheck;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setDropFormShareCheck(Object dropFormShareCheck) {
        if (dropFormShareCheck instanceof Boolean) {
            this.dropFormShareCheck = dropFormShareCheck;
        } else {
            this.dropFormShareCheck = Boolean.FALSE;
        }
    }

    public Long getConsumePercentLMS() {
        return (Long) consumePercentLMS;
    }

    /**
     * Only a Long is kept; anything else becomes 30. Unlike setTaskDeadlineBuffer, 0L is kept here
     * as 0, and an Integer 50 still becomes 30.
     */
    public void setConsumePercentLMS(Object consumePercentLMS) {
        if (consumePercentLMS instanceof Long) {
            this.consumePercentLMS = consumePercentLMS;
        } else {
            this.consumePercentLMS = 30L;
        }
    }

    public Boolean getIsBeaconEnabled() {
        return (Boolean) isBeaconEnabled;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsBeaconEnabled(Object isBeaconEnabled) {
        if (isBeaconEnabled instanceof Boolean) {
            this.isBeaconEnabled = isBeaconEnabled;
        } else {
            this.isBeaconEnabled = Boolean.FALSE;
        }
    }

    public Boolean getIsNewAsset() {
        return (Boolean) isNewAsset;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsNewAsset(Object isNewAsset) {
        if (isNewAsset instanceof Boolean) {
            this.isNewAsset = isNewAsset;
        } else {
            this.isNewAsset = Boolean.FALSE;
        }
    }

    public Object getAssetConfig() {
        return assetConfig;
    }

    /**
     * Stored unchecked, with no default.
     */
    public void setAssetConfig(Object assetConfig) {
        this.assetConfig = assetConfig;
    }

    public Object getBitesConfig() {
        return bitesConfig;
    }

    /**
     * Stored unchecked, with no default.
     */
    public void setBitesConfig(Object bitesConfig) {
        this.bitesConfig = bitesConfig;
    }

    public Boolean getElroZo() {
        return (Boolean) elroZo;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setElroZo(Object elroZo) {
        if (elroZo instanceof Boolean) {
            this.elroZo = elroZo;
        } else {
            this.elroZo = Boolean.FALSE;
        }
    }

    public Boolean getIsVerifyUserInLocation() {
        return (Boolean) isVerifyUserInLocation;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsVerifyUserInLocation(Object isVerifyUserInLocation) {
        if (isVerifyUserInLocation instanceof Boolean) {
            this.isVerifyUserInLocation = isVerifyUserInLocation;
        } else {
            this.isVerifyUserInLocation = Boolean.FALSE;
        }
    }

    public Boolean getIsVerifyUserOutLocation() {
        return (Boolean) isVerifyUserOutLocation;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsVerifyUserOutLocation(Object isVerifyUserOutLocation) {
        if (isVerifyUserOutLocation instanceof Boolean) {
            this.isVerifyUserOutLocation = isVerifyUserOutLocation;
        } else {
            this.isVerifyUserOutLocation = Boolean.FALSE;
        }
    }

    /**
     * Returns Object, so callers must cast; the setter ensures it is a Boolean once it has run.
     */
    public Object getAllowProfileEdit() {
        return allowProfileEdit;
    }

    public void setAllowProfileEdit(Object allowProfileEdit) {
        if (allowProfileEdit instanceof Boolean) {
            this.allowProfileEdit = allowProfileEdit;
        } else {
            this.allowProfileEdit = Boolean.FALSE;
        }
    }

    public Boolean getIsQRAttendance() {
        return (Boolean) isQRAttendance;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsQRAttendance(Object isQRAttendance) {
        if (isQRAttendance instanceof Boolean) {
            this.isQRAttendance = isQRAttendance;
        } else {
            this.isQRAttendance = Boolean.FALSE;
        }
    }

    public String getUploadEndPointAPI() {
        return (String) uploadEndPointAPI;
    }

    /**
     * A missing or non-String value is replaced by a fixed built-in endpoint string, so after this
     * setter runs the getter never returns null or "".
     */
    public void setUploadEndPointAPI(Object uploadEndPointAPI) {
        if (uploadEndPointAPI instanceof String) {
            this.uploadEndPointAPI = uploadEndPointAPI;
        } else {
            this.uploadEndPointAPI = "https://functions.example/UploadFile/upload-file/";
        }
    }

    public Object getSocialConfig() {
        return socialConfig;
    }

    /**
     * Stored unchecked, with no default.
     */
    public void setSocialConfig(Object socialConfig) {
        this.socialConfig = socialConfig;
    }

    public Boolean getIsAutoPlayVideo() {
        return (Boolean) isAutoPlayVideo;
    }

    /**
     * Non-Boolean input becomes FALSE.
     */
    public void setIsAutoPlayVideo(Object isAutoPlayVideo) {
        if (isAutoPlayVideo instanceof Boolean) {
            this.isAutoPlayVideo = isAutoPlayVideo;
        } else {
            this.isAutoPlayVideo = Boolean.FALSE;
        }
    }

    public String getPrefLang() {
        return (String) prefLang;
    }

    /**
     * A missing or non-String language falls back to "en"; a String is kept as given, with no
     * check that it names a known language.
     */
    public void setPrefLang(Object prefLang) {
        if (prefLang instanceof String) {
            this.prefLang = prefLang;
        } else {
            this.prefLang = "en";
        }
    }

    /**
     * Rechecks the type before casting, so null is returned both before the setter runs and after
     * it has rejected a non-HashMap value.
     */
    public HashMap<String, Object> getPenaltyStatusThresholds() {
        if (penaltyStatusThresholds instanceof HashMap) {
            return (HashMap) penaltyStatusThresholds;
        }
        return null;
    }

    /**
     * Any non-HashMap input clears the thresholds to null instead of keeping the earlier map.
     */
    public void setPenaltyStatusThresholds(Object penaltyStatusThresholds) {
        if (penaltyStatusThresholds instanceof HashMap) {
            this.penaltyStatusThresholds = penaltyStatusThresholds;
        } else {
            this.penaltyStatusThresholds = null;
        }
    }


}
