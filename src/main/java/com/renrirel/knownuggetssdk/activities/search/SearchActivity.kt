/*
 * Shows the search screen and titles its toolbar. When the SearchView listener reports a selected
 * nugget, it opens NuggetActivity with the nugget, its author, the nugget's classificationType and
 * the isFromSearch flag in the extras.
 */
package com.renrirel.knownuggetssdk.activities.search

import android.content.Intent
import android.os.Bundle
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.views.search.SearchView

class SearchActivity : BaseToolbarActivity(), SearchView.SearchViewListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppResources.layout.activity_search)
        setToolbarTitle(getString(AppResources.string.search))

    }

    /**
     * nugget must be non-null, because classificationType is read with !!. author is stored as
     * given, even when it is null.
     */
    override fun onSearchNuggetSelected(nugget: Nugget?, author: User?, isFromSearch: Boolean) {
        val intent = Intent(this, NuggetActivity::class.java)
        val nuggetBundle = Bundle()
        nuggetBundle.putSerializable("nugget", nugget)
        nuggetBundle.putSerializable("author", author)
        nuggetBundle.putString("classificationType", nugget!!.classificationType)
        nuggetBundle.putBoolean("isFromSearch", isFromSearch)
        intent.putExtras(nuggetBundle)
        startActivity(intent)
    }
}
