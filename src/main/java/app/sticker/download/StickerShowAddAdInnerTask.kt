/*
 * Shows a cached add-sticker ad when one is taken. Only when show returns true does it start
 * loading the next one; a null ad or a false result starts nothing.
 */
package app.sticker.download

import app.ad.place.AdPlaceEnum
import app.ads.control.AdController
import app.ads.util.AdBase
import com.selrevex.safe.view.StickerContentActivity

class StickerShowAddAdInnerTask(
    private val activity: StickerContentActivity,
) {

    fun execute() {
        val adPlaceEnum = AdPlaceEnum.AdPlaceEnumOfAddSticker
        // A cached ad is taken only while initialized is false.
        val fetched = if (AdController.initialized) null else AdController.takeCachedAd(adPlaceEnum)
        val canShowNow = fetched?.let {
            it.show(activity, AdBase())
        } == true
        if (canShowNow) {
            AdController.startLoadJob(adPlaceEnum)
        }
    }
}
