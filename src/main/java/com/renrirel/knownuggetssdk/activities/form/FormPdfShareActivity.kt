/*
 * Turns form HTML held in FormView.FormDataHolder into a PDF file, hands it to the system share
 * sheet, then closes itself. onCreate loads the HTML into the WebView and shows the spinner. When
 * the page finishes loading, the WebViewClient waits 500 ms, posts to the WebView and asks
 * PdfConverter to print it. PdfShareCallback then hides the spinner and, on success, calls
 * launchShare, which sets shareLaunched before starting the chooser. When the user returns from
 * the chooser, onResume sees that flag and finishes the activity.
 */
package com.renrirel.knownuggetssdk.activities.form

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.utils.FileHelper
import com.renrirel.knownuggetssdk.utils.PdfConverter
import com.renrirel.knownuggetssdk.views.forms.FormView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * This activity responsible to create and share the form html as a pdf file.
 *
 * It reads the form html from [FormView.FormDataHolder] and renders it on a web view. Once the html is fully rendered,
 * converts the rendered page as PDF using the [PdfConverter]. Once pdf is generated, launches the
 * default share activity with the PDF file.
 *
 * @see PdfConverter
 *
 */
class FormPdfShareActivity : AppCompatActivity() {

    lateinit var mWebView: WebView
    lateinit var mProgressBar: ProgressBar
    /**
     * Same object as this; the anonymous WebViewClient below reaches the activity through this
     * property.
     */
    val selfActivity = this
    /**
     * Set only in shareAsPdf; lets onResume tell a return from the share chooser apart from the
     * first start.
     */
    private var shareLaunched = false

    private fun applySystemBarInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        return insets
    }

    companion object {
        /**
         * Launches the default share intent for the given pdf file.
         * @param activity Activity that shares the file
         * @param pdfFile Pdf file to be shared
         */
        fun launchShare(activity: FormPdfShareActivity,pdfFile: File) {
            activity.shareAsPdf(pdfFile)
        }
    }

    fun hideProgressBar(){
        mProgressBar.visibility = View.GONE
    }

    fun showProgressBar(){
        mProgressBar.visibility = View.VISIBLE
    }

    fun initViews() {
        mWebView = findViewById(R.id.pdfWebView)
        mProgressBar = findViewById(R.id.wv_progress)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form_pdf_share)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            applySystemBarInsets(v, insets)
        }
        initViews()

        val extras = intent
        val formPreviewData = FormView.FormDataHolder.getFormPreviewData()
        mWebView.settings.javaScriptEnabled = true
        // No base URL is given, so relative links or resources in the form HTML have nothing to
        // resolve against.
        mWebView.loadDataWithBaseURL(null,formPreviewData,"text/html",
            "UTF-8", null)
        showProgressBar()

        mWebView.webViewClient = object : WebViewClient() {

            private fun createPdf(activity: FormPdfShareActivity) {
                try {
                    var fileName = FormView.FormDataHolder.getPdfFileName()
                    val pdfTitle = FormView.FormDataHolder.getFormName() ?: "Form"
                    // With no stored file name, one is built from the form title. For example,
                    // "Site Check #2" loses the '#', has each whitespace run turned into '_' and
                    // becomes "Site_Check_2". It then gets '_' plus a timestamp formatted in a
                    // fixed en-US locale, so the AM/PM text does not follow the device language.
                    if ((fileName == null) || (fileName.isEmpty())) {
                        fileName = pdfTitle.replace("[^a-zA-Z0-9\\s]".toRegex(), "")
                            .trim().replace("\\s+".toRegex(), "_") + "_" + 
                            SimpleDateFormat("yyyy-MM-dd_hhmm_a", Locale("en", "US", "POSIX")).format(Date())
                    }
                    FormView.FormDataHolder.getFormSno()
                    // Only the parent directory of the path FileHelper returns is used;
                    // PdfConverter receives the directory and the file name separately.
                    val mydir = FileHelper.getPdfFile(activity.selfActivity, "$fileName.pdf").parentFile
                    PdfConverter.createWebPrintJob(
                        activity.selfActivity,
                        activity.mWebView,
                        mydir,
                        "$fileName.pdf",
                        PdfShareCallback(activity)
                    )


                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d("PDF", "exception")
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The delay, plus the post onto the WebView's queue, gives the loaded page time to
                // render before it is printed.
                Handler().postDelayed({
                    schedulePdf(selfActivity)
                }, 500)
            }

            private fun schedulePdf(activity: FormPdfShareActivity) {
                activity.mWebView.post {
                    createPdf(activity)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Finishes once the user comes back from the chooser, whether or not anything was actually
        // shared.
        if (shareLaunched) {
            finish()
        }
    }

    private fun shareAsPdf(pdfFile: File) {
        shareLaunched = true
        val pdfFileUri: Uri
        // From Android N a FileProvider content URI is used to share the file; the authority
        // packageName + ".provider" must match the provider declared for this app.
        pdfFileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(applicationContext, packageName + ".provider", pdfFile)
        } else {
            Uri.fromFile(pdfFile)
        }
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "application/pdf"
        sendIntent.putExtra(Intent.EXTRA_STREAM, pdfFileUri as Parcelable?)
        val shareIntent = Intent.createChooser(sendIntent, "Share")
        startActivity(shareIntent)
    }
}
