package app.assetform;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Singleton object holding the Compose lambda for the QR code icon of AssetDetailsView.kt.
 */
public final class AssetDetailsComposables {

    public static final AssetDetailsComposables INSTANCE = new AssetDetailsComposables();

    // --- Content: QR code icon (lambda-1) ---
    private static Function2<Composer, Integer, Unit> qrCodeIconLambda =
            ComposableLambdaKt.composableLambdaInstance(
                    1116411086, false, QrCodeIconContent.INSTANCE);
    /**
     * Returns the one lambda built at class load; its key 1116411086 matches the one
     * QrCodeIconContent passes to traceEventStart.
     */
    public Function2<Composer, Integer, Unit> getQrCodeIconLambda() {
        return qrCodeIconLambda;
    }
}
