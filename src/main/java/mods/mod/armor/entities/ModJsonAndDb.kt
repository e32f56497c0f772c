/*
 * Pairs a Mod with its Modd row; all twelve of jsonMod's values are passed up, so the pair can be
 * read directly as a Mod.
 */
package mods.mod.armor.entities

import java.io.Serializable

import mods.mod.armor.db.Modd

data class ModJsonAndDb(
    var dbMod: Modd,
    var jsonMod: Mod
) : Mod(
    jsonMod.wog,
    jsonMod.wogi1,
    jsonMod.wog_moka,
    jsonMod.wog_celo,
    jsonMod.wogf2,
    jsonMod.wog_rima,
    jsonMod.wog_wog,
    jsonMod.wogt3,
    jsonMod.wog_lupa,
    jsonMod.wogd4,
    jsonMod.wog_zim_zim,
    jsonMod.wog_grand
), Serializable
