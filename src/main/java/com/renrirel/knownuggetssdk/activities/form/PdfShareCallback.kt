/*
 * Links PdfConverter's result to the share activity: success hides the spinner and starts sharing,
 * while failure only hides the spinner and logs, leaving the activity open.
 */
package com.renrirel.knownuggetssdk.activities.form

import android.util.Log

import com.renrirel.knownuggetssdk.utils.PdfConverter

import java.io.File

class PdfShareCallback(private val activity: FormPdfShareActivity) : PdfConverter.Callback {
	override fun success(pdfFile: File) {
		activity.hideProgressBar()
		FormPdfShareActivity.launchShare(activity, pdfFile)
		Log.d("PDFcallback", "" + pdfFile.path)
	}

	override fun failure() {
		activity.hideProgressBar()
		Log.d("PDFcallback", "failed")
	}
}
