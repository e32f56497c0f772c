/*
 * Room row holding one favorite flag per uid; the caller supplies the uid.
 */
package mods.mod.armor.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity
data class Modd(
    @PrimaryKey(autoGenerate = false) val uid: Int,
    @ColumnInfo(name = "isFav") var isFavorite: Boolean,
) : Serializable
