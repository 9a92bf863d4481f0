/*
 * Asks the package manager whether WhatsApp is installed, and asks WhatsApp's whitelist content
 * provider whether one of this app's packs has been added.
 */
package app.util.whatsapp

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import com.selrevex.safe.sticker.widget.StickerContentProvider

object WhitelistCheck {
    fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
        return try {
            // An installed but disabled app counts as not installed.
            packageManager.getApplicationInfo(packageName, 0).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Asks the WhatsApp package's whitelist provider whether this app's pack is added.
     */
    fun isWhitelisted(context: Context, identifier: String, whatsappPackageName: String): Boolean {
        // The query names this app's provider authority and the pack identifier, so the answer is
        // about this app's pack only.
        val uri = Uri.Builder().scheme("content")
            .authority("$whatsappPackageName.provider.sticker_whitelist_check")
            .appendPath("is_whitelisted")
            .appendQueryParameter("authority", StickerContentProvider.AUTHORITY)
            .appendQueryParameter("identifier", identifier)
            .build()
        // A null cursor, such as when there is no such provider, or an empty one counts as not
        // whitelisted; a missing result column throws.
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) return cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1
        }
        return false
    }
}
