/*
 * Renders the asset list screen. AssetListScreen collects the view model's uiState and scroll
 * trigger, and places a search-and-filter bar above one of four things: a spinner, an error, an
 * empty message, or a lazy list that asks for more items near its end. SearchSortFilterBar keeps
 * its own copy of the search text and sends it to the view model through onSearch. The barcode
 * button starts BarCodeActivity with a listener that shares that text state, and the filter button
 * opens an AssetFilterView whose callbacks map onto the view model's filter methods.
 * SortInlineAttached is a standalone sort pill that measures its own window position and shows a
 * notched popup in timed open and close stages.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import android.content.Context
import android.content.Intent
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.Canvas
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FilterAlt
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.session.AssetFilterView
import app.session.SessionStore
import assets.AssetField
import assets.MaintenanceStatus
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

@Composable
fun AssetListScreen(
    viewModel: AssetListViewModel,
    onAssetClick: (Asset) -> Unit,
    onAddClick: () -> Unit
) {
    // Every branch below reads this one snapshot, and it is replaced each time uiState emits.
    val state by viewModel.uiState.collectAsState()
    val listState = rememberLazyListState()
    // The effect keyed on this value restarts only when the value changes, so the view model must
    // give it a new value for each scroll request.
    val scrollToTop by viewModel.scrollToTopTrigger.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current

    // The effect is keyed on lifecycleOwner, so a new owner gets a fresh observer. onDispose
    // removes the observer, so the view model is no longer called once the screen leaves
    // composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // This runs on every resume. It also runs right after the observer is added if the
                // lifecycle is already resumed, because the registry replays events up to the
                // current state.
                viewModel.checkAndRestoreFiltersIfNeeded()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Scroll to top when trigger changes
    LaunchedEffect(scrollToTop) {
        // The guard skips a starting value of 0 or below, so the list does not animate on first
        // composition.
        if (scrollToTop > 0) {
            listState.animateScrollToItem(0)
        }
    }

    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        // An empty onQueryChange is passed because typing is handled inside the bar, which reaches
        // the view model only through onSearch.
        SearchSortFilterBar(
            model = viewModel,
            searchQuery = state.searchQuery,
            activeFilters = state.activeFilters,
            sortField = state.sortField,
            sortAsc = state.sortAsc,
            onQueryChange = {},
            onSearch = {viewModel.setSearchQuery(it)},
            onToggleFilter = {viewModel.toggleFilter(it)},
            onSortChange = {f,a -> viewModel.setSort(f,a)},
            onAddClick = onAddClick
        )

        // The three early exits are checked in order, so loading wins over error and error wins
        // over empty. Leaving the Column also skips the LazyColumn and the load-more effect, so
        // paging is only watched while the list is shown.
        if (state.isLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            return@Column
        }

        if (state.error != null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The elvis fallback stays even though error was just checked, because a value
                // read through a delegated property cannot be smart-cast to non-null.
                val msg = state.error ?: stringResource(id = AppResources.string.unknown_error)
                Text(msg)
            }
            return@Column
        }

        if (state.assets.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(stringResource(id = AppResources.string.no_assets))
            }
            return@Column
        }

        // Items are keyed by asset.id so each row's state follows its asset when the list changes.
        // LazyColumn requires these keys to be unique and throws on duplicates.
        LazyColumn(Modifier.fillMaxSize().padding(vertical = 8.dp),state =listState) {
            itemsIndexed(state.assets, key = { _, asset -> asset.id }) { _, asset ->
                AssetListItem(asset, onAssetClick)
            }
            // The footer spinner is an extra item, so it is counted in totalItemsCount in the
            // effect below.
            if (state.isLoadingMore) {
                item {
                    CircularProgressIndicator()
                }
            }
        }

        // Emits the item count and whether the last visible item is within 3 of the end
        LaunchedEffect (listState){
            // snapshotFlow re-reads layoutInfo on every layout change and emits only when the Pair
            // differs from the last one. Example: with 20 items and last visible index 17, 17 >=
            // 17 gives true. Because the total is part of the Pair, a list that stays near the end
            // emits again whenever the count changes, such as when the spinner item or new rows
            // are added.
            snapshotFlow {
                val info = listState.layoutInfo
                val total = info.totalItemsCount
                val lastVisible = info.visibleItemsInfo.lastOrNull()?.index ?: -1
                Pair(total, lastVisible >= total - 3)
            }.collect { (_, nearEnd) ->
                if (nearEnd) {
                    // This is called for every emission that is near the end, so AssetListLoadMore
                    // must cope with being called again while a load is still running.
                    AssetListLoadMore(viewModel, state)
                }
            }
        }
    }
}
/**
 * Draws a white rounded square button with the icon at half the box size (40dp gives 20dp). When
 * showBadge is true, it adds an 8dp red dot inset 6dp from the top-end corner.
 */
@Composable
fun FilterIcon(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    cornerRadius: Dp = 16.dp,
    showBadge: Boolean = false
) {
    // clip comes before background and clickable so the white fill and the ripple both follow the
    // rounded corners.
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(cornerRadius))
            .background(Color.White)
            .clickable {
                onClick()
            },
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Default.FilterAlt,
            contentDescription ="Filter",
            modifier = Modifier.size(size * 0.5f),
            tint = colorResource(AppResources.color.knowColorPrimary)
        )

        // Badge for active filters
        if (showBadge) {
            // The badge is drawn after the icon, so it sits on top, and TopEnd pins it over the
            // icon's corner.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp)
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(Color.Red)
            )
        }
    }
}
/**
 * A single-line text field whose trailing slot changes with the text. When there is text it shows
 * a close button that calls onQueryChange("") and then onSearch(). That order matters because the
 * caller's onSearch reads the value just written. With empty text the slot shows a scanner button
 * that calls onClearClick.
 */
@Composable
fun ModernSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = stringResource(id = AppResources.string.search),
    onClearClick: () -> Unit,
    onSearch: () -> Unit = {}
) {
    // The container is white while focused and colortransGrey otherwise. The cursor uses the theme
    // primary color.
    val colors = TextFieldDefaults.colors(
        focusedContainerColor = Color.White,
        unfocusedContainerColor = colorResource(id = AppResources.color.colortransGrey),
        cursorColor = MaterialTheme.colorScheme.primary,
        // Transparent indicators hide the underline
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent
    )

    // The IME Search key calls onSearch. singleLine keeps Enter from adding line breaks.
    TextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = modifier
            .fillMaxWidth()
            .padding(12.dp, 8.dp),
        placeholder = {
            Text (placeholder, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        },
        leadingIcon = {
            Icon(Icons.Default.Search, contentDescription = null)
        },
        trailingIcon = {
            if (query.isNotEmpty()) {
                // Clear the text and search again
                IconButton(onClick = {
                    onQueryChange("")
                    onSearch()
                }) {
                    Icon(Icons.Default.Close, contentDescription = null)
                }
            } else {
                // With an empty query this button starts scanning through onClearClick instead of
                // clearing anything.
                IconButton(onClick = { onClearClick() }) {
                    Icon(Icons.Default.QrCodeScanner, contentDescription = null)
                }
            }
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSearch() }),
        singleLine = true,
        shape = RoundedCornerShape(6),
        colors = colors
    )
}


/**
 * Draws a filled triangle pointing up at the left edge of a full-width strip. Example: width 12
 * and height 8 give corner points (0,8), (6,0) and (12,8) in canvas units.
 */
@Composable
private fun Notch(width: Dp, height: Dp, color: Color) {
    // Box spans the menu width; Canvas is sized to the notch (not fillMaxWidth)
    Box(modifier = Modifier.fillMaxWidth().height(height), contentAlignment = Alignment.TopStart) {
        Canvas(modifier = Modifier.size(width, height)) {
            // size is the canvas size in pixels, already converted from the Dp arguments using the
            // screen density.
            val w = size.width; val h = size.height
            val path = Path().apply {
                moveTo(0f, h)          // bottom-left
                lineTo(w / 2f, 0f)     // top middle
                lineTo(w, h)           // bottom-right
                close()
            }
            drawPath(path, color, style = Fill)
        }
    }
}

/**
 * Holds the search text locally so the field updates on every keystroke, whatever the network
 * state. It forwards text through onSearch on every keystroke only when offline; otherwise only on
 * the IME search key or the clear button. The filter badge shows while the view model is in
 * filtered mode or SessionStore reports session data.
 */
@Composable
private fun SearchSortFilterBar(
    model: AssetListViewModel,
    searchQuery: String,
    activeFilters: Set<MaintenanceStatus>,
    sortField: AssetField,
    sortAsc: Boolean,
    onQueryChange: (String) -> Unit,
    onSearch: (String) -> Unit,
    onToggleFilter: (MaintenanceStatus) -> Unit,
    onSortChange: (AssetField, Boolean) -> Unit,
    onAddClick: () -> Unit
) {
    var sortOpen by remember { mutableStateOf(false) }
    val hasUserSelectedSort by model.hasUserSelectedSort.collectAsState()
    // isFilteredMode is collected so the badge updates as soon as the view model changes mode.
    val isFilteredMode by model.isFilteredMode.collectAsState()
    val context = LocalContext.current
    // Local immediate value + keep in sync when parent changes
    val localValueState = remember { mutableStateOf(searchQuery) }
    // The State object is kept as well as the delegate so SearchBarcodeListener can write into the
    // same value.
    var localValue by localValueState
    // When the parent's searchQuery changes, the local text is overwritten. Local edits are kept
    // until the parent value changes again.
    LaunchedEffect(searchQuery) {
        if (localValue != searchQuery) {
            localValue = searchQuery
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The search bar gets weight 1, so the 40dp filter icon keeps its size. The scanner path
        // registers the listener on BarCodeActivity before starting it and passes the State object
        // itself along with onSearch.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
    // Search Field - occupies most of the width
    ModernSearchBar(
        query = localValue,
        onQueryChange = { newValue ->
            localValue = newValue
            // Only update if not searching online
            if (!NetworkUtils.isNetworkConnected(context)) {
                // This branch runs only when NetworkUtils reports no connection. Online, the typed
                // text is searched only through an explicit search action.
                onSearch(localValue)
            }
        },
        modifier = Modifier
            .weight(1f)
            .padding(horizontal = 2.dp, vertical = 4.dp),
        placeholder = stringResource(id = AppResources.string.search),
        onClearClick = {
            BarCodeActivity.setBarcodeListener(
                SearchBarcodeListener(context, onSearch, localValueState)
            )
            val intent = Intent(context, BarCodeActivity::class.java)
            context.startActivity(intent)
        },
        onSearch = { onSearch(localValue) }
    )

    // Filter Icon - placed next to search bar
    FilterIcon(
        onClick = {
            filterONClick(context, model)
        },
        showBadge = isFilteredMode || SessionStore.hasSessionData()
    )
        }

    }
}

/**
 * A sort pill that is 44dp wide while closed with nothing selected. Otherwise its width is
 * computed from the measured label. Tapping toggles open. Opening waits for the pill to be
 * measured, then composes the popup host, and 60ms later reveals the content. Closing hides the
 * content, then removes the host after 30ms.
 */
@Composable
fun SortInlineAttached(
    sortField: AssetField?,
    sortAscending: Boolean,
    isSortSelected: Boolean,
    onSortSelected: (AssetField, Boolean) -> Unit,
    onClearSort: (() -> Unit)? = null,
    defaultOpenWidth: Dp = 160.dp, collapsedWidth: Dp = 44.dp, notchHeight: Dp = 8.dp, notchWidth: Dp = 12.dp
) {
    val density = LocalDensity.current
    var anchorWidthPx by remember { mutableStateOf(0) } // measured anchor width; gates popup display
    val open = remember { mutableStateOf(false) }

    // Content shown after measurement; hidden before detaching popup
    val contentVisible = remember { mutableStateOf(false) }
    // showPopupHost decides whether the Popup is composed at all. contentVisible is passed to
    // SortOptions separately, so the two can change at different times.
    val showPopupHost = remember { mutableStateOf(false) }
    // These hold window coordinates in pixels, rewritten after every layout of the pill.
    var anchorX by remember { mutableStateOf(0) }
    var anchorY by remember { mutableStateOf(0) }
    var anchorHPx by remember { mutableStateOf(0) }

    val tm = rememberTextMeasurer()

    // These labels match the ones shown in the pill, minus the trailing space. A null or unlisted
    // field gives an empty string, which makes openWidth fall back to defaultOpenWidth.
    val labelText: String = remember(sortField, sortAscending) {
        when (sortField) {
            AssetField.NAME -> "Name"
            AssetField.SERIAL -> "Serial Number"
            AssetField.CATEGORY -> "Category"
            AssetField.CURRENT_LOCATION -> "Location"
            AssetField.CREATED_AT -> "Created Date"
            else -> ""
        }
    }
    // This is the label's width in pixels, measured with the text measurer's default style. A
    // blank label measures as 0 without calling the measurer.
    val labelWidthPx by remember(labelText) {
        derivedStateOf {
            if (labelText.isBlank()) 0 else tm.measure(AnnotatedString(labelText)).size.width
        }
    }

    // Each toggle relaunches this effect and cancels any pending delay, so closing during the wait
    // drops the open sequence. The loop checks every 16ms for up to 1 second. If the width is
    // still 0 after that, the popup is shown anyway.
    LaunchedEffect(open.value) {
        if (open.value) {
            val t0 = System.currentTimeMillis()
            while (anchorWidthPx == 0 && System.currentTimeMillis() - t0 < 1_000L) {
                delay(16)
            }
            showPopupHost.value = true
            delay(60)
            contentVisible.value = true
        } else {
            contentVisible.value = false
            delay(30)
            showPopupHost.value = false
        }
    }


    // This reserves 24dp on the right when a sort is selected but there is no clear callback,
    // which is where the dropdown arrow sits.
    val rightOverlayWidth = if (isSortSelected && onClearSort == null) 18.dp + 6.dp else 0.dp

    // Example: a 100px label at density 2 is 50dp. Then 24 + 20 + 8 + 50 + 28 = 130dp, because
    // sideSlots is never less than 28dp, even when a 24dp trailing slot applies.
    val openWidth: Dp = run {
        if (labelText.isBlank()) return@run defaultOpenWidth
        val textWidthDp = with(density) { labelWidthPx.toDp() }
        val paddingH = 12.dp
        val leadingIcon = 20.dp
        val spacing = 8.dp
        val trailing = if (onClearSort != null && isSortSelected) 18.dp + 6.dp else 0.dp
        val sideSlots = maxOf(rightOverlayWidth, trailing, 28.dp)
        (paddingH * 2) + leadingIcon + spacing + textWidthDp + sideSlots
    }

    // The pill collapses only when it is closed and nothing is selected. A damping ratio of 0.5
    // makes the width briefly overshoot its target.
    val animatedWidth by animateDpAsState(
        targetValue = if (!open.value && !isSortSelected) collapsedWidth else openWidth,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f)
    )

    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        Surface(
            modifier = Modifier
                .height(40.dp)
                .width(animatedWidth)
                .onGloballyPositioned {
                    // This runs after each layout, including animation frames. The first nonzero
                    // width releases the wait loop in the open effect.
                    val bounds = it.boundsInWindow()
                    anchorX = bounds.left.roundToInt()
                    anchorY = bounds.top.roundToInt()
                    anchorWidthPx = it.size.width
                    anchorHPx = it.size.height
                }
                .border(
                    if (!open.value && !isSortSelected) 1.dp else 1.5.dp,
                    if (!open.value && !isSortSelected) MaterialTheme.colorScheme.onSurface.copy(0.12f)
                    else MaterialTheme.colorScheme.primary.copy(alpha = 0.32f),
                    RoundedCornerShape(24.dp)
                )
                .clickable { open.value = !open.value },
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.surface
        ) {
            // The row pads 12dp on each side, matching the paddingH used in openWidth.
            Row(Modifier.padding(horizontal = 12.dp).background(colorResource(id = AppResources.color.colortransGrey)), verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Default.Sort,
                    contentDescription = "Sort",
                    tint = if (!open.value && !isSortSelected) MaterialTheme.colorScheme.onSurface
                    else MaterialTheme.colorScheme.primary
                )
                Spacer(Modifier.width(8.dp))

                // A selected field shows its label with weight 1, which pushes the clear or arrow
                // icon to the end.
                if (isSortSelected) {
                    val label = when (sortField) {
                        AssetField.NAME            -> "Name "
                        AssetField.SERIAL          -> "Serial Number "
                        AssetField.CATEGORY      -> "Category "
                        AssetField.CURRENT_LOCATION-> "Location "
                        AssetField.CREATED_AT      -> "Created Date "
                        else                       -> ""
                    }
                    Text(label, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
                    if (onClearSort != null) {
                        Icon(
                            Icons.Default.Close, contentDescription = "Clear",
                            modifier = Modifier
                                .size(18.dp)
                                .clickable {
                                    // The popup is closed before onClearSort runs, so clearing
                                    // also starts the close sequence.
                                    open.value = false
                                    onClearSort()
                                },
                            tint = MaterialTheme.colorScheme.primary
                        )
                    } else {
                        Icon(Icons.Default.ArrowDropDown, contentDescription = "Open")
                    }
                } else {
                    // With no selection, the arrow appears only while open. The collapsed pill
                    // shows just the sort icon.
                    if (open.value) {
                        Spacer(Modifier.weight(1f))
                        Icon(Icons.Default.ArrowDropDown, contentDescription = "Open")
                    }
                }
            }
        }

        // Attached popup: notch + menu
        if (showPopupHost.value) {
            // The popup takes the pill's animated width at this composition, so its width follows
            // the animation.
            val popupWidthPx = with(density) { animatedWidth.toPx() }.roundToInt()
            val screenWidthPx = with(density) { LocalConfiguration.current.screenWidthDp.dp.toPx() }.roundToInt()
            val marginPx = with(density) { 8.dp.toPx() }.roundToInt()
            // Clamped anchor position, used to place the popup below the anchor
            val clampedX = maxOf(marginPx, minOf(anchorX, screenWidthPx - popupWidthPx - marginPx))
            val anchorTop = anchorY
            val anchorHeight = anchorHPx
            // The offset is relative to the parent Box, so the y value of anchorHeight starts the
            // popup just below the pill. A back press or outside tap sets open to false, which
            // runs the close stages.
            Popup(
                offset = IntOffset(clampedX - anchorX, anchorHeight),
                onDismissRequest = { open.value = false },
                properties = PopupProperties(
                    focusable = true,
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true
                )
            ) {
                // The column is given the pill's width so the notch and the menu line up under it.
                Column(
                    modifier = Modifier
                        .width(with(density) { popupWidthPx.toDp() }),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Notch under the anchor
                    Notch(notchWidth, notchHeight, color = MaterialTheme.colorScheme.surface)
                    // The menu surface fills the column width. SortOptions receives both
                    // contentVisible and the open state.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .border(1.dp, MaterialTheme.colorScheme.onSurface.copy(alpha = .08f), RoundedCornerShape(24.dp)),
                        shape = RoundedCornerShape(8.dp),
                        color = MaterialTheme.colorScheme.surface
                    ) {
                         SortOptions(contentVisible, sortField, onSortSelected, sortAscending, open)
                    }
                }
            }
        }
    }
}

@Composable
internal fun SortItemRow(text: String,
                selected: Boolean,
                onClick: () -> Unit) {
    // clickable comes before padding, so the padded area is also tappable. The text's weight
    // pushes the check mark to the end of the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text, modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodySmall)
        if (selected) {
            Icon(Icons.Default.Check, contentDescription = "Selected", modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
        }
    }
}

@Composable
fun StableFilterChip(text: String,
                     selected: Boolean,
                     onClick: () -> Unit) {
    // A selected chip gets a 15% primary tint, 2dp tonal elevation and primary text color. An
    // unselected chip uses colortransGrey with onSurface text.
    val containerColor = if (selected) MaterialTheme.colorScheme.primary.copy(alpha = .15f) else colorResource(id = AppResources.color.colortransGrey)
    // padding comes before clickable, so the 4dp gap after the chip is not tappable.
    Surface(
        modifier = Modifier
            .padding(end = 4.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(50),
        color = containerColor,
        tonalElevation = if (selected) 2.dp else 0.dp
    ) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
        )
    }
}
/**
 * Builds a new AssetFilterView on each call and maps its callbacks onto the view model.
 */
fun filterONClick(
    context: Context, viewModel: AssetListViewModel
) {
    val filterPopUp = AssetFilterView(context)
    filterPopUp.showFilter(null,false,object :AssetFilterView.FilterViewCallback2{
        override fun onSaveClicked(isReset: Boolean) {
          // A save clears filters only when it is a reset. Any other save does nothing here.
          if(isReset){
              viewModel.clearFilters()
          }
        }

        override fun onAssetFilterApplied(
            categoryId: String, subCategoryId: String,
            locationId: String, insuranceStatus: String, isReset: Boolean
        ) {
            // Empty ids become null before reaching applyFilters. For example, categoryId "" is
            // passed as category = null.
            if(isReset){
                viewModel.clearFilters()
            } else{
                viewModel.applyFilters(
                    category = if (categoryId.isEmpty()) null else categoryId,
                    subCategory = if (subCategoryId.isEmpty()) null else subCategoryId,
                    locationId = if (locationId.isEmpty()) null else locationId,
                    insuranceStatus = if (insuranceStatus.isEmpty()) null else insuranceStatus
                )
            }

        }


        override fun onFilteredDataCancelled() {
          // Cancelling is handed to the view model, which decides what state to return to.
          viewModel.onFilterCancelled()
        }

        @Suppress("UNCHECKED_CAST")
        override fun onFilterRPCDataReceived(filteredAssetList: ArrayList<*>) {
            if(filteredAssetList!= null){
                // The cast is unchecked because of type erasure, so elements are not checked here.
                // An element that is not an Asset fails only when it is read as one.
                viewModel.setFilteredAssets(filteredAssetList as ArrayList<Asset>)
            }
        }
    })
}
