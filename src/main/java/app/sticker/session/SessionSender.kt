/*
 * Sends the session form with Retrofit's blocking execute, so the coroutine running it must be off
 * the main thread. A null device id is sent as an empty string, and the reply body is closed
 * without being read.
 */
package app.sticker.session

import app.model.StickerConfig
import app.network.ApiRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Reports this start's session, with the device id and the saved nation, to the backend.
 */
class SessionSender : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            ApiRequester.commonInterface.sendSession(
                StickerConfig.deviceId ?: "", StickerConfig.getNationLocal()
            ).execute().body()?.close()
        } catch (e: Exception) {
            // A session that cannot be sent is dropped.
        }
    }
}
