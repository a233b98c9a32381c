package app.assetdetail

import com.renrirel.knownuggetssdk.assetmanagement.data.AssetTimelineItem
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset

/**
 * UI State for Asset Detail Screen
 */
data class AssetDetailUiState(
    val isLoading: Boolean = false,
    val asset: Asset? = null,
    val historyItems: List<AssetTimelineItem> = emptyList(),
    val groupedHistory: List<Pair<String, List<AssetTimelineItem>>> = emptyList(),
    val error: String? = null,
    val isLoadingMore: Boolean = false,
    val isEndReached: Boolean = false,
    // Upload state
    val isUploading: Boolean = false,
    val uploadProgress: Int = 0,
    val uploadError: String? = null,
    val uploadSuccess: Boolean = false
)
