/*
 * A text course card: each constructor calls the base constructor and then inflates the card
 * layout into itself. Setting card data runs the base handling first and then calls
 * checkAndConsumeCard straight away.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.renrirel.knownuggetssdk.R

class TextCardView : BaseCardView {

    constructor(context: Context?) : super(context) {
        init(context, null)
    }

    /**
     * Inflates with attachToRoot true, so the returned view is this card with the layout added,
     * and that view is passed to initBaseView; attrs is not read here.
     */
    private fun init(context: Context?, attrs: AttributeSet?) {
        val view = LayoutInflater.from(context).inflate(R.layout.lms_text_card_view, this, true)

        initBaseView(view)
    }

    /**
     * Order matters: the base class handles the data before checkAndConsumeCard is called.
     */
    override fun setCardData(cardData: HashMap<String, Any>) {
        super.setCardData(cardData)

        checkAndConsumeCard()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }
}
