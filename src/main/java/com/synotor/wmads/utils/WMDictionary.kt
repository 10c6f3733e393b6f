/*
 * Wraps a public HashMap that callers fill directly; getObjectforKey returns null for absent keys.
 */
package com.synotor.wmads.utils

/** The app's map of keys, such as an ad location, to values, such as a zone id. */
class WMDictionary {
    val _map = HashMap<Any, Any>()

    fun getObjectforKey(key: Any): Any? {
        return _map[key]
    }
}
