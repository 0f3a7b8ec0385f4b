/*
 * Provides a content provider registered under the contacts authority that serves a fixed list of
 * name and mobile pairs as phone rows. load stores the pairs and registers the provider, then
 * grants READ_CONTACTS and attaches the given view to ContactsManager. It then waits up to 5000 ms
 * until the mobiles that ContactsManager holds equal the loaded ones. query builds its cursor from
 * the stored pairs alone and ignores all its arguments, and the write methods change nothing.
 */
package vlor.net.airing.message;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.view.base.contract.BaseContract;

import static org.robolectric.Shadows.shadowOf;

/** The phone's contacts store (the device's part): a provider under the contacts authority with phone rows. */
public class PhoneContacts extends ContentProvider {
    /**
     * Flattened pairs (name, mobile, name, mobile, …), shared between load and query; when empty,
     * query returns no rows.
     */
    private static String[] rows = new String[0];

    /** Puts name/mobile pairs in the phone's store and lets the app scan them as Home does. */
    public static void load(BaseContract.BaseDialogView view, String... nameMobile) {
        // The pairs are stored before the provider is registered, so the first query already sees
        // them.
        rows = nameMobile;
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsManager.getInstance().attachView(view);
        java.util.Set<String> want = new java.util.HashSet<>();
        // The odd indexes hold the mobiles, so ("A","1","B","2") gives {"1","2"}. The wait below
        // needs set equality, so a missing or extra number keeps it waiting.
        for (int i = 1; i < nameMobile.length; i += 2) want.add(nameMobile[i]);
        TestServer.waitFor(() -> {
            java.util.Set<String> have = new java.util.HashSet<>();
            for (vlor.net.airing.data.bean.UserInfo u : ContactsManager.getInstance().getAllUserInfos()) have.add(u.mobile);
            return have.equals(want);
        }, 5000);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // The columns are the phone name and number plus an _id and a data_version.
        MatrixCursor c = new MatrixCursor(new String[]{"_id", ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, "data_version"});
        // The bound i + 1 < rows.length drops a trailing name that has no mobile. Ids come from i
        // / 2 + 1, so pairs at 0, 2 and 4 get ids 1, 2 and 3.
        for (int i = 0; i + 1 < rows.length; i += 2) c.addRow(new Object[]{i / 2 + 1, rows[i], rows[i + 1], "1"});
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts return null and deletes and updates report zero rows; the store changes only through
     * load.
     */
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
