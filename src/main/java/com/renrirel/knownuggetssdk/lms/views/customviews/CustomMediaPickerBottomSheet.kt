/*
 * Shows a cancelable bottom sheet that offers photo, gallery, video record and video upload
 * options. It also offers document and audio options when showDocAud is true. Each option's click
 * calls the matching ButtonCallBack method and then dismisses the sheet. A new dialog is built on
 * every call and kept in dialog, so the listeners dismiss whichever sheet was shown last.
 */
package com.renrirel.knownuggetssdk.lms.views.customviews

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renrirel.knownuggetssdk.AppResources

/**
 * The context must be an Activity, because showBottomSheet casts it to one to inflate the layout.
 */
class CustomMediaPickerBottomSheet(val context: Context) {

    interface ButtonCallBack {
        fun onPhotoClicked()
        fun onGalleryClicked()
        fun onRecordVideoClicked()
        fun onUploadVideoClicked()
        fun onDocumentClicked()
        fun onRecordAudioClicked()
    }

    var dialog: BottomSheetDialog? = null

    fun showBottomSheet(
        showDocAud: Boolean = false,
        buttonCallBack: ButtonCallBack
    ) {
        dialog = BottomSheetDialog(context)
        val sheetView = (context as Activity).layoutInflater
            .inflate(AppResources.layout.view_bottom_sheet_media_picker, null)

        val tvPhoto = sheetView.findViewById<TextView>(AppResources.id.tv_photo)

        val tvGallery = sheetView.findViewById<TextView>(AppResources.id.tv_gallery)

        val tvVideoRecord = sheetView.findViewById<TextView>(AppResources.id.tv_record_video)

        val tvVideoUpload = sheetView.findViewById<TextView>(AppResources.id.tv_upload_video)

        val groupDocAud = sheetView.findViewById<ConstraintLayout>(AppResources.id.clDocAud)
        val tvDoc = sheetView.findViewById<TextView>(AppResources.id.tv_doc)
        val tvAud = sheetView.findViewById<TextView>(AppResources.id.tv_audio)

        val tvMediaMessage = sheetView.findViewById<TextView>(AppResources.id.tv_media_message)

        // Shows or hides the document and audio row, and picks the size hint text that matches the
        // media types on offer.
        if(showDocAud) {
            groupDocAud.visibility = View.VISIBLE
            tvMediaMessage.setText(AppResources.string.photos_audio_size)
        } else {
            groupDocAud.visibility = View.GONE
            tvMediaMessage.setText(AppResources.string.photos_size)
        }


        // Each listener notifies before dismissing, so the callback runs while the sheet is still
        // showing.
        tvPhoto.setOnClickListener {
            buttonCallBack?.onPhotoClicked()
            dialog?.dismiss()
        }

        tvGallery.setOnClickListener {
            buttonCallBack?.onGalleryClicked()
            dialog?.dismiss()
        }

        tvVideoRecord.setOnClickListener {
            buttonCallBack?.onRecordVideoClicked()
            dialog?.dismiss()
        }

        tvVideoUpload.setOnClickListener {
            buttonCallBack?.onUploadVideoClicked()
            dialog?.dismiss()
        }

        tvDoc.setOnClickListener {
            buttonCallBack?.onDocumentClicked()
            dialog?.dismiss()
        }

        tvAud.setOnClickListener {
            buttonCallBack?.onRecordAudioClicked()
            dialog?.dismiss()
        }
        // The dialog keeps the default cancelable setting, so a back press or an outside tap
        // closes it without calling any callback.
        dialog?.setDismissWithAnimation(true)
        dialog?.setContentView(sheetView)
        dialog?.show()
    }

}
