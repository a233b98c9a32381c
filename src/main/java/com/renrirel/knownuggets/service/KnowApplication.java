/*
 * Application subclass that enables MultiDex while attaching its base context, then stores itself
 * in a static field and sets up the image loader and the SDK launcher class in onCreate.
 * getInstance returns null, and getStaticContext throws a NullPointerException, if called before
 * onCreate has run.
 */
package com.renrirel.knownuggets.service;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renrirel.knownuggets.service.activities.onBoarding.light.AuthEntryActivity;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

public class KnowApplication extends Application {

    private static KnowApplication mInstance;
    private static Tracker tracker;

    SharedPreferences preferences;

    public static synchronized KnowApplication getInstance() {
        return mInstance;
    }

    public static Context getStaticContext() {
        return getInstance().getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run in attachBaseContext, before onCreate needs classes from
        // secondary dex files.
        MultiDex.install(this);
    }

    synchronized public Tracker getDefaultTracker() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.getString("environment", "");

        return tracker;
    }

    public void handleUncaughtException(Thread thread, Throwable e) {
        // Records the throwable in Crashlytics only; it neither rethrows nor ends the process.
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance works for any code reached from the setup calls below.
        mInstance = this;
        Log.e("Test Cold Start","!!!!!!!^^^^^^^^");

        ImageLoaderUtils.initializeImageLoader(this);
        // The SDK's notifications (geofence service, check-outs) open the app through its launcher.
        KnowNuggetsSDK.getInstance().setLauncherClass(AuthEntryActivity.class);
    }
}
