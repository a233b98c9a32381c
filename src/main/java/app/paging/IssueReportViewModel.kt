/*
 * Holds the latest paged issue reports for a screen as a StateFlow, rebuilding the paging stream
 * from the repository each time collectReports is called with new filters.
 */
package app.paging

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.renrirel.knownuggetssdk.modelClasses.ResponsesForm
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class IssueReportViewModel(private val repository: PagingRepository) : ViewModel() {

    /**
     * Starts empty, so observers see an empty list before the first collectReports call.
     */
    private val _pagingData = MutableStateFlow<PagingData<ResponsesForm>>(PagingData.empty())
    val pagingData: StateFlow<PagingData<ResponsesForm>> = _pagingData.asStateFlow()

    private var collectJob: Job? = null

    fun collectReports(
        nuggetId: String,
        startTime: Long,
        endTime: Long,
        locationList: List<String>,
        reportedBy: String,
        issueType: String,
        etFreeText: String,
    ) {

        // Every call replaces the previous collector in viewModelScope. cachedIn keeps loaded pages for
        // the collector's lifetime, and collectLatest publishes each new PagingData.
        collectJob?.cancel()
        // The scope is cancelled when the ViewModel is cleared, which also stops the collector.
        collectJob = viewModelScope.launch {
            // The non-null filter strings here feed nullable repository parameters, so every
            // NuggetPagingSource built from this call has reportedBy and issueType set.
            repository.loadPagedData(
                nuggetId,
                startTime,
                endTime,
                locationList,
                reportedBy,
                issueType,
                etFreeText
            ).cachedIn(this).collectLatest { data ->
                _pagingData.value = data
            }
        }
    }

}
