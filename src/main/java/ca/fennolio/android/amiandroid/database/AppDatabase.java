/*
 * Declares the three entity tables and one DAO accessor per table. In the concrete subclass each
 * accessor hands out a single shared DAO instance per database object.
 */
package ca.fennolio.android.amiandroid.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The app's Room database: view history, offline marks and the media cache. No annotation
 * processor runs in this build, so Room finds the hand-written AppDatabase_Impl by name; that
 * class also declares the MediaCache table, which carries no Room annotations.
 */
@Database(entities = {ViewHistory.class, OfflineMedia.class, MediaCache.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {
    public abstract ViewHistoryDao viewHistoryDao();

    public abstract OfflineMediaDao offlineMediaDao();

    public abstract MediaCacheDao mediaCacheDao();
}
