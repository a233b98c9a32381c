/*
 * Shows a file from a URL in a full-size column with a header bar above a content area. The header
 * holds the display name and buttons to open the file externally or close the viewer. The content
 * area either embeds a WebView pointed at the viewer URL built from the file URL, or falls back to
 * an icon card with a download button. The caller owns the hasError and isLoading states and
 * passes them in. The WebView's client gets the same two states, and each recomposition reads them
 * to choose between the WebView, a spinner overlay and the fallback card.
 */
package app.assetdetail

import android.content.Context
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * The two MutableStates are shared rather than created here, so any write to them from elsewhere
 * triggers recomposition of Content.
 */
class FileViewerContent(
    private val fileUrl: String,
    private val context: Context,
    private val onClose: () -> Unit,
    private val hasError: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        // Keyed on fileUrl, so the previewability check runs once per URL instead of on every
        // recomposition; fileUrl never changes for an instance.
        val isPreviewable = remember(fileUrl) { isPreviewable(fileUrl) }

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header toolbar
            Row(
                modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceVariant).padding(8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f gives the name whatever width the icon buttons leave, so they stay
                // visible; maxLines 1 keeps the header a single row.
                Text(
                    text = getDisplayName(fileUrl),
                    modifier = Modifier.weight(1f).padding(start = 8.dp),
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium
                )

                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    IconButton(
                        onClick = { openInExternalApp(context, fileUrl) },
                        content = AssetMediaComposables.openExternallyPlainIcon
                    )

                    // onClose is passed straight through; closing does not touch hasError or
                    // isLoading.
                    IconButton(onClick = onClose, content = AssetMediaComposables.closeIconPlain)
                }
            }

            // Content area
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // The WebView stays in composition only while no error is flagged, and the
                // fallback card replaces it once hasError turns true. The factory runs only when
                // the view enters composition, so later recompositions do not reload the page.
                if (!hasError.value && isPreviewable) {
                    AndroidView(
                        factory = { ctx ->
                            createWebView(fileUrl, isLoading, hasError, ctx)
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }

                // Drawn after the WebView in the same Box, so the spinner sits on top of the page
                // while isLoading is true.
                if (isLoading.value && isPreviewable) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }

                // Fallback for two cases: a file type that isPreviewable rejects, which never
                // tries the WebView, or a previewable file whose load has flagged an error.
                if (hasError.value || !isPreviewable) {
                    // For an extension such as pdf, the label below reads .PDF file.
                    val fileExtension = getFileExtension(fileUrl)
                    val (icon, color) = getFileIcon(fileExtension)

                    Column(
                        modifier = Modifier.fillMaxSize().padding(32.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            imageVector = icon,
                            contentDescription = "File",
                            modifier = Modifier.size(64.dp),
                            tint = color
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // A file that isPreviewable rejects gets the first message; a previewable
                        // file with hasError true gets the second.
                        Text(
                            text = if (!isPreviewable) "This file type cannot be previewed" else "Cannot preview this file",
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodyLarge
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        // File extension info
                        Text(
                            text = ".${fileExtension.uppercase()} file",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        Button(
                            onClick = { openFileExternally(context, fileUrl) },
                            content = AssetMediaComposables.downloadButtonContent
                        )
                    }
                }
            }
        }
    }

    /**
     * Turns on JavaScript, DOM storage, a wide viewport with overview fit, and pinch zoom without
     * on-screen zoom buttons. Loading from file and content URLs is turned off. The page loads
     * from toViewerUrl(url), not from the raw URL.
     */
    private fun createWebView(
        url: String,
        isLoading: MutableState<Boolean>,
        hasError: MutableState<Boolean>,
        context: Context
    ): WebView =
            WebView(context).apply {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                builtInZoomControls = true
                displayZoomControls = false
                setSupportZoom(true)
                setAllowFileAccess(false)
                setAllowContentAccess(false)
                pluginState = WebSettings.PluginState.ON
            }
            // Set before loadUrl so the client is already attached for the first page load.
            webViewClient = LoadStateWebViewClient(isLoading, hasError)
            loadUrl(toViewerUrl(url))
    }

    /**
     * Both openInExternalApp and openFileExternally call openExternalUrl with the same arguments,
     * so the header button and the fallback button behave the same way.
     */
    private fun openInExternalApp(context: Context, url: String) {
        openExternalUrl(context, url)
    }

    private fun openFileExternally(context: Context, url: String) {
        openExternalUrl(context, url)
    }
}
