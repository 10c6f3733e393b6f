/*
 * Stand-in for the Vungle publisher SDK, which no registry here serves: only the members that
 * WMVungleAds calls. It shows no ad: init's zones are playable unless paused, and playAd calls
 * the listeners back on the main looper.
 */
package com.vungle.publisher

import android.content.Context
import android.os.Handler
import android.os.Looper

class AdConfig

interface VungleInitListener {
    fun onSuccess()
    fun onFailure(throwable: Throwable)
}

interface VungleAdEventListener {
    fun onAdEnd(zone: String, wasSuccessfulView: Boolean, wasCallToActionClicked: Boolean)
    fun onAdStart(zone: String)
    fun onUnableToPlayAd(zone: String, reason: String)
    /**
     * The stub never calls this, whereas the real SDK reports here when a zone's ad becomes
     * available or unavailable.
     */
    fun onAdAvailabilityUpdate(zone: String, isAdAvailable: Boolean)
}

class VunglePub private constructor() {
    private var zones = emptySet<String>()
    private var listeners = emptyList<VungleAdEventListener>()
    private var paused = false

    companion object {
        private val instance = VunglePub()

        fun getInstance(): VunglePub = instance
    }

    fun init(context: Context, appId: String, zones: Array<String>, listener: VungleInitListener?) {
        this.zones = zones.toSet()
        listener?.onSuccess()
    }

    fun clearAndSetEventListeners(listeners: Array<VungleAdEventListener>) {
        this.listeners = listeners.toList()
    }

    fun isAdPlayable(zone: String): Boolean = !paused && zone in zones

    fun playAd(zone: String, config: AdConfig) {
        Handler(Looper.getMainLooper()).post {
            for (listener in listeners) {
                if (paused) {
                    listener.onUnableToPlayAd(zone, "paused")
                } else {
                    listener.onAdStart(zone)
                    listener.onAdEnd(zone, true, false)
                }
            }
        }
    }

    fun onPause() {
        paused = true
    }

    fun onResume() {
        paused = false
    }
}
