/*
 * Card screen that flags the card consumed on every consumption callback and ignores back presses
 * unless isConsumedFromIntent() is true.
 */
package com.renrirel.knownuggetssdk.lms.activities

class LMSOverlayActivity : LMSCardBaseActivity() {

    override fun onCardConsumed(cardId: String, fromQuiz: Boolean) {
        setCardConsumed(true)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (isConsumedFromIntent()) {
            super.onBackPressed()
        }
    }
}
