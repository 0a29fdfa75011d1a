/*
 * Data-access contract for MediaCache entries: read all, recent, or by id or media id; insert,
 * update, delete.
 */
package ca.fennolio.android.amiandroid.database;

import java.util.List;

public interface MediaCacheDao {
    List<MediaCache> getAll();

    MediaCache getById(String id);

    MediaCache getByMediaId(String mediaId);

    List<MediaCache> getAllRecent();

    void insert(MediaCache media);

    void update(MediaCache media);

    void delete(MediaCache media);

}
