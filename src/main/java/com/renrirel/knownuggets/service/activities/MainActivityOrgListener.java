/*
 * Applies an organization record from a Firebase value listener to MainActivity. It covers
 * branding colours, mirrored preferences, feature flags and stored tab lists, and it starts the
 * tabs and syncs. onDataChange clears the activity handler's queue, decodes the snapshot into
 * Organization and themes the header and status bar. If a current user and mirrored preferences
 * exist, it then copies the preferences into MainActivity setters and SharedPreferences and builds
 * the tabs. Both callbacks end in MainActivity.finishOrgLoad. NavMenusRefreshCallback rebuilds the
 * drawer after the certificate sync, and isAttendanceEditRequest backs
 * AttendanceEditRequestPredicate.
 */
package com.renrirel.knownuggets.service.activities;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.profile.ProViewActivity;
import com.renrirel.knownuggets.service.fragments.LMS.CourseLibraryFragment;
import com.renrirel.knownuggets.service.models.NavDrawerItem;
import com.renrirel.knownuggets.service.models.NavMenu;
import com.renrirel.knownuggets.service.utils.AccountPrefs;
import com.renrirel.knownuggets.service.utils.NavDrawerUtils;
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.sdkhelper.ShiftSDKHelper;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper;
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseFBHelper;
import com.renrirel.knownuggetssdk.modelClasses.Organization;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.utils.EdgeToEdgeHelper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper;
import com.renrirel.knownuggetssdk.utils.PreferenceMirrorHelper;
import com.renrirel.knownuggetssdk.utils.RootDetectUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.syncHelper.SDKsyncHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftlist.ShiftListHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class MainActivityOrgListener implements ValueEventListener {
    /**
     * Owning activity. All state is read and written through MainActivity's static accessors with
     * this instance, and NavMenusRefreshCallback reaches the activity through this field.
     */
    final MainActivity mainActivity;

    MainActivityOrgListener(final MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        // Passing null drops every pending callback and message on the activity's handler, so
        // nothing queued before the org arrived runs afterwards. onCancelled does the same first.
        MainActivity.getHandler(mainActivity).removeCallbacksAndMessages(null);
        // A null value means there is no org data. Only a log line follows, and finishOrgLoad
        // still runs at the end.
        if (dataSnapshot.getValue() != null) {
            Organization organization = dataSnapshot.getValue(Organization.class);
            // getValue can yield null. In that case nothing is applied and control falls through
            // to finishOrgLoad.
            if (organization != null) {
                MainActivity.setOrganization(mainActivity, organization);
                // Name and id are saved before any colour or preference work, so they are stored
                // even if a later step throws.
                AccountPrefs.saveCurrentOrgName(MainActivity.getContext(mainActivity), organization.getName());
                AccountPrefs.saveCurrentScoobyOrgId(String.valueOf(organization.getScoobyOrgId()));
                // A null or empty colour takes the else branch, which saves an empty colour and
                // uses a white header and status bar, color33 text and the black notification
                // icon.
                if (organization.getColor() != null && !organization.getColor().isEmpty()) {
                    String color1 = organization.getColor();
                    // The raw value, before any '#' is added, is what gets saved and passed to
                    // changeStatusBarColor.
                    AccountPrefs.saveCurrentOrgColor(MainActivity.getContext(mainActivity), color1);
                    mainActivity.changeStatusBarColor(color1);
                    // Example: "1a73e8" becomes "#1a73e8", while "#1a73e8" is left as is. A '#'
                    // anywhere in the string stops the prefix from being added.
                    if (!color1.contains("#")) {
                        color1 = "#" + color1;
                    }
                    // Once '#' is prefixed, the value must be 6 or 8 hex digits, or white is
                    // used instead.
                    int parsedColor;
                    try {
                        parsedColor = Color.parseColor(color1);
                    } catch (IllegalArgumentException e) {
                        parsedColor = Color.parseColor("#ffffff");
                    }
                    EdgeToEdgeHelper.setStatusBarColor(mainActivity, parsedColor);
                    MainActivity.getHeaderView(mainActivity).setBackgroundColor(parsedColor);
                    // White text goes on a dark header and color33 on a light one. Only the light
                    // branch swaps the notification icon to the black drawable.
                    if (mainActivity.isColorDark(parsedColor)) {
                        MainActivity.getTitleView(mainActivity).setTextColor(mainActivity.getResources().getColor(AppResources.color.colorWhite));
                        MainActivity.getSubtitleView(mainActivity).setTextColor(mainActivity.getResources().getColor(AppResources.color.colorWhite));
                        MainActivity.getCaptionView(mainActivity).setTextColor(mainActivity.getResources().getColor(AppResources.color.colorWhite));
                    } else {
                        MainActivity.getTitleView(mainActivity).setTextColor(mainActivity.getResources().getColor(AppResources.color.color33));
                        MainActivity.getSubtitleView(mainActivity).setTextColor(mainActivity.getResources().getColor(AppResources.color.color33));
                        MainActivity.getCaptionView(mainActivity).setTextColor(mainActivity.getResources().getColor(AppResources.color.color33));
                        // The notification menu item can be null here, so it is checked before its
                        // icon is set. The same check guards the white-fallback branch below.
                        if (MainActivity.getNotificationMenuItem(mainActivity) != null) {
                            MainActivity.getNotificationMenuItem(mainActivity).setIcon(ContextCompat.getDrawable(mainActivity, AppResources.drawable.ic_notification_black));
                        }
                    }
                } else {
                    AccountPrefs.saveCurrentOrgColor(MainActivity.getContext(mainActivity), "");
                    mainActivity.changeStatusBarColor("#ffffff");
                    EdgeToEdgeHelper.setStatusBarColor(mainActivity, Color.parseColor("#ffffff"));
                    MainActivity.getHeaderView(mainActivity).setBackgroundColor(Color.parseColor("#ffffff"));
                    MainActivity.getTitleView(mainActivity).setTextColor(mainActivity.getResources().getColor(AppResources.color.color33));
                    MainActivity.getSubtitleView(mainActivity).setTextColor(mainActivity.getResources().getColor(AppResources.color.color33));
                    MainActivity.getCaptionView(mainActivity).setTextColor(mainActivity.getResources().getColor(AppResources.color.color33));
                    if (MainActivity.getNotificationMenuItem(mainActivity) != null) {
                        MainActivity.getNotificationMenuItem(mainActivity).setIcon(ContextCompat.getDrawable(mainActivity, AppResources.drawable.ic_notification_black));
                    }
                }
                // Preferences are applied only when a current user is known, because the mirrored
                // set is built from both the organization's and the user's preferences.
                if (MainActivity.getCurrentUser(mainActivity) != null) {
                    Preferences preferences = PreferenceMirrorHelper.getMirroredPreferences(organization.getPreferences(), MainActivity.getCurrentUser(mainActivity).getPreferences());
                    if (preferences != null) {
                        MainActivity.setPreferences(mainActivity, preferences);
                        MainActivity.setIssueReport(mainActivity, preferences.getIsIssueReport());
                        MainActivity.setNewMsgCreate(mainActivity, preferences.getIsNewMsgCreate());
                        MainActivity.setNewTaskCreate(mainActivity, preferences.getIsNewTaskCreate());
                        MainActivity.setLeaderboard(mainActivity, preferences.getIsLeaderboard());
                        MainActivity.setNewShift(mainActivity, preferences.getIsNewShift());
                        MainActivity.setNewAsset(mainActivity, preferences.getIsNewAsset());
                        MainActivity.setBeaconLive(mainActivity, preferences.getIsBeaconLive());
                        MainActivity.setBeaconEnabled(mainActivity, preferences.getIsBeaconEnabled());
                        MainActivity.setBeaconClockOutEnabled(mainActivity, preferences.getIsBeaconClockOutEnabled());
                        MainActivity.setBeaconOptional(mainActivity, preferences.getIsBeaconOptional());
                        MainActivity.setFacialCheck(mainActivity, preferences.getIsFacialCheck());
                        // The kiosk flag is kept both on the activity and in the "Knownuggets"
                        // preferences file under kn_is_kiosk. The booleanValue call unboxes what
                        // was just set.
                        MainActivity.setKiosk(mainActivity, preferences.getIsKiosk());
                        SharedPrefsUtils.set("Knownuggets", "kn_is_kiosk", MainActivity.getKiosk(mainActivity).booleanValue());
                        MainActivity.setMLConfig(mainActivity, preferences.getMLConfig());
                        boolean strictMode = preferences.getStrictMode();
                        MainActivity.setBeaconLiveTimer(mainActivity, (HashMap) preferences.getBeaconLiveTimer());
                        // Only strict mode runs the root-device check and alert. Otherwise no
                        // check happens here.
                        if (strictMode) {
                            RootDetectUtils.checkAndShowRootDeviceAlert(mainActivity);
                        }
                        // The screenshot flag is only stored here. It is applied to the window
                        // later, after the sync helpers, in the isPreventScreenShot branch below.
                        MainActivity.setPreventScreenShot(mainActivity, preferences.getPreventScreenShot());
                        MainActivity.setLiveActivity(mainActivity, preferences.getLiveActivity());
                        MainActivity.setStaffBadge(mainActivity, preferences.getStaffBadge());
                        // The staff badge and screenshot flags are mirrored to the same
                        // preferences file as the kiosk flag, using the values just set on the
                        // activity.
                        SharedPrefsUtils.set("Knownuggets", "kn_staff_badge", MainActivity.getStaffBadge(mainActivity));
                        SharedPrefsUtils.set("Knownuggets", "kn_prevent_screen_shot", MainActivity.isPreventScreenShot(mainActivity));
                        // The media proxy URL and force flag go to the in-memory
                        // MediaBaseUrlWrapper singleton. The URL is also persisted as kn_base_url
                        // for later reads.
                        MediaBaseUrlWrapper.INSTANCE.setMediaBaseUrl(preferences.getMediaProxyURL());
                        MediaBaseUrlWrapper.INSTANCE.setForceReverseProxy(preferences.getForceMediaProxy());
                        SharePrefUtils.set(mainActivity.getApplicationContext(), "Knownuggets", "kn_base_url", preferences.getMediaProxyURL());
                        SharePrefUtils.set(mainActivity.getApplicationContext(), "Knownuggets", "kn_consumed_percent", preferences.getConsumePercentLMS());
                        SharePrefUtils.set(mainActivity.getApplicationContext(), "Knownuggets", "kn_disable_eta", preferences.getDisableETA().booleanValue());
                        // Called only after the kn_* entries above have been written. The bites,
                        // social, asset and certificate configs follow in this order.
                        SDKsyncHelper.Companion.syncPreference(mainActivity.getApplicationContext());
                        SDKsyncHelper.Companion.saveBitesConfig(preferences.getBitesConfig(), mainActivity);
                        SDKsyncHelper.Companion.saveSocialConfig(preferences.getSocialConfig(), mainActivity);
                        SDKsyncHelper.Companion.saveAssetConfig(preferences.getAssetConfig(), mainActivity);
                        // Its callback, NavMenusRefreshCallback, rebuilds the nav drawer after the
                        // certificates sync.
                        SDKsyncHelper.Companion.saveCertificatesConfig(preferences.getCertificate(), mainActivity, new NavMenusRefreshCallback(this));
                        // A static field, so the value is shared by every user of
                        // ConfigsSyncHelper, not just this activity.
                        ConfigsSyncHelper.dropFormShareCheck = preferences.getDropFormShareCheck();
                        Log.d("preventScreenShot", "" + MainActivity.isPreventScreenShot(mainActivity));
                        // When the flag is false, screenshot prevention is cleared; when true, it
                        // is applied to the activity's window. Each org update can therefore
                        // switch it either way.
                        if (!MainActivity.isPreventScreenShot(mainActivity)) {
                            mainActivity.clearPreventScreenShot();
                        } else {
                            mainActivity.preventScreenShot(mainActivity.getWindow());
                        }
                        // Set before the nav items are hidden and the tabs are built, so the flag
                        // is already true if a later step throws.
                        MainActivity.setPreferencesLoaded(mainActivity, true);
                        // Turning off either new-message creation or issue reporting hides
                        // navMyIncidents. Each flag also hides its own drawer entry.
                        if (!MainActivity.isNewMsgCreate(mainActivity)) {
                            MainActivity.hideNavItem(mainActivity, AppResources.id.navMyIncidents);
                            NavDrawerUtils.hideSentMessagesInNavDrawerMenu(MainActivity.getDrawerMenus(mainActivity));
                        }
                        if (!MainActivity.isIssueReport(mainActivity)) {
                            MainActivity.hideNavItem(mainActivity, AppResources.id.navMyIncidents);
                            NavDrawerUtils.hideIncidentReportingInNavDrawerMenu(MainActivity.getDrawerMenus(mainActivity));
                        }
                        if (!MainActivity.isLeaderboard(mainActivity)) {
                            // Built only as a key: hideMenuInNavDrawerMenu is given a NavMenu with
                            // the leaderboard icon and label to match against the drawer list.
                            NavMenu navMenu = new NavMenu(AppResources.drawable.ic_leaderboard_77, AppResources.string.leaderboard);
                            NavDrawerUtils.hideMenuInNavDrawerMenu(MainActivity.getDrawerMenus(mainActivity), navMenu);
                        }
                        // Any one of the four beacon flags is enough to sync the beacon config.
                        // initBeaconStac is further gated by shouldInitBeaconStac and uses the
                        // org's beacon id.
                        if (MainActivity.isBeaconLive(mainActivity) || MainActivity.isBeaconClockOutEnabled(mainActivity) || MainActivity.isBeaconEnabled(mainActivity) || MainActivity.isBeaconOptional(mainActivity)) {
                            ConfigsSyncHelper.syncBeaconsConfig(mainActivity);
                            if (MainActivity.shouldInitBeaconStac(mainActivity)) {
                                BeaconApiHelper.Companion.getInstance().initBeaconStac(mainActivity, preferences.getBeaconOrgID());
                            }
                        }
                        // Both values go into static fields, so they stay set beyond this activity
                        // and are read through CourseLibraryFragment and ProViewActivity.
                        CourseLibraryFragment.setCourseLibraryEnable(preferences.getElroZo());
                        ProViewActivity.ALLOWPROFILEEDIT = (Boolean) preferences.getAllowProfileEdit();
                        List<String> strings = preferences.getAppBottomTab();
                        if (strings != null) {
                            // Bottom-tab ids are appended first and More-tab module ids second,
                            // all into the one allTabs list.
                            MainActivity.getAllTabs(mainActivity).addAll(strings);
                            Log.d("Maintabs", strings.toString());
                        }
                        ArrayList<String> strings1 = preferences.getMoreTabOtherModules();
                        if (strings1 != null) {
                            MainActivity.getAllTabs(mainActivity).addAll(strings1);
                            Log.d("Maintabs", strings1.toString());
                        }
                        if (MainActivity.getAllTabs(mainActivity) != null) {
                            // The list is joined with commas. For example, ["home","tasklist"] is
                            // stored under all_tab_contents as "home,tasklist".
                            SharedPrefsUtils.set("Knownuggets", "all_tab_contents", TextUtils.join(",", MainActivity.getAllTabs(mainActivity)));
                        }
                        // b becomes true when allTabs holds "tasklist" or "issuelist". Otherwise
                        // tasks are disabled before updateFabMenu runs.
                        boolean b = false;
                        for (int j = 0; j < MainActivity.getAllTabs(mainActivity).size(); j++) {
                            if (MainActivity.getAllTabs(mainActivity).contains("tasklist") || MainActivity.getAllTabs(mainActivity).contains("issuelist")) {
                                b = true;
                            }
                        }
                        // Either spelling, "shifts" or "shift", starts the shift cache listener
                        // for the current user's uid and a roster sync.
                        if (MainActivity.getAllTabs(mainActivity).contains("shifts") || MainActivity.getAllTabs(mainActivity).contains("shift")) {
                            Log.d("MainActivity", "shiftCacheCalled");
                            ShiftListHelper.setListenerForCacheEvent(mainActivity, Helper.getUserUid(mainActivity));
                            ShiftSDKHelper.Companion.syncRoster(mainActivity);
                        }
                        // Exceptions from the "+" menu update are printed and swallowed, so the rest of
                        // the preference setup still runs.
                        try {
                            if (!b) {
                                MainActivity.setTasksEnabled(mainActivity, false);
                            }
                            MainActivity.updateFabMenu(mainActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        List<String> leaveModules1 = preferences.getLeaveModules();
                        // Unlike all_tab_contents, more_tab_contents holds only the More-tab
                        // modules. A null list is stored as the empty string.
                        if (strings1 != null) {
                            SharedPrefsUtils.set("Knownuggets", "more_tab_contents", TextUtils.join(",", strings1));
                        } else {
                            SharedPrefsUtils.set("Knownuggets", "more_tab_contents", TextUtils.join(",", new ArrayList<>()));
                        }
                        // A null leave-module list is replaced with a new mutable list so the
                        // supervisor entry below can be added to it.
                        if (leaveModules1 == null) {
                            leaveModules1 = new ArrayList<>();
                        }
                        // Supervisors get "attendanceeditrequests" unless a singular or plural
                        // form of either spelling, in any case, is already listed. For example,
                        // ["leave"] is stored as "leave,attendanceeditrequests", and
                        // ["EditAttendanceRequest"] is stored unchanged.
                        if (MainActivity.getCurrentUser(mainActivity).isIsSupervisor() && leaveModules1.stream().noneMatch(new AttendanceEditRequestPredicate())) {
                            leaveModules1.add("attendanceeditrequests");
                        }
                        SharedPrefsUtils.set("Knownuggets", "leave_request_contents", TextUtils.join(",", leaveModules1));
                        // Supervisors get
                        // "leaveapplications,overtimeapplications,attendanceeditapplications"
                        // under manager_contents. Everyone else gets the empty string.
                        if (MainActivity.getCurrentUser(mainActivity).isIsSupervisor()) {
                            ArrayList<String> list = new ArrayList<>();
                            list.add("leaveapplications");
                            list.add("overtimeapplications");
                            list.add("attendanceeditapplications");
                            SharedPrefsUtils.set("Knownuggets", "manager_contents", TextUtils.join(",", list));
                        } else {
                            final ArrayList<String> list = new ArrayList<>();
                            SharedPrefsUtils.set("Knownuggets", "manager_contents", TextUtils.join(",", list));
                        }
                        // The tab UI, event bus, other org listeners, org syncing, web-view
                        // caching and LMS counts start only when at least one bottom tab exists.
                        // With none, only an error is logged, but updateBeaconLive and
                        // finishOrgLoad still run.
                        if (strings != null && !strings.isEmpty()) {
                            SharedPrefsUtils.set("Knownuggets", "bottom_tab_strings", TextUtils.join(",", strings));
                            MainActivity.initBottomTabs(mainActivity);
                            MainActivity.initTabBadges(mainActivity);
                            MainActivity.registerEventBus(mainActivity);
                            MainActivity.setOtherOrgListeners(mainActivity);
                            MainActivity.keepOrgSynced(mainActivity);
                            MainActivity.hideLoadingAndUpdateFabItems(mainActivity);
                            FormViewHelper.cacheWebViewUrl(mainActivity);
                            // Checked after the supervisor entry may have been added. The match is
                            // exact and case-sensitive on "compliment" or "compliments".
                            if (leaveModules1.contains("compliment") || leaveModules1.contains("compliments")) {
                                MainActivity.initCompliments(mainActivity);
                            }
                            LMSCourseFBHelper.Companion.setListenerForLMSCount(mainActivity);
                        } else {
                            LogUtils.LOGE("MainActivity", "tabs is null or empty");
                        }
                        MainActivity.updateBeaconLive(mainActivity, preferences.getIsBeaconLive());
                    } else {
                        LogUtils.LOGE("MainActivity", "mirroredPreferences is null");
                    }
                } else {
                    LogUtils.LOGE("MainActivity", "currentUser is null");
                }
            }
        } else {
            LogUtils.LOGE("TAG", "org snapshot is null");
        }
        // Reached whether or not an org or its preferences were applied, as long as nothing above
        // threw.
        MainActivity.finishOrgLoad(mainActivity);
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        // Clears the handler and calls finishOrgLoad as onDataChange does, and also hides the
        // loading view directly here.
        MainActivity.getHandler(mainActivity).removeCallbacksAndMessages(null);
        MainActivity.finishOrgLoad(mainActivity);
        MainActivity.getLoadingView(mainActivity).setVisibility(View.GONE);
    }

    /**
     * Case-insensitive match on the singular or plural form of either spelling the More tab lists
     * (attendanceEditRequest, editAttendanceRequest). str must be non-null.
     */
    public static boolean isAttendanceEditRequest(String str) {
        // Example: "EditAttendanceRequests" and "ATTENDANCEEDITREQUEST" match, while
        // "attendance_edit_request" and "attendanceedit" do not.
        return str.equalsIgnoreCase("attendanceeditrequest") || str.equalsIgnoreCase("attendanceeditrequests")
                || str.equalsIgnoreCase("editattendancerequest") || str.equalsIgnoreCase("editattendancerequests");
    }

    /**
     * Holds the listener rather than the activity and reaches the activity through the listener's
     * field. It is passed to saveCertificatesConfig as its sync callback.
     */
    static class NavMenusRefreshCallback implements SDKsyncHelper.SyncCallback {
        final MainActivityOrgListener orgListener;

        NavMenusRefreshCallback(final MainActivityOrgListener orgListener) {
            this.orgListener = orgListener;
        }

        @Override
        public void onSyncSuccess() {
            // Order matters. The new menu list is stored on the activity, handed to the adapter,
            // the adapter is set on the drawer list again, and then it is notified so the drawer
            // redraws.
            NavDrawerItem navDrawerItem = NavDrawerUtils.getNavDrawerItem(orgListener.mainActivity);
            MainActivity.setNavMenus(orgListener.mainActivity, navDrawerItem.getMenu());
            MainActivity.getNavAdapter(orgListener.mainActivity).setNavMenus(orgListener.mainActivity, MainActivity.getNavMenus(orgListener.mainActivity));
            MainActivity.getNavDrawerList(orgListener.mainActivity).setAdapter(MainActivity.getNavAdapter(orgListener.mainActivity));
            MainActivity.getNavAdapter(orgListener.mainActivity).notifyDataSetChanged();
        }
    }
}
