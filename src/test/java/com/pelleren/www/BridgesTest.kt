/*
 * Each test launches the app against a new push server, which @After stops. It takes a bridge
 * object from the WebView by the name the page would use, calls it, and checks the WebView, the
 * server or the analytics events.
 */
package com.pelleren.www

import com.google.firebase.analytics.FirebaseAnalytics
import host.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import web.AnalyticsWebInterface
import web.AndroidBridge

/** The page's "android" and "AnalyticsWebInterface" objects, called as the page would. */
@RunWith(RobolectricTestRunner::class)
class BridgesTest {
    private val server = Host.server()

    @After
    fun stop() = server.stop()

    @Test
    fun pageLocksAndReleasesTheScroll() {
        val webView = launch().get().binding.webView
        val bridge = shadowOf(webView).getJavascriptInterface("android") as AndroidBridge
        // Locking at scrollY 100 pins the view there, so the later scrollTo(0, 300) has no effect
        // until unlocking releases it.
        webView.scrollTo(0, 100)
        bridge.lockScroll(true)
        webView.scrollTo(0, 300)
        assertEquals(100, webView.scrollY)
        bridge.lockScroll(false)
        webView.scrollTo(0, 300)
        assertEquals(300, webView.scrollY)
    }

    @Test
    fun pageSwitchesPushOff() {
        val webView = launch().get().binding.webView
        // Waits for installApp so the device exists on the server before push is switched off.
        assertTrue(Host.runUntil { "installApp" in server.requests })
        val bridge = shadowOf(webView).getJavascriptInterface("android") as AndroidBridge
        bridge.setPushEnable(false, "onPushSwitched")
        // The result code goes back to the page function named in the call, quoted as a JS string.
        assertTrue(Host.runUntil { shadowOf(webView).lastEvaluatedJavascript == "onPushSwitched(\"200\")" })
        assertEquals(0, server.devices.values.single().getInt("pushEnable"))
    }

    @Test
    fun pageLogsAnalyticsEvents() {
        val activity = launch().get()
        val analytics = shadowOf(activity.binding.webView).getJavascriptInterface("AnalyticsWebInterface") as AnalyticsWebInterface
        val events = FirebaseAnalytics.getInstance(activity).events
        // JSON types carry over to the Bundle: a string stays a string, 12.5 becomes a double, 2
        // becomes a long and true stays a boolean.
        analytics.logEvent("purchase", """{"item":"bag","price":12.5,"count":2,"gift":true}""")
        val (name, params) = events.last()
        assertEquals("purchase", name)
        assertEquals("bag", params!!.getString("item"))
        assertEquals(12.5, params.getDouble("price"), 0.0)
        assertEquals(2L, params.getLong("count"))
        assertTrue(params.getBoolean("gift"))
        val logged = events.size
        // Text that is not JSON logs no event and does not throw.
        analytics.logEvent("broken", "{not json")
        assertEquals(logged, events.size)
    }
}
