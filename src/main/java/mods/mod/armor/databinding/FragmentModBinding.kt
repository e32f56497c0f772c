/*
 * Inflates fragment_mod and holds its root, two texts, two images and the download button, each
 * looked up once by id so callers skip repeated findViewById calls.
 */
package mods.mod.armor.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import mods.mod.armor.R

/**
 * View binding of layout fragment_mod, as Android's build makes it.
 */
class FragmentModBinding private constructor(
    val root: LinearLayout,
    val title: TextView,
    val textView: TextView,
    val imageView: ImageView,
    val favoriteImageView: ImageView,
    val buttonDownload: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentModBinding {
            // Inflating with attach false and then adding by hand keeps root the inflated
            // LinearLayout; attaching inside inflate would return the parent instead and break the
            // cast.
            val root = inflater.inflate(R.layout.fragment_mod, parent, false) as LinearLayout
            if (attachToParent) parent!!.addView(root)
            return FragmentModBinding(
                root,
                root.findViewById(R.id.title),
                root.findViewById(R.id.textView),
                root.findViewById(R.id.imageView),
                root.findViewById(R.id.favoriteImageView),
                root.findViewById(R.id.buttonDownload),
            )
        }
    }
}
