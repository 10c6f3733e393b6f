/*
 * Receives a reward video's activity request and its display, reward, hide and error notices.
 */
package com.synotor.wmads.interfaces

import android.app.Activity

interface IWMRewardVideoDelegate {
    fun getActivityContext(): Activity?
    fun onWillDisplayRewardVideo()
    fun rewardVideoGiveReward(reward: Boolean)
    fun videoDidHide()
    fun onVideoError()
}
