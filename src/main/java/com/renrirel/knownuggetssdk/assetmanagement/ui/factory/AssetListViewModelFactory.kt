/*
 * ViewModelProvider factory that builds AssetListViewModel with an organisation id and a Context;
 * a request for any other class throws.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renrirel.knownuggetssdk.assetmanagement.ui.list.AssetListViewModel

/**
 * Creates the asset list view model for the given organisation.
 */
class AssetListViewModelFactory(
    private val orgId: String,
    private val context: Context
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of AssetListViewModel, so the
        // unchecked cast to T holds in every case that passes.
        if (modelClass.isAssignableFrom(AssetListViewModel::class.java)) {
            return AssetListViewModel(orgId, context) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
