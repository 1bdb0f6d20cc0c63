// Stand-in for Firebase Remote Config, which no registry serves. The defaults come from the app's
// defaults XML; fetch() reads the values of the .properties file that the system property
// "firebase.remoteconfig.source" names, standing in for the console (none named: nothing new).
package com.google.firebase.remoteconfig

import android.app.ActivityThread
import android.content.res.XmlResourceParser
import android.util.Log

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.io.File
import java.util.Properties

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, String>()
    private var fetched: Map<String, String>? = null
    private var activated: Map<String, String> = HashMap()
    val info = FirebaseRemoteConfigInfo()

    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {
        info.configSettings = settings
    }

    /** Reads the entries of a defaults XML resource: defaultsMap/entry/key and value. */
    fun setDefaults(resourceId: Int) {
        val parser: XmlResourceParser = ActivityThread.currentApplication().resources.getXml(resourceId)
        var tag = ""
        var key: String? = null
        while (parser.next() != XmlResourceParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlResourceParser.START_TAG -> tag = parser.name
                XmlResourceParser.TEXT -> if (tag == "key") key = parser.text else if (tag == "value" && key != null) defaults[key] = parser.text
                XmlResourceParser.END_TAG -> tag = ""
            }
        }
    }

    fun fetch(cacheExpirationSeconds: Long): Task<Void> {
        val source = System.getProperty(SOURCE_PROPERTY) ?: return Tasks.forResult(null)
        return try {
            val properties = Properties()
            File(source).reader().use { properties.load(it) }
            fetched = properties.stringPropertyNames().associateWith { properties.getProperty(it) }
            Tasks.forResult(null)
        } catch (e: Exception) {
            Log.w("FirebaseRemoteConfig", "fetch failed", e)
            Tasks.forException(e)
        }
    }

    /** The fetched values replace the active ones; false when nothing new was fetched. */
    fun activateFetched(): Boolean {
        activated = fetched ?: return false
        fetched = null
        return true
    }

    private fun value(key: String): String? = activated[key] ?: defaults[key]

    fun getString(key: String): String = value(key) ?: ""

    fun getLong(key: String): Long = value(key)?.toLongOrNull() ?: 0

    fun getBoolean(key: String): Boolean = value(key)?.toBoolean() ?: false

    companion object {
        const val SOURCE_PROPERTY = "firebase.remoteconfig.source"
        private val instance = FirebaseRemoteConfig()

        fun getInstance(): FirebaseRemoteConfig = instance
    }
}

class FirebaseRemoteConfigInfo {
    var configSettings = FirebaseRemoteConfigSettings(false)
}

class FirebaseRemoteConfigSettings(val isDeveloperModeEnabled: Boolean) {
    class Builder {
        private var developerMode = false

        fun setDeveloperModeEnabled(enabled: Boolean): Builder {
            developerMode = enabled
            return this
        }

        fun build() = FirebaseRemoteConfigSettings(developerMode)
    }
}
