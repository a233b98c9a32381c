/*
 * Turns a nugget's HTML notes into styled, clickable text in a TextView. bindNotes rewrites del
 * tags as strike tags and then takes one of three paths. If the nugget lists hotwords, it loads
 * them and HotwordReplacer fills in the {key} placeholders before rendering. Otherwise, if the
 * notes mention groups, it first stores the user's presence in each group in userPresence. If
 * neither applies, it renders at once. renderHtml parses the HTML, adds mention spans and URL
 * spans, and sets the text. MentionSpan reads userPresence when it draws, so presence must be
 * stored before rendering.
 */
package app.notes

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import bolts.Continuation
import bolts.Task
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.customViews.UrlLinkMovementMethod
import com.renrirel.knownuggetssdk.deeplink.RedirectionHelper
import com.renrirel.knownuggetssdk.modelClasses.HotwordCollection
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import java.util.regex.Pattern

object NotesUtils {

    /**
     * Maps a group id to whether the current user is in that group. checkGroupPresence fills it
     * and MentionSpan reads it, and a missing id is drawn as not present.
     */
    val userPresence = mutableMapOf<String, Boolean>()

    fun bindNotes(
        nugget: Nugget,
        tvNotes: TextView,
        context: Context,
        linkify: Boolean
    ) {
        Log.d("NotesDataUtils", "Notes: ${nugget.notes}")
        var notes: String? = ""
        // If reading or rewriting the notes throws, notes keeps whatever was assigned before the
        // failure and is still used below.
        try {
            val rawNotes = nugget.notes
            notes = rawNotes
            notes = rawNotes.replace("<del>", "<strike>").replace("</del>", "</strike>")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // On this path rendering happens later, inside HotwordReplacer, after the hotword task
        // finishes, and no group presence lookup is done.
        if (nugget.hotwords.isNotEmpty()) {
            Helper.getHotWords(context, nugget.key).continueWith(HotwordReplacer(nugget, tvNotes))
        } else {
            val groups = findGroupMentions(notes)

            if (groups.isNotEmpty()) {
                // Rendering waits for the presence results so that group mentions get the right
                // color on their first draw.
                checkGroupPresence(context, groups) {
                    renderHtml(notes!!, tvNotes)
                }
            } else {
                renderHtml(notes!!, tvNotes)
            }
        }

        // This runs right away, even when rendering is still pending. It only installs click
        // handling on the view, which does not depend on the text.
        if (linkify) {
            enableLinkHandling(tvNotes, context)
        }
    }

    /**
     * Replaces each {key} in the notes with its hotword value. For example, "Hi {name}" with
     * "name" listed becomes "Hi " plus the loaded value. Braced keys not in nugget.hotwords, or
     * with no loaded value, stay as written.
     */
    private class HotwordReplacer(
        private val nugget: Nugget,
        private val view: TextView
    ) : Continuation<HotwordCollection, Void?> {
        override fun then(task: Task<HotwordCollection>): Void? {
            val hotwords = task.result
            var notes = nugget.notes.replace("<del>", "<strike>").replace("</del>", "</strike>")
            // When the task gives no collection, the notes render with every placeholder left as
            // written.
            if (hotwords == null) {
                renderHtml(notes, view)
                return null
            }
            // A listed key with no loaded value maps to null, and the loop below skips it.
            val hotwordMap = nugget.hotwords.associateWith { hotwords.getValueByKey(it) }
            val matcher = Pattern.compile("\\{([^\\}]+)\\}").matcher(notes)
            // The matcher scans the original string while notes is replaced by new strings, so
            // match positions stay valid. Each replace changes every copy of the placeholder: "{a}
            // and {a}" with a as "X" becomes "X and X" at the first match, and the second match
            // finds nothing left to change.
            while (matcher.find()) {
                if (hotwordMap[matcher.group(1)] != null) {
                    notes = notes.replace(
                        matcher.group(),
                        hotwordMap[matcher.group().replace("{", "").replace("}", "")]!!
                    )
                }
            }
            renderHtml(notes, view)
            return null
        }
    }

    /**
     * Mentions are matched in the raw HTML, but spans need positions in the parsed text, so each
     * mention's @ text is searched for there in order.
     */
    fun renderHtml(text: String, tvNotes: TextView) {
        val spanned =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY, null, null)
            else
                Html.fromHtml(text, null, null)

        val spannableString = SpannableStringBuilder(spanned)

        // Only tags with id before type, both in double quotes, are matched. Any other mention tag
        // gets no span.
        val matcher =
            Pattern.compile("<mention\\s+id=\"([^\"]+)\"\\s+type=\"([^\"]+)\">(@[^<]+)</mention>")
                .matcher(text)

        val intermediateText = spanned.toString()
        var lastPosition = 0

        while (matcher.find()) {

            val id = matcher.group(1)
            val type = matcher.group(2)
            val mentionText = matcher.group(3)

            // The search starts where the previous mention ended. In the parsed text "Hi @Team and
            // @Team", the first search finds 3 and sets lastPosition to 8. The second search
            // starts at 8 and finds 13, so each repeat gets its own span. If the text is not
            // found, no span is added.
            val start = intermediateText.indexOf(mentionText, lastPosition)
            if (start >= 0) {
                val end = start + mentionText.length
                spannableString.setSpan(
                    MentionSpan(type, id, tvNotes),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                lastPosition = end
            }
        }

        val context = tvNotes.context
        // URLs are linked after mentions because linkifyUrls skips ranges that already carry a
        // clickable span.
        linkifyUrls(spannableString, context)
        tvNotes.text = spannableString
    }

    private fun linkifyUrls(
        spannable: SpannableStringBuilder,
        context: Context
    ) {
        val text = spannable.toString()
        val matcher = Patterns.WEB_URL.matcher(text)

        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()

            // getSpans returns spans that overlap the match. These include mentions and anchor
            // links from the HTML, since URLSpan is a ClickableSpan, so those ranges are not
            // linked a second time.
            val existingSpans = spannable.getSpans(start, end, ClickableSpan::class.java)
            if (existingSpans.isEmpty()) {
                val url = matcher.group().let {
                    if (it.startsWith("http://") || it.startsWith("https://")) it
                    else "https://$it"
                }

                spannable.setSpan(
                    UrlClickableSpan(url, context),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    /**
     * Draws the link underlined in the mention-link color and sends taps to openUrl.
     */
    private class UrlClickableSpan(
        private val url: String,
        private val context: Context
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            openUrl(url, context, widget as TextView)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = true
            ds.color = ContextCompat.getColor(
                context,
                AppResources.color.knowColorPrimary_at_mention
            )
        }
    }

    /**
     * RedirectionHelper gets the first chance to handle the URL. Only when it returns false is a
     * view intent started, and any exception from that call, such as no app being able to open the
     * link, is swallowed so the tap does nothing.
     */
    private fun openUrl(url: String, context: Context, view: TextView) {
        val handled = RedirectionHelper(context, view).validateUrlForRedirection(url, true)
        if (!handled) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
            }
        }
    }

    /**
     * User mentions of the signed-in user and group mentions marked present in userPresence use
     * the accent color. Other user and group mentions use the primary color, and any other type is
     * black. All mentions are bold with no underline, and tapping one does nothing.
     */
    private class MentionSpan(
        private val type: String,
        private val id: String,
        private val view: TextView
    ) : ClickableSpan() {

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false

            ds.color = when (type) {

                "user" ->
                    if (id == Helper.getUserUid())
                        ContextCompat.getColor(
                            view.context,
                            AppResources.color.knowColorAccent_at_mention
                        )
                    else
                        ContextCompat.getColor(
                            view.context,
                            AppResources.color.knowColorPrimary_at_mention
                        )

                "group" ->
                    if (userPresence[id] == true)
                        ContextCompat.getColor(
                            view.context,
                            AppResources.color.knowColorAccent_at_mention
                        )
                    else
                        ContextCompat.getColor(
                            view.context,
                            AppResources.color.knowColorPrimary_at_mention
                        )

                else -> Color.BLACK
            }

            ds.typeface = Typeface.DEFAULT_BOLD
        }

        override fun onClick(widget: View) {}
    }

    /**
     * Returns the distinct ids of group mentions, using the same tag layout as renderHtml. It
     * returns an empty set when there are none.
     */
    private fun findGroupMentions(text: String?): Set<String> {
        val pattern =
            Pattern.compile("<mention\\s+id=\"([^\"]+)\"\\s+type=\"group\">(@[^<]+)</mention>")
        val matcher = pattern.matcher(text)
        val groups = mutableSetOf<String>()

        while (matcher.find()) {
            groups.add(matcher.group(1))
        }

        return groups
    }

    /**
     * Starts one presence lookup per group and runs callback only after all of them have stored
     * their results.
     */
    private fun checkGroupPresence(
        context: Context,
        groups: Set<String>,
        callback: () -> Unit
    ) {

        val tasks = groups.map { groupId ->
            Helper.userPresentInGroup(context, groupId)
                .continueWith { presenceTask ->
                    userPresence[groupId] = presenceTask.result ?: false
                }
        }

        Task.whenAll(tasks).continueWith { callback() }
    }

    /**
     * Passes URLs tapped through the movement method to openUrl with this view.
     */
    private class UrlClickListener(
        private val context: Context,
        private val view: TextView
    ) : UrlLinkMovementMethod.UrlClickListener {

        override fun onUrlClicked(url: String) {
            openUrl(url, context, view)
        }
    }

    /**
     * UrlLinkMovementMethod is used as a single object, so each call replaces the listener set by
     * the previous call.
     */
    private fun enableLinkHandling(view: TextView, context: Context) {
        val method = UrlLinkMovementMethod
        view.movementMethod = method
        method.setUrlListener(UrlClickListener(context, view))
    }
}
