/*
 * Inflates fragment_mods, whose root is the RecyclerView itself, and attaches it to parent only
 * when asked.
 */
package mods.mod.armor.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import mods.mod.armor.R

/**
 * View binding of layout fragment_mods, as Android's build makes it.
 */
class FragmentModsBinding private constructor(val root: RecyclerView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentModsBinding {
            // Passing false keeps the RecyclerView as the return value; attaching then happens by
            // hand and needs a non-null parent.
            val root = inflater.inflate(R.layout.fragment_mods, parent, false) as RecyclerView
            if (attachToParent) parent!!.addView(root)
            return FragmentModsBinding(root)
        }
    }
}
