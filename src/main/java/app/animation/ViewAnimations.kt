/*
 * Chains view property animations: setTextWithFade fades out, swaps the text in the end action,
 * then fades back in, so each step starts only after the previous one ends.
 */
package app.animation

import android.view.View
import android.widget.TextView

fun TextView.setTextWithFade(
    newText: String,
    duration: Long = 300L,
    onComplete: (() -> Unit)? = null
) {
    fadeOut(duration) {
        text = newText
        fadeIn(duration) { onComplete?.invoke() }
    }
}

fun View.fadeIn(duration: Long, onComplete: (() -> Unit)?) {
    // Resets to transparent first, so an already visible view still fades from zero.
    alpha = 0f
    visibility = View.VISIBLE
    animate()
        .alpha(1f)
        .setDuration(duration)
        .withEndAction { onComplete?.invoke() }
}

fun View.fadeOut(
    duration: Long = 300L,
    afterVisibility: Int = View.INVISIBLE,
    onComplete: (() -> Unit)? = null
) {
    animate()
        .alpha(0f)
        .setDuration(duration)
        .withEndAction {
            visibility = afterVisibility
            onComplete?.invoke()
        }
}
