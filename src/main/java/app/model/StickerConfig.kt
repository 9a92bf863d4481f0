package app.model

import android.provider.Settings
import com.selrevex.safe.app.SelreVexApp
import java.util.Locale

object StickerConfig {

    // Android ID, read on first access
    val deviceId: String? by lazy {
        Settings.System.getString(
            SelreVexApp.context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    // Country code with default value
    fun getNationLocal(default: String = Locale.getDefault().country): String =
        PrefsStore.getValue("nationLocal", default)

    // Stored country code and country name, empty until the geo lookup stores them
    fun getParseCodes(): Pair<String, String> = Pair(
        PrefsStore.getValue("f_parse_c_code", ""),
        PrefsStore.getValue("f_parse_c_name", "")
    )
}
