/*
 * Caches festival entries in the festival table, each stored whole as JSON beside _id, status,
 * updated_at and date columns used for querying. saveFestivals replaces rows by _id inside one
 * transaction. The two readers select ENABLE rows by date range and parse the JSON back, and
 * getLastUpdatedAt reports the newest updated_at stored.
 */
package vlor.net.airing.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.data.bean.FestivalInfo;
import vlor.net.airing.data.service.DatabaseHelper;
import vlor.net.airing.utils.JsonUtils;

public class FestivalDao {

    private DatabaseHelper dbHelper;
    /**
     * getFestivalsInRange returns this list and clears it on each call, so the next call
     * overwrites an earlier result.
     */
    private ArrayList<FestivalInfo> festivalCache;

    public FestivalDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public ArrayList<FestivalInfo> getFestivalsByDate(long date) {
        ArrayList<FestivalInfo> festivalPlans = new ArrayList<FestivalInfo>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The window is [date, date + 86400) in the unit of the date column, and rows whose JSON
        // does not parse are skipped.
        Cursor cursor = db.rawQuery("select * from festival where date >= ? and date < ? and status = ? order by date ASC",
                new String[]{String.valueOf(date), String.valueOf(date + 24 * 3600), "ENABLE"});
        while (cursor.moveToNext()) {
            FestivalInfo info = JsonUtils.fromJson(cursor.getString(cursor.getColumnIndex("festival_json")),
                    FestivalInfo.class);
            if (info == null) {
                continue;
            }
            info.planType = "FESTIVAL";
            festivalPlans.add(info);
        }
        cursor.close();
        dbHelper.release();
        return festivalPlans;
    }

    public ArrayList<FestivalInfo> getFestivalsInRange(long startDay, long endDay) {
        if (festivalCache == null) {
            festivalCache = new ArrayList<FestivalInfo>();
        }
        festivalCache.clear();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // endDay is exclusive, there is no ORDER BY, and planType is not set here, so it is
        // whatever the stored JSON holds.
        Cursor cursor = db.rawQuery("select * from festival where date >= ? and date < ? and status = ?",
                new String[]{String.valueOf(startDay), String.valueOf(endDay), "ENABLE" });
        while (cursor.moveToNext()) {
            FestivalInfo info = JsonUtils.fromJson(cursor.getString(cursor.getColumnIndex("festival_json")),
                    FestivalInfo.class);
            if (info == null) {
                continue;
            }
            festivalCache.add(info);
        }
        cursor.close();
        dbHelper.release();
        return festivalCache;
    }

    public synchronized void saveFestivals(List<FestivalInfo> festivalInfos) {
        if (ValidateUtil.isEmpty(festivalInfos)) {
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        for (FestivalInfo info : festivalInfos) {
            // planType is set before toJson, so the stored JSON already carries it.
            info.planType = "FESTIVAL";

            // Deleting before inserting replaces any earlier copy with the same _id.
            db.execSQL("delete from festival where _id = ?", new Object[]{info._id});

            db.execSQL("insert into festival(_id, festival_json, status, updated_at, date) values(?, ?, ?, ?, ?)",
                    new Object[]{info._id, JsonUtils.toJson(info), info.status, info.updated_at, info.date});

        }

        db.setTransactionSuccessful();
        db.endTransaction();
        dbHelper.release();
    }

    public long getLastUpdatedAt() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // MAX over an empty table still yields one row holding NULL, which getLong on Android's
        // SQLite cursor reads as 0, so the result is 0 when nothing is stored.
        Cursor cursor = db.rawQuery("SELECT MAX(updated_at) AS updated_at FROM festival", new String[] {});
        long updatedAt = 0;
        if (cursor.moveToNext()) {
            updatedAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
        }
        cursor.close();
        dbHelper.release();
        return updatedAt;
    }
}
