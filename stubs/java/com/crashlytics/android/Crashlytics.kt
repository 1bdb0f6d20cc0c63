// Stand-in for Crashlytics, which no registry serves: reports go to the log.
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    private const val TAG = "Crashlytics"

    fun logException(throwable: Throwable) {
        Log.e(TAG, "logException", throwable)
    }

    fun log(priority: Int, tag: String, message: String?) {
        Log.println(priority, tag, message ?: "")
    }
}
