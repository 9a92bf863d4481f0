/*
 * Base class with an overridable reset hook that does nothing by default.
 */
package app.ads.util

open class AdBase {

    open fun reset() { }
}
