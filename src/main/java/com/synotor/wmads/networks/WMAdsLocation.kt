/*
 * Ad placements in the app; the app maps each to a zone id in a WMDictionary.
 */
package com.synotor.wmads.networks

enum class WMAdsLocation {
    FullScreenDefault,
    VideoDefault,
    VideoHome
}
