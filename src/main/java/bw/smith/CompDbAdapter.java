/*
 * Stores component records in a SQLite table holding a type code and two float values, through a
 * SQLiteOpenHelper that creates the table on first open and drops and recreates it when the schema
 * version changes. Callers must call open before any other method, since every query goes through
 * the database handle that open sets, and call close when done.
 */
package bw.smith;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CompDbAdapter {

    private static final String TAG = "CompDbAdapter";

    public static final String KEY_ROWID = "_id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_VALUE = "value";
    public static final String KEY_VALUE2 = "value2";
    private static final String DATABASE_NAME = "data";
    private static final String DATABASE_TABLE = "comps";
    /**
     * Raising this number makes onUpgrade drop the comps table, discarding every stored row.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String DATABASE_CREATE = "create table comps (_id integer primary key autoincrement, type integer, value float, value2 float);";

    private final Context mCtx;

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public CompDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Returns this so construction and opening can be chained. getWritableDatabase creates the
     * database file and runs onCreate on first use, and throws SQLException if the database cannot
     * be opened.
     */
    public CompDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }


    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails.
     */
    public long storeComp(int type, float value, float value2) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TYPE, type);
        initialValues.put(KEY_VALUE, value);
        initialValues.put(KEY_VALUE2, value2);
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * The id is a long, so concatenating it yields a plain numeric comparison; returns true only
     * if a row with that id existed.
     */
    public boolean deleteComp(long rowId) {
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * A null WHERE clause deletes every row; returns false when the table was already empty.
     */
    public boolean deleteAll() {
        return mDb.delete(DATABASE_TABLE, null, null) > 0;
    }

    public Cursor fetchAllComps() {
        return mDb.query(DATABASE_TABLE, new String[]{KEY_ROWID, KEY_TYPE,
                        KEY_VALUE, KEY_VALUE2}, null, null, null, null,
                null);
    }

    /**
     * The cursor starts before its first row and is empty when no row has that id; the caller must
     * move it and close it.
     */
    public Cursor fetchComp(long rowId) throws SQLException {
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[]{KEY_ROWID,
                                KEY_TYPE, KEY_VALUE, KEY_VALUE2}, KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        return mCursor;
    }

    /**
     * Overwrites all three data columns of the row; false means no row had that id.
     */
    public boolean updateComp(long rowId, int type, float value, float value2) {
        ContentValues args = new ContentValues();
        args.put(KEY_TYPE, type);
        args.put(KEY_VALUE, value);
        args.put(KEY_VALUE2, value2);
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS comps");
            onCreate(db);
        }
    }
}
