package bw.smith

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign a new key on insert; an existing id replaces that row.
 */
@Entity(tableName = "room_component")
data class RoomComponentEntity(
    @NonNull @ColumnInfo(name = "id") @PrimaryKey(autoGenerate = true) var id: Int=0,
    @NonNull @ColumnInfo(name = "type") var type: Int?,
    @NonNull @ColumnInfo(name = "range") var range: Int?,
    @NonNull @ColumnInfo(name = "value") var value: Double?,
    @NonNull @ColumnInfo(name = "value2") var value2: Double?,
    @NonNull @ColumnInfo(name = "value3") var value3: Double?
)
