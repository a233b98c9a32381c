/*
 * Loads one asset's history page by page and publishes it, with upload status, through a single
 * StateFlow of AssetDetailUiState. refresh resets the cursor and accumulated lists and then
 * fetches the first page. Each loadMore appends the page after lastVisibleDocument and regroups
 * everything loaded so far. loadGeneration lets a reset or full reload discard results from loads
 * already in flight. After a successful addNote or addAttachments, reloadHistory swaps the paged
 * data for the full unpaged history and marks the end as reached.
 */
package app.assetdetail

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.firestore.DocumentSnapshot
import com.renrirel.knownuggetssdk.assetmanagement.data.AssetHistory
import com.renrirel.knownuggetssdk.assetmanagement.data.AssetHistoryMapper
import com.renrirel.knownuggetssdk.assetmanagement.data.AssetHistoryRepository
import com.renrirel.knownuggetssdk.assetmanagement.data.AssetTimelineItem
import com.renrirel.knownuggetssdk.assetmanagement.data.HistoryAttachment
import com.renrirel.knownuggetssdk.assetmanagement.data.UserInfo
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * An empty assetId turns off all loading, because init, refresh and loadMore each return without
 * fetching.
 */
class AssetHistoryViewModel(
    private val organizationId: String,
    private val assetId: String,
    private val historyRepository: AssetHistoryRepository = AssetHistoryRepository(),
    val context: Context,
    private val pageSize: Int = 20
) : ViewModel() {

    private val _uiState = MutableStateFlow(AssetDetailUiState())
    val uiState: StateFlow<AssetDetailUiState> = _uiState.asStateFlow()

    /**
     * Paging cursor for the repository; null means the next request starts from the first page.
     */
    private var lastVisibleDocument: DocumentSnapshot? = null
    private val timelineItems = mutableListOf<AssetTimelineItem>()
    /**
     * Every loaded entry is kept so that groupByDate can be rerun over the whole accumulated
     * history on each page, not just over the new items.
     */
    private val rawHistory = mutableListOf<AssetHistory>()
    private var loadingInProgress = false
    /**
     * A page load captures this value and drops its result if it has changed. For example, a load
     * starts at generation 1, refresh raises it to 2, and the old page is discarded on return.
     */
    private var loadGeneration = 0

    init {
        if (assetId.isNotEmpty()) {
            refresh()
        }
    }

    fun setAsset(asset: Asset) {
        _uiState.update { it.copy(asset = asset) }
    }

    fun refresh() {
        if (assetId.isEmpty()) return
        lastVisibleDocument = null
        timelineItems.clear()
        rawHistory.clear()
        // Clearing the in-progress flag and isEndReached before launching is required, since
        // loadPage returns early if either is set.
        loadGeneration++
        loadingInProgress = false
        _uiState.update { it.copy(isEndReached = false) }
        viewModelScope.launch {
            loadPage(reset = true)
        }
    }

    fun loadMore() {
        if (assetId.isEmpty()) return
        viewModelScope.launch {
            loadPage(reset = false)
        }
    }

    private suspend fun loadPage(reset: Boolean) {
        // Concurrent calls and calls after the last page are no-ops, so repeated scroll triggers
        // cannot request the same cursor twice.
        if (loadingInProgress || _uiState.value.isEndReached) return
        loadingInProgress = true
        val generation = loadGeneration
        if (!reset) {
            _uiState.update { it.copy(isLoadingMore = true) }
        } else {
            _uiState.update { it.copy(isLoading = true, error = null) }
        }
        val result = historyRepository.getAssetHistoryPage(
            organizationId = organizationId,
            assetId = assetId,
            limit = pageSize,
            lastDocument = lastVisibleDocument
        )
        // A stale result returns without touching loadingInProgress, which now belongs to the
        // newer load.
        if (generation != loadGeneration) return
        result.onSuccess { page ->
            @Suppress("UNCHECKED_CAST")
            val items = page.items as List<AssetHistory>
            // Update timeline
            timelineItems.addAll(AssetHistoryMapper.toTimelineItems(items, context))
            // --- Update grouped history ---
            rawHistory.addAll(items)
            // The copy gives the mapper a snapshot that later appends to rawHistory cannot change.
            val grouped = AssetHistoryMapper.groupByDate(rawHistory.toList(), context)
            lastVisibleDocument = page.lastVisible
            _uiState.update {
                it.copy(
                    isLoading = false,
                    isLoadingMore = false,
                    historyItems = timelineItems.toList(),
                    groupedHistory = grouped,
                    isEndReached = page.isEndReached,
                    error = null
                )
            }
        }.onFailure { e ->
            _uiState.update {
                // On failure the cursor and loaded items stay as they were, so a later loadMore
                // retries the same page.
                it.copy(
                    isLoading = false,
                    isLoadingMore = false,
                    error = e.message ?: "Failed to load history"
                )
            }
        }
        loadingInProgress = false
    }

    // Reloads the full (unpaged) history into the timeline and grouped lists
    private fun reloadHistory() {
        viewModelScope.launch {
            // A failed full reload is ignored, which leaves the current lists and state unchanged.
            historyRepository.getAssetHistory(organizationId, assetId)
                .onSuccess { history ->
                    val items = AssetHistoryMapper.toTimelineItems(history, context)
                    val grouped = AssetHistoryMapper.groupByDate(history, context)
                    // The accumulated lists are replaced with the full history, which counts as
                    // the last page having arrived.
                    loadGeneration++
                    loadingInProgress = false
                    rawHistory.clear()
                    rawHistory.addAll(history)
                    timelineItems.clear()
                    timelineItems.addAll(items)
                    // Setting isEndReached stops loadMore from paging further on top of a list
                    // that is already complete.
                    _uiState.update { it.copy(historyItems = items, groupedHistory = grouped, isEndReached = true,
                        isLoading = false, isLoadingMore = false) }
                }
        }
    }

    // --- Upload logic ---
    fun markUploadStart() {
        _uiState.update {
            it.copy(
                isUploading = true,
                uploadProgress = 0,
                uploadError = null,
                uploadSuccess = false
            )
        }
    }

    fun setProgress(progress: Int) {
        // Out-of-range values are clamped, so 130 becomes 100 and -5 becomes 0.
        _uiState.update { it.copy(uploadProgress = progress.coerceIn(0, 100)) }
    }

    fun setError(error: String) {
        _uiState.update { it.copy(isUploading = false, uploadError = error) }
    }

    fun addNote(noteText: String, attachments: List<HistoryAttachment>, userInfo: UserInfo) {
        viewModelScope.launch {
            _uiState.update { it.copy(isUploading = true) }
            historyRepository.addNote(organizationId, assetId, noteText, attachments, userInfo)
                .onSuccess {
                    _uiState.update {
                        it.copy(
                            isUploading = false,
                            uploadSuccess = true
                        )
                    }
                    // This runs only after the success state is published, and it replaces the
                    // paged timeline with the full history.
                    reloadHistory() // Reload timeline after adding
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isUploading = false, uploadError = e.message) }
                }
        }
    }

    fun addAttachments(attachments: List<HistoryAttachment>, userInfo: UserInfo) {
        viewModelScope.launch {
            _uiState.update { it.copy(isUploading = true) }
            historyRepository.addAttachments(organizationId, assetId, attachments, userInfo)
                .onSuccess {
                    _uiState.update {
                        it.copy(
                            isUploading = false,
                            uploadSuccess = true,
                            uploadProgress = 0
                        )
                    }
                    reloadHistory()
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isUploading = false, uploadError = e.message) }
                }
        }
    }

    fun resetUploadState() {
        // isUploading and uploadProgress are left untouched. Only the one-shot success and error
        // outcomes are cleared.
        _uiState.update { it.copy(uploadError = null, uploadSuccess = false) }
    }
}
