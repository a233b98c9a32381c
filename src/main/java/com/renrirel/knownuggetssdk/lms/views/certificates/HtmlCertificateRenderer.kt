package com.renrirel.knownuggetssdk.lms.views.certificates

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import print.PrintFileWriter
import java.io.File

/**
 * Renders certificate HTML into a Bitmap using a hidden WebView attached to the
 * activity's decor view, then capturing the page through the print pipeline
 * (WebView → PDF → Bitmap).
 *
 * The WebView is attached and VISIBLE (but nearly transparent and far off-screen)
 * so it is laid out. Readiness is signalled through an @JavascriptInterface
 * (called via a double requestAnimationFrame after fonts and images load), with
 * a fallback timeout in case the signal never arrives.
 */
object HtmlCertificateRenderer {

    private const val TAG = "KN_CERT_RENDER"

    /** Output bitmap size in pixels. */
    private const val OUT_WIDTH_PX = 3000
    private const val OUT_HEIGHT_PX = 2120

    /** Max time to wait for the page to finish rendering before giving up. */
    private const val TIMEOUT_MS = 25_000L

    /** How long to wait for the ready signal before snapshotting anyway. */
    private const val READY_FALLBACK_MS = 8_000L

    private const val JS_BRIDGE_NAME = "KNCertReady"

    /**
     * Injected JS. Waits for fonts (with a timeout) and all <img> elements to load
     * or fail, then signals readiness via the JS interface after two animation
     * frames so layout is committed before the capture. Errors also signal
     * readiness so a bad font/image can't hang the render.
     */
    private val JS_READY_PROBE = """
        (function(){
            try {
                var imgs = Array.prototype.slice.call(document.images || []);
                var imgPromises = imgs.map(function(img){
                    if (img.complete && img.naturalWidth !== 0) return Promise.resolve('cached');
                    return new Promise(function(resolve){
                        var done = false;
                        var finish = function(reason){ if(!done){ done = true; resolve(reason); } };
                        img.addEventListener('load', function(){ finish('load'); });
                        img.addEventListener('error', function(){ finish('error'); });
                        setTimeout(function(){ finish('img-timeout'); }, 7000);
                    });
                });
                var fontsReady = (document.fonts && document.fonts.ready)
                    ? document.fonts.ready
                    : Promise.resolve('no-fonts-api');
                var fontsTimeout = new Promise(function(r){ setTimeout(function(){ r('fonts-timeout'); }, 6000); });
                Promise.all([
                    Promise.race([fontsReady, fontsTimeout]),
                    Promise.all(imgPromises)
                ]).then(function(results){
                    var info = JSON.stringify({
                        fonts: String(results[0]),
                        imgCount: imgs.length,
                        imgResults: results[1],
                        readyState: document.readyState
                    });
                    requestAnimationFrame(function(){
                        requestAnimationFrame(function(){
                            if (window.KNCertReady) window.KNCertReady.onReady(info);
                        });
                    });
                }).catch(function(e){
                    if (window.KNCertReady) window.KNCertReady.onReady('catch:' + e);
                });
            } catch(e) {
                if (window.KNCertReady) window.KNCertReady.onReady('threw:' + e);
            }
        })();
    """.trimIndent()

    /**
     * Render [html] off-screen and deliver a Bitmap of the certificate (or null
     * on failure/timeout) via [onResult]. The hidden WebView is created,
     * captured, and destroyed automatically.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun render(
        context: Context,
        html: String,
        onResult: (Bitmap?) -> Unit
    ) {
        val handler = Handler(Looper.getMainLooper())
        // All WebView work and the done flag stay on the main thread, whatever thread calls
        // render.
        handler.post { renderOnMain(context, onResult, handler, html) }
    }

    private fun renderOnMain(
        context: Context,
        onResult: (Bitmap?) -> Unit,
        handler: Handler,
        html: String
    ) {
        var webView: WebView? = null
        // An Activity is required because the WebView has to be added to its decor view to be laid
        // out.
        val activity = context as? Activity
        val decor = activity?.window?.decorView as? ViewGroup
        if (activity == null || decor == null) {
            Log.w(TAG, "render: context is not an Activity with a decor view; aborting")
            onResult(null)
            return
        }
        var done = false
        // Assigned before anything that can call deliver runs, so removeCallbacks never sees it
        // uninitialised.
        lateinit var timeoutRunnable: Runnable

        fun deliver(bmp: Bitmap?) {
            // Timeout, fallback capture, JS-signal capture and setup failure can all reach here.
            // Only the first call frees the WebView and calls onResult, so a late second capture
            // is ignored.
            if (done) return
            done = true
            handler.removeCallbacks(timeoutRunnable)
            cleanup(webView)
            onResult(bmp)
        }

        // Capture the page via the system print pipeline and render the
        // resulting PDF back to a bitmap.
        fun captureViaPrint(view: WebView, onBitmap: (Bitmap?) -> Unit) {
            try {
                val adapter = view.createPrintDocumentAdapter("kn_certificate")
                // Media size is in thousandths of an inch, so 3000 * 1000 / 300 = 10000 (10 in) by
                // 2120 * 1000 / 300 = 7066 (integer division drops the .67). At 300 dpi that is
                // about 3000x2120 px, which matches the bitmap renderPdfToBitmap scales into.
                val attrs = android.print.PrintAttributes.Builder()
                    .setMediaSize(
                        android.print.PrintAttributes.MediaSize(
                            "kn_certificate", "KN Certificate",
                            OUT_WIDTH_PX * 1000 / PDF_DPI,
                            OUT_HEIGHT_PX * 1000 / PDF_DPI
                        )
                    )
                    .setResolution(android.print.PrintAttributes.Resolution("kn_res", "kn", PDF_DPI, PDF_DPI))
                    .setMinMargins(android.print.PrintAttributes.Margins.NO_MARGINS)
                    .build()
                val cacheDir = activity.cacheDir
                // A random name keeps overlapping renders from writing the same cache file.
                val fileName = "kn_cert_${java.util.UUID.randomUUID()}.pdf"

                PrintFileWriter(attrs).layoutDocument(
                    adapter, cacheDir, fileName,
                    object : PrintFileWriter.FileWriteCallback {
                        override fun success(file: File?) {
                            android.util.Log.d(TAG, "PdfPrint.success: ${file?.absolutePath} (${file?.length()} bytes)")
                            // The PDF is read into a bitmap first and deleted afterwards. A failed
                            // delete is ignored.
                            val bmp = file?.let { renderPdfToBitmap(it, OUT_WIDTH_PX, OUT_HEIGHT_PX) }
                            try {
                                file?.delete()
                            } catch (_: Exception) {
                            }
                            onBitmap(bmp)
                        }

                        override fun onFailure() {
                            android.util.Log.e(TAG, "PdfPrint.onFailure")
                            onBitmap(null)
                        }
                    }
                )
            } catch (e: Exception) {
                android.util.Log.e(TAG, "captureViaPrint: failed", e)
                onBitmap(null)
            }
        }

        // Last-resort timeout so onResult is always called.
        timeoutRunnable = Runnable {
            Log.w(TAG, "render: timed out after ${TIMEOUT_MS}ms")
            deliver(null)
        }
        // Posted before any WebView setup, so every path, including a load that never finishes,
        // ends in onResult.
        handler.postDelayed(timeoutRunnable, TIMEOUT_MS)

        try {
            val wrapped = wrapWithViewport(html)
            val view = WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true
                settings.allowFileAccess = false
                settings.allowContentAccess = false
                settings.builtInZoomControls = false
                settings.displayZoomControls = false
                settings.setSupportZoom(false)

                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false

                // Kept attached and visible (nearly transparent, far off-screen) so it is laid out.
                visibility = View.VISIBLE
                alpha = 0.01f
                translationX = -100_000f

                // Fixed layout size matches the viewport width injected by wrapWithViewport, so
                // the page lays out at 3000 CSS px.
                layoutParams = ViewGroup.LayoutParams(OUT_WIDTH_PX, OUT_HEIGHT_PX)
                setBackgroundColor(Color.WHITE)
            }
            webView = view

            // Fallback: capture anyway if the ready signal doesn't arrive in time.
            val onReady = Runnable {
                val v = webView ?: return@Runnable
                if (done) return@Runnable
                Log.w(TAG, "ready signal not received in ${READY_FALLBACK_MS}ms; capturing anyway")

                captureViaPrint(v) { printCopy ->
                    Log.d(TAG, "captureViaPrint: bitmap=${printCopy != null}")
                    if (printCopy != null) {
                        saveDebugBitmap(v.context, printCopy)
                        deliver(printCopy)
                    } else {
                        deliver(null)
                    }
                }
            }

            // Ready signal from the page's JS.
            view.addJavascriptInterface(object {
                @JavascriptInterface
                fun onReady(info: String) {
                    Log.d(TAG, "JS onReady: $info")
                    // @JavascriptInterface methods run on a WebView background thread, not the
                    // main thread. Hop to the main handler before touching the WebView or the done
                    // flag.
                    handler.post {
                        val v = webView ?: return@post
                        if (done) return@post
                        // Cancels the 8 s fallback so a normal render is captured once.
                        handler.removeCallbacks(onReady)

                        captureViaPrint(v) { printCopy ->
                            Log.d(TAG, "captureViaPrint: bitmap=${printCopy != null}")
                            if (printCopy != null) {
                                saveDebugBitmap(v.context, printCopy)
                                deliver(printCopy)
                            } else {
                                deliver(null)
                            }
                        }
                    }
                }
            }, JS_BRIDGE_NAME)

            view.webViewClient = object : WebViewClient() {
                override fun onPageFinished(v: WebView?, url: String?) {
                    // deliver returns Unit, so this both fails the render and leaves the callback.
                    if (v == null) return deliver(null)
                    Log.d(TAG, "onPageFinished: injecting readiness probe")
                    // The fallback is armed before the probe runs. At 8 s it outlasts the probe's
                    // own 6 s font and 7 s image timeouts, so the JS signal normally arrives
                    // first. The 25 s overall timeout still covers load and print time.
                    handler.postDelayed(onReady, READY_FALLBACK_MS)
                    v.evaluateJavascript(JS_READY_PROBE, null)
                }
            }

            // Attach so it is laid out and actually renders before we capture it.
            decor.addView(view)
            Log.d(TAG, "render: webView attached size=${OUT_WIDTH_PX}x${OUT_HEIGHT_PX}, loading html (${wrapped.length} chars)")
            // With a null base URL, relative resource URLs have nothing to resolve against, and
            // file/content access is off. Images must be absolute or data URIs.
            view.loadDataWithBaseURL(null, wrapped, "text/html", "UTF-8", null)
        } catch (e: Exception) {
            Log.e(TAG, "render: setup failed", e)
            deliver(null)
        }
    }

    // --- Print→PDF→bitmap capture ---

    private const val PDF_DPI = 300

    /**
     * Render page 0 of [pdf] to a bitmap of exactly [targetW]x[targetH].
     */
    internal fun renderPdfToBitmap(pdf: File, targetW: Int, targetH: Int): Bitmap? {
        // length() is 0 for a missing file, so the log shows 0 in both cases.
        if (!pdf.exists() || pdf.length() == 0L) {
            android.util.Log.w(TAG, "renderPdfToBitmap: pdf missing or empty (${pdf.length()})")
            return null
        }

        var pfd: android.os.ParcelFileDescriptor? = null
        var renderer: android.graphics.pdf.PdfRenderer? = null

        return try {
            pfd = android.os.ParcelFileDescriptor.open(pdf, android.os.ParcelFileDescriptor.MODE_READ_ONLY)
            renderer = android.graphics.pdf.PdfRenderer(pfd)
            // Returning here still runs the finally block, so the renderer and descriptor are
            // closed.
            if (renderer.pageCount < 1) {
                android.util.Log.w(TAG, "renderPdfToBitmap: no pages")
                return null
            }
            val page = renderer.openPage(0)
            val bmp = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888)
            val cv = android.graphics.Canvas(bmp)
            // A new ARGB_8888 bitmap starts transparent. Filling it white keeps areas the page
            // leaves unpainted from ending up transparent in the PNG.
            cv.drawColor(android.graphics.Color.WHITE)
            // Null clip and transform scale the page to fill the whole bitmap, so the output is
            // always exactly targetW x targetH.
            page.render(bmp, null, null, android.graphics.pdf.PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            // The page is closed before the renderer in finally, since PdfRenderer will not close
            // with a page still open.
            page.close()
            android.util.Log.d(TAG, "renderPdfToBitmap: rendered page0 to ${targetW}x${targetH}")
            bmp
        } catch (e: Exception) {
            android.util.Log.e(TAG, "renderPdfToBitmap: failed", e)
            null
        } finally {
            try {
                renderer?.close()
            } catch (_: Exception) {
            }
            try {
                pfd?.close()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Save the rendered bitmap somewhere user-accessible so it shows up in Files.
     */
    private fun saveDebugBitmap(context: Context, bitmap: Bitmap) {
        try {
            // On Q and later the PNG goes to Downloads via MediaStore without a storage
            // permission. Older versions, or a null insert, fall through to the cache dir.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val resolver = context.contentResolver
                val values = ContentValues().apply {
                    put(MediaStore.Downloads.DISPLAY_NAME, "kn_debug_cert.png")
                    put(MediaStore.Downloads.MIME_TYPE, "image/png")
                    put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
                val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                if (uri != null) {
                    resolver.openOutputStream(uri)?.use { out ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    }
                    Log.d(TAG, "saved debug bitmap to Downloads/kn_debug_cert.png")
                    return
                }
            }
            // Fixed name, so each render overwrites the previous cache copy.
            val f = java.io.File(context.cacheDir, "kn_debug_cert.png")
            java.io.FileOutputStream(f).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            Log.d(TAG, "saved debug bitmap to ${f.absolutePath}")
        } catch (e: Exception) {
            Log.w(TAG, "could not save debug bitmap: ${e.message}")
        }
    }

    private fun cleanup(webView: WebView?) {
        if (webView == null) return
        try {
            webView.removeJavascriptInterface(JS_BRIDGE_NAME)
        } catch (_: Exception) {
        }
        try {
            // The view is removed from the hierarchy before destroy(), as WebView requires.
            val parent = webView.parent as? ViewGroup
            parent?.removeView(webView)
            webView.stopLoading()
            webView.destroy()
        } catch (_: Exception) {
            // Swallow — we're tearing down; nothing useful to do on failure.
        }
    }

    /**
     * Ensure the HTML has a viewport + base reset so it lays out at
     * OUT_WIDTH_PX at scale 1.0 instead of the default 980px desktop viewport.
     */
    private fun wrapWithViewport(html: String): String {
        // Strip any existing viewport meta, then inject ours.
        val stripped = html.replace(
            Regex("<meta[^>]*name=[\"']viewport[\"'][^>]*/?>", RegexOption.IGNORE_CASE),
            ""
        )
        val headOpen = Regex("<head(?:\\s[^>]*)?>", RegexOption.IGNORE_CASE)
        val injection =
            "<meta name=\"viewport\" content=\"width=$OUT_WIDTH_PX, initial-scale=1.0\">" +
            "<style>html,body{margin:0;padding:0;}</style>"

        // The viewport and reset are placed right after the opening head tag. Page styles that
        // come later win over the margin reset at equal specificity.
        return if (headOpen.containsMatchIn(stripped)) {
            headOpen.replaceFirst(stripped, "\$0" + injection)
        } else {
            // No <head> — wrap the fragment appropriately.
            "<html><head>$injection</head><body>$stripped</body></html>"
        }
    }
}
