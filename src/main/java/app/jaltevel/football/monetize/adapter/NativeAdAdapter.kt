/*
 * Turns a mixed list of items into RecyclerView rows and shows each AdMobBannerAd entry as a
 * banner row. Subclasses supply the context and access to the items. getItemViewType sorts each
 * item into a type, onCreateViewHolder inflates the banner container, and onBindViewHolder moves
 * the item's banner view into that container.
 */
package app.jaltevel.football.monetize.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import app.jaltevel.football.R
import app.jaltevel.football.monetize.model.AdMobBannerAd

abstract class NativeAdAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected abstract fun getContext(): Context?

    protected abstract fun getItem(position: Int): Any?
    protected abstract fun addItem(position: Int, item: Any)

    override fun getItemViewType(position: Int): Int {
        val recyclerViewItem = getItem(position)
        // Only AdMobBannerAd items get the banner type (1). Every other item, including null, gets
        // the content type (0).
        return if (recyclerViewItem is AdMobBannerAd) {
            VIEW_TYPE_BANNER_AD
        } else VIEW_TYPE_CONTENT_FEED
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Only the banner type is inflated here; any other view type reaches the exception.
        return when (viewType) {
            VIEW_TYPE_BANNER_AD -> {
                val bannerAdRecyclerView = layoutInflater.inflate(R.layout.admob_banner_list_item, parent, false)
                AdMobBannerViewHolder(bannerAdRecyclerView)
            }
            else -> throw Exception("Undefined viewType!")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val recyclerViewItem = getItem(position)
        var admobBannerViewHolder: AdMobBannerViewHolder
        if (holder is AdMobBannerViewHolder) {
            admobBannerViewHolder = holder
        } else {
            throw Exception("Undefined holder type!")
        }
        // This cast throws if a banner holder is bound at a position whose item is not an
        // AdMobBannerAd.
        val bannerAd = (recyclerViewItem as AdMobBannerAd).bannerAd
        val adContainer = admobBannerViewHolder.adContainer
        // A recycled holder may still hold the banner of an earlier position, so the container is
        // emptied before reuse.
        if (adContainer.childCount > 0) {
            adContainer.removeAllViews()
        }
        // Detach the banner from any previous container before re-adding it
        if (bannerAd.parent != null) {
            (bannerAd.parent as ViewGroup).removeView(bannerAd)
        }
        // The banner view instance itself is added, so one AdMobBannerAd appears in at most one
        // row at a time.
        adContainer.addView(bannerAd)
    }

    /** Banner Ad ViewHolder class. */
    protected class AdMobBannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var adContainer: LinearLayout

        init {
            this.adContainer = itemView.findViewById(R.id.banner_ad_container)
        }
    }

    companion object {
        const val VIEW_TYPE_CONTENT_FEED = 0
        private const val VIEW_TYPE_BANNER_AD = 1
        private const val LOG_CAT = "NativeAdAdapter"
    }
}
