/*
 * Decides which beacon rules fire and carries out their actions. For each active rule, a dwell
 * check against stored event timestamps comes first; the rule's custom attributes are then folded
 * left to right with OR and AND into one result. A passing rule triggers at once after an exit
 * event, or otherwise immediately or after its dwell time through a delayed Handler. Triggering
 * logs the rule through the service, shows its notification, posts or queues its webhook, calls
 * the app's scanner callback and clears the near-beacon fact. State is shared through the fact
 * dictionary in shared preferences and through static fields common to all instances.
 */
package com.zensadex.beaconstac;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zensadex.beaconstac.DB.NotificationsDB;
import com.zensadex.beaconstac.DB.PendingWebhookDB;
import com.zensadex.beaconstac.DB.WebhookDB;
import com.zensadex.beaconstac.models.MRule;
import com.zensadex.beaconstac.models.MSBeacon;
import com.zensadex.beaconstac.models.MSCustomAttribute;
import com.zensadex.beaconstac.models.MSNotification;
import com.zensadex.beaconstac.models.MSRule;
import com.zensadex.beaconstac.models.Webhook;
import com.zensadex.beaconstac.utils.MSLogger;
import com.zensadex.beaconstac.utils.MSSharedPreference;
import com.zensadex.beaconstac.utils.UrlConnectionBuilder;
import com.zensadex.beaconstac.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class MSRuleProcessor {
    private static final String TAG = "MSRuleProcessor";
    /**
     * Static, so evaluateRules runs one call at a time across every instance of this class.
     */
    private static final Object lock = new Object();
    /**
     * Static and created once with the first instance's context; later instances reuse the same
     * queue.
     */
    private static RequestQueue queue;
    /**
     * Stores all the handler objects on which delayed rule triggers have been posted.
     */
    private ArrayList<Handler> handlerArray;
    private Context mAppContext;
    /**
     * Set only when constructed with an MSBLEService; triggerRule skips rule logging while this is
     * null.
     */
    private MSBLEService msBleService;
    private NotificationManager notificationManager = null;

    /**
     * Constructor initialises the application context and queue.
     *
     * @param context Context, used as MSBLEService when it is one.
     */
    MSRuleProcessor(Context context) {
        if (context instanceof MSBLEService) {
            msBleService = (MSBLEService) context;
        }
        mAppContext = context;
        if (queue == null) {
            queue = Volley.newRequestQueue(mAppContext);
        }
        if (this.handlerArray == null) {
            handlerArray = new ArrayList<>();
        }
    }

    /**
     * Clears all the handlers in the array.
     */
    void clearHandlers() {
        handlerArray.clear();
    }

    /**
     * Clear event related facts.
     */
    private void clearEventFacts() {
        if (getLastEvent() == MSEventType.MSEventTypeExitBeacon.value) {
            MSSharedPreference.setFactDict(mAppContext, "nearbeacon", "");
        }
    }

    /**
     * Evaluate condition for rule.
     *
     * @param attr MSCustomAttribute
     * @return True if condition is correct. Else false.
     */
    private boolean evaluateCondition(MSCustomAttribute attr) {
        // Types 1, 2 and 3 select numeric, time and string checks; any other type fails the
        // condition.
        switch (attr.getAttributeType()) {
            case 1:
                return evaluateNumericCondition(attr);

            case 2:
                return evaluateTimeCondition(attr);

            case 3:
                return evaluateStringCondition(attr);

            default:
                return false;
        }
    }

    /**
     * Check if the required dwell time has been satisfied.
     *
     * @param dwellTime Dwell time.
     * @return True if dwelltime is over. Else false.
     */
    private boolean evaluateDwellTimeExpired(int dwellTime) {
        // Only exit events compare against a stored start time. Example: lastCamponDate T and
        // dwell 30 need now >= T + 30000 ms. For camp-on or no event this returns true and the
        // dwell is instead waited out by startTimer.
        if (getLastEvent() == MSEventType.MSEventTypeExitBeacon.value) {
            long lastCamponDate = MSSharedPreference.getFactDict(mAppContext, "lastCamponDate", 0L);
            return System.currentTimeMillis() >= lastCamponDate + dwellTime * 1000;
        } else if (getLastEvent() == MSEventType.MSEventTypeExitRegion.value) {
            long lastRegionEnterDate = MSSharedPreference.getFactDict(mAppContext, "lastRegionEnterDate", 0L);
            return System.currentTimeMillis() >= lastRegionEnterDate + dwellTime * 1000;
        }

        return true;
    }

    /**
     * Evaluate integer condition.
     *
     * @param attr MSCustomAttribute.
     * @return True if condition is satisfied. Else false.
     */
    private boolean evaluateNumericCondition(MSCustomAttribute attr) {
        boolean value = false;
        // A missing filter value for the attribute name leaves the result false for every
        // operator.
        String filterValue = Beaconstac.getInstance().getFilterValue(attr.getName());
        if (filterValue != null) {
            // parseInt throws NumberFormatException for non-integer text on either side; nothing
            // here catches it, so it propagates out of evaluateRules.
            int filterValueInt = Integer.parseInt(filterValue);
            int attrValueInt = Integer.parseInt(attr.getValue());

            // Example: filter value "5", rule value "3", operator 3 gives 5 > 3, true. An unknown
            // operator leaves false.
            switch (attr.getOperator()) {
                case 1: // less than
                    value = (filterValueInt < attrValueInt);
                    break;

                case 2: // less than or equal to
                    value = (filterValueInt <= attrValueInt);
                    break;

                case 3: // greater than
                    value = (filterValueInt > attrValueInt);
                    break;

                case 4: // greater than or equal to
                    value = (filterValueInt >= attrValueInt);
                    break;

                case 5: // equal to
                    value = (filterValueInt == attrValueInt);
                    break;
            }
        }

        return value;
    }

    /**
     * Evaluate string condition.
     *
     * @param attr MSCustomAttribute.
     * @return True if condition is satisfied. Else false.
     */
    private boolean evaluateStringCondition(MSCustomAttribute attr) {
        int operator = attr.getOperator();
        String filterValue = Beaconstac.getInstance().getFilterValue(attr.getName());
        String attrValue = attr.getValue();
        boolean value = false;
        // With no filter value every operator gives false, including not equals and does not
        // contain.
        if (filterValue != null) {
            switch (operator) {
                case 1: // equals
                    // All four comparisons ignore case, so "Gold Member" contains "gold" and
                    // equals "GOLD MEMBER".
                    value = filterValue.equalsIgnoreCase(attrValue);
                    break;

                case 2: // not equals
                    value = !filterValue.equalsIgnoreCase(attrValue);
                    break;

                case 3: // contains
                    value = filterValue.toLowerCase().contains(attrValue.toLowerCase());
                    break;

                case 4: // does not contain
                    value = !filterValue.toLowerCase().contains(attrValue.toLowerCase());
                    break;
            }
        }
        return value;
    }

    /**
     * Evaluate time condition.
     *
     * @param attr MSCustomAttribute.
     * @return True if condition is satisfied. Else false.
     */
    private boolean evaluateTimeCondition(MSCustomAttribute attr) {
        // Uses the device's local clock, comparing hours and minutes only; seconds and the date
        // are ignored.
        Calendar calendar = Calendar.getInstance();

        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int mins = calendar.get(Calendar.MINUTE);

        boolean value = false;
        String attrValue = attr.getValue();
        if (attrValue != null) {
            // The value must be hours:minutes text; without a colon the [1] index throws. Example:
            // "14:30" with now 14:10 makes before true (same hour, 30 > 10); at exactly 14:30 both
            // operators give false.
            int attValueHours = Integer.parseInt(attrValue.split(":")[0]);
            int attValueMin = Integer.parseInt(attrValue.split(":")[1]);

            switch (attr.getOperator()) {
                case 1: // before
                    value = attValueHours > hours || (attValueHours == hours && attValueMin > mins);
                    break;

                case 2: // after
                    value = (attValueHours < hours) || (attValueHours == hours && attValueMin < mins);
                    break;
            }
        }
        return value;
    }

    /**
     * Execute the webhook associated with a rule.
     *
     * @param webhook Webhook object.
     */
    private void executeWebhook(Webhook webhook) {
        // Online, the merged values are sent as a JSON body; offline, only the webhook id and
        // current time go into PendingWebhookDB and nothing is sent now.
        if (Util.isNetworkAvailable(mAppContext)) {
            HashMap<String, String> map = Beaconstac.getInstance().getAdditionalWebhookValues();
            HashMap<String, String> webHashMap = webhook.getKeyValues();
            // Additional values overwrite webhook keys of the same name, and the timestamp is put
            // last so it wins over either source.
            webHashMap.putAll(map);
            webHashMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
            JSONObject jsonObject = new JSONObject();

            try {
                for (String key : webHashMap.keySet()) {
                    jsonObject.put(key, webHashMap.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new UrlConnectionBuilder(mAppContext).setRequestCode(66)
                    .setRequestType("POST")
                    .setUrl(webhook.getUrl())
                    .setJsonObject(jsonObject)
                    .request();
        } else {
            PendingWebhookDB.getInstance(mAppContext).addPending(webhook.getId(), System.currentTimeMillis());
        }
    }

    /**
     * Get last event.
     *
     * @return Last event.
     */
    private int getLastEvent() {
        // Returns 0, the MSEventTypeNone code, when no event has been stored yet.
        return MSSharedPreference.getFactDict(mAppContext, "lastEvent", 0);
    }

    /**
     * Get notification manager.
     *
     * @return Initialized NotificationManager object.
     */
    private NotificationManager getNotificationManager() {
        // Looked up once and cached on this instance for later notifications.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Show default notification.
     *
     * @param msNotification MSNotification object.
     */
    private void showDefaultNotification(final MSNotification msNotification) {
        // Work runs on a new thread, so the image download below does not block the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String mediaurl = msNotification.getMedia_urls();
                    String title = msNotification.getTitle();
                    String text = msNotification.getBody();
                    // A non-empty ok action wins; otherwise the card URL is used, which may itself
                    // be null or empty.
                    String url = msNotification.getOk_action() != null && !msNotification.getOk_action().equals("") ? msNotification.getOk_action() : msNotification.getCardUrl();

                    try {
                        // Parse problems are only logged; the same url is still put into the
                        // intent below.
                        Uri.parse(url);
                    } catch (Exception ex) {
                        MSLogger.error("Invalid url");
                    }

                    Intent intent = new Intent(mAppContext, NotificationHandler.class);
                    intent.putExtra("url", url);

                    Notification.Builder notification;
                    // Android O and later require a channel id on the builder; older versions use
                    // the plain constructor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notification = new Notification.Builder(mAppContext.getApplicationContext(), "beaconstac_notification");
                    } else {
                        notification = new Notification.Builder(mAppContext.getApplicationContext());
                    }
                    notification.setSmallIcon(mAppContext.getApplicationInfo().icon);
                    notification.setContentText(text);
                    notification.setContentTitle(title);
                    notification.setOnlyAlertOnce(true);
                    notification.setAutoCancel(true);

                    // The notification id doubles as the request code, so each notification keeps
                    // its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes the url extra of an
                    // existing one.
                    PendingIntent pendingIntent = PendingIntent.getActivity(mAppContext.getApplicationContext(), msNotification.getId(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    Bitmap[] bitmap = new Bitmap[1];
                    // A failed download is logged and leaves bitmap[0] null, which the style below
                    // then receives.
                    try {
                        URL thumb = new URL(mediaurl);
                        bitmap[0] = BitmapFactory.decodeStream((InputStream) thumb.getContent());

                    } catch (IOException e) {
                        MSLogger.error(e.getMessage());
                    }
                    // The big picture style is applied only when a media URL is given.
                    if (!msNotification.getMedia_urls().equals("")) {

                        Notification.BigPictureStyle style = new Notification.BigPictureStyle();
                        style.setBigContentTitle(title);
                        style.setSummaryText(text);
                        style.bigPicture(bitmap[0]);
                        notification.setLargeIcon(bitmap[0]).setStyle(style).build();
                    }
                    // Without a URL the notification has no tap action.
                    if (url != null && !url.equals("")) {
                        notification.setContentIntent(pendingIntent);
                    }
                    notification.setDefaults(Notification.DEFAULT_SOUND);
                    // If the app registered a notification hook, the builder goes there and
                    // nothing is posted here; otherwise it is posted under the notification id,
                    // replacing any shown notification with the same id.
                    if (Beaconstac.getInstance().notification == null) {
                        getNotificationManager().notify(msNotification.getId(), notification.build());
                    } else {
                        Beaconstac.getInstance().notification.notificationTrigger(notification);
                    }
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Start the timer to measure dwell time.
     *
     * @param time   Time delay duration in seconds.
     * @param rule   MSRule object.
     * @param beacon MSBeacon object.
     */
    private void startTimer(int time, final MSRule rule, final MSBeacon beacon) {
        // Bound to the calling thread's Looper and kept in handlerArray. The delay is seconds
        // times 1000, so a dwell of 20 posts the trigger 20000 ms later.
        Handler handler = new Handler();
        handlerArray.add(handler);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                triggerRule(rule, beacon);
            }
        }, time * 1000);
    }

    /**
     * Triggers the rule.
     *
     * @param rule   MSRule object.
     * @param beacon MSBeacon object.
     */
    private void triggerRule(MSRule rule, MSBeacon beacon) {
        // Steps run in order: service log, notification, webhook, app callback, then fact
        // clearing. An id of 0 means the rule has no notification or no webhook.
        if (msBleService != null) {
            msBleService.logRuleTriggered(rule, beacon);
        }

        if (rule.getNotification() != 0) {
            MSNotification notification = NotificationsDB.getInstance(mAppContext).getNotificationsByID(rule.getNotification());
            showDefaultNotification(notification);
        }

        if (rule.getWebhook() != 0) {
            Webhook webhook = WebhookDB.getInstance(mAppContext).getWebhookByID(rule.getWebhook());
            executeWebhook(webhook);
        }

        // The app receives an MRule built from this rule rather than the MSRule itself.
        if (Beaconstac.getInstance().scannerCallbacks != null) {
            MRule triggeredRule = new MRule(rule);
            Beaconstac.getInstance().scannerCallbacks.onRuleTriggered(triggeredRule);
        }

        clearEventFacts();
    }

    /**
     * Evaluate rules.
     * Get the rules and check:
     * a) if the rule is active.
     * b) Dwell time has expired.
     * c) Evaluate custom attributes.
     * Only if all conditions are satisfied, execute the rule.
     *
     * @param list   List of rules.
     * @param beacon MSBeacon object.
     */
    void evaluateRules(ArrayList<MSRule> list, MSBeacon beacon) {
        // Holds the static lock for the whole pass; triggers delayed by startTimer run later,
        // outside it.
        synchronized (lock) {
            for (int i = 0; i < list.size(); i++) {
                MSRule rule = list.get(i);
                // active rules only
                if (rule.getState().equals("A")) {
                    // check if time condition is satisfied
                    if (evaluateDwellTimeExpired(rule.getDwellTime())) {
                        ArrayList<MSCustomAttribute> attributes = rule.getCustomAttributes();
                        Boolean result;
                        if (attributes == null || attributes.size() == 0) {
                            result = Boolean.TRUE;

                        } else {
                            // The seed depends on the first attribute: OR starts false, anything
                            // else starts true, so a single condition decides the result alone.
                            // Example: [A OR, B AND] gives (false || A) && B.
                            MSCustomAttribute attr = attributes.get(0);
                            if (attr.getOperand() == 1) {
                                result = Boolean.FALSE;
                            } else {
                                result = Boolean.TRUE;
                            }

                            // Folded strictly left to right with no precedence: [A AND, B OR, C
                            // AND] gives ((true && A) || B) && C.
                            for (MSCustomAttribute customAttr : attributes) {
                                switch (customAttr.getOperand()) {
                                    case 1: // OR
                                        result = result || evaluateCondition(customAttr);
                                        break;

                                    case 2: // AND
                                        result = result && evaluateCondition(customAttr);
                                        break;

                                    // An unknown operand resets the running result to false; a
                                    // later OR can still make it true again.
                                    default:
                                        result = false;
                                        break;
                                }
                            }
                        }

                        // Condition is satisfied.
                        if (result) {
                            // round trip started, execute immediately after dwell time expired
                            if (getLastEvent() == MSEventType.MSEventTypeExitBeacon.value || getLastEvent() == MSEventType.MSEventTypeExitRegion.value) {
                                triggerRule(rule, beacon);
                            } else {  // not round trip - add sleep
                                if (rule.getDwellTime() == 0) {
                                    triggerRule(rule, beacon);
                                } else {
                                    startTimer(rule.getDwellTime(), rule, beacon);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes through it affect clearHandlers and
     * startTimer.
     */
    public ArrayList<Handler> getHandlerArray() {
        return handlerArray;
    }

    /**
     * Codes are compared with the integer stored under lastEvent in the fact dictionary.
     */
    public enum MSEventType {
        MSEventTypeNone(0), MSEventTypeCampOn(1), MSEventTypeExitBeacon(2), MSEventTypeExitRegion(3);

        public int value;

        MSEventType(int value) {
            this.value = value;
        }
    }
}
