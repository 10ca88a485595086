/*
 * Implements the app's Room database over SQLite. createOpenHelper supplies a callback that
 * creates, drops, opens and validates five tables at schema version 3, and
 * createInvalidationTracker registers the same five tables for change tracking. The DAO accessors
 * lazily build one DAO of each kind, each bound to this database object, so all DAOs share its
 * connection and transactions. clearAllTables empties every table in one transaction and then
 * compacts the file. A change to any table has to be made the same way in createAllTables,
 * dropAllTables, validateMigration, the invalidation table list and clearAllTables.
 */
package ch.renlevo.sator;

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

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO instances stay null until first requested; volatile lets the unlocked null check in
   * each accessor see an instance fully built by another thread.
   */
  private volatile PuzzleEntryDao _puzzleEntryDao;

  private volatile PlayedTileDao _playedTileDao;

  private volatile PurchaseDao _purchaseDao;

  private volatile ContinueDao _continueDao;

  private volatile InAppNotificationDao _inAppNotificationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 is the schema version. The first string after the delegate is the identity hash that
    // createAllTables also writes into room_master_table, and the second is an alternative hash
    // that RoomOpenHelper also accepts when it compares them against the stored value on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The primary keys declared here must match the key positions that validateMigration
        // expects, or opening after a migration throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PuzzleEntry` (`puzzleName` TEXT NOT NULL, `trackName` TEXT NOT NULL, `solved` INTEGER NOT NULL, PRIMARY KEY(`puzzleName`))");
        // The composite key allows at most one PlayedTile row per puzzleName, row and col, so a
        // second write to the same cell needs a replace rather than a plain insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlayedTile` (`puzzleName` TEXT NOT NULL, `row` INTEGER NOT NULL, `col` INTEGER NOT NULL, `value` TEXT NOT NULL, `isHint` INTEGER NOT NULL, PRIMARY KEY(`puzzleName`, `row`, `col`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PurchaseEntry` (`sku_name` TEXT NOT NULL, PRIMARY KEY(`sku_name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ContinueEntry` (`id_index` INTEGER NOT NULL, `puzzle_name` TEXT NOT NULL, PRIMARY KEY(`id_index`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `InAppNotification` (`notification` TEXT NOT NULL, PRIMARY KEY(`notification`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 of room_master_table holds the identity hash. It must equal the first hash string
        // passed to RoomOpenHelper below, or opening an existing file fails the identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7ded4f384c80903e99cb40ac61cf56e3')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the five entity tables are dropped. room_master_table stays and is rewritten by the
        // INSERT OR REPLACE when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `PuzzleEntry`");
        _db.execSQL("DROP TABLE IF EXISTS `PlayedTile`");
        _db.execSQL("DROP TABLE IF EXISTS `PurchaseEntry`");
        _db.execSQL("DROP TABLE IF EXISTS `ContinueEntry`");
        _db.execSQL("DROP TABLE IF EXISTS `InAppNotification`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks registered when the database was built and may be null
        // when none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker set up before the registered
        // callbacks run, so a callback that queries through this database already has change
        // tracking in place.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers before the migration steps alter tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each expected column gives its name, SQL type, not-null flag and primary-key position,
        // where 0 means outside the key and 1, 2, 3 give the order within it. For example,
        // PlayedTile's key (puzzleName, row, col) becomes positions 1, 2 and 3. The expected
        // TableInfo is compared with the one read back from the file, and any difference in
        // columns, keys or indices throws with both descriptions in the message.
        final HashMap<String, TableInfo.Column> _columnsPuzzleEntry = new HashMap<String, TableInfo.Column>(3);
        _columnsPuzzleEntry.put("puzzleName", new TableInfo.Column("puzzleName", "TEXT", true, 1));
        _columnsPuzzleEntry.put("trackName", new TableInfo.Column("trackName", "TEXT", true, 0));
        _columnsPuzzleEntry.put("solved", new TableInfo.Column("solved", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPuzzleEntry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPuzzleEntry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPuzzleEntry = new TableInfo("PuzzleEntry", _columnsPuzzleEntry, _foreignKeysPuzzleEntry, _indicesPuzzleEntry);
        final TableInfo _existingPuzzleEntry = TableInfo.read(_db, "PuzzleEntry");
        if (! _infoPuzzleEntry.equals(_existingPuzzleEntry)) {
          throw new IllegalStateException("Migration didn't properly handle PuzzleEntry(ch.renlevo.sator.PuzzleEntry).\n"
                  + " Expected:\n" + _infoPuzzleEntry + "\n"
                  + " Found:\n" + _existingPuzzleEntry);
        }
        final HashMap<String, TableInfo.Column> _columnsPlayedTile = new HashMap<String, TableInfo.Column>(5);
        _columnsPlayedTile.put("puzzleName", new TableInfo.Column("puzzleName", "TEXT", true, 1));
        _columnsPlayedTile.put("row", new TableInfo.Column("row", "INTEGER", true, 2));
        _columnsPlayedTile.put("col", new TableInfo.Column("col", "INTEGER", true, 3));
        _columnsPlayedTile.put("value", new TableInfo.Column("value", "TEXT", true, 0));
        _columnsPlayedTile.put("isHint", new TableInfo.Column("isHint", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayedTile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayedTile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlayedTile = new TableInfo("PlayedTile", _columnsPlayedTile, _foreignKeysPlayedTile, _indicesPlayedTile);
        final TableInfo _existingPlayedTile = TableInfo.read(_db, "PlayedTile");
        if (! _infoPlayedTile.equals(_existingPlayedTile)) {
          throw new IllegalStateException("Migration didn't properly handle PlayedTile(ch.renlevo.sator.PlayedTile).\n"
                  + " Expected:\n" + _infoPlayedTile + "\n"
                  + " Found:\n" + _existingPlayedTile);
        }
        final HashMap<String, TableInfo.Column> _columnsPurchaseEntry = new HashMap<String, TableInfo.Column>(1);
        _columnsPurchaseEntry.put("sku_name", new TableInfo.Column("sku_name", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchaseEntry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurchaseEntry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPurchaseEntry = new TableInfo("PurchaseEntry", _columnsPurchaseEntry, _foreignKeysPurchaseEntry, _indicesPurchaseEntry);
        final TableInfo _existingPurchaseEntry = TableInfo.read(_db, "PurchaseEntry");
        if (! _infoPurchaseEntry.equals(_existingPurchaseEntry)) {
          throw new IllegalStateException("Migration didn't properly handle PurchaseEntry(ch.renlevo.sator.PurchaseEntry).\n"
                  + " Expected:\n" + _infoPurchaseEntry + "\n"
                  + " Found:\n" + _existingPurchaseEntry);
        }
        final HashMap<String, TableInfo.Column> _columnsContinueEntry = new HashMap<String, TableInfo.Column>(2);
        _columnsContinueEntry.put("id_index", new TableInfo.Column("id_index", "INTEGER", true, 1));
        _columnsContinueEntry.put("puzzle_name", new TableInfo.Column("puzzle_name", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContinueEntry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContinueEntry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContinueEntry = new TableInfo("ContinueEntry", _columnsContinueEntry, _foreignKeysContinueEntry, _indicesContinueEntry);
        final TableInfo _existingContinueEntry = TableInfo.read(_db, "ContinueEntry");
        if (! _infoContinueEntry.equals(_existingContinueEntry)) {
          throw new IllegalStateException("Migration didn't properly handle ContinueEntry(ch.renlevo.sator.ContinueEntry).\n"
                  + " Expected:\n" + _infoContinueEntry + "\n"
                  + " Found:\n" + _existingContinueEntry);
        }
        final HashMap<String, TableInfo.Column> _columnsInAppNotification = new HashMap<String, TableInfo.Column>(1);
        _columnsInAppNotification.put("notification", new TableInfo.Column("notification", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInAppNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInAppNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInAppNotification = new TableInfo("InAppNotification", _columnsInAppNotification, _foreignKeysInAppNotification, _indicesInAppNotification);
        final TableInfo _existingInAppNotification = TableInfo.read(_db, "InAppNotification");
        if (! _infoInAppNotification.equals(_existingInAppNotification)) {
          throw new IllegalStateException("Migration didn't properly handle InAppNotification(ch.renlevo.sator.InAppNotification).\n"
                  + " Expected:\n" + _infoInAppNotification + "\n"
                  + " Found:\n" + _existingInAppNotification);
        }
      }

      // Left empty because nothing has to be rebuilt once migrations finish.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "7ded4f384c80903e99cb40ac61cf56e3", "ae12b0be3e0badf2b9b0836ff347b179");
    // The helper uses the builder's context and file name, and the callback above drives create,
    // upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory taken from the configuration picks the concrete SQLite implementation; this
    // method only hands the callback to it.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views are declared, so both maps are empty and only the five entity
    // tables are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "PuzzleEntry","PlayedTile","PurchaseEntry","ContinueEntry","InAppNotification");
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread, because it does blocking deletes and a VACUUM.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // The order of the DELETEs does not matter, since validateMigration declares no foreign keys
      // between these tables.
      _db.execSQL("DELETE FROM `PuzzleEntry`");
      _db.execSQL("DELETE FROM `PlayedTile`");
      _db.execSQL("DELETE FROM `PurchaseEntry`");
      _db.execSQL("DELETE FROM `ContinueEntry`");
      _db.execSQL("DELETE FROM `InAppNotification`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a DELETE throws; without setTransactionSuccessful having been reached, the
      // deletes are rolled back.
      super.endTransaction();
      // A full WAL checkpoint writes the deletions back into the main database file before
      // compacting. The cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside an open transaction, so the step is skipped when this call is
      // nested in a caller's transaction. In that case the rows are still deleted but the file is
      // not shrunk.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PuzzleEntryDao puzzleEntryDao() {
    // Double-checked locking: once the DAO exists, the fast path skips the lock, and the second
    // null check under the lock stops two threads from both constructing one. Each accessor below
    // follows the same pattern.
    if (_puzzleEntryDao != null) {
      return _puzzleEntryDao;
    } else {
      synchronized(this) {
        if(_puzzleEntryDao == null) {
          _puzzleEntryDao = new PuzzleEntryDao_Impl(this);
        }
        return _puzzleEntryDao;
      }
    }
  }

  @Override
  public PlayedTileDao playedTileDao() {
    if (_playedTileDao != null) {
      return _playedTileDao;
    } else {
      synchronized(this) {
        if(_playedTileDao == null) {
          _playedTileDao = new PlayedTileDao_Impl(this);
        }
        return _playedTileDao;
      }
    }
  }

  @Override
  public PurchaseDao purchaseDao() {
    if (_purchaseDao != null) {
      return _purchaseDao;
    } else {
      synchronized(this) {
        if(_purchaseDao == null) {
          _purchaseDao = new PurchaseDao_Impl(this);
        }
        return _purchaseDao;
      }
    }
  }

  @Override
  public ContinueDao continueDao() {
    if (_continueDao != null) {
      return _continueDao;
    } else {
      synchronized(this) {
        if(_continueDao == null) {
          _continueDao = new ContinueDao_Impl(this);
        }
        return _continueDao;
      }
    }
  }

  @Override
  public InAppNotificationDao inAppNotificationDao() {
    if (_inAppNotificationDao != null) {
      return _inAppNotificationDao;
    } else {
      synchronized(this) {
        if(_inAppNotificationDao == null) {
          // Each DAO receives this database, so its queries and transactions go through the same
          // open helper and invalidation tracker.
          _inAppNotificationDao = new InAppNotificationDao_Impl(this);
        }
        return _inAppNotificationDao;
      }
    }
  }
}
