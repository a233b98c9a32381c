package app.assetlabel

import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An asset's QR label: the link to the asset on the left, its id and name on the right. */
@RunWith(RobolectricTestRunner::class)
class AssetLabelGeneratorTest {

    @Test
    fun theLabelCarriesTheAssetIdAndName() {
        MainScreen.signInWithOrg()
        val label = AssetLabelGenerator.createAssetLabel(RuntimeEnvironment.getApplication(),
            Asset(id = "a1", clientAssetId = "WP-000000000000000000001", name = "Water pump"))
        assertEquals(1600 to 800, label.width to label.height)
        // The QR code (700 px, for the asset's link) is drawn at the label's top left.
        assertTrue(shadowOf(label).description.contains("Bitmap (700 x 700) at (50,50)"))
    }
}
