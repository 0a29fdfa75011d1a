/*
 * Declares the Room operations on the OfflineMedia table: insert, delete by entity or by mediaId,
 * update, listing every row, and finding one row by mediaId.
 */
package ca.fennolio.android.amiandroid.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * DAO for OfflineMedia rows
 */
@Dao
public interface OfflineMediaDao {
    @Insert
    void insert(OfflineMedia media);

    @Delete
    void delete(OfflineMedia media);

    @Query("DELETE FROM OfflineMedia WHERE mediaId = :mediaId")
    void deleteById(String mediaId);

    @Update
    void update(OfflineMedia media);

    @Query("SELECT * FROM OfflineMedia")
    List<OfflineMedia> getAll();

    /**
     * Returns null when no row has the given mediaId.
     */
    @Query("SELECT * FROM OfflineMedia WHERE mediaId = :mediaId")
    OfflineMedia getByMediaId(String mediaId);
}
