package app.assetform;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.SendKt;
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
 * Content of the white send icon shown in AddNoteBottomBar.kt.
 */
final class SendIconContent implements Function2<Composer, Integer, Unit> {

    public static final SendIconContent INSTANCE = new SendIconContent();

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        drawSendIcon(composer, changed);
        return Unit.INSTANCE;
    }

    public void drawSendIcon(Composer $composer, int $changed) {
        // When the low two bits of $changed equal 2 and the composer allows skipping, the previous
        // output is kept and nothing below runs.
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(318261535, $changed, -1, "com.renrirel.knownuggetssdk.assetmanagement.ui.common.ComposableSingletons$AddNoteBottomBarKt.lambda-1.<anonymous> (AddNoteBottomBar.kt:180)");
            }

            ImageVector icon = SendKt.getSend(Icons.INSTANCE.getDefault());
            long tint = Color.Companion.getWhite_0d7_KjU();
            String contentDescription = "Send";

            // Padding is applied before size, so the icon draws at 20dp inside a 10dp margin and
            // takes 40dp by 40dp in all.
            Modifier modifier = SizeKt.size_3ABfNKs(
                    PaddingKt.padding_3ABfNKs(
                            Modifier.Companion,
                            Dp.constructor_impl(10)),
                    Dp.constructor_impl(20));

            IconKt.Icon_ww6aTOc(icon, contentDescription, modifier, tint, $composer, 3504, 0);

            // The trace is closed only if one was opened above.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }
}
