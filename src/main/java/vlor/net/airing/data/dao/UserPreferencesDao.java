/*
 * Stores per-user preferences as rows of user_preferences keyed by user_mobile and type, with the
 * value in jsonText and the write time in lastUpdatetime. The insert methods only add rows. The
 * put methods first delete every row of that user and type, so a key keeps a single row when all
 * of its writes go through them. getPreference and getPreferenceLong return the first matching
 * row, or the given default when none matches.
 */
package vlor.net.airing.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.elvinia.app.library.util.DateUtils;
import vlor.net.airing.utils.JsonUtils;
import net.elvinia.app.library.util.Logger2;

import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.service.DatabaseHelper;

public class UserPreferencesDao {
	
	/**
	 * Tag passed to Logger2 when insertPreferenceValue meets a null value.
	 */
	private final String LOG_TAG = "UserPreferencesDao";
	private DatabaseHelper dbHelper;
	public UserPreferencesDao(Context context) {
		dbHelper = new DatabaseHelper(context);
	}
	/**
	 * Adds a row without removing older rows of the same type; getPreference then reads whichever
	 * matching row SQLite returns first.
	 */
	public void insertPreference(String type, String jsonText){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("insert into user_preferences(user_mobile, type, jsonText, lastUpdatetime) values(?, ?, ?, ?)", 
				new Object[]{UserSession.getMobile(), type, jsonText, DateUtils.getDate().getTime()});
		dbHelper.release();
	}
	/**
	 * Stores a preference; values other than primitives and strings are stored as JSON.
	 * 
	 * @param type preference key
	 * @param pref preference value
	 */
	public void insertPreferenceValue(String type, Object pref){
		// Boxed primitives and strings are bound as they are. Anything else goes through
		// JsonUtils.toJson, including null, which matches no instanceof.
		if(!(pref instanceof Integer || pref instanceof Long || pref instanceof Float || pref instanceof Double || pref instanceof String || pref instanceof Boolean)) {
			pref = JsonUtils.toJson(pref);
		}
		// If the value is null at this point, nothing is written; a RuntimeException is logged
		// rather than thrown.
		if(pref == null){
			Logger2.errorThrowable(LOG_TAG, new RuntimeException("addUserPreference preference is null."));
			return;
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// pref is bound as an Object rather than converted to text, so a Long is stored as an
		// integer that getPreferenceLong can read back with getLong.
		db.execSQL("insert into user_preferences(user_mobile, type, jsonText, lastUpdatetime) values(?, ?, ?, ?)", 
				new Object[]{UserSession.getMobile(), type, pref, DateUtils.getDate().getTime()});
		dbHelper.release();
	}
	public void deletePreference(String type) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from user_preferences where user_mobile = ? and type = ?", 
				new Object[]{UserSession.getMobile(), type});
		dbHelper.release();
	}
	/**
	 * Runs the delete and then the insert as two separate statements outside a transaction;
	 * deleting first leaves a single row for the type.
	 */
	public void putPreference(String type, String jsonText){
		deletePreference(type);
		insertPreference(type,jsonText);
	}
	public void putPreferenceValue(String type, Object pref){
		deletePreference(type);
		insertPreferenceValue(type,pref);
	}
	/**
	 * String.valueOf turns a null type into the text "null" for the query.
	 */
	public String getPreference(String type, String defaultValue) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.rawQuery("select jsonText from user_preferences where user_mobile = ? and type=?", new String[] {UserSession.getMobile(), String.valueOf(type)});
		String result = defaultValue;
		if (cursor.moveToNext()) {
			result = cursor.getString(cursor.getColumnIndex("jsonText"));
		}
		cursor.close();
		dbHelper.release();
		return result;
	}
	/**
	 * @param type preference key
	 * @param defaultValue returned when the preference is missing or unreadable
	 * @return the stored value
	 */
	public long getPreferenceLong(String type, long defaultValue) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.rawQuery("select jsonText from user_preferences where user_mobile = ? and type=?", new String[] {UserSession.getMobile(), String.valueOf(type)});
		long result = defaultValue;
		// Any exception from reading the column is swallowed and leaves defaultValue in place,
		// which covers values that cannot be read as a long.
		try {
			if (cursor.moveToNext()) {
				result = cursor.getLong(cursor.getColumnIndex("jsonText"));
			}
		} catch(Exception e){
		}
		cursor.close();
		dbHelper.release();
		return result;
	}
	
	
}
