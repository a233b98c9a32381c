/*
 * Shows a long toast that spans the full width at the top of the screen. Its custom layout carries
 * an icon, a message and a background. The two public methods map a boolean to one of two styles:
 * a tick icon on the correct background, or a cross icon on the red background. Each passes a
 * resolved string to buildToast, which inflates the layout, fills it and shows the toast.
 */
package com.renrirel.knownuggetssdk.lms.views.customviews

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.renrirel.knownuggetssdk.AppResources

class CustomToast(val context: Activity){

    /**
     * drawableInt and backgroundInt are drawable resource ids: the first is the icon, the second
     * is the inner layout's background.
     */
    private fun buildToast(msg: String, drawableInt: Int, backgroundInt: Int){

        val inflater: LayoutInflater = this.context.getLayoutInflater()
        val layout: View = inflater.inflate(
            AppResources.layout.toast_layout,
            null
        )
        val image: ImageView = layout.findViewById<View>(AppResources.id.image) as ImageView
        val linearLayoutChild: LinearLayout =
            layout.findViewById(AppResources.id.toast_layout_child)
        image.setImageResource(drawableInt)
        val text = layout.findViewById<View>(AppResources.id.text) as TextView
        text.setText(msg)
        linearLayoutChild.setBackgroundResource(backgroundInt)
        val toast = Toast(context)
        // FILL_HORIZONTAL combined with TOP stretches the toast across the width at the top edge,
        // with zero offsets.
        toast.setGravity(Gravity.FILL_HORIZONTAL or Gravity.TOP, 0, 0)
        toast.setDuration(Toast.LENGTH_LONG)
        toast.setView(layout)
        toast.show()

    }

    /**
     * A false value shows the no-internet message with the failure styling.
     */
    fun buildDownloadToast(isDownload: Boolean){
        if(isDownload) {
            buildToast(
                context.getString(AppResources.string.image_download_completed),
                AppResources.drawable.lms_quiz_img_tick_icon,
                AppResources.drawable.dag_n_drop_correct_background
            )
        } else {
            buildToast(
                context.getString(AppResources.string.no_internet_connection),
                AppResources.drawable.lms_quiz_img_cross_icon,
                AppResources.drawable.dag_n_drop_red_background
            )
        }
    }

    /**
     * Shows the correct-answer or incorrect-answer message with the matching styling.
     */
    fun buildOverlayResultToast(isCorrect: Boolean){
        if(isCorrect) {
            buildToast(
                context.getString(AppResources.string.lms_correct_ans),
                AppResources.drawable.lms_quiz_img_tick_icon,
                AppResources.drawable.dag_n_drop_correct_background
            )
        } else {
            buildToast(context.getString(AppResources.string.lms_incorrect_ans),
                AppResources.drawable.lms_quiz_img_cross_icon,
                AppResources.drawable.dag_n_drop_red_background
            )
        }
    }

}
