/*
 * Receives a download's start, its whole-percent progress, and then either the saved path or an
 * error text.
 */
package app.network.download

interface DownloadListener {
    fun onSuccess(path: String)
    fun onProgress(progress: Int)
    fun onFailure(error: String)
    fun start()
}
