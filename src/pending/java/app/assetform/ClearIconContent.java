package app.assetform;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.ClearKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.unit.Dp;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Content of the gray clear icon shown in StatusToggle.kt.
 */
final class ClearIconContent implements Function2<Composer, Integer, Unit> {

    public static final ClearIconContent INSTANCE = new ClearIconContent();

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        drawClearIcon(composer, changed);
        return Unit.INSTANCE;
    }

    public void drawClearIcon(Composer $composer, int $changed) {
        // When the low two bits of $changed equal 2 and the composer allows skipping, the previous
        // output is kept and nothing below runs.
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1747575557, $changed, -1, "com.renrirel.knownuggetssdk.assetmanagement.ui.common.ComposableSingletons$StatusToggleKt.lambda-1.<anonymous> (StatusToggle.kt:72)");
            }

            ImageVector icon = ClearKt.getClear(Icons.INSTANCE.getDefault());
            long tint = Color.Companion.getGray_0d7_KjU();
            String contentDescription = "Clear selection";

            // Only size is set, with no padding, so the icon occupies exactly 18dp by 18dp.
            Modifier modifier = SizeKt.size_3ABfNKs(
                    Modifier.Companion,
                    Dp.constructor_impl(18));

            IconKt.Icon_ww6aTOc(icon, contentDescription, modifier, tint, $composer, 3504, 0);

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }
}
