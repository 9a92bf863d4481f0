package com.selrevex.safe

import android.net.Uri
import com.selrevex.safe.sticker.widget.StickerContentProvider
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ProviderTest : AppTestBase() {
    private fun rows(path: String, column: String): List<String> =
        app.contentResolver.query(Uri.parse("content://${StickerContentProvider.AUTHORITY}/$path"), null, null, null, null)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow(column)) else null }.toList() }

    private fun file(identifier: String, name: String) =
        app.contentResolver.openInputStream(StickerContentProvider.getStickerAssetUri(identifier, name))!!.use { it.readBytes() }

    @Test
    fun answersWhatsAppForBundledAndDownloadedPacks() {
        // A fresh install starts with an empty custom pack list.
        assertEquals("{\"sticker_packs\":[]}", File(app.filesDir, "custom_contents.json").readText())
        File(app.filesDir, "space").mkdirs()
        File(app.filesDir, "space/a.png").writeText("sticker a")
        // A downloaded pack keeps its files in filesDir/<identifier> and its entry in
        // custom_contents.json.
        File(app.filesDir, "custom_contents.json").writeText("""{"sticker_packs": [{"identifier": "space", "name": "Space",
            "tray_image_file": "a.png", "image_data_version": "1", "animated_sticker_pack": true,
            "stickers": [{"image_file": "a.png", "emojis": ["x", "y"]}]}]}""")
        Robolectric.setupContentProvider(StickerContentProvider::class.java, StickerContentProvider.AUTHORITY)

        // Downloaded packs follow the six bundled ones, in file order.
        assertEquals(listOf("cats", "dogs", "food", "faces", "travel", "sports", "space"), rows("metadata", "sticker_pack_identifier"))
        assertEquals(listOf("Space"), rows("metadata/space", "sticker_pack_name"))
        // A true animated flag is reported as "1".
        assertEquals(listOf("1"), rows("metadata/space", "animated_sticker_pack"))
        assertEquals(listOf("tray.png"), rows("metadata/cats", "sticker_pack_icon"))
        assertEquals(listOf("01.png", "02.png", "03.png"), rows("stickers/cats", "sticker_file_name"))
        // Emojis are joined by commas without spaces, so ["x", "y"] gives "x,y".
        assertEquals(listOf("x,y"), rows("stickers/space", "sticker_emoji"))
        // Bundled files come byte for byte from assets/<identifier>/, and downloaded ones from
        // filesDir/<identifier>/.
        assertArrayEquals(app.assets.open("cats/tray.png").use { it.readBytes() }, file("cats", "tray.png"))
        assertArrayEquals("sticker a".toByteArray(), file("space", "a.png"))
        // An unknown identifier gives an empty cursor rather than an error.
        assertTrue(rows("metadata/nothing", "sticker_pack_name").isEmpty())
    }
}
