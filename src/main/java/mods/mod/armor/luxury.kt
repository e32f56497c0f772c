/*
 * Loads the mod catalogue from a bundled JSON asset, keeps a Room database with one row per mod
 * holding a uid and a flag read as isFavorite, and shows the paired data in a tab screen. On a
 * fresh start onCreate reads the JSON, opens or seeds the database, pairs the rows with the mods
 * by position and shows the full list. Each tab selection rebuilds that pairing from the database
 * and shows either all pairs or only the favourites. The mod and pair lists live in the companion,
 * so they outlive any one activity instance, while the database handle is the shared db value
 * assigned here.
 */
package mods.mod.armor

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.room.Room
import com.beust.klaxon.JsonObject
import com.beust.klaxon.JsonReader
import com.beust.klaxon.Klaxon
import com.google.android.material.tabs.TabLayout
import java.io.IOException
import java.io.StringReader
import mods.mod.armor.databinding.ActivityTabBinding
import mods.mod.armor.db.AppDatabase
import mods.mod.armor.db.Modd
import mods.mod.armor.entities.Base
import mods.mod.armor.entities.Mod
import mods.mod.armor.entities.ModJsonAndDb
import mods.mod.armor.fragments.ModsFragment
import mods.mod.armor.liveData.TabController
import mods.mod.armor.utils.db
import mods.mod.armor.utils.replaceFragment

class luxury : AppCompatActivity() {

    /**
     * Shared across instances: onCreate and the tab listener both clear and refill
     * listModJsonAndDb, and the all-mods view is handed this same list object.
     */
    companion object {

        var mods: ArrayList<Mod> = arrayListOf()

        private var dbMods: ArrayList<Modd> = arrayListOf()

        private val listModJsonAndDb: ArrayList<ModJsonAndDb> = arrayListOf()

    }

    private lateinit var binding: ActivityTabBinding

    private val liveData: LiveData<Int> = TabController.instance().data()

    /**
     * Name of the Room database; isDatabaseExist and createDb both build against it, so they open
     * the same store.
     */
    private val dbName = "mods35"

    private val fileName = "file.json"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTabBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initTabLayout()
        // Only on a fresh launch; after recreation the fragment manager restores the shown
        // fragment, and the companion lists keep their data if the process survived.
        if (savedInstanceState == null) {
            mods = readJson()
            // isDatabaseExist must run first because it is what assigns db; createDb then closes
            // that handle and rebuilds it before adding rows.
            if (!isDatabaseExist())
                createDb()
            dbMods = db?.modDao()?.getAll() as ArrayList<Modd>
            listModJsonAndDb.clear()
            // Pairs by position, so mod k goes with the k-th row from getAll: three mods and rows
            // uid 1..3 give (row 1, mod 0), (row 2, mod 1), (row 3, mod 2); fewer rows than mods
            // makes the index lookup throw.
            for (i in mods.withIndex()) {
                listModJsonAndDb.add(ModJsonAndDb(dbMods[i.index], i.value))
            }
            replaceFragment(this, ModsFragment().newInstance(listModJsonAndDb, false))
        }
    }

    /**
     * Needs mods already filled by readJson: with an empty list the range 1..0 is empty and no
     * rows are added.
     */
    private fun createDb() {
        db?.close()
        db = Room.databaseBuilder(applicationContext, AppDatabase::class.java, dbName)
            .allowMainThreadQueries().fallbackToDestructiveMigration().build()
        // One default row per mod from the JSON file, uids 1..N in file order
        for (i in 1..mods.size)
            db!!.modDao().add(Modd(i, false))
    }

    /**
     * Builds the named database, which Room creates if absent, and keeps the handle in db for the
     * rest of the activity.
     */
    private fun isDatabaseExist(): Boolean {
        db = Room.databaseBuilder(applicationContext, AppDatabase::class.java, dbName)
            .allowMainThreadQueries().fallbackToDestructiveMigration().build()
        // True once the table holds a row with a uid above 0.
        return db!!.modDao().getMaxUid() > 0
    }

    private fun initTabLayout() {
        // A null tint keeps the tab icons in their own colours.
        binding.tabLayout.setTabIconTint(null)
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                Log.d("TAG", "onTabSelected: ")
                replaceFragment(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                Log.d("TAG", "onTabUnselected: ")
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                Log.d("TAG", "onTabReselected: ")
                // Reselecting also rebuilds the list from the database and replaces the fragment.
                replaceFragment(tab)
            }

            // Position 0 shows every mod and position 1 only those whose row is marked favourite;
            // the flag passed to newInstance is true only for the favourites view, and other
            // positions do nothing.
            private fun replaceFragment(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        // Reloads the rows first, so the list reflects favourite flags changed
                        // since the last load.
                        updateData()
                        val fragment = ModsFragment().newInstance(listModJsonAndDb, false)
                        val fragmentManager = supportFragmentManager
                        val fragmentTransaction = fragmentManager.beginTransaction()
                        fragmentTransaction.replace(R.id.container, fragment)
                        fragmentTransaction.commit()
                        // Publishes the selected tab index through TabController, the same source
                        // the liveData field reads from.
                        TabController.instance().upd(0)
                    }
                    1 -> {
                        updateData()
                        val fragment = ModsFragment().newInstance(
                            listModJsonAndDb
                                .filter { it.dbMod.isFavorite } as ArrayList<ModJsonAndDb>, true
                        )
                        val fragmentManager = supportFragmentManager
                        val fragmentTransaction = fragmentManager.beginTransaction()
                        fragmentTransaction.replace(R.id.container, fragment)
                        fragmentTransaction.commit()
                        TabController.instance().upd(1)
                    }
                }
            }

        })
    }

    /**
     * Same rebuild as in onCreate, without reading the JSON again; it relies on mods already
     * holding the catalogue.
     */
    private fun updateData() {
        dbMods = db?.modDao()?.getAll() as ArrayList<Modd>
        listModJsonAndDb.clear()
        for (i in mods.withIndex()) listModJsonAndDb.add(
            ModJsonAndDb(
                dbMods[i.index],
                i.value
            )
        )
    }

    /**
     * Reads the whole asset into memory, sizing the buffer by available(), then parses it with
     * Klaxon into a Base and returns its wog_list entries in file order.
     */
    private fun readJson(): ArrayList<Mod> {
        var buffer: ByteArray? = null
        try {
            val stream = assets.open(fileName)
            val size = stream.available()
            buffer = ByteArray(size)
            stream.read(buffer)
            stream.close()
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        val json = String(buffer!!, Charsets.UTF_8)
        val mods = arrayListOf<Mod>()
        val klaxon = Klaxon()
        // use closes the reader even if parsing throws.
        JsonReader(StringReader(json)).use { reader ->
            val parser = klaxon.parser(Base::class, reader.lexer, true)
            val base = klaxon.fromJsonObject(
                parser.parse(reader) as JsonObject, Base::class.java, Base::class
            ) as Base?
            mods.addAll(base!!.wog_list)
        }
        return mods
    }

}
