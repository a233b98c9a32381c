/*
 * Seeds two general nuggets, one authored by the signed-in user and one by someone else. It opens
 * "Created nuggets" from the drawer and checks that only the user's own nugget appears. Deleting
 * that nugget goes through the row's more icon, the bottom sheet's delete entry and a confirming
 * alert. Afterwards only that nugget is gone from the database.
 */
package com.renrirel.knownuggets.service.activities.nugget

import com.renrirel.knownuggets.service.shownRow
import com.renrirel.knownuggets.service.tap
import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The drawer's created nuggets list mine, and one is deleted from the item sheet. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class MyNuggetsActivityTest {

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun myNuggetIsListedAndDeleted() {
        val db = MainScreen.signInWithOrg()
        val general = db.reference.child("clientOrganizations/${Session.ORG}/nuggets/general")
        // Setting the author to Helper.getUserUid() is what makes n1 the user's own; n2's author
        // u2 keeps it off the list.
        general.child("n1").setValue(mapOf("name" to "Opening hours", "author" to Helper.getUserUid(),
            "type" to "text-only", "classificationType" to "general", "createdAt" to 1L))
        general.child("n2").setValue(mapOf("name" to "Someone else's", "author" to "u2", "type" to "text-only"))
        val opened = MainScreen.drawerRow(MainScreen.open(), "Created nuggets")
        val activity = Robolectric.buildActivity(MyNuggetsActivity::class.java, opened).setup().get()
        Session.idle()
        val list = activity.findViewById<RecyclerView>(AppResources.id.rvFeed)
        // One row, not two, shows that the list filters on the author.
        assertEquals(1, list.adapter!!.itemCount)

        // Each tap is followed by idle, so the next dialog exists before
        // ShadowDialog.getLatestDialog fetches it.
        list.shownRow(0).findViewById<View>(AppResources.id.moreImageView).tap()
        Session.idle()
        (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(AppResources.id.delete_nugget_layout)!!.tap()
        Session.idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).tap()
        Session.idle()
        // get().result reads the Task's result directly; a null value means n1 was removed, while
        // n2 on the next line must keep its name.
        assertNull(general.child("n1").get().result.value)
        assertEquals("Someone else's", general.child("n2/name").get().result.value)
        MainScreen.barAndBack(activity, "Created nuggets")
    }
}
