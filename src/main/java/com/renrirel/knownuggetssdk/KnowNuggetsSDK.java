/*
 * Holds the SDK's Firebase apps and the public calls a host app uses to set them up, authenticate,
 * sign out, manage tags and profile data, listen for new content and open content screens. Most
 * calls reach the database through getAppInstance(context), which on first use reads the
 * current_db_key preference, loads the credentials saved under that key, registers or reuses the
 * FirebaseApp of that name and caches it in firebaseAppsMap. Credentials must therefore already be
 * saved, by initializeFirebaseWithCredentials, initKNSDK or the three-argument saveCredentials,
 * before that call can build anything. Requests that need a server answer, such as custom tokens
 * and user details, push a request under a generated key and listen at the response path that uses
 * the same key. The app map, currentDbKey, the listener fields and the lastSeenCreatedAt watermark
 * are state of the single instance, and classes of this package reach its private parts through
 * the static accessors at the end.
 */
package com.renrirel.knownuggetssdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import bolts.Continuation;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormsListHelper;
import com.renrirel.knownuggetssdk.fbHelpers.project.ProjectsHelper;
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView;
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSSingleCourseFBHelper;
import com.renrirel.knownuggetssdk.modelClasses.KNError;
import com.renrirel.knownuggetssdk.modelClasses.KNInstanceCredentials;
import com.renrirel.knownuggetssdk.modelClasses.KNSDKException;
import com.renrirel.knownuggetssdk.modelClasses.Notification;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.modelClasses.lmsCallback.LMSCourseAnalytics;
import com.renrirel.knownuggetssdk.modelClasses.newcontent.KnNewContent;
import com.renrirel.knownuggetssdk.modelClasses.nuggetDetail.NuggetDetailResponse;
import com.renrirel.knownuggetssdk.onboarding.OnBoardingTransitionActivity;
import com.renrirel.knownuggetssdk.sdkhelper.BitesSDKHelper;
import com.renrirel.knownuggetssdk.sdkhelper.CourseFeedManager;
import com.renrirel.knownuggetssdk.sdkhelper.LMSSDKHelper;
import com.renrirel.knownuggetssdk.sdkhelper.NuggetFeedManager;
import com.renrirel.knownuggetssdk.sdkhelper.RoadBlockHelper;
import com.renrirel.knownuggetssdk.sdkhelper.ShiftSDKHelper;
import com.renrirel.knownuggetssdk.shiftend.ShiftEndAlarmRestorer;
import com.renrirel.knownuggetssdk.shiftend.ShiftEndAlarmScheduler;
import com.renrirel.knownuggetssdk.utils.ConfigFileManager;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.KNOWSDKHelper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.LogentriesUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.NotificationUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.ValidationUtils;
import com.renrirel.knownuggetssdk.utils.location.LocationHelper;
import com.renrirel.knownuggetssdk.utils.syncHelper.SDKsyncHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import counts.UserCountTracker;
import firestore.provider.FirestoreProvider;
import app.geocoding.AddressResolveTask;
import intentservice.BaseIntentService;

/**
 * There is one eager instance, INSTANCE, reachable through getInstance, and the private
 * constructor stops any other from being made. Every field below is therefore process-wide state
 * shared by all callers and by the listener and continuation classes that use the static
 * accessors.
 */
public class KnowNuggetsSDK {
    /**
     * App built by the credential paths. getAppInstance(context, credentials) returns this field
     * directly, while getAppInstance(context) and getFirebaseApp return the map entry, so the two
     * can differ when initAppFromCredentials has run but nothing is mapped under currentDbKey yet.
     */
    private FirebaseApp firebaseApp = null;
    /**
     * Maps a database key, as stored under current_db_key or passed to initAllDb, to its
     * FirebaseApp. It is a raw HashMap, so a null currentDbKey is a valid lookup that returns null
     * until something is stored under that key.
     */
    private HashMap firebaseAppsMap;
    /**
     * Sender id of the credentials most recently used to build options; each init path overwrites
     * it.
     */
    private String senderId = "";
    /**
     * Feature switches read and written only through the public getters and setters below. Caching
     * and commenting start enabled, offline saving and related nuggets start disabled.
     */
    private boolean cachingAllowed = true;
    private boolean commentingAllowed = true;
    private boolean savingOfflineAllowed = false;
    private boolean canLoadRelatedNuggets = false;
    private Class launcherClass;
    /**
     * Read by the three-argument launchLMSCourseView when it opens a course; nothing in this class
     * sets them, so callers set them before that launch.
     */
    public static boolean lmsShowFooter = false;
    public static boolean lmsShowHeader = false;
    public static boolean lmsShowTimer = false;
    /** Cleared when the modules of a completed course are shown. */
    public static boolean isLMSForNonLogin = false;
    /**
     * Guards ImageLoaderUtils.initializeImageLoader so it runs once per process, whichever of
     * getAppInstance, initialiseFresco or isUserAuthenticated comes first; the static accessors
     * let other classes read or reset it.
     */
    private boolean imageLoaded = false;
    public static boolean imageLoaderReady = false;
    /**
     * One-shot flags for isUserAuthenticated: the first check that finds a signed-in user attaches
     * the config listener and syncs config and preference, and later checks skip both while the
     * flags stay true.
     */
    private boolean scoobyConfigFetched = false;
    private boolean configSynced = false;
    /**
     * Created together with the singleton and handed out unchanged by getShiftSDKHelper.
     */
    private final ShiftSDKHelper shiftSDKHelper = new ShiftSDKHelper();

    /**
     * Built during class initialization, so getInstance needs no locking and always returns this
     * object.
     */
    private static final KnowNuggetsSDK INSTANCE = new KnowNuggetsSDK();
    /**
     * Set when authenticateUser writes a token request; other classes read it through
     * getAuthRequestStartTime.
     */
    private long authRequestStartTime = 0;
    /**
     * After 15000 ms, unless its handler callbacks were removed first, the runnable posted in
     * authenticateUser reports ERROR_AUTH_TIMEOUT.
     */
    private final long authTimeoutMillis = 15000;
    /**
     * Deadline for the single read in fetchTopNugget, after which its task fails with
     * ERROR_NUGGET_FETCH_TIMEOUT.
     */
    private final long fetchTimeoutMillis = 10000;
    private final long queryTimeoutMillis = 10000;
    private final long retryTimeoutMillis = 10000;
    private final long connectTimeoutMillis = 10000;
    private AuthListener authListener;
    /**
     * Read and written only through getLastCheckedTime and setLastCheckedTime by other classes of
     * the package.
     */
    private long lastCheckedTime = 0L;
    /**
     * Identifier from the latest authenticateUser call, passed with every message that
     * logToLogentries sends; it stays empty until that call.
     */
    private String customIdentifier = "";
    /**
     * Set by signOut(context, identifier) and read back through getSignOutIdentifier.
     */
    private String signOutIdentifier = "";
    /**
     * Set and read by other classes through setBackgroundTask and getBackgroundTask; cleanUp
     * cancels it with interruption allowed and drops the reference.
     */
    private AddressResolveTask backgroundTask;
    /**
     * Only initAppFromCredentials sets it, and only while it is still null, so persistence is
     * turned on here once for the app built there.
     */
    private FirebaseDatabase firebaseDatabase;
    /**
     * Holds the auth listener most recently created by createAuthListenerCallback or
     * getAppInstance; each new one replaces the field, so cleanUp can detach only the one held
     * here.
     */
    private FirebaseAuth.AuthStateListener authStateListener;
    private FirebaseAuth firebaseAuth;
    /**
     * Shared createdAt watermark for last-seen mode. The form and notification listeners report an
     * item only when its createdAt is at least this value and then raise it, and the static
     * accessors expose the same value to other classes.
     */
    private long lastSeenCreatedAt = 0;
    private FormsListHelper formsListHelper;
    /**
     * Key of the active app in firebaseAppsMap. It starts null; getAppInstance(context) loads it
     * from the current_db_key preference with sdkName as the default, while
     * getFirebaseApp(context) and initializeFirebaseWithCredentials use an empty default.
     */
    private String currentDbKey;
    // sdk dbs name
    private final String sdkName = "sdkName";
    /**
     * One listener and query per content type so each can be detached on its own. feedListener and
     * feedQuery hold the pair built by the latest listenForUserFeed call, whatever its type.
     */
    private ValueEventListener feedListener, generalListener, tasklistListener,
            courseListener, trainingListener, newFormListener, notificationListener;
    private Query feedQuery, generalQuery, tasklistQuery, courseQuery, trainingQuery,
            newFormQuery, notificationQuery;

    /**
     * Private so that INSTANCE is the only object; the app map starts empty and is filled lazily.
     */
    private KnowNuggetsSDK() {
        firebaseAppsMap = new HashMap();
    }

    public static KnowNuggetsSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Numeric codes carried by the KNError and KNSDKException values this class reports to
     * callers.
     */
    private final int ERROR_AUTH_TIMEOUT = 549;
    private final int ERROR_CODE_550 = 550;
    private final int ERROR_CODE_551 = 551;
    private final int ERROR_CODE_552 = 552;
    private final int ERROR_CODE_553 = 553;
    private final int ERROR_CODE_554 = 554;
    private final int ERROR_NO_FEED_DATA = 555;
    private final int ERROR_CODE_556 = 556;
    private final int ERROR_NO_TOP_NUGGET = 557;
    private final int ERROR_NUGGET_LOAD_FAILED = 558;
    private final int ERROR_NOT_AUTHENTICATED = 559;
    private final int ERROR_CODE_560 = 560;
    private final int ERROR_NUGGET_FETCH_TIMEOUT = 561;
    private final int ERROR_CODE_562 = 562;
    private final int ERROR_CODE_563 = 563;
    private final int ERROR_CODE_564 = 564;
    private final int ERROR_CODE_565 = 565;
    private final int ERROR_INVALID_KEY = 566;
    private final int ERROR_COLD_START_FAILED = 571;

    /**
     * Scans the apps registered with FirebaseApp for one whose name matches exactly; case matters
     * here, unlike the equalsIgnoreCase scan in initAppFromCredentials. With no apps registered
     * the loop does not run and the result is false.
     */
    public static boolean isFirebasePresent(Context context, String firebaseAppName) {
        for (int i = 0; i < FirebaseApp.getApps(context).size(); i++) {
            if (FirebaseApp.getApps(context).size() > 0) {
                if (FirebaseApp.getApps(context).get(i).getName().equals(firebaseAppName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes the credential fields twice: to the preference file named dbName followed by
     * Knownuggets, such as sdkNameKnownuggets for dbName sdkName, and through the two-argument
     * overload to the plain Knownuggets file. getCredentials(context, dbName) reads the first copy
     * and getCredentials(context) the second; the project id is stored in neither.
     */
    public static void saveCredentials(Context context, KNInstanceCredentials knInstanceCredentials,
                                       String dbName) {
        SharePrefUtils.set(context, dbName + "Knownuggets", "API_KEY", knInstanceCredentials.getApiKey());
        SharePrefUtils.set(context, dbName + "Knownuggets", "APP_ID", knInstanceCredentials.getAppId());
        SharePrefUtils.set(context, dbName + "Knownuggets", "STORAGE", knInstanceCredentials.getStorageBucket());
        SharePrefUtils.set(context, dbName + "Knownuggets", "DB_URL", knInstanceCredentials.getDatabaseUrl());
        SharePrefUtils.set(context, dbName + "Knownuggets", "senderId", knInstanceCredentials.getSenderId());
        SharePrefUtils.set(context, dbName + "Knownuggets", "FB_NAME", knInstanceCredentials.getFirebaseName());
        saveCredentials(context, knInstanceCredentials);
    }

    /**
     * Default copy of the credentials, the one getCredentials(context) reads; each call overwrites
     * the previous values key by key.
     */
    public static void saveCredentials(Context context, KNInstanceCredentials knInstanceCredentials) {
        SharePrefUtils.set(context, "Knownuggets", "API_KEY", knInstanceCredentials.getApiKey());
        SharePrefUtils.set(context, "Knownuggets", "APP_ID", knInstanceCredentials.getAppId());
        SharePrefUtils.set(context, "Knownuggets", "STORAGE", knInstanceCredentials.getStorageBucket());
        SharePrefUtils.set(context, "Knownuggets", "DB_URL", knInstanceCredentials.getDatabaseUrl());
        SharePrefUtils.set(context, "Knownuggets", "senderId", knInstanceCredentials.getSenderId());
        SharePrefUtils.set(context, "Knownuggets", "FB_NAME", knInstanceCredentials.getFirebaseName());
    }

    /**
     * Pushes an add request under userTagRequest for the current user. The write is fire and
     * forget: nothing here waits for or reports a result, and invalid input only produces an error
     * log line.
     */
    public void addTags(final @NonNull Context context, final @NonNull List<String> tags) {
        if (context == null) {
            Log.e("KnowNuggetsSDK", "Application context cannot be null.");
            return;
        }
        if (tags == null) {
            Log.e("KnowNuggetsSDK", "Tags cannot be null.");
            return;
        }
        if (tags.isEmpty()) {
            Log.e("KnowNuggetsSDK", "Tags cannot be empty.");
            return;
        }
        // Helper.getUserUid(context) is compared with the literal foo; on a match nothing is
        // written and, unlike setTags, nothing is logged.
        if (!Helper.getUserUid(context).equals("foo")) {
            logMessage(context, "ADD TAG REQUEST" + tags);
            HashMap<String, Object> tagData = new HashMap<>();
            tagData.put("userId", Helper.getUserUid(context));
            tagData.put("tags", tags);
            tagData.put("action", "add");
            // push() creates a child with a generated key, so repeated calls queue separate
            // requests instead of overwriting one another.
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("userTagRequest").push().setValue(tagData);
        }
    }

    /**
     * Requests a custom token through the database: the request goes under customToken/request
     * with a generated key, and CustomTokenListener watches customToken/response under that same
     * key. A handler posted for authTimeoutMillis reports ERROR_AUTH_TIMEOUT unless its callbacks
     * are removed first. A null or empty key or user id fails at once with ERROR_INVALID_KEY and
     * nothing is written.
     */
    public void authenticateUser(Activity activity, @NonNull String apiKey, @NonNull String userId, final SdkAuthCallBacks sdkAuthCallBacks) {
        if (apiKey == null || apiKey.isEmpty() || userId == null || userId.isEmpty()) {
            if (sdkAuthCallBacks != null)
                sdkAuthCallBacks.onSdkAuthFailure(new KNError(ERROR_INVALID_KEY, "Invalid key or identifier."));
            return;
        }
        // The identifier is saved in kn_identifier_pref and kept in customIdentifier before any
        // network work, so every log line from here on carries it.
        SharePrefUtils.set(activity.getApplicationContext(), "kn_identifier_pref", "kn_identifier", userId);
        customIdentifier = userId;
        logMessage(activity.getApplicationContext(), "CUSTOM TOKEN REQUEST");
        HashMap<String, Object> tokenRequest = new HashMap<>();
        tokenRequest.put("apiKey", apiKey);
        tokenRequest.put("userIdentifier", userId);
        tokenRequest.put("createdAt", ServerValue.TIMESTAMP);
        final DatabaseReference dbReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(activity.getApplicationContext())).getReference();
        // The push key is generated on the device, so the matching response path is known before
        // the request is even written.
        DatabaseReference mDatabaseReference = dbReference.child("customToken").child("request").push();
        String requestId = mDatabaseReference.getKey();
        final DatabaseReference mDatabaseReference1 = dbReference.child("customToken").child("response").child(requestId);
        mDatabaseReference.setValue(tokenRequest);
        LogUtils.LOGE("KnowNuggetsSDK", "Auth token requested");
        authRequestStartTime = System.currentTimeMillis();
        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, such as the main thread.
        final Handler handler = new Handler();
        // The listener receives the same handler, which lets it clear the pending timeout when a
        // response arrives.
        final ValueEventListener customTokenListener = new CustomTokenListener(this, handler,
                mDatabaseReference1, activity, sdkAuthCallBacks);
        mDatabaseReference1.addValueEventListener(customTokenListener);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the response hasn't been received by now
                mDatabaseReference1.removeEventListener(customTokenListener);
                handler.removeCallbacksAndMessages(null);  // Optional: Remove any other pending
                // tasks in the handler
                if (sdkAuthCallBacks != null)
                    sdkAuthCallBacks.onSdkAuthFailure(new KNError(ERROR_AUTH_TIMEOUT, "Timed out. Couldn't reach server."));
                logMessage(activity, "E" + ERROR_AUTH_TIMEOUT);
            }
        }, authTimeoutMillis);
    }

    /**
     * Cancels the address task with interruption allowed and detaches the auth listener held in
     * authStateListener. firebaseAuth is nulled but authStateListener keeps its reference, so a
     * second call skips the removal.
     */
    public void cleanUp() {
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        if (firebaseAuth != null && authStateListener != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
            firebaseAuth = null;
        }
    }

    // utility apis
    public void clearAllTags(final @NonNull Context context) {
        // Same request shape as addTags but with action clear and no tags list, gated by the same
        // foo uid check.
        if (context == null) {
            Log.e("KnowNuggetsSDK", "Application context cannot be null.");
            return;
        }
        if (!Helper.getUserUid(context).equals("foo")) {
            logMessage(context, "CLEAR TAG REQUEST");
            HashMap<String, Object> tagData = new HashMap<>();
            tagData.put("userId", Helper.getUserUid(context));
            tagData.put("action", "clear");
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("userTagRequest").push().setValue(tagData);
        }
    }

    /**
     * Forgets every mapped app without deleting it from FirebaseApp, so the next
     * getAppInstance(context) finds the still-registered app by name through findExistingApp and
     * maps it again. Any exception from the Firestore cleanup is printed and ignored.
     */
    public void clearAppInstance() {
        if (firebaseAppsMap != null) {
            firebaseAppsMap.clear();
        }
        try {
            FirestoreProvider.INSTANCE.clearFirestore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outcome of authenticateUser; this class itself only reports failures with ERROR_INVALID_KEY
     * or ERROR_AUTH_TIMEOUT, and other outcomes come from CustomTokenListener.
     */
    public interface SdkAuthCallBacks {
        void onSdkAuthSuccess();

        void onSdkAuthFailure(KNError error);
    }

    /**
     * Does nothing when getFirebaseApp(context) has no mapped app. Otherwise Firebase calls the
     * listener on registration and on each auth change; the first call with a signed-in user
     * resolves it through Helper.resolve, calls onSignedIn once, clears authListener and detaches
     * itself. Calls without a user only log, so the listener stays attached until a user appears.
     */
    public void createAuthListenerCallback(final Context context) {
        if (getInstance().getFirebaseApp(context) == null)
            return;

        firebaseAuth = FirebaseAuth.getInstance(getInstance().getFirebaseApp(context));
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    LogUtils.LOGD("KnowNuggetsSDK", "SDK has user: " + user.getUid());
                    Helper.resolve(context, user.getUid());
                    Logger.addRecordToLog("KnowNuggetsSDK/" + "SDK has user: " + user.getUid());
                    if (authListener != null) {
                        authListener.onSignedIn(user);
                        removeAuthListner();
                    }
                    firebaseAuth.removeAuthStateListener(this);
                } else {
                    LogUtils.LOGD("KnowNuggetsSDK", "SDK missing user");
                    Logger.addRecordToLog("KnowNuggetsSDK/" + "SDK missing user");
                }
            }
        };

        firebaseAuth.addAuthStateListener(authStateListener);
    }

    /**
     * Signs a user out of the app with the given name: cancels shift-end alarms, deletes the
     * cached config for that uid and organization, then starts four removals of the fcm and id
     * entries under deviceIds, in the app's own database and under the organization node from
     * Helper.clientOrgRef. The removals are not awaited; when isSignOutAllowed is true,
     * FirebaseAuth.signOut runs right after they are started. A failing config deletion is logged
     * as a warning and does not stop the rest.
     */
    public void doOnSignOut(Context context, String appName, String organizationId,
                            boolean isSignOutAllowed) {
        cancelShiftEndAlarms(context);
        try {
            String userIdForConfig = null;
            if (FirebaseApp.getInstance(appName) != null) {
                userIdForConfig = FirebaseAuth.getInstance(FirebaseApp.getInstance(appName)).getUid();
            }
            if (userIdForConfig != null) {
                ConfigFileManager.deleteConfig(context, userIdForConfig, organizationId);
            }
        } catch (Exception e) {
            Log.w("KnowNuggetsSDK", "deleteConfig in doOnSignOut(appName) failed: " + e.getMessage());
        }
        // The device entries are cleared only while the app still has a uid; without one nothing
        // further happens, including the sign-out.
        if (FirebaseApp.getInstance(appName) != null) {
            if (FirebaseAuth.getInstance(FirebaseApp.getInstance(appName)).getUid() != null) {
                FirebaseDatabase.getInstance(FirebaseApp.getInstance(appName)).getReference()
                        .child("deviceIds")
                        .child(FirebaseAuth.getInstance(FirebaseApp.getInstance(appName)).getUid())
                        .child("fcm")
                        .removeValue()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d("remove", "ufsuccess");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d("remove", "uffailed");
                            }
                        });
                FirebaseDatabase.getInstance(FirebaseApp.getInstance(appName)).getReference()
                        .child("deviceIds")
                        .child(FirebaseAuth.getInstance(FirebaseApp.getInstance(appName)).getUid())
                        .child("id")
                        .removeValue()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d("remove", "uisuccess");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d("remove", "uifailed");
                            }
                        });
                Helper.clientOrgRef(appName).child(organizationId)
                        .child("deviceIds")
                        .child(FirebaseAuth.getInstance(FirebaseApp.getInstance(appName)).getUid())
                        .child("fcm")
                        .removeValue()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d("remove", "cufsuccess");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d("remove", "cuffailed");
                            }
                        });
                Helper.clientOrgRef(appName).child(organizationId)
                        .child("deviceIds")
                        .child(FirebaseAuth.getInstance(FirebaseApp.getInstance(appName)).getUid())
                        .child("id")
                        .removeValue()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d("remove", "cuisuccess");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d("remove", "cuifailed");
                            }
                        });
                if (isSignOutAllowed) {
                    FirebaseAuth.getInstance(FirebaseApp.getInstance(appName)).signOut();
                }
            }
        }
    }

    /**
     * Builds the app from the given credentials only while firebaseApp is null; after that the
     * credentials are ignored and the same app is returned even if they differ. Null or incomplete
     * credentials make initAppFromCredentials throw IllegalArgumentException.
     */
    public FirebaseApp getAppInstance(final Context context, KNInstanceCredentials credentials) {
        if (firebaseApp == null) {
            initAppFromCredentials(context, credentials);
        }
        return firebaseApp;
    }

    /**
     * Lazily builds and caches the app for the current database key, returning at once when the
     * map already has an entry for currentDbKey. Otherwise it reloads the key from current_db_key
     * with default sdkName, reads the credentials saved under it, reuses a registered app of that
     * name or initializes a new one, enables persistence, and adds a one-shot auth listener that
     * resolves a signed-in user. It returns null when credentials are missing or initialization
     * fails.
     */
    public FirebaseApp getAppInstance(final Context context) {
        if (firebaseAppsMap.get(currentDbKey) == null) {
            currentDbKey = SharePrefUtils.getString(context, "Knownuggets", "current_db_key", sdkName);
            Log.d("sharedPref", "gettingKey");
            KNInstanceCredentials credentials = getCredentials(context, currentDbKey);
            // Credentials count as present only when the API key is non-empty; the other fields
            // are not checked on this path.
            if (credentials != null && credentials.getApiKey() != null
                    && !credentials.getApiKey().isEmpty()) {
                FirebaseOptions firebaseOptions = new FirebaseOptions.Builder()
                        .setDatabaseUrl(credentials.getDatabaseUrl())
                        .setApiKey(credentials.getApiKey())
                        .setApplicationId(credentials.getAppId())
                        .setGcmSenderId(credentials.getSenderId())
                        .setProjectId(resolveProjectId(credentials.getStorageBucket(),
                                credentials.getProjectId()))
                        .setStorageBucket(credentials.getStorageBucket()).build();
                senderId = credentials.getSenderId();
                // Reuse matters because FirebaseApp.initializeApp throws when the name is already
                // registered, as it is after clearAppInstance or when
                // initializeFirebaseWithCredentials registered the same key.
                firebaseApp = findExistingApp(context);
                if (firebaseApp == null) {
                    try {
                        firebaseApp = FirebaseApp.initializeApp(context, firebaseOptions, currentDbKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The entry is stored even when initialization threw and firebaseApp is null, so
                // the final get returns null for that key.
                firebaseAppsMap.put(currentDbKey, firebaseApp);
                try {
                    // Firebase accepts setPersistenceEnabled only before the database instance is
                    // first used; a later call throws and is caught here, and the instance keeps
                    // its earlier setting.
                    FirebaseDatabase dbRef = FirebaseDatabase.getInstance(getInstance().getFirebaseApp(context));
                    dbRef.setPersistenceEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("setPersistenceEnabled", currentDbKey + " getInstance");
            } else {
                handleMissingCredentials(context);
            }
            if (firebaseApp != null) {
                firebaseAuth = FirebaseAuth.getInstance(firebaseApp);
                // Firebase calls this listener right after registration, and it detaches whatever
                // listener authStateListener holds at that moment, so it normally only resolves a
                // user who is already signed in when the app is built.
                authStateListener = new FirebaseAuth.AuthStateListener() {
                    @Override
                    public void onAuthStateChanged(FirebaseAuth auth) {
                        if (auth != null && authStateListener != null) {
                            auth.removeAuthStateListener(authStateListener);
                        }
                        FirebaseUser user = auth.getCurrentUser();
                        if (user != null) {
                            LogUtils.LOGD("KnowNuggetsSDK", "SDK has user: " + user.getUid());
                            Helper.resolve(context, user.getUid());
                            Logger.addRecordToLog("KnowNuggetsSDK/" + "SDK has user: " + user.getUid());
                        } else {
                            LogUtils.LOGD("KnowNuggetsSDK", "SDK missing user");
                            Logger.addRecordToLog("KnowNuggetsSDK/" + "SDK missing user");
                        }
                    }
                };
                firebaseAuth.addAuthStateListener(authStateListener);
            }
            // The image loader is set up on this path as well, once per process, because many SDK
            // calls pass through here before anything else.
            if (!imageLoaded) {
                ImageLoaderUtils.initializeImageLoader(context);
                imageLoaded = true;
            }
        }
        return (FirebaseApp) firebaseAppsMap.get(currentDbKey);
    }

    /**
     * KNOWSDKBuilder is an inner class, so it can only be created through an SDK instance like
     * this one; both arguments go straight to LMSSDKHelper.LMSBuilder.
     */
    public KNOWSDKBuilder getCourseLaunchBuilder(@Nullable Context context, @Nullable String alias) {
        return new KNOWSDKBuilder(context, alias);
    }

    /**
     * checkAuthenticated reports its own failure to knResult, so the loader runs only for a
     * non-null context and a signed-in user.
     */
    public void getCourseList(Context context, final KNResult knResult, int pageNumber,
                              boolean isNext, QueryLimits limits) {

        if (checkAuthenticated(context, knResult)) {
            CourseFeedManager manager = new CourseFeedManager();
            manager.loadCourseFeed(context, knResult, pageNumber, isNext, limits);
        }
    }

    /**
     * Reads the set that saveCredentials(context, creds, instanceName) writes, using an
     * empty-string default for each absent value. No project id is stored, so it is empty and
     * resolveProjectId takes it from the storage bucket.
     */
    public KNInstanceCredentials getCredentials(Context context, String instanceName) {
        KNInstanceCredentials renrirelInstanceCredentials = new KNInstanceCredentials();
        renrirelInstanceCredentials.setApiKey(SharePrefUtils.getString(context,
                instanceName + "Knownuggets", "API_KEY", ""));
        renrirelInstanceCredentials.setAppId(SharePrefUtils.getString(context,
                instanceName + "Knownuggets", "APP_ID", ""));
        renrirelInstanceCredentials.setStorageBucket(SharePrefUtils.getString(context,
                instanceName + "Knownuggets", "STORAGE", ""));
        renrirelInstanceCredentials.setDatabaseUrl(SharePrefUtils.getString(context,
                instanceName + "Knownuggets", "DB_URL", ""));
        renrirelInstanceCredentials.setSenderId(SharePrefUtils.getString(context,
                instanceName + "Knownuggets", "senderId", ""));
        renrirelInstanceCredentials.setFirebaseName(SharePrefUtils.getString(context,
                instanceName + "Knownuggets",
                "FB_NAME", ""));
        renrirelInstanceCredentials.setProjectId("");
        return renrirelInstanceCredentials;
    }

    /**
     * Only reads the map and never builds an app, so it returns null until getAppInstance or an
     * init call has stored one under currentDbKey.
     */
    public FirebaseApp getFirebaseApp() {
        return (FirebaseApp) firebaseAppsMap.get(currentDbKey);
    }

    /**
     * Fills currentDbKey from preferences when it is null or empty, with an empty default unlike
     * getAppInstance's sdkName default, and then only looks the key up in the map.
     */
    public FirebaseApp getFirebaseApp(Context context) {
        if (currentDbKey == null || currentDbKey.isEmpty()) {
            currentDbKey = SharePrefUtils.getString(context, "Knownuggets", "current_db_key", "");
        }
        return (FirebaseApp) firebaseAppsMap.get(currentDbKey);
    }

    public Class getLauncherClass() {
        return launcherClass;
    }

    public String getSenderId() {
        return senderId;
    }

    public ShiftSDKHelper getShiftSDKHelper() {
        return this.shiftSDKHelper;
    }

    /**
     * When no user is signed in nothing further happens: tagsCallback receives neither
     * onTagsSuccess nor onTagsFailed.
     */
    public void getTags(final @NonNull Context context, final @NonNull TagsCallback tagsCallback) {
        if (context == null) {
            Log.e("KnowNuggetsSDK", "Application context cannot be null.");
            return;
        }
        if (tagsCallback == null) {
            Log.e("KnowNuggetsSDK", "TagsCallback cannot be null.");
            return;
        }
        if (isAuthenticated(context)) {
            KNOWSDKHelper.Companion.getTags(context, tagsCallback);
        }
    }

    /**
     * Same authentication gate as getCourseList; lastHours, shouldFetchRoadblock and limits are
     * passed unchanged to NuggetFeedManager.loadPinnedNuggets.
     */
    public void getTopPinnedFeedNugget(final @NonNull Context context, final @NonNull KNResult knResult, int lastHours, boolean shouldFetchRoadblock,
                                       PinnedLimits limits) {
        if (checkAuthenticated(context, knResult)) {
            NuggetFeedManager feedManager = new NuggetFeedManager();
            feedManager.loadPinnedNuggets(context, knResult, lastHours, shouldFetchRoadblock, limits);
        }
    }

    /**
     * Registers an extra app named instanceName from the credentials saved for that name and maps
     * it, so getAppInstance returns it once currentDbKey equals that name. It returns quietly when
     * no API key is saved, and since FirebaseApp.initializeApp throws for a name already
     * registered, a second call for the same name in one process throws.
     */
    public void initAllDb(Context context, String instanceName) {
        KNInstanceCredentials credentials = getCredentials(context, instanceName);
        if (credentials == null || credentials.getApiKey() == null ||
                credentials.getApiKey().isEmpty()) {
            return;
        }
        FirebaseOptions firebaseOptions = new FirebaseOptions.Builder()
                .setDatabaseUrl(credentials.getDatabaseUrl())
                .setApiKey(credentials.getApiKey())
                .setApplicationId(credentials.getAppId())
                .setGcmSenderId(credentials.getSenderId())
                .setProjectId(resolveProjectId(credentials.getStorageBucket(),
                        credentials.getProjectId()))
                .setStorageBucket(credentials.getStorageBucket()).build();
        senderId = credentials.getSenderId();
        FirebaseApp instanceApp = FirebaseApp.initializeApp(context, firebaseOptions, instanceName);
        if (firebaseAppsMap != null) firebaseAppsMap.put(instanceName, instanceApp);
        try {
            FirebaseDatabase dbRef = FirebaseDatabase.getInstance(FirebaseApp.getInstance(instanceName));
            dbRef.setPersistenceEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("setPersistenceEnabled", instanceName + " initAllDb");
    }

    /**
     * Installs the shift-end alarm restorer, ignoring any exception, then writes null to
     * coldStart/response. onSuccess fires once the database confirms that write; a rejected write
     * reports ERROR_COLD_START_FAILED to onFailure.
     */
    public void initKNApp(KNAppInit knAppInit, final Context context) {
        try {
            ShiftEndAlarmRestorer.INSTANCE.install(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FirebaseDatabase.getInstance(getInstance().getAppInstance(context)).getReference()
                .child("coldStart").child("response").setValue(null)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        knAppInit.onSuccess();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                KNError knError = new KNError(ERROR_COLD_START_FAILED,
                        "Failed to init app(cold start)");
                knAppInit.onFailure(knError);
            }
        });
    }

    /**
     * Builds the sdkName app from these credentials on the first call only; later calls return
     * without effect because firebaseApp is already set.
     */
    public void initKNSDK(Context context, KNInstanceCredentials instanceCredentials) {
        getAppInstance(context, instanceCredentials);
    }

    /**
     * Shares the imageLoaded guard with getAppInstance and isUserAuthenticated, so the image
     * loader is initialized once whichever of them runs first.
     */
    public void initialiseFresco(Context context) {
        if (!imageLoaded) {
            ImageLoaderUtils.initializeImageLoader(context);
            imageLoaded = true;
        }
    }

    /**
     * Registers the app for the current database key from the credentials passed in, saving them
     * under that key first so that getAppInstance(context) can rebuild the mapping later.
     * Credentials that are null or have no API key go to handleMissingCredentials and no app is
     * registered.
     */
    public void initializeFirebaseWithCredentials(final Context context,
                                                  KNInstanceCredentials instanceCredentials) {
        currentDbKey = SharePrefUtils.getString(context, "Knownuggets", "current_db_key", "");
        if (instanceCredentials == null) {
            handleMissingCredentials(context);
            return;
        }
        if (instanceCredentials.getApiKey() == null ||
                instanceCredentials.getApiKey().isEmpty()) {
            handleMissingCredentials(context);
            return;
        }
        currentDbKey = SharePrefUtils.getString(context,
                "Knownuggets", "current_db_key", "");
        Log.d("sharedPref", "gettingKey");
        // The app name and the preference file name both come from current_db_key, so the saved
        // FB_NAME matches the key the app is mapped under.
        instanceCredentials.setFirebaseName(currentDbKey);
        saveCredentials(context, instanceCredentials, currentDbKey);

        FirebaseOptions firebaseOptions = new FirebaseOptions.Builder()
                .setDatabaseUrl(instanceCredentials.getDatabaseUrl())
                .setApiKey(instanceCredentials.getApiKey())
                .setApplicationId(instanceCredentials.getAppId())
                .setGcmSenderId(instanceCredentials.getSenderId())
                .setProjectId(resolveProjectId(instanceCredentials.getStorageBucket(),
                        instanceCredentials.getProjectId()))
                .setStorageBucket(instanceCredentials.getStorageBucket()).build();
        senderId = instanceCredentials.getSenderId();
        firebaseApp = findExistingApp(context);
        // Unlike getAppInstance, an exception from initializeApp is not caught here and reaches
        // the caller.
        if (firebaseApp == null) {
            firebaseApp = FirebaseApp.initializeApp(context, firebaseOptions,
                    currentDbKey);
        }
        firebaseAppsMap.put(currentDbKey, firebaseApp);
        try {
            FirebaseDatabase dbRef = FirebaseDatabase.getInstance(getInstance().getFirebaseApp(context));
            dbRef.setPersistenceEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("setPersistenceEnabled", currentDbKey + " init");

    }

    /**
     * True when the current app has a signed-in user, in which case Helper.resolve is also called
     * with that uid; the call may first build the app through getAppInstance.
     */
    public boolean isAuthenticated(final Context context) {
        final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(getInstance().getAppInstance(context));
        final FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser == null) {
            return false;
        }
        Helper.resolve(context, firebaseUser.getUid());
        return true;
    }

    public boolean isCachingAllowed() {
        return cachingAllowed;
    }
    public boolean isCanLoadRelatedNuggets() {
        return canLoadRelatedNuggets;
    }

    public boolean isCommentingAllowed() {
        return commentingAllowed;
    }

    public boolean isSavingOfflineAllowed() {
        return savingOfflineAllowed;
    }

    /**
     * Builds the app from the given credentials if needed and saves their API key through
     * DataUtils.saveGoogleApiKey whether or not a user is signed in. For a signed-in user the
     * first call also starts the config listener and the config and preference sync, and later
     * calls skip those steps because of the flags.
     */
    public boolean isUserAuthenticated(Context context, KNInstanceCredentials credentials) {
        if (!imageLoaded) {
            ImageLoaderUtils.initializeImageLoader(context);
            imageLoaded = true;
        }
        FirebaseAuth fbAuth = FirebaseAuth.getInstance(getInstance().getAppInstance(context,
                credentials));
        FirebaseUser firebaseUser = fbAuth.getCurrentUser();
        DataUtils.saveGoogleApiKey(context, credentials.getApiKey());
        if (firebaseUser == null) {
            return false;
        } else {
            // scoobyConfigFetched becomes true even when listenForScoobyConfig returns early for
            // an empty organization, so later calls do not try again.
            if (!scoobyConfigFetched) {
                listenForScoobyConfig(context);
                scoobyConfigFetched = true;
            }
            if (!configSynced) {
                SDKsyncHelper.Companion.syncConfig(context);
                SDKsyncHelper.Companion.syncPreference(context);
                configSynced = true;
            }
            Helper.resolve(context, firebaseUser.getUid());
            return true;
        }
    }

    /**
     * A null or empty alias is reported through onNuggetLaunchFailed. Otherwise the alias is
     * resolved to a nugget id before AliasLaunchContinuation runs.
     */
    public void launchAnnouncementView(final Context context, String nuggetAliasId, final NuggetLaunchCallback callback) {
        if (nuggetAliasId == null || nuggetAliasId.isEmpty()) {
            if (callback != null) {
                callback.onNuggetLaunchFailed("Nugget Alias Id can't be empty or null");
            }
            return;
        }
        // Helper.getNuggetId returns a Bolts task; AliasLaunchContinuation receives its outcome
        // together with the callback, so launch success or failure is reported from there.
        Helper.getNuggetId(context, nuggetAliasId)
                .continueWith(new AliasLaunchContinuation(this, context, callback));
    }

    /**
     * Every argument, null ones included, goes straight to BitesSDKHelper.launchBitesActivity,
     * which decides how to handle them.
     */
    public void launchBitesView(@Nullable Context context, @Nullable String alias, @Nullable NuggetLaunchCallback callback) {
        new BitesSDKHelper().launchBitesActivity(context, alias, callback);
    }

    /**
     * Unlike the callback-based launchers, bad input and a missing sign-in are thrown:
     * IllegalArgumentException for a null or blank key, RuntimeException when
     * Helper.isAuthenticated is false. The form activity receives the key as the formAliasId
     * extra.
     */
    public void launchFormView(final Context context, final String formKey) {
        if (formKey == null)
            throw new IllegalArgumentException("Form Id is null");
        if (formKey.trim().isEmpty()) {
            throw new IllegalArgumentException("Form Id is empty");
        }
        if (!Helper.isAuthenticated(context))
            throw new RuntimeException("User is not authenticated");
        Intent formIntent = new Intent(context,
                FormViewActivity.class);
        formIntent.putExtra("formAliasId", formKey);
        context.startActivity(formIntent);
    }

    /**
     * Shorthand for the eight-argument overload with no key and alwaysScrape false.
     */
    public void launchLMSCourseView(final Context context, String courseId,
                                    boolean showHeader, boolean showTimer,
                                    boolean showFooter, LMSCourseViewCallBack lmsCourseViewCallBack
    ) {
        launchLMSCourseView(context, courseId, showHeader, null,
                false, showTimer, showFooter, lmsCourseViewCallBack);
    }

    /**
     * Same as the overload above but forwards key.
     */
    public void launchLMSCourseView(final Context context, String courseId,
                                    boolean showHeader, boolean showTimer,
                                    boolean showFooter, String key,
                                    LMSCourseViewCallBack lmsCourseViewCallBack) {
        launchLMSCourseView(context, courseId, showHeader, key,
                false, showTimer, showFooter, lmsCourseViewCallBack);
    }

    /**
     * Looks the course up by id through LMSSingleCourseFBHelper.callCourseDetails. Display options
     * come from the static lmsShowHeader, lmsShowFooter and lmsShowTimer fields and the alias and
     * key are passed as empty strings. Preconditions throw as in launchFormView, and
     * lmsCourseViewCallBack is used without a null check, so callers must pass one.
     */
    public void launchLMSCourseView(final Context context, String courseId,
                                    LMSCourseViewCallBack lmsCourseViewCallBack) {
        if (courseId == null)
            throw new IllegalArgumentException("Course Id is null");
        if (courseId.trim().isEmpty()) {
            throw new IllegalArgumentException("Course Id is empty");
        }
        if (!Helper.isAuthenticated(context))
            throw new RuntimeException("User is not authenticated");

        LMSSingleCourseFBHelper.callCourseDetails(context, courseId,
                new LMSSingleCourseFBHelper.LMSCourseForUserFBCallback() {
                    @Override
                    public void onLMSCourseForUserFailed(String reason) {
                        lmsCourseViewCallBack.onLMSCourseFailed();
                        logMessage(context, "DL_FAILED " + reason);
                    }

                    @Override
                    public void onLMSCourseForUserSuccess(HashMap courseMap,
                                                          boolean isSurveyCourse) {
                        // onLMSCourseSuccess is called before the detail screen is launched, so
                        // the host hears of success even if that launch then fails.
                        lmsCourseViewCallBack.onLMSCourseSuccess();
                        launchCourseDetailView(context, courseMap, isSurveyCourse, "",
                                lmsShowHeader, lmsCourseViewCallBack, "", lmsShowFooter,
                                lmsShowTimer, Boolean.TRUE);
                    }
                });
    }

    /**
     * Starts the onboarding activity and then stores the callback and the back-button lock in
     * static fields of its companion; no authentication or alias check happens on this path.
     */
    public void launchOnBoardingView(final Context context, String alias, boolean lockBackButton,
                                     LMSCourseViewCallBack lmsCourseViewCallBack) {
        Intent launchIntent = OnBoardingTransitionActivity.Companion.
                getActivity(context, alias);
        context.startActivity(launchIntent);
        OnBoardingTransitionActivity.Companion.setLMSCourseViewCallBack(lmsCourseViewCallBack);
        OnBoardingTransitionActivity.Companion.setLockBackButton(lockBackButton);
    }

    /**
     * Builds a throwaway Nugget carrying only the key and the general type, just to ask
     * Helper.isNuggetPresentInFeed whether it is in the user's feed; FeedLaunchContinuation acts
     * on the answer and reports to the callback.
     */
    public void launchSingleAnnouncementView(Context context, String key, NuggetLaunchCallback callback) {
        Nugget temp = new Nugget();
        temp.setKey(key);
        temp.setClassificationType(KnContentType.KN_GENERAL_NUGGET);

        Helper.isNuggetPresentInFeed(context, temp)
                .continueWith(new FeedLaunchContinuation(this, context, key, callback));
    }

    /**
     * Reports onNuggetLaunchSuccess right after asking BitesSDKHelper to fetch and launch, without
     * waiting for the fetch; launchCallback must not be null.
     */
    public void launchSingleBitesView(Context context, String bitesId, NuggetLaunchCallback launchCallback) {
        BitesSDKHelper bitesSDKHelper = new BitesSDKHelper();
        bitesSDKHelper.getNuggetAndLaunch(context, bitesId);
        launchCallback.onNuggetLaunchSuccess();
    }

    /**
     * Only drops the reference: a Firebase auth listener registered by createAuthListenerCallback
     * stays attached but has nothing to forward onSignedIn to.
     */
    public void removeAuthListner() {
        authListener = null;
    }
    /**
     * Stops the course count listener kept by UserCountTracker; the feed count listener is stopped
     * separately below.
     */
    public void removeListenerForCourseCount() {
        UserCountTracker.INSTANCE.stopCourseCountListener();
    }

    public void removeListenerForFeedCount() {
        UserCountTracker.INSTANCE.stopUserFeedCountListener();
    }

    /**
     * Detaches the per-type feed, form and notification listeners. The query and listener fields keep their
     * values.
     */
    public void removeListenerForNewContent() {

        if (generalQuery != null && generalListener != null) {
            generalQuery.removeEventListener(generalListener);
        }
        if (tasklistQuery != null && tasklistListener != null) {
            tasklistQuery.removeEventListener(tasklistListener);

        }
        if (trainingQuery != null && trainingListener != null) {
            trainingQuery.removeEventListener(trainingListener);

        }
        if (courseQuery != null && courseListener != null) {
            courseQuery.removeEventListener(courseListener);

        }
        if (newFormQuery != null && newFormListener != null) {
            newFormQuery.removeEventListener(newFormListener);

        }
        if (notificationQuery != null && notificationListener != null) {
            notificationQuery.removeEventListener(notificationListener);
        }

    }

    public void setAuthListener(AuthListener listener) {
        authListener = listener;
    }

    public void setCachingAllowed(boolean savingCachingAllowed) {
        cachingAllowed = savingCachingAllowed;
    }
    public void setCanLoadRelatedNuggets(boolean canLoadRelatedNuggets) {
        this.canLoadRelatedNuggets = canLoadRelatedNuggets;
    }
    public void setCommentingAllowed(boolean commentingAllowed) {
        this.commentingAllowed = commentingAllowed;
    }

    /**
     * Setting false makes the next isUserAuthenticated call that finds a user run the config and
     * preference sync again.
     */
    public void setConfigSynced(boolean synced) {
        configSynced = synced;
    }

    /**
     * Needed by showSignOutNotification, which logs and shows nothing while this is null.
     */
    public void setLauncherClass(Class clazz) {
        launcherClass = clazz;
    }

    /**
     * Delegates to UserCountTracker without the authentication check that setListenerForFeedCount
     * makes.
     */
    public void setListenerForCourseCount(Context context, LMSCourseCountCallBack callback) {
        UserCountTracker.INSTANCE.startCourseCountListener(context, callback);
    }

    /**
     * A signed-out user gets a single count of 0 at once and no listener. Exceptions while
     * starting the tracker listener are swallowed, and in that case the listener is never called.
     */
    public void setListenerForFeedCount(final Context context, final UserFeedCountListener listener) {
        if (!Helper.isAuthenticated(context)) {
            listener.onUserFeedCountChanged(0);
            return;
        }
        try {
            UserCountTracker.INSTANCE.startUserFeedCountListener(context, listener);
        } catch (Exception e) {

        }
    }

    /**
     * Attaches six listeners that all report to the same knResult: one per feed type (general,
     * tasklist, training, course), one for new forms and one for notifications. A null context is
     * logged but not returned on; each helper then logs and skips itself. Each helper first
     * detaches its previous listener, so calling again replaces listeners instead of adding more.
     */
    public void setListenerForNewContent(final Context context, final KNResult knResult,
                                         final boolean listenFromLastSeen) {
        if (context == null) {
            Log.e("KnowNuggetsSDK", "application context cannot be null");
        }
        listenForUserFeed(context, knResult, KnContentType.KN_GENERAL_NUGGET, listenFromLastSeen);
        listenForUserFeed(context, knResult, KnContentType.KN_TODO_NUGGET, listenFromLastSeen);
        listenForUserFeed(context, knResult, KnContentType.KN_LEARN_NUGGET, listenFromLastSeen);
        listenForUserFeed(context, knResult, KnContentType.KN_COURSE, listenFromLastSeen);
        listenForNewForms(context, knResult, KnContentType.KN_NEW_FORM, listenFromLastSeen);
        listenForNotifications(context, knResult, listenFromLastSeen);
    }

    /**
     * Forwards to RoadBlockHelper with isBackground and the callback unchanged.
     */
    public void setRoadBlockContentListener(Context context, boolean isBackground,
                                            RoadBlockNuggetCallback roadBlockNuggetCallback) {
        RoadBlockHelper.Companion.setRoadBlockContentListener(context, isBackground,
                roadBlockNuggetCallback);
    }

    public void setSavingOfflineAllowed(boolean savingOfflineIsAllowed) {
        savingOfflineAllowed = savingOfflineIsAllowed;
    }

    /**
     * Pushes a set request directly under userTagRequest, the same path as addTags; for a foo uid
     * it logs FAILED TO SET TAGS instead of writing.
     */
    public void setTags(final @NonNull Context context, final @NonNull List<String> tags) {
        if (context == null) {
            Log.e("KnowNuggetsSDK", "Application context cannot be null.");
            return;
        }
        if (tags == null) {
            Log.e("KnowNuggetsSDK", "Tags cannot be null.");
            return;
        }
        if (tags.isEmpty()) {
            Log.e("KnowNuggetsSDK", "Tags cannot be empty.");
            return;
        }
        if (!Helper.getUserUid(context).equals("foo")) {
            logMessage(context, "SET TAG REQUEST" + tags);
            HashMap<String, Object> tagData = new HashMap<>();
            tagData.put("userId", Helper.getUserUid(context));
            tagData.put("tags", tags);
            tagData.put("action", "set");
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("userTagRequest").push().setValue(tagData);
        } else {
            logMessage(context, "FAILED TO SET TAGS");
        }
    }

    /**
     * The content language is saved locally before updateLanguage validates anything, so it is
     * stored even when the database write is skipped for a null or empty value.
     */
    public void setUserLanguage(final Context context, final String contentLanguage,
                                final String preferredLanguage) {
        storeUserLanguage(context, contentLanguage);
        updateLanguage(context, contentLanguage, preferredLanguage);
    }

    /**
     * Cancels alarms, drops the auth listener, records the identifier and starts clearing device
     * tokens. This overload does not call FirebaseAuth.signOut itself; that happens only on the
     * kiosk branch of clearDeviceTokens.
     */
    public void signOut(final Context context, String identifier) {
        cancelShiftEndAlarms(context);
        removeAuthListner();
        signOutIdentifier = identifier;
        clearDeviceTokens(context);
    }

    /**
     * Null names become empty strings; an empty first name stops the update while an empty last
     * name is written. updateChildren changes only firstName and lastName under the user's node
     * and leaves its other children, and any exception is printed and swallowed.
     */
    public void updateName(final @NonNull Context context, String firstName, String lastName) {
        if (context == null) {
            Log.e("KnowNuggetsSDK", "Application context cannot be null.");
            return;
        }
        if (firstName == null) firstName = "";
        if (lastName == null) lastName = "";
        if (firstName.isEmpty()) {
            Log.e("KnowNuggetsSDK", "First name cannot be empty.");
            return;
        }
        logMessage(context, "UPDATE_NAME " + firstName + lastName);
        try {
            final HashMap<String, Object> nameMap = new HashMap<>();
            nameMap.put("firstName", firstName);
            nameMap.put("lastName", lastName);
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReference().child("clientOrganizations")
                    .child(DataUtils.getOrganization(context)).child("users")
                    .child(Helper.getUserUid(context)).updateChildren(nameMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs as a request and response exchange: the uid, the details and, when known, the
     * organization are pushed under RPC/updateUserDetails/request, and listenForUpdateUserResponse
     * waits at the response entry with the same key. No timeout is set, so knResult hears nothing
     * until a response is written or the read is cancelled. A foo uid only produces a log line.
     */
    public void updateUserDetails(final @NonNull Context context,
                                  final @NonNull HashMap<String, String> userDetailsCustom,
                                  final @NonNull KNResult knResult) {
        if (context == null) {
            Log.e("KnowNuggetsSDK", "Application context cannot be null.");
            return;
        }
        if (userDetailsCustom == null || userDetailsCustom.isEmpty()) {
            Log.e("KnowNuggetsSDK", "User Details cannot be empty.");
            return;
        }
        if (!Helper.getUserUid(context).equals("foo")) {
            HashMap<String, Object> userDetails = new HashMap<>();
            userDetails.put("userId", Helper.getUserUid(context));
            userDetails.put("userDetails", userDetailsCustom);
            String organization = DataUtils.getOrganization(context);
            if (organization != null && !organization.isEmpty()) {
                userDetails.put("organization", organization);
            }
            DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("RPC").child("updateUserDetails").child("request").push();
            String requestId = mDatabaseReference.getKey();
            mDatabaseReference.setValue(userDetails);
            listenForUpdateUserResponse(requestId, context, knResult);
            logMessage(context, "SET USER REQUEST" + userDetails);
        } else {
            logMessage(context, "FAILED TO SET USER DETAILS");
        }
    }

    /**
     * Records a reception event only when Helper.isFeedReceived resolves to false; a null context,
     * null nugget or missing key returns without doing anything.
     */
    public void writeRecordReceptionEvent(final Context context,
                                          final Nugget nugget) {
        if (context == null || nugget == null || nugget.getKey() == null
                || nugget.getKey().isEmpty()) {
            return;
        }
        final bolts.Task<Boolean> nuggetTask = Helper.isFeedReceived(context, nugget);
        nuggetTask.continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(@NonNull bolts.Task<Boolean> task) {
                if (!task.getResult()) {
                    Helper.recordReceptionEventForFeed(context, nugget);
                }
                return null;
            }
        });
    }

    /**
     * Requires non-empty API key, database URL, app id and storage bucket, else throws
     * IllegalArgumentException. The project id comes from the credentials when non-empty,
     * otherwise from a bucket ending in .appspot.com with that suffix removed, e.g.
     * demo.appspot.com gives demo; other buckets leave it unset. No sender id is set on these
     * options.
     */
    private void initAppFromCredentials(Context context, KNInstanceCredentials knInstanceCredentials) {
        if (knInstanceCredentials == null) {
            throw new IllegalArgumentException("KNInstanceCredentials cannot be null.");
        }
        if (knInstanceCredentials.getApiKey() == null ||
                knInstanceCredentials.getApiKey().isEmpty() ||
                knInstanceCredentials.getDatabaseUrl() == null ||
                knInstanceCredentials.getDatabaseUrl().isEmpty() ||
                knInstanceCredentials.getAppId() == null ||
                knInstanceCredentials.getAppId().isEmpty() ||
                knInstanceCredentials.getStorageBucket() == null ||
                knInstanceCredentials.getStorageBucket().isEmpty()) {
            throw new IllegalArgumentException("Incorrect KNCredentials.");
        }
        FirebaseOptions.Builder builder = new FirebaseOptions.Builder()
                .setDatabaseUrl(knInstanceCredentials.getDatabaseUrl())
                .setApiKey(knInstanceCredentials.getApiKey())
                .setApplicationId(knInstanceCredentials.getAppId())
                .setStorageBucket(knInstanceCredentials.getStorageBucket());
        if (!knInstanceCredentials.getProjectId().isEmpty()) {
            builder.setProjectId(knInstanceCredentials.getProjectId());
        } else {
            String storageBucket = knInstanceCredentials.getStorageBucket();
            if (storageBucket.contains(".appspot.com")) {
                storageBucket = storageBucket.replaceAll(".appspot.com", "");
                builder.setProjectId(storageBucket);
            }
        }
        FirebaseOptions firebaseOptions = builder.build();
        // Names are compared case-insensitively and the loop stops at the first match; when none
        // matches after all registered apps, a new one is initialized under sdkName.
        int appCount = FirebaseApp.getApps(context).size();
        int i = 0;
        while (true) {
            if (i >= appCount) {
                // no app with the sdk name exists yet
                firebaseApp = FirebaseApp.initializeApp(context, firebaseOptions,
                        sdkName);
                break;
            }
            if (FirebaseApp.getApps(context).get(i).getName().equalsIgnoreCase(sdkName)) {
                firebaseApp = FirebaseApp.getInstance(sdkName);
                break;
            }
            i++;
        }
        // Saving under sdkName is what lets getAppInstance(context), whose default key is sdkName,
        // read these credentials back and find this app by name.
        knInstanceCredentials.setFirebaseName(sdkName);
        saveCredentials(context, knInstanceCredentials, knInstanceCredentials.getFirebaseName());
        // Only the first app built here gets firebaseDatabase and persistence; the field is not
        // replaced on later calls.
        if (firebaseDatabase == null) {
            firebaseDatabase = FirebaseDatabase.getInstance(firebaseApp);
            firebaseDatabase.setPersistenceEnabled(true);
        }
    }

    /**
     * Chains two Bolts tasks: the ids of the user's assigned projects, then the project records
     * for those ids, whose result goes to GeofenceProjectsContinuation. Each step runs only after
     * the previous task has finished.
     */
    private void fetchAssignedProjects(final Context context) {
        ProjectsHelper.getAssignedProjectsId(context)
                .continueWithTask(new Continuation() {
                    @Override
                    public bolts.Task then(bolts.Task task) {
                        ArrayList projectIds = (ArrayList) task.getResult();
                        return ProjectsHelper.getProjects(context, projectIds);
                    }
                })
                .continueWith(new GeofenceProjectsContinuation(this, context));
    }

    /**
     * Deletes the cached config for the current uid and organization; failures are only logged as
     * warnings, so the sign-out steps after it still run.
     */
    private void deleteCurrentAccountConfig(Context context) {
        try {
            String accountId = Helper.getUserUid(context);
            String organizationId = DataUtils.getOrganization(context);
            ConfigFileManager.deleteConfig(context, accountId, organizationId);
        } catch (Exception e) {
            Log.w("KnowNuggetsSDK", "deleteCurrentAccountConfigCache failed: " + e.getMessage());
        }
    }

    /**
     * Deletes the config cache and the personal fcm entry without waiting, then, when an
     * organization and a Helper user exist, deletes the organization's fcm entry. When that
     * removal finishes, whether it succeeded or not, a kiosk user is signed out of Firebase and
     * any other user has assigned projects fetched.
     */
    private void clearDeviceTokens(final Context context) {
        deleteCurrentAccountConfig(context);
        // delete token for personal db
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("deviceIds")
                .child(Helper.getUserUid()).child("fcm")
                .removeValue();

        // delete token for client organization db

        String organization = DataUtils.getOrganization(context);
        if (organization != null && !organization.isEmpty()) {
            DatabaseReference organizationRef = Helper.clientOrgRef(context).child(organization);
            if (Helper.getUser() != null) {
                organizationRef.child("deviceIds")
                        .child(Helper.getUserUid())
                        .child("fcm").removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                User kNorUser;
                                kNorUser = Helper.user;
                                // Falls back to the user saved in preferences when Helper.user is
                                // not loaded in memory.
                                if (kNorUser == null) {
                                    kNorUser = Helper.getUserFromSharedPrefs(context);
                                }
                                if (kNorUser.isIsKiosk()) {
                                    // kiosk users are signed out
                                    FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).signOut();
                                } else {
                                    fetchAssignedProjects(context);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Reads clientOrganizations/<org>/config/scoobyConfig once. Each of the five fields becomes an
     * empty string unless it holds a String, and the values are used to build the default
     * FirebaseApp through initFirebaseApp. Nothing happens for a missing or empty organization, a
     * value that is not a map, or a cancelled read.
     */
    private void listenForScoobyConfig(final Context context) {

        String organizationId = DataUtils.getOrganization(context);
        if (organizationId != null && !organizationId.isEmpty()) {
            final DatabaseReference configRef = FirebaseDatabase.getInstance(getInstance().getAppInstance(context))
                    .getReference()
                    .child("clientOrganizations")
                    .child(organizationId)
                    .child("config")
                    .child("scoobyConfig");
            configRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Removing the listener before handling the data turns addValueEventListener
                    // into a one-shot read, so later changes to the config are not applied.
                    configRef.removeEventListener(this);
                    if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof HashMap) {
                        HashMap scoobyConfig = (HashMap) dataSnapshot.getValue();
                        String dbUrl = "";
                        if (scoobyConfig.get("dbUrl") != null && scoobyConfig.get("dbUrl") instanceof String) {
                            dbUrl = (String) scoobyConfig.get("dbUrl");
                        }
                        String appId = "";
                        if (scoobyConfig.get("appId") != null && scoobyConfig.get("appId") instanceof String) {
                            appId = (String) scoobyConfig.get("appId");
                        }
                        String apiKey = "";
                        if (scoobyConfig.get("apiKey") != null && scoobyConfig.get("apiKey") instanceof String) {
                            apiKey = (String) scoobyConfig.get("apiKey");
                        }
                        String projectId = "";
                        if (scoobyConfig.get("projectId") != null && scoobyConfig.get("projectId") instanceof String) {
                            projectId = (String) scoobyConfig.get("projectId");
                        }
                        String senderId = "";
                        if (scoobyConfig.get("senderId") != null && scoobyConfig.get("senderId") instanceof String) {
                            senderId = (String) scoobyConfig.get("senderId");
                        }
                        initFirebaseApp(context, dbUrl, appId, apiKey, projectId, senderId);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Returns the registered app whose name equals currentDbKey exactly, or null; a null key
     * matches nothing.
     */
    private FirebaseApp findExistingApp(Context context) {
        for (int i = 0; i < FirebaseApp.getApps(context).size(); i++) {
            if (currentDbKey != null && currentDbKey.equals(FirebaseApp.getApps(context).
                    get(i).getName())) {
                return FirebaseApp.getInstance(currentDbKey);
            }
        }
        return null;
    }

    private void handleMissingCredentials(Context context) {
    }

    /**
     * initializeApp without a name targets the default FirebaseApp, and no storage bucket is set.
     * Any exception from building the options or initializing, such as an existing default app, is
     * swallowed and leaves things as they were.
     */
    private void initFirebaseApp(Context context, String dbUrl, String appId, String apiKey,
                                 String projectId, String senderId) {
        FirebaseOptions.Builder firebaseOptionsBuilder = new FirebaseOptions
                .Builder()
                .setDatabaseUrl(dbUrl)
                .setApiKey(apiKey)
                .setApplicationId(appId)
                .setProjectId(projectId)
                .setGcmSenderId(senderId);
        try {
            FirebaseApp.initializeApp(context, firebaseOptionsBuilder.build());
        } catch (Exception e) {

        }
    }

    /**
     * Alarm cancellation failures are printed and ignored so the sign-out steps that follow still
     * run.
     */
    private void cancelShiftEndAlarms(Context context) {
        try {
            ShiftEndAlarmScheduler.INSTANCE.cancelAll(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the LocationHelper singleton's listener with one bound to this project before
     * requesting the last location, so the result goes to the newest caller only.
     */
    private void fetchLastLocation(Context context, String projectId, String projectName) {
        LocationHelper.getInstance().setLocationListener(
                new LastLocationListener(this, context, projectId, projectName));
        LocationHelper.getInstance().getLastLocation(context);
    }

    /**
     * Stores the user as Gson JSON under KN_OR_USER in the Knownuggets preference file; mode 0 is
     * MODE_PRIVATE and apply writes to disk asynchronously.
     */
    private void saveUserToPrefs(Context context, User user) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Knownuggets", 0).edit();
        editor.putString("KN_OR_USER", new Gson().toJson(user));
        editor.apply();
    }

    /**
     * Watches only the newest entry of one feed type: the query orders userFeed/<uid>/<type> by
     * createdAt and keeps the last child, so each change delivers at most one item to
     * FeedItemsListener. keepSynced keeps that location cached locally while the app runs.
     */
    private void listenForUserFeed(final Context context, final KNResult knResult,
                                   final String contentType, boolean listenFromLastSeen) {
        if (context == null) {
            Log.e("KnowNuggetsSDK", "Application context cannot be null.");
            return;
        }

        if (!Helper.getUserUid(context).equalsIgnoreCase("foo")) {
            // Detaching the previous listener of the same type first keeps a second call from
            // stacking a duplicate listener on the feed.
            removeFeedListeners(contentType);
            String org = DataUtils.getOrganization(context);
            feedQuery = FirebaseDatabase.getInstance(getInstance().getAppInstance(context)).
                    getReference().child("clientOrganizations")
                    .child(org).child("userFeed").
                            child(Helper.getUserUid(context)).child(contentType).orderByChild
                            ("createdAt").limitToLast(1);
            feedQuery.keepSynced(true);
            feedListener = new FeedItemsListener(this, knResult, context,
                    contentType, listenFromLastSeen);
            // Each known type gets its own query and listener fields so it can be detached alone;
            // an unknown type builds the query and listener but attaches nothing.
            switch (contentType) {

                case KnContentType.KN_GENERAL_NUGGET:
                    generalListener = feedListener;
                    generalQuery = feedQuery;
                    generalQuery.addValueEventListener(generalListener);
                    break;
                case KnContentType.KN_TODO_NUGGET:
                    tasklistListener = feedListener;
                    tasklistQuery = feedQuery;
                    tasklistQuery.addValueEventListener(tasklistListener);
                    break;
                case KnContentType.KN_LEARN_NUGGET:
                    trainingListener = feedListener;
                    trainingQuery = feedQuery;
                    trainingQuery.addValueEventListener(trainingListener);
                    break;
                case KnContentType.KN_COURSE:
                    courseListener = feedListener;
                    courseQuery = feedQuery;
                    courseQuery.addValueEventListener(courseListener);
                    break;
                default:
            }


        } else {
            // Code 568 is reported for a foo uid; the null check lets callers pass no knResult.
            if (knResult != null)
                knResult.onFailure(new KNError(568, "Invalid user id."));
            logMessage(context, "E" + 568);
        }
    }

    private void storeUserLanguage(Context context, String contentLanguage) {
        SharePrefUtils.set(context, "Knownuggets", "userLanguage", contentLanguage);
    }

    /**
     * Writes content and sdk under clientOrganizations/<org>/users/<uid>/lang with updateChildren,
     * after rejecting a null context or a null or empty language; e.g. en and fr give content en
     * and sdk fr.
     */
    private void updateLanguage(Context context, String contentLanguage, String preferredLanguage) {
        if (context == null) {
            Log.e("KnowNuggetsSDK", "Application context cannot be null.");
            return;
        }
        if (contentLanguage == null || preferredLanguage == null) {
            Log.e("KnowNuggetsSDK", "ContentLanguage or PreferredLanguage is null.");
            return;
        }
        if (contentLanguage.isEmpty() || preferredLanguage.isEmpty()) {
            Log.e("KnowNuggetsSDK", "ContentLanguage or PreferredLanguage is empty.");
            return;
        }
        logMessage(context, "UPDATE_LANG " + contentLanguage + "-" + preferredLanguage);
        HashMap<String, Object> languageMap = new HashMap<>();
        languageMap.put("content", contentLanguage);
        languageMap.put("sdk", preferredLanguage);
        String organization = DataUtils.getOrganization(context);
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference().child("clientOrganizations")
                .child(organization).child("users")
                .child(Helper.getUserUid(context)).child("lang").updateChildren(languageMap);
    }

    /**
     * Waits for a non-null map at the response entry; a null value, as before the response is
     * written, is ignored and the listener stays attached. The first map detaches it and sets the
     * outcome: success true gives onSuccess with Success, otherwise an error entry gives code 514
     * with that text, otherwise 534. For example success false with error x reports 514 with x.
     */
    private void listenForUpdateUserResponse(String requestId,
                                             final Context context,
                                             final KNResult result) {
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("RPC")
                .child("updateUserDetails").child("response").child(requestId)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        HashMap responseMap = (HashMap) dataSnapshot.getValue();
                        if (responseMap != null) {
                            dataSnapshot.getRef().removeEventListener(this);
                            if (responseMap.containsKey("success") &&
                                    (Boolean) responseMap.get("success")) {
                                result.onSuccess("Success");
                            } else if (responseMap.containsKey("error")) {
                                result.onFailure(new KNError(514,
                                        (String) responseMap.get("error")));
                            } else {
                                result.onFailure(new KNError(534, "Something went wrong, " +
                                        "Try again"));
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        result.onFailure(new KNError(534, "Something went wrong, " +
                                "Try again"));
                    }
                });
    }

    /**
     * Drops a null context or a null or empty message with an error log line. Otherwise the
     * message goes to LogentriesUtils with customIdentifier on a Bolts background thread, so this
     * method does not block, and to LogUtils on the calling thread.
     */
    private void logMessage(Context context, final String message) {
        if (context == null) {
            Log.e("KnowNuggetsSDK", "Application context cannot be null.");
            return;
        }
        if (message == null) {
            Log.e("KnowNuggetsSDK", "Log message cannot be null.");
            return;
        }
        if (message.isEmpty()) {
            Log.e("KnowNuggetsSDK", "Log message cannot be empty.");
            return;
        }
        Intent intent = new Intent(context, BaseIntentService.class);
        intent.putExtra("message", message);
        intent.putExtra("tag", "KnowNuggetsSDK");
        intent.putExtra("identifier", customIdentifier);
        try {
            bolts.Task.callInBackground(() -> logToLogentries(context, message));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.LOGE("KnowNuggetsSDK", "Log Message : " + message);
    }

    /**
     * Watches the user's newest user_forms entry, ordered by createdAt. Each form seen is passed
     * to FormsListHelper.setFormReceived and turned into KnNewContent of type KN_NEW_FORM, and the
     * mode decides whether it reaches knResult. Unlike listenForUserFeed, a foo uid is skipped
     * without any failure report.
     */
    private void listenForNewForms(final Context context, final KNResult knResult,
                                   final String contentType, boolean listenFromLastSeen) {
        if (context == null) {
            Log.e("KnowNuggetsSDK", "Application context cannot be null.");
            return;
        }
        if (!Helper.getUserUid(context).equalsIgnoreCase("foo")) {
            String org = DataUtils.getOrganization(context);
            removeFeedListeners(contentType);
            newFormQuery = FirebaseDatabase.getInstance(getInstance().
                    getAppInstance(context)).
                    getReference().
                    child("clientOrganizations").
                    child(org).child("forms").
                    child("user_forms")
                    .child(Helper.getUserUid(context))
                    .orderByChild("createdAt").limitToLast(1);

            newFormQuery.keepSynced(true);

            newFormListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot formSnapShot :
                            dataSnapshot.getChildren()) {
                        UserForm userForm = formSnapShot.getValue(UserForm.class);
                        if (userForm != null) {
                            userForm.setKey(formSnapShot.getKey());
                            final KnNewContent content = new KnNewContent();
                            content.setTitle(userForm.getName());
                            content.setNuggetId(userForm.getKey());
                            content.setCreatedAt(userForm.getCreatedAt());
                            content.setType(KnContentType.KN_NEW_FORM);
                            if (getFormsListHelper() != null)
                                getFormsListHelper().setFormReceived(context, userForm);
                            // In last-seen mode a shared form is reported when its createdAt is at
                            // least the watermark, which it then raises; with the watermark at 100
                            // a form at 100 is reported and one at 90 is not. Otherwise only
                            // shared forms not yet marked received are reported.
                            if (listenFromLastSeen && userForm.isIsShared()) {
                                if (knResult != null) {
                                    if (userForm.getCreatedAt() >= lastSeenCreatedAt) {
                                        lastSeenCreatedAt = userForm.getCreatedAt();
                                        knResult.onSuccess(content);
                                    }
                                }
                            } else if (!userForm.isIsReceived() && userForm.isIsShared()) {
                                if (knResult != null) {
                                    knResult.onSuccess(content);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    knResult.onFailure(new KNError(1111, "NEW FORM DB Error"));
                }
            };

            newFormQuery.addValueEventListener(newFormListener);

        }

    }

    /**
     * Watches the user's newest notification by createdAt. Only leave_update notifications produce
     * content: approved or rejected become KN_LEAVE_APPLICATION_RESPONSE, pending becomes
     * KN_LEAVE_REQUEST_RECEIVED, and any other status leaves the type unset. An empty location
     * reports ERROR_NO_FEED_DATA, and a cancelled read reports nothing.
     */
    private void listenForNotifications(final Context context, final KNResult knResult,
                                        boolean listenFromLastSeen) {
        if (context == null) {
            Log.e("KnowNuggetsSDK", "Application context cannot be null.");
            return;
        }
        if (!Helper.getUserUid(context).equalsIgnoreCase("foo")) {
            String org = DataUtils.getOrganization(context);
            if (notificationQuery != null && notificationListener != null) {
                notificationQuery.removeEventListener(notificationListener);
            }
            notificationQuery = FirebaseDatabase.getInstance(getInstance().
                    getAppInstance(context)).
                    getReference().
                    child("clientOrganizations").
                    child(org).child("notifications").
                    child(Helper.getUserUid(context)).
                    orderByChild
                            ("createdAt").limitToLast(1);

            notificationQuery.keepSynced(true);

            notificationListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        for (DataSnapshot notificationSnapShot :
                                dataSnapshot.getChildren()) {
                            Notification notification = notificationSnapShot.getValue(Notification.class);
                            if (notification != null) {
                                notification.setKey(notificationSnapShot.getKey());
                                final KnNewContent content;
                                if (notification.getType().equalsIgnoreCase("leave_update")) {
                                    content = new KnNewContent();
                                    content.setAuthorName(notification.getSenderName());
                                    content.setCreatedAt(notification.getCreatedAt());
                                    if (notification.getStatus().equalsIgnoreCase("approved")
                                            || notification.getStatus().equalsIgnoreCase("rejected")) {
                                        content.setType(KnContentType.KN_LEAVE_APPLICATION_RESPONSE);
                                    } else if (notification.getStatus()
                                            .equalsIgnoreCase("pending"))
                                        content.setType(KnContentType.KN_LEAVE_REQUEST_RECEIVED);
                                    content.setLeaveRequestResponse(notification.getStatus());
                                    content.setTitle(notification.getMessage());
                                    // Unread notifications are marked read in the database, but
                                    // the check further down uses the read flag from this
                                    // snapshot, so in default mode the notification is still
                                    // reported.
                                    if (!notification.getRead()) {
                                        Helper.markNotificationAsRead(context, notification
                                                .getKey());
                                    }

                                    // Same watermark rule as forms, and the value is shared with
                                    // them: after a form at 200 is reported, a notification
                                    // created at 150 is held back.
                                    if (listenFromLastSeen) {
                                        if (knResult != null) {
                                            if (notification.getCreatedAt() >= lastSeenCreatedAt) {
                                                knResult.onSuccess(content);
                                                lastSeenCreatedAt = notification.getCreatedAt();
                                            }
                                        }
                                    } else if (!notification.getRead()) {
                                        if (knResult != null) {
                                            knResult.onSuccess(content);
                                        }
                                    }
                                }
                            }

                        }
                    } else {
                        if (knResult != null)
                            knResult.onFailure(new KNError(ERROR_NO_FEED_DATA, "No Feed data."));
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };

            notificationQuery.addValueEventListener(notificationListener);

        }

    }

    /**
     * Reports the reason through knResult and returns false: code 111 for a null context,
     * ERROR_NOT_AUTHENTICATED when Helper.isAuthenticated is false. knResult must not be null.
     */
    private boolean checkAuthenticated(final Context context, final KNResult knResult) {
        if (context == null) {
            knResult.onFailure(new KNError(111, "Context is invalid"));
            return false;
        }
        if (!Helper.isAuthenticated(context)) {
            knResult.onFailure(new KNError(ERROR_NOT_AUTHENTICATED, "User is not authenticated"));
            return false;
        } else return true;
    }
    /**
     * Reads one nugget from clientOrganizations/<org>/nuggets/<type>/<key> and completes the
     * returned Task with the first outcome: the nugget with the caller's createdAt,
     * ERROR_NO_TOP_NUGGET for an absent or invalid nugget, ERROR_NUGGET_LOAD_FAILED for a
     * cancelled read, or ERROR_NUGGET_FETCH_TIMEOUT after fetchTimeoutMillis. A null or empty key
     * fails at once with code 567.
     */
    private Task<?> fetchTopNugget(final Context context, final long createdAt, final String
            key, final String contentType) {
        final TaskCompletionSource<Nugget> taskCompletionSource = new TaskCompletionSource<>();
        if (key != null && !key.isEmpty()) {
            final String org = DataUtils.getOrganization(context);
            final DatabaseReference nuggetRef = FirebaseDatabase.getInstance(getInstance()
                    .getAppInstance(context))
                    .getReference()
                    .child("clientOrganizations")
                    .child(org).child("nuggets")
                    .child(contentType).child(key);
            nuggetRef.keepSynced(true);
            // Like authenticateUser, this needs a Looper on the calling thread because the timeout
            // is posted to a Handler created here.
            final Handler handler = new Handler();
            final ValueEventListener nuggetListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        try {
                            final Nugget nugget = dataSnapshot.getValue(Nugget.class);
                            if (nugget != null) {
                                nugget.setKey(dataSnapshot.getKey());
                                if (ValidationUtils.isValidNugget(nugget)) {
                                    // TaskCompletionSource throws on a second setResult or
                                    // setException, so every completion checks isComplete first;
                                    // that lets the read and the timeout race without a second
                                    // completion.
                                    if (!taskCompletionSource.getTask().isComplete()) {
                                        // The createdAt passed in by the caller replaces the value
                                        // read from the nugget record.
                                        nugget.setCreatedAt(createdAt);
                                        taskCompletionSource.setResult(nugget);
                                    }
                                } else {
                                    if (!taskCompletionSource.getTask().isComplete()) {
                                        taskCompletionSource.setException(new KNSDKException("No " +
                                                "Top Nugget data.", ERROR_NO_TOP_NUGGET));
                                    }
                                }
                            } else {
                                if (!taskCompletionSource.getTask().isComplete()) {
                                    taskCompletionSource.setException(new KNSDKException("No " +
                                            "Top Nugget data.", ERROR_NO_TOP_NUGGET));
                                }
                            }
                            // Clearing the handler cancels the pending timeout once the read has
                            // answered.
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (!taskCompletionSource.getTask().isComplete()) {
                            taskCompletionSource.setException(new KNSDKException("No " +
                                    "Top Nugget data.", ERROR_NO_TOP_NUGGET));
                        }
                        handler.removeCallbacksAndMessages(null);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (!taskCompletionSource.getTask().isComplete()) {
                        taskCompletionSource.setException(new KNSDKException("Failed to load " +
                                "Nugget.", ERROR_NUGGET_LOAD_FAILED));
                    }
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            };
            // addListenerForSingleValueEvent detaches after one event; the timeout still removes
            // it in case no event arrived in time.
            nuggetRef.addListenerForSingleValueEvent(nuggetListener);
            // Timeout cleanup, posted to the handler below.
            Runnable timeOut = new Runnable() {
                @Override
                public void run() {
                    if (!taskCompletionSource.getTask().isComplete()) {
                        taskCompletionSource.setException(new KNSDKException("Nugget fetch timed out.",
                                ERROR_NUGGET_FETCH_TIMEOUT));
                    }
                    // Clean up the listener after the timeout
                    nuggetRef.removeEventListener(nuggetListener);

                    // Clean up the handler callbacks
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }

            };
            handler.postDelayed(timeOut, fetchTimeoutMillis);
        } else {
            if (!taskCompletionSource.getTask().isComplete()) {
                taskCompletionSource.setException(new KNSDKException("Invalid nugget id.",
                        567));
            }
        }
        return taskCompletionSource.getTask();
    }

    /**
     * Forwards to LMSCourseListView.launchCourseDetailView with a fixed true inserted after
     * showFooter; the other arguments keep their order.
     */
    private void launchCourseDetailView(Context context, HashMap courseData, boolean isSurveyCourse,
                                        String courseAlias, boolean showHeader,
                                        LMSCourseViewCallBack lmsCourseViewCallBack,
                                        String pathwayKey, Boolean showFooter, Boolean showOnBoarding,
                                        Boolean showOther
    ) {
        LMSCourseListView.launchCourseDetailView(context, courseData, isSurveyCourse, courseAlias,
                showHeader,
                lmsCourseViewCallBack, pathwayKey, showFooter, true,
                showOnBoarding, showOther);
    }

    /**
     * Detaches the listener of one type only. The four feed types are checked only once some feed
     * query exists, since any listenForUserFeed call sets feedQuery; KN_NEW_FORM has its own
     * check, and notifications are not handled here.
     */
    private void removeFeedListeners(String contentType) {
        if (feedQuery != null) {
            if (contentType.equals(KnContentType.KN_GENERAL_NUGGET) && generalListener != null) {
                generalQuery.removeEventListener(generalListener);
            } else if (contentType.equals(KnContentType.KN_TODO_NUGGET) && tasklistListener != null) {
                tasklistQuery.removeEventListener(tasklistListener);

            } else if (contentType.equals(KnContentType.KN_LEARN_NUGGET) && trainingListener != null) {
                trainingQuery.removeEventListener(trainingListener);

            } else if (contentType.equals(KnContentType.KN_COURSE) && courseListener != null) {
                courseQuery.removeEventListener(courseListener);

            }
        }
        if (newFormQuery != null && contentType.equals(KnContentType.KN_NEW_FORM) && newFormListener != null) {
            newFormQuery.removeEventListener(newFormListener);
        }

    }

    /**
     * Created on first use and then reused by the new form listener for every form it sees.
     */
    private FormsListHelper getFormsListHelper() {
        if (formsListHelper == null) {
            formsListHelper = new FormsListHelper();
        }
        return formsListHelper;
    }

    /**
     * An empty project id is replaced by the text before the first dot of the storage bucket, e.g.
     * demo-app.appspot.com gives demo-app; a non-empty one is returned unchanged. projectId must
     * not be null.
     */
    private String resolveProjectId(String storage, String projectId) {
        return projectId.isEmpty() ? storage.split("\\.")[0] : projectId;
    }

    /**
     * Main course launcher by alias. After the same throws as launchFormView it fetches details
     * through fetchLMSCourseDetails, calls onLMSCourseSuccess and opens the detail view with key
     * as the pathway key and showOnBoarding and alwaysScrape as the last two arguments. On failure
     * it calls onLMSCourseFailed and logs DL_FAILED with the reason.
     */
    public void launchLMSCourseView(final Context context, String alias, boolean showHeader,
                                    String key,
                                    boolean alwaysScrape, boolean showOnBoarding, boolean showFooter,
                                    LMSCourseViewCallBack lmsCourseViewCallBack
    ) {
        if (alias == null)
            throw new IllegalArgumentException("Course alias Id is null");
        if (alias.trim().isEmpty()) {
            throw new IllegalArgumentException("Course alias Id is empty");
        }
        if (!Helper.isAuthenticated(context))
            throw new RuntimeException("User is not authenticated");

        LMSSingleCourseFBHelper
                .fetchLMSCourseDetails(context, alias, false,
                        new LMSSingleCourseFBHelper.LMSCourseForUserFBCallback() {
                            @Override
                            public void onLMSCourseForUserSuccess(HashMap courseMap,
                                                                  boolean isSurveyCourse) {
                                lmsCourseViewCallBack.onLMSCourseSuccess();
                                launchCourseDetailView(context, courseMap, isSurveyCourse, alias,
                                        showHeader,
                                        lmsCourseViewCallBack, key, showFooter, showOnBoarding,
                                        alwaysScrape);
                            }

                            @Override
                            public void onLMSCourseForUserFailed(String reason) {
                                lmsCourseViewCallBack.onLMSCourseFailed();
                                logMessage(context, "DL_FAILED " + reason);
                            }
                        });
    }

    /**
     * Result of the cold-start write in initKNApp.
     */
    public interface KNAppInit {
        void onSuccess();

        void onFailure(KNError knError);
    }

    /**
     * Passed unchanged to NuggetFeedManager.loadPinnedNuggets, which decides how each value limits
     * the query.
     */
    public enum PinnedLimits {
        FIRST_ONE,
        FIRST_TWO,
        FIRST_TEN,
        LAST_ONE,
        LAST_TWO,
        LAST_TEN,
        NO
    }

    /**
     * Passed unchanged to CourseFeedManager.loadCourseFeed, which decides how each value limits
     * the query.
     */
    public enum QueryLimits {
        FIRST_ONE,
        FIRST_TWO,
        FIRST_TEN,
        LAST_ONE,
        LAST_TWO,
        LAST_TEN,
        NO
    }

    /**
     * Handed to KNOWSDKHelper.getTags, which calls it; getTags in this class never calls it while
     * the user is signed out.
     */
    public interface TagsCallback {
        void onTagsSuccess(HashMap<String, Object> tags);

        void onTagsFailed();
    }

    /**
     * onSignedIn is called at most once per setAuthListener, from the listener built in
     * createAuthListenerCallback, which then clears the field.
     */
    public interface AuthListener {
        void onSignedIn(FirebaseUser user);

        void onSignedOut();
    }

    @Keep
    public class KNOWSDKBuilder extends LMSSDKHelper.LMSBuilder<KNOWSDKBuilder> {

        public KNOWSDKBuilder(@Nullable Context context, @Nullable String courseIds) {
            super(context, courseIds);
        }

        @NotNull
        @Override
        protected KNOWSDKBuilder getThis() {
            return this;
        }

    }

    /**
     * The four feed values double as child names under userFeed/<uid>; the form and leave values
     * only tag the type of KnNewContent.
     */
    public interface KnContentType {
        String KN_NEW_FORM = "new_form";
        String KN_GENERAL_NUGGET = "general";
        String KN_TODO_NUGGET = "tasklist";
        String KN_LEARN_NUGGET = "training";
        String KN_COURSE = "course";
        String KN_LEAVE_REQUEST_RECEIVED = "new_leave_request";
        String KN_LEAVE_APPLICATION_RESPONSE = "leave_request_response";
    }

    /**
     * Shared callback for most asynchronous calls; T depends on the call, such as KnNewContent
     * from the new-content listeners or the string Success from updateUserDetails.
     */
    public interface KNResult<T> {
        void onSuccess(T t);

        void onFailure(KNError knError);
    }

    public interface LMSCourseCountCallBack {
        void onCourseCountChanged(long l);
    }

    /**
     * Returns Void so it can be passed as a Callable to bolts.Task.callInBackground.
     */
    private Void logToLogentries(Context context, String message) {
        LogentriesUtils.log(context, "KnowNuggetsSDK", message, customIdentifier);
        return null;
    }

    /**
     * This class reports onLMSCourseSuccess or onLMSCourseFailed from the course lookups and hands
     * the callback on to LMSCourseListView and OnBoardingTransitionActivity; it does not call
     * onCourseFinishedAnalytics itself.
     */
    public interface LMSCourseViewCallBack {
        void onLMSCourseSuccess();

        void onLMSCourseFailed();

        void onCourseFinishedAnalytics(LMSCourseAnalytics analytics);
    }

    /**
     * launchAnnouncementView reports an empty alias through onNuggetLaunchFailed and
     * launchSingleBitesView calls onNuggetLaunchSuccess directly; other outcomes come from the
     * continuations and helpers the callback is passed to.
     */
    public interface NuggetLaunchCallback {
        void onNuggetLaunchSuccess();

        void onNuggetLaunchFailed(String reason);

        void onSurveyResponse(NuggetDetailResponse nuggetDetailResponse);
    }

    public interface RoadBlockNuggetCallback {
        void onRoadBlockNuggetPresent(int count);

        void onRoadBlockNuggetFailed();

        void onCourseFinishedAnalytics(LMSCourseAnalytics analytics);

        void onSurveyResponse(NuggetDetailResponse nuggetDetailResponse);
    }

    /**
     * setListenerForFeedCount calls this once with 0 for a signed-out user instead of attaching a
     * listener.
     */
    public interface UserFeedCountListener {
        void onUserFeedCountChanged(long count);
    }

    /**
     * Same as the three-argument form with the action set.
     */
    public void setTags(Context context, HashMap<String, ArrayList<String>> tags) {
        setTags(context, tags, "set");
    }

    /**
     * Map form of tag requests, written under userTagRequest/request rather than directly under
     * userTagRequest as the list overloads are. removeKey sends only the map's keys, e.g. dept
     * mapped to a and b becomes a list holding dept; removeAll sends no tags and is the only
     * action allowed with a null or empty map; any other action sends the map as it is. The
     * organization is added when known.
     */
    public void setTags(Context context, HashMap<String, ArrayList<String>> tags, String action) {
        if (context == null) {
            Log.e("KnowNuggetsSDK", "Application context cannot be null.");
            return;
        }
        if (action == null || action.trim().isEmpty()) {
            Log.e("KnowNuggetsSDK", "action cannot be empty.");
            return;
        }
        if ((tags == null || tags.isEmpty())
                && !action.equalsIgnoreCase("removeAll")) {
            Log.e("KnowNuggetsSDK", "Tags cannot be empty.");
            return;
        }
        if (!Helper.getUserUid(context).equals("foo")) {
            HashMap<String, Object> tagData = new HashMap<>();
            tagData.put("userId", Helper.getUserUid(context));
            if (action.equalsIgnoreCase("removeKey")) {
                ArrayList tagList = new ArrayList();
                tagList.addAll(tags.keySet());
                tagData.put("tags", tagList);
            } else if (action.equalsIgnoreCase("removeAll")) {
                tagData.put("tags", null);
            } else {
                tagData.put("tags", tags);
            }
            tagData.put("action", action);
            String organization = DataUtils.getOrganization(context);
            if (organization != null && !organization.isEmpty()) {
                tagData.put("organization", organization);
            }
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("userTagRequest").
                    child("request").push().setValue(tagData);

            // tags can be null here only for removeAll, so that request is written but not logged.
            if (tags != null) {
                logMessage(context, "SET TAG REQUEST" + tagData);
            }
        } else {
            logMessage(context, "FAILED TO SET TAGS");
        }
    }

    /**
     * Local sign-out: cancels alarms, drops the auth listener, deletes the cached config and signs
     * out of Firebase, printing any exception. Unlike signOut(context, identifier), it leaves the
     * device token entries in the database.
     */
    public void signOut(final Context context) {
        cancelShiftEndAlarms(context);
        removeAuthListner();
        deleteCurrentAccountConfig(context);
        try {
            FirebaseAuth.getInstance(getInstance().getAppInstance(context)).signOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a launcher class from setLauncherClass; the body is the checked-out string, a space,
     * then the project name.
     */
    private void showSignOutNotification(Context context, String projectName) {
        if (KnowNuggetsSDK.getInstance().getLauncherClass() == null) {
            LogUtils.LOGE("KnowNuggetsSDK", "No launcher activity class provided");
            return;
        }

        NotificationUtils.getInstance().showNotification(
                context,
                KnowNuggetsSDK.getInstance().getLauncherClass(),
                context.getString(R.string.you_have_signed_out),
                String.format("%s %s",
                        context.getString(R.string.checked_out_from_project),
                        projectName
                )
        );
    }

    /**
     * Reads the default copy written by the two-argument saveCredentials; unlike the instance-name
     * overload it does not set the project id.
     */
    public KNInstanceCredentials getCredentials(Context context) {
        KNInstanceCredentials renrirelInstanceCredentials = new KNInstanceCredentials();
        renrirelInstanceCredentials.setApiKey(SharePrefUtils.getString(context, "Knownuggets", "API_KEY",
                ""));
        renrirelInstanceCredentials.setAppId(SharePrefUtils.getString(context, "Knownuggets", "APP_ID",
                ""));
        renrirelInstanceCredentials
                .setStorageBucket(SharePrefUtils.getString(context, "Knownuggets", "STORAGE", ""));
        renrirelInstanceCredentials
                .setDatabaseUrl(SharePrefUtils.getString(context, "Knownuggets", "DB_URL", ""));
        renrirelInstanceCredentials.setSenderId(
                SharePrefUtils.getString(context, "Knownuggets", "senderId", ""));
        renrirelInstanceCredentials
                .setFirebaseName(SharePrefUtils.getString(context, "Knownuggets", "FB_NAME", ""));
        return renrirelInstanceCredentials;
    }

    /**
     * Shorthand for the three-argument form with listenFromLastSeen true, so forms and
     * notifications are filtered by the shared createdAt watermark.
     */
    public void setListenerForNewContent(final Context context, final KNResult knResult) {
        if (context == null) {
            Log.e("KnowNuggetsSDK", "application context cannot be null");
        }
        setListenerForNewContent(context, knResult, true);
    }

    // Static accessors for the listener and continuation classes of this package, which work on
    // the SDK's private state.
    static void logMessageFor(KnowNuggetsSDK sdk, Context context, String message) {
        sdk.logMessage(context, message);
    }

    static long getAuthRequestStartTime(KnowNuggetsSDK sdk) {
        return sdk.authRequestStartTime;
    }

    static long getLastCheckedTime(KnowNuggetsSDK sdk) {
        return sdk.lastCheckedTime;
    }

    static void setLastCheckedTime(KnowNuggetsSDK sdk, long time) {
        sdk.lastCheckedTime = time;
    }

    /**
     * Give other classes of the package read and write access to the same watermark the form and
     * notification listeners use.
     */
    static long getLastSeenCreatedAt(KnowNuggetsSDK sdk) {
        return sdk.lastSeenCreatedAt;
    }

    static void setLastSeenCreatedAt(KnowNuggetsSDK sdk, long createdAt) {
        sdk.lastSeenCreatedAt = createdAt;
    }

    static boolean isImageLoaded(KnowNuggetsSDK sdk) {
        return sdk.imageLoaded;
    }

    /**
     * Resetting the flag to false makes the next guarded call initialize the image loader again.
     */
    static void setImageLoaded(KnowNuggetsSDK sdk, boolean loaded) {
        sdk.imageLoaded = loaded;
    }

    static boolean isConfigSynced(KnowNuggetsSDK sdk) {
        return sdk.configSynced;
    }

    static void applyConfigSynced(KnowNuggetsSDK sdk, boolean synced) {
        sdk.configSynced = synced;
    }

    static String getSignOutIdentifier(KnowNuggetsSDK sdk) {
        return sdk.signOutIdentifier;
    }

    static AddressResolveTask getBackgroundTask(KnowNuggetsSDK sdk) {
        return sdk.backgroundTask;
    }

    static void setBackgroundTask(KnowNuggetsSDK sdk, AddressResolveTask task) {
        sdk.backgroundTask = task;
    }

    static void saveUserToPrefs(KnowNuggetsSDK sdk, Context context, User user) {
        sdk.saveUserToPrefs(context, user);
    }

    static void setUserLanguageFor(KnowNuggetsSDK sdk, Context context, String contentLanguage) {
        sdk.storeUserLanguage(context, contentLanguage);
    }

    static void listenForScoobyConfigFor(KnowNuggetsSDK sdk, Context context) {
        sdk.listenForScoobyConfig(context);
    }

    static void requestLocationFor(KnowNuggetsSDK sdk, Context context, String projectId, String projectName) {
        sdk.fetchLastLocation(context, projectId, projectName);
    }

    static void showSignOutNotificationFor(KnowNuggetsSDK sdk, Context context, String projectName) {
        sdk.showSignOutNotification(context, projectName);
    }

    /**
     * Lets other classes obtain fetchTopNugget's Task, with its timeout and error codes, without
     * access to the private method.
     */
    static Task<?> fetchNuggetTask(KnowNuggetsSDK sdk, Context context, long createdAt, String key, String contentType) {
        return sdk.fetchTopNugget(context, createdAt, key, contentType);
    }
}
