/*
 * Records per-user device and session data in Firebase Realtime Database under the current
 * organization's deviceLogs/<user uid> node, and files one app-update request per installed
 * version code. deviceLogs is the main entry: it writes the device description and open
 * timestamps, then calls recordUserOnline, raiseAppUpdateRequest and logCarrier in that order. The
 * organization-based writes are skipped when the organization is null or empty. Every method
 * except raiseAppUpdateRequest catches and prints any exception, so logging never interrupts the
 * caller. Timestamps use ServerValue.TIMESTAMP, which the server replaces with its own time.
 */
package com.renrirel.knownuggets.service.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.utils.DataUtils;

import java.util.HashMap;
import java.util.Map;

public class LogUserHelper {
    public static void deviceLogs(Context context) {
        try {
            // Example: a device reporting SDK 30 and release 11 yields "<manufacturer> <model> API
            // 30 OS Version:11".
            String currentAndroidVersion = Build.MANUFACTURER + " " + Build.MODEL + ' ' + "API" + " " + Build.VERSION.SDK_INT + " OS Version:" + Build.VERSION.RELEASE;
            final String org = DataUtils.getOrganization(context);

            if (org != null && !org.isEmpty()) {
                // Each setValue is a separate write to the same user node, so one can succeed
                // while another fails; none of them is awaited.
                Helper.clientOrgRef(context).child(org).child("deviceLogs").child(Helper.getUserUid(context)).child("androidDevice").setValue(currentAndroidVersion);
                Helper.clientOrgRef(context).child(org).child("deviceLogs").child(Helper.getUserUid(context)).child("androidVersion").setValue("131 5.43.3");
                Helper.clientOrgRef(context).child(org).child("deviceLogs").child(Helper.getUserUid(context)).child("androidLastOpen").setValue(ServerValue.TIMESTAMP);
                Helper.clientOrgRef(context).child(org).child("deviceLogs").child(Helper.getUserUid(context)).child("updates").child("-131").setValue(ServerValue.TIMESTAMP);

                // These run only inside the organization check here, although
                // raiseAppUpdateRequest does not check the organization itself.
                recordUserOnline(context);
                raiseAppUpdateRequest(context);
                logCarrier(context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void lastLogin(Context context) {

        try {
            final String org = DataUtils.getOrganization(context);

            if (org != null && !org.isEmpty()) {
                // The first write overwrites a single latest-login field. The second uses push(),
                // which creates a new uniquely keyed child on each call, so login times accumulate
                // as a history.
                Helper.clientOrgRef(context).child(org).child("deviceLogs").child(Helper.getUserUid(context)).child("androidLastLogin").setValue(ServerValue.TIMESTAMP);
                Helper.clientOrgRef(context).child(org).child("deviceLogs").child(Helper.getUserUid(context)).child("-131").child("androidLastLogin").push().setValue(ServerValue.TIMESTAMP);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void lastLogout(Context context) {

        try {

            final String org = DataUtils.getOrganization(context);

            if (org != null && !org.isEmpty()) {
                // Only the pushed history entry is written on logout; there is no single
                // latest-logout field like androidLastLogin.
                Helper.clientOrgRef(context).child(org).child("deviceLogs").child(Helper.getUserUid(context)).child("-131").child("androidLastLogout").push().setValue(ServerValue.TIMESTAMP);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private static void logCarrier(Context context) {
        try {
            TelephonyManager carrier = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator name can be empty, for example with no registered network, in which
            // case nothing is written.
            String carrierNameStr = carrier.getNetworkOperatorName();
            final String org = DataUtils.getOrganization(context);
            Log.d("deviceLogs", carrierNameStr);
            if (org != null && !org.isEmpty() && carrierNameStr != null && !carrierNameStr.isEmpty()) {
                Helper.clientOrgRef(context).child(org).child("deviceLogs").child(Helper.getUserUid(context))
                        .child("carrier").setValue(carrierNameStr);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void raiseAppUpdateRequest(final Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            final String versionName = packageInfo.versionName;
            final int versionCode = packageInfo.versionCode;

            final String versionString = String.format ("r%s v%s", Long.toString (versionCode), versionName);
            // The flag key includes the version code; for example, versionCode 42 checks
            // "appUpdateRequest42" in the "Knownuggets" file. Each new version therefore raises a
            // request until one succeeds.
            if (!SharedPrefsUtils.getBoolean("Knownuggets","appUpdateRequest"+versionCode,false) ){
                final String org = DataUtils.getOrganization(context);
                // The request goes to RPC/appUpdate/request at the root of the SDK app's database,
                // not under the organization node, and organization may be null here.
                DatabaseReference ref = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("RPC").child("appUpdate").child("request");
                Map<String, Object> value = new HashMap<>();
                value.put("createdAt",ServerValue.TIMESTAMP);
                value.put("userId",Helper.getUserUid(context));
                value.put("organization",org);
                value.put("OS","android");
                value.put("version",versionCode);

                final int finalVersionCode = versionCode;
                ref.push().setValue(value).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("deviceLogs","appUpdateRequestRaised");
                        // The flag is set only after the server confirms the write, so a failed
                        // write leaves it unset and the next call tries again.
                        SharedPrefsUtils.set("Knownuggets","appUpdateRequest"+ finalVersionCode,true);
                    }
                });

            }
        }
    }

    public static void recordUserOnline(Context context) {
        try {
            final String org = DataUtils.getOrganization(context);

            if (org != null && !org.isEmpty()) {
                Helper.clientOrgRef(context).child(org).child("deviceLogs").child(Helper.getUserUid(context)).child("isOnline").setValue(true);
                // onDisconnect registers the false write on the server, which applies it when this
                // client's connection drops, so the flag does not stay true after the app goes
                // offline.
                Helper.clientOrgRef(context).child(org).child("deviceLogs").child(Helper.getUserUid(context)).child("isOnline").onDisconnect().setValue(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void addLog(Context context, String log) {
        try {
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
            final DatabaseReference ref = firebaseDatabase.getReference();

            String dbName = DataUtils.getOrganization(context);

            HashMap<Object, Object> map = new HashMap<>();
            Map<String, String> timeStamp = ServerValue.TIMESTAMP;
            // The map's only key is the TIMESTAMP placeholder map itself, with the log text as its
            // value.
            map.put(timeStamp, log);

            if (dbName != null && !dbName.isEmpty()) {
                // Unlike the other methods, this builds the path from the database root under
                // clientOrganizations, and setValue replaces whatever locationError held before.
                ref.child("clientOrganizations").child(dbName).child("deviceLogs").child(Helper.getUserUid(context)).child("locationError").setValue(map);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
