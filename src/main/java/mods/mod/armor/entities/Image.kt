/*
 * Serializable data class that wraps a single image string value.
 */
package mods.mod.armor.entities

import java.io.Serializable

data class Image(val image: String) : Serializable
