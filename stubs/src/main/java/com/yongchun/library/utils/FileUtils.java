// Stand-in for the image selector's FileUtils (com.yongchun.library, not on Maven Central): the file
// a camera shot is written to.
package com.yongchun.library.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
    /** A new IMG_<time>.jpg in the app's external pictures dir (internal files dir if none). */
    public static File createCameraFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = new File(context.getFilesDir(), "Pictures");
        if (!dir.exists()) dir.mkdirs();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        return new File(dir, name);
    }
}
