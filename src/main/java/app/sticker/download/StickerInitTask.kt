/*
 * Suspends until the AdPlaceEnumOfBack load job finishes, and returns at once when none starts.
 */
package app.sticker.download

import app.ad.place.AdPlaceEnum
import app.ads.control.AdController

class StickerInitTask {
    suspend fun execute() {
        val job = AdController.startLoadJob(AdPlaceEnum.AdPlaceEnumOfBack)
        job?.join()
    }
}
