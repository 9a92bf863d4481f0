/*
 * Bridges a streaming Retrofit download to a suspended coroutine. The caller suspends on the
 * continuation while this callback writes the file and reports to the DownloadListener. start is
 * called before any progress report, and a failed HTTP response reports onFailure without start.
 */
package app.network.download

import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Streams the body into fileName, reporting whole percentages, then onSuccess; any failure reports
 * onFailure. Either way the continuation is resumed once.
 */
class DownloadCallback(
    private val fileName: String,
    private val listener: DownloadListener,
    private val continuation: CancellableContinuation<Unit>,
) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        try {
            val body = response.body()
            // A non-success status or a missing body fails before the output file is opened, so no
            // file is created in that case.
            if (!response.isSuccessful || body == null) {
                listener.onFailure("HTTP ${response.code()}")
                return
            }
            listener.start()
            // contentLength is -1 when the server sends no length, and progress then stays at 0
            // for the whole download.
            val total = body.contentLength()
            var written = 0L
            var lastProgress = -1
            body.byteStream().use { input ->
                FileOutputStream(fileName).use { output ->
                    val buffer = ByteArray(8192)
                    var read = input.read(buffer)
                    while (read != -1) {
                        output.write(buffer, 0, read)
                        written += read
                        // 5000 of 20000 bytes gives 25; multiplying before dividing keeps integer
                        // division from rounding every step down to 0.
                        val progress = if (total > 0) (written * 100 / total).toInt() else 0
                        // Reports only when the whole percentage changes, not after every 8 KB
                        // buffer.
                        if (progress != lastProgress) {
                            lastProgress = progress
                            listener.onProgress(progress)
                        }
                        read = input.read(buffer)
                    }
                }
            }
            listener.onSuccess(fileName)
        } catch (e: Exception) {
            listener.onFailure(e.toString())
        } finally {
            // Runs after success, after an HTTP failure and after an exception alike, so a
            // response always resumes the waiting coroutine.
            continuation.resume(Unit)
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        listener.onFailure(t.toString())
        continuation.resume(Unit)
    }
}
