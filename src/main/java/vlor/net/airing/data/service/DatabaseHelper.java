/*
 * Opens the local SQLite database named airing at schema version 18 and defines its tables for
 * messages, arrangements, festivals, placeholders, contacts, contact groups and user preferences.
 * onCreate builds every table; onUpgrade either runs step migrations from version 15 on or drops
 * and rebuilds the tables. The get*Database overrides and release share one reference count, so
 * one connection opens on the first get and closes only once every get has been matched by a
 * release.
 */
package vlor.net.airing.data.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.utils.JsonUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "airing";

    static final int VERSION = 18;

    /**
     * The single connection shared by all callers while openCount is above zero.
     */
    private SQLiteDatabase database;

    private AtomicInteger openCount = new AtomicInteger();

    public DatabaseHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, VERSION);
    }

    /**
     * @see SQLiteOpenHelper#onCreate(SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * case 之间不加 break，从旧版本依次执行到最新版本
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        // Fall-through: old version 15 runs all three steps, 16 runs two, 17 runs one. Any other
        // old version, such as 14, loses its data through drop and recreate.
        switch (oldVersion) {
            case 15:
                upgradeToV15(db);
            case 16:
                upgradeToV16(db);
            case 17:
                upgradeToV17(db);
                break;
            default:
                dropTables(db);
                createTables(db);
                break;
        }
    }

    private void upgradeToV17(SQLiteDatabase db){
        // createTables cannot add this column because the message table already exists, so it is
        // added here.
        db.execSQL("ALTER TABLE message ADD from_mobile TEXT");
        Cursor cursor = db.rawQuery("SELECT * FROM message",null);
        try {
            // Fills from_mobile for each row by parsing message_json; rows whose parsed message is
            // null or lacks from_user keep null.
            while (cursor.moveToNext()) {
                MessageInfo info = JsonUtils.fromJson(cursor.getString(cursor.getColumnIndex("message_json")),
                        MessageInfo.class);
                if (info != null && info.from_user != null){
                    db.execSQL("UPDATE message SET from_mobile = ? where _id = ?", new String[]{
                            info.from_user.mobile, info._id});
                }
            }
        } finally {
            cursor.close();
        }
        // The arrange table is dropped and rebuilt with the current columns, so its stored rows
        // are lost.
        db.execSQL("DROP TABLE IF EXISTS arrange");
        createTables(db);
    }

    private void upgradeToV16(SQLiteDatabase db){
        createUserPreferencesTable(db);
    }

    private void upgradeToV15(SQLiteDatabase db){
        // Both columns take milliseconds from the old second values, so created_at 1500 becomes
        // 1500000.
        db.execSQL("ALTER TABLE message ADD created_ts TEXT");
        db.execSQL("ALTER TABLE message ADD COLUMN updated_ts TEXT");
        db.execSQL("UPDATE message SET created_ts = created_at * 1000, updated_ts = updated_at * 1000");
        db.execSQL("DROP TABLE IF EXISTS arrange");
        createTables(db);
    }

    /**
     * Every statement uses IF NOT EXISTS, so calling this after a migration only adds missing
     * tables and leaves existing ones, with their columns, untouched.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS message(__id INTEGER PRIMARY KEY AUTOINCREMENT, _id TEXT, message_json TEXT, type TEXT, subtype TEXT, " +
                "alarm_time TEXT, created_ts TEXT, updated_ts TEXT, user_mobile TEXT, from_mobile TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS arrange(__id INTEGER PRIMARY KEY AUTOINCREMENT, _id TEXT, message_id TEXT, arrange_json TEXT, " +
                "type TEXT, reminded_at NUMBER, reminded_day NUMBER,alarm_time NUMBER, reminded_mode TEXT, created_ts NUMBER, updated_ts NUMBER, " +
                "recurrence_mode TEXT,start_at NUMBER, end_at NUMBER, except_dates TEXT, status TEXT, source TEXT, user TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS arrange_tag(__id INTEGER PRIMARY KEY AUTOINCREMENT, reminded_day NUMBER, user TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS festival(__id INTEGER PRIMARY KEY AUTOINCREMENT, _id TEXT, festival_json TEXT, status TEXT, " +
                "updated_at NUMBER, date NUMBER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS place_holder(__id INTEGER PRIMARY KEY AUTOINCREMENT, _id TEXT, image_json TEXT, status TEXT, " +
                "updated_at NUMBER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, version TEXT, name TEXT, mobile TEXT," +
                " use_count INTEGER DEFAULT 0, serial INTEGER, is_regster INTEGER DEFAULT 0, create_time TEXT, update_time TEXT);");

        db.execSQL("CREATE TABLE IF NOT EXISTS contact_group(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, user_names TEXT, user_infos TEXT, " +
                "create_time TEXT, update_time TEXT, user_mobile TEXT, times TEXT);");
        createUserPreferencesTable(db);
    }

    private void createUserPreferencesTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS user_preferences(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_mobile TEXT, type INTEGER, " +
                "jsonText TEXT, lastUpdatetime TEXT)");
    }

    /**
     * user_preferences is not dropped here, so on the default upgrade path it keeps its rows.
     */
    private void dropTables(SQLiteDatabase db) {


        db.execSQL("DROP TABLE IF EXISTS message");

        db.execSQL("DROP TABLE IF EXISTS arrange");
        db.execSQL("DROP TABLE IF EXISTS arrange_tag");

        db.execSQL("DROP TABLE IF EXISTS festival");

        db.execSQL("DROP TABLE IF EXISTS place_holder");

        db.execSQL("DROP TABLE IF EXISTS contacts");

        db.execSQL("DROP TABLE IF EXISTS contact_group");
    }

    /**
     * @see SQLiteOpenHelper#getReadableDatabase()
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Only the first of nested opens reaches the framework; later calls just raise the count
        // and return the same connection. Readable and writable opens share this count.
        if (openCount.incrementAndGet() == 1) {
            database = super.getReadableDatabase();
        }
        return this.database;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (openCount.incrementAndGet() == 1) {
            database = super.getWritableDatabase();
        }
        return this.database;
    }

    public synchronized void release() {
        // Each get must be matched by one release: two gets then one release leave it open, the
        // second release closes it, and the next get reopens.
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
    }


}
