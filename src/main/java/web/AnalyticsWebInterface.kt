/*
 * Exposes two calls to page JavaScript. logEvent turns a JSON string of parameters into a Bundle
 * and passes it to Firebase Analytics, and setUserProperty passes straight through. Malformed
 * parameter JSON drops the event with a warning log instead of throwing back into the page.
 */
package web

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import com.google.firebase.analytics.FirebaseAnalytics
import logging.Logger
import org.json.JSONException
import org.json.JSONObject

/** The page's "AnalyticsWebInterface" object: events and user properties for Firebase Analytics. */
class AnalyticsWebInterface(context: Context) {
    private val analytics = FirebaseAnalytics.getInstance(context)

    @JavascriptInterface
    fun logEvent(name: String, jsonParams: String?) {
        val params = try {
            bundleOf(jsonParams)
        } catch (e: JSONException) {
            Logger.debug(this, e, { "Event $name dropped: bad params $jsonParams" }, Log.WARN)
            return
        }
        analytics.logEvent(name, params)
    }

    @JavascriptInterface
    fun setUserProperty(name: String, value: String?) = analytics.setUserProperty(name, value)

    private fun bundleOf(json: String?): Bundle? {
        // Null or "" parameters log the event with no Bundle.
        if (json.isNullOrEmpty()) return null
        val source = JSONObject(json)
        val bundle = Bundle()
        for (key in source.keys()) {
            // Ints and longs become longs and other numbers become doubles, so 3 is sent as 3L and
            // 2.5 as 2.5. Nested objects, arrays and JSON null are sent in their string form.
            when (val value = source.get(key)) {
                is String -> bundle.putString(key, value)
                is Int, is Long -> bundle.putLong(key, (value as Number).toLong())
                is Number -> bundle.putDouble(key, value.toDouble())
                is Boolean -> bundle.putBoolean(key, value)
                else -> bundle.putString(key, value.toString())
            }
        }
        return bundle
    }
}
