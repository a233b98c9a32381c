package com.renrirel.knownuggets.service.activities.onBoarding.light

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * Test support: reads and drives the Compose screens of every window shown (the activity's and
 * those of dialogs and sheets) through their semantics, as a user's taps and typing would.
 */
object ComposeScreen {

    /** Runs the main looper for [millis] of clock time, so frames and coroutine delays run. */
    fun settle(millis: Long = 200) {
        // Frames come at a display's pace on the looper's clock, so an endless animation (a
        // cursor, a spinner) does not keep the looper busy at one instant.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** The texts shown, in order. */
    fun texts(): List<String> = nodes().flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
    }

    /** Clicks the clickable node that shows [text] (the whole text, or its start). */
    fun click(text: String) {
        val node = nodes().firstOrNull { n ->
            SemanticsActions.OnClick in n.config &&
                n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.startsWith(text) }
        } ?: throw AssertionError("no clickable \"$text\" in ${texts()}")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Types [text] into the first text field shown. */
    fun type(text: String) {
        val field = nodes().first { SemanticsActions.SetText in it.config }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle()
    }

    /** Scrolls the (last) lazy list shown to the item of [key], as a swipe would. */
    fun scrollTo(key: Any) {
        // The list's content may come from a background thread: wait (real time) until it shows.
        var tries = 0
        while (nodes().none { SemanticsActions.ScrollToIndex in it.config } && tries++ < 100) {
            Thread.sleep(50)
            settle()
        }
        val list = nodes().last { SemanticsActions.ScrollToIndex in it.config }
        val index = list.config[SemanticsProperties.IndexForKey](key)
        list.config[SemanticsActions.ScrollToIndex].action!!.invoke(index)
        settle()
    }

    private fun nodes(): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        rootViews().forEach { collect(it, out) }
        return out
    }

    @Suppress("UNCHECKED_CAST")
    private fun rootViews(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance)
        return ArrayList(views as List<View>)
    }

    private fun collect(view: View, out: MutableList<SemanticsNode>) {
        if (!view.isShown) return
        when (view) {
            is RootForTest -> walk(view.semanticsOwner.rootSemanticsNode, out)
            is ViewGroup -> for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
        }
    }

    private fun walk(node: SemanticsNode, out: MutableList<SemanticsNode>) {
        out += node
        node.children.forEach { walk(it, out) }
    }
}
