/*
 * A Room entity with plain getters and setters. TaskDao_Impl binds each field by column position
 * and reads rows back through the setters, so a renamed column must be changed in both places.
 */
package database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One saved remote: a row of the Task table that Berry_Add_Recent.db.AppDatabase_Impl creates.
 * name is the key the remote was opened under (a brand or a TV name), display_name the name the
 * user gave it, act_name the screen class that reopens it.
 */
@Entity(tableName = "Task")
public class RemoteEntity {
    /**
     * 0 means the remote is not yet stored, and the insert SQL turns 0 into NULL so SQLite picks
     * the next id. insert does not set this field, so only rows read back carry their real id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    @ColumnInfo(name = "name")
    private String brandName;
    @ColumnInfo(name = "display_name")
    private String remoteName;
    @ColumnInfo(name = "remote_type")
    private String type;
    @ColumnInfo(name = "remote_icon")
    private int iconIndex;
    @ColumnInfo(name = "icon_color")
    private String iconColor;
    @ColumnInfo(name = "act_name")
    private String activityName;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getBrandName() { return brandName; }
    public void setBrandName(String brandName) { this.brandName = brandName; }
    public String getRemoteName() { return remoteName; }
    public void setRemoteName(String remoteName) { this.remoteName = remoteName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getIconIndex() { return iconIndex; }
    public void setIconIndex(int iconIndex) { this.iconIndex = iconIndex; }
    public String getIconColor() { return iconColor; }
    public void setIconColor(String iconColor) { this.iconColor = iconColor; }
    public String getActivityName() { return activityName; }
    public void setActivityName(String activityName) { this.activityName = activityName; }
}
