/*
 * A vertical page transformer that fades each page by its distance from the centre and swaps
 * ViewPager's horizontal slide for vertical movement.
 */
package com.renrirel.knownuggetssdk.customViewPager

import android.view.View

import androidx.viewpager.widget.ViewPager

class DefaultVerticalPagerTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        view.alpha = when {
            // For example, position 0.25 gives alpha 0.75, and any page more than one page away
            // gets alpha 0.
            0.0 <= position && position <= 1.0 -> 1 - position
            -1.0F < position && position < 0.0F -> 1 + position
            else -> 0F
        }
        // Width times the negated position cancels the built-in horizontal scroll, and height
        // times position moves the page vertically instead.
        view.translationX = view.width * -position
        view.translationY = view.height * position
    }
}
