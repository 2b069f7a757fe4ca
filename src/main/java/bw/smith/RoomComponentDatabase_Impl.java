/*
 * Stores components in a single SQLite table and builds the database plumbing around it.
 * createOpenHelper hands a RoomOpenHelper delegate to the configured SupportSQLiteOpenHelper
 * factory, and that delegate creates, drops and validates the `components` table and relays
 * lifecycle events to any registered callbacks. createInvalidationTracker registers that one table
 * for change tracking. clearAllTables empties it inside a transaction and then reclaims the freed
 * space. roomComponentDao lazily builds one DAO that every caller shares.
 */
package bw.smith;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class RoomComponentDatabase_Impl extends RoomComponentDatabase {
	/**
	 * Declared volatile so that the unlocked read in roomComponentDao sees a fully constructed DAO
	 * once another thread has assigned it inside the synchronized block.
	 */
	private volatile RoomComponentDAO _roomComponentDAO;

	public RoomComponentDatabase_Impl() {
	}

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
		// The 1 given to Delegate is the schema version. The first hash string passed after the
		// delegate is the same value that createAllTables writes into room_master_table, so the
		// two can be matched when the database is opened.
		final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
			@Override
			public void createAllTables(final SupportSQLiteDatabase _db) {
				// Only id is NOT NULL. AUTOINCREMENT means SQLite never hands out the id of a
				// deleted row again.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `components` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER, `range` INTEGER, `value` REAL, `value2` REAL, `value3` REAL)");
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// INSERT OR REPLACE on the fixed id 42 keeps exactly one hash row, even if this
				// statement runs on a database that already has one.
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6c8bb7aa356146ddb09ea1e7d74774cc')");
			}

			@Override
			public void dropAllTables(final SupportSQLiteDatabase _db) {
				_db.execSQL("DROP TABLE IF EXISTS `components`");
				// mCallbacks is null when no callbacks were registered. Otherwise each callback is
				// told about the destructive migration after the table has been dropped.
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onDestructiveMigration(_db);
					}
				}
			}

			@Override
			protected void onCreate(final SupportSQLiteDatabase _db) {
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onCreate(_db);
					}
				}
			}

			@Override
			public void onOpen(final SupportSQLiteDatabase _db) {
				// mDatabase is assigned before the invalidation tracker and callbacks run, so they
				// already work against the opened database.
				mDatabase = _db;
				internalInitInvalidationTracker(_db);
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onOpen(_db);
					}
				}
			}

			@Override
			public void onPreMigrate(final SupportSQLiteDatabase _db) {
				DBUtil.dropFtsSyncTriggers(_db);
			}

			@Override
			public void onPostMigrate(final SupportSQLiteDatabase _db) {
			}

			@Override
			protected RoomOpenHelper.ValidationResult onValidateSchema(
					final SupportSQLiteDatabase _db) {
				// Describes the expected table and compares it with the one read from the file. A
				// mismatch returns a failed result whose message prints both layouts; id is the
				// only column marked not null, and it is primary-key position 1.
				final HashMap<String, TableInfo.Column> _columnsComponents = new HashMap<String, TableInfo.Column>(6);
				_columnsComponents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
				_columnsComponents.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
				_columnsComponents.put("range", new TableInfo.Column("range", "INTEGER", false, 0, null, 1));
				_columnsComponents.put("value", new TableInfo.Column("value", "REAL", false, 0, null, 1));
				_columnsComponents.put("value2", new TableInfo.Column("value2", "REAL", false, 0, null, 1));
				_columnsComponents.put("value3", new TableInfo.Column("value3", "REAL", false, 0, null, 1));
				final HashSet<TableInfo.ForeignKey> _foreignKeysComponents = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indicesComponents = new HashSet<TableInfo.Index>(0);
				final TableInfo _infoComponents = new TableInfo("components", _columnsComponents, _foreignKeysComponents, _indicesComponents);
				final TableInfo _existingComponents = TableInfo.read(_db, "components");
				if (!_infoComponents.equals(_existingComponents)) {
					return new RoomOpenHelper.ValidationResult(false, "components(bw.smith.RoomComponentEntity).\n"
							+ " Expected:\n" + _infoComponents + "\n"
							+ " Found:\n" + _existingComponents);
				}
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		}, "6c8bb7aa356146ddb09ea1e7d74774cc", "b1fcc5a6845bf14207af370456c547fc");final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
		final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
		return _helper;
	}

	@Override
	protected InvalidationTracker createInvalidationTracker() {
		// Both maps are empty because there are no shadow tables and no views, leaving components
		// as the only tracked table.
		final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
		final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
		return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "components");
	}

	@Override
	public void clearAllTables() {
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			super.beginTransaction();
			_db.execSQL("DELETE FROM `components`");
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
			// The full WAL checkpoint followed by VACUUM shrinks the file after the delete. VACUUM
			// is skipped while an outer transaction is still open, because SQLite refuses to run
			// it inside one.
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			if (!_db.inTransaction()) {
				_db.execSQL("VACUUM");
			}
		}
	}

	@Override
	public RoomComponentDAO roomComponentDao() {
		// The lock is skipped once the DAO exists. The second null check inside the lock stops two
		// racing threads from each creating a DAO.
		if (_roomComponentDAO != null) {
			return _roomComponentDAO;
		} else {
			synchronized(this) {
				if(_roomComponentDAO == null) {
					_roomComponentDAO = new RoomComponentDAO_Impl(this);
				}
				return _roomComponentDAO;
			}
		}
	}
}
