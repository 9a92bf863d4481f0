/*
 * Holds one global ads on/off switch, off by default, exposed as a plain static field.
 */
package app.ads.control

object AdFlags {

    @JvmField
    var enabled: Boolean = false
}
