package app.ads.core

/**
 * What a loaded ad is returned as; callers only test it against null.
 */
interface AdInterface
