/*
 * Handles Firebase Cloud Messaging callbacks for the app. For an incoming message it writes each
 * data key-value pair to the debug log, along with the notification title, body and click action.
 * A new registration token produces one log line. A private helper turns a message into a system
 * notification that opens MainActivity with the message data as extras. On Android O and later it
 * creates the notification channel first.
 */
package app.jaltevel.football.data.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.core.app.NotificationCompat

import app.jaltevel.football.R
import app.jaltevel.football.activities.MainActivity

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FCMService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {

        if (remoteMessage != null) {
            // The null check sits beside the emptiness check, so a message with no data map logs
            // nothing and does not fail.
            if (remoteMessage.data != null && !remoteMessage.data.isEmpty()) {
                for ((key, value) in remoteMessage.data) {
                    Log.d(TAG, "FCM - onMessageReceived: key: $key value $value")
                }
            }
        }

        // A message can carry a data payload, a notification payload or both, and each one is
        // logged separately.
        if (remoteMessage != null && remoteMessage.notification != null) {
            Log.d(TAG, "FCM - Message notification title: " + remoteMessage.notification!!.title)
            Log.d(TAG, "FCM - Message notification body: " + remoteMessage.notification!!.body)
            Log.d(TAG, "FCM - Message notification click_action: " + remoteMessage.notification!!.clickAction)
        }
    }

    override fun onNewToken(token: String?) {
        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String?) {
        Log.d(TAG, "FCM - Refreshed token received")
    }


    private fun sendNotification(remoteMessage: RemoteMessage) {

        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (remoteMessage.data != null) {
            val bundle = Bundle()
            for ((key, value) in remoteMessage.data) {

                // An action of promote_app opens a browser view of the update URL at once, while
                // the notification is still being built. The pair is still copied into the extras.
                if (key == "action") {
                    if (value == "promote_app") {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.update_version_url)))
                        startActivity(browserIntent)
                    }
                }
                bundle.putString(key, value)
            }
            intent.putExtras(bundle)
        }
        // FLAG_ONE_SHOT lets this pending intent fire only once, so the tap that opens
        // MainActivity works a single time.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(remoteMessage.notification?.title)
                .setContentText(remoteMessage.notification?.body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel takes the message title as its visible name.
            val channel = NotificationChannel(channelId,
                    remoteMessage.notification?.title,
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id of 0 makes each new notification replace the one shown before it.
        notificationManager.notify(0, notificationBuilder.build())
    }

    companion object {
        private val TAG = "MyFirebaseMsgService"
    }
}
