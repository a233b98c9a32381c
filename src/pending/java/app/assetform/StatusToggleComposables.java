package app.assetform;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Singleton object holding the Compose lambda for the clear icon of StatusToggle.kt.
 */
public final class StatusToggleComposables {

    public static final StatusToggleComposables INSTANCE = new StatusToggleComposables();

    // --- Clear icon (lambda-1) ---
    private static Function2<Composer, Integer, Unit> clearIconLambda =
            ComposableLambdaKt.composableLambdaInstance(
                    -1747575557, false, ClearIconContent.INSTANCE);
    /**
     * Returns the one lambda built at class load; its key -1747575557 matches the one
     * ClearIconContent passes to traceEventStart.
     */
    public Function2<Composer, Integer, Unit> getClearIconLambda() {
        return clearIconLambda;
    }
}
