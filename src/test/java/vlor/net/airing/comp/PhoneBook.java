/*
 * Serves as the device's contacts and calendar providers for tests. install clears the two static
 * row lists and registers this class under both authorities. addPhone and addEvent append rows,
 * and query answers from those lists. A uri with the calendar authority gets the event columns,
 * and any other uri gets the phone columns. Projection, selection, arguments and sort order are
 * ignored, so a query returns every stored row. The write methods change nothing.
 */
package vlor.net.airing.comp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The device's address book and calendar (the system providers), holding the rows a test puts in. */
public class PhoneBook extends ContentProvider {
    /**
     * The lists are static because each authority gets its own provider instance, and both must
     * see the rows a test adds. Rows stay until the next install().
     */
    static final List<Object[]> phones = new ArrayList<>();
    static final List<Object[]> events = new ArrayList<>();

    /** Installs the system's contacts and calendar providers with no rows. */
    static void install() {
        phones.clear();
        events.clear();
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneBook.class, CalendarContract.AUTHORITY);
    }

    static void addPhone(int id, String name, String number) {
        // The four values follow the phone cursor's column order, and data_version is always 1.
        // For example, addPhone(7, name, number) yields a row with _id 7 and data_version 1.
        phones.add(new Object[]{id, name, number, 1});
    }

    static void addEvent(long id, String title, long startMillis, long endMillis) {
        // The eight values follow the event cursor's column order. RRULE, location and description
        // are null and ALL_DAY is 0, so each row is a one-off timed event.
        events.add(new Object[]{id, title, startMillis, endMillis, null, null, 0, null});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only the authority decides which table answers. The path, such as a phone or events
        // sub-uri, is not looked at.
        if (CalendarContract.AUTHORITY.equals(uri.getAuthority())) {
            MatrixCursor c = new MatrixCursor(new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE,
                    CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.RRULE,
                    CalendarContract.Events.EVENT_LOCATION, CalendarContract.Events.ALL_DAY, CalendarContract.Events.DESCRIPTION});
            for (Object[] e : events) {
                c.addRow(e);
            }
            return c;
        }
        // Any uri other than the calendar's, including a contacts uri with a filter path, gets
        // every phone row.
        MatrixCursor c = new MatrixCursor(new String[]{"_id", ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, "data_version"});
        for (Object[] p : phones) {
            c.addRow(p);
        }
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
