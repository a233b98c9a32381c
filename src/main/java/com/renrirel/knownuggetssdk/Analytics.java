/*
 * Sends SDK events to Firebase Analytics: screen views, login and logout, nugget open and close,
 * and feed loading. Most events carry the user id from Helper and the current time in
 * milliseconds. Instance methods use the FirebaseAnalytics held by the object, while the static
 * methods get one from the passed Context on each call. The open and feed-loading events return a
 * fresh random UUID, which callers pass to the matching closed or loaded event so the two can be
 * paired.
 */
package com.renrirel.knownuggetssdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.renrirel.knownuggetssdk.utils.LogUtils;

import java.util.Date;
import java.util.Random;
import java.util.UUID;

/**
 * Wrapper around Firebase Analytics for SDK events.
 * */
public class Analytics {
    /**
     * Set only by the Context constructor; the other constructor leaves it null, so methods that
     * pass it to Helper then hand Helper a null context.
     */
    private Context context;
    private FirebaseAnalytics mFirebaseAnalytics;

    public Analytics(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.context = context;
    }

    public Analytics(FirebaseAnalytics firebaseAnalytics)
    {
        this.mFirebaseAnalytics = firebaseAnalytics;
    }


    /**
     * Builds a string of count lowercase letters, each drawn from a new Random; a count of zero or
     * less skips the loop and returns an empty string, and count 3 loops three times to give three
     * letters.
     */
    public static String getRandomOf(int count)
    {
        Random rand = new Random();
        String SALTCHARS = "abcdefghijklmnopqrstuvwxyz";
        StringBuilder salt = new StringBuilder();
        while (salt.length() < count) { // length of the random string.
            int index = rand.nextInt(SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        String saltStr = salt.toString();

        LogUtils.LOGD("random", "Random name : " + saltStr);
        return saltStr;
    }

    /**
     * Uses a plain "screen_view" event with a screen_name parameter, fetching the analytics
     * instance from ctx rather than from an Analytics object.
     */
    public static void logScreenName(Context ctx, String screenName)
    {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ctx);

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        firebaseAnalytics.logEvent("screen_view", bundle);
    }


    /**
     * Records the screen against the given activity; any exception is printed and swallowed, so
     * callers never see a failure.
     */
    public void logScreenName(String screenName, Activity activity)
    {

        try {
            Log.d("Analytics", "Logging screen name: "  + screenName);
            mFirebaseAnalytics.setCurrentScreen(activity, screenName, null /* class override */);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * The sign-in method becomes the item id, so each login event records how the user signed in.
     */
    public void logUserLoginEvent(String method)
    {
        try {
            Date date = new Date();
            Bundle bundle = new Bundle();
            // The millisecond time is widened from long to double to fit putDouble.
            bundle.putDouble("timestamp", date.getTime());
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, method);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Login");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
}



    /**
     * Unlike the overload taking a method, this one adds the current user id and uses the fixed
     * item id "Login_Success".
     */
    public void logUserLoginEvent()
    {
        try {
            Date date = new Date();
            Bundle bundle = new Bundle();
            bundle.putString("userId", Helper.getUserUid(context));
            bundle.putDouble("timestamp", date.getTime());
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Login_Success");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Login");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Logout is sent as a SELECT_CONTENT event with content type "Logout", not as a dedicated
     * logout event.
     */
    public void logUserLogoutEvent()
    {
        try {

            Date date = new Date();
            Bundle bundle = new Bundle();
            bundle.putString("userId", Helper.getUserUid(context));
            bundle.putDouble("timestamp", date.getTime());
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Logout_Success");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Logout");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the user id from the FirebaseAuth of the named FirebaseApp; if that app was never
     * initialized, FirebaseApp.getInstance throws and the catch prints and drops the event.
     */
    public void logUserLogoutEvent(String appId)
    {

        try {

            Date date = new Date();
            Bundle bundle = new Bundle();
            bundle.putString("userId", FirebaseAuth.getInstance(FirebaseApp.getInstance(appId)).getUid());
            bundle.putDouble("timestamp", date.getTime());
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Logout_Success");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Logout");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * The UUID is created before the user check and is returned even when no user is signed in and
     * nothing is logged.
     */
    public String logNuggetOpenEvent(String nuggetId, String source)
    {
        Date date = new Date();
        String uuid = UUID.randomUUID().toString();
        Bundle bundle = new Bundle();
        if(Helper.getUser(context) != null && Helper.getUserUid(context) != null) {
            bundle.putString("userId", Helper.getUserUid(context));
            bundle.putString("nuggetId", nuggetId);
            bundle.putString("source", source);
            bundle.putString("uuid", uuid);
            bundle.putDouble("timestamp", date.getTime());
            mFirebaseAnalytics.logEvent("nugget_opened", bundle);

        }
        return uuid;
    }

    /**
     * Does nothing if either argument is null, and otherwise logs the caller's bundle unchanged as
     * SELECT_CONTENT.
     */
    public static void selectContentAnalytics(Context context, Bundle bundle) {
        if(context != null && bundle != null) {
            Log.d("analyticsBuncle", "" + bundle.toString());
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }

    /**
     * Pass the uuid returned by logNuggetOpenEvent so the close can be matched to its open.
     */
    public void logNuggetClosedEvent(String nuggetId, String uuid)
    {
        Date date = new Date();
        Bundle bundle = new Bundle();
        bundle.putString("userId", Helper.getUserUid(context));
        bundle.putString("uuid", uuid);
        bundle.putString("nuggetId",nuggetId);
        bundle.putDouble("timestamp", date.getTime());
        mFirebaseAnalytics.logEvent("nugget_closed", bundle);
    }

    public void logFeedLoadedEvent(String uuid)
    {
        Date date = new Date();
        Bundle bundle = new Bundle();
        bundle.putString("userId", Helper.getUserUid(context));
        bundle.putString("uuid", uuid);
        bundle.putDouble("timestamp", date.getTime());
        mFirebaseAnalytics.logEvent("feed_loaded", bundle);
    }

    /**
     * Returns the uuid to pass later to logFeedLoadedEvent, which pairs the loading and loaded
     * events.
     */
    public String logFeedLoadingEvent()
    {
        Date date = new Date();
        String uuid = UUID.randomUUID().toString();
        Bundle bundle = new Bundle();
        bundle.putString("userId", Helper.getUserUid(context));
        bundle.putString("uuid",uuid);
        bundle.putDouble("timestamp", date.getTime());
        mFirebaseAnalytics.logEvent("feed_loading", bundle);
        return uuid;
    }

}
