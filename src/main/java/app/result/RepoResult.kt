package app.result

sealed class RepoResult {
    data class Success(val data: Any?) : RepoResult()
    /**
     * throwable is private, so only message is readable, yet equality compares both.
     */
    data class Error(val message: String?, private val throwable: Throwable?) : RepoResult()
    object Loading : RepoResult()
}
