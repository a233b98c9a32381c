package com.renrirel.knownuggetssdk.activities.issue

import com.renrirel.knownuggets.service.box
import com.renrirel.knownuggets.service.shownRow
import com.renrirel.knownuggets.service.tap
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.onBoarding.light.ComposeScreen
import com.renrirel.knownuggets.service.fragments.HomeFragment
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggets.service.fragments.issue.IssueMainFragment
import com.renrirel.knownuggets.service.fragments.issue.MyIssueFragment
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.nuggetDetail.IssueActivity
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.texts
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * Follow up an issue from the Issues tab: a posted update lands in its timeline under
 * its day, a first severity is saved, and closing (which needs a severity) goes on to the close
 * screen, which closes it with a remark and a photo marked on the annotation screen; the details
 * screen opens; its Reopen reopens it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class IssueActivityTest {

    @Test
    fun anIssueFromTheIssuesTabTakesAnUpdateAFirstSeverityAndCloses() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences +
            mapOf("appBottomTab" to listOf("home", "issuelist", "more"), "isIssueReport" to true))
        val org = FeedData.org(db)
        // Ada's issue reaches the user as her share does.
        FeedData.nugget(db, "i1", "Leaking tap", "incident-text-only", "tasklist", 200_000_000L, mapOf("status" to "open", "published" to true))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        MainScreen.openTab(main, 1)
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val issues = home.childFragmentManager.fragments.filterIsInstance<IssueMainFragment>().single()
        val mine = issues.childFragmentManager.fragments.filterIsInstance<MyIssueFragment>().single()
        val row = MainTabs.find(mine.requireView(), RecyclerView::class.java).shownRow(0)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        clickable(row).tap()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(IssueActivity::class.java.name, open.component!!.className)
        val activity = Robolectric.buildActivity(IssueActivity::class.java, open).setup().get()
        Session.idle()
        assertEquals("Leaking tap", activity.findViewById<TextView>(AppResources.id.tvIssueTitle).text.toString())
        // One bar: the issue view's own header (back, title, edit, more) stands at the top, with no toolbar above it.
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        assertEquals(0, box(activity.findViewById(AppResources.id.ivBack)).top)
        assertTrue(views(activity.window.decorView).none { it is androidx.appcompat.widget.Toolbar && it.isShown })
        assertFalse(activity.findViewById<View>(AppResources.id.bRetry).isShown)

        assertEquals("Add remark", activity.findViewById<EditText>(AppResources.id.etRemark).hint.toString())
        activity.findViewById<EditText>(AppResources.id.etRemark).setText("Plumber booked")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.ivSend).tap()
        Session.idle()
        val update = org.child("issues/progress/i1/updates").get().result.children.single()
        assertEquals("Plumber booked", update.child("payload/0/value").value)
        // The timeline shows the update under its day's header.
        val timeline = activity.findViewById<RecyclerView>(AppResources.id.rvIssueProgress)
        assertTrue(texts(timeline.shownRow(0)).single().matches(Regex("\\d\\d \\w{3} \\d{4}")))
        assertTrue(texts(timeline.shownRow(1)).contains("Plumber booked"))

        // The issue has no severity yet: the first one picked is saved.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.clSeverity).tap()
        Session.idle()
        val severities = (activity.supportFragmentManager.findFragmentByTag("IssueSeverityDialog") as DialogFragment)
            .requireView().findViewById<RecyclerView>(AppResources.id.rvItems)
        tap(severities.shownRow(2), severities)
        assertEquals("High", org.child("issues/progress/i1/issue_severity/severity").get().result.value)

        // With a severity, closing asks to confirm and then opens the close screen.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.bClose).tap()
        Session.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(AppResources.id.tvOk).tap()
        val close = shadowOf(activity).nextStartedActivity
        assertEquals(IssueCloseActivity::class.java.name, close.component!!.className)

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.llViewDetails).tap()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(IssueDetailsViewActivity::class.java.name, details.component!!.className)
        assertEquals("i1", details.getStringExtra("issueNuggetId"))
        assertEquals("Leaking tap", details.getStringExtra("issueTitle"))
        val detailsScreen = Robolectric.buildActivity(IssueDetailsViewActivity::class.java, details).setup().get()
        Session.idle()
        // One back control: the details' own close (24 dp, 16 dp in) at the top, with no toolbar above it; touched, it leaves.
        val compose = detailsScreen.findViewById<View>(AppResources.id.composeIssueView)
        assertTrue(box(compose).top == 0 && views(detailsScreen.window.decorView).none { it is androidx.appcompat.widget.Toolbar && it.isShown })
        val t = SystemClock.uptimeMillis()
        val at = IntArray(2).also { compose.getLocationInWindow(it) }.map { it + 28 * detailsScreen.resources.displayMetrics.density }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            compose.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * action, action, at[0], at[1], 0))
        Session.idle()
        assertTrue(detailsScreen.isFinishing)

        // The close screen takes a remark and closes the issue.
        val closeScreen = Robolectric.buildActivity(IssueCloseActivity::class.java, close).setup()
        var closing = closeScreen.get()
        Session.idle()
        // Its label and both buttons carry their words.
        assertEquals(listOf("Closing remark", "Cancel", "Close issue"), listOf(AppResources.id.tvRemarkLabel, AppResources.id.tvCancel, AppResources.id.tvCloseIssue)
            .map { closing.findViewById<TextView>(it).text.toString() })
        closing.findViewById<EditText>(AppResources.id.etRemark).setText("Washer replaced")
        // A photo taken for it opens on the annotation screen: a stroke drawn there goes with Undo
        // and comes back with Redo, and the marked photo is shown on the close screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        // Each Robolectric test has its own files folder, while FileProvider keeps the roots it read in an earlier test.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        closing.findViewById<View>(AppResources.id.llAttachment).tap()
        Session.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(AppResources.id.llTakePhoto).tap()
        val camera = shadowOf(closing).nextStartedActivityForResult.intent
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(200, 150, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg",
            cameraFile(closing, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!))
        shadowOf(closing).receiveResult(camera, Activity.RESULT_OK, null)
        val edit = shadowOf(closing).nextStartedActivityForResult.intent
        val editor = Robolectric.buildActivity(ImageAnnotationActivity::class.java, edit).setup().get()
        val drawing = editor.findViewById<ViewGroup>(AppResources.id.llDrawing)
        assertTrue(waitFor({ drawing.childCount > 0 }, 8000))
        Session.idle()
        editor.findViewById<View>(AppResources.id.ivDraw).tap()
        // Each pen swatch shows its colour, and a stroke drawn after picking one is drawn in it.
        val swatches = editor.findViewById<RecyclerView>(AppResources.id.rvColorPicker)
        for (i in 1..2) { swatches.shownRow(i).tap(); stroke(drawing.getChildAt(0)) }
        val shown = (1..2).map { swatchColour(swatches.shownRow(it)) }
        assertTrue(shown[0] != shown[1])
        assertEquals(shown, strokes(drawing.getChildAt(0)))
        editor.findViewById<View>(AppResources.id.ivUndo).tap()
        assertEquals(shown.take(1), strokes(drawing.getChildAt(0)))
        editor.findViewById<View>(AppResources.id.ivRedo).tap()
        assertEquals(shown, strokes(drawing.getChildAt(0)))
        editor.findViewById<View>(AppResources.id.ivSave).tap()
        assertTrue(waitFor({ editor.isFinishing }, 8000))
        shadowOf(closing).receiveResult(edit, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        assertTrue(closing.findViewById<View>(AppResources.id.ivThumbnail).isShown)
        // Turned (the screen is made anew), it still shows the photo it sends.
        closing = closeScreen.recreate().get()
        Session.idle()
        assertTrue(closing.findViewById<View>(AppResources.id.ivThumbnail).isShown)
        closing.findViewById<View>(AppResources.id.tvCloseIssue).tap()
        Session.idle()
        val progress = org.child("issues/progress/i1").get().result
        assertEquals("completed", progress.child("issue_status").value)
        assertEquals("Washer replaced", progress.child("issue_remark").value)
        assertEquals(listOf("completed", "Washer replaced"), listOf("status", "remark").map { progress.child("user_status/${MainScreen.UID}/$it").value })
        assertEquals("Closed", org.child("nuggets/tasklist/i1/status").get().result.value)
        // It leaves my feed for my completed list.
        assertEquals(FeedData.AUTHOR, org.child("completedTasks/${MainScreen.UID}/i1/author").get().result.value)
        assertEquals(null, org.child("userFeed/${MainScreen.UID}/tasklist/i1").get().result.value)
        val request = db.reference.child("statusChangeRequests").get().result.children.single { it.child("status").value == "completed" }
        assertEquals("i1", request.child("nuggetId").value)
        assertTrue(closing.isFinishing)

        // The closed issue's Reopen takes a remark too (its button waits for one): reopened with it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.bReopen).tap()
        val reopening = Robolectric.buildActivity(IssueCloseActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        Session.idle()
        reopening.findViewById<EditText>(AppResources.id.etRemark).setText("Dripping again")
        reopening.findViewById<View>(AppResources.id.tvCloseIssue).tap()
        Session.idle()
        val reopened = org.child("issues/progress/i1").get().result
        assertEquals(listOf("reopened", "Dripping again", "reopened"), listOf("issue_status", "issue_remark", "user_status/${MainScreen.UID}/status").map { reopened.child(it).value })
        assertTrue(db.reference.child("statusChangeRequests").get().result.children.any { it.child("status").value == "reopened" })
    }

    /** An issue whose severity came without its colour opens its details, the severity shown. */
    @Test
    fun theDetailsOfAnIssueWhoseSeverityHasNoColourOpen() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences +
            mapOf("appBottomTab" to listOf("home", "issuelist", "more"), "isIssueReport" to true))
        FeedData.nugget(db, "i1", "Leaking tap", "incident-text-only", "tasklist", 200_000_000L, mapOf("status" to "open", "published" to true, "severity" to "High"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        MainScreen.openTab(main, 1)
        val issues = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<IssueMainFragment>().single()
        val mine = issues.childFragmentManager.fragments.filterIsInstance<MyIssueFragment>().single()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        clickable(MainTabs.find(mine.requireView(), RecyclerView::class.java).shownRow(0)).tap()
        val activity = Robolectric.buildActivity(IssueActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Session.idle()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.llViewDetails).tap()
        Robolectric.buildActivity(IssueDetailsViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        ComposeScreen.settle()
        assertTrue(ComposeScreen.texts().toString(), ComposeScreen.texts().containsAll(listOf("Leaking tap", "High")))
    }

    /** The file the camera writes its photo to: the app's FileProvider root named first in [uri], then the rest of its path. */
    private fun cameraFile(context: android.content.Context, uri: android.net.Uri): java.io.File {
        val roots = mapOf("files" to context.filesDir, "cache" to context.cacheDir,
            "external_files" to context.getExternalFilesDir(null), "external_cache" to context.externalCacheDir)
        return java.io.File(roots.getValue(uri.pathSegments[0]), uri.pathSegments.drop(1).joinToString("/"))
    }

    /** Draws a line across [view] with a finger, as the window passes the touch on. */
    private fun stroke(view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        val points = (0..4).map { at[0] + view.width * (it + 1) / 6f to at[1] + view.height * (it + 1) / 6f }
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, x, y, 0))
        }
        Session.idle()
    }

    /** The colours of the strokes [view] draws over its photo (the pen's lines, as the canvas records them). */
    private fun strokes(view: View): List<Int> {
        Session.idle()
        val canvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        view.draw(canvas)
        val drawn = shadowOf(canvas)
        return (0 until drawn.pathPaintHistoryCount).filter { !drawn.getDrawnPath(it).isEmpty }.map { drawn.getDrawnPathPaint(it).color }
    }

    /** The colour of the circle a swatch [row] shows, as the canvas records it. */
    private fun swatchColour(row: View): Int {
        val canvas = Canvas(Bitmap.createBitmap(row.width, row.height, Bitmap.Config.ARGB_8888))
        row.draw(canvas)
        return shadowOf(canvas).getDrawnCircle(0).paint.color
    }

    private fun clickable(v: View): View {
        var view = v
        while (!view.hasOnClickListeners()) view = (view as android.view.ViewGroup).getChildAt(0)
        return view
    }

    private fun tap(row: View, list: RecyclerView) {
        val x = row.left + 10f
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        Session.idle()
    }
}
