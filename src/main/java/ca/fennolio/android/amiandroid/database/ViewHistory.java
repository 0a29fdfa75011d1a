package ca.fennolio.android.amiandroid.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class ViewHistory {
    /**
     * An id of 0 counts as unset, and the database assigns the next key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    @ColumnInfo(name = "mediaId")
    public String mediaId;
    @ColumnInfo(name = "time")
    public long time;
}
