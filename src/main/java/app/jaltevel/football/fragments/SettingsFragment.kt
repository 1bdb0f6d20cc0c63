/*
 * Builds the settings screen from the pref_main resource and wires behaviour onto its entries.
 * onCreatePreferences reads two subscription flags from the fragment arguments, then calls
 * onSharedPreferenceChanged once per key so that each entry gets its listener or summary up front.
 * The same method is registered as a preference listener in onResume and unregistered in onPause,
 * so later changes re-run it for the changed key. Feedback goes out through an email chooser, and
 * the rating entry opens a RatingDialog whose written feedback is stored in the Firestore
 * "feedback" collection; userRatingStars carries the chosen star value from the dialog's rating
 * callback to its submit callback.
 */
package app.jaltevel.football.fragments

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import app.jaltevel.football.R
import app.jaltevel.football.activities.SettingsActivity

import com.codemybrainsout.ratingdialog.RatingDialog
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class SettingsFragment : PreferenceFragmentCompat(),
        SharedPreferences.OnSharedPreferenceChangeListener {
    private var sharedPreferences: SharedPreferences? = null
    private var firebaseRemoteConfig: FirebaseRemoteConfig? = null
    /**
     * Read from the arguments in onCreatePreferences; together with isMonthlySubscribed it decides
     * whether the remove-ads entry stays on screen.
     */
    private var areSubscriptionsSupported: Boolean = false
    private var isMonthlySubscribed: Boolean = false
    /**
     * Last star value reported by the rating dialog; it stays 0 if the user submits the form
     * without changing the stars.
     */
    private var userRatingStars = 0f

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_main)
        // The !! throws if the fragment was created without an arguments bundle, while a missing
        // key only reads as false.
        isMonthlySubscribed = arguments!!.getBoolean("isMonthlySubscribed")
        areSubscriptionsSupported = arguments!!.getBoolean("areSubscriptionsSupported")
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity!!)

        // Without these calls the feedback, rating, remove-ads and notification entries would
        // react to nothing until their stored value first changed.
        onSharedPreferenceChanged(sharedPreferences, getString(R.string.key_send_feedback))
        onSharedPreferenceChanged(sharedPreferences, getString(R.string.key_rating))
        onSharedPreferenceChanged(sharedPreferences, getString(R.string.notifications_new_message))
        onSharedPreferenceChanged(sharedPreferences, getString(R.string.key_app_version))
        onSharedPreferenceChanged(sharedPreferences, getString(R.string.key_remove_ads))
    }

    /**
     * Matches the key against string resources and attaches the behaviour for that entry; keys
     * with no matching branch do nothing, and running it again for the same key simply replaces
     * the listener.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String) {
        val preference = findPreference<Preference>(key)

        // Every branch relies on the host activity, so a call made while detached is dropped; the
        // preference is looked up before this check but left unused in that case.
        if (activity == null) {
            return
        }
        if (key == getString(R.string.key_send_feedback)) {
            preference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                sendFeedback(activity)
                return@OnPreferenceClickListener true
            }
        } else if (key == getString(R.string.key_rating)) {
            preference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                ratingDialog(activity)
                return@OnPreferenceClickListener true
            }
        } else if (key == getString(R.string.key_remove_ads)) {
            // The entry is removed when subscriptions are unsupported or the monthly plan is
            // already active, and it only stays otherwise. For example, supported and not
            // subscribed keeps it, and a click starts the "ads_free_monthly" purchase of type
            // "subs".
            if (!areSubscriptionsSupported) {
                this.preferenceScreen.removePreference(preference)
            } else {
                if (isMonthlySubscribed) {
                    this.preferenceScreen.removePreference(preference)
                } else {
                    preference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                        (activity as SettingsActivity).billingManager.initiatePurchaseFlow("ads_free_monthly", "subs")
                        return@OnPreferenceClickListener true
                    }
                }
            }
        } else if (key == getString(R.string.notifications_new_message)) {
            // Returning true from this listener lets the switch store its new value. On the switch
            // turns on topic messages for the default topic, and off turns them off, each with a
            // short toast.
            preference?.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { _, newValue ->
                        val switched = newValue as Boolean
                        val TOPIC = getString(R.string.default_notification_default_topic)

                        if (switched) {
                            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC)
                            Toast.makeText(activity!!.baseContext, getString(R.string.msg_subscribed), Toast.LENGTH_SHORT).show()
                        } else {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC)
                            Toast.makeText(activity!!.baseContext, getString(R.string.msg_unsubscribed), Toast.LENGTH_SHORT).show()
                        }
                        true
                    }
        } else if (key == getString(R.string.key_app_version)) {
            // The summary is a fixed string and is not read from the installed package.
            val versionName = "1.2.0"

            val version: Preference? = findPreference(getString(R.string.key_app_version))
            version?.summary = versionName

        }

    }

    override fun onResume() {
        super.onResume()
        // Listening only between onResume and onPause keeps callbacks from reaching the fragment
        // while it is off screen.
        preferenceScreen.sharedPreferences
                .registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        preferenceScreen.sharedPreferences
                .unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Appends a block of device and app details to an otherwise empty message body, placed after
     * two blank lines so the user can write above it. The message/rfc822 type narrows the chooser
     * to email-capable apps.
     */
    private fun sendFeedback(context: Context?) {
        val osVersion = Build.VERSION.RELEASE
        val version = "1.2.0"
        val brand = Build.BRAND
        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER
        val auxInfo = "\n\n" + "-----------------------------" + "\n" +
                "Please don't remove this information" + "\n" +
                "Device OS: " + "Android" + " " + "\n" +
                "Device OS version: " + osVersion + "\n" +
                "App Version: " + version + "\n" +
                "Device Brand: " + brand + "\n" +
                "Device Model: " + model + "\n" +
                "Device Manufacturer: " + manufacturer
        val send = Intent(Intent.ACTION_SEND)
        send.type = "message/rfc822"
        send.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
        send.putExtra(Intent.EXTRA_SUBJECT, "Bet Scanner (Football) support")
        send.putExtra(Intent.EXTRA_TEXT, auxInfo)
        // Because the null check on context sits inside the try, a null context is swallowed just
        // like a missing email app.
        try {
            //start email intent
            context!!.startActivity(
                    Intent.createChooser(
                            send,
                            context.getString(R.string.choose_email_client)
                    )
            )
        } catch (e: Exception) {
            // failures are ignored
        }
    }

    private fun ratingDialog(context: Context?) {

        // The remote-config value is read as a Long and converted to Float for the dialog's
        // threshold.
        val ratingThreshold = FirebaseRemoteConfig.getInstance().getLong(RATING_THRESHOLD)
        val version = "1.2.0"
        RatingDialog.Builder(context!!)
                .threshold(ratingThreshold.toFloat())
                .title("How was your experience with us?")
                .formTitle("Feedback")
                .formHint("Suggest us what went wrong and we will work on it!")
                .formSubmitText("Submit")
                .icon(ContextCompat.getDrawable(context, R.drawable.splash))
                .formCancelText("Cancel")
                .positiveButtonText("Maybe later")
                .feedbackTextColor(R.color.rating_feedback)
                .titleTextColor(R.color.rating_title)
                .positiveButtonTextColor(R.color.rating_positive_text)
                .ratingBarBackgroundColor(R.color.rating_bar_bg)
                .ratingBarColor(R.color.rating_bar_color)
                .playstoreUrl(context.resources.getString(R.string.preference_rating_url))
                .onRatingChanged { rating, _ ->
                    userRatingStars = rating
                }
                .onRatingBarFormSumbit { feedback ->
                    val db = FirebaseFirestore.getInstance()

                    // The "userRatingStars" field holds whatever onRatingChanged last stored, so
                    // it records the stars as they stood at submission time.
                    val feedbackData = hashMapOf(
                            "device_os" to "Android",
                            "device_os_version" to Build.VERSION.RELEASE,
                            "app_version" to version,
                            "device_brand" to Build.BRAND,
                            "device_model" to Build.MODEL,
                            "device_manufacturer" to Build.MANUFACTURER,
                            "userRatingStars" to userRatingStars,
                            "user_feedback" to feedback
                    )

                    // add() lets Firestore generate the document id. The outcome is only logged,
                    // so the user is not told whether the save failed.
                    db.collection("feedback")
                            .add(feedbackData)
                            .addOnSuccessListener { documentReference ->
                                Log.d(
                                        LOG_TAG,
                                        "DocumentSnapshot added with ID: ${documentReference.id}"
                                )
                            }
                            .addOnFailureListener { e ->
                                Log.w(
                                        LOG_TAG, "Error adding document", e
                                )
                            }
                }
                .build()
                .show()
    }

    companion object {

        private const val LOG_TAG: String = "SettingsFragment"
        /**
         * Remote-config key read in ratingDialog.
         */
        private const val RATING_THRESHOLD: String = "ratingThreshold"
    }


}
