/*
 * Shows one SCORM course card inside a WebView and keeps the learner's progress in Firebase
 * Realtime Database. setCardData runs initScorm, which finds, downloads or unpacks the package
 * under filesDir/knowScorm, and setScorm then loads a launch page: a local launch file, a remote
 * url or the href read from imsmanifest.xml. When a page finishes loading, stored progress is read
 * back and passed with Base64 user info to the page's playSCORM function. A 10-second runnable
 * calls playSCORM with an empty progress value if Firebase has not answered by then. The page
 * reports progress through the KnowJSInterface bridge, and EventBus events drive the download
 * dialog and the reload after extraction.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.util.AttributeSet
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import bolts.CancellationToken
import bolts.CancellationTokenSource
import bolts.Continuation
import bolts.Task
import bolts.TaskCompletionSource

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.bus.events.ScormFileDownloadEvent
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.GsonWrapper
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getHashMap
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString
import com.renrirel.knownuggetssdk.utils.scorm.ScormHelper

import java.io.File
import java.io.FileInputStream
import java.net.URI
import java.util.Calendar

import javax.xml.parsers.SAXParserFactory

import kotlin.text.Charsets

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/**
 * The four ScormDownloadListener callbacks have empty bodies. Download and extraction progress is
 * handled by the EventBus subscribers further down instead.
 */
class ScormCardView : BaseCardView, ScormHelper.ScormDownloadListener {
    /**
     * Non-null only while a download dialog is showing. showProgressDialog checks it to choose
     * between updating the bar and building a new dialog.
     */
    private var mProgressBar: ProgressBar? = null
    private var mDialog: AlertDialog? = null
    /**
     * Epoch milliseconds set in initScorm. Each progress request sends it as sessionStart.
     */
    private var mSessionStart: Long = 0L
    /**
     * Assigned in initScorm from R.id.scormWebview. Both bridge methods return early while it is
     * still null.
     */
    var mScormWv: WebView? = null

    /**
     * Registered on the WebView as KnowJSInterface. Page scripts call these methods off the UI
     * thread, so each one posts its work to the WebView before touching views or Firebase.
     */
    inner class ScormJavascriptInterface(private val context: Context) {
        @JavascriptInterface
        fun SetSCORMCompleted(value: String) {
            if (mScormWv == null) {
                return
            }
            Log.d("SetSCORMCompleted", "" + value)
            // post moves the work onto the UI thread that owns the WebView.
            mScormWv!!.post {
                Log.d("SetSCORMCompleted", "" + mCourseId)
                checkAndConsumeCard()
                updateScormProgress(
                    "completed",
                    mCourseId,
                    GsonWrapper.newInstance().fromJson(value, HashMap::class.java) as HashMap<String, Any>,
                    this@ScormCardView.context
                )
            }
        }

        @JavascriptInterface
        fun SetSCORMProgress(value: String) {
            if (mScormWv == null) {
                return
            }
            Log.d("SetSCORMProgress", "" + value)
            mScormWv!!.post {
                Log.d("SetSCORMProgress", "" + mCourseId)
                updateScormProgress(
                    "progress",
                    mCourseId,
                    GsonWrapper.newInstance().fromJson(value, HashMap::class.java) as HashMap<String, Any>,
                    this@ScormCardView.context
                )
            }
        }
    }

    /**
     * There is a single source for the view's lifetime and it is never renewed. After the timeout
     * runnable cancels it, any later getDistintProgress read made with its token returns early in
     * onDataChange and never completes its task.
     */
    private val cts: CancellationTokenSource = CancellationTokenSource()
    /**
     * Created during view construction, so it posts to the looper of the thread that built the
     * view.
     */
    private val distintProgressHandler: Handler? = Handler()
    /**
     * Fallback for a Firebase read that has not answered 10 seconds after onPageFinished. It
     * cancels cts so a late answer is dropped, builds the user info and starts the player with no
     * stored progress.
     */
    private val distintProgressRunnable: Runnable? = object : Runnable {
        override fun run() {
            cts.cancel()
            Log.d("scorm runnable", "playscormcalled")
            val user = DataUtils.getUser(context)
            val hashMap = HashMap<String, Any?>()
            var string = ""
            if (user != null) {
                hashMap["userId"] = user.key
                hashMap["userName"] = user.firstName + " " + user.lastName
                hashMap["avatar"] = user.avatar
                hashMap["designation"] = user.designation
                hashMap["department"] = user.department
                string = getString(hashMap)
                // Base64.DEFAULT inserts line breaks. Stripping them keeps the value on one line
                // inside the single-quoted JavaScript string literal built later.
                string = Base64.encodeToString(string.toByteArray(Charsets.UTF_8), Base64.DEFAULT).replace("[\\n]".toRegex(), "")
            }
            // With no signed-in user, the literal "e30=" is sent instead. This map has no
            // "identifier" key, while the one built in onPageFinished includes it.
            val finalEscUserInfor: String = if (string.isEmpty()) "e30=" else string
            playScormOnFailure(finalEscUserInfor)
            distintProgressHandler?.removeCallbacks(this)
        }
    }

    /**
     * Used by the timeout runnable and whenever the stored progress comes back null. It passes
     * "e30=" as the progress argument and the given string as the user argument.
     */
    private fun playScormOnFailure(finalEscUserInfor: String) {
        mScormWv!!.evaluateJavascript("javascript:playSCORM('e30=', '$finalEscUserInfor')", null)
    }

    override fun onScormDownloadProgress(progress: Int) {

    }

    override fun onExtractingProgress(progress: Int) {

    }

    override fun onDownloadFailed() {

    }

    override fun onDownloadCompleted() {

    }

    /**
     * All three constructors call init with a null AttributeSet, whatever attrs they receive.
     */
    constructor(context: Context?) : super(context) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, null)
    }

    private fun init(context: Context?, attrs: AttributeSet?) {
        /* Inflate the layout and set up the base card views */
        val view = LayoutInflater.from(context).inflate(R.layout.lms_scorm_view, this, true)
        initView(view)
    }

    private fun initView(view: View) {
        initBaseView(view)
    }

    /**
     * Chooses how to get the launch content. With a launchFile, it checks the package folder: it
     * downloads when the file is missing and filePath is set, opens the package when the file
     * exists, and otherwise unpacks a leftover scorm.zip. Without a launchFile it goes straight to
     * setScorm. Any exception, including a missing payload, ends in the catch below with a toast.
     */
    private fun initScorm() {
        try {
            // This cast throws when the card has no payload map. The outer catch handles it.
            val payload = mCardData?.getHashMap("payload") as HashMap<String, Any>
            val scormFilePath = payload.getString("filePath", "")
            val launchFile = payload.getString("launchFile", "")
            val scormUrl = payload.getString("url", "")

            mScormWv = findViewById<WebView>(R.id.scormWebview)

            /* Make sure the directory context.filesDir/knowScorm exists */
            var file = File("${context.filesDir}/knowScorm")
            // Creates filesDir/knowScorm if needed, because every package folder and download path
            // below is built under it.
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            if (!file.exists()) {
                file.mkdirs()
            }
            try {
                Log.d("scormFilePath", "" + scormFilePath)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (launchFile != null && launchFile.length != 0) {
                val mUri: URI? = try {
                    URI(scormFilePath)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                // If filePath cannot be parsed, mUri is null and this throws. The outer catch then
                // shows the error toast.
                val mPath = mUri!!.getPath()
                val sPath = mPath.split("/")
                // The folder name is the card key joined directly to the last segment of filePath,
                // with no separator. For example, key "k1" and filePath ".../a/pkg1" give
                // filesDir/knowScorm/k1pkg1.
                var idStr = sPath[sPath.size - 1]
                if (idStr.contains(".")) {
                    idStr = idStr.split("\\.")[0]
                }
                Log.d("idStr", "" + idStr)
                val filePath = "${context.filesDir}/knowScorm/${mCardData?.getString("key")}" + idStr + "/" + launchFile
                val checkFile = File(filePath)
                Log.d("idStr", "" + checkFile.path)

                // A download is attempted only when the launch file is missing and there is a
                // source URL to fetch.
                if (!checkFile.exists() && scormFilePath != null && scormFilePath.length != 0) {
                    if (NetworkUtils.isConnected(context)) {
                        // Opens the dialog at 0%. onScormDownloadProgressEvent updates it as
                        // events arrive.
                        showProgressDialog(0)
                        val savePath = "${context.filesDir}/knowScorm/${mCardData?.getString("key")}" + idStr + "/scorm.zip"
                        // The archive is saved as scorm.zip inside the package folder. This is the
                        // same path the unpack branch below and setScorm's zip check look at.
                        ScormHelper.downloadFile(scormFilePath, savePath, context)
                    } else {
                        (context as Activity).setResult(Activity.RESULT_OK)
                        (context as Activity).onBackPressed()
                        showToast(R.string.no_internet_connection)
                    }
                } else if (checkFile.exists()) {
                    Log.d("scroSet", "132")
                    setScorm(payload)
                } else {
                    // The launch file is missing but a zip exists, so the zip is unpacked. This
                    // view is passed as the ScormDownloadListener.
                    val zipPath = "${context.filesDir}/knowScorm/${mCardData?.getString("key")}" + "" + idStr + "/scorm.zip"
                    val zipFile = File(zipPath)
                    if (zipFile.exists()) {
                        showToast("Unzipping.. Please wait")
                        val zipPath = "${context.filesDir}/knowScorm/${mCardData?.getString("key")}" + "" + idStr + "/scorm.zip"

                        ScormHelper.unpackZip(zipPath, this)
                    }

                }
                // The session start is stamped on both branches, whatever the package state is.
                mSessionStart = Calendar.getInstance().timeInMillis
            } else {
                Log.d("scroSet", "146")
                mSessionStart = Calendar.getInstance().timeInMillis
                setScorm(payload)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showToast(R.string.something_went_wrong)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setScorm(payload: HashMap<String, Any>?) {
        val scormFilePath = payload?.getString("filePath", "")
        val launchFile = payload?.getString("launchFile", "")
        val scormUrl = payload?.getString("url", "")

        (context as Activity).runOnUiThread {
            // The name KnowJSInterface is the global object that page scripts use to report
            // SetSCORMProgress and SetSCORMCompleted.
            mScormWv!!.addJavascriptInterface(ScormJavascriptInterface(context), "KnowJSInterface")
            mScormWv!!.settings!!.domStorageEnabled = true
            mScormWv!!.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            mScormWv!!.settings.allowFileAccess = true
            mScormWv!!.settings.allowUniversalAccessFromFileURLs = false
            mScormWv!!.settings.allowFileAccessFromFileURLs = true
            mScormWv!!.settings.builtInZoomControls = false
            mScormWv!!.settings.setSupportZoom(false)
            mScormWv!!.settings.loadsImagesAutomatically = true
            mScormWv!!.settings.useWideViewPort = false
            mScormWv!!.settings.domStorageEnabled = true
            mScormWv!!.settings.javaScriptCanOpenWindowsAutomatically = true
            mScormWv!!.settings.javaScriptEnabled = true
            mScormWv!!.settings.setGeolocationEnabled(false)
            mScormWv!!.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
            mScormWv!!.settings.setMediaPlaybackRequiresUserGesture(false)
            mScormWv!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            mScormWv!!.settings.setDatabaseEnabled(true)

            val dbPath = context.getDir("database", Context.MODE_PRIVATE).path
            mScormWv!!.settings.setDatabasePath(dbPath)
            // When a page's database outgrows its quota, the new quota is twice the estimated
            // size. An estimate of 5 MB, for example, grants 10 MB.
            mScormWv!!.webChromeClient = object : WebChromeClient() {
                override fun onExceededDatabaseQuota(
                    url: String,
                    databaseIdentifier: String,
                    quota: Long,
                    estimatedDatabaseSize: Long,
                    totalQuota: Long,
                    quotaUpdater: WebStorage.QuotaUpdater
                ) {
                    Log.e("dbexceeded", "" + estimatedDatabaseSize)
                    quotaUpdater.updateQuota(estimatedDatabaseSize * 2)
                }
            }
            if (launchFile != null && launchFile.length != 0) {
                Log.d("firstIndexFNameIndex", "from fb")

                val mUri: URI? = try {
                    URI(scormFilePath)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                val mPath = mUri!!.getPath()
                val sPath = mPath.split("/")
                var idStr = sPath[sPath.size - 1]
                if (idStr.contains(".")) {
                    idStr = idStr.split("\\.")[0]
                }
                Log.d("idStr", "" + idStr)

                val url = "file://${context.filesDir}/knowScorm/${mCardData?.getString("key")}" + idStr + "/" + launchFile
                // checkFile points at the zip, not the launch file. Both branches below load the
                // same url, so the check only changes the log line.
                val checkFile = File("${context.filesDir}/knowScorm/${mCardData?.getString("key")}" + idStr + "/scorm.zip")
                Log.d("firstIndexFNameIndex", "" + url)

                if (checkFile.exists()) {
                    Log.d("firstIndexFNameIndex", "exist")
                    mScormWv!!.loadUrl(url)
                } else {
                    Log.d("firstIndexFNameIndex", "not exist")
                    if (url.length != 0) {
                        mScormWv!!.loadUrl(url)
                    }
                }
            } else if (scormUrl != null && scormUrl.length != 0) {
                Log.d("firstIndexFNameIndex", "from url")
                mScormWv!!.loadUrl(scormUrl)
            } else {
                // An empty result means the manifest had no usable resource href. That falls back
                // to scormUrl or to an error toast.
                getFirstIndexFileName().continueWith {
                    if (it.result != null && it.result.length != 0) {

                        val mUri: URI? = try {
                            URI(scormFilePath)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }

                        val mPath = mUri!!.getPath()
                        val sPath = mPath.split("/")
                        var idStr = sPath[sPath.size - 1]
                        if (idStr.contains(".")) {
                            idStr = idStr.split("\\.")[0]
                        }
                        Log.d("idStr", "" + idStr)
                        Log.d("firstIndexFNameIndex", "" + it.result)

                        mScormWv!!.loadUrl("file://${context.filesDir}/knowScorm/${mCardData?.getString("key")}" + idStr + "/" + it.result)
                    } else {
                        Log.d("firstIndexFNameIndex", "loading default")
                        if (scormUrl != null && scormUrl.length != 0) {
                            mScormWv!!.loadUrl(scormUrl)
                        } else {
                            showToast(R.string.something_went_wrong)
                        }
                    }
                }
            }
            // Set in the same UI-thread block as loadUrl. Loading is asynchronous, so this client
            // is in place before the page's callbacks arrive.
            mScormWv!!.webViewClient = object : WebViewClient() {
                // Runs after each page load. Each run schedules the 10-second fallback and starts
                // a fresh progress read.
                override fun onPageFinished(view: WebView, url: String) {
                    val user = DataUtils.getUser(context)
                    val hashMap = HashMap<String, Any?>()
                    var string = ""
                    val finalUser: String
                    if (user != null) {
                        hashMap["userId"] = user.key
                        hashMap["userName"] = user.firstName + " " + user.lastName
                        hashMap["avatar"] = user.avatar
                        hashMap["designation"] = user.designation
                        hashMap["department"] = user.department
                        hashMap["identifier"] = user.identifier
                        string = getString(hashMap)
                        string = Base64.encodeToString(string.toByteArray(Charsets.UTF_8), Base64.DEFAULT).replace("[\\n]".toRegex(), "")
                    }
                    finalUser = if (string.isEmpty()) "e30=" else string
                    // If Firebase has not answered within 10000 ms, the runnable starts the player
                    // with empty progress.
                    distintProgressHandler!!.postDelayed(distintProgressRunnable!!, 10000)
                    getDistintProgress(context, cts.token).continueWith(object : Continuation<String, Any?> {
                        override fun then(task: Task<String>): Any? {
                            // The read has answered, so the pending fallback is cancelled to keep
                            // playSCORM from being called twice.
                            if (distintProgressHandler != null && distintProgressRunnable != null) {
                                distintProgressHandler!!.removeCallbacks(distintProgressRunnable!!)
                            }
                            if (task.result != null) {
                                // The stored progress JSON is Base64-encoded on one line, like the
                                // user info. playSCORM takes progress first and user second.
                                var string = Base64.encodeToString(task.result.toByteArray(Charsets.UTF_8), Base64.DEFAULT).replace("[\\n]".toRegex(), "")
                                string = if (string.isEmpty()) "e30=" else string
                                mScormWv!!.evaluateJavascript("javascript:playSCORM('$string', '$finalUser')", null)
                            } else {
                                playScormOnFailure(finalUser)
                            }
                            return null
                        }
                    })
                    super.onPageFinished(view, url)
                }

                // A file request outside filesDir/knowScorm gets an empty text response instead of
                // the file. Every other request goes to the default handling.
                override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                    if (!isAllowedLocalRequest(request.url)) {
                        return WebResourceResponse("text/plain", "UTF-8", null)
                    }
                    return super.shouldInterceptRequest(view, request)
                }

                // http and https links leave the WebView: PDFs go to a viewer through a typed
                // ACTION_VIEW and other links go to a plain ACTION_VIEW. Returning true stops
                // in-WebView navigation. Any other scheme returns false and loads in place.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    val url = request?.url.toString()
                    return if (url.startsWith("http://") || url.startsWith("https://")) {
                        // Open PDFs in an external viewer
                        if (url.endsWith(".pdf")) {
                            val pdfIntent = Intent(Intent.ACTION_VIEW)
                            pdfIntent.setDataAndType(Uri.parse(url), "application/pdf")
                            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY) // Keep the viewer out of the activity history
                            try {
                                context.startActivity(pdfIntent)
                            } catch (e: Exception) {
                                // Handle case where no PDF viewer is available
                                Log.e("PDFViewer", "No PDF viewer found", e)
                            }
                            true
                        } else {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            context.startActivity(intent)
                            true
                        }
                    } else {
                        false
                    }
                }
            }
        }
    }

    /**
     * A null URI or a non-file scheme passes. A file path is canonicalized, which resolves ".."
     * and symlinks, and must lie strictly inside filesDir/knowScorm. For example,
     * .../knowScorm/k1pkg1/index.html passes, while .../knowScorm/../shared_prefs/x.xml resolves
     * outside and fails. The separator suffix stops a sibling such as knowScormX from matching.
     */
    private fun isAllowedLocalRequest(requestUri: Uri?): Boolean {
        if (requestUri == null || !"file".equals(requestUri.scheme, true)) {
            return true
        }
        val path = requestUri.path ?: return false
        return try {
            val base = File(context.filesDir, "knowScorm").canonicalFile
            File(path).canonicalFile.path.startsWith(base.path + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Reads imsmanifest.xml from the package folder with SAX, and the first resource element
     * settles the result. An href gives that href, a resource without one gives null, and a
     * manifest that closes first or any failure gives "". The isCompleted checks keep only the
     * first outcome, and because parsing runs inline, the task is already complete when it is
     * returned.
     */
    private fun getFirstIndexFileName(): Task<String> {
        val listener = TaskCompletionSource<String>()
        try {
            val spf = SAXParserFactory.newInstance()
            val saxParser = spf.newSAXParser()

            val userhandler: DefaultHandler = object : DefaultHandler() {


                override fun characters(ch: CharArray, start: Int, length: Int) {
                }

                override fun startElement(uri: String, localName: String, qName: String, attributes: Attributes) {
                    if (qName.equals("resource", true)) {
                        Log.d("fIndex uri", "" + uri)
                        Log.d("fIndex localName", "" + localName)
                        Log.d("fIndex qName", "" + qName)
                        Log.d("fIndex attr", "" + attributes.getValue("href"))

                        if (attributes.getValue("href") != null) {
                            if (!listener.task.isCompleted) {
                                listener.setResult(attributes.getValue("href"))
                            }
                        } else {
                            if (!listener.task.isCompleted) {
                                listener.setResult(null)
                            }
                        }

                    }
                }

                override fun endElement(uri: String, localName: String, qName: String) {
                    Log.d("fIndex end", "" + qName)

                    // Reaching the closing manifest tag with no resource seen completes the task
                    // with "".
                    if (qName.equals("manifest", true)) {
                        if (!listener.task.isCompleted) {
                            listener.setResult("")
                        }
                    }
                }
            }

            val payload = mCardData?.getHashMap("payload") as HashMap<String, Any>
            val sPath = URI(payload.getString("filePath", "")).path.split("/")
            var idStr = sPath[sPath.size - 1]
            if (idStr.contains(".")) {
                idStr = idStr.split("\\.")[0]
            }
            // use closes the stream even when parsing throws. A missing manifest throws here and
            // ends in the "" result.
            FileInputStream("${context.filesDir}/knowScorm/${mCardData?.getString("key")}" + idStr + "/" + "imsmanifest.xml").use {
                saxParser.parse(it, userhandler)
            }

        } catch (e: Exception) {
            // Any failure, such as a missing payload, a bad filePath or malformed XML, still
            // completes the task so its continuation runs.
            if (!listener.task.isCompleted) {
                listener.setResult("")
            }
            e.printStackTrace()
        }
        return listener.task
    }

    private fun updateProgress(progress: Int) {
        mProgressBar?.progress = progress
    }

    /**
     * Overwrites the page's raw progress map at distinctScormResponsesLMS/<lmsCardId>/<uid> and
     * pushes a wrapper request under RPC/courseProgressLMS/request. Nothing is written without a
     * signed-in user and an organization key. The key for journey j1, share s1, course c1 and card
     * k1 is "j1/s1/c1/k1". Without a journey it is "c1/s1/k1", with course and share in that
     * order.
     */
    private fun updateScormProgress(event: String, courseId: String?, `object`: HashMap<String, Any>, context: Context) {
        var lmsCardId = ""
        if (mJourneyId != null && mJourneyId!!.length > 0) {
            lmsCardId = "$mJourneyId/$mLmsShareId/$mCourseId/$mCardId"
        } else {
            lmsCardId = "${mCourseId!!}/$mLmsShareId/$mCardId"
        }
        if (Helper.getUser(context) != null) {
            Log.d("setScorm", "updateProgress " + event)
            Log.d("setScorm", "courseId " + lmsCardId)
            val organizationKey = DataUtils.getOrganization(context)
            if (organizationKey != null && organizationKey.length != 0) {
                val map: MutableMap<String, Any?> = HashMap()
                map["event"] = event
                map["journeyId"] = mJourneyId
                map["courseId"] = mCourseId
                map.put("moduleId", mModuleId)
                map["cardId"] = mCardData?.getString("key", "")
                map["nuggetType"] = "courses"
                map["organization"] = organizationKey
                map["subType"] = "scorm"
                // The database replaces ServerValue.TIMESTAMP with the server's time when it
                // writes the value. dt holds the device clock.
                map["timeStamp"] = ServerValue.TIMESTAMP
                map["dt"] = Calendar.getInstance().timeInMillis
                map["userId"] = Helper.getUserUid(context)
                map["sessionStart"] = mSessionStart
                map["progress"] = `object`
                // setValue replaces the whole node. getDistintProgress reads this same node back
                // when the page loads.
                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference.child("clientOrganizations")
                    .child(organizationKey).child("distinctScormResponsesLMS").child(lmsCardId)
                    .child(Helper.getUserUid(context)).setValue(`object`)
                // push creates a new unique child key for each request, so earlier requests stay
                // in place.
                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                    .child("RPC").child("courseProgressLMS")
                    .child("request").push().setValue(map)
            }
        }
    }

    /**
     * Reads the stored progress node once and completes with its JSON string. The result is null
     * when the node is empty, is not a map, or fails to convert. With no signed-in user, or on
     * onCancelled, the task stays pending and the 10-second fallback takes over.
     */
    private fun getDistintProgress(context: Context, cancellationToken: CancellationToken): Task<String> {
        var lmsCardId = ""
        if (mJourneyId != null && mJourneyId!!.length > 0) {
            lmsCardId = "$mJourneyId/$mLmsShareId/$mCourseId/$mCardId"
        } else {
            lmsCardId = "${mCourseId!!}/$mLmsShareId/$mCardId"
        }
        val listener = TaskCompletionSource<String>()
        if (Helper.getUser(context) != null) {
            val organizationKey = DataUtils.getOrganization(context)
            val myRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                .child("clientOrganizations").child(organizationKey).child("distinctScormResponsesLMS").child(lmsCardId)
                .child(Helper.getUserUid(context))
            // keepSynced(true) keeps this location in the local cache. The cancellation callback
            // below turns it off again.
            myRef.keepSynced(true)
            val progressListener = myRef.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // The listener removes itself on the first callback, so this works as a single
                    // read. The removal happens before the cancellation check.
                    myRef.removeEventListener(this)
                    if (cancellationToken.isCancellationRequested) {
                        return
                    }
                    try {
                        if (dataSnapshot.value != null && (dataSnapshot.value is HashMap<*, *>)) {
                            val string = getString(dataSnapshot.value as HashMap<*, *>)
                            if (!listener.task.isCompleted) {
                                listener.setResult(string)
                            }
                        } else {
                            if (!listener.task.isCompleted) {
                                listener.setResult(null)
                            }
                        }
                    } catch (e: Exception) {
                        if (!listener.task.isCompleted) {
                            listener.setResult(null)
                        }
                        e.printStackTrace()
                    }

                }

                override fun onCancelled(databaseError: DatabaseError) {

                }
            })
            // Cancellation from the timeout runnable detaches the listener if it has not fired yet
            // and stops syncing.
            cancellationToken.register {
                myRef.removeEventListener(progressListener)
                myRef.keepSynced(false)
            }
        }

        return listener.task
    }

    /**
     * Calls written as getString(map) resolve to this member and return the map as Gson JSON.
     * Calls written as payload.getString(key, default) use the imported extension instead.
     */
    private fun getString(hashMap: HashMap<*, *>): String {
        return Gson().toJson(hashMap)
    }

    /**
     * Unregisters from EventBus so a detached view gets no more download events. setCardData
     * registers it again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScormDownloadProgressEvent(scormFileDownloadEvent: ScormFileDownloadEvent) {
        val payload = mCardData?.getHashMap("payload") as HashMap<String, Any>
        val scormFilePath = payload.getString("filePath", "")
        Log.d("scormDownloadEvent", "" + scormFileDownloadEvent.progress)
        if (scormFilePath.equals(scormFileDownloadEvent.url, false)) {
            showProgressDialog(scormFileDownloadEvent.progress)
            if (scormFileDownloadEvent.progress == 100) {
                Log.d("scroSet", "onScormDownloadProgressEvent")

            } else if (scormFileDownloadEvent.isFailed) {
                showToast(R.string.something_went_wrong)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScormExtract(scormFileDownloadEvent: ScormFileDownloadEvent) {
        val payload = mCardData?.getHashMap("payload") as HashMap<String, Any>
        if (scormFileDownloadEvent.extractProgress == 100) {
            Log.d("scroSet", "onExtracting")
            setScorm(payload)
        }
    }

    /**
     * initScorm runs before the EventBus registration. Registration is skipped when the view is
     * already registered, so repeated calls do not add it twice.
     */
    override fun setCardData(cardData: HashMap<String, Any>) {
        super.setCardData(cardData)
        initScorm()

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Wraps the two-argument form and prints any exception instead of throwing it.
     */
    fun showProgressDialog(progress: Int) {
        try {
            showProgressDialog(progress, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When a bar exists, this only updates it, and at 100 it dismisses the dialog and clears the
     * bar so the next download builds a new one. With no bar, a value of 100 is ignored. For
     * example, 0 creates the dialog, 40 moves the bar and 100 dismisses it, and a later 100 does
     * nothing.
     */
    fun showProgressDialog(progress: Int, title: String?) {
        if (mProgressBar != null) {
            updateProgress(progress)
            if (progress == 100) {
                if (mDialog != null) {
                    mDialog!!.dismiss()
                    mProgressBar = null
                }
            }
            return
        } else if (progress == 100) {
            return
        }

        val builder = AlertDialog.Builder(context)

        val dialogView: View = LayoutInflater.from(context).inflate(R.layout.layout_progress_percentage, null)
        val mDialogTitle = dialogView!!.findViewById<TextView>(R.id.progress_title)
        val btnCancel = dialogView.findViewById<Button>(R.id.btn_cancel)
        if (title != null && title.length != 0) {
            mDialogTitle.text = title
        }
        if (btnCancel != null) {
            btnCancel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    (context as Activity).onBackPressed()
                }
            })
        }

        mProgressBar = dialogView.findViewById<ProgressBar>(R.id.progressBar)
        mProgressBar?.progress = progress

        builder.setView(dialogView)
        mDialog = builder.create()
        // The dialog is not cancelable, so back and outside touches leave it open and only the
        // Cancel button exits.
        mDialog!!.setCancelable(false)
        if (mDialog != null) {
            if (mDialog!!.window != null) {
                try {
                    mDialog!!.show()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        }
    }

    companion object SCORMHelper {
        /**
         * Copies a learner's node from the older per-course key to the per-card key, for example
         * from "j1/s1/c1" to "j1/s1/c1/k1". Nothing happens without a signed-in user or when
         * removeAndUpdate is false.
         */
        fun removeScormProgressAndUpdateInNewPath(context: Context?, mJourneyId: String?, mLmsShareId: String?, mCourseId: String?, mCardId: String, removeAndUpdate: Boolean = true) {
            // Moves the progress from journeyId/shareId/courseId to journeyId/shareId/courseId/cardId, or from courseId/shareId to courseId/shareId/cardId
            var oldPath = ""
            oldPath = if (mJourneyId != null && mJourneyId.length > 0) {
                "$mJourneyId/$mLmsShareId/$mCourseId"
            } else {
                "${mCourseId!!}/$mLmsShareId"
            }
            if (Helper.getUser(context) != null) {
                val organizationKey = DataUtils.getOrganization(context)

                val myRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                    .child("clientOrganizations").child(organizationKey).child("distinctScormResponsesLMS").child(oldPath)
                    .child(Helper.getUserUid(context))

                if (removeAndUpdate) {
                    // The listener removes itself on its first callback, so this is a single read
                    // of the old node. An empty old node is left as it is.
                    myRef.addValueEventListener(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            myRef.removeEventListener(this)
                            if (dataSnapshot.value != null) {
                                var lmsCardId = ""
                                if (mJourneyId != null && mJourneyId.length > 0) {
                                    lmsCardId = "$mJourneyId/$mLmsShareId/$mCourseId/$mCardId"
                                } else {
                                    lmsCardId = "${mCourseId!!}/$mLmsShareId/$mCardId"
                                }

                                val newRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                                    .child("clientOrganizations").child(organizationKey).child("distinctScormResponsesLMS").child(lmsCardId)
                                    .child(Helper.getUserUid(context))
                                if (removeAndUpdate) {
                                    // The old node is removed only after the copy succeeds, so a
                                    // failed write leaves the progress at its old key.
                                    newRef.setValue(dataSnapshot.value).addOnSuccessListener {
                                        myRef.removeValue()
                                    }
                                }

                            }
                        }

                        override fun onCancelled(databaseError: DatabaseError) {

                        }
                    })


                }

            }

        }

    }
}
