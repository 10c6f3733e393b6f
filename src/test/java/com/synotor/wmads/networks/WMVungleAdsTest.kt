/*
 * Checks WMVungleAds against the VunglePub stub under Robolectric. Each test drives the shared
 * network, then compares what reached the app through three recording lists: analytics events,
 * reload requests and delegate calls, in order. Pausing the stub is how tests make zones
 * unplayable or make a queued playback fail. idle() releases the playback callbacks the stub
 * posted to the main looper, so assertions made before it see only what the network did
 * synchronously.
 */
package com.synotor.wmads.networks

import android.app.Activity
import android.os.Looper

import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate
import com.synotor.wmads.networks.WMAdsLocation.FullScreenDefault
import com.synotor.wmads.networks.WMAdsLocation.VideoDefault
import com.synotor.wmads.networks.WMAdsLocation.VideoHome
import com.synotor.wmads.utils.WMDictionary
import com.vungle.publisher.VunglePub
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WMVungleAdsTest {
    /**
     * Each entry is kind, message and video flag joined by spaces, as in "Error No Ads false".
     */
    private val events = mutableListOf<String>()
    /**
     * Each onLoadAnother call as its location paired with its shown flag.
     */
    private val requests = mutableListOf<Pair<WMAdsLocation, Boolean>>()
    private val calls = mutableListOf<String>()
    private lateinit var activity: Activity
    private lateinit var ads: WMVungleAds

    // The network and the SDK are shared: each test starts from a resumed SDK and no delegate.
    @Before
    fun start() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val zoneKeys = WMDictionary()
        zoneKeys._map[FullScreenDefault] = "zoneFull"
        zoneKeys._map[VideoDefault] = "zoneVideo"
        zoneKeys._map[VideoHome] = "zoneHome"
        ads = WMVungleAds.startFullScreenNetwork(activity, "appKey", zoneKeys)
        // Rebinding the callbacks each run points the shared network at this test's fresh lists.
        ads.onAnalyticsEvent = { event, message, isVideo -> events.add("$event $message $isVideo") }
        ads.onLoadAnother = { location, shown -> requests.add(location to shown) }
        // An earlier test may have left the stub paused; resuming makes every mapped zone playable
        // again.
        ads.onResume(activity)
        ads._hideDelegate = null
        ads._delegate = null
    }

    /**
     * The activity is nullable so aDelegateWithNoActivityGetsNothing can offer no activity.
     */
    private fun fullScreen(activity: Activity?) = object : IWMFullScreenAdDelegate {
        override fun getActivityContext() = activity
        override fun adDidShow() { calls.add("adDidShow") }
        override fun adDidHide() { calls.add("adDidHide") }
    }

    private fun rewardVideo(activity: Activity?) = object : IWMRewardVideoDelegate {
        override fun getActivityContext() = activity
        override fun onWillDisplayRewardVideo() { calls.add("onWillDisplayRewardVideo") }
        override fun rewardVideoGiveReward(reward: Boolean) { calls.add("reward $reward") }
        override fun videoDidHide() { calls.add("videoDidHide") }
        override fun onVideoError() { calls.add("onVideoError") }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun startRegistersTheZoneIdsOnce() {
        // A second start with a different key and an empty map returns the first instance, and the
        // next line shows its zones were kept.
        assertSame(ads, WMVungleAds.startFullScreenNetwork(activity, "otherKey", WMDictionary()))
        val sdk = VunglePub.getInstance()
        assertTrue(sdk.isAdPlayable("zoneFull") && sdk.isAdPlayable("zoneVideo") && sdk.isAdPlayable("zoneHome"))
        // Zones are registered by the mapped ids, not by location names.
        assertFalse(sdk.isAdPlayable("FullScreenDefault"))
    }

    @Test
    fun isLoadedWhenTheZoneIsPlayable() {
        assertTrue(ads.isLoaded(VideoHome))
    }

    @Test
    fun loadReportsNoAdsAndAsksForAnother() {
        assertTrue(ads.loadFullScreenAds(activity, FullScreenDefault))
        assertEquals(emptyList<String>(), events)
        ads.onPause(activity)
        // Paused, the zone is unplayable: the load fails, reports Error with message No Ads and
        // video flag false, and requests another ad with shown false.
        assertFalse(ads.loadFullScreenAds(activity, FullScreenDefault))
        assertEquals(listOf("Error No Ads false"), events)
        assertEquals(listOf(FullScreenDefault to false), requests)
    }

    @Test
    fun showFullScreenShowsThenHides() {
        assertTrue(ads.showFullScreenAdsWithDelegate(fullScreen(activity), FullScreenDefault))
        // The Show event is sent at once, before any playback callback has run.
        assertEquals(listOf("Show null false"), events)
        idle()
        assertEquals(listOf("adDidShow", "adDidHide"), calls)
        // After playback ends the network asks for another ad with shown true.
        assertEquals(listOf(FullScreenDefault to true), requests)
        ads.onPause(activity)
        assertFalse(ads.showFullScreenAdsWithDelegate(fullScreen(activity), FullScreenDefault))
    }

    @Test
    fun showRewardVideoGivesTheReward() {
        assertTrue(ads.showRewardVideoWithDelegate(rewardVideo(activity), VideoDefault))
        assertEquals(listOf("Show null true"), events)
        idle()
        // The stub ends every view as successful, so the reward is true.
        assertEquals(listOf("onWillDisplayRewardVideo", "reward true", "videoDidHide"), calls)
        ads.onPause(activity)
        assertFalse(ads.showRewardVideoWithDelegate(rewardVideo(activity), VideoDefault))
    }

    @Test
    fun checkRewardVideoReportsNoAds() {
        assertTrue(ads.checkRewardVideo(VideoDefault))
        ads.onPause(activity)
        // This is the same No Ads error as a failed load, but flagged as video.
        assertFalse(ads.checkRewardVideo(VideoDefault))
        assertEquals(listOf("Error No Ads true"), events)
    }

    @Test
    fun pauseAndResumeReachTheSdk() {
        ads.onPause(activity)
        assertFalse(ads.isLoaded(FullScreenDefault))
        ads.onResume(activity)
        assertTrue(ads.isLoaded(FullScreenDefault))
    }

    @Test
    fun unableToPlayGoesToTheLastLocationsDelegate() {
        ads.showRewardVideoWithDelegate(rewardVideo(activity), VideoHome)
        // Pausing before idle makes the stub's posted playback report unable to play, which
        // reaches the reward delegate as onVideoError.
        ads.onPause(activity)
        idle()
        assertEquals(listOf("onVideoError"), calls)
        ads.onResume(activity)
        ads.showFullScreenAdsWithDelegate(fullScreen(activity), FullScreenDefault)
        idle()
        assertEquals(listOf("onVideoError", "adDidShow", "adDidHide"), calls)
    }

    @Test
    fun lostAvailabilityHidesThePendingShow() {
        ads.showFullScreenAdsWithDelegate(fullScreen(activity), FullScreenDefault)
        // This is called directly, as the stub never sends availability updates; losing the zone
        // while a show is pending sends Error Fail and a reload request with shown false.
        ads.onAdAvailabilityUpdate("zoneFull", false)
        assertEquals(listOf("Show null false", "Error Fail false"), events)
        assertEquals(listOf(FullScreenDefault to false), requests)
        idle()
        // Only adDidHide reaches the pending delegate; adDidShow never does.
        assertEquals(listOf("adDidHide"), calls)
    }

    @Test
    fun anUnmappedLocationHasNoAd() {
        // The dictionary is shared with the network and across tests, so the mapping is restored
        // in finally.
        val zone = ads._zoneKeys._map.remove(VideoHome)!!
        try {
            assertFalse(ads.isLoaded(VideoHome))
            assertFalse(ads.loadFullScreenAds(activity, VideoHome))
            assertFalse(ads.checkRewardVideo(VideoHome))
            assertFalse(ads.showFullScreenAdsWithDelegate(fullScreen(activity), VideoHome))
            assertFalse(ads.showRewardVideoWithDelegate(rewardVideo(activity), VideoHome))
            assertEquals(emptyList<String>(), events)
            // The five failing calls together produce exactly one reload request and no analytics
            // event.
            assertEquals(listOf(VideoHome to false), requests)
            ads.showFullScreenAdsWithDelegate(fullScreen(activity), FullScreenDefault)
            idle()
            ads.showFullScreenAdsWithDelegate(fullScreen(activity), FullScreenDefault)
            // The second show is left pending and paused, so its unable-to-play outcome reaches
            // the full-screen delegate as a lone adDidHide.
            ads.onPause(activity)
            idle()
            assertEquals(listOf("adDidShow", "adDidHide", "adDidHide"), calls)
        } finally {
            ads._zoneKeys._map[VideoHome] = zone
        }
    }

    @Test
    fun aDelegateWithNoActivityGetsNothing() {
        // With no activity the show still returns true and, after idle, still requests another ad
        // with shown true.
        assertTrue(ads.showFullScreenAdsWithDelegate(fullScreen(null), FullScreenDefault))
        idle()
        assertEquals(listOf(FullScreenDefault to true), requests)
        assertTrue(ads.showRewardVideoWithDelegate(rewardVideo(null), VideoDefault))
        idle()
        assertEquals(emptyList<String>(), calls)
        // Both delegate fields end up cleared after these shows.
        assertNull(ads._hideDelegate ?: ads._delegate)
    }
}
