/*
 * Builds AssetHistoryViewModel instances bound to one organisation id and one asset id, for a
 * ViewModelProvider to call when it needs one.
 */
package viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.assetdetail.AssetHistoryViewModel

/**
 * Creates the per-asset view model for the given organisation and asset ids.
 */
class AssetViewModelFactory(
  private val context: Context,
  private val orgId: String,
  private val assetId: String
) : ViewModelProvider.Factory {
  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    // isAssignableFrom is also true for supertypes, so asking for ViewModel itself yields an
    // AssetHistoryViewModel, while any unrelated class throws.
    if (modelClass.isAssignableFrom(AssetHistoryViewModel::class.java)) {
      return AssetHistoryViewModel(
        organizationId = orgId,
        assetId = assetId,
        context = context
      ) as T
    }
    throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
  }
}
