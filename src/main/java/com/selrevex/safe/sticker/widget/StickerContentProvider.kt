/*
 * Loads every pack once in onCreate, from the bundled JSON and from a JSON file in filesDir, and
 * answers all later calls from that in-memory list. onCreate also registers URI patterns in the
 * shared MATCHER: the metadata of all packs or one, one pack's sticker list, and one exact path
 * per tray image and sticker file. query builds MatrixCursors with the column names WhatsApp
 * reads. openAssetFile opens a file from assets or from filesDir according to the pack's isLocal
 * flag, and writes are refused.
 */
package com.selrevex.safe.sticker.widget

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import app.model.Sticker
import app.model.StickerPack
import java.io.File
import org.json.JSONObject

/**
 * Serves the bundled packs (assets/contents.json) and the downloaded ones
 * (filesDir/custom_contents.json) to WhatsApp.
 */
class StickerContentProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // Without a context nothing can be read, and false reports that the provider failed to
        // start.
        val context = context ?: return false
        val packs = ArrayList<StickerPack>()
        // Bundled packs are read with isLocal true, so openAssetFile later takes their files from
        // assets.
        packs.addAll(readPacks(context.assets.open("contents.json").bufferedReader().use { it.readText() }, true))
        val custom = File(context.filesDir, "custom_contents.json")
        // Creates an empty pack list on first run, so the read that follows always finds the file.
        if (!custom.exists()) custom.writeText("{\"sticker_packs\":[]}")
        packs.addAll(readPacks(custom.readText(), false))
        // metadata lists all packs, metadata/<identifier> one pack, and stickers/<identifier> that
        // pack's files and emojis.
        MATCHER.addURI(AUTHORITY, "metadata", METADATA)
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE)
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS)
        for (pack in packs) {
            // Registers exact paths instead of a wildcard. A pack cats with tray t.png registers
            // stickers_asset/cats/t.png, and any other file name under cats matches nothing.
            MATCHER.addURI(AUTHORITY, "stickers_asset/" + pack.identifier + "/" + pack.trayImageFile, TRAY_FILE)
            for (sticker in pack.stickers) {
                MATCHER.addURI(AUTHORITY, "stickers_asset/" + pack.identifier + "/" + sticker.imageFile, STICKER_FILE)
            }
        }
        // Published only after every pattern has been added, replacing any earlier list.
        stickerPackList = packs
        return true
    }

    private fun readPacks(json: String, isLocal: Boolean): List<StickerPack> {
        // A missing sticker_packs array gives no packs, while text that is not JSON throws
        // JSONException out of onCreate.
        val array = JSONObject(json).optJSONArray("sticker_packs") ?: return emptyList()
        return (0 until array.length()).map { i ->
            val obj = array.getJSONObject(i)
            // Missing string keys become empty strings through optString, except
            // image_data_version, which defaults to "1"; missing booleans become false.
            val pack = StickerPack(
                obj.optString("identifier"), obj.optString("name"), obj.optString("publisher"),
                obj.optString("tray_image_file"), obj.optString("publisher_email"),
                obj.optString("publisher_website"), obj.optString("privacy_policy_website"),
                obj.optString("license_agreement_website"), obj.optString("image_data_version", "1"),
                obj.optBoolean("avoid_cache"), obj.optBoolean("animated_sticker_pack"),
                obj.optString("signal_url"), isLocal
            )
            val stickers = obj.optJSONArray("stickers")
            // A pack with no stickers array gets an empty list; the !! is reached only when the
            // length came from a non-null array.
            pack.setStickers((0 until (stickers?.length() ?: 0)).map { j ->
                val sticker = stickers!!.getJSONObject(j)
                val emojis = sticker.optJSONArray("emojis")
                // Emojis keep their order from the file, and a sticker without any gets an empty
                // list.
                Sticker(sticker.optString("image_file"), (0 until (emojis?.length() ?: 0)).map { emojis!!.getString(it) })
            })
            pack
        }
    }

    /**
     * Searches linearly by identifier and returns null before onCreate or for an unknown
     * identifier. With duplicate identifiers the first wins, and bundled packs come before
     * downloaded ones.
     */
    private fun findPack(identifier: String?) = stickerPackList?.firstOrNull { it.identifier == identifier }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return when (MATCHER.match(uri)) {
            METADATA -> packCursor(stickerPackList.orEmpty())
            // The last segment of metadata/<identifier> is the identifier; an unknown one gives an
            // empty cursor, not an error.
            METADATA_SINGLE -> packCursor(listOfNotNull(findPack(uri.lastPathSegment)))
            STICKERS -> MatrixCursor(arrayOf(STICKER_FILE_NAME_IN_QUERY, STICKER_FILE_EMOJI_IN_QUERY)).apply {
                // Adds one row per sticker, with emojis joined by commas, so emojis x and y become
                // "x,y"; an unknown pack gives no rows.
                findPack(uri.lastPathSegment)?.stickers?.forEach { addRow(arrayOf(it.imageFile, it.emojis.joinToString(","))) }
            }
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    /**
     * Values must follow PACK_COLUMNS order. The two empty strings fill the two store link
     * columns, and each flag is sent as 1 or 0.
     */
    private fun packCursor(packs: List<StickerPack>): Cursor {
        val cursor = MatrixCursor(PACK_COLUMNS)
        for (pack in packs) {
            cursor.addRow(arrayOf<Any>(pack.identifier, pack.name, pack.publisher, pack.trayImageFile, "", "",
                pack.publisherEmail, pack.publisherWebsite, pack.privacyPolicyWebsite,
                pack.licenseAgreementWebsite, pack.imageDataVersion, if (pack.avoidCache) 1 else 0,
                if (pack.animatedStickerPack) 1 else 0))
        }
        return cursor
    }

    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        val code = MATCHER.match(uri)
        // Only the exact file paths registered in onCreate open anything; every other URI gives
        // null.
        if (code != STICKER_FILE && code != TRAY_FILE) return null
        val segments = uri.pathSegments
        // The last two path segments are the identifier and the file name, matching how
        // getStickerAssetUri builds them.
        val pack = findPack(segments[segments.size - 2]) ?: return null
        val fileName = segments[segments.size - 1]
        val context = context ?: return null
        // Bundled packs come from assets/<identifier>/, downloaded ones from filesDir/<identifier>/.
        if (pack.isLocal) return context.assets.openFd(pack.identifier + "/" + fileName)
        // A downloaded file is opened read-only with an unknown length, so the descriptor covers
        // the file from offset 0 to its end.
        val file = File(context.filesDir, pack.identifier + "/" + fileName)
        return AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
            AssetFileDescriptor.UNKNOWN_LENGTH)
    }

    /**
     * Tray and sticker files are both typed image/png, and URIs that match no pattern have no
     * type.
     */
    override fun getType(uri: Uri): String? {
        return when (MATCHER.match(uri)) {
            METADATA -> "vnd.android.cursor.dir/vnd.$AUTHORITY.metadata"
            METADATA_SINGLE -> "vnd.android.cursor.item/vnd.$AUTHORITY.metadata"
            STICKERS -> "vnd.android.cursor.dir/vnd.$AUTHORITY.stickers"
            TRAY_FILE, STICKER_FILE -> "image/png"
            else -> null
        }
    }

    /**
     * The provider is read-only: insert, delete and update all throw.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException()

    companion object {
        // Must equal the authority the manifest declares for this provider, since
        // getStickerAssetUri and WhatsApp address it by this string.
        const val AUTHORITY = "com.selrevex.safe.sticker.widget.stickercontentprovider"
        private const val METADATA = 1
        private const val METADATA_SINGLE = 2
        private const val STICKERS = 3
        // Match codes for the two file patterns; openAssetFile accepts only these two.
        const val STICKER_FILE = 4
        const val TRAY_FILE = 5
        // Column names of the cursor returned for stickers/<identifier>.
        const val STICKER_FILE_NAME_IN_QUERY = "sticker_file_name"
        const val STICKER_FILE_EMOJI_IN_QUERY = "sticker_emoji"
        // Column names and their order for both metadata cursors; packCursor fills each row in
        // this same order.
        private val PACK_COLUMNS = arrayOf(
            "sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher", "sticker_pack_icon",
            "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email",
            "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
            "sticker_pack_license_agreement_website", "image_data_version",
            "whatsapp_will_not_cache_stickers", "animated_sticker_pack"
        )

        @JvmField
        val MATCHER = UriMatcher(UriMatcher.NO_MATCH)

        @JvmField
        var stickerPackList: ArrayList<StickerPack>? = null

        /**
         * The provider's URI of a pack's file: content://<authority>/stickers_asset/<identifier>/<fileName>.
         */
        @JvmStatic
        fun getStickerAssetUri(identifier: String, fileName: String): Uri = Uri.Builder().scheme("content")
            .authority(AUTHORITY)
            .appendPath("stickers_asset").appendPath(identifier).appendPath(fileName).build()
    }
}
