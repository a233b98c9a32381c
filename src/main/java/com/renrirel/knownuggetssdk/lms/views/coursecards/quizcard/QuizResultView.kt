/*
 * A LinearLayout that shows a quiz result as an HTML page in a WebView, with an OK/Retry footer
 * below it. renderQuizResultWebView fetches the stored response through QuizFbHelper and can
 * restore the card's question order. It then passes the card and response JSON down through
 * setWebView, loadHtmlFromFirebase and loadWebView. Once the page finishes loading, it receives
 * both as Base64 strings through renderResultsOverview. The page calls back into
 * KnowJSInterface.loadImage, which fetches an image with Fresco, writes it to Fresco's disk cache
 * and returns it to the page as a data URL. Two Handlers hold the pending timeouts, and each is
 * cleared when its task's continuation runs.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards.quizcard

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.facebook.cache.common.CacheKey
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.DiskCachesStore
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.android.gms.common.util.JsonUtils
import com.google.gson.GsonBuilder
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.modelClasses.quiz.QuizResponse
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper
import com.renrirel.knownuggetssdk.utils.BitmapHelper
import com.renrirel.knownuggetssdk.utils.GsonWrapper

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream

class QuizResultView : LinearLayout, View.OnClickListener {

    /**
     * Delay in milliseconds (10 seconds) used for both the initial-load timeout and the template
     * fallback.
     */
    val NORMAL_TIMEOUT = 10000

    var mWebViewResult: WebView? = null
    var mDataSource: CloseableReference<CloseableImage>? = null
    private var tvQuizResultOk: TextView? = null
    var tvQuizResultRetry: TextView? = null
    private var tvQuizRetryMessage: TextView? = null
    var progressBar: CardView? = null
    var llQuizResultFooter: LinearLayout? = null
    /**
     * Only changed by renderQuizResultWebView, and only for non-negative input, so it keeps 0 or
     * an earlier value when -1 is passed.
     */
    var mAttemptsRemaining: Long = 0
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the view,
     * so the delayed timeout actions run on that thread.
     */
    val initialTimeoutHandler = Handler()
    val formTemplateTimeoutHandler = Handler()

    var onQuizResultListener: OnQuizResultListener? = null

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)  {
        init()
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 35 and stores the bytes in Fresco's main disk file
     * cache, keyed by the plain URL string; an IOException from the insert is swallowed, so
     * caching is best effort.
     */
    fun cacheBitMap(bitmap: Bitmap, url: String?) {
        try {
            val cacheKey: CacheKey = SimpleCacheKey(url!!)
            val outputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 35, outputStream)
            val inputData = outputStream.toByteArray()
            val mDiskCachesStore =
                Fresco.getImagePipelineFactory().diskCachesStoreSupplier.get() as DiskCachesStore
            mDiskCachesStore.mainFileCache.insert(
                cacheKey
            ) { os: OutputStream -> os.write(inputData) }
        } catch (e: IOException) {

        }
    }

    interface OnQuizResultListener{
        fun onOkClicked()
        fun onRetryClicked()
    }

    /**
     * Inner so that its callbacks can reach the outer view's saveImageResponse and cacheBitMap;
     * loadWebView registers an instance under the name KnowJSInterface.
     */
    inner class QuizResultJavaScriptInterface constructor(private val context: Context) {

        /**
         * Two subscribers are chained on one data source: the outer one fires when the decoded
         * image arrives, then subscribes a BaseBitmapDataSubscriber to that same source, which
         * unwraps the CloseableImage into a Bitmap; CallerThreadExecutor runs both on whatever
         * thread delivers the result.
         */
        private fun uploadImage(url: String?, response: String) {
            val imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setProgressiveRenderingEnabled(false)
                    .build()
            val imagePipeline = Fresco.getImagePipeline()
            val dataSource = imagePipeline.fetchDecodedImage(imageRequest, context)
            val dataSubscriberImage: BaseDataSubscriber<CloseableReference<CloseableImage>> = object : BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {

                    val imageSubscriber: BaseBitmapDataSubscriber = object : BaseBitmapDataSubscriber() {
                        // Fresco's bitmap is only guaranteed valid during this callback, so both
                        // consumers use it synchronously here.
                        override fun onNewResultImpl(bitmap: Bitmap?) {
                            if (bitmap != null) {
                                saveImageResponse(bitmap, response)
                                cacheBitMap(bitmap, url)
                            }
                        }
                        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                            Log.d("imageFailure", "" + dataSource)
                        }
                    }
                    dataSource.subscribe(imageSubscriber, CallerThreadExecutor.getInstance())
                }

                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                    Log.d("imageFailure", "" + dataSource)
                }
            }
            dataSource.subscribe(dataSubscriberImage, CallerThreadExecutor.getInstance())
        }

        /**
         * Invoked by page script, and WebView runs such calls on its own background thread, not
         * the UI thread. The string must parse to a QuizResponse with a non-empty url; otherwise
         * nothing happens. The raw JSON is forwarded unchanged so saveImageResponse can parse it
         * again.
         */
        @JavascriptInterface
        fun loadImage(response: String) {
            val jsonResponse = GsonWrapper.newInstance().fromJson(response, QuizResponse::class.java)
            if (jsonResponse != null) {
                val url = jsonResponse.url
                if (url != null && url != "") {
                    uploadImage(url, response)
                    Log.d("QuizSummary", "Url $url ID: ${jsonResponse.id}")
                }
            }
        }
    }

    fun init() {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is true, so the layout's children are added directly under this
        // LinearLayout and the returned view is this view.
        val view: View = inflater.inflate(R.layout.lms_quiz_result, this, true)
        mWebViewResult = view.findViewById(R.id.webview_quiz_result)
        progressBar = view.findViewById(R.id.cvProgress)
        tvQuizResultRetry = view.findViewById(R.id.tvQuizResultRetry)
        tvQuizResultOk = view.findViewById(R.id.tvQuizResultOk)
        tvQuizRetryMessage = view.findViewById(R.id.tvQuizRetryMessage)
        llQuizResultFooter = view.findViewById(R.id.quiz_result_footer)
        tvQuizResultOk?.setOnClickListener(this)
        tvQuizResultRetry?.setOnClickListener(this)
    }

    /**
     * Kotlin's toByteArray encodes as UTF-8, and Base64.DEFAULT appends line breaks; for example,
     * "hi" becomes "aGk=" followed by a newline.
     */
    fun  getBase64FromString(str : String) : String? {
        val data = str.toByteArray()
        val base64: String = Base64.encodeToString(data, Base64.DEFAULT)
        return base64
    }

    fun removeInitialTimeout() {
        initialTimeoutHandler.removeCallbacksAndMessages(null)
    }

    fun removeFormTemplateTimeout() {
        formTemplateTimeoutHandler.removeCallbacksAndMessages(null)
    }

    /**
     * When it fires before removeInitialTimeout is called, it only hides the progress card and
     * shows a toast; the pending fetch is not cancelled.
     */
    fun setInitialTimeOut(timeout: Int) {
        initialTimeoutHandler.postDelayed({
            removeInitialTimeout()
            hideProgress()
            showToast(context.getString(R.string.couldnot_reach_server_msg))
        }, timeout.toLong())
    }

    /**
     * If the template fetch has not finished within NORMAL_TIMEOUT, the bundled
     * know_quiz_summary.html asset is loaded instead; the fetch's continuation removes this
     * callback when it runs first.
     */
    fun setFormTemplateTimeOut(questionJSONStr: String, formResponseJSONStr: String) {
        formTemplateTimeoutHandler.postDelayed({
            removeFormTemplateTimeout()
            hideProgress()
            showForm(questionJSONStr, formResponseJSONStr, "file:///android_asset/know_quiz_summary.html")
        }, NORMAL_TIMEOUT.toLong())
    }

    fun showProgress() {
        progressBar?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progressBar?.visibility = View.GONE
    }

    fun showToast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    fun showToast(stringResId: Int) {
        Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show()
    }

    /**
     * Called from the image subscriber. An empty response or a missing id gives a failure toast;
     * otherwise the page's setImage receives the response JSON with its response field set to a
     * JPEG data URL.
     */
    fun saveImageResponse(bitmap: Bitmap, response: String) {
        if (response.isEmpty()) {
            showToast(R.string.failed_to_save_image)
            return
        }
        val jsonResponse = GsonWrapper.newInstance().fromJson(response, QuizResponse::class.java)
        if (jsonResponse == null || jsonResponse.id.isNullOrEmpty()) {
            // Posted to the view's thread because this method runs inside a Fresco callback, which
            // may be off the main thread.
            post { showToast(R.string.failed_to_save_image) }
            return
        }
        // Encoded here, before posting, because the bitmap may not be valid once the Fresco
        // callback returns; the posted block captures only the string.
        val bitmapToBase64 = BitmapHelper.bitmapToBase64(bitmap, 35)
        jsonResponse.response = "data:image/jpeg;base64,$bitmapToBase64"
        try {
            mWebViewResult!!.post {
                // The response is parsed again on the WebView's thread, and the data URL is set on
                // this fresh copy, which is the object sent to the page.
                val jsonResponse = GsonWrapper.newInstance().fromJson(response, QuizResponse::class.java)
                jsonResponse.response = "data:image/jpeg;base64,$bitmapToBase64"
                val gson = GsonBuilder()
                        .disableHtmlEscaping()
                        .create()
                val json = gson.toJson(jsonResponse)
                val jsonLiteral = GsonBuilder().create().toJson(json)
                mWebViewResult!!.evaluateJavascript("javascript:setImage($jsonLiteral)", null)
                Log.d("QuizSummaryResult", "" + jsonResponse.id + bitmapToBase64)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showErrorDialog(title: String, msg: String) {
        try {
            // If the context is not an Activity, the cast throws and the empty catch absorbs it,
            // so no dialog appears. Pressing OK finishes the hosting Activity.
            if (!(context as Activity).isFinishing) {
                AlertDialogHelper.showTitleMessageDialog(context, title, msg, false, false, object : AlertDialogHelper.OkCancelListener {
                    override fun onOkClicked() {
                        (context as Activity).finish()
                    }

                    override fun onCancelClicked() {}
                })
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Maps WebViewClient error codes to fixed English dialogs; codes not listed, such as
     * ERROR_HOST_LOOKUP, show nothing.
     */
    fun showWebViewError(errorCode: Int, description: String) {
        val errorHeaderText = context.getString(R.string.error)
        val errorMessage = context.getString(R.string.error_retrieving_data)
        when (errorCode) {
            WebViewClient.ERROR_AUTHENTICATION -> showErrorDialog("Auth Error", "User authentication failed on server")
            WebViewClient.ERROR_BAD_URL -> showErrorDialog("Malformed URL", "Check entered URL..")
            WebViewClient.ERROR_CONNECT -> showErrorDialog("Connection", "Failed to connect to the server")
            WebViewClient.ERROR_PROXY_AUTHENTICATION -> showErrorDialog("Proxy Auth Error", "User authentication failed on proxy")
            WebViewClient.ERROR_REDIRECT_LOOP -> showErrorDialog("Redirect Loop Error", "Too many redirects")
            WebViewClient.ERROR_TIMEOUT -> showErrorDialog("Connection Timeout", "The server is taking too much time to communicate. Try again later.")
            WebViewClient.ERROR_TOO_MANY_REQUESTS -> showErrorDialog("Too Many Requests", "Too many requests during this load")
            WebViewClient.ERROR_UNKNOWN -> showErrorDialog("Unknown Error", "Generic error")
            WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME -> showErrorDialog("Auth Scheme Error", "Unsupported authentication scheme (not basic or digest)")
            WebViewClient.ERROR_UNSUPPORTED_SCHEME -> showErrorDialog("URI Scheme Error", "Unsupported URI scheme")
            WebViewClient.ERROR_FILE -> showErrorDialog("File", "Generic file error")
            WebViewClient.ERROR_FILE_NOT_FOUND -> showErrorDialog("File", "File not found")
            WebViewClient.ERROR_IO -> showErrorDialog("IO Error", "The server failed to communicate. Try again later.")
            WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> showErrorDialog("SSL Handshake Failed", "Failed to perform SSL handshake")
        }
    }

    fun showForm(nuggetJsonString: String, responseJSONString: String, htmlTemplateUrl: String?) {
        loadWebView(nuggetJsonString, responseJSONString, htmlTemplateUrl)
    }

    /**
     * Arms the fallback timeout first, then fetches the template URL. A successful null result
     * falls back to the bundled know_form.html, a non-null result is cast to String and loaded as
     * the URL, and a failed or cancelled task hides progress and shows an error toast.
     */
    fun loadHtmlFromFirebase(nuggetJsonString: String, responseJSONString: String){
        setFormTemplateTimeOut(nuggetJsonString, responseJSONString)
        val task = QuizFbHelper.getQuizResultForm(context)
        task?.continueWith { task ->
            removeFormTemplateTimeout()
            if (!task.isCancelled && !task.isFaulted) {
                if (task.result == null) {
                    showForm(nuggetJsonString, responseJSONString, "file:///android_asset/know_form.html")
                } else {
                    showForm(nuggetJsonString, responseJSONString, task.result as String)
                }
            } else {
                hideProgress()
                showToast(context.getString(R.string.error_retrieving_data))
            }
            null
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setWebView(nuggetJSONString: String, responseJSONString: String) {
        loadHtmlFromFirebase(nuggetJSONString, responseJSONString)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun loadWebView(nuggetJsonString: String?, formResponseJSONStr: String, htmlTemplateUrl: String?){
        // Each call enables JavaScript, registers a new interface instance and replaces the client
        // before loading; a null htmlTemplateUrl throws at loadUrl.
        mWebViewResult!!.settings.javaScriptEnabled = true
        mWebViewResult!!.addJavascriptInterface(
                QuizResultJavaScriptInterface(context),
                "KnowJSInterface"
        )
        mWebViewResult!!.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                hideProgress()
                if (nuggetJsonString.isNullOrEmpty()) {
                    showToast(context.getString(R.string.error_retrieving_data))
                } else {
                    // Each JSON string is Base64-encoded, then escaped so that the line breaks
                    // Base64.DEFAULT inserts do not split the single-quoted JavaScript strings;
                    // the attempts count is passed as a bare number.
                    mWebViewResult!!.evaluateJavascript("javascript:renderResultsOverview('${JsonUtils.escapeString(getBase64FromString(nuggetJsonString))}', '${JsonUtils.escapeString(getBase64FromString(formResponseJSONStr))}',${mAttemptsRemaining})", null)
                }
            }
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures raise a dialog, so a failing sub-resource such as an
                // image leaves the page as it is.
                if (request.isForMainFrame) {
                    showWebViewError(error.errorCode, error.description.toString())
                }
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // On API 23 and above, the default implementation of the newer overload also calls
                // this deprecated one for main-frame errors, so the version check keeps one
                // failure from producing two dialogs.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showWebViewError(errorCode, description)
                }
            }
        }
        mWebViewResult!!.loadUrl(htmlTemplateUrl!!)
    }

    /**
     * Nothing happens, not even the progress card, unless both course and module IDs are non-null.
     * A negative attemptsRemaining leaves mAttemptsRemaining unchanged.
     */
    fun renderQuizResultWebView(cardData: HashMap<String, Any?>?, lMSJourneyID: String?, lMSCourseID: String?, lMSModuleID: String?, shareId: String?, attemptsRemaining: Long, isPass: Boolean, quizResultListener: OnQuizResultListener, skipReRandom: Boolean){
        onQuizResultListener = quizResultListener
        if (attemptsRemaining >= 0) {
            mAttemptsRemaining = attemptsRemaining
        }
        if (lMSCourseID != null && lMSModuleID != null) {

            // Builds the stored-response path: course "C" with share "S" gives "C/S", and adding
            // journey "J" gives "J/S/C".
            val responseId = if(lMSJourneyID.isNullOrEmpty()){
                "${lMSCourseID}/${shareId}"
            }else{
                "${lMSJourneyID}/${shareId}/${lMSCourseID}"
            }
            // A missing cardData or a non-String "key" entry gives an empty id.
            val id = if (cardData != null && cardData["key"] is String) {
                cardData["key"] as String
            } else {
                ""
            }
            showProgress()
            setInitialTimeOut(NORMAL_TIMEOUT)


            val task = QuizFbHelper.getQuizResponse(context, responseId, lMSModuleID, id)
            task?.continueWith { task ->
                removeInitialTimeout()
                if (!task.isCancelled && !task.isFaulted) {

                    // The fetched response map becomes nuggetJson, and the card data becomes
                    // responseJson; setWebView receives the card JSON first and the response JSON
                    // second.
                    val nResponseJSON = task.result as HashMap<String?,Any?>?
                    val nuggetJson = GsonWrapper.newInstance().toJson(nResponseJSON)

                    var responseJson  = GsonWrapper.newInstance().toJson(cardData)

                    // Restore the card's original question order from the stored randomization map
                    if (!skipReRandom) {
                        if (nResponseJSON != null) {
                            if (cardData != null) {
                                if (nResponseJSON["map"] is HashMap<*, *>) {
                                    // The restored quiz replaces the card JSON only when the
                                    // response holds a HashMap under "map" and cardData exists;
                                    // otherwise the card JSON stays as serialised.
                                    val randomMap = RandomMap.fromMap(nResponseJSON["map"] as HashMap<String, Any>)
                                    val quizMap = QuizRandomizer().restoreQuizFromMap(cardData, randomMap)
                                    responseJson  = GsonWrapper.newInstance().toJson(quizMap)
                                }

                            }
                        }
                    }

                    Log.d("quizresult", "n: $nuggetJson r: $responseJson")
                    setWebView(responseJson, nuggetJson)

                    // Traces: with 2 attempts left and a fail, Retry shows and OK hides. On a
                    // pass, the footer shows and Retry hides, while OK keeps its layout
                    // visibility. With -1 passed and mAttemptsRemaining still 0, the else branch
                    // below shows Retry.
                    if (mAttemptsRemaining > 0 && !isPass || (mAttemptsRemaining == -1L && !isPass)) {
                        llQuizResultFooter!!.visibility = VISIBLE
                        tvQuizResultRetry!!.visibility = VISIBLE
                        tvQuizResultOk?.visibility = GONE
                    } else if (mAttemptsRemaining == 0L || isPass) {
                        llQuizResultFooter!!.visibility = VISIBLE
                        if (isPass) {
                            tvQuizResultRetry!!.visibility = GONE
                        } else if (attemptsRemaining == 0L) {
                            tvQuizResultRetry!!.visibility = GONE
                            tvQuizResultOk?.visibility = VISIBLE
                        } else {
                            // Unlimited attempts arrive as -1, which mAttemptsRemaining never takes.
                            tvQuizResultRetry!!.visibility = VISIBLE
                            tvQuizResultOk?.visibility = GONE
                        }
                    }
                } else {
                    hideProgress()
                    showToast(context.getString(R.string.error_retrieving_data))
                }
                null
            }
        }
    }

    /**
     * Only the OK and Retry views register this listener in init, and both calls are skipped when
     * no OnQuizResultListener has been set.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.tvQuizResultOk) {
            onQuizResultListener?.onOkClicked()
        } else if (v.id == R.id.tvQuizResultRetry) {
            onQuizResultListener?.onRetryClicked()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // closeSafely releases the Fresco reference, and clearing the field stops a later detach
        // from closing it twice.
        if (mDataSource != null) {
            CloseableReference.closeSafely(mDataSource)
            mDataSource = null
        }
    }

}
