/*
 * Lazily builds a Retrofit client whose only call fetches a file from a URL given per call. A full
 * URL passed through @Url replaces the base URL.
 */
package app.network.download

import com.selrevex.safe.R
import com.selrevex.safe.app.SelreVexApp
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

object DownloadClient {
    interface DownloadInterface {
        @Streaming
        @GET
        fun download(@Url url: String): Call<ResponseBody>
    }

    // Callbacks run on OkHttp's thread, so the body is written off the main thread.
    val downloadInterface: DownloadInterface by lazy {
        Retrofit.Builder().baseUrl(SelreVexApp.context.getString(R.string.base_url))
            .callbackExecutor { it.run() }.build().create(DownloadInterface::class.java)
    }
}
