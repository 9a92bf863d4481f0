/*
 * Turns a typed event into a no-argument callback; only type 2 does anything, resetting the given
 * ad.
 */
package app.ads.core

class AdCallback(val type: Int, val ad: app.ads.util.AdBase?) : () -> Unit {
    override fun invoke() {
        when (type) {
            0 -> null
            1 -> null
            2 -> {
                ad?.reset()
            }
        }
    }
}
