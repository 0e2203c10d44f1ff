/*
 * Stand-in for net.sqlcipher.database.SQLiteOpenHelper (SQLCipher for Android). SQLCipher's AAR
 * holds only Android native libraries, which cannot load on this JVM, so this class opens the
 * database through android.database.sqlite.SQLiteOpenHelper (which Robolectric runs). The
 * password argument of getWritableDatabase is taken and not used: the database is not encrypted.
 * Only the members this project calls are here.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
    /** SQLCipher's cursor factory type; only null is ever passed. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteOpenHelper helper;
    private SQLiteDatabase wrapped = null;

    public SQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (wrapped == null || wrapped.db() != db) {
            wrapped = new SQLiteDatabase(db);
        }
        return wrapped;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** The password is not used (see the class comment). */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return wrap(helper.getWritableDatabase());
    }

    public synchronized void close() {
        helper.close();
    }
}
