/*
 * Wraps Fresco to set up its caches, show images in SimpleDraweeView instances and fetch decoded
 * bitmaps. initCache must run first, because the methods that show, fetch or look up cached images
 * use the pipeline it initializes. The show methods turn a URL or resource id into a Uri and hand
 * it to displayImage or displayImageAnimated. Those build an ImageRequest, adjust the view's
 * hierarchy and install a controller that reuses the view's old one. loadBitmapWithRequest reports
 * a Bitmap through ImageLoadCallback. getCachedFile, copyCacheFile2, saveBitmap, copyFile and
 * compressBitmapToFile work with the disk cache and with plain files.
 */
package net.elvinia.app.library.util;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.drawable.animator.AnimatedDrawableValueAnimatorHelper;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageFrame;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.Postprocessor;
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

import okhttp3.OkHttpClient;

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
        // Sizes are passed in bytes. diskSize is read as megabytes, so 50 becomes 52,428,800 (long
        // arithmetic: 10000 MB does not fit an int). The two fixed values are 20 MB and 8 MB.
        DiskCacheConfig cacheConfig =
                DiskCacheConfig.newBuilder(context).
                        setBaseDirectoryName("FPCache").
                        setBaseDirectoryPath(context.getCacheDir()).
                        setMaxCacheSize(diskSize * 1024L * 1024L).
                        setMaxCacheSizeOnLowDiskSpace(20 * 1024 * 1024).
                        setMaxCacheSizeOnVeryLowDiskSpace(8 * 1024 * 1024).
                        build();

        // The pipeline fetches network images with a new OkHttpClient and decodes bitmaps as
        // ARGB_8888. It lets network images be resized and rotated, and downsamples when a request
        // carries ResizeOptions. The bitmap memory cache limits come from
        // MemoryCacheParamsSupplier below.
        Fresco.initialize(context, OkHttpImagePipelineConfigFactory.newBuilder(context, new OkHttpClient())
                .setBitmapsConfig(Bitmap.Config.ARGB_8888)
                .setMainDiskCacheConfig(cacheConfig)
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true)
                .setBitmapMemoryCacheParamsSupplier(new MemoryCacheParamsSupplier(context))
                // Java memory chunks and transcoder: no native image library is needed.
                .setMemoryChunkType(com.facebook.imagepipeline.core.MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(com.facebook.imagepipeline.core.ImageTranscoderType.JAVA_TRANSCODER)
                .build());
    }

    /**
     * Asks the pipeline to decode near 200x200 through ResizeOptions. An empty URL with no
     * placeholder passes null and -1, so displayImage does nothing and the view keeps whatever it
     * showed before.
     */
    public static void show(String url, SimpleDraweeView imageView) {
        if (TextUtils.isEmpty(url)) {
            displayImage(null, imageView, null, -1, null, null, 200, 200, null, null);
        } else {
            displayImage(Uri.parse(url), imageView, null, -1, null, null, 200, 200, null, null);
        }
    }

    public static void showWithPlaceholder(String url, SimpleDraweeView imageView, int placeHolderId) {
        if (TextUtils.isEmpty(url)) {
            // With an empty URL, the placeholder resource itself is requested as the image, so it
            // stays visible after loading.
            displayImage(null, imageView, null, placeHolderId, null, null, 200, 200, null, null);
        } else {
            displayImage(Uri.parse(url), imageView, null, placeHolderId, null, null, 200, 200, null, null);

        }
    }


    public static void showResourceWithSize(int resId, SimpleDraweeView imageView, int width, int height, PointF point) {
        ImageLoader.displayImage(Uri.parse("res:///" + resId), imageView, null, -1, null, null, width, height, point, null);
    }

    public static void showWithHierarchy(String url, SimpleDraweeView imageView, ScalingUtils.ScaleType imageType, int loadingResId) {
        if (TextUtils.isEmpty(url)) {
            // Passing -1 for width and height means no ResizeOptions are set, so no resize is
            // requested for this image.
            displayImage(null, imageView, imageType, loadingResId, null, null, -1, -1, null, null);
        } else {
            displayImage(Uri.parse(url), imageView, imageType, loadingResId, null, null, -1, -1, null, null);
        }
    }

    public static void showWithListener(String url, SimpleDraweeView imageView, ScalingUtils.ScaleType imageType, int loadingResId,
                                        ControllerListener draweeControllerListener) {
        if (TextUtils.isEmpty(url)) {
            // The listener receives this controller's load events and may be null.
            displayImage(null, imageView, imageType, loadingResId, null, null, -1, -1, null, draweeControllerListener);
        } else {
            displayImage(Uri.parse(url), imageView, imageType, loadingResId, null, null, -1, -1, null, draweeControllerListener);
        }
    }

    public static void showWithSize(String url,SimpleDraweeView imageView
            ,ScalingUtils.ScaleType imageType,int loadingResId,int width,int height,boolean imageAnimate){
        if (TextUtils.isEmpty(url)) {
            // Unlike the other show methods, this one goes through displayImageAnimated, so
            // imageAnimate decides whether animated images start on their own. width and height
            // resize only when both are positive.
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
    public static void displayImage(final Uri uri, SimpleDraweeView view, ScalingUtils.ScaleType imageType,
                                    int loadingResId, ScalingUtils.ScaleType overlayImageType, Postprocessor postProcessor, int width, int height, PointF focusPoint, ControllerListener listener) {
        // When uri is null and loadingResId is -1, nothing happens and the view keeps its current
        // controller. -1 marks "no resource" throughout this class.
        if (uri != null || (-1 != loadingResId)) {
            //use loading resId when url is not set.
            Uri imageUri = null;
            if (uri != null) {
                imageUri = uri;
            } else if (-1 != loadingResId) {
                // Without a URI, the placeholder resource is also requested as the actual image.
                imageUri = Uri.parse("res:///" + loadingResId);
            }

            if (focusPoint != null) {
                // The focus point is set on the view's current hierarchy and only affects a
                // focus-crop scale type.
                view.getHierarchy().setActualImageFocusPoint(focusPoint);
            }

            // Progressive rendering lets progressive JPEGs appear in stages. Local thumbnail
            // previews let local files show an embedded thumbnail first.
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(imageUri)
                    .setProgressiveRenderingEnabled(true)
                    .setLocalThumbnailPreviewsEnabled(true);

            // A zero or negative side, such as the -1 passed by several show methods, leaves the
            // request without ResizeOptions. For example, show passes 200 and 200 and gets a
            // resize hint.
            if (width > 0 && height > 0) {
                ResizeOptions options = new ResizeOptions(width, height);
                imageRequestBuilder.setResizeOptions(options);
            }

            if (postProcessor != null) {
                imageRequestBuilder.setPostprocessor(postProcessor);
            }

            // The placeholder is shown while the request loads. The hierarchy is set on the view
            // again so that a newly built one takes effect.
            if (-1 != loadingResId) {
                GenericDraweeHierarchy hierarchy = view.getHierarchy();
                if (hierarchy == null) {
                    hierarchy = new GenericDraweeHierarchyBuilder(BaseApplication.getContext().getResources())
                            .build();
                }
                hierarchy.setPlaceholderImage(loadingResId);
                view.setHierarchy(hierarchy);
            }

            ImageRequest request = imageRequestBuilder.build();
            // Read again because the branch above may have installed a different hierarchy.
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            if (hierarchy == null) {
                hierarchy = new GenericDraweeHierarchyBuilder(view.getResources()).build();
            }

            if (imageType != null) {
                hierarchy.setActualImageScaleType(imageType);
            }

            view.setHierarchy(hierarchy);
            // setOldController lets Fresco reuse the view's current controller where it can
            // instead of building one from scratch. Animated images start playing automatically
            // here.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setControllerListener(listener)
                    .setOldController(view.getController())
                    .setAutoPlayAnimations(true)
                    .build();

            view.setController(controller);
        }
    }

    /**
     * Runs the same steps as displayImage, except that autoPlay chooses whether animated images
     * start playing on their own once loaded.
     */
    public static void displayImageAnimated(final Uri uri, SimpleDraweeView view, ScalingUtils.ScaleType imageType,
                                            int loadingResId, ScalingUtils.ScaleType overlayImageType, Postprocessor postProcessor, int width, int height,
                                            PointF focusPoint, ControllerListener listener,boolean autoPlay) {
        if (uri != null || (-1 != loadingResId)) {
            //use loading resId when url is not set.
            Uri imageUri = null;
            if (uri != null) {
                imageUri = uri;
            } else if (-1 != loadingResId) {
                imageUri = Uri.parse("res:///" + loadingResId);
            }

            if (focusPoint != null) {
                view.getHierarchy().setActualImageFocusPoint(focusPoint);
            }

            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(imageUri)
                    .setProgressiveRenderingEnabled(true)
                    .setLocalThumbnailPreviewsEnabled(true);

            if (width > 0 && height > 0) {
                ResizeOptions options = new ResizeOptions(width, height);
                imageRequestBuilder.setResizeOptions(options);
            }

            if (postProcessor != null) {
                imageRequestBuilder.setPostprocessor(postProcessor);
            }

            if (-1 != loadingResId) {
                GenericDraweeHierarchy hierarchy = view.getHierarchy();
                if (hierarchy == null) {
                    hierarchy = new GenericDraweeHierarchyBuilder(BaseApplication.getContext().getResources())
                            .build();
                }
                hierarchy.setPlaceholderImage(loadingResId);
                view.setHierarchy(hierarchy);
            }

            ImageRequest request = imageRequestBuilder.build();
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            if (hierarchy == null) {
                hierarchy = new GenericDraweeHierarchyBuilder(view.getResources()).build();
            }

            if (imageType != null) {
                hierarchy.setActualImageScaleType(imageType);
            }

            view.setHierarchy(hierarchy);
            // The only difference from displayImage is here: setAutoPlayAnimations receives
            // autoPlay instead of true.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setControllerListener(listener)
                    .setOldController(view.getController())
                    .setAutoPlayAnimations(autoPlay)
                    .build();
            view.setController(controller);
        }
    }

    /**
     * 获取的硬盘文件
     */
    public static File getCachedFile(String url) {
        File file = null;

        if (!TextUtils.isEmpty(url)) {
            // The encoded-image key is derived from the source URI, so it matches the entry the
            // pipeline stored when the same URL was fetched.
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null);

            // The main disk cache is checked before the small-image cache. A URL found in neither,
            // or an empty URL, returns null. The cast holds for Fresco's default file-based disk
            // storage.
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                file = ((FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey)).getFile();
            } else if (ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
                file = ((FileBinaryResource) ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey)).getFile();
            }
        }
        return file;
    }

    /**
     * A null targetPath returns null, a missing directory is created, and a path that is not a
     * directory throws. The copy gets a
     * random UUID name ending in ".jpg". A cache miss or a failed copy returns null.
     */
    public static File copyCacheFile2(String url, File targetPath) {
        File file = null;
        if (targetPath != null) {
            if (!targetPath.exists()) {
                targetPath.mkdirs();
            }
            if (targetPath.isDirectory()) {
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
     * Copies in 1 KB chunks and returns true only after the whole source has been read and
     * written. A missing source, an unwritable target or any read or write error prints the stack
     * trace and returns false. FileOutputStream truncates an existing target before writing.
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
     * Follows the same directory rules as copyCacheFile2. A null targetFile returns null, a
     * missing directory is created and a non-directory throws. A null bitmap or a failed write
     * also returns null. The generated name ends in .jpg, while compressBitmapToFile writes PNG
     * data.
     */
    public static File saveBitmap(Bitmap bitmap, File targetFile) {
        File file = null;
        if (targetFile != null) {
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
            if (targetFile.isDirectory()) {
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
     * Encodes the whole bitmap to PNG in memory first, where the quality value 100 has no effect
     * because PNG is lossless. It then streams the bytes to targetFile in 1 KB chunks. Returns
     * false after printing the stack trace on any exception.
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

    /**
     * Fetches a decoded image without any view and reports it through loadCallback. Unlike
     * displayImage, resizing applies whenever both sizes are nonzero. Progressive rendering is
     * off, so no partial scans are produced. url goes straight to Uri.parse, so a null url throws
     * before any request is made.
     */
    public static void loadBitmapWithRequest(String url, Context context,
                                             final int width, final int height,
                                             Postprocessor postprocessor,
                                             final ImageLoadCallback loadCallback) {


        ResizeOptions resizeOptions = null;
        if (width != 0 && height != 0) {
            resizeOptions = new ResizeOptions(width, height);
        }

        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(false)
                .setPostprocessor(postprocessor)
                .setResizeOptions(resizeOptions)
                .build();



        // CallerThreadExecutor runs the subscriber callbacks on whichever thread delivers the
        // result, so loadCallback may be called off the main thread.
        Fresco.getImagePipeline()
                .fetchDecodedImage(imageRequest,context)
                .subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    @Override
                    protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                        // Intermediate results are ignored; only a finished data source reaches
                        // the callback.
                        if (dataSource.isFinished()) {
                            CloseableReference<CloseableImage> resultImg = dataSource.getResult();

                            try {
                                Bitmap destBitmap = null;

                                // An animated image yields only its first frame, drawn into an
                                // 80x80 ARGB_4444 bitmap whatever width and height were requested.
                                if (resultImg != null
                                        && resultImg.get() instanceof CloseableAnimatedImage) {
                                    CloseableAnimatedImage imageRef = (CloseableAnimatedImage) resultImg.get();
                                    if (imageRef != null)  {
                                        AnimatedImage animationBackend = imageRef.getImage();
                                        // 动图取第一帧绘制到 80x80 的位图上
                                        if(animationBackend != null){
                                            int desiredWidth = 80;
                                            int desiredHeight = 80;
                                            Bitmap temp= Bitmap.createBitmap(desiredWidth, desiredHeight,
                                                    Bitmap.Config.ARGB_4444);
                                            AnimatedImageFrame frame = animationBackend.getFrame(0);
                                            try {
                                                frame.renderFrame(desiredWidth, desiredHeight, temp);
                                            } finally {
                                                frame.dispose();
                                            }
                                            destBitmap  = temp;
                                        }

                                    }
                                }

                                // A static image hands over the pipeline's own bitmap, not a copy.
                                // Any other image type leaves destBitmap null, so the callback
                                // receives null.
                                if (resultImg != null
                                        && resultImg.get() instanceof CloseableStaticBitmap) {
                                    destBitmap = ((CloseableStaticBitmap) resultImg.get()).getUnderlyingBitmap();
                                }

                                loadCallback.onBitmapLoaded(destBitmap);
                            } catch (Exception ex) {
                                // Any exception lands here, including one thrown inside
                                // onBitmapLoaded itself, in which case the callback is called a
                                // second time with null.
                                loadCallback.onBitmapLoaded(null);
                            } finally {
                                // The reference is closed right after the callback returns. A
                                // static bitmap passed to onBitmapLoaded should therefore be used
                                // or copied inside that call rather than kept.
                                CloseableReference.closeSafely(resultImg);
                            }

                        }

                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // Called when the fetch fails, for example on a network or decode error.
                        // onBitmapLoaded is not called in that case.
                        loadCallback.onLoadFailed();
                    }
                }, CallerThreadExecutor.getInstance());
    }



    /**
     * Supplies bitmap memory cache limits based on the device's per-app memory class. get builds
     * new params on every call, so the size always follows getMemoryCacheSize.
     */
    private static class MemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

        private ActivityManager activityManager;

        public MemoryCacheParamsSupplier(Context context) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        @Override
        public MemoryCacheParams get() {
            return createParams();
        }

        public MemoryCacheParams createParams() {
            int MAX_MEMORY_CACHE_SIZE = getMemoryCacheSize();
            // Only the entry count differs by API level: 56 entries from API 21 up, 256 below. The
            // eviction queue and single-entry size are left unbounded with Integer.MAX_VALUE.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                return new MemoryCacheParams(
                        MAX_MEMORY_CACHE_SIZE,   // Max total size of elements in the cache
                        56,                     // Max entries in the cache
                        Integer.MAX_VALUE,                     // Max total size of elements in eviction queue
                        Integer.MAX_VALUE,                     // Max length of eviction queue
                        Integer.MAX_VALUE);                 // Max cache entry size
            } else {
                return new MemoryCacheParams(
                        MAX_MEMORY_CACHE_SIZE,   // Max total size of elements in the cache
                        256,                     // Max entries in the cache
                        Integer.MAX_VALUE,                     // Max total size of elements in eviction queue
                        Integer.MAX_VALUE,                     // Max length of eviction queue
                        Integer.MAX_VALUE);                 // Max cache entry size
            }
        }

        /**
         * Picks the cache size from the heap limit in bytes. Below 32 MB it is 4 MB, and below 64
         * MB it is 6 MB, so a 48 MB memory class gives 6 MB. Otherwise it is a quarter of the
         * heap, so 256 MB gives 64 MB, except on GINGERBREAD and lower, where it is 8 MB.
         */
        private int getMemoryCacheSize() {
            final int MAX_HEAP_SIZE = Math.min(activityManager.getMemoryClass() * 1024 * 1024, Integer.MAX_VALUE);
            int memoryCacheSize;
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
         * Receives the first frame of an animated image or the decoded bitmap of a static one. It
         * receives null when the result held no usable image or an exception occurred while
         * handling it.
         */
        void onBitmapLoaded(Bitmap bitmap);

        /**
         * Called only when the pipeline reports a failure for the request.
         */
        void onLoadFailed();
    }

    public static void showResource(SimpleDraweeView draweeView, int resId) {
        String uri = "res://" + draweeView.getContext().getPackageName() + "/" + resId;
        draweeView.setController(Fresco
                .newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build());
    }

    /**
     * Plays an animated image repeatCount extra times after its first run by driving it with a
     * ValueAnimator once the final image is set. For ValueAnimator, 0 plays once and
     * ValueAnimator.INFINITE loops forever. Failures are only logged.
     */
    public static void showAnimated(SimpleDraweeView draweeView, String path,int repeatCount) {
        draweeView.setController(Fresco
                .newDraweeControllerBuilder()
                .setUri(path)
                .setAutoPlayAnimations(true)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        Logger2.errorThrowable("onFailure",throwable);
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {
                        super.onIntermediateImageFailed(id, throwable);
                        Logger2.errorThrowable("onIntermediateImageFailed",throwable);
                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {

                        // When animatable is null, as for a static image, or is not a Drawable, no
                        // animator is created and nothing is started.
                        ValueAnimator animator = animatable instanceof Drawable
                                ? AnimatedDrawableValueAnimatorHelper.createValueAnimator((Drawable) animatable) : null;
                        if(animator != null){
                            Logger2.info("onFinalImageSet: " + animatable);
                            animator.setRepeatCount(repeatCount); // 设置循环次数
                            animator.start(); // 开启动画
                        }


                    }
                })
                .build());
    }

    public static String getResourceUri(Context context, int resId) {
        return "res://" + context.getPackageName() + "/" + resId;
    }

    public static String getFileUri(String path) {
        return "file://" + path;
    }

    public static void showResourceWithAspect(final SimpleDraweeView draweeView, int resId, final int minWidth, final ScalingUtils.ScaleType scaleType) {
        String url = "res://" + draweeView.getContext().getPackageName() + "/" + resId;
        showWithAspectRatio(draweeView,url,minWidth,scaleType);
    }
    /**
     * Sizes the view to minWidth wide once the final image is known. Intermediate and final
     * failures only reach the base listener, so the view keeps its previous size in that case.
     */
    public static void showWithAspectRatio(final SimpleDraweeView draweeView, String url, final int minWidth, final ScalingUtils.ScaleType scaleType) {
        draweeView.setController(Fresco
                .newDraweeControllerBuilder()
                .setUri(url)
                .setAutoPlayAnimations(true)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {
                        super.onIntermediateImageFailed(id, throwable);

                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);

                    }

                    @Override
                    public void onFinalImageSet(String id, final ImageInfo imageInfo, Animatable animatable) {
                        if (imageInfo != null) {
                            // For example, an 800x600 image with minWidth 400 gives an aspect
                            // ratio of 1.333 and a height of (int) (400 / 1.333) = 300.
                            float aspectRatio = ((float) imageInfo.getWidth()) / imageInfo.getHeight();
                            int height = (int) (minWidth/aspectRatio);
                            draweeView.getLayoutParams().height = height;
                            draweeView.getLayoutParams().width = minWidth;
                            // setAspectRatio also makes the drawee view keep this ratio when it
                            // measures itself, on top of the explicit layout size set above.
                            draweeView.setAspectRatio(aspectRatio);
                            draweeView.requestLayout();

                        }
                    }
                })
                .build());
        // The scale type is set on the view's current hierarchy right after the controller is
        // installed. It decides how the image fits the newly sized bounds.
        draweeView.getHierarchy().setActualImageScaleType(scaleType);
    }


}
