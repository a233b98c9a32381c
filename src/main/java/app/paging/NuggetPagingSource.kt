/*
 * Pages issue report responses for one nugget by calling a filter RPC with an offset and a count,
 * turning its callback into a suspend result. Keys are item offsets, not page numbers: load asks
 * fetchPage for loadSize items starting at the key, and neighbouring page keys are that offset
 * plus or minus the size. getRefreshKey picks the offset to reload from after invalidation.
 */
package app.paging

import android.content.Context
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.google.gson.Gson
import com.renrirel.knownuggetssdk.fbHelpers.filter.FilterRPCHelper
import com.renrirel.knownuggetssdk.modelClasses.ResponsesForm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class NuggetPagingSource(
    private val context: Context?,
    private val nuggetId: String,
    private val startTime: Long,
    private val endTime: Long,
    private val locationList: List<String>,
    private val reportedBy: String?,
    private val issueType: String?,
    private val freeText: String?
) : PagingSource<Int, ResponsesForm>() {

    override fun getRefreshKey(state: PagingState<Int, ResponsesForm>): Int? {
        // Recovers the anchor page's own start offset: with nextKey 100 and 50 items it returns
        // 50; for the last page, which has no nextKey, it uses prevKey plus the configured page
        // size.
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            anchorPage?.nextKey?.minus(anchorPage.data.size)
                ?: anchorPage?.prevKey?.plus(state.config.pageSize)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ResponsesForm> {
        // A null key means the first load, which starts at offset zero.
        val currentPage = params.key ?: 0
        val pageSize = params.loadSize

        return try {
            val responsesForm = fetchPage(pageSize , currentPage)
            // With loadSize 50 at offset 50, prevKey is 0 and nextKey is 100 if 50 items come
            // back; fewer than 50, including an empty list, ends paging.
            LoadResult.Page(
                data = responsesForm,
                prevKey = if (currentPage == 0) null else (currentPage - pageSize).coerceAtLeast(0),
                nextKey = if (responsesForm.size < pageSize) null else currentPage + pageSize
            )
        } catch (e: Exception) {
            // Exceptions thrown while fetching become an error state the Paging UI can retry
            // instead of a crash.
            LoadResult.Error(e)
        }
    }

    private suspend fun fetchPage(pageSize: Int, currentPage: Int): List<ResponsesForm> {
        return withContext(Dispatchers.IO) {
            // suspendCoroutine parks the IO coroutine until the listener resumes it with the
            // collected list.
            suspendCoroutine { continuation ->
                val result = ArrayList<ResponsesForm>()
                // Without a context, reportedBy or issueType the RPC is never made and the page is
                // empty, which load treats as the end of data.
                context?.let { ctx ->
                    reportedBy?.let { reportedBy ->
                        issueType?.let { issueType ->
                            FilterRPCHelper.raiseFilterRPC(
                                ctx,
                                nuggetId,
                                startTime,
                                endTime,
                                locationList,
                                reportedBy,
                                issueType,
                                "",
                                ArrayList(),
                                "",
                                freeText?.trim() ?: "",
                                pageSize,
                                currentPage,
                                object : FilterRPCHelper.FilterDataListener {
                                    override fun onFilterDataReceived(list: ArrayList<*>?) {
                                        if (!list.isNullOrEmpty()) {

                                            // Only map items are kept; each is turned into a JSON
                                            // tree and parsed by Gson into ResponsesForm, so
                                            // fields match by their map keys.
                                            for (item in list) {
                                                (item as? Map<*, *>)?.let { map ->

                                                    val jsonNo = Gson().toJsonTree(map).asJsonObject

                                                    val responsesForm =
                                                        Gson().fromJson(jsonNo, ResponsesForm::class.java)!!
                                                    result.add(responsesForm)

                                                }

                                            }
                                            try {
                                                continuation.resume(result)
                                            } catch (ex: Exception) {
                                                continuation.resume(emptyList())

                                            }
                                        } else {
                                            continuation.resume(result)
                                        }
                                    }

                                    // A cancelled request resolves to an empty page rather than an
                                    // error, so paging stops instead of retrying.
                                    override fun onFilteredDataCancelled() {
                                        try {
                                            continuation.resume(emptyList())
                                        } catch (ex: Exception) {
                                            continuation.resume(emptyList())

                                        }                            }
                                }
                            )
                        } ?: continuation.resume(emptyList())
                    } ?: continuation.resume(emptyList())
                } ?: continuation.resume(emptyList())
            }
        }
    }
}
