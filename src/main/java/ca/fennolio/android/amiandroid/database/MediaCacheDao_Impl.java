/*
 * Implements MediaCacheDao on a RoomDatabase. The constructor builds three statement adapters that
 * bind MediaCache fields to the insert, delete and update SQL, and the three write methods run
 * those adapters inside a database transaction. The read methods take a pooled query, run it on
 * the same database, and copy each cursor row field by field into a new MediaCache. They then
 * close the cursor and release the query in a finally block. Placeholder numbers in each bind
 * method follow the column order written in its SQL string, so the SQL and the bind calls must
 * change together.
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

@SuppressWarnings("unchecked")
public final class MediaCacheDao_Impl implements MediaCacheDao {
  /**
   * Shared by every method here: all adapters, transactions and queries run against this one
   * database.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every call to insert, so its SQL and bind logic
   * are fixed for the life of this object.
   */
  private final EntityInsertionAdapter<MediaCache> __insertionAdapterOfMediaCache;

  /**
   * Reused by every call to delete; it binds only mediaId, so the other fields of the passed
   * object play no part in which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<MediaCache> __deletionAdapterOfMediaCache;

  /**
   * Reused by every call to update; it writes all ten columns of the row whose mediaId matches the
   * passed object.
   */
  private final EntityDeletionOrUpdateAdapter<MediaCache> __updateAdapterOfMediaCache;

  public MediaCacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaCache = new EntityInsertionAdapter<MediaCache>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a row that breaks a table constraint makes SQLite abort this statement
        // and throw, which then skips setTransactionSuccessful in insert so the transaction rolls
        // back.
        return "INSERT OR ABORT INTO `MediaCache` (`mediaId`,`episodeTitle`,`episodeDescription`,`imageUrl`,`publicUrl`,`sharingUrl`,`added`,`season`,`episode`,`time`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaCache value) {
        if (value.mediaId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.mediaId);
        }
        if (value.episodeTitle == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.episodeTitle);
        }
        if (value.episodeDescription == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.episodeDescription);
        }
        if (value.imageUrl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.imageUrl);
        }
        if (value.publicUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.publicUrl);
        }
        if (value.sharingUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.sharingUrl);
        }
        if (value.added == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.added);
        }
        // season, episode and time are bound as 64-bit integers with no null check, so this path
        // never writes NULL into those three columns.
        stmt.bindLong(8, value.season);
        stmt.bindLong(9, value.episode);
        stmt.bindLong(10, value.time);
      }
    };
    this.__deletionAdapterOfMediaCache = new EntityDeletionOrUpdateAdapter<MediaCache>(__db) {
      @Override
      public String createQuery() {
        // When the passed mediaId is null, the test mediaId = NULL is never true in SQL, so no row
        // is deleted and nothing is thrown.
        return "DELETE FROM `MediaCache` WHERE `mediaId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaCache value) {
        if (value.mediaId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.mediaId);
        }
      }
    };
    this.__updateAdapterOfMediaCache = new EntityDeletionOrUpdateAdapter<MediaCache>(__db) {
      @Override
      public String createQuery() {
        // The WHERE placeholder is the eleventh. The row is found by the object's own mediaId, and
        // slot 1 writes that same value back, so this statement never moves a row to a new key. An
        // object with no stored row updates nothing.
        return "UPDATE OR ABORT `MediaCache` SET `mediaId` = ?,`episodeTitle` = ?,`episodeDescription` = ?,`imageUrl` = ?,`publicUrl` = ?,`sharingUrl` = ?,`added` = ?,`season` = ?,`episode` = ?,`time` = ? WHERE `mediaId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaCache value) {
        if (value.mediaId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.mediaId);
        }
        if (value.episodeTitle == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.episodeTitle);
        }
        if (value.episodeDescription == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.episodeDescription);
        }
        if (value.imageUrl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.imageUrl);
        }
        if (value.publicUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.publicUrl);
        }
        if (value.sharingUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.sharingUrl);
        }
        if (value.added == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.added);
        }
        stmt.bindLong(8, value.season);
        stmt.bindLong(9, value.episode);
        stmt.bindLong(10, value.time);
        // Slot 11 feeds the WHERE clause; it repeats the value bound to slot 1 so the key used to
        // find the row is the key written.
        if (value.mediaId == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.mediaId);
        }
      }
    };
  }

  @Override
  public void insert(final MediaCache mediaCache) {
    // Room throws here if this blocking call is made from inside one of its suspending coroutine
    // transactions.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the write back; the exception still reaches the caller.
    try {
      __insertionAdapterOfMediaCache.insert(mediaCache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MediaCache mediaCache) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this one entity and returns an affected-row count that is
      // dropped here, so deleting an absent row passes without notice.
      __deletionAdapterOfMediaCache.handle(mediaCache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MediaCache mediaCache) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, the affected-row count is dropped, so a caller can't tell from this method
      // whether any row was changed.
      __updateAdapterOfMediaCache.handle(mediaCache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MediaCache> getAll() {
    final String _sql = "SELECT * FROM MediaCache";
    // Takes a query object from Room's shared pool with zero bind arguments. It must go back to
    // the pool, which the finally block does only after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks Room not to copy the cursor into memory first, and null passes no cancellation
    // signal, so the query can't be cancelled from outside.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once before the loop rather than per row; a missing
      // column throws here instead of reading the wrong data.
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final int _cursorIndexOfEpisodeTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeTitle");
      final int _cursorIndexOfEpisodeDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDescription");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfPublicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "publicUrl");
      final int _cursorIndexOfSharingUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sharingUrl");
      final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
      final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
      final int _cursorIndexOfEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "episode");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // Presized to the row count. An empty table gives an empty list, never null.
      final List<MediaCache> _result = new ArrayList<MediaCache>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MediaCache _item;
        _item = new MediaCache();
        // Each String column is checked for SQL NULL first, so a stored NULL comes back as a Java
        // null and not as text.
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _item.mediaId = null;
        } else {
          _item.mediaId = _cursor.getString(_cursorIndexOfMediaId);
        }
        if (_cursor.isNull(_cursorIndexOfEpisodeTitle)) {
          _item.episodeTitle = null;
        } else {
          _item.episodeTitle = _cursor.getString(_cursorIndexOfEpisodeTitle);
        }
        if (_cursor.isNull(_cursorIndexOfEpisodeDescription)) {
          _item.episodeDescription = null;
        } else {
          _item.episodeDescription = _cursor.getString(_cursorIndexOfEpisodeDescription);
        }
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _item.imageUrl = null;
        } else {
          _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        if (_cursor.isNull(_cursorIndexOfPublicUrl)) {
          _item.publicUrl = null;
        } else {
          _item.publicUrl = _cursor.getString(_cursorIndexOfPublicUrl);
        }
        if (_cursor.isNull(_cursorIndexOfSharingUrl)) {
          _item.sharingUrl = null;
        } else {
          _item.sharingUrl = _cursor.getString(_cursorIndexOfSharingUrl);
        }
        if (_cursor.isNull(_cursorIndexOfAdded)) {
          _item.added = null;
        } else {
          _item.added = _cursor.getString(_cursorIndexOfAdded);
        }
        // The three numeric columns are read with no null check. season and episode go through
        // getInt, so a stored value outside the 32-bit range would not arrive intact.
        _item.season = _cursor.getInt(_cursorIndexOfSeason);
        _item.episode = _cursor.getInt(_cursorIndexOfEpisode);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on both the normal and the exception path; the cursor is closed before its query
      // object returns to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MediaCache> getAllRecent() {
    // Sorts newest time first: rows with time 100, 300 and 200 come back as 300, 200, 100. Rows
    // with equal time have no fixed order among themselves.
    final String _sql = "SELECT * FROM MediaCache ORDER BY time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final int _cursorIndexOfEpisodeTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeTitle");
      final int _cursorIndexOfEpisodeDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDescription");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfPublicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "publicUrl");
      final int _cursorIndexOfSharingUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sharingUrl");
      final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
      final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
      final int _cursorIndexOfEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "episode");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // As in getAll, no rows give an empty list, and each row becomes its own new MediaCache.
      final List<MediaCache> _result = new ArrayList<MediaCache>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MediaCache _item;
        _item = new MediaCache();
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _item.mediaId = null;
        } else {
          _item.mediaId = _cursor.getString(_cursorIndexOfMediaId);
        }
        if (_cursor.isNull(_cursorIndexOfEpisodeTitle)) {
          _item.episodeTitle = null;
        } else {
          _item.episodeTitle = _cursor.getString(_cursorIndexOfEpisodeTitle);
        }
        if (_cursor.isNull(_cursorIndexOfEpisodeDescription)) {
          _item.episodeDescription = null;
        } else {
          _item.episodeDescription = _cursor.getString(_cursorIndexOfEpisodeDescription);
        }
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _item.imageUrl = null;
        } else {
          _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        if (_cursor.isNull(_cursorIndexOfPublicUrl)) {
          _item.publicUrl = null;
        } else {
          _item.publicUrl = _cursor.getString(_cursorIndexOfPublicUrl);
        }
        if (_cursor.isNull(_cursorIndexOfSharingUrl)) {
          _item.sharingUrl = null;
        } else {
          _item.sharingUrl = _cursor.getString(_cursorIndexOfSharingUrl);
        }
        if (_cursor.isNull(_cursorIndexOfAdded)) {
          _item.added = null;
        } else {
          _item.added = _cursor.getString(_cursorIndexOfAdded);
        }
        _item.season = _cursor.getInt(_cursorIndexOfSeason);
        _item.episode = _cursor.getInt(_cursorIndexOfEpisode);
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
  public MediaCache getById(final String mediaId) {
    final String _sql = "SELECT * FROM MediaCache WHERE mediaId = ?";
    // One bind argument; the query object is filled in place and must be released in finally like
    // the others.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null mediaId binds SQL NULL, which matches no row, so the method then returns null.
    if (mediaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mediaId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final int _cursorIndexOfEpisodeTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeTitle");
      final int _cursorIndexOfEpisodeDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDescription");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfPublicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "publicUrl");
      final int _cursorIndexOfSharingUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sharingUrl");
      final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
      final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
      final int _cursorIndexOfEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "episode");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final MediaCache _result;
      // Only the first row is read; when the query finds no row the method returns null rather
      // than throwing.
      if(_cursor.moveToFirst()) {
        _result = new MediaCache();
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _result.mediaId = null;
        } else {
          _result.mediaId = _cursor.getString(_cursorIndexOfMediaId);
        }
        if (_cursor.isNull(_cursorIndexOfEpisodeTitle)) {
          _result.episodeTitle = null;
        } else {
          _result.episodeTitle = _cursor.getString(_cursorIndexOfEpisodeTitle);
        }
        if (_cursor.isNull(_cursorIndexOfEpisodeDescription)) {
          _result.episodeDescription = null;
        } else {
          _result.episodeDescription = _cursor.getString(_cursorIndexOfEpisodeDescription);
        }
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _result.imageUrl = null;
        } else {
          _result.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        if (_cursor.isNull(_cursorIndexOfPublicUrl)) {
          _result.publicUrl = null;
        } else {
          _result.publicUrl = _cursor.getString(_cursorIndexOfPublicUrl);
        }
        if (_cursor.isNull(_cursorIndexOfSharingUrl)) {
          _result.sharingUrl = null;
        } else {
          _result.sharingUrl = _cursor.getString(_cursorIndexOfSharingUrl);
        }
        if (_cursor.isNull(_cursorIndexOfAdded)) {
          _result.added = null;
        } else {
          _result.added = _cursor.getString(_cursorIndexOfAdded);
        }
        _result.season = _cursor.getInt(_cursorIndexOfSeason);
        _result.episode = _cursor.getInt(_cursorIndexOfEpisode);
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

  /**
   * Runs the same SQL and the same row mapping as getById, so for any given argument both methods
   * give the same result.
   */
  @Override
  public MediaCache getByMediaId(final String mediaId) {
    final String _sql = "SELECT * FROM MediaCache WHERE mediaId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in getById, a null argument binds SQL NULL and ends in a null result.
    if (mediaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mediaId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final int _cursorIndexOfEpisodeTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeTitle");
      final int _cursorIndexOfEpisodeDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDescription");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfPublicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "publicUrl");
      final int _cursorIndexOfSharingUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sharingUrl");
      final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
      final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
      final int _cursorIndexOfEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "episode");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final MediaCache _result;
      // Reads at most one row; a missing mediaId gives null, so callers must check before use.
      if(_cursor.moveToFirst()) {
        _result = new MediaCache();
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _result.mediaId = null;
        } else {
          _result.mediaId = _cursor.getString(_cursorIndexOfMediaId);
        }
        if (_cursor.isNull(_cursorIndexOfEpisodeTitle)) {
          _result.episodeTitle = null;
        } else {
          _result.episodeTitle = _cursor.getString(_cursorIndexOfEpisodeTitle);
        }
        if (_cursor.isNull(_cursorIndexOfEpisodeDescription)) {
          _result.episodeDescription = null;
        } else {
          _result.episodeDescription = _cursor.getString(_cursorIndexOfEpisodeDescription);
        }
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _result.imageUrl = null;
        } else {
          _result.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        if (_cursor.isNull(_cursorIndexOfPublicUrl)) {
          _result.publicUrl = null;
        } else {
          _result.publicUrl = _cursor.getString(_cursorIndexOfPublicUrl);
        }
        if (_cursor.isNull(_cursorIndexOfSharingUrl)) {
          _result.sharingUrl = null;
        } else {
          _result.sharingUrl = _cursor.getString(_cursorIndexOfSharingUrl);
        }
        if (_cursor.isNull(_cursorIndexOfAdded)) {
          _result.added = null;
        } else {
          _result.added = _cursor.getString(_cursorIndexOfAdded);
        }
        _result.season = _cursor.getInt(_cursorIndexOfSeason);
        _result.episode = _cursor.getInt(_cursorIndexOfEpisode);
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

  /**
   * Reports an empty list: every column maps straight to a String or a number, so this DAO needs
   * no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
