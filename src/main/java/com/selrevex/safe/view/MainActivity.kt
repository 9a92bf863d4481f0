/*
 * Reads sticker packs from the bundled contents.json, inserts an ad entry before the fifth pack
 * and shows them in a two-span grid. The helper objects for the top icon, spans, clicks and
 * scrolling are built with this activity, which exposes its mutable fields to them. Each resume
 * logs a show event unless a flag suppresses it. A short time later it checks the visible range,
 * refreshes the ad row at position 4 and, at the end of the list, starts loading more packs.
 */
package com.selrevex.safe.view

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.AdViewHolder
import app.adapter.refreshAd
import app.adapter.StickerAdapter
import app.ads.control.AdFlags
import app.analytics.AnalyticsLogger
import app.model.Sticker
import app.model.StickerPack
import app.model.StickerPackItem
import app.sticker.download.MainScrollListener
import app.sticker.download.MoreStickersLoader
import app.sticker.download.MainStickerClickListener
import app.sticker.download.StickerSpanSizeLookup
import app.sticker.download.TopIconRunnable
import app.viewmodel.MainStickerViewModel
import com.selrevex.safe.R
import com.selrevex.safe.app.SelreVexApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader

class MainActivity : AppCompatActivity() {

	/**
	 * Opens the home screen. Super is not called, so the activity is not finished here.
	 */
	override fun onBackPressed() {
		val startMain = Intent(Intent.ACTION_MAIN)
		startMain.addCategory(Intent.CATEGORY_HOME)
		startActivity(startMain)
	}

	var scrolledY = 0
	lateinit var viewModel: MainStickerViewModel
	var topIconHeight = 0
	var currentPage = 1
	/**
	 * Kept so that a new page load starts only when no earlier load is still active.
	 */
	var loadMoreJob: Job? = null
	/**
	 * Assigned in onCreate. loadMoreStickers reads it, so it cannot run before onCreate.
	 */
	lateinit var stickerAdapter: StickerAdapter

	companion object {
		/**
		 * When true, the next onResume skips main_show and resets the flag, so each set suppresses
		 * only one event.
		 */
		var skipMainShowEvent = false
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Marks the main screen as running. onDestroy sets it back to false.
		StartViewActivity.isMainLaunched = true

		setContentView(R.layout.activity_main)
		viewModel = ViewModelProvider(this).get(MainStickerViewModel::class.java)
		val iconView = findViewById<ImageView>(R.id.topIcon)
		// Posted, so it runs later on the UI thread after the current layout pass.
		iconView.post(TopIconRunnable(this))

		// If reading or parsing throws, the empty catch keeps the items added so far, and the grid
		// shows that partial list.
		var prepared = ArrayList<StickerPackItem>()
		try {
			val reader = BufferedReader(InputStreamReader(
				SelreVexApp.context.assets.open("contents.json")))
			var line: String?
			val builder = StringBuffer()
			// Lines are joined without separators, which still gives valid JSON because line
			// breaks are only whitespace there.
			line = reader.readLine()
			while (line != null) {
				builder.append(line)
				line = reader.readLine()
			}
			reader.close()
			// Needs a root object with a sticker_packs array. A missing key throws and ends
			// parsing.
			val root = JSONObject(builder.toString())
			val packArray = root.getJSONArray("sticker_packs")
			val packCount = packArray.length()
			if (packCount > 0) {
				for (i in 0 until packCount) {
					val packObj = packArray.getJSONObject(i)
					val packId = packObj.optString("identifier")
					val stickerArray = packObj.getJSONArray("stickers")
					val innerStickers = ArrayList<Sticker>()
					val stickerCount = stickerArray.length()
					if (stickerCount > 0) {
						for (j in 0 until stickerCount) {
							val stickerObj = stickerArray.getJSONObject(j)
							// Only the image file name is read. The second argument starts as an
							// empty mutable list.
							val sticker = Sticker(stickerObj.optString("image_file"), mutableListOf())
							innerStickers.add(sticker)
						}
					}
					// An ad entry goes before the fifth pack
					if (i == 4) {
						// With six packs the list becomes pack0 to pack3, then the ad, then pack4
						// and pack5, so the ad sits at position 4, the position that
						// loadMoreStickers refreshes.
						val adEntry = StickerPackItem("", "", "", true,
							StickerPack("", "", "", "", "", "", "", "", "",
								false, false, "", true))
						prepared.add(adEntry)
					}
					// Missing string keys become empty strings. The animated flag defaults to
					// false.
					val pack = StickerPack(
						packObj.optString("identifier"),
						packObj.optString("name"),
						"",
						packObj.optString("tray_image_file"),
						"", "", "", "",
						packObj.optString("imageDataVersion"),
						packObj.optBoolean("avoid_cache"),
						packObj.optBoolean("animated_sticker_pack", false),
						packObj.optString("signal_url", ""),
						true
					)
					pack.setStickers(innerStickers)
					val item = StickerPackItem("", "", "", true, pack)
					prepared.add(item)
				}
			}
		} catch (t: Throwable) {

		}
		stickerAdapter = StickerAdapter(prepared)
		val recyclerView = findViewById<RecyclerView>(R.id.stickerList)
		recyclerView.adapter = stickerAdapter

		// Two spans per row. StickerSpanSizeLookup, given this activity, sets the span of each
		// item.
		recyclerView.layoutManager = GridLayoutManager(this, 2).apply {
			spanSizeLookup = StickerSpanSizeLookup(this@MainActivity)
		}

		stickerAdapter.clickListener = MainStickerClickListener(this)
		recyclerView.addOnScrollListener(MainScrollListener(this))
	}

	override fun onDestroy() {
		super.onDestroy()
		StartViewActivity.isMainLaunched = false
	}

	override fun onResume() {
		super.onResume()
		if (!skipMainShowEvent) {
			AnalyticsLogger.logEvent("main_show", null)
		} else {
			skipMainShowEvent = false
		}
		lifecycleScope.launch {
			// Runs 40 ms later on the main thread, which gives the list time to lay out before its
			// visible positions are read.
			delay(40L)
			loadMoreStickers()
		}
	}

	fun loadMoreStickers() {
		val gridLayout: GridLayoutManager =
			(findViewById<RecyclerView>(R.id.stickerList)
				.layoutManager as GridLayoutManager)
		// Both calls return -1 when no item is visible, which the ad check below accepts.
		val first: Int = gridLayout.findFirstVisibleItemPosition()
		val last: Int = gridLayout.findLastVisibleItemPosition()
		// Refresh the ad at position 4 while it is visible and the list is idle
		if ((4 in first..last || first == -1 || last == -1) &&
			findViewById<RecyclerView>(R.id.stickerList).scrollState == RecyclerView.SCROLL_STATE_IDLE) {
			// Null when position 4 has no bound view.
			val holder = findViewById<RecyclerView>(R.id.stickerList)
				.findViewHolderForLayoutPosition(4) as AdViewHolder?
			if (holder != null) {
				AdFlags.enabled = true
				// At most one refresh every 10 s. With lastRefreshTime at 1,000 ms, a refresh is
				// allowed only once the clock passes 11,000 ms.
				if (holder.lastRefreshTime + 10_000L < System.currentTimeMillis()) {
					// A new job starts only when none exists or the old one is no longer active.
					if (holder.adJob == null || !holder.adJob!!.isActive) {
						holder.adJob = lifecycleScope.launch(Dispatchers.Main) {
							holder.refreshAd()
						}
					}
				}
			}
		}
		// Load the next page once the end of the list is reached
		if (findViewById<RecyclerView>(R.id.stickerList).scrollState == RecyclerView.SCROLL_STATE_IDLE) {
			// True only when the last visible position equals the list size, one past its final
			// index. With 20 entries, position 20 must be visible.
			if (last == stickerAdapter.stickerPacks.size) {
				if (loadMoreJob == null || !loadMoreJob!!.isActive) {
					// No load starts while the adapter's showLoading is false.
					if (stickerAdapter.showLoading) {
						// Runs the loader on the IO dispatcher. loadMoreJob holds it, so repeated
						// checks cannot start a second load.
						loadMoreJob = lifecycleScope.launch(Dispatchers.IO) {
							MoreStickersLoader(this@MainActivity).load()
						}
					}
				}
			}
		}
	}
}
