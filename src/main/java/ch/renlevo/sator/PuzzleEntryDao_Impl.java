/*
 * Tracks each puzzle by name, the track it belongs to, and whether it is solved. It answers the
 * app's progress questions: one puzzle, one track's list, whether a track is complete, which
 * puzzles are unsolved, and how many are solved. Inserts use an adapter and marking solved uses
 * one reusable UPDATE, each in its own transaction. Every read acquires a pooled query, maps the
 * cursor, then closes the cursor and releases the query in a finally block. Solved is stored as 1
 * or 0, and any nonzero value reads as true.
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

public final class PuzzleEntryDao_Impl implements PuzzleEntryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPuzzleEntry;

  private final SharedSQLiteStatement __preparedStmtOfMarkSolved;

  public PuzzleEntryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT: a row that clashes on a unique key throws instead of replacing. The
    // transaction is then never marked successful, so endTransaction rolls it back.
    this.__insertionAdapterOfPuzzleEntry = new EntityInsertionAdapter<PuzzleEntry>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `PuzzleEntry`(`puzzleName`,`trackName`,`solved`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PuzzleEntry value) {
        if (value.getPuzzleName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPuzzleName());
        }
        if (value.getTrackName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTrackName());
        }
        // solved goes in as 1 or 0. The queries below test it as a bare boolean, which SQLite
        // treats as true for any nonzero value.
        final int _tmp;
        _tmp = value.getSolved() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    // Compiled once and reused: each markSolved acquires this statement and releases it in its
    // finally so the next call can take it.
    this.__preparedStmtOfMarkSolved = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE PuzzleEntry SET solved = 1 WHERE puzzleName = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(PuzzleEntry puzzleEntry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPuzzleEntry.insert(puzzleEntry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markSolved(String puzzleName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSolved.acquire();
    int _argIndex = 1;
    if (puzzleName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, puzzleName);
    }
    __db.beginTransaction();
    try {
      // An unknown name changes no row, and the affected-row count is dropped. Marking a missing
      // puzzle is therefore a silent no-op, and marking a solved one again leaves it solved.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkSolved.release(_stmt);
    }
  }

  @Override
  public List<PuzzleEntry> getTrack(String trackName) {
    // The list has no fixed order, since the query has no ORDER BY.
    final String _sql = "SELECT * FROM PuzzleEntry WHERE trackName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (trackName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, trackName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Indexes are found by column name because SELECT * does not pin column positions here. A
      // missing column throws.
      final int _cursorIndexOfPuzzleName = CursorUtil.getColumnIndexOrThrow(_cursor, "puzzleName");
      final int _cursorIndexOfTrackName = CursorUtil.getColumnIndexOrThrow(_cursor, "trackName");
      final int _cursorIndexOfSolved = CursorUtil.getColumnIndexOrThrow(_cursor, "solved");
      final List<PuzzleEntry> _result = new ArrayList<PuzzleEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PuzzleEntry _item;
        final String _tmpPuzzleName;
        _tmpPuzzleName = _cursor.getString(_cursorIndexOfPuzzleName);
        final String _tmpTrackName;
        _tmpTrackName = _cursor.getString(_cursorIndexOfTrackName);
        final boolean _tmpSolved;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSolved);
        _tmpSolved = _tmp != 0;
        _item = new PuzzleEntry(_tmpPuzzleName,_tmpTrackName,_tmpSolved);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PuzzleEntry getPuzzle(String puzzleName) {
    final String _sql = "SELECT * FROM PuzzleEntry WHERE puzzleName = ?";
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
      final int _cursorIndexOfPuzzleName = CursorUtil.getColumnIndexOrThrow(_cursor, "puzzleName");
      final int _cursorIndexOfTrackName = CursorUtil.getColumnIndexOrThrow(_cursor, "trackName");
      final int _cursorIndexOfSolved = CursorUtil.getColumnIndexOrThrow(_cursor, "solved");
      final PuzzleEntry _result;
      // Only the first row is read. With no matching puzzle the method returns null, which callers
      // have to handle.
      if(_cursor.moveToFirst()) {
        final String _tmpPuzzleName;
        _tmpPuzzleName = _cursor.getString(_cursorIndexOfPuzzleName);
        final String _tmpTrackName;
        _tmpTrackName = _cursor.getString(_cursorIndexOfTrackName);
        final boolean _tmpSolved;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSolved);
        _tmpSolved = _tmp != 0;
        _result = new PuzzleEntry(_tmpPuzzleName,_tmpTrackName,_tmpSolved);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean isTrackCompleted(String trackName) {
    // The inner COUNT gives the track's unsolved puzzles, and the outer comparison yields 1 only
    // when that count is 0. With a solved and b unsolved on track t, the count is 1 and the result
    // false; once b is solved, it is 0 and the result true. A track with no rows, or a null name
    // that matches nothing, also counts 0 and reports complete.
    final String _sql = "SELECT 0 = (SELECT COUNT(1) FROM PuzzleEntry WHERE trackName = ? AND NOT solved)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (trackName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, trackName);
    }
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

  @Override
  public List<String> getUnsolvedPuzzles() {
    // Spans all tracks. The query takes no arguments, so it is acquired with zero bind slots.
    final String _sql = "SELECT puzzleName FROM PuzzleEntry WHERE NOT solved";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Only puzzleName is selected, so the value sits in column 0.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getEntryCount(String puzzleName) {
    // COUNT(*) gives how many rows carry this name, and 0 when there are none.
    final String _sql = "SELECT COUNT(*) FROM PuzzleEntry WHERE puzzleName = ?";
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
  public int numberSolvedPuzzles() {
    // Counts solved puzzles over every track. With a and b solved on one track and c unsolved on
    // another, the result is 2.
    final String _sql = "SELECT COUNT(1) FROM PuzzleEntry WHERE solved";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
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
}
