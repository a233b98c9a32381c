/*
 * Sets up a home screen that inflates its own layout, shows a feed, and opens SearchActivity when
 * the search card or search field is tapped, logging two select-content analytics events first.
 * Each new instance logs its screen name once. A view gets no lifecycle callbacks, so the host
 * must call onPause and onResume to pass them on to the feed.
 */
package com.renrirel.knownuggetssdk.views.superHome

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.compose.runtime.internal.StabilityInferred

import com.renrirel.knownuggetssdk.Analytics
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.search.SearchActivity
import com.renrirel.knownuggetssdk.views.feed.RecyclerViewFeed

@StabilityInferred(parameters = 0)
class SuperHomeView : RelativeLayout, View.OnClickListener {
    private var searchCard: CardView? = null
    private var searchInput: EditText? = null
    private var feed: RecyclerViewFeed? = null

    constructor(context: Context?) : super(context) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews()
    }

    /**
     * Each constructor calls this, so the view is set up the same way however it is inflated.
     * Inflating with attach set to true adds the layout as children of this view, so the lookups
     * below search inside it.
     */
    private fun initViews() {
        val inflater = LayoutInflater.from(context)
        val rootView = inflater?.inflate(AppResources.layout.view_super_home, this, true)
        searchCard = rootView?.findViewById(AppResources.id.cvSearch)
        searchInput = rootView?.findViewById(AppResources.id.etSearch)
        feed = rootView?.findViewById(AppResources.id.recyclerViewFeed)
        searchCard?.setOnClickListener(this)
        searchInput?.setOnClickListener(this)
        Analytics.logScreenName(context, "v2_SuperHome")
    }

    private fun openSearch() {
        val b = Bundle()
        b.putString("category", "SuperHomeSearch")
        Analytics.selectContentAnalytics(context, b)
        val selectData = Bundle()
        selectData.putString("category", "v2_sh_search_bar")
        Analytics.selectContentAnalytics(context, selectData)
        context.startActivity(Intent(context, SearchActivity::class.java))
    }

    /**
     * Both search views lead to the same action, and clicks from any other id are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            AppResources.id.cvSearch -> openSearch()
            AppResources.id.etSearch -> openSearch()
        }
    }

    /**
     * The host must call this and onResume itself so the feed can pause and resume its own work.
     */
    fun onPause() {
        feed?.onPause()
    }

    fun onResume() {
        feed?.onResume()
    }
}
