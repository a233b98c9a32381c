/*
 * Wraps a LocaleList in a LocaleSpan that can be applied to text.
 */
package locale.span;

import android.os.LocaleList;
import android.text.style.LocaleSpan;

public abstract class LocaleSpanFactory {
    public static LocaleSpan create(LocaleList locales) {
        return new LocaleSpan(locales);
    }
}
