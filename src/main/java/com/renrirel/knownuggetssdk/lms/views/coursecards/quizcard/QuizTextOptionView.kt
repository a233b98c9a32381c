/*
 * Shows one text answer of a quiz card and switches its look between states, in either
 * single-choice mode, where the icon follows the ImageView selected state, or checkbox mode, where
 * the icon background is swapped. The constructors inflate the layout into this view and cache its
 * children. The selection methods set the card and icon for selected or unselected,
 * setOverLayQuizAnswer paints the correct or incorrect result over them, and
 * clearOverLayQuizAnswer reverts the text colour and the single-choice icon. The card background
 * is only replaced when a selection method is called again.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards.quizcard

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.utils.UIUtils

class QuizTextOptionView : RelativeLayout {


    private var ivRadio: ImageView? = null
    private var tvOption: TextView? = null
    private var clOption: CardView? = null
    private var tvOptionColors: ColorStateList? = null

    constructor(context: Context?) : super(context) { init(context, null) }


    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, null)
    }

    private fun init(context: Context?, attrs: AttributeSet?) {
        // Attaching to this view makes the inflated children its own, so the returned view is this
        // layout and the lookups below search it.
        val v = LayoutInflater.from(context).inflate(AppResources.layout.lms_quiz_text_option, this, true)
        initView(v)
    }

    private fun initView(v: View) {
        ivRadio = v.findViewById(AppResources.id.ivRadio)
        tvOption = v.findViewById(AppResources.id.tvOption)
        clOption = v.findViewById(AppResources.id.clOption)
        // Captured before any overlay turns the text white, so clearOverLayQuizAnswer can put back
        // the layout's own colours.
        tvOptionColors = tvOption?.textColors
    }

    fun setOverLayQuizAnswer(isCorrectAnswer: Boolean = false, isCheckBox : Boolean = false) {
        // The text turns white for both correct and incorrect results.
        tvOption?.setTextColor(context.resources.getColor(AppResources.color.colorWhite))
        if (isCorrectAnswer) {
            clOption?.setBackground(context.resources.getDrawable(AppResources.drawable.lms_quiz_overlay_correct_bg))
            if(isCheckBox){
                ivRadio?.setBackground(context.resources.getDrawable(AppResources.drawable.lms_overlay_quiz_square_tick))
            } else {
                ivRadio?.setBackground(context.resources.getDrawable(AppResources.drawable.lms_overlay_quiz_tick))
            }
        } else {
            clOption?.setBackground(context.resources.getDrawable(AppResources.drawable.lms_quiz_overlay_incorrect_bg))
            if(isCheckBox){
                ivRadio?.setBackground(context.resources.getDrawable(AppResources.drawable.lms_overlay_quiz_cross))
            } else {
                // An incorrect single-choice option shows no icon at all, while an incorrect
                // checkbox shows a cross.
                ivRadio?.setBackground(null)
            }
        }
    }

    // Undoes what setOverLayQuizAnswer set and the selection methods leave: the text colour, and
    // the single-choice icon.
    fun clearOverLayQuizAnswer(isCheckBox: Boolean = false) {
        tvOptionColors?.let { tvOption?.setTextColor(it) }
        if (!isCheckBox) {
            ivRadio?.setBackground(null)
        }
    }

    fun setQuizContent(option: String) {
        tvOption?.text = option
    }

    fun setQuizSelected(isSelected: Boolean = false) {
        if (isSelected) {
            clOption?.setBackground(context.resources.getDrawable(AppResources.drawable.lms_quiz_option_bg))
            // Single-choice mode signals selection through the icon's selected state instead of
            // replacing its background.
            ivRadio?.isSelected = true
        } else {
            clOption?.setBackground(context.resources.getDrawable(AppResources.drawable.lms_quiz_option_grey__bg))
            // Elevation is only set in the unselected state, and selecting leaves the last value
            // in place.
            clOption?.cardElevation = UIUtils.dp2px(context.resources, 5f)
            ivRadio?.isSelected = false
        }
    }


    fun setQuizSelectedCheckBox(isSelected: Boolean = false) {
        if (isSelected) {
            clOption?.setBackground(context.resources.getDrawable(AppResources.drawable.lms_quiz_option_bg))
            ivRadio?.setBackground(context.resources.getDrawable(AppResources.drawable.ic_kn_check_box))
        } else {
            clOption?.setBackground(context.resources.getDrawable(AppResources.drawable.lms_quiz_option_grey__bg))
            // This value is converted from dp before it is passed to cardElevation, which takes
            // pixels.
            clOption?.cardElevation = UIUtils.dp2px(context.resources, 5f)
            // The blank outline also replaces any tick or cross that the overlay left on the icon.
            ivRadio?.setBackground(context.resources.getDrawable(AppResources.drawable.ic_kn_check_box_outline_blank))
        }
    }
}
