/*
 * Drives luxury under Robolectric on a tall screen through the list, starring, the favourites tab,
 * detail, download, install and the double BACK exit. Clicks go through real views, and state is
 * read back from views, TabController and the shared db. Delayed work is advanced with idleFor on
 * the main looper instead of by waiting.
 */
package mods.mod.armor

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.time.Duration
import mods.mod.armor.liveData.TabController
import mods.mod.armor.utils.db
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Jobs 3 to 8: the mod list past the subscription check, favourites, tabs, detail, install, BACK. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ModsTest {

    private val titles = listOf("Iron Armor", "Gold Armor", "Diamond Armor")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup takes the activity through create, start and resume; the idle that follows lets work
     * posted during setup finish before any card is read.
     */
    private fun start(): luxury = Robolectric.buildActivity(luxury::class.java).setup().get().also { idle() }

    private fun luxury.list() = findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * A holder exists only for a laid-out item, so this throws for an off-screen position; the
     * h1200dp qualifier keeps all three cards laid out.
     */
    private fun luxury.card(position: Int) = list().findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.star() = findViewById<ImageView>(R.id.favoriteImageView)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Pairs each uid with its star state; db must already be set by a started luxury, or this
     * throws.
     */
    private fun stored() = db!!.modDao().getAll().map { it.uid to it.isFavorite }

    private fun luxury.selectTab(index: Int) {
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)!!.select()
        idle()
    }

    private fun luxury.openCard(position: Int): View {
        card(position).performClick()
        // The fragment transaction commits asynchronously; idling lets it run so the container
        // holds the detail fragment.
        idle()
        return supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
    }

    @Test
    fun listShowsOneCardPerModInFileOrder() {
        val activity = start()
        assertEquals(3, activity.list().adapter!!.itemCount)
        for ((i, title) in titles.withIndex()) {
            assertEquals(title, activity.card(i).text(R.id.titleTextView))
            assertTrue(activity.card(i).text(R.id.descTextView).isNotEmpty())
            assertNotNull(activity.card(i).findViewById<ImageView>(R.id.mainImageView).drawable)
            assertEquals("unchecked", activity.card(i).star().tag)
        }
    }

    @Test
    fun starIsStoredAndStaysAfterTheListIsMadeAgain() {
        // card(1) is uid 2, so only the middle row flips; the second start builds a new list from
        // the database, which must still show it checked.
        start().card(1).star().performClick()
        assertEquals(listOf(1 to false, 2 to true, 3 to false), stored())
        assertEquals("checked", start().card(1).star().tag)
    }

    @Test
    fun secondLaunchNeitherDuplicatesNorLosesRows() {
        start()
        start()
        // A second launch must reuse the stored rows: still uids 1 to 3, once each.
        assertEquals(listOf(1, 2, 3), stored().map { it.first })
    }

    @Test
    fun favouritesTabShowsStarredModsAndUnstarringThereRemovesTheCard() {
        val activity = start()
        activity.card(0).star().performClick()
        activity.card(2).star().performClick()
        activity.selectTab(1)
        assertEquals(1, TabController.instance().data().value)
        assertEquals(2, activity.list().adapter!!.itemCount)
        // The filtered list keeps file order, so its second card is the third mod.
        assertEquals(titles[2], activity.card(1).text(R.id.titleTextView))
        // Unstarring on the favourites tab must drop the card at once, without reselecting the
        // tab.
        activity.card(0).star().performClick()
        assertEquals(1, activity.list().adapter!!.itemCount)
        activity.selectTab(0)
        assertEquals("unchecked", activity.card(0).star().tag)
        assertEquals("checked", activity.card(2).star().tag)
    }

    @Test
    fun detailShowsTheModAndItsStarIsStoredAndBackReturnsToTheList() {
        val activity = start()
        val detail = activity.openCard(1)
        assertEquals(titles[1], detail.text(R.id.title))
        assertEquals(activity.getString(R.string.download_button), detail.text(R.id.buttonDownload))
        assertNotNull(detail.findViewById<ImageView>(R.id.imageView).drawable)
        detail.star().performClick()
        assertEquals(2 to true, stored()[1])
        detail.star().performClick()
        assertEquals(2 to false, stored()[1])
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(3, activity.list().adapter!!.itemCount)
    }

    /**
     * Returns the next started activity's intent, or null, and removes it from the queue, so each
     * call sees only what its own click started.
     */
    private fun View.download(): Intent? {
        findViewById<Button>(R.id.buttonDownload).performClick()
        idle()
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    @Test
    fun downloadThenInstallCopiesTheFileAndSendsItToTheGame() {
        val activity = start()
        val detail = activity.openCard(1)
        detail.download()
        assertEquals(activity.getString(R.string.button_downloading), detail.text(R.id.buttonDownload))
        // Two seconds of main-looper time let the download finish and the label turn to install.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(activity.getString(R.string.button_install), detail.text(R.id.buttonDownload))
        // The second click installs: it copies the asset under main/ to external files and sends a
        // view intent to the game's package with the file path.
        val intent = detail.download()!!
        val file = File(activity.getExternalFilesDir(null), "gold_armor.mcaddon")
        assertArrayEquals(activity.assets.open("main/gold_armor.mcaddon").readBytes(), file.readBytes())
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(activity.getString(R.string.package_minecraft), intent.`package`)
        assertEquals("minecraft://?=import=" + file.absolutePath, intent.dataString)
    }

    @Test
    fun backDuringTheDownloadReturnsToTheListWithoutACrash() {
        val activity = start()
        // The download is still pending when BACK pops the detail; its later callback must not
        // crash.
        activity.openCard(1).download()
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(3, activity.list().adapter!!.itemCount)
    }

    @Test
    fun installWithoutTheGameOpensTheStorePage() {
        val activity = start()
        val detail = activity.openCard(0)
        detail.download()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val packages = shadowOf(activity.packageManager)
        // With activity checking on, starting an intent that nothing resolves throws, so the game
        // counts as absent and install must open a store page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // The first pass registers only an https handler; the second adds market, and the page
        // then starts with market, so market wins once it resolves.
        for (scheme in listOf("https", "market")) {
            val handler = ComponentName("handler.$scheme", "Handler")
            packages.addActivityIfNotPresent(handler)
            packages.addIntentFilterForActivity(handler, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme(scheme)
            })
            val page = detail.download()!!.dataString!!
            assertTrue(page, page.startsWith(scheme + ":"))
            assertTrue(page, page.endsWith("id=" + activity.getString(R.string.package_minecraft)))
        }
    }

    @Test
    fun backTwiceWithinFourSecondsLeavesTheList() {
        val activity = start()
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast())
        // Four seconds pass, so the next BACK counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
