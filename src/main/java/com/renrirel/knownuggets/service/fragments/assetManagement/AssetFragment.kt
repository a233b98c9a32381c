/*
 * Hosts a Compose asset list inside a view-based fragment. onCreateView inflates the layout,
 * builds an AssetListViewModel scoped to the host activity and sets AssetListScreen as the content
 * of the embedded ComposeView. Tapping an asset opens AssetDetailActivity for the current
 * organization. Each onResume asks the view model to refresh.
 */
package com.renrirel.knownuggets.service.fragments.assetManagement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggetssdk.activities.assetManagement.AssetDetailActivity
import com.renrirel.knownuggetssdk.assetmanagement.ui.factory.AssetListViewModelFactory
import com.renrirel.knownuggetssdk.assetmanagement.ui.list.AssetListScreen
import com.renrirel.knownuggetssdk.assetmanagement.ui.list.AssetListViewModel
import com.renrirel.knownuggetssdk.utils.DataUtils

class AssetFragment : Fragment() {

    private lateinit var viewModel: AssetListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(AppResources.layout.fragment_asset, container, false)

        // The !! makes a stored organization a precondition: if none is returned, view creation
        // throws a NullPointerException.
        val organization = DataUtils.getOrganization(context)!!

        val factory = AssetListViewModelFactory(organization, requireContext())

        // Because the view model is scoped to requireActivity(), the same instance is reused
        // across view recreations and by other fragments of that activity. The factory is used
        // only when no instance exists yet.
        viewModel = ViewModelProvider(requireActivity(), factory).get(AssetListViewModel::class.java)

        val composeView =
            view.findViewById<ComposeView>(AppResources.id.compose_view_asset_list)

        // Disposes the composition when the fragment's view lifecycle is destroyed, so it does not
        // outlive the inflated view.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )

        composeView.setContent {
            AssetListScreen(
                viewModel = viewModel,
                onAssetClick = { createdAsset ->

                    AssetDetailActivity.start(
                        composeView.context,
                        organization,
                        createdAsset
                    )
                },
                onAddClick = {
                }
            )
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // viewModel is assigned only in onCreateView, so this guard avoids an
        // UninitializedPropertyAccessException when no view was created.
        if (::viewModel.isInitialized) {
            viewModel.refresh()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): AssetFragment {
            val fragment = AssetFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
