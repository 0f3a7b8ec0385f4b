/*
 * Records, for each signed-in mobile, which day buckets hold a reminder, as (reminded_day, user)
 * rows in arrange_tag. Writers map a reminder time to a bucket with (time - 16 * 3600) / 86400.
 * They delete any row for that bucket before inserting, so each user keeps at most one row per
 * day, and they set the "arrange_has_unread" preference. getRemindedDays reads the buckets back as
 * a map keyed by day number, and every method calls release() on the helper before returning.
 */
package vlor.net.airing.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.List;

import net.elvinia.app.library.util.PrefsUtil;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.service.DatabaseHelper;

public class ArrangeTagDao {
	private DatabaseHelper dbHelper;
	/**
	 * getRemindedDays reuses this instance, clearing and refilling it on each call, so a reference
	 * kept by a caller changes on the next call.
	 */
	private SparseArray<Boolean> remindedDays;

	public ArrangeTagDao(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	public SparseArray<Boolean> getRemindedDays() {
        if(null == remindedDays) {
            remindedDays = new SparseArray<Boolean>();
        }
        remindedDays.clear();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
        String user = getUserMobile();
        // GROUP BY returns one row per distinct day, and the day is narrowed to int to serve as
        // the SparseArray key.
        Cursor cursor = db.rawQuery("select * from arrange_tag where user = ? group by reminded_day", new String[] {user});
		while (cursor.moveToNext()) {
            int remindedDay = (int) cursor.getLong(cursor.getColumnIndex("reminded_day"));
            remindedDays.put(remindedDay, true);
		}
		cursor.close();
		dbHelper.release();
		return remindedDays;
	}

	public void addArrangeTag(ArrangeInfo arrangeInfo) {
		if (arrangeInfo == null) {
			return;
		}

        PrefsUtil.putBoolean("arrange_has_unread", true);
        // reminded_at - 16:00
        long reminded_day = (arrangeInfo.reminded_at - 16 * 3600) / 86400;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        String user = getUserMobile();
		db.execSQL("delete from arrange_tag where reminded_day = ? and user = ?",
                new Object[] { reminded_day, user });
		db.execSQL("insert into arrange_tag(reminded_day, user) values(?, ?)", new Object[] { reminded_day, user });
		dbHelper.release();
	}

    public void addArrangeTags(List<ArrangeInfo> arrangeInfoList) {
        if (ValidateUtil.isEmpty(arrangeInfoList)) {
            return;
        }

        PrefsUtil.putBoolean("arrange_has_unread", true);
        // reminded_at - 16:00
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
        String user = getUserMobile();
        for (ArrangeInfo info : arrangeInfoList) {
            // Only ENABLE entries create tags, yet the unread flag above is set even if every
            // entry is skipped.
            if (info == null || !info.status.equals("ENABLE")) {
                continue;
            }

            long reminded_day = (info.reminded_at - 16 * 3600) / 86400;
            db.execSQL("delete from arrange_tag where reminded_day = ? and user = ?",
                    new Object[] { reminded_day, user });
            db.execSQL("insert into arrange_tag(reminded_day, user) values(?, ?)", new Object[] { reminded_day, user });
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbHelper.release();
        }
    }

	public void removeArrangeTag(long remindedAt) {
        String user = getUserMobile();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// This uses the writers' bucket formula, so passing a reminder's own reminded_at removes
		// the row it created.
		db.execSQL("delete from arrange_tag where reminded_day = ? and user = ?", new Object[] {(remindedAt - 16 * 3600) / 86400, user });
		dbHelper.release();
	}

    private String getUserMobile() {
        // With no session user the key is the empty string, which keeps those tags apart from any
        // signed-in user's.
        return UserSession.getUserInfo() == null ? "" : UserSession.getUserInfo().mobile;
    }

}
