/*
 * Runs the SQL behind RoomComponentDAO against the components table: inserts upsert rows by id,
 * deletes remove rows by id, and the load reads every row back into an array of entities. The
 * insert and delete statements are defined once in the constructor through Room's adapters. Both
 * write methods wrap the whole batch in one transaction. Nullable entity fields map to SQL NULL in
 * both directions.
 */
package bw.smith;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class RoomComponentDAO_Impl implements RoomComponentDAO {
    private final RoomDatabase db;

    private final EntityInsertionAdapter<RoomComponentEntity> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<RoomComponentEntity> deletionAdapter;

    public RoomComponentDAO_Impl(final RoomDatabase db) {
        this.db = db;
        this.insertionAdapter = new EntityInsertionAdapter<RoomComponentEntity>(db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns id 0 into NULL, so SQLite assigns a new id. A nonzero id is
                // inserted as given, and replaces the row that already has it.
                return "INSERT OR REPLACE INTO `components` (`id`,`type`,`range`,`value`,`value2`,`value3`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            // Binds the six placeholders in column order. The id is bound as it is, so 0 goes
            // through nullif, and each null field becomes NULL rather than a default.
            @Override
            public void bind(SupportSQLiteStatement stmt, RoomComponentEntity value) {
                stmt.bindLong(1, value.getId());
                if (value.getType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getType());
                }
                if (value.getRange() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.getRange());
                }
                if (value.getValue() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindDouble(4, value.getValue());
                }
                if (value.getValue2() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindDouble(5, value.getValue2());
                }
                if (value.getValue3() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindDouble(6, value.getValue3());
                }
            }
        };
        // Only deletes are issued, and they match on id alone, so the entity's other fields are
        // ignored.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<RoomComponentEntity>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `components` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RoomComponentEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
    }

    /**
     * If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls back, so
     * either every component in the array is written or none is.
     */
    @Override
    public void insertComponents(RoomComponentEntity... components) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            insertionAdapter.insert(components);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Entities whose id matches no row are skipped without error; the batch commits or rolls back
     * as a whole.
     */
    @Override
    public void deleteComponent(RoomComponentEntity... components) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            deletionAdapter.handleMultiple(components);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns an empty array, not null, when the table has no rows; the query has no ORDER BY, so
     * row order is whatever SQLite returns.
     */
    @Override
    public RoomComponentEntity[] loadAllComponents() {
        final String _sql = "SELECT * FROM components";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            // Indices are looked up once by name, so the loop does not depend on column order; a
            // missing column throws before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfRange = CursorUtil.getColumnIndexOrThrow(_cursor, "range");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfValue2 = CursorUtil.getColumnIndexOrThrow(_cursor, "value2");
            final int _cursorIndexOfValue3 = CursorUtil.getColumnIndexOrThrow(_cursor, "value3");
            // The array is sized from getCount, so each row fills one slot as _index advances with
            // moveToNext.
            final RoomComponentEntity[] _result = new RoomComponentEntity[_cursor.getCount()];
            int _index = 0;
            while(_cursor.moveToNext()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final Integer _tmpType;
                // Each nullable column is checked with isNull first, so a NULL stays null in the
                // entity instead of being read as a number.
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                }
                final Integer _tmpRange;
                if (_cursor.isNull(_cursorIndexOfRange)) {
                    _tmpRange = null;
                } else {
                    _tmpRange = _cursor.getInt(_cursorIndexOfRange);
                }
                final Double _tmpValue;
                if (_cursor.isNull(_cursorIndexOfValue)) {
                    _tmpValue = null;
                } else {
                    _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
                }
                final Double _tmpValue2;
                if (_cursor.isNull(_cursorIndexOfValue2)) {
                    _tmpValue2 = null;
                } else {
                    _tmpValue2 = _cursor.getDouble(_cursorIndexOfValue2);
                }
                final Double _tmpValue3;
                if (_cursor.isNull(_cursorIndexOfValue3)) {
                    _tmpValue3 = null;
                } else {
                    _tmpValue3 = _cursor.getDouble(_cursorIndexOfValue3);
                }
                _result[_index] = new RoomComponentEntity(_tmpId,_tmpType,_tmpRange,_tmpValue,_tmpValue2,_tmpValue3);
                _index ++;
            }
            return _result;
        } finally {
            // The cursor and the pooled query are both released even when a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }
}
