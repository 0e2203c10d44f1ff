/*
 * Keeps one SQLCipher database handle per helper, opened writable with the password given at
 * construction. getDatabase reuses that handle while it is open and writable, and reopens it when
 * it is missing, closed or read-only. closeDatabase closes the handle and clears it, so the next
 * getDatabase call opens a fresh one.
 */
package app.common;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
	private SQLiteDatabase db = null;
    private String password = "";

    protected DatabaseHelper(Context context, int version, String databaseName, String password) {

        super(context, databaseName, null, version);
        this.password = password;
        // The SQLCipher native libraries are loaded in the constructor, so they are in place
        // before any open runs.
        SQLiteDatabase.loadLibs(context);
    }

    private SQLiteDatabase openDatabase() {
        // A read-only or closed handle is replaced rather than returned, so callers can always
        // write through the result.
        if (db == null || !db.isOpen() || db.isReadOnly()) {
            db = getWritableDatabase(password);
        }
        return db;
    }


    public void closeDatabase(){
		if(db != null){
			db.close();
			db = null;
		}
	}


    /**
     * 데이터베이스를 가져온다.
     *
     * @return the database
     */

    public SQLiteDatabase getDatabase() {
        return openDatabase();
    }

}
