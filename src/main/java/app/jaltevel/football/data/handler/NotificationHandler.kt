/*
 * Reads the extras of an incoming intent once, at construction, and acts on the value of its
 * "action" extra. Each extra is logged, kept in a local when its key is known, and removed from
 * the intent. The action picks one path: a dialog whose button opens a link, the same dialog whose
 * button starts a subscription purchase unless the monthly subscription is active, a direct link
 * open, or a link open gated by a version number.
 */
package app.jaltevel.football.data.handler

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import app.jaltevel.football.R
import app.jaltevel.football.billing.BillingManager

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.bumptech.glide.Glide

/**
 * All work happens in init and the instance keeps no state, so constructing it is the whole call;
 * context is used both to build dialogs and to start ACTION_VIEW activities.
 */
class NotificationHandler (context: Context, intent: Intent, billingManager: BillingManager, isMonthlySubscribed: Boolean) {
    /**
     * Values compared against the "action" extra; LOG_CAT is only the log tag.
     */
    companion object {
        private const val IN_APP = "in_app"
        private const val NEW_VERSION = "new_version"
        private const val OPEN_LINK = "open_link"
        private const val LOG_CAT = "NotificationHandler"
        private const val REMOVE_ADS = "remove_ads"
    }

    init {
        intent.extras?.let {
            var action: String? = null
            var title: String? = null
            var text: String? = null
            var link: String? = null
            var image: String? = null
            var buttonText: String? = null
            var version: String? = null
            // Keys other than the seven matched below are still logged and removed but otherwise
            // ignored, and a matched key whose value is not a String makes its cast throw.
            for (key in it.keySet()) {
                val value = intent.extras?.get(key)
                Log.d(LOG_CAT, "FCM - Key: $key Value: $value")

                when (key) {
                    "action" -> action = value as String
                    "title" -> title = value as String
                    "text" -> text = value as String
                    "link" -> link = value as String
                    "image" -> image = value as String
                    "button" -> buttonText = value as String
                    "version" -> version = value as String
                }

                // Removing each key after reading it means the same intent handed to a new handler
                // no longer carries these extras, so the action is not repeated.
                intent.removeExtra(key)
            }


            // A missing "action" extra leaves action null, which matches no branch and shows
            // nothing.
            when (action) {
                IN_APP -> {
                    val dialog = MaterialDialog(context)
                        .cancelable(true)
                        .cancelOnTouchOutside(true)

                    // The custom view has to be set before getCustomView is called below; the
                    // views are filled after show, and the dialog displays whatever they end up
                    // holding.
                    dialog.customView(
                        R.layout.fcm_in_app_notification,
                        scrollable = true
                    )
                    dialog.show()

                    val promoButton =
                        dialog.getCustomView().findViewById<Button>(R.id.fcm_button)
                    val promoTitle =
                        dialog.getCustomView().findViewById<TextView>(R.id.fcm_title)
                    val promoText =
                        dialog.getCustomView().findViewById<TextView>(R.id.fcm_text)
                    val promoImage =
                        dialog.getCustomView().findViewById<ImageView>(R.id.fcm_image)

                    promoTitle.text = title
                    promoText.text = text
                    promoButton.text = buttonText

                    // Glide loads the image string into the image view asynchronously, after the
                    // dialog is already visible.
                    Glide.with(context).load(image).into(promoImage)

                    promoButton.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                            context.startActivity(intent)
                        }
                    })
                }
                REMOVE_ADS -> {
                    // Monthly subscribers get no dialog at all; otherwise the layout is the same
                    // as IN_APP and only the button action differs.
                    if (!isMonthlySubscribed) {
                        val dialog = MaterialDialog(context)
                            .cancelable(true)
                            .cancelOnTouchOutside(true)

                        dialog.customView(
                            R.layout.fcm_in_app_notification,
                            scrollable = true
                        )
                        dialog.show()

                        val promoButton =
                            dialog.getCustomView().findViewById<Button>(R.id.fcm_button)
                        val promoTitle =
                            dialog.getCustomView().findViewById<TextView>(R.id.fcm_title)
                        val promoText =
                            dialog.getCustomView().findViewById<TextView>(R.id.fcm_text)
                        val promoImage =
                            dialog.getCustomView().findViewById<ImageView>(R.id.fcm_image)

                        promoTitle.text = title
                        promoText.text = text
                        promoButton.text = buttonText

                        Glide.with(context).load(image).into(promoImage)

                        promoButton.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // Hands the product id and the "subs" type to billingManager, then
                                // closes the dialog.
                                billingManager.initiatePurchaseFlow("ads_free_monthly", "subs")
                                dialog.cancel()
                            }
                        })
                    }
                }
                OPEN_LINK -> {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    context.startActivity(intent)
                }
                NEW_VERSION -> {
                    // Open the link only when the announced version is newer than this build
                    if (12 < version!!.toInt()) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                        context.startActivity(intent)
                    }
                }
            }
        }
    }
}
