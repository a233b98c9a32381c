/*
 * Builds and shows an alert dialog from a custom layout with a title, a message and two buttons,
 * and reports the user's choice through MaterialDialogInterface. The layout is inflated and filled
 * in, then set on the builder. The created dialog's window is styled before the listeners are
 * attached and the dialog is shown. Each button runs its callback and then dismisses the dialog.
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

object MaterialDialog {
    fun showMessageDialog(
            context: Context?, title: String, msg: String?,
            materialDialogInterface: MaterialDialogInterface
    ) {
        val builder = AlertDialog.Builder(context)
        val view: View =
                LayoutInflater.from(context).inflate(R.layout.kn_view_material_dialog, null)
        val mTxtDesc = view.findViewById<TextView>(R.id.tv_message_dialog)
        val mTxtTitle = view.findViewById<TextView>(R.id.tv_title_dialog)
        mTxtDesc.text = msg
        mTxtTitle.text = title
        val mBtnOk = view.findViewById<TextView>(R.id.bt_dialog_ok)
        val mBtnPrevious = view.findViewById<TextView>(R.id.bt_previous)
        builder.setView(view)
        val dialog = builder.create()
        // Without a window, the dialog is never shown and neither callback can run.
        if (dialog != null && dialog.window != null) {
            // A transparent background lets the custom layout's own look show in place of the
            // default dialog frame.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // This must come before show(), because window features cannot be requested once
            // content has been added.
            dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE);
            mBtnOk.setOnClickListener {
                materialDialogInterface.onProceed()

                // The callback runs while the dialog is still on screen, and dismissal comes after
                // it.
                dialog.dismiss()
            }
            mBtnPrevious.setOnClickListener {
                materialDialogInterface.onCancelled()
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    /**
     * bt_dialog_ok triggers onProceed and bt_previous triggers onCancelled, with one call for each
     * click.
     */
    interface MaterialDialogInterface {
        fun onProceed()
        fun onCancelled()
    }
}
