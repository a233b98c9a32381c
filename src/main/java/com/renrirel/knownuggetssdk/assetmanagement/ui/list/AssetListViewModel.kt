package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.assetmanagement.data.FirestoreAssetRepository
import com.renrirel.knownuggetssdk.assetmanagement.data.AssetSearchFilters
import com.renrirel.knownuggetssdk.assetmanagement.data.AssetResult
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset
import com.renrirel.knownuggetssdk.assetmanagement.domain.AssetFiles
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import firestore.provider.FirestoreProvider
import app.session.SessionStore
import assets.AssetField
import assets.MaintenanceStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import java.util.Locale

/**
 * ViewModel for the paged asset list with debounced search, filters and sorting.
 */
class AssetListViewModel(
    private val orgId: String,
    private val context: Context? = null,
    private val repo: FirestoreAssetRepository = FirestoreAssetRepository(orgId),
    internal val pageSize: Int = 10
) : ViewModel() {

    // UI state exposed to the screen
    internal val _uiState = MutableStateFlow(AssetListUiState(isLoading = true))
    val uiState: StateFlow<AssetListUiState> = _uiState.asStateFlow()

    // Filters last applied from the filter dialog
    private val _appliedFilters = MutableStateFlow<AppliedAssetFilters?>(null)

    // Search & raw filter flows
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    private val _filters = MutableStateFlow<Set<MaintenanceStatus>>(emptySet()) // for maintenance chips
    private val _sortField = MutableStateFlow<AssetField?>(null)
    /**
     * Sort order defaults to descending.
     */
    private val _sortAsc = MutableStateFlow(false)

    // Raw list of all loaded assets (for client-side filtering)
    internal val _fullAssets = MutableStateFlow<List<Asset>>(emptyList())

    private var currentSortField: AssetField = AssetField.CREATED_AT
    private var currentSortAsc: Boolean = false
    private var currentStatusFilter: MaintenanceStatus? = null // repo expects single status

    // Paging internals
    private var lastVisibleDoc: DocumentSnapshot? = null
    /**
     * Set from the repo's isEndReached; once true, page loads stop until a reset.
     */
    private var isEndReachedLocal = false
    /**
     * True while a Firestore page request is running; it is a flag, not a Job.
     */
    private var isLoadingPageJob = false

    // Job for when we subscribe to repo.assets
    private var repoCollectionJob: Job? = null

    // Use a class-level Job for RPC searches so we can cancel it
    private var rpcSearchJob: Job? = null

    private val _hasUserSelectedSort = MutableStateFlow(false)
    val hasUserSelectedSort: StateFlow<Boolean> = _hasUserSelectedSort.asStateFlow()

    internal val _isFilteredMode = MutableStateFlow(false)

    val isFilteredMode: StateFlow<Boolean> = _isFilteredMode.asStateFlow()

    private val _scrollToTopTrigger = MutableStateFlow(0)
    val scrollToTopTrigger: StateFlow<Int> = _scrollToTopTrigger.asStateFlow()

    /**
     * Page numbers for the RPC search start at 1.
     */
    private var currentRpcPage = 1
    internal var isRpcSearchActive = false
    internal var hasRpcSearchResults = false // Flag to track if RPC search found results

    init {
        // Prefetch data for filter dialogs in background
        prefetchFilterData()

        // Check if filters were persisted and should be restored
        checkAndRestoreFilters()

        observeFiltersAndSearch()
        // Don't call loadInitial here - let checkAndRestoreFilters decide what to load
    }

    /**
     * Apply filtering and search to fully loaded assets
     */
    internal fun applyFilteringSorting() {
        val query = _searchQuery.value.trim()

        // If query is present and network is available, don't apply local search filtering
        // as RPC search is already running in setSearchQuery
        val shouldSkipLocalSearch = query.isNotEmpty() && isNetworkAvailable()

        // Local filtering runs only when no RPC search is running or showing results and no query
        // is waiting for one online; otherwise it would overwrite server results.
        if (!isRpcSearchActive && !hasRpcSearchResults && !shouldSkipLocalSearch) {
            val q = query.lowercase(Locale.ROOT)
            val filteredList = if (q.isBlank()) _fullAssets.value else filterAssetsByQuery(_fullAssets.value, q)
            _uiState.update { it.copy(assets = filteredList) }
        }
    }

    /**
     * Apply sorting to fully loaded filtered data
     */
    private fun applySortingToFilteredData(field: AssetField, asc: Boolean) {
        val sortedList = when (field) {
            // Name and category compare lowercased; serial and location compare as stored, so case
            // affects their order.
            AssetField.NAME -> if (asc) _fullAssets.value.sortedBy { it.name.lowercase(Locale.ROOT) }
            else _fullAssets.value.sortedByDescending { it.name.lowercase(Locale.ROOT) }
            AssetField.SERIAL -> if (asc) _fullAssets.value.sortedBy { it.serialNumber }
            else _fullAssets.value.sortedByDescending { it.serialNumber }
            AssetField.CATEGORY -> if (asc) _fullAssets.value.sortedBy { it.category.lowercase(Locale.ROOT) }
            else _fullAssets.value.sortedByDescending { it.category.lowercase(Locale.ROOT) }
            AssetField.CURRENT_LOCATION -> if (asc) _fullAssets.value.sortedBy { it.currentLocation }
            else _fullAssets.value.sortedByDescending { it.currentLocation }
            AssetField.CREATED_AT -> if (asc) _fullAssets.value.sortedBy { it.createdAt }
            else _fullAssets.value.sortedByDescending { it.createdAt }
        }
        // The sorted order is written back to the full list so later local filtering keeps it.
        _fullAssets.value = sortedList
        _uiState.update { it.copy(assets = sortedList) }
    }

    private fun cancelRPCSearch() {
        rpcSearchJob?.cancel()
        rpcSearchJob = null
        isRpcSearchActive = false
        hasRpcSearchResults = false
        currentRpcPage = 1
        SessionStore.setTenantName(null)
    }

    private fun isNetworkAvailable(): Boolean {
        val ctx = context ?: return false
        return NetworkUtils.isNetworkConnected(ctx)
    }

    // ---- Public API ----

    fun setSearchQuery(q: String) {
        _searchQuery.value = q
        _uiState.update { it.copy(searchQuery = q) }

        val trimmedQuery = q.trim()
        // The trimmed query is persisted through setTenantName; an empty query is stored as null
        // so later takeIf checks see no active search.
        SessionStore.setTenantName(if (trimmedQuery.isEmpty()) null else trimmedQuery)
        SessionStore.clearAssets()
        if (trimmedQuery.isNotEmpty()) {
            if (isNetworkAvailable()) {
                // Search server-side
                performRPCSearch(trimmedQuery, 1)
            } else {
                // Search locally
                cancelRPCSearch()
                // Offline with nothing loaded, there is nothing to filter locally, so data is
                // loaded first.
                if (_fullAssets.value.isEmpty()) {
                    // If we are filtered, reload current filters with search
                    if (_isFilteredMode.value && SessionStore.hasSessionData()) {
                        reloadWithPersistedFilters()
                    } else {
                        loadInitial()
                    }
                } else {
                    applyFilteringSorting()
                }
            }
        } else {
            cancelRPCSearch()
            // Search cleared
            if (_isFilteredMode.value && SessionStore.hasSessionData()) {
                reloadWithPersistedFilters()
            } else {
                loadInitial()
            }
        }
    }

    /**
     * Reset the sort selection state and the sort fields to their defaults.
     */
    fun clearSort() {
        _hasUserSelectedSort.value = false
        // Reset sort to default values so that when user first opens sort dialog, default is displayed
        _sortField.value = AssetField.CREATED_AT
        _sortAsc.value = false
        currentSortField = AssetField.CREATED_AT
        currentSortAsc = false
        _uiState.update { it.copy(sortField = AssetField.CREATED_AT, sortAsc = false) }

        // Handle both filtered mode and regular mode
        if (_isFilteredMode.value) {
            // For filtered mode, apply default sorting to the already loaded data without reloading
            applySortingToFilteredData(AssetField.CREATED_AT, false)
        } else {
            // For regular mode, reload the list with default sorting
            loadInitial()
        }
    }

    fun setSort(field: AssetField, asc: Boolean) {
        // Mark that user has selected sort (for UI display logic)
        _hasUserSelectedSort.value = true
        _sortField.value = field
        _sortAsc.value = asc
        currentSortField = field
        currentSortAsc = asc
        _uiState.update { it.copy(sortField = field, sortAsc = asc) }

        // Handle both filtered mode and regular mode
        if (_isFilteredMode.value) {
            // In filtered mode, apply sorting to already loaded filtered data
            applySortingToFilteredData(field, asc)
        } else {
            // In regular mode, reload with server-side sorting
            loadInitial()
        }
    }

    fun toggleFilter(filter: MaintenanceStatus) {
        // Selecting the active status again clears it; at most one status is kept because the repo
        // takes a single one.
        val newFilter = if (currentStatusFilter == filter) null else filter
        currentStatusFilter = newFilter
        _uiState.update { it.copy(activeFilters = if (newFilter != null) setOf(newFilter) else emptySet()) }

        // Only trigger a new page/reset when NOT in filtered mode
        // If _isFilteredMode.value is true, we want to maintain the persisted data
        if (!_isFilteredMode.value) {
            loadInitial()
        }
    }

    fun applyFilters(
        category: String?,
        subCategory: String?,
        locationId: String?,
        insuranceStatus: String?
    ) {
        _isFilteredMode.value = true
        _appliedFilters.value = AppliedAssetFilters(category, subCategory, locationId, insuranceStatus)
        // Nothing is fetched here; isLoading stays true until a later call such as
        // setFilteredAssets or onFilterCancelled changes it.
        _uiState.update { it.copy(isLoading = true) }
    }

    /**
     * Decide what to show when the screen becomes visible again: refresh an edited asset,
     * restore a persisted search, restore persisted filters or load the first page.
     */
    fun checkAndRestoreFiltersIfNeeded() {
        val searchTag = SessionStore.getTenantName()?.takeIf { it.isNotEmpty() }

        if (SessionStore.hasEditedAsset()) {
            val editedAssetId = SessionStore.getEditedAssetId()
            // The edited-asset marker is cleared before any reload so it is handled only once.
            SessionStore.setHasEditedAsset(false)
            SessionStore.setEditedAssetId(null)

            // Without search results on screen, or with no id or an empty list, a single-item
            // refresh is not possible, so the whole list is rebuilt.
            if (!hasRpcSearchResults || editedAssetId == null || _uiState.value.assets.isEmpty()) {
                if (searchTag != null && isNetworkAvailable()) {
                    _searchQuery.value = searchTag
                    _uiState.update { it.copy(searchQuery = searchTag) }
                    hasRpcSearchResults = false
                    performRPCSearch(searchTag, 1)
                    return
                }
                if (SessionStore.hasSessionData()) {
                    _isFilteredMode.value = true
                    reloadWithPersistedFilters()
                    return
                }
                _isFilteredMode.value = false
                loadInitial()
                return
            }

            // Search results are shown: only replace the edited asset
            refreshEditedAssetInList(editedAssetId)
            if (searchTag != null && _searchQuery.value != searchTag) {
                _searchQuery.value = searchTag
                _uiState.update { it.copy(searchQuery = searchTag) }
            }
        } else {
            // Reload only when nothing is shown, or when the plain unfiltered list is shown;
            // filtered or search results already on screen are kept.
            if (_uiState.value.assets.isEmpty() || (!_isFilteredMode.value && !hasRpcSearchResults)) {
                if (searchTag != null && _uiState.value.assets.isEmpty() && isNetworkAvailable()) {
                    _searchQuery.value = searchTag
                    _uiState.update { it.copy(searchQuery = searchTag) }
                    performRPCSearch(searchTag, 1)
                    return
                }
                if (SessionStore.hasSessionData() && SessionStore.hasAssetList()) {
                    _isFilteredMode.value = true
                    restoreFromCachedFilteredAssets()
                    return
                }
                if (SessionStore.hasSessionData() && _uiState.value.assets.isEmpty()) {
                    _isFilteredMode.value = true
                    reloadWithPersistedFilters()
                    return
                }
                if (SessionStore.hasSessionData() && _uiState.value.assets.isNotEmpty()) {
                    _isFilteredMode.value = true
                    // Persisted filters with a list already on screen: only the mode flag is
                    // restored, and no reload happens.
                    return
                }
                if (!SessionStore.hasSessionData() && _uiState.value.assets.isEmpty()) {
                    _isFilteredMode.value = false
                    loadInitial()
                    return
                }
                _isFilteredMode.value = false
                return
            }

            if (searchTag != null && _searchQuery.value != searchTag) {
                _searchQuery.value = searchTag
                _uiState.update { it.copy(searchQuery = searchTag) }
            }
        }
    }

    fun clearFilters() {
        _isFilteredMode.value = false
        _appliedFilters.value = null
        SessionStore.clear()
        _searchQuery.value = ""

        lastVisibleDoc = null
        isEndReachedLocal = false
        hasRpcSearchResults = false

        _fullAssets.value = emptyList()
        _uiState.update {
            it.copy(
                isLoading = true,
                error = null,
                searchQuery = "",
                isEndReached = false
            )
        }

        viewModelScope.launch {
            loadNextPageInternal(initialLoad = true)
        }
    }

    fun loadInitial() {
        // If a search query exists, do not overwrite it with the first page;
        // isFilteredMode is ignored here because the user may be actively searching.
        val searchTag = SessionStore.getTenantName()?.takeIf { it.isNotEmpty() }

        // If network is available, search server-side with the persisted query
        if (searchTag != null && isNetworkAvailable()) {
            _searchQuery.value = searchTag
            _uiState.update { it.copy(searchQuery = searchTag) }
            performRPCSearch(searchTag, 1)
            return
        }

        // If in filtered mode with persisted data, reload current filters
        if (_isFilteredMode.value && SessionStore.hasSessionData()) {
            reloadWithPersistedFilters()
            return
        }

        lastVisibleDoc = null
        isEndReachedLocal = false
        hasRpcSearchResults = false // Reset RPC search flag

        // Clear currently loaded assets for fresh reload
        _fullAssets.value = emptyList()
        _uiState.update { it.copy(isLoading = true, error = null, isLoadingMore = false) }

        viewModelScope.launch {
            loadNextPageInternal(initialLoad = true)
        }
    }

    fun loadNextPage() {
        if (_searchQuery.value.trim().isNotEmpty()) {
            // Offline local search has no paging, so nothing more is loaded.
            if (isNetworkAvailable()) loadNextPageRPC()
            // skip next page loading for local search
            return
        }

        // In filtered mode, we don't load next page as we load all filtered results at once
        if (_isFilteredMode.value) {
            return
        }
        viewModelScope.launch {
            loadNextPageInternal(initialLoad = false)
        }
    }

    fun loadNextPageRPC() {
        // Skips while a page is loading or the last page was reached, so fast scrolling does not
        // request the same page twice.
        if (isRpcSearchActive && !_uiState.value.isLoadingMore && !_uiState.value.isEndReached) {
            val query = _searchQuery.value.trim()
            if (query.isNotEmpty()) {
                performRPCSearch(query, currentRpcPage + 1)
            }
        }
    }

    /**
     * Called after a successful asset create operation to refresh page 1.
     */
    fun onAssetCreated() {
        lastVisibleDoc = null
        isEndReachedLocal = false
        hasRpcSearchResults = false

        // Clear currently loaded assets for fresh reload
        _fullAssets.value = emptyList()
        _uiState.update { it.copy(isLoading = true, error = null, isEndReached = false) }

        viewModelScope.launch {
            loadNextPageInternal(initialLoad = true)
            // Trigger scroll to top after list is refreshed
            _scrollToTopTrigger.value = _scrollToTopTrigger.value + 1
        }
    }

    /**
     * Called when user cancels the filter dialog to ensure screen returns to normal state.
     */
    fun onFilterCancelled() {
        // Always set loading to false to ensure screen returns to normal state
        // This handles cases where the filter search was cancelled or never started
        _uiState.update { it.copy(isLoading = false) }
    }

    fun refresh() {
        // One-shot flag: it is cleared as soon as it is read, so only this refresh scrolls to the
        // top.
        val shouldScrollToTop = SessionStore.shouldScrollToTop()
        if (shouldScrollToTop) {
            SessionStore.setShouldScrollToTop(false)
        }

        val searchTag = SessionStore.getTenantName()?.takeIf { it.isNotEmpty() }

        if (searchTag != null && isNetworkAvailable()) {
            // The job is cancelled by hand rather than through cancelRPCSearch, because that would
            // also set the persisted query to null and the search just restored below would be
            // forgotten.
            rpcSearchJob?.cancel()
            rpcSearchJob = null
            isRpcSearchActive = false
            currentRpcPage = 1
            _searchQuery.value = searchTag
            _uiState.update { it.copy(searchQuery = searchTag) }
            performRPCSearch(searchTag, 1)
            if (shouldScrollToTop) {
                _scrollToTopTrigger.value = _scrollToTopTrigger.value + 1
            }
        } else {
            // This clears the persisted search query as well as the RPC state, so the offline path
            // falls back to filters or the repo stream.
            cancelRPCSearch()
            if (_isFilteredMode.value) {
                reloadWithPersistedFilters()
            } else {
                observeRepo()
            }
            if (shouldScrollToTop) {
                viewModelScope.launch {
                    // Give the list time to update before scrolling
                    delay(300)
                    _scrollToTopTrigger.value = _scrollToTopTrigger.value + 1
                }
            }
        }
    }

    // ---- Private helpers ----

    override fun onCleared() {
        super.onCleared()
        // viewModelScope is also cancelled on clear; the explicit cancels stop both collectors at
        // once.
        repoCollectionJob?.cancel()
        rpcSearchJob?.cancel()
    }

    private fun prefetchFilterData() {
        context?.let { ctx ->
            // Prefetch locations for location filter dialog
            ConfigsSyncHelper.getConfigLocations(ctx)

            viewModelScope.launch(Dispatchers.IO) {
            }
        }
    }

    private fun checkAndRestoreFilters() {
        // Check if we should restore/search by RPC
        val searchTag = SessionStore.getTenantName()?.takeIf { it.isNotEmpty() }

        if (searchTag != null) {
            // Restore search query and perform server-side search
            if (isNetworkAvailable()) {
                _searchQuery.value = searchTag
                _uiState.update { it.copy(searchQuery = searchTag) }
                performRPCSearch(searchTag, 1)
                return
            }
        }

        // Check if filters were persisted and should be restored
        if (SessionStore.hasSessionData() && SessionStore.hasAssetList()) {
            // Set filtered mode and restore from persisted asset list directly
            _isFilteredMode.value = true
            restoreFromCachedFilteredAssets()
        } else if (SessionStore.hasSessionData()) {
            // Reload current page with persisted filters
            _isFilteredMode.value = true
            reloadWithPersistedFilters()
        } else {
            loadInitial()
        }
    }

    /** Map the persisted insurance status label to the value expected by the RPC search. */
    private fun mapInsuranceStatusForRPC(status: String?): String? {
        // Case-insensitive substring match, first hit wins; for example "Due Soon" becomes
        // "EXPIRING SOON". Unknown labels give null, meaning no filter.
        if (status.isNullOrEmpty()) return null
        return when {
            status.contains("Up to Date", ignoreCase = true) -> "UP TO DATE"
            status.contains("Expired", ignoreCase = true) -> "EXPIRED"
            status.contains("Expiring Soon", ignoreCase = true) ||
                    status.contains("Due Soon", ignoreCase = true) -> "EXPIRING SOON"
            else -> null
        }
    }

    /** Map the persisted status label to the maintenance value expected by the RPC search. */
    private fun mapMaintenanceStatusForRPC(status: String?): String? {
        // Same matching as for insurance: substring, case-insensitive, checked in this order, null
        // when nothing matches.
        if (status.isNullOrEmpty()) return null
        return when {
            status.contains("Overdue", ignoreCase = true) -> "OVERDUE"
            status.contains("Due Soon", ignoreCase = true) -> "DUE SOON"
            status.contains("Due Later", ignoreCase = true) -> "DUE LATER"
            status.contains("Unknown", ignoreCase = true) -> "UNKNOWN"
            else -> null
        }
    }

    /**
     * Server-side search for [query], combined with the persisted filters, loading [page].
     */
    private fun performRPCSearch(query: String, page: Int) {
        // Cancel the previous search first so a slower earlier page cannot overwrite newer
        // results.
        rpcSearchJob?.cancel()
        isRpcSearchActive = true
        currentRpcPage = page
        // Page 1 shows the full-screen loader; later pages show only the load-more indicator.
        _uiState.update { it.copy(isLoading = page == 1, isLoadingMore = page > 1) }

        val categoryId = SessionStore.getEmail()?.takeIf { it.isNotEmpty() }
        val subCategoryId = SessionStore.getLanguageCode()?.takeIf { it.isNotEmpty() }
        val locationId = SessionStore.getConfigLocation()?.id?.takeIf { it.isNotEmpty() }
        val insuranceStatus = mapInsuranceStatusForRPC(SessionStore.getInsuranceStatus())
        val maintenanceStatus = mapMaintenanceStatusForRPC(SessionStore.getInsuranceStatus())
        val filters = AssetSearchFilters(categoryId, subCategoryId, locationId, insuranceStatus, maintenanceStatus)

        rpcSearchJob = viewModelScope.launch {
            // Loading is skipped; an error counts as an empty result.
            repo.performRPCSearch(query, filters, page, pageSize).collect { result ->
                if (result is AssetResult.Loading) return@collect
                val found = (result as? AssetResult.Success)?.assets.orEmpty().map { mapToAsset(it) }
                // Assets edited in this session replace the server copies with the same id.
                val pageAssets = mergeWithLocallyUpdatedAssets(found)
                // Page 1 replaces the list; later pages append and drop ids already shown.
                val combined = if (page == 1) pageAssets
                else (_fullAssets.value + pageAssets).distinctBy { it.id }

                // This flag stops applyFilteringSorting from replacing RPC results with a local
                // filter of them.
                hasRpcSearchResults = combined.isNotEmpty()
                _fullAssets.value = combined
                _uiState.update {
                    it.copy(
                        assets = combined,
                        searchQuery = query,
                        isLoading = false,
                        isLoadingMore = false,
                        isEndReached = pageAssets.size < pageSize,
                        error = null
                    )
                }
            }
        }
    }

    /**
     * Reload the list with the currently persisted SessionStore filters,
     * fetching all matching assets from Firestore.
     */
    internal fun reloadWithPersistedFilters() {
        // Set filtered mode flag to indicate we're working with filtered data
        _isFilteredMode.value = true

        // Check SessionStore for persisted asset list - if exists, use it directly
        val searchQuery = SessionStore.getTenantName()
        // A persisted query forces a fresh fetch because the cached filtered list was not narrowed
        // by that query.
        val hasSearchQuery = !searchQuery.isNullOrEmpty()

        if (SessionStore.hasAssetList() && !hasSearchQuery) {
            // Reload using persisted filtered asset list directly only if not searching
            restoreFromCachedFilteredAssets()
            return
        }

        // Fetch fresh filtered list from Firestore using current SessionStore filter values
        _uiState.update { it.copy(isLoading = true, error = null) }

        viewModelScope.launch {
            try {
                // A missing Firestore instance is reported as an error instead of throwing.
                val fbApp = KnowNuggetsSDK.getInstance().firebaseApp
                val db = FirestoreProvider.getFirestore(fbApp)
                if (db == null) {
                    _uiState.update { it.copy(isLoading = false, error = "Database unavailable") }
                    return@launch
                }

                // Build filtered query based on SessionStore values
                val baseRef = db.collection("clientOrganizations")
                    .document(orgId)
                    .collection("assets")
                    .whereEqualTo("isActive", true)

                var firestoreQuery = baseRef

                // categories
                val selectedCpu = SessionStore.getEmail()?.takeIf { it.isNotEmpty() }
                val selectedCpuName = SessionStore.getUserId()?.takeIf { it.isNotEmpty() }

                // The id filter takes precedence; the name is used only when no id is persisted.
                if (selectedCpu != null) {
                    firestoreQuery = firestoreQuery.whereEqualTo("categoryId", selectedCpu)
                } else if (selectedCpuName != null) {
                    firestoreQuery = firestoreQuery.whereEqualTo("category", selectedCpuName)
                }

                // sub categories
                val selectedSubCpu = SessionStore.getLanguageCode()?.takeIf { it.isNotEmpty() }
                val selectedSubCpuName = SessionStore.getSubCategoryName()?.takeIf { it.isNotEmpty() }

                if (selectedSubCpu != null) {
                    firestoreQuery = firestoreQuery.whereEqualTo("subCategoryId", selectedSubCpu)
                } else if (selectedSubCpuName != null) {
                    firestoreQuery =
                        firestoreQuery.whereEqualTo("subCategory", selectedSubCpuName)
                }

                // location
                val selectedLocation = SessionStore.getConfigLocation()?.takeIf {
                    it.id.isNotEmpty()
                }

                if (selectedLocation != null) {
                    firestoreQuery =
                        firestoreQuery.whereEqualTo("currentLocationId", selectedLocation.id)
                }

                // insurance status
                val selectedInsuranceStatus = SessionStore.getInsuranceStatus()
                // Only "Up to Date" and "Expired" map to the boolean field; any other label, such
                // as "Expiring Soon", adds no condition, so all insurance states are returned.
                if (!selectedInsuranceStatus.isNullOrEmpty()) {
                    val insuranceStatus = when {
                        selectedInsuranceStatus.contains("Up to Date", ignoreCase = true) -> true
                        selectedInsuranceStatus.contains("Expired", ignoreCase = true) -> false
                        else -> null
                    }
                    if (insuranceStatus != null) {
                        firestoreQuery =
                            firestoreQuery.whereEqualTo("insuranceStatus", insuranceStatus)
                    }
                }

                // Execute query and get ALL filtered results
                val snapshot = firestoreQuery.get().await()
                // This matches only the asset name, case-insensitively, unlike
                // filterAssetsByQuery, which also checks serial, client id and location.
                val searchQueryValue = SessionStore.getTenantName() ?: ""

                // Map all filtered documents to Asset objects and apply search filter if present
                val filteredAssets = snapshot.documents.mapNotNull { doc ->
                    val data = doc.data?.toMutableMap() ?: return@mapNotNull null
                    // The document id is not part of the document data, so it is added for
                    // mapToAsset to read.
                    data["id"] = doc.id

                    // Apply search filter on the asset name if query is present
                    if (searchQueryValue.isNotEmpty()) {
                        val name = data["name"] as? String ?: ""
                        if (name.contains(searchQueryValue, ignoreCase = true)) {
                            mapToAsset(data)
                        } else null
                    } else {
                        mapToAsset(data)
                    }
                }

                _fullAssets.value = filteredAssets
                // Every match is fetched at once, so the end is marked reached and loadNextPage
                // does nothing in filtered mode.
                _uiState.update {
                    it.copy(
                        assets = filteredAssets,
                        isLoading = false,
                        error = null,
                        isEndReached = true
                    )
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = "Failed to load filtered assets: ${e.message}"
                    )
                }
            }
        }
    }

    private fun observeFiltersAndSearch() {
        viewModelScope.launch {
            // StateFlows emit their current value; that first emission is skipped because init
            // already loads, so this runs on every later change. Each run resets paging and
            // reloads page 1 (unless the search goes to the server or filtered mode is on);
            // query changes wait 300 ms of quiet first.
            combine(
                _searchQuery.debounce(300),
                _filters,
                _sortField,
                _sortAsc
            ) { q, selectedStatuses, sortField, sortAsc ->
                Triple(q, selectedStatuses, sortField) to sortAsc
            }.drop(1).collect {
                // Filtered mode keeps its own fully loaded list; it must not be replaced.
                if (_isFilteredMode.value) return@collect
                // An online search is answered by performRPCSearch; its results must stay.
                if (it.first.first.trim().isNotEmpty() && isNetworkAvailable()) return@collect
                // Reset paging
                lastVisibleDoc = null
                isEndReachedLocal = false
                hasRpcSearchResults = false

                // Clear loaded assets
                _fullAssets.value = emptyList()
                _uiState.update { it.copy(assets = emptyList(), isLoading = true) }

                // Server-side fetch (page reset)
                loadNextPageInternal(initialLoad = true)
            }
        }
    }

    private fun observeRepo() {
        repoCollectionJob?.cancel()
        repoCollectionJob = viewModelScope.launch {
            repo.assets.collect { list ->
                // Merge with any locally updated assets to preserve status changes
                val mergedList = mergeWithLocallyUpdatedAssets(list)

                _fullAssets.value = mergedList

                // The current query is applied again to each emission, so an active local search
                // survives repo updates.
                val q = _searchQuery.value.trim().lowercase(Locale.ROOT)
                val filtered = if (q.isBlank()) mergedList else filterAssetsByQuery(mergedList, q)

                _uiState.update {
                    it.copy(
                        assets = filtered,
                        isLoading = false
                    )
                }
            }
        }
    }

    /**
     * Refresh a single edited asset in the list.
     * Fetches only the edited asset from Firestore without full list refresh.
     */
    private fun refreshEditedAssetInList(assetId: String) {
        viewModelScope.launch {
            try {
                val freshAsset = repo.getAssetById(orgId, assetId)
                if (freshAsset != null) {
                    // Update SessionStore to maintain consistency
                    SessionStore.putAsset(assetId, freshAsset)

                    // Update in the current list by replacing just this one item
                    val currentList = _fullAssets.value.toMutableList()
                    // If the edited asset is not in the loaded list, only SessionStore is updated
                    // and the visible list is left as is.
                    val index = currentList.indexOfFirst { it.id == assetId }
                    if (index >= 0) {
                        currentList[index] = freshAsset
                        _fullAssets.value = currentList
                        _uiState.update { it.copy(assets = currentList) }
                    }
                }
            } catch (e: Exception) {
                // Handle error to prevent crash - list may still show stale data
                Log.w("AssetListViewModel", "Failed to refresh edited asset: ${e.message}")
            }
        }
    }

    /**
     * Merge locally updated assets into newly loaded assets to preserve status changes.
     * Assets found in SessionStore replace the loaded ones with the same id.
     */
    internal fun mergeWithLocallyUpdatedAssets(freshAssets: List<Asset>): List<Asset> {
        // No locally stored assets means the loaded list passes through unchanged.
        if (!SessionStore.hasAssets()) {
            return freshAssets
        }
        return freshAssets.map { freshAsset ->
            val updatedAsset = SessionStore.getAsset(freshAsset.id) as? Asset
            updatedAsset ?: freshAsset
        }
    }

    /** Map a raw asset document to an [Asset], using defaults for missing or mistyped fields. */
    internal fun mapToAsset(data: Map<String, Any?>): Asset {
        // Entries that are not maps are skipped; missing file fields become empty strings.
        val images = (data["images"] as? List<*>)?.mapNotNull { item ->
            val file = item as? Map<*, *> ?: return@mapNotNull null
            AssetFiles(
                file["fileName"] as? String ?: "",
                file["url"] as? String ?: "",
                file["mimeType"] as? String ?: "",
                file["caption"] as? String ?: ""
            )
        } ?: emptyList()

        val attachments = (data["attachments"] as? List<*>)?.mapNotNull { item ->
            val file = item as? Map<*, *> ?: return@mapNotNull null
            AssetFiles(
                file["fileName"] as? String ?: "",
                file["url"] as? String ?: "",
                file["mimeType"] as? String ?: "",
                file["caption"] as? String ?: ""
            )
        } ?: emptyList()

        return Asset(
            data["id"] as? String ?: "",
            data["name"] as? String ?: "",
            data["clientAssetId"] as? String ?: "",
            data["category"] as? String ?: "",
            data["categoryId"] as? String ?: "",
            data["subCategory"] as? String ?: "",
            data["subCategoryId"] as? String ?: "",
            data["makeAndModel"] as? String ?: "",
            data["serialNumber"] as? String ?: "",
            (data["purchaseValue"] as? Number)?.toFloat() ?: 0f,
            (data["bookValue"] as? Number)?.toFloat() ?: 0f,
            data["purchaseCurrency"] as? String ?: "",
            (data["remainingLife"] as? Number)?.toFloat() ?: 0f,
            data["isActive"] as? Boolean ?: true,
            data["insuranceStatus"] as? Boolean,
            images,
            attachments,
            data["receivedDate"] as? Timestamp,
            data["lastMaintenanceDate"] as? Timestamp,
            data["nextMaintenanceDate"] as? Timestamp,
            data["insuranceExpiryDate"] as? Timestamp,
            data["createdAt"] as? Timestamp,
            data["updatedAt"] as? Timestamp,
            organization = data["organization"] as? String ?: "",
            currentLocation = data["currentLocation"] as? String ?: "",
            currentLocationId = data["currentLocationId"] as? String ?: "",
            uuid = data["uuid"] as? String ?: ""
        )
    }

    data class AppliedAssetFilters(
        val category: String? = null,
        val subCategory: String? = null,
        val locationId: String? = null,
        val insuranceStatus: String? = null,
        val assetNameQuery: String? = null
    )

    /**
     * While a query is set and the network is up, the RPC search owns the list, so Firestore
     * paging returns without touching state; offline, paging continues and the query is applied
     * locally below.
     */
    private suspend fun loadNextPageInternal(initialLoad: Boolean) {
        if (_searchQuery.value.trim().isNotEmpty() && isNetworkAvailable()) {
            // While a search is active and the network is available, results come from the RPC search
            return
        }

        /**
         * Only one page load at a time: viewModelScope runs on the main thread, so checking and
         * setting this flag before the first suspension keeps a second call from starting a
         * parallel load that would reuse the same lastVisibleDoc cursor.
         */
        if (isLoadingPageJob || isEndReachedLocal) return
        isLoadingPageJob = true

        if (!initialLoad) {
            _uiState.update { it.copy(isLoadingMore = true) }
        }

        try {
            val page = repo.getAssetsPage(
                orgId = orgId,
                limit = pageSize,
                afterDoc = lastVisibleDoc,
                sortField = currentSortField,
                ascending = currentSortAsc,
                statusFilter = currentStatusFilter
            )

            // Merge + deduplicate assets
            if (_searchQuery.value.trim().isEmpty() || !isNetworkAvailable()) {
                // distinctBy keeps the first occurrence, so an asset already in the list wins over
                // a repeated copy on the new page.
                val combined = (_fullAssets.value + page.items.filterIsInstance<Asset>())
                    .distinctBy { it.id } // IMPORTANT

                _fullAssets.value = combined

                lastVisibleDoc = page.lastVisible
                isEndReachedLocal = page.isEndReached

                val q = _searchQuery.value.trim().lowercase(Locale.ROOT)
                val filtered = if (q.isBlank()) combined else filterAssetsByQuery(combined, q)

                _uiState.update {
                    it.copy(
                        assets = filtered,
                        isLoading = false,
                        error = null,
                        isLoadingMore = false,
                        isEndReached = isEndReachedLocal
                    )
                }
            }
        } catch (t: Throwable) {
            _uiState.update {
                it.copy(
                    isLoading = false,
                    isLoadingMore = false,
                    error = t.message ?: "Failed to load page"
                )
            }
        } finally {
            // Cleared even on failure or cancellation; a stuck true would block every later page
            // load.
            isLoadingPageJob = false
        }
    }

    /** Simple client-side text search (name/serial/clientAssetId/location). */
    internal fun filterAssetsByQuery(list: List<Asset>, q: String): List<Asset> {
        // The caller passes q already lowercased; fields are lowercased before matching, so "pump"
        // matches "Water PUMP".
        if (q.isBlank()) return list
        return list.filter { a ->
            a.name.lowercase(Locale.ROOT).contains(q) ||
                    a.serialNumber.lowercase(Locale.ROOT).contains(q) ||
                    a.clientAssetId.lowercase(Locale.ROOT).contains(q) ||
                    a.currentLocation.lowercase(Locale.ROOT).contains(q)
        }
    }

    /**
     * Show the filtered asset list persisted in SessionStore without a server round trip.
     */
    private fun restoreFromCachedFilteredAssets() {
        val cachedAssets = SessionStore.getAssetList()
        // No cached list means nothing changes, including the loading state.
        if (cachedAssets == null) return
        viewModelScope.launch {
            try {
                val mapped = cachedAssets.mapNotNull { item ->
                    when (item) {
                        is Asset -> item.copy()
                        is Map<*, *> -> {
                            @Suppress("UNCHECKED_CAST")
                            val data = item as? Map<String, Any?> ?: return@mapNotNull null
                            mapToAsset(data)
                        }

                        is DocumentSnapshot -> {
                            val map = item.data ?: return@mapNotNull null
                            mapToAsset(map)
                        }

                        else -> null
                    }
                }
                // Store the full filtered dataset in _fullAssets for client-side operations
                _fullAssets.value = mapped
                _uiState.update {
                    it.copy(
                        assets = mapped,
                        isLoading = false,
                        isEndReached = true,
                        isLoadingMore = false,
                        error = null
                    )
                }
            } catch (t: Throwable) {
                _uiState.update { it.copy(isLoading = false, error = t.message ?: "Hmm there is some error") }
            }
        }
    }

    /**
     * Apply the filtered assets list to the ViewModel for display without a server round trip.
     * Takes Asset models or the filter sheet's field maps (document id under "id").
     *
     * The list is persisted in SessionStore, filtered mode is set and
     * _fullAssets and _uiState.assets are updated with the filtered data (isEndReached = true).
     */
    fun setFilteredAssets(filteredList: ArrayList<*>) {
        // Persisted so the filtered list can be restored without a refetch when the screen
        // returns.
        SessionStore.setAssetList(filteredList)
        viewModelScope.launch {
            @Suppress("UNCHECKED_CAST")
            val assets = filteredList.mapNotNull { it as? Asset ?: (it as? Map<String, Any?>)?.let(::mapToAsset) }
            _isFilteredMode.value = true
            _fullAssets.value = assets
            _uiState.update {
                it.copy(
                    assets = assets,
                    isLoading = false,
                    isLoadingMore = false,
                    isEndReached = true
                )
            }
        }
    }

}
