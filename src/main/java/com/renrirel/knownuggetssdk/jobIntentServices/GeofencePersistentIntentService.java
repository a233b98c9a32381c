/*
 * Re-registers geofences after two kinds of intents arrive as queued background work: an app's
 * data being cleared, and a custom action signalling that the network location provider is
 * enabled. Each case writes a line to GeofenceLogs.txt. For cleared data, re-registration happens
 * only when the cleared package is Google Play services. In both cases setGeofencing decides from
 * the stored user whether GeofencingApiHelper is started.
 */
package com.renrirel.knownuggetssdk.jobIntentServices;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.geofencingApi.GeofencingApiHelper;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.util.Date;

public class GeofencePersistentIntentService extends JobIntentService {

    public static void enqueue(Context context, Intent intent) {
        // The job id must stay the same for every enqueue of this class; the transitions service
        // uses a different id (555).
        enqueueWork(context, GeofencePersistentIntentService.class, 666, intent);

    }

    @Override
    protected void onHandleWork(Intent intent) {
        String action = intent.getAction();

        // A null or empty action is ignored, and any action other than the two cases below falls
        // through the switch with no work.
        if (!TextUtils.isEmpty(action)) {

            switch (action) {
                case Intent.ACTION_PACKAGE_DATA_CLEARED:

                    LogUtils.LOGD("GeofencePersistentIntentService", "Package data cleared");
                    FileWriteUtils.writeToFile("\n" + TimeUtils.msToString(new Date()) + " : GeofencePersistentIntentService : "  +"Package data cleared", "GeofenceLogs.txt");
                    Uri appData = intent.getData();
                    if (appData != null) {

                        // For a package URI such as package:com.google.android.gms, the
                        // scheme-specific part is the bare package name that the next line
                        // compares against.
                        String appDataString = appData.getSchemeSpecificPart();
                        // Re-register geofences when Google Play services data was cleared
                        if ("com.google.android.gms".equals(appDataString)) {
                            setGeofencing(this);
                        }
                    }

                    break;


                case "com.renrirel.knownuggetssdk.intent.NETWORK_PROVIDER_ENABLED":
                    LogUtils.LOGD("GeofencePersistentIntentService", "Network provider enabled actions");
                    FileWriteUtils.writeToFile("\n" + TimeUtils.msToString(new Date()) + " : GeofencePersistentIntentService : "  +"Network provider enabled actions", "GeofenceLogs.txt");
                    setGeofencing(this);
                    break;
            }
        }
    }

    private void setGeofencing(Context context) {
        // The in-memory user is tried first and shared preferences are the fallback; if neither
        // yields a user, or the user is a kiosk, nothing is started.
        User user = Helper.user;
        if (user == null) {
            user = Helper.getUserFromSharedPrefs(context);
        }
        if (user != null && !user.isIsKiosk())
            GeofencingApiHelper.getInstance().startService(context);
    }
}
