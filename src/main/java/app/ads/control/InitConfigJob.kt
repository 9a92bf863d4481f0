/*
 * Wraps AdController.initConfigJob as a suspend function that takes a coroutine scope; the scope
 * itself is unused.
 */
package app.ads.control

import kotlinx.coroutines.CoroutineScope

/**
 * Launched at start: fetches the remote ad config and applies it.
 */
class InitConfigJob : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AdController.initConfigJob()
    }
}
