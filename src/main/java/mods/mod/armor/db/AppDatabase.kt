/*
 * Room database for the Modd table, giving access to its DAO.
 */
package mods.mod.armor.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [Modd::class], version = 1)
abstract class AppDatabase : RoomDatabase(){
    abstract fun modDao(): ModDao
}
