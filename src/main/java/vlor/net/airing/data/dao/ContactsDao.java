/*
 * Mirrors the phone's address book into the local contacts table and serves contact lists from
 * that copy. readPhoneContacts reads numbers from the system Phone provider, normalises and
 * filters them, and tags each with a version string. saveContacts inserts or updates rows
 * according to each entry's dbAction, deleteContacts removes rows by provider id, and
 * getIdVersionMap returns the stored versions keyed by id. The serial column records list position
 * at save time and sets the default ordering, use_count drives the top-used queries, and
 * markRegistered sets is_regster.
 */
package vlor.net.airing.data.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.bean.ContactsInfo;
import vlor.net.airing.data.service.DatabaseHelper;
import vlor.net.airing.utils.PhoneUtils;

public class ContactsDao {
	private DatabaseHelper dbHelper;
	private Context mContext;

	public ContactsDao(Context context) {
		// The application context is kept, so the DAO holds no reference to the possibly
		// short-lived Context passed in; it also serves the content resolver query.
		mContext = context.getApplicationContext();
		dbHelper = new DatabaseHelper(mContext);
	}


    public void saveContacts(ArrayList<ContactsInfo> infos) {
        if(ValidateUtil.isEmpty(infos)) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        // The loop index is stored as serial, so ordering by serial later reproduces the order of
        // this list.
        for (int i = 0; i < infos.size(); i++) {
            ContactsInfo info = infos.get(i);
            // A dbAction of 1 inserts a new row; any other value updates the row with the same
            // provider id, and no row changes if that id is absent.
            if (1 == info.dbAction) {
                db.execSQL("INSERT INTO contacts(id, name, mobile, version, serial, create_time, update_time) VALUES(?, ?, ?, ?, ?, ?, ?)",
                        new Object[] { info.id, info.name, info.mobile, info.version, i, DateUtils.getDate().getTime(), DateUtils.getDate().getTime() });
            } else {
                // An update resets is_regster to 0, so markRegistered must run again before the
                // row counts as registered.
                db.execSQL("UPDATE contacts SET name = ?, mobile = ?, version = ?, serial = ?, is_regster = ?, update_time = ? WHERE id = ?",
                        new Object[]{info.name, info.mobile, info.version, i, 0, DateUtils.getDate().getTime(), info.id });
            }
        }
        // The whole batch is written in one transaction and committed together rather than row by
        // row.
        db.setTransactionSuccessful();
        db.endTransaction();
        dbHelper.release();
    }

	public void deleteContacts(SparseArray deletedInfos) {
        if(null == deletedInfos || deletedInfos.size() == 0) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        for(int i = 0; i < deletedInfos.size(); i++) {
            // Only the keys are read, as contact ids, and the SparseArray's values are ignored.
            db.execSQL("DELETE FROM contacts WHERE id = ?", new Object[] { deletedInfos.keyAt(i) });
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        dbHelper.release();
	}

	public ArrayList<String> getMobiles() {
		ArrayList<String> mobiles = new ArrayList<String>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// GROUP BY mobile returns each number once even when several contacts share it.
		Cursor cursor = db.rawQuery("SELECT mobile FROM contacts GROUP BY mobile", null);
		while (cursor.moveToNext()) {
			mobiles.add(cursor.getString(cursor.getColumnIndex("mobile")));
		}
		cursor.close();
		dbHelper.release();
		return mobiles;
	}

    public SparseArray<String> getIdVersionMap() {
        SparseArray<String> idVersionMap = new SparseArray<String>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id, version FROM contacts", null);
        while (cursor.moveToNext()) {
            // A later row with the same id overwrites an earlier one in the map.
            idVersionMap.put(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("version")));
        }
        cursor.close();
        dbHelper.release();
        return idVersionMap;
    }

	public ArrayList<ContactsInfo> readPhoneContacts() {
		Set<ContactsInfo> contactSets = new LinkedHashSet<ContactsInfo>();
		ContentResolver cr = mContext.getContentResolver();
		// A null projection returns every column, which supplies the _id and data_version read
		// below; the query may return null, which both the loop condition and the close check
		// handle.
		Cursor cursor = cr.query(Phone.CONTENT_URI, null, null, null, null);
		String name, mobile;
		while (null != cursor && cursor.moveToNext()) {
			name = cursor.getString(cursor
					.getColumnIndex(Phone.DISPLAY_NAME));
			mobile = cursor.getString(cursor
					.getColumnIndex(Phone.NUMBER));
			if(TextUtils.isEmpty(mobile)) {
				continue;
			}
			// The code strips a leading "+86", then a leading "86", then dashes and spaces; for
			// example, "+86 123-4567" becomes " 123-4567" and then "1234567" before the validity
			// check.
			mobile = mobile.replaceAll("^(\\+86)", "").replaceAll("^(86)", "");
			mobile = mobile.replaceAll("-", "").replaceAll(" ", "").trim();
			if(!PhoneUtils.isValidPhone(mobile)) {
				continue;
			}
            // A contact with no display name is stored under its number.
            if(TextUtils.isEmpty(name)) {
                name = mobile;
            }
            ContactsInfo info = new ContactsInfo(name, mobile);
            // This is the provider's row id for the phone entry, and it becomes the id column that
            // saveContacts, deleteContacts and increaseUseCount match on.
            info.id = cursor.getInt(cursor.getColumnIndex("_id"));
            // The version changes when either the display name or the provider's data_version
            // changes, so a mismatch with the value from getIdVersionMap marks a stored row as out
            // of date.
            info.version = name + "_<>_" + cursor.getString(cursor.getColumnIndex("data_version"));
            // The LinkedHashSet keeps first-seen order and drops entries that ContactsInfo's
            // equality treats as duplicates.
            contactSets.add(info);
		}
		if(null != cursor) {
			cursor.close();
		}
		ArrayList<ContactsInfo> contacts = new ArrayList<ContactsInfo>();
		contacts.addAll(contactSets);

		return contacts;
	}

    public ArrayList<ContactsInfo> getContactsByLimit(int limit) {
		ArrayList<ContactsInfo> phoneContacts = new ArrayList<ContactsInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Rows come back in serial order, which is the order of the list last passed to
		// saveContacts, capped at limit rows.
		Cursor cursor = db.rawQuery("SELECT * FROM contacts  ORDER BY serial ASC limit 0, ?", new String[]{String.valueOf(limit)});
		while (cursor.moveToNext()) {
			ContactsInfo info = new ContactsInfo();
			info._id = cursor.getInt(cursor.getColumnIndex("_id"));
            info.id = cursor.getInt(cursor.getColumnIndex("id"));
			info.name = cursor.getString(cursor.getColumnIndex("name"));
			info.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
            info.version = cursor.getString(cursor.getColumnIndex("version"));
            info.serial = cursor.getInt(cursor.getColumnIndex("serial"));
            info.useCount = cursor.getInt(cursor.getColumnIndex("use_count"));
            info.isRegster = 0 != cursor.getInt(cursor.getColumnIndex("is_regster"));
			phoneContacts.add(info);
		}
		cursor.close();
		dbHelper.release();
		return phoneContacts;
	}

	public ArrayList<ContactsInfo> getAllContacts() {
		ArrayList<ContactsInfo> phoneContacts = new ArrayList<ContactsInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM contacts  ORDER BY serial ASC", null);
		while (cursor.moveToNext()) {
			ContactsInfo info = new ContactsInfo();
			info._id = cursor.getInt(cursor.getColumnIndex("_id"));
            info.id = cursor.getInt(cursor.getColumnIndex("id"));
			info.name = cursor.getString(cursor.getColumnIndex("name"));
			info.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
            info.version = cursor.getString(cursor.getColumnIndex("version"));
            info.serial = cursor.getInt(cursor.getColumnIndex("serial"));
            info.useCount = cursor.getInt(cursor.getColumnIndex("use_count"));
            info.isRegster = 0 != cursor.getInt(cursor.getColumnIndex("is_regster"));
			phoneContacts.add(info);
		}
		cursor.close();
		dbHelper.release();
		return phoneContacts;
	}

    public ArrayList<ContactsInfo> getTopUsedContacts(int limit) {
        ArrayList<ContactsInfo> topUsedContacts = new ArrayList<ContactsInfo>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only contacts used at least once are returned, and ties on use_count go to the most
        // recently updated, which increaseUseCount refreshes.
        Cursor cursor = db.rawQuery("SELECT * FROM contacts WHERE use_count > 0 ORDER BY use_count DESC, " +
                "update_time DESC LIMIT 0, ?", new String[]{String.valueOf(limit)});
        while (cursor.moveToNext()) {
            ContactsInfo info = new ContactsInfo();
            info._id = cursor.getInt(cursor.getColumnIndex("_id"));
            info.id = cursor.getInt(cursor.getColumnIndex("id"));
            info.name = cursor.getString(cursor.getColumnIndex("name"));
            info.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
            info.version = cursor.getString(cursor.getColumnIndex("version"));
            info.serial = cursor.getInt(cursor.getColumnIndex("serial"));
            info.useCount = cursor.getInt(cursor.getColumnIndex("use_count"));
            info.isRegster = 0 != cursor.getInt(cursor.getColumnIndex("is_regster"));
            topUsedContacts.add(info);
        }
        cursor.close();
        dbHelper.release();
        return topUsedContacts;
    }

    public LinkedHashSet<ContactsInfo> getRegisteredContacts() {
        LinkedHashSet<ContactsInfo> registeredInfos = new LinkedHashSet<ContactsInfo>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The signed-in user's own number is excluded, and the LinkedHashSet keeps serial order.
        Cursor cursor = db.rawQuery("SELECT * FROM contacts WHERE is_regster = 1 and mobile !=? ORDER BY serial ASC",
                new String[]{UserSession.getMobile()});
        while (cursor.moveToNext()) {
            ContactsInfo info = new ContactsInfo();
            info._id = cursor.getInt(cursor.getColumnIndex("_id"));
            info.id = cursor.getInt(cursor.getColumnIndex("id"));
            info.name = cursor.getString(cursor.getColumnIndex("name"));
            info.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
            info.version = cursor.getString(cursor.getColumnIndex("version"));
            info.serial = cursor.getInt(cursor.getColumnIndex("serial"));
            info.useCount = cursor.getInt(cursor.getColumnIndex("use_count"));
            info.isRegster = 0 != cursor.getInt(cursor.getColumnIndex("is_regster"));

            registeredInfos.add(info);
        }
        cursor.close();
        dbHelper.release();
        return registeredInfos;
    }

    public void increaseUseCount(ArrayList<ContactsInfo> infos) {
        if(ValidateUtil.isEmpty(infos)) {
            return;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        for(ContactsInfo info : infos) {
            // Each call adds one per listed contact and stamps update_time, so a contact listed
            // twice is counted twice.
            db.execSQL("UPDATE contacts SET use_count = use_count + 1, update_time = ? WHERE id = ?",
                    new Object[]{DateUtils.getDate().getTime(), info.id });
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        dbHelper.release();
    }

    public void markRegistered(ArrayList<String> regsterdMobiles) {
        if(ValidateUtil.isEmpty(regsterdMobiles)) {
            return;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        for(String mobile : regsterdMobiles) {
            // Rows are matched by mobile, so every row sharing that number is marked.
            db.execSQL("UPDATE contacts SET is_regster = 1, update_time = ? WHERE mobile = ?",
                    new Object[]{DateUtils.getDate().getTime(), mobile });
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        dbHelper.release();
    }

    public ArrayList<ContactsInfo> searchContacts(String key, boolean topUSed, int limit) {
        ArrayList<ContactsInfo> searchContacts = new ArrayList<ContactsInfo>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The parentheses keep use_count > 0 applied to both LIKE tests; without them a mobile
        // match would bypass it.
        String sql = topUSed ? "SELECT * FROM contacts WHERE use_count > 0 and (name like ? or mobile like ? ) ORDER BY serial ASC"
                : "SELECT * FROM contacts WHERE name like ? or mobile like ? ORDER BY serial ASC";
        // A limit of zero or less returns every match.
        sql = limit > 0 ? sql + " limit 0, " + limit : sql;
        // The key is wrapped in % for a substring match, so a "%" or "_" inside key also acts as a
        // LIKE wildcard, and SQLite's LIKE ignores case for ASCII letters.
        Cursor cursor = db.rawQuery(sql, new String[]{ "%" + key + "%", "%" + key + "%" });
        while (cursor.moveToNext()) {
            ContactsInfo info = new ContactsInfo();
            info._id = cursor.getInt(cursor.getColumnIndex("_id"));
            info.id = cursor.getInt(cursor.getColumnIndex("id"));
            info.name = cursor.getString(cursor.getColumnIndex("name"));
            info.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
            info.version = cursor.getString(cursor.getColumnIndex("version"));
            info.serial = cursor.getInt(cursor.getColumnIndex("serial"));
            info.useCount = cursor.getInt(cursor.getColumnIndex("use_count"));
            info.isRegster = 0 != cursor.getInt(cursor.getColumnIndex("is_regster"));
            searchContacts.add(info);
        }
        cursor.close();
        dbHelper.release();
        return searchContacts;
    }

    public ArrayList<ContactsInfo> getContactsByName(String name) {
        ArrayList<ContactsInfo> contacts = new ArrayList<ContactsInfo>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // This is an exact match on the stored name, which is the number itself for contacts saved
        // without a name.
        Cursor cursor = db.rawQuery("SELECT * FROM contacts WHERE name = ?",
                new String[]{ name });
        while (cursor.moveToNext()) {
            ContactsInfo info = new ContactsInfo();
            info._id = cursor.getInt(cursor.getColumnIndex("_id"));
            info.id = cursor.getInt(cursor.getColumnIndex("id"));
            info.name = cursor.getString(cursor.getColumnIndex("name"));
            info.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
            info.version = cursor.getString(cursor.getColumnIndex("version"));
            info.serial = cursor.getInt(cursor.getColumnIndex("serial"));
            info.useCount = cursor.getInt(cursor.getColumnIndex("use_count"));
            info.isRegster = 0 != cursor.getInt(cursor.getColumnIndex("is_regster"));
            contacts.add(info);
        }
        cursor.close();
        dbHelper.release();
        return contacts;
    }
}
