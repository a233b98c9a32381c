/*
 * Draws the frame around a members search text field: a rounded grey row holding a search icon, a
 * gap, and the editable text. The caller hands in a composable that renders the editable text, and
 * this places it in a Box with a placeholder stacked on top. Whether the placeholder shows depends
 * on the same string state that holds the query, so it reacts as the query changes.
 */
package com.renrirel.knownuggetssdk.views.issue.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrirel.knownuggetssdk.R

class MembersSearchFieldDecoration(
    private val state: MutableState<String>
) : @Composable (@Composable () -> Unit) -> Unit {
    @Composable
    override fun invoke(
        innerTextField: @Composable () -> Unit
    ) {
        // The background comes before the padding, so the rounded 8dp fill also covers the 16dp
        // and 10dp inner margins.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = Color(0xFFEFF2F2), shape = RoundedCornerShape(8.dp))
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_icons_search),
                contentDescription = "",
                modifier = Modifier.size(14.dp),
                tint = Color.DarkGray
            )
            Spacer(modifier = Modifier.width(8.dp))
            Box(contentAlignment = Alignment.TopStart) {
                // Renders the editable text; a text field decoration calls it once.
                innerTextField()
                // The placeholder shows only while the query is empty; for example, it disappears
                // after one typed character and returns when the field is cleared.
                if (state.value.isEmpty()) {
                    Text(
                        text = stringResource(id = R.string.search),
                        modifier = Modifier.fillMaxWidth(),
                        color = Color(0xFF51525A),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                    )
                }
            }
        }
    }

}
