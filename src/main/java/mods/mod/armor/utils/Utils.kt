package mods.mod.armor.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import mods.mod.armor.R
import mods.mod.armor.db.AppDatabase

/**
 * The database that luxury opens, shared with the list and the detail screen.
 */
var db: AppDatabase? = null

fun replaceFragment(activity: AppCompatActivity, fragment: Fragment) {
    activity.supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
}
