/*
 * Fetches the ad configuration from a remote endpoint, turns it into per-place states, and gates
 * ad loading and serving on impression and click limits. initConfigJob reads the first object of
 * the returned JSON array and hands it to applyConfig, which builds each place with parseAdPlace,
 * swaps in the new map and saves the raw JSON to preferences. startLoadJob launches at most one
 * active main-thread job per place, trying that place's ads in order, while takeCachedAd pops an
 * ad from AdPlaceManager's per-place list. Both share config and AdPlaceManager's lists, which
 * they read under AdPlaceManager's lock. Until a config is applied, isBlocked returns true for
 * every place.
 */
package app.ads.control

import app.ad.place.AdItem
import app.ad.place.AdPlaceEnum
import app.ad.place.AdPlaceMap
import app.ad.place.AdPlaceState
import app.ad.place.manager.AdPlaceManager
import app.ads.core.AdBase
import app.ads.core.InterstitialAd
import app.ads.core.NativeAd
import app.model.PrefsStore
import app.network.ApiRequester
import com.selrevex.safe.app.SelreVexApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import org.json.JSONArray
import org.json.JSONObject

object AdController {

    /**
     * One job per place, kept so that a repeat call while a load is running returns the running
     * job instead of starting a second load.
     */
    val loadJobs = mutableMapOf<AdPlaceEnum, Job?>()
    var initialized = false
    /**
     * Stays null until applyConfig runs; while it is null, isBlocked blocks every place.
     */
    var config: AdPlaceMap? = null
    val appContext by lazy {
        SelreVexApp.context
    }

    // Blocked unless both the overall limits (summed over all places) and the place's own limits still allow ads
    fun isBlocked(type: AdPlaceEnum): Boolean {
        val global = config
        val withinTotal = if (global != null) {
            var impressSum = 0
            var clickSum = 0
            // Sums across every enum value, and places without a parsed state add 0. For example,
            // places with 3 and 4 impressions give 7, so a totalImpressionLimit of 7 blocks
            // everything.
            for (place in AdPlaceEnum.values()) {
                val state = global.getAdPlace(place)
                impressSum += state?.impressCount ?: 0
                clickSum += state?.clickCount ?: 0
            }
            // Both checks are strict: once the summed impressions reach totalImpressionLimit, or
            // the summed clicks reach totalClickLimit, everything is blocked.
            global.totalImpressionLimit > impressSum && global.totalClickLimit > clickSum
        } else {
            // With no config, nothing counts as within the totals.
            false
        }
        if (!withinTotal) return true
        val placeState = config?.getAdPlace(type)
        // A place with no parsed state is blocked. Its impressionLimit and clickLimit must stay
        // strictly above its own impression and click counts.
        return !(placeState != null && placeState.impressionLimit > placeState.impressCount && placeState.clickLimit > placeState.clickCount)
    }

    fun parseAdPlace(type: AdPlaceEnum, json: JSONObject?): AdPlaceState? {
        if (json == null) return null
        val showCount = json.optInt("impressionNumOfTime", 0)
        val clickCount = json.optInt("clickNumOfTime", 0)
        val adArr = json.optJSONArray("adPlaces")
        val newAdList = ArrayList<AdItem>()
        // A missing or empty "adPlaces" array gives an empty list, so startLoadJob's loop for that
        // place tries nothing.
        val len = adArr?.length() ?: 0
        if (len > 0) {
            repeat(len) { i ->
                val child = adArr!!.getJSONObject(i)
                val id = child.optString("id", "")
                val form = child.optString("adForm")
                val adType = child.optString("adType")
                // requestTime is in seconds, because startLoadJob multiplies it by 1000.
                val requestTime = child.optInt("requestTime", 5)
                val priority = child.optInt("priority", 1)
                newAdList.add(AdItem(id, form, adType, requestTime, priority))
            }
        }
        if (newAdList.size > 1) {
            // Uses AdItem's natural ordering, which decides the order in which startLoadJob tries
            // the ads.
            newAdList.sort()
        }
        return AdPlaceState(showCount, clickCount, newAdList, type)
    }

    fun takeCachedAd(type: AdPlaceEnum): AdBase? {
        if (isBlocked(type)) return null
        synchronized(AdPlaceManager) {
            AdPlaceManager.removeInvalidAds(type)
            // A place with no list yet has nothing cached.
            val list = AdPlaceManager.adsByPlace[type] ?: return null
            if (list.isEmpty()) return null
            // Removing the ad means each cached ad is handed out only once.
            return list.removeAt(list.size - 1)
        }
    }

    fun startLoadJob(type: AdPlaceEnum): Job? {
        if (isBlocked(type)) return null
        val cached = synchronized(AdPlaceManager) {
            AdPlaceManager.removeInvalidAds(type)
            AdPlaceManager.adsByPlace[type]?.isNotEmpty() == true
        }
        // When an ad is already cached, no load starts and null is returned instead of a job.
        if (cached) return null
        if (loadJobs[type]?.isActive == true) return loadJobs[type]
        val conf = config?.getAdPlace(type)
        // Tries each configured ad in turn, each bounded by its request time, until one loads
        val loadJob = if (conf != null) {
            GlobalScope.launch(Dispatchers.Main) {
                for (item in conf.adPlaces) {
                    // For example, a requestTime of 5 gives a 5000 ms timeout; a timeout yields
                    // null and the loop moves on to the next item.
                    val result = withTimeoutOrNull(item.requestTime * 1000L) {
                        // Only the "admob" form with type "inters" or "natad" creates an ad; any
                        // other combination gives null, and the next item is tried at once.
                        val ad = when (item.adForm) {
                            "admob" -> when (item.adType) {
                                "inters" -> InterstitialAd(type)
                                "natad" -> NativeAd(type)
                                else -> null
                            }
                            else -> null
                        }
                        ad?.loadAd(appContext, item)
                    }
                    // Any non-null result from loadAd ends the job, so the remaining items are
                    // skipped.
                    if (result != null) {
                        return@launch
                    }
                }
            }
        } else {
            null
        }
        // Overwrites any finished job, and stores null when the place has no config.
        loadJobs[type] = loadJob
        return loadJobs[type]
    }

    suspend fun initConfigJob() {
        // The request runs synchronously on the caller's thread inside the block; every failure
        // resumes with null.
        val res = suspendCancellableCoroutine<JSONObject?> { continuation ->
            try {
                val response = ApiRequester.commonInterface.fetchAdConfig().execute()
                val str = response.body()?.string()
                if (response.isSuccessful && !str.isNullOrEmpty()) {
                    // An empty array throws in getJSONObject(0), and the catch turns that into
                    // null.
                    continuation.resume(JSONArray(str).getJSONObject(0))
                } else {
                    continuation.resume(null)
                }
            } catch (e: Exception) {
                continuation.resume(null)
            }
        }
        // On failure the previous config stays in place.
        if (res != null) applyConfig(res)
    }

    fun applyConfig(root: JSONObject) {
        val adImpressCount = root.optInt("tImpressionNumOfTime", 0)
        val adClickCount = root.optInt("tClickNumOfTime", 0)
        // Each place is read from its own key, and a missing key gives a null state, which
        // isBlocked treats as blocked.
        val loading = parseAdPlace(AdPlaceEnum.AdPlaceEnumOfLoading, root.optJSONObject("loadingAdPlace"))
        val vpnConnected = parseAdPlace(AdPlaceEnum.AdPlaceEnumOfVPNConnected, root.optJSONObject("connectedVPNAdPlace"))
        val addSticker = parseAdPlace(AdPlaceEnum.AdPlaceEnumOfAddSticker, root.optJSONObject("addStickerAdPlace"))
        val back = parseAdPlace(AdPlaceEnum.AdPlaceEnumOfBack, root.optJSONObject("backAdPlace"))
        val main = parseAdPlace(AdPlaceEnum.AdPlaceEnumOfMain, root.optJSONObject("mainAdPlace"))
        val vpnBottom = parseAdPlace(AdPlaceEnum.AdPlaceEnumOfVpnBottom, root.optJSONObject("protectAdPlace"))
        val stickerBottom = parseAdPlace(AdPlaceEnum.AdPlaceEnumOfStickerBottom, root.optJSONObject("detailAdPlace"))
        val downloadDialog = parseAdPlace(AdPlaceEnum.AdPlaceEnumOfDownloadDialog, root.optJSONObject("downloadDialogAdPlace"))
        val config = AdPlaceMap(
            adImpressCount,
            adClickCount,
            loading,
            vpnConnected,
            addSticker,
            back,
            main,
            vpnBottom,
            stickerBottom,
            downloadDialog
        )
        // The whole map is replaced in one assignment, so a reader sees either the old config or
        // the new one.
        AdController.config = config
        val editor = PrefsStore.sharedPreferences.edit()
        // Saves the raw JSON under "adAllConfig"; apply() writes it in the background.
        editor.putString("adAllConfig", root.toString())
        editor.apply()
    }
}
