/*
 * Keeps one ad slot's impression and click counts for the current calendar day. The counts and the
 * last reset time are mirrored into PrefsStore under keys prefixed by the slot's enum name. Each
 * setter updates memory first, then writes through with apply.
 */
package app.ad.place

import app.model.PrefsStore
import java.util.Calendar
import java.util.Date

class AdPlaceState(val impressionLimit: Int, val clickLimit: Int,
                   val adPlaces: ArrayList<AdItem>, val adPlaceEnum: AdPlaceEnum) {
    private var lastTime: Long = 0
    var impressCount = 0
        private set
    var clickCount = 0
        private set
    /**
     * Compares era, year and day of year in the default time zone, so 23:59 and 00:01 count as
     * different days even though only two minutes apart.
     */
    val isSameDay: Boolean get() {
        val c1 = Calendar.getInstance()
        c1.time = Date(lastTime)
        val c2 = Calendar.getInstance()
        c2.time = Date(System.currentTimeMillis())
        return (c1[Calendar.ERA] == c2[Calendar.ERA]
                && c1[Calendar.YEAR] == c2[Calendar.YEAR]
                && c1[Calendar.DAY_OF_YEAR] == c2[Calendar.DAY_OF_YEAR])
    }

    fun setLastTime(lastTime: Long) {
        this.lastTime = lastTime
        val editor = PrefsStore.sharedPreferences.edit()
        editor.putLong(adPlaceEnum.name + "Time", this.lastTime)
        editor.apply()
    }

    fun setImpressCount(impressCount: Int) {
        this.impressCount = impressCount
        val editor = PrefsStore.sharedPreferences.edit()
        editor.putInt(adPlaceEnum.name + "CImpress", this.impressCount)
        editor.apply()
    }

    fun setClickCount(clickCount: Int) {
        this.clickCount = clickCount
        val editor = PrefsStore.sharedPreferences.edit()
        editor.putInt(adPlaceEnum.name + "CClick", this.clickCount)
        editor.apply()
    }

    // Counters are kept per day; on a new day they are reset.
    init {
        // With no stored time the default is now, so a first run counts as the same day and loads
        // counts that default to 0. setLastTime also writes the loaded value back.
        setLastTime(PrefsStore.getValue(adPlaceEnum.name + "Time", System.currentTimeMillis()))
        if (isSameDay) {
            setImpressCount(PrefsStore.getValue(adPlaceEnum.name + "CImpress", 0))
            setClickCount(PrefsStore.getValue(adPlaceEnum.name + "CClick", 0))
        } else {
            setImpressCount(0)
            setClickCount(0)
            setLastTime(System.currentTimeMillis())
        }
    }
}
