/*
 * Exposes the repository's growing task list as paging data and releases its Firebase listeners
 * when the ViewModel is cleared.
 */
package com.renrirel.knownuggetssdk.views.tasknew.paginationHelper

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class TaskListViewModel(
    private val repository: TaskListRepository
) : ViewModel() {

    /**
     * Each emission becomes one static PagingData holding the whole list, cached in
     * viewModelScope.
     */
    val feedFlow: Flow<PagingData<Feed>> =
        repository.feedFlow.map { PagingData.from(it) }.cachedIn(viewModelScope)

    override fun onCleared() {
        repository.removeListeners()
    }
}
