/*
 * Exposes a live list of feeds collected from a flow. initRepository must be called before
 * loadFeeds, or no flow is collected and the returned LiveData keeps its empty list. Each
 * successful result adds its feed to the list, which is then posted again, and failed results are
 * dropped.
 */
package app.notes

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.database.DatabaseReference
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed
import data.flow.FlowProvider
import data.flow.UserFeedSource
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class NotesViewModel : ViewModel() {
    private var repository: FlowProvider?=null
    private val feeds=MutableLiveData<ArrayList<Feed>>(ArrayList())

    fun initRepository(clientOrgReference: DatabaseReference, userId:String){
        repository=UserFeedSource(clientOrgReference, userId)
    }

    fun loadFeeds(): MutableLiveData<ArrayList<Feed>>{
        viewModelScope.launch {
            repository?.flow()?.collect(FeedCollector(this@NotesViewModel))
        }
        return feeds
    }

    private class FeedCollector(private val viewModel:  NotesViewModel): FlowCollector<Result<Feed>>{
        override suspend fun emit(value: Result<Feed>) {
            // The same ArrayList is changed in place and posted again, so observers get the same
            // object each time.
            value.getOrNull()?.let { feed->
                val list = viewModel.feeds.value
                list?.add(feed)
                viewModel.feeds.postValue(list)
            }
        }
    }
}
