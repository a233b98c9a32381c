/*
 * Renders an asset's detail screen with two tabs: the asset info plus its grouped history
 * timeline, and the asset's media. AssetDetailScreen collects the view model's state, gives it the
 * asset once, shows upload errors in a snackbar, and switches between an inline editing flow and
 * AssetDetailContent. AssetDetailContent builds the scaffold: a top bar with back and edit
 * actions, a note input bar with upload progress on the first tab only, and the tab body. The edit
 * action runs openAssetEditor, which fetches a fresh copy of the asset, opens the create activity
 * and finishes the current one. InfoCardWithTimeline shows a loading, error or list state, fills
 * the list through buildContentList, and asks the view model for more history as the user nears
 * the end of the list.
 */
package app.assetdetail

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SecondaryTabRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.assetedit.LoadAssetEffectBody
import app.noteinput.NoteInputBar
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.assetmanagement.data.NoteAttachment
import com.renrirel.knownuggetssdk.assetmanagement.data.FirestoreAssetRepository
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset
import com.renrirel.knownuggetssdk.assetmanagement.ui.create.AssetCreateActivity
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.PreferenceMirrorHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Asset Detail Screen
 *
 * @param asset Selected asset
 * @param viewModel supplies the history state of the asset
 * @param onBack called when back button pressed
 */
@Composable
fun AssetDetailScreen(
    asset: Asset,
    viewModel: AssetHistoryViewModel,
    onBack: () -> Unit,
    onSubmitNote: (String, Map<String, Any>) -> Unit = { _, _ -> },
    onCameraClick: () -> Unit = {},
    onGalleryClick: () -> Unit = {},
    onVideoClick: () -> Unit = {},
    onAudioClick: () -> Unit = {},
    onDocumentClick: () -> Unit = {},
    onLocationClick: () -> Unit = {},
    onMenu: (NoteAttachment) -> Unit = {}
) {
    // Recomposes the screen each time the view model's uiState emits a new value.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    var isEditingAsset by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once when the screen enters composition. If the helper returns
    // null, no callback is attached and isLoading stays false. Otherwise isLoading becomes true
    // only when the completed result is null. The value is passed on as isLoadingFlag.
    LaunchedEffect(Unit) {
        PreferenceMirrorHelper.getMirroredPreferences(context)?.continueWith {
            isLoading = it.result == null
        }
    }

    // Keyed on Unit, so the asset reaches the view model once per entry into composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        viewModel.setAsset(asset)
    }

    // Remembered here and shared with the scaffold's SnackbarHost in AssetDetailContent, so the
    // error effect below and the host use the same instance.
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on the error value, so each new error is shown once. showSnackbar suspends until the
    // snackbar is dismissed, so resetUploadState runs only after that.
    LaunchedEffect(state.uploadError) {
        state.uploadError?.let {
            snackbarHostState.showSnackbar(it, duration = SnackbarDuration.Short)
            viewModel.resetUploadState()
        }
    }

    // While isEditingAsset is true, the whole content is replaced by LoadAssetEffectBody. Its
    // completion callback clears the flag and brings the detail content back. Because the content
    // leaves composition, its remembered state, such as the selected tab, starts over on return.
    if (isEditingAsset) {
        LoadAssetEffectBody(asset) {
            isEditingAsset = false
        }
    } else {
        AssetDetailContent(
            asset = asset,
            uiState = state,
            viewModel = viewModel,
            snackbarHostState = snackbarHostState,
            onBack = onBack,
            onEdit = { isEditingAsset = true },
            onSubmitNote = onSubmitNote,
            onCameraClick = onCameraClick,
            onGalleryClick = onGalleryClick,
            onVideoClick = onVideoClick,
            onAudioClick = onAudioClick,
            onDocumentClick = onDocumentClick,
            onLocationClick = onLocationClick,
            onAttachment = onMenu,
            context = context,
            isLoadingFlag = isLoading
        )
    }
}

/**
 * Lays out the scaffold for the detail screen. Tab selection and edit-loading state are remembered
 * locally, and all note and attachment actions are forwarded from the caller.
 */
@Composable
private fun AssetDetailContent(
    asset: Asset,
    uiState: AssetDetailUiState,
    viewModel: AssetHistoryViewModel,
    snackbarHostState: SnackbarHostState,
    onBack: () -> Unit,
    onEdit: () -> Unit,
    onSubmitNote: (String, Map<String, Any>) -> Unit,
    onCameraClick: () -> Unit,
    onGalleryClick: () -> Unit,
    onVideoClick: () -> Unit,
    onAudioClick: () -> Unit,
    onDocumentClick: () -> Unit,
    onLocationClick: () -> Unit,
    onAttachment: (NoteAttachment) -> Unit,
    context: Context,
    isLoadingFlag: Boolean = false
) {
    // Index into tabs: 0 shows details and history, 1 shows media. The when block below and the
    // bottomBar check depend on this numbering.
    var selectedTab by remember { mutableStateOf(0) }
    // The order of the titles must match the branch numbers in the when block that picks the tab
    // body.
    val tabs = listOf("Details", "Media")
    // Set through openAssetEditor's callback. It is true from just before the fetch until the
    // fetch succeeds or fails.
    var isEditLoading by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .height(56.dp)
                    .padding(horizontal = 1.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Disabled while the editor fetch runs, so the user cannot navigate back while the
                // activity switch is pending.
                IconButton(onClick = onBack, enabled = !isEditLoading) {
                    Icon(Icons.Default.ArrowBack, null)
                }
                Text(
                    text = "Asset Details",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium
                )
                // The whole icon-and-label row is the click target. It is disabled while loading,
                // so repeated taps cannot start a second fetch.
                Row(
                    modifier = Modifier
                        .clickable(
                            enabled = !isEditLoading,
                            onClick = { openAssetEditor(asset, context) { isEditLoading = it } }
                        )
                        .padding(horizontal = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A small spinner takes the icon's place and the label reads "Loading..."
                    // until openAssetEditor reports false.
                    if (isEditLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = colorResource(R.color.knowColorPrimary),
                            strokeWidth = 2.dp
                        )
                    } else {
                        Icon(Icons.Default.Edit, contentDescription = "Edit", modifier = Modifier.size(18.dp))
                    }
                    Spacer(Modifier.width(4.dp))
                    Text(if (isEditLoading) "Loading..." else "Edit")
                }
            }
        },
        bottomBar = {
            if (selectedTab == 0) {
                // The union uses the larger inset on each side, so the input bar sits above the
                // keyboard when it is open and above the navigation bar otherwise.
                Column(
                    modifier = Modifier.windowInsetsPadding(WindowInsets.ime.union(WindowInsets.navigationBars))
                ) {
                    if (uiState.isUploading) {
                        // Treats uploadProgress as a percentage and maps it to the 0–1 range, so
                        // 45 becomes 0.45.
                        LinearProgressIndicator(
                            progress = uiState.uploadProgress / 100f,
                            modifier = Modifier.fillMaxWidth().height(3.dp),
                            color = Color(0xFF00BCD4),
                            trackColor = Color(0xFFE0E0E0)
                        )
                    }
                    // Typed notes are always sent with an empty map. Media and location input go
                    // through the separate click callbacks.
                    NoteInputBar(
                        onSendNote = { note -> onSubmitNote(note, emptyMap()) },
                        onCameraClick = onCameraClick,
                        onGalleryClick = onGalleryClick,
                        onVideoClick = onVideoClick,
                        onAudioClick = onAudioClick,
                        onDocumentClick = onDocumentClick,
                        onLocationClick = onLocationClick
                    )
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = colorResource(R.color.colortransGrey)
    ) { innerPadding ->
        Column(Modifier.fillMaxWidth().padding(innerPadding)) {
            SecondaryTabRow(
                selectedTabIndex = selectedTab,
                modifier = Modifier.fillMaxWidth().background(colorResource(R.color.colortransGrey))
            ) {
                tabs.forEachIndexed { index, title ->
                    Tab(
                        selected = selectedTab == index,
                        onClick = { selectedTab = index },
                        text = { Text(title) }
                    )
                }
            }
            // Only index 0 also shows the bottom input bar. Any other index outside 0 and 1 would
            // show no body.
            when (selectedTab) {
                // onEdit fills InfoCardWithTimeline's parameter named onBack. Attachment clicks
                // pass the opener every attachment of all loaded history items, flattened in list
                // order. For example, two items with 2 and 1 attachments give a list of 3. A
                // non-null load-more lambda turns on paging.
                0 -> InfoCardWithTimeline(
                    asset,
                    uiState,
                    onEdit,
                    { attachment ->
                        AttachmentOpener.openAttachment(
                            context,
                            attachment,
                            uiState.historyItems.flatMap { it.attachments }
                        )
                    },
                    { viewModel.loadMore() }
                )
                1 -> Column(Modifier.fillMaxSize()) {
                    AssetMedia(asset)
                }
            }
        }
    }
}

// Fetches the latest copy of the asset before opening the editor; falls back to the given one on failure
fun openAssetEditor(asset: Asset, context: Context, onLoadingStateChanged: (Boolean) -> Unit) {
    // With no connection, the function shows a toast and returns before the loading flag is ever
    // raised, so the edit button stays enabled.
    if (!NetworkUtils.isNetworkConnected(context)) {
        Toast.makeText(context, context.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show()
        return
    }
    // Raised before the coroutine starts. Both the success path and the exception path lower it
    // before launching the activity.
    onLoadingStateChanged(true)
    // An empty organization on the asset falls back to the organization stored for the app.
    val orgId = asset.organization.ifEmpty { DataUtils.getOrganization(context) }
    // A new scope on the main dispatcher, so the loading callback, the activity checks and
    // startActivity all run on the main thread after the suspend call returns.
    CoroutineScope(Dispatchers.Main).launch {
        try {
            // If the repository returns null, the editor still opens with the asset passed in.
            val freshAsset = FirestoreAssetRepository(orgId!!).getAssetById(orgId, asset.id)
            onLoadingStateChanged(false)
            val intent = Intent(context, AssetCreateActivity::class.java).apply {
                putExtra("asset", freshAsset ?: asset)
            }
            // The fetch can take a while, so the activity is checked again before launching. The
            // context must be a ComponentActivity. finish() then closes this screen, so the editor
            // takes its place.
            if ((context as ComponentActivity).isFinishing || context.isDestroyed) return@launch
            context.startActivity(intent)
            (context as ComponentActivity).finish()
        } catch (e: Exception) {
            // Any exception from the fetch leads to the same launch, using the asset already in
            // hand.
            onLoadingStateChanged(false)
            Log.w("AssetDetailScreen", "Failed to fetch latest asset, using cached data", e)
            val intent = Intent(context, AssetCreateActivity::class.java).apply {
                putExtra("asset", asset)
            }
            if ((context as ComponentActivity).isFinishing || context.isDestroyed) return@launch
            context.startActivity(intent)
            (context as ComponentActivity).finish()
        }
    }
}

/**
 * Shows a full-screen spinner while history loads and an error panel if it failed. Otherwise it
 * shows the lazy list built by buildContentList, which pages through history when onLoadMore is
 * given.
 */
@Composable
fun InfoCardWithTimeline(
    asset: Asset,
    uiState: AssetDetailUiState,
    onBack: (() -> Unit)? = null,
    onAttachment: (NoteAttachment) -> Unit = {},
    onLoadMore: (() -> Unit)? = null
) {
    val context = LocalContext.current
    // Remembered so the scroll position survives recomposition. It also keys the paging effect
    // below.
    val listState = rememberLazyListState()

    if (uiState.isLoading) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF5F5F5)),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(48.dp),
                color = Color(0xFF00BCD4)
            )
        }
    } else if (uiState.error != null) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF5F5F5)),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    "Failed to load history",
                    color = Color(0xFF424242),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(Modifier.height(8.dp))
                // Reached only when error is non-null, because the loading branch is checked
                // first.
                Text(uiState.error, color = Color(0xFF757575), fontSize = 14.sp)
            }
        }
    } else {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.colortransGrey))
                .padding(horizontal = 0.dp),
            state = listState
        ) {
            buildContentList(uiState, asset, onBack, onAttachment, context, this)
        }

        // Requests more history when the list is scrolled close to its end
        if (onLoadMore != null) {
            // The collector below lives as long as listState, so this keeps it reading the latest
            // isLoadingMore without restarting the effect.
            val isLoadingMore by rememberUpdatedState(uiState.isLoadingMore)
            // Keyed on listState, so a single collector watches the list for its whole lifetime.
            LaunchedEffect(listState) {
                snapshotFlow {
                    val layoutInfo = listState.layoutInfo
                    val total = layoutInfo.totalItemsCount
                    // -1 when no item is visible.
                    val last = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
                    // Near the end means the last visible index is within the final three items.
                    // With 20 items, index 17 qualifies and 16 does not. Including total lets
                    // snapshotFlow emit again after new items arrive, even if the near-end flag
                    // stays true. With 0 items, -1 >= -3 holds, so an empty list also triggers a
                    // request.
                    total to (last >= total - 3)
                }.collect { (_, isNearEnd) ->
                    if (isNearEnd && !isLoadingMore) {
                        // Skipped while a page is already loading. This keeps repeated scroll
                        // emissions from piling up requests.
                        onLoadMore()
                    }
                }
            }
        }
    }
}

/**
 * Adds items to the list in a fixed order: the info card, the section title, then an empty state
 * or each date header followed by its entries. After the entries come an optional paging spinner
 * and a bottom spacer.
 */
private fun buildContentList(
    uiState: AssetDetailUiState,
    asset: Asset,
    onBack: (() -> Unit)?,
    onAttachment: (NoteAttachment) -> Unit,
    context: Context,
    scope: LazyListScope
) {
    scope.item { InfoCard(asset, onBack) }
    scope.item { SectionTitle("Asset History") }

    if (uiState.groupedHistory.isEmpty()) {
        scope.item { EmptyState() }
    } else {
        // Each group destructures into a date header and its list of history entries.
        uiState.groupedHistory.forEachIndexed { groupIndex, (date, items) ->
            scope.item { TimelineCard(date) }
            scope.items(items.size) { idx ->
                val isLast = groupIndex == uiState.groupedHistory.lastIndex && idx == items.lastIndex
                TimelineItem(items[idx], isLast, onAttachment, context)
            }
        }
        // A spinner row is appended after the last group while the next page loads, just above the
        // trailing spacer.
        if (uiState.isLoadingMore) {
            scope.item {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp))
                }
            }
        }
        // The trailing spacer is added only when history is non-empty; the empty-state branch ends
        // without it.
        scope.item { Spacer(Modifier.height(8.dp)) }
    }
}
