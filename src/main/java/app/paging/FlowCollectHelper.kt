package app.paging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** Lets Java code collect a Flow: every value is handed to action on the main thread until the flow ends. */
object FlowCollectHelper {
    fun <T> collect(flow: Flow<T>, action: (T) -> Unit): Job =
        CoroutineScope(Dispatchers.Main).launch {
            flow.collect { action(it) }
        }
}
