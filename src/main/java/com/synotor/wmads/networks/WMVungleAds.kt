/*
 * Adapts the Vungle publisher SDK to the WMSuperAd interface for full-screen and reward-video ads.
 * startFullScreenNetwork builds one shared instance, registers every zone id from the
 * location-to-zone dictionary with the SDK and subscribes that instance to its ad events. The show
 * methods check that the zone can play, store the caller's delegate and location, then play the
 * ad. The SDK callbacks later read that stored state and forward results to the delegate on its
 * activity's UI thread. _zoneKeys must be set before any method resolves a zone id.
 */
package com.synotor.wmads.networks

import android.app.Activity
import android.content.Context

import com.vungle.publisher.AdConfig
import com.vungle.publisher.VungleAdEventListener
import com.vungle.publisher.VungleInitListener
import com.vungle.publisher.VunglePub
import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate
import com.synotor.wmads.utils.WMDictionary

/**
 * Receives its own SDK callbacks. It holds at most one reward delegate and one full-screen
 * delegate; a show call replaces the stored one, and an end or failure callback clears it.
 */
class WMVungleAds : WMSuperAd(),
        VungleAdEventListener,
        VungleInitListener {

    /**
     * Maps each WMAdsLocation to a zone id. It is read only through getZoneIdForLocation, which
     * turns the stored value into a string.
     */
    internal lateinit var _zoneKeys: WMDictionary
    internal var _hideDelegate: IWMFullScreenAdDelegate? = null
    internal var _delegate: IWMRewardVideoDelegate? = null
    /**
     * Location of the most recent successful show call. The SDK callbacks carry only a zone
     * string, so this value decides whether an event counts as video and which location to reload.
     */
    internal var _lastLocation = WMAdsLocation.FullScreenDefault

    companion object {
        private var _instance: WMVungleAds? = null

        /**
         * Only the first call builds and initialises the instance. Later calls return it unchanged
         * and ignore their activity, key and zoneKeys.
         */
        fun startFullScreenNetwork(activity: Activity, key: String, zoneKeys: WMDictionary): WMVungleAds {
            if(_instance == null) {
                _instance = WMVungleAds()
                _instance!!._zoneKeys = zoneKeys
                val zones = mutableListOf<String>()
                // Each zone id of zoneKeys, as a string, is registered with init as a zone.
                zoneKeys._map.values.forEach {
                    zones.add(it.toString())
                }
                VunglePub.getInstance().init(activity, key, zones.toTypedArray(), _instance)
                // Clears any earlier SDK event listeners and sets this instance as the only one.
                VunglePub.getInstance().clearAndSetEventListeners(arrayOf<VungleAdEventListener>(_instance!!))
            }

            return _instance!!
        }
    }

    override fun isLoaded(location: WMAdsLocation): Boolean {
        return try {
            // An unmapped location makes getZoneIdForLocation throw, and this method then returns
            // false.
            VunglePub.getInstance().isAdPlayable(getZoneIdForLocation(location))
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Fetches nothing itself. It reports whether the zone already has a playable ad; on a miss or
     * an exception it hands off through loadAnotherAd, and it sends the Error event only on a
     * miss.
     */
    override fun loadFullScreenAds(context: Context, location: WMAdsLocation): Boolean {
        return try {
            if(!VunglePub.getInstance().isAdPlayable(getZoneIdForLocation(location))) {
                sendEvent(WMAdsAnalyticsNotifications.Error, "No Ads", false)
                loadAnotherAd(location)
                false
            } else true
        } catch (e: Exception) {
            e.printStackTrace()
            loadAnotherAd(location)
            false
        }
    }

    override fun showFullScreenAdsWithDelegate(delegate: IWMFullScreenAdDelegate, location: WMAdsLocation): Boolean {
        try {
            if (VunglePub.getInstance().isAdPlayable(getZoneIdForLocation(location))) {
                // The delegate and location are stored before playAd so that callbacks fired
                // during playback find them.
                _hideDelegate = delegate
                _lastLocation = location
                VunglePub.getInstance().playAd(getZoneIdForLocation(location), AdConfig())
                sendEvent(WMAdsAnalyticsNotifications.Show, null, false)
                return true
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        return false
    }

    override fun showRewardVideoWithDelegate(delegate: IWMRewardVideoDelegate, location: WMAdsLocation): Boolean {
        try {
            if (VunglePub.getInstance().isAdPlayable(getZoneIdForLocation(location))) {
                _delegate = delegate
                _lastLocation = location
                sendEvent(WMAdsAnalyticsNotifications.Show, null, true)
                VunglePub.getInstance().playAd(getZoneIdForLocation(location), AdConfig())
                return true
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        return false
    }

    /**
     * Works like loadFullScreenAds but never calls loadAnotherAd, and its Error event is flagged
     * as reward video.
     */
    override fun checkRewardVideo(location: WMAdsLocation): Boolean {
        return try {
            if(!VunglePub.getInstance().isAdPlayable(getZoneIdForLocation(location))) {
                sendEvent(WMAdsAnalyticsNotifications.Error, "No Ads", true)
                false
            } else true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun cacheRewardVideo(location: WMAdsLocation) {

    }

    override fun onCreate(activity: Activity) {
    }

    /**
     * Forwards activity resume and pause to the SDK; the other lifecycle hooks do nothing.
     */
    override fun onResume(activity: Activity) {
        try {
            VunglePub.getInstance().onResume()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause(activity: Activity) {
        try {
            VunglePub.getInstance().onPause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart(activity: Activity) {
    }

    override fun onStop(activity: Activity) {
    }

    override fun onDestroy(activity: Activity) {
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    private fun getZoneIdForLocation(location: WMAdsLocation): String {
        // Throws NullPointerException when the location has no entry; the ad-query and show
        // methods catch it. Example: a stored number 12345 becomes the string "12345".
        return "${_zoneKeys.getObjectforKey(location) ?: throw NullPointerException()}"
    }

    /**
     * The zone argument is ignored. Each stored delegate is settled: the reward one receives
     * wasSuccessfulView as its reward flag before videoDidHide. Each delegate is cleared inside
     * the UI-thread block, or at once if its activity is null or posting throws.
     */
    override fun onAdEnd(zone: String, wasSuccessfulView: Boolean, wasCallToActionClicked: Boolean) {
        if(_delegate != null) {
            try {
                _delegate!!.getActivityContext()!!.runOnUiThread {
                    try {
                        _delegate?.rewardVideoGiveReward(wasSuccessfulView)
                        _delegate?.videoDidHide()
                    } catch (e: Exception) {}
                    _delegate = null
                }
            } catch (e: Exception) {
                _delegate = null
            }
        }

        if(_hideDelegate != null) {
            try {
                _hideDelegate!!.getActivityContext()!!.runOnUiThread {
                    try {
                        _hideDelegate?.adDidHide()
                    } catch (e: Exception) {}
                    _hideDelegate = null

                }
            } catch (e: Exception) {
                _hideDelegate = null
            }

            // Runs at once on the calling thread, not after adDidHide, and only when a full-screen
            // delegate was present.
            shouldLoadAnother(_lastLocation, true)
        }
    }

    override fun onAdStart(zone: String) {
        // A location counts as video when its zone id equals the VideoDefault or VideoHome zone;
        // an unmapped one matches none.
        val isVideo = (getZoneIdForLocation(_lastLocation) == _zoneKeys.getObjectforKey(WMAdsLocation.VideoDefault)?.toString()
                || getZoneIdForLocation(_lastLocation) == _zoneKeys.getObjectforKey(WMAdsLocation.VideoHome)?.toString())
        // The reward delegate hears of the start only for a video zone, and the full-screen
        // delegate only for a non-video zone.
        if(_delegate != null && isVideo) {
            try {
                // The delegate is not cleared here; onAdEnd or onUnableToPlayAd clears it later.
                _delegate!!.getActivityContext()!!.runOnUiThread {
                    try {
                        _delegate?.onWillDisplayRewardVideo()
                    } catch (e: Exception) {}
                }
            } catch (e: Exception) {}
        } else if(_hideDelegate != null && !isVideo) {
            try {
                _hideDelegate!!.getActivityContext()!!.runOnUiThread {
                    try {
                        _hideDelegate?.adDidShow()
                    } catch (e: Exception) {}
                }
            } catch (e: Exception) {}
        }
    }

    override fun onUnableToPlayAd(zone: String, reason: String) {
        // Same video test as in onAdStart. An error goes to the reward delegate, or hides the
        // full-screen one; either is then cleared.
        val isVideo = (getZoneIdForLocation(_lastLocation) == _zoneKeys.getObjectforKey(WMAdsLocation.VideoDefault)?.toString()
                || getZoneIdForLocation(_lastLocation) == _zoneKeys.getObjectforKey(WMAdsLocation.VideoHome)?.toString())
        if(_delegate != null && isVideo) {
            try {
                _delegate!!.getActivityContext()!!.runOnUiThread {
                    try {
                        _delegate?.onVideoError()
                    } catch (e: Exception) {}
                    _delegate = null
                }
            } catch (e: Exception) {
                _delegate = null
            }
        } else if(_hideDelegate != null && !isVideo) {
            try {
                _hideDelegate!!.getActivityContext()!!.runOnUiThread {
                    try {
                        _hideDelegate?.adDidHide()
                    } catch (e: Exception) {}
                    _hideDelegate = null
                }
            } catch (e: Exception) {
                _hideDelegate = null
            }
        }
    }

    override fun onAdAvailabilityUpdate(zone: String, isAdAvailable: Boolean) {
        if(!isAdAvailable) {
            // The third argument flags the event as reward video whenever a reward delegate is
            // pending.
            sendEvent(WMAdsAnalyticsNotifications.Error, "Fail", _delegate != null)
            // A pending full-screen show gets adDidHide, is dropped, and another ad is requested.
            if(_hideDelegate != null) {
                val hideDelegate = _hideDelegate!!
                // The field is cleared before posting, so the UI-thread block uses the local copy
                // and a later show call can store a new delegate in the meantime.
                _hideDelegate = null
                try {
                    hideDelegate.getActivityContext()!!.runOnUiThread {
                        try {
                            hideDelegate.adDidHide()
                        } catch (e: Exception) {}
                    }
                } catch (e: Exception) {}

                // Requests a replacement for the location of the last show call, not for the zone
                // in this callback.
                loadAnotherAd(_lastLocation)
            }
        }
    }

    override fun onSuccess() {

    }

    override fun onFailure(throwable: Throwable) {
    }
}
