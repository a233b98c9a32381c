/*
 * Counts the values a PreviewParameterProvider gives by walking its whole sequence with Kotlin's
 * count. countAllValues just calls countValues.
 */
package preview.count;

import androidx.compose.ui.tooling.preview.PreviewParameterProvider;

import java.io.IOException;

import kotlin.sequences.SequencesKt;

public abstract class PreviewValueCounter {

    public static int countValues(PreviewParameterProvider provider) throws IOException {
        return SequencesKt.count(provider.getValues());
    }

    public static int countAllValues(PreviewParameterProvider provider) throws IOException {
        return PreviewValueCounter.countValues(provider);
    }
}
