package app.sticker.download

import com.selrevex.safe.view.StickerContentActivity

/**
 * Carries the zip source URL and the local path for the result.
 */
class DownloadZipCoroutine(
    private val activity: StickerContentActivity,
    private val url: String,
    private val resultPath: String,
)
