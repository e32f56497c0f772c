/*
 * Shows mod entries as cards and lets the user mark or unmark each one as a favorite, saving the
 * choice through the Room DAO. onCreateViewHolder inflates a card. onBindViewHolder fills in the
 * title, description and asset image, and sets the heart icon from dbMod.isFavorite. A tap on the
 * heart toggles the stored flag, the icon and a view tag. A tap elsewhere on the card opens a
 * ModFragment for that entry. The adapter keeps the caller's list object, so removals made here
 * also change that list.
 */
package mods.mod.armor.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import mods.mod.armor.R
import mods.mod.armor.db.Modd
import mods.mod.armor.entities.ModJsonAndDb
import mods.mod.armor.fragments.ModFragment
import mods.mod.armor.utils.db

/**
 * When isFav is true the list acts as a favorites view, where unfavoriting an entry removes its
 * row.
 */
class ModsAdapter(
    private val mods: ArrayList<ModJsonAndDb>,
    private val isFav: Boolean,
    private val context: AppCompatActivity
) :
    RecyclerView.Adapter<ModsAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var backgroundImage: ImageView = itemView.findViewById(R.id.mainImageView)
        var title: TextView = itemView.findViewById(R.id.titleTextView)
        var desc: TextView = itemView.findViewById(R.id.descTextView)
        var favoriteImage: ImageView = itemView.findViewById(R.id.favoriteImageView)

        init {
            itemView.setOnClickListener {
                context.supportFragmentManager.beginTransaction().apply {
                    // adapterPosition is read at click time, so the opened entry matches the row
                    // even after removals have shifted it; the back stack entry lets Back return
                    // to the list.
                    replace(R.id.container, ModFragment().newInstance(mods[adapterPosition]))
                    addToBackStack(null)
                    commit()
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.card_view_mod, viewGroup, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.title.text = mods[position].wogt3
        viewHolder.desc.text = mods[position].wogd4
        setImageFromAssets(viewHolder.backgroundImage, "photo/${mods[position].wogi1}")
        val favoriteDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_fav)
        val notFavoriteDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_not_fav)
        if (mods[position].dbMod.isFavorite) {
            viewHolder.favoriteImage.setImageDrawable(favoriteDrawable)
            // The tag mirrors the icon, so the click handler can tell which way to toggle without
            // reading the database again.
            viewHolder.favoriteImage.tag = "checked"
        } else {
            viewHolder.favoriteImage.setImageDrawable(notFavoriteDrawable)
            viewHolder.favoriteImage.tag = "unchecked"
        }
        viewHolder.favoriteImage.setOnClickListener {
            if (it.tag == "unchecked") {
                db!!.modDao().update(Modd(position + 1, true))
                (it as ImageView).setImageDrawable(
                    AppCompatResources.getDrawable(
                        context, R.drawable.ic_fav
                    )
                )
                it.tag = "checked"
                // The in-memory flag changes too, so a later rebind of this row shows the new
                // state.
                mods[position].dbMod.isFavorite=true
            } else {
                if (isFav) {
                    // In the favorites list an unfavorited item is dropped from the list
                    db!!.modDao().update(Modd(mods[position].dbMod.uid, false))
                    // Removing an entry shifts every later entry up one slot.
                    removeAt(position)
                } else {
                    db!!.modDao().update(Modd(position + 1, false))
                    (it as ImageView).setImageDrawable(
                        AppCompatResources.getDrawable(
                            context, R.drawable.ic_not_fav
                        )
                    )
                    it.tag = "unchecked"
                    mods[position].dbMod.isFavorite=false
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mods.size
    }
    private fun setImageFromAssets(itemImage: ImageView, fileName: String) {
        val assetManager = context.assets
        // AssetManager.open throws an IOException if there is no asset at this path.
        val stream = assetManager.open(fileName)
        itemImage.setImageDrawable(Drawable.createFromStream(stream, null))
        stream.close()
    }
    private fun removeAt(position: Int) {
        mods.removeAt(position)
        notifyItemRemoved(position)
        // The listeners hold the position they were given at bind time, so every later row is
        // rebound and its listener picks up its new position.
        notifyItemRangeChanged(position, mods.size)
    }
}
