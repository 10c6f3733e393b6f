/*
 * Runs the library end to end under Robolectric against the VunglePub stub. It starts the Vungle
 * network with a zone id per location and attaches printing callbacks. It then loads and shows a
 * full-screen ad, shows a reward video and checks another location, printing each result.
 */
package com.synotor.wmads

import android.app.Activity
import android.os.Looper

import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate
import com.synotor.wmads.networks.WMAdsLocation
import com.synotor.wmads.networks.WMVungleAds
import com.synotor.wmads.utils.WMDictionary
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An app's use of the library: `mvn -q test -Dtest=VungleExample`. It prints, and asserts nothing. */
@RunWith(RobolectricTestRunner::class)
class VungleExample {
    @Test
    fun run() {
        // setup() drives the activity through create, start and resume, so it is usable as the
        // delegates' activity.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val zoneKeys = WMDictionary()
        // Values are the SDK zone ids; the keys are the location enum values themselves.
        zoneKeys._map[WMAdsLocation.FullScreenDefault] = "FULLSCREEN-ZONE"
        zoneKeys._map[WMAdsLocation.VideoDefault] = "VIDEO-ZONE"
        zoneKeys._map[WMAdsLocation.VideoHome] = "HOME-VIDEO-ZONE"
        val ads = WMVungleAds.startFullScreenNetwork(activity, "APP-KEY", zoneKeys)
        println("started the Vungle network")
        ads.onAnalyticsEvent = { event, message, isVideo -> println("event: $event $message video=$isVideo") }
        // Both callbacks are set before any load or show, so no availability error or reload
        // request from those calls goes unprinted.
        ads.onLoadAnother = { location, shown -> println("another ad requested for $location, shown=$shown") }

        println("loadFullScreenAds: ${ads.loadFullScreenAds(activity, WMAdsLocation.FullScreenDefault)}")
        val fullScreen = object : IWMFullScreenAdDelegate {
            override fun getActivityContext() = activity
            override fun adDidShow() = println("adDidShow")
            override fun adDidHide() = println("adDidHide")
        }
        println("showFullScreenAdsWithDelegate: ${ads.showFullScreenAdsWithDelegate(fullScreen, WMAdsLocation.FullScreenDefault)}")
        // The stub delivers playback callbacks on the main looper, so adDidShow and adDidHide
        // print only when this idle runs the queued tasks.
        shadowOf(Looper.getMainLooper()).idle()

        val rewardVideo = object : IWMRewardVideoDelegate {
            override fun getActivityContext() = activity
            override fun onWillDisplayRewardVideo() = println("onWillDisplayRewardVideo")
            override fun rewardVideoGiveReward(reward: Boolean) = println("rewardVideoGiveReward: $reward")
            override fun videoDidHide() = println("videoDidHide")
            override fun onVideoError() = println("onVideoError")
        }
        println("showRewardVideoWithDelegate: ${ads.showRewardVideoWithDelegate(rewardVideo, WMAdsLocation.VideoDefault)}")
        shadowOf(Looper.getMainLooper()).idle()

        println("checkRewardVideo: ${ads.checkRewardVideo(WMAdsLocation.VideoHome)}")
    }
}
