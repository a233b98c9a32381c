/*
 * Builds the Pager flow of issue reports for one set of filters, with pages of 50 items and no
 * placeholders.
 */
package app.paging

import android.content.Context
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.renrirel.knownuggetssdk.modelClasses.ResponsesForm
import kotlinx.coroutines.flow.Flow

class PagingRepository(private val context: Context?) {

    fun loadPagedData(
        nuggetId: String,
        startTime: Long,
        endTime: Long,
        locationList: List<String>,
        reportedBy: String?,
        issueType: String?,
        freeText: String?
    ): Flow<PagingData<ResponsesForm>> {
        // The factory runs again on each invalidation, giving a fresh NuggetPagingSource with the
        // same captured filters; equal initial and page sizes keep offsets moving in steps of 50.
        return Pager(
            config = PagingConfig(
                pageSize = 50,
                enablePlaceholders = false,
                initialLoadSize = 50
            ),
            pagingSourceFactory = {
                NuggetPagingSource(
                    context,
                    nuggetId,
                    startTime,
                    endTime,
                    locationList,
                    reportedBy,
                    issueType,
                    freeText
                )
            }
        ).flow
    }
}
