/*
 * Keeps the letters placed on each puzzle's board, one PlayedTile row per puzzle name, row and
 * column, and flags the letters that came from hints. Writes go through one insertion adapter and
 * three reusable statements built in the constructor, each run in its own transaction. Reads
 * acquire a pooled query, map the cursor rows, then close the cursor and release the query in a
 * finally block. The hint flag is stored as 1 or 0, and the hint queries test it directly in SQL.
 */
package ch.renlevo.sator;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class PlayedTileDao_Impl implements PlayedTileDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPlayedTile;

  private final SharedSQLiteStatement __preparedStmtOfRemove;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAll;

  private final SharedSQLiteStatement __preparedStmtOfMarkAsHint;

  public PlayedTileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE: a tile whose key clashes with a stored row deletes that row first.
    // Placing a plain letter on a cell that held a hint therefore overwrites the whole row,
    // including its hint flag.
    this.__insertionAdapterOfPlayedTile = new EntityInsertionAdapter<PlayedTile>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `PlayedTile`(`puzzleName`,`row`,`col`,`value`,`isHint`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayedTile value) {
        if (value.getPuzzleName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPuzzleName());
        }
        stmt.bindLong(2, value.getRow());
        stmt.bindLong(3, value.getCol());
        if (value.getValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getValue());
        }
        final int _tmp;
        _tmp = value.isHint() ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    // Each SharedSQLiteStatement compiles its SQL once and hands the same statement to the next
    // caller after release. For that reason every acquire below is paired with a release in its
    // method's finally.
    this.__preparedStmtOfRemove = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PlayedTile WHERE puzzleName = ? AND `row` = ? AND col = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PlayedTile WHERE puzzleName = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAsHint = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE PlayedTile SET isHint = 1 WHERE puzzleName = ? AND `row` = ? AND col = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(PlayedTile playedTile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlayedTile.insert(playedTile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(String puzzleName, int row, int col) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemove.acquire();
    int _argIndex = 1;
    // A null puzzle name binds NULL, which equals nothing in SQL, so the statement touches no
    // rows.
    if (puzzleName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, puzzleName);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, row);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, col);
    __db.beginTransaction();
    try {
      // The count of deleted rows is dropped, so removing a cell that holds no tile is a quiet
      // no-op.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemove.release(_stmt);
    }
  }

  @Override
  public void removeAll(String puzzleName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAll.acquire();
    int _argIndex = 1;
    if (puzzleName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, puzzleName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAll.release(_stmt);
    }
  }

  @Override
  public void markAsHint(String puzzleName, int row, int col) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsHint.acquire();
    int _argIndex = 1;
    if (puzzleName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, puzzleName);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, row);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, col);
    __db.beginTransaction();
    try {
      // Only an existing row changes. If the cell holds no tile, nothing is inserted and the call
      // has no effect.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAsHint.release(_stmt);
    }
  }

  @Override
  public List<PlayedTile> getPlayedTiles(String puzzleName) {
    final String _sql = "SELECT * FROM PlayedTile WHERE puzzleName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (puzzleName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puzzleName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Indexes are looked up by column name once, before the loop, because SELECT * does not pin
      // column positions here. A missing column throws.
      final int _cursorIndexOfPuzzleName = CursorUtil.getColumnIndexOrThrow(_cursor, "puzzleName");
      final int _cursorIndexOfRow = CursorUtil.getColumnIndexOrThrow(_cursor, "row");
      final int _cursorIndexOfCol = CursorUtil.getColumnIndexOrThrow(_cursor, "col");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfIsHint = CursorUtil.getColumnIndexOrThrow(_cursor, "isHint");
      // The list is sized from the cursor's row count. Rows come in whatever order SQLite returns,
      // since the query has no ORDER BY.
      final List<PlayedTile> _result = new ArrayList<PlayedTile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlayedTile _item;
        final String _tmpPuzzleName;
        _tmpPuzzleName = _cursor.getString(_cursorIndexOfPuzzleName);
        final int _tmpRow;
        _tmpRow = _cursor.getInt(_cursorIndexOfRow);
        final int _tmpCol;
        _tmpCol = _cursor.getInt(_cursorIndexOfCol);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final boolean _tmpIsHint;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHint);
        _tmpIsHint = _tmp != 0;
        _item = new PlayedTile(_tmpPuzzleName,_tmpRow,_tmpCol,_tmpValue,_tmpIsHint);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getHintsUsed(String puzzleName) {
    // AND isHint keeps rows with a nonzero flag. With tiles (0,0,'A',0) and (0,1,'B',1) for one
    // puzzle, the count is 1.
    final String _sql = "SELECT COUNT(1) FROM PlayedTile WHERE puzzleName = ? AND isHint";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (puzzleName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puzzleName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT yields one row; the 0 fallback covers a cursor that has none.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean isHintGiven(String puzzleName, int row, int col) {
    // EXISTS returns a single 0 or 1, read back as false or true. A cell holding a letter without
    // the hint flag gives false.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM PlayedTile WHERE puzzleName = ? AND `row` = ? AND col = ? AND isHint)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (puzzleName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puzzleName);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, row);
    _argIndex = 3;
    _statement.bindLong(_argIndex, col);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
