/*
 * Configures the Universal Image Loader singleton with a large disk cache and a small memory
 * cache, and supplies the default display options it uses. initImageLoader has to run before any
 * ImageLoader display call. getDefaultOption is public so callers can start from the same options.
 */
package com.dalvotor.event.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalvotor.event.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class BitmapAllocation {

    public static void initImageLoader(Context context) {
        // The disk cache is 50 MB against 2 MB in memory, and only one decoded size per URI is
        // kept in memory. Images are resized to at most 480x320 before being saved to disk. LIFO
        // order loads the most recently requested images first.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheExtraOptions(480, 320, null)
                .defaultDisplayImageOptions(getDefaultOption())
                .tasksProcessingOrder(QueueProcessingType.LIFO);

        ImageLoader.getInstance().init(config.build());
    }

    public static DisplayImageOptions getDefaultOption(){
        // Images skip the memory cache but are cached on disk. RGB_565 uses 2 bytes per pixel
        // instead of 4 and drops alpha. An empty URI shows the orange logo, and loaded images fade
        // in over 500 ms.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(500, true, true, false))
                .showImageForEmptyUri(R.drawable.logo_orange)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
    }

}
