/*
 * Builds one effective Preferences object by reading an organization-level preferences node and a
 * user-level preferences node from Firebase Realtime Database and merging them field by field. The
 * Context-taking getMirroredPreferences overloads chain two one-shot reads, each wrapped in a
 * Bolts TaskCompletionSource: the user node first, then the organization node. They then hand both
 * results to the merge overload. In the merge, a user value beats the organization value, which
 * beats a hard-coded default, and any value whose runtime type differs from the default's is
 * dropped. The static sKeepSyncedKeys set is shared by every read, so each path is flagged
 * keepSynced at most once per process.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.PreferencesData;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class PreferenceMirrorHelper {
    private static final String TAG = "PreferencesMirrorHelper";
    /**
     * Process-wide record of paths already flagged with keepSynced. Set.add returns true only for
     * a key not yet present, so even when reads start on several threads only the first caller for
     * a key does the flagging. Keys are "_ORG_" plus the organization key, or "user:" plus the
     * user id. Both user-read overloads build the same "user:" key, so a given id is flagged once
     * whichever overload reads it.
     */
    private static final Set<String> sKeepSyncedKeys = ConcurrentHashMap.newKeySet();
    /**
     * This prefix is combined with the organization key, so each organization path gets marked
     * with keepSynced once per process.
     */
    private static final String ORG_PREFS_KEY = "_ORG_";


    /**
     * Fetches the organization preferences and pairs them with the given user preferences.
     *
     * @param context The Android context.
     * @return A Task containing the PreferencesData with organization and user preferences.
     */
    static Task getOrganizationPreferencesTask(Context context, Preferences userPreferences) {
        // The userPreferences value is only carried through into the PreferencesData, never read,
        // so passing null is allowed. The raw Task return type means callers' continuations depend
        // on it actually being a Task<PreferencesData>.
        return getPreferencesUnderOrganization(context, userPreferences);
    }

    /**
     * Resolves the effective preferences for the signed-in user. If the user read is cancelled or
     * faulted, the result is null. If the organization read is cancelled, faulted or empty, the
     * result is also null, even when user prefs exist. If the user prefs are absent (no signed-in
     * user, a missing node or unparseable data), the result is still built from organization
     * values over an empty Preferences. The returned task is only ever completed with a result,
     * never faulted, so null stands for every failure.
     */
    public static Task<Preferences> getMirroredPreferences(Context context) {
        // This source is completed from inside nested continuations rather than by chaining tasks.
        // Every branch below must therefore set a result exactly once: a second setResult throws
        // in Bolts, and a missing one leaves callers waiting forever.
        TaskCompletionSource<Preferences> getOrgPreferencesTCS = new TaskCompletionSource<>();
        getPreferencesUnderUser(context).continueWith(new Continuation<Preferences, Object>() {
            @Override
            public Object then(final Task<Preferences> task) {
                // Cancellation arrives here when the listener's onCancelled calls trySetCancelled
                // on the user read.
                if (task.isCancelled()) {
                    LogUtils.LOGE(TAG, "getPreferencesUnderUser() cancelled");
                    getOrgPreferencesTCS.setResult(null);

                } else if (task.isFaulted()) {
                    // A faulted user read is reported as a null result rather than as a fault, so
                    // callers cannot tell it apart from missing data.
                    getOrgPreferencesTCS.setResult(null);
                    LogUtils.LOGE(TAG, "getPreferencesUnderUser() faulted " + task.getError().getMessage());
                } else {
                    if (task.getResult() != null) {
                        // The user read finishes before the organization read starts, because its
                        // result rides inside the PreferencesData that the second read returns.
                        getOrganizationPreferencesTask(context, task.getResult()).continueWith(new Continuation<PreferencesData, Object>() {
                            @Override
                            public Object then(@NonNull Task<PreferencesData> task) {
                                if (task.isCancelled()) {
                                    getOrgPreferencesTCS.setResult(null);
                                    LogUtils.LOGE(TAG, "getPreferencesUnderOrganization() cancelled");

                                } else if (task.isFaulted()) {
                                    getOrgPreferencesTCS.setResult(null);
                                    LogUtils.LOGE(TAG, "getPreferencesUnderOrganization() faulted");
                                } else {
                                    if (task.getResult() != null) {
                                        // The merge returns null if either side is null, and that
                                        // null becomes the task's result as is.
                                        Preferences prefs = getMirroredPreferences(task.getResult().getOrgPrefs(), task.getResult().getUserPrefs());
                                        getOrgPreferencesTCS.setResult(prefs);
                                    } else {
                                        getOrgPreferencesTCS.setResult(null);
                                        LogUtils.LOGE(TAG, "getPreferencesUnderOrganization() is null");
                                    }
                                }
                                return null;
                            }
                        });
                    } else {
                        // No user prefs: the null result is passed along only to fit the
                        // signature. This branch ignores getUserPrefs and merges against a fresh
                        // Preferences instead.
                        getOrganizationPreferencesTask(context, task.getResult()).continueWith(new Continuation<PreferencesData, Object>() {
                            @Override
                            public Object then(@NonNull Task<PreferencesData> task) {
                                if (task.isCancelled()) {
                                    getOrgPreferencesTCS.setResult(null);
                                    LogUtils.LOGE(TAG, "getPreferencesUnderOrganization() cancelled");

                                } else if (task.isFaulted()) {
                                    getOrgPreferencesTCS.setResult(null);
                                    LogUtils.LOGE(TAG, "getPreferencesUnderOrganization() faulted");
                                } else {
                                    if (task.getResult() != null) {
                                        // The new Preferences stands in for the user side so that
                                        // the merge's null guard on userPrefs passes and
                                        // organization values still apply.
                                        Preferences prefs = getMirroredPreferences(task.getResult().getOrgPrefs(), new Preferences());
                                        getOrgPreferencesTCS.setResult(prefs);
                                    } else {
                                        getOrgPreferencesTCS.setResult(null);
                                        LogUtils.LOGE(TAG, "getPreferencesUnderOrganization() is null");
                                    }
                                }
                                return null;
                            }
                        });
                    }
                }
                return null;
            }
        });

        // Returned before either read completes; the continuations above fill it in later.
        return getOrgPreferencesTCS.getTask();
    }

    /**
     * Performs a single read of the organization's preferences node and pairs the parsed value
     * with the caller's userPreferences. It completes with null when the node is empty or does not
     * map onto Preferences, and it is cancelled when Firebase cancels the listener.
     */
    private static Task<PreferencesData> getPreferencesUnderOrganization(
            final Context context,
            Preferences userPreferences) {

        final TaskCompletionSource<PreferencesData> tcs = new TaskCompletionSource<>();

        // The same organization key forms both the database path and the keepSynced key. A
        // different organization therefore gets its own key and is flagged separately.
        final String organizationKey = DataUtils.getOrganization(context);
        DatabaseReference mCustomEntitiesRef = Helper.clientOrgRef(context)
                .child(organizationKey)
                .child("details")
                .child("preferences");


        // Keep the organization preferences path synced, set only once
        if (sKeepSyncedKeys.add(ORG_PREFS_KEY + organizationKey)) {
            mCustomEntitiesRef.keepSynced(true);
        }

        // A persistent value listener used as a one-shot read: it detaches on its first
        // onDataChange, so later changes to the node never reach this task.
        mCustomEntitiesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Removed before any result is set, so no later change to the node can trigger a
                // second setResult on an already completed source, which Bolts rejects with an
                // IllegalStateException.
                mCustomEntitiesRef.removeEventListener(this);
                // A missing or deleted node yields a null value. It is treated the same as a parse
                // failure and completes with null, not with an empty Preferences.
                if (dataSnapshot.getValue() != null) {
                    try {
                        // Mapping errors thrown by getValue, such as a node whose shape does not
                        // fit Preferences, are caught below and turned into a null result.
                        Preferences orgPrefs = dataSnapshot.getValue(Preferences.class);
                        PreferencesData preferencesData = new PreferencesData();
                        preferencesData.setOrgPrefs(orgPrefs);
                        preferencesData.setUserPrefs(userPreferences);
                        tcs.setResult(preferencesData);
                    } catch (Exception e) {
                        tcs.setResult(null);
                    }

                } else {
                    tcs.setResult(null);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // trySetCancelled, unlike setResult, does not throw if the source has already
                // completed.
                tcs.trySetCancelled();
            }
        });
        return tcs.getTask();
    }

    /**
     * Reads the signed-in user's preferences node once, under the current organization key. With
     * no user or no user id, it completes at once with null and registers no listener, so the
     * caller takes its no-user branch without touching the database.
     */
    private static Task<Preferences> getPreferencesUnderUser(final Context context) {

        final TaskCompletionSource<Preferences> tcs = new TaskCompletionSource<>();
        if (Helper.getUser(context) != null && Helper.getUserUid(context) != null) {
            final String organizationKey = DataUtils.getOrganization(context);
            final String userUid = Helper.getUserUid(context);
            DatabaseReference mCustomEntitiesRef = Helper.clientOrgRef(context)
                    .child(organizationKey)
                    .child("users")
                    .child(userUid)
                    .child("preferences");

            // Keep the user preferences path synced, set only once per user
            if (sKeepSyncedKeys.add("user:" + userUid)) {
                mCustomEntitiesRef.keepSynced(true);
            }

            mCustomEntitiesRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Same self-removal as in the organization read: take one value, then detach.
                    mCustomEntitiesRef.removeEventListener(this);
                    if (dataSnapshot.getValue() != null) {
                        try {
                            Preferences userPreferences = dataSnapshot.getValue(Preferences.class);
                            tcs.setResult(userPreferences);
                        } catch (Exception e) {
                            tcs.setResult(null);
                        }

                    } else {
                        tcs.setResult(null);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    tcs.trySetCancelled();
                }
            });
        } else {
            tcs.setResult(null);
        }

        return tcs.getTask();
    }

    /**
     * Picks one field's merged value: the first non-null of userValue, orgValue and defaultValue.
     * That value is kept only if its runtime class matches the default's type among String,
     * Boolean, ArrayList and Long; otherwise the default wins. A wrong-typed user value does not
     * fall back to the organization value. For example, user null, org TRUE and default false
     * gives TRUE, while user "yes", org TRUE and default false gives false.
     */
    private static Object getVariableFinalValue(Object orgValue, Object userValue, Object defaultValue) {
        Object finalValue;
        if (userValue != null) {
            finalValue = userValue;
        } else if (orgValue != null) {
            finalValue = orgValue;
        } else {
            finalValue = defaultValue;
        }
        if (defaultValue instanceof String) {
            if (finalValue instanceof String)
                return finalValue;
            else
                return defaultValue;
        } else if (defaultValue instanceof Boolean) {
            if (finalValue instanceof Boolean)
                return finalValue;
            else
                return defaultValue;
        } else if (defaultValue instanceof ArrayList<?>) {
            if (finalValue instanceof ArrayList<?>)
                return finalValue;
            else
                return defaultValue;
        } else if (defaultValue instanceof Long) {
            // A Long default accepts only a Long result. A number that arrives as another boxed
            // type, such as an Integer, falls through to the default.
            if (finalValue instanceof Long)
                return finalValue;
        }
        // Reached for a mismatched Long, and for a default of any other type, including null,
        // which is always returned unchanged.
        return defaultValue;
    }

    /**
     * Map counterpart of getVariableFinalValue, using the same user, then organization, then
     * default order. Only a HashMap result (or a subclass) survives, and a non-HashMap default is
     * returned as is.
     */
    private static Object getVariableFinalValueMap(Object orgValue, Object userValue, Object defaultValue) {
        Object finalValue;
        if (userValue != null) {
            finalValue = userValue;
        } else if (orgValue != null) {
            finalValue = orgValue;
        } else {
            finalValue = defaultValue;
        }
        if (defaultValue instanceof HashMap<?, ?>) {
            if (finalValue instanceof HashMap<?, ?>)
                return finalValue;
            else
                return defaultValue;
        }
        return defaultValue;
    }

    /**
     * Combines user's preferences and organizational defaults,
     * and returns either null or valid mirrored preferences.
     */
    public static Preferences getMirroredPreferences(Preferences orgPrefs, Preferences userPrefs) {

        // Either side null means no merge at all. The Context overloads keep the user side
        // non-null by substituting new Preferences() when no user prefs were read.
        if (orgPrefs == null || userPrefs == null) {
            return null;
        }

        // Each setter below follows one pattern: the organization and user getters plus a default
        // go to a helper, and the cast back matches the default's type, since the helper only
        // returns a value of that type or the default itself.
        Preferences mirroredPrefs = new Preferences();
        //VIDEO
        mirroredPrefs.setIsAutoPlayVideo((Boolean) getVariableFinalValue(orgPrefs.getIsAutoPlayVideo(), userPrefs.getIsAutoPlayVideo(), false));

        // BEACONS
        mirroredPrefs.setIsBeaconEnabled((Boolean) getVariableFinalValue(orgPrefs.getIsBeaconEnabled(), userPrefs.getIsBeaconEnabled(), false));
        mirroredPrefs.setIsBeaconClockOutEnabled((Boolean) getVariableFinalValue(orgPrefs.getIsBeaconClockOutEnabled(), userPrefs.getIsBeaconClockOutEnabled(), false));
        mirroredPrefs.setIsBeaconLive((Boolean) getVariableFinalValue(orgPrefs.getIsBeaconLive(), userPrefs.getIsBeaconLive(), false));
        mirroredPrefs.setIsBeaconNearby((Boolean) getVariableFinalValue(orgPrefs.getIsBeaconNearby(), userPrefs.getIsBeaconNearby(), false));

        // CONTENT AND ENTITY
        mirroredPrefs.setIsContentCreation((Boolean) getVariableFinalValue(orgPrefs.getIsContentCreation(), userPrefs.getIsContentCreation(), false));
        mirroredPrefs.setUploadEndPointAPI((String) getVariableFinalValue(orgPrefs.getUploadEndPointAPI(), userPrefs.getUploadEndPointAPI(), ""));

        // FEATURES
        mirroredPrefs.setIsDevOptCheckReq((Boolean) getVariableFinalValue(orgPrefs.getIsDevOptCheckReq(), userPrefs.getIsDevOptCheckReq(), false));
        mirroredPrefs.setIsFetchDeviceTime((Boolean) getVariableFinalValue(orgPrefs.getIsFetchDeviceTime(), userPrefs.getIsFetchDeviceTime(), false));
        mirroredPrefs.setIsHideTimeAddress((Boolean) getVariableFinalValue(orgPrefs.getIsHideTimeAddress(), userPrefs.getIsHideTimeAddress(), false));
        mirroredPrefs.setIsIssueReport((Boolean) getVariableFinalValue(orgPrefs.getIsIssueReport(), userPrefs.getIsIssueReport(), false));
        mirroredPrefs.setIsKiosk((Boolean) getVariableFinalValue(orgPrefs.getIsKiosk(), userPrefs.getIsKiosk(), false));
        mirroredPrefs.setIsLogReq((Boolean) getVariableFinalValue(orgPrefs.getIsLogReq(), userPrefs.getIsLogReq(), false));
        mirroredPrefs.setIsMultiCheckin((Boolean) getVariableFinalValue(orgPrefs.getIsMultiCheckin(), userPrefs.getIsMultiCheckin(), false));
        mirroredPrefs.setIsNewMsgCreate((Boolean) getVariableFinalValue(orgPrefs.getIsNewMsgCreate(), userPrefs.getIsNewMsgCreate(), false));
        mirroredPrefs.setIsNewTaskCreate((Boolean) getVariableFinalValue(orgPrefs.getIsNewTaskCreate(), userPrefs.getIsNewTaskCreate(), false));
        mirroredPrefs.setIsSpecialField((Boolean) getVariableFinalValue(orgPrefs.getIsSpecialField(), userPrefs.getIsSpecialField(), false));
        mirroredPrefs.setIsSubmitForm((Boolean) getVariableFinalValue(orgPrefs.getIsSubmitForm(), userPrefs.getIsSubmitForm(), false));
        mirroredPrefs.setIsNewShift((Boolean) getVariableFinalValue(orgPrefs.getIsNewShift(), userPrefs.getIsNewShift(), false));
        mirroredPrefs.setIsNewAsset((Boolean) getVariableFinalValue(orgPrefs.getIsNewAsset(), userPrefs.getIsNewAsset(), false));
        mirroredPrefs.setIsLeaderboard((Boolean) getVariableFinalValue(orgPrefs.getIsLeaderboard(), userPrefs.getIsLeaderboard(), false));
        mirroredPrefs.setIsBeaconOptional((Boolean) getVariableFinalValue(orgPrefs.getIsBeaconOptional(), userPrefs.getIsBeaconOptional(), false));
        mirroredPrefs.setIsVerifyUserInLocation((Boolean) getVariableFinalValue(orgPrefs.getIsVerifyUserInLocation(), userPrefs.getIsVerifyUserInLocation(), false));
        mirroredPrefs.setIsVerifyUserOutLocation((Boolean) getVariableFinalValue(orgPrefs.getIsVerifyUserOutLocation(), userPrefs.getIsVerifyUserOutLocation(), false));
        mirroredPrefs.setStrictCheckIn((Boolean) getVariableFinalValue(orgPrefs.getStrictCheckIn(), userPrefs.getStrictCheckIn(), false));
        mirroredPrefs.setStrictCheckOut((Boolean) getVariableFinalValue(orgPrefs.getStrictCheckOut(), userPrefs.getStrictCheckOut(), false));
        mirroredPrefs.setIsQRAttendance((Boolean) getVariableFinalValue(orgPrefs.getIsQRAttendance(), userPrefs.getIsQRAttendance(), false));
        mirroredPrefs.setIsSafeEntry((Boolean) getVariableFinalValue(orgPrefs.getIsSafeEntry(), userPrefs.getIsSafeEntry(), false));
        mirroredPrefs.setDropFormShareCheck((Boolean) getVariableFinalValue(orgPrefs.getDropFormShareCheck(), userPrefs.getDropFormShareCheck(), false));
        mirroredPrefs.setIsMSNavEnabled((Boolean) getVariableFinalValue(orgPrefs.getIsMSNavEnabled(), userPrefs.getIsMSNavEnabled(), false));
        mirroredPrefs.setIsAllShift((Boolean) getVariableFinalValue(orgPrefs.getIsAllShift(), userPrefs.getIsAllShift(), false));
        mirroredPrefs.setIsOpenShift((Boolean) getVariableFinalValue(orgPrefs.getIsOpenShift(), userPrefs.getIsOpenShift(), false));
        mirroredPrefs.setHideShiftAttendance((Boolean) getVariableFinalValue(orgPrefs.getHideShiftAttendance(), userPrefs.getHideShiftAttendance(), false));
        mirroredPrefs.setHideClockInAnyway((Boolean) getVariableFinalValue(orgPrefs.getHideClockInAnyway(), userPrefs.getHideClockInAnyway(), false));
        mirroredPrefs.setIsDropShiftEnabled((Boolean) getVariableFinalValue(orgPrefs.getIsDropShiftEnabled(), userPrefs.getIsDropShiftEnabled(), false));
        mirroredPrefs.setDisableETA((Boolean) getVariableFinalValue(orgPrefs.getDisableETA(), userPrefs.getDisableETA(), false));
        // The default is 0L, not 0, so the helper's Long branch is taken and stored numbers are
        // kept only if they arrive as Long.
        mirroredPrefs.setConsumePercentLMS((Long) getVariableFinalValue(orgPrefs.getConsumePercentLMS(), userPrefs.getConsumePercentLMS(), 0L));
        // This single instance is the fallback for several map fields below. Every field that
        // falls back ends up referring to the same HashMap object.
        HashMap<String, Object> emptyMap = new HashMap<>();
        mirroredPrefs.setBitesConfig((HashMap<String, Object>) getVariableFinalValueMap(orgPrefs.getBitesConfig(), userPrefs.getBitesConfig(), emptyMap));

        mirroredPrefs.setSocialConfig((HashMap<String, Object>) getVariableFinalValueMap(orgPrefs.getSocialConfig(), userPrefs.getSocialConfig(), emptyMap));

        mirroredPrefs.setAssetConfig((HashMap<String, Object>) getVariableFinalValueMap(orgPrefs.getAssetConfig(), userPrefs.getAssetConfig(), emptyMap));

        mirroredPrefs.setCertificate((HashMap<String, Object>) getVariableFinalValueMap(orgPrefs.getCertificate(), userPrefs.getCertificate(), emptyMap));

        // Fallback timer map with fixed Integer entries. The cast to HashMap<String, Integer>
        // below is unchecked: the helper tests only the map class, not the types of its values.
        HashMap<String, Object> emptyMap1 = new HashMap<>();
        emptyMap1.put("scanningFrequencyInSec", 60);
        emptyMap1.put("scanningTimeInSec", 10);
        emptyMap1.put("timeOutInSec", 10);
        mirroredPrefs.setBeaconLiveTimer((HashMap<String, Integer>) getVariableFinalValueMap(orgPrefs.getBeaconLiveTimer(), userPrefs.getBeaconLiveTimer(), emptyMap1));
        // Defaults such as "en", "default" and "none" apply whenever both sides are null or the
        // chosen value is not a String.
        mirroredPrefs.setPrefLang((String) getVariableFinalValue(orgPrefs.getPrefLang(), userPrefs.getPrefLang(), "en"));
        mirroredPrefs.setMediaProxyURL((String) getVariableFinalValue(orgPrefs.getMediaProxyURL(), userPrefs.getMediaProxyURL(), ""));
        mirroredPrefs.setSelfieConfig((String) getVariableFinalValue(orgPrefs.getSelfieConfig(), userPrefs.getSelfieConfig(), "default"));
        mirroredPrefs.setAttendanceInQRConfig((String) getVariableFinalValue(orgPrefs.getAttendanceInQRConfig(), userPrefs.getAttendanceInQRConfig(), "none"));
        mirroredPrefs.setAttendanceOutQRConfig((String) getVariableFinalValue(orgPrefs.getAttendanceOutQRConfig(), userPrefs.getAttendanceOutQRConfig(), "none"));
        mirroredPrefs.setFormWebviewKey((String) getVariableFinalValue(orgPrefs.getFormWebviewKey(), userPrefs.getFormWebviewKey(), ""));
        // These casts unbox to a primitive boolean. The helper returns a Boolean here because its
        // default, false, is one.
        mirroredPrefs.setIsFacialCheck((boolean) getVariableFinalValue(orgPrefs.getIsFacialCheck(), userPrefs.getIsFacialCheck(), false));
        mirroredPrefs.setIsLivenessCheck((boolean) getVariableFinalValue(orgPrefs.getIsLivenessCheck(), userPrefs.getIsLivenessCheck(), false));
        mirroredPrefs.setAllowLivenessFailure((Boolean) getVariableFinalValue(orgPrefs.getAllowLivenessFailure(), userPrefs.getAllowLivenessFailure(), false));
        mirroredPrefs.setStrictMode((boolean) getVariableFinalValue(orgPrefs.getStrictMode(), userPrefs.getStrictMode(), false));
        mirroredPrefs.setMLConfig((String) getVariableFinalValue(orgPrefs.getMLConfig(), userPrefs.getMLConfig(), ""));
        mirroredPrefs.setTimeSpecialFieldPlaceholder((String) getVariableFinalValue(orgPrefs.getTimeSpecialFieldPlaceholder(), userPrefs.getTimeSpecialFieldPlaceholder(), ""));

        // Shared default list for the two tab fields below. If both fall back, they hold the same
        // ArrayList instance.
        ArrayList<String> defaultBottomTabArray = new ArrayList<>();
        defaultBottomTabArray.add("home");

        mirroredPrefs.setBottomTabAndroid((ArrayList<String>) getVariableFinalValue(orgPrefs.getBottomTabAndroid(), userPrefs.getBottomTabAndroid(), defaultBottomTabArray));
        mirroredPrefs.setAppBottomTab((ArrayList<String>) getVariableFinalValue(orgPrefs.getAppBottomTab(), userPrefs.getAppBottomTab(), defaultBottomTabArray));

        HashMap<String, Object> moreTabConfig = new HashMap<>();
        mirroredPrefs.setMoreTabConfig((HashMap<String, Object>) getVariableFinalValueMap(orgPrefs.getMoreTabConfig(), userPrefs.getMoreTabConfig(), moreTabConfig));

        HashMap<String, Object> formConfig = new HashMap<>();
        mirroredPrefs.setFormConfig((HashMap<String, Object>) getVariableFinalValueMap(orgPrefs.getFormConfig(), userPrefs.getFormConfig(), formConfig));

        // As with the other Long fields, the defaults 6L and -1L are replaced only by values that
        // arrive as Long.
        mirroredPrefs.setTaskDeadlineBuffer((Long) getVariableFinalValue(orgPrefs.getTaskDeadlineBuffer(), userPrefs.getTaskDeadlineBuffer(), 6L));
        mirroredPrefs.setBeaconOrgID((Long) getVariableFinalValue(orgPrefs.getBeaconOrgID(), userPrefs.getBeaconOrgID(), -1L));
        mirroredPrefs.setPreventScreenShot((Boolean) getVariableFinalValue(orgPrefs.getPreventScreenShot(), userPrefs.getPreventScreenShot(), false));
        mirroredPrefs.setDisableGPS((Boolean) getVariableFinalValue(orgPrefs.getDisableGPS(), userPrefs.getDisableGPS(), false));
        mirroredPrefs.setElroZo((Boolean) getVariableFinalValue(orgPrefs.getElroZo(), userPrefs.getElroZo(), false));
        mirroredPrefs.setLiveActivity((Boolean) getVariableFinalValue(orgPrefs.getLiveActivity(), userPrefs.getLiveActivity(), false));
        mirroredPrefs.setStaffBadge((Boolean) getVariableFinalValue(orgPrefs.getStaffBadge(), userPrefs.getStaffBadge(), false));
        mirroredPrefs.setIsCategory((Boolean) getVariableFinalValue(orgPrefs.getIsCategory(), userPrefs.getIsCategory(), false));
        mirroredPrefs.setHideMyShiftStatus((Boolean) getVariableFinalValue(orgPrefs.getHideMyShiftStatus(), userPrefs.getHideMyShiftStatus(), false));
        // Reuses the earlier emptyMap as its fallback, adding one more field that may share that
        // instance.
        mirroredPrefs.setAttendanceRequests((HashMap<String, Object>) getVariableFinalValueMap(orgPrefs.getAttendanceRequests(), userPrefs.getAttendanceRequests(), emptyMap));
        mirroredPrefs.setAllowProfileEdit((Boolean) getVariableFinalValue(orgPrefs.getAllowProfileEdit(), userPrefs.getAllowProfileEdit(), false));
        mirroredPrefs.setForceMediaProxy((Boolean) getVariableFinalValue(orgPrefs.getForceMediaProxy(), userPrefs.getForceMediaProxy(), false));
        mirroredPrefs.setSmartClockOutConfig((HashMap<String, Object>) getVariableFinalValueMap(orgPrefs.getSmartClockOutConfig(), userPrefs.getSmartClockOutConfig(), emptyMap));
        mirroredPrefs.setPenaltyStatusThresholds((HashMap<String, Object>) getVariableFinalValueMap(orgPrefs.getPenaltyStatusThresholds(), userPrefs.getPenaltyStatusThresholds(), emptyMap));
        // Every field is set on the new object; no setter is called on either input.
        return mirroredPrefs;
    }

    /**
     * Same user-then-organization flow as the Context-only overload, but it reads the preferences
     * of the user named by userKey rather than the signed-in user, and it makes no sign-in check
     * first.
     */
    public static Task<Preferences> getMirroredPreferences(Context context, String userKey) {
        TaskCompletionSource<Preferences> getOrgPreferencesTCS = new TaskCompletionSource<>();
        getPreferencesUnderUser(context, userKey).continueWith(new Continuation<Preferences, Object>() {
            @Override
            public Object then(final Task<Preferences> task) {
                if (task.isCancelled()) {
                    LogUtils.LOGE(TAG, "getPreferencesUnderUser() cancelled");
                    getOrgPreferencesTCS.setResult(null);

                } else if (task.isFaulted()) {
                    getOrgPreferencesTCS.setResult(null);
                    LogUtils.LOGE(TAG, "getPreferencesUnderUser() faulted " + task.getError().getMessage());
                } else {
                    if (task.getResult() != null) {
                        // The user prefs travel inside PreferencesData and are merged with the
                        // organization values once that read succeeds.
                        getOrganizationPreferencesTask(context, task.getResult()).continueWith(new Continuation<PreferencesData, Object>() {
                            @Override
                            public Object then(@NonNull Task<PreferencesData> task) {
                                if (task.isCancelled()) {
                                    getOrgPreferencesTCS.setResult(null);
                                    LogUtils.LOGE(TAG, "getPreferencesUnderOrganization() cancelled");

                                } else if (task.isFaulted()) {
                                    getOrgPreferencesTCS.setResult(null);
                                    LogUtils.LOGE(TAG, "getPreferencesUnderOrganization() faulted");
                                } else {
                                    if (task.getResult() != null) {
                                        Preferences prefs = getMirroredPreferences(task.getResult().getOrgPrefs(), task.getResult().getUserPrefs());
                                        getOrgPreferencesTCS.setResult(prefs);
                                    } else {
                                        getOrgPreferencesTCS.setResult(null);
                                        LogUtils.LOGE(TAG, "getPreferencesUnderOrganization() is null");
                                    }
                                }
                                return null;
                            }
                        });
                    } else {
                        // As in the other overload, a null user result still yields organization
                        // values merged over an empty Preferences.
                        getOrganizationPreferencesTask(context, task.getResult()).continueWith(new Continuation<PreferencesData, Object>() {
                            @Override
                            public Object then(@NonNull Task<PreferencesData> task) {
                                if (task.isCancelled()) {
                                    getOrgPreferencesTCS.setResult(null);
                                    LogUtils.LOGE(TAG, "getPreferencesUnderOrganization() cancelled");

                                } else if (task.isFaulted()) {
                                    getOrgPreferencesTCS.setResult(null);
                                    LogUtils.LOGE(TAG, "getPreferencesUnderOrganization() faulted");
                                } else {
                                    if (task.getResult() != null) {
                                        Preferences prefs = getMirroredPreferences(task.getResult().getOrgPrefs(), new Preferences());
                                        getOrgPreferencesTCS.setResult(prefs);
                                    } else {
                                        getOrgPreferencesTCS.setResult(null);
                                        LogUtils.LOGE(TAG, "getPreferencesUnderOrganization() is null");
                                    }
                                }
                                return null;
                            }
                        });
                    }
                }
                return null;
            }
        });

        return getOrgPreferencesTCS.getTask();
    }

    /**
     * Reads the given user's preferences node once. Unlike the Context-only version, it registers
     * a listener whatever the sign-in state.
     */
    private static Task<Preferences> getPreferencesUnderUser(
            final Context context,
            String userKey) {

        final TaskCompletionSource<Preferences> tcs = new TaskCompletionSource<>();
        final String organizationKey = DataUtils.getOrganization(context);
        DatabaseReference mCustomEntitiesRef = Helper.clientOrgRef(context)
                .child(organizationKey)
                .child("users")
                .child(userKey)
                .child("preferences");

        // Keep the user preferences path synced, set only once per user
        if (sKeepSyncedKeys.add("user:" + userKey)) {
            mCustomEntitiesRef.keepSynced(true);
        }

        mCustomEntitiesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Detach on the first value so the task completes exactly once.
                mCustomEntitiesRef.removeEventListener(this);
                if (dataSnapshot.getValue() != null) {
                    try {
                        Preferences userPreferences = dataSnapshot.getValue(Preferences.class);
                        tcs.setResult(userPreferences);
                    } catch (Exception e) {
                        tcs.setResult(null);
                    }

                } else {
                    tcs.setResult(null);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Cancellation propagates to the caller, which turns it into a null result and a
                // log line.
                tcs.trySetCancelled();
            }
        });

        return tcs.getTask();
    }

}
