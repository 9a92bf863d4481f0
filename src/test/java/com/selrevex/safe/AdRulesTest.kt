/*
 * Checks AdController's per-place and total limits, the daily reset of stored counts, and how one
 * place's ad list is ordered and loaded. Each test applies a JSON config built with
 * AppTestBase.place and drives impressions and clicks through the callbacks. It then asserts on
 * isBlocked, on the per-place state, and on the PrefsStore keys made from the place name plus
 * Time, CImpress or CClick.
 */
package com.selrevex.safe

import androidx.core.content.edit
import app.ad.place.AdPlaceEnum
import app.ad.place.manager.AdPlaceManager
import app.ads.control.AdController
import app.ads.core.AdClickCallback
import app.ads.core.AdImpressionCallback
import app.ads.core.InterstitialAd
import app.ads.core.NativeAd
import app.model.PrefsStore
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AdRulesTest : AppTestBase() {
    private val main = AdPlaceEnum.AdPlaceEnumOfMain
    private val back = AdPlaceEnum.AdPlaceEnumOfBack
    private val add = AdPlaceEnum.AdPlaceEnumOfAddSticker

    /**
     * Each place allows 3 impressions and 2 clicks a day. The total click limit is the argument,
     * and the total of 20 impressions is never reached here.
     */
    private fun config(totalClicks: Int) = JSONObject("""{"tImpressionNumOfTime": 20, "tClickNumOfTime": $totalClicks,
        "mainAdPlace": ${place("natad", "m")}, "backAdPlace": ${place("inters", "b")}, "addStickerAdPlace": ${place("inters", "a")}}""")

    @Test
    fun impressionsAndClicksCountPerPlaceAndDayUntilTheLimits() {
        AdController.applyConfig(config(5))
        val native = NativeAd(main)
        // Two impressions stay under the place limit of 3, and the third reaches it.
        repeat(2) { AdImpressionCallback(native, null).invoke() }
        assertFalse(AdController.isBlocked(main))
        AdImpressionCallback(native, null).invoke()
        assertTrue(AdController.isBlocked(main))
        // A blocked place starts no load job.
        assertNull(AdController.startLoadJob(main))
        assertEquals(3, PrefsStore.sharedPreferences.getInt("AdPlaceEnumOfMainCImpress", 0))

        val inters = InterstitialAd(back)
        // One click of 2 keeps back open and the second blocks it, while add, which has no clicks,
        // stays open.
        AdClickCallback(inters, null).invoke()
        assertFalse(AdController.isBlocked(back))
        AdClickCallback(inters, null).invoke()
        assertTrue(AdController.isBlocked(back))
        assertFalse(AdController.isBlocked(add))
        // A place that the config leaves out counts as blocked.
        assertTrue(AdController.isBlocked(AdPlaceEnum.AdPlaceEnumOfVpnBottom))

        // The counts stored today come back with the next config; the total clicks then block all.
        AdController.applyConfig(config(2))
        // Back's two earlier clicks now equal the total limit of 2.
        assertTrue(AdController.isBlocked(add))
        AdController.config = null
        // With no config at all, every place is blocked.
        assertTrue(AdController.isBlocked(add))
    }

    @Test
    fun aNewDayStartsTheCountsAgain() {
        // One day earlier, so the stored counts belong to another day.
        val yesterday = System.currentTimeMillis() - 86_400_000L
        PrefsStore.sharedPreferences.edit(commit = true) {
            putLong("AdPlaceEnumOfMainTime", yesterday); putInt("AdPlaceEnumOfMainCImpress", 3); putInt("AdPlaceEnumOfMainCClick", 2)
        }
        AdController.applyConfig(config(5))
        val state = AdController.config!!.getAdPlace(main)!!
        // Yesterday's 3 impressions and 2 clicks are dropped when the config is applied.
        assertEquals(0 to 0, state.impressCount to state.clickCount)
        assertFalse(AdController.isBlocked(main))

        // Counts from a past day are also cleared when a click is recorded. Impressions drop from
        // 2 to 0, the click makes 1, and the stamp moves to today.
        state.setImpressCount(2)
        state.setLastTime(yesterday)
        AdClickCallback(NativeAd(main), null).invoke()
        assertEquals(0 to 1, state.impressCount to state.clickCount)
        assertTrue(state.isSameDay)
    }

    @Test
    fun placeAdsAreTriedByWeightWithinTheirRequestTime() {
        // Sorted by priority with the highest first, and ties keep input order, so b comes before
        // d; an absent requestTime becomes 5.
        val parsed = AdController.parseAdPlace(main, JSONObject("""{"adPlaces": [{"id": "a", "priority": 1},
            {"id": "b", "priority": 3, "requestTime": 7}, {"id": "c", "priority": 2}, {"id": "d", "priority": 3}]}"""))!!
        assertEquals(listOf("b", "d", "c", "a"), parsed.adPlaces.map { it.id })
        assertEquals(listOf(7, 5), parsed.adPlaces.take(2).map { it.requestTime })

        // The test expects a single native ad, "Ad high". The empty-id and video entries rank
        // above it and yield no ad, and low is listed too.
        AdController.applyConfig(JSONObject("""{"tImpressionNumOfTime": 9, "tClickNumOfTime": 9, "mainAdPlace":
            {"impressionNumOfTime": 3, "clickNumOfTime": 3, "adPlaces": [
            {"id": "", "adForm": "admob", "adType": "natad", "priority": 9},
            {"id": "video", "adForm": "admob", "adType": "video", "priority": 8},
            {"id": "low", "adForm": "admob", "adType": "natad", "priority": 1},
            {"id": "high", "adForm": "admob", "adType": "natad", "priority": 5}]}}"""))
        AdController.startLoadJob(main)
        waitFor("main ad") { AdPlaceManager.adsByPlace[main]?.isNotEmpty() == true }
        // Extra time, so that any further ad that loaded would show up in the count.
        run(200)
        val ads = AdPlaceManager.adsByPlace[main]!!
        assertEquals(1, ads.size)
        assertEquals("Ad high", (ads[0] as NativeAd).nativeAd!!.headline)
    }
}
