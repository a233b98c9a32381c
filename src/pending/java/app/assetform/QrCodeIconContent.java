package app.assetform;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.QrCode2Kt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.res.ColorResources_androidKt;
import androidx.compose.ui.unit.Dp;

import com.renrirel.knownuggetssdk.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Content of the QR code icon shown in AssetDetailsView.kt, tinted with the primary color.
 */
final class QrCodeIconContent implements Function2<Composer, Integer, Unit> {

    public static final QrCodeIconContent INSTANCE = new QrCodeIconContent();

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        drawQrCodeIcon(composer, changed);
        return Unit.INSTANCE;
    }

    public void drawQrCodeIcon(Composer $composer, int $changed) {
        // When the low two bits of $changed equal 2 and the composer allows skipping, the previous
        // output is kept and nothing below runs.
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1116411086, $changed, -1, "com.renrirel.knownuggetssdk.assetmanagement.ui.common.ComposableSingletons$AssetDetailsViewKt.lambda-1.<anonymous> (AssetDetailsView.kt:128)");
            }

            ImageVector icon = QrCode2Kt.getQrCode2(Icons.INSTANCE.getDefault());
            // The tint is read from resources during composition rather than being a fixed color
            // like the other icons.
            long tint = ColorResources_androidKt.colorResource(R.color.knowColorPrimary, $composer, 0);
            String contentDescription = "Show QR Code";

            // Only size is set, with no padding, so the icon occupies exactly 28dp by 28dp.
            Modifier modifier = SizeKt.size_3ABfNKs(
                    Modifier.Companion,
                    Dp.constructor_impl(28));

            IconKt.Icon_ww6aTOc(icon, contentDescription, modifier, tint, $composer, 432, 0);

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }
}
