/*
 * Hosts SettingsFragment and signs in to Firebase anonymously when created. setSettingsFragment
 * builds a new fragment with two billing flags and replaces whatever fills R.id.settings. onCreate
 * and both BaseActivity ad hooks call it, so the fragment is rebuilt with the current subscription
 * state. Exceptions from that step go to Crashlytics and are not rethrown.
 */
package app.jaltevel.football.activities

import android.os.Bundle
import android.util.Log
import android.view.MenuItem

import app.jaltevel.football.R
import app.jaltevel.football.fragments.SettingsFragment

import com.crashlytics.android.Crashlytics
import com.google.firebase.auth.FirebaseAuth

open class SettingsActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val firebaseAuth = FirebaseAuth.getInstance()
        // The sign-in outcome is only logged. Passing the activity to addOnCompleteListener scopes
        // the listener to it, so the listener is dropped when the activity stops.
        firebaseAuth.signInAnonymously()
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        Log.d(LOG_TAG, "signInAnonymously:success")
                    } else {
                        Log.w(LOG_TAG, "signInAnonymously:failure", task.exception)
                    }
                }
        setSettingsFragment()
    }

    override fun getLayoutResId() = R.layout.activity_settings

    override fun beforeInitOrRemove() {
        //no action
    }

    override fun initAdsOrViews() {
        setSettingsFragment()
    }

    override fun removeAdsOrViews() {
        setSettingsFragment()
    }

    private fun setSettingsFragment() {
        try {
            val bundle = Bundle()
            bundle.putBoolean("areSubscriptionsSupported", billingManager.areSubscriptionsSupported())
            bundle.putBoolean("isMonthlySubscribed", isMonthlySubscribed)
            val settingsFragment = SettingsFragment()
            settingsFragment.arguments = bundle
            // commitAllowingStateLoss does not throw when the activity's state is already saved,
            // as commit() would. The replacement may then be lost if the activity is restored.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.settings, settingsFragment).commitAllowingStateLoss()
        } catch (ex: Exception) {
            Crashlytics.logException(ex)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home triggers onBackPressed, yet the item is still passed to super.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val LOG_TAG = "SettingsActivity"
    }
}
