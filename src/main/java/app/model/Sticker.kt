/*
 * Holds a sticker's image file name and emojis, and writes them to a Parcel in a fixed order: the
 * file, then the list. The creator reads them back in that same order, turning a null name into an
 * empty string and a null list into an empty list.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

class Sticker(
    @JvmField val imageFile: String,
    @JvmField val emojis: List<String>,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(imageFile)
        dest.writeStringList(emojis)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Sticker> {
            override fun createFromParcel(source: Parcel): Sticker {
                return Sticker(source.readString() ?: "", source.createStringArrayList() ?: ArrayList())
            }

            override fun newArray(size: Int): Array<Sticker?> {
                return arrayOfNulls(size)
            }
        }
    }
}
