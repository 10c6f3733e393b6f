/*
 * Defines what every ad network must do: report and load availability per location, show
 * full-screen ads and reward videos through a delegate, and take the host activity's lifecycle
 * calls. Subclasses talk back to the app only through the two callback properties, reached via
 * sendEvent, loadAnotherAd and shouldLoadAnother. While a property is still null those helpers do
 * nothing, so anything reported before the app assigns it is lost.
 */
package com.synotor.wmads.networks

import android.app.Activity
import android.content.Context

import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate

/** The base of an ad network; the app sets its two receivers below. */
abstract class WMSuperAd {

    /** Gets each analytics event: its kind, its message, and whether it concerns a reward video. */
    var onAnalyticsEvent: ((WMAdsAnalyticsNotifications, String?, Boolean) -> Unit)? = null

    /** Gets each request for another ad at a location: true when this network's ad was just shown. */
    var onLoadAnother: ((WMAdsLocation, Boolean) -> Unit)? = null

    abstract fun isLoaded(location: WMAdsLocation): Boolean
    abstract fun loadFullScreenAds(context: Context, location: WMAdsLocation): Boolean
    abstract fun showFullScreenAdsWithDelegate(delegate: IWMFullScreenAdDelegate, location: WMAdsLocation): Boolean
    abstract fun showRewardVideoWithDelegate(delegate: IWMRewardVideoDelegate, location: WMAdsLocation): Boolean
    abstract fun checkRewardVideo(location: WMAdsLocation): Boolean
    abstract fun cacheRewardVideo(location: WMAdsLocation)
    abstract fun onCreate(activity: Activity)
    abstract fun onResume(activity: Activity)
    abstract fun onPause(activity: Activity)
    abstract fun onStart(activity: Activity)
    abstract fun onStop(activity: Activity)
    abstract fun onDestroy(activity: Activity)
    abstract fun onBackPressed(): Boolean

    protected fun sendEvent(event: WMAdsAnalyticsNotifications, message: String?, isVideo: Boolean) {
        onAnalyticsEvent?.invoke(event, message, isVideo)
    }

    /** This network has no ad for the location. */
    protected fun loadAnotherAd(location: WMAdsLocation) {
        shouldLoadAnother(location, false)
    }

    /**
     * Passes shown unchanged; loadAnotherAd always sends false, so a true value can only come from
     * a subclass calling this directly.
     */
    protected fun shouldLoadAnother(location: WMAdsLocation, shown: Boolean) {
        onLoadAnother?.invoke(location, shown)
    }
}
