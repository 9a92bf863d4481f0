/*
 * Tests app start and the splash screen. On start the app logs the time_day property and
 * first_openNew, stores the first launch time under Flaunch and initialises Fresco. It also stores
 * the country from /api/geo, picks the ad config from saved, built-in or remote sources and posts
 * a session. The tests re-run start by calling app.onCreate() after changing prefs or mocked
 * answers. StartViewActivity's cold and hot starts are checked for their load jobs, interstitial
 * events, timing and whether MainActivity opens.
 */
package com.selrevex.safe

import android.content.Intent
import android.os.SystemClock
import android.widget.ProgressBar
import androidx.core.content.edit
import app.ad.place.AdPlaceEnum
import app.ads.control.AdController
import app.model.PrefsStore
import com.facebook.drawee.backends.pipeline.Fresco
import com.selrevex.safe.view.MainActivity
import com.selrevex.safe.view.StartViewActivity
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTestBase() {
    /**
     * Read afresh from PrefsStore on each access.
     */
    private val prefs get() = PrefsStore.sharedPreferences

    @Test
    fun appStartSetsPropertiesFetchesConfigGeoAndSendsSession() {
        assertTrue(analytics().containsAll(listOf("property time_day=0", "event first_openNew")))
        // Flaunch holds the first launch time in milliseconds; a positive value shows it was set.
        assertTrue(prefs.getLong("Flaunch", 0) > 0)
        assertTrue(Fresco.hasBeenInitialized())
        waitFor("geo") { prefs.getString("f_parse_c_code", "") == "DE" && prefs.getString("f_parse_c_name", "") == "Germany" }
        waitFor("remote config") { AdController.config?.totalImpressionLimit == 20 }
        waitFor("session") { requests.any { it == "/api/session" } }
        // The geo, config and session calls add up to at least three requests.
        assertTrue(server.requestCount >= 3)
    }

    @Test
    fun timeDayBucketsDaysSinceFirstLaunch() {
        // Days since Flaunch map to buckets: 3 stays 3, 10 gives 7, 40 gives 10 and 91 gives 12.
        for ((days, bucket) in listOf(3 to "3", 10 to "7", 40 to "10", 91 to "12")) {
            // 86,400,000 ms is one day; commit = true writes synchronously before onCreate reads
            // it.
            prefs.edit(commit = true) { putLong("Flaunch", System.currentTimeMillis() - days * 86_400_000L) }
            app.onCreate()
            assertEquals("property time_day=$bucket", analytics().last { it.startsWith("property time_day") })
        }
        // Re-running start with Flaunch present does not log first_openNew again.
        assertEquals(1, analytics().count { it == "event first_openNew" })
    }

    @Test
    fun geoStoresOnlyAUsableAnswer() {
        waitFor("first geo") { prefs.getString("f_parse_c_code", "") == "DE" }
        // Only a JSON answer with a geo array is stored: "FR" alone saves the code with an empty
        // name, while non-JSON text and a 500 save neither.
        val cases = listOf(
            json("""{"geo": ["FR"]}""") to ("FR" to ""),
            json("not json") to ("" to ""),
            MockResponse().setResponseCode(500) to ("" to ""),
        )
        for ((answer, stored) in cases) {
            // Both keys are cleared first, so a stale DE cannot pass for a stored answer.
            prefs.edit(commit = true) { remove("f_parse_c_code"); remove("f_parse_c_name") }
            responses["/api/geo"] = answer
            // Waiting for the request count to rise makes sure the new answer was fetched before
            // the check.
            val before = requests.count { it == "/api/geo" }
            app.onCreate()
            waitFor("geo request") { requests.count { it == "/api/geo" } > before }
            run(500)
            assertEquals(stored, prefs.getString("f_parse_c_code", "") to prefs.getString("f_parse_c_name", ""))
        }
    }

    @Test
    fun savedConfigWinsOverBuiltInAndRemoteReplacesIt() {
        // With the remote config failing and nothing saved, start falls back to the built-in
        // config and saves it under adAllConfig.
        responses["/api/config"] = MockResponse().setResponseCode(500)
        prefs.edit(commit = true) { remove("adAllConfig") }
        AdController.config = null
        app.onCreate()
        assertTrue(AdController.config != null && prefs.getString("adAllConfig", "")!!.isNotEmpty())
        val builtInLimit = AdController.config!!.totalImpressionLimit

        // A saved config is used over the built-in one; its tImpressionNumOfTime becomes
        // totalImpressionLimit, here 7.
        prefs.edit(commit = true) { putString("adAllConfig", """{"tImpressionNumOfTime": 7}""") }
        app.onCreate()
        run(500)
        assertEquals(7, AdController.config!!.totalImpressionLimit)
        assertTrue(builtInLimit != 7)

        // The remote answer is an array, and its first element wins: 77, not 99. It then replaces
        // the saved config.
        responses["/api/config"] = json("""[{"tImpressionNumOfTime": 77}, {"tImpressionNumOfTime": 99}]""")
        app.onCreate()
        waitFor("remote config") { AdController.config!!.totalImpressionLimit == 77 }
        assertTrue(prefs.getString("adAllConfig", "")!!.contains("77"))
    }

    @Test
    fun coldStartWaitsShowsLoadingAdThenOpensMain() {
        AdController.applyConfig(org.json.JSONObject(CONFIG))
        val startedAt = SystemClock.uptimeMillis()
        val splash = Robolectric.buildActivity(StartViewActivity::class.java).setup()
        // The splash starts load jobs for the loading, sticker-bottom, add-sticker and
        // download-dialog places.
        assertTrue(AdController.loadJobs.keys.containsAll(listOf(AdPlaceEnum.AdPlaceEnumOfLoading,
            AdPlaceEnum.AdPlaceEnumOfStickerBottom, AdPlaceEnum.AdPlaceEnumOfAddSticker, AdPlaceEnum.AdPlaceEnumOfDownloadDialog)))
        assertTrue(splash.get().findViewById<ProgressBar>(R.id.startProBar).progress > 0)
        var next: Intent? = null
        waitFor("main") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        // Main opens no sooner than 1.5 s after the splash was built.
        assertTrue(SystemClock.uptimeMillis() - startedAt >= 1500)
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(splash.get().isFinishing)
        assertTrue(analytics().containsAll(listOf("event cold", "event G1_adi A=cold", "event G3_adi A=cold")))
        // After the first main is destroyed, a new splash opens MainActivity again.
        Robolectric.buildActivity(MainActivity::class.java, next).setup().pause().stop().destroy()
        Robolectric.buildActivity(StartViewActivity::class.java).setup()
        waitFor("main again") { shadowOf(app).nextStartedActivity?.component?.className == MainActivity::class.java.name }
    }

    @Test
    fun hotStartShowsSplashAgainWithoutSecondMain() {
        AdController.applyConfig(org.json.JSONObject(CONFIG))
        val splash = Robolectric.buildActivity(StartViewActivity::class.java).setup()
        // Lets the splash run long enough to start MainActivity, which is then built from that
        // intent.
        run(2500)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).create().start()
        splash.pause().stop().destroy()
        main.resume()
        // Stopping main starts nothing; only the restart brings the splash back.
        main.pause().stop()
        assertNull(shadowOf(app).nextStartedActivity)
        main.restart()
        val again = shadowOf(app).nextStartedActivity
        assertEquals(StartViewActivity::class.java.name, again.component!!.className)
        val hot = Robolectric.buildActivity(StartViewActivity::class.java, again).setup()
        // restart() also starts main again, so main is stopped while the hot splash runs.
        main.stop()
        run(2500)
        assertTrue(hot.get().isFinishing)
        assertTrue(analytics().containsAll(listOf("event hot", "event G1_adi A=hot")))
        // Drains every pending started activity to check that the hot splash opened no
        // MainActivity.
        assertFalse(generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == MainActivity::class.java.name })
    }
}
