/*
 * Holds a shared, insertion-ordered map from slot to loaded ads; removeInvalidAds filters a slot's
 * list in place, keeping only ads whose isFresh() returns true.
 */
package app.ad.place.manager

import app.ad.place.AdPlaceEnum
import app.ads.core.AdBase

object AdPlaceManager {
    val adsByPlace: MutableMap<AdPlaceEnum, ArrayList<AdBase>> = LinkedHashMap()

    @Synchronized
    fun removeInvalidAds(adPlaceEnum: AdPlaceEnum) {
        var ads = adsByPlace.get(adPlaceEnum)
        if(ads == null) ads = ArrayList<AdBase>()
        var tmpAds = ArrayList<AdBase>()
        for(ad in ads) {
            if(ad.isFresh()) {
                tmpAds.add(ad)
            }
        }
        ads.clear()
        ads.addAll(tmpAds)
        // Stores the list even when the slot had none, so every pruned slot ends up with an entry.
        adsByPlace.put(adPlaceEnum, ads)
    }

}
