/*
 * Process-wide cache of fonts loaded through ResourcesCompat and keyed by font resource id. The
 * first request loads the font while holding a lock on the shared table, and later requests return
 * the cached instance.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.renrirel.knownuggetssdk.utils.LogUtils;

import java.util.Hashtable;

public class Typefaces {
    public static final String TAG = LogUtils.makeLogTag("Typefaces");

    public static final Hashtable<Integer, Typeface> cache = new Hashtable<>();

    public static Typeface get(Context c, Integer font) {
        synchronized (cache) {
            if (!cache.containsKey(font)) {
                // A failed load is logged and not cached, so the next call retries. A null font
                // would also land here, since Hashtable rejects null values.
                try {
                    Typeface t = ResourcesCompat.getFont(c, font);
                    cache.put(font, t);
                } catch (Exception e) {
                    LogUtils.LOGE(TAG, "Could not get typeface because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(font);
        }
    }
}
