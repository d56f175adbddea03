/*
 * Owns one SQLite connection. The constructor opens a writable database through the helper and
 * exposes it in the public db field, which DbEntityManager.register copies. close() closes it and
 * sets db to null, so a second call does nothing.
 */
package ca.cyderel.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbManager {
    
	static String LOG_DB_TAG = "DBManager";
    private final DBOpenHelper mDbOpenHelper;
    public SQLiteDatabase db;

    public void close() {
    	if (db != null){
    		db.close();
    		db = null;
    	}
    }

    public DbManager(Context context, String dbName, int version) {
    	mDbOpenHelper = new DBOpenHelper(context, dbName, version);
    	// Opening here means construction does disk I/O and throws the platform's exception if the
    	// file can't be opened for writing.
    	db = mDbOpenHelper.getWritableDatabase();
    }
    
    private static class DBOpenHelper extends SQLiteOpenHelper {
    	
    	public DBOpenHelper(Context context, String dbName, int version) {
            super(context, dbName, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	Log.v(LOG_DB_TAG, "onCreate");
        }
        
        @Override
        public void onOpen(SQLiteDatabase db) {
        	super.onOpen(db);
        	Log.v(LOG_DB_TAG, "onOpen");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	// A DB_VERSION bump passes through here, leaving existing tables as they are.
        	Log.v(LOG_DB_TAG, "onUpgrade");
        	// Not used, but you could upgrade the database with ALTER
        }
    }
}
