/*
 * Keeps placeholder image records in the place_holder table, which, unlike the message table, has
 * no user column, so its rows are shared by every session. savePlaceHolders replaces rows by _id
 * inside one transaction. getEnabledPlaceHolders returns the ENABLE rows with the newest
 * updated_at first, and getLatestPlaceHolderUpdatedAt reports the highest stored updated_at. Each
 * method gets the database from its own DatabaseHelper and calls release() when done.
 */
package vlor.net.airing.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.data.bean.ImageInfo;
import vlor.net.airing.data.bean.PlaceHolderInfo;
import vlor.net.airing.data.service.DatabaseHelper;
import vlor.net.airing.utils.JsonUtils;

public class PlaceHolderDao {

	private DatabaseHelper dbHelper;

	public PlaceHolderDao(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	public ArrayList<PlaceHolderInfo> getEnabledPlaceHolders() {

		ArrayList<PlaceHolderInfo> list = new ArrayList<PlaceHolderInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from place_holder where status = ? order by updated_at DESC ", new String[] {"ENABLE"});
		while (cursor.moveToNext()) {
			// Only the parsed image is copied into each PlaceHolderInfo. Rows with no parsed image
			// or an empty image_id are left out, so the list can be shorter than the number of
			// ENABLE rows.
			PlaceHolderInfo info = new PlaceHolderInfo();
			String imgJson = cursor.getString(cursor.getColumnIndex("image_json"));
			ImageInfo imageInfo = JsonUtils.fromJson(imgJson, ImageInfo.class);
			if(imageInfo != null && !TextUtils.isEmpty(imageInfo.image_id)){
				info.image = imageInfo;
				list.add(info);
			}
		}
		cursor.close();
		dbHelper.release();
		return list;
	
	}

	/**
	 * synchronized orders calls on the same PlaceHolderDao instance only; other instances, each
	 * with its own DatabaseHelper, are not locked.
	 */
	public synchronized void savePlaceHolders(List<PlaceHolderInfo> list) {
		if (!ValidateUtil.isEmpty(list)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			for (PlaceHolderInfo placeHolder : list) {
				// delete placeholders with _id in list
				db.execSQL("delete from place_holder where _id = ?", new Object[] { placeHolder._id });
				// A null image is stored as empty text rather than as NULL.
				String image_json = "";
				if (placeHolder.image != null) {
					image_json = JsonUtils.toJson(placeHolder.image);
				}
				db.execSQL("insert into place_holder(_id, image_json, status, updated_at) values(?, ?, ?, ?)",
						new Object[] {placeHolder._id, image_json,placeHolder.status,placeHolder.updated_at});
			}

			db.setTransactionSuccessful();
			db.endTransaction();
			dbHelper.release();

		}
	}
    public long getLatestPlaceHolderUpdatedAt(){
    	long updateTs=0;
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
    	// MAX always yields one row, NULL when the table is empty; updateTs starts at 0 and is
    	// replaced by that row's value.
    	Cursor cursor = db.rawQuery("SELECT MAX(updated_at) AS updated_at FROM place_holder", new String[]{});
    	if(cursor.moveToNext()){
    		updateTs=cursor.getLong(cursor.getColumnIndex("updated_at"));
    	}
    	cursor.close();
    	dbHelper.release();
    	return updateTs;
    }

}
