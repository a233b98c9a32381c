package com.renrirel.knownuggets.service

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.firebase.FirebaseApp
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.provider.FirebaseInitProvider
import com.renrirel.knownuggets.service.activities.onBoarding.light.AuthEntryActivity
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.Backend
import java.io.File

/**
 * The app's start under Robolectric: launches an activity (the launcher AuthEntryActivity unless
 * -Dstart.activity names another, with -Dstart.extras="key=value;key2=true"), follows the
 * activities it hands over to, and writes the visible text and a PNG screenshot of the screen it
 * ends on to target/start/. -Dknownuggets.db names the JSON file the database starts from.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val name = System.getProperty("start.activity") ?: AuthEntryActivity::class.java.name
        val intent = Intent(RuntimeEnvironment.getApplication(), Class.forName(name))
        System.getProperty("start.extras").orEmpty().split(';').filter { '=' in it }.forEach {
            val (key, value) = it.split('=', limit = 2)
            when (value) {
                "true", "false" -> intent.putExtra(key, value.toBoolean())
                else -> intent.putExtra(key, value)
            }
        }
        // As on a device, the manifest's FirebaseInitProvider starts Firebase's default app, and the
        // backend (a stand-in) answers on the database, and on each org database the data file names.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java,
            "com.renrirel.knownuggets.service.firebaseinitprovider")
        Backend.attach(FirebaseDatabase.getInstance())
        System.getProperty("knownuggets.db")?.let { JSONObject(File(it).readText()).optJSONObject("databases") }
            ?.keys()?.forEach { Backend.attach(FirebaseDatabase.getInstance(FirebaseApp.getInstance(), it)) }
        var activity = launch(intent)
        repeat(5) {
            val next = shadowOf(activity).nextStartedActivity ?: return@repeat
            if (!activity.isFinishing) return@repeat
            activity = launch(next)
        }
        // The org's Firebase app exists once signed in: the backend answers on its Firestore too.
        FirebaseApp.getApps(activity).forEach { Backend.attach(FirebaseFirestore.getInstance(it)) }
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        val text = mutableListOf<String>()
        collectText(root, text)
        val out = File("target/start").apply { mkdirs() }
        File(out, "screen.txt").writeText(activity.javaClass.name + "\n" + text.joinToString("\n") + "\n")
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(File(out, "screen.png").length() > 0)
    }

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun collectText(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        when {
            view is RootForTest -> collectSemantics(view.semanticsOwner.rootSemanticsNode, out)
            view is TextView -> listOf(view.text, view.hint).filter { !it.isNullOrBlank() }
                .forEach { out += it.toString() }
            view is ViewGroup -> for (i in 0 until view.childCount) collectText(view.getChildAt(i), out)
        }
    }

    private fun collectSemantics(node: SemanticsNode, out: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) out += it.text }
        node.children.forEach { collectSemantics(it, out) }
    }
}
