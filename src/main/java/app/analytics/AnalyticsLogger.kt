/*
 * Passes events and user properties to one shared FirebaseAnalytics instance. It is lateinit, so
 * it must be assigned before any call.
 */
package app.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsLogger {

	lateinit var firebaseAnalytics: FirebaseAnalytics

	fun logEvent(key: String, params: Bundle?) {
		firebaseAnalytics.logEvent(key, params)
	}

	fun logEventWithParams(key: String, params: Bundle?, map: Map<String, String>) {
		// User properties are set first, so they are already set when the event is logged.
		setUserProperties(map)
		logEvent(key, params)
	}

	fun setUserProperties(map: Map<String, String>) {
		val analytics = firebaseAnalytics
		map.forEach { (key, value) ->
			analytics.setUserProperty(key, value)
		}
	}
}
