/*
 * Renders one search match as HTML text whose links can be tapped. A tap on the text stores the
 * match on the draft form and then asks the listener to open that form for editing. getMatchHtml
 * reads the "h" entry when the match is a HashMap or a Gson LinkedTreeMap, and returns an empty
 * string for any other type.
 */
package com.renrirel.knownuggetssdk.views.forms.formSearchResponseDetail

import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.forms.DraftFormAdapter
import com.google.gson.internal.LinkedTreeMap
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.modelClasses.DraftForm

class FormSearchResponseDetailVH(itemView: View,
                                 @Suppress("UNUSED_PARAMETER") listener: DraftFormAdapter.DraftFormListener?)
    : RecyclerView.ViewHolder(itemView) {

    val tvMatches: TextView = itemView.findViewById(AppResources.id.tvMatches)

    fun setMatches(matches: Any, draftForm: DraftForm?, listener: DraftFormAdapter.DraftFormListener?) {
        val ssb = SpannableStringBuilder()
        // A map match must have a non-null "h" string, or the !! throws a NullPointerException.
        ssb.append(
            HtmlCompat.fromHtml(getMatchHtml(matches)!!, HtmlCompat.FROM_HTML_MODE_COMPACT)
                .let { SpannableStringBuilder(it) }
        )
        tvMatches.setText(ssb, TextView.BufferType.SPANNABLE);
        // This makes the links inside the HTML respond to taps.
        tvMatches.movementMethod = LinkMovementMethod.getInstance()
        tvMatches.setOnClickListener {
            onMatchClicked(draftForm, matches, listener, it)
        }
    }

    /**
     * Gson turns JSON objects into LinkedTreeMap, which is why both map types are checked; an "h"
     * value that is not a String throws ClassCastException.
     */
    private fun getMatchHtml(match: Any) = when {
        match is HashMap<*, *> -> {
            match["h"] as String?
        }
        match is LinkedTreeMap<*, *> -> {
            match["h"] as String?
        }
        else -> {
            ""
        }
    }

    companion object {
        private fun onMatchClicked(form: DraftForm?, match: Any?, listener: DraftFormAdapter.DraftFormListener?, view: View) {
            // The match is stored before the listener runs, so the handler sees it on the form; a
            // null form still reaches the listener as null.
            form?.setSelectedMatch(match)
            listener?.onEditFormClicked(form)
        }
    }
}
