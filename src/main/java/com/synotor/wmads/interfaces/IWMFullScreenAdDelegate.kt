/*
 * Receives a full-screen ad's activity request and its show and hide notices.
 */
package com.synotor.wmads.interfaces

import android.app.Activity

interface IWMFullScreenAdDelegate {
    fun getActivityContext(): Activity?
    fun adDidShow()
    fun adDidHide()
}
