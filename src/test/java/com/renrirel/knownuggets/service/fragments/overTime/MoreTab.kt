package com.renrirel.knownuggets.service.fragments.overTime

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils
import org.robolectric.Robolectric

/**
 * Test support for the request screens: MainActivity with a More tab whose "My requests" and
 * "Manager tools" sections hold the given modules (the lists MainActivity stores from the org's
 * preferences), showing the More tab.
 */
object MoreTab {

    fun open(myRequests: String = "", managerTools: String = ""): MainActivity {
        SharedPrefsUtils.set("Knownuggets", "bottom_tab_strings", "more")
        SharedPrefsUtils.set("Knownuggets", "more_tab_contents", "")
        SharedPrefsUtils.set("Knownuggets", "leave_request_contents", myRequests)
        SharedPrefsUtils.set("Knownuggets", "manager_contents", managerTools)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        return main
    }

    /** Taps the row labelled [label] in the section list [listId]; returns the screen it opens. */
    fun tap(main: MainActivity, listId: Int, label: String): Fragment {
        val list = main.findViewById<RecyclerView>(listId)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 1920)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(AppResources.id.textview_more_item).text == label }
        row.findViewById<View>(AppResources.id.cl_more_items).performClick()
        Session.idle()
        return main.supportFragmentManager.findFragmentById(AppResources.id.framelayout_more_list)!!
    }

    /** Lays out a list of the opened screen so its rows exist. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
}
