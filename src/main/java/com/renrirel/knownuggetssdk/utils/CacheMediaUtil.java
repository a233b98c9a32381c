/*
 * Prefetches a remote media file into an on-disk Media3 cache without blocking the caller.
 * cacheMedia builds an HTTP source with 10-second connect and read timeouts. It then starts a
 * Bolts background task that wraps that source in a CacheDataSource backed by the shared
 * SimpleCache, and runs a CacheWriter to pull the whole resource into it. getDownloadCache creates
 * one process-wide SimpleCache on its first call and returns that same instance afterwards,
 * whatever nid later callers pass. Download failures are printed and swallowed.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.OptIn;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.database.ExoDatabaseProvider;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheWriter;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import bolts.Task;

import java.io.File;
import java.util.concurrent.Callable;

@UnstableApi

public class CacheMediaUtil {

    /**
     * The single cache shared by every caller, created lazily and only ever read or set inside the
     * synchronized getDownloadCache.
     */
    private static SimpleCache sDownloadCache;


    public static void cacheMedia(String url,Context context, String nid){
        DataSpec dataSpec;
        // A DataSpec with only a URI has no position or length limit, so the writer caches the
        // whole resource.
        dataSpec = new DataSpec(Uri.parse(url));
        DefaultHttpDataSource.Factory  httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(context, "KnowNuggetsSDK"))
                .setConnectTimeoutMs(10000)
                .setReadTimeoutMs(10000)
                .setAllowCrossProtocolRedirects(true);

        // The returned Task is discarded, so the caller cannot tell when caching finishes or
        // whether it failed.
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                try {
                    // FLAG_IGNORE_CACHE_ON_ERROR makes a cache read or write error fall back to
                    // the HTTP source.
                    CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory()
                            .setCache(getDownloadCache(context, nid))
                            .setUpstreamDataSourceFactory(httpDataSourceFactory)
                            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);

                    // The null buffer lets CacheWriter allocate its own, and the null listener
                    // means no progress is reported; cache() blocks this background thread until
                    // the data is stored.
                    CacheWriter cacheWriter = new CacheWriter(cacheDataSourceFactory.createDataSource(), dataSpec, null, null);
                    cacheWriter.cache();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }
        });

    }

    @OptIn(markerClass = UnstableApi.class)
    public static synchronized SimpleCache getDownloadCache(Context context,String nid) {
        // Only the first caller's nid names the cache folder. The evictor's limit is
        // 2000*1024*1024 = 2,097,152,000 bytes, which still fits in an int.
        if (sDownloadCache == null) {
            Log.d("simplecache","instance created");
 // Maximum cache size in bytes (2000 MB)
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(2000*1024*1024);

            // The database provider holds the cache's index, so cached spans survive a process
            // restart.
            ExoDatabaseProvider databaseProvider = new ExoDatabaseProvider(context);

            // Cache directory is a sub-folder of the app cache dir
              sDownloadCache = new SimpleCache(new File(context.getCacheDir(), nid), evictor,databaseProvider);
        }
        return sDownloadCache;
    }
}
