/*
 * Serializable string fields of one mod; the adapter uses wogt3 as the title, wogd4 as the
 * description and wogi1 as the image file under photo/.
 */
package mods.mod.armor.entities

import java.io.Serializable

open class Mod(
    val wog: String,
    val wogi1: String,
    val wog_moka: String,
    val wog_celo: String,
    val wogf2: String,
    val wog_rima: String,
    val wog_wog: String,
    val wogt3: String,
    val wog_lupa: String,
    val wogd4: String,
    val wog_zim_zim: String,
    val wog_grand: String
) : Serializable
