/*
 * Stores ContinueEntry rows and reads back the puzzle name kept under id_index 0. insert writes
 * through a prepared INSERT OR REPLACE inside a transaction, so an entry with an existing id_index
 * overwrites that row. getLastLevel selects the row with id_index 0 and returns its puzzle_name,
 * or null when no such row exists.
 */
package ch.renlevo.sator;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ContinueDao_Impl implements ContinueDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfContinueEntry;

  public ContinueDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholders 1 and 2 are bound to id_index and puzzle_name in that order, matching the
    // column list in createQuery.
    this.__insertionAdapterOfContinueEntry = new EntityInsertionAdapter<ContinueEntry>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ContinueEntry`(`id_index`,`puzzle_name`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContinueEntry value) {
        stmt.bindLong(1, value.getId_index());
        if (value.getPuzzle_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPuzzle_name());
        }
      }
    };
  }

  @Override
  public void insert(ContinueEntry entry) {
    // Checks that the caller is not inside a coroutine-based transaction before this blocking
    // transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfContinueEntry.insert(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public String getLastLevel() {
    final String _sql = "SELECT puzzle_name FROM ContinueEntry WHERE id_index = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final String _result;
      // An empty result, meaning no entry with id_index 0 yet, yields null rather than an
      // exception.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released on every path, including when
      // reading the column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
