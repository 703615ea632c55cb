/*
 * Reads and writes favorite animations in the version 1 favorite table, taking its database from
 * the DBUtils helper on each call. insertOrUpdate looks for a row with the same id, then updates
 * it or inserts a new one within one transaction. delete removes rows by id, getAnimations pages
 * through rows newest-added first, and isFavorite counts rows for an id. Every column is stored as
 * TEXT, and getValues converts the values back when reading. Errors are printed or ignored, so
 * writes fail quietly and reads return an empty list or false.
 */
package com.ixvinia.yoyo.api.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixvinia.yoyo.api.beans.FavoriteAnimation;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;

import java.util.ArrayList;
import java.util.List;

public class FavoriteTableDelegateV1 {

    public static final String TABLE_NAME= "favorite";
    public static final String FILED_ID="id";
    public static final String FILED_TITLE="chaptertitle";
    public static final String FILED_CATEGORY_ID="category_id";
    public static final String FILED_ANIMATION_CREATE_DATE="create_date";
    public static final String FILED_FAVORITOR_COUNT="favoritor_count";
    public static final String FILED_COVER="cover_url";
    public static final String FILED_ADD_DATE = "add_date";//用于表示收藏这个动画的时间
    public static final String FILED_DESC = "desc";//显示"描述"
    public static final String FILED_PRICE = "price";//动画的价格

    /**
     * During an upgrade, this helper hands back the database being upgraded.
     */
    private final DBUtils DBUtil;
    
    /**
     * IF NOT EXISTS makes a repeat call do nothing.
     */
    public static void createTable(SQLiteDatabase DB) {
        String sql = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+
                    "("+FILED_ID+" TEXT,"+FILED_TITLE+" TEXT"
                    			+","+FILED_ANIMATION_CREATE_DATE+" TEXT"
                    			+","+FILED_ADD_DATE+" TEXT"
                    			+","+FILED_COVER+" TEXT"
                    			+","+FILED_FAVORITOR_COUNT+" TEXT"
                                +","+FILED_CATEGORY_ID+" TEXT"
                                +","+FILED_DESC+" TEXT"
                                +","+FILED_PRICE+" TEXT"
                    +")";
        DB.execSQL(sql);
    }
    
    /**
     * Protected, so only this package or subclasses can create one; DBUtils builds one per helper.
     */
    protected FavoriteTableDelegateV1(DBUtils DBUtil) {
        this.DBUtil = DBUtil;
    }

    
    public void insertOrUpdate(MYAnimation animation){
        if (animation==null) {
            return;
        }
        SQLiteDatabase db;
        try {
            // If the database cannot be opened, the call does nothing.
            db = DBUtil.getWritableDatabase();
        } catch (Exception e) {
            return;
        }
        
        if(DBUtil.checkOpenDatabaseforWrite(db)){
            // The lookup and the write run inside one transaction.
            db.beginTransaction(); 
            Cursor c=null;
            boolean hasRecord = false;
            try {
                String SQL = "SELECT * FROM "+TABLE_NAME+" WHERE "+FILED_ID+" = '"+animation.getId()+ "'";
                c = db.rawQuery(SQL, null);
                // Any matching row sets hasRecord; the loop stops at the first one.
                while(c.moveToNext()){
                    hasRecord = true;
                    break;
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                if (c != null){ c.close();}
            }
            
            try{
            	ContentValues cv = constructContentValues(animation);
                // The transaction is marked successful only if this write does not throw;
                // otherwise endTransaction rolls it back.
                if (hasRecord)
                    db.update(TABLE_NAME, cv, FILED_ID+" = '"+animation.getId()+"'", null);
                else
                    db.insert(TABLE_NAME, null, cv);
                db.setTransactionSuccessful();
            }catch(SQLException ce){
                ce.printStackTrace();
            }catch(Exception e){
                
            }finally{
                db.endTransaction();
            }
        }
    }


    /**
     * Deletes every row whose id text equals the id, in its own transaction; an open or SQL error
     * leaves the table unchanged.
     */
    public void delete(long animationId) {
        String sql = "DELETE FROM "+TABLE_NAME+" WHERE "+FILED_ID+" = '"+animationId+"'";
        SQLiteDatabase db;
        try {
            db = DBUtil.getWritableDatabase();
        } catch (Exception e) {
            return;
        }
        
        if(DBUtil.checkOpenDatabaseforWrite(db)){
            db.beginTransaction();
            try{
                db.execSQL(sql);
                db.setTransactionSuccessful();
            }catch(SQLException ce){
                ce.printStackTrace();
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                db.endTransaction();
            }
        }
    }
    
    /**
     * Skips fromPosition rows and returns up to count rows in add_date descending order. Since
     * add_date is TEXT, the order is text order, which matches numeric order while stored
     * millisecond values have equal digit counts. A fromPosition below -1 becomes -1, and one
     * above the row count becomes the count. Both clamped values make moveToPosition return false,
     * giving an empty list. Example: with 5 rows, fromPosition 2 and count 10, the result is the
     * third to fifth rows.
     */
    public List<FavoriteAnimation> getAnimations(int fromPosition, int count) {
        List<FavoriteAnimation> animations = new ArrayList<FavoriteAnimation>();
        String SQL = "SELECT * FROM " + TABLE_NAME + " order by "+FILED_ADD_DATE+" desc";
        Cursor c=null;
        try {
            c = DBUtil.getReadableDatabase().rawQuery(SQL, null);
            if (fromPosition < -1) {
                fromPosition = -1;
            }else if (fromPosition > c.getCount()) {
                fromPosition = c.getCount();
            } 
            
            int record = 0;
            if (c.moveToPosition(fromPosition)) {
                do {
                    // The check comes before reading, so count 0 returns an empty list.
                    if (record >= count) {
                        break;
                    }
                    FavoriteAnimation ani = getValues(c);
                    animations.add(ani);
                    record++;
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null){ c.close(); }
        }
        
        return animations;
    }
    
    public boolean isFavorite(long animationId){
        // The TEXT id column is compared to a bare number, and SQLite's column affinity converts
        // the number to text, so a stored "42" matches 42.
        String SQL = "SELECT COUNT (*) FROM "+ TABLE_NAME +" WHERE "+FILED_ID+"="+animationId;
        Cursor c = null;
        boolean hasRecord = false;
        try {
            c = DBUtil.getReadableDatabase().rawQuery(SQL, null);  
            // COUNT yields exactly one row; any value above zero means the id is a favorite.
            if (c.moveToNext()){
                if (c.getInt(0) > 0){
                    hasRecord = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();    
        } finally {
            if (c != null){c.close();}
        }
        return hasRecord;
    }
    
    /**
     * Reads the current cursor row; a missing column throws, which getAnimations catches,
     * returning the rows read so far.
     */
    private FavoriteAnimation getValues(Cursor cursor){
        FavoriteAnimation ani = new FavoriteAnimation();
        ani.setId(cursor.getLong(cursor.getColumnIndexOrThrow(FILED_ID)));
        ani.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(FILED_TITLE)));
        ani.setDesc(cursor.getString(cursor.getColumnIndexOrThrow(FILED_DESC)));
        ani.setAddDate(cursor.getLong(cursor.getColumnIndexOrThrow(FILED_ADD_DATE)));
        ani.setCategoryId(cursor.getInt(cursor.getColumnIndexOrThrow(FILED_CATEGORY_ID)));
        ani.setCreateDate(cursor.getLong(cursor.getColumnIndexOrThrow(FILED_ANIMATION_CREATE_DATE)));
        ani.setFavoriteCount(cursor.getInt(cursor.getColumnIndexOrThrow(FILED_FAVORITOR_COUNT)));
        ani.setScreenShotCoverUrl(cursor.getString(cursor.getColumnIndexOrThrow(FILED_COVER)));
        ani.setPrice(cursor.getInt(cursor.getColumnIndexOrThrow(FILED_PRICE)));
        return ani;
    }
    
    private ContentValues constructContentValues(MYAnimation ani){
    	ContentValues cv = new ContentValues();
        
        cv.put(FILED_ID, ani.getId());
        cv.put(FILED_TITLE, ani.getTitle());
        // A FavoriteAnimation keeps its own add date, so saving it again does not move it in the
        // add_date order; any other animation is stamped with the current time in milliseconds.
        cv.put(FILED_ADD_DATE, ani instanceof FavoriteAnimation ? ((FavoriteAnimation)ani).getAddDate() : System.currentTimeMillis());
        cv.put(FILED_FAVORITOR_COUNT, ani.getFavoriteCount());
        cv.put(FILED_COVER, ani.getScreenShotCoverUrl());
        cv.put(FILED_DESC, ani.getDesc());
        cv.put(FILED_ANIMATION_CREATE_DATE, ani.getCreateDate());
        cv.put(FILED_CATEGORY_ID, ani.getCategoryId());
        cv.put(FILED_PRICE, ani.getPrice());
        
        return cv;
    }
}
