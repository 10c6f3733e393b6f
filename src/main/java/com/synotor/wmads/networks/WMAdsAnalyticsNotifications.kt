/*
 * Kinds of event a network reports through WMSuperAd.sendEvent: failures and shows.
 */
package com.synotor.wmads.networks

enum class WMAdsAnalyticsNotifications {
    Error,
    Show
}
