package com.renrirel.knownuggets.service.fragments.overTime

import com.renrirel.knownuggets.service.tap
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.google.firebase.database.FirebaseDatabase
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen

/**
 * Test support for the request screens: an org whose only bottom tab is More, its "My requests"
 * section the org's leave modules and, for a supervisor, the "Manager tools" (MainActivity stores
 * both lists from the org's preferences), and the main screen showing that tab.
 */
object MoreTab {

    /** Signs in to that org with [myRequests] as its leave modules; [user] adds fields to the signed-in user. */
    fun signIn(myRequests: List<String> = emptyList(), supervisor: Boolean = false,
               user: Map<String, Any> = emptyMap()): FirebaseDatabase =
        MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("more"),
            "moreTabConfig" to mapOf("otherModules" to emptyList<String>(), "leaveModules" to myRequests)), supervisor, user)

    fun open(): MainActivity = MainScreen.open()

    /** Taps the row labelled [label] in the section list [listId]; returns the screen it opens. */
    fun tap(main: MainActivity, listId: Int, label: String): Fragment {
        val row = rows(main.findViewById(listId))
            .first { it.findViewById<TextView>(AppResources.id.textview_more_item).text == label }
        onScreen(row.findViewById(AppResources.id.cl_more_items)).tap()
        Session.idle()
        return main.supportFragmentManager.findFragmentById(AppResources.id.framelayout_more_list)!!
    }

    /** The rows of a list as the screen's window laid them out. */
    fun rows(list: RecyclerView): List<View> {
        Session.idle()
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Scrolls [view] into the window, as a user scrolls the screen to it. */
    fun onScreen(view: View): View {
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        Session.idle()
        return view
    }
}
