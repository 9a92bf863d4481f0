package app.model

import android.content.SharedPreferences

object PrefsStore {

    // SharedPreferences instance
    lateinit var sharedPreferences: SharedPreferences

    // Get value with default value support, for String, Int, Long
    fun <T> getValue(key: String, default: T): T {
        // Any other type, such as Boolean, skips storage and returns the default.
        return when (default) {
            is String -> sharedPreferences.getString(key, default) as T
            is Int -> sharedPreferences.getInt(key, default) as T
            is Long -> sharedPreferences.getLong(key, default) as T
            else -> default
        }
    }

    // Set string value
    fun putString(key: String, value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }
}
