// Stand-in for ExoPlayer 2's removed CacheUtil: cache() writes a DataSpec into a Cache with the
// served CacheWriter, which replaced it.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CacheUtil {
    public interface ProgressListener extends CacheWriter.ProgressListener {
    }

    private CacheUtil() {
    }

    /** Blocks until the data is cached; isCanceled (may be null) is checked before starting. */
    public static void cache(DataSpec dataSpec, Cache cache, DataSource upstream,
                             ProgressListener progressListener, AtomicBoolean isCanceled) throws IOException {
        if (isCanceled != null && isCanceled.get()) return;
        new CacheWriter(new CacheDataSource(cache, upstream), dataSpec, null, progressListener).cache();
    }
}
