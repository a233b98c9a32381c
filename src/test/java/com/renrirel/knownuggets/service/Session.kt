package com.renrirel.knownuggets.service

import android.os.Looper
import android.view.View
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.provider.FirebaseInitProvider
import com.renrirel.knownuggets.service.activities.onBoarding.light.data.VerifyResult
import com.renrirel.knownuggets.service.activities.onBoarding.light.repository.AuthLightRepository
import com.renrirel.knownuggets.service.activities.onBoarding.light.repository.AuthLightSessionResolver
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.customViews.filterView.FilterValue
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper
import com.renrirel.knownuggetssdk.utils.ConfigFileManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlin.coroutines.ContinuationInterceptor
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.SignInServer

/**
 * Test support: starts Firebase as the manifest does and signs a user in the way the app's sign-in
 * screens do (OTP request, code, session resolution), so that tests start from a real session.
 * The org's data lives in the database at [DB_URL].
 */
object Session {
    const val PHONE = "15550100199"
    const val ORG = "org1"
    const val DB_URL = "https://org1.local"

    /** Starts Firebase's default app and the sign-in backend stand-in; no session yet. */
    fun startFirebase(): FirebaseDatabase {
        // The tests' shifts lie a few hours before or after now on one day: wherever the run's hour
        // falls, the clock reads about noon, so that no such shift crosses midnight.
        val hour = (System.currentTimeMillis() / 3_600_000 % 24).toInt()
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)))
        // Firebase's apps, their users and the SDK's cached app outlive a test in this process.
        FirebaseAuth.resetForTests()
        Thread.setDefaultUncaughtExceptionHandler(null)
        KnowNuggetsSDK.getInstance().clearAppInstance()
        Helper.user = null
        // So do the SDK's config caches: each test syncs its org's config as a fresh start does.
        ConfigsSyncHelper.resetConfigSyncHelper()
        ConfigFileManager.deleteAllConfigs(RuntimeEnvironment.getApplication())
        // So do the filter sheets' last picks: each test's filter starts blank.
        FilterValue.apply { issueType = ""; status = ""; searchQuery = ""; location = null; calendarSelection = null; source = null; sort = null }
        listOf(FilterValue.locationValueMap, FilterValue.issueTypeValueMap, FilterValue.reportedByValueMap, FilterValue.calendarSelectionValueMap).forEach { it.clear() }
        FirebaseDatabase.resetForTests()
        // So do the earlier tests' screens, never destroyed, on the event bus: a test starts with a bus of its own.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // Compose's main dispatcher outlives a test: a dispatch an earlier test left scheduled went with
        // that test's looper, and the flags saying so would keep this test's from being asked for.
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch"))
            AndroidUiDispatcher::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(ui, false)
        // So does the view models' factory, which would hand a later sign-in screen the first test's application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java,
            "com.renrirel.knownuggets.service.firebaseinitprovider")
        val database = FirebaseDatabase.getInstance()
        Backend.attach(database)
        return database
    }

    /** Signs the user of [PHONE] in to [ORG]; returns the org's database. */
    fun signIn(): FirebaseDatabase {
        startFirebase().reference.child("userOrgs/phones/$PHONE/email").setValue("ana@example.com")
        // The backend answers the token request on the org's database too.
        Backend.attach(FirebaseDatabase.getInstance(FirebaseApp.getInstance(), DB_URL))
        val database = signIn(PHONE)
        // The backend answers the app's Firestore requests too.
        Backend.attach(FirebaseFirestore.getInstance(KnowNuggetsSDK.getInstance().firebaseApp!!))
        return database
    }

    /** Signs [phone] in to [ORG] on this device, as the sign-in screens do (OTP, code, session); returns the org's database. */
    fun signIn(phone: String): FirebaseDatabase {
        FirebaseDatabase.getInstance().reference.child("userOrgs/phones/$phone").updateChildren(mapOf(
            "orgs" to listOf(mapOf("orgId" to ORG, "env" to "prod", "orgName" to "Acme")),
            "envs" to mapOf("prod" to mapOf("databaseUrl" to DB_URL, "apiKey" to "key-1",
                "appId" to "1:1:android:1", "projectId" to "acme", "storageBucket" to "acme.local",
                "senderId" to "1")),
        ))
        idle()
        val repository = AuthLightRepository()
        await { repository.sendOtp("+1", phone.substring(1), null) }
        val verified = await { repository.verifyOtp("+1", phone.substring(1), SignInServer.lastCode(phone)) }
        val token = (verified as VerifyResult.Success).token
        await { AuthLightSessionResolver(RuntimeEnvironment.getApplication()).resolveAndSignIn(token, phone) }
            .getOrThrow()
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(RuntimeEnvironment.getApplication()))
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    fun <T> await(block: suspend () -> T): T {
        val result = CoroutineScope(Dispatchers.Unconfined).async { block() }
        idle()
        return result.getCompleted()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Lets a second of frames be drawn under [root], which Robolectric does not do by itself: pagers
     * slide to the page picked, drawers in or out, scrolls settle.
     */
    fun frames(root: View) {
        fun settle(view: View) {
            view.computeScroll()
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) settle(view.getChildAt(i))
        }
        repeat(60) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16))
            settle(root)
        }
    }
}

/**
 * Taps the view as a user does: only once the looper has laid the screen out and while the view is
 * shown, enabled, takes a press, has a size, lies on the window's visible area and shows a word or a
 * picture, so that an empty, hidden, disabled, unpressable, zero-sized, clipped or off-screen control
 * fails the test.
 */
fun View.tap() {
    waveAwayCoachMarks(rootView)
    checkTappable(this, press = true)
    performClick()
}

/** Where [v] lies on the screen, as the window laid it out. */
fun box(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }
    .let { android.graphics.Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) }

/** Taps the row at [position] of a list the same way: only a row that the list shows, with a size. */
fun android.widget.AdapterView<*>.tapRow(position: Int) {
    if (position !in firstVisiblePosition..lastVisiblePosition) {
        // Below the fold: scrolled to first, as a user does.
        setSelection(position)
        Session.idle()
    }
    waveAwayCoachMarks(rootView)
    val row = checkNotNull(getChildAt(position - firstVisiblePosition)) { "row $position is not on the screen" }
    checkTappable(row, press = false)
    performItemClick(row, position, getItemIdAtPosition(position))
}

/** The row at [position] as the screen's window lays it out: the list scrolled to it first, as a user does. */
fun androidx.recyclerview.widget.RecyclerView.shownRow(position: Int): View {
    scrollToPosition(position)
    Session.idle()
    return checkNotNull(findViewHolderForAdapterPosition(position)) { "row $position is not on the screen" }.itemView
}

/**
 * Waves away the coach marks a screen lays over itself the first time (a TapTargetView on the
 * window), as a user does before anything else: a touch in a corner of the overlay, away from its
 * circles, cancels it and the marks that would follow.
 */
private fun waveAwayCoachMarks(root: View) {
    repeat(4) {
        val mark = (root as? android.view.ViewGroup)?.let { decor -> (0 until decor.childCount).map { decor.getChildAt(it) } }
            ?.lastOrNull { it is com.getkeepsafe.taptargetview.TapTargetView } ?: return
        // The overlay takes touches once it has grown in.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        for ((x, y) in listOf(0 to 0, mark.width - 1 to 0, 0 to mark.height - 1, mark.width - 1 to mark.height - 1)) {
            if (mark.parent == null) break
            val time = android.os.SystemClock.uptimeMillis()
            for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
                mark.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action, x.toFloat(), y.toFloat(), 0))
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        }
    }
}

private fun checkTappable(view: View, press: Boolean) {
    val name = runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.toString())
    check(view.isShown) { "$name is not shown" }
    check(view.isEnabled) { "$name is disabled" }
    check(!press || view.isClickable) { "$name does not take a press" }
    check(!press || when (view) {
        is android.widget.TextView -> !view.text.isNullOrEmpty() || !view.hint.isNullOrEmpty() ||
            (view.compoundDrawables + view.compoundDrawablesRelative).any { it != null }
        // A picture set as the background shows as one too; a plain colour behind it does not.
        is android.widget.ImageView -> view.drawable != null || view.background.let { it != null && it !is android.graphics.drawable.ColorDrawable }
        else -> true
    }) { "$name shows neither a word nor a picture" }
    check(view.width > 0 && view.height > 0) { "$name has no size (${view.width}x${view.height})" }
    // On the window's visible area: not clipped away by a parent of no height, not scrolled out, not below the window.
    val onScreen = android.graphics.Rect()
    val metrics = view.resources.displayMetrics
    check(view.getGlobalVisibleRect(onScreen) && onScreen.intersect(0, 0, metrics.widthPixels, metrics.heightPixels)) {
        "$name does not lie on the screen" }
    // A finger lands on the middle of the part that shows.
    val origin = android.graphics.Point().also { view.getGlobalVisibleRect(android.graphics.Rect(), it) }
    coveringView(view, onScreen.centerX() - origin.x, onScreen.centerY() - origin.y)?.let { cover ->
        val by = runCatching { cover.resources.getResourceEntryName(cover.id) }.getOrDefault(cover.toString())
        error("$name lies under $by, which takes the touch")
    }
}

/** A view drawn over [view]'s point ([localX], [localY]) that would take a finger's touch there (one that clicks or scrolls). */
private fun coveringView(view: View, localX: Int, localY: Int): View? {
    val at = IntArray(2).also { view.getLocationOnScreen(it) }
    val x = at[0] + localX
    val y = at[1] + localY
    var child = view
    var parent = view.parent
    while (parent is android.view.ViewGroup) {
        val index = parent.indexOfChild(child)
        for (i in 0 until parent.childCount) {
            val other = parent.getChildAt(i)
            // Drawn later, or raised above it, a sibling lies over it.
            if (other !== child && (other.z > child.z || other.z == child.z && i > index))
                touchTaker(other, x, y)?.let { return it }
        }
        child = parent
        parent = parent.parent
    }
    return null
}

private fun touchTaker(view: View, x: Int, y: Int): View? {
    if (view.visibility != View.VISIBLE) return null
    val at = IntArray(2).also { view.getLocationOnScreen(it) }
    if (x < at[0] || y < at[1] || x >= at[0] + view.width || y >= at[1] + view.height) return null
    if (view is android.view.ViewGroup)
        for (i in view.childCount - 1 downTo 0) touchTaker(view.getChildAt(i), x, y)?.let { return it }
    return view.takeIf { it.isClickable || it is android.widget.AdapterView<*> || it is androidx.core.view.ScrollingView ||
        it is android.widget.ScrollView }
}
