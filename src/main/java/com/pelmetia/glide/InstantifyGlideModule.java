/*
 * Sets Glide's memory cache, bitmap pool, resize thread pool and disk cache while Glide is being
 * built from this module.
 */
package com.pelmetia.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.executor.FifoPriorityThreadPoolExecutor;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide module, configuration of image loading library
 */
public class InstantifyGlideModule implements GlideModule
{

    @Override
    public void applyOptions(Context context, GlideBuilder builder)
    {
        // Both limits are in bytes: 50 * 1024 * 1024 = 52,428,800, so 50 MiB each for decoded
        // resources and for reusable bitmaps.
        builder.setMemoryCache(new LruResourceCache(50 * 1024 * 1024));
        builder.setBitmapPool(new LruBitmapPool(50 * 1024 * 1024));

        builder.setResizeService(new FifoPriorityThreadPoolExecutor(3));


        // Uses the folder glide_cache_dir under the app's external cache, capped at 100 MiB.
        builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, "glide_cache_dir", 100 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide)
    {
    }
}
