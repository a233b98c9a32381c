package assetmanagement.ui.create

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Title of the asset creation top bar: "Edit Asset" in edit mode, else "Create Asset". */
@Composable
fun AssetCreateTitle(isEditMode: Boolean) {
    Text(text = if (isEditMode) "Edit Asset" else "Create Asset", fontWeight = FontWeight.SemiBold)
}
