/*
 * Every test class extends this. The companion's MockWebServer answers from canned responses keyed
 * by exact request path and records each path it receives. Before each test, the hooks wait for
 * the app's start-up requests, clear the app's static flags and caches, and register the sticker
 * provider. Afterwards they restore the default responses. run and waitFor advance Robolectric's
 * paused main looper while sleeping real time, so the network threads can work.
 */
package com.selrevex.safe

import android.os.Looper
import app.ad.place.manager.AdPlaceManager
import app.ads.control.AdController
import app.ads.control.AdFlags
import com.selrevex.safe.sticker.widget.StickerContentProvider
import com.selrevex.safe.view.StartViewActivity
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The backend on the port of the app's base_url setting, up before the Application starts, and the
 * app's static state put back before each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    companion object {
        /**
         * The pack prefix the stickers response hands to the app; it points back at this server.
         */
        const val PREFIX = "http://localhost:8089/packs/"
        /**
         * Each place allows 3 impressions and 2 clicks. Every id becomes one admob ad of the given
         * type with requestTime 2 and priority 1, so place("inters", "a") holds one entry with id
         * a.
         */
        fun place(type: String, vararg ids: String) = """{"impressionNumOfTime": 3, "clickNumOfTime": 2, "adPlaces": [""" +
            ids.joinToString(",") { """{"id": "$it", "adForm": "admob", "adType": "$type", "requestTime": 2, "priority": 1}""" } + "]}"
        /**
         * Total limits are 20 impressions and 5 clicks, with one ad per place; /api/config returns
         * this object inside an array.
         */
        val CONFIG = """{"tImpressionNumOfTime": 20, "tClickNumOfTime": 5, "loadingAdPlace": ${place("inters", "load")},
            "addStickerAdPlace": ${place("inters", "add")}, "backAdPlace": ${place("inters", "back")},
            "mainAdPlace": ${place("natad", "main")}, "detailAdPlace": ${place("natad", "detail")},
            "downloadDialogAdPlace": ${place("natad", "download")}}"""
        /**
         * Synchronized because the server's dispatcher thread and the test thread both use them.
         */
        val responses: MutableMap<String, MockResponse> = Collections.synchronizedMap(HashMap())
        val requests: MutableList<String> = Collections.synchronizedList(ArrayList())
        lateinit var server: MockWebServer

        fun json(body: String) = MockResponse().setBody(body)

        fun zip(vararg entries: String): MockResponse {
            val bytes = ByteArrayOutputStream()
            // Each entry's content is its own name as bytes, which is enough to give a non-empty
            // file.
            ZipOutputStream(bytes).use { out -> entries.forEach { out.putNextEntry(ZipEntry(it)); out.write(it.toByteArray()) } }
            return MockResponse().setBody(Buffer().write(bytes.toByteArray()))
        }

        fun defaults() {
            responses.clear()
            responses["/api/geo"] = json("""{"geo": ["DE", "Germany"]}""")
            responses["/api/config"] = json("[$CONFIG]")
            // Page 1 lists three packs, and any other page falls through to the empty default.
            responses["/api/stickers?page=1"] = json("""{"prefix": "$PREFIX", "data": [{"n": "birds", "d": ["a.png", "b.png", "c.png"]},
                {"n": "tiny", "d": ["a.png"]}, {"n": "fun_gif", "d": ["a.png", "b.png", "c.png"]}]}""")
            // Besides the cover and the three images, the archive holds one entry whose name leads
            // outside its folder and one under __MACOSX.
            responses["/packs/birds/download.zip"] = zip("cover.png", "a.png", "b.png", "c.png", "../escape.txt", "__MACOSX/._a.png")
        }

        @JvmStatic
        @BeforeClass
        fun startServer() {
            defaults()
            server = MockWebServer()
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    requests.add(request.path!!)
                    // Unknown paths get an empty sticker page instead of an error status.
                    return responses[request.path] ?: json("""{"prefix": "$PREFIX", "data": []}""")
                }
            }
            server.start(8089)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.shutdown()
        }
    }

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun resetState() {
        // The app's start-up calls finish first, so the remote config lands before the test begins.
        waitFor("start-up calls") { requests.containsAll(listOf("/api/geo", "/api/config")) }
        // Gives the app 200 ms more to handle those responses once they have been requested.
        Thread.sleep(200)
        // These statics outlive a single test, so each test starts with no hot start, no main
        // launch, no load jobs or cached ads, and ads disabled.
        StartViewActivity.isHotStart = false
        StartViewActivity.isMainLaunched = false
        AdController.loadJobs.clear()
        AdController.initialized = false
        AdPlaceManager.adsByPlace.clear()
        AdFlags.enabled = false
        // Android creates the manifest's providers when the process starts; Robolectric only on first use.
        Robolectric.setupContentProvider(StickerContentProvider::class.java, StickerContentProvider.AUTHORITY)
    }

    @After
    fun forgetRequests() {
        // Clears the recorded paths so the next start-up wait sees fresh requests, and restores
        // any response a test replaced.
        requests.clear()
        defaults()
    }

    /** Runs the main looper for the given app time, letting the network threads work too. */
    fun run(millis: Long) {
        // Advances in steps of at most 50 ms, so run(120) idles 50, 50 and then 20 ms, with 10 ms
        // of real sleep after each step.
        var left = millis
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 50)))
            Thread.sleep(10)
            left -= 50
        }
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        // Makes up to 400 tries, each advancing 50 ms of app time and sleeping about 50 ms. That
        // is about 20 s before the test fails, naming what it waited for.
        repeat(400) {
            if (condition()) return
            run(50)
            Thread.sleep(40)
        }
        fail("timed out waiting for $what")
    }

    /**
     * The messages logged so far under the Analytics tag, in order.
     */
    fun analytics(): List<String> = ShadowLog.getLogsForTag("Analytics").map { it.msg }
}
