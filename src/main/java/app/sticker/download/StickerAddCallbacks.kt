/*
 * Handles the two answers of a confirm prompt for adding a sticker pack. Confirming prefetches an
 * ad. Cancelling first tries addToWhatsApp directly. When that returns false and a network is
 * available, it shows the download dialog and starts the zip download.
 */
package app.sticker.download

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import app.analytics.AnalyticsLogger
import app.ui.callback.ConfirmCallback
import com.selrevex.safe.app.SelreVexApp
import com.selrevex.safe.view.StickerContentActivity
import com.selrevex.safe.view.ui.AddFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StickerAddCallbacks(
    private val stickerActivity: StickerContentActivity,
    private val addFragment: AddFragment,
) : ConfirmCallback {

    override fun onConfirm() {
        StickerContentActivity.prefetchAd(stickerActivity)
    }

    override fun onCancel() {

        // Without a stickerPack there is nothing to add or download.
        if (stickerActivity.stickerItem?.stickerPack == null) {
            return
        }

        stickerActivity.startTime = System.currentTimeMillis()
        val result = StickerContentActivity.addToWhatsApp(
            stickerActivity,
            if (addFragment.isSamePack) "same" else "have",
        )
        // A true result means the pack was handled without a download.
        if (result) return

        val manager =
            SelreVexApp.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null activeNetworkInfo counts as no network and leads to the toast.
        val networkInfo = manager.activeNetworkInfo
        if (networkInfo?.isAvailable == true) {
            // With no sticker item the URL is empty; prefix "a/" and name "b" give
            // "a/b/download.zip".
            val packUrl: String =
                stickerActivity.stickerItem?.let { "${it.pre}${it.name}/download.zip" } ?: ""
            // A null stickerItem gives a file named null.zip.
            val pathResult = "${stickerActivity.filesDirPath}/${stickerActivity.stickerItem?.name}.zip"
            // downloadJob holds the running download, so a repeated tap starts nothing new.
            if (stickerActivity.downloadJob?.isActive == true) return
            AnalyticsLogger.firebaseAnalytics.logEvent("sticker_add_whatsapp_download", null)
            // The dialog waits for the resumed state, while the download starts on Dispatchers.IO
            // at once. Both run in the activity's lifecycleScope and stop with it.
            stickerActivity.lifecycleScope.launchWhenResumed {
                StickerDownloadDialogTask(stickerActivity).execute()
            }
            stickerActivity.downloadJob = stickerActivity.lifecycleScope.launch(Dispatchers.IO) {
                DownloadZipCoroutine(stickerActivity, packUrl, pathResult).execute()
            }
        } else {
            Toast.makeText(
                stickerActivity,
                "Network is not good, please tra again later.",
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
