/*
 * Bundles one optional AdPlaceState per ad slot with overall impression and click limits. The init
 * block copies the constructor arguments into read-only fields, and getAdPlace maps an AdPlaceEnum
 * to the matching field.
 */
package app.ad.place

class AdPlaceMap(totalImpressionLimit: Int, totalClickLimit: Int,
                 loading: AdPlaceState?, vpnConnected: AdPlaceState?,
                 addSticker: AdPlaceState?, back: AdPlaceState?,
                 main: AdPlaceState?, vpnBottom: AdPlaceState?,
                 stickerBottom: AdPlaceState?, downloadDialog: AdPlaceState?) {
    val loading: AdPlaceState?
    val vpnConnected: AdPlaceState?
    val addSticker: AdPlaceState?
    val back: AdPlaceState?
    val main: AdPlaceState?
    val vpnBottom: AdPlaceState?
    val stickerBottom: AdPlaceState?
    val downloadDialog: AdPlaceState?
    val totalImpressionLimit: Int
    val totalClickLimit: Int

    /**
     * Returns null when that slot was built without a state. The when has no else branch, so
     * adding an AdPlaceEnum constant will not compile until a branch is added here.
     */
    fun getAdPlace(adPlaceEnum: AdPlaceEnum): AdPlaceState? {
        return when (adPlaceEnum) {
            AdPlaceEnum.AdPlaceEnumOfLoading -> loading
            AdPlaceEnum.AdPlaceEnumOfVPNConnected -> vpnConnected
            AdPlaceEnum.AdPlaceEnumOfAddSticker -> addSticker
            AdPlaceEnum.AdPlaceEnumOfBack -> back
            AdPlaceEnum.AdPlaceEnumOfMain -> main
            AdPlaceEnum.AdPlaceEnumOfStickerBottom -> stickerBottom
            AdPlaceEnum.AdPlaceEnumOfVpnBottom -> vpnBottom
            AdPlaceEnum.AdPlaceEnumOfDownloadDialog -> downloadDialog
        }
    }

    /**
     * Assigns every constructor argument to its field; the order does not matter, since no
     * assignment reads another field.
     */
    init {
        this.totalImpressionLimit = totalImpressionLimit
        this.loading = loading
        this.vpnConnected = vpnConnected
        this.addSticker = addSticker
        this.back = back
        this.main = main
        this.vpnBottom = vpnBottom
        this.stickerBottom = stickerBottom
        this.downloadDialog = downloadDialog
        this.totalClickLimit = totalClickLimit
    }
}
