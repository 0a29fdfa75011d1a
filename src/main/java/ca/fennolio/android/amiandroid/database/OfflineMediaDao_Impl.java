/*
 * Implements OfflineMediaDao on a RoomDatabase, for rows that hold a single mediaId string. The
 * constructor builds three adapters, one each for insert, delete and update, plus a shared
 * delete-by-mediaId statement that is compiled once and reused. Each write method first checks
 * that it is not being called from inside a suspending transaction. It then runs its statement
 * inside its own transaction, so an exception rolls the change back. The two readers each borrow a
 * pooled query and map each cursor row into a new OfflineMedia. They close the cursor and release
 * the query in a finally block.
 */
package ca.fennolio.android.amiandroid.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineMediaDao_Impl implements OfflineMediaDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OfflineMedia> __insertionAdapterOfOfflineMedia;

  private final EntityDeletionOrUpdateAdapter<OfflineMedia> __deletionAdapterOfOfflineMedia;

  private final EntityDeletionOrUpdateAdapter<OfflineMedia> __updateAdapterOfOfflineMedia;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public OfflineMediaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT means a row that breaks a table constraint makes the statement throw,
    // instead of replacing or skipping the existing row.
    this.__insertionAdapterOfOfflineMedia = new EntityInsertionAdapter<OfflineMedia>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `OfflineMedia` (`mediaId`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineMedia value) {
        // A null mediaId is bound as SQL NULL, because Android's bindString throws
        // IllegalArgumentException on a null value.
        if (value.mediaId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.mediaId);
        }
      }
    };
    // Rows are matched on mediaId alone. With a null mediaId the test "= NULL" is never true in
    // SQL, so nothing is deleted.
    this.__deletionAdapterOfOfflineMedia = new EntityDeletionOrUpdateAdapter<OfflineMedia>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `OfflineMedia` WHERE `mediaId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineMedia value) {
        if (value.mediaId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.mediaId);
        }
      }
    };
    this.__updateAdapterOfOfflineMedia = new EntityDeletionOrUpdateAdapter<OfflineMedia>(__db) {
      @Override
      public String createQuery() {
        // The same mediaId is bound to both the SET placeholder and the WHERE placeholder, so a
        // matched row keeps its value. If no row matches, nothing changes and no error is raised.
        return "UPDATE OR ABORT `OfflineMedia` SET `mediaId` = ? WHERE `mediaId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineMedia value) {
        if (value.mediaId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.mediaId);
        }
        if (value.mediaId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mediaId);
        }
      }
    };
    // One compiled statement is shared across calls. acquire hands it out, and release must return
    // it so that later calls can reuse it.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM OfflineMedia WHERE mediaId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final OfflineMedia offlineMedia) {
    // This is Room's guard: it throws if this blocking call is made from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
      // back.
      __insertionAdapterOfOfflineMedia.insert(offlineMedia);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OfflineMedia offlineMedia) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity and runs the delete. The count of affected rows is discarded, so
      // deleting a row that is not there is silent.
      __deletionAdapterOfOfflineMedia.handle(offlineMedia);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final OfflineMedia offlineMedia) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfOfflineMedia.handle(offlineMedia);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final String mediaId) {
    __db.assertNotSuspendingTransaction();
    // The argument is bound before the transaction starts. The finally block releases the
    // statement even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // A null argument binds NULL, which matches no row under "=", so the call deletes nothing.
    if (mediaId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mediaId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<OfflineMedia> getAll() {
    final String _sql = "SELECT * FROM OfflineMedia";
    // This borrows a pooled query object with zero bind arguments. The finally block must release
    // it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The column index is looked up once, before the loop. If the column is missing, this throws
      // IllegalArgumentException.
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      // The list is presized to the row count, so adding items never grows the backing array.
      final List<OfflineMedia> _result = new ArrayList<OfflineMedia>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineMedia _item;
        _item = new OfflineMedia();
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _item.mediaId = null;
        } else {
          _item.mediaId = _cursor.getString(_cursorIndexOfMediaId);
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
  public OfflineMedia getByMediaId(final String mediaId) {
    final String _sql = "SELECT * FROM OfflineMedia WHERE mediaId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding null makes "mediaId = NULL" match nothing, so the method returns null rather than
    // throwing.
    if (mediaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mediaId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final OfflineMedia _result;
      // Only the first row is read. With no matching row the result is null.
      if(_cursor.moveToFirst()) {
        _result = new OfflineMedia();
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _result.mediaId = null;
        } else {
          _result.mediaId = _cursor.getString(_cursorIndexOfMediaId);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // An empty list means no type converters are needed, because the only mapped field is a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
