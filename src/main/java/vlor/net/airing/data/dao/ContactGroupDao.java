/*
 * Keeps named contact groups for the current session mobile in contact_group, with the member list
 * stored as JSON in user_infos and a times counter used for ordering. Writes stamp update_time
 * with the current time. Reads filter by UserSession.getMobile() and rebuild each row as a
 * ContsGroupInfo, parsing user_infos back with JsonUtils. Every method gets the database from the
 * helper and calls release() once its work is done.
 */
package vlor.net.airing.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.bean.ContsGroupInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.service.DatabaseHelper;
import vlor.net.airing.utils.JsonUtils;
import net.elvinia.app.library.util.DateUtils;

public class ContactGroupDao {
	private DatabaseHelper dbHelper;

	public ContactGroupDao(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	public void addGroup(ContsGroupInfo groupInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Both timestamps are set to now. The owner is the current session mobile, and `_id` is
        // assigned by the database and read back into the group.
        db.execSQL("INSERT INTO contact_group(name, user_names, user_infos, create_time, update_time, user_mobile, times)" +
                " VALUES(?, ?, ?, ?, ?, ?, ?)", new Object[] {
                groupInfo.name, groupInfo.userNames, JsonUtils.toJson(groupInfo.userInfos), DateUtils.getDate().getTime(),
                DateUtils.getDate().getTime(), UserSession.getMobile(), groupInfo.times });
        // last_insert_rowid() is read on the same connection right after the insert and before
        // release(), so it returns the new row's id, which is kept as a string because _id is a
        // String field.
        Cursor cursor = db.rawQuery("SELECT last_insert_rowid()", null);
        if (cursor.moveToFirst()) groupInfo._id = cursor.getString(0);
        cursor.close();
        dbHelper.release();
	}

	/**
	 * Matches on _id alone and leaves create_time and user_mobile untouched, so a group with a
	 * null _id updates no rows.
	 */
	public void updateGroup(ContsGroupInfo groupInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("UPDATE contact_group SET name = ?, user_names = ?, user_infos = ?, " +
                "update_time = ?, times = ? where _id = ?", new Object[] {
                groupInfo.name, groupInfo.userNames, JsonUtils.toJson(groupInfo.userInfos),
                DateUtils.getDate().getTime(), groupInfo.times, groupInfo._id });
        dbHelper.release();
	}

	public void deleteGroup(String groupId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Both conditions must match, so an id that belongs to another mobile deletes nothing.
        db.execSQL("DELETE FROM contact_group WHERE user_mobile = ? and _id = ?", new String[] {
                UserSession.getMobile(), groupId });
        dbHelper.release();
	}
	public ArrayList<ContsGroupInfo> getGroupsByLimit(int limit) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
		// "limit 0,?" means offset 0 and at most limit rows, taking the highest times values
		// first.
		Cursor cursor = db.rawQuery("SELECT * FROM contact_group WHERE user_mobile = ? ORDER BY times DESC limit 0,?",
                new String[]{UserSession.getMobile(), String.valueOf(limit)});
		ArrayList<ContsGroupInfo> allGroups = new ArrayList<ContsGroupInfo>();
		while (cursor.moveToNext()) {
			ContsGroupInfo groupInfo = new ContsGroupInfo();
            groupInfo._id = cursor.getString(cursor.getColumnIndex("_id"));
            groupInfo.times = cursor.getInt(cursor.getColumnIndex("times"));
			groupInfo.name = cursor.getString(cursor.getColumnIndex("name"));
			groupInfo.userNames = cursor.getString(cursor.getColumnIndex("user_names"));
            // Both timestamps are written as the long from getTime() but read with getString,
            // which yields their decimal text; for example, 12345 becomes "12345".
            groupInfo.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
            groupInfo.updateTime = cursor.getString(cursor.getColumnIndex("update_time"));
            groupInfo.userInfos = JsonUtils.fromJsonList(
                    cursor.getString(cursor.getColumnIndex("user_infos")), UserInfo.class);
			allGroups.add(groupInfo);
		}
		cursor.close();
		dbHelper.release();
		return allGroups;
	}

	public ArrayList<ContsGroupInfo> getAllGroups() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
		// This runs the same query as getGroupsByLimit without the limit, but the loop does not
		// read times, so each group keeps ContsGroupInfo's default times value.
		Cursor cursor = db.rawQuery("SELECT * FROM contact_group WHERE user_mobile = ? ORDER BY times DESC",
                new String[]{UserSession.getMobile()});
		ArrayList<ContsGroupInfo> allGroups = new ArrayList<ContsGroupInfo>();
		while (cursor.moveToNext()) {
			ContsGroupInfo groupInfo = new ContsGroupInfo();
            groupInfo._id = cursor.getString(cursor.getColumnIndex("_id"));
			groupInfo.name = cursor.getString(cursor.getColumnIndex("name"));
			groupInfo.userNames = cursor.getString(cursor.getColumnIndex("user_names"));
            groupInfo.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
            groupInfo.updateTime = cursor.getString(cursor.getColumnIndex("update_time"));
            groupInfo.userInfos = JsonUtils.fromJsonList(
                    cursor.getString(cursor.getColumnIndex("user_infos")), UserInfo.class);
			allGroups.add(groupInfo);
		}
		cursor.close();
		dbHelper.release();
		return allGroups;
	}


    public boolean hasGroupNamed(String name) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The name must match exactly under SQLite's default case-sensitive comparison, so "Team"
        // and "team" count as different names, and only the current mobile's groups are checked.
        Cursor cursor = db.rawQuery("SELECT * FROM contact_group WHERE user_mobile = ? and name = ?",
                new String[]{UserSession.getMobile(), name});
        boolean exists = cursor.moveToNext();
        cursor.close();
        dbHelper.release();
        return exists;
    }

    public ContsGroupInfo getGroupByName(String name) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM contact_group WHERE user_mobile = ? and name = ?",
                new String[]{UserSession.getMobile(), name});
        ContsGroupInfo groupInfo = null;
        // If several groups share the name, only the first row returned is used, and with no match
        // the method returns null.
        if(cursor.moveToNext()) {
            groupInfo = new ContsGroupInfo();
            groupInfo._id = cursor.getString(cursor.getColumnIndex("_id"));
            groupInfo.times = cursor.getInt(cursor.getColumnIndex("times"));
            groupInfo.name = cursor.getString(cursor.getColumnIndex("name"));
            groupInfo.userNames = cursor.getString(cursor.getColumnIndex("user_names"));
            groupInfo.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
            groupInfo.updateTime = cursor.getString(cursor.getColumnIndex("update_time"));
            groupInfo.userInfos = JsonUtils.fromJsonList(
                    cursor.getString(cursor.getColumnIndex("user_infos")), UserInfo.class);
        }
        cursor.close();
        dbHelper.release();
        return groupInfo;
    }

}
