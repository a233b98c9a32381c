/*
 * Keeps a local record of form submissions made while offline in the Room database and clears it
 * once a network with internet capability becomes available. saveSubmission, loadSubmissions and
 * clearSubmissions each hand their work to one single-thread executor, so these operations run one
 * at a time in the order they were called, and results and notifications are posted back to the
 * main looper. Registered OfflineSubmissionListeners hear about additions and clears, while each
 * load reports to its own OnSubmissionsLoadedListener. The network callback is registered at most
 * once until it is unregistered, and the class is reached through the lazily created getInstance.
 */
package com.renrirel.knownuggetssdk.database;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import offline.submission.OfflineFormSubmission;

/**
 * Manages offline form submissions storage and retrieval
 * Uses Room SQLite database
 * Automatically clears when online
 */
public class OfflineFormManager {
    private static final String TAG = "OfflineFormManager";

    private static OfflineFormManager instance;

    /** Runs DB work off the main thread. */
    private final Executor dbExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so every listener callback posted through it runs on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NetworkCallback networkCallback;
    /**
     * Stops registerNetworkListener from registering a second callback while one is active.
     */
    private boolean isRegistered = false;

    /** Called on the main thread after DB work finishes. */
    public interface OfflineSubmissionListener {
        void onOfflineSubmissionAdded(OfflineFormSubmission submission);
        void onOfflineSubmissionsCleared();
    }

    private final List<OfflineSubmissionListener> listeners = new ArrayList<>();

    private OfflineFormManager() {
    }

    /**
     * Synchronized so that two threads making the first call cannot each create an instance.
     */
    public static synchronized OfflineFormManager getInstance() {
        if (instance == null) {
            instance = new OfflineFormManager();
        }
        return instance;
    }

    public void addListener(OfflineSubmissionListener l) {
        // Null and duplicate listeners are ignored, so a listener added twice still receives each
        // event once.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(OfflineSubmissionListener l) {
        listeners.remove(l);
    }

    private void scheduleClearedNotify() {
        mainHandler.post(this::notifyCleared);
    }

    private void postNotifyAdded(OfflineFormSubmission submission) {
        mainHandler.post(() -> notifyAdded(submission));
    }

    private void notifyCleared() {
        for (OfflineSubmissionListener l : listeners) {
            l.onOfflineSubmissionsCleared();
        }
    }

    private void notifyAdded(OfflineFormSubmission submission) {
        for (OfflineSubmissionListener l : listeners) {
            l.onOfflineSubmissionAdded(submission);
        }
    }

    /**
     * Save form submission into Room (async).
     */
    public void saveSubmission(Context context, String formId, String formName, String responseKey,
                               String userId, boolean isWorkflow, boolean isFormRejected, boolean isSendToNext) {
        // Only workflow submissions get a status, and rejection is checked first: isWorkflow true
        // with both rejected and sendToNext true gives "rejected", while isWorkflow false leaves
        // null whatever the other flags say.
        String submissionStatus = null;
        if (isWorkflow) {
            if (isFormRejected) {
                submissionStatus = "rejected";
            } else if (isSendToNext) {
                submissionStatus = "pending";
            } else {
                submissionStatus = "submitted";
            }
        }

        // The table declared in KnowNuggetsDatabase_Impl marks formName NOT NULL, so a missing
        // name is stored as an empty string.
        if (formName == null) {
            formName = "";
        }

        final OfflineFormSubmission submission = new OfflineFormSubmission(
                responseKey,
                formId,
                formName,
                userId,
                submissionStatus,
                System.currentTimeMillis(),
                isWorkflow,
                isFormRejected,
                isSendToNext
        );
        String key = responseKey;
        // The caller returns at once; the timestamp was taken on the calling thread, not when the
        // executor runs the insert.
        dbExecutor.execute(() -> storeSubmission(context, submission, key));
    }

    private void storeSubmission(Context appContext, OfflineFormSubmission submission, String responseKey) {
        try {
            // Listeners are notified only after a successful insert; a failure is logged and no
            // callback is made.
            KnowNuggetsDatabase.Companion.getInstance(appContext).formDao().insert(submission);
            Log.d(TAG, "Saved offline submission: " + responseKey);
            postNotifyAdded(submission);
        } catch (Exception e) {
            Log.e(TAG, "Error saving offline submission", e);
        }
    }

    /**
     * Load all stored submissions (async); the listener gets null on error
     */
    public void loadSubmissions(Context context, OnSubmissionsLoadedListener listener) {
        // Because the executor is single-threaded, a load queued after a save sees that save's
        // row.
        dbExecutor.execute(() -> queryStored(context, listener));
    }

    private void queryStored(Context appContext, OnSubmissionsLoadedListener listener) {
        try {
            List<OfflineFormSubmission> list =
                    KnowNuggetsDatabase.Companion.getInstance(appContext).formDao().getAll();
            // The list is delivered on the main thread, including when it is empty.
            mainHandler.post(() -> deliverLoaded(listener, list));
        } catch (Exception e) {
            Log.e(TAG, "Error loading offline submissions", e);
            mainHandler.post(() -> deliverFailure(listener));
        }
    }

    private static void deliverLoaded(OnSubmissionsLoadedListener listener, List<OfflineFormSubmission> list) {
        listener.onSubmissionsLoaded(list);
    }

    private static void deliverFailure(OnSubmissionsLoadedListener listener) {
        listener.onSubmissionsLoaded(null);
    }

    public interface OnSubmissionsLoadedListener {
        void onSubmissionsLoaded(List<OfflineFormSubmission> submissions);
    }

    /**
     * Clear all submissions (called when online)
     */
    public void clearSubmissions(Context context) {
        dbExecutor.execute(() -> clearStored(context));
    }

    /**
     * Register network listener to auto-clear when online
     */
    public void registerNetworkListener(Context context, Runnable onOnlineCallback) {
        // A second call while registered is ignored, including its onOnlineCallback.
        if (isRegistered) {
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        networkCallback = new NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                super.onAvailable(network);
                Log.d(TAG, "Network available - clearing offline submissions");
                clearSubmissions(context);
                if (onOnlineCallback != null) {
                    mainHandler.post(onOnlineCallback);
                }
            }
        };

        // Any network with internet capability triggers onAvailable, so the store may be cleared
        // more than once if several such networks come up.
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        try {
            connectivityManager.registerNetworkCallback(request, networkCallback);
            // The flag is set only after registration succeeds, so a failed attempt can be retried
            // by a later call.
            isRegistered = true;
            Log.d(TAG, "Network listener registered");
        } catch (Exception e) {
            Log.e(TAG, "Error registering network listener", e);
        }
    }

    private void clearStored(Context appContext) {
        try {
            KnowNuggetsDatabase.Companion.getInstance(appContext).formDao().clear();
            Log.d(TAG, "Cleared all offline submissions");
            // The cleared notification is sent only when the delete succeeded.
            scheduleClearedNotify();
        } catch (Exception e) {
            Log.e(TAG, "Error clearing submissions", e);
        }
    }

    /**
     * Unregister network listener
     */
    public void unregisterNetworkListener(Context context) {
        // Nothing to undo when no callback is currently registered.
        if (!isRegistered || networkCallback == null) {
            return;
        }

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(networkCallback);
            // State is reset only after unregistering succeeds; after an exception the manager
            // still counts as registered.
            isRegistered = false;
            networkCallback = null;
            Log.d(TAG, "Network listener unregistered");
        } catch (Exception e) {
            Log.e(TAG, "Error unregistering network listener", e);
        }
    }
}
