package app.jaltevel.football.monetize.model

import com.google.android.gms.ads.AdView

/**
 * A banner row among the list items; the list's fragment forwards its lifecycle to the banner.
 */
class AdMobBannerAd(val bannerAd: AdView)
