/*
 * Lets ViewModelProvider create IssueReportViewModel with the shared repository; asking for any
 * other ViewModel class throws IllegalArgumentException.
 */
package app.paging

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PagingViewModelFactory(private val repository: PagingRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // The unchecked cast holds because the class check just passed.
            modelClass.isAssignableFrom(IssueReportViewModel::class.java) -> IssueReportViewModel(
                repository
            ) as T

            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
