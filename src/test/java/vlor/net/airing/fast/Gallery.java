/*
 * Answers media-provider queries under MediaStore.AUTHORITY with JPEG files the test writes, so
 * gallery code finds real pictures on disk. add writes a 30×30 single-colour JPEG into a DCIM
 * folder under the app's external files dir and puts it at the front of the list. query then
 * returns one row per file in that order. insert, delete and update change nothing.
 */
package vlor.net.airing.fast;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The device's gallery: the media provider's picture rows (newest first) for pictures written to the phone's storage. */
final class Gallery extends ContentProvider {
    /**
     * Files in newest-first order, because add always inserts at the front.
     */
    private final List<File> pictures = new ArrayList<>();

    /**
     * Registers the provider with Robolectric's resolver, so queries to the media authority reach
     * this instance.
     */
    static Gallery install() {
        Gallery g = new Gallery();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, g);
        return g;
    }

    File add(String name, int color) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap bmp = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Inserting at index 0 keeps the newest picture first.
        pictures.add(0, f);
        return f;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(projection);
        for (File f : pictures) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // The DATA column gets the file path; any other requested column, whatever its
                // name, gets the file's modified time in seconds.
                row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? f.getPath() : f.lastModified() / 1000;
            }
            c.addRow(row);
        }
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
