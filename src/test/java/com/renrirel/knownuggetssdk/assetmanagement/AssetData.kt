package com.renrirel.knownuggetssdk.assetmanagement

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.session.SessionStore
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.assetManagement.AssetFragment
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import java.time.Duration

/**
 * Test support for the asset screens: the org's Firestore (the stand-in, which outlives a test, so
 * [clear] empties the paths a test uses) and the semantics of Compose content, read and acted on
 * as androidx.compose.ui.test would (that library is not on the class path).
 */
object AssetData {
    const val ASSETS = "clientOrganizations/${Session.ORG}/assets"

    fun firestore(): FirebaseFirestore = FirebaseFirestore.getInstance(KnowNuggetsSDK.getInstance().firebaseApp!!)

    /** Signs in to an org whose first bottom tab is ASSETS; the session and the org's assets start empty. */
    fun signInWithAssetsTab() {
        MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf(
            "appBottomTab" to listOf("assets", "home", "more"),
            "assetConfig" to mapOf("assetFieldConfig" to mapOf("serialNumber" to 1L))))
        resetSession()
        clear(ASSETS)
    }

    /** The main screen on its ASSETS tab; returns it and the tab's laid-out view once the list has loaded. */
    fun openAssetsTab(): Pair<MainActivity, View> {
        val main = MainScreen.open()
        val fragment = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<AssetFragment>().first()
        repeat(3) { advance(1000) }
        return main to layout(fragment.requireView())
    }

    /** Empties the in-memory asset session (search, filters, edited-asset markers), as a new process has it. */
    fun resetSession() {
        SessionStore.reset()
        SessionStore.setHasEditedAsset(false)
        SessionStore.setEditedAssetId(null)
        SessionStore.setShouldScrollToTop(false)
    }

    /** Deletes every document directly under [path] (a collection path). */
    fun clear(path: String) {
        val col = collection(path)
        col.get().result.documents.forEach { col.document(it.id).delete() }
    }

    fun collection(path: String) = path.split('/').let { parts ->
        var col = firestore().collection(parts[0])
        var i = 1
        while (i + 1 < parts.size) {
            col = col.document(parts[i]).collection(parts[i + 1]); i += 2
        }
        col
    }

    /** An active asset document, created [minutesAgo] minutes ago. */
    fun asset(id: String, name: String, serial: String, category: String = "Pumps", location: String = "Depot",
              minutesAgo: Long = 0, extra: Map<String, Any> = emptyMap()) {
        collection(ASSETS).document(id).set(mapOf(
            "name" to name, "serialNumber" to serial, "category" to category, "categoryId" to "c-$category",
            "currentLocation" to location, "isActive" to true, "organization" to Session.ORG,
            "purchaseValue" to 1200.5, "purchaseCurrency" to "USD",
            "createdAt" to Timestamp(Timestamp.now().seconds - minutesAgo * 60, 0)) + extra)
    }

    const val SEARCH_REQUESTS = "RPC/asset/assetSearchRequest"
    const val SYNC_REQUESTS = "RPC/asset/assetSyncRequest"

    /** Puts the device online on Wi-Fi (Robolectric's default network has no transport). */
    fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
    }

    /** Runs the main looper through [millis] of time (debounces, delays). */
    fun advance(millis: Long = 500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        Session.idle()
    }

    /** Lets the screen's window lay [view] out at the phone's size; returns it. */
    fun layout(view: View): View {
        Session.idle()
        return view
    }

    fun nodes(view: View): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        fun visit(v: View) {
            when {
                // As androidx.compose.ui.test does, changes waiting for a frame are measured and laid out first.
                v is RootForTest -> { v.measureAndLayoutForTest(); walk(v.semanticsOwner.unmergedRootSemanticsNode) }
                v is ViewGroup -> for (i in 0 until v.childCount) visit(v.getChildAt(i))
            }
        }
        visit(view)
        return out
    }

    fun text(node: SemanticsNode): String =
        (node.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text } ?: "") +
            (node.config.getOrNull(SemanticsProperties.EditableText)?.text ?: "")

    fun texts(view: View): List<String> = nodes(view).map(::text).filter { it.isNotEmpty() }

    /** Clicks the clickable node that holds (or is) the node showing [label]. */
    fun click(view: View, label: String) {
        val all = nodes(view)
        val target = all.first { text(it) == label || it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true }
        var node: SemanticsNode? = target
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        Session.idle()
    }

    /** Scrolls the screen's list by [pixels], as a swipe up does. */
    fun scroll(view: View, pixels: Float) {
        nodes(view).first { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
            .config[SemanticsActions.ScrollBy].action!!.invoke(0f, pixels)
        Session.idle()
    }

    /** Types [value] into the [index]th text field and, if asked, sends its IME action. */
    fun type(view: View, value: String, index: Int = 0, ime: Boolean = false) {
        val field = nodes(view).filter { it.config.getOrNull(SemanticsActions.SetText) != null }[index]
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        Session.idle()
        if (ime) {
            nodes(view).filter { it.config.getOrNull(SemanticsActions.SetText) != null }[index]
                .config[SemanticsActions.OnImeAction].action!!.invoke()
            Session.idle()
        }
    }
}
