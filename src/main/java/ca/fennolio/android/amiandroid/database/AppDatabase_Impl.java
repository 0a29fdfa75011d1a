/*
 * Supplies Room with everything it needs to open the file: an open-helper callback that creates,
 * drops and checks the tables, an invalidation tracker over all three tables, a clear-all routine
 * and lazily built DAOs. Room calls createOpenHelper once when the database is built. Its callback
 * creates the tables on first open, records the identity hash, and checks the schema after a
 * migration. onOpen stores the live database and starts invalidation tracking before any
 * registered callback sees it. The DAO getters may be called from any thread, and each builds its
 * DAO at most once.
 */
package ca.fennolio.android.amiandroid.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written by hand in the shape Room's annotation processor gives, as Room.databaseBuilder loads
 * "AppDatabase_Impl" by name. Schema version 1 with three tables. OfflineMedia and MediaCache are
 * keyed by mediaId, so the DAOs' INSERT OR ABORT of a stored id throws SQLiteConstraintException,
 * which the callers' upserts rely on.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // MD5 of the three CREATE TABLE statements below. Room stores it in room_master_table and
  // refuses to open a file whose stored hash differs while the version is the same.
  private static final String IDENTITY_HASH = "0f469c505fcf341481d77ca899cc894b";

  // Each DAO field is volatile for the double-checked lazy creation in its getter, and stays null
  // until it is first asked for.
  private volatile ViewHistoryDao _viewHistoryDao;

  private volatile OfflineMediaDao _offlineMediaDao;

  private volatile MediaCacheDao _mediaCacheDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) gives schema version 1, matching the @Database version; RoomOpenHelper compares
    // it with the version stored in the file to choose between creating and migrating.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // ViewHistory keeps one row per view under an autoincrement id, so the same mediaId can
        // appear many times, and mediaId itself may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ViewHistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mediaId` TEXT, `time` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineMedia` (`mediaId` TEXT NOT NULL, PRIMARY KEY(`mediaId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `MediaCache` (`mediaId` TEXT NOT NULL, `episodeTitle` TEXT, `episodeDescription` TEXT, `imageUrl` TEXT, `publicUrl` TEXT, `sharingUrl` TEXT, `added` TEXT, `season` INTEGER NOT NULL, `episode` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`mediaId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The master table holds a single row with a fixed id; INSERT OR REPLACE keeps it at one
        // row each time the tables are created.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      // Called by fallbackToDestructiveMigration when the stored version differs.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `ViewHistory`");
        db.execSQL("DROP TABLE IF EXISTS `OfflineMedia`");
        db.execSQL("DROP TABLE IF EXISTS `MediaCache`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the open database before invalidation tracking starts and before user callbacks
        // run, so a callback can already work through Room.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Runs after a migration: each table must match the columns, keys and indices above.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // The column descriptors mirror the CREATE statements: type, NOT NULL flag, and
        // primary-key position (1 for the key column, 0 otherwise). Any difference, including an
        // extra column in the file, fails the check.
        final HashMap<String, TableInfo.Column> _columnsViewHistory = new HashMap<String, TableInfo.Column>(3);
        _columnsViewHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewHistory.put("mediaId", new TableInfo.Column("mediaId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewHistory.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoViewHistory = new TableInfo("ViewHistory", _columnsViewHistory, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingViewHistory = TableInfo.read(db, "ViewHistory");
        if (!_infoViewHistory.equals(_existingViewHistory)) {
          // The message names the table and its entity class, then prints both schemas, so a
          // failed migration shows exactly what differs.
          return new RoomOpenHelper.ValidationResult(false, "ViewHistory(ca.fennolio.android.amiandroid.database.ViewHistory).\n"
                  + " Expected:\n" + _infoViewHistory + "\n"
                  + " Found:\n" + _existingViewHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsOfflineMedia = new HashMap<String, TableInfo.Column>(1);
        _columnsOfflineMedia.put("mediaId", new TableInfo.Column("mediaId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoOfflineMedia = new TableInfo("OfflineMedia", _columnsOfflineMedia, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingOfflineMedia = TableInfo.read(db, "OfflineMedia");
        if (!_infoOfflineMedia.equals(_existingOfflineMedia)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineMedia(ca.fennolio.android.amiandroid.database.OfflineMedia).\n"
                  + " Expected:\n" + _infoOfflineMedia + "\n"
                  + " Found:\n" + _existingOfflineMedia);
        }
        // Capacity 10 covers the key, six text columns and three integer columns.
        final HashMap<String, TableInfo.Column> _columnsMediaCache = new HashMap<String, TableInfo.Column>(10);
        _columnsMediaCache.put("mediaId", new TableInfo.Column("mediaId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The six nullable TEXT columns, none of them part of the key.
        for (String _text : Arrays.asList("episodeTitle", "episodeDescription", "imageUrl", "publicUrl", "sharingUrl", "added")) {
          _columnsMediaCache.put(_text, new TableInfo.Column(_text, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        // The three NOT NULL INTEGER columns.
        for (String _number : Arrays.asList("season", "episode", "time")) {
          _columnsMediaCache.put(_number, new TableInfo.Column(_number, "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        final TableInfo _infoMediaCache = new TableInfo("MediaCache", _columnsMediaCache, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingMediaCache = TableInfo.read(db, "MediaCache");
        if (!_infoMediaCache.equals(_existingMediaCache)) {
          return new RoomOpenHelper.ValidationResult(false, "MediaCache(ca.fennolio.android.amiandroid.database.MediaCache).\n"
                  + " Expected:\n" + _infoMediaCache + "\n"
                  + " Found:\n" + _existingMediaCache);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH);
    // The file name comes from the builder configuration; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists every table, so observed queries on any of them are refreshed after writes; there are
    // no FTS shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ViewHistory", "OfflineMedia", "MediaCache");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction, so either all tables are emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ViewHistory`");
      _db.execSQL("DELETE FROM `OfflineMedia`");
      _db.execSQL("DELETE FROM `MediaCache`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the WAL is checkpointed so the deletions reach the main file,
      // and then VACUUM shrinks it. VACUUM cannot run inside a transaction, so the inTransaction
      // check skips it while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO implementation reports the type converter classes it needs, and Room checks that
    // the builder supplied them.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ViewHistoryDao.class, ViewHistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OfflineMediaDao.class, OfflineMediaDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MediaCacheDao.class, MediaCacheDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto migrations are declared, so this set and the migration list below are both empty.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public ViewHistoryDao viewHistoryDao() {
    // Double-checked locking: once the DAO exists, the unsynchronized read is the fast path. The
    // second check inside the lock stops two threads that both saw null from building two DAOs.
    if (_viewHistoryDao != null) {
      return _viewHistoryDao;
    } else {
      synchronized(this) {
        if(_viewHistoryDao == null) {
          _viewHistoryDao = new ViewHistoryDao_Impl(this);
        }
        return _viewHistoryDao;
      }
    }
  }

  @Override
  public OfflineMediaDao offlineMediaDao() {
    // Same double-checked creation as viewHistoryDao.
    if (_offlineMediaDao != null) {
      return _offlineMediaDao;
    } else {
      synchronized(this) {
        if(_offlineMediaDao == null) {
          _offlineMediaDao = new OfflineMediaDao_Impl(this);
        }
        return _offlineMediaDao;
      }
    }
  }

  @Override
  public MediaCacheDao mediaCacheDao() {
    // Same double-checked creation as viewHistoryDao.
    if (_mediaCacheDao != null) {
      return _mediaCacheDao;
    } else {
      synchronized(this) {
        if(_mediaCacheDao == null) {
          _mediaCacheDao = new MediaCacheDao_Impl(this);
        }
        return _mediaCacheDao;
      }
    }
  }
}
