/*
 * Implements ViewHistoryDao on a RoomDatabase, for rows of id, mediaId and time. The constructor
 * prepares insert, delete and update adapters that bind a ViewHistory's fields to positional
 * parameters. Each write method runs one adapter inside its own transaction, which rolls back if
 * the adapter throws. The five readers each borrow a pooled query, bind any argument, and run it
 * without copying the cursor. They map rows field by field, then close the cursor and release the
 * query in a finally block.
 */
package ca.fennolio.android.amiandroid.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ViewHistoryDao_Impl implements ViewHistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ViewHistory> __insertionAdapterOfViewHistory;

  private final EntityDeletionOrUpdateAdapter<ViewHistory> __deletionAdapterOfViewHistory;

  private final EntityDeletionOrUpdateAdapter<ViewHistory> __updateAdapterOfViewHistory;

  public ViewHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfViewHistory = new EntityInsertionAdapter<ViewHistory>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh key. For example, a
        // new ViewHistory with id 0 gets the next free id, while id 7 is inserted as 7 and throws
        // under OR ABORT if 7 already exists.
        return "INSERT OR ABORT INTO `ViewHistory` (`id`,`mediaId`,`time`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ViewHistory value) {
        stmt.bindLong(1, value.id);
        // A null mediaId is bound as SQL NULL, because Android's bindString throws on a null
        // value. id and time are primitives and need no check.
        if (value.mediaId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mediaId);
        }
        stmt.bindLong(3, value.time);
      }
    };
    this.__deletionAdapterOfViewHistory = new EntityDeletionOrUpdateAdapter<ViewHistory>(__db) {
      @Override
      public String createQuery() {
        // Only id is bound, so the mediaId and time on the passed object play no part in which row
        // is deleted.
        return "DELETE FROM `ViewHistory` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ViewHistory value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfViewHistory = new EntityDeletionOrUpdateAdapter<ViewHistory>(__db) {
      @Override
      public String createQuery() {
        // id is bound both as the new value (slot 1) and as the WHERE key (slot 4). The row with
        // that id therefore keeps its id and has mediaId and time overwritten. An id with no row
        // updates nothing and raises no error.
        return "UPDATE OR ABORT `ViewHistory` SET `id` = ?,`mediaId` = ?,`time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ViewHistory value) {
        stmt.bindLong(1, value.id);
        if (value.mediaId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mediaId);
        }
        stmt.bindLong(3, value.time);
        stmt.bindLong(4, value.id);
      }
    };
  }

  @Override
  public void insert(final ViewHistory viewHistory) {
    // This is Room's guard: it throws if this blocking call is made from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
      // back.
      __insertionAdapterOfViewHistory.insert(viewHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ViewHistory viewHistory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle's count of affected rows is discarded, so deleting an id that has no row is silent.
      __deletionAdapterOfViewHistory.handle(viewHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ViewHistory viewHistory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with insert, an exception here skips setTransactionSuccessful, so endTransaction rolls
      // the update back.
      __updateAdapterOfViewHistory.handle(viewHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ViewHistory> getAll() {
    final String _sql = "SELECT * FROM ViewHistory";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name, before the loop. A missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // The list is presized to the row count, so adding items never grows the backing array.
      final List<ViewHistory> _result = new ArrayList<ViewHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ViewHistory _item;
        _item = new ViewHistory();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _item.mediaId = null;
        } else {
          _item.mediaId = _cursor.getString(_cursorIndexOfMediaId);
        }
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ViewHistory> getAllRecent() {
    // Rows come back newest time first. Rows with equal time have no guaranteed order among
    // themselves.
    final String _sql = "SELECT * FROM ViewHistory ORDER BY time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final List<ViewHistory> _result = new ArrayList<ViewHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ViewHistory _item;
        _item = new ViewHistory();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _item.mediaId = null;
        } else {
          _item.mediaId = _cursor.getString(_cursorIndexOfMediaId);
        }
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getDistinctMediaIDs() {
    // Example: rows (x,5), (y,9), (x,2) group to x→5 and y→9, so the list is [y, x].
    final String _sql = "SELECT mediaId FROM ViewHistory WHERE mediaId IS NOT NULL GROUP BY mediaId ORDER BY MAX(time) DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The result has only the mediaId column, so it is read by position 0 rather than by name.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ViewHistory getById(final String id) {
    final String _sql = "SELECT * FROM ViewHistory WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument makes "id = NULL" match nothing, so the method returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final ViewHistory _result;
      // Only the first row is read. With no match the result is null rather than an exception.
      if(_cursor.moveToFirst()) {
        _result = new ViewHistory();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _result.mediaId = null;
        } else {
          _result.mediaId = _cursor.getString(_cursorIndexOfMediaId);
        }
        _result.time = _cursor.getLong(_cursorIndexOfTime);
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
  public ViewHistory getByMediaId(final String mediaId) {
    final String _sql = "SELECT * FROM ViewHistory WHERE mediaId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null mediaId matches no row under "=", so the lookup returns null.
    if (mediaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mediaId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final ViewHistory _result;
      // Several rows can share a mediaId and the query has no ORDER BY, so which of them
      // moveToFirst lands on is not fixed.
      if(_cursor.moveToFirst()) {
        _result = new ViewHistory();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _result.mediaId = null;
        } else {
          _result.mediaId = _cursor.getString(_cursorIndexOfMediaId);
        }
        _result.time = _cursor.getLong(_cursorIndexOfTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // An empty list means no type converters are needed, because every field is a long or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
