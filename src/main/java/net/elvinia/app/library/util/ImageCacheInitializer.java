/*
 * Forwards cache setup to ImageLoader.initCache; init passes the fixed values 1000 and 10000.
 */
package net.elvinia.app.library.util;

import android.content.Context;

public class ImageCacheInitializer {
    public static void init(Context context){
        initCache(context,1000,10000);
    }


    public static void initCache(Context context,final int heapSize, final int diskSize) {
        ImageLoader.initCache(context, heapSize, diskSize);
    }
}
