package com.renrirel.knownuggets.service.activities.nugget

import com.renrirel.knownuggets.service.tap
import android.widget.EditText
import com.renrirel.knownuggets.service.activities.share.ShareActivity
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.AppResources as ServiceResources
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * From the main screen's "+", write a text message and send it; the nugget is
 * written under the org's general nuggets, and shared on the share screen with a user found by
 * search it reaches his feed and notifications.
 */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class NewMessageActivityTest {

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun aSentMessageSharedWithAContactReachesHisFeed() {
        // The org allows new messages (isNewMsgCreate), so the main screen's "+" offers one; its colour is dark.
        val db = MainScreen.signInWithOrg()
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        org.child("details/color").setValue("0B6E4F")
        org.child("users/u2").setValue(mapOf("firstName" to "Bea", "lastName" to "Cruz", "isActive" to true))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        main.findViewById<android.view.View>(ServiceResources.id.fabPlus).tap()
        Session.idle()
        main.findViewById<android.view.View>(ServiceResources.id.fabNewMessage).tap()
        val opened = shadowOf(main).nextStartedActivity
        // Its name and back arrow read on the bar's colour, and the arrow leaves; opened again, a message is written.
        MainScreen.barAndBack(MainScreen.start<NewMessageActivity>(opened), "New message", AppResources.id.tvViewName)
        val activity = MainScreen.start<NewMessageActivity>(opened)
        // Each field says what it takes.
        assertEquals(listOf("Title*", "Description (optional)", "Tags (optional), separated by commas or spaces"),
            listOf(AppResources.id.etTitle, AppResources.id.etDescription, AppResources.id.etTags).map { activity.findViewById<EditText>(it).hint.toString() })
        activity.findViewById<EditText>(AppResources.id.etTitle).setText("Fridge check")
        activity.findViewById<EditText>(AppResources.id.etDescription).setText("Check the fridge at 9")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<android.view.View>(AppResources.id.tvSend).tap()
        Session.idle()
        val nugget = org.child("nuggets/general").get().result.children.single()
        assertEquals("Fridge check", nugget.child("name").value)
        assertEquals("Check the fridge at 9", nugget.child("notes").value)
        assertEquals(Helper.getUserUid(), nugget.child("author").value)

        // The prompt that follows asks to share the new message, and its Yes opens Share.
        val prompt = ShadowDialog.getLatestDialog()
        assertEquals("Message created", prompt.findViewById<android.widget.TextView>(AppResources.id.tvTitle).text.toString())
        assertEquals("Your message is posted. Do you want to share it now?",
            prompt.findViewById<android.widget.TextView>(AppResources.id.tvMessage).text.toString())
        prompt.findViewById<android.view.View>(AppResources.id.tvOk).tap()
        MainScreen.shareWithFound(MainScreen.start<ShareActivity>(shadowOf(activity).nextStartedActivity), "bea")
        val row = org.child("userFeed/u2/general/${nugget.key}").get().result
        assertEquals(Helper.getUserUid(), row.child("author").value)
        assertEquals("general", row.child("classificationType").value)
        val notification = org.child("notifications/u2").get().result.children.single()
        assertEquals("new_nugget_shared", notification.child("type").value)
        assertEquals(nugget.key, notification.child("nuggetPayload/nuggetId").value)
    }
}
