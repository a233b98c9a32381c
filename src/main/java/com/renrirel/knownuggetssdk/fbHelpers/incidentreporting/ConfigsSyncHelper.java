/*
 * Keeps the SDK's per-account configuration in static memory and in a per-user, per-organization
 * cache file, driven by Firebase Realtime Database listeners. startObservingConfig first applies
 * the cached file, then watches the organization's lastSyncTime node. A new timestamp, a force
 * request or a root fetch older than 24 hours attaches temporary listeners, first on the root
 * config and then on the organization config. finalizeFetch applies both snapshots, rewrites the
 * cache file and posts ConfigSyncCompletedEvent. Separately, the getConfig* and getAssetCategories
 * getters return Bolts tasks that share one in-flight fetch, read the organization tree directly
 * or go through an RPC request/response pair, and are wiped with the rest of the static state when
 * the (user, org) identity changes.
 */
package com.renrirel.knownuggetssdk.fbHelpers.incidentreporting;

import firestore.provider.FirestoreProvider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.gson.Gson;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.activities.MediaUploadConfig;
import com.renrirel.knownuggetssdk.bus.events.ConfigSyncCompletedEvent;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.modelClasses.Organization;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftLocation;
import com.renrirel.knownuggetssdk.utils.ConfigFileManager;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.MapUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.syncHelper.SDKsyncHelper;
import com.renrirel.knownuggetssdk.views.forms.FormView;
import com.renrirel.knownuggetssdk.views.share.model.Roles;
import com.renrirel.knownuggetssdk.views.share.repository.RolesRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Every member is static except debounceTimer, so the class acts as one process-wide holder; the
 * listener-driven sync path serialises on ConfigsSyncHelper.class through its synchronized static
 * methods and the synchronized block in the debounce runnable.
 */
public class ConfigsSyncHelper {
    private static final String TAG_SYNC = "ConfigsSyncHelper";
    /**
     * Delay after a new lastSyncTime before finalizeFetch runs, so that root and organization
     * updates arriving within those 10 seconds end in one cache write and one completion event.
     */
    private static final long DEBOUNCE_MS = 10_000L;
    /**
     * Used when the debounce fires before both temporary snapshots have arrived: the runnable
     * re-arms itself every 3 seconds until they have.
     */
    private static final long REARM_DEBOUNCE_MS = 3_000L;
    /**
     * Filled only by syncBeaconsConfig from the cached organization config;
     * clearAccountScopedCaches assigns a fresh map rather than clearing this one.
     */
    public static HashMap<String, Object> beaconsMap = new HashMap<>();
    /**
     * Both role holders are replaced wholesale by the getRoles callbacks and keep their previous
     * value when the roles fetch fails.
     */
    public static HashMap<String, Object> mRolesMap = new HashMap<>();
    public static ArrayList<Roles> mRolesList = new ArrayList<>();
    /**
     * Set by applyRootConfigJson only when the root config holds a non-null value for the key; an
     * absent key keeps the previous value, which is false after a reset.
     */
    public static boolean taskSearchRPC;
    public static boolean tempQuerySearch;
    /**
     * Set to true once an RPC response for that list type has been received; while true,
     * raiseRPCtoGetLocationsDivSubDiv does not attach its response listener for that type.
     */
    public static boolean locationConfigSynced;
    public static boolean divisionConfigSynced;
    public static boolean subDivisionConfigSynced;
    /**
     * Reset with the other account flags in clearAccountScopedCaches; nothing else in this class
     * assigns it.
     */
    public static boolean dropFormShareCheck;
    /**
     * Results of the getConfig* getters; a null or empty value counts as not loaded, so the next
     * getter call starts a new fetch.
     */
    private static HashMap<String, Object> mConfigLocationsMap = new HashMap<>();
    private static HashMap<String, Object> mConfigDivisionsMap = new HashMap<>();
    private static HashMap<String, Object> mConfigSubDivisionsMap = new HashMap<>();
    private static ArrayList<ShiftLocation> mConfigShiftLocationsList = new ArrayList<>();
    /**
     * Waiters for the fetch in flight. Each list is replaced by a new instance on reset, and the
     * getter callbacks compare their captured list by identity to detect that they belong to an
     * earlier account.
     */
    private static ArrayList<TaskCompletionSource> tcsListConfigLocation = new ArrayList<>();
    private static ArrayList<TaskCompletionSource> tcsListConfigDivision = new ArrayList<>();
    private static ArrayList<TaskCompletionSource> tcsListConfigSubDivision = new ArrayList<>();
    private static ArrayList<TaskCompletionSource> tcsListConfigShiftLocation = new ArrayList<>();
    /**
     * True while a fetch of that list is in flight, so later callers join the waiter list instead
     * of starting a second fetch.
     */
    private static boolean isConfigLocationCalled = false;
    private static boolean isConfigDivisionCalled = false;
    private static boolean isConfigSubDivisionCalled = false;
    private static boolean isConfigShiftLocationCalled = false;

    // 15-min TTL caches for Asset Categories
    private static HashMap<String, Object> mAssetCategoriesMap = new HashMap<>();
    /**
     * Waiters for the in-flight asset category fetch, completed together with the fetched map.
     */
    private static ArrayList<TaskCompletionSource> tcsListAssetCategories = new ArrayList<>();
    /**
     * 15 * 60 * 1000 = 900,000 ms.
     */
    private static final long ASSET_CATEGORIES_SYNC_INTERVAL = 15 * 60 * 1000;  // 15 minutes
    private static boolean isAssetCategoriesCalled = false;
    /**
     * Zero makes the TTL check in getAssetCategories count as expired at any current clock, so the
     * first call always fetches.
     */
    private static long lastAssetCategoriesSyncTime = 0;

    // ============================
    // ORDERING / TRIGGERED SYNC
    // ============================
    public static volatile boolean isForceSyncRequested = false;

    // ============================
    // CONFIG LISTENERS / CACHING
    // ============================
    private static final Handler debounceHandler = new Handler(Looper.getMainLooper());
    private Timer debounceTimer = new Timer();
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; a root fetch older than this triggers a refetch even
     * when lastSyncTime has not changed.
     */
    private static final long ROOT_FETCH_TTL_MS = 24L * 60L * 60L * 1000L; // 24h
    /**
     * With observingUserId and observingOrgId, this marks which identity the lastSyncTime listener
     * serves; listener callbacks compare against these and drop events for any other identity.
     */
    private static volatile boolean isObserving = false;
    private static String observingUserId = null;
    private static String observingOrgId = null;
    /**
     * Copied into ConfigSyncCompletedEvent by finalizeFetch, then cleared.
     */
    private static boolean lastSyncTriggeredByForce = false;
    // Detects an account/org switch within the same process. When this tuple changes
    // the static "synced" flags and in-memory caches are cleared.
    private static String lastConfigIdentity = null;

    // set once the root / org config snapshots of the current fetch have arrived
    private static boolean hasReceivedRootConfig = false;
    /**
     * finalizeFetch needs both flags true on the debounced path; maybeFinalizeImmediately needs
     * both on the bootstrap path.
     */
    private static boolean hasReceivedOrgConfig = false;

    /**
     * Timestamp that started the current fetch; finalizeFetch writes it to the cache as
     * lastSyncTime. pendingHasLastSyncTime separates the debounced path (true) from the bootstrap
     * path (false).
     */
    private static Long pendingLastSyncTime = null;
    private static boolean pendingHasLastSyncTime = false;

    // --- TEMP SYNC (pending) snapshots + listeners ---
    private static ValueEventListener tempRootConfigListener;
    /**
     * Temporary root listener and reference, attached per fetch and removed by
     * detachTempListeners; a null reference means no root listener is attached.
     */
    private static DatabaseReference tempRootConfigRef;
    private static DataSnapshot pendingRootSnapshot;

    private static ValueEventListener tempOrgConfigListener;
    /**
     * A null tempOrgConfigRef is what lets the first root snapshot chain the organization listener
     * exactly once per fetch.
     */
    private static DatabaseReference tempOrgConfigRef;
    private static DataSnapshot pendingOrgSnapshot;

    // lastSyncTime listener
    private static ValueEventListener lastSyncTimeListener;
    /**
     * Long-lived listener on the organization's lastSyncTime; it stays attached until
     * stopObservingConfig.
     */
    private static DatabaseReference lastSyncTimeRef;

    /**
     * Pending debounce callback on debounceHandler, or null when none is scheduled.
     */
    private static Runnable debounceRunnable;

    /**
     * Full sign-out reset: wipes the static caches, forgets the identity so the next
     * startObservingConfig treats any user as new, and detaches every listener.
     */
    public static void resetConfigSyncHelper() {
        clearAccountScopedCaches();
        lastConfigIdentity = null;
        stopObservingConfig();
    }

    // ------------------------------------------------------------------
    // In-memory caches here are static, which means they survive sign-out.
    // Wipe every per-session static holder so the next account cannot
    // see leftovers from the previous one.
    // ------------------------------------------------------------------
    private static synchronized void clearAccountScopedCaches() {
        // Sync flags (Java statics — survive sign-out, must be cleared)
        locationConfigSynced = false;
        divisionConfigSynced = false;
        subDivisionConfigSynced = false;
        dropFormShareCheck = false;
        tempQuerySearch = false;
        taskSearchRPC = false;

        // Static caches
        beaconsMap = new HashMap<>();
        mRolesMap = new HashMap<>();
        mRolesList = new ArrayList<>();
        mConfigLocationsMap = new HashMap<>();
        mConfigDivisionsMap = new HashMap<>();
        mConfigSubDivisionsMap = new HashMap<>();
        mConfigShiftLocationsList = new ArrayList<>();
        mAssetCategoriesMap = new HashMap<>();

        // Pending callbacks (would otherwise leak into the new account)
        tcsListConfigLocation = new ArrayList<>();
        tcsListConfigDivision = new ArrayList<>();
        tcsListConfigSubDivision = new ArrayList<>();
        tcsListConfigShiftLocation = new ArrayList<>();
        tcsListAssetCategories = new ArrayList<>();
        isConfigLocationCalled = false;
        isConfigDivisionCalled = false;
        isConfigSubDivisionCalled = false;
        isConfigShiftLocationCalled = false;
        isAssetCategoriesCalled = false;
        // Zero forces the next getAssetCategories call to count the cache as expired.
        lastAssetCategoriesSyncTime = 0;

        // FormView static caches
        FormView.cachedFormData = null;
        FormView.cachedFormConfig = null;
        FormView.cachedFormState = null;

        // MediaUploadConfig static urls
        MediaUploadConfig.mediaUploadUrl = "";
        MediaUploadConfig.fallbackVideoUrl = "";
        MediaUploadConfig.videoUploadUrl = "";

        // Reset the SDK's config-synced flag
        try {
            // A failure here is printed and swallowed, so the rest of the reset still takes
            // effect.
            KnowNuggetsSDK.getInstance().setConfigSynced(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ============================
    // PUBLIC API
    // ============================

    public static synchronized void startObservingConfig(Context context) {
        String userId = Helper.getUserUid(context);
        String orgId = DataUtils.getOrganization(context);
        // The literal user id "foo" is treated the same as a missing one.
        if (userId == null || userId.isEmpty() || "foo".equals(userId) || orgId == null || orgId.isEmpty()) {
            Log.d(TAG_SYNC, "startObservingConfig skipped (no user/org yet)");
            return;
        }
        // Identity guard: if the (user, org) tuple differs from the last one,
        // the static flags and in-memory maps belong to the old account and are cleared.
        String identity = userId + "_" + orgId;
        if (!identity.equals(lastConfigIdentity)) {
            Log.d(TAG_SYNC, "Identity changed from " + lastConfigIdentity + " to " + identity + " — clearing in-memory caches");
            clearAccountScopedCaches();
            lastConfigIdentity = identity;
        }
        // A repeat call for the identity already observed does nothing; a pending force request
        // falls through and re-attaches everything so the fresh listener callback can consume the
        // flag.
        if (isObserving && userId.equals(observingUserId) && orgId.equals(observingOrgId) && !isForceSyncRequested) {
            return; // already observing for this identity
        }
        // Detaching first guarantees a single lastSyncTime listener and drops any half-done fetch
        // from before.
        stopObservingConfig();
        observingUserId = userId;
        observingOrgId = orgId;
        // Applying the cached file before attaching the listener makes the last known URLs and
        // flags available before any network answer; the listener callback then compares the
        // stored timestamp with the live one.
        loadCachedConfig(context, userId, orgId);
        attachLastSyncTimeListener(context, userId, orgId);
        isObserving = true;
    }

    /**
     * Cancels the debounce, removes the temporary and lastSyncTime listeners and clears every
     * piece of in-progress fetch state. It is safe to call when nothing is observed, because each
     * removal is null-checked.
     */
    public static synchronized void stopObservingConfig() {
        cancelDebounceTimer();
        detachTempListeners();
        if (lastSyncTimeListener != null && lastSyncTimeRef != null) {
            try {
                lastSyncTimeRef.removeEventListener(lastSyncTimeListener);
            } catch (Exception e) {
                Log.w(TAG_SYNC, "Failed to remove lastSyncTime listener: " + e.getMessage());
            }
        }
        lastSyncTimeListener = null;
        lastSyncTimeRef = null;
        pendingRootSnapshot = pendingOrgSnapshot = null;
        hasReceivedRootConfig = hasReceivedOrgConfig = false;
        pendingLastSyncTime = null;
        pendingHasLastSyncTime = false;
        lastSyncTriggeredByForce = false;
        isObserving = false;
        observingUserId = null;
        observingOrgId = null;
    }

    /**
     * Sets the force flag before starting, so the early return in startObservingConfig is skipped
     * and the next lastSyncTime callback fetches regardless of timestamp or TTL.
     */
    public static synchronized void forceSync(Context context) {
        isForceSyncRequested = true;
        String userId = Helper.getUserUid(context);
        String orgId = DataUtils.getOrganization(context);
        // Same user and organization as the current observation means the old listeners must be
        // torn down; for a new identity, startObservingConfig clears caches and detaches on its
        // own.
        boolean sameTarget = userId != null && !"foo".equals(userId) && orgId != null && !orgId.isEmpty()
                && userId.equals(observingUserId) && orgId.equals(observingOrgId);
        if (sameTarget) stopObservingConfig();
        // When no user or organization is available, start returns early and the flag stays set,
        // so the next successful start runs a forced fetch.
        startObservingConfig(context); // attaches listener → handleLastSyncTimeChange consumes isForceSyncRequested
    }

    /**
     * Applies the rawOrgConfig and rawRootConfig sections of the cache file, each only when
     * present; with no file, the current static values are left as they are.
     */
    private static void loadCachedConfig(Context context, String userId, String orgId) {
        JSONObject cached = ConfigFileManager.readConfig(context, userId, orgId);
        if (cached == null) {
            Log.d(TAG_SYNC, "No cached config for " + userId + "/" + orgId);
            return;
        }
        JSONObject orgJson = cached.optJSONObject("rawOrgConfig");
        JSONObject rootJson = cached.optJSONObject("rawRootConfig");
        if (orgJson != null) applyOrgConfigJson(orgJson, context);
        if (rootJson != null) applyRootConfigJson(rootJson, context);
        Log.d(TAG_SYNC, "Applied cached config for " + userId + "/" + orgId);
    }

    /**
     * The listener captures userId and orgId, so handleLastSyncTimeChange can ignore callbacks
     * that arrive after a switch to another identity.
     */
    private static void attachLastSyncTimeListener(final Context context, final String userId, final String orgId) {
        DatabaseReference ref = Helper.clientOrgRef(context).child(orgId).child("config").child("lastSyncTime");
        // keepSynced keeps this node in the local Firebase cache, so the listener gets a value
        // even when offline, then again on every server change.
        ref.keepSynced(true);
        lastSyncTimeRef = ref;
        lastSyncTimeListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot lastSyncTimeSnapshot) {
                handleLastSyncTimeChange(context, userId, orgId, lastSyncTimeSnapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.w(TAG_SYNC, "lastSyncTime listener cancelled: " + error.getMessage());
            }
        };
        ref.addValueEventListener(lastSyncTimeListener);
    }

    /**
     * Handle changes to lastSyncTime:
     * - If lastSyncTime is missing: full config fetch
     * - If a force sync was requested: always fetch
     * - Else: fetch when the cached timestamp differs or the cached root config is older than 24h
     */
    private static synchronized void handleLastSyncTimeChange(Context context, String userId, String orgId, DataSnapshot snapshot) {
        // Drops events from a listener whose identity is no longer observed.
        if (!userId.equals(observingUserId) || !orgId.equals(observingOrgId)) return;
        Long lastSyncTime = null;
        // Only numeric values are read; a missing node or a non-numeric value leaves lastSyncTime
        // null and takes the full-fetch path.
        if (snapshot.exists() && snapshot.getValue() != null) {
            try {
                Object v = snapshot.getValue();
                if (v instanceof Number) {
                    lastSyncTime = ((Number) v).longValue();
                }
            } catch (Exception e) {
                Log.w(TAG_SYNC, "Failed to parse lastSyncTime: " + e.getMessage());
            }
        }

        // The flag is captured before it is cleared, so this one fetch still sees it while later
        // callbacks do not.
        boolean wasForceSync = isForceSyncRequested;
        if (isForceSyncRequested) {

            // Consume the force flag exactly once
            isForceSyncRequested = false;
        }

        // Legacy/no signal → do a one-shot full fetch so cache still bootstraps
        if (lastSyncTime == null) {
            Log.d(TAG_SYNC, "lastSyncTime missing → legacy full fetch");
            performFullConfigFetch(context, userId, orgId, wasForceSync);
            return;
        }

        // When not forcing, rely on timestamp + 24h TTL
        Long cachedLastSyncTime = ConfigFileManager.storedLastSyncTime(context, userId, orgId);
        // Worked TTL example: with now = 100,000,000 and rootFetchedAt = 10,000,000 the gap is
        // 90,000,000 ms, above 86,400,000, so the root config counts as stale.
        long rootFetchedAt = ConfigFileManager.storedRootFetchedAt(context, userId, orgId);
        long now = System.currentTimeMillis();
        boolean ttlExpired = now - rootFetchedAt > ROOT_FETCH_TTL_MS;

        // A no-op needs all of: no force request, a stored timestamp, equality with the live one
        // and a root fetch younger than 24 hours. Any single mismatch refetches.
        if (!wasForceSync && cachedLastSyncTime != null && cachedLastSyncTime.equals(lastSyncTime) && !ttlExpired) {
            Log.d(TAG_SYNC, "Cache current at lastSyncTime=" + lastSyncTime + ", no-op");
            return;
        }

        Log.d(TAG_SYNC, "Fetching: forceSync=" + wasForceSync + " cached=" + cachedLastSyncTime + " new=" + lastSyncTime + " rootStale=" + ttlExpired);
        performDebouncedConfigFetch(context, userId, orgId, lastSyncTime, wasForceSync);
    }

    /**
     * Bootstrap path used when the server has no lastSyncTime: pendingHasLastSyncTime stays false,
     * so maybeFinalizeImmediately finalizes as soon as both snapshots are in, and no lastSyncTime
     * is written to the cache.
     */
    private static void performFullConfigFetch(final Context context, final String userId, final String orgId, boolean wasForceSync) {
        cancelDebounceTimer();
        detachTempListeners();
        hasReceivedRootConfig = hasReceivedOrgConfig = false;
        pendingRootSnapshot = pendingOrgSnapshot = null;
        pendingHasLastSyncTime = false;
        pendingLastSyncTime = null;
        lastSyncTriggeredByForce = wasForceSync;
        attachTempConfigListeners(context, userId, orgId);
        // No debounce: finalized as soon as both root and org snapshots have arrived
    }

    /**
     * Timestamped path: resets the in-progress state, records the triggering timestamp, attaches
     * the temporary listeners and leaves finalizing to the debounce runnable.
     */
    private static void performDebouncedConfigFetch(final Context context, final String userId, final String orgId, long lastSyncTime, boolean wasForceSync) {
        cancelDebounceTimer();
        detachTempListeners();
        hasReceivedRootConfig = hasReceivedOrgConfig = false;
        pendingRootSnapshot = pendingOrgSnapshot = null;
        pendingLastSyncTime = lastSyncTime;
        pendingHasLastSyncTime = true;
        lastSyncTriggeredByForce = wasForceSync;
        attachTempConfigListeners(context, userId, orgId);
        scheduleDebounce(context, userId, orgId, DEBOUNCE_MS);
    }

    /**
     * The root listener is a persistent value listener, so later root changes before finalizing
     * replace pendingRootSnapshot and the newest snapshot is the one applied.
     */
    private static void attachTempConfigListeners(final Context context, final String userId, final String orgId) {
        // ROOT first; the org listener is attached once root has arrived
        DatabaseReference rootConfig = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("config");
        // keepSynced lets the root read be answered from the local cache when the device is
        // offline.
        rootConfig.keepSynced(true);
        tempRootConfigRef = rootConfig;
        tempRootConfigListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot s) {
                // Identity check, same as the lastSyncTime handler, so a snapshot for an earlier
                // account is not stored.
                if (!userId.equals(observingUserId) || !orgId.equals(observingOrgId)) return;
                pendingRootSnapshot = s;
                hasReceivedRootConfig = true;

                // Chain org read AFTER root
                if (tempOrgConfigRef == null) {
                    attachOrgTempListener(context, userId, orgId);
                }

                // On the debounced path this call does nothing, and the debounce runnable
                // finalizes.
                maybeFinalizeImmediately(context, userId, orgId);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError e) {
                Log.w(TAG_SYNC, "Root config temp listener cancelled: " + e.getMessage());
            }
        };
        rootConfig.addValueEventListener(tempRootConfigListener);
    }

    /**
     * Persistent listener on the organization's config node; each snapshot replaces
     * pendingOrgSnapshot until the fetch is finalized.
     */
    private static void attachOrgTempListener(final Context context, final String userId, final String orgId) {
        DatabaseReference orgConfig = Helper.clientOrgRef(context).child(orgId).child("config");
        orgConfig.keepSynced(true);
        tempOrgConfigRef = orgConfig;
        tempOrgConfigListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot s) {
                if (!userId.equals(observingUserId) || !orgId.equals(observingOrgId)) return;
                pendingOrgSnapshot = s;
                hasReceivedOrgConfig = true;
                maybeFinalizeImmediately(context, userId, orgId);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError e) {
                Log.w(TAG_SYNC, "Org config temp listener cancelled: " + e.getMessage());
            }
        };
        orgConfig.addValueEventListener(tempOrgConfigListener);
    }

    /**
     * Finalizes only on the bootstrap path; once both flags are true, the first callback to arrive
     * runs finalizeFetch.
     */
    private static void maybeFinalizeImmediately(Context context, String userId, String orgId) {
        // Only fast-path one-shot bootstrap (no lastSyncTime). Timestamped path goes through debounce.
        if (!pendingHasLastSyncTime && hasReceivedRootConfig && hasReceivedOrgConfig) {
            finalizeFetch(context, userId, orgId);
        }
    }

    /**
     * Applies the pending snapshots, rewrites the cache file, posts the completion event and then
     * always tears down the temporary state, so each fetch finalizes once.
     */
    private static synchronized void finalizeFetch(final Context context, final String userId, final String orgId) {
        // Cancelling first keeps a queued debounce runnable from running a second finalize for the
        // same fetch.
        cancelDebounceTimer();
        try {
            // A missing snapshot stays null and is left out of both the applied config and the
            // written file.
            JSONObject orgJson = pendingOrgSnapshot == null ? null : snapshotToJson(pendingOrgSnapshot);
            JSONObject rootJson = pendingRootSnapshot == null ? null : snapshotToJson(pendingRootSnapshot);

            // ---- apply raw configs ----
            if (rootJson != null) applyRootConfigJson(rootJson, context);
            if (orgJson != null) applyOrgConfigJson(orgJson, context);

            // Preserve non-Firebase keys already in cache (RPC results, etc.)
            JSONObject jo = new JSONObject();
            try {
                if (orgJson != null) jo.put("rawOrgConfig", orgJson);
                if (rootJson != null) jo.put("rawRootConfig", rootJson);
                if (pendingLastSyncTime != null) jo.put("lastSyncTime", pendingLastSyncTime.longValue());
                // Stamping rootFetchedAt with the current time restarts the 24-hour TTL checked in
                // handleLastSyncTimeChange.
                jo.put("rootFetchedAt", System.currentTimeMillis());

                // Carries RPC-fetched lists across a rewrite: if the previous file held
                // "locations" from persistRpcResultToCache and the new payload does not, it is
                // copied over. Keys stored as JSON null are not carried.
                JSONObject prev = ConfigFileManager.readConfig(context, userId, orgId);
                if (prev != null) {
                    String[] preserve = new String[] {
                            "locations",
                            "divisions",
                            "subDivisions",
                            "shiftLocations",
                            "shiftDivisions",
                            "shiftSubDivisions",
                            "isFranchisee"
                    };
                    for (String key : preserve) {
                        if (prev.has(key) && !prev.isNull(key) && !jo.has(key)) {
                            jo.put(key, prev.opt(key));
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG_SYNC, "Failed to build cache payload: " + e.getMessage());
            }

            // The write runs even when building the payload threw partway, with whatever keys were
            // added before the exception.
            ConfigFileManager.writeConfig(context, userId, orgId, jo);
            try {
                // The event carries the triggering timestamp, which is null on the bootstrap path,
                // and whether a force request started the fetch.
                EventBus.getDefault().post(new ConfigSyncCompletedEvent(pendingLastSyncTime, lastSyncTriggeredByForce));
            } catch (Exception e) {
                Log.w(TAG_SYNC, "EventBus post failed: " + e.getMessage());
            }
        } finally {
            // Always clean up temp listeners — even when the write fails, we must
            // not leave a dangling root listener behind.
            detachTempListeners();
            pendingRootSnapshot = pendingOrgSnapshot = null;
            hasReceivedRootConfig = hasReceivedOrgConfig = false;
            pendingLastSyncTime = null;
            pendingHasLastSyncTime = false;
            lastSyncTriggeredByForce = false;
        }
    }

    /**
     * Converts the snapshot value to JSON only when it is a map; any other value, including null,
     * gives an empty object, so a missing config node applies no settings.
     */
    private static JSONObject snapshotToJson(@NonNull DataSnapshot snapshot) {
        Object raw = snapshot.getValue();
        if (raw instanceof Map) {
            //noinspection unchecked
            return ConfigFileManager.toJsonObject((Map<?, ?>) raw);
        }
        return new JSONObject();
    }

    /**
     * Applies root-level settings: the fallback upload URL and the root-only flags. Keys that are
     * absent leave the related static values unchanged, except the URL, which is emptied.
     */
    private static void applyRootConfigJson(@NonNull JSONObject rootJson, Context context) {
        String videoURL = rootJson.optString("uploadEndPointAPI", "");
        if (videoURL != null && !videoURL.isEmpty()) {
            // Normalises to one trailing slash: a value ending in "api" becomes "api/", one
            // already ending in "/" is kept as is.
            MediaUploadConfig.fallbackVideoUrl = videoURL.endsWith("/") ? videoURL : videoURL + "/";
        } else {
            MediaUploadConfig.fallbackVideoUrl = "";
        }
        if (rootJson.has("analyticsDB") && !rootJson.isNull("analyticsDB")) {
            String analyticsDb = rootJson.optString("analyticsDB", "");
            // An empty analyticsDB value is skipped rather than saved.
            if (!analyticsDb.isEmpty()) {
                try {
                    SDKsyncHelper.Companion.saveAnalyticsDB(analyticsDb, context);
                } catch (Exception e) {
                    Log.w(TAG_SYNC, "saveAnalyticsDB failed: " + e.getMessage());
                }
            }
        }
        if (rootJson.has("tempQuerySearch") && !rootJson.isNull("tempQuerySearch")) {
            tempQuerySearch = rootJson.optBoolean("tempQuerySearch", false);
        }
        if (rootJson.has("taskSearchRPC") && !rootJson.isNull("taskSearchRPC")) {
            taskSearchRPC = rootJson.optBoolean("taskSearchRPC", false);
        }
    }

    /**
     * Applies organization-level settings: the primary upload URL and the franchising preference
     * that fetchConfigLocations, fetchConfigDivisions and the other fetchConfig* routers read.
     */
    private static void applyOrgConfigJson(@NonNull JSONObject orgJson, Context context) {
        String videoURL = orgJson.optString("uploadEndPointAPI", "");
        if (videoURL != null && !videoURL.isEmpty()) {
            MediaUploadConfig.videoUploadUrl = videoURL.endsWith("/") ? videoURL : videoURL + "/";
        } else {
            MediaUploadConfig.videoUploadUrl = "";
        }
        if (orgJson.has("isFranchisee") && !orgJson.isNull("isFranchisee")) {
            // Writing the preference even when absent (as false) keeps a previous organization's
            // franchising flag from routing the next account through the RPC path.
            SharePrefUtils.set(context, "Knownuggets", "kn_franchising", orgJson.optBoolean("isFranchisee", false));
            try {
                // A failing location sync is logged, so it cannot stop the config from being
                // applied.
                FormViewHelper.syncLocations(context);
            } catch (Exception e) {
                Log.w(TAG_SYNC, "syncLocations failed: " + e.getMessage());
            }
        } else {
            SharePrefUtils.set(context, "Knownuggets", "kn_franchising", false);
        }
    }

    /**
     * Removes only the runnable still queued; a runnable already running is not affected.
     */
    private static void cancelDebounceTimer() {
        if (debounceRunnable != null) {
            debounceHandler.removeCallbacks(debounceRunnable);
            debounceRunnable = null;
        }
    }

    /**
     * Each removal has its own try, so a failure on the root listener does not skip the
     * organization one. All four fields are nulled regardless, which lets the next root snapshot
     * chain a fresh organization listener.
     */
    private static void detachTempListeners() {
        try {
            if (tempRootConfigListener != null && tempRootConfigRef != null) {
                tempRootConfigRef.removeEventListener(tempRootConfigListener);
            }
        } catch (Exception e) {
            Log.w(TAG_SYNC, "Failed to remove root temp listener: " + e.getMessage());
        }
        try {
            if (tempOrgConfigListener != null && tempOrgConfigRef != null) {
                tempOrgConfigRef.removeEventListener(tempOrgConfigListener);
            }
        } catch (Exception e) {
            Log.w(TAG_SYNC, "Failed to remove org temp listener: " + e.getMessage());
        }
        tempRootConfigListener = null;
        tempRootConfigRef = null;
        tempOrgConfigListener = null;
        tempOrgConfigRef = null;
    }

    /**
     * Replaces any queued runnable. Example: the first run at 10 s finds the org snapshot missing
     * and re-arms for 3 s; if it has arrived by 13 s, the fetch finalizes then.
     */
    private static void scheduleDebounce(final Context context, final String userId, final String orgId, long delayMs) {
        cancelDebounceTimer();
        debounceRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable executes on the main thread outside any synchronized method, so it
                // takes the class lock itself before reading the shared flags.
                synchronized (ConfigsSyncHelper.class) {
                    // A runnable left over from an earlier identity exits without finalizing.
                    if (!userId.equals(observingUserId) || !orgId.equals(observingOrgId)) return;
                    boolean canFinalize = hasReceivedRootConfig && hasReceivedOrgConfig;
                    if (!canFinalize) {
                        scheduleDebounce(context, userId, orgId, REARM_DEBOUNCE_MS);
                        return;
                    }
                    finalizeFetch(context, userId, orgId);
                }
            }
        };
        debounceHandler.postDelayed(debounceRunnable, delayMs);
    }

    /**
     * Both the root-level and the organization-level entry points start the same combined
     * observation; calls for an identity already observed return at once.
     */
    public static void cacheConfigUnderRootLevel(Context context) {
        startObservingConfig(context);
    }

    public static void cacheConfigUnderOrganizationLevel(Context context) {
        startObservingConfig(context);
    }

    /**
     * Upper-cases only the first character: "locations" becomes "Locations", used to build the
     * "shiftLocations" cache key. Null and empty input are returned unchanged.
     */
    private static String capitalize(String input) {
        return input == null || input.isEmpty() ? input :
                Character.toUpperCase(input.charAt(0)) + input.substring(1);
    }

    /**
     * Tries the organization's default thumbnails first and falls back to the root node only when
     * that task resolves null. The chosen map is stored as JSON under kn_pref/defaultThumbnail;
     * when both are null, the stored value is left unchanged.
     */
    public static void cacheDefaultUrls(Context context) {
        getDefaultThumbnailUnderOrganization(context)
                .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                    @Override
                    public Object then(Task<HashMap<String, Object>> task0) {
                        HashMap<String, Object> result = task0.getResult();
                        if (result == null) { // RTDB failed or missing
                            getDefaultThumbnailUnderRoot(context)
                                    .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                                        @Override
                                        public Object then(Task<HashMap<String, Object>> task1) {
                                            HashMap<String, Object> result1 = task1.getResult();
                                            if (result1 != null) {
                                                String res = new Gson().toJson(result1);
                                                SharePrefUtils.set(context, "kn_pref", "defaultThumbnail", res);
                                            }
                                            return null;
                                        }
                                    });
                        } else {
                            String res = new Gson().toJson(result);
                            SharePrefUtils.set(context, "kn_pref", "defaultThumbnail", res);
                        }
                        return null;
                    }
                });
    }

    /**
     * One-shot read built on a value listener that removes itself on the first callback. It
     * resolves null when the node is missing, is not a map, or the read is cancelled, and null is
     * what triggers the root fallback.
     */
    private static Task<HashMap<String, Object>> getDefaultThumbnailUnderOrganization(Context context) {

        TaskCompletionSource<HashMap<String, Object>> tcs = new TaskCompletionSource<>();
        String orgId = DataUtils.getOrganization(context);

        DatabaseReference defaultThumbnailRef = Helper.clientOrgRef(context)
                .child(orgId)
                .child("config")
                .child("defaultThumbnails");
        defaultThumbnailRef.keepSynced(true);

        defaultThumbnailRef.addValueEventListener(new ValueEventListener() {
            // Holds the listener instance so the callbacks can remove it by reference.
            final ValueEventListener listener = this;

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                defaultThumbnailRef.removeEventListener(listener);
                if (snapshot.getValue() == null) {
                    // MISSING: trigger fallback
                    tcs.trySetResult(null);
                    return;
                }
                // Try to cast to HashMap, else a null result triggers the fallback
                HashMap<String, Object> map = null;
                try {
                    if (snapshot.getValue() instanceof HashMap) {
                        map = (HashMap<String, Object>) snapshot.getValue();
                    }
                } catch (Exception ex) {
                    // map stays null
                }
                tcs.setResult(map);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Fallback will handle (null result)
                defaultThumbnailRef.removeEventListener(listener);
                tcs.trySetResult(null);
            }
        });
        return tcs.getTask();
    }

    /**
     * Root-level counterpart of the organization read, with the same one-shot listener and the
     * same null outcomes.
     */
    private static Task<HashMap<String, Object>> getDefaultThumbnailUnderRoot(Context context) {
        TaskCompletionSource<HashMap<String, Object>> tcs = new TaskCompletionSource<>();
        DatabaseReference defaultThumbnailRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference().child("config").child("defaultThumbnails");
        defaultThumbnailRef.keepSynced(true);
        defaultThumbnailRef.addValueEventListener(new ValueEventListener() {
            final ValueEventListener listener = this;

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                defaultThumbnailRef.removeEventListener(listener);
                if (snapshot.getValue() == null) {
                    tcs.setResult(null);
                    return;
                }
                HashMap<String, Object> map = null;
                try {
                    if (snapshot.getValue() instanceof HashMap) {
                        map = (HashMap<String, Object>) snapshot.getValue();
                    }
                } catch (Exception ex) {
                    // map stays null
                }
                tcs.setResult(map);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                defaultThumbnailRef.removeEventListener(listener);
                tcs.trySetResult(null);
            }
        });
        return tcs.getTask();
    }

    /**
     * Asynchronous; the role list and role map are replaced when their callbacks fire, and a
     * failure is only printed, leaving the previous values in place.
     */
    public static void getRoles(Context context) {
        RolesRepository repository = new RolesRepository();
        repository.fetchRoles(context, rolesList -> {
            mRolesList = (ArrayList<Roles>) rolesList;
            return null;
        }, exception -> {
            System.err.println("Error fetching roles: " + exception.getMessage());
            return null;
        }, rolesMap -> {
            mRolesMap = rolesMap;
            return null;
        });
    }

    /**
     * Never faults. It resolves an empty map when there is no organization, no Firestore instance,
     * the query fails or an exception is thrown, and otherwise a map from document id to category
     * data.
     */
    private static Task<HashMap<String, Object>> fetchAssetCategories(Context context) {
        final TaskCompletionSource<HashMap<String, Object>> tcs = new TaskCompletionSource<>();
        String orgId = DataUtils.getOrganization(context);
        if (orgId == null || orgId.isEmpty()) {
            tcs.setResult(new HashMap<>());
            return tcs.getTask();
        }
        try {
            FirebaseFirestore firestore = FirestoreProvider.INSTANCE.getFirestore(KnowNuggetsSDK.getInstance().getFirebaseApp());
            if (firestore == null) {
                tcs.setResult(new HashMap<>());
                return tcs.getTask();
            }
            firestore.collection("clientOrganizations").document(orgId).collection("assetCategories")
                    .whereEqualTo("isActive", true)
                    .get()
                    .addOnSuccessListener(querySnapshot -> {
                        // Each document is processed in its own try, so one malformed category is
                        // logged and skipped while the rest are still added.
                        HashMap<String, Object> map = new HashMap<>();
                        for (QueryDocumentSnapshot doc : querySnapshot) {
                            try {
                                Map<String, Object> docData = doc.getData();
                                Object isActiveVal = docData.get("isActive");
                                // Anything that is not a Boolean, including a missing value,
                                // counts as active; only an explicit false drops the entry.
                                boolean isActive = !(isActiveVal instanceof Boolean) || (Boolean) isActiveVal;
                                if (!isActive) continue;
                                Object subCats = docData.get("subCategories");
                                if (subCats instanceof List) {
                                    List<Map<String, Object>> allSubCats = (List<Map<String, Object>>) subCats;
                                    List<Map<String, Object>> activeSubCats = new ArrayList<>();
                                    for (Map<String, Object> subCat : allSubCats) {
                                        Object subIsActive = subCat.get("isActive");
                                        // Sub-category filter example: [{isActive:true},
                                        // {isActive:false}, {}] keeps the first and third entries.
                                        boolean subActive = !(subIsActive instanceof Boolean) || (Boolean) subIsActive;
                                        if (subActive) activeSubCats.add(subCat);
                                    }
                                    // Copies the document data before replacing subCategories, so
                                    // the filtered list goes into a new map.
                                    HashMap<String, Object> inner = new HashMap<>(docData);
                                    inner.put("subCategories", activeSubCats);
                                    map.put(doc.getId(), inner);
                                } else {
                                    map.put(doc.getId(), docData);
                                }
                            } catch (Exception ex) {
                                Log.e("AssetCategories", "Error processing category: " + ex.getMessage());
                            }
                        }
                        if (!tcs.getTask().isCompleted()) tcs.setResult(map);
                    })
                    .addOnFailureListener(e -> {
                        Log.e("AssetCategories", "Error fetching categories: " + e.getMessage());
                        if (!tcs.getTask().isCompleted()) tcs.setResult(new HashMap<>());
                    });
        } catch (Exception e) {
            Log.e("AssetCategories", "Exception in fetchAssetCategories: " + e.getMessage());
            tcs.setResult(new HashMap<>());
        }
        return tcs.getTask();
    }

    /**
     * Routing: super admins and users without the franchising preference read the organization's
     * locations directly; franchising non-super-admins go through the RPC. Without any user
     * record, the direct read is used.
     */
    public static Task<HashMap<String, Object>> fetchConfigLocations(Context context) {
        User user = Helper.user != null ? Helper.user : Helper.getUserFromSharedPrefs(context);
        if (user != null) {
            if (user.isIsSuperAdmin()) return getAllConfigLocations(context);
            if (SharePrefUtils.getBoolean(context, "Knownuggets", "kn_franchising", false))
                return raiseRPCtoGetLocationsDivSubDiv(context, "locations");
            return getAllConfigLocations(context);
        }
        return getAllConfigLocations(context);
    }

    /**
     * Same routing as fetchConfigLocations, applied to divisions.
     */
    private static Task<HashMap<String, Object>> fetchConfigDivisions(Context context) {
        User user = Helper.user != null ? Helper.user : Helper.getUserFromSharedPrefs(context);
        if (user != null) {
            if (user.isIsSuperAdmin()) return getAllConfigDivisions(context);
            if (SharePrefUtils.getBoolean(context, "Knownuggets", "kn_franchising", false))
                return raiseRPCtoGetLocationsDivSubDiv(context, "divisions");
            return getAllConfigDivisions(context);
        }
        return getAllConfigDivisions(context);
    }

    /**
     * Same routing as fetchConfigLocations, applied to sub-divisions.
     */
    private static Task<HashMap<String, Object>> fetchConfigSubDivisions(Context context) {
        User user = Helper.user != null ? Helper.user : Helper.getUserFromSharedPrefs(context);
        if (user != null) {
            if (user.isIsSuperAdmin()) return getAllConfigSubDivisions(context);
            if (SharePrefUtils.getBoolean(context, "Knownuggets", "kn_franchising", false))
                return raiseRPCtoGetLocationsDivSubDiv(context, "subDivisions");
            return getAllConfigSubDivisions(context);
        }
        return getAllConfigSubDivisions(context);
    }

    /**
     * Same routing, but both paths produce ShiftLocation lists instead of raw maps.
     */
    private static Task<ArrayList<ShiftLocation>> fetchConfigLocationForShift(Context context) {
        User user = Helper.user != null ? Helper.user : Helper.getUserFromSharedPrefs(context);
        if (user != null) {
            if (user.isIsSuperAdmin()) return getAllConfigLocationsForShift(context);
            if (SharePrefUtils.getBoolean(context, "Knownuggets", "kn_franchising", false))
                return raiseRPCtoGetLocationsForShift(context, "locations");
            return getAllConfigLocationsForShift(context);
        }
        return getAllConfigLocationsForShift(context);
    }

    @Nullable
    public static Task<HashMap<String, Object>> getAssetCategories(final Context context) {
        final TaskCompletionSource<HashMap<String, Object>> tcs = new TaskCompletionSource<>();
        Log.d("ConfigListRES", "getAssetCategories");
        boolean isCacheExpired = (System.currentTimeMillis() - lastAssetCategoriesSyncTime) > ASSET_CATEGORIES_SYNC_INTERVAL;
        if (mAssetCategoriesMap != null && !mAssetCategoriesMap.isEmpty() && !isCacheExpired) {
            Log.d("ConfigListRES", "RESULT from cache");
            tcs.setResult(mAssetCategoriesMap);
        } else if (isAssetCategoriesCalled && !isCacheExpired) {
            tcsListAssetCategories.add(tcs);
        } else {
            if (isCacheExpired && !mAssetCategoriesMap.isEmpty()) {
                Log.d("ConfigListRES", "Refreshing asset categories - 15 min elapsed");
                mAssetCategoriesMap = new HashMap<>();
            }
            isAssetCategoriesCalled = true;
            tcsListAssetCategories.add(tcs);
            // The list is captured by identity so a fetch that finishes after a reset, which has
            // replaced the list, returns without writing the new account's cache.
            final ArrayList<TaskCompletionSource> pendingList = tcsListAssetCategories;
            fetchAssetCategories(context).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                @Override
                public Object then(Task<HashMap<String, Object>> task) {
                    if (pendingList != tcsListAssetCategories) return null;
                    // An empty fetched map is cached too, but the non-empty check above means the
                    // next call fetches again.
                    mAssetCategoriesMap = task.getResult();
                    lastAssetCategoriesSyncTime = System.currentTimeMillis();
                    isAssetCategoriesCalled = false;
                    for (TaskCompletionSource config : tcsListAssetCategories) {
                        Log.d("ConfigListRES", "RESULT from fetch");
                        config.setResult(mAssetCategoriesMap);
                    }
                    tcsListAssetCategories.clear();
                    return null;
                }
            });
        }
        return tcs.getTask();
    }

    @Nullable
    public static Task<HashMap<String, Object>> getConfigLocations(final Context context) {
        final TaskCompletionSource<HashMap<String, Object>> tcs = new TaskCompletionSource<>();
        Log.d("ConfigListRES", "getConfigLocations");
        if (mConfigLocationsMap != null && !mConfigLocationsMap.isEmpty()) {
            Log.d("ConfigListRES", "RESULT 343");
            tcs.setResult(mConfigLocationsMap);
        } else if (isConfigLocationCalled) {
            tcsListConfigLocation.add(tcs);
        } else {
            isConfigLocationCalled = true;
            tcsListConfigLocation.add(tcs);
            final ArrayList<TaskCompletionSource> pendingList = tcsListConfigLocation;
            fetchConfigLocations(context).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                @Override
                public Object then(Task<HashMap<String, Object>> task) {
                    if (pendingList != tcsListConfigLocation) return null;
                    // A null result is stored as null, which the null check above treats as not
                    // cached.
                    mConfigLocationsMap = task.getResult();
                    // The fetch is over: a later call with no locations cached fetches again.
                    isConfigLocationCalled = false;
                    for (TaskCompletionSource config : tcsListConfigLocation) {
                        Log.d("ConfigListRES", "RESULT 356");
                        config.setResult(mConfigLocationsMap);
                    }
                    tcsListConfigLocation.clear();
                    return null;
                }
            });
        }
        return tcs.getTask();
    }

    @Nullable
    public static Task<HashMap<String, Object>> getConfigDivisions(final Context context) {
        final TaskCompletionSource<HashMap<String, Object>> tcs = new TaskCompletionSource<>();
        Log.d("ConfigListRES", "getConfigDivisions");
        if (mConfigDivisionsMap != null && !mConfigDivisionsMap.isEmpty()) {
            Log.d("ConfigListRES", "RESULT 243");
            tcs.setResult(mConfigDivisionsMap);
        } else if (isConfigDivisionCalled) {
            tcsListConfigDivision.add(tcs);
        } else {
            isConfigDivisionCalled = true;
            tcsListConfigDivision.add(tcs);
            final ArrayList<TaskCompletionSource> pendingList = tcsListConfigDivision;
            fetchConfigDivisions(context).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                @Override
                public Object then(Task<HashMap<String, Object>> task) {
                    if (pendingList != tcsListConfigDivision) return null;
                    mConfigDivisionsMap = task.getResult();
                    isConfigDivisionCalled = false;
                    for (TaskCompletionSource config : tcsListConfigDivision) {
                        Log.d("ConfigListRES", "RESULT 256");
                        config.setResult(mConfigDivisionsMap);
                    }
                    tcsListConfigDivision.clear();
                    return null;
                }
            });
        }
        return tcs.getTask();
    }

    @Nullable
    public static Task<HashMap<String, Object>> getConfigSubDivisions(final Context context) {
        final TaskCompletionSource<HashMap<String, Object>> tcs = new TaskCompletionSource<>();
        Log.d("ConfigListRES", "getConfigSubDivisions");
        if (mConfigSubDivisionsMap != null && !mConfigSubDivisionsMap.isEmpty()) {
            Log.d("ConfigListRES", "RESULT 243");
            tcs.setResult(mConfigSubDivisionsMap);
        } else if (isConfigSubDivisionCalled) {
            tcsListConfigSubDivision.add(tcs);
        } else {
            isConfigSubDivisionCalled = true;
            tcsListConfigSubDivision.add(tcs);
            final ArrayList<TaskCompletionSource> pendingList = tcsListConfigSubDivision;
            fetchConfigSubDivisions(context).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                @Override
                public Object then(Task<HashMap<String, Object>> task) {
                    if (pendingList != tcsListConfigSubDivision) return null;
                    mConfigSubDivisionsMap = task.getResult();
                    isConfigSubDivisionCalled = false;
                    for (TaskCompletionSource config : tcsListConfigSubDivision) {
                        Log.d("ConfigListRES", "RESULT 256");
                        config.setResult(mConfigSubDivisionsMap);
                    }
                    tcsListConfigSubDivision.clear();
                    return null;
                }
            });
        }
        return tcs.getTask();
    }

    @Nullable
    public static Task<ArrayList<ShiftLocation>> getConfigLocationsForShift(final Context context) {
        final TaskCompletionSource<ArrayList<ShiftLocation>> tcs = new TaskCompletionSource<>();
        Log.d("ConfigListRES", "getConfigShiftLocations");
        if (mConfigShiftLocationsList != null && !mConfigShiftLocationsList.isEmpty()) {
            Log.d("ConfigListRES", "RESULT 395");
            tcs.setResult(mConfigShiftLocationsList);
        } else if (isConfigShiftLocationCalled) {
            tcsListConfigShiftLocation.add(tcs);
        } else {
            isConfigShiftLocationCalled = true;
            tcsListConfigShiftLocation.add(tcs);
            final ArrayList<TaskCompletionSource> pendingList = tcsListConfigShiftLocation;
            fetchConfigLocationForShift(context).continueWith(new Continuation<ArrayList<ShiftLocation>, Object>() {
                @Override
                public Object then(Task<ArrayList<ShiftLocation>> task) {
                    if (pendingList != tcsListConfigShiftLocation) return null;
                    mConfigShiftLocationsList = task.getResult();
                    isConfigShiftLocationCalled = false;
                    for (TaskCompletionSource config : tcsListConfigShiftLocation) {
                        Log.d("ConfigListRES", "RESULT 408");
                        config.setResult(mConfigShiftLocationsList);
                    }
                    tcsListConfigShiftLocation.clear();
                    return null;
                }
            });
        }
        return tcs.getTask();
    }

    /**
     * Single read of the organization's config/locations node. It resolves with the map, or null
     * when the organization id is empty, the node is missing or not a map, or the read is
     * cancelled.
     */
    public static Task<HashMap<String, Object>> getAllConfigLocations(Context context) {
        final TaskCompletionSource<HashMap<String, Object>> tcs = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        if (organization.isEmpty()) tcs.setResult(null);
        if (!organization.isEmpty()) {
            final DatabaseReference locationRef = Helper.clientOrgRef(context).child(organization).child("config").child("locations");
            locationRef.keepSynced(true);
            locationRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull final DataSnapshot snapshot) {
                    locationRef.removeEventListener(this);
                    if (snapshot.getValue() != null) {
                        if (snapshot.getValue() instanceof HashMap) {
                            HashMap<String, Object> allLocations = (HashMap<String, Object>) snapshot.getValue();
                            if (!tcs.getTask().isCompleted()) tcs.setResult(allLocations);
                        } else if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                    } else if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                }
            });
        }
        return tcs.getTask();
    }

    /**
     * Same single read and null outcomes as getAllConfigLocations, on config/divisions.
     */
    public static Task<HashMap<String, Object>> getAllConfigDivisions(Context context) {
        final TaskCompletionSource<HashMap<String, Object>> tcs = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        if (organization.isEmpty()) tcs.setResult(null);
        if (!organization.isEmpty()) {
            final DatabaseReference divisionRef = Helper.clientOrgRef(context).child(organization).child("config").child("divisions");
            divisionRef.keepSynced(true);
            divisionRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull final DataSnapshot snapshot) {
                    divisionRef.removeEventListener(this);
                    if (snapshot.getValue() != null) {
                        if (snapshot.getValue() instanceof HashMap) {
                            HashMap<String, Object> allLocations = (HashMap<String, Object>) snapshot.getValue();
                            if (!tcs.getTask().isCompleted()) tcs.setResult(allLocations);
                        } else if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                    } else if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                }
            });
        }
        return tcs.getTask();
    }

    /**
     * Same single read and null outcomes as getAllConfigLocations, on config/subDivisions.
     */
    public static Task<HashMap<String, Object>> getAllConfigSubDivisions(Context context) {
        final TaskCompletionSource<HashMap<String, Object>> tcs = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        if (organization.isEmpty()) tcs.setResult(null);
        if (!organization.isEmpty()) {
            final DatabaseReference subDivRef = Helper.clientOrgRef(context).child(organization).child("config").child("subDivisions");
            subDivRef.keepSynced(true);
            subDivRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull final DataSnapshot snapshot) {
                    subDivRef.removeEventListener(this);
                    if (snapshot.getValue() != null) {
                        if (snapshot.getValue() instanceof HashMap) {
                            HashMap<String, Object> allLocations = (HashMap<String, Object>) snapshot.getValue();
                            if (!tcs.getTask().isCompleted()) tcs.setResult(allLocations);
                        } else if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                    } else if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                }
            });
        }
        return tcs.getTask();
    }

    /**
     * Reads the same locations node as getAllConfigLocations but maps each child to a
     * ShiftLocation, keeping only active ones. A missing node resolves with an empty list, while a
     * cancelled read or an empty organization id resolves null.
     */
    public static Task<ArrayList<ShiftLocation>> getAllConfigLocationsForShift(Context context) {
        final TaskCompletionSource<ArrayList<ShiftLocation>> tcs = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        final ArrayList<ShiftLocation> shiftLocationsList = new ArrayList<>();
        if (organization.isEmpty()) tcs.setResult(null);
        if (!organization.isEmpty()) {
            final DatabaseReference locationRef = Helper.clientOrgRef(context).child(organization).child("config").child("locations");
            locationRef.keepSynced(true);
            locationRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull final DataSnapshot snapshot) {
                    locationRef.removeEventListener(this);
                    if (snapshot.getValue() != null) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            ShiftLocation shiftLocation = child.getValue(ShiftLocation.class);
                            if (shiftLocation != null && shiftLocation.isActive()) {
                                // The key and the raw child map are attached because the
                                // deserialised object does not carry the node key.
                                shiftLocation.setKey(child.getKey());
                                shiftLocation.setShiftLocationMap((HashMap<String, Object>) child.getValue());
                                shiftLocationsList.add(shiftLocation);
                            }
                        }
                    }
                    if (!tcs.getTask().isCompleted()) tcs.setResult(shiftLocationsList);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                }
            });
        }
        return tcs.getTask();
    }

    /**
     * Request/response RPC keyed by user id: clears the old response, writes a request, and
     * resolves from a SharedPreferences copy at once when one exists. The listener then waits for
     * a response whose results map holds the requested type, for example {results: {locations:
     * {...}}}.
     */
    public static Task<HashMap<String, Object>> raiseRPCtoGetLocationsDivSubDiv(Context context, String type) {
        final TaskCompletionSource<HashMap<String, Object>> tcs = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        if (!organization.isEmpty()) {
            final DatabaseReference configRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("RPC").child("configLists").child("response").child(Helper.getUserUid(context));
            configRef.keepSynced(true);
            // Clearing the response before the request is written means a leftover answer from an
            // earlier request is not taken as the reply.
            configRef.removeValue();
            Log.d("ConfigListRES", "REMOVED");

            DatabaseReference mRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("RPC").child("configLists").child("request").child(Helper.getUserUid(context));
            HashMap<String, Object> upMap = new HashMap<>();
            upMap.put("organization", organization);
            upMap.put("userId", Helper.getUserUid(context));
            // ServerValue.TIMESTAMP is replaced by the server's clock when the write is applied.
            upMap.put("createdAt", ServerValue.TIMESTAMP);
            mRef.setValue(upMap);
            Log.d("ConfigListRES", "Req added");

            // When a saved copy exists the task is already complete; a later RPC response is still
            // saved and persisted, but the isCompleted guards keep it from changing the returned
            // result.
            if (SharePrefUtils.loadMap(context, type) != null && !SharePrefUtils.loadMap(context, type).isEmpty()) {
                Log.d("ConfigListRES", "data from SP");
                tcs.setResult(SharePrefUtils.loadMap(context, type));
            }

            ValueEventListener valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Log.d("ConfigListRES", snapshot.getValue() + "");
                    // Null snapshots, including the one produced by clearing the node, are
                    // ignored, so the listener keeps waiting.
                    if (snapshot.getValue() != null) {
                        Object rawData = snapshot.getValue();
                        if (rawData instanceof HashMap) {
                            HashMap<String, Object> rawMap = (HashMap<String, Object>) rawData;
                            if (rawMap.containsKey("results") && rawMap.get("results") instanceof HashMap) {
                                HashMap<String, Object> resultMap = (HashMap<String, Object>) rawMap.get("results");
                                // The listener is removed and the response node cleared only when
                                // the requested type is present; other payloads clear the saved
                                // map and resolve null if the task is still open.
                                if (resultMap != null && resultMap.containsKey(type) && resultMap.get(type) instanceof HashMap) {
                                    configRef.removeEventListener(this);
                                    configRef.removeValue();
                                    HashMap<String, Object> finalResults = (HashMap<String, Object>) resultMap.get(type);
                                    SharePrefUtils.saveMap(context, type, finalResults);
                                    // Writing into the cache file lets finalizeFetch carry this
                                    // list across later config rewrites through its preserve list.
                                    persistRpcResultToCache(context, type, finalResults);
                                    if (type.equalsIgnoreCase("locations")) locationConfigSynced = true;
                                    else if (type.equalsIgnoreCase("divisions")) divisionConfigSynced = true;
                                    else if (type.equalsIgnoreCase("subDivisions")) subDivisionConfigSynced = true;
                                    if (finalResults != null) {
                                        if (!tcs.getTask().isCompleted()) tcs.setResult(finalResults);
                                    } else if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                                } else {
                                    SharePrefUtils.saveMap(context, type, null);
                                    if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                                }
                            } else {
                                SharePrefUtils.saveMap(context, type, null);
                                if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                            }
                        } else {
                            SharePrefUtils.saveMap(context, type, null);
                            if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                }
            };
            // The listener is attached only while the matching synced flag is still false.
            if ((type.equalsIgnoreCase("locations") && !locationConfigSynced) || (type.equalsIgnoreCase("divisions") && !divisionConfigSynced) || (type.equalsIgnoreCase("subdivisions") && !subDivisionConfigSynced)) {
                configRef.addValueEventListener(valueEventListener);
            }
        }
        return tcs.getTask();
    }

    /**
     * Shift variant of the RPC: writes the request first, then clears and watches the response
     * node. Results are saved in SharedPreferences under "shift" + type and in the cache file
     * under "shift" + capitalize(type), e.g. "shiftLocations".
     */
    public static Task<ArrayList<ShiftLocation>> raiseRPCtoGetLocationsForShift(Context context, String type) {
        final TaskCompletionSource<ArrayList<ShiftLocation>> tcs = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        if (!organization.isEmpty()) {
            DatabaseReference mRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("RPC").child("configLists").child("request").child(Helper.getUserUid(context));
            HashMap<String, Object> upMap = new HashMap<>();
            upMap.put("organization", organization);
            upMap.put("userId", Helper.getUserUid(context));
            upMap.put("createdAt", ServerValue.TIMESTAMP);
            mRef.setValue(upMap);

            // A map already saved under the plain type key resolves the task at once through
            // resolveShiftLocationMap.
            if (SharePrefUtils.loadMap(context, type) != null && !SharePrefUtils.loadMap(context, type).isEmpty()) {
                Log.d("ConfigListRES", "data from SP");
                ArrayList<ShiftLocation> shiftLocationsList = new ArrayList<>();
                resolveShiftLocationMap(SharePrefUtils.loadMap(context, type), shiftLocationsList, tcs);
            }

            DatabaseReference configRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("RPC").child("configLists").child("response").child(Helper.getUserUid(context));
            configRef.keepSynced(true);
            configRef.removeValue();
            configRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        Object rawData = snapshot.getValue();
                        if (rawData instanceof HashMap) {
                            HashMap<String, Object> rawMap = (HashMap<String, Object>) rawData;
                            if (rawMap.containsKey("results") && rawMap.get("results") instanceof HashMap) {
                                ArrayList<ShiftLocation> shiftLocationsList = new ArrayList<>();
                                HashMap<String, Object> resultMap = (HashMap<String, Object>) rawMap.get("results");
                                if (resultMap != null && resultMap.containsKey(type) && resultMap.get(type) instanceof HashMap) {
                                    configRef.removeEventListener(this);
                                    configRef.removeValue();
                                    HashMap<String, Object> finalResults = (HashMap<String, Object>) resultMap.get(type);
                                    if (finalResults != null) {
                                        SharePrefUtils.saveMap(context, "shift" + type, finalResults);
                                        persistRpcResultToCache(context, "shift" + capitalize(type), finalResults);
                                        // Converts the RPC map to ShiftLocation objects and
                                        // completes the task if no earlier result has.
                                        resolveShiftLocationMap(finalResults, shiftLocationsList, tcs);
                                    } else {
                                        SharePrefUtils.saveMap(context, "shift" + type, null);
                                        if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                                    }
                                } else {
                                    SharePrefUtils.saveMap(context, "shift" + type, null);
                                    if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                                }
                            } else {
                                SharePrefUtils.saveMap(context, "shift" + type, null);
                                if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                            }
                        } else {
                            SharePrefUtils.saveMap(context, "shift" + type, null);
                            if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    if (!tcs.getTask().isCompleted()) tcs.setResult(null);
                }
            });
        }
        return tcs.getTask();
    }

    // Merges an RPC config-list result into the cached config file of the current user/org
    private static void persistRpcResultToCache(Context context, String key, HashMap<String, Object> results) {
        try {
            String uid = Helper.getUserUid(context);
            String orgId = DataUtils.getOrganization(context);
            if (uid != null && !"foo".equals(uid) && orgId != null && !orgId.isEmpty()) {
                JSONObject patch = new JSONObject();
                patch.put(key, results != null ? ConfigFileManager.toJsonObject(results) : JSONObject.NULL);
                ConfigFileManager.mergeAndWrite(context, uid, orgId, patch);
            }
        } catch (Exception e) {
            Log.w(TAG_SYNC, "persistRpcResultToCache failed for " + key + ": " + e.getMessage());
        }
    }

    /**
     * Builds one ShiftLocation per key with its name, when present, and its isActive flag,
     * defaulting to false; inactive entries are kept. Null input leaves the task untouched.
     */
    private static void resolveShiftLocationMap(HashMap<String, Object> shiftData, ArrayList<ShiftLocation> shiftLocationList, TaskCompletionSource<ArrayList<ShiftLocation>> tcs) {
        if (shiftData != null) {
            for (String key : shiftData.keySet()) {
                ShiftLocation data = new ShiftLocation();
                data.setKey(key);
                if (MapUtils.getStringFromMap(MapUtils.getMapFromMap(shiftData, key), "name") != null) {
                    data.setName(MapUtils.getStringFromMap(MapUtils.getMapFromMap(shiftData, key), "name"));
                }
                if (MapUtils.getBooleanFromMap(MapUtils.getMapFromMap(shiftData, key), "isActive") != null) {
                    data.setActive(MapUtils.getBooleanFromMap(MapUtils.getMapFromMap(shiftData, key), "isActive"));
                } else {
                    data.setActive(false);
                }
                shiftLocationList.add(data);
            }
            if (!tcs.getTask().isCompleted()) tcs.setResult(shiftLocationList);
        }
    }

    /**
     * Stores the organization's scooby organization id as a string; a faulted task or a null
     * organization leaves the stored value unchanged.
     */
    public static void fetchOrganization(Context context) {
        Helper.getOrganization(context).continueWithTask(new Continuation<Organization, Task<Object>>() {
            @Override
            public Task<Object> then(Task<Organization> task) {
                if (!task.isFaulted() && task.getResult() != null) {
                    Organization organization = task.getResult();
                    DataUtils.setCurrentScoobyOrgId(context, String.valueOf(organization.getScoobyOrgId()));
                }
                return null;
            }
        });
    }

    /**
     * Only marks the gamification points node to stay synced locally; nothing is read here.
     */
    public static void syncGamificationPoints(Context context) {
        DatabaseReference gamificationPointsListenerRef = Helper.clientOrgRef(context).child(DataUtils.getOrganization(context)).child("gamification").child("points");
        gamificationPointsListenerRef.keepSynced(true);
    }

    /**
     * Reads beacons from the cached organization config, not from the network. A JSON object
     * replaces beaconsMap; any other value empties the current map in place.
     */
    public static void syncBeaconsConfig(Context context) {
        try {
            String uid = Helper.getUserUid(context);
            String orgId = DataUtils.getOrganization(context);
            if (orgId == null || orgId.isEmpty()) return;
            Object beacons = ConfigFileManager.orgConfigValue(context, "beacons", uid, orgId);
            if (beacons instanceof JSONObject) {
                beaconsMap = new HashMap<>(ConfigFileManager.toMap((JSONObject) beacons));
            } else if (beaconsMap != null) {
                beaconsMap.clear();
            }
        } catch (Exception e) {
            Log.w(TAG_SYNC, "syncBeaconsConfig failed: " + e.getMessage());
        }
    }

    /**
     * One-shot read of the gamification points: the listener removes itself on the first callback
     * and stores the points through Helper when the node holds a map.
     */
    public static void saveGamificationPoints(Context context) {
        final DatabaseReference gamificationPointsListenerRef = Helper.clientOrgRef(context).child(DataUtils.getOrganization(context)).child("gamification").child("points");
        gamificationPointsListenerRef.keepSynced(true);
        gamificationPointsListenerRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                gamificationPointsListenerRef.removeEventListener(this);
                if (snapshot.getValue() != null) {
                    try {
                        HashMap<String, Object> gamificationPoints = snapshot.getValue(HashMap.class);
                        if (gamificationPoints != null) Helper.storeGamificationPoint(context, gamificationPoints);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                gamificationPointsListenerRef.removeEventListener(this);
            }
        });
    }

    /**
     * Never returns null; a missing, null or non-map value gives a new empty map.
     */
    private static HashMap<String, Object> getMapFromMap(HashMap<String, Object> map, String key) {
        if (map != null && map.get(key) != null && map.get(key) instanceof HashMap) {
            return (HashMap<String, Object>) map.get(key);
        } else {
            return new HashMap<String, Object>();
        }
    }

    /**
     * Never returns null; a missing, null or non-String value gives the empty string.
     */
    private static String getStringFromMap(HashMap<String, Object> map, String key) {
        if (map != null && map.get(key) != null && map.get(key) instanceof String) {
            return (String) map.get(key);
        } else {
            return "";
        }
    }
}
