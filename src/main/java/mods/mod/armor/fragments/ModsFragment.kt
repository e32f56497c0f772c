/*
 * Shows a one-column list of mods passed in as a serializable argument, with a flag for favorites,
 * and makes the user press back twice to exit. newInstance stores the list and the flag under
 * "mods" and "isFav", and updateRecycler reads them back and hands them to ModsAdapter. The first
 * back press sets a flag that a runnable clears four seconds later, so only a second press inside
 * that window finishes the activity.
 */
package mods.mod.armor.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mods.mod.armor.R
import mods.mod.armor.adapters.ModsAdapter
import mods.mod.armor.databinding.FragmentModsBinding
import mods.mod.armor.entities.ModJsonAndDb
import java.io.Serializable

class ModsFragment : Fragment() {

    private lateinit var binding: FragmentModsBinding

    /**
     * True only between a first back press and the reset runnable running, up to four seconds
     * later.
     */
    private var doubleBackToExitPressedOnce = false
    private lateinit var recyclerView: RecyclerView

    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: RecyclerView.LayoutManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentModsBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed and
        // added again for each new view.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (doubleBackToExitPressedOnce) {
                        // Removes the pending reset before finishing the activity.
                        handler.removeCallbacks(resetBackPressed)
                        requireActivity().finish()
                        return
                    }
                    doubleBackToExitPressedOnce = true
                    Toast.makeText(activity, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()
                    // After 4000 ms the runnable clears the flag, so a later press shows the toast
                    // again instead of exiting.
                    handler.postDelayed(resetBackPressed, 4000)
                }

            })

        updateRecycler()
    }

    fun newInstance(mods: ArrayList<ModJsonAndDb>, isFav:Boolean): ModsFragment {
        val args = Bundle()

        args.putSerializable("mods", mods)
        args.putBoolean("isFav", isFav)

        val fragment = ModsFragment()
        fragment.arguments = args
        return fragment
    }

    /**
     * Kept as a field so the same instance can be posted and later removed in handleOnBackPressed.
     */
    private var resetBackPressed = Runnable { doubleBackToExitPressedOnce = false }
    /**
     * Handler() with no argument uses the looper of the thread that constructs the fragment.
     */
    private var handler: Handler = Handler()


    private fun updateRecycler() {
        // The !! throws if the arguments or the "mods" entry are missing or not an ArrayList;
        // items of other types are dropped, not rejected.
        val mods: ArrayList<ModJsonAndDb> = serializableToArrayList(arguments?.getSerializable("mods"))!!

        // A missing "isFav" key reads as false.
        val isFav = arguments!!.getBoolean("isFav")

        // A span count of 1 lays the grid out as a single column.
        viewManager = GridLayoutManager(activity, 1)

        // The cast to AppCompatActivity throws if the host activity is of another type.
        viewAdapter = (requireActivity() as AppCompatActivity).let { ModsAdapter(mods, isFav, it) }
        // Looks the list up in this fragment's view, as the activity's layout may still hold the
        // list of the fragment that this one replaces; the !! throws if it has no recyclerView.
        recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            setHasFixedSize(true)

            layoutManager = viewManager
            adapter = viewAdapter
        }!!
    }

    /**
     * Copies the matching items into a new ArrayList; an empty list gives an empty result, while
     * null or a non-ArrayList value gives null.
     */
    private fun serializableToArrayList(serializable: Serializable?): ArrayList<ModJsonAndDb>? {
        var ans = mutableListOf<ModJsonAndDb>()
        if (serializable is ArrayList<*>) {
            for (item in serializable.filterIsInstance<ModJsonAndDb>()) {
                ans.add(item)
            }
            return ArrayList(ans)
        }
        return null
    }

}
