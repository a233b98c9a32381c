/*
 * Supplies ready-made composable lambdas for the asset detail screen: a back arrow icon, a bold
 * "History" header, an empty-history placeholder, a loading spinner and a bottom spacer. Each
 * public property is created once with the object and delegates to a render function in a private
 * nested object. All but the back icon take a LazyItemScope receiver, so they can be passed as
 * lazy list item content, and they forward that receiver as the scope argument.
 */
package app.assetdetail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Additional composable helpers for Asset Detail screen
 */
object AssetDetailComposables {

    /**
     * Unlike the other lambdas, this one has no LazyItemScope receiver, so it can be called from
     * any composable context, not only inside a lazy list item.
     */
    val backIconContent: @Composable () -> Unit = {
        BackIconContent.renderBackIcon()
    }

    /**
     * Inside the lambda, this is the LazyItemScope receiver, which is passed on as the scope
     * argument.
     */
    val historyTitleContent: @Composable LazyItemScope.() -> Unit = {
        HistoryTitleContent.renderHistoryTitle(this)
    }

    val emptyHistoryContent: @Composable LazyItemScope.() -> Unit = {
        EmptyHistoryContent.renderEmptyHistory(this)
    }

    val loadingContent: @Composable LazyItemScope.() -> Unit = {
        LoadingContent.renderLoading(this)
    }

    val spacerContent: @Composable LazyItemScope.() -> Unit = {
        SpacerContent.renderSpacer(this)
    }

    private object BackIconContent {
        @Composable
        fun renderBackIcon() {
            // The "Back" description gives screen readers a label, since the arrow has no visible
            // text next to it.
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = "Back"
            )
        }
    }

    private object HistoryTitleContent {
        @Composable
        fun renderHistoryTitle(scope: LazyItemScope) {
            // Horizontal padding of 16dp and vertical padding of 8dp offset the header from the
            // list edges and from the items around it.
            Text(
                text = "History",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    private object EmptyHistoryContent {
        @Composable
        fun renderEmptyHistory(scope: LazyItemScope) {
            // The fixed 200dp height with centred content keeps the placeholder the same size
            // however small its icon and text are.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A null contentDescription makes the icon decorative, so screen readers
                    // announce only the "No History Yet" text below it.
                    Icon(
                        imageVector = Icons.Default.History,
                        contentDescription = null,
                        modifier = Modifier.size(64.dp),
                        tint = Color(0xFFBDBDBD)
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = "No History Yet",
                        color = Color(0xFF424242),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }

    private object LoadingContent {
        @Composable
        fun renderLoading(scope: LazyItemScope) {
            // Filling the width and centring the spinner places it in the middle of the row, with
            // 16dp of padding on every side.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp),
                    color = Color(0xFF00BCD4)
                )
            }
        }
    }

    private object SpacerContent {
        @Composable
        fun renderSpacer(scope: LazyItemScope) {
            // Adds 80dp of empty vertical space and draws nothing.
            Spacer(modifier = Modifier.height(80.dp))
        }
    }
}
