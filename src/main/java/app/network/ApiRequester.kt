/*
 * Provides one lazily built Retrofit client for four backend calls: geo lookup, ad config, a page
 * of stickers, and a form-posted session report. Every call returns the raw ResponseBody, so
 * callers parse it themselves and close it.
 */
package app.network

import com.selrevex.safe.R
import com.selrevex.safe.app.SelreVexApp
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

object ApiRequester {
    interface CommonInterface {
        @GET("api/geo")
        fun getGeo(): Call<ResponseBody>

        @GET("api/config")
        fun fetchAdConfig(): Call<ResponseBody>

        @GET("api/stickers")
        fun getStickers(@Query("page") page: Int): Call<ResponseBody>

        /**
         * The session is sent form-encoded, with the fields device and nation.
         */
        @FormUrlEncoded
        @POST("api/session")
        fun sendSession(@Field("device") deviceId: String, @Field("nation") nation: String): Call<ResponseBody>
    }

    // The backend's base URL is the base_url setting.
    val commonInterface: CommonInterface by lazy {
        Retrofit.Builder().baseUrl(SelreVexApp.context.getString(R.string.base_url)).build()
            .create(CommonInterface::class.java)
    }
}
