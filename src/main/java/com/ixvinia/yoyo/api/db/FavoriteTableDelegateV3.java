/*
 * Keeps favorite animations in one SQLite table, with one row per animation id and the whole
 * record stored as a JSON string next to its add date. Writes go through insertOrUpdate, which
 * looks the id up and then updates or inserts inside one transaction; insertData feeds a list
 * through it one item at a time. Reads return parsed records ordered by add date, a yes/no check
 * for one id, or the bare list of stored ids. Instance methods get their connection from the
 * DBUtils given at construction, and most failures are caught and logged or ignored, so callers
 * see empty or false results rather than exceptions.
 */
package com.ixvinia.yoyo.api.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixvinia.yoyo.api.beans.FavoriteAnimation;
import com.ixvinia.yoyo.api.beans.FavoriteAnimationV3;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FavoriteTableDelegateV3 {
	
	public static final String TABLE_NAME = "t_favorite";
	public static final String FILED_ID="_id";
	public static final String FILED_DATA="data";
	public static final String FILED_ADD_DATE="add_date";
	
	/**
	 * One Gson per delegate writes the data column and reads it back, so the stored JSON follows
	 * FavoriteAnimationV3's fields.
	 */
	private Gson gson = new Gson();
	
	/**
	 * IF NOT EXISTS means a second call leaves an existing table and its rows untouched.
	 */
	public static void createTable(SQLiteDatabase sdb){		
		StringBuilder sb =  new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append(FILED_ID);
		sb.append(" TEXT PRIMARY KEY,");
		sb.append(FILED_DATA);
		sb.append(" TEXT, ");
		sb.append(FILED_ADD_DATE);
		sb.append(" TEXT");
		sb.append(")");		
		sdb.execSQL(sb.toString());
	}
	
	private final DBUtils DBUtil;
	
	protected FavoriteTableDelegateV3(DBUtils util) {
		this.DBUtil = util;
	}
	
	/**
	 * Null data is ignored, and a writable database that cannot be obtained or fails the write
	 * check ends the call without error.
	 */
	public void insertOrUpdate(MYAnimation data){		
		if(data != null)
		{			
			SQLiteDatabase db;
			try {
				db = DBUtil.getWritableDatabase();
			} catch (Exception e) {
				return;
			}

			if (!DBUtil.checkOpenDatabaseforWrite(db))
				return;

			// The lookup and the write share one transaction, so the existence check and the
			// chosen update or insert commit together. If the lookup throws, hasRecord stays false
			// and an insert is tried.
			db.beginTransaction();
			boolean hasRecord = false;
			Cursor c = null;
			try {
				String SQL = "SELECT * FROM t_favorite"
						+ " WHERE " + FILED_ID + " = '" + data.getId() + "'";
				c = db.rawQuery(SQL, null);
				if(c.moveToNext()){
					hasRecord = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
			
			try {		
				ContentValues cv = constructContentValues(data);
				if(hasRecord)
				{
					db.update(TABLE_NAME, cv, FILED_ID+" = '"+ data.getId()+"'", null);
				}else{
					db.insert(TABLE_NAME, null, cv);
				}
				// Reached only when building the values and writing did not throw; endTransaction
				// below then commits, and otherwise it rolls back.
				db.setTransactionSuccessful();			 
			} catch (SQLException e) {
				e.printStackTrace();
			}catch (Exception e) {
				
			} finally {
				db.endTransaction();
			}
		}
	}
	
	
	/**
	 * The id is bound as a parameter; an id with no row deletes nothing.
	 */
	public void delete(String id) {
		String sql = "DELETE FROM "+TABLE_NAME+" WHERE _id = ?";
		
		SQLiteDatabase db;
		try {
			db = DBUtil.getWritableDatabase();
		} catch (Exception e) {
			return ;
		}
		
		if (!DBUtil.checkOpenDatabaseforWrite(db))
			return;

		db.beginTransaction();
		
		try {
			db.execSQL(sql, new Object[] { id });
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Returns up to count records starting at zero-based position start, among rows sorted by
	 * add_date descending. start is clamped to -1..row count, and moveToPosition rejects both
	 * ends, so a start outside 0..rows-1 gives an empty list, as does a count of zero or less.
	 * Example: with 4 rows, start 2 and count 3 give rows 2 and 3, then moveToNext fails and the
	 * loop stops.
	 */
	public List<FavoriteAnimationV3> getAnimations(int start, int count)
	{
		List<FavoriteAnimationV3> animations = new ArrayList<FavoriteAnimationV3>();
		String SQL = "SELECT * FROM "+TABLE_NAME+" order by "+FILED_ADD_DATE+" desc" ;
		Cursor c = null;
		try {
			c = DBUtil.getReadableDatabase().rawQuery(SQL, null);
			if(start < -1){
				start = -1;
			}else if(start > c.getCount()){
				start = c.getCount();
			}
			if(c.moveToPosition(start)){
				for(int i = 0; i <count; i++){
					FavoriteAnimationV3 ani = getValues(c);
					animations.add(ani);
					if(!c.moveToNext()){
						break;
					}
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
			   c.close();
			}
		}
		return animations;
	}
	
	/**
	 * Returns true when at least one row has this id, and false when none does or the query fails.
	 */
	public boolean isFavorite(long id)
	{
		String SQL = "SELECT COUNT (*) FROM "+TABLE_NAME+" WHERE _id="+id;
		Cursor c = null;
		boolean result = false;
		try {
			c = DBUtil.getReadableDatabase().rawQuery(SQL, null);
			if(c.moveToNext()){
				if(c.getInt(0) > 0){
					result = true;
				}else{
					result = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
			   c.close();
			}
		}
		return result;
	}
	
	/**
	 * Stores each of the given favorites, keeping its add date.
	 */
	public void insertData(List<FavoriteAnimation> na) {
		for (FavoriteAnimation a : na) {
			insertOrUpdate(a);
		}
	}
	
	/**
	 * Ids come back as text, in no set order, because the query has no ORDER BY.
	 */
	public List<String> getAllFavAnimationIds() {
		String SQL = "SELECT _id FROM "+TABLE_NAME;
		List<String> ids = new ArrayList<String>();
		Cursor c = null;
		try {
			c = DBUtil.getReadableDatabase().rawQuery(SQL, null);
			while(c.moveToNext()){
				ids.add(c.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
			   c.close();
			}
		}
		return ids;
	}
	
	/**
	 * Rebuilds the record from the data column alone, so its add date comes from the JSON and not
	 * from the add_date column.
	 */
	private FavoriteAnimationV3 getValues(Cursor cursor){
		
		String strGson = 
				cursor.getString(cursor.getColumnIndexOrThrow(FILED_DATA));
		FavoriteAnimationV3 ani = null;
		ani = gson.fromJson(strGson, FavoriteAnimationV3.class);
		return ani;
	}
	
	/**
	 * The id and add date are stored twice: in their own columns for lookup and sorting, and
	 * inside the JSON that getValues parses.
	 */
	private ContentValues constructContentValues(MYAnimation a){
		ContentValues cv = new ContentValues();
		FavoriteAnimationV3 av3 = new FavoriteAnimationV3(a);
		// A favorite keeps the date it was added; any other animation is stamped now.
		if (a instanceof FavoriteAnimationV3) {
			av3.setAddDate(((FavoriteAnimationV3) a).getAddDate());
		} else if (a instanceof FavoriteAnimation) {
			av3.setAddDate(((FavoriteAnimation) a).getAddDate());
		}
		cv.put(FILED_ID, av3.getId());
		cv.put(FILED_ADD_DATE, av3.getAddDate());
		cv.put(FILED_DATA, gson.toJson(av3));
		return cv;
	}
}
