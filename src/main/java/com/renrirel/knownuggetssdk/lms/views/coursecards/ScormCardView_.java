/*
 * Hosts a SCORM course inside a WebView. It reads the nugget from the hosting activity's intent
 * extras and makes sure the package sits under filesDir/knowScorm, either by starting a download,
 * unpacking an existing zip, or loading what is already there. setScorm then points the WebView at
 * the local launch file through a WebViewAssetLoader, at the payload URL, or at the first href in
 * imsmanifest.xml. When a page finishes loading, the user's saved progress is read from Firebase
 * and passed with Base64 user data into the page's playSCORM, and a 10-second timer starts the
 * course without saved progress if the read is slow. The page reports progress back through the
 * KnowJSInterface bridge, and each report is written to distinctScormResponses and pushed as an
 * RPC request. mNugget, mCourseId and mSessionStart are set in initScorm and read by every later
 * step.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.webkit.WebViewAssetLoader;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.scorm.ScormHelper;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.util.Calendar;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ScormCardView_ extends BaseCardView implements ScormHelper.ScormDownloadListener {


    /**
     * Assigned in initScorm. The bridge methods return early while it is still null.
     */
    WebView scormWebView;
    /**
     * Wall-clock milliseconds when the package was found or its download started, sent with every
     * progress event as sessionStart. It stays 0 when the activity has no extras.
     */
    private long mSessionStart;
    /**
     * Parent course key, which picks the child under distinctScormResponses for both reads and
     * writes. When it is null or empty, "other" is used instead.
     */
    private String mCourseId;
    private boolean isFromCourse;
    private Nugget mNugget;
    /**
     * A non-null mProgressBar means the dialog is showing. It is reset to null when progress
     * reaches 100, so a later call can build a fresh dialog.
     */
    private AlertDialog mDialog;
    private ProgressBar mProgressBar;
    /**
     * When is_from_course is set, this nugget's key becomes the course id of mNugget.
     */
    private Nugget plNugget;
    private Bundle myBundle;
    /**
     * Shared between the Firebase progress read and the timeout runnable. Cancelling it detaches
     * the Firebase listener and makes any late snapshot be ignored.
     */
    private CancellationTokenSource cts = new CancellationTokenSource();
    /**
     * Created with the looper of the thread that constructs the view. The 10-second fallback is
     * posted on it.
     */
    private Handler distintProgressHandler = new Handler();
    /**
     * Serves two path prefixes on the asset loader's default host: /assets/ from the APK assets,
     * and the absolute filesDir path plus /knowScorm/ from that directory. For example, with
     * filesDir /data/user/0/pkg/files, a request for
     * /data/user/0/pkg/files/knowScorm/N1abc/index.html reads files/knowScorm/N1abc/index.html.
     * Field initializers run after the super constructor, so getContext() is already set.
     */
    final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
            .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(getContext()))
            .addPathHandler(getContext().getFilesDir() + "/knowScorm/", new WebViewAssetLoader.InternalStoragePathHandler(getContext(), new File(getContext().getFilesDir(), "knowScorm")))
            .build();

    /**
     * Every constructor passes null attributes to init, so no XML attributes are read. The context
     * must be an Activity, because initScorm and the dialog cast it to one.
     */
    public ScormCardView_(@Nullable Context context) {
        super(context);
        init(context, null);
    }

    public ScormCardView_(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public ScormCardView_(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates into this view with attachToRoot true, so initView can find the WebView in the
        // inflated tree.
        View view = inflater.inflate(AppResources.layout.lms_scorm_view, this, true);
        initView(view);
    }


    private void initView(View view) {
        // The base card setup runs first, then initScorm, which looks up scormWebView in the same
        // layout.
        initBaseView(view);
        initScorm();
    }

    private String getString(HashMap<String, Object> progress) {
        // Serializes a map to JSON with a fresh Gson. Used both for user data and for saved
        // progress before Base64 encoding.
        return new Gson().toJson(progress);
    }

    public void showProgressDialog(int progressValue) {
        try {
            // Delegates with no title, and any exception from building or showing the dialog is
            // only printed.
            showProgressDialog(progressValue, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts as a small state machine keyed on mProgressBar. With no bar, a value below 100 builds
     * and shows a non-cancelable dialog. With a bar, the value updates it, and 100 dismisses the
     * dialog and clears the bar. For example, 0 builds the dialog, 45 updates it, and 100 closes
     * it. A first call with 100 does nothing.
     */
    public void showProgressDialog(int progressValue, String Title) {
        if (mProgressBar != null) {
            updateProgress(progressValue);
            if (progressValue == 100) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mProgressBar = null;
                }
            }
        } else {
            if (progressValue != 100) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View dialogContent = LayoutInflater.from(getContext()).inflate(AppResources.layout.layout_progress_percentage, null);
                TextView progressTitle = dialogContent.findViewById(AppResources.id.progress_title);
                Button btnCancel = dialogContent.findViewById(AppResources.id.btn_cancel);

                // A null or empty title keeps the layout's own text.
                if (Title != null && !Title.isEmpty()) {
                    progressTitle.setText(Title);
                }
                if (btnCancel != null) {
                    // The cancel button leaves through the activity's back handling rather than
                    // just dismissing the dialog.
                    btnCancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ((Activity) getContext()).onBackPressed();

                        }
                    });
                }
                // Set other dialog properties
                mProgressBar = dialogContent.findViewById(AppResources.id.progressBar);
                mProgressBar.setProgress(progressValue);
                builder.setView(dialogContent);
                mDialog = builder.create();
                // With cancelable off, only a value of 100 or the cancel button closes the dialog.
                mDialog.setCancelable(false);

                if (mDialog != null && mDialog.getWindow() != null) {
                    // show() can throw when the activity window is no longer valid. The exception
                    // is printed and the dialog stays unshown.
                    try {
                        mDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void updateProgress(int progress) {
        // A no-op when no dialog is open.
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
    }

    /**
     * Decides how the package reaches the WebView. A launch file that is already extracted loads
     * at once. A missing one is downloaded when online, or unpacked from an existing zip. A nugget
     * without a launch file goes straight to setScorm. Any exception ends in a generic toast.
     */
    private void initScorm() {

        try {
            scormWebView = findViewById(AppResources.id.scormWebview);


            // The extras come from the hosting activity's intent, so this view only works inside
            // an Activity.
            myBundle = ((Activity) getContext()).getIntent().getExtras();

            // The knowScorm folder must exist before a download or unzip writes into it, and
            // before the asset loader serves from it.
            File folder = new File(getContext().getFilesDir() + "/knowScorm");
            if (!folder.getParentFile().exists()) {
                folder.getParentFile().mkdirs();
            }
            if (!folder.exists()) {
                folder.mkdirs();

            }

            // With no extras nothing is loaded, and mSessionStart stays 0.
            if (myBundle != null) {

                mNugget = (Nugget) myBundle.getSerializable("nugget");
                plNugget = (Nugget) myBundle.getSerializable("pl_nugget");
                isFromCourse = myBundle.getBoolean("is_from_course", false);
                // The course id is overwritten before mCourseId is read, so progress from a course
                // launch is stored under the pl_nugget's key.
                if (isFromCourse) {
                    if (plNugget != null)
                        mNugget.setCourseId(plNugget.getKey());
                }
                mCourseId = mNugget.getCourseId();
                try {
                    // Only logs the remote path. The try keeps a failing payload lookup here from
                    // aborting initialisation.
                    Log.d("scormFilePath", "" + mNugget.getPayload().getFilePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mNugget != null && mNugget.getPayload() != null && mNugget.getPayload().getLaunchFile() != null && !mNugget.getPayload().getLaunchFile().isEmpty()) {

                    URI uri = null;
                    try {
                        uri = new URI(mNugget.getPayload().getFilePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Builds the package folder name from the remote file name up to its first
                    // dot. For example, /pkgs/abc123.zip gives abc123, and with key N1 the folder
                    // is knowScorm/N1abc123. A.b.zip gives a, and a name without a dot is used
                    // whole.
                    String path = uri.getPath();
                    String[] segments = path.split("/");
                    String idStr = segments[segments.length - 1];
                    String[] splitId = idStr.split("\\.");
                    if (idStr.contains(".")) {
                        idStr = splitId[0];
                    }
                    Log.d("idStr", "" + idStr);

                    // The launch file inside the package folder. Its presence means the package is
                    // already extracted.
                    File file = new File(getContext().getFilesDir() + "/knowScorm/" + mNugget.getKey() + idStr + "/" + mNugget.getPayload().getLaunchFile());
                    Log.d("idStr", "" + file.getPath());
                    if (!file.exists() && mNugget.getPayload() != null && mNugget.getPayload().getFilePath() != null && !mNugget.getPayload().getFilePath().isEmpty()) {
                        // Shows the dialog at 0 before the download starts, so later progress
                        // values have a bar to update.
                        if (NetworkUtils.isConnected(getContext())) {
                            showProgressDialog(0);
                            // Writes the archive as scorm.zip inside the package folder. What
                            // happens after the download is handled by ScormHelper.
                            ScormHelper.downloadFile(mNugget.getPayload().getFilePath(), getContext().getFilesDir() + "/knowScorm/" + mNugget.getKey() + idStr + "/scorm.zip", getContext());
                        } else {
                            ((Activity) getContext()).setResult(Activity.RESULT_OK);
                            ((Activity) getContext()).onBackPressed();
                            showToast(AppResources.string.no_internet_connection);
                        }
                    } else if (file.exists()) {
                        Log.d("scroSet", "132");
                        setScorm(mNugget);
                    } else {
                        // Reached when the launch file is missing and there is no remote path.
                        // Only an existing scorm.zip is unpacked, with this view as the listener.
                        // Otherwise nothing loads.
                        File f = new File(getContext().getFilesDir() + "/knowScorm/" + mNugget.getKey() + idStr + "/scorm.zip");
                        if (f.exists()) {
                            showToast("Unzipping.. Please wait");
                            ScormHelper.unpackZip(getContext().getFilesDir() + "/knowScorm/" + mNugget.getKey() + idStr + "/scorm.zip", this);
                        }
                    }
                    // Recorded even when a download or unzip has only just started.
                    mSessionStart = Calendar.getInstance().getTimeInMillis();

                } else if (mNugget != null) {
                    // Without a launch file, setScorm chooses between the payload URL and the
                    // manifest's first resource.
                    Log.d("scroSet", "146");
                    mSessionStart = Calendar.getInstance().getTimeInMillis();

                    setScorm(mNugget);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in this setup only shows a generic toast, and the view stays empty.
            showToast(AppResources.string.something_went_wrong);
        }

    }


    /**
     * Takes a string resource id. The String overload below shows literal text.
     */
    private void showToast(int string) {
        Toast.makeText(getContext(), string, Toast.LENGTH_SHORT).show();
    }

    private void showToast(String string) {
        Toast.makeText(getContext(), string, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDownloadCompleted() {

    }

    @Override
    public void onDownloadFailed() {

    }

    @Override
    public void onExtractingProgress(int percent) {

    }

    @Override
    public void onScormDownloadProgress(int percent) {

    }

    /**
     * Exposed to page scripts as KnowJSInterface. Its methods are called on the WebView's
     * JavaScript bridge thread, so each one posts its work to the view's thread before touching
     * fields or Firebase.
     */
    public class ScormJavascriptInterface {
        private Context context;

        public ScormJavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Expects a JSON object string from the page, and records it as a "completed" event.
         */
        @JavascriptInterface
        public void SetSCORMCompleted(String result) {
            if (scormWebView == null) return;
            Log.d("SetSCORMCompleted", "" + result);
            scormWebView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("SetSCORMCompleted", "" + mCourseId);
                    // Gson parses the JSON into a HashMap. Numbers without a declared type become
                    // Double.
                    HashMap<String, Object> progreesHashMap = GsonWrapper.newInstance().fromJson(result, HashMap.class);
                    updateScormProgress("completed", mCourseId, mNugget, progreesHashMap, getContext());

                }
            });
        }

        /**
         * Same as SetSCORMCompleted, but records the report as a "progress" event.
         */
        @JavascriptInterface
        public void SetSCORMProgress(String result) {
            if (scormWebView == null) return;
            Log.d("SetSCORMProgress", "" + result);
            scormWebView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("SetSCORMProgress", "" + mCourseId);

                    HashMap<String, Object> progreesHashMap = GsonWrapper.newInstance().fromJson(result, HashMap.class);
                    updateScormProgress("progress", mCourseId, mNugget, progreesHashMap, getContext());

                }
            });

        }
    }

    /**
     * Does nothing unless an organization is stored. Otherwise it overwrites the user's latest
     * progress at distinctScormResponses/<course or other>/<nugget>/<uid>, which
     * getDistintProgress reads on the next launch, and pushes a full event record under
     * RPC/courseProgressLMS/request. For example, organization acme, course C1, nugget N1 and user
     * U write to acme/distinctScormResponses/C1/N1/U.
     */
    private void updateScormProgress(String state, String parentID, Nugget nugget, HashMap<String, Object> progressHashMap, Context context) {
        Log.d("setScorm", "updateProgress " + state);
        Log.d("setScorm", "nuggetId " + nugget.getKey());
        Log.d("setScorm", "courseId " + parentID);
        String organization = DataUtils.getOrganization(context);
        if (organization != null && !organization.isEmpty()) {
            {
                HashMap<String, Object> param = new HashMap<>();
                param.put("event", state);
                param.put("nuggetId", nugget.getKey());
                param.put("nuggetType", nugget.getClassificationType());
                param.put("organization", organization);
                param.put("parentId", parentID);
                param.put("subType", nugget.getType());
                // A placeholder that the database replaces with server time on write.
                param.put("timeStamp", ServerValue.TIMESTAMP);
                param.put("userId", Helper.getUserUid(context));
                param.put("sessionStart", mSessionStart);
                param.put("progress", progressHashMap);


                DatabaseReference myRef = Helper.clientOrgRef(context).child(organization).child("distinctScormResponses");
                // Mirrors the path choice in getDistintProgress, so writes and reads meet at the
                // same node.
                if (parentID != null && !parentID.isEmpty()) {
                    myRef = myRef.child(parentID);
                } else {
                    myRef = myRef.child("other");
                }
                // setValue replaces the node, so only the most recent report is kept there.
                myRef.child(nugget.getKey()).child(Helper.getUserUid(context)).setValue(progressHashMap);

                // push() generates a unique key, so every event is kept as a separate request.
                // This uses the database of the SDK's own app instance.
                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                        .child("RPC").child("courseProgressLMS").child("request").push().setValue(param);
            }
        }
    }

    /**
     * Parses the package's imsmanifest.xml with SAX and returns the href of the first resource
     * element. It returns null when that element has no href, and "" when the manifest closes with
     * no resource or when opening or parsing fails. Parsing is synchronous, so the returned task
     * is already complete. For example, <resource href="index_lms.html"> gives index_lms.html.
     */
    private Task<String> getFirstIndexFileName() {
        TaskCompletionSource<String> listener = new TaskCompletionSource<>();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();

            DefaultHandler handler = new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    if (qName.equalsIgnoreCase("resource")) {
                        Log.d("fIndex uri", "" + uri);
                        Log.d("fIndex localName", "" + localName);
                        Log.d("fIndex qName", "" + qName);
                        Log.d("fIndex attr", "" + attributes.getValue("href"));
                        if (attributes.getValue("href") != null) {
                            // The completion checks let only the first resource decide. Later
                            // resources cannot overwrite the result.
                            if (!listener.getTask().isCompleted()) {
                                listener.setResult(attributes.getValue("href"));
                            }

                        } else {
                            if (!listener.getTask().isCompleted()) {
                                listener.setResult(null);
                            }

                        }
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    Log.d("fIndex end", "" + qName);
                    // Reaching the end of the manifest without any resource completes the task
                    // with "".
                    if (qName.equalsIgnoreCase("manifest")) {
                        if (!listener.getTask().isCompleted()) {
                            listener.setResult("");

                        }
                    }
                }

                public void characters(char ch[], int start, int length) {
                }
            };
            URI fileUri = new URI(mNugget.getPayload().getFilePath());
            String[] segments = fileUri.getPath().split("/");
            // Derives the same folder name as initScorm: the file name cut at its first dot.
            String idStr = segments[segments.length - 1].split("\\.")[0];
            // Try-with-resources closes the manifest stream even when parsing throws.
            try (FileInputStream manifestStream = new FileInputStream(getContext().getFilesDir() + "/knowScorm/" + mNugget.getKey() + idStr + "/imsmanifest.xml")) {
                saxParser.parse(manifestStream, handler);
            }

        } catch (Exception e) {
            // Any failure counts as having no index file, so the caller falls back to the payload
            // URL.
            if (!listener.getTask().isCompleted()) {
                listener.setResult("");
            }
            e.printStackTrace();
        }
        return listener.getTask();
    }

    /**
     * All WebView work is posted to the UI thread. The method registers the bridge, configures
     * settings and storage, chooses what to load, and installs the client that serves local files
     * and starts playback.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setScorm(Nugget nugget) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page script must call this exact bridge name to report progress.
                scormWebView.addJavascriptInterface(new ScormJavascriptInterface(getContext()), "KnowJSInterface");
                scormWebView.getSettings().setDomStorageEnabled(true);
                // Skips the HTTP cache, so remote content is fetched again on each load.
                scormWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                scormWebView.getSettings().setAllowFileAccess(true);
                scormWebView.getSettings().setBuiltInZoomControls(false);
                scormWebView.getSettings().setSupportZoom(false);
                scormWebView.getSettings().setLoadsImagesAutomatically(true);
                scormWebView.getSettings().setUseWideViewPort(false);
                scormWebView.getSettings().setDomStorageEnabled(true);
                scormWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                scormWebView.getSettings().setJavaScriptEnabled(true);
                scormWebView.getSettings().setGeolocationEnabled(false);
                scormWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                // Remote WebView debugging is turned on only for debuggable builds.
                WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                scormWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                scormWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);



                scormWebView.getSettings().setDatabaseEnabled(true);
                // Web databases live in the app's private "database" directory.
                String databasePath = getContext().getDir("database", Context.MODE_PRIVATE).getPath();
                scormWebView.getSettings().setDatabasePath(databasePath);


                scormWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedDatabaseSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                        Log.e("dbexceeded", "" + estimatedDatabaseSize);
                        // Grants twice the size the page estimates. For example, an estimate of 5
                        // MB gets a 10 MB quota.
                        quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
                    }
                });

                // With a launch file, the presence of scorm.zip in the package folder decides
                // between the local copy and the payload URL.
                if (mNugget != null && mNugget.getPayload() != null && mNugget.getPayload().getLaunchFile() != null && !mNugget.getPayload().getLaunchFile().isEmpty()) {
                    Log.d("firstIndexFNameIndex", "from fb");

                    URI uri = null;
                    try {
                        uri = new URI(mNugget.getPayload().getFilePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String path = uri.getPath();
                    String[] segments = path.split("/");
                    String idStr = segments[segments.length - 1];
                    String[] splitId = idStr.split("\\.");
                    if (idStr.contains(".")) {
                        idStr = splitId[0];
                    }
                    Log.d("idStr", "" + idStr);

                    // The path after the host is the absolute filesDir path, which matches the
                    // asset loader's knowScorm prefix. For example, the host followed by
                    // /data/user/0/pkg/files/knowScorm/N1abc123/index.html is served from disk.
                    String scormFilePath = "https://appassets.androidplatform.net" + getContext().getFilesDir() + "/knowScorm/" + mNugget.getKey() + idStr + "/" + mNugget.getPayload().getLaunchFile();
                    File scormZipFile = new File(getContext().getFilesDir() + "/knowScorm/" + mNugget.getKey() + idStr + "/scorm.zip");
                    Log.d("firstIndexFNameIndex", "" + scormFilePath);

                    if (scormZipFile.exists()) {
                        Log.d("firstIndexFNameIndex", "exist");

                        scormWebView.loadUrl(scormFilePath);
                    } else {
                        Log.d("firstIndexFNameIndex", "not exist");

                        // With no local zip and no payload URL, nothing is loaded.
                        if (nugget != null && nugget.getPayload() != null && nugget.getPayload().getUrl() != null) {
                            scormWebView.loadUrl(nugget.getPayload().getUrl());
                        }
                    }

                } else {

                    // Without a launch file, a payload URL wins over the manifest.
                    if (nugget != null && nugget.getPayload() != null && nugget.getPayload().getUrl() != null) {
                        Log.d("firstIndexFNameIndex", "from url");
                        scormWebView.loadUrl(nugget.getPayload().getUrl());
                    } else {

                        // The manifest task is already complete, so this continuation runs
                        // immediately on the UI thread.
                        getFirstIndexFileName().continueWith(new Continuation<String, Object>() {

                            @Override
                            public Object then(Task<String> task) throws Exception {
                                // The manifest href is relative to the package folder, so it
                                // replaces the launch file in the same URL pattern.
                                if (task != null && task.getResult() != null && !task.getResult().isEmpty()) {
                                    URI uri = null;
                                    try {
                                        uri = new URI(mNugget.getPayload().getFilePath());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    String path = uri.getPath();
                                    String[] segments = path.split("/");
                                    String idStr = segments[segments.length - 1];
                                    String[] splitId = idStr.split("\\.");
                                    if (idStr.contains(".")) {
                                        idStr = splitId[0];
                                    }
                                    Log.d("idStr", "" + idStr);
                                    Log.d("firstIndexFNameIndex", "" + task.getResult());

                                    String scormFilePath = "https://appassets.androidplatform.net" + getContext().getFilesDir() + "/knowScorm/" + mNugget.getKey() + idStr + "/" + task.getResult();
                                    scormWebView.loadUrl(scormFilePath);
                                } else {
                                    Log.d("firstIndexFNameIndex", "loading default");
                                    if (nugget != null && nugget.getPayload() != null && nugget.getPayload().getUrl() != null) {
                                        scormWebView.loadUrl(nugget.getPayload().getUrl());
                                    } else {
                                        // Neither a manifest entry nor a payload URL was found, so
                                        // the user only sees a toast.
                                        showToast(AppResources.string.something_went_wrong);
                                    }
                                }

                                return null;
                            }
                        });
                    }
                }

                scormWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Runs after each finished page load. Each run builds the user payload and
                        // starts its own progress read and timer.
                        User mUser = DataUtils.getUser(getContext());
                        HashMap<String, Object> userData = new HashMap<>();
                        String userDataString = "";
                        if (mUser != null) {

                            userData.put("userId", mUser.getKey());
                            userData.put("userName", mUser.getFirstName() + " " + mUser.getLastName());
                            userData.put("avatar", mUser.getAvatar());
                            userData.put("designation", mUser.getDesignation());
                            userData.put("department", mUser.getDepartment());
                            userData.put("identifier", mUser.getIdentifier());
                            // Base64.DEFAULT inserts line breaks, which are stripped so the value
                            // fits inside a single-quoted JavaScript string.
                            userDataString = Base64.encodeToString(getString(userData).getBytes(), Base64.DEFAULT).replaceAll("[\\n]", "");
                        }
                        if (userDataString != null && userDataString.isEmpty()) {
                            // Without a user, a fixed fallback string is sent. The same literal
                            // stands in for empty progress below.
                            userDataString = "e30=";
                        }
                        String finalUserDataString = userDataString;
                        // Start without saved progress if it has not loaded within 10 seconds
                        distintProgressHandler.postDelayed(distintProgressRunnable, 10000);
                        // Races the Firebase read against the 10-second timer. If the read wins,
                        // the timer is removed. If the timer wins, it cancels the token, the
                        // read's task never completes, and this continuation does not run.
                        getDistintProgress(getContext(), cts.getToken()).continueWith(new Continuation<String, Object>() {
                            @Override
                            public Object then(Task<String> task) throws Exception {
                                if (distintProgressHandler != null && distintProgressRunnable != null) {
                                    distintProgressHandler.removeCallbacks(distintProgressRunnable);
                                }
                                // A null result means no saved map exists or reading it failed, so
                                // playback starts with the fallback progress.
                                if (task != null && task.getResult() != null) {
                                    String progressResult = "";
                                    progressResult = Base64.encodeToString(task.getResult().getBytes(), Base64.DEFAULT).replaceAll("[\\n]", "");

                                    if (progressResult != null && progressResult.isEmpty()) {
                                        progressResult = "e30=";
                                    }
                                    // Both arguments are Base64 strings with no quotes or
                                    // newlines, so plain string concatenation keeps the JavaScript
                                    // call well formed.
                                    scormWebView.evaluateJavascript("javascript:playSCORM('" + progressResult + "', '" + finalUserDataString + "')", null);
                                } else {
                                    playScormOnFailure(finalUserDataString);

                                }
                                return null;
                            }
                        });

                        super.onPageFinished(view, url);
                    }

                    @Nullable
                    @RequiresApi(21)
                    @Override
                    public WebResourceResponse shouldInterceptRequest(
                            WebView view, WebResourceRequest request) {
                        // Requests the loader does not match return null, so the WebView loads
                        // them itself, for example a remote payload URL.
                        return assetLoader.shouldInterceptRequest(request.getUrl());
                    }


                    @SuppressWarnings("deprecation")
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                        // The older overload, used before API 21, routes string URLs through the
                        // same loader.
                        return assetLoader.shouldInterceptRequest(Uri.parse(url));
                    }
                });

            }
        });
    }

    /**
     * The timeout path. It cancels the token first, so a late snapshot is ignored and the listener
     * is detached. It then rebuilds the user payload the same way as onPageFinished and starts
     * playback with the fallback progress.
     */
    private Runnable distintProgressRunnable = new Runnable() {
        @Override
        public void run() {
            cts.cancel();


            Log.d("scorm runnable", "playscormcalled");

            User mUser = DataUtils.getUser(getContext());
            HashMap<String, Object> userData = new HashMap<>();
            String userDataString = "";
            if (mUser != null) {

                userData.put("userId", mUser.getKey());
                userData.put("userName", mUser.getFirstName() + " " + mUser.getLastName());
                userData.put("avatar", mUser.getAvatar());
                userData.put("designation", mUser.getDesignation());
                userData.put("department", mUser.getDepartment());
                userData.put("identifier", mUser.getIdentifier());
                userDataString = Base64.encodeToString(getString(userData).getBytes(), Base64.DEFAULT).replaceAll("[\\n]", "");
            }
            if (userDataString != null && userDataString.isEmpty()) {
                userDataString = "e30=";
            }
            playScormOnFailure(userDataString);
            // Also drops any further pending posts of this same runnable.
            if (distintProgressHandler != null && distintProgressRunnable != null) {
                distintProgressHandler.removeCallbacks(distintProgressRunnable);
            }
        }
    };

    private void playScormOnFailure(String finalUserDataString) {
        // Starts the course with the fixed fallback progress string and the given user payload.
        scormWebView.evaluateJavascript("javascript:playSCORM('e30=', '" + finalUserDataString + "')", null);
    }

    /**
     * Reads the user's saved progress once from the same path scheme that updateScormProgress
     * writes. A map value completes the task with its JSON. Any other value, or a failure while
     * converting, gives null. If the token is cancelled before data arrives, the task never
     * completes.
     */
    private Task<String> getDistintProgress(Context context, CancellationToken token) {
        TaskCompletionSource<String> listener = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        DatabaseReference myRef = Helper.clientOrgRef(context).child(organization).child("distinctScormResponses");
        if (mCourseId != null && !mCourseId.isEmpty()) {
            myRef = myRef.child(mCourseId);
        } else {
            myRef = myRef.child("other");
        }
        DatabaseReference finalMyRef = myRef.child(mNugget.getKey()).child(Helper.getUserUid(context));
        // Keeps the node synced locally while the read is pending. The cancellation hook turns
        // this off again.
        finalMyRef.keepSynced(true);
        ValueEventListener progressListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot snapshot) {
                // Removed on the first callback, so only one snapshot is ever used.
                finalMyRef.removeEventListener(this);
                if (!token.isCancellationRequested()) {
                    try {
                        // Only a map-shaped value counts as saved progress. Scalars and lists give
                        // null.
                        if (snapshot.getValue() != null && snapshot.getValue() instanceof HashMap) {
                            HashMap<String, Object> message = (HashMap<String, Object>) snapshot.getValue();
                            String data = getString(message);
                            if (!listener.getTask().isCompleted()) {
                                listener.setResult(data);
                            }
                        } else {
                            if (!listener.getTask().isCompleted()) {
                                listener.setResult(null);
                            }
                        }
                    } catch (Exception e) {
                        if (!listener.getTask().isCompleted()) {
                            listener.setResult(null);
                        }
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        finalMyRef.addValueEventListener(progressListener);
        // On cancellation, the listener is detached and local syncing of the node is turned off.
        token.register(new Runnable() {
            @Override
            public void run() {
                finalMyRef.removeEventListener(progressListener);
                finalMyRef.keepSynced(false);
            }
        });
        return listener.getTask();
    }
}
