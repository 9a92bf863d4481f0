/*
 * Sets up process-wide state when the application starts: it keeps the Application in a companion
 * field, opens the "DataSaver" preferences that PrefsStore reads, wires Firebase analytics into
 * AnalyticsLogger, writes launch-age user properties, registers an activity lifecycle callback,
 * applies an ad configuration and initializes Fresco. Order matters because the preference and
 * analytics fields are plain assignments that later steps read directly. Two coroutines are then
 * started on GlobalScope and not awaited: one looks up a city from the geo endpoint and saves its
 * code and name only when none are stored, and the other runs SessionSender on the IO dispatcher.
 */
package com.selrevex.safe.app

import android.app.Application
import android.content.Context
import android.util.Base64
import androidx.core.content.edit
import app.ads.control.AdController
import app.ads.control.InitConfigJob
import app.analytics.AnalyticsLogger
import app.model.PrefsStore
import app.model.StickerConfig
import app.network.ApiRequester
import app.network.city.City
import app.sticker.session.SessionSender
import app.sticker.lifecycle.ActivityLifecycleCallback
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

class SelreVexApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Assigned first because the next lines use this companion field to open preferences and
        // initialize Firebase.
        context = this
        // Must come before setUserPropertyForTrackFirstOpened and initAdmobConfig, which both read
        // and write through PrefsStore.
        PrefsStore.sharedPreferences = context.getSharedPreferences("DataSaver", Context.MODE_PRIVATE)
        FirebaseApp.initializeApp(context)
        // setUserPropertyForTrackFirstOpened calls setUserProperty on this field, so it has to be
        // set on the line before.
        AnalyticsLogger.firebaseAnalytics = Firebase.analytics
        setUserPropertyForTrackFirstOpened()
        registerActivityLifecycleCallbacks(ActivityLifecycleCallback())
        initAdmobConfig()
        Fresco.initialize(this)

        // With no dispatcher given, the coroutine runs on Dispatchers.Default, so the blocking
        // execute() call below stays off the main thread; it is tied to no lifecycle.
        GlobalScope.launch {
            // The block runs synchronously on the coroutine's thread, and each branch resumes with
            // a City or null, so the coroutine continues whether or not the request succeeds.
            val city = suspendCancellableCoroutine<City?> { continuation ->
                try {
                    val response = ApiRequester.commonInterface.getGeo().execute()
                    val body = response.body()?.string()
                    if (response.isSuccessful) {
                        // A successful response with no body counts as no city.
                        if (body.isNullOrEmpty()) {
                            continuation.resume(null)
                        } else {
                            // The "geo" array holds the code first and the name second.
                            val geo = JSONObject(body).optJSONArray("geo")
                            // optJSONArray gives null when "geo" is missing or is not an array; a
                            // body that is not a JSON object throws in the line above and lands in
                            // the catch.
                            if (geo == null) {
                                continuation.resume(null)
                            } else {
                                // optString returns an empty string for a missing index, so a
                                // one-element array yields an empty field rather than an
                                // exception.
                                continuation.resume(City(geo.optString(1), geo.optString(0)))
                            }
                        }
                    } else {
                        continuation.resume(null)
                    }
                } catch (e: Exception) {
                    // Network and JSON parse failures both end here and resolve to null, leaving
                    // stored values untouched.
                    continuation.resume(null)
                }
            }
            city?.let {
                // Only stores the resolved city when no parse codes are saved yet.
                val parseCodes = StickerConfig.getParseCodes()
                // If either stored part is empty, both keys are rewritten, so a half-saved pair is
                // replaced as a whole.
                if (parseCodes.first.isEmpty() || parseCodes.second.isEmpty()) {
                    // The core-ktx edit helper applies asynchronously by default; the two keys are
                    // written in two separate edits.
                    PrefsStore.sharedPreferences.edit {
                        putString("f_parse_c_code", it.cityCode)
                    }
                    PrefsStore.sharedPreferences.edit {
                        putString("f_parse_c_name", it.city)
                    }
                }
            }
        }

        // runCatching only guards the launch call itself; an exception thrown later inside
        // SessionSender goes to GlobalScope's uncaught handling instead.
        runCatching {
            GlobalScope.launch(Dispatchers.IO, block = SessionSender())
        }
    }

    /**
     * Reports how long ago the app was first launched as the "time_day" user property, alongside
     * "nation_local" and several fixed "-3" properties. "Flaunch" is read with the current time as
     * its default and only written afterwards, so a run with nothing stored computes 0 days. On
     * the run where "nationLocal" is still empty it also logs "first_openNew" and sets
     * "nation_local" to the device country, then it saves that country every launch.
     */
    private fun setUserPropertyForTrackFirstOpened() {
        val currentTimeMillis = System.currentTimeMillis()
        val firstLaunch = PrefsStore.getValue("Flaunch", currentTimeMillis)
        val today = Calendar.getInstance().apply {
            time = Date(currentTimeMillis)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
        }
        val firstLaunchDay = Calendar.getInstance().apply {
            time = Date(firstLaunch)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
        }
        // Both times are cut to local midnight, so this counts calendar days. A first launch
        // yesterday at 23:00 with today at 01:00 gives 1. Rounding keeps a daylight-saving hour
        // from losing a day.
        val days = Math.round((today.time.time - firstLaunchDay.time.time) / 86400000.0).toInt()
        // Days since first launch: daily for the first week, weekly up to four weeks, then roughly monthly.
        val timeDay = when {
            // A first launch later than now, for example after the clock was set back, reports
            // "0".
            days < 0 -> "0"
            days in 0 until 7 -> days.toString()
            // Weekly buckets: 7 to 13 days give 7, 14 to 20 give 8, 21 to 27 give 9.
            days in 7 until 28 -> (days / 7 + 6).toString()
            // 28 to 60 days give 10; from 61 the else branch counts 30-day steps: 61 gives
            // (30/30)+10 = 11, 90 gives 11, 91 gives 12.
            days in 28 until 61 -> "10"
            else -> ((days - 31) / 30 + 10).toString()
        }
        // On a run where "nationLocal" is still empty, the "nation_local" value set from this map
        // is replaced by the device country further down.
        val userProperties = mapOf(
            "nation_local" to StickerConfig.getNationLocal(),
            "nation_lick" to "-3",
            "nation_iip" to "-3",
            "time_day" to timeDay,
            "ad_iip" to "-3",
            "ad_nation" to "-3"
        )
        // mapOf keeps insertion order, so properties are set in the order listed.
        for ((key, value) in userProperties) {
            AnalyticsLogger.firebaseAnalytics.setUserProperty(key, value)
        }

        // Written only once, so every later launch measures days from the first one; it stores a
        // fresh timestamp, a few milliseconds after the one used above.
        if (PrefsStore.getValue("Flaunch", 0L) == 0L) {
            PrefsStore.sharedPreferences.edit {
                putLong("Flaunch", System.currentTimeMillis())
            }
        }

        val country = Locale.getDefault().country
        // "nationLocal" is empty only until the put below runs, so "first_openNew" is logged once
        // per preference store.
        if (PrefsStore.getValue("nationLocal", "").isEmpty()) {
            AnalyticsLogger.firebaseAnalytics.setUserProperty("nation_local", country)
            AnalyticsLogger.firebaseAnalytics.logEvent("first_openNew", null)
        }
        // Overwritten on every launch, so a changed device locale is saved but does not trigger
        // the first-open event again.
        PrefsStore.putString("nationLocal", country)
    }

    /**
     * Chooses the saved "adAllConfig" text, or the built-in Base64 text when none is saved, parses
     * it, hands it to AdController and then starts InitConfigJob on GlobalScope. Any exception
     * from decoding, parsing or applyConfig skips everything after it, so InitConfigJob is
     * launched only after the config was applied without error.
     */
    private fun initAdmobConfig() {
        try {
            var adConfig = PrefsStore.getValue("adAllConfig", "")
            if (adConfig.isEmpty()) {
                // Built-in ad configuration, used until one is saved.
                adConfig = String(
                    Base64.decode(
                        "ewogICAgInRJbXByZXNzaW9uTnVtT2ZUaW1lIjogMzAsCiAgICAidENsaWNrTnVtT2ZUaW1lIjogMTAsCiAgICAibG9hZGluZ0FkUGxhY2UiOiB7CiAgICAgICAgImltcHJlc3Npb25OdW1PZlRpbWUiOiAxMCwKICAgICAgICAiY2xpY2tOdW1PZlRpbWUiOiAzLAogICAgICAgICJhZFBsYWNlcyI6IFsKICAgICAgICAgICAgewogICAgICAgICAgICAgICAgImlkIjogImNhLWFwcC1wdWItNjQ2NTc1MzU0NjUyNjM5MC81NDYyMjQzNjEwIiwKICAgICAgICAgICAgICAgICJhZEZvcm0iOiAiYWRtb2IiLAogICAgICAgICAgICAgICAgImFkVHlwZSI6ICJpbnRlcnMiLAogICAgICAgICAgICAgICAgInJlcXVlc3RUaW1lIjogNSwKICAgICAgICAgICAgICAgICJwcmlvcml0eSI6IDMKICAgICAgICAgICAgfSwKICAgICAgICAgICAgewogICAgICAgICAgICAgICAgImlkIjogImNhLWFwcC1wdWItNjQ2NTc1MzU0NjUyNjM5MC82NDQ0NDM4MjA5IiwKICAgICAgICAgICAgICAgICJhZEZvcm0iOiAiYWRtb2IiLAogICAgICAgICAgICAgICAgImFkVHlwZSI6ICJpbnRlcnMiLAogICAgICAgICAgICAgICAgInJlcXVlc3RUaW1lIjogNSwKICAgICAgICAgICAgICAgICJwcmlvcml0eSI6IDIKICAgICAgICAgICAgfSwKICAgICAgICAgICAgewogICAgICAgICAgICAgICAgImlkIjogImNhLWFwcC1wdWItNjQ2NTc1MzU0NjUyNjM5MC8yMTQ0OTgwOTgwIiwKICAgICAgICAgICAgICAgICJhZEZvcm0iOiAiYWRtb2IiLAogICAgICAgICAgICAgICAgImFkVHlwZSI6ICJpbnRlcnMiLAogICAgICAgICAgICAgICAgInJlcXVlc3RUaW1lIjogMTAsCiAgICAgICAgICAgICAgICAicHJpb3JpdHkiOiAxCiAgICAgICAgICAgIH0KICAgICAgICBdCiAgICB9LAogICAgImFkZFN0aWNrZXJBZFBsYWNlIjogewogICAgICAgICJpbXByZXNzaW9uTnVtT2ZUaW1lIjogMTAsCiAgICAgICAgImNsaWNrTnVtT2ZUaW1lIjogMywKICAgICAgICAiYWRQbGFjZXMiOiBbCiAgICAgICAgICAgIHsKICAgICAgICAgICAgICAgICJpZCI6ICJjYS1hcHAtcHViLTY0NjU3NTM1NDY1MjYzOTAvNzM3NDM3NjQ5MSIsCiAgICAgICAgICAgICAgICAiYWRGb3JtIjogImFkbW9iIiwKICAgICAgICAgICAgICAgICJhZFR5cGUiOiAiaW50ZXJzIiwKICAgICAgICAgICAgICAgICJyZXF1ZXN0VGltZSI6IDUsCiAgICAgICAgICAgICAgICAicHJpb3JpdHkiOiAzCiAgICAgICAgICAgIH0sCiAgICAgICAgICAgIHsKICAgICAgICAgICAgICAgICJpZCI6ICJjYS1hcHAtcHViLTY0NjU3NTM1NDY1MjYzOTAvOTkxNjQ5Mzk0OCIsCiAgICAgICAgICAgICAgICAiYWRGb3JtIjogImFkbW9iIiwKICAgICAgICAgICAgICAgICJhZFR5cGUiOiAiaW50ZXJzIiwKICAgICAgICAgICAgICAgICJyZXF1ZXN0VGltZSI6IDUsCiAgICAgICAgICAgICAgICAicHJpb3JpdHkiOiAyCiAgICAgICAgICAgIH0sCiAgICAgICAgICAgIHsKICAgICAgICAgICAgICAgICJpZCI6ICJjYS1hcHAtcHViLTY0NjU3NTM1NDY1MjYzOTAvNDg4NzUyODU0NSIsCiAgICAgICAgICAgICAgICAiYWRGb3JtIjogImFkbW9iIiwKICAgICAgICAgICAgICAgICJhZFR5cGUiOiAiaW50ZXJzIiwKICAgICAgICAgICAgICAgICJyZXF1ZXN0VGltZSI6IDEwLAogICAgICAgICAgICAgICAgInByaW9yaXR5IjogMQogICAgICAgICAgICB9CiAgICAgICAgXQogICAgfSwKICAgICJiYWNrQWRQbGFjZSI6IHsKICAgICAgICAiaW1wcmVzc2lvbk51bU9mVGltZSI6IDEwLAogICAgICAgICJjbGlja051bU9mVGltZSI6IDMsCiAgICAgICAgImFkUGxhY2VzIjogWwogICAgICAgICAgICB7CiAgICAgICAgICAgICAgICAiaWQiOiAiY2EtYXBwLXB1Yi02NDY1NzUzNTQ2NTI2MzkwLzM0MzUxMzE0ODIiLAogICAgICAgICAgICAgICAgImFkRm9ybSI6ICJhZG1vYiIsCiAgICAgICAgICAgICAgICAiYWRUeXBlIjogImludGVycyIsCiAgICAgICAgICAgICAgICAicmVxdWVzdFRpbWUiOiA1LAogICAgICAgICAgICAgICAgInByaW9yaXR5IjogMwogICAgICAgICAgICB9LAogICAgICAgICAgICB7CiAgICAgICAgICAgICAgICAiaWQiOiAiY2EtYXBwLXB1Yi02NDY1NzUzNTQ2NTI2MzkwLzIxMjIwNDk4MTAiLAogICAgICAgICAgICAgICAgImFkRm9ybSI6ICJhZG1vYiIsCiAgICAgICAgICAgICAgICAiYWRUeXBlIjogImludGVycyIsCiAgICAgICAgICAgICAgICAicmVxdWVzdFRpbWUiOiA1LAogICAgICAgICAgICAgICAgInByaW9yaXR5IjogMgogICAgICAgICAgICB9LAogICAgICAgICAgICB7CiAgICAgICAgICAgICAgICAiaWQiOiAiY2EtYXBwLXB1Yi02NDY1NzUzNTQ2NTI2MzkwLzUwMjMyNTk5MTYiLAogICAgICAgICAgICAgICAgImFkRm9ybSI6ICJhZG1vYiIsCiAgICAgICAgICAgICAgICAiYWRUeXBlIjogImludGVycyIsCiAgICAgICAgICAgICAgICAicmVxdWVzdFRpbWUiOiAxMCwKICAgICAgICAgICAgICAgICJwcmlvcml0eSI6IDEKICAgICAgICAgICAgfQogICAgICAgIF0KICAgIH0sCiAgICAibWFpbkFkUGxhY2UiOiB7CiAgICAgICAgImltcHJlc3Npb25OdW1PZlRpbWUiOiAxMCwKICAgICAgICAiY2xpY2tOdW1PZlRpbWUiOiAzLAogICAgICAgICJhZFBsYWNlcyI6IFsKICAgICAgICAgICAgewogICAgICAgICAgICAgICAgImlkIjogImNhLWFwcC1wdWItNjQ2NTc1MzU0NjUyNjM5MC84NzcwOTMzMjMyIiwKICAgICAgICAgICAgICAgICJhZEZvcm0iOiAiYWRtb2IiLAogICAgICAgICAgICAgICAgImFkVHlwZSI6ICJuYXRhZCIsCiAgICAgICAgICAgICAgICAicmVxdWVzdFRpbWUiOiA1LAogICAgICAgICAgICAgICAgInByaW9yaXR5IjogMwogICAgICAgICAgICB9LAogICAgICAgICAgICB7CiAgICAgICAgICAgICAgICAiaWQiOiAiY2EtYXBwLXB1Yi02NDY1NzUzNTQ2NTI2MzkwLzgwMjg2OTcyMDMiLAogICAgICAgICAgICAgICAgImFkRm9ybSI6ICJhZG1vYiIsCiAgICAgICAgICAgICAgICAiYWRUeXBlIjogIm5hdGFkIiwKICAgICAgICAgICAgICAgICJyZXF1ZXN0VGltZSI6IDUsCiAgICAgICAgICAgICAgICAicHJpb3JpdHkiOiAyCiAgICAgICAgICAgIH0sCiAgICAgICAgICAgIHsKICAgICAgICAgICAgICAgICJpZCI6ICJjYS1hcHAtcHViLTY0NjU3NTM1NDY1MjYzOTAvODQ0MzYzMDE3MyIsCiAgICAgICAgICAgICAgICAiYWRGb3JtIjogImFkbW9iIiwKICAgICAgICAgICAgICAgICJhZFR5cGUiOiAibmF0YWQiLAogICAgICAgICAgICAgICAgInJlcXVlc3RUaW1lIjogMTAsCiAgICAgICAgICAgICAgICAicHJpb3JpdHkiOiAxCiAgICAgICAgICAgIH0KICAgICAgICBdCiAgICB9LAogICAgImRldGFpbEFkUGxhY2UiOiB7CiAgICAgICAgImltcHJlc3Npb25OdW1PZlRpbWUiOiAxMCwKICAgICAgICAiY2xpY2tOdW1PZlRpbWUiOiAzLAogICAgICAgICJhZFBsYWNlcyI6IFsKICAgICAgICAgICAgewogICAgICAgICAgICAgICAgImlkIjogImNhLWFwcC1wdWItNjQ2NTc1MzU0NjUyNjM5MC81MTIyNDk4MTEyIiwKICAgICAgICAgICAgICAgICJhZEZvcm0iOiAiYWRtb2IiLAogICAgICAgICAgICAgICAgImFkVHlwZSI6ICJuYXRhZCIsCiAgICAgICAgICAgICAgICAicmVxdWVzdFRpbWUiOiA1LAogICAgICAgICAgICAgICAgInByaW9yaXR5IjogMwogICAgICAgICAgICB9LAogICAgICAgICAgICB7CiAgICAgICAgICAgICAgICAiaWQiOiAiY2EtYXBwLXB1Yi02NDY1NzUzNTQ2NTI2MzkwLzg4NzAxNzE0MzMiLAogICAgICAgICAgICAgICAgImFkRm9ybSI6ICJhZG1vYiIsCiAgICAgICAgICAgICAgICAiYWRUeXBlIjogIm5hdGFkIiwKICAgICAgICAgICAgICAgICJyZXF1ZXN0VGltZSI6IDUsCiAgICAgICAgICAgICAgICAicHJpb3JpdHkiOiAyCiAgICAgICAgICAgIH0sCiAgICAgICAgICAgIHsKICAgICAgICAgICAgICAgICJpZCI6ICJjYS1hcHAtcHViLTY0NjU3NTM1NDY1MjYzOTAvNTY0OTk0NTg3NyIsCiAgICAgICAgICAgICAgICAiYWRGb3JtIjogImFkbW9iIiwKICAgICAgICAgICAgICAgICJhZFR5cGUiOiAibmF0YWQiLAogICAgICAgICAgICAgICAgInJlcXVlc3RUaW1lIjogMTAsCiAgICAgICAgICAgICAgICAicHJpb3JpdHkiOiAxCiAgICAgICAgICAgIH0KICAgICAgICBdCiAgICB9LAogICAgImRvd25sb2FkRGlhbG9nQWRQbGFjZSI6IHsKICAgICAgICAiaW1wcmVzc2lvbk51bU9mVGltZSI6IDEwLAogICAgICAgICJjbGlja051bU9mVGltZSI6IDMsCiAgICAgICAgImFkUGxhY2VzIjogWwogICAgICAgICAgICB7CiAgICAgICAgICAgICAgICAiaWQiOiAiY2EtYXBwLXB1Yi02NDY1NzUzNTQ2NTI2MzkwLzIwMjU2MzQ4NjIiLAogICAgICAgICAgICAgICAgImFkRm9ybSI6ICJhZG1vYiIsCiAgICAgICAgICAgICAgICAiYWRUeXBlIjogIm5hdGFkIiwKICAgICAgICAgICAgICAgICJyZXF1ZXN0VGltZSI6IDUsCiAgICAgICAgICAgICAgICAicHJpb3JpdHkiOiAzCiAgICAgICAgICAgIH0sCiAgICAgICAgICAgIHsKICAgICAgICAgICAgICAgICJpZCI6ICJjYS1hcHAtcHViLTY0NjU3NTM1NDY1MjYzOTAvNzQ4OTM1OTMxOCIsCiAgICAgICAgICAgICAgICAiYWRGb3JtIjogImFkbW9iIiwKICAgICAgICAgICAgICAgICJhZFR5cGUiOiAibmF0YWQiLAogICAgICAgICAgICAgICAgInJlcXVlc3RUaW1lIjogNSwKICAgICAgICAgICAgICAgICJwcmlvcml0eSI6IDIKICAgICAgICAgICAgfSwKICAgICAgICAgICAgewogICAgICAgICAgICAgICAgImlkIjogImNhLWFwcC1wdWItNjQ2NTc1MzU0NjUyNjM5MC83MDg2Mzg5ODU1IiwKICAgICAgICAgICAgICAgICJhZEZvcm0iOiAiYWRtb2IiLAogICAgICAgICAgICAgICAgImFkVHlwZSI6ICJuYXRhZCIsCiAgICAgICAgICAgICAgICAicmVxdWVzdFRpbWUiOiAxMCwKICAgICAgICAgICAgICAgICJwcmlvcml0eSI6IDEKICAgICAgICAgICAgfQogICAgICAgIF0KICAgIH0KfQ==",
                        Base64.NO_WRAP
                    )
                )
            }
            // JSONObject throws on malformed text, and Base64.decode throws on invalid input; both
            // are caught below.
            AdController.applyConfig(JSONObject(adConfig))
            // Launched without a dispatcher, so the job runs on Dispatchers.Default and is not
            // awaited.
            GlobalScope.launch(block = InitConfigJob())
        } catch (e: Exception) {
            // An unreadable config leaves the ads unconfigured.
        }
    }

    companion object {
        /**
         * Holds the Application instance, which lives as long as the process; reading it before
         * onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var context: Context
    }

}
