/*
 * Wraps a StickerPack with a prefix, a tray icon path, a display name and a local flag. It can be
 * passed between Android components as a Parcelable, and toJson renders it as a JSON object of
 * pack metadata plus a stickers array. writeToParcel writes the fields in a fixed order that
 * CREATOR reads back, so the two must change together.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class StickerPackItem(
    @JvmField val pre: String,
    @JvmField val icon: String,
    @JvmField val name: String,
    @JvmField val isLocal: Boolean,
    @JvmField val stickerPack: StickerPack
) : Parcelable {

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        // Identifier and name come from the wrapped pack, not from this item's name field. The
        // tray image is this item's icon, and the other metadata values are fixed literals.
        val json = JSONObject().apply {
            put("identifier", stickerPack.identifier)
            put("name", stickerPack.name)
            put("publisher", "Example Publisher")
            put("tray_image_file", icon)
            put("image_data_version", "1")
            put("avoid_cache", false)
            put("publisher_email", "")
            put("publisher_website", "")
            put("privacy_policy_website", "")
            put("license_agreement_website", "")
            put("animated_sticker_pack", stickerPack.animatedStickerPack)
            put("signal_url", "")
            put("isLocal", isLocal)
        }

        // Each sticker becomes an object with its imageFile as a string and an emojis array that
        // is always empty.
        val stickersArray = JSONArray().apply {
            stickerPack.stickers.forEach { sticker ->
                put(
                    JSONObject().apply {
                        put("image_file", sticker.imageFile.toString())
                        put("emojis", JSONArray())
                    }
                )
            }
        }
        json.put("stickers", stickersArray)

        return json
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pre)
        dest.writeString(icon)
        dest.writeString(name)
        // The Boolean is stored as one byte, 1 or 0. createFromParcel treats any nonzero byte as
        // true.
        dest.writeByte(if (isLocal) 1 else 0)
        dest.writeParcelable(stickerPack, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StickerPackItem> {
            // Fields are read in the order writeToParcel wrote them. A null string becomes an
            // empty string, and a null StickerPack fails at the !! assertion.
            override fun createFromParcel(source: Parcel): StickerPackItem {
                return StickerPackItem(
                    source.readString() ?: "",
                    source.readString() ?: "",
                    source.readString() ?: "",
                    source.readByte() != 0.toByte(),
                    source.readParcelable(StickerPack::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<StickerPackItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
