/*
 * Room database holding only the room_component table at schema version 1, and exposing its DAO.
 */
package bw.smith

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [RoomComponentEntity::class], version = 1)
abstract class RoomComponentDatabase : RoomDatabase() {
    abstract fun roomComponentDao(): RoomComponentDAO
}
