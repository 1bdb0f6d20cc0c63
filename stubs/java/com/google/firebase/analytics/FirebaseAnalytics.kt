// Stand-in for Firebase Analytics, which no registry serves: screens are written to the log.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        Log.d("FirebaseAnalytics", "screen: $screenName (${screenClassOverride ?: activity.javaClass.simpleName})")
    }

    companion object {
        private val instance = FirebaseAnalytics()

        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
