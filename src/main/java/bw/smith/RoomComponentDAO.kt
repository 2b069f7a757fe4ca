/*
 * Room access to room_component rows: bulk insert, loading every row ordered by id, and deleting
 * given entities.
 */
package bw.smith

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RoomComponentDAO {
    /**
     * An entity whose id matches an existing row replaces that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertComponents( vararg components: RoomComponentEntity)

    @Query("SELECT * FROM room_component ORDER BY id")
    fun loadAllComponents(): Array<RoomComponentEntity>

    @Delete
    fun deleteComponent(vararg component: RoomComponentEntity)
}
