/*
 * Shows one sticker pack, read from the "stickerItem" intent extra, as a three-column grid, with a
 * native ad slot below it, and hands the pack to WhatsApp through a chooser. The pack's name and
 * identifier feed the title, the adapter, the AddFragment in bottomView, the whitelist check in
 * onResume and the add intent built by addToWhatsApp. addToWhatsApp stores addSource and starts
 * request 200, and onActivityResult reads addSource and startTime back to log the outcome. Back
 * navigation goes through close, which may show a cached back ad before finishing. The two native
 * ads held in fields are destroyed in onDestroy.
 */
package com.selrevex.safe.view

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ads.util.AdBase
import app.ads.control.AdController
import app.ads.core.AdCallback
import app.ads.core.AdClickCallback
import app.ads.core.AdImpressionCallback
import app.ads.core.NativeAd
import app.ad.place.AdPlaceEnum
import app.ad.view.AdViewFactory
import app.analytics.AnalyticsLogger
import app.adapter.StickerContentAdapter
import app.model.StickerPackItem
import app.sticker.download.BackClickListener
import app.sticker.download.StickerAddCallbacks
import app.sticker.download.StickerInitTask
import app.sticker.download.StickerShowAddAdTask
import app.util.whatsapp.WhitelistCheck

import com.selrevex.safe.R
import com.selrevex.safe.app.SelreVexApp
import com.selrevex.safe.view.ui.AddFragment

import java.io.File

import kotlin.math.ceil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class StickerContentActivity : AppCompatActivity() {
    /**
     * Read by addToWhatsApp, which looks for a directory named after the pack identifier under
     * this path.
     */
    val filesDirPath: String = SelreVexApp.context.filesDir.absolutePath
    var stickerItem: StickerPackItem? = null
    lateinit var stickerContentAdapter: StickerContentAdapter
    var startTime: Long = 0
    /**
     * Holds the ad placed in adHolderFrame so that onDestroy can release it.
     */
    var bottomAd: NativeAd? = null
    var downloadDialogAd: NativeAd? = null
    var downloadJob: Job? = null

    var addSource: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticker_content)
        // This may be null; every later read goes through safe calls, so the title and the
        // fragment's pack name fall back to an empty string.
        stickerItem = intent.getParcelableExtra("stickerItem")

        lifecycleScope.launch { StickerInitTask().execute() }

        val stickerName = findViewById<TextView>(R.id.stickerName)
        stickerName.text = stickerItem?.stickerPack?.name ?: ""
        stickerContentAdapter = StickerContentAdapter(stickerItem)
        val stickerList = findViewById<RecyclerView>(R.id.stickerList)
        stickerList.adapter = stickerContentAdapter
        val gridLayoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.stickerList).layoutManager = gridLayoutManager

        findViewById<ImageView>(R.id.backIcon).setOnClickListener(BackClickListener(this))

        // The unchecked cast throws if bottomView does not hold an AddFragment.
        val addFragment = supportFragmentManager.findFragmentById(R.id.bottomView) as AddFragment
        addFragment.addCallback = StickerAddCallbacks(this, addFragment)
        addFragment.packName = stickerItem?.stickerPack?.name ?: ""

        // Puts the placeholder view, built with a null ad, into the slot at once, so it is filled
        // while the real ad loads.
        refreshBannerAd()
        // The block only starts once the activity is resumed; the real ad then replaces the
        // placeholder or, failing that, the placeholder is rebuilt.
        lifecycleScope.launchWhenResumed {
            val adPlacement = AdPlaceEnum.AdPlaceEnumOfStickerBottom
            val adJob = AdController.startLoadJob(adPlacement)
            // A null job skips the wait and goes straight to the cache.
            adJob?.join()

            findViewById<FrameLayout>(R.id.adHolderFrame).removeAllViews()
            // The state is checked again after the wait, so an ad is only taken from the cache
            // while the activity is in front.
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                val ad = AdController.takeCachedAd(adPlacement)
                if (ad is NativeAd) {
                    bottomAd = ad
                    ad.clickListener = AdClickCallback(ad, AdCallback(0, null))
                    ad.impressionCallback =
                        AdImpressionCallback(ad, AdCallback(1, null))

                    // Log "G1_adn" with the ad's ip and nation
                    ad.nativeAd?.let {
                        val params = mapOf(
                            "ad_iip" to ad.ip,
                            "ad_nation" to ad.nation
                        )

                        val adShowBundle = ad.getAnalyticsBundle()
                        AnalyticsLogger.logEventWithParams("G1_adn", adShowBundle, params)
                    }

                    findViewById<FrameLayout>(R.id.adHolderFrame).addView(
                        AdViewFactory.createNativeAdView(this@StickerContentActivity, ad.nativeAd),
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // The cached ad has just been used, so another load starts for the same
                    // placement.
                    AdController.startLoadJob(adPlacement)
                } else {
                    refreshBannerAd()
                }
            } else {
                refreshBannerAd()
            }
        }

        val stickerPackName = stickerItem?.stickerPack?.name
        // When the pack is missing, toString turns the null name into the text "null".
        AnalyticsLogger.firebaseAnalytics.logEvent(
            "sticker_enter", bundleOf("A" to stickerPackName.toString())
        )
    }

    /**
     * Clears the slot and fills it with the factory's view for a null ad; it is also the fallback
     * when no native ad is available.
     */
    fun refreshBannerAd() {
        findViewById<FrameLayout>(R.id.adHolderFrame).removeAllViews()
        findViewById<FrameLayout>(R.id.adHolderFrame).addView(
            AdViewFactory.createNativeAdView(this@StickerContentActivity, null),
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    companion object {
        const val DEFAULT_INDEX = 0

        @JvmStatic
        public fun addToWhatsApp(activity: StickerContentActivity, source: String): Boolean {
            // Returns false only for a pack that is not local and has no directory. For example,
            // isLocal null with identifier "p1" checks filesDir/p1, and a missing folder ends the
            // call before anything is logged.
            if (!(activity.stickerItem?.isLocal == true) && !File("${activity.filesDirPath}/${activity.stickerItem?.stickerPack?.identifier}").exists()) {
                return false
            }
            AnalyticsLogger.firebaseAnalytics.logEvent("sticker_add_whatsapp_have", null)
            AnalyticsLogger.firebaseAnalytics.logEvent(
                "sticker_add_whatsapp_start",
                bundleOf("A" to source)
            )
            // Kept so that onActivityResult can log where the add was started from.
            activity.addSource = source
            // A missing identifier or name becomes the text "null" here, not an empty string.
            val identifier = activity.stickerItem?.stickerPack?.identifier.toString()
            val name = activity.stickerItem?.stickerPack?.name.toString()
            val intent = Intent().apply {
                action = "com.whatsapp.intent.action.ENABLE_STICKER_PACK"
                putExtra("sticker_pack_id", identifier)
                // The receiving app reads the pack's stickers through the content provider with
                // this authority.
                putExtra("sticker_pack_authority", "com.selrevex.safe.sticker.widget.stickercontentprovider")
                putExtra("sticker_pack_name", name)
            }
            try {
                val createChooser =
                    Intent.createChooser(intent, activity.getString(R.string.add_to_whatsapp))
                // Request code 200 is the one that onActivityResult handles itself.
                activity.startActivityForResult(createChooser, 200)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    activity,
                    R.string.add_pack_fail_prompt_update_whatsapp,
                    Toast.LENGTH_LONG
                ).show()
            }
            return true
        }

        @JvmStatic
        public fun prefetchAd(activity: StickerContentActivity) {
            // The try only guards starting the coroutine; exceptions thrown inside the task are
            // not caught here.
            try {
                activity.lifecycleScope.launch(Dispatchers.Main) { StickerShowAddAdTask(activity).execute() }
            } catch (e: Exception) {
                // ignored
            }
        }


    }

    /**
     * Logs the back events and finishes, either at once or after a back ad closes.
     */
    fun close() {
        val closeRunnable: () -> Unit = {
            AnalyticsLogger.firebaseAnalytics.logEvent("main_back", bundleOf("A" to "sticker"))
            AnalyticsLogger.firebaseAnalytics.logEvent("main_back_sticker", null)
            finish()
        }
        // An ad is taken from the cache only while AdController.initialized is false; otherwise ad
        // is null and the activity closes at once.
        val ad = if (AdController.initialized) null else {
            AdController.takeCachedAd(AdPlaceEnum.AdPlaceEnumOfBack)
        }
        if (ad == null) {
            closeRunnable()
        } else {
            lifecycleScope.launch {
                // reset on the AdBase callback finishes the activity, and a false result from show
                // finishes it directly, so either way closeRunnable runs.
                val res = ad.show(this@StickerContentActivity, object : AdBase() {
                    override fun reset() {
                        closeRunnable()
                    }
                })
                if (!res) {
                    closeRunnable()
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                // Elapsed time is rounded up to whole seconds: 2500 ms gives 2.5 and then 3.
                AnalyticsLogger.firebaseAnalytics.logEvent(
                    "sticker_add_whatsapp_success",
                    bundleOf(
                        "se" to ceil((System.currentTimeMillis() - startTime)/1000.0).toInt()
                            .toString(), "A" to addSource
                    )
                )
            } else {
                AnalyticsLogger.firebaseAnalytics.logEvent(
                    "sticker_add_whatsapp_fail",
                    bundleOf(
                        "se" to ceil((System.currentTimeMillis() - startTime)/1000.0).toInt()
                            .toString(), "A" to (data?.getStringExtra("validation_error") ?: "")
                    )
                )
            }
        } else {
            // Every other request code goes to the default handling.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Back presses are ignored while the downloadJob field holds an active job.
        if (downloadJob?.isActive == true) return
        close()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both ads are released here; a null ad or nativeAd is skipped.
        bottomAd?.nativeAd?.destroy()
        downloadDialogAd?.nativeAd?.destroy()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back from WhatsApp updates the fragment's added
        // state.
        lifecycleScope.launch {
            val addFragment = supportFragmentManager.findFragmentById(R.id.bottomView) as AddFragment
            val packId = stickerItem?.stickerPack?.identifier ?: ""
            var wa = false
            try {
                // The whitelist checks run only if at least one of the two apps is installed.
                if (WhitelistCheck.isPackageInstalled("com.whatsapp", packageManager)
                    || WhitelistCheck.isPackageInstalled("com.whatsapp.w4b", packageManager)
                ) {
                    val inWhatsApp = WhitelistCheck.isWhitelisted(
                        this@StickerContentActivity,
                        packId,
                        "com.whatsapp"
                    )
                    val inWhatsAppBusiness = WhitelistCheck.isWhitelisted(
                        this@StickerContentActivity,
                        packId,
                        "com.whatsapp.w4b"
                    )
                    // The pack counts as added only when both checks return true.
                    if (inWhatsApp && inWhatsAppBusiness) {
                        wa = true
                    }
                }
            } catch (e: Exception) {
                // ignored
            }
            // If neither app is installed, a check fails or anything throws, wa stays false and
            // the pack is shown as not added.
            addFragment.isPackAdded = wa
        }
    }


}
