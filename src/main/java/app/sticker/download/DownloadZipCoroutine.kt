/*
 * Downloads a sticker pack zip, unpacks it into the pack folder under filesDirPath, adds the pack
 * to custom_contents.json and to StickerContentProvider, then closes the download dialog. execute
 * runs two sibling coroutines under one coroutineScope. One waits for the add-sticker ad load and
 * then prefetches. The other turns the callback-based DownloadClient into a suspension with
 * suspendCancellableCoroutine. Each branch has its own 10-second timeout and a child delay that
 * sets a minimum length, so a normal run takes at least 3 seconds. The shared result flag is set
 * only inside onSuccess, and once both branches end it decides whether the dismissal also calls
 * addToWhatsApp and whether a failure toast appears.
 */
package app.sticker.download

import android.os.Environment
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.ads.control.AdController
import app.ad.place.AdPlaceEnum
import app.analytics.AnalyticsLogger
import app.network.download.DownloadCallback
import app.network.download.DownloadClient
import app.network.download.DownloadListener
import com.selrevex.safe.R
import com.selrevex.safe.sticker.widget.StickerContentProvider
import com.selrevex.safe.view.StickerContentActivity
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.InputStreamReader
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

/**
 * activity supplies filesDirPath, stickerItem and the views, url is the zip to fetch, and
 * resultPath is handed to DownloadCallback, whose onSuccess later reports the path of the saved
 * file.
 */
class DownloadZipCoroutine(
    private val activity: StickerContentActivity,
    private val url: String,
    private val resultPath: String,
) {

    /**
     * Compares canonical paths, so ".." and symlinks are resolved before the prefix test, and the
     * added separator keeps a sibling such as /f/p10 from passing as inside /f/p1. For example,
     * base /f/p1 and target /f/p1/../p2/x give /f/p2/x, which is outside; a target equal to base
     * counts as inside.
     */
    private fun isInside(base: File, target: File): Boolean {
        val basePath = base.canonicalPath
        val targetPath = target.canonicalPath
        return targetPath == basePath || targetPath.startsWith(basePath + File.separator)
    }

    suspend fun execute() {
        var result = false
        try {
            // coroutineScope returns only after both launched branches finish, so result is final
            // when it is read below. A timeout throws a cancellation exception, which ends only
            // its own branch and does not reach the catch below.
            coroutineScope {
                launch {
                    withTimeout(10 * 1000L) {
                        launch {
                            // withTimeout waits for its children, so this delay keeps the block
                            // open for at least 2 seconds, even when the ad load finishes at once.
                            delay(2 * 1000L)
                        }
                        // When no load job is started, the block still waits out the 2-second
                        // child before prefetchAd runs.
                        val loadJob = AdController.startLoadJob(AdPlaceEnum.AdPlaceEnumOfAddSticker) ?: return@withTimeout
                        loadJob.join()
                    }
                    // Reached only when the block ends within 10 seconds; a timeout skips the
                    // prefetch.
                    StickerContentActivity.prefetchAd(activity)
                }
                launch {
                    withTimeout(10 * 1000L) {
                        // currentScope is the withTimeout scope, and its isActive turns false on
                        // timeout, so callbacks that arrive later change no files, views or
                        // result.
                        val currentScope = this
                        launch {
                            delay(3000L)
                        }
                        // The branch stays suspended until the continuation handed to
                        // DownloadCallback is resumed or the timeout cancels it.
                        suspendCancellableCoroutine<Unit> { continuation ->
                            DownloadClient.downloadInterface.download(url).enqueue(
                                DownloadCallback(
                                    resultPath,
                                    object : DownloadListener {
                                        // The download event is logged even after a timeout;
                                        // everything else in this method is guarded by
                                        // currentScope.
                                        override fun onSuccess(path: String) {
                                            AnalyticsLogger.firebaseAnalytics.logEvent("download_success", null)
                                            if (currentScope.isActive) {
                                                val file = File(path)
                                                if (file.exists()) {
                                                    // A null stickerItem or stickerPack makes the
                                                    // template write "null", for example
                                                    // filesDirPath/null.
                                                    val folderPath = "${activity.filesDirPath}/" +
                                                            "${activity.stickerItem?.stickerPack?.identifier}"
                                                    // Extract the downloaded zip into the sticker pack folder
                                                    try {
                                                        if (file.exists()) {
                                                            // ZipFile gives the per-entry input streams used for
                                                            // copying, while ZipInputStream over a second stream
                                                            // of the same file only supplies the entries in
                                                            // order.
                                                            val zipFile = ZipFile(file)
                                                            val bis = FileInputStream(file)
                                                            val zis = ZipInputStream(bis)
                                                            var ze: ZipEntry? = null
                                                            while (zis.nextEntry.also { ze = it } != null) {
                                                                val fileName = ze!!.name
                                                                // Entries under the __MACOSX/ prefix are skipped
                                                                // entirely.
                                                                if (fileName.startsWith("__MACOSX/")) continue
                                                                val fn =
                                                                    folderPath + File.separator + fileName
                                                                val f = File(fn)
                                                                // Directory entries are created under the external
                                                                // storage root rather than folderPath, and only when
                                                                // they resolve inside it. File entries make their
                                                                // own parent folders below, so extraction does not
                                                                // rely on this step.
                                                                if (ze!!.isDirectory) {
                                                                    val dirPath =
                                                                        Environment.getExternalStorageDirectory().absoluteFile.toString() + File.separator + fileName
                                                                    val fmd = File(dirPath)
                                                                    if (isInside(Environment.getExternalStorageDirectory().absoluteFile, fmd)) {
                                                                        fmd.mkdirs()
                                                                    }
                                                                    continue
                                                                }
                                                                // A file entry whose canonical path leaves
                                                                // folderPath, such as ../x.png, is skipped and not
                                                                // written.
                                                                if (!isInside(File(folderPath), f)) continue
                                                                val parentDir = f.parentFile
                                                                // Parent folders are made here, including the pack
                                                                // folder itself on the first file, so a nested entry
                                                                // such as a/b.webp gets a/ even without a directory
                                                                // entry.
                                                                if (parentDir != null && !parentDir.exists()) {
                                                                    f.parentFile!!.mkdirs()
                                                                }
                                                                // Copies in 1024-byte chunks until read returns -1
                                                                // at the end of the entry.
                                                                val bs = ByteArray(1024)
                                                                val bos = FileOutputStream(f)
                                                                val ins = zipFile.getInputStream(ze)
                                                                var readLen: Int
                                                                while (ins.read(bs).also { readLen = it } != -1) {
                                                                    bos.write(bs, 0, readLen)
                                                                }
                                                                bos.flush()
                                                                bos.close()
                                                                ins.close()
                                                            }
                                                            zis.close()
                                                        }
                                                    } catch (e: java.lang.Exception) {
                                                        e.printStackTrace()
                                                    }

                                                    val filePath = "${activity.filesDirPath}/" +
                                                            "${activity.stickerItem?.stickerPack?.identifier}"
                                                    val stickerFile = File(filePath)
                                                    // This event means only that the folder exists,
                                                    // which a partial extraction also satisfies.
                                                    if (stickerFile.exists()) {
                                                        AnalyticsLogger.firebaseAnalytics.logEvent("unzip_success", null)
                                                    }
                                                    // result becomes true only when the pack folder
                                                    // exists and the scope is still active.
                                                    // execute reads result after coroutineScope
                                                    // returns.
                                                    if (stickerFile.exists() && currentScope.isActive) {
                                                        // Append the new pack to the custom sticker pack list
                                                        val filePathOfList =
                                                            activity.filesDirPath + "/custom_contents.json"
                                                        // The whole list file is read into one string.
                                                        // readLine drops the line breaks, which JSON
                                                        // tolerates outside strings. If sticker_packs is
                                                        // missing, optJSONArray gives null and the file is
                                                        // rewritten without the new pack.
                                                        val mStickerListFile = File(filePathOfList)
                                                        val mFileInputStream = FileInputStream(mStickerListFile)
                                                        val mInputStreamReader = InputStreamReader(
                                                            mFileInputStream
                                                        )
                                                        val bufferedReader = BufferedReader(
                                                            mInputStreamReader
                                                        )
                                                        var mFileWriter: FileWriter? = null
                                                        try {
                                                            val stringBuffer = StringBuffer()
                                                            var data = bufferedReader.readLine()
                                                            while (data != null) {
                                                                stringBuffer.append(data)
                                                                data = bufferedReader.readLine()
                                                            }
                                                            bufferedReader.close()
                                                            val jsonObject =
                                                                JSONObject(stringBuffer.toString())
                                                            jsonObject.optJSONArray("sticker_packs")?.put(
                                                                activity.stickerItem!!.toJson()
                                                            )
                                                            val stickerJson = jsonObject.toString()
                                                            mFileWriter = FileWriter(mStickerListFile)
                                                            mFileWriter.write(stickerJson)
                                                            mFileWriter.flush()
                                                            mFileWriter.close()
                                                        } catch (e: java.lang.Exception) {
                                                            // After a read, parse or write failure both streams
                                                            // are closed and execution goes on to the provider
                                                            // registration below.
                                                            bufferedReader.close()
                                                            mFileWriter?.close()
                                                        }

                                                        // The !! throws when stickerItem or its stickerPack
                                                        // is null.
                                                        val stickerPack = activity.stickerItem!!.stickerPack!!

                                                        // Register the tray icon and sticker images with the content provider
                                                        StickerContentProvider.MATCHER.addURI(
                                                            "com.selrevex.safe.sticker.widget.stickercontentprovider",
                                                            "stickers_asset/" + stickerPack.identifier + "/" + stickerPack.trayImageFile,
                                                            StickerContentProvider.TRAY_FILE
                                                        )
                                                        // Each sticker gets its own path under
                                                        // stickers_asset/<identifier>/ matched to
                                                        // STICKER_FILE, as the tray image was matched to
                                                        // TRAY_FILE above.
                                                        for (sticker in stickerPack.stickers) {
                                                            StickerContentProvider.MATCHER.addURI(
                                                                "com.selrevex.safe.sticker.widget.stickercontentprovider",
                                                                "stickers_asset/" + stickerPack.identifier + "/" + sticker.imageFile,
                                                                StickerContentProvider.STICKER_FILE
                                                            )
                                                        }
                                                        // A null stickerPackList makes this a no-op.
                                                        StickerContentProvider.stickerPackList?.add(activity.stickerItem!!.stickerPack!!)
                                                        result = true
                                                    }
                                                    // The zip is deleted once its path existed, whether
                                                    // or not the pack was registered.
                                                    file.delete()
                                                }
                                            }
                                        }

                                        // Updates are posted to Dispatchers.Main because views may
                                        // only be changed on the main thread. For example, 42 puts
                                        // "42%" into the download_progress string and sets the bar
                                        // to 42.
                                        override fun onProgress(progress: Int) {
                                            if (currentScope.isActive) {
                                                activity.lifecycleScope.launch(Dispatchers.Main) {
                                                    activity.findViewById<TextView>(
                                                        R.id.downloadingTx
                                                    ).text =
                                                        String.format(
                                                            activity.resources.getString(R.string.download_progress),
                                                            "$progress%"
                                                        )
                                                    activity.findViewById<ProgressBar>(
                                                        R.id.downloadProBar
                                                    ).progress = progress
                                                }
                                            }
                                        }

                                        // Failures are not handled here, so result stays false and
                                        // the failure toast appears once both branches end.
                                        override fun onFailure(error: String) {}

                                        override fun start() {}
                                    },
                                    continuation
                                )
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any other exception from the branches, including cancellation of the calling job,
            // returns here without dismissing the dialog or showing a toast.
            return
        }
        try {
            // Dismissal waits for the resumed state, and a true result makes it also call
            // addToWhatsApp.
            activity.lifecycleScope.launchWhenResumed {
                DismissDownloadDialogTask(activity, result).execute()
            }
            if (!result) {
                // The toast is posted to the main dispatcher because StickerAddCallbacks runs
                // execute under Dispatchers.IO.
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    Toast.makeText(
                        activity,
                        "Download failed, please try it again.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } catch (e: java.lang.Exception) {
        }
    }

}
