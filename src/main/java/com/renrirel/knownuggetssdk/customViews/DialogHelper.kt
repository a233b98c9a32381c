/*
 * Shows a two-button confirmation dialog built from a custom layout and reports the user's choice
 * through DialogCallback. showDialog fills in the title and message, wires each button to call its
 * callback method and then dismiss, and displays the dialog only when it has a window.
 */
package com.renrirel.knownuggetssdk.customViews

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import com.renrirel.knownuggetssdk.R

object DialogHelper {
    interface DialogCallback {
        fun onCancelled()
        fun onProceed()
    }

    fun showDialog(
        context: Context?,
        title: String,
        message: String?,
        materialDialogInterface: DialogCallback
    ) {
        val alertDialog = AlertDialog.Builder(context)
        val alertDialogView: View =
            LayoutInflater.from(context).inflate(R.layout.kn_view_material_dialog, null)
        val messageTv = alertDialogView.findViewById<View>(R.id.tv_message_dialog) as TextView
        val titleTv = alertDialogView.findViewById<View>(R.id.tv_title_dialog) as TextView
        messageTv.text = message
        titleTv.text = title
        val proceedButton = alertDialogView.findViewById<View>(R.id.bt_dialog_ok) as TextView
        val cancelButton = alertDialogView.findViewById<View>(R.id.bt_previous) as TextView
        alertDialog.setView(alertDialogView)
        val dialog = alertDialog.create()
        // When the created dialog has no window, nothing is shown and neither callback ever fires.
        if (dialog != null && dialog.window != null) {
            // The transparent window background lets the layout's own shape show, and the title
            // feature is dropped before show(), since window features must be requested before the
            // content is displayed.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            // Each button runs its callback while the dialog is still open and dismisses it
            // afterwards.
            proceedButton.setOnClickListener {
                materialDialogInterface.onProceed()
                dialog.dismiss()
            }
            cancelButton.setOnClickListener {
                materialDialogInterface.onCancelled()
                dialog.dismiss()
            }
            dialog.show()
        }
    }
}
