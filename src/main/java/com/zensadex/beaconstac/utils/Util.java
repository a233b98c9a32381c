/*
 * Static helpers for permission, theme colour, foreground and network checks, and for replaying
 * stored webhooks. postPendingWebhooks reads every pending webhook, merges in the global extra
 * values, posts each one as JSON through UrlConnectionBuilder with request code 67, and then
 * empties the store. UrlConnectionBuilder calls it when connectivity returns.
 */
package com.zensadex.beaconstac.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.zensadex.beaconstac.Beaconstac;
import com.zensadex.beaconstac.DB.PendingWebhookDB;
import com.zensadex.beaconstac.R;
import com.zensadex.beaconstac.models.Webhook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    public static boolean checkLocationPermission(Context context) {
        // Returns true only when both fine and coarse location are granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static int getAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();
        TypedArray array = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        // Returns 0 when the attribute cannot be resolved as a colour.
        int color = array.getColor(0, 0);
        // The TypedArray is recycled only after the colour has been read from it.
        array.recycle();
        return color;
    }

    public static boolean isAppIsInBackground(Context context) {
        // Starts as true, so a missing ActivityManager or process list counts as background.
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = null;
        if (activityManager != null) {
            runningProcesses = activityManager.getRunningAppProcesses();
        }
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                // The app is in the foreground only if a foreground-importance process lists this
                // app's package.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                            break;
                        }
                    }
                }
            }
        }
        return isInBackground;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        }
        return false;
    }

    public static void postPendingWebhooks(Context context) {
        // Offline, nothing is sent and stored webhooks stay for a later call.
        if (isNetworkAvailable(context)) {
            HashMap<String, String> additionalValueMap = Beaconstac.getInstance().getAdditionalWebhookValues();
            ArrayList<Webhook> allPendingWebhooks = PendingWebhookDB.getInstance(context).getAllPendingWebhooks();
            for (int i = 0; i < allPendingWebhooks.size(); i++) {
                HashMap<String, String> webhookValues = allPendingWebhooks.get(i).getKeyValues();
                // Extra values overwrite webhook keys of the same name.
                webhookValues.putAll(additionalValueMap);
                JSONObject jsonObject = new JSONObject();
                try {
                    for (String key : webhookValues.keySet()) {
                        jsonObject.put(key, webhookValues.get(key));
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                // Code 67 keeps the organization parameter off the URL, although page_size=20 is
                // still appended; this builder has no listener.
                new UrlConnectionBuilder(context)
                        .setRequestCode(67)
                        .setRequestType("POST")
                        .setUrl(allPendingWebhooks.get(i).getUrl())
                        .setJsonObject(jsonObject)
                        .request();
            }
            // The store is cleared once all posts are queued, before any response arrives.
            PendingWebhookDB.getInstance(context).deleteAllData();
        }
    }
}
