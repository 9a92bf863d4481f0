/*
 * Holds a pack's metadata plus its sticker list, which is filled after construction through
 * setStickers rather than by the constructor. Parceling writes ten strings in a fixed order, then
 * the three flags as one boolean array, then the typed sticker list. Parcel stores no field names,
 * so the creator must read back in exactly that sequence.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A sticker pack as WhatsApp reads it; isLocal marks a pack bundled in the assets.
 */
class StickerPack(
    @JvmField val identifier: String,
    @JvmField val name: String,
    @JvmField val publisher: String,
    @JvmField val trayImageFile: String,
    @JvmField val publisherEmail: String,
    @JvmField val publisherWebsite: String,
    @JvmField val privacyPolicyWebsite: String,
    @JvmField val licenseAgreementWebsite: String,
    @JvmField val imageDataVersion: String,
    @JvmField val avoidCache: Boolean,
    @JvmField val animatedStickerPack: Boolean,
    @JvmField val signalUrl: String,
    @JvmField val isLocal: Boolean,
) : Parcelable {
    /**
     * Starts empty; the provider's readPacks and the parcel creator fill it through setStickers.
     */
    var stickers: List<Sticker> = emptyList()
        private set

    fun setStickers(stickers: List<Sticker>) {
        this.stickers = stickers
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // signalUrl is written last among the strings, though it is the twelfth constructor
        // argument; the creator maps texts[9] back to it.
        for (value in listOf(identifier, name, publisher, trayImageFile, publisherEmail, publisherWebsite,
            privacyPolicyWebsite, licenseAgreementWebsite, imageDataVersion, signalUrl)) {
            dest.writeString(value)
        }
        dest.writeBooleanArray(booleanArrayOf(avoidCache, animatedStickerPack, isLocal))
        dest.writeTypedList(stickers)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StickerPack> {
            override fun createFromParcel(source: Parcel): StickerPack {
                // A null string reads back as empty, and a missing flag array gives three false
                // flags.
                val texts = List(10) { source.readString() ?: "" }
                val flags = source.createBooleanArray() ?: BooleanArray(3)
                return StickerPack(texts[0], texts[1], texts[2], texts[3], texts[4], texts[5], texts[6],
                    texts[7], texts[8], flags[0], flags[1], texts[9], flags[2]).apply {
                    setStickers(source.createTypedArrayList(Sticker.CREATOR) ?: ArrayList())
                }
            }

            override fun newArray(size: Int): Array<StickerPack?> {
                return arrayOfNulls(size)
            }
        }
    }
}
