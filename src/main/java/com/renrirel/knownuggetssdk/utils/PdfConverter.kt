package com.renrirel.knownuggetssdk.utils

import android.app.Activity
import android.graphics.pdf.PdfDocument
import android.view.View
import android.webkit.WebView
import java.io.File
import java.io.FileOutputStream

/**
 * Turns the page shown in a WebView into an A4 PDF file, splitting it over as many pages as its
 * height needs. Runs on the UI thread, as the WebView must be drawn there.
 */
object PdfConverter {

    interface Callback {
        fun success(pdfFile: File)
        fun failure()
    }

    // A4 in PostScript points (1/72 inch).
    private const val PAGE_WIDTH = 595
    private const val PAGE_HEIGHT = 842

    fun createWebPrintJob(activity: Activity, webView: WebView, directory: File, fileName: String, callback: Callback) {
        val document = PdfDocument()
        try {
            val width = webView.width
            val contentHeight = (webView.contentHeight * activity.resources.displayMetrics.density).toInt()
            if (width <= 0 || contentHeight <= 0) {
                callback.failure()
                return
            }
            // Lay the view out at the full height of its content so that all of it is drawn.
            webView.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY)
            )
            webView.layout(0, 0, width, contentHeight)

            val scale = PAGE_WIDTH.toFloat() / width
            val sliceHeight = PAGE_HEIGHT / scale
            val pageCount = Math.ceil((contentHeight / sliceHeight).toDouble()).toInt()
            for (i in 0 until pageCount) {
                val page = document.startPage(PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, i + 1).create())
                val canvas = page.canvas
                canvas.scale(scale, scale)
                canvas.translate(0f, -i * sliceHeight)
                webView.draw(canvas)
                document.finishPage(page)
            }

            if (!directory.exists()) directory.mkdirs()
            val pdfFile = File(directory, fileName)
            FileOutputStream(pdfFile).use { document.writeTo(it) }
            callback.success(pdfFile)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.failure()
        } finally {
            document.close()
        }
    }
}
