/*
 * Lazily builds and shares one set of offline-download storage objects per process: a database
 * provider, a download directory, an HTTP source factory, a cache in a "downloads" subfolder, and
 * a caching data source factory layered over them. getDataSourceFactory pulls in getCache, which
 * in turn pulls in getDownloadDirectory and getDatabaseProvider, so the first caller's context
 * fixes every later result. Every accessor is static and synchronized on the class, so concurrent
 * first calls still create a single instance of each object.
 */
package com.longtailvideo.jwplayer.offline.download;

import android.content.Context;

import androidx.media3.database.DatabaseProvider;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import java.io.File;

public final class DownloadCacheProvider {

  /**
   * Written only by getCache; Media3 rejects a second SimpleCache on the same directory, so this
   * one instance has to be shared by everything that reads downloads.
   */
  public static Cache cache;
  public static DataSource.Factory cacheDataSourceFactory;
  private static DatabaseProvider databaseProvider;
  private static File downloadDirectory;
  private static DataSource.Factory httpDataSourceFactory;

  public static synchronized DatabaseProvider getDatabaseProvider(Context context) {
    if (databaseProvider == null) {
      databaseProvider = new StandaloneDatabaseProvider(context);
    }
    return databaseProvider;
  }

  public static synchronized DataSource.Factory getDataSourceFactory(Context context) {
    if (cacheDataSourceFactory != null) {
      return cacheDataSourceFactory;
    }

    Context appContext = context.getApplicationContext();
    DefaultDataSource.Factory upstreamFactory = new DefaultDataSource.Factory(
        appContext,
        getHttpDataSourceFactory());

    Cache downloadCache = getCache(appContext);

    // The null write sink makes this factory read-only: misses go upstream without being stored,
    // so only the download machinery fills the cache, and a failing cache read falls back to the
    // upstream source.
    cacheDataSourceFactory = new CacheDataSource.Factory()
        .setCache(downloadCache)
        .setUpstreamDataSourceFactory(upstreamFactory)
        .setCacheWriteDataSinkFactory(null)
        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);

    return cacheDataSourceFactory;
  }

  public static synchronized Cache getCache(Context context) {
    if (cache != null) {
      return cache;
    }
    File cacheDirectory = new File(getDownloadDirectory(context), "downloads");
    // NoOpCacheEvictor never removes content, so downloaded media stays until it is removed
    // explicitly.
    cache = new SimpleCache(
        cacheDirectory,
        new NoOpCacheEvictor(),
        getDatabaseProvider(context));
    return cache;
  }

  private static synchronized File getDownloadDirectory(Context context) {
    if (downloadDirectory == null) {
      // External app storage is preferred, and internal files storage is used when it is
      // unavailable (null); the choice is kept for the process, so later calls never switch
      // location.
      downloadDirectory = context.getExternalFilesDir(null);
      if (downloadDirectory == null) {
        downloadDirectory = context.getFilesDir();
      }
    }
    return downloadDirectory;
  }

  public static synchronized DataSource.Factory getHttpDataSourceFactory() {
    if (httpDataSourceFactory == null) {
      httpDataSourceFactory = new DefaultHttpDataSource.Factory();
    }
    return httpDataSourceFactory;
  }
}
