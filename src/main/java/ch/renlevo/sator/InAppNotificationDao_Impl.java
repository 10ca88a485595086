/*
 * Stores notification strings in the InAppNotification table through Room and answers whether a
 * given string is stored. insert writes one row inside its own transaction, while hasNotification
 * runs a one-row EXISTS query on a pooled statement. Both calls block on the calling thread.
 */
package ch.renlevo.sator;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class InAppNotificationDao_Impl implements InAppNotificationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfInAppNotification;

  public InAppNotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter is built once and reused by every insert. Its bind fills the single placeholder
    // of an INSERT OR REPLACE, so a row that clashes with a stored one on a unique key replaces it
    // instead of failing.
    this.__insertionAdapterOfInAppNotification = new EntityInsertionAdapter<InAppNotification>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `InAppNotification`(`notification`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InAppNotification value) {
        if (value.getNotification() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNotification());
        }
      }
    };
  }

  @Override
  public void insert(InAppNotification inAppNotification) {
    __db.assertNotSuspendingTransaction();
    // The row is committed only if setTransactionSuccessful is reached; if the insert throws,
    // endTransaction in the finally rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfInAppNotification.insert(inAppNotification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public boolean hasNotification(String notification) {
    final String _sql = "SELECT EXISTS (SELECT 1 FROM InAppNotification WHERE notification = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and notification = NULL is never true, so
    // hasNotification(null) returns false.
    if (notification == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, notification);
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
}
