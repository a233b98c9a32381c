/*
 * Shows a SCORM package in a WebView and stores the learner's progress in Firebase. onCreate makes
 * sure the package is on disk, downloading scorm.zip or unpacking it when the launch file is
 * missing, and every path to display ends in loadNugget, which runs ScormLoadRunnable on the UI
 * thread. Once a page finishes, ScormWebViewClient races fetchScormResponse against playRunnable,
 * posted 10 seconds later; the shared tokenSource and handler let only one of them start the
 * player. Calls from the page through ScormJsInterface go to saveProgress, which writes the path
 * fetchScormResponse reads back.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.webkit.WebViewAssetLoader;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.bus.events.ScormFileDownloadEvent;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.scorm.ScormHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Calendar;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ScormActivity extends NuggetDetailActivity implements NuggetDetailActivity.ProgressListener, ScormHelper.ScormDownloadListener {

    WebView webView;
    private Nugget nugget;
    private Nugget parentNugget;
    private Bundle extras;
    private boolean fromCourse;
    private String courseId;
    /**
     * Cancelled by playRunnable; a cancelled token makes fetchScormResponse drop its result, so
     * the saved response can no longer start the player after the fallback has.
     */
    private CancellationTokenSource tokenSource = new CancellationTokenSource();
    /**
     * Created on the thread that builds the activity, so delayed posts such as the 10-second
     * fallback run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Set only when the nugget has a launch file; otherwise it stays 0 and is sent as 0 with every
     * progress event.
     */
    private long sessionStart;

    /**
     * Reads imsmanifest.xml from the extracted package folder and completes with the href of the
     * first resource element, null if that resource has no href, or an empty string when the
     * manifest holds no resource or cannot be opened or parsed. Parsing is synchronous, so the
     * returned task is already completed.
     */
    private Task findLaunchFileTask() {
        TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        try {
            DefaultHandler handler = new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName,
                                         Attributes attributes) {
                    if (qName.equalsIgnoreCase("resource")) {
                        Log.d("fIndex uri", "" + uri);
                        Log.d("fIndex localName", "" + localName);
                        Log.d("fIndex qName", "" + qName);
                        Log.d("fIndex attr", "" + attributes.getValue("href"));
                        if (attributes.getValue("href") != null) {
                            // Only the first resource counts; every setResult is guarded because
                            // setting the result of a completed task again throws.
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult(attributes.getValue("href"));
                            }
                        } else {
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult(null);
                            }
                        }
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    Log.d("fIndex end", "" + qName);
                    // Reaching the end of manifest without any resource gives the empty-string
                    // result.
                    if (qName.equalsIgnoreCase("manifest")) {
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult("");
                        }
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) {

                }
            };

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser saxParser = spf.newSAXParser();

            // Same folder naming as onCreate: nugget key plus the archive name up to its first
            // dot, so key k1 and a path ending in pack.zip give knowScorm/k1pack/imsmanifest.xml.
            String[] pathSegments = new URI(nugget.getPayload().getFilePath()).getPath().split("/");
            String xmlfilePath = getFilesDir() +
                    "/knowScorm/" + nugget.getKey() + pathSegments[pathSegments.length - 1].split("\\.")[0] + "/imsmanifest.xml";
            try (InputStream inputStream = new FileInputStream(xmlfilePath)) {
                saxParser.parse(inputStream, handler);
            }
        } catch (Exception e) {
            // Also reached when the manifest file is missing, so callers see an empty string
            // rather than an error.
            if (!taskCompletionSource.getTask().isCompleted()) {
                taskCompletionSource.setResult("");
            }
            e.printStackTrace();
        }

        return taskCompletionSource.getTask();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected Nugget getNugget() {
        return nugget;
    }

    @Override
    protected ProgressListener getProgressListener() {
        return this;
    }

    @Override
    protected Nugget getFallbackNugget() {
        return parentNugget;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(AppResources.layout.activity_scorm);
            webView = findViewById(AppResources.id.scormWebview);
            extras = getIntent().getExtras();

            // Created up front so every package folder and its scorm.zip can be placed beneath it.
            File knowScormFolder = new File(getFilesDir() + "/knowScorm");
            if (!knowScormFolder.getParentFile().exists()) {
                knowScormFolder.getParentFile().mkdirs();
            }
            if (!knowScormFolder.exists()) {
                knowScormFolder.mkdirs();
            }
            scormContentLoader = new WebViewAssetLoader.Builder()
                    .addPathHandler("/knowScorm/",
                            new WebViewAssetLoader.InternalStoragePathHandler(this, knowScormFolder))
                    .build();

            if (extras != null) {
                nugget = (Nugget) extras.getSerializable("nugget");
                parentNugget = (Nugget) extras.getSerializable("pl_nugget");
                fromCourse = extras.getBoolean("is_from_course",
                        false);

                // In a course the parent nugget's key becomes the course id, which saveProgress
                // and fetchScormResponse use as a path segment.
                if (fromCourse) {
                    if (parentNugget != null) {
                        nugget.setCourseId(parentNugget.getKey());
                    }
                }

                courseId = nugget.getCourseId();
                initViewsFromIntent();
                setupNavigationButtons();

                try {
                    Log.d("scormFilePath", "" + nugget.getPayload().getFilePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only packages with a launch file are checked on disk; any other nugget is loaded
                // directly by ScormLoadRunnable.
                if (nugget != null &&
                        nugget.getPayload() != null &&
                        nugget.getPayload().getLaunchFile() != null &&
                        !nugget.getPayload().getLaunchFile().isEmpty()) {

                    URI downloadUri = null;
                    try {
                        downloadUri = new URI(nugget.getPayload().getFilePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A missing or unparsable file path gives an empty stem, so the folder name is
                    // then just the nugget key.
                    String urlPath = downloadUri != null && downloadUri.getPath() != null
                            ? downloadUri.getPath() : "";
                    String[] pathSegments = urlPath.split("/");
                    String ext = pathSegments[pathSegments.length - 1];

                    if (ext.contains(".")) {
                        ext = ext.split("\\.")[0];
                    }

                    Log.d("idStr", "" + ext);

                    // Whether the launch file exists in the extracted folder decides between
                    // showing, downloading and unpacking.
                    File indexFile = new File(getFilesDir() + "/knowScorm/" + nugget.getKey() + ext +
                            "/" + nugget.getPayload().getLaunchFile());
                    Log.d("idStr", "" + indexFile.getPath());
                    if (!indexFile.exists() &&
                            nugget.getPayload() != null &&
                            nugget.getPayload().getFilePath() != null &&
                            !nugget.getPayload().getFilePath().isEmpty()) {
                        // Without a connection the activity closes with RESULT_OK and tells the
                        // user; otherwise the zip is downloaded into the package folder and
                        // progress arrives through the listener methods and bus events below.
                        boolean isConnected = NetworkUtils.isConnected(this);
                        if (isConnected) {
                            showProgressDialog(0);
                            ScormHelper.downloadFile(nugget.getPayload().getFilePath(), getFilesDir() +
                                    "/knowScorm/" + nugget.getKey() + ext + "/scorm.zip", this);
                        } else {
                            setResult(RESULT_OK);
                            onBackPressed();
                            showToast(AppResources.string.no_internet_connection);
                        }
                    } else if (indexFile.exists()) {
                        Log.d("scroSet", "132");
                        loadNugget(nugget);
                    } else {
                        // Launch file missing and no file path to download: an earlier scorm.zip
                        // in the folder is unpacked, and extraction at 100 percent loads the
                        // nugget.
                        File zipFile = new File(getFilesDir() + "/knowScorm/" + nugget.getKey() + ext +
                                "/scorm.zip");
                        if (zipFile.exists()) {
                            showToast("Unzipping.. Please wait");
                            ScormHelper.unpackZip(getFilesDir() + "/knowScorm/" + nugget.getKey() + ext + "/scorm.zip", this);
                        }
                    }

                    // Start of the viewing session, sent as sessionStart with every progress
                    // event.
                    sessionStart = Calendar.getInstance().getTimeInMillis();
                } else if (nugget != null) {
                    Log.d("scroSet", "146");
                    loadNugget(nugget);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        unRegisterScormEvent();
        // Null when setContentView or findViewById failed inside onCreate's try block, so it is
        // checked first.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onScormDownloadProgress(int progress) {
        showProgressDialog(progress);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScormDownloadProgressEvent(ScormFileDownloadEvent scormFileDownloadEvent) {
        Log.d("scormDownloadEvent", "" + scormFileDownloadEvent.getProgress());
        // The bus may carry events for other downloads; only the one whose URL equals this
        // nugget's file path moves the dialog.
        if (nugget.getPayload().getFilePath().equals(
                scormFileDownloadEvent.getUrl())) {
            showProgressDialog(scormFileDownloadEvent.getProgress());
            // A failed event is only acted on when its progress is not 100; failure closes the
            // screen with RESULT_OK.
            if (scormFileDownloadEvent.getProgress() == 100) {
                Log.d("scroSet", "onScormDownloadProgressEvent");
            } else if (scormFileDownloadEvent.isFailed()) {
                showToast(AppResources.string.check_internet_connection);
                setResult(RESULT_OK);
                onBackPressed();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScormExtract(ScormFileDownloadEvent scormFileDownloadEvent) {
        // Subscribes to the same event type as the method above, so every event reaches both; this
        // one only reacts to finished extraction.
        if (scormFileDownloadEvent.getExtractProgress() == 100) {
            Log.d("scroSet", "onExtracting");
            loadNugget(getNugget());
        }
    }

    @Override
    public void dismiss() {

    }

    @Override
    public void onDownloadFailed() {

    }

    @Override
    public void onDownloadCompleted() {
        Log.d("downloadZipFile", "ON DONWLOAD CALLED");
    }

    @Override
    public void onExtractingProgress(int progress) {
        showProgressDialog(progress, getString(AppResources.string.extracting));
        // Progress 100 of unpacking means the launch file is now on disk, so the nugget is shown.
        if (progress == 100) {
            Log.d("scroSet", "onExtracting");
            loadNugget(getNugget());
        }
    }

    private void loadNugget(Nugget nugget) {
        // runOnUiThread runs the runnable at once when called on the UI thread and posts it
        // otherwise; WebView calls must happen on the UI thread.
        runOnUiThread(new ScormLoadRunnable(this, nugget));
    }

    // Starts the player without saved progress when the stored progress did not arrive in time
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            // Cancelling first means a saved response that arrives later is dropped by
            // fetchScormResponse and cannot start the player a second time.
            getTokenSource(ScormActivity.this).cancel();
            Log.d("scorm runnable", "playscormcalled");
            User user = DataUtils.getUser(ScormActivity.this);
            String base64UserEncoded = "";
            HashMap<String, Object> userData = new HashMap<>();

            // User fields become JSON and then Base64; Base64.DEFAULT wraps lines, and the
            // newlines are stripped so the value fits inside the single-quoted JavaScript
            // argument.
            if (user != null) {
                userData.put("userId", user.getKey());
                userData.put("userName", user.getFirstName() + " " + user.getLastName());
                userData.put("avatar", user.getAvatar());
                userData.put("designation", user.getDesignation());
                userData.put("department", user.getDepartment());
                userData.put("identifier", user.getIdentifier());
                base64UserEncoded = Base64.encodeToString(serializeProgress(ScormActivity.this, userData).getBytes(), Base64.DEFAULT).replaceAll("[\\n]", "");
            }

            // No user leaves the string empty, and the fixed value e30= is sent instead.
            if (base64UserEncoded != null && base64UserEncoded.isEmpty()) {
                base64UserEncoded = "e30=";
            }

            playScormJs(base64UserEncoded);
            // Removes any remaining post of this runnable from the handler.
            if (getHandler(ScormActivity.this) != null && getPlayRunnable(ScormActivity.this) != null) {
                getHandler(ScormActivity.this).removeCallbacks(getPlayRunnable(ScormActivity.this));
            }
        }
    };

    private void playScormJs(String finalBase64UserEncoded) {
        // The course-data argument is fixed to e30= here; only PlayScormContinuation passes a
        // saved response.
        webView.evaluateJavascript("javascript:playSCORM('e30=', '" +
                finalBase64UserEncoded + "')", null);
    }

    final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
            .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this))
            .build();

    /**
     * Built in onCreate; stays null if onCreate fails before that point, and then only assetLoader
     * answers requests.
     */
    WebViewAssetLoader scormContentLoader;

    /**
     * Registered on the WebView as KnowJSInterface by ScormLoadRunnable; the page calls these
     * methods with a JSON string.
     */
    public class ScormJsInterface {

        private Context context;

        public ScormJsInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void SetSCORMCompleted(final String data) {
            // JavaScript interface methods run on a WebView background thread, so the work is
            // posted to the UI thread; without a WebView there is nowhere to post.
            if (webView == null) {
                return;
            }
            Log.d("SetSCORMCompleted", "" + data);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("SetSCORMCompleted", "" + getCourseIdOf(ScormActivity.this));
                    // data is parsed as JSON into a map and stored as the learner's response;
                    // markConsumed follows only on completion.
                    saveProgressFrom(ScormActivity.this, "completed", getCourseIdOf(ScormActivity.this),
                            getActivityNugget(ScormActivity.this), GsonWrapper.newInstance().fromJson(data,
                                    HashMap.class), ScormActivity.this);
                    markConsumed();
                }
            });
        }

        @JavascriptInterface
        public void SetSCORMProgress(final String data) {
            if (webView == null) {
                return;
            }
            Log.d("SetSCORMProgress", "" + data);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("SetSCORMProgress", "" + getCourseIdOf(ScormActivity.this));
                    // Same save as completion but with the event progress and without
                    // markConsumed.
                    saveProgressFrom(ScormActivity.this, "progress", getCourseIdOf(ScormActivity.this),
                            getActivityNugget(ScormActivity.this), GsonWrapper.newInstance().fromJson(data,
                                    HashMap.class), ScormActivity.this);
                }
            });
        }
    }

    private String toJson(HashMap data) {
        return new Gson().toJson(data);
    }

    /**
     * Does nothing without an organization. Otherwise it overwrites the learner's response under
     * distinctScormResponses, keyed by course id (or other), nugget key and user id, and pushes an
     * event under RPC/courseProgressLMS/request with a new push key for each call.
     */
    private void saveProgress(String event, String courseId,
                              Nugget nugget, HashMap progressData, Context context) {
        Log.d("setScorm", "updateProgress " + event);
        Log.d("setScorm", "nuggetId " + nugget.getKey());
        Log.d("setScorm", "courseId " + courseId);
        String organization = DataUtils.getOrganization(context);

        if (organization != null && !organization.isEmpty()) {
            HashMap<String, Object> eventHashMap = new HashMap<>();
            eventHashMap.put("event", event);
            eventHashMap.put("nuggetId", nugget.getKey());
            eventHashMap.put("nuggetType", nugget.getClassificationType());
            eventHashMap.put("organization", organization);
            eventHashMap.put("parentId", courseId);
            eventHashMap.put("subType", nugget.getType());
            // ServerValue.TIMESTAMP is replaced by the server time when the write is applied.
            eventHashMap.put("timeStamp", ServerValue.TIMESTAMP);
            eventHashMap.put("userId", Helper.getUserUid(context));
            eventHashMap.put("sessionStart", sessionStart);
            eventHashMap.put("progress", progressData);
            // This path must match fetchScormResponse, which reads it back to resume the package.
            Helper.clientOrgRef(context).child(organization)
                    .child("distinctScormResponses")
                    .child(courseId != null && !courseId.isEmpty() ? courseId : "other")
                    .child(nugget.getKey()).child(Helper.getUserUid(context)).setValue(progressData);
            FirebaseDatabase.getInstance(KnowNuggetsSDK
                    .getInstance().getAppInstance(context)).getReference().child("RPC")
                    .child("courseProgressLMS").child("request")
                    .push().setValue(eventHashMap);
        }
    }

    /**
     * Reads the learner's saved response once and completes with it as JSON, or with null when
     * nothing map-shaped is stored or conversion fails. When the token is cancelled or the read is
     * cancelled, the task never completes and the play fallback takes over.
     */
    private Task fetchScormResponse(Context context, CancellationToken cancellationToken) {
        TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        final DatabaseReference fetchResponseRef = Helper.clientOrgRef(context)
                .child(organization)
                .child("distinctScormResponses")
                .child(courseId != null && !courseId.isEmpty() ? courseId : "other")
                .child(nugget.getKey())
                .child(Helper.getUserUid(context));
        // keepSynced keeps this path in the local cache, so a later read can be answered without a
        // connection.
        fetchResponseRef.keepSynced(true);
        fetchResponseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The listener removes itself on its first callback, so only one value is ever
                // handled.
                fetchResponseRef.removeEventListener(this);
                if (!cancellationToken.isCancellationRequested()) {
                    try {
                        if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof HashMap) {
                            HashMap progressData = (HashMap) dataSnapshot.getValue();
                            String jsonData = serializeProgress(ScormActivity.this, progressData);
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult(jsonData);
                            }
                        } else {
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult(null);
                            }

                        }
                    } catch (Exception e) {
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult(null);
                        }
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * These package-level accessors give ScormLoadRunnable, its continuations and
     * ScormWebViewClient access to the activity's private members.
     */
    static Task getFirstIndexTask(ScormActivity scormActivity) {
        return scormActivity.findLaunchFileTask();
    }

    static Task fetchResponseFor(ScormActivity scormActivity, Context context, CancellationToken cancellationToken) {
        return scormActivity.fetchScormResponse(context, cancellationToken);
    }

    static CancellationTokenSource getTokenSource(ScormActivity scormActivity) {
        return scormActivity.tokenSource;
    }

    static Handler getHandler(ScormActivity scormActivity) {
        return scormActivity.handler;
    }

    static Runnable getPlayRunnable(ScormActivity scormActivity) {
        return scormActivity.playRunnable;
    }

    /**
     * Plays with the fixed course-data value; used when no saved response exists.
     */
    static void playScorm(ScormActivity scormActivity, String userData) {
        scormActivity.playScormJs(userData);
    }

    static void saveProgressFrom(ScormActivity scormActivity, String event, String courseId,
                                 Nugget nugget, HashMap progressData, Context context) {
        scormActivity.saveProgress(event, courseId, nugget, progressData, context);
    }

    static String serializeProgress(ScormActivity scormActivity, HashMap userContext) {
        return scormActivity.toJson(userContext);
    }

    static Nugget getActivityNugget(ScormActivity scormActivity) {
        return scormActivity.nugget;
    }

    static String getCourseIdOf(ScormActivity scormActivity) {
        return scormActivity.courseId;
    }
}
