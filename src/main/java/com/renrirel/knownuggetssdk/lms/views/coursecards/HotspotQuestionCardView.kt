/*
 * Hotspot question card: it inflates lms_hotspot_card into itself, initializes the base card from
 * that view and sets the audio button to its non-black style. After the base class applies the
 * card data, setImage() is called, so the image step always follows the base setup.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.renrirel.knownuggetssdk.AppResources

class HotspotQuestionCardView : BaseCardView {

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

    private fun init(context: Context?, attrs: AttributeSet?) {
        val v =
            LayoutInflater.from(context).inflate(AppResources.layout.lms_hotspot_card, this, true)

        initBaseView(v)
        setAudioButtonColor()
    }

    private fun setAudioButtonColor() {
        cvAudioPlayView?.isBlackButton = false
    }

    override fun setCardData(cardData: HashMap<String, Any>) {
        super.setCardData(cardData)
        setImage()
    }

}
