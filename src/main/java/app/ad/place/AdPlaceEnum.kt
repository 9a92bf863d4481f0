/*
 * Lists ad slots; each constant's name prefixes that slot's saved counter and time keys.
 */
package app.ad.place

enum class AdPlaceEnum {
    AdPlaceEnumOfLoading,
    AdPlaceEnumOfVPNConnected,
    AdPlaceEnumOfAddSticker,
    AdPlaceEnumOfBack,
    AdPlaceEnumOfMain,
    AdPlaceEnumOfStickerBottom,
    AdPlaceEnumOfVpnBottom,
    AdPlaceEnumOfDownloadDialog
}
