package app.result

sealed class Result2 {
    data class Success(val data: Any?) : Result2()
    /**
     * throwable is private, so only message is readable, yet equality compares both.
     */
    data class Error(val message: String?, private val throwable: Throwable?) : Result2()
    object Loading : Result2()
}
