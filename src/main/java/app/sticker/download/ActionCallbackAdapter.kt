/*
 * Adapts a plain callback to AdBase, running it when reset is called.
 */
package app.sticker.download

import app.ads.util.AdBase

class ActionCallbackAdapter(private val callback: () -> Unit) : AdBase() {
    override fun reset() {
        callback.invoke()
    }
}
