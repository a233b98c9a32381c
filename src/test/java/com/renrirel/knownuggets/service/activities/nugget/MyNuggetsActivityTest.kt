package com.renrirel.knownuggets.service.activities.nugget

import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem
import com.renrirel.knownuggetssdk.views.nugget.MyNuggetsView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Job 24: my created nuggets are listed, and one is deleted from the item sheet. */
@RunWith(RobolectricTestRunner::class)
class MyNuggetsActivityTest {

    @Test
    fun myNuggetIsListedAndDeleted() {
        val db = Session.signIn()
        db.reference.child("clientOrganizations/${Session.ORG}/users/${Helper.getUserUid()}").setValue(mapOf("firstName" to "Ana", "lastName" to "Lee", "organization" to Session.ORG, "isActive" to true))
        // The SDK resolves the signed-in user's profile, as the main screen does on start.
        com.renrirel.knownuggetssdk.KnowNuggetsSDK.getInstance().isAuthenticated(org.robolectric.RuntimeEnvironment.getApplication())
        Session.idle()
        val general = db.reference.child("clientOrganizations/${Session.ORG}/nuggets/general")
        general.child("n1").setValue(mapOf("name" to "Opening hours", "author" to Helper.getUserUid(),
            "type" to "text-only", "classificationType" to "general", "createdAt" to 1L))
        general.child("n2").setValue(mapOf("name" to "Someone else's", "author" to "u2", "type" to "text-only"))
        val activity = Robolectric.buildActivity(MyNuggetsActivity::class.java).setup().get()
        Session.idle()
        val list = activity.findViewById<RecyclerView>(AppResources.id.rvFeed)
        assertEquals(1, list.adapter!!.itemCount)

        val view = findMyNuggetsView(activity.window.decorView)!!
        val item = FeedListItem().apply { nugget = com.renrirel.knownuggetssdk.modelClasses.Nugget().apply {
            key = "n1"; name = "Opening hours"; type = "text-only" } }
        view.onMoreClicked(item, 0)
        (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(AppResources.id.delete_nugget_layout)!!.performClick()
        Session.idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Session.idle()
        assertNull(general.child("n1").get().result.value)
        assertEquals("Someone else's", general.child("n2/name").get().result.value)
    }

    private fun findMyNuggetsView(v: View): MyNuggetsView? {
        if (v is MyNuggetsView) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) findMyNuggetsView(v.getChildAt(i))?.let { return it }
        return null
    }
}
