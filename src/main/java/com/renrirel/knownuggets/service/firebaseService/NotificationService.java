/*
 * Turns incoming Firebase Cloud Messaging pushes into notifications that open MainActivity with
 * extras describing the item. onMessageReceived picks a handler from the "type" data key: pushes
 * with a notification payload read title and body from it, while data-only pushes read "title" and
 * "body" from the data map and also cover leave, overtime, attendance and reminder types. The
 * handlers fill an Intent, wrap it in a PendingIntent keyed by an id hash and pass it to
 * showNotification, which posts on one shared channel. Most handlers resolve the owning
 * organisation through getOrgId; some record reception analytics or post EventBus events.
 * onNewToken relays a refreshed token through a local broadcast.
 */
package com.renrirel.knownuggets.service.firebaseService;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrirel.knownuggets.service.KnowMultiOrg;
import com.renrirel.knownuggets.service.R;
import com.renrirel.knownuggets.service.activities.MainActivity;
import com.renrirel.knownuggets.service.models.Notification;
import com.renrirel.knownuggets.service.utils.AccountPrefs;
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.activities.macroNotification.MacroNotificationHelper;
import com.renrirel.knownuggetssdk.lms.analytics.LMSAnalyticsHelper;
import com.renrirel.knownuggetssdk.modelClasses.BubbleEvent;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs as a FirebaseMessagingService, so the platform creates it and invokes onMessageReceived and
 * onNewToken; the only mutable instance state is refreshedToken, and every notification it posts
 * shares CHANNEL_ID.
 */
public class NotificationService extends FirebaseMessagingService {
    /**
     * Log tag for showNotification and onNewToken; the other methods log under their own literal
     * tags.
     */
    private String TAG = "NotificationService";
    /**
     * Every notification goes to this one channel; on Android O and later showNotification creates
     * it again on each call, and re-creating an existing channel leaves the user's importance and
     * sound settings unchanged.
     */
    private static final String CHANNEL_ID = "channel_01";
    /**
     * Written only by the success callback in onNewToken; it holds the last token that callback
     * received, which is then broadcast.
     */
    private String refreshedToken;
    private static final int NOTIFICATION_ID = 10;

    /**
     * Returns true only when "formTab" is "sent" in any letter case, and false when the key is
     * missing or holds anything else; e.g. "Sent" lowercases to "sent" and yields true, "received"
     * yields false. sendFormNotification stores the result as the "isSent" extra.
     */
    private boolean getIsFormSent(Map<String, String> data) {
        boolean isSent = false;
        // Lowercasing with Locale.ENGLISH keeps the comparison independent of the device language,
        // where a default-locale lowercase could map letters differently; testing for null first
        // avoids calling toLowerCase on a missing key.
        if (data.get("formTab") != null && data.get("formTab").toLowerCase(Locale.ENGLISH).equals("sent")) {
            isSent = true;
            Log.d("formTab", "sent");
        } else {
            isSent = false;
            Log.d("formTab", "received");
        }
        return isSent;
    }

    /**
     * Reads "role" as a JSON array of strings and returns its first entry, e.g. ["r1","r2"] gives
     * "r1". A null map, a missing or empty value, an empty array, or text Gson cannot parse all
     * yield "", since parse errors are caught and only printed.
     */
    private String getLocationRoleId(Map<String, String> data) {
        String role_id = "";
        try {
            if (data != null) {
                if (data.containsKey("role")) {
                    String roleArrayString = data.get("role");
                    if (roleArrayString != null && !roleArrayString.isEmpty()) {
                        // The anonymous TypeToken subclass keeps the generic ArrayList<String>
                        // type, which erasure would otherwise lose, so Gson builds a list of
                        // strings.
                        Type type = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        // Gson can return null here, for instance when the text is the JSON
                        // literal null, hence the check that follows.
                        ArrayList<String> strings = new Gson().fromJson(roleArrayString, type);
                        if (strings != null && !strings.isEmpty()) {
                            // Only the first role is used; any further entries are ignored.
                            role_id = strings.get(0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return role_id;
    }

    /**
     * Resolves which stored account a push belongs to: it builds a combination string from the
     * phone number without its plus sign, the "organization" and the "projectId" values through
     * KnowMultiOrg.getOrgEnvCombo, then returns the first key of AccountPrefs.getAllOrgList that
     * contains that string, or "" when none does or the list is null or empty. The result travels
     * as the "notificationForOrg" extra and is compared with the stored current database key for
     * compliments.
     */
    private String getOrgId(Map<String, String> data) {
        String orgKey = "";
        String notificationForOrg = "";
        // data must be non-null here; every caller passes the push's data map.
        String notificationFoUser = data.get("phone");
        String organization = data.get("organization");
        String project = data.get("projectId");
        Log.d("NOTIFICATION_USER", notificationFoUser + " " + organization + " " + project);
        // A null or empty phone is normalised to "" before building the combination, whereas
        // organization and project are passed on as received, possibly null.
        if (notificationFoUser != null && !notificationFoUser.isEmpty()) {
            notificationFoUser = KnowMultiOrg.getPhoneNumberWithoutPlus(notificationFoUser);
        } else {
            notificationFoUser = "";
        }
        notificationForOrg = KnowMultiOrg.getOrgEnvCombo(notificationFoUser, organization, project);
        HashMap<String, HashMap<String, String>> orgList = AccountPrefs.getAllOrgList();
        if (orgList != null && orgList.size() > 0) {
            // Keys come from a HashMap, so when several keys contain the combination the one
            // returned depends on the map's iteration order, not on insertion order.
            Set<String> OrgKeys = orgList.keySet();
            for (String key : OrgKeys) {
                // A substring test, not equality: a key matches whenever the combination appears
                // anywhere inside it.
                if (key.contains(notificationForOrg)) {
                    orgKey = key;
                    Log.d("notificatiionData", "orgKEY: " + orgKey);
                    return orgKey;
                }
            }
        }
        // Reached only when no key matched, so orgKey is still the empty default.
        Log.d("notificatiionData", "orgKEY: " + orgKey);
        return orgKey;
    }

    /**
     * Returns the signed-in user of the FirebaseAuth instance bound to the given app, or null when
     * nobody is signed in to that app.
     */
    public static FirebaseUser getUser(Context context, FirebaseApp app) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(app);
        return (firebaseAuth.getCurrentUser() != null) ? FirebaseAuth.getInstance(app).getCurrentUser() : null;
    }

    /**
     * Finds the uid of the user signed in to the organisation that owns this push: getOrgId picks
     * the org key, KnowMultiOrg maps it to a FirebaseApp, and getUser reads that app's current
     * user. Both fallbacks, no app or no user, return "" rather than null, so callers can test
     * isEmpty() directly. Each call repeats the whole org lookup.
     */
    @Nullable
    private String getUserId(Map<String, String> data) {
        String userid = "";
        FirebaseApp fireBaseApp = new KnowMultiOrg().getAppInstance(NotificationService.this, getOrgId(data));
        if (fireBaseApp != null) {
            FirebaseUser user = getUser(NotificationService.this, fireBaseApp);
            if (user != null) {
                userid = user.getUid();
                Log.d("USERIDD", userid);
            } else {
                Log.d("USERIDD", "null");
                userid = "";
            }
        } else {
            Log.d("USERIDD", "null");
            userid = "";
        }
        return userid;
    }

    /**
     * Records that a shared item reached this device before its notification is shown. Course
     * items raise LMS received analytics with the "journeyId", "courseId" and "shareId" data
     * values; every other classification records a feed reception event for a Nugget holding only
     * key and classification. A null data map does nothing, and any exception is caught and
     * logged, so an analytics failure does not stop the caller from posting the notification.
     */
    private void onNewNuggetShared(String nuggetId,
                                   String classificationType,
                                   Map<String, String> data) {

        Log.d("onNewNuggetShared", "start");
        if (data != null) {
            try {
                Log.d("onNewNuggetShared", "data in");
                // The Nugget carries only the key and classification; nuggetId is null when the
                // push lacks it.
                Nugget nugget = new Nugget();
                nugget.setKey(nuggetId);
                nugget.setClassificationType(classificationType);

                String current_db_key = SharedPrefsUtils
                        .getString("Knownuggets", "current_db_key");

                // A missing classificationType makes this call throw; the catch below absorbs it,
                // so no analytics are recorded for that push.
                if (classificationType.equalsIgnoreCase("courses")) {
                    // Prefers the org-specific uid; when getUserId yields "" the uid from
                    // Helper.getUserUid is sent instead. getUserId runs a second time to fill the
                    // argument, repeating the org lookup.
                    if (!getUserId(data).isEmpty()) {
                        LMSAnalyticsHelper.Companion.raiseReceivedAnalytics(getApplicationContext(), data.get("journeyId"),
                                data.get("courseId"), data.get("shareId"), getUserId(data));
                    } else {
                        LMSAnalyticsHelper.Companion.raiseReceivedAnalytics(getApplicationContext(), data.get("journeyId"),
                                data.get("courseId"), data.get("shareId"), Helper.getUserUid(this));
                    }
                } else {
                    // Feed receptions get the org-specific uid even when it is "", with no
                    // fallback to Helper.getUserUid.
                    Helper.recordReceptionEventForFeed(getApplicationContext(), nugget, getUserId(data));
                }

            } catch (Exception e) {
                Log.d("onNewNuggetShared", "failed e");
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a one-to-one chat notification whose tap opens MainActivity with the sender id and org
     * key, and shows nothing when title, body or senderId is null. The whole data map's hashCode
     * keys both the PendingIntent request code and the notification id, so an identical payload
     * replaces the earlier notification while any differing field gives a new one.
     */
    private void sendChatNotification(String title,
                                      String messageBody,
                                      String senderId,
                                      Map<String, String> data) {
        //If a notification message is tapped, any data accompanying the notification message is available in the intent extras.
        // In this case, opening the app if it is not already open.
        if (title == null || messageBody == null || senderId == null)
            return;
        Intent intent = new Intent(this, MainActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, when MainActivity is already in the task the activities
        // above it are closed, so the tap lands on MainActivity rather than stacking another copy
        // on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle b = new Bundle();
        b.putString("senderId", senderId);
        // Tells MainActivity which stored account the chat belongs to; "" when getOrgId found no
        // matching key.
        intent.putExtra("notificationForOrg", getOrgId(data));
        intent.putExtras(b);
        // Example: a map hash of -7 gives request code 7, and showNotification turns the id -7
        // into 7 as well, so request code and notification id match. FLAG_UPDATE_CURRENT swaps in
        // the new extras when an equal PendingIntent exists, and FLAG_IMMUTABLE declares the
        // mutability that Android 12 and later require.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Math.abs(data.hashCode()), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        showNotification(title, messageBody, pendingIntent, data.hashCode());

    }

    /**
     * Shows a comment notification that opens MainActivity with nuggetId, authorId, isComment=true
     * and the org key. nuggetId must be non-null because its hash keys the request code and
     * notification id; comments on the same nugget therefore replace one another's notification,
     * keeping only the latest text and extras.
     */
    private void sendCommentNotification(String title, String messageBody, String nuggetId, String authorId, Map<String, String> data) {
        // If a notification message is tapped, any data accompanying the notification message is available in the intent extras.
        // In this case, opening the app if it is not already open.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("nuggetId", nuggetId);
        intent.putExtra("authorId", authorId);
        intent.putExtra("isComment", true);
        intent.putExtra("notificationForOrg", getOrgId(data));
        // Example: two comments on nugget "n1" both map to Math.abs("n1".hashCode()), so the
        // second PendingIntent updates the first and the second notify call reuses the same id.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Math.abs(nuggetId.hashCode()), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        showNotification(title, messageBody, pendingIntent, nuggetId.hashCode());

    }

    /**
     * Shows a course notification. Only type "new_course_shared" also posts a Notification event
     * on the default EventBus carrying nuggetId, authorId and classificationType. The intent
     * extras mirror those fields plus type and org key, and nuggetId keys the notification, so a
     * later push for the same course replaces it.
     */
    private void sendCourseNotification(String title,
                                        String messageBody,
                                        String nuggetId,
                                        String authorId,
                                        String type,
                                        String classificationType,
                                        Map<String, String> data) {

        HashMap<String, String> map = new HashMap<>();
        map.put("nuggetId", nuggetId);
        map.put("authorId", authorId);
        map.put("classificationType", classificationType);
        // String.matches tests the whole string against a regex; this pattern has no
        // metacharacters, so it acts as exact equality, and type must be non-null.
        if (type.matches("new_course_shared")) {
            Notification notification = new Notification(type, map);
            EventBus.getDefault().post(notification);
        }
        // If a notification message is tapped, any data accompanying the notification message is available in the intent extras.
        // In this case, opening the app if it is not already open.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("nuggetId", nuggetId);
        intent.putExtra("authorId", authorId);
        intent.putExtra("classificationType", classificationType);
        intent.putExtra("type", type);
        intent.putExtra("notificationForOrg", getOrgId(data));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Math.abs(nuggetId.hashCode()), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        showNotification(title, messageBody, pendingIntent, nuggetId.hashCode());

    }

    /**
     * Shows a form notification for both a newly shared form and a new response to one. Only
     * "new_form_shared" posts a Notification event on EventBus. The intent marks itself as new and
     * from a notification and carries whether the form was sent (from "formTab"), the first
     * location role and, for responses, the response id. Both kinds key on nuggetId, so a response
     * notification for a form replaces that form's share notification.
     */
    private void sendFormNotification(String title,
                                      String messageBody,
                                      String nuggetId,
                                      String authorId,
                                      String type,
                                      String classificationType,
                                      String responseId,
                                      String status,
                                      Map<String, String> data) {

        HashMap<String, String> map = new HashMap<>();
        map.put("nuggetId", nuggetId);
        map.put("authorId", authorId);
        map.put("classificationType", classificationType);
        if (type.matches("new_form_shared")) {
            Notification notification = new Notification(type, map);
            EventBus.getDefault().post(notification);
        }
        // If a notification message is tapped, any data accompanying the notification message is available in the intent extras.
        // In this case, opening the app if it is not already open.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("nuggetId", nuggetId);
        intent.putExtra("authorId", authorId);
        intent.putExtra("classificationType", classificationType);
        intent.putExtra("is_new", true);
        intent.putExtra("is_from_notification", true);
        intent.putExtra("type", type);
        // When "logicNotify" is exactly "true" (case-sensitive) the status extra is emptied;
        // otherwise the status from the push is passed on, possibly null.
        if (data.get("logicNotify") != null && data.get("logicNotify").equals("true")) {
            intent.putExtra("status", "");
        } else {
            intent.putExtra("status", status);
        }

        intent.putExtra("notificationForOrg", getOrgId(data));
        intent.putExtra("isSent", getIsFormSent(data));
        intent.putExtra("locationRoleId", getLocationRoleId(data));

        // The response id is attached only for responses; callers pass null for new shares, where
        // the extra is simply absent.
        if (type.matches("new_form_response_shared")) {
            intent.putExtra("form_response_id", responseId);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, Math.abs(nuggetId.hashCode()), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        showNotification(title, messageBody, pendingIntent, nuggetId.hashCode());

    }

    /**
     * Shows a group chat notification carrying senderId and groupId in a Bundle plus the org key.
     * It has no null checks of its own; a null title still ends with nothing shown because
     * showNotification returns early. Like the one-to-one chat, it keys on the whole data map's
     * hash.
     */
    private void sendGroupNotification(String title,
                                       String messageBody,
                                       String groupId,
                                       String senderId,
                                       Map<String, String> data) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle b = new Bundle();
        b.putString("senderId", senderId);
        b.putString("groupId", groupId);
        intent.putExtras(b);
        intent.putExtra("notificationForOrg", getOrgId(data));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Math.abs(data.hashCode()), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        showNotification(title, messageBody, pendingIntent, data.hashCode());

    }

    /**
     * Shows a notification for issues and, from data-only pushes, also for nugget updates, polls
     * and tasks. Only "new_issue_shared" posts a Notification event on EventBus; all types set
     * nuggetId, authorId, classificationType and org key but, unlike the course and form handlers,
     * no "type" extra. nuggetId keys the notification, so an update replaces the earlier issue
     * notification.
     */
    private void sendIssueNotification(String title,
                                       String messageBody,
                                       String nuggetId,
                                       String authorId,
                                       String type,
                                       String classificationType,
                                       Map<String, String> data) {

        HashMap<String, String> map = new HashMap<>();
        map.put("nuggetId", nuggetId);
        map.put("authorId", authorId);
        map.put("classificationType", classificationType);
        if (type.matches("new_issue_shared")) {
            Notification notification = new Notification(type, map);
            EventBus.getDefault().post(notification);
        }
        // If a notification message is tapped, any data accompanying the notification message is available in the intent extras.
        // In this case, opening the app if it is not already open.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("nuggetId", nuggetId);
        intent.putExtra("authorId", authorId);
        intent.putExtra("classificationType", classificationType);
        intent.putExtra("notificationForOrg", getOrgId(data));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Math.abs(nuggetId.hashCode()), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        showNotification(title, messageBody, pendingIntent, nuggetId.hashCode());

    }

    /**
     * Shows a leave request update that opens MainActivity with the request details and flags
     * marking it new and from a notification. An EventBus Notification is posted only when type is
     * exactly "leave_request". requestId keys the notification, so updates to one request replace
     * each other.
     */
    private void sendLeaveRequestNotification(String title, String messageBody, String status, String requestId, String requestedBy, String senderName, String type, Map<String, String> data) {
        HashMap<String, String> map = new HashMap<>();
        map.put("requestId", requestId);
        map.put("requestedBy", requestedBy);
        if (type.matches("leave_request")) {
            Notification notification = new Notification(type, map);
            EventBus.getDefault().post(notification);
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("requestId", requestId);
        intent.putExtra("requestedBy", requestedBy);
        // managerId receives the same value as requestedBy, which onMessageReceived fills from the
        // push's "senderId".
        intent.putExtra("managerId", requestedBy);
        intent.putExtra("status", status);
        intent.putExtra("senderName", senderName);
        intent.putExtra("is_new", true);
        intent.putExtra("is_from_notification", true);
        intent.putExtra("type", type);

        intent.putExtra("notificationForOrg", getOrgId(data));

        PendingIntent pendingIntent = PendingIntent.getActivity(this, Math.abs(requestId.hashCode()), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        showNotification(title, messageBody, pendingIntent, requestId.hashCode());
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title, String messageBody, String nuggetId, String authorId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("nuggetId", nuggetId);
        map.put("authorId", authorId);
        Notification notification = new Notification("new_nugget_shared", map);
        EventBus.getDefault().post(notification);
        // If a notification message is tapped, any data accompanying the notification message is available in the intent extras.
        // In this case, opening the app if it is not already open.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("nuggetId", nuggetId);
        intent.putExtra("authorId", authorId);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Math.abs(nuggetId.hashCode()), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        showNotification(title, messageBody, pendingIntent, nuggetId.hashCode());

    }

    /**
     * Shows the notification for "new_nugget_shared", "new_poll_shared", "new_task_shared",
     * "new_lms_shared", "new_bites_shared" and "new_compliment" pushes. It always posts a
     * Notification event typed "new_nugget_shared" on EventBus, whatever the push's own type. The
     * parameter order differs from the course, form and issue handlers: classificationType comes
     * before type here.
     */
    private void sendNuggetNotification(String title,
                                        String messageBody,
                                        String nuggetId,
                                        String authorId,
                                        String classificationType,
                                        String type,
                                        Map<String, String> data) {

        HashMap<String, String> map = new HashMap<>();
        map.put("nuggetId", nuggetId);
        map.put("authorId", authorId);
        map.put("classificationType", classificationType);
        Notification notification = new Notification("new_nugget_shared", map);
        EventBus.getDefault().post(notification);
        // If a notification message is tapped, any data accompanying the notification message is available in the intent extras.
        // In this case, opening the app if it is not already open.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("nuggetId", nuggetId);
        intent.putExtra("authorId", authorId);
        intent.putExtra("classificationType", classificationType);
        intent.putExtra("type", type);
        intent.putExtra("notificationForOrg", getOrgId(data));

        // type is the push's "type" value, non-null on every path from onMessageReceived; the
        // "overrides" text is forwarded only when type equals "quiz" in any case.
        if (type.equalsIgnoreCase("quiz")) {
            intent.putExtra("overrides", data.get("overrides"));
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, Math.abs(nuggetId.hashCode()), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        showNotification(title, messageBody, pendingIntent, nuggetId.hashCode());

    }

    /**
     * Shows an overtime reminder; a missing requestId becomes "bulk-reminder". The request code
     * and notification id come from the type plus the current millisecond clock, so each reminder
     * normally gets its own notification instead of replacing an earlier one.
     */
    private void sendOvertimeReminderNotification(String title, String messageBody, String overtimeRequestId, String type, Map<String, String> data) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("is_from_notification", true);
        intent.putExtra("type", type);
        intent.putExtra("requestId", overtimeRequestId != null ? overtimeRequestId : "bulk-reminder");
        intent.putExtra("notificationForOrg", getOrgId(data));

        // Example: "overtime_reminder" followed by the current millis gives a new string each
        // millisecond, hence a fresh hash; Math.abs keeps it non-negative except for
        // Integer.MIN_VALUE, whose absolute value stays negative.
        int reqCode = Math.abs((type + System.currentTimeMillis()).hashCode());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        showNotification(title, messageBody, pendingIntent, reqCode);
    }

    /**
     * Shows an overtime or attendance-edit update; both types share this handler and differ only
     * in the "type" extra. comment becomes "" when absent, while status, subType and senderName
     * pass through as received. requestId keys the notification, so two updates with equal
     * requestId strings replace each other even across the two types.
     */
    private void sendOvertimeRequestNotification(String title, String messageBody, String status, String requestId, String requestedBy, String senderName, String type, String subType, String comment, Map<String, String> data) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("requestId", requestId);
        intent.putExtra("requestedBy", requestedBy);
        // managerId duplicates requestedBy, which comes from the push's "senderId".
        intent.putExtra("managerId", requestedBy);
        intent.putExtra("status", status);
        intent.putExtra("senderName", senderName);
        intent.putExtra("subType", subType);
        intent.putExtra("comment", comment != null ? comment : "");
        intent.putExtra("is_new", true);
        intent.putExtra("is_from_notification", true);
        intent.putExtra("type", type);

        intent.putExtra("notificationForOrg", getOrgId(data));

        PendingIntent pendingIntent = PendingIntent.getActivity(this, Math.abs(requestId.hashCode()), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        showNotification(title, messageBody, pendingIntent, requestId.hashCode());
    }

    /**
     * Shows a shift notification opening MainActivity with shiftDay, shiftId, type and org key;
     * shiftId must be non-null since its hash keys the notification, so updates to one shift
     * replace each other.
     */
    private void sendShifteNotification(String title,
                                        String messageBody,
                                        String shiftDay,
                                        String shiftId,
                                        String type,
                                        Map<String, String> data) {

        HashMap<String, String> map = new HashMap<>();
        map.put("shiftDay", shiftDay);
        map.put("shiftId", shiftId);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("shiftDay", shiftDay);
        intent.putExtra("shiftId", shiftId);
        intent.putExtra("type", type);
        intent.putExtra("notificationForOrg", getOrgId(data));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Math.abs(shiftId.hashCode()), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        showNotification(title, messageBody, pendingIntent, shiftId.hashCode());

    }

    /**
     * Posts the notification built from title, body and tap intent, using the absolute value of
     * hashcode as its id. Nothing is shown when pendingIntent or title is null or no
     * NotificationManager is available; a null body becomes "". Posting with an id already on
     * screen replaces that notification, which is how the callers' per-item keys collapse repeats.
     */
    private void showNotification(String title, String messageBody, PendingIntent pendingIntent, int hashcode) {
        if (pendingIntent != null) {

            if (messageBody == null)
                messageBody = "";
            if (title == null)
                return;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // High importance allows heads-up display on Android O and later; once the
                    // channel exists the system keeps its stored importance, so changing this
                    // value does not alter a channel already created on a device.
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setShowBadge(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
                // The collapsed view shows messageBody on one line and BigTextStyle shows the full
                // body when expanded. Auto-cancel dismisses the notification on tap, and
                // PRIORITY_HIGH governs heads-up behaviour on versions before O, where channels do
                // not exist.
                notificationBuilder.setSmallIcon(R.drawable.ic_notify_know).setContentTitle(title).setContentText(messageBody)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_1)).setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setColor(getResources().getColor(R.color.knowColorPrimary)).setAutoCancel(true)
                        .setSound(defaultSoundUri).setContentIntent(pendingIntent)
                        .setDefaults(NotificationCompat.DEFAULT_ALL).setPriority(NotificationCompat.PRIORITY_HIGH);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    notificationBuilder.setChannelId(CHANNEL_ID);
                Log.d(TAG, "" + Math.abs(hashcode));
                // Example: a caller hash of -42 becomes id 42, so a later call passing 42 replaces
                // the same notification.
                notificationManager.notify(Math.abs(hashcode), notificationBuilder.build());
            }
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Drops the push when the SDK's FirebaseApp exists but nobody is signed in to it; when
        // that app is null the push is still processed.
        if (KnowNuggetsSDK.getInstance().getAppInstance(NotificationService.this) != null &&
                FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(NotificationService.this)).getCurrentUser() == null)
            return;

        // Pushes with both a data map and a notification payload take this branch and read title
        // and body from the notification payload, except compliments, which use the data keys. FCM
        // calls onMessageReceived for such pushes only while the app is in the foreground; in the
        // background the system shows the notification payload itself.
        if (remoteMessage.getData().size() > 0 && remoteMessage.getNotification() != null) {
            Log.d("notificatiionData", "d" + remoteMessage.getData());
            Log.d("notificatiionData", "n" + remoteMessage.getNotification());
            String type = remoteMessage.getData().get("type");
            // A push without a "type" key is ignored, and so is any type not listed below.
            if (type != null) {
                // Reception is recorded before the notification is shown, for nuggets, polls and
                // tasks alike; in the data-only branch polls and tasks go to the issue handler
                // instead.
                if (type.equals("new_nugget_shared") || type.equals("new_poll_shared") || type.equals("new_task_shared")) {
                    onNewNuggetShared(
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("classificationType"),
                            remoteMessage.getData());
                    String title = remoteMessage.getNotification().getTitle();
                    // An empty title falls back to the default new-nugget string; a null title
                    // stays null and showNotification then drops the push without display.
                    if (title != null && title.isEmpty())
                        title = getString(R.string.notific_new_nugget);
                    sendNuggetNotification(title,
                            remoteMessage.getNotification().getBody(),
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("authorId"),
                            remoteMessage.getData().get("classificationType"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData());

                } else if (remoteMessage.getData().get("type").equals("new_lms_shared")) {

                    // "new_lms_shared" follows the same steps as the branch above, including the
                    // same default title.
                    onNewNuggetShared(
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("classificationType"),
                            remoteMessage.getData());
                    String title = remoteMessage.getNotification().getTitle();
                    if (title != null && title.isEmpty())
                        title = getString(R.string.notific_new_nugget);

                    sendNuggetNotification(title,
                            remoteMessage.getNotification().getBody(),
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("authorId"),
                            remoteMessage.getData().get("classificationType"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData());
                } else if (remoteMessage.getData().get("type").equals("new_compliment")) {
                    String current_db_key = SharedPrefsUtils
                            .getString("Knownuggets", "current_db_key");
                    // Compliment analytics fire only when the push's org key equals the key
                    // currently stored under "current_db_key"; the notification is shown in either
                    // case.
                    String orgKey = getOrgId(remoteMessage.getData());
                    if (orgKey.equals(current_db_key)) {
                        MacroNotificationHelper.Companion.raiseComplimentAnalytics(getApplicationContext(),
                                remoteMessage.getData().get("nuggetId"), false, getUserId(remoteMessage.getData()));
                    }

                    // Title and body come from the data map here even though a notification
                    // payload exists.
                    sendNuggetNotification(remoteMessage.getData().get("title"),
                            remoteMessage.getData().get("body"),
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("authorId"),
                            remoteMessage.getData().get("classificationType"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData());

                } else if (remoteMessage.getData().get("type").equals("new_comment_received")) {
                    String title = remoteMessage.getNotification().getTitle();
                    // An empty title gets the default comment string; a null one ends with nothing
                    // shown.
                    if (title != null && title.isEmpty())
                        title = getString(R.string.notific_new_comment_received);

                    sendCommentNotification(title,
                            remoteMessage.getNotification().getBody(),
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("authorId"), remoteMessage.getData());

                } else if (remoteMessage.getData().get("type").equals("new_chat_received")) {
                    //If the chat is by group
                    if (remoteMessage.getData().get("groupId") != null)
                        sendGroupNotification(remoteMessage.getNotification().getTitle(),
                                remoteMessage.getNotification().getBody(),
                                remoteMessage.getData().get("groupId"),
                                remoteMessage.getData().get("senderId"), remoteMessage.getData());

                    else //If the chat is by individual
                        sendChatNotification(remoteMessage.getNotification().getTitle(),
                                remoteMessage.getNotification().getBody(),
                                remoteMessage.getData().get("senderId"), remoteMessage.getData());

                } else if (remoteMessage.getData().get("type").equals("new_badge_earned")) {
                    // Badge pushes ignore the payload title and use a fixed string; badgeId must
                    // be present since the badge overload of sendNotification hashes it.
                    sendNotification(getString(R.string.notific_new_badge_earned),
                            remoteMessage.getNotification().getBody(),
                            remoteMessage.getData().get("badgeId"));
                    // The BADGE_ACTIVITY broadcast has no component or package set, so it goes
                    // through the system to any receiver registered for that action, unlike the
                    // local broadcast used for tokens.
                    Intent intent = new Intent();
                    intent.setAction("BADGE_ACTIVITY");
                    intent.putExtra("badgeId", remoteMessage.getData().get("badgeId"));
                    sendBroadcast(intent);
                } else if (remoteMessage.getData().get("type").equals("new_issue_shared") || remoteMessage.getData().get("type").equals("new_issue_update")) {
                    sendIssueNotification(remoteMessage.getNotification().getTitle(),
                            remoteMessage.getNotification().getBody(),
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("authorId"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData().get("classificationType"), remoteMessage.getData());
                } else if (remoteMessage.getData().get("type").equals("new_form_shared")) {

                    // A "FORM" BubbleEvent tagged with the org key goes out on EventBus before the
                    // notification is built.
                    BubbleEvent bubbleEvent = new BubbleEvent("FORM", true);
                    bubbleEvent.setOrgId(getOrgId(remoteMessage.getData()));
                    EventBus.getDefault().post(bubbleEvent);

                    // New shares have no response id, so null is passed for it.
                    sendFormNotification(remoteMessage.getNotification().getTitle(),
                            remoteMessage.getNotification().getBody(),
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("authorId"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData().get("classificationType"),
                            null,
                            remoteMessage.getData().get("status"),
                            remoteMessage.getData()
                    );
                } else if (remoteMessage.getData().get("type").equals("new_course_shared")) {
                    // Course reception analytics run first; onNewNuggetShared sends the LMS
                    // received event when classificationType is "courses".
                    onNewNuggetShared(
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("classificationType"),
                            remoteMessage.getData());
                    sendCourseNotification(remoteMessage.getNotification().getTitle(),
                            remoteMessage.getNotification().getBody(),
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("authorId"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData().get("classificationType"),
                            remoteMessage.getData());
                } else if (remoteMessage.getData().get("type").equals("new_shift")) {
                    sendShifteNotification(remoteMessage.getNotification().getTitle(),
                            remoteMessage.getNotification().getBody(),
                            remoteMessage.getData().get("shiftDay"),
                            remoteMessage.getData().get("shiftId"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData());
                } else if (remoteMessage.getData().get("type").equals("new_form_response_shared")) {

                    BubbleEvent bubbleEvent = new BubbleEvent("FORM", true);
                    bubbleEvent.setOrgId(getOrgId(remoteMessage.getData()));
                    EventBus.getDefault().post(bubbleEvent);

                    // Responses pass "responseIdLatest", which MainActivity receives as
                    // "form_response_id".
                    sendFormNotification(remoteMessage.getNotification().getTitle(),
                            remoteMessage.getNotification().getBody(),
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("authorId"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData().get("classificationType"),
                            remoteMessage.getData().get("responseIdLatest"),
                            remoteMessage.getData().get("status"),
                            remoteMessage.getData()
                    );
                }
            }

        } else if (remoteMessage.getData().size() > 0) {
            // Data-only pushes: title and body always come from the data map's "title" and "body"
            // keys, and this branch also handles the leave, overtime, attendance and reminder
            // types absent from the branch above.
            Log.d("notificatiionData", "d" + remoteMessage.getData());
            Log.d("notificatiionData", "n" + remoteMessage.getNotification());
            String type = remoteMessage.getData().get("type");
            if (type != null) {
                // Here "new_bites_shared" joins nuggets, while polls and tasks are routed to the
                // issue handler further down.
                if (type.equals("new_nugget_shared") || type.equals("new_bites_shared")) {
                    onNewNuggetShared(
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("classificationType"),
                            remoteMessage.getData()
                    );
                    String title = remoteMessage.getData().get("title");
                    if (title != null && title.isEmpty())
                        title = getString(R.string.notific_new_nugget);

                    sendNuggetNotification(title,
                            remoteMessage.getData().get("body"),
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("authorId"),
                            remoteMessage.getData().get("classificationType"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData());

                } else if (remoteMessage.getData().get("type").equals("new_lms_shared")) {
                    onNewNuggetShared(
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("classificationType"),
                            remoteMessage.getData());
                    String title = remoteMessage.getData().get("title");
                    // Unlike the notification-payload branch, an empty title falls back to the
                    // SDK's own new-course string.
                    if (title != null && title.isEmpty())
                        title = getString(com.renrirel.knownuggetssdk.R.string.kn_new_course);

                    sendNuggetNotification(title,
                            remoteMessage.getData().get("body"),
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("authorId"),
                            remoteMessage.getData().get("classificationType"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData());
                } else if (remoteMessage.getData().get("type").equals("new_compliment")) {
                    String current_db_key = SharedPrefsUtils
                            .getString("Knownuggets", "current_db_key");
                    String orgKey = getOrgId(remoteMessage.getData());
                    // Same rule as above: analytics fire only for the org currently stored as
                    // "current_db_key".
                    if (orgKey.equals(current_db_key)) {
                        MacroNotificationHelper.Companion.raiseComplimentAnalytics(getApplicationContext(),
                                remoteMessage.getData().get("nuggetId"), false, getUserId(remoteMessage.getData()));
                    }

                    sendNuggetNotification(remoteMessage.getData().get("title"),
                            remoteMessage.getData().get("body"),
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("authorId"),
                            remoteMessage.getData().get("classificationType"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData());

                } else if (remoteMessage.getData().get("type").equals("new_comment_received")) {
                    String title = remoteMessage.getData().get("title");
                    if (title != null && title.isEmpty())
                        title = getString(R.string.notific_new_comment_received);

                    sendCommentNotification(title,
                            remoteMessage.getData().get("body"),
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("authorId"), remoteMessage.getData());

                } else if (remoteMessage.getData().get("type").equals("new_chat_received")) {
                    //If the chat is by group
                    if (remoteMessage.getData().get("groupId") != null)
                        sendGroupNotification(remoteMessage.getData().get("title"),
                                remoteMessage.getData().get("body"),
                                remoteMessage.getData().get("groupId"),
                                remoteMessage.getData().get("senderId"), remoteMessage.getData());

                    else //If the chat is by individual
                        sendChatNotification(remoteMessage.getData().get("title"),
                                remoteMessage.getData().get("body"),
                                remoteMessage.getData().get("senderId"), remoteMessage.getData());

                } else if (remoteMessage.getData().get("type").equals("new_badge_earned")) {
                    // Same badge handling as above, with the body taken from the data map.
                    sendNotification(getString(R.string.notific_new_badge_earned),
                            remoteMessage.getData().get("body"),
                            remoteMessage.getData().get("badgeId"));
                    Intent intent = new Intent();
                    intent.setAction("BADGE_ACTIVITY");
                    intent.putExtra("badgeId", remoteMessage.getData().get("badgeId"));
                    sendBroadcast(intent);
                } else if (remoteMessage.getData().get("type").equals("new_issue_shared")
                        || remoteMessage.getData().get("type").equals("new_issue_update")
                        || remoteMessage.getData().get("type").equals("new_nugget_update")

                        || remoteMessage.getData().get("type").equals("new_poll_shared")
                        || remoteMessage.getData().get("type").equals("new_task_shared")) {
                    // Five types share the issue handler; only "new_issue_shared" additionally
                    // posts an EventBus Notification there.
                    sendIssueNotification(remoteMessage.getData().get("title"),
                            remoteMessage.getData().get("body"),
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("authorId"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData().get("classificationType"), remoteMessage.getData());
                } else if (remoteMessage.getData().get("type").equals("new_form_shared")) {
                    BubbleEvent bubbleEvent = new BubbleEvent("FORM", true);
                    bubbleEvent.setOrgId(getOrgId(remoteMessage.getData()));
                    EventBus.getDefault().post(bubbleEvent);
                    sendFormNotification(remoteMessage.getData().get("title"),
                            remoteMessage.getData().get("body"),
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("authorId"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData().get("classificationType"),
                            null,
                            remoteMessage.getData().get("status"),
                            remoteMessage.getData()
                    );
                } else if (remoteMessage.getData().get("type").equals("new_course_shared")) {
                    onNewNuggetShared(
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("classificationType"),
                            remoteMessage.getData());
                    sendCourseNotification(remoteMessage.getData().get("title"),
                            remoteMessage.getData().get("body"),
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("authorId"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData().get("classificationType"),
                            remoteMessage.getData());
                } else if (remoteMessage.getData().get("type").equals("new_shift")) {
                    sendShifteNotification(remoteMessage.getData().get("title"),
                            remoteMessage.getData().get("body"),
                            remoteMessage.getData().get("shiftDay"),
                            remoteMessage.getData().get("shiftId"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData());
                } else if (remoteMessage.getData().get("type").equals("new_form_response_shared")) {
                    BubbleEvent bubbleEvent = new BubbleEvent("FORM", true);
                    bubbleEvent.setOrgId(getOrgId(remoteMessage.getData()));
                    EventBus.getDefault().post(bubbleEvent);
                    sendFormNotification(remoteMessage.getData().get("title"),
                            remoteMessage.getData().get("body"),
                            remoteMessage.getData().get("nuggetId"),
                            remoteMessage.getData().get("authorId"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData().get("classificationType"),
                            remoteMessage.getData().get("responseIdLatest"),
                            remoteMessage.getData().get("status"),
                            remoteMessage.getData()
                    );
                } else if (remoteMessage.getData().get("type").equals("leave_update")) {
                    // The push's "senderId" becomes requestedBy and, through it, managerId.
                    sendLeaveRequestNotification(remoteMessage.getData().get("title"),
                            remoteMessage.getData().get("body"),
                            remoteMessage.getData().get("status"),
                            remoteMessage.getData().get("requestId"),
                            remoteMessage.getData().get("senderId"),
                            remoteMessage.getData().get("senderName"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData()
                    );
                } else if (remoteMessage.getData().get("type").equals("overtime_update")) {
                    // Overtime updates and the attendance-edit updates below use the same handler
                    // and the same data keys.
                    sendOvertimeRequestNotification(remoteMessage.getData().get("title"),
                            remoteMessage.getData().get("body"),
                            remoteMessage.getData().get("status"),
                            remoteMessage.getData().get("requestId"),
                            remoteMessage.getData().get("senderId"),
                            remoteMessage.getData().get("senderName"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData().get("subType"),
                            remoteMessage.getData().get("comment"),
                            remoteMessage.getData()
                    );
                } else if (remoteMessage.getData().get("type").equals("edit_attendance_update")) {
                    sendOvertimeRequestNotification(remoteMessage.getData().get("title"),
                            remoteMessage.getData().get("body"),
                            remoteMessage.getData().get("status"),
                            remoteMessage.getData().get("requestId"),
                            remoteMessage.getData().get("senderId"),
                            remoteMessage.getData().get("senderName"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData().get("subType"),
                            remoteMessage.getData().get("comment"),
                            remoteMessage.getData()
                    );
                } else if(remoteMessage.getData().get("type").equals("overtime_reminder")) {
                    // The reminder's requestId may be absent; the handler substitutes
                    // "bulk-reminder".
                    sendOvertimeReminderNotification(
                            remoteMessage.getData().get("title"),
                            remoteMessage.getData().get("body"),
                            remoteMessage.getData().get("requestId"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData()
                    );
                }
            }
        }
    }


    /**
     * Runs when Firebase rotates the device token. Only when the SDK's FirebaseApp exists, it asks
     * that app's FirebaseInstanceId for its current token and, on success, stores it in
     * refreshedToken and sends a local "tokenReceiver" broadcast carrying it under "token". The
     * token argument itself is only passed to super; a failed lookup or a null app broadcasts
     * nothing.
     */
    @Override
    public void onNewToken(final String token) {
        super.onNewToken(token);
        if (KnowNuggetsSDK.getInstance().getAppInstance(getApplicationContext()) != null) {
            FirebaseInstanceId.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getApplicationContext()))
                    .getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>()
            {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    refreshedToken = instanceIdResult.getToken();
                    Log.d(TAG, "Refreshed token: " + refreshedToken);
                    // LocalBroadcastManager delivers only to receivers registered in this process
                    // for the "tokenReceiver" action.
                    Intent intent = new Intent("tokenReceiver");
                    LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
                    intent.putExtra("token", refreshedToken);
                    broadcaster.sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title, String messageBody, String badgeId) {
        // Badge notification: the intent carries only badgeId, with no org key, and badgeId's hash
        // keys it, so the same badge earned again replaces the earlier notification.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("badgeId", badgeId);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Math.abs(badgeId.hashCode()), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        showNotification(title, messageBody, pendingIntent, badgeId.hashCode());
    }

}
