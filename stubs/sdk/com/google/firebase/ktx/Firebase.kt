// Stand-in for Firebase, which is not served here: analytics go to logcat under the tag "Analytics".
package com.google.firebase.ktx

object Firebase
