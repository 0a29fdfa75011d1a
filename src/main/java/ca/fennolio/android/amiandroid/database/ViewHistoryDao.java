/*
 * Declares Room operations on ViewHistory: insert, delete and update by entity, and full listings,
 * including one ordered newest time first. It also declares a distinct mediaId list ordered by
 * each id's latest time, and single-row lookups by id or by mediaId.
 */
package ca.fennolio.android.amiandroid.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ViewHistoryDao {
    @Insert
    void insert(ViewHistory viewHistory);

    @Delete
    void delete(ViewHistory viewHistory);

    @Update
    void update(ViewHistory viewHistory);

    @Query("SELECT * FROM ViewHistory")
    List<ViewHistory> getAll();

    @Query("SELECT * FROM ViewHistory ORDER BY time DESC")
    List<ViewHistory> getAllRecent();

    /**
     * Example: rows (a,10), (b,20), (a,30) give [a, b], because a's latest time of 30 beats b's
     * 20.
     */
    @Query("SELECT mediaId FROM ViewHistory WHERE mediaId IS NOT NULL GROUP BY mediaId ORDER BY MAX(time) DESC")
    List<String> getDistinctMediaIDs();

    @Query("SELECT * FROM ViewHistory WHERE id = :id")
    ViewHistory getById(String id);

    @Query("SELECT * FROM ViewHistory WHERE mediaId = :mediaId")
    ViewHistory getByMediaId(String mediaId);
}
