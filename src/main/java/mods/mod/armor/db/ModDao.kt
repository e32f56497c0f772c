package mods.mod.armor.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface ModDao {
    @Query("SELECT * FROM modd")
    fun getAll(): List<Modd>
    @Insert
    fun add(mod: Modd)
    /**
     * Returns the highest uid, or 0 for an empty table. For example, uids 1, 2 and 5 give 5.
     */
    @Query("SELECT MAX(uid) from modd")
    fun getMaxUid(): Int
    /**
     * Matches the row by uid. A uid with no row changes nothing.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(mod: Modd)
}
