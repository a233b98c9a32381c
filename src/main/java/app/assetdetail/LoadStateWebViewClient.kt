package app.assetdetail

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

// Clears the loading flag when the page finishes and raises the error flag when loading fails
class LoadStateWebViewClient(
    private val loading: MutableState<Boolean>,
    private val error: MutableState<Boolean>,
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        loading.value = false
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?,
    ) {
        // Cleared here too, so a failed load does not depend on onPageFinished to stop loading.
        loading.value = false
        // Only ever set to true in this class.
        error.value = true
    }
}
