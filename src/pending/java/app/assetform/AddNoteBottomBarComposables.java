package app.assetform;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Singleton object holding the Compose lambda for the send icon of AddNoteBottomBar.kt.
 */
public final class AddNoteBottomBarComposables {

    public static final AddNoteBottomBarComposables INSTANCE = new AddNoteBottomBarComposables();

    /**
     * Built once at class load and shared; the key 318261535 is the same one SendIconContent
     * passes to traceEventStart.
     */
    private static Function2<Composer, Integer, Unit> sendIconLambda =
            ComposableLambdaKt.composableLambdaInstance(
                    318261535, false, SendIconContent.INSTANCE);

    public Function2<Composer, Integer, Unit> getSendIconLambda() {
        return sendIconLambda;
    }
}
