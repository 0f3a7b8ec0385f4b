package net.elvinia.app.library.util;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import net.elvinia.app.library.BaseApplication;

import okhttp3.v;

/**
 * Static helpers built on Fresco's SimpleDraweeView. Every display method treats -1 as "no
 * placeholder resource" and an empty URL as "no image".
 */
public class ImageLoader {
    public ImageLoader() {
    }

    private static Context mContext;

    /**
     * 初始化图片缓存
     *
     * @param context     Context
     * @param heapSize    java的堆空间大小
     * @param diskSize    磁盘缓存大小
     */
    public static void initCache(Context context, int heapSize, int diskSize) {

        mContext = context;
        // Sizes are passed in bytes. diskSize is read as megabytes, so 50 becomes 52,428,800. The
        // two fixed values are 20 MB and 8 MB.
        com.facebook.cache.disk.b cacheConfig =
                com.facebook.cache.disk.b.ab(context).
                        ab("FPCache").
                        x(context.getCacheDir()).
                        r(diskSize * 1024 * 1024).
                        s(20 * 1024 * 1024).
                        t(8 * 1024 * 1024).
                        qM();

        // ARGB_8888 takes 4 bytes per pixel, so a 200x200 decode holds 160,000 bytes. The supplier
        // builds new memory-cache parameters on each get().
        com.facebook.drawee.a.a.a.a(context, com.facebook.imagepipeline.a.a.a.a(context, new v())
                .d(Bitmap.Config.ARGB_8888)
                .c(cacheConfig)
                .aY(true)
                .aX(true)
                .c(new MemoryCacheParamsSupplier(context))
                .vv());
    }

    /**
     * An empty or null URL with placeholder -1 makes displayImage return without touching the
     * view, so the view keeps its previous image. Decodes are resized to 200x200.
     */
    public static void show(String url, SimpleDraweeView imageView) {
        if (TextUtils.isEmpty(url)) {
            displayImage(null, imageView, null, -1, null, null, 200, 200, null, null);
        } else {
            displayImage(Uri.parse(url), imageView, null, -1, null, null, 200, 200, null, null);
        }
    }

    /**
     * With an empty URL, the placeholder resource itself is loaded as the image.
     */
    public static void showWithPlaceholder(String url, SimpleDraweeView imageView, int placeHolderId) {
        if (TextUtils.isEmpty(url)) {
            displayImage(null, imageView, null, placeHolderId, null, null, 200, 200, null, null);
        } else {
            displayImage(Uri.parse(url), imageView, null, placeHolderId, null, null, 200, 200, null, null);

        }
    }


    public static void showResourceWithSize(int resId, SimpleDraweeView imageView, int width, int height, PointF point) {
        ImageLoader.displayImage(Uri.parse("res:///" + resId), imageView, null, -1, null, null, width, height, point, null);
    }

    /**
     * Width and height of -1 skip the resize step, so the image is decoded at full size.
     */
    public static void showWithHierarchy(String url, SimpleDraweeView imageView, com.facebook.drawee.drawable.n.b imageType, int loadingResId) {
        if (TextUtils.isEmpty(url)) {
            displayImage(null, imageView, imageType, loadingResId, null, null, -1, -1, null, null);
        } else {
            displayImage(Uri.parse(url), imageView, imageType, loadingResId, null, null, -1, -1, null, null);
        }
    }

    public static void showWithListener(String url, SimpleDraweeView imageView, com.facebook.drawee.drawable.n.b imageType, int loadingResId,
                                        com.facebook.drawee.b.d draweeControllerListener) {
        if (TextUtils.isEmpty(url)) {
            displayImage(null, imageView, imageType, loadingResId, null, null, -1, -1, null, draweeControllerListener);
        } else {
            displayImage(Uri.parse(url), imageView, imageType, loadingResId, null, null, -1, -1, null, draweeControllerListener);
        }
    }

    /**
     * imageAnimate goes where displayImage always passes true.
     */
    public static void showWithSize(String url,SimpleDraweeView imageView
            ,com.facebook.drawee.drawable.n.b imageType,int loadingResId,int width,int height,boolean imageAnimate){
        if (TextUtils.isEmpty(url)) {
            displayImageAnimated(null, imageView, imageType, loadingResId, null, null,width,height, null, null,imageAnimate);
        } else {
            displayImageAnimated(Uri.parse(url), imageView, imageType, loadingResId, null, null,width,height, null, null,imageAnimate);
        }
    }

    /**
     * Use image loader to show image
     *
     * @param uri              image _uri to show
     * @param view             imageView to render image
     * @param imageType        image type SCALE_...
     * @param loadingResId     loading resource id
     * @param overlayImageType overlay image type SCALE_...
     * @param width            target width
     * @param height           target height
     * @param focusPoint       Focus point PointF(0.0, 0.0) to PointF(1.0, 1.0)
     */
    public static void displayImage(final Uri uri, SimpleDraweeView view, com.facebook.drawee.drawable.n.b imageType,
                                    int loadingResId, com.facebook.drawee.drawable.n.b overlayImageType, com.facebook.imagepipeline.request.a postProcessor, int width, int height, PointF focusPoint, com.facebook.drawee.b.d listener) {
        // Does nothing when there is no URI and loadingResId is -1. A resource id of -1 can
        // therefore never be used as a placeholder.
        if (uri != null || (-1 != loadingResId)) {
            //use loading resId when url is not set.
            Uri imageUri = null;
            if (uri != null) {
                imageUri = uri;
            } else if (-1 != loadingResId) {
                imageUri = Uri.parse("res:///" + loadingResId);
            }

            if (focusPoint != null) {
                view.getHierarchy().c(focusPoint);
            }

            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.y(imageUri)
                    .bd(true)
                    .bc(true);

            // The resize is applied only when both sizes are positive. 0 or -1 in either one keeps
            // the full decode size.
            if (width > 0 && height > 0) {
                com.facebook.imagepipeline.common.c options = new com.facebook.imagepipeline.common.c(width, height);
                imageRequestBuilder.c(options);
            }

            if (postProcessor != null) {
                imageRequestBuilder.a(postProcessor);
            }

            // The placeholder is put on the hierarchy before the controller is set, so it shows
            // while the request loads. A missing hierarchy is built from the application
            // resources.
            if (-1 != loadingResId) {
                com.facebook.drawee.generic.a hierarchy = view.getHierarchy();
                if (hierarchy == null) {
                    hierarchy = new com.facebook.drawee.generic.b(BaseApplication.getContext().getResources())
                            .te();
                }
                hierarchy.eA(loadingResId);
                view.setHierarchy(hierarchy);
            }

            ImageRequest request = imageRequestBuilder.yo();
            // Read again, because the block above may have just set a new hierarchy.
            com.facebook.drawee.generic.a hierarchy = view.getHierarchy();
            if (hierarchy == null) {
                hierarchy = new com.facebook.drawee.generic.b(view.getResources()).te();
            }

            if (imageType != null) {
                hierarchy.b(imageType);
            }

            view.setHierarchy(hierarchy);
            // The view's current controller is handed to the builder along with the new request
            // and listener.
            com.facebook.drawee.a.a.b controller = (com.facebook.drawee.a.a.b) com.facebook.drawee.a.a.a.rJ()
                    .aR(request)
                    .b(listener)
                    .a(view.getController())
                    .aR(true)
                    .sq();

            view.setController(controller);
        }
    }

    /**
     * Same steps as displayImage, except autoPlay takes the place of the fixed true in the
     * controller builder. Changes to one should be mirrored in the other.
     */
    public static void displayImageAnimated(final Uri uri, SimpleDraweeView view, com.facebook.drawee.drawable.n.b imageType,
                                            int loadingResId, com.facebook.drawee.drawable.n.b overlayImageType, com.facebook.imagepipeline.request.a postProcessor, int width, int height,
                                            PointF focusPoint, com.facebook.drawee.b.d listener,boolean autoPlay) {
        if (uri != null || (-1 != loadingResId)) {
            //use loading resId when url is not set.
            Uri imageUri = null;
            if (uri != null) {
                imageUri = uri;
            } else if (-1 != loadingResId) {
                imageUri = Uri.parse("res:///" + loadingResId);
            }

            if (focusPoint != null) {
                view.getHierarchy().c(focusPoint);
            }

            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.y(imageUri)
                    .bd(true)
                    .bc(true);

            if (width > 0 && height > 0) {
                com.facebook.imagepipeline.common.c options = new com.facebook.imagepipeline.common.c(width, height);
                imageRequestBuilder.c(options);
            }

            if (postProcessor != null) {
                imageRequestBuilder.a(postProcessor);
            }

            if (-1 != loadingResId) {
                com.facebook.drawee.generic.a hierarchy = view.getHierarchy();
                if (hierarchy == null) {
                    hierarchy = new com.facebook.drawee.generic.b(BaseApplication.getContext().getResources())
                            .te();
                }
                hierarchy.eA(loadingResId);
                view.setHierarchy(hierarchy);
            }

            ImageRequest request = imageRequestBuilder.yo();
            com.facebook.drawee.generic.a hierarchy = view.getHierarchy();
            if (hierarchy == null) {
                hierarchy = new com.facebook.drawee.generic.b(view.getResources()).te();
            }

            if (imageType != null) {
                hierarchy.b(imageType);
            }

            view.setHierarchy(hierarchy);
            com.facebook.drawee.a.a.b controller = (com.facebook.drawee.a.a.b) com.facebook.drawee.a.a.a.rJ()
                    .aR(request)
                    .b(listener)
                    .a(view.getController())
                    .aR(autoPlay)
                    .sq();
            view.setController(controller);
        }
    }

    /**
     * 获取的硬盘文件
     */
    public static File getCachedFile(String url) {
        // Returns null for an empty URL or when the key is in neither disk cache. The first cache
        // checked takes precedence. The key is built from the URL with a null caller context.
        File file = null;

        if (!TextUtils.isEmpty(url)) {
            com.facebook.cache.common.b cacheKey = com.facebook.imagepipeline.c.j.uv().c(ImageRequest.aw(url), null);

            if (com.facebook.imagepipeline.d.j.vB().vH().c(cacheKey)) {
                file = ((com.facebook.a.b) com.facebook.imagepipeline.d.j.vB().vH().a(cacheKey)).qq();
            } else if (com.facebook.imagepipeline.d.j.vB().vM().c(cacheKey)) {
                file = ((com.facebook.a.b) com.facebook.imagepipeline.d.j.vB().vM().a(cacheKey)).qq();
            }
        }
        return file;
    }

    /**
     * A null targetPath returns null, and a path that is not a directory throws. The copy gets a
     * random UUID name ending in ".jpg". A cache miss or a failed copy returns null.
     */
    public static File copyCacheFile2(String url, File targetPath) {
        File file = null;
        if (targetPath != null) {
            if (targetPath.isDirectory()) {
                if (!targetPath.exists()) {
                    targetPath.mkdirs();
                }
                String targeFileName = UUID.randomUUID().toString() + ".jpg";
                file = new File(targetPath, targeFileName);
                File cacheFile = getCachedFile(url);
                if (cacheFile == null || !copyFile(cacheFile, file)) {
                    file = null;
                }
            } else {
                throw new RuntimeException(targetPath + "is not a directory,you should call copyCacheFile(String url,File path)");
            }
        }
        return file;
    }

    /**
     * Copies in 1 KB chunks. Any exception during open or copy returns false after printing the
     * trace. success is set only once the whole stream is written, and an error while closing is
     * printed without changing the result.
     */
    public static boolean copyFile(File sourceFile, File targetFile) {
        boolean success = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            //新建文件输入流
            fis = new FileInputStream(sourceFile);

            //新建文件输出流
            byte[] bt = new byte[1024];
            int len;
            //当文件读取到结尾时返回 -1,循环读取
            fos = new FileOutputStream(targetFile);
            while ((len = fis.read(bt)) != -1) {
                fos.write(bt, 0, len);
            }
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            //关闭输入流、输出流
            try {
                if (fos != null) {
                    fos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Same rules as copyCacheFile2: null target gives null, a non-directory throws, and a null
     * bitmap or failed write gives null.
     */
    public static File saveBitmap(Bitmap bitmap, File targetFile) {
        File file = null;
        if (targetFile != null) {
            if (targetFile.isDirectory()) {
                if (!targetFile.exists()) {
                    targetFile.mkdirs();
                }
                String targeFileName = UUID.randomUUID().toString() + ".jpg";
                file = new File(targetFile, targeFileName);

                if (bitmap == null || !compressBitmapToFile(bitmap, file)) {
                    file = null;
                }


            } else {
                throw new RuntimeException(targetFile + "is not a directory,you should call copyCacheFile(String url,File path)");
            }
        }
        return file;
    }

    /**
     * The whole image is encoded in memory first, then written in 1 KB chunks. PNG is lossless, so
     * the quality value 100 has no effect on its output.
     */
    public static boolean compressBitmapToFile(Bitmap bitmap, File targetFile) {
        boolean success = false;
        InputStream fis = null;
        FileOutputStream fos = null;
        try {
            //进行图片压缩
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            fis = new ByteArrayInputStream(baos.toByteArray());

            //新建文件输出流
            byte[] bt = new byte[1024];
            int len;
            //当文件读取到结尾时返回 -1,循环读取
            fos = new FileOutputStream(targetFile);
            while ((len = fis.read(bt)) != -1) {
                fos.write(bt, 0, len);
            }
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            //关闭输入流、输出流
            try {
                if (fos != null) {
                    fos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * 获取 Bitmap 通过 ImageLoader request
     *
     * @param url           资源地址是 address or http:// file:// etc
     * @param context       context
     * @param width         target width
     * @param height        target height
     * @param loadCallback  load callback listener
     */
    public static void loadBitmap(String url, Context context,
                                  final int width, final int height,
                                  final ImageLoadCallback loadCallback) {
        loadBitmapWithRequest(url, context, width, height, null, loadCallback);
    }

    public static void loadBitmapWithRequest(String url, Context context,
                                             final int width, final int height,
                                             com.facebook.imagepipeline.request.a postprocessor,
                                             final ImageLoadCallback loadCallback) {


        // A width or height of 0 means no resize.
        com.facebook.imagepipeline.common.c resizeOptions = null;
        if (width != 0 && height != 0) {
            resizeOptions = new com.facebook.imagepipeline.common.c(width, height);
        }

        ImageRequest imageRequest = ImageRequestBuilder
                .y(Uri.parse(url))
                .bd(false)
                .a(postprocessor)
                .c(resizeOptions)
                .yo();



        com.facebook.drawee.a.a.a.rL()
                .e(imageRequest,context)
                .a(new com.facebook.datasource.a<com.facebook.common.references.a<com.facebook.imagepipeline.g.c>>() {
                    @Override
                    protected void e(com.facebook.datasource.b<com.facebook.common.references.a<com.facebook.imagepipeline.g.c>> dataSource) {

                        // Only the final result is handled here. Intermediate updates fall
                        // through.
                        if (dataSource.isFinished()) {
                            com.facebook.common.references.a<com.facebook.imagepipeline.g.c> resultImg = dataSource.getResult();

                            try {
                                Bitmap destBitmap = null;

                                // For animated results, frame 0 is drawn into an 80x80 ARGB_4444
                                // bitmap, at 2 bytes per pixel: 12,800 bytes.
                                if (resultImg != null
                                        && resultImg.get() instanceof com.facebook.imagepipeline.g.a) {
                                    com.facebook.imagepipeline.g.a imageRef = (com.facebook.imagepipeline.g.a) resultImg.get();
                                    if (imageRef != null)  {
                                        com.facebook.imagepipeline.animated.base.i animationBackend = imageRef.tV();
                                        // 动图取第一帧绘制到 80x80 的位图上
                                        if(animationBackend != null){
                                            int desiredWidth = 80;
                                            int desiredHeight = 80;
                                            Bitmap temp= Bitmap.createBitmap(desiredWidth, desiredHeight,
                                                    Bitmap.Config.ARGB_4444);
                                            animationBackend.en(0).a(desiredWidth, desiredHeight, temp);
                                            destBitmap  = temp;
                                        }

                                    }
                                }

                                // A static image replaces any frame drawn above.
                                if (resultImg != null
                                        && resultImg.get() instanceof com.facebook.imagepipeline.g.b) {
                                    destBitmap = ((com.facebook.imagepipeline.g.b) resultImg.get()).wm();
                                }

                                // Gets null when the result is neither of the two image kinds. The
                                // reference is closed in finally right after this call returns, so
                                // the callback must finish with the bitmap, or copy it, before
                                // returning.
                                loadCallback.onBitmapLoaded(destBitmap);
                            } catch (Exception ex) {
                                // Any exception is reported as a null bitmap, not through
                                // onLoadFailed.
                                loadCallback.onBitmapLoaded(null);
                            } finally {
                                com.facebook.common.references.a.c(resultImg);
                            }

                        }

                    }

                    @Override
                    protected void f(com.facebook.datasource.b<com.facebook.common.references.a<com.facebook.imagepipeline.g.c>> dataSource) {
                        // loadCallback must not be null; neither callback checks it.
                        loadCallback.onLoadFailed();
                    }
                }, com.facebook.common.b.a.qX());
    }



    /**
     * Memory cache limits sized from the device's per-app memory class.
     */
    private static class MemoryCacheParamsSupplier implements com.facebook.common.internal.i {

        private ActivityManager activityManager;

        public MemoryCacheParamsSupplier(Context context) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        @Override
        public Object get() {
            return createParams();
        }

        public com.facebook.imagepipeline.c.q createParams() {
            int MAX_MEMORY_CACHE_SIZE = getMemoryCacheSize();
            // API 21 and above allow at most 56 entries; older versions allow 256. The
            // eviction-queue and entry-size limits are left unbounded.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                return new com.facebook.imagepipeline.c.q(
                        MAX_MEMORY_CACHE_SIZE,   // Max total size of elements in the cache
                        56,                     // Max entries in the cache
                        Integer.MAX_VALUE,                     // Max total size of elements in eviction queue
                        Integer.MAX_VALUE,                     // Max length of eviction queue
                        Integer.MAX_VALUE);                 // Max cache entry size
            } else {
                return new com.facebook.imagepipeline.c.q(
                        MAX_MEMORY_CACHE_SIZE,   // Max total size of elements in the cache
                        256,                     // Max entries in the cache
                        Integer.MAX_VALUE,                     // Max total size of elements in eviction queue
                        Integer.MAX_VALUE,                     // Max length of eviction queue
                        Integer.MAX_VALUE);                 // Max cache entry size
            }
        }

        private int getMemoryCacheSize() {
            // getMemoryClass is in megabytes. For example, 192 gives 201,326,592 bytes. That is at
            // least 64 MB, so a quarter, 50,331,648, is used.
            final int MAX_HEAP_SIZE = (int) Math.min(activityManager.getMemoryClass() * 1024 * 1024, Integer.MAX_VALUE);
            int memoryCacheSize;
            // Tiers: under 32 MB gets 4 MB, under 64 MB gets 6 MB. Above that it is 8 MB on
            // Gingerbread or earlier, else a quarter of the heap.
            if (MAX_HEAP_SIZE < 32 * 1024 * 1024) {
                memoryCacheSize = 4 * 1024 * 1024;
            } else if (MAX_HEAP_SIZE < 64 * 1024 * 1024) {
                memoryCacheSize = 6 * 1024 * 1024;
            } else {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                    memoryCacheSize = 8 * 1024 * 1024;
                } else {
                    memoryCacheSize = MAX_HEAP_SIZE / 4;
                }
            }
            return memoryCacheSize;
        }
    }

    /**  回调给 Bitmap Loader
     *
     */
    public interface ImageLoadCallback {


        /**
         * Also called with null when a load throws or gives an unsupported image kind.
         */
        void onBitmapLoaded(Bitmap bitmap);

        /**
         * Called only when the data source reports failure.
         */
        void onLoadFailed();
    }

    public static void showResource(SimpleDraweeView draweeView, int resId) {
        String uri = "res://" + draweeView.getContext().getPackageName() + "/" + resId;
        draweeView.setController(com.facebook.drawee.a.a.a
                .rJ()
                .ak(uri)
                .aR(true)
                .sq());
    }

    /**
     * repeatCount goes to a ValueAnimator: 0 plays once, ValueAnimator.INFINITE loops forever. It
     * takes effect only for the animatable type checked below; other types play with their own
     * settings.
     */
    public static void showAnimated(SimpleDraweeView draweeView, String path,int repeatCount) {
        draweeView.setController(com.facebook.drawee.a.a.a
                .rJ()
                .ak(path)
                .aR(true)
                .b(new com.facebook.drawee.b.c<com.facebook.imagepipeline.g.f>() {

                    @Override
                    public void d(String id, Throwable throwable) {
                        super.d(id, throwable);
                        Logger2.errorThrowable("onFailure",throwable);
                    }

                    @Override
                    public void c(String id, Throwable throwable) {
                        super.c(id, throwable);
                        Logger2.errorThrowable("onIntermediateImageFailed",throwable);
                    }

                    @Override
                    public void a(String id, com.facebook.imagepipeline.g.f imageInfo, Animatable animatable) {

                        if(animatable instanceof com.facebook.imagepipeline.animated.base.b){
                            Logger2.info("onFinalImageSet: " + animatable);
                            ValueAnimator animator = ((com.facebook.imagepipeline.animated.base.b) animatable).tA();
                            animator.setRepeatCount(repeatCount); // 设置循环次数
                            animator.start(); // 开启动画
                        }


                    }
                })
                .sq());
    }

    public static String getResourceUri(Context context, int resId) {
        return "res://" + context.getPackageName() + "/" + resId;
    }

    public static String getFileUri(String path) {
        return "file://" + path;
    }

    public static void showResourceWithAspect(final SimpleDraweeView draweeView, int resId, final int minWidth, final com.facebook.drawee.drawable.n.b scaleType) {
        String url = "res://" + draweeView.getContext().getPackageName() + "/" + resId;
        showWithAspectRatio(draweeView,url,minWidth,scaleType);
    }
    /**
     * Once the image is set, the width is fixed to minWidth and the height follows the image's
     * ratio. The view must already have layout params.
     */
    public static void showWithAspectRatio(final SimpleDraweeView draweeView, String url, final int minWidth, final com.facebook.drawee.drawable.n.b scaleType) {
        draweeView.setController(com.facebook.drawee.a.a.a
                .rJ()
                .ak(url)
                .aR(true)
                .b(new com.facebook.drawee.b.c<com.facebook.imagepipeline.g.f>() {

                    @Override
                    public void c(String id, Throwable throwable) {
                        super.c(id, throwable);

                    }

                    @Override
                    public void d(String id, Throwable throwable) {
                        super.d(id, throwable);

                    }

                    @Override
                    public void a(String id, final com.facebook.imagepipeline.g.f imageInfo, Animatable animatable) {
                        if (imageInfo != null) {
                            // An 800x400 image gives ratio 2.0, so with minWidth 300 the height is
                            // 150.
                            float aspectRatio = ((float) imageInfo.getWidth()) / imageInfo.getHeight();
                            int height = (int) (minWidth/aspectRatio);
                            draweeView.getLayoutParams().height = height;
                            draweeView.getLayoutParams().width = minWidth;
                            draweeView.setAspectRatio(aspectRatio);
                            draweeView.requestLayout();

                        }
                    }
                })
                .sq());
        // Applied to the hierarchy after the controller is set. The view must already have a
        // hierarchy.
        draweeView.getHierarchy().b(scaleType);
    }


}
