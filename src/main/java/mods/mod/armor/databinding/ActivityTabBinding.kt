/*
 * Inflates activity_tab with no parent and keeps its root and tab row for direct access; nothing
 * is attached, so the caller must set root as its content.
 */
package mods.mod.armor.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import com.google.android.material.tabs.TabLayout
import mods.mod.armor.R

/**
 * View binding of layout activity_tab, as Android's build makes it.
 */
class ActivityTabBinding private constructor(val root: LinearLayout, val tabLayout: TabLayout) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityTabBinding {
            val root = inflater.inflate(R.layout.activity_tab, null, false) as LinearLayout
            return ActivityTabBinding(root, root.findViewById(R.id.tabLayout))
        }
    }
}
