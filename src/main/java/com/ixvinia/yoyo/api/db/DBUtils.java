/*
 * Opens the app's SQLite database data.db at version 2 through one shared helper, creating the
 * favorites table from FavoriteTableDelegateV3 on a fresh install. Upgrading from version 1 copies
 * every row of the old favorite table into the new table and then drops the old one. During that
 * upgrade, the overridden database getters return the database being upgraded, because the
 * delegates always ask this helper for their database. destroy closes the helper and clears the
 * singleton, so the next getIntstance builds a new one.
 */
package com.ixvinia.yoyo.api.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvinia.yoyo.api.beans.FavoriteAnimation;
import com.ixvinia.yoyo.api.util.PathUtil;

import java.util.List;

public class DBUtils extends SQLiteOpenHelper {

    private static final String DB_NAME = "data.db";
    private static final int DBVersion = 2;
    
    private static final String DB_PATH = PathUtil.getAppRootPath()+DB_NAME;
    /**
     * Reads the version 1 table and is set to null after migration.
     */
    private FavoriteTableDelegateV1 mFavDelegateV1 = new FavoriteTableDelegateV1(this);
    public FavoriteTableDelegateV3 mFavDelegateV2 = new FavoriteTableDelegateV3(this);
    private final Context mContext;
    private static DBUtils instance;

    public static synchronized void destroy(){
        if(instance != null)
            instance.close();
        instance = null;
    }
    private DBUtils(Context ctx) {
        super(ctx, DB_NAME, null, DBVersion);
        this.mContext = ctx;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        FavoriteTableDelegateV3.createTable(db);
    }
    
    public void createMetaData(SQLiteDatabase db){
        String sql = "CREATE TABLE android_metadata ('locale' TEXT DEFAULT 'en_US')";
        db.execSQL(sql);
    }
    
    public void insertMetaData(SQLiteDatabase db){
        String sql = "INSERT INTO 'android_metadata' VALUES ('en_US');";
        db.execSQL(sql);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 has migration steps. Old rows are read before the new table is created,
        // and the old table is dropped only after the copy.
        switch (oldVersion) {
            case 1://迁移老表数据到新表
                // The delegates read and write the database being opened, through mUpgradingDb.
                mUpgradingDb = db;
                // Position 0 with Integer.MAX_VALUE as the count reads every row of the old table.
                List<FavoriteAnimation> oldData = mFavDelegateV1.getAnimations(0, Integer.MAX_VALUE);
                FavoriteTableDelegateV3.createTable(db);
                mFavDelegateV2.insertData(oldData);
                mUpgradingDb = null;
                db.execSQL("drop table "+FavoriteTableDelegateV1.TABLE_NAME);//迁移后删除老表
                mFavDelegateV1 = null;
            default :
        }
    }
    
    /**
     * Non-null only inside onUpgrade, where calling the base getters again is not allowed.
     */
    private SQLiteDatabase mUpgradingDb = null;

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return mUpgradingDb != null ? mUpgradingDb : super.getWritableDatabase();
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return mUpgradingDb != null ? mUpgradingDb : super.getReadableDatabase();
    }

    /**
     * Synchronized so that concurrent first calls share one helper; the context from the first
     * call is kept.
     */
    public static synchronized DBUtils getIntstance(Context context) {
        if (instance == null) {
            instance = new DBUtils(context);
        }
        return instance;
    }

    /**
     * Returns whether a database at DB_PATH plus DB_NAME opens read-only; an open error counts as
     * false.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase
                    .openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {

        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB == null ? false : true;
    }
    
    /**
     * 判断数据库是否可写
     * @param db
     * @return
     */
    public boolean checkOpenDatabaseforWrite(SQLiteDatabase db){
        boolean b1 = db.isDbLockedByCurrentThread();
        boolean b2 = db.isDbLockedByOtherThreads();
        return db.isOpen();
    }
    
    /**
     * 判断数据库是否可读
     * @param db
     * @return
     */
    public boolean checkOpenDatabaseforRead(SQLiteDatabase db){
        boolean b1 = db.isDbLockedByCurrentThread();
        boolean b2 = db.isDbLockedByOtherThreads();
        if(!b1&&!b2&&db.isOpen()){
            return true;
        }else{
            return false;
        }
    }
}
