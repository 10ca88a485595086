/*
 * Records purchased product names in PurchaseEntry and checks for one by name. insert writes a
 * single row in its own transaction with INSERT OR REPLACE, so recording a name again replaces the
 * row instead of failing when the name is unique-keyed. boughtFullVersion asks EXISTS for the
 * given name and maps the single 0 or 1 result to a boolean.
 */
package ch.renlevo.sator;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PurchaseDao_Impl implements PurchaseDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPurchaseEntry;

  public PurchaseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPurchaseEntry = new EntityInsertionAdapter<PurchaseEntry>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `PurchaseEntry`(`sku_name`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PurchaseEntry value) {
        if (value.getSku_name() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSku_name());
        }
      }
    };
  }

  @Override
  public void insert(PurchaseEntry purchaseEntry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPurchaseEntry.insert(purchaseEntry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns true for any stored name equal to skuName, not for one fixed product. A null skuName
   * binds NULL, which matches nothing, so the answer is false.
   */
  @Override
  public boolean boughtFullVersion(String skuName) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM PurchaseEntry WHERE sku_name = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (skuName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, skuName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final boolean _result;
      // A cursor with no row falls back to false.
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
