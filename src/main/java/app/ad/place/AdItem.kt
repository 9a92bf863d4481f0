/*
 * Describes one ad entry; comparison orders entries by descending weight, treating equal weights
 * as equal.
 */
package app.ad.place

class AdItem(val id: String, val adForm: String, val adType: String,
             val requestTime: Int, val weight: Int) : Comparable<AdItem> {
    // Higher weight sorts first.
    override fun compareTo(other: AdItem): Int {
        if (weight == other.weight) return 0
        return if (weight > other.weight) -1 else 1
    }
}
