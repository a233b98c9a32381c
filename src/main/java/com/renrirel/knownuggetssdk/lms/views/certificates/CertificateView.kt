/*
 * Shows a course certificate inside a card and lets the user close it or download it. The host
 * sets certificateData and certificateListener, then calls prepareCertificate. That call either
 * renders an HTML template fetched for certVersion into a Bitmap, or loads a prebuilt image URL,
 * falling back to the template image URL and finally closing through the listener. A path that
 * yields a Bitmap stores it in bitmap, and the download button saves that bitmap into
 * Downloads/KNOW when no prebuilt URL exists; otherwise the URL goes to DownloadManagerWrapper.
 * Toasts report offline, success and failure outcomes.
 */
package com.renrirel.knownuggetssdk.lms.views.certificates

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.compose.runtime.internal.StabilityInferred

import databinding.LmsViewCertificateBinding
import com.renrirel.knownuggetssdk.lms.views.coursecards.BaseCardView
import com.renrirel.knownuggetssdk.lms.views.customviews.CustomToast
import com.renrirel.knownuggetssdk.utils.DownloadManagerWrapper
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.TimeUtils

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Date

@StabilityInferred(parameters = 0)
class CertificateView : BaseCardView {
    constructor(context: Context?) : super(context) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    /**
     * Set only by the template-image and HTML-render callbacks; the prebuilt-URL path leaves it
     * untouched, and downloads on that path use the URL instead.
     */
    var bitmap: Bitmap? = null
    /**
     * Must be assigned before prepareCertificate; a null value sends every path to
     * certificateCloseCallBack, because null url, templateURL and certVersion all count as empty.
     */
    var certificateData: CertificateData? = null
    var certificateListener: CertificateListener? = null
    private lateinit var lmsViewCertificateBinding: LmsViewCertificateBinding

    /**
     * All three constructors run this, inflating the layout and attaching it to this view, so the
     * binding exists before any other method touches it.
     */
    private fun init(context: Context?, attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        lmsViewCertificateBinding =
            LmsViewCertificateBinding.inflate(inflater, this, true)
    }

    /**
     * Called from prepareCertificate after rendering starts; each call replaces the earlier
     * listeners, so calling prepareCertificate again does not stack handlers.
     */
    private fun clickListener() {
        lmsViewCertificateBinding.closeButton.setOnClickListener {
            certificateListener?.certificateCloseCallBack()
        }

        lmsViewCertificateBinding.downloadButton.setOnClickListener {
            // Offline taps only show the failure toast; nothing is saved or queued.
            if (NetworkUtils.isConnected(context)) {
                downloadImage()
            } else {
                showCustomToast(false)
            }
        }
    }

    /**
     * A null or empty url means the image exists only as the in-memory bitmap, so it is written to
     * storage; otherwise the URL is handed to DownloadManagerWrapper and the success toast shows
     * without waiting on any result from that call.
     */
    private fun downloadImage() {
        if (certificateData?.url.isNullOrEmpty()) {
            saveFileToBitmap()
        } else {
            DownloadManagerWrapper.downloadImage(context, certificateData?.url)
            showCustomToast(true)
        }
    }

    /**
     * Loads templateURL into the certificate image; when the bitmap arrives it hides the spinner,
     * keeps the bitmap for later saving and passes it to CertificateHelper.uploadCertificateImage.
     * Offline, it shows the failure toast and closes at once.
     */
    private fun loadUrlFromTemplate() {
        if (NetworkUtils.isConnected(context)) {
                ImageLoaderUtils.setProgressiveImageWithBitmapCallback(
                    lmsViewCertificateBinding.certificateImage,
                    certificateData?.templateURL,
                    {
                        // Set the visibility of the progress bar to GONE
                        lmsViewCertificateBinding.progressBar.visibility = GONE
                        bitmap = it
                        // Skipped if certificateData was cleared before the callback fired.
                        certificateData?.let { it1 ->
                            CertificateHelper.uploadCertificateImage(
                                context,
                                it1, it!!
                            )
                        }
                    },
                    context
                )
        } else {
            showCustomToast(false)
            certificateListener?.certificateCloseCallBack()
        }
    }



    /**
     * Implemented by the host to dismiss the certificate; fired by the close button and by each
     * path that cannot produce an image.
     */
    interface CertificateListener {
        fun certificateCloseCallBack()
    }

    /**
     * Legacy/Abyssale path: loads certificateData.url and falls back to the template URL
     * if the rendered URL is missing.
     */
    private fun prepareLegacyCertificate() {
        if (!certificateData?.url.isNullOrEmpty()) {
            // Being offline only adds a toast here; the load is still attempted.
            if (!NetworkUtils.isConnected(context)) {
                showCustomToast(false)
            }
            ImageLoaderUtils.setProgressiveImageWithBitmapCallback(
                lmsViewCertificateBinding.certificateImage,
                certificateData?.url,
                {
                    // Set the visibility of the progress bar to GONE
                    lmsViewCertificateBinding.progressBar.visibility = GONE
                },
                context
            )
        } else if (!certificateData?.templateURL.isNullOrEmpty()) {
            // With no prebuilt url, the data is first passed to
            // CertificateHelper.updateCertificateData with an empty string and false, then the
            // template image is loaded.
            certificateData?.let { CertificateHelper.updateCertificateData(context, it, "", false) }
            loadUrlFromTemplate()
        } else {
            certificateListener?.certificateCloseCallBack()
        }
    }

    /**
     * Fetches the HTML template for the version string, substitutes placeholders,
     * and renders it to a Bitmap. Falls back to [prepareLegacyCertificate] when no
     * template or bitmap is produced.
     */
    private fun renderHtmlCertificate() {
        // Offline only raises the toast; the flow continues and can still fall back to the legacy
        // path later.
        if (!NetworkUtils.isConnected(context)) {
            showCustomToast(false)
        }

        val certData = certificateData
        if (certData == null) {
            certificateListener?.certificateCloseCallBack()
            return
        }

        val version = certData.certVersion
        Log.d(TAG, "renderHtmlCertificate: version=$version")
        // Guards direct calls, since prepareCertificate already routes empty versions to the
        // legacy path.
        if (version.isNullOrEmpty()) {
            prepareLegacyCertificate()
            return
        }

        // Runs before the asynchronous template fetch, so it happens even when the fetch or render
        // later falls back.
        CertificateHelper.updateCertificateData(context, certData, "", false)

        CertificateTemplateHelper.getTemplateHtml(context, version) { html ->
            Log.d(TAG, "getTemplateHtml callback: htmlLen=${html?.length ?: -1}")
            if (html.isNullOrEmpty()) {
                Log.w(TAG, "no html template found, falling back to Abyssale")
                prepareLegacyCertificate()
                return@getTemplateHtml
            }
            val replacements = buildHtmlReplacements(certData)
            Log.d(TAG, "substituting placeholders: $replacements")
            val final = CertificateTemplateHelper.substitute(html, replacements)

            HtmlCertificateRenderer.render(context, final) { renderedBitmap ->
                Log.d(TAG, "renderer callback: bitmap=${renderedBitmap != null}")
                if (renderedBitmap == null) {
                    Log.w(TAG, "render returned null, falling back to Abyssale")
                    prepareLegacyCertificate()
                    return@render
                }
                bitmap = renderedBitmap
                // Hides the legacy image view and shows the separate HTML image view, so only one
                // of the two is visible.
                lmsViewCertificateBinding.certificateImage.visibility = GONE
                lmsViewCertificateBinding.ivHtmlCert.apply {
                    // FIT_CENTER fits the entire bitmap inside the view's bounds
                    // (no clipping).
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    adjustViewBounds = false
                    visibility = VISIBLE
                    setImageBitmap(renderedBitmap)
                    // Defer one frame so the ImageView has been laid out before we log.
                    post {
                        Log.d(
                            TAG,
                            "iv_html_cert size=${width}x${height} " +
                                "bitmap=${renderedBitmap.width}x${renderedBitmap.height} " +
                                "scaleType=${scaleType}"
                        )
                    }
                }
                lmsViewCertificateBinding.progressBar.visibility = GONE
            }
        }
    }

    /**
     * Builds the final substitution map for certificate HTML templates.
     *
     * If [CertificateData.certParams] is set, that map is used directly. Otherwise
     * the 3 well-known fields are derived from top-level [CertificateData].
     */
    private fun buildHtmlReplacements(
        certData: CertificateData
    ): Map<String, String> {
        // Example: certParams of {"name" to "A"} is returned as-is and the title is ignored; a
        // null or empty map falls through to the three derived keys.
        val params = certData.certParams
        if (!params.isNullOrEmpty()) return params

        // A null completedAt yields an empty string, so the map always carries all three keys.
        val completionDate = certData.completedAt
            ?.let { TimeUtils.getCurrentDateInStringWithSpaces(Date(it)) }
            .orEmpty()
        return mapOf(
            "courseName" to certData.title,
            "userName" to certData.userName,
            "completionDate" to completionDate
        )
    }

    /**
     * Entry point for populating the view. Chooses between the HTML-template
     * rendering path and the legacy image path based on whether a version string
     * is present on the certificate data.
     */
    fun prepareCertificate() {
        // Null certificateData also lands here, because a null certVersion counts as empty.
        if (certificateData?.certVersion.isNullOrEmpty()) {
            prepareLegacyCertificate()
        } else {
            renderHtmlCertificate()
        }
        clickListener()
    }

    /**
     * Writes the held bitmap as a quality-100 JPEG named like image12345.jpg into Downloads/KNOW;
     * a null bitmap, a null insert URI or any exception gives the failure toast.
     */
    private fun saveFileToBitmap() {
        if (bitmap == null) {
            showCustomToast(false)
            return
        }

        // Generate file name
        val fileName = "image${System.currentTimeMillis()}.jpg"

        try {
            // From Android 10 the file goes through MediaStore Downloads rather than a direct
            // path, and RELATIVE_PATH places it under the KNOW subfolder.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // For Android 10 and above
                val resolver = context.contentResolver

                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                    put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DOWNLOADS + "/KNOW"
                    )
                }

                val imageUri =
                    resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)

                if (imageUri == null) {
                    showCustomToast(false)
                    return
                }

                resolver.openOutputStream(imageUri)?.use { outputStream: OutputStream ->
                    bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                }
            } else {
                // For Android 9 (API 28) and below
                val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                // Older versions write straight into the public Downloads directory, creating KNOW
                // first if it is absent.
                val subFolder = File(folder, "KNOW")
                if (!subFolder.exists()) {
                    subFolder.mkdirs()
                }

                val file = File(subFolder, fileName)

                FileOutputStream(file).use { outputStream: OutputStream ->
                    bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                }
            }

            // Reached only when no step above threw.
            showCustomToast(true)

        } catch (e: Exception) {
            e.printStackTrace()
            showCustomToast(false)
        }
    }


    /**
     * Casts the view's context to Activity, so the view must be inflated with an Activity context.
     * Callers pass true after a download or save is handed off, and false when offline or on
     * failure.
     */
    private fun showCustomToast(isDownload: Boolean) {
        (context as Activity).let { ctx ->
            val customToast = CustomToast(ctx)
            customToast.buildDownloadToast(isDownload)
        }
    }

    companion object {
        /**
         * Log tag used by the HTML rendering path.
         */
        private const val TAG = "KN_CERT"
    }
}
