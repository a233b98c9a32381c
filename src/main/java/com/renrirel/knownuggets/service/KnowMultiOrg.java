/*
 * Keeps one named Firebase app per dbKey, so a user can stay signed in to several organizations
 * and switch between them. getAppInstance builds each app from the credentials saved for its key.
 * switchCurrentOrg makes a key current and either opens MainActivity when that app has a user or
 * asks the server for a custom token through an RPC request/response node. signInSecondaryDb then
 * signs in and starts the notification, isActive and org-detail setup. Feed listener records are
 * static and shared by every instance, while the app cache belongs to each instance.
 */
package com.renrirel.knownuggets.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.renrirel.knownuggets.service.activities.MainActivity;
import com.renrirel.knownuggets.service.activities.onBoarding.model.TokenResponse;
import com.renrirel.knownuggets.service.models.UserInActiveEvent;
import com.renrirel.knownuggets.service.utils.AccountPrefs;
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils;
import com.renrirel.knownuggetssdk.Analytics;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.KNInstanceCredentials;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Organization;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedItemModel;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Most callers create a fresh instance with new KnowMultiOrg(), so each starts with an empty app
 * cache, while the static feed and auth-listener maps persist across all instances.
 */
public class KnowMultiOrg {

    private static String TAG = "KnowMultiOrg";
    /**
     * firebaseAuth and authStateListener are overwritten each time getAppInstance builds an app
     * for a key, so they hold only the most recently built key's objects.
     */
    private FirebaseAuth firebaseAuth;
    private FirebaseDatabase firebaseDatabase;
    private FirebaseAuth.AuthStateListener authStateListener;

    /**
     * userFeedQuery and userFeedChildEventListener remember only the latest setListenerForNuggets
     * call; userFeedListeners keeps every pair.
     */
    private static Query userFeedQuery;
    private static ChildEventListener userFeedChildEventListener;
    /**
     * Maps each feed listener to the query it was added to, because removeEventListener must be
     * called on that same query to detach it.
     */
    private static HashMap<ChildEventListener, Query> userFeedListeners = new HashMap<>();
    /**
     * One auth listener per dbKey, so a rebuilt app replaces its listener instead of stacking a
     * second one on the same FirebaseAuth.
     */
    private static HashMap<String, FirebaseAuth.AuthStateListener> authStateListeners = new HashMap<>();
    private HashMap<String, FirebaseApp> firebaseAppHashMap = new HashMap<>();

    /**
     * Returns null when no usable credentials are saved for dbKey; that result is not cached, so a
     * later call tries again once credentials exist.
     */
    public FirebaseApp getAppInstance(Context context, String dbKey) {

        if (firebaseAppHashMap.get(dbKey) == null) {

            FirebaseApp firebaseApp = null;

            KNInstanceCredentials instanceCredentials = AccountPrefs.getDbCredentials(dbKey);

            // Credentials count as usable only with a non-empty API key; otherwise firebaseApp
            // stays null and the method returns null below.
            if (instanceCredentials != null && instanceCredentials.getApiKey() != null && !instanceCredentials.getApiKey().isEmpty()) {

                instanceCredentials.getFirebaseName();

                FirebaseOptions firebaseOptions = new FirebaseOptions.Builder()
                        .setDatabaseUrl(instanceCredentials.getDatabaseUrl())
                        .setApiKey(instanceCredentials.getApiKey())
                        .setApplicationId(instanceCredentials.getAppId())
                        .setGcmSenderId(instanceCredentials.getSenderId())
                        .setProjectId(getProjectId(instanceCredentials.getStorageBucket(), instanceCredentials.getProjectId()))
                        .setStorageBucket(instanceCredentials.getStorageBucket())
                        .build();

                // Firebase throws if initializeApp is called with a name already registered, so an
                // app left by another instance or an earlier cache is reused instead.
                firebaseApp = getInstanceIfPresent(context, dbKey);
                if (firebaseApp == null) {
                    firebaseApp = FirebaseApp.initializeApp(context, firebaseOptions, dbKey);
                }

                if (firebaseAppHashMap != null) {
                    firebaseAppHashMap.put(dbKey, firebaseApp);
                }

                // setPersistenceEnabled throws once the database instance has been used, as when
                // the app already existed, so the failure is caught and only printed.
                try {
                    FirebaseDatabase.getInstance(FirebaseApp.getInstance(dbKey)).setPersistenceEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("setPersistenceEnabled", dbKey + " " + "KnowMultiOrg");
            }

            if (firebaseApp == null) {
                return null;
            }

            // Whenever this app's user changes, a signed-in user's uid is passed to
            // Helper.resolve; a signed-out state is only logged.
            firebaseAuth = FirebaseAuth.getInstance(firebaseApp);
            authStateListener =
                    new FirebaseAuth.AuthStateListener() {
                        @Override
                        public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                            FirebaseUser userx = firebaseAuth.getCurrentUser();
                            if (userx != null) {
                                LogUtils.LOGD(TAG, "SDK has user: " + userx.getUid());
                                Helper.resolve(context, userx.getUid());

                                Logger.addRecordToLog(TAG + "/" + "SDK has user: " + userx.getUid());
                            } else {
                                LogUtils.LOGD(TAG, "SDK missing user");
                                Logger.addRecordToLog(TAG + "/" + "SDK missing user");
                            }
                        }
                    };
            // The listener is removed from this key's current FirebaseAuth, which is the same
            // instance the new one is added to because the named app is reused.
            FirebaseAuth.AuthStateListener previousListener = authStateListeners.get(dbKey);
            if (previousListener != null) {
                firebaseAuth.removeAuthStateListener(previousListener);
            }
            firebaseAuth.addAuthStateListener(authStateListener);
            authStateListeners.put(dbKey, authStateListener);

        }

        // Either the app cached by an earlier call or the one just stored above.
        return firebaseAppHashMap.get(dbKey);
    }

    /**
     * When projectId is empty, returns the bucket's text before its first dot, e.g.
     * "demo.appspot.com" gives "demo"; an empty bucket gives an empty string.
     */
    private static String getProjectId(String bucketName, String projectId) {
        if (projectId.isEmpty()) {
            String[] bucketNameArray = bucketName.split("\\.");
            return bucketNameArray[0];
        }
        return projectId;
    }

    /**
     * Matches dbKey against the names of all apps registered in this process and returns null when
     * none matches, so the caller knows to initialize one.
     */
    private FirebaseApp getInstanceIfPresent(Context context, String dbKey) {
        FirebaseApp firebaseApp = null;
        for (int i = 0; i < FirebaseApp.getApps(context).size(); i++) {
            if (dbKey.equals(FirebaseApp.getApps(context).get(i).getName())) {
                firebaseApp = FirebaseApp.getInstance(dbKey);
                break;
            }
        }
        return firebaseApp;
    }

    /**
     * True only when the SDK reports an app for dbKey and that app's auth has a current user.
     */
    private static boolean isAuthenticated(Context context, String dbKey) {
        if (KnowNuggetsSDK.isFirebasePresent(context, dbKey)) {
            FirebaseApp firebaseApp = FirebaseApp.getInstance(dbKey);
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(firebaseApp);
            return firebaseAuth.getCurrentUser() != null;
        }
        return false;
    }

    /**
     * Clears the saved color of the key that was current before the switch, so the org being left
     * does not keep its color.
     */
    public void switchCurrentOrg(Context context, String dbKey) {
        AccountPrefs.saveCurrentOrgColor(AccountPrefs.getCurrentDbKey(), "");
        switchCurrentOrg(context, dbKey, null);
        KnowNuggetsSDK.getInstance().clearAppInstance();
    }

    /**
     * The new key is stored before anything else, so it becomes current even when the token
     * request later fails. The SDK gets the key's saved credentials and org id, which it reads
     * its app and org node from. A dbKey that is not signed in and not in the saved org list only
     * changes the stored key.
     */
    public void switchCurrentOrg(Context context, String dbKey, Intent intent) {
        Log.d(TAG, "" + dbKey);
        // Saved before anything else; signOutOnIsActive checks and the inactive-user check later
        // compare against this value.
        AccountPrefs.setCurrentDbKey(dbKey);
        // The cached user is the old org's: cleared, the new org's user is resolved as at sign-in.
        Helper.user = null;
        // The config synced is the old org's: the new org's main screen syncs its own.
        KnowNuggetsSDK.getInstance().setConfigSynced(false);
        KnowNuggetsSDK.getInstance().clearAppInstance();
        // Uses the saved credentials for the new key; the app is rebuilt by the SDK, not by this
        // class's cache.
        KnowNuggetsSDK.getInstance().initializeFirebaseWithCredentials(context, AccountPrefs.getDbCredentials(dbKey));
        HashMap<String, HashMap<String, String>> orgList = AccountPrefs.getAllOrgList();
        // The org list maps dbKey to a map holding at least "orgId"; a key absent from the list
        // leaves the primary organization unchanged.
        if (orgList != null && orgList.get(dbKey) != null) {
            AccountPrefs.savePrimaryOrganization(orgList.get(dbKey).get("orgId"));
        }
        // Already signed in to this key: the main screen is opened at once on a fresh task, using
        // the caller's intent when one is given.
        if (isAuthenticated(context, dbKey)) {
            if (intent == null) {
                intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        } else {
            // Not signed in: a token is requested with launchActivity set, so the main screen
            // opens only after signInSecondaryDb succeeds.
            HashMap<String, HashMap<String, String>> orgListData = AccountPrefs.getAllOrgList();
            if (orgListData != null) {
                HashMap<String, String> orgData = orgListData.get(dbKey);
                if (orgData != null) {
                    String orgId = orgData.get("orgId");
                    requestCustomToken(context, orgId, dbKey, true, intent);
                }
            }
        }
    }

    /**
     * Builds key strings joined by "_-_", e.g. getOrgEnvCombo("acme", "prod") gives "acme_-_prod".
     */
    public static String getOrgEnvCombo(String orgName, String environment) {
        String database = orgName + "_-_" + environment;
        return database;
    }

    public static String getEnvOrgCombo(String environment, String orgName) {
        String database = environment + "_-_" + orgName;
        return database;
    }

    /**
     * Unlike the other builders, the project is followed by "-_-", e.g. ("p", "e", "o") gives
     * "p-_-e_-_o".
     */
    public static String getEnvOrgCombo(String project, String environment, String orgName) {
        String database = project + "-_-" + environment + "_-_" + orgName;
        return database;
    }

    public static String getOrgEnvCombo(String project, String orgName, String environment) {
        String database = project + "_-_" + orgName + "_-_" + environment;
        return database;
    }

    /**
     * Reads the first "_-_" segment of dbKey as digits and adds a plus, e.g. "123_-_abc" gives
     * "+123"; a key without the separator gives an empty string.
     */
    public static String getPhoneNumber(String dbKey) {
        if (dbKey != null && dbKey.split("_-_").length > 1) {
            String[] dbKeySplit = dbKey.split("_-_");
            return "+" + dbKeySplit[0];
        }
        return "";
    }

    /**
     * Saves a one-entry map of dbKey to the user's text form through AccountPrefs.
     */
    private static void saveUserList(String userData, String dbKey) {
        HashMap<String, String> userList = new HashMap<>();
        userList.put(dbKey, userData);
        AccountPrefs.saveUserNameForOrg(userList);
    }

    /**
     * The static query and listener only remember the last call to setListenerForNuggets. Every
     * feed listener attached by setListenerForNuggets is removed here.
     */
    public static void removeMultiOrgUserFeedListener() {
        if (userFeedQuery != null && userFeedChildEventListener != null) {
            userFeedQuery.removeEventListener(userFeedChildEventListener);
            userFeedChildEventListener = null;
        }
        // Detaches every recorded feed listener from its own query, including all three categories
        // set up by setListenerForIsActive.
        for (Map.Entry<ChildEventListener, Query> entry : userFeedListeners.entrySet()) {
            entry.getValue().removeEventListener(entry.getKey());
        }
        // Cleared so a later call does not try to detach the same listeners again.
        userFeedListeners.clear();
    }

    /**
     * Watches the latest ten feed items of one category for the signed-in user and, for each,
     * reads the nugget and its author; nothing happens for the "default" org or a key without a
     * signed-in user.
     */
    public static void setListenerForNuggets(Context context, String dbKey, String orgName, String category) {
        if (!KnowNuggetsSDK.isFirebasePresent(context, dbKey)) {
            return;
        }
        if (context != null && dbKey != null && orgName != null && !dbKey.isEmpty() && !orgName.isEmpty() && !orgName.equals("default")) {

            if (FirebaseApp.getInstance(dbKey) == null) {
                return;
            }

            if (FirebaseAuth.getInstance(FirebaseApp.getInstance(dbKey)).getCurrentUser() == null) {
                return;
            }

            // Path is org/userFeed/uid/category, ordered by createdAt and limited to the last ten,
            // so only the newest ten items trigger onChildAdded.
            userFeedQuery = Helper.clientOrgRef(dbKey)
                    .child(orgName)
                    .child("userFeed")
                    .child(FirebaseAuth.getInstance(FirebaseApp.getInstance(dbKey)).getCurrentUser().getUid())
                    .child(category)
                    .orderByChild("createdAt")
                    .limitToLast(10);
            // keepSynced keeps this query's data in the local cache even while no other listener
            // is attached.
            userFeedQuery.keepSynced(true);

            userFeedChildEventListener = new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    try {
                        // Only object values, which Firebase returns as HashMap, are converted;
                        // plain values are skipped.
                        if (dataSnapshot.getValue() != null && dataSnapshot.getValue().getClass() == HashMap.class) {
                            FeedItemModel feedItemModel =
                                    dataSnapshot.getValue(FeedItemModel.class);
                            if (feedItemModel != null && ValidationUtils.isUserFeedValid(feedItemModel)) {
                                feedItemModel.setKey(dataSnapshot.getKey());
                                Log.d("KNSYNC", "1" + dataSnapshot.getValue());

                                setListenerForNugget(context, dbKey, orgName, category, feedItemModel.getKey());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            };

            // The pair is recorded after attaching, so removeMultiOrgUserFeedListener can later
            // detach it.
            userFeedQuery.addChildEventListener(userFeedChildEventListener);
            userFeedListeners.put(userFeedChildEventListener, userFeedQuery);
        }
    }


    /**
     * Reads the nugget at org/nuggets/category/nuggetId once and then follows its author; any
     * empty or null argument skips the read.
     */
    private static void setListenerForNugget(Context context, String dbKey, String orgName, String category, String nuggetId) {
        if (context != null && orgName != null && !orgName.isEmpty() && category != null && !category.isEmpty() && nuggetId != null && !nuggetId.isEmpty() && dbKey != null && !dbKey.isEmpty()) {
            DatabaseReference querySingle = Helper.clientOrgRef(dbKey)
                    .child(orgName)
                    .child("nuggets")
                    .child(category)
                    .child(nuggetId);

            querySingle.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A missing nugget ends the chain here without reading an author.
                    if (dataSnapshot.getValue() != null) {
                        try {
                            querySingle.removeEventListener(this);
                            Nugget nugget = dataSnapshot.getValue(Nugget.class);
                            if (nugget != null) {
                                nugget.setKey(dataSnapshot.getKey());
                            }
                            Log.d("KNSYNC", "2" + dataSnapshot.getValue());

                            // The author id comes from the nugget just read; an exception while
                            // converting it is caught and printed.
                            setListenerForAuthor(context, dbKey, orgName, nugget.getAuthor());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.d("KNSYNC", "2" + databaseError.getMessage());

                }
            });
        }
    }


    /**
     * Reads org/users/author once: the listener is removed on its first callback, even when the
     * node is empty, and the value is only logged.
     */
    private static void setListenerForAuthor(Context context, String dbKey, String orgName, String author) {
        if (context != null && orgName != null && !orgName.isEmpty() && author != null && !author.isEmpty() && dbKey != null && !dbKey.isEmpty()) {
            DatabaseReference queryAuthor = Helper.clientOrgRef(dbKey)
                    .child(orgName)
                    .child("users")
                    .child(author);
            queryAuthor.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        queryAuthor.removeEventListener(this);

                        Log.d("KNSYNC", "3" + dataSnapshot.getValue());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.d("KNSYNC", "3" + databaseError.getMessage());

                }
            });

        }
    }

    /**
     * Checks whether the signed-in user is still active in this org, after first starting the
     * three feed listeners; without an app or user for dbKey it requests a token instead, without
     * opening a screen.
     */
    public static void setListenerForIsActive(Context context, String dbKey, String orgName) {

        if (!KnowNuggetsSDK.isFirebasePresent(context, dbKey)) {
            new KnowMultiOrg().requestCustomToken(context, orgName, dbKey, false, null);
            return;
        }

        if (context != null && dbKey != null && orgName != null && !dbKey.isEmpty() && !orgName.isEmpty() && !orgName.equals("default")) {
            if (FirebaseApp.getInstance(dbKey) != null && FirebaseAuth.getInstance(FirebaseApp.getInstance(dbKey)).getCurrentUser() != null) {

                setListenerForNuggets(context, dbKey, orgName, "general");
                setListenerForNuggets(context, dbKey, orgName, "tasklist");
                setListenerForNuggets(context, dbKey, orgName, "training");

                // Reads the signed-in user's node under org/users.
                DatabaseReference scoreboardRef = Helper.clientOrgRef(dbKey)
                        .child(orgName)
                        .child("users")
                        .child(FirebaseAuth.getInstance(FirebaseApp.getInstance(dbKey)).getCurrentUser().getUid());
                scoreboardRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // The listener is removed only after a non-null value, so it keeps waiting
                        // while the user node does not exist.
                        if (dataSnapshot.getValue() != null) {
                            try {
                                scoreboardRef.removeEventListener(this);
                                User user = dataSnapshot.getValue(User.class);
                                Log.d("userListener", "isActive " + user.isIsActive());
                                // An active user's text is saved for this key; an inactive one is
                                // signed out and the org dropped only when dbKey is not the
                                // current key, so the current org is left as is here.
                                if (user.isIsActive()) {
                                    saveUserList(user.toString(), dbKey);

                                } else {
                                    if (!AccountPrefs.getCurrentDbKey().equals(dbKey)) {
                                        signOutOnIsActive(context, dbKey);
                                        Log.d("MultiActive", dbKey + "KM remove ");
                                        removeInActiveOrg(dbKey);
                                        // UserInActiveEvent is posted after the org list no longer
                                        // holds dbKey.
                                        EventBus.getDefault().post(new UserInActiveEvent());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            } else {
                new KnowMultiOrg().requestCustomToken(context, orgName, dbKey, false, null);
            }
        }
    }

    /**
     * Reads the org's details once a non-null value exists, saving the org's display name and
     * color under dbKey.
     */
    public static void setListenerForAllOrgDetail(Context context, String dbKey, String orgName) {
        if (context != null && dbKey != null && orgName != null && !dbKey.isEmpty() && !orgName.isEmpty() && !orgName.equals("default")) {
            Log.d(TAG, "orgNames o " + orgName);
            final DatabaseReference detailRef = Helper.clientOrgRef(dbKey).child(orgName).child("details");
            // keepSynced stays on after the listener is removed, so the details node stays cached.
            detailRef.keepSynced(true);
            detailRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        try {
                            detailRef.removeEventListener(this);
                            Organization orgDetail = dataSnapshot.getValue(Organization.class);
                            if (orgDetail != null) {
                                HashMap<String, HashMap<String, String>> orgNames = new HashMap<>();
                                HashMap<String, String> orgData = new HashMap<>();
                                orgData.put("orgName", orgDetail.getName());
                                orgNames.put(dbKey, orgData);
                                Log.d(TAG, "orgNames o " + orgNames.toString());
                                AccountPrefs.saveActualOrgName(orgNames);
                                // An empty string is saved when the org has no color, replacing
                                // any color saved before.
                                if (orgDetail.getColor() != null && !orgDetail.getColor().isEmpty()) {
                                    String color = orgDetail.getColor();
                                    AccountPrefs.saveCurrentOrgColor(dbKey, color);
                                } else {
                                    AccountPrefs.saveCurrentOrgColor(dbKey, "");
                                }
                                // The same UserInActiveEvent is posted here after the name and
                                // color are saved.
                                EventBus.getDefault().post(new UserInActiveEvent());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Drops dbKey from the saved org list and writes the whole list back; a key not in the list
     * leaves the saved list untouched.
     */
    public static void removeInActiveOrg(String dbKey) {
        Log.d("ORGLISTCHANGE", "removeInActiveOrg " + dbKey);
        HashMap<String, HashMap<String, String>> orgListMap = AccountPrefs.getAllOrgList();
        if (orgListMap != null && orgListMap.get(dbKey) != null) {
            orgListMap.remove(dbKey);
            AccountPrefs.saveOrgListByReplacing(orgListMap);
        }
    }

    /**
     * Requests a token, without opening a screen, for every saved org whose Firebase app the SDK
     * does not report as present; orgs that already have an app are skipped.
     */
    public void authSecondaryDb(Context context) {
        HashMap<String, HashMap<String, String>> orgListData = AccountPrefs.getAllOrgList();
        if (orgListData != null && orgListData.size() > 0) {
            for (String dbKey : orgListData.keySet()) {
                HashMap<String, String> orgData = orgListData.get(dbKey);
                if (!KnowNuggetsSDK.isFirebasePresent(context, dbKey)) {
                    String orgId = orgData.get("orgId");
                    requestCustomToken(context, orgId, dbKey, false, null);
                }
            }
        }
    }

    /**
     * Removes the first character whatever it is, e.g. "+123" gives "123"; an empty string stays
     * empty.
     */
    public static String getPhoneNumberWithoutPlus(String phoneNumberWithPlus) {
        StringBuilder sb = new StringBuilder(phoneNumberWithPlus);
        String phoneNumberWithoutPlus = "";
        if (sb.length() > 0) {
            sb.deleteCharAt(0);
            phoneNumberWithoutPlus = sb.toString();
        }
        return phoneNumberWithoutPlus;
    }

    /**
     * The id and admin tokens are looked up by the phone digits at the start of dbKey, e.g.
     * "123_-_abc" looks them up under "123".
     */
    private void requestCustomToken(Context context, String organization, final String dbKey,
                                    final boolean launchActivity, final Intent intent) {

        String idToken = AccountPrefs.getIdToken(getPhoneNumberWithoutPlus(getPhoneNumber(dbKey)));
        String scoobyToken = AccountPrefs.getAdminToken(getPhoneNumberWithoutPlus(getPhoneNumber(dbKey)));

        // Goes through this instance's getAppInstance, which builds the app from saved credentials
        // when this instance has not cached it yet.
        DatabaseReference databaseRef = FirebaseDatabase.getInstance(getAppInstance(context, dbKey)).getReference();

        //Make the request
        final DatabaseReference tokenReqRef = databaseRef.child("RPC").child("token").child("request").push();
        final String reqRefKey = tokenReqRef.getKey();
        String organizationName = organization;
        HashMap<String, Object> obj = new HashMap<>();
        obj.put("organization", organizationName);
        obj.put("scoobyToken", scoobyToken);
        obj.put("idToken", idToken);
        // ServerValue.TIMESTAMP is replaced by the server's clock when written.
        obj.put("createdAt", ServerValue.TIMESTAMP);
        tokenReqRef.setValue(obj);

        //listen to response
        final DatabaseReference responseRef = databaseRef.child("RPC").child("token").child("response")
                .child(reqRefKey);
        // A value listener also delivers data already present when attached, so a response written
        // before this line is not missed.
        responseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                TokenResponse tokenResponse = dataSnapshot.getValue(TokenResponse.class);
                // The listener stays attached until a non-null TokenResponse arrives, then is
                // removed so the answer is handled once.
                if (tokenResponse != null) {
                    //unsubscribe when we get the token response.
                    responseRef.removeEventListener(this);

                    if (tokenResponse.isResult()) {
                        signInSecondaryDb(context, tokenResponse.getToken(), dbKey, organization, launchActivity, intent);
                    } else {
                        Log.d("MultiActive", dbKey + "KM remove ");
                        removeInActiveOrg(dbKey);
                        // When a screen was to be opened, another saved org is tried first; the
                        // event is posted only when none is left.
                        if (launchActivity) {
                            if (!switchOrgIFAvailable(context)) {
                                EventBus.getDefault().post(new UserInActiveEvent());
                                Log.d("secondaryDb", "failed");
                            }
                        } else {
                            EventBus.getDefault().post(new UserInActiveEvent());
                            Log.d("secondaryDb", "failed");
                        }

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Clears the stored current key, then switches to the first key the HashMap yields, whose
     * order is not defined; with no saved orgs it calls MainActivity.onLastUserSignOut and returns
     * false.
     */
    private boolean switchOrgIFAvailable(Context context) {
        HashMap<String, HashMap<String, String>> orgListData = AccountPrefs.getAllOrgList();
        SharedPrefsUtils.set(
                "Knownuggets",
                "current_db_key",
                ""
        );
        if (orgListData != null && orgListData.size() > 0) {
            for (String key : orgListData.keySet()) {
                new KnowMultiOrg().switchCurrentOrg(context, key);
                return true;
            }
        } else {
            MainActivity.onLastUserSignOut(context);
        }
        return false;
    }


    /**
     * Signs out only a key present in the saved org list, passing its orgId to the SDK and logging
     * a logout event for dbKey.
     */
    public static void signOutOnIsActive(Context context, String dbKey) {

        HashMap<String, HashMap<String, String>> orgListData = AccountPrefs.getAllOrgList();
        if (orgListData != null && orgListData.size() > 0) {
            HashMap<String, String> orgData = orgListData.get(dbKey);
            if (orgData != null) {
                Log.d("auth", dbKey + "KM singed out");
                KnowNuggetsSDK.getInstance().doOnSignOut(
                        context, dbKey, orgData.get("orgId"), true);
                new Analytics(context).logUserLogoutEvent(dbKey);
            }
        }
    }

    private void signInSecondaryDb(final Context context, String token, final String dbKey,
                                   final String orgId, final boolean launchActivity, final Intent intent) {

        // After sign-in, the screen is launched first, then notifications, the isActive check and
        // the org details are set up. A failed sign-in is logged and UserInActiveEvent is posted;
        // it is not retried.
        FirebaseAuth.getInstance(getAppInstance(context, dbKey)).signInWithCustomToken(token)
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {

                        // The screen opens before the setup calls below, with flags that start a
                        // fresh task.
                        if (launchActivity) {
                            if (intent == null) {
                                Intent i = new Intent(context, MainActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(i);
                            } else {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                            }
                        }


                        // orgId here is the organization value given to requestCustomToken, used
                        // as the org node name by all three calls.
                        registerForNotifications(context, dbKey, orgId);
                        setListenerForIsActive(context, dbKey, orgId);
                        setListenerForAllOrgDetail(context, dbKey, orgId);
                        Log.d("SecondaryDb", "success");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("SecondaryDb", "failed", e);
                        EventBus.getDefault().post(new UserInActiveEvent());
                    }
                });
    }

    /**
     * Saves this app's FCM token for the signed-in user under deviceIds at the database root and
     * under the org.
     */
    private void registerForNotifications(final Context context, final String dbKey, final String orgId) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The Task's completion listener runs on the main thread by default, so only
                    // the getInstanceId call itself is made on the new thread.
                    FirebaseInstanceId.getInstance(FirebaseApp.getInstance(dbKey)).getInstanceId()
                            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                @Override
                                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                    if (task.isSuccessful()) {

                                        String token = task.getResult().getToken();

                                        if (token != null) {
                                            // Without a signed-in user the token is only logged,
                                            // since both paths need the uid.
                                            if (FirebaseAuth.getInstance(FirebaseApp.getInstance(dbKey)).getCurrentUser() != null) {
                                                // Store the device token both globally and under the org
                                                FirebaseDatabase.getInstance(FirebaseApp.getInstance(dbKey)).getReference()
                                                        .child("deviceIds")
                                                        .child(FirebaseAuth.getInstance(FirebaseApp.getInstance(dbKey)).getCurrentUser().getUid())
                                                        .child("fcm").setValue(token);


                                                Helper.clientOrgRef(dbKey)
                                                        .child(orgId)
                                                        .child("deviceIds")
                                                        .child(FirebaseAuth.getInstance(FirebaseApp.getInstance(dbKey)).getCurrentUser().getUid())
                                                        .child("fcm").setValue(token);
                                            }
                                            Log.d("DEVICE_TOKEN", token + "");
                                        }
                                    } else {
                                        Log.w(TAG, "getInstanceId failed", task.getException());
                                    }
                                }
                            });
                } catch (Exception e) {
                    // Covers FirebaseApp.getInstance throwing when no app named dbKey exists; the
                    // error is only logged.
                    Log.d(TAG, "FCM ERROR" + e.getLocalizedMessage());
                }
            }
        }).start();
    }

}
