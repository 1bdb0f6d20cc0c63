/*
 * Robolectric tests of services that start with the main screen: the rating dialog and its stored
 * feedback, the notification topic set up on first start, and the messaging service that logs
 * incoming messages and new tokens. Results are checked through the Firestore and Messaging
 * instances and through the log tags each step writes.
 */
package app.jaltevel.football

import android.content.Intent
import android.preference.PreferenceManager
import android.widget.EditText
import android.widget.RatingBar

import app.jaltevel.football.TestApp.app
import app.jaltevel.football.TestApp.idle
import app.jaltevel.football.TestApp.launchMain
import app.jaltevel.football.data.services.FCMService

import com.codemybrainsout.ratingdialog.RatingDialog
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartupServicesTest {

    /**
     * True if any log under the tag contains the text.
     */
    private fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { it.msg.contains(text) }

    @Test
    fun ratingDialogOnStartStoresTheFeedback() {
        // With rating_session at 1, launching Main shows the rating dialog.
        TestApp.remoteConfig("rating_session" to 1)
        TestApp.reply("/api/v2/football/predictions")
        launchMain()
        val dialog = ShadowDialog.getLatestDialog() as RatingDialog
        dialog.findViewById<RatingBar>(com.codemybrainsout.ratingdialog.R.id.dialog_rating_rating_bar)!!.rating = 2f
        dialog.findViewById<EditText>(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback)!!.setText("More leagues, please")
        dialog.findViewById<android.view.View>(com.codemybrainsout.ratingdialog.R.id.dialog_rating_button_feedback_submit)!!.performClick()
        idle()
        // The feedback and the star count land in the last document of the feedback collection,
        // and that document's id is logged.
        val stored = FirebaseFirestore.getInstance().collection("feedback").documents.entries.last()
        assertEquals("More leagues, please", stored.value["user_feedback"])
        assertEquals(2f, stored.value["user_rating_stars"])
        assertTrue(logged("MPAndroidChart", "DocumentSnapshot added with ID: ${stored.key}"))
        // The anonymous sign-in is logged under the same tag.
        assertTrue(logged("MPAndroidChart", "signInAnonymously:success"))
    }

    @Test
    fun firstStartJoinsTheTopicAndMessagesAreLogged() {
        TestApp.remoteConfig()
        TestApp.reply("/api/v2/football/predictions")
        // Subscribing to the previous topic first checks that startup leaves it while joining the
        // default one.
        FirebaseMessaging.getInstance().subscribeToTopic(app.getString(R.string.default_notification_previous_topic))
        launchMain()
        val topics = FirebaseMessaging.getInstance().topics
        assertTrue(topics.contains(app.getString(R.string.default_notification_default_topic)))
        assertFalse(topics.contains(app.getString(R.string.default_notification_previous_topic)))
        // Startup also stores the notifications preference as on.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.notifications_new_message), false))
        assertTrue(logged("BaseActivity", "newToken : "))

        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // The manifest registers exactly one service for messaging events, and it is FCMService.
        assertEquals(FCMService::class.java.name, app.packageManager.queryIntentServices(event, 0).single().serviceInfo.name)
        val service = Robolectric.buildService(FCMService::class.java, event.putExtra("action", "open_link")).create().startCommand(0, 1).get()
        // Each extra of the message is logged as a key and value.
        assertTrue(logged("MyFirebaseMsgService", "key: action value open_link"))
        service.onNewToken("token")
        assertTrue(logged("MyFirebaseMsgService", "Refreshed token received"))
    }
}
