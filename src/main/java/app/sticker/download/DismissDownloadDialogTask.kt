package app.sticker.download

import android.view.View
import com.selrevex.safe.R
import com.selrevex.safe.view.StickerContentActivity

class DismissDownloadDialogTask(
    private val activity: StickerContentActivity,
    private val notifyOnDismiss: Boolean,
) {

    fun execute() {
        // Does nothing when no dialog ad or no native ad is held.
        activity.downloadDialogAd?.nativeAd?.destroy()
        activity.findViewById<View>(R.id.downloadingDialog).visibility = View.GONE
        // The add step runs again only when the caller asks for it.
        if (notifyOnDismiss) {
            StickerContentActivity.addToWhatsApp(activity, "download")
        }
    }
}
