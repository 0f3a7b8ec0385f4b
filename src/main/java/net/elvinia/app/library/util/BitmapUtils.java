/*
 * Decodes, rotates, scales and JPEG-compresses bitmaps with static methods that keep no state.
 * compressImageFile chains them: it reads the image bounds, decodes a subsampled copy, turns it
 * upright with readExifRotation and rotateBitmap, and lowers JPEG quality until the data fits
 * about 100 KB. It then writes the bytes to the target file and closes the stream with
 * closeQuietly. compressToSize runs the same quality loop on a bitmap already in memory.
 */
package net.elvinia.app.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {


    /**
     *图片的压缩filePath为你要压缩的图片
     * @return 按旋转角度调整后的 {宽, 高}
     */
    public static int[] compressImageFile(String filePath, File targetFile) {
        int[] size = new int[2] ;
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;//只读边,不读内容
        // With inJustDecodeBounds set, this decode only fills outWidth and outHeight and reads no
        // pixels. The flag is cleared on the next line so the later decode reads pixels.
        BitmapFactory.decodeFile(filePath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int originalWidth = newOpts.outWidth;
        int originalHeight = newOpts.outHeight;
        float targetWidth = 480f;
        float targetHeight = 800f;
        // The longer side sets the divisor. A 2000x1500 image gives 2000 / 480 = 4.16, truncated
        // to 4. A 1500x3000 image gives 3000 / 800 = 3.75, truncated to 3. Square images and
        // images within bounds take the else branch and keep 1.
        if(originalWidth > originalHeight && originalWidth > targetWidth){
            newOpts.inSampleSize = (int) (newOpts.outWidth / targetWidth);
        }else if(originalWidth < originalHeight && originalHeight > targetHeight){
            newOpts.inSampleSize = (int) (newOpts.outHeight / targetHeight);
        }else newOpts.inSampleSize = 1;
        if (newOpts.inSampleSize < 1) newOpts.inSampleSize = 1;
        //设置采样率

        Bitmap bm = BitmapFactory.decodeFile(filePath, newOpts);
        // The orientation is read from the source file's EXIF data. An unknown or unreadable
        // orientation yields 0 and leaves the bitmap as decoded.
        int angle = BitmapUtils.readExifRotation(new File(filePath).getAbsolutePath());
        bm = BitmapUtils.rotateBitmap(angle, bm);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 100;
        bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);

        // Lowers JPEG quality in steps of 10 until the size is at most 100 KB or quality reaches 0.
        // Because of integer division, up to 103,423 bytes pass.
        while(bos.toByteArray().length / 1024 > 100 && quality > 0) {
            bos.reset();//重置baos即让下一次的写入从头开始
            quality -= 10;//图片质量每次减少10
            bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);//将压缩后的图片保存到baos中
        }
        FileOutputStream fos = null;
        try {
            // If creating or writing the file fails, the error is only printed and the size array
            // is still returned.
            if (!targetFile.exists()) targetFile.createNewFile();
            fos = new FileOutputStream(targetFile);
            fos.write(bos.toByteArray());
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            BitmapUtils.closeQuietly(fos);
        }

        // Returns the source's full size, not the subsampled one, in upright order. For example, a
        // 4000x3000 source with angle 90 gives {3000, 4000}.
        if (angle == 0 || angle == 180) {
            size[0] = originalWidth;
            size[1] = originalHeight;
        } else {
            size[0] = originalHeight;
            size[1] = originalWidth;
        }
        return size;
    }

    /**
     * Runs the same quality loop as compressImageFile, then decodes the JPEG bytes into a new
     * bitmap, which has no alpha. A target of 50 lets up to 52,223 bytes pass. At quality 0 the
     * loop stops even if the data is still larger.
     */
    public static Bitmap compressToSize(Bitmap bitmap, int targetSizeInKb) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        while(bos.toByteArray().length / 1024>targetSizeInKb && quality > 0) {
            bos.reset();//重置baos即让下一次的写入从头开始
            quality -= 10;//图片质量每次减少10
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);//将压缩后的图片保存到baos中
        }

        InputStream isBm = new ByteArrayInputStream(bos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     *获取系统返回的图片转向信息
     */
    public static int readExifRotation(String filepath) {
        ExifInterface exifInterface;
        int rotationAngle=0;
        try {
            exifInterface = new ExifInterface(filepath);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotate values map to an angle. Normal, flipped or transposed
            // orientations, a missing tag and an IOException all leave 0.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle=90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle=180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle=270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotationAngle;
    }

    /**
     *旋转图片
     * @return Bitmap
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        // createBitmap fits the output to the rotated bounds, so for 90 or 270 the width and
        // height swap.
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * Close the given {@link Closeable} instance quietly.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            // A null closeable is skipped, and an IOException from close is printed, not thrown.
            if (closeable != null) closeable.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each axis scales on its own, so the aspect ratio is not kept. For example, 400x300 to
     * 200x300 gives factors 0.5 and 1.0.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        float scaleWidth = ((float) newWidth) / w;
        float scaleHeight = ((float) newHeight) / h;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

    }
}
