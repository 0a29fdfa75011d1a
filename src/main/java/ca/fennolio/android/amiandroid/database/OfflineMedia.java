package ca.fennolio.android.amiandroid.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A Room entity/row that marks a media item, identified by its mediaId, as available offline.
 */
@Entity(tableName = "OfflineMedia")
public class OfflineMedia {

    /**
     * The primary key, so each mediaId can appear only once.
     */
    @PrimaryKey @NonNull
    public String mediaId;

}
