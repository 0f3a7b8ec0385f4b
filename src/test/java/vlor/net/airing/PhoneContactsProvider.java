/*
 * Registers itself under ContactsContract's authority in Robolectric. It answers every query with
 * a cursor built from the rows given to phoneContacts, whatever the URI, projection, selection or
 * sort order. Inserts, deletes and updates change nothing and report nothing done.
 */
package vlor.net.airing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** The phone's contacts provider (the device's part): one row per {name, mobile}. */
public class PhoneContactsProvider extends ContentProvider {
    /**
     * Static, so the provider instance Robolectric creates reads whatever rows were set last. It
     * starts empty, so a query then returns a cursor with no rows.
     */
    static String[][] rows = {};

    /**
     * Stores the rows, then registers a provider instance for the contacts authority, so contact
     * queries resolve to it.
     */
    public static void phoneContacts(String[]... rows) {
        PhoneContactsProvider.rows = rows;
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
        // Columns are an id, the display name, the number and a data version.
        MatrixCursor c = new MatrixCursor(new String[]{"_id", ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, "data_version"});
        for (int i = 0; i < rows.length; i++) {
            // Ids start at 1 in row order, so two rows get _id 1 and 2, and each row's data
            // version is "1". Each row needs at least two entries, since index 1 is read.
            c.addRow(new Object[]{i + 1, rows[i][0], rows[i][1], "1"});
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues v) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] a) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues v, String s, String[] a) {
        return 0;
    }
}
