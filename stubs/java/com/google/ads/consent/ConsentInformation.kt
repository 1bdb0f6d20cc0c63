// Plain stand-in for the Consent SDK, which no registry serves: the status given is kept in the
// app's preferences (UNKNOWN until then); with no location lookup, the location counts as in the
// EEA or unknown.
package com.google.ads.consent

import android.content.Context

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)
    fun onFailedToUpdateConsentInfo(errorDescription: String)
}

class ConsentInformation private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("consent_information", Context.MODE_PRIVATE)

    val isRequestLocationInEeaOrUnknown = true

    var consentStatus: ConsentStatus
        get() = ConsentStatus.valueOf(preferences.getString(STATUS, ConsentStatus.UNKNOWN.name)!!)
        set(value) = preferences.edit().putString(STATUS, value.name).apply()

    fun requestConsentInfoUpdate(publisherIds: Array<String?>, listener: ConsentInfoUpdateListener) {
        listener.onConsentInfoUpdated(consentStatus)
    }

    companion object {
        private const val STATUS = "consent_status"

        fun getInstance(context: Context?): ConsentInformation = ConsentInformation(context!!.applicationContext)
    }
}
