/*
 * Robolectric tests of StickerContentActivity, the screen for one pack. They cover its sticker
 * grid and bottom native ad, the added state read from WhatsApp's whitelist providers, and the add
 * flow through a chooser with its logged result. They also cover downloading and unpacking a
 * remote pack before adding it, the failure and offline toasts, and the interstitials on confirm
 * and on back. Each test opens the screen through open with a StickerPackItem under "stickerItem":
 * either the first bundled pack, taken from MainActivity's adapter, or a pack built by remote.
 * configureAds applies CONFIG before every test so the ad places have settings.
 */
package com.selrevex.safe

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ad.place.AdPlaceEnum
import app.ad.place.manager.AdPlaceManager
import app.ads.control.AdController
import app.model.Sticker
import app.model.StickerPack
import app.model.StickerPackItem
import com.google.android.gms.ads.nativead.NativeAdView
import com.selrevex.safe.sticker.widget.StickerContentProvider
import com.selrevex.safe.view.MainActivity
import com.selrevex.safe.view.StickerContentActivity
import com.selrevex.safe.view.ui.AddFragment
import java.io.File
import kotlinx.coroutines.Job
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PackScreenTest : AppTestBase() {
    /** WhatsApp's whitelist check, answering that the "cats" pack of this app is added. */
    class WhitelistProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns one row in a "result" column. It holds 1 only when the identifier is "cats" and
         * the authority is this app's StickerContentProvider.AUTHORITY, and 0 for any other pack
         * or app.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("result")).apply {
                addRow(arrayOf(if (uri.getQueryParameter("identifier") == "cats" &&
                    uri.getQueryParameter("authority") == StickerContentProvider.AUTHORITY) 1 else 0))
            }
        /**
         * Type lookups and writes give fixed answers and change nothing.
         */
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Before
    fun configureAds() {
        AdController.applyConfig(JSONObject(CONFIG))
    }

    /**
     * A created MainActivity serves only to obtain the bundled Cats pack at index 0 of its adapter
     * list.
     */
    private fun bundledCats() = Robolectric.buildActivity(MainActivity::class.java).create().get().stickerAdapter.stickerPacks[0]

    /**
     * Remote pack whose identifier and name are both name. Its tray is cover.png and it has three
     * stickers a.png, b.png and c.png, the files the download test expects after unpacking.
     */
    private fun remote(name: String) = StickerPackItem(PREFIX, "cover.png", name, false,
        StickerPack(name, name, "Example Publisher", "cover.png", "", "", "", "", "1", false, false, "", false)
            .apply { setStickers(listOf("a.png", "b.png", "c.png").map { Sticker(it, ArrayList()) }) })

    /**
     * setup() runs create through resume with the item under the same "stickerItem" key the main
     * list uses.
     */
    private fun open(item: StickerPackItem) = Robolectric.buildActivity(StickerContentActivity::class.java,
        Intent(app, StickerContentActivity::class.java).putExtra("stickerItem", item)).setup()

    private fun addButton(screen: Activity) = screen.findViewById<Button>(R.id.addButton)

    @Test
    fun packScreenShowsStickersBottomAdAndWhitelistState() {
        // The splash leaves the detail ad loaded and cached.
        AdController.startLoadJob(AdPlaceEnum.AdPlaceEnumOfStickerBottom)
        // The test opens the screen only once the sticker-bottom place holds an ad.
        waitFor("detail ad cached") { AdPlaceManager.adsByPlace[AdPlaceEnum.AdPlaceEnumOfStickerBottom]?.isNotEmpty() == true }
        val controller = open(bundledCats())
        val screen = controller.get()
        assertEquals("Cats", screen.findViewById<TextView>(R.id.stickerName).text.toString())
        val list = screen.findViewById<RecyclerView>(R.id.stickerList)
        // Three stickers in a three-column grid.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        run(100)
        assertTrue(screen.findViewById<FrameLayout>(R.id.adHolderFrame).getChildAt(0) is NativeAdView)
        // Entering logs the pack name and the bottom ad's G1 event. The pack_get event is matched
        // only by its start.
        assertTrue(analytics().containsAll(listOf("event sticker_enter A=Cats", "event G1_adn A=sticker")))
        assertTrue(analytics().any { it.startsWith("event pack_get") })
        val fragment = screen.supportFragmentManager.findFragmentById(R.id.bottomView) as AddFragment
        // With no WhatsApp installed, no whitelist check answers, so the pack counts as not added.
        assertFalse(fragment.isPackAdded)

        // Installs both WhatsApp package names and registers WhitelistProvider as
        // "<package>.provider.sticker_whitelist_check" for each.
        for (pkg in listOf("com.whatsapp", "com.whatsapp.w4b")) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })
            Robolectric.setupContentProvider(WhitelistProvider::class.java, "$pkg.provider.sticker_whitelist_check")
        }
        // Pausing and resuming makes the screen check again; the fragment then sees Cats as added
        // and the button text changes.
        controller.pause().resume()
        run(100)
        assertTrue(fragment.isPackAdded)
        assertEquals("Added to WhatsApp", addButton(screen).text.toString())
    }

    @Test
    fun addOpensWhatsAppChooserAndResultLogsSeconds() {
        val screen = open(bundledCats()).get()
        addButton(screen).performClick()
        // The add button starts a chooser for result with request code 200, and the add intent
        // sits inside it as EXTRA_INTENT.
        val chooser = shadowOf(screen).nextStartedActivityForResult
        assertEquals(200, chooser.requestCode)
        val add = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.action)
        // The add intent carries the pack identifier, the provider authority and the display name.
        assertEquals(listOf("cats", StickerContentProvider.AUTHORITY, "Cats"),
            listOf("sticker_pack_id", "sticker_pack_authority", "sticker_pack_name").map(add::getStringExtra))
        // Moves startTime 1.2 s back, and the success event then carries se=2. The duration is
        // therefore not truncated to whole seconds, which would give 1.
        screen.startTime = System.currentTimeMillis() - 1200
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        // A plain add logs reason "have". A repeated add on the same screen logs "same", and an
        // add after a download logs "download".
        assertTrue(analytics().any { it.startsWith("event sticker_add_whatsapp_success") && "se=2" in it && "A=have" in it })

        addButton(screen).performClick()
        assertTrue(analytics().contains("event sticker_add_whatsapp_start A=same"))
        // A cancelled result with a validation_error extra logs a failure whose A field is that
        // message.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_CANCELED, Intent().putExtra("validation_error", "bad tray"))
        assertTrue(analytics().any { it.startsWith("event sticker_add_whatsapp_fail") && "A=bad tray" in it })
    }

    @Test
    fun remotePackDownloadsUnzipsRegistersThenAdds() {
        val screen = open(remote("birds")).get()
        // For a remote pack the button downloads first. The dialog shows with its own native ad
        // and hides when the download ends, with the progress bar at 100.
        addButton(screen).performClick()
        run(100)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.downloadingDialog).visibility)
        waitFor("dialog ad") { screen.findViewById<FrameLayout>(R.id.adLayout).getChildAt(0) is NativeAdView }
        waitFor("download") { screen.findViewById<View>(R.id.downloadingDialog).visibility == View.GONE }
        assertEquals(100, screen.findViewById<ProgressBar>(R.id.downloadProBar).progress)
        // The zip is unpacked into filesDir/<identifier> with the tray and three stickers. Nothing
        // lands at filesDir/escape.txt, and the zip file itself is gone.
        assertEquals(setOf("cover.png", "a.png", "b.png", "c.png"), File(screen.filesDir, "birds").list()!!.toSet())
        assertFalse(File(screen.filesDir, "escape.txt").exists())
        assertFalse(File(screen.filesDir, "birds.zip").exists())
        // The new pack is appended as the last entry of custom_contents.json and added to the
        // provider's stickerPackList before the add intent goes out.
        val listed = JSONObject(File(screen.filesDir, "custom_contents.json").readText()).getJSONArray("sticker_packs")
        assertEquals("birds", listed.getJSONObject(listed.length() - 1).getString("identifier"))
        assertTrue(StickerContentProvider.stickerPackList!!.any { it.identifier == "birds" })
        // The chooser started after the download carries the downloaded pack's id.
        val add = shadowOf(screen).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("birds", add.getStringExtra("sticker_pack_id"))
        assertTrue(analytics().contains("event sticker_add_whatsapp_start A=download"))
    }

    @Test
    fun failedOrOfflineDownloadShowsToastAndAddsNothing() {
        // A 404 for the pack's zip makes the download fail.
        responses["/packs/birds/download.zip"] = MockResponse().setResponseCode(404)
        val screen = open(remote("birds")).get()
        addButton(screen).performClick()
        waitFor("failure") { ShadowToast.getTextOfLatestToast() == "Download failed, please try it again." }
        run(100)
        // After a failure the dialog is hidden and no chooser is started.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.downloadingDialog).visibility)
        assertNull(shadowOf(screen).nextStartedActivityForResult)

        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the network toast appears right on the click, and addToWhatsApp
        // returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = open(remote("space")).get()
        addButton(offline).performClick()
        assertEquals("Network is not good, please tra again later.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(offline).nextStartedActivityForResult)
        assertFalse(StickerContentActivity.addToWhatsApp(offline, "have"))
    }

    @Test
    fun confirmShowsAddStickerInterstitialAfter200ms() {
        AdController.startLoadJob(AdPlaceEnum.AdPlaceEnumOfAddSticker)
        val screen = open(bundledCats()).get()
        (screen.supportFragmentManager.findFragmentById(R.id.bottomView) as AddFragment).isPackAdded = true
        addButton(screen).performClick()
        // The interstitial waits about 200 ms: there is nothing at 150 ms, and both G1 and G3
        // events are logged by 350 ms.
        run(150)
        assertFalse(analytics().contains("event G1_adi A=addWhatsApp"))
        run(200)
        assertTrue(analytics().containsAll(listOf("event G1_adi A=addWhatsApp", "event G3_adi A=addWhatsApp")))
        // After the show, the add-sticker place holds an ad again.
        waitFor("next ad") { AdPlaceManager.adsByPlace[AdPlaceEnum.AdPlaceEnumOfAddSticker]!!.isNotEmpty() }
    }

    @Test
    fun backShowsBackInterstitialThenFinishesButNotDuringDownload() {
        val screen = open(bundledCats()).get()
        run(200)
        // Any non-null downloadJob counts as a running download. A bare Job() stays active because
        // nothing completes it, and back is ignored while it is set.
        screen.downloadJob = Job()
        screen.onBackPressed()
        run(100)
        assertFalse(screen.isFinishing)
        screen.downloadJob = null
        // With the job cleared, the back icon shows the main_back interstitial, logs both
        // main_back events and finishes the screen.
        screen.findViewById<ImageView>(R.id.backIcon).performClick()
        run(100)
        assertTrue(analytics().containsAll(listOf("event G1_adi A=main_back", "event main_back A=sticker", "event main_back_sticker")))
        assertTrue(screen.isFinishing)
    }
}
