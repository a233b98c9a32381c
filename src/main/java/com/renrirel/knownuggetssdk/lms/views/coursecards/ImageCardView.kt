/*
 * Image card: it inflates lms_image_card_view into itself, passes the view to initBaseView and
 * sets the audio button to its non-black style.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.renrirel.knownuggetssdk.AppResources

class ImageCardView : BaseCardView {

    /**
     * This block runs in each secondary constructor after the super call, so the layout is
     * inflated whichever constructor is used.
     */
    init {
        init(context, null)
    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * layout inflated and the base view initialized
     */
    private fun init(context: Context?, attrs: AttributeSet?) {
        val v =
            LayoutInflater.from(context).inflate(AppResources.layout.lms_image_card_view, this, true)

        initView(v)
    }

    private fun initView(v: View) {
        initBaseView(v)
        setAudioButtonColor()
    }

    private fun setAudioButtonColor() {
        cvAudioPlayView?.isBlackButton = false
    }

    /**
     * setImage(true) runs only after the base class has handled cardData.
     */
    override fun setCardData(cardData: HashMap<String, Any>) {
        super.setCardData(cardData)
        setImage(true)
    }
}
