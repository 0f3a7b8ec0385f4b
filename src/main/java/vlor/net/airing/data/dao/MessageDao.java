/*
 * Reads and writes rows of the message table, each holding a MessageInfo serialized as JSON in
 * message_json plus copies of selected fields in their own columns for filtering and ordering.
 * Most statements bind UserSession.getMobile() as user_mobile, so they see and change only the
 * signed-in user's rows. Readers parse message_json and then overwrite alarmTime, created_ts and
 * updated_ts from the columns. The save, replace and upsert methods delete any row with the same
 * user and _id before inserting, which makes _id act as a per-user key. Each method gets the
 * database from dbHelper itself and calls dbHelper.release() when done, so the methods need no
 * call order.
 */
package vlor.net.airing.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.service.DatabaseHelper;
import vlor.net.airing.utils.JsonUtils;

public class MessageDao {
	
	/**
	 * Created once per DAO instance in the constructor; each method gets a database from it and
	 * calls release() on it after closing its cursor.
	 */
	private DatabaseHelper dbHelper;

	public MessageDao(Context context) {
		dbHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Returns the largest updated_ts among the current user's messages. MAX always yields exactly
	 * one row, NULL when the user has no messages, so the loop body runs once.
	 */
	public long getLatestUpdatedTs(){
		long updated_ts = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT MAX(updated_ts) AS updated_ts FROM message WHERE user_mobile = ?", new String[]{UserSession.getMobile()});
		while(cursor.moveToNext()){
			updated_ts = cursor.getLong(cursor.getColumnIndex("updated_ts"));
		}
		cursor.close();
		dbHelper.release();
		return updated_ts;
	}
	/**
	 * Works like getLatestUpdatedTs but uses MIN over created_ts, giving the earliest stored
	 * creation time from the single aggregate row.
	 */
	public long getEarliestCreatedTs(){
		long created_ts = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT MIN(created_ts) AS created_ts FROM message WHERE user_mobile = ?", new String[]{UserSession.getMobile()});
		while(cursor.moveToNext()){
			created_ts = cursor.getLong(cursor.getColumnIndex("created_ts"));
		}
		cursor.close();
		dbHelper.release();
		return created_ts;
	}
	
	/**
	 * Loads up to limit messages created before ts, newest first.
	 * 
	 * @param ts upper bound of created_ts, -1 for no bound
	 * @param limit maximum number of messages
	 * @return the messages found
	 */
	public ArrayList<MessageInfo> getMessagesBefore(long ts, int limit) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// -1 becomes Long.MAX_VALUE so that the created_ts < ? filter admits every row; with ts =
		// 1000, rows up to created_ts 999 qualify, so passing the oldest created_ts of one page
		// yields the next older page.
		ts = ts == -1?Long.MAX_VALUE:ts;
		// LIMIT 0, ? means offset 0 and at most limit rows, taken after sorting newest first.
		Cursor cursor = db.rawQuery(
						"SELECT * FROM message WHERE user_mobile = ? and created_ts < ? ORDER BY created_ts DESC LIMIT 0, ?",
						new String[] { UserSession.getMobile(), String.valueOf(ts), String.valueOf(limit) });
		ArrayList<MessageInfo> messageList = new ArrayList<MessageInfo>();
		while (cursor.moveToNext()) {
			String jsonText = cursor.getString(cursor.getColumnIndex("message_json"));
			MessageInfo messageInfo = JsonUtils.fromJson(jsonText, MessageInfo.class);
			// Rows for which JsonUtils.fromJson returns null are skipped, so fewer than limit
			// messages can come back even when more rows match.
			if(messageInfo != null) {
				// Column values replace what the JSON carried; insert writes reminded_at into
				// alarm_time, so alarmTime here mirrors that field.
				messageInfo.alarmTime = cursor.getLong(cursor.getColumnIndex("alarm_time"));
				messageInfo.created_ts = cursor.getLong(cursor.getColumnIndex("created_ts"));
				messageInfo.updated_ts = cursor.getLong(cursor.getColumnIndex("updated_ts"));
				messageList.add(messageInfo);
			}
		}

		cursor.close();
		dbHelper.release();
		return messageList;
	}
	/**
	 * Loads messages from the given mobile, or own messages mentioning it,
	 * created before ts, newest first.
	 * 
	 * @param mobile the other party's mobile
	 * @param ts upper bound of created_ts, -1 for no bound
	 * @param limit maximum number of messages
	 * @return the messages found
	 */
	public ArrayList<MessageInfo> searchMessages(String mobile, long ts, int limit) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ts = ts == -1?Long.MAX_VALUE:ts;
		// Matches messages sent by mobile, or messages sent by the current user whose JSON text
		// contains mobile anywhere; with mobile "123" the pattern "%123%" also matches JSON
		// holding 123 inside a longer number or another field.
		Cursor cursor = db
				.rawQuery(
						"SELECT * FROM message WHERE user_mobile = ? and created_ts < ? and (from_mobile = ? or (from_mobile = ? and message_json like ?)) ORDER BY created_ts DESC LIMIT 0, ?",
						new String[] {  UserSession.getMobile(), String.valueOf(ts), mobile, UserSession.getMobile(),"%" + mobile + "%",String.valueOf(limit) });
		ArrayList<MessageInfo> messageList = new ArrayList<MessageInfo>();
		while (cursor.moveToNext()) {
			String jsonText = cursor.getString(cursor.getColumnIndex("message_json"));
			MessageInfo messageInfo = JsonUtils.fromJson(jsonText, MessageInfo.class);
			if(messageInfo != null) {
				messageInfo.alarmTime = cursor.getLong(cursor.getColumnIndex("alarm_time"));
				messageInfo.created_ts = cursor.getLong(cursor.getColumnIndex("created_ts"));
				messageInfo.updated_ts = cursor.getLong(cursor.getColumnIndex("updated_ts"));
				messageList.add(messageInfo);
			}
		}

		cursor.close();
		dbHelper.release();
		return messageList;

	}

	/**
	 * Deletes messages from the given mobile, or own messages mentioning it,
	 * created at or before maxTs.
	 * 
	 * @param mobile the other party's mobile
	 * @param maxTs upper bound of created_ts, -1 for no bound
	 */
	public void deleteMessages(String mobile, long maxTs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Uses <= where the readers use <, so passing the created_ts of a loaded message also
		// deletes that message; -1 maps to Long.MAX_VALUE and removes every matching row whatever
		// its time.
		maxTs = maxTs == -1?Long.MAX_VALUE:maxTs;
		// The sender and LIKE conditions are the same as in searchMessages, so this removes what
		// that search returns for the same mobile up to maxTs.
		db.execSQL(
						"DELETE FROM message WHERE user_mobile = ? and created_ts <= ? and (from_mobile = ? or (from_mobile = ? and message_json like ?))",
						new String[] { UserSession.getMobile(), String.valueOf(maxTs), mobile, UserSession.getMobile(), "%"+mobile+"%"});
		dbHelper.release();
	}

	/**
	 * Inserts without first removing a row with the same _id. from_user must be non-null because
	 * its mobile fills from_mobile, and reminded_at goes into the alarm_time column.
	 */
	public void insertMessage(MessageInfo messageInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		db.execSQL(
						"INSERT INTO message(_id, message_json, type, subtype, alarm_time, created_ts, updated_ts, user_mobile, from_mobile) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { messageInfo._id, JsonUtils.toJson(messageInfo),
								messageInfo.type, messageInfo.subtype, messageInfo.reminded_at, messageInfo.created_ts,
								messageInfo.updated_ts, UserSession.getMobile(),messageInfo.from_user.mobile });
		dbHelper.release();
	}

	/**
	 * Replaces the stored version of each message in one transaction.
	 * 
	 * @param list the messages to store
	 */
	public void replaceMessages(List<MessageInfo> list) {
		// When ValidateUtil.isEmpty reports the list empty, no database is opened and nothing is
		// written.
		if(!ValidateUtil.isEmpty(list)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			db.beginTransaction();
			// Each item is deleted by user and _id and then inserted, all inside one transaction
			// that is committed by setTransactionSuccessful and endTransaction. If the same _id
			// appears twice in the list, the second delete removes the first insert, so the later
			// item is the one kept.
			for(MessageInfo messageInfo : list) {
				db.execSQL("DELETE FROM message WHERE  user_mobile = ? and _id = ?",
						new String[] { UserSession.getMobile(),messageInfo._id });
				db.execSQL(
						"INSERT INTO message(_id, message_json, type, subtype, alarm_time, created_ts, updated_ts, user_mobile, from_mobile) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { messageInfo._id, JsonUtils.toJson(messageInfo),
								messageInfo.type, messageInfo.subtype, messageInfo.reminded_at, messageInfo.created_ts,
								messageInfo.updated_ts, UserSession.getMobile(),messageInfo.from_user.mobile });
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			dbHelper.release();
		}
	}

	/**
	 * Removes the current user's row with this id; an id with no stored row changes nothing.
	 */
	public void deleteMessageById(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		db.execSQL("DELETE FROM message WHERE user_mobile = ? and _id = ?",
				new String[] { UserSession.getMobile(),id });
		
		dbHelper.release();
	}

	/**
	 * Deletes the given messages in one transaction.
	 * 
	 * @param list the messages to delete
	 */
	public void deleteMessageList(List<MessageInfo> list) {
		if(!ValidateUtil.isEmpty(list)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			db.beginTransaction();
			// Only the user and each item's _id are used to match rows; the other fields of the
			// items are ignored.
			for(MessageInfo messageInfo : list) {
				db.execSQL("DELETE FROM message WHERE  user_mobile = ? and _id = ?",
						new String[] { UserSession.getMobile(),messageInfo._id });
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			dbHelper.release();
		}
		
	}
	/**
	 * Replaces the stored version of a message; ignored without an id.
	 * 
	 * @param messageInfo the message to store
	 */
	public void saveMessage(MessageInfo messageInfo) {
		// A null message or an empty _id returns without touching the database; otherwise the
		// delete and insert are committed together in one transaction.
		if(messageInfo != null && !TextUtils.isEmpty(messageInfo._id)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			db.beginTransaction();
			db.execSQL("DELETE FROM message WHERE  user_mobile = ? and _id = ?",
					new String[] { UserSession.getMobile(),messageInfo._id });
			db.execSQL(
					"INSERT INTO message(_id, message_json, type, subtype, alarm_time, created_ts, updated_ts, user_mobile, from_mobile) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { messageInfo._id, JsonUtils.toJson(messageInfo),
							messageInfo.type, messageInfo.subtype, messageInfo.reminded_at, messageInfo.created_ts,
							messageInfo.updated_ts, UserSession.getMobile(),messageInfo.from_user.mobile });
			db.setTransactionSuccessful();
			db.endTransaction();
			dbHelper.release();
		}
	}
	/**
	 * Replaces the stored version of each message in one transaction.
	 * 
	 * @param list the messages to store
	 */
	public void upsertMessages(List<MessageInfo> list) {
		if(!ValidateUtil.isEmpty(list)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			db.beginTransaction();
			// Runs the same statements as replaceMessages: for every item, a delete by user and
			// _id followed by an insert, all in one transaction.
			for(MessageInfo messageInfo : list) {
				db.execSQL("DELETE FROM message WHERE  user_mobile = ? and _id = ?",
						new String[] { UserSession.getMobile(),messageInfo._id });
				db.execSQL(
						"INSERT INTO message(_id, message_json, type, subtype, alarm_time, created_ts, updated_ts, user_mobile, from_mobile) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { messageInfo._id, JsonUtils.toJson(messageInfo),
								messageInfo.type, messageInfo.subtype, messageInfo.reminded_at, messageInfo.created_ts,
								messageInfo.updated_ts, UserSession.getMobile(),messageInfo.from_user.mobile });
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			dbHelper.release();
		}
	}
	/**
	 * @param id message id
	 * @return the message, or null if none is stored
	 */
	public MessageInfo getMessageById(String id) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		MessageInfo messageInfo = null;
		Cursor cursor = db.rawQuery("SELECT * FROM message WHERE user_mobile = ? and _id = ?", new String[]{UserSession.getMobile(), id});
		// Uses if rather than a loop, so only the first matching row is read; a row whose JSON
		// does not parse yields null, the same as a missing row.
		if (cursor.moveToNext()) {
				String jsonText = cursor.getString(cursor.getColumnIndex("message_json"));
				messageInfo = JsonUtils.fromJson(jsonText, MessageInfo.class);
				if (messageInfo != null) {
					messageInfo.alarmTime = cursor.getLong(cursor.getColumnIndex("alarm_time"));
					messageInfo.created_ts = cursor.getLong(cursor.getColumnIndex("created_ts"));
					messageInfo.updated_ts = cursor.getLong(cursor.getColumnIndex("updated_ts"));
				}
		}

		cursor.close();
		dbHelper.release();
		return messageInfo;
	}
	
	/**
     * get the next local clock or timer message due at or after alarmTime
     * 
     * @param alarmTime
     * @return MessageInfo
     */
    public MessageInfo getNextAlarmMessage(long alarmTime) {
    	
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
    	MessageInfo messageInfo = null;
    	// Picks the earliest alarm_time at or after alarmTime among LOCAL messages of subtype
    	// CLOCK or TIMER, and LIMIT 0,1 means the loop runs at most once. With alarms at 100 and
    	// 200 and alarmTime = 150, the row at 200 is returned; an alarm_time equal to alarmTime
    	// also counts.
    	Cursor cursor = db.rawQuery(
                "SELECT * FROM message WHERE user_mobile = ? and alarm_time >= ? and type = ? and (subtype= ? or subtype= ?) ORDER BY alarm_time ASC limit 0,1",
                new String[] { UserSession.getMobile(), String.valueOf(alarmTime),"LOCAL" ,"CLOCK","TIMER"});
        while (cursor.moveToNext()) {
			String jsonText = cursor.getString(cursor.getColumnIndex("message_json"));
			messageInfo = JsonUtils.fromJson(jsonText, MessageInfo.class);
			if (messageInfo != null) {
				messageInfo.alarmTime = cursor.getLong(cursor.getColumnIndex("alarm_time"));
				messageInfo.created_ts = cursor.getLong(cursor.getColumnIndex("created_ts"));
				messageInfo.updated_ts = cursor.getLong(cursor.getColumnIndex("updated_ts"));
			}
	}
        cursor.close();
        dbHelper.release();
    	return messageInfo;
    }
    
    /**
     * reset alarm time for message
     * 
     * @param id message id
     */
    public void clearAlarmTime(String id) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("UPDATE message SET alarm_time = 0 WHERE _id = ?",
                new String[] { id });
        dbHelper.release();
    }
    /**
     * has login message 
     * @return boolean
     */
    public boolean hasLoginMessage() {

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db
				.rawQuery(
						"SELECT * FROM message WHERE user_mobile = ? and type = ?",
						new String[] { UserSession.getMobile(),"LOGIN" });
		// moveToNext is true when at least one LOGIN row exists for the current user; the row
		// contents are not read.
		boolean flag = cursor.moveToNext();
		cursor.close();
		dbHelper.release();
		return flag;
	
	}
    
	public void claimLocalMessages(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		//assign messages stored without a user to the current user
		db.execSQL("UPDATE message SET user_mobile = ? WHERE user_mobile = ?",
				new String[] { UserSession.getMobile(),""});
		//delete LOGIN messages
		db.execSQL("DELETE FROM message WHERE user_mobile = ? and type = ?",
				new String[] { UserSession.getMobile(),"LOGIN"});
		dbHelper.release();
	}
    
}
