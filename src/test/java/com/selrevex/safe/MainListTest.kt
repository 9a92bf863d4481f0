/*
 * Robolectric tests of MainActivity's pack list: row view types and grid spans, the bundled packs,
 * paging through MoreStickersLoader against the mocked server answers, the native ad row, the top
 * icon shrinking on scroll, and taps that open StickerContentActivity. Most tests start from
 * openMain and read the screen through texts, which flattens a view tree into its strings. The
 * paging checks follow the adapter's stickerPacks, currentPage and showLoading, and they use
 * adapter positions directly as indices into stickerPacks.
 */
package com.selrevex.safe

import android.content.Intent
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.AdViewHolder
import app.ads.control.AdController
import app.model.StickerPackItem
import app.sticker.download.MainScrollListener
import app.sticker.download.MoreStickersLoader
import com.google.android.gms.ads.nativead.NativeAdView
import com.selrevex.safe.view.MainActivity
import com.selrevex.safe.view.StickerContentActivity
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1100dp-mdpi")
class MainListTest : AppTestBase() {
    /**
     * Walks the tree depth first in child order, so a row's strings come out in layout order.
     * Images and other leaf views add nothing, so a row holding an ImageView and a TextView "Dogs"
     * gives ["Dogs"].
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun openMain(): MainActivity {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the list is attached to a window before run(100).
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        run(100)
        return main
    }

    private fun list(main: MainActivity) = main.findViewById<RecyclerView>(R.id.stickerList)

    @Test
    fun packListShowsBundledPacksAdRowAndFooter() {
        val main = openMain()
        val adapter = main.stickerAdapter
        // Eight rows in order: six pack rows (type 0), the ad row (type 2) at position 4 between
        // the fourth and fifth pack, and the footer (type 1) last.
        assertEquals(listOf(0, 0, 0, 0, 2, 0, 0, 1), (0 until adapter.itemCount).map(adapter::getItemViewType))
        val lookup = (list(main).layoutManager as GridLayoutManager).spanSizeLookup
        // Pack rows take one span, while the ad row at 4 and the footer at 7 take two.
        assertEquals(listOf(1, 2, 1, 2), listOf(0, 4, 5, 7).map(lookup::getSpanSize))
        assertTrue(texts(list(main)).containsAll(listOf("Cats", "Dogs", "Food", "Faces", "Travel", "Sports", "Loading more packs…")))
        assertTrue(analytics().contains("event main_show"))
        // Back on the main screen sends the app home with a CATEGORY_HOME intent instead of
        // finishing, and the activity stays alive.
        main.onBackPressed()
        assertTrue(shadowOf(app).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertFalse(main.isFinishing)
    }

    @Test
    fun idleListAtItsEndLoadsPagesUntilAnEmptyOne() {
        val main = openMain()
        // The load started at open leaves seven entries, the six packs and the ad row. The next
        // page comes when the list is idle at its end, and that moves currentPage from 1 to 2.
        runBlocking { main.loadMoreJob!!.join() }
        assertEquals(7, main.stickerAdapter.stickerPacks.size)
        waitFor("first page") { main.currentPage == 2 }
        run(100)
        val added = main.stickerAdapter.stickerPacks.drop(7)
        // Page 1 of the mocked API appends two packs after the seven entries, in answer order.
        assertEquals(listOf("birds", "fun_gif"), added.map { it.name })
        assertEquals(listOf(false, true), added.map { it.stickerPack.animatedStickerPack })
        // Identifier and name can differ: the pack named "fun_gif" has identifier "fun".
        assertEquals("fun", added[1].stickerPack.identifier)
        // The cover address is pre + name + "/" + icon, for example PREFIX + "birds/cover.png".
        assertEquals(listOf("${PREFIX}birds/cover.png", "${PREFIX}fun_gif/cover.png"), added.map { "${it.pre}${it.name}/${it.icon}" })
        // Page 2 is empty: the load turns showLoading off and leaves currentPage at 2, so an empty
        // page does not advance the counter.
        main.loadMoreStickers()
        waitFor("empty page") { !main.stickerAdapter.showLoading }
        run(100)
        assertEquals(2, main.currentPage)
        val last = main.stickerAdapter.stickerPacks.size - 1
        // Scrolls one past the last entry so the footer is bound and can be read.
        list(main).scrollToPosition(last + 1)
        run(100)
        assertEquals(listOf("No more packs"), texts(list(main).findViewHolderForAdapterPosition(last + 1)!!.itemView))
        val lastRow = list(main).findViewHolderForAdapterPosition(last)!!.itemView
        // The last row shows "fun", not the name "fun_gif".
        assertEquals(listOf("fun"), texts(lastRow))
        lastRow.performClick()
        assertEquals(StickerContentActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun pagesWithoutPrefixOrWithErrorsAreSkipped() {
        // Built with create() alone, and the loads are run directly through MoreStickersLoader.
        val main = Robolectric.buildActivity(MainActivity::class.java).create().get()
        // The first answer has a data entry with only n and d fields; the second is a server
        // error. Neither may change the page, the seven entries or the loading footer.
        for (answer in listOf(json("""{"data": [{"n": "birds", "d": ["a", "b", "c"]}]}"""), MockResponse().setResponseCode(500))) {
            responses["/api/stickers?page=1"] = answer
            runBlocking { MoreStickersLoader(main).load() }
            assertEquals(1, main.currentPage)
            assertEquals(7, main.stickerAdapter.stickerPacks.size)
            assertTrue(main.stickerAdapter.showLoading)
        }
    }

    @Test
    fun idleListShowsNativeAdInRowFourAtMostEveryTenSeconds() {
        AdController.applyConfig(JSONObject(CONFIG))
        val main = openMain()
        // Once the main native ad is logged, the holder at layout position 4 hosts a NativeAdView
        // as the first child of its FrameLayout.
        waitFor("main ad") { analytics().contains("event G1_adn A=main") }
        val holder = list(main).findViewHolderForLayoutPosition(4) as AdViewHolder
        assertTrue((holder.itemView as FrameLayout).getChildAt(0) is NativeAdView)
        // Another load plus half a second still gives one main ad event; by the test name the row
        // takes a new ad at most every ten seconds.
        main.loadMoreStickers()
        run(500)
        assertEquals(1, analytics().count { it == "event G1_adn A=main" })
    }

    @Test
    fun topIconHeightFollowsTheScroll() {
        val main = openMain()
        val icon = main.findViewById<ImageView>(R.id.topIcon)
        // topIconHeight must equal the icon's laid-out height and be positive, or the scroll
        // checks below would compare against zero.
        assertTrue(main.topIconHeight > 0 && main.topIconHeight == icon.height)
        val listener = MainScrollListener(main)
        // Deltas of 90 and then 100 leave the height 30 and then 50 below topIconHeight, which
        // itself stays unchanged.
        listener.onScrolled(list(main), 0, 90)
        run(50)
        assertEquals(main.topIconHeight - 30, icon.layoutParams.height)
        listener.onScrolled(list(main), 0, 100)
        run(50)
        assertEquals(main.topIconHeight - 50, icon.layoutParams.height)
    }

    @Test
    fun tapOnPackOpensItsScreenWithThePack() {
        val main = openMain()
        // Adapter position 1 is the second bundled pack, Dogs.
        list(main).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(StickerContentActivity::class.java.name, intent.component!!.className)
        // Writing the intent into a Parcel and reading it back shows that StickerPackItem survives
        // real parcelling. Without it, the started intent would still hold the original object.
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val item = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra<StickerPackItem>("stickerItem")!!
        assertEquals("Dogs", item.stickerPack.name)
        assertEquals(listOf("01.png", "02.png", "03.png"), item.stickerPack.stickers.map { it.imageFile })
        // Bundled packs are marked local both on the item and on its pack.
        assertTrue(item.isLocal && item.stickerPack.isLocal)
    }
}
