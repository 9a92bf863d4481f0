/*
 * Fetches the next page of sticker packs for MainActivity and appends them to its adapter. load
 * runs the blocking request in a coroutine scope alongside a two-second delay, so a call never
 * finishes in under two seconds. It then parses the JSON into StickerPackItem objects. A 200
 * response with no data turns off the adapter's loading footer, while a usable page advances
 * activity.currentPage. Adapter changes are posted through the activity's lifecycleScope.
 */
package app.sticker.download

import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsLogger
import app.model.Sticker
import app.model.StickerPack
import app.model.StickerPackItem
import app.network.ApiRequester
import com.selrevex.safe.view.MainActivity
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.resume

class MoreStickersLoader(val activity: MainActivity) {
    suspend fun load() {
        // Completes only after both the request and a 2 second delay have finished
        val responsePair = coroutineScope {
            launch {
                delay(2000)
            }
            // The page is read once before the request, so changes to currentPage during the call
            // don't affect which page is fetched.
            val page = activity.currentPage
            suspendCancellableCoroutine<Pair<JSONObject?, Int>> { continuation ->
                try {
                    // execute() is synchronous and blocks the current thread. An unsuccessful or
                    // empty response resumes with a null body and its real status, and any
                    // exception resumes with status -1.
                    val response = ApiRequester.commonInterface.getStickers(page).execute()
                    val body = response.body()
                    val responseBody = body?.string()
                    val statusCode = response.code()
                    if (response.isSuccessful && !responseBody.isNullOrEmpty()) {
                        continuation.resume(JSONObject(responseBody) to statusCode)
                    } else {
                        continuation.resume(null to statusCode)
                    }
                } catch (e: Exception) {
                    continuation.resume(null to -1)
                }
            }
        }
        val responseJson = responsePair.first
        val prefix: String = responseJson?.optString("prefix", "") ?: ""
        val dataArray = responseJson?.optJSONArray("data")
        // Only a 200 with a missing or empty data array hides the loading footer. Other failures
        // leave showLoading unchanged and return without touching currentPage.
        if (responsePair.second == 200 && (dataArray == null || dataArray.length() == 0)) {
            activity.lifecycleScope.launch {
                activity.stickerAdapter.showLoading = false
                activity.stickerAdapter.notifyDataSetChanged()
            }
            return
        }
        // A missing or empty prefix discards the whole page without advancing currentPage.
        if (responseJson != null && dataArray != null && prefix.length > 0) {
            AnalyticsLogger.firebaseAnalytics.logEvent("main_next", null)
            activity.currentPage++
            var i = 0
            val dataArrayLength = dataArray.length()
            // The packs are added to the adapter on the main thread, just before it is told.
            val stickerList = ArrayList<StickerPackItem>()
            while (i < dataArrayLength) {
                val jsonObject = dataArray.getJSONObject(i)
                val nameRaw = jsonObject.optString("n", "")
                // For example, n = "cats_gif" gives the name "cats" and isGif true, while the item
                // keeps "cats_gif" as its own name. Only the first "_gif" is removed, but isGif
                // checks for it anywhere in the name.
                val name = nameRaw.replaceFirst("_gif", "")
                val files = jsonObject.optJSONArray("d")
                val isGif = nameRaw.contains("_gif")
                if (name.isNotEmpty()) {
                    val fileCount = if (files != null) files.length() else 0
                    // Packs with fewer than 3 stickers are skipped
                    if (fileCount >= 3) {
                        // files cannot be null here, because fileCount is 0 when files is null and
                        // the check above requires at least 3.
                        val fileArray = files!!
                        val list = ArrayList<Sticker>()
                        for (fileIndex in 0 until fileArray.length()) {
                            val sticker = Sticker(fileArray.optString(fileIndex), ArrayList())
                            list.add(sticker)
                        }
                        // The stripped name serves as both identifier and name. The tray image is
                        // fixed to cover.png, the same value given as the item's icon below.
                        val pack = StickerPack(
                            name,
                            name,
                            "Example Publisher",
                            "cover.png",
                            "",
                            "",
                            "",
                            "",
                            "1",
                            false,
                            isGif,
                            "",
                            false
                        )
                        pack.setStickers(list)
                        val element = StickerPackItem(
                            prefix,
                            "cover.png",
                            nameRaw,
                            false,
                            pack
                        )
                        stickerList.add(element)
                    }
                }
                i++
            }
            activity.lifecycleScope.launch {
                activity.stickerAdapter.stickerPacks.addAll(stickerList)
                activity.stickerAdapter.notifyDataSetChanged()
            }
        }
    }
}
